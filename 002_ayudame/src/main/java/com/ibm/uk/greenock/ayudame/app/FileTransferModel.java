package com.ibm.uk.greenock.ayudame.app;

import com.ibm.uk.greenock.ayudame.controlui.FileTransferLabel;
import com.ibm.uk.greenock.ayudame.logging.AuditLogger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

/**
 * This class stores data about one file transfer
 *
 *
 */
public class FileTransferModel {

	public static int TYPE_SEND = 1;
	public static int TYPE_RECEIVE = 2;

	/**
	 * Bytes read per chunk when sending. Every chunk is this size except short reads.
	 */
	private static final int FILE_CHUNK_SIZE = 8192;

	private long id;

	private int actionType;

	private File transferFile;
	private String destPath = "";

	private long transferSize;

	/**
	 * Bytes sent or written so far. When sending, this is also the offset of the next chunk.
	 */
	private long currentSize;

	private boolean abort = false;
	
	private boolean background = false;

	private FileTransferLabel ftProgressLabel;

    BufferedInputStream inputStream;

    BufferedOutputStream outputStream;
    /**
     * Set by any abort. It stops the send loop before its next read and makes further received
     * chunks be ignored.
     */
    private boolean userCalledAbort = false;
    private static final Logger tracelog = Logger.getLogger(FileTransferModel.class.getName());

	/**
	 * Constructor
	 */
	private FileTransferModel(){

	}

	/**
	 * Factory method to create an instance in the sender role
	 *
	 * @param newId
	 * @param file
	 * @param destPath
	 * @return
	 */
	public static FileTransferModel createSender(long newId,  File file,  String destPath){

		if (file == null){
			return null;
		}

		FileTransferModel tx = new FileTransferModel();

		tx.setActionType(TYPE_SEND);
		tx.setTransferFile(file);
		tx.setDestPath(destPath);
		tx.setTransferSize(file.length());
		tx.setId(newId);

		tx.setFtProgressLabel(new FileTransferLabel(tx,true));
		return tx;

	}

	/**
	 * Create a receiver object
	 *
	 * @param id
	 * @param path
	 * @param fileName
	 * @param fileSize
	 * @return
	 */
	public static FileTransferModel createReceiver(long id, String path, String fileName, long fileSize){

		// The name must be non-blank and a single path component, and the size must not be
		// negative. Otherwise null is returned and the caller aborts.
		if (fileName == null || fileName.trim().equals("") || fileSize < 0 || !isPlainFileName(fileName)){
			tracelog.log(Level.WARNING,"Can not creating receiver for id ["+id+"] "
							+"with path ["+path+"] for fileName ["+fileName+"] and file size ["+fileSize+"]");
			return null;
		}

		// Check if the path is ok
		if (path == null || path.trim().equals("")){
			// no path was supplied we must use the local default
			path = Preferences.INSTANCE.getFileTransferDir();
		}

		File outFile = new File(path +System.getProperty("file.separator")+ fileName);

		tracelog.log(Level.INFO,"Storing file ["+fileName+"] to path: "+outFile.getAbsolutePath());

		// File existenz test
		if (outFile.exists()){

			// The dialog blocks the calling thread until answered. Declining also releases the
			// serialiser through setTransferFinished.
			int confirmResult = JOptionPane.showConfirmDialog(null,
														  	Messages.getString("FileTransferPane.Overwrite.File"),
															  Messages.getString("Product.Name"),
															  JOptionPane.YES_NO_OPTION);
			if (confirmResult != JOptionPane.YES_OPTION)
			{
				tracelog.log(Level.FINE,"File exists already. User rejected overwriting it");
				SessionModel.INSTANCE.getFileTransferModeManager().setTransferFinished();
				return null;
			}

			tracelog.log(Level.FINE,"File exists already. User accepted overwriting it");
		}

		// Now create the file, even if it exists already
		try{
			// An existing file is kept here and truncated when doReceiveStart opens its output
			// stream.
			outFile.createNewFile();
		} catch (IOException e){
			tracelog.log(Level.WARNING,"Error creating file",e);
			return null;
		}

		FileTransferModel rx = new FileTransferModel();
		rx.setId(id);
		rx.setActionType(TYPE_RECEIVE);
		rx.setTransferSize(fileSize);
		rx.setTransferFile(outFile);
		rx.setFtProgressLabel(new FileTransferLabel(rx,false));
		return rx;
	}

