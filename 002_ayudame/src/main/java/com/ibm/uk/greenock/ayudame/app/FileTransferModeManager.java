package com.ibm.uk.greenock.ayudame.app;

import com.ibm.uk.greenock.ayudame.controlui.FileListModel;
import com.ibm.uk.greenock.ayudame.controlui.TransferViewPanel;
import com.ibm.uk.greenock.ayudame.filetransfer.FileTransferItem;
import com.ibm.uk.greenock.ayudame.filetransfer.LocalFileOperationHandler;
import com.ibm.uk.greenock.ayudame.filetransfer.RemoteFileOperationHandler;
import com.ibm.uk.greenock.ayudame.msglisteners.FileTransferListener;

import java.util.List;

/**
 * Links the file transfer panel to the transfers. GUI requests are queued on the serialiser as
 * operations. Incoming messages are passed to FileTransferManager, and while the mode is active
 * the serialiser is released when a transfer ends.
 */
public class FileTransferModeManager implements FileTransferListener {

	/**
	 * Values arriving as errorCode in fileAborted. FILE_EXISTS and FILE_REJECTED are routed as
	 * replies to a send request, not as failures.
	 */
	public static final byte FILE_ERROR_UNKNOWN = 0;
	public static final byte FILE_ERROR_SPACE = 1;
	public static final byte FILE_ERROR_NOT_ALLOWED = 2;
	public static final byte FILE_ERROR_READ = 3;
	public static final byte FILE_ERROR_WRITE = 4;
	public static final byte FILE_ERROR_OPEN = 5;
	public static final byte FILE_EXISTS = 6;
	public static final byte FILE_REJECTED = 7;
	
	
	/** handles operations on the local file/directory */
	private LocalFileOperationHandler localFileHandler;
	
	/** handles operations on the remote file/directory */
	private RemoteFileOperationHandler remoteFileHandler;
	
	/** Model of the local files */
	private FileListModel localFileListing;
	
	/** Model of the remote files */ 
	private FileListModel remoteFileListing;
	
	/** the transfer view panel */
	private TransferViewPanel transferView;
	
	/** The FileTransferSerialiser that handles file transfer operations */
	private FileTransferSerialiser serialiser;
	
	/** The background file transfer manager */
	private FileTransferManager fileTransferManager;
	
	/** Tells us if fileTransferMode is active or not */
	private boolean ftModeActive = false;
	
	/**
	 * Constructor
	 */
	public FileTransferModeManager(){
		// The handlers receive this object, the listings wrap the handlers, and the view wraps the
		// listings. The serialiser thread is started last, after every field it can reach is set.
		fileTransferManager = new FileTransferManager();
		
		localFileHandler = new LocalFileOperationHandler(this);		
		remoteFileHandler = new RemoteFileOperationHandler(this);		
		
		localFileListing = new FileListModel(localFileHandler);		
		remoteFileListing = new FileListModel(remoteFileHandler);
		
		transferView = new TransferViewPanel(localFileListing, remoteFileListing);
		
		serialiser = new FileTransferSerialiser(this);
		serialiser.start();		
	}
	
	public FileListModel getLocalFileListing(){
		return localFileListing;
	}
	
	public FileListModel getRemoteFileListing(){
		return remoteFileListing;
	}

	public TransferViewPanel getTransferView(){
		return transferView;
	}
	
	
	public void fileStart(long fileId, String path, String fileName, long fileSize, boolean background){
		// If the transfer is active, set the correct target path
		if (ftModeActive){			
			// While the mode is active, the incoming file goes to the target path of the operation
			// the serialiser is running, in place of the path sent by the other side.
			path = serialiser.getCurrentTargetPath();			
		}
		
		fileTransferManager.fileStart(fileId,path,fileName,fileSize,background);
	}
	
	public void fileChunk(long fileId, long offset, byte[] chunk){
		fileTransferManager.fileChunk(fileId, offset, chunk);
	}
	
	public void fileEnd(long fileId){
		// If the ft mode is active, tell the serialiser that the transfer is finished
		if (ftModeActive){			
			// Wakes handleReceive in the serialiser so it can request the next file.
			serialiser.releaseTransferOperation();  // Whoa, we're done with the transfer
		}
		
		// Pass it on to the background transfer manager
		fileTransferManager.fileEnd(fileId);
	}
	
