package com.ibm.uk.greenock.ayudame.protocol.forthv2;

import com.ibm.uk.greenock.ayudame.lib.ByteArrayUtils;

/**
 *
 * This message is to request that the remote display be resized.
 *
 */
public class ForthChangeRes extends ForthMessage {

	/** the size of this message */
	private static final int MESSAGE_SIZE = 3;

	/** the dimension */
	private int screen = 0xFFFF;

	/** the depth */
	private int depth = 0xFF;

	/**
	 * Gets the copyright text for this program. Used for extraction with applet deployment.
	 *
	 * @return a string containing the copyright text
	 */
	static String copyright() {
		return "\n\nCopyright IBM Corp. 2007,2009.\n\n";
	}

	/**
	 * Creates a change resolution message.
	 */
	public ForthChangeRes() {
		super();
		messageType = 268;
	}

	/**
	 * Returns the size that this class will be when sent over the wire
	 *
	 * @return The size in bytes
	 */
	public int getSendableSize() {
		return MESSAGE_SIZE;
	}

	/**
	 * Flattens the contents of the structure to a byte array for transmission.
	 *
	 * @return byte array ready for transmission.
	 */
	public byte[] pack() {

		byte[] ret = new byte[MESSAGE_SIZE];
		ByteArrayUtils.wordToBEBytes(screen, ret, 0);
		// Only the low 8 bits of depth are sent; unpack reads the byte back as 0 to 255.
		ret[2] = (byte) depth;

		return ret;
	}

	/**
	 * Extracts the data from the raw byte array by unpacking it and copying it into the data structure.
	 *
	 * @param rawData the raw data to unpack.
	 */
	public void unpack(byte[] rawData) {
		if (rawData == null || rawData.length < MESSAGE_SIZE) {
			throw new IllegalArgumentException("ForthPermResponse");
		}

		// Exactly 3 bytes are read: a big-endian 16-bit screen value and one unsigned depth byte;
		// any further bytes are ignored.
		screen = ByteArrayUtils.wordFromBEBytes(rawData, 0);
		depth = rawData[2] & 0xFF;
	}

	/**
	 * Implementation of equals to compare two objects.
	 */
	public boolean equals(Object other) {
		if (!(other instanceof ForthChangeRes))
			return false;

		ForthChangeRes changeRes = (ForthChangeRes) other;

		if (depth != changeRes.getDepth())
			return false;

		if (screen != changeRes.getScreen())
			return false;

		return true;
	}

	/**
	 * @return the depth
	 */
	public int getDepth() {
		return depth;
	}

	/**
	 * @param theDepth
	 *            the depth to set
	 */
	public void setDepth(int theDepth) {
		depth = theDepth;
	}

	/**
	 * @return Returns the screen.
	 */
	public int getScreen() {
		return screen;
	}

	/**
	 * @param aScreen
	 *            The screen to set.
	 */
	public void setScreen(int aScreen) {
		this.screen = aScreen;
	}
}