	/**
	 * Checks that the given name is a single file name without any
	 * directory components
	 *
	 * @param name
	 * @return
	 */
	private static boolean isPlainFileName(String name){
		// '/' is refused on every platform. The getName comparison also catches the platform's own
		// separator, so "x.txt" passes while "dir/x.txt" and ".." fail.
		if (name.equals(".") || name.equals("..") || name.indexOf('/') >= 0){
			return false;
		}
		return new File(name).getName().equals(name);
	}





	/**
	 * If the role is wrong or the file cannot be read or opened, nothing is sent to the other
	 * side.
	 */
	public void doSend() {
		if (actionType != TYPE_SEND || transferFile == null){
			return;
		}

		if (!transferFile.exists() || !transferFile.canRead()){
			return;
		}

		try {
			FileInputStream in = new FileInputStream(transferFile);
			inputStream = new BufferedInputStream(in);
		} catch (FileNotFoundException e) {
			return;
		}

		// Send off the initial message
		initSend(false);
	}


	/**
	 * Send the filetransfer start message
	 *
	 * @param b
	 */
	private void initSend(boolean b) {
		// The flag is false on the first request and true once the user has confirmed overwriting
		// in fileExists.
		SessionModel.INSTANCE.sendFileStart(id, transferSize, transferFile.getName(), destPath, b);
	}

	/**
	 *
	 * This method is called when the remote end has accepted our file transfer
	 * request and we are ready to send the file.
	 *
	 * If we're in background mode, we'll send it in a separate thread
	 *
	 */
	public void doReceiveAccepted() {
		// A serial model sends on the caller's thread, so that caller is held until the whole file
		// has been sent or aborted.
		if (background){
			new Thread("File Sender Background Thread"+transferFile.getName()){
				public void run(){
					processSend();
				}
			}.start();
		} else {
			processSend();
		}
	}

	private void processSend() {
		try {
			if (processChunks()){
				// Ok, that's finished
				// Show some gfx progress too
				ftProgressLabel.showFinished();
			} else {
				abort = true;
			}

		} catch (IOException e) {
			abort = true;
		} finally {
			// The input stream is closed whatever the result, before the end or abort message is
			// sent.
			try {
				inputStream.close();
			} catch (IOException e1) {
				// ignore
			}
		}

		// Check if we're ok or if it was cancelled
		if (abort){
			ftProgressLabel.showCancelled();
			SessionModel.INSTANCE.sendFileAbort(id);
		} else {
			SessionModel.INSTANCE.sendFileEnd(id);
			ftProgressLabel.showFinished();

			String[] auditVars = {transferFile.getAbsolutePath()};
			AuditLogger.INSTANCE.log("Audit.send.file.end", auditVars);
		}
	}




	/**
	 * Send the chunks of the file to the recipient
	 *
	 * @return
	 * @throws IOException
	 */
	private boolean processChunks() throws IOException{

		byte[] buffer = new byte[FILE_CHUNK_SIZE];

		int bytesRead;

		while (true){

			if(userCalledAbort) {
				return false;
			}

			bytesRead = inputStream.read(buffer);

			// Only a read that returns no bytes ends the file. A short read earlier on does not
			// end the loop.
			if (bytesRead <= 0){
				// We're done, nothing left in the inputstream
				return true;
			}

			// We need to send the data
			byte[] sendBuffer = buffer;

			// A short read is copied into an array of exactly bytesRead, so only real data is
			// sent. For example, a 20000-byte file read in full blocks goes out as 8192, 8192 and
			// 3616 bytes.
			if (bytesRead < FILE_CHUNK_SIZE){
				// We have got anything smaller than the bufferlength, this should
				// be the last part of the file. So we'll send only this part

				sendBuffer = new byte[bytesRead];

				System.arraycopy(buffer, 0, sendBuffer, 0, bytesRead);
			}

			// The offset sent is the count before this chunk, so the chunks above carry 0, 8192
			// and 16384.
			SessionModel.INSTANCE.sendFileChunk(id, currentSize, sendBuffer);
			currentSize += bytesRead;

			// update the label progress bar
			ftProgressLabel.showProgress(currentSize);

		}
	}




	/**
	 * Opening the stream truncates the file created by createReceiver.
	 */
	public boolean doReceiveStart() {
		if (!transferFile.canWrite()){
			tracelog.log(Level.WARNING,"Not enough permissions to write received file to disk");
			return false;
		}

		try {
			FileOutputStream fout = new FileOutputStream(transferFile);
			outputStream = new BufferedOutputStream(fout);

		} catch (FileNotFoundException e) {
			tracelog.log(Level.WARNING,"Error writing received file to disk",e);
			return false;
		}

		return true;

	}


