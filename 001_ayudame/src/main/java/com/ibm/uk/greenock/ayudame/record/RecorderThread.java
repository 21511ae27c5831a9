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
 * Writes queued packets to every attached file from its own thread, each file starting with a
 * recording-start record.
 */
public class RecorderThread extends Thread {    
    /**
     * Maximum number of output files that can be recorded to at once.
     */
    private static final int MAX_OUTPUT_FILES = 2;

    /**
     * The output files, their names and the number of files currently open.
     */
    private RandomAccessFile[] outputFiles = new RandomAccessFile[MAX_OUTPUT_FILES];
    private String[] fileNames = new String[MAX_OUTPUT_FILES];
    /**
     * Slots below outNumber are the attached files; fileNames and outputFiles share the same
     * index.
     */
    private int outNumber = 0;

    /**
     * Offset of the recording length field, in bytes.
     */
    private static final int LENGTH_OFFSET = ForthHeader.HEADER_SIZE;

    /**
     * Compression routine to use for records.
     */
    private Deflater compresser;

    /**
     * Indicates when to stop recording and exit the thread.
     */
    private volatile boolean threadStopped = false;
    
    /**
     * List of forth packets to write to the recording file.
     */
    private LinkedList packetsToWrite;

    /**
     * Never assigned in the shown code.
     */
    private String fileName;

    /**
     * The time at which the recorder was initialized; used for packet
     * timestamps and the recording length.
     */
    private long startTimestamp;

    /**
     * Constructs a thread that can record the input it is given.
     *
     * @param 	startingFileName	name of the first output file
     * @exception	IOException	if the file cannot be opened.
     */
    public RecorderThread(String startingFileName) throws IOException {
		initialize(startingFileName);
    }

    /**
     * Sets the recording parameters and creates the output file
     */
    private void initialize(String startingFileName) throws IOException {
		setName("Event Recorder Recorder Thread [" + startingFileName + "]");

		packetsToWrite = new LinkedList();

		// The first file always takes slot 0, so a new thread starts with exactly one attached
		// file.
		outputFiles[outNumber] = new RandomAccessFile(startingFileName, "rw");
		fileNames[outNumber] = startingFileName;
		addRecordingStartPkt(outputFiles[outNumber]);
		outNumber++;

		compresser = new Deflater();
		compresser.setLevel(Deflater.DEFAULT_COMPRESSION);
		threadStopped = false;
		
		// Set after the start record is written, so packet timestamps and the stored length count
		// from this point.
		startTimestamp = System.currentTimeMillis();
    }
    
    // Opens the named file and attaches it to the recorder thread
    public synchronized void addFile(String attachedFileName) throws IOException {
    	
    	// Extra files beyond MAX_OUTPUT_FILES are ignored without any error.
    	if (outNumber >= MAX_OUTPUT_FILES) {
    		return;
    	}
    	
		outputFiles[outNumber] = new RandomAccessFile(attachedFileName, "rw");
		fileNames[outNumber] = attachedFileName;
    	addRecordingStartPkt(outputFiles[outNumber]);
    	outNumber++;
    }
    
    public synchronized void removeFile(String removedFileName) {

    	// If the same name is attached twice, the last matching slot is the one removed.
    	int removeNumber = -1;
    	
    	// Find if input file is attached to this thread
    	for (int i = 0; i < outNumber; i++) {
    		if (fileNames[i].equals(removedFileName)) {
    			removeNumber = i;
    		}
    	}
    	
    	if (removeNumber == -1) {
    		return;
    	}    	
    	// store final recording length of file
        try {
            // Whole seconds since initialization, for example 90500 ms gives 90.
            long recordingLength = (System.currentTimeMillis() - startTimestamp) / 1000;
            storeLength(outputFiles[removeNumber], recordingLength);
    		outputFiles[removeNumber].close();
    	} catch (IOException ioe) {
    		System.out.println("TRACE: Error closing record file: " + ioe);
    	}

    	// Move the second file into the freed slot to compact the array
    	if (removeNumber != 1) {
    		fileNames[removeNumber] = fileNames[1];
    		outputFiles[removeNumber] = outputFiles[1];
    	} else {
    		outputFiles[1] = null;
    		fileNames[1] = null;
    	}

    	outNumber--;
    }

