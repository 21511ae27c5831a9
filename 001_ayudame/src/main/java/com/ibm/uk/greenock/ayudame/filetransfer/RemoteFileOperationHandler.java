/*
 * Carries out file-browser actions for the remote side by handing them on: listings and mkdir go
 * to the shared SessionModel, while copy and delete go to FileTransferModeManager. Nothing is
 * returned from the loads, and mkdir always reports true because it only sends the request.
 */
package com.ibm.uk.greenock.ayudame.filetransfer;

import com.ibm.uk.greenock.ayudame.app.FileTransferModeManager;
import com.ibm.uk.greenock.ayudame.app.SessionModel;

public class RemoteFileOperationHandler implements FileOperationHandler {

	private FileTransferModeManager ftManager;
	
	public RemoteFileOperationHandler(FileTransferModeManager ftManager) {
		super();
		this.ftManager = ftManager;
	}

	public void loadPath(String path) {
		SessionModel.INSTANCE.getRemoteFileListing(path);
	}

	public void loadVolumes() {
		SessionModel.INSTANCE.getRemoteVolumeListing();
	}

	public boolean mkdir(final String oldPath, final String processName) {
		SessionModel.INSTANCE.sendMkdir(oldPath, processName);
		return true;
	}

	/**
	 * Copies the given remote items into the current local folder.
	 */
	public void copyItems(String destPath, FileTransferItem ftItems[] ) {
		if( destPath == null || ftItems == null || ftItems.length == 0 ) {
			return;
		}
		// Items are received into the local listing's current path; destPath is only checked for
		// null and is otherwise unused.
		this.ftManager.recvFileItems(ftItems, this.ftManager.getLocalFileListing().getCurrentPath());
	}


	public void deleteItems(FileTransferItem[] ftItems) {
		if( ftItems == null || ftItems.length == 0 ) return;
		this.ftManager.deleteFileItems( ftItems );
	}

}
