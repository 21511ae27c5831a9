package com.ibm.uk.greenock.ayudame.recorder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.LinkedList;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;
import java.util.zip.ZipInputStream;

public class ReaderThread extends Thread {

	// BUFFERING SETTINGS
	private int maxBufferSize; // number of packets

	// PRIVATE FIELDS
	private File file;
	private LinkedList packetBuffer;
	private Inflater inflater;
	private RandomAccessFile raf;
	private FileInputStream fis;

	// USED FOR CONSTRUCTION
	private int compressionMode;
	private String userName;
	private long recordStartTime;
	private long recordEndTime;
	private int frames;

	/**
	 * Mode 3 counts decompressed data-entry bytes; modes 0 and 2 count file bytes including the
	 * header.
	 */
	private int fileLengthGrabbedSoFar;
	private int compressedFileLengthGrabbedSoFar;
	private int lastPacketID;
	private boolean threadStopped;
	private boolean seeking;
	private int packetsWithPriority;
	private byte[] staticFileData;
	private int staticFileDataPointer;

	private byte[] grabbedBytes;
	private byte[] compressedGrabbedBytes;

	private ZipInputStream zin;
	private long headerSize;

	private long[] cueTimes;

	private long[] cuePositions;

	private long[] staticCuePositions;

	private boolean randomAccess;

	private int sizeOfDataFile;

	/**
	 * Construct the Reader Thread for this input file.
	 * 
	 * @param filePath
	 * @throws IOException
	 */
	public ReaderThread(String filePath) throws IOException {
		maxBufferSize = 20;
		setName("ReaderThread[" + filePath + "]");

		packetBuffer = new LinkedList();
		file = new File(filePath);
		if ((file.exists() && file.canRead()) != true || file.length() == 0) {
			throw new IOException("Invalid file!");
		}

		fis = new FileInputStream(file);

		if (processHeader()) {
			// check the end of the file for the flag
			if (analyseTail(file)) {
				grabbedBytes = new byte[] {};
				// -1 so the first expected packet ID is 0.
				lastPacketID = -1;
				if (compressionMode == 1) {
					// global deflater
					inflater = new Inflater();
					compressedGrabbedBytes = new byte[] {};
				} else if (compressionMode == 2) {
					// separate static and cues files
					raf = new RandomAccessFile(file, "r");
					// Skips the 51-byte header already read through fis.
					raf.skipBytes(fileLengthGrabbedSoFar);
					File staticFile = new File(filePath + ".static");
					if (staticFile.exists() && staticFile.canRead()) {
						RandomAccessFile rafStatic = new RandomAccessFile(
								staticFile, "r");
						staticFileData = new byte[(int) rafStatic.length()];
						rafStatic.read(staticFileData);
						rafStatic.close();
						// Cues are optional: without them the file plays but cannot be sought.
						File file = new File(filePath + ".cues");
						if (file.exists() && file.canRead()) {
							try {
								RandomAccessFile raf = new RandomAccessFile(
										file, "r");
								byte[] b = new byte[(int) raf.length()];
								raf.readFully(b);
								randomAccess = loadCues(new String(b));
							} catch (IOException e) {
								randomAccess = false;
							}
						} else {
							randomAccess = false;
						}
					} else {
						throw new IOException("Invalid file!");
					}
				} else if (compressionMode == 3) {
					// zipped data, static and cues entries
					zin = new ZipInputStream(fis);
					zin.getNextEntry();
					zin.getNextEntry();
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					int read = 0;
					byte[] buffer = new byte[50000];
					while ((read = zin.read(buffer)) > 0) {
						baos.write(buffer, 0, read);
						if (read == 0)
							break;
					}

					baos.close();
					staticFileData = baos.toByteArray();
					zin.getNextEntry(); // cue file
					baos = new ByteArrayOutputStream();
					while ((read = zin.read(buffer)) > 0) {
						baos.write(buffer, 0, read);
						if (read == 0)
							break;
					}
					baos.close();
					// The first entry is skipped here, so the stream is reopened past the header
					// to read the data entry from its start. The tail's size counts the header, so
					// it is subtracted so that both counters measure only data-entry bytes.
					randomAccess = loadCues(new String(baos.toByteArray()));
					fis = new FileInputStream(file);
					fis.skip(fileLengthGrabbedSoFar);
					sizeOfDataFile -= fileLengthGrabbedSoFar;
					fileLengthGrabbedSoFar = 0;
					zin = new ZipInputStream(fis);
					zin.getNextEntry();
				}
				staticFileDataPointer = 0;
				packetsWithPriority = 0;
				seeking = false;
				threadStopped = false;

			} else {
				throw new IOException("Invalid file!");
			}
		} else {
			throw new IOException("Invalid file!");
		}
	}

