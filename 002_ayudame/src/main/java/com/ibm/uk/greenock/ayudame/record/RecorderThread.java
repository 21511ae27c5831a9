package com.ibm.uk.greenock.ayudame.record;

import com.ibm.uk.greenock.ayudame.lib.ByteArrayUtils;
import com.ibm.uk.greenock.ayudame.protocol.forthv2.ForthHeader;
import com.ibm.uk.greenock.ayudame.protocol.forthv2.ForthPacket;
import com.ibm.uk.greenock.ayudame.protocol.forthv2.ForthRecordingStart;
import com.ibm.uk.greenock.ayudame.protocol.forthv2.ForthSendable;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.LinkedList;
import java.util.zip.Deflater;

/**
 * Background writer that appends queued packets to up to MAX_OUTPUT_FILES files at once. Each file
 * begins with a recording-start packet whose length is stamped when the file is closed.
 */
public class RecorderThread extends Thread {
	// Maximum of 2 recorders at the same time
	private static final int MAX_OUTPUT_FILES = 2;
	// Offset in the file of the field containing the length of the recording
	private static final int LENGTH_OFFSET = ForthHeader.HEADER_SIZE;

	/**
	 * Filled by addEntry and drained by writePacket, both synchronized on this object.
	 */
	private LinkedList packetsToWrite;
	
	// These are arrays to allow more than one recorder to be used safely.
	private RandomAccessFile[] outputFiles = new RandomAccessFile[MAX_OUTPUT_FILES];
	private String[] fileNames = new String[MAX_OUTPUT_FILES];
	/**
	 * Number of open files; slots below this index are in use.
	 */
	private int outNumber = 0;
	
	private Deflater compresser;
	
	private volatile boolean threadStopped = false;
	
	private long startTimestamp;
	// Start of each file, in ms after startTimestamp: each file's packet times count from its own start
	private long[] fileStarts = new long[MAX_OUTPUT_FILES];

	/**
	 * Opens the first file and writes its start packet; the thread itself still has to be started.
	 */
	public RecorderThread(String newFileName) throws IOException {
		initialize(newFileName);
	}
	
	// Opens the first output file and prepares the compressor.
	private void initialize(String newFileName) throws IOException {
		setName("Event Recorder Recorder Thread [" + newFileName + "]");
		
		packetsToWrite = new LinkedList();
		outputFiles[outNumber] = new RandomAccessFile(newFileName, "rw");
		fileNames[outNumber] = newFileName;
		// compresser does not exist yet at this point, so the start payload must stay within
		// COMPRESSION_THRESHOLD.
		addRecordingStartPkt(outputFiles[outNumber]);
		outNumber++;
		
		compresser = new Deflater();
		compresser.setLevel(Deflater.DEFAULT_COMPRESSION);
		
		threadStopped = false;
		
		// Packet times and stored lengths are measured from here; a file added later with addFile
		// counts from its own start (fileStarts).
		startTimestamp = System.currentTimeMillis();
	}
	
	// Adds a new recording to the stack of recordings
	// to be done in case we want to make more than 1 recording at the same time
	public synchronized void addFile(String newFileName) throws IOException {
		// We cannot currently handle any more active recordings than
		// the number specified in the definition above.
		if (outNumber >= MAX_OUTPUT_FILES)
			return;
		
		// The start packet is written before outNumber grows, and writePacket shares this lock, so
		// no packet can reach the file ahead of it.
		outputFiles[outNumber] = new RandomAccessFile(newFileName, "rw");
		fileNames[outNumber] = newFileName;
		fileStarts[outNumber] = System.currentTimeMillis() - startTimestamp;
		addRecordingStartPkt(outputFiles[outNumber]);
		outNumber++;
	}
	
	// Remove one file from the working set.
	// The length will need to be updated as the file is being closed.
	public synchronized void removeFile(String oldFileName) {
		// Find the file with the filename provided.
		int toRemove = -1;
		
		// If two slots share a name, the last match is used.
		for (int i = 0; i < outNumber; i++) {
			if (fileNames[i].equals(oldFileName))
				toRemove = i;
		}
		
		if (toRemove == -1)
			return;
		
		// Save the length to the file.
		try {
			// Whole seconds, truncated: 2,999 ms stores 2.
			long length = (System.currentTimeMillis() - startTimestamp - fileStarts[toRemove]) / 1000;
			storeLength(outputFiles[toRemove], length);
			
			outputFiles[toRemove].close();
		} catch (IOException e) {
			System.out.println("TRACE: Error closing record file: " + e);
		}
		
		// Remove the file object and filename.
		// Replace it in the array with the file which is in the last slot.
		if (toRemove != 1) {
			fileNames[toRemove] = fileNames[1];
			outputFiles[toRemove] = outputFiles[1];
			fileStarts[toRemove] = fileStarts[1];
		} else {
			outputFiles[1] = null;
			fileNames[1] = null;
		}
		
		outNumber--;
	}
	
	private void addRecordingStartPkt(RandomAccessFile file) {
		ForthRecordingStart startPacket = new ForthRecordingStart();
		// Placeholder length; updated when the recording finishes.
		startPacket.setLength(360);
		
		ForthHeader startHeader = ForthPacket.packetFactory(startPacket).getHeader();
		byte[] startData = startPacket.pack();
		// Payload size is always the uncompressed length; compressed size is only set when the
		// data was deflated.
		startHeader.setPayloadSize(startData.length);
		if (startData.length > RecorderParameters.COMPRESSION_THRESHOLD) {
			startData = deflate(startData);
			startHeader.setCompressedSize(startData.length);
		}
		
		byte[] headerToSend = startHeader.pack();
		
		try {
			file.write(headerToSend);
			file.write(startData);
		} catch (IOException e) {
			System.out.println("Error writing to file: " + e);
			abortRecording();
		}
	}
	
