package com.ibm.uk.greenock.ayudame.protocol.forthv2;

import com.ibm.uk.greenock.ayudame.lib.ByteArrayUtils;

/**
 * This is a request to send the server a chunk of file it has requested.
 *
 */
public class ForthAskFileChunk extends ForthMessage {
	/** The size of this message in bytes */
	private static final int MSG_SIZE = (4) + (8); // dword + two dwords

	/** The id of the file being sent */
	private long fileId;

	/** The offset for this chunk of data */
	private long offset;

	/**
	 * Gets the copyright text for this program. Used for extraction with applet deployment.
	 *
	 * @return a string containing the copyright text
	 */
	static String copyright() {
		return "\n\nCopyright IBM Corp. 2007,2009.\n\n";
	}

	/**
	 * Creates a message that is requesting a chunk of a file.
	 */
	public ForthAskFileChunk() {
		messageType = 295;
	}

	/**
	 * Returns the size that this class will be when sent over the wire
	 *
	 * @return The size in bytes
	 */
	public int getSendableSize() {
		return MSG_SIZE;
	}

	/**
	 * Flattens the contents of the structure to a byte array for transmission.
	 *
	 * @return byte array ready for transmission.
	 */
	public byte[] pack() {
		byte[] buffer = new byte[MSG_SIZE];
		int offset = 0;
		long tempLong;

		ByteArrayUtils.dwordToBEBytes(fileId, buffer, offset);
		offset += 4;

		// The offset goes out low dword first, then high dword; for example, offset 0x100000002
		// packs as 2 then 1.
		tempLong = (this.offset >> 32) & 0xFFFFFFFFL;
		ByteArrayUtils.dwordToBEBytes(this.offset & 0xFFFFFFFFL, buffer, offset);
		offset += 4;

		ByteArrayUtils.dwordToBEBytes(tempLong, buffer, offset);
		offset += 4;

		return buffer;
	}

	/**
	 * Extracts the data from the raw byte array by unpacking it and copying it into the data structure.
	 *
	 * @param rawData the raw data to unpack.
	 */
	public void unpack(byte[] rawData) {
		long tempHigh, tempLow;

		// Input shorter than 12 bytes is rejected before any field is read.
		if (rawData == null || rawData.length < MSG_SIZE) {
			throw new IllegalArgumentException("ForthAskFileChunk");
		}

		int offset = 0;

		this.fileId = ByteArrayUtils.dwordFromBEBytes(rawData, offset);
		offset += 4;

		// The low half comes first on the wire, matching pack, and is joined with the high half
		// shifted left by 32.
		tempLow = ByteArrayUtils.dwordFromBEBytes(rawData, offset);
		offset += 4;

		tempHigh = ByteArrayUtils.dwordFromBEBytes(rawData, offset);
		offset += 4;

		this.offset = (tempHigh & 0xFFFFFFFF) << 32;
		this.offset |= tempLow & 0xFFFFFFFF;
	}

	/**
	 * Implementation for comparing to objects.
	 */
	public boolean equals(Object other) {
		if (!(other instanceof ForthAskFileChunk)) {
			return false;
		}

		ForthAskFileChunk fc = (ForthAskFileChunk) other;

		if (fileId != fc.getFileId()) {
			return false;
		}

		if (offset != fc.getOffset()) {
			return false;
		}

		return true;
	}

	/**
	 * Gets the file id that this chunk of data relates to
	 *
	 * @return the id
	 */
	public long getFileId() {
		return fileId;
	}

	/**
	 * Sets the file id that this chunk of data relates to.
	 *
	 * @param aFileId
	 *            The id to use
	 */
	public void setFileId(long aFileId) {
		this.fileId = aFileId;
	}

	/**
	 * Gets the offset into the file that this chunk of data should be placed at.
	 *
	 * @return the offset
	 */
	public long getOffset() {
		return offset;
	}

	/**
	 * Sets the offset into the file that this chunk of data should be placed at.
	 *
	 * @param anOffset
	 *            The offset to use
	 */
	public void setOffset(long anOffset) {
		this.offset = anOffset;
	}
}