	/**
	 * Opens a new input stream to read the tail of the file, and delegates the
	 * analysis to processTail.
	 * 
	 * @param file
	 * @throws IOException
	 */
	private boolean analyseTail(File file) throws IOException {
		FileInputStream fis = new FileInputStream(file);
		// Receive tail
		int limit = 4 * "%".length() + // 4 x Marker
				14 + // RecordEndTime
				14 + // frames
				14; // size of data file
		fis.skip(file.length() - limit);
		byte[] b = new byte[limit];
		fis.read(b);
		fis.close();
		return processTail(new String(b));
	}

	/**
	 * Loads the cues into the program memory
	 * 
	 * @param line
	 *            content of the cues data
	 */
	private boolean loadCues(String line) {
		boolean success = false;
		if (compressionMode < 2 || line.length() == 0) {
			return false;
		}
		// read line by line and store values
		String[] cues = line.split("\n");
		cueTimes = new long[cues.length];
		// Each cue line is "time:position:staticPosition", split on newlines; a line with fewer
		// than three fields or a non-numeric field throws instead of returning false.
		cuePositions = new long[cues.length];
		staticCuePositions = new long[cues.length];
		for (int i = 0; i < cues.length; i++) {
			String[] fields = cues[i].split(":");
			cueTimes[i] = Long.parseLong(fields[0].trim());
			cuePositions[i] = Long.parseLong(fields[1].trim());
			staticCuePositions[i] = Long.parseLong(fields[2].trim());
		}
		success = true;
		return success;
	}

	/**
	 * Dynamically sets the size of the read buffer. A value larger than 20 will
	 * be handled as 20 to limit the "used" memory, a value smaller than 10 as
	 * 10.
	 * 
	 * @param n
	 *            new buffer size
	 */
	public synchronized void setBufferSize(int n) {
		// Clamped to 10..20, e.g. 5 becomes 10 and 50 becomes 20.
		if (n < 10) {
			n = 10;
		}
		if (n > 20) {
			n = 20;
		}
		maxBufferSize = n;
	}

	/**
	 * Returns the current buffer size.
	 * 
	 * @return current bufer size
	 */
	public synchronized int getBufferSize() {
		return this.maxBufferSize;
	}

	/**
	 * Returns the number of packets which are ready in the buffer.
	 * 
	 * @return no. of packeds in buffer
	 */
	public synchronized int getNumberOfPacketsInBuffer() {
		return packetBuffer.size();
	}

	/**
	 * Used by the viewer applet after file analysis to setup their display.
	 * 
	 * @return start time (long)
	 */
	public long getRecordingStartTime() {
		return recordStartTime;
	}

	/**
	 * Used by the viewer applet after file analysis to setup their display.
	 * 
	 * @return end time (long)
	 */
	public long getRecordingEndTime() {
		return recordEndTime;
	}

	/**
	 * Used by the viewer applet after file analysis to setup their display.
	 * 
	 * @return user name string
	 */
	public String getUserName() {
		return userName;
	}

	/**
	 * Returns the compression mode of this file, 0: none, 1: global deflater,
	 * 2: separate static file, 3: zipped
	 * 
	 * @return
	 */
	public int getCompressionMode() {
		return compressionMode;
	}

	/**
	 * Total number of frames of the file as stated in its tail
	 * 
	 * @return
	 */
	public int getFrames() {
		return frames;
	}

	/**
	 * This entry fetches a single packed from the buffer which is returned. If
	 * there is no entry then it returns null.
	 * 
	 * Note that several consecutive calls of this function can cause the
	 * blocking of this (synchronized) function if it has to grab more packets
	 * since this operation will obtain a lock for the calling thread.
	 */
	public synchronized RecorderPacket getEntry() {
		if (!packetBuffer.isEmpty()) {
			// Priority packets sit at the head of the buffer, so each removal uses one up.
			if (packetsWithPriority > 0)
				packetsWithPriority--;
			return (RecorderPacket) packetBuffer.removeFirst();
		} else {
			// In case ReaderThread thread hasn't got there yet
			grabPackets();
			if (!packetBuffer.isEmpty()) {
				if (packetsWithPriority > 0)
					packetsWithPriority--;
				return (RecorderPacket) packetBuffer.removeFirst();
			} else {
				return null;
			}
		}
	}