	/**
	 * 
	 * The remote end has accepted a file transfer request, tell the background FileTransferManager about it
	 * 
	 */
	public void fileAccepted(long fileId){
		fileTransferManager.fileAccepted(fileId);
	}
	
	/**
	 * While the mode is active, any abort ends the current operation and shows the code.
	 * FILE_ERROR_OPEN is never passed to the transfer manager; the remote listing is cleared
	 * instead.
	 */
	public void fileAborted(long fileId, int errorCode){
		// If the transfer is active, the releaser must be told
		if (ftModeActive){
			serialiser.releaseTransferOperation();  // Whoa, we're done with the transfer
			
			transferView.showErrorMessage(errorCode);
		}
				
		if (errorCode == FILE_ERROR_OPEN){
			// Don't send it to the background transfer manager
			clearRemoteListing();
		} 
		else if (errorCode == FILE_EXISTS){
			fileTransferManager.fileExists(fileId);
		}
		else if  (errorCode == FILE_REJECTED){
			fileTransferManager.fileRejected(fileId);
		}
		else {			
			// Pass it on to the background transfer manager
			fileTransferManager.fileAborted(fileId);
		}
		
	}
	
	
	
	/**
	 * Called from the model when an overwrite is declined or a transfer is aborted, so the
	 * serialiser does not keep waiting for an end message.
	 */
	public void setTransferFinished(){
		// If the transfer is active, the releaser must be told
		if (ftModeActive){
			serialiser.releaseTransferOperation();  // Whoa, we're done with the transfer
		}
	}
	
	
	public void fileList(String path, List listing){	
		remoteFileListing.updateList(listing);
	}


	/**
	 * Get the current background file transfer instance to send 
	 * foreground file transfers with
	 * 
	 * @return
	 */
	public FileTransferManager getFileTransferManager() {
		return fileTransferManager;
	}


	/**
	 *	Enables/Disables the file transfer mode.
	 *	
	 *  In other words displays or hides the file transfer panel
	 * 
	 * @param ftModeActive
	 */
	public void setFileTransferModeActive(boolean ftModeActive) {
		// Enabling the mode resets the local listing to the home directory and the remote listing
		// to its volumes. Disabling it leaves both listings as they are.
		this.ftModeActive = ftModeActive;
		
		// If the transfer mode is enabled, ask the local file handler
		// to show the user's home directory (this is a good default !)
		if (ftModeActive){
			localFileListing.setToPath(System.getProperty("user.home"));			
			remoteFileListing.setToVolumes();
		}
	}


	/**
	 * Receive a listing of filetransfer items from the local listing and send
	 * them to the other side
	 * 
	 * @param selectedItems
	 * @param destinationPath
	 */
	public void sendFileItems(FileTransferItem[] selectedItems,String destinationPath) {
		FileTransferOperation operation = new FileTransferOperation();
		// Type 1 is send, 2 is receive and 3 is delete, matching the switch in
		// FileTransferSerialiser.run. Any other value is skipped there.
		operation.setType(1);
		operation.setItems(selectedItems);
		operation.setPath(destinationPath);
		
		serialiser.addFTOperation(operation);
	}


	/**
	 * Receive some files/paths from the remote location to the selected local
	 * location
	 * 
	 * @param items
	 * @param path
	 */
	public void recvFileItems(FileTransferItem[] items, String path) {
		FileTransferOperation operation = new FileTransferOperation();
		operation.setType(2);
		operation.setItems(items);
		operation.setPath(path);
		
		serialiser.addFTOperation(operation);
	}


	/**
	 * Delete the specified paths, telling the controller to delete them on the remote location
	 * 
	 * @param deleteFileTransferItems
	 */
	public void deleteFileItems(FileTransferItem[] deleteFileTransferItems) {
		FileTransferOperation operation = new FileTransferOperation();
		operation.setType(3);
		operation.setItems(deleteFileTransferItems);
		operation.setPath("");
		
		serialiser.addFTOperation(operation);
	}


	public void clearRemoteListing() {
		remoteFileListing.clear();
	}


	public void clearLocalListing() {
		// The error is shown only while the mode is active, but the listing is cleared either way.
		if(ftModeActive){
			transferView.showErrorMessage(FILE_ERROR_OPEN);
		}

		localFileListing.clear();
	}
	
	
	
}
