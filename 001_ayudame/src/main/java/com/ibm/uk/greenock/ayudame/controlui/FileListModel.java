package com.ibm.uk.greenock.ayudame.controlui;

import com.ibm.uk.greenock.ayudame.filetransfer.FileOperationHandler;
import com.ibm.uk.greenock.ayudame.filetransfer.FileTransferItem;
import com.ibm.uk.greenock.ayudame.filetransfer.FileTransferItemByTypeComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.DefaultListModel;

/**
 * This is a custom implementation of JList model that acts as an adapter between the underlying
 * FileOperationHandler (that actually performs the low level file calls) and the JList
 * GUI interface
 * 
 */
public class FileListModel extends DefaultListModel
{
	/**
	 * Reference to the handler that actually performs the file tasks
	 */
	private FileOperationHandler opsHandler;
	
	/**
	 * Reference to the panel that the model is currently attached to
	 */
	private FileListPanel panel;
	
	/**
	 * Whether to show hidden files or not
	 */
	private boolean showHidden = false;
	
	/**
	 * Keeps track of the current path being browsed
	 */
	private String currentPath = "";
	
	//tracelogger
	private static final Logger tracelog = Logger
			.getLogger(FileListModel.class.getName());
	
	
	/**
	 * Constructs a new list model that acts as an adapter between the JList and the underlying
	 * FileOperationHandler object.
	 * 
	 * @param opsHandler the underlying file operation handler that
	 * actually performs the calls to move lower level objects around
	 */
	public FileListModel(FileOperationHandler opsHandler)
	{
		this.opsHandler = opsHandler;
	}
	
	/**
	 * Sets the panel that this FileListModel instance is attached to
	 * @param panel the new panel
	 */
	public void setFileListPanel(FileListPanel panel)
	{
		this.panel = panel;
	}
	
	/**
	 * reissues a command to refresh in the underlying opsHandler to update the file list
	 */
	public void refreshCurrent()
	{
		// Reissues the load for whatever path is stored. An empty path reloads the volumes.
		setToPath(currentPath);
	}
	
	/**
	 * Browses to the given path; an empty path loads the list of volumes
	 * @param val the path to browse to
	 */
	public void setToPath(String val)
	{
		// currentPath is set before the load so that the next updateList writes the new path into
		// the panel's path field. An empty string means the volume list, not a directory.
		currentPath = val;
		if (val.equals(""))
			opsHandler.loadVolumes();
		else
			opsHandler.loadPath(val);
	}
	
	/**
	 * Clears the current path and loads the list of volumes
	 */
	public void setToVolumes()
	{
		currentPath = "";
		opsHandler.loadVolumes();
	}
	
	/**
	 * updates the elements in this model with the filetransferitem list passed in
	 * 
	 * @param entries the new FileTransferItems to set in the list
	 */
	public void updateList(List entries)
	{
		// The whole list is replaced. A null or empty entries list leaves the model empty.
		this.clear();
		addSortedByType(entries);
		
		//bit nasty - call this every time
		if (panel != null)
			panel.updatePathField(currentPath);
	}
	
	/**
	 * Sends a request to the underlying file operations object to make a new directory in the current path
	 * @param dirName the name of the directory to make
	 */
	public void makeDir(String dirName)
	{
		// The directory is made inside currentPath, then the list is reloaded so it shows up.
		opsHandler.mkdir(currentPath, dirName);
		
		//update list
		refreshCurrent();
	}
	
	/**
	 * Handles an action at a particular index: if the item can be browsed into, the model
	 * moves to its path
	 * @param index the index of the item currently selected in the JList
	 */
	public void openItemAt(int index)
	{
		// Covers -1 from getSelectedIndex with nothing selected, and from locationToIndex on an
		// empty list.
		if (index < 0 || index >= getSize())
			return;
		
		FileTransferItem item = (FileTransferItem)getElementAt(index);
		if (item == null)
			return;
		//item types that can be browsed into
		else if (item.getType() == 5 || item.getType() == 1 
			|| item.getType() == 2)
		{
			setToPath(item.getItemPath());
		}
	}
	
	/**
	 * Performs the actual action of copying an entire collection of files to the target path
	 * @param currentPath the path to copy the items to
	 * @param targetItems the items to copy
	 */
	public void copyFileTransferItems(String currentPath, FileTransferItem[] targetItems)
	{
		// currentPath here is the destination passed in, not this model's own path. A null path or
		// a null or empty array does nothing.
		if (currentPath == null || targetItems == null || targetItems.length == 0)
			return;
		
		opsHandler.copyItems(currentPath, targetItems);
	}
	
	/**
	 * Performs the delete on the underlying model
	 * @param targetItems the items to delete
	 */
	public void deleteElements(FileTransferItem[] targetItems)
	{
		if (targetItems == null || targetItems.length == 0)
			return;
		
		// The delete is followed by a reload, so removed items drop out of the list.
		opsHandler.deleteItems(targetItems);
		
		//request a predictable reload to ensure GUI consistency
		refreshCurrent();
	}
	
	/**
	 * Gets all FileTransferItems at the indexes requested
	 * @param indexes the indeces to retrieve
	 * @return a list of all files located at the specific indexes
	 */
	private List getTransferItemsFromIndexes(int[] indexes)
	{
		// A null array gives null, and an empty array gives an empty list.
		if (indexes == null)
			return null;
		
		List returnList = new ArrayList();
		
		for (int i = 0; i < indexes.length; i++)
		{
			try
			{
				returnList.add((FileTransferItem)get(indexes[i]));
			}
			catch (ArrayIndexOutOfBoundsException e)
			{
				//do nothing
			}
		}
		
		return returnList;
	}
	
	/**
	 * Sorts the entries by type and adds them to the model,
	 * skipping hidden entries unless hidden files are shown
	 * @param entries the list of all entries
	 */
	private void addSortedByType(List entries)
	{
		if (entries == null || entries.size() == 0)
			return;
		
		// Sorts the caller's list in place, so its order changes too.
		Collections.sort(entries, new FileTransferItemByTypeComparator());
		
		//scan through and add the entries, ignoring the hidden stuff unless it is to be shown
		for (Iterator iter = entries.iterator(); iter.hasNext(); )
		{
			FileTransferItem element = (FileTransferItem)iter.next();
			//attribute value 1 marks a hidden item
			if (!showHidden && element.getAttributes() == 1)
			{
				continue;
			}
			
			addElement(element);			
		}
	}
	
	/**
	 * @return Returns the showHidden.
	 */
	public boolean isShowHidden()
	{
		return showHidden;
	}
	
	/**
	 * @param showHidden The showHidden to set.
	 */
	public void setShowHidden(boolean showHidden)
	{
		// Does not reload. The new setting applies at the next updateList, for example after
		// refreshCurrent.
		this.showHidden = showHidden;
	}

	public String getCurrentPath() {
		return currentPath;
	}
}