	/**
	 * Query the nth element in the list without having to modify the buffer
	 * 
	 * @param n
	 */
	public synchronized RecorderPacket queryEntry(int n) {
		// Out-of-range n, including any n on an empty buffer, returns null without grabbing.
		if (n < 0 || n >= packetBuffer.size())
			return null;
		if (!packetBuffer.isEmpty()) {
			return (RecorderPacket) packetBuffer.get(n);
		} else {
			// In case ReaderThread thread hasn't got there yet
			grabPackets();
			if (!packetBuffer.isEmpty()) {
				return (RecorderPacket) packetBuffer.get(n);
			} else {
				return null;
			}
		}
	}

	/**
	 * Tell the grabbing thread to stop what it's doing and flush out the static
	 * data store if any, then stop the thread.
	 */
	private synchronized void smoothStop() {
		if (compressionMode >= 2) {
			try {
				packetsWithPriority = 0;
				while (staticFileData.length != staticFileDataPointer) {
					if (parseOnePacket(staticFileData) != 0)
						break;
					packetsWithPriority++;
				}
			} catch (Exception e) {
			}
		}
		stopThread();
	}

	/**
	 * Stops the thread which is currently grabbing packets from the file. NOTE
	 * that the thread must be interrupted too, to fight off getEntry lockdown.
	 */
	public void stopThread() {
		// Interrupt too, so a thread waiting on the lock in getEntry is woken.
		threadStopped = true;
		this.interrupt();
	}

	/**
	 * Keeps grabbing packets if the buffer is not already full. Synchronization
	 * is inside the grabPackets routine.
	 */
	public void run() {
		while (!threadStopped) {
			// Checked without the lock; grabPackets checks again under it.
			if (packetBuffer.size() < maxBufferSize) {
				grabPackets();
			}
		}
	}

