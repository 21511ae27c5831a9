package com.ibm.uk.greenock.ayudame.protocol.forthv2;

import com.ibm.uk.greenock.ayudame.lib.ByteArrayUtils;

/**
 * Class for handling the wrapping and IO of clipboard packets.
 *
 */
public class ForthClipboard extends ForthMessage {

	// Constants
	/** The minimum message size when packed */
	private static final int MIN_SIZE = 1;

	/** The clipboard content type */
	private byte contentType;

	/** Tha clipboard data */
	private byte[] cbData;

	/**
	 * Gets the copyright text for this program. Used for extraction with applet deployment.
	 *
	 * @return a string containing the copyright text
	 */
	static String copyright() {
		return "\n\nCopyright IBM Corp. 2007,2009.\n\n";
	}

	/**
	 * Creates a clipboard message.
	 */
	public ForthClipboard() {
		messageType = 305;
		cbData = new byte[0];
	}

	/**
	 * Returns the size that this class will be when sent over the wire
	 *
	 * @return The size in bytes
	 */
	public int getSendableSize() {
		return MIN_SIZE + cbData.length;
	}

	/**
	 * Flattens the contents of the structure to a byte array for transmission.
	 *
	 * @return byte array ready for transmission.
	 */
	public byte[] pack() {
		// cbData must not be null here; the constructor sets it to an empty array, but setCbData
		// can replace it.
		byte[] ret = new byte[MIN_SIZE + cbData.length];

		int offset = 0;
		ret[offset++] = contentType;

		System.arraycopy(cbData, 0, ret, offset, cbData.length);

		return ret;
	}

	/**
	 * Extracts the data from the raw byte array by unpacking it and copying it into the data structure.
	 *
	 * @param rawData the raw data to unpack.
	 */
	public void unpack(byte[] rawData) {
		if (rawData == null || rawData.length < MIN_SIZE) {
			throw new IllegalArgumentException("ForthClipboard");
		}

		int offset = 0;

		// Type
		contentType = rawData[offset++];

		// clipboard content bytes
		cbData = new byte[rawData.length - 1];
		System.arraycopy(rawData, offset, cbData, 0, cbData.length);
	}

	/**
	 * Implementation of equals to compare two objects.
	 */
	public boolean equals(Object obj) {
		if (!(obj instanceof ForthClipboard))
			return false;

		ForthClipboard cp = (ForthClipboard) obj;

		if (contentType != cp.getContentType())
			return false;

		if (!ByteArrayUtils.compareArrays(cbData, cp.getCbData()))
			return false;

		return true;
	}

	/**
	 * Gets the clipboard data.
	 *
	 * @return the data for the clipboard
	 */
	public byte[] getCbData() {
		return cbData;
	}

	/**
	 * Sets the clipboard data.
	 *
	 * @param aCbData
	 *            the data to set.
	 */
	public void setCbData(byte[] aCbData) {
		cbData = aCbData;
	}

	/**
	 * Gets the content type of the clipboard content.
	 *
	 * @return the content type.
	 */
	public byte getContentType() {
		return contentType;
	}

	/**
	 * @param cbContentType
	 *            the content type to set.
	 */
	public void setContentType(byte cbContentType) {
		contentType = cbContentType;
	}

}
