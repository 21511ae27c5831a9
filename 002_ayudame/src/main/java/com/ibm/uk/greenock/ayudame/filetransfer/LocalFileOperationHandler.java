package com.ibm.uk.greenock.ayudame.filetransfer;

import com.ibm.uk.greenock.ayudame.app.FileTransferModeManager;

import java.io.File;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Utility class to implement local file operations for the purpose of file transfer. 
 * This is meant to be a local counterpart to the {@link RemoteFileOperationHandler}.
 * It delegates transfers to the {@link FileTransferModeManager}.
 */
public class LocalFileOperationHandler implements FileOperationHandler {

	/**
	 * Parent {@link FileTransferModeManager} object
	 */
	private FileTransferModeManager ftManager;
	
	/**
	 * Object used to print log messages
	 */
	private static final Logger tracelog =
		Logger.getLogger(LocalFileOperationHandler.class.getName());

	static String copyright() {
		return "\n\nCopyright Example Vendor 2007,2009.\n\n";
	}

	public LocalFileOperationHandler(FileTransferModeManager ftManager) {
		
		this.ftManager = ftManager;
	}

	/* (non-Javadoc)
	 * @see com.ibm.uk.greenock.ayudame.filetransfer.FileOperationHandler#loadVolumes()
	 */
	public void loadVolumes() {
		
		// On Windows, this will return the list of available disk drives:
		File[] roots = File.listRoots();
		
		ArrayList fileItems = new ArrayList();
		
		if (roots != null) {
			for (int i = 0; i < roots.length; i++) {
				
				FileTransferItem item = new FileTransferItem();
				item.setItemName(roots[i].getPath());
				item.setItemPath(roots[i].getAbsolutePath());
				// Sizes are left at zero; no capacity is queried for local volumes.
				item.setTotalSize(0);
				item.setFreeSize(0);
				item.setFreeQuotaSize(0);
				// Volume entry
				item.setType(2);
				
				fileItems.add(item);
			}
		}
		
		ftManager.getLocalFileListing().updateList(fileItems);
	}

	/* (non-Javadoc)
	 * @see com.ibm.uk.greenock.ayudame.filetransfer.FileOperationHandler#loadPath(java.lang.String)
	 */
	public void loadPath(String pathToDisplay) {
        
        if (pathToDisplay == null)
        	return;

		// Check if the provided path is a directory
		File parentFile = new File(pathToDisplay);
	
		// A path that does not exist or is not a directory clears the local listing, unlike a null
		// path or an unreadable directory.
		if (!parentFile.isDirectory()) {
			tracelog.log(Level.WARNING, "The provided path to display is not a directory: " + pathToDisplay);
			ftManager.clearLocalListing();
			return;
		}

		File[] dir = null;

		dir = parentFile.listFiles();
		// listFiles returns null on an I/O error or when access is denied; the listing is then
		// left unchanged.
		if (dir == null)
			return;
		
		ArrayList fileItems = new ArrayList();
		
		// Filesystem roots have no parent, so they get no ".." entry.
		if (parentFile.getParent() != null) {
			FileTransferItem item = new FileTransferItem();
			// Parent entry
			item.setType(5);
			item.setAttributes(0);
			item.setItemName("..");
			item.setItemPath(parentFile.getParent());
			
			fileItems.add(item);
		}
		
		for (int i = 0; i < dir.length; i++) {			
			
			File f = dir[i];
			FileTransferItem item = new FileTransferItem();
			
			if (f.isDirectory()) {
				// Type codes used here: 0 for a file, 1 for a directory, 2 for a volume and 5 for
				// the parent entry. The comparator relies on 1 and 5.
				item.setType(1);
			}
			else {
				item.setType(0);
			}
				
			if (f.isHidden()) {
				// Hidden attribute
				item.setAttributes(1);
			}
			else {
				item.setAttributes(0);
			}

			item.setItemName(f.getName());
			item.setItemPath(f.getAbsolutePath());
			
			fileItems.add(item);
		}
		
		ftManager.getLocalFileListing().updateList(fileItems);
	}	
	