	/**
	 * Chunks are appended in the order they arrive. A write error aborts the transfer on both
	 * sides.
	 */
	public void doReceiveChunk(long fileOffset, byte[] chunk){
		if(outputStream != null && !userCalledAbort) {
			try {
				outputStream.write(chunk);
			} catch (IOException e) {
				tracelog.log(Level.WARNING,"Error writing received file to disk",e);
				abortTransfer();
				return;
			}

			currentSize += chunk.length;

			// Update the progress display
			ftProgressLabel.showProgress(currentSize);
		}
	}


	/**
	 * 	Called when remote end tells us that a file has been completely transfered
	 *
	 */
	public void doReceiveEnd(){
		try {
			outputStream.close();
		} catch (IOException e) {
			//ignore
		}

		// Set label to finished, unless the transfer was aborted
		if (!userCalledAbort) {
			ftProgressLabel.showFinished();
		}
	}

	/**
	 * Aborts locally and tells the other side. doAbortTransfer alone is used when the other side
	 * reported the abort.
	 */
	public void abortTransfer(){
		doAbortTransfer();
		SessionModel.INSTANCE.sendFileAbort(id);
	}

	public void doAbortTransfer(){
		userCalledAbort = true;
		try {
			if(outputStream != null) {
				outputStream.close();
			}
		} catch (IOException e) {
			//ignore
		}

		// A partial received file is deleted after its failure is audited.
		if (actionType == TYPE_RECEIVE){

			String[] auditVars = {transferFile.getAbsolutePath()};
			AuditLogger.INSTANCE.log("Audit.recv.file.failed", auditVars);

			// Delete the broken file
			transferFile.delete();
		}
		ftProgressLabel.showCancelled();
		// Releases the serialiser so a queued receive can move on.
		SessionModel.INSTANCE.getFileTransferModeManager().setTransferFinished();
	}

	/**
	 * Generate a Yes/No user confirmation dialog to confirm if we should
	 * overwrite the excisting file
	 *
	 */
	public void fileExists() {
		// The dialog runs on its own thread so the caller is not blocked. Yes re-sends the start
		// with the overwrite flag; No tells the other side to abort before cleaning up locally.
		new Thread(){
			public void run(){
				int confirmResult = JOptionPane.showConfirmDialog(null,
						Messages.getString("FileTransferPane.Overwrite.File"),
						Messages.getString("Product.Name"),
						JOptionPane.YES_NO_OPTION);

				if (confirmResult == JOptionPane.YES_OPTION)
				{
					initSend(true);
				}
				else
				{
					SessionModel.INSTANCE.sendFileAbort(id);
					doAbortTransfer();
				}
			}
		}.start();

	}

	/*
	 *
	 * Here are just getters and setters
	 */


	/**
	 * @return Returns the currentSize.
	 */
	public long getCurrentSize() {
		return currentSize;
	}
	/**
	 * @param currentSize The currentSize to set.
	 */
	public void setCurrentSize(long currentSize) {
		this.currentSize = currentSize;
	}
	public FileTransferLabel getFtProgressLabel() {
		return ftProgressLabel;
	}
	public void setFtProgressLabel(FileTransferLabel ftProgressLabel) {
		this.ftProgressLabel = ftProgressLabel;
	}
	public long getId() {
		return id;
	}
	public void setId(long fileId) {
		this.id = fileId;
	}
	public File getTransferFile() {
		return transferFile;
	}
	public void setTransferFile(File transferFile) {
		this.transferFile = transferFile;
	}
	public long getTransferSize() {
		return transferSize;
	}
	public void setTransferSize(long fileSize) {
		this.transferSize = fileSize;
	}
	public int getActionType() {
		return actionType;
	}
	public void setActionType(int actionType) {
		this.actionType = actionType;
	}

	/**
	 * @return Returns the destPath.
	 */
	public String getDestPath() {
		return destPath;
	}
	/**
	 * @param destPath The destPath to set.
	 */
	public void setDestPath(String destPath) {
		this.destPath = destPath;
	}

	/**
	 * @return Returns the background.
	 */
	public boolean isBackground() {
		return background;
	}

	/**
	 * @param background The background to set.
	 */
	public void setBackground(boolean background) {
		this.background = background;
	}

}