	/**
	 * This thread is internal since any manipulation of the buffer must be done
	 * from getEntry. This will block the calling thread as necessary since it
	 * is synchronized.
	 * 
	 * Further synchronization will ensure that every attempt to get a lock on
	 * this object will be blocked, this could well be the getEntry method. In
	 * doing so it prevents deadlock since GetEntry will not be able to remove
	 * anything from the buffer while this lock is still held.
	 * 
	 * REMARK: You can hold the lock on a queue for as long as you want upto the
	 * point that it fills. Its finished when you add the thing so from then on
	 * its ok to unblock other things.
	 */
	private synchronized void grabPackets() {
		if (packetBuffer.size() >= maxBufferSize) {
			return;
		}
		// one last packet must be sent when file is signalled as closed
		boolean endReached = false;
		// ensure that the next call sends the last entry, then stops
		if ((compressionMode == 3 && (fileLengthGrabbedSoFar == sizeOfDataFile && staticFileDataPointer == staticFileData.length))
				|| (compressionMode == 2 && (fileLengthGrabbedSoFar == file
						.length() && staticFileDataPointer == staticFileData.length))
				|| (compressionMode == 1 && (compressedFileLengthGrabbedSoFar == file
						.length()
						&& compressedGrabbedBytes.length == 0 && grabbedBytes.length == 0))
				|| (compressionMode == 0 && (fileLengthGrabbedSoFar == file
						.length() && grabbedBytes.length == 0))) {
			endReached = true;
		}
		// The thread is stopped but this call still parses whatever is left, so the last packet is
		// delivered.
		if (endReached) {
			stopThread();
		}

		// get at least one packet from the file, parse it, set off thread if
		// EOF
		try {
			// Reads until two delimiters are buffered, so at least one packet is bracketed, or
			// until the source is exhausted.
			while ((!containsDelimiterTwice(grabbedBytes) && (((compressionMode == 3 && fileLengthGrabbedSoFar != sizeOfDataFile) || (compressionMode == 1 && compressedFileLengthGrabbedSoFar != file
					.length())) || ((compressionMode == 0 || compressionMode == 2) && (fileLengthGrabbedSoFar != file
					.length())))))
				grabMoreData();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		int v = parseOnePacket(grabbedBytes);
		switch (v) {
		// Anything left that is not a packet ends reading, after the static store is drained into
		// the buffer.
		case 1: // no leading delimiter
			smoothStop();
			break;
		// One retry with more data; a second incomplete header ends reading.
		case 2: // incomplete header
			try {
				grabMoreData();
				v = parseOnePacket(grabbedBytes);
				if (v == 2)
					smoothStop();
			} catch (IOException e2) {
				e2.printStackTrace();
			}
			break;
		case 4: // packet body not complete
			try {
				grabMoreData();
			} catch (IOException e3) {
				e3.printStackTrace();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Parses a single packet from the passed array and adds it to the packet
	 * queue and removes the used up bytes if successful.
	 * 
	 * If there was an error, the error code indicates what the problem is: 1
	 * no leading delimiter, 2 incomplete header, 3 missing or repeated packet
	 * found, 4 packet body not complete.
	 * 
	 * @return an error code, 0 when successful
	 */
	private synchronized int parseOnePacket(byte[] b) {
		// has to parse one packet, positioning itself correctly etc.
		String s1 = new String(b);
		int totalLength = s1.length();
		if (b == staticFileData) {
			s1 = new String(b, staticFileDataPointer, b.length
					- staticFileDataPointer);
		}
		if (!s1.startsWith(RecorderPacket.DELIMITER)) {
			return 1;
		}
		s1 = s1.substring(RecorderPacket.DELIMITER.length(), s1.length());
		String[] s2 = s1.split(RecorderPacket.MARKER);
		if (s2.length < 4) {
			// the last packet should have been shorter
			return 2;
		}
		// packet header found
		int packetID = Integer.parseInt(s2[0]);

		// An unexpected ID is not consumed on return 3: seeking is set, so the same packet is
		// accepted on the next call. Gaps and repeats are reported once, then playback continues
		// from that ID.
		if (packetID != lastPacketID + 1 && !seeking) {
			// With a static store, an ID gap in the main data is filled from the static data; the
			// main packet stays in grabbedBytes and is retried on the next call.
			if (compressionMode >= 2
					&& b == grabbedBytes) {
				parseOnePacket(staticFileData);
			} else {
				if (packetID > lastPacketID + 1) {
					for (int i = lastPacketID + 1; i < packetID; i++) {
						// Report the lost packets
						System.out.println(">>> Found missing packet: " + i);
					}
					seeking = true;
				} else {
					// Report the duplicate packet and ignore it
					System.out.println(">>> Found repeated packet: " + packetID
							+ " expected " + (lastPacketID + 1));
					seeking = true;
				}
				return 3;
			}
		} else {
			seeking = false;
			// packet header found
			long timestamp = Long.parseLong(s2[1]);
			int flag = Integer.parseInt(s2[2]);
			int messageLength = Integer.parseInt(s2[3]);
			// Lengths come from the decoded string but are used as byte offsets, so the header
			// must be single-byte characters. Example: ID "7", 13-digit time, flag "1", length
			// "20" gives DELIMITER + 4 MARKER + 1 + 13 + 1 + 2.
			int headerLength = RecorderPacket.DELIMITER.length() + 4
					* RecorderPacket.MARKER.length() + s2[0].length()
					+ s2[1].length() + s2[2].length() + s2[3].length();
			long packetEnd = (long) headerLength + messageLength
					+ RecorderPacket.DELIMITER.length();
			// For the static store, offsets are relative to staticFileDataPointer, so the end must
			// be shifted before comparing with the array length.
			if (b != grabbedBytes)
				packetEnd += staticFileDataPointer;

			if (messageLength < 0) {
				return 1;
			} else if (packetEnd > b.length) {
				return 4;
			} else {
				int packetLength = headerLength + messageLength
						+ RecorderPacket.DELIMITER.length();
				// we are OK, we can do it
				byte[] packetContent = new byte[messageLength];
				if (b == grabbedBytes)
					System.arraycopy(b, headerLength, packetContent, 0,
							messageLength);
				else
					System.arraycopy(b, staticFileDataPointer + headerLength,
							packetContent, 0, messageLength);
				packetBuffer.add(new RecorderPacket(
						packetID,
						timestamp,
						flag,
						packetContent.length == 0 ? new byte[] {}
								: packetContent));
				lastPacketID = packetID;

				if (b == grabbedBytes) {
					byte[] newBytes = new byte[b.length - packetLength];
					System.arraycopy(b, packetLength, newBytes, 0,
							newBytes.length);
					grabbedBytes = newBytes;
				} else
					staticFileDataPointer += packetLength;
				return 0;
			}
		}
		return 0;
	}

	/**
	 * Returns true if the array contains the delimiter at least twice
	 * 
	 * @return
	 */
	private synchronized boolean containsDelimiterTwice(byte[] b) {
		byte[] delim = RecorderPacket.DELIMITER.getBytes();
		boolean containsOnce = false;
		for (int i = 0; i < b.length; i++) {
			if (b[i] == delim[0]) {
				// possible start of a marker
				boolean ok = true;
				for (int j = 1; j < delim.length; j++) {
					// A delimiter prefix cut off by the end of the array counts as not found.
					if (i + j >= b.length) {
						return false;
					}
					if (b[i + j] != delim[j]) {
						ok = false;
						break;
					}
				}
				if (ok) {
					if (!containsOnce)
						containsOnce = true;
					else
						return true;
				}
			}
		}
		return false;
	}

	/**
	 * Number of packets in the buffer that were parsed from the static data
	 * store.
	 * 
	 * @return
	 */
	protected synchronized int getPacketsWithPriority() {
		return packetsWithPriority;
	}

	/**
	 * Reads more data from the respective streams and appends it to
	 * grabbedBytes for the parser to pick through. Cases behave differently.
	 * 
	 * @throws IOException
	 */
	private synchronized void grabMoreData() throws IOException {
		if (compressionMode == 3) {
			if (sizeOfDataFile == fileLengthGrabbedSoFar)
				return;
			// read some of the data directly
			int bytesToRead = Math.min(1048576, sizeOfDataFile
					- fileLengthGrabbedSoFar);
			byte[] newGets = new byte[bytesToRead];

			int read = zin.read(newGets);
			byte[] newGrabbedBytes = new byte[grabbedBytes.length + read];
			System.arraycopy(grabbedBytes, 0, newGrabbedBytes, 0,
					grabbedBytes.length);
			System.arraycopy(newGets, 0, newGrabbedBytes, grabbedBytes.length,
					read);
			grabbedBytes = newGrabbedBytes;
			fileLengthGrabbedSoFar += read;
		} else if (compressionMode == 2) {
			// raf was positioned past the header, so fileLengthGrabbedSoFar, which includes the
			// header, tracks the raf position.
			if (raf.length() == fileLengthGrabbedSoFar)
				return;

			// read more
			byte[] newGets = new byte[Math.min(1048576,
					(int) raf.length() - fileLengthGrabbedSoFar)];
			raf.readFully(newGets);

			// add to grabbed array
			byte[] newGrabbedBytes = new byte[grabbedBytes.length
					+ newGets.length];
			System.arraycopy(grabbedBytes, 0, newGrabbedBytes, 0,
					grabbedBytes.length);
			System.arraycopy(newGets, 0, newGrabbedBytes, grabbedBytes.length,
					newGets.length);
			grabbedBytes = newGrabbedBytes;
			fileLengthGrabbedSoFar += newGets.length;
		} else if (compressionMode == 1) {
			// Compressed input is read in chunks of at most 50000 bytes.
			if (file.length() != compressedFileLengthGrabbedSoFar) {
				// get more bytes from file
				// First, read from the file only if there is more to read
				int readlen = Math.min(50000, (int) file.length()
						- compressedFileLengthGrabbedSoFar);
				byte[] newread = new byte[readlen];
				fis.read(newread);
				compressedFileLengthGrabbedSoFar += readlen;

				// add to the array for compressed file
				byte[] newgrabbedBytes = new byte[compressedGrabbedBytes.length
						+ readlen];
				System.arraycopy(compressedGrabbedBytes, 0, newgrabbedBytes, 0,
						compressedGrabbedBytes.length);
				System.arraycopy(newread, 0, newgrabbedBytes,
						compressedGrabbedBytes.length, newread.length);
				compressedGrabbedBytes = newgrabbedBytes;
				// feed the accumulated compressed bytes to the inflater
				inflater.setInput(compressedGrabbedBytes);
				inflater.finished();
			}

			// store the inflater's remaining bytes length
			int inflaterRemaining = inflater.getRemaining();

			ByteArrayOutputStream baosNew = new ByteArrayOutputStream();
			byte[] buffer = new byte[5000];
			try {
				while (!inflater.finished()) {

					// inflater will inflate what it can from its input
					// it is giving back the bytes into 'buffer'
					int read = inflater.inflate(buffer);
					if (read == 0)
						break;
					baosNew.write(buffer, 0, read);
					baosNew.flush();
				}

			} catch (DataFormatException e) {
				// only tolerated once the whole file has been read
				if (file.length() != compressedFileLengthGrabbedSoFar)
					throw new IOException("Invalid file ending!");
			}

			baosNew.close();

			byte[] newBytes = baosNew.toByteArray();
			byte[] newGrabbedBytes = new byte[grabbedBytes.length
					+ newBytes.length];
			System.arraycopy(grabbedBytes, 0, newGrabbedBytes, 0,
					grabbedBytes.length);
			System.arraycopy(newBytes, 0, newGrabbedBytes,
					grabbedBytes.length, newBytes.length);
			grabbedBytes = newGrabbedBytes;

			// update compressedGrabbedBytes to remove the data that has been
			// read out
			// remember some bytes might be remaining inside the inflater,
			// so only
			// remove the bytes that have been read out
			int offset = inflaterRemaining - inflater.getRemaining();
			newGrabbedBytes = new byte[inflater.getRemaining()];
			System.arraycopy(compressedGrabbedBytes, offset,
					newGrabbedBytes, 0, inflater.getRemaining());
			compressedGrabbedBytes = newGrabbedBytes;

		} else {
			if (file.length() == fileLengthGrabbedSoFar)
				return;
			// read more
			byte[] newGets = new byte[Math.min(1048576,
					(int) file.length() - fileLengthGrabbedSoFar)];
			fis.read(newGets);
			// add to grabbed array
			byte[] newGrabbedBytes = new byte[grabbedBytes.length
					+ newGets.length];
			System.arraycopy(grabbedBytes, 0, newGrabbedBytes, 0,
					grabbedBytes.length);
			System.arraycopy(newGets, 0, newGrabbedBytes, grabbedBytes.length,
					newGets.length);
			grabbedBytes = newGrabbedBytes;
			fileLengthGrabbedSoFar += newGets.length;
		}
	}

	/**
	 * This goes at the beginning of the stream and loads up the header
	 * containing basic file information. If they're missing then we cannot even
	 * decide how to handle the msgs in the files.
	 * 
	 * @return true when done
	 */
	private boolean processHeader() {
		try {

			// Receive header
			byte[] headerBytes = new byte["%ay%".length() + 1
					+ "%".length()];
			fis.read(headerBytes);
			String s = new String(headerBytes);
			if (s.matches("%ay%[0-9]%")) {
				compressionMode = Integer.parseInt(s.substring(
						"%ay%".length(),
						"%ay%".length() + 1));
			} else {
				return false;
			}
			int usersize = 30;
			byte[] usernameBytes = new byte[usersize];
			fis.read(usernameBytes);
			userName = new String(usernameBytes).trim();

			// Receive RecordStartTime
			int timeLength = 13;
			// 13 digits plus two markers make 15 bytes, so the 12 to 14 digit pattern only ever
			// matches 13 digits.
			byte[] timeBytes = new byte[timeLength + 2 * "%".length()];
			fis.read(timeBytes);

			String recordStartTimes = new String(timeBytes);
			if (recordStartTimes
					.matches("%[0-9]{12,14}%")) {
				recordStartTime = Long.parseLong(recordStartTimes.substring(
						"%".length(),
						(recordStartTimes.length() - "%".length())));
			} else {
				return false;
			}
			// update the file length grabbed and decompressed
			compressedFileLengthGrabbedSoFar += headerBytes.length + usersize
					+ timeLength + 2 * "%".length();
			fileLengthGrabbedSoFar += headerBytes.length + usersize
					+ timeLength + 2 * "%".length();
			// 6 header bytes + 30 user bytes + 15 time bytes = 51, the offset where packet data
			// (or the zip data in mode 3) starts.
			headerSize = headerBytes.length + usersize + timeLength + 2
					* "%".length();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Processes the tail read from the end of the file.
	 * 
	 * @param s
	 */
	private boolean processTail(String s) {
		// process file tail and set variables if good
		try {
			recordEndTime = Long.parseLong(s.substring(
					"%".length(),
					"%".length() + 14).trim());
			// The tail is "%" + 14 + "%" + 14 + "%" + 14 + "%", 46 bytes: end time is chars 1 to
			// 15, frames 16 to 30, data size 31 to 45.
			frames = Integer.parseInt(s.substring(2 * "%".length()
					+ 14, s.length() - (2 * "%".length() + 14))
					.trim());
			sizeOfDataFile = Integer.parseInt(s.substring(3
					* "%".length() + 28,
					(s.length() - "%".length())).trim());
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public synchronized void seek(long l, GUIComponents drawing) {
		int low = 0;
		int high = cuePositions.length;

		long bestTotalOffset = Long.MAX_VALUE;
		int i = -1;
		packetsWithPriority = 0;
		packetBuffer.clear();
		// binary search for the cue closest to the requested time
		while (low < high) {

			// Keeps the cue closest to l; on equal distance the later cue wins because of <=.
			// Example: cue times 0, 1000, 2000 and l = 1400 select index 1. Needs loaded cues.
			int mid = low + (high - low) / 2;

			long totalOffset = l - cueTimes[mid];

			if (Math.abs(totalOffset) <= bestTotalOffset) {
				bestTotalOffset = Math.abs(totalOffset);
				i = mid;
			}

			if (totalOffset < 0) {
				high = mid;
			} else {
				low = mid + 1;
			}
		}

		grabbedBytes = new byte[0];
		staticFileDataPointer = (int) staticCuePositions[i];

		try {
			if (compressionMode == 2) {
				raf.seek(cuePositions[i]);
			} else {
				zin.close();
				fis.close();
				fis = new FileInputStream(this.file);
				// skip the header bytes, which are not part of the zip data
				long skipped = fis.skip(headerSize);
				if (skipped != headerSize)
					System.out
							.println("WARNING: fis seeking to " + headerSize + " only sought to " + skipped);
				zin = new ZipInputStream(fis);
				zin.getNextEntry();
				skipped = zin.skip(cuePositions[i] - headerSize);
				if (skipped != cuePositions[i] - headerSize)
					System.out.println("WARNING: zin seeking to "
							+ (cuePositions[i] - headerSize)
							+ " only sought to " + skipped);
			}
			fileLengthGrabbedSoFar = (int) (compressionMode == 2 ? cuePositions[i]
					: cuePositions[i] - headerSize);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The first packet after the jump is accepted whatever its ID.
		seeking = true;
		drawing.clearTabs();
		// Static packets are replayed from the start up to the cue's static offset, so the buffer
		// holds the state at that point; they count as priority packets.
		parseStaticUntil(staticFileDataPointer);
	}

	public boolean isRandomAccessible() {
		return randomAccess;
	}

	protected synchronized void parseStaticUntil(long end) {
		// parse until given data point
		staticFileDataPointer = 0;
		boolean parsing = true;
		String s = new String(staticFileData);
		s = s.substring(RecorderPacket.DELIMITER.length(), s.length());
		while (parsing) {
			String[] p = s.split(RecorderPacket.MARKER);
			int packetID = Integer.parseInt(p[0]);
			long time = Long.parseLong(p[1]);
			int msgType = Integer.parseInt(p[2]);
			int ml = Integer.parseInt(p[3]);
			int headerLength = RecorderPacket.DELIMITER.length() + 4
					* RecorderPacket.MARKER.length() + p[0].length()
					+ p[1].length() + p[2].length() + p[3].length();
			if (ml < 0
					|| (long) staticFileDataPointer + headerLength + ml > staticFileData.length)
				break;
			int packetLength = headerLength + ml + RecorderPacket.DELIMITER.length();
			byte[] packetContent = new byte[ml];
			System.arraycopy(staticFileData, staticFileDataPointer
					+ headerLength, packetContent, 0, ml);
			staticFileDataPointer += packetLength;
			s = s.substring(packetLength, s.length());
			RecorderPacket rp = new RecorderPacket(packetID, time, msgType, packetContent.length == 0 ? new byte[] {}
					: packetContent);
			packetBuffer.add(rp);
			packetsWithPriority++;
			// now got packet
			if (staticFileDataPointer >= end)
				break;
		}

	}

	public static void main(String[] args) {
		System.out.println("Start reading " + args[0]);
		ReaderThread rt = null;
		try {
			rt = new ReaderThread(args[0]);
		} catch (IOException e1) {
			e1.printStackTrace();
			System.exit(1);
		}
		while (true) {
			// Prints packets until getEntry returns null, which happens once the file is
			// exhausted.
			RecorderPacket rp = rt.getEntry();
			if (rp != null) {
				System.out.println(rp.toStringShort());
			} else {
				break;
			}
		}
		System.out.println("End");
	}
}
