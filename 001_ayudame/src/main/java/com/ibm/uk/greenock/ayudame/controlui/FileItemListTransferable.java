package com.ibm.uk.greenock.ayudame.controlui;

import com.ibm.uk.greenock.ayudame.filetransfer.FileTransferItem;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

import javax.swing.JComponent;

/**
 * Transferable that uses our own custom defined DataFlavor.
 * 
 * Wraps the FileTransferItem objects dragged out of a FileListPanel's list, together with the
 * source component, and offers them under our own defined data flavour only
 */
public class FileItemListTransferable implements Transferable
{	
	/**
	 * Custom data flavour to indicate our own drag and drop operations
	 */
	public static DataFlavor TRANSFER_FLAVOUR;
	
	/**
	 * A JVM-local flavour hands over the object reference itself, so these drops only work between
	 * components in the same virtual machine.
	 */
	static
	{
		try
		{
			// If this throws, TRANSFER_FLAVOUR stays null. isDataFlavorSupported then returns
			// false for every flavour, because DataFlavor.equals(null) is false.
			TRANSFER_FLAVOUR = new DataFlavor(DataFlavor.javaJVMLocalObjectMimeType);
		}
		catch (ClassNotFoundException e)
		{
			//the flavour stays unset
		}
	}
	
	/**
	 * The FileTransferItem objects to store
	 */
	private FileTransferItem[] transferItems;
	
	/**
	 * The component that is the source for this drag and drop transfer
	 */
	private JComponent sourceComponent;
	
	/**
	 * Constructs a new FileItemListTransferable object that wraps up the passed in data within
	 * @param source the source list containing the FileTransferItem objects
	 * @param values the FileTransferItem[] values to store within this Transferable object
	 */
	public FileItemListTransferable(JComponent source, FileTransferItem[] values)
	{
		super();
		// Stores the caller's array itself, so later changes to that array show through
		// getTransferItems.
		transferItems = values;
		sourceComponent = source;
	}
	
	/**
	 * Gets the FileTransferItem objects that this wraps up
	 * @return the FileTransferItem[] objects wrapped up in this object
	 */
	public FileTransferItem[] getTransferItems()
	{
		return transferItems;
	}
	
	/**
	 * Gets the component that is the source for this drag and drop transfer
	 * @return the component that is the source for this drag and drop transfer
	 */
	public JComponent getSourceComponent()
	{
		return sourceComponent;
	}
	
	/* (non-Javadoc)
	 * @see java.awt.datatransfer.Transferable#getTransferDataFlavors()
	 */
	public DataFlavor[] getTransferDataFlavors()
	{
		return new DataFlavor[] { TRANSFER_FLAVOUR };
	}

	/* (non-Javadoc)
	 * @see java.awt.datatransfer.Transferable#isDataFlavorSupported(java.awt.datatransfer.DataFlavor)
	 */
	public boolean isDataFlavorSupported(DataFlavor flavor)
	{
		return flavor.equals(TRANSFER_FLAVOUR);
	}

	/* (non-Javadoc)
	 * @see java.awt.datatransfer.Transferable#getTransferData(java.awt.datatransfer.DataFlavor)
	 */
	public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException
	{
		// Returns this wrapper rather than the items array, so the receiver gets both the items
		// and the source component.
		if (isDataFlavorSupported(flavor))
			return this;
		else
			throw new UnsupportedFlavorException(flavor);
	}
}
