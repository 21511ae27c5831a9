/*
 * Runs one file transfer on its own thread, in a mode chosen by the constructor. The
 * File-and-connection constructor prepares an upload: run sends a start record, then the file in
 * chunks of at most 8 KB (deflated unless turned off), then an end record, reusing one
 * ForthPacket. The ForthFileStart constructor prepares a download into the preferences' transfer
 * directory: another thread pushes chunks and the end record through processChunk and
 * processFileEnd into chunkList, and run drains that queue, writing data in order. The status
 * field goes from ftIDLE to ftON_PROGRESS and then to a result code; abort and every loop test it,
 * so a cancel stops work at the next check.
 */
package com.ibm.uk.greenock.ayudame.filetransfer;

import com.ibm.uk.greenock.ayudame.app.Messages;
import com.ibm.uk.greenock.ayudame.app.Preferences;
import com.ibm.uk.greenock.ayudame.exceptions.ForthBadParametersException;
import com.ibm.uk.greenock.ayudame.exceptions.ForthConClosedException;
import com.ibm.uk.greenock.ayudame.exceptions.ForthConIOException;
import com.ibm.uk.greenock.ayudame.gui.FileTransferPane;
import com.ibm.uk.greenock.ayudame.lib.Hash;
import com.ibm.uk.greenock.ayudame.protocol.forthv1.ForthConnection;
import com.ibm.uk.greenock.ayudame.protocol.forthv1.ForthFileChunk;
import com.ibm.uk.greenock.ayudame.protocol.forthv1.ForthFileEnd;
import com.ibm.uk.greenock.ayudame.protocol.forthv1.ForthFileStart;
import com.ibm.uk.greenock.ayudame.protocol.forthv1.ForthPacket;
import com.ibm.uk.greenock.ayudame.recorder.EventRecorder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ForthFileTransfer extends Thread {

	/**
	 * For example, a 20000-byte file goes out as chunks of 8192, 8192 and 3616 bytes with offsets
	 * 0, 8192 and 16384.
	 */
	public static final int FILE_CHUNK_SIZE = 8 * 1024;

	/**
	 * Status codes; only ftON_PROGRESS keeps the send and receive loops going, and getStatus
	 * exposes the current one to callers.
	 */
	public static final int ftSUCCESS = 100;
	public static final int ftIDLE = 102;
	public static final int ftWRONG = 103;
	public static final int ftON_PROGRESS = 104;
	public static final int ftOPEN_FAILED = 105;
	public static final int ftCREAT_FAILED = 106;
	public static final int ftREAD_FAILED = 107;
	public static final int ftWRITE_FAILED = 108;
	public static final int ftSEND_FAILED = 109;
	public static final int ftRECV_FAILED = 110;
	public static final int ftCANCELED = 111;

	private ForthConnection forth_con;
	private File file;
	
	/**
	 * For uploads this is the hash of the file name; for downloads it comes from the start record,
	 * and every received chunk and end record must carry the same value.
	 */
	private long id_dword = 0;
	private long totalSize_dword = 0;
	/**
	 * Bytes sent or written so far; it is also the offset stamped on the next outgoing chunk and
	 * the offset the next incoming chunk must carry.
	 */
	private long currentOffset = 0;

	private String name;
	private int status;
	/**
	 * Chooses the run branch and whether abort deletes the file.
	 */
	private boolean sending_not_receiving;
	/**
	 * Affects only outgoing chunks; received chunks are written exactly as they arrive.
	 */
	private boolean compress = true;
	
	// only used with receiving_not_sending
	private List chunkList;
	/**
	 * Optional; when set, uploads report progress and completion to it, while downloads never use
	 * it.
	 */
	private FileTransferPane transferPane = null;
	
	private static Logger logger = Logger.getLogger(ForthFileTransfer.class.getName());

	
	/**
	 * Both arguments are checked before any field is set, and the upload start is reported to the
	 * event recorder before run is called.
	 */
	public ForthFileTransfer(ForthConnection forth_con, File file) throws ForthBadParametersException, FileNotFoundException {
		super();
		setName("ForthFileTransfer Thread");
		
		if (file == null || forth_con == null) {
			throw new ForthBadParametersException();
		}
		
		// Initialize
		this.forth_con = forth_con;
		this.file = file;
		this.name = this.file.getName();
		// getBytes uses the platform default charset, so the id for a name with non-ASCII
		// characters depends on that charset.
		this.id_dword = Hash.hash_To_DWord( this.name.getBytes() );
		this.totalSize_dword = this.file.length();
		
		// event recorder
		EventRecorder.getInstance().uploadFileStart(id_dword, file.length(), this.name);
		
		this.status = ftIDLE;
		this.sending_not_receiving = true;
		
		this.chunkList = null;
		
	}
	 

	/**
	 * No connection is kept, because a download only writes locally and never sends anything.
	 */
	public ForthFileTransfer(ForthFileStart fFileStart) throws ForthBadParametersException {
		super();
		setName("ForthFileTransfer Thread");

		if (fFileStart == null) {
			throw new ForthBadParametersException();
		}
		
		// Initialize
		this.forth_con = null;
		this.name = fFileStart.getName();
		this.id_dword = fFileStart.getIdDWord();
		this.totalSize_dword = fFileStart.getTotalDWord();
		
		// event recorder
		EventRecorder.getInstance().uploadFileStart(fFileStart.getIdDWord(), fFileStart.getTotalDWord(), fFileStart.getName());

		// open file
		File dir = new File(Preferences.INSTANCE.getFileTransferDir());
		// The result of mkdir is ignored; if the directory still does not exist, createNewFile in
		// run fails and the status becomes ftCREAT_FAILED.
		if ( ! dir.exists() || ! dir.isDirectory() ) {
			dir.mkdir();
		}
		
		// Taking getName of the received name keeps only its last path component, so a name such
		// as a/b/report.txt is stored as report.txt inside the transfer directory.
		File nonPathFile = new File(name);
		this.file = new File(dir.getAbsolutePath() + System.getProperty("file.separator") + nonPathFile.getName() );
		
		this.status = ftIDLE;
		this.sending_not_receiving = false;
		
		this.chunkList = new LinkedList();
	}

	/**
	 * Acts only while a transfer is in progress; idle or finished transfers are left unchanged,
	 * and setting ftCANCELED makes the send or receive loop stop at its next status check.
	 */
	public void abort() {
		
		if (this.status == ftON_PROGRESS) {
			
			// event recorder
			EventRecorder.getInstance().uploadTransferAborted(this.id_dword, this.currentOffset);
			this.status = ftCANCELED;
			
			if ( ! sending_not_receiving ) {
				// partial file would be left behind
				file.delete();
			}
			
		}
		
	}
	
	/**
	 * @return Returns the status.
	 */
	public int getStatus() {
		return status;
	}

	public void run() {
		if (sending_not_receiving) 
		{
			try 
			{
				// This check runs before the status becomes ftON_PROGRESS, and the resulting
				// exception is caught below as ftSEND_FAILED.
				if (this.forth_con == null || !this.forth_con.isConnected()) {
					throw new ForthConClosedException();
				}

				// Must be set before the send steps, because each of them does nothing unless the
				// status is ftON_PROGRESS.
				this.status = ftON_PROGRESS;
				ForthPacket f_pkt = new ForthPacket();
				
				send_File_Start(f_pkt);
				send_File_Chunks(f_pkt);
				send_File_End(f_pkt);
				
				this.status = ftSUCCESS;
			} 
			catch (ForthConIOException e) 
			{
				this.status = ftSEND_FAILED;
				// Doubling single quotes makes MessageFormat treat them as literal text instead of
				// as quote delimiters.
				String pattern = Messages.getString("ForthFileTransfer.LogMsgErrorTransferIO").replaceAll("'", "''");
				Messages.getFormatter().applyPattern(pattern);
				logger.log(Level.WARNING, Messages.getFormatter().format(new Object[]{this.file.getAbsolutePath()}), e);
			} 
			catch (ForthConClosedException e) 
			{
				this.status = ftSEND_FAILED;
				String pattern = Messages.getString("ForthFileTransfer.LogMsgErrorTranferClosed").replaceAll("'", "''");
				Messages.getFormatter().applyPattern(pattern);
				logger.log(Level.WARNING, Messages.getFormatter().format(new Object[]{this.file.getAbsolutePath()}), e);
			} 
			catch (FileNotFoundException e) 
			{
				// Raised when send_File_Chunks opens the file; it must be caught before
				// IOException because it is a subclass of it.
				this.status = ftOPEN_FAILED;
				String pattern = Messages.getString("ForthFileTransfer.LogMsgErrorTransferFileNotFound").replaceAll("'", "''");
				Messages.getFormatter().applyPattern(pattern);
				logger.log(Level.WARNING, Messages.getFormatter().format(new Object[]{this.file.getAbsolutePath()}), e);
			} 
			catch (IOException e) 
			{
				// Any other read or close failure while streaming the file ends here.
				this.status = ftREAD_FAILED;
				String pattern = Messages.getString("ForthFileTransfer.LogMsgErrorTransferIO").replaceAll("'", "''");
				Messages.getFormatter().applyPattern(pattern);
				logger.log(Level.WARNING, Messages.getFormatter().format(new Object[]{this.file.getAbsolutePath()}), e);
			}
		}
		else 
		{
			// Download branch: create the target file, then consume the queue until the status
			// changes.
			this.status = ftON_PROGRESS;

			try 
			{
				// createNewFile returns false without throwing if the file exists; the
				// FileOutputStream below then truncates it.
				this.file.createNewFile();
			} 
			catch (IOException e) 
			{
				this.status = ftCREAT_FAILED;
				Messages.getFormatter().applyPattern( Messages.getString("ForthFileTransfer.LogMsgErrorFileCreate") );
				logger.log(Level.WARNING, Messages.getFormatter().format(new Object[]{this.file.getAbsolutePath()}), e);
				return;
			}
			
			try 
			{
				FileOutputStream fos = new FileOutputStream(this.file);

				// Ends on ftSUCCESS for a matching end record, ftWRONG for a foreign id,
				// ftRECV_FAILED for an offset gap, or ftCANCELED from abort.
				while (this.status == ftON_PROGRESS) 
				{
					
					Object chunkOrFileEnd;
					synchronized (chunkList) 
					{
						if (chunkList.isEmpty()) 
						{	// no more chunks to process
							// The empty check and the wait happen under the same lock as the
							// adds, so a notify cannot fall between them.
							chunkList.wait();
							// Looping back re-tests the status after each wake-up, so a cancel
							// observed on waking ends the loop.
							continue;
						}
						chunkOrFileEnd = chunkList.remove(0);
					}
					if (chunkOrFileEnd instanceof ForthFileChunk) 
					{
						ForthFileChunk c = (ForthFileChunk) chunkOrFileEnd;

						// Example: after two 8192-byte chunks, currentOffset is 16384; a chunk
						// stamped 16384 is written, while one stamped 8192 or 24576 ends the
						// transfer with ftRECV_FAILED.
						if (c.getIdDWord() != this.id_dword) 
						{
							this.status = ftWRONG;
						} 
						else if (c.getOffsetDWord() != this.currentOffset) 
						{
							this.status = ftRECV_FAILED;
						} 
						else 
						{
							fos.write(c.getData());
							this.currentOffset += c.getData().length;
						}
					} 
					else if (chunkOrFileEnd instanceof ForthFileEnd) 
					{
						// Success needs only a matching id; currentOffset is not compared with
						// totalSize_dword.
						if (((ForthFileEnd) chunkOrFileEnd).getIdDWord() == this.id_dword) 
						{
							// success
							this.status = ftSUCCESS;
						} 
						else 
						{
							this.status = ftWRONG;
						}
					}
				}// while

				fos.flush();
				fos.close();
			}
			catch (FileNotFoundException e) 
			{
				this.status = ftWRITE_FAILED;
				Messages.getFormatter().applyPattern( Messages.getString("ForthFileTransfer.LogMsgErrorFileWrite") );
				logger.log(Level.WARNING, Messages.getFormatter().format( new Object[]{this.file.getAbsolutePath()} ), e);
			} 
			catch (IOException e) 
			{
				this.status = ftWRITE_FAILED;
				Messages.getFormatter().applyPattern( Messages.getString("ForthFileTransfer.LogMsgErrorTransferIO") );
				logger.log(Level.WARNING, Messages.getFormatter().format( new Object[]{this.file.getAbsolutePath()} ), e);
			} 
			catch (InterruptedException e) 
			{
				// Raised by chunkList.wait when the thread is interrupted.
				this.status = ftRECV_FAILED;
				Messages.getFormatter().applyPattern( Messages.getString("ForthFileTransfer.LogmsgErrorTransferReceive") );
				logger.log(Level.WARNING, Messages.getFormatter().format( new Object[]{this.file.getAbsolutePath()} ), e);
			}
		}
	}

	/**
	 * Builds the start record from the id, total size and name, and sends it only while the
	 * transfer is in progress.
	 */
	private void send_File_Start(ForthPacket f_pkt)
		throws ForthConIOException, ForthConClosedException 
	{
		ForthFileStart fFileStart = new ForthFileStart(id_dword, totalSize_dword, name);

		if (this.status == ftON_PROGRESS) 
		{
			f_pkt.setFileStart(fFileStart);
			this.forth_con.send(f_pkt);
		}
	}

	/**
	 * Streams the file while bytes remain available and the transfer has not been cancelled,
	 * updating the offset and the pane after each chunk.
	 */
	private void send_File_Chunks(ForthPacket f_pkt)
		throws IOException, ForthConIOException, ForthConClosedException 
	{
		FileInputStream fis = new FileInputStream(this.file);

		while (fis.available() > 0 && this.status == ftON_PROGRESS) 
		{
			int toReprt = fis.available();
			int sendBytes;

			// sendBytes is the smaller of the bytes available and FILE_CHUNK_SIZE.
			if (toReprt < FILE_CHUNK_SIZE) {
				sendBytes = toReprt;
			} 
			else {
				sendBytes = FILE_CHUNK_SIZE;
			}

			byte bufferk[] = new byte[sendBytes];
			fis.read(bufferk);

			ForthFileChunk fChunk = new ForthFileChunk(id_dword, currentOffset, bufferk);
			f_pkt.setFileChunk(fChunk);
			// The same packet is reused, so each chunk is deflated separately right before it is
			// sent.
			if (compress)
				f_pkt.deflate();
			this.forth_con.send(f_pkt);
			
			EventRecorder.getInstance().uploadFileChunk(fChunk.getIdDWord(), fChunk.getData().length);

			// The offset is advanced after sending, so each chunk carries the offset of its own
			// first byte.
			this.currentOffset += sendBytes;
			
			if (transferPane != null) {
				transferPane.update(this.currentOffset);
			}
			
		}// while not all chunks sent
		fis.close();
	}

	/**
	 * Sends the end record, then notifies the pane and the event recorder, all only while the
	 * transfer is still in progress.
	 */
	private void send_File_End(ForthPacket f_pkt)
		throws ForthConIOException, ForthConClosedException 
	{
		ForthFileEnd fEnd = new ForthFileEnd(id_dword);

		if (this.status == ftON_PROGRESS) 
		{
			f_pkt.setFileEnd(fEnd);
			this.forth_con.send(f_pkt);
			if (transferPane != null) {
				transferPane.sendFileComplete();
			}
			EventRecorder.getInstance().uploadFileEnd(fEnd.getIdDWord());
		}
	}

	/**
	 * Called from another thread for download transfers only; on an upload chunkList is null and
	 * the synchronized block would throw a NullPointerException. notifyAll wakes run if it is
	 * waiting.
	 */
	public void processChunk(ForthFileChunk fChunk) {
		synchronized (chunkList) {
			chunkList.add(fChunk);
			chunkList.notifyAll();
		}
	}

	/**
	 * Shares the queue with the chunks, so the end record is handled only after every chunk queued
	 * before it.
	 */
	public void processFileEnd(ForthFileEnd fEnd) {
		synchronized (chunkList) {
			chunkList.add(fEnd);
			chunkList.notifyAll();
		}
	}

	

	/**
	 * @return Returns the compress.
	 */
	public boolean isCompressing() {
		return compress;
	}

	/**
	 * @param compress The compress to set.
	 */
	public void setCompressing(boolean compress) {
		this.compress = compress;
	}

	public FileTransferPane getTransferPane() {
		return transferPane;
	}

	public void setTransferPane(FileTransferPane transferPane) {
		this.transferPane = transferPane;
	}

	/**
	 * For downloads this is the target inside the transfer directory, not the name received from
	 * the sender.
	 */
	public File getFile() {
		return file;
	}
}