	/* (non-Javadoc)
	 * @see com.ibm.uk.greenock.ayudame.filetransfer.FileOperationHandler#mkdir(java.lang.String, java.lang.String)
	 */
	public boolean mkdir(String basePath, String newDir) {
		
		// mkdirs also creates any missing parent directories, and it returns false if the
		// directory already exists.
		String dirToCreate = processLocalPath(basePath, newDir);
		File newDirectory = new File(dirToCreate);
		return (newDirectory.mkdirs());
	}

	/* (non-Javadoc)
	 * @see com.ibm.uk.greenock.ayudame.filetransfer.FileOperationHandler#copyItems(java.lang.String, com.ibm.uk.greenock.ayudame.filetransfer.FileTransferItem[])
	 */
	public void copyItems(String dstPath, FileTransferItem[] items) {
		
		// This method is responsible for the upload of files
		
		if ((dstPath == null) || (items == null) || (items.length == 0)) {
			return;
		}
		
		// Now we begin to transfer the specified files & folders to the remote system
		ftManager.sendFileItems(items, ftManager.getRemoteFileListing().getCurrentPath());
	}

	/* (non-Javadoc)
	 * @see com.ibm.uk.greenock.ayudame.filetransfer.FileOperationHandler#deleteItems(com.ibm.uk.greenock.ayudame.filetransfer.FileTransferItem[])
	 */
	public void deleteItems(FileTransferItem[] items) {
		
		if ((items == null) || (items.length == 0)) {
			return;
		}
		
		// Deletion results are not checked, so entries that cannot be deleted are skipped
		// silently.
		for (int i = 0; i < items.length; i++) {			            
			File f = new File(items[i].getItemPath());
			tracelog.log(Level.INFO, "Deleting local file " + f);
			// The contents of a directory must be removed first, because File.delete fails on a
			// non-empty directory.
			if (f.isDirectory()) {
			    deleteDir(f);
			}
			f.delete();
		}
	}
	
	
	/**
	 * Recursively deletes a directory tree.
	 * This is used by {@link #deleteItems(FileTransferItem[])} to delete directories.
	 */
	private void deleteDir(File directory) {
		
		// An unreadable directory is left as it is, and the later delete of that directory then
		// fails.
		File[] dirContents = directory.listFiles();
		if (dirContents == null)
			return;
		
		for (int i = 0; i < dirContents.length; i++) {
			if (dirContents[i].isDirectory()) {
				deleteDir(dirContents[i]);
			}
			dirContents[i].delete();
		}
	}
	
	/**
	 * Process a provided local path to prepend it with the device letter
	 * (in the case of Windows) when it starts with '\'.
	 *  
	 * @param basePath
	 * @param newPath
	 * @return
	 */
	private static String processLocalPath(String basePath, String newPath) {
		
		// Worked examples on Windows: basePath "D:\a" with newPath "\x" gives "D:\x"; newPath
		// "C:\y" is returned as it is; newPath "z" gives "D:\a\z". On other systems "/x" stays
		// absolute and "z" gives basePath + "/z".
		String result;
		
		if (System.getProperty("os.name").startsWith("Win")) {
			if (newPath.length() > 1 && newPath.charAt(1) == ':') {
				// The new path is absolute and already includes the device name, just return it
				result = newPath;
			}
			else if (newPath.length() > 0 && newPath.charAt(0) == '\\') {
				// The new path starts with a backslash, so prepend the device letter
				if (basePath.length() > 1 && basePath.charAt(1) == ':') {
					result = Character.toString(basePath.charAt(0)) + ':' + newPath;
				}
				else {
					// Without a drive letter in basePath, the drive is taken from the first
					// character of user.home.
					String userHome = System.getProperty("user.home");
					result = Character.toString(userHome.charAt(0)) + ':' + newPath;
				}
			}
			else {
				result = basePath + System.getProperty("file.separator") + newPath;
			}
		}
		else if (newPath.length() > 0 && newPath.charAt(0) == '/') {
			// The new path is absolute, just return it
			result = newPath;
		}
		else {
			// Not an absolute path, so concatenate
			result = basePath + System.getProperty("file.separator") + newPath;
		}
		
		return result;
	}
}
