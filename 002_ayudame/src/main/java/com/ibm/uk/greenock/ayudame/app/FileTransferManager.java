package com.ibm.uk.greenock.ayudame.app;

import com.ibm.uk.greenock.ayudame.controlui.FileTransferGUI;
import com.ibm.uk.greenock.ayudame.logging.AuditLogger;

import java.io.File;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

/**
 * Keeps outgoing transfers and incoming transfers in two tables keyed by Long id. Send ids come
 * from getNewId, while receive ids come from the other side, so the same number can be present in
 * both tables.
 */
public class FileTransferManager {	

	private Hashtable transfers = new Hashtable();

	private Hashtable receives = new Hashtable();

	private FileTransferGUI ftGUI;

	/**
	 * Next id handed out by getNewId. The first send gets 0.
	 */
	private long ftId = 0;

	private static final Logger tracelog = Logger.getLogger(FileTransferManager.class.getName());
	
	public FileTransferManager(){
		ftGUI = new FileTransferGUI();
	}
	
	/**
	 * This method will be called from the GUI to send a file
	 * 
	 * @param uri
	 * @param destPath 
	 */
	public void sendFile(String uri, String destPath){
		File f = new File(uri);
		
		// Start the process of sending the file
		// This is started in the background so that the GUI won't
		// be slowed while the file is being read
		if (f.exists() && f.canRead()){
			// Send with a background thread 
			sendFile(f,destPath,true);
		}
		
	}
	
	/**
	 * The model is stored in transfers before doSend sends the start message, so that an accept,
	 * exists or abort reply for this id finds it.
	 */
	private void sendFile(File f, String destPath, boolean background){		
		// Create the new model
		FileTransferModel model = FileTransferModel.createSender(getNewId(),f,destPath);
				
		model.setBackground(background);
		
		// Create the progress label
		ftGUI.addFileTransferLabel(model.getFtProgressLabel());
		
		// Store the model in the list 
		transfers.put(new Long(model.getId()), model);
		
		// Write out the audit message
		if(destPath == null || destPath.equals("")) {
			String[] auditVars = {f.toString()};
			AuditLogger.INSTANCE.log("Audit.send.file.start.transferdir", auditVars);			
		} else {
			String[] auditVars = {f.toString(), destPath};
			AuditLogger.INSTANCE.log("Audit.send.file.start", auditVars);
		}
		
		// Show the file transfer panel
		showPanel();
		
		// Send the start off
		model.doSend();		
	}
	
	
	
	/**
	 * Send with a file transfer 
	 * 
	 * @param f
	 * @param destPath
	 */
	public void sendFile(File f, String destPath){
		sendFile(f,destPath,true);
	}

	/**
	 * This is used internally to send a file without spawning a new thread
	 * 
	 * @param uri
	 * @param destPath
	 */
	public void sendFileSerially(String uri, String destPath){
		File f = new File(uri);
		
		if (f.exists() && f.canRead()){
			// Send without a background thread 
			sendFile(f,destPath,false);
		}
	}
	
	
	
	
	/**
	 * This is called when the start of a file is received.
	 * 
	 * It will setup the ui for showing this file transfer and
	 * confirm if a file should be overwritten.
	 * 
	 * 
	 * @param id
	 * @param path
	 * @param fileName
	 * @param fileSize 
	 * @param background 
	 */
	public void fileStart(final long id, final String path, final String fileName, final long fileSize, boolean background){
		
		// This runs on its own thread because createReceiver may block on an overwrite
		// confirmation dialog.
		new Thread(){
			public void run(){
				// Create the new model
				FileTransferModel model = FileTransferModel.createReceiver(id, path, fileName, fileSize);

				// A null model covers a rejected name, a declined overwrite or a file that could
				// not be created. In all of these cases the other side is told to abort.
				if (model != null && model.doReceiveStart()){		
					// Create the progress label
					ftGUI.addFileTransferLabel(model.getFtProgressLabel());

					// Store the model in the list 
					receives.put(new Long(id), model);

					// Show the file transfer panel
					showPanel();

					// The model is stored before sendFileAccept, so chunks that follow the
					// acceptance find it in receives.
					String[] auditVars = {model.getTransferFile().getName(), model.getTransferFile().getAbsolutePath()};
					AuditLogger.INSTANCE.log("Audit.recv.file", auditVars);

					SessionModel.INSTANCE.sendFileAccept(id);
				} else {
					SessionModel.INSTANCE.sendFileAbort(id);
				}
				
			}
		}.start();
	}
	