    /**
     * Adds a new ForthRecordingStart message header to the
     * recording.
     */
    private void addRecordingStartPkt(RandomAccessFile outputFile) {
	// create the message, dummy length for now
	ForthRecordingStart recordingStart = new ForthRecordingStart();
	// A placeholder length; storeLength overwrites this field with the real value before the file
	// is closed.
	recordingStart.setLength(360);
	ForthPacket pkt = ForthPacket.packetFactory(recordingStart);
	ForthHeader header = pkt.getHeader();

	// pack the message
	byte[] payload = recordingStart.pack();

	// compress if necessary
	header.setPayloadSize(payload.length);
	// Payloads of exactly 512 bytes or fewer are stored uncompressed, and the compressed size is
	// then left at its default.
	if (payload.length > RecorderParameters.COMPRESSION_THRESHOLD) {
	    payload = this.deflate(payload);
	    header.setCompressedSize(payload.length);
	}

	// pack the header
	byte[] headerBuffer = header.pack();

	// write the header
    try {
		outputFile.write(headerBuffer);
		outputFile.write(payload);
	    } catch (IOException ioe) {
		System.out.println("Error writing to file: " + ioe);
		// A failed write here stops recording for every attached file, not just this one.
		abortRecording();
	}
    }

    /**
     * Stores the optional recording length at the appropriate place
     * in the file.
     *
     * @param length length of recording, in seconds
     */
    private void storeLength(RandomAccessFile recorderOutputFile, long length) {
	try {
	    // The length field starts straight after the header, and the position is not restored
	    // afterwards, so this is only called just before close.
	    recorderOutputFile.seek(LENGTH_OFFSET);
	    byte[] lengthField = new byte[4];
	    // Four big-endian bytes, so the length has to fit in 32 bits.
	    ByteArrayUtils.dwordToBEBytes(length, lengthField, 0);
	    recorderOutputFile.write(lengthField);
	} catch (IOException ioe) {
	    System.out.println("Error writing final recording length: " + ioe);
	}
    }

    /**
     * Adds an entry into the list of items to record.
     *
     * @param pkt ForthPacket containing the packet to save
     */
    public synchronized void addEntry(ForthPacket pkt) {
		// Set the reserved field so that we can tell when the items were sent.
		if (!threadStopped) {
			// The reserved header field carries the milliseconds since recording started.
			pkt.getHeader().setReserved1((System.currentTimeMillis()-startTimestamp));
			packetsToWrite.add(pkt);
			// Wakes run() if it is waiting on this object for packets.
			notify();
		}
    }


    /**
     * Disconnects the thread and finishes writing to the file.
     */
    public synchronized void stopRecorder() {
		// Once set, addEntry stops queueing, and the queue is drained here on the caller's thread.
		threadStopped = true;
		notify();
	
		while (!packetsToWrite.isEmpty()) {
			writePacket();
		}
	
		// go through each record file, store final length of the recording, then close file
		try {
			// If one close throws, the files after it are neither given a length nor closed.
			for (int i = 0; i < outNumber; i++) {
		    	long recordingLength = (System.currentTimeMillis() - startTimestamp) / 1000;
		    	storeLength(outputFiles[i], recordingLength);
				outputFiles[i].close();
			}
		} catch (IOException ioe) {
			System.out.println("TRACE: Error closing record file: " + ioe);
		}
	}


