package com.ibm.uk.greenock.ayudame.filetransfer;

import com.ibm.uk.greenock.ayudame.app.FileTransferModeManager;
import com.ibm.uk.greenock.ayudame.app.SessionModel;

/**
 * Utility class to implement remote file operations for the purpose of file transfer. 
 * This class requests the appropriate operations from the server using the {@link SessionModel}.
 * This is meant to be a remote counterpart to the {@link LocalFileOperationHandler}.
 */
public class RemoteFileOperationHandler implements FileOperationHandler {

	/**
	 * Parent {@link FileTransferModeManager} object
	 */
	private FileTransferModeManager ftManager;
	
	static String copyright() {
		return "\n\nCopyright Example Vendor 2007,2009.\n\n";
	}
	
	public RemoteFileOperationHandler(FileTransferModeManager ftManager) {
		
		this.ftManager = ftManager;
	}

	/* (non-Javadoc)
	 * @see com.ibm.uk.greenock.ayudame.filetransfer.FileOperationHandler#loadPath(java.lang.String)
	 */
	public void loadPath(String pathToDisplay) {
	
		SessionModel.INSTANCE.getRemoteFileListing(pathToDisplay);
	}

	/* (non-Javadoc)
	 * @see com.ibm.uk.greenock.ayudame.filetransfer.FileOperationHandler#loadVolumes()
	 */
	public void loadVolumes() {
		
		SessionModel.INSTANCE.getRemoteVolumeListing();
	}

	/* (non-Javadoc)
	 * @see com.ibm.uk.greenock.ayudame.filetransfer.FileOperationHandler#mkdir(java.lang.String, java.lang.String)
	 */
	public boolean mkdir(String basePath, String newDir) {
		
		SessionModel.INSTANCE.sendMkdir(basePath, newDir);
		// Always reports success, because the outcome is known only after the server replies.
		return true;
	}

	/* (non-Javadoc)
	 * @see com.ibm.uk.greenock.ayudame.filetransfer.FileOperationHandler#copyItems(java.lang.String, com.ibm.uk.greenock.ayudame.filetransfer.FileTransferItem[])
	 */
	public void copyItems(String dstPath, FileTransferItem[] items) {

		// This method is responsible for the download of files
		
		if ((dstPath == null) || (items == null) || (items.length == 0)) {
			return;
		}
		
		ftManager.recvFileItems(items, ftManager.getLocalFileListing().getCurrentPath());
	}

	/* (non-Javadoc)
	 * @see com.ibm.uk.greenock.ayudame.filetransfer.FileOperationHandler#deleteItems(com.ibm.uk.greenock.ayudame.filetransfer.FileTransferItem[])
	 */
	public void deleteItems(FileTransferItem[] items) {
		
		if ((items == null) || (items.length == 0)) {
			return;
		}
		
		// Deletion is delegated to the manager, which handles the remote side.
		ftManager.deleteFileItems(items);
	}
	
}
