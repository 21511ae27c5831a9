package com.ibm.uk.greenock.ayudame.playerui;

import com.ibm.uk.greenock.ayudame.protocol.forthv2.ForthHeader;
import com.ibm.uk.greenock.ayudame.protocol.forthv2.ForthPacket;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.LinkedList;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * ReaderThread reads events from a Forth file in to a buffer suitable
 * for playing on screen.
 *
 */
public class ReaderThread extends Thread {

	private static final int BUFFER_SIZE = 64;

	private LinkedList packetBuffer;
	private File file;   
	private FileInputStream fis;
	private Inflater decompresser;
	private boolean seeking;
	private boolean threadStopped;	
	private String userName;
	private long recordStartTime;
	private RandomAccessFile raf;
	private long staticFileDataPointer;
	private boolean noMoreData; 

	/**
	 * Constructor accepts a file name.
	 * @param fileName make use of this forth file as input
	 */
	public ReaderThread(String fileName) throws IOException {
		setName("ReaderThread[" + fileName + "]");
		packetBuffer = new LinkedList();		
		file = new File(fileName);
		
		if (!file.exists() || !file.canRead() || file.length() == 0) {
			throw new IOException("Invalid file!");	
		}
		
		decompresser = new Inflater();
		raf = new RandomAccessFile(file, "r");		
		raf.seek(0);				
	}

	/**
	 * Getter for the number buffered packets.
	 * @return the number of packets
	 */
	public synchronized int getNumberOfPacketsInBuffer() {
		return packetBuffer.size();
	}

	/**
	 * Getter for the recording start time.
	 * @return the recording start time
	 */
	public long getRecordingStartTime() {
		return recordStartTime;
	}

	/**
	 * Getter for the user name.
	 * @return the user name
	 */
	public String getUserName() {
		return userName;
	}

	/**
	 * Returns next forth packet.
	 * @return next forth packet
	 */
	public synchronized ForthPacket getNext() {
		/**
		 * Type 769 marks the end of the stream.
		 */
		if (packetBuffer.isEmpty() && noMoreData) {
			// A synthetic end-of-stream packet of type 769 is returned once the buffer has drained
			// after the file ended.
			return ForthPacket.packetFactory(769);
		}
		
		/**
		 * Ask the reader thread to grab more items.
		 */
		if (packetBuffer.isEmpty()) {
			// Wakes grabPackets, which waits on this same monitor, then waits here until it
			// refills the buffer and releases the lock.
			notify();
			try {
				wait();
			}
			catch (InterruptedException e) {
				e.printStackTrace();
				return null;
			}
			if (packetBuffer.isEmpty() && noMoreData) {
				return ForthPacket.packetFactory(769);
			}
		}

		ForthPacket pack = (ForthPacket) packetBuffer.removeFirst();
		
		// The reader is prompted to refill once the buffer falls to half of BUFFER_SIZE, which is
		// 32 packets, until the data runs out.
		if ((packetBuffer.size() <= (BUFFER_SIZE / 2)) && !noMoreData) {
			notify();
		}
		
		return pack;
	}

	/**
	 * Stop the thread
	 */
	public void stopThread() {
		threadStopped = true;		
		interrupt();
	}

	/**
	 * Start the thread
	 */
	public void run() {
		while(!threadStopped) {
			grabPackets();
		}			
	}

	/**
	 * Fills the packet buffer from the file, first waiting while the
	 * buffer is full. Stops the thread when no more packets can be read.
	 *
	 */
	private synchronized void grabPackets() {
		/**
		 * Wait until more packets are required.
		 */
		boolean eof = false;

 		// This waits only once; any notify from getNext resumes filling, even when the buffer is
 		// still full.
 		if (packetBuffer.size() >= BUFFER_SIZE) {
 			try {
 				wait();
 			}
			catch (InterruptedException e) {
 				stopThread();
				return;
			}
 		}
 		
		while (packetBuffer.size() < BUFFER_SIZE) {
			ForthPacket packetReceived = readPacket();
			
			if (packetReceived == null) {
				eof = true;
				break;
			}
			
			packetBuffer.add(packetReceived);			
		}	
		
		// End of data or a read error ends the reader thread, but the packets already buffered
		// stay available to getNext.
		if (eof) {
			noMoreData = true;
			stopThread();	
		}
		notify();
	}
	