	/**
	 * Called when an irrecoverable error occurs.  The
	 * output stream is closed, and no more information is written.
	 */
	private void abortRecording() {
		threadStopped = true;
		// Queued packets are dropped, not written.
		packetsToWrite.clear();
	
	    // go through each record file and close it.
		try {
			for (int i = 0; i < outNumber; i++) {
				outputFiles[i].close();
			}
	    } catch (IOException ioe) {
			System.out.println("TRACE: Error closing record file in abort: " + ioe);
		}
	}

	/**
	 * Returns true if we are currently recording
	 * to at least one file.
	 */
	public boolean isRecording() {
		if (outNumber > 0) {
			return(true);
		}
		else {
			return(false);
		}
	}


	/**
	 * When run, this method repeatedly waits to be notified
	 * of data to write.
	 */
	public void run() {
		// Ends after threadStopped is set and the current packet has been written, or when the
		// thread is interrupted while waiting.
		while (!threadStopped) {
			// wait until there is packets to write
			if (packetsToWrite.isEmpty()) {
				synchronized (this) {
			    	try {
						// Woken by notify() in addEntry or stopRecorder; a wake-up with an empty queue
						// is harmless because writePacket returns.
						if (packetsToWrite.isEmpty() && !threadStopped) {
							wait();
						}
				    } catch (InterruptedException ex) {
						return;
		   			}
		    	}
			}
		
			// write to file
			writePacket();
		}
   	}


    /**
     * Write the next packet in packetsToWrite to the file.
     */
    private synchronized void writePacket() {
		byte[] payload;
		int i;
	
		// save the current packet
		if (packetsToWrite.isEmpty()) {
		    return;
		}
		// The list is raw, so entries are cast; only ForthPackets are added through addEntry.
		ForthPacket pkt = (ForthPacket)packetsToWrite.removeFirst();
		ForthHeader header = pkt.getHeader();
		ForthSendable msg = pkt.getMessage();
	
		// save payload
		payload = new byte[0];
		if (msg != null) {
		    payload = msg.pack();
	
	 	    // compress if necessary
		    header.setPayloadSize(payload.length);
		    if (payload.length > RecorderParameters.COMPRESSION_THRESHOLD) {
				payload = this.deflate(payload);
				header.setCompressedSize(payload.length);
		    }
		} else {
		    // A packet with no message is written as a bare header with both sizes set to zero.
		    header.setCompressedSize(0);
		    header.setPayloadSize(0);
		}
    
		// save header
		byte[] headerBuffer = header.pack();
		try {
	    	// The same bytes go to every attached file, so the files stay identical from the point
	    	// each was attached.
	    	for (i = 0; i < outNumber; i++) {
				outputFiles[i].write(headerBuffer);
				outputFiles[i].write(payload);
		    }   
		 } catch (IOException ioe) {
		    System.out.println("Error writing to file: " + ioe);
		    abortRecording();
		}
    }

    /**
     * Compresses the bytes in inBuffer.  Returns the compressed
     * bytes.
     */
    private byte[] deflate(byte[] inBuffer) {
	// create a buffer for the output (extra room, just in case)
	int outBufferSize = (inBuffer.length / 10) + (inBuffer.length % 10) + 12;
	// Gives room for output larger than the input; for example, 1000 bytes gives 100 + 0 + 12 =
	// 112 extra bytes, so the buffer holds 1112.
	byte[] outBuffer = new byte[inBuffer.length + outBufferSize];

	// return an empty array if the input buffer is null or zero-length
	if ((inBuffer == null) || (inBuffer.length == 0)) {
	    return(new byte[0]);
	}

	// compress the supplied bytes
	int compressedLength;
	// The single Deflater is reused, so it is reset before each payload.
	compresser.reset();
	compresser.setInput(inBuffer);
	compresser.finish();
	
	// create a new buffer exactly the right size
	compressedLength = compresser.deflate(outBuffer);
	byte[] returnData = new byte[compressedLength];
	System.arraycopy(outBuffer, 0, returnData, 0, compressedLength);

	// return the new buffer
	return(returnData);
    }
}
