package com.ibm.uk.greenock.ayudame.controlui;

import com.ibm.uk.greenock.ayudame.filetransfer.FileTransferItem;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.TransferHandler;

/**
 * Simple custom transfer handler for the FileListPanel
 * @see FileListPanel
 */
public class FileItemTransferHandler extends TransferHandler {
	
	private static final Logger tracelog = Logger
			.getLogger(FileItemTransferHandler.class.getName());

	/* (non-Javadoc)
	 * @see javax.swing.TransferHandler#canImport(javax.swing.JComponent, java.awt.datatransfer.DataFlavor[])
	 */
	public boolean canImport(JComponent component, DataFlavor[] dataflavours)
	{
		// Only JList targets can take a drop. The panel's other components always refuse.
		if(!(component instanceof JList) ) 
		{
			return false; //we only accept drag and drop to the list panels
		}
		
		boolean acceptable = false;
		
		//loop through the list of accepted flavours
		for (int i = 0; i < dataflavours.length; i++)
		{
			//check to see if any of the offered dataflavours equals our own
			if (dataflavours[i].equals(FileItemListTransferable.TRANSFER_FLAVOUR))
			{
				acceptable = true;
				// One matching flavour is enough, so the search stops there.
				break;
			}
		}
		
		if (!acceptable)
		{
			// Logged on every call that finds no matching flavour, not once per drag.
			tracelog.log(Level.WARNING, "Error setting up Drag and Drop between file transfer panels");
		}
			
		return acceptable;
	}

	/**
	 * Constructs a new Transferable object representing the selected files being dragged from a list
	 * @see javax.swing.TransferHandler#createTransferable(javax.swing.JComponent)
	 */
	protected Transferable createTransferable(JComponent component)
	{
		if (!(component instanceof JList))
			return null;
		
		// Every selected value must be a FileTransferItem, or the cast below throws. An empty
		// selection gives an empty array, which copyFileTransferItems ignores.
		Object[] objs =  ((JList)component).getSelectedValues();
		FileTransferItem[] items = new FileTransferItem[objs.length];
		
		for (int j = 0; j < items.length; j++)
		{
			items[j] = (FileTransferItem) objs[j];
		}
		
		return new FileItemListTransferable(component, items);
	}

	/* (non-Javadoc)
	 * @see javax.swing.TransferHandler#importData(javax.swing.JComponent, java.awt.datatransfer.Transferable)
	 */
	public boolean importData(JComponent component, Transferable transferable)
	{
		if (!(component instanceof JList))
			return false;
		
		Object obj = null;
		FileItemListTransferable fiTransferable = null;
		try
		{		
			// getTransferData returns the transferable itself, hence the instanceof check that
			// follows.
			obj = transferable.getTransferData(FileItemListTransferable.TRANSFER_FLAVOUR);
			if (obj instanceof FileItemListTransferable)
			{
				fiTransferable = (FileItemListTransferable)obj;
			}
			else
			{
				tracelog.log(Level.WARNING, "Error trying to drop a non supported data item in the file list panel");
				return false;
			}
		}
		catch(Exception e)
		{
			tracelog.log(Level.WARNING, "Error trying to drop a non supported data item in the file list panel", e);
			return false;
		}
		
		//accept the drop, then tell the original list component to perform the data transfer by sending all files
		//as an array to the file operations handler
		if (fiTransferable.getSourceComponent().equals(component))
		{
			return false;
		}
		
		// Both lists must use a FileListModel. The copy runs through the source model's handler,
		// with the destination model's current path as the target.
		FileListModel destModel = (FileListModel)((JList)component).getModel();		
		
		//copy items next
		((FileListModel)((JList)fiTransferable.getSourceComponent()).getModel()).copyFileTransferItems(destModel.getCurrentPath(), fiTransferable.getTransferItems());
		
		return true;
	}

	/* (non-Javadoc)
	 * @see javax.swing.TransferHandler#getSourceActions(javax.swing.JComponent)
	 */
	public int getSourceActions(JComponent component)
	{
		// 0 is TransferHandler.NONE, so no drag starts from components that are not lists.
		if (!(component instanceof JList))
			return 0;
		
		// COPY_OR_MOVE already includes COPY (1 | 3 = 3), so this equals COPY_OR_MOVE.
		return COPY | COPY_OR_MOVE; //copy or move actions
	}
}