	public void fileChunk(long id, long offset, byte[] chunk){		
		// Get the model from the list
		FileTransferModel m = (FileTransferModel)receives.get(new Long(id));
		
		// If there is a model, send the chunk to the model
		if (m != null){
			m.doReceiveChunk(offset, chunk);
		} else {
			tracelog.log(Level.WARNING,"Ignoring file chuck because it's from an unknown transfer id ["+id+"]");
		}
	}
	
	public void fileEnd(long id){		
		// Get the model from the list
		FileTransferModel m = (FileTransferModel)receives.get(new Long(id));
		
		// If there is a model, send the end to the model
		if (m != null){			
			m.doReceiveEnd();	
			
			String[] auditVars = {m.getTransferFile().getAbsolutePath()};
			AuditLogger.INSTANCE.log("Audit.recv.file.end", auditVars);				
			
		} else {
			tracelog.log(Level.WARNING,"Ignoring file end because it's from an unknown transfer id ["+id+"]");
		}
		
	}
	
	public void fileAccepted(long fileId){
		// Get the model from the list
		FileTransferModel m = (FileTransferModel)transfers.get(new Long(fileId));
		
		// If there is a model, send the acceptance to the model
		if (m != null){						
			m.doReceiveAccepted();
			
		} else {
			tracelog.log(Level.WARNING,"Ignoring file acceptance because it's from an unknown transfer id ["+fileId+"]");
		}
	}
	
	/**
	 * Called when a file transfer is aborted from some side
	 *  
	 * @param fileId
	 */
	public void fileAborted(long fileId){
		// Get the model from the list
		FileTransferModel m = (FileTransferModel)transfers.remove(new Long(fileId));
		// The id is looked up among sends first and then among receives. If both tables hold the
		// same id, the send is the one aborted.
		if (m == null) m = (FileTransferModel)receives.remove(new Long(fileId));
		
		// If there is a model, send the info to the UI
		if (m != null){			
			m.doAbortTransfer();
			
			String[] auditVars = {m.getTransferFile().getAbsolutePath(), ""};

			if(m.getActionType() == FileTransferModel.TYPE_RECEIVE) {				
				AuditLogger.INSTANCE.log("Audit.recv.file.failed", auditVars);
			} else {
				AuditLogger.INSTANCE.log("Audit.send.file.failed", auditVars);				
			}
		} else {
			tracelog.log(Level.WARNING,"Ignoring file abort because it's from an unknown transfer id ["+fileId+"]");
		}
	}
	
	
	
	public void fileExists(long fileId){
		// Get the model from the list
		FileTransferModel m = (FileTransferModel)transfers.get(new Long(fileId));
		
		// If there is a model, send the exists info to it
		if (m != null){			
			m.fileExists();
		} else {
			tracelog.log(Level.WARNING,"Ignoring file exists because it's from an unknown transfer id ["+fileId+"]");
		}
		
	}
	
	/**
	 * The send is dropped without calling its model, so its progress label is not changed here.
	 */
	public void fileRejected(long fileId){
		// Remove the model from the list
		transfers.remove(new Long(fileId));
		
		JOptionPane.showMessageDialog(null, Messages.getString("FileTransferPane.Send.Refused")); 
	}

	
	/**
	 * Get a new id for this file transfer
	 * 
	 * @return
	 */
	public synchronized long getNewId(){
		// This is synchronized so that concurrent callers never get the same id. With the
		// post-increment, ids run 0, 1, 2 and so on.
		return ftId++;
	}

	/**
	 * Ask the GUI to show the file transfer panel
	 */
	public void showPanel() {
		ftGUI.show();
	}

}