	/**
	 * Overwrites 4 big-endian bytes at LENGTH_OFFSET and leaves the file pointer there, so this is
	 * done only just before closing.
	 */
	private void storeLength(RandomAccessFile file, long length) {
		try {
			file.seek(LENGTH_OFFSET);
			byte[] numBytes = new byte[4];
			ByteArrayUtils.dwordToBEBytes(length, numBytes, 0);
			file.write(numBytes);
		} catch (IOException e) {
			System.out.println("Error writing final recording length: " + e);
		}
	}
	
	public synchronized void addEntry(ForthPacket entry) {
		// Once stopped or aborted, new entries are dropped.
		if (!threadStopped) {
			// reserved1 carries the packet time in ms relative to startTimestamp, set before
			// queueing.
			entry.getHeader().setReserved1(System.currentTimeMillis() - startTimestamp);
			packetsToWrite.add(entry);
			// Wakes run(), which waits on this same monitor.
			notify();
		}
	}
	
	/**
	 * Flushes the queue on the calling thread, then stamps the length into every open file and
	 * closes it.
	 */
	public synchronized void stopRecorder() {
		threadStopped = true;
		notify();
		
		// Write out any packets still remaining
		while (!packetsToWrite.isEmpty()) {
			this.writePacket();
		}
		
		try {
			for (int i = 0; i < outNumber; i++) {
				long length = (System.currentTimeMillis() - startTimestamp - fileStarts[i]) / 1000;
				storeLength(outputFiles[i], length);
				
				outputFiles[i].close();
			}
		} catch (IOException e) {
			System.out.println("TRACE: Error closing record file: " + e);
		}
		
		// Releases the Deflater's native memory; deflate cannot be used after this.
		if (compresser != null)
			compresser.end();
	}
	
	/**
	 * Closes the files without storing a length, so they keep the placeholder 360 from the start
	 * packet.
	 */
	private void abortRecording() {
		threadStopped = true;
		packetsToWrite.clear();
		
		try {
			for (int i = 0; i < outNumber; i++)
				outputFiles[i].close();
		} catch (IOException e) {
			System.out.println("TRACE: Error closing record file in abort: " + e);
		}
		
		if (compresser != null)
			compresser.end();
	}
	
	/**
	 * True while any file slot is in use.
	 */
	public boolean isRecording() {
		return (outNumber > 0);
	}
	
	/**
	 * Waits on this monitor while the queue is empty and writes one packet per pass.
	 */
	public void run() {
		// Wait until something is sent to our queue that we must write out.
		while (!threadStopped) {
			// Wait?
			if (packetsToWrite.isEmpty()) {
				synchronized (this) {
					try {
						if (packetsToWrite.isEmpty() && !threadStopped) {
							this.wait();
						}
					} catch (InterruptedException e) {
						// We will probably be interrupted if the thread has stopped
						// so return
						return;
					}
				}
			}
			
			// Write out the packet (will remove it from storage)
			writePacket();
		}
	}
	
	/**
	 * Synchronized so a write cannot interleave with addEntry, addFile or removeFile.
	 */
	private synchronized void writePacket() {
		// Some safety to make sure the list isn't empty
		if (packetsToWrite.isEmpty())
			return;
		
		ForthPacket aPacket = (ForthPacket)packetsToWrite.removeFirst();
		
		ForthHeader packetHeader = aPacket.getHeader();
		ForthSendable packetMessage = aPacket.getMessage();
		
		// A packet without a message is written as a bare header with both sizes 0.
		byte[] msgArray = new byte[0];
		
		// Write length information and run compression if message payload is big enough.
		if (packetMessage != null) {
			msgArray = packetMessage.pack();
			packetHeader.setPayloadSize(msgArray.length);
			if (msgArray.length > RecorderParameters.COMPRESSION_THRESHOLD) {
				msgArray = deflate(msgArray);
				packetHeader.setCompressedSize(msgArray.length);
			}
		} else {
			packetHeader.setCompressedSize(0);
			packetHeader.setPayloadSize(0);
		}
		
		long time = packetHeader.getReserved1();
		try {
			// Every open file gets the same packets, each stamped with its time in that file;
			// the header is packed after the sizes are set, so it carries the final values.
			for (int i = 0; i < outNumber; i++) {
				packetHeader.setReserved1(time - fileStarts[i]);
				outputFiles[i].write(packetHeader.pack());
				outputFiles[i].write(msgArray);
			}
		} catch (IOException e) {
			// One failed write aborts every recording, not just the failing file.
			System.out.println("Error writing to file: " + e);
			abortRecording();
		}
	}
	
	/**
	 * Output buffer size is length + length/10 + length%10 + 12; 1000 bytes gives 1112. With a
	 * single finish and deflate call, the whole stream must fit in it. The result is trimmed to
	 * the deflated length.
	 */
	private byte[] deflate(byte[] buffer) {
		int lowPart = (buffer.length / 10) + (buffer.length % 10);
		byte[] outputBuffer = new byte[(buffer.length) + lowPart + 12];
		
		if (buffer == null || buffer.length == 0)
			return new byte[0];
		
		// Reset so each payload is a separate deflate stream that decompresses on its own.
		compresser.reset();
		compresser.setInput(buffer);
		compresser.finish();
		
		int compressedDataLength = compresser.deflate(outputBuffer);
		
		byte[] output = new byte[compressedDataLength];
		System.arraycopy(outputBuffer, 0, output, 0, compressedDataLength);
		
		return output;
	}
}