	/**
	 * 
	 *Read a packet into a byte array and return a ForthPacket
	 *object.  
	 * 
	 * @return the packet read from the file.
	 */
	private ForthPacket readPacket() {		
		/**
		 * Read the header
		 */
		ForthHeader header = new ForthHeader();
		byte[] headerBytes = new byte[header.getSendableSize()];
		byte[] payloadBytes = null;
		long startTime = 0;
		int type = 0;
				
		try {
			raf.readFully(headerBytes);
		}
		catch (EOFException ex) {
			noMoreData = true;
			return null;
		}
		catch (IOException ioEx) {
			System.out.println("ReaderThread: Error reading packet header " + ioEx);
			ioEx.printStackTrace();
			return null;
		}	
			
		/**
		 * Unpack header from buffer.
		 */
		header.unpack(headerBytes);		
		long recordingTime = 0;
		
		/**
		 * Determine packet size based on whether it's
		 * compressed or not.
		 */
		long packetSize;
		
		// A nonzero compressed size means the stored payload is deflated and that many bytes are
		// read; otherwise the plain payload size is used.
		if (header.getCompressedSize() != 0) {
			packetSize = header.getCompressedSize();
		}
		else {
			packetSize = header.getPayloadSize();
		}	
		
		/**
		 * Reject a negative packet size.
		 */
		if (packetSize < 0) {
			System.out.println("ReaderThread: Error reading packet with size: " + packetSize);
			return null;
		}
		
		/**
		 * Read the payload
		 */
		if (packetSize > 0) {
			try {
				// This rejects sizes that exceed the bytes left in the file or that cannot fit in
				// an int array, before any memory is allocated.
				if ((packetSize > Integer.MAX_VALUE) || (packetSize > raf.length() - raf.getFilePointer())) {
					System.out.println("ReaderThread: Error reading packet with size: " + packetSize);
					return null;
				}
				
				payloadBytes = new byte[(int)packetSize];
				raf.readFully(payloadBytes);
			}
			catch (IOException ioEx) {
				System.out.println("ReaderThread: Error receiving packet payload ");
				ioEx.printStackTrace();
				return null;
			}	
			
		}
		
		/**
		 * For packets without payload, return a packet with no message.
		 */
		if (payloadBytes == null) {
			// A packet with no payload gets only its type and loses the header's size and reserved
			// fields, including the play time in reserved1.
			return ForthPacket.packetFactory(header.getType());
		}

		byte[] miniBuffer = payloadBytes;
		
		/**
		 * Inflate packet if necessary.
		 */
		if (header.getCompressedSize() != 0) {
			// The payload size in the header gives the expected inflated length that bounds the
			// output.
			miniBuffer = inflate(miniBuffer, (int)header.getPayloadSize());			
		}

		/**
		 * Create and unpack the packet.
		 */
		ForthPacket packet = ForthPacket.packetFactory(header.getType());
		
		ForthHeader headerCurrent = packet.getHeader();
		headerCurrent.setPayloadSize(header.getPayloadSize());
		headerCurrent.setCompressedSize(header.getCompressedSize());
		headerCurrent.setReserved1(header.getReserved1());
		headerCurrent.setReserved2(header.getReserved2());
		
		packet.getMessage().unpack(miniBuffer);
				
		return (packet);
	}
	
	/**
	 * Inflates byte array
	 * @param input the byte array to inflate
	 * @param knownByteLength the expected length of the inflated data in bytes
	 * @return byte array containing inflated message
	 */
	private byte[] inflate(byte[] input, int knownByteLength) {
		// Empty input or a zero expected length passes the data through unchanged.
		if (input == null || knownByteLength < 1 || input.length == 0) {
			return input;
		}
		
        // Output goes through a buffer of at most 8 KB, and each call asks for no more than the
        // bytes still expected, so the result never exceeds knownByteLength.
        byte[] chunk = new byte[Math.min(knownByteLength, 8192)];
        ByteArrayOutputStream result = new ByteArrayOutputStream(chunk.length);
        
		decompresser.reset();	        
        decompresser.setInput(input);		    	    		
    	
		try {			
			while (!decompresser.finished() && result.size() < knownByteLength) {
				int count = decompresser.inflate(chunk, 0, Math.min(chunk.length, knownByteLength - result.size()));
				
				// A zero count means the inflater needs more input or a dictionary; the loop stops
				// and returns whatever it has produced so far.
				if (count == 0) {
					break;
				}
				
				result.write(chunk, 0, count);
			}
		}
		catch(DataFormatException dfe) {
		    System.out.println("inflate(): DataFormatException: " + dfe);
		    return null;
		}
		        	  		  		
		return result.toByteArray();
	}	

}
