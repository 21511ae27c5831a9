package com.ibm.uk.greenock.ayudame.app;

import com.ibm.uk.greenock.ayudame.filetransfer.FileTransferItem;

import java.util.LinkedList;

/**
 * This class serialises file transfer operations and dispatches them at the 
 * target 
 */
public class FileTransferSerialiser extends Thread{

	/** the queue of file transfer commands */
	private LinkedList workQueue = new LinkedList();
	
	/** the task that is currently in progress */
	private FileTransferOperation currentTask;
	
	/** Stores the file transfer mode manager */
	private FileTransferModeManager ftManager;
	
	/** the mutex to use when filetransfer operations are active */
	private Object transferMutex = new Object();  

	/** set when the current filetransfer operation has completed */
	private volatile boolean transferDone = false;

	/**
	 * A single worker thread runs queued operations one at a time, in the order they were added. A
	 * receive operation waits on each file until releaseTransferOperation is called.
	 */
	public FileTransferSerialiser(FileTransferModeManager ftManager) {
		this.ftManager = ftManager;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Thread#run()
	 */
	public void run(){
		// The loop ends only when getNextTask returns null after an interrupt.
		while ((currentTask = getNextTask()) != null) {
			switch (currentTask.getType()){
				case 1:
					handleSend(currentTask);
				break;
				case 2:
					handleReceive(currentTask);
					break;
				case 3:
					handleDelete(currentTask);
					break;
			}		
		}
	}

	/**
	 * Send all the items in the task
	 *
	 * @param task
	 */
	private void handleSend(FileTransferOperation task) {
		FileTransferItem[] items = task.getItems();
		
		for (int i=0;i<task.getItems().length;i++){
			FileTransferItem item = items[i];
			// handle plain file
			if (item.getType() == 0  ){
				// The model is created with background false, so the file data is sent on the
				// thread that delivers the acceptance, not on this one.
				ftManager.getFileTransferManager().sendFileSerially(item.getItemPath(), task.getPath());
			}
			else if (item.getType() == 1){
				// TODO: Handle directory
			}
		}	
		
		// Refresh the remote listing so that the
		// transferred items will show up immediately
		ftManager.getRemoteFileListing().refreshCurrent();
	}

	/**
	 * Receive all the commanded items
	 *
	 * @param task
	 */
	private void handleReceive(FileTransferOperation task) {
		FileTransferItem[] items = task.getItems();
		
	
				
		for (int i=0;i<task.getItems().length;i++){
			FileTransferItem item = items[i];
			
			if (item.getType() == 0){
				// The flag is reset before the request, so a release left over from the previous
				// file cannot let this wait pass.
				transferDone = false;
				SessionModel.INSTANCE.sendFileRequest(item.getItemPath());				
			}
			else if (item.getType() == 1){
				// TODO: Handle directory
			}
			
			// Wait for each selected file transfer to be done
			synchronized(transferMutex){
				try {
					// The loop guards against wakeups that come before the flag is set.
					// Directories never wait.
					while (item.getType() == 0 && !transferDone) {
						transferMutex.wait();
					}
				} catch (InterruptedException e) {
					// An interrupt ends the operation without refreshing the local listing.
					return;
				}
			}
			
		}
		
		
		// Refresh the local listing so that the
		// transferred items will show up immediately
		ftManager.getLocalFileListing().refreshCurrent();
	}

	/**
	 * Delete all the items in the task
	 *
	 * @param task
	 */
	private void handleDelete(FileTransferOperation task) {
		FileTransferItem[] items = task.getItems();
		
		for (int i=0;i<task.getItems().length;i++){
			FileTransferItem item = items[i];

			if (item.getType() == 0  ){
				// Delete file over the network
				SessionModel.INSTANCE.sendDeletePath(item.getItemPath());				
			}
			else if (item.getType() == 1) {
				// Delete directory over the network
				SessionModel.INSTANCE.sendDeletePath(item.getItemPath());
			}			
		}	
	}

	/**
	 * Get the target path for the currently active task
	 * 
	 * @return
	 */
	public String getCurrentTargetPath() {
		// Read from the message thread while run() holds the current task.
		return currentTask.getPath();
	}
	
	/**
	 * Removes and returns the first task in the worklist
	 * 
	 * @return
	 */
	public synchronized FileTransferOperation getNextTask(){
		// Pairs with notifyAll in addFTOperation, since both methods synchronize on this object.
		FileTransferOperation nextItem = null;
		
		// if the worklist is empty, we wait for additional work
		while (workQueue.isEmpty()){
			try {
				wait();
			} catch (InterruptedException e) {
				// The thread has been interrupted, stop handling work
				return null;
			}
		}
		// If we reach this part, there is work to be done
		nextItem = (FileTransferOperation) workQueue.removeFirst();
		return nextItem;
	}

	/**
	 * Add a command to the worklist and notify the dispatcher
	 * thread about the new work
	 * 
	 * @param cmd
	 */
	public synchronized void addFTOperation(FileTransferOperation cmd) {
		workQueue.addLast(cmd);
		notifyAll();
	}

	/**
	 * Wake up all threads waiting on this serialiser
	 */
	public synchronized void releaseReaders() {
		notifyAll();
	}
	
	/**
	 * This must be called when the end of a filetransfer operation
	 * is reached.
	 * It will tell the serialiser that it can proceed with the next item.
	 * 
	 * 
	 */
	public void releaseTransferOperation(){
		// The flag is set under the mutex, so a release that comes before handleReceive starts
		// waiting is still seen by its loop.
		synchronized(transferMutex){
			transferDone = true;
			transferMutex.notify();
		}
	}
}
