package com.ibm.uk.greenock.ayudame.protocol.forthv2;

import com.ibm.uk.greenock.ayudame.lib.ByteArrayUtils;

/**
 * Screen update message, type 267. Layout: screen id, screen count and depth at one byte each,
 * resX and resY at two bytes each, update type at one byte, element count at two bytes, data
 * length at four bytes, then the data. That header adds up to MIN_SIZE, 14 bytes.
 */
public class ForthScreenUpdate extends ForthMessage {

	// expected minimum size
	private static int MIN_SIZE = 14;

	// screen update type specifiers

	/**
	 * Let the server choose the best update method
	 */
	public static byte SCREEN_UPDATE_BEST = 0x00;

	/**
	 * Send the full screen data
	 */
	public static byte SCREEN_UPDATE_FULL = 0x01;

	/**
	 * Send update rectangles
	 */
	public static byte SCREEN_UPDATE_RECTS = 0x02;

	/**
	 * Send update blocks
	 */
	public static byte SCREEN_UPDATE_BLOCKS = 0x03;

	/**
	 * Send update lines
	 */
	public static byte SCREEN_UPDATE_LINES = 0x04;

	// screen id [byte]
	private int screenId;

	// screen count [byte]
	private int screenCount;

	// screen color depth
	private int depth;

	// destination screen x resolution
	private int resX;

	// destination screen y resolution
	private int resY;

	// type of screen update [byte]
	private byte updateType;

	// number of elements in this update [word]
	private int count;

	// screen data [variable size]
	private byte[] screenData;

	public ForthScreenUpdate() {
		super();
		this.messageType = 267;
	}

	public int getSendableSize() {
		return MIN_SIZE;
	}

	/**
	 * screenData must be set, because its length sizes the buffer: 100 bytes of data give a
	 * 114-byte buffer. The int fields are cast, so only their low byte or word is written.
	 */
	public byte[] pack() {

		// pack the object into a valid FORTH buffer
		byte[] buf = new byte[MIN_SIZE + screenData.length];
		int pos = 0;

		buf[pos++] = (byte) this.screenId;
		buf[pos++] = (byte) this.screenCount;
		buf[pos++] = (byte) this.depth;

		ByteArrayUtils.wordToBEBytes(this.resX, buf, pos);
		pos += 2;

		ByteArrayUtils.wordToBEBytes(this.resY, buf, pos);
		pos += 2;

		buf[pos++] = this.updateType;
		ByteArrayUtils.wordToBEBytes(this.count, buf, pos);
		pos += 2;

		// The length field comes from the array, not from count, which stays whatever element
		// count the caller set.
		ByteArrayUtils.dwordToBEBytes(this.screenData.length, buf, pos);
		pos += 4;

		System.arraycopy(this.screenData, 0, buf, pos, screenData.length);

		return buf;
	}

	public void unpack(byte[] buf) {

		// create a screen update object from raw data
		// let's check if the buffer is valid
		if (buf.length < MIN_SIZE) {
			throw new IllegalArgumentException();
		}

		// good, let's read the data
		int pos = 0;
		this.screenId = buf[pos++];
		this.screenCount = buf[pos++];
		this.depth = buf[pos++];
		this.resX = ByteArrayUtils.wordFromBEBytes(buf, pos);
		pos += 2;
		this.resY = ByteArrayUtils.wordFromBEBytes(buf, pos);
		pos += 2;
		this.updateType = buf[pos++];
		this.count = ByteArrayUtils.wordFromBEBytes(buf, pos);
		pos += 2;

		long dataLength = ByteArrayUtils.dwordFromBEBytes(buf, pos);
		pos += 4;
		// The declared length must fit in what follows the header, so a 20-byte buffer allows at
		// most 6 bytes of data. Bytes past that are ignored.
		if ((dataLength < 0) || (dataLength > (long) (buf.length - pos))) {
			throw new IllegalArgumentException();
		}
		this.screenData = new byte[(int) dataLength];
		System.arraycopy(buf, pos, this.screenData, 0, (int) dataLength);

	}

	/**
	 * Every field and the data bytes are compared, and a screen update never equals another
	 * message type.
	 */
	public boolean equals(Object o) {
		if (!(o instanceof ForthScreenUpdate))
			return false;

		boolean result;
		ForthScreenUpdate m = (ForthScreenUpdate) o;

		if (this.screenId != m.getScreenId())
			return false;

		if (this.screenCount != m.getScreenCount())
			return false;

		if (this.depth != m.getDepth())
			return false;

		if (this.resX != m.getResX())
			return false;

		if (this.resY != m.getResY())
			return false;

		if (this.updateType != m.getUpdateType())
			return false;

		if (this.count != m.getCount())
			return false;

		if (!ByteArrayUtils.compareArrays(this.screenData, m
				.getScreenData()))
			return false;

		result = true;

		return result;
	}

	/**
	 * @return Returns the count.
	 */
	public int getCount() {
		return count;
	}

	/**
	 * @param count
	 *            The count to set.
	 */
	public void setCount(int count) {
		this.count = count;
	}

	/**
	 * @return Returns the depth.
	 */
	public int getDepth() {
		return depth;
	}

	/**
	 * @param depth
	 *            The depth to set.
	 */
	public void setDepth(int depth) {
		this.depth = depth;
	}

	/**
	 * @return Returns the resX.
	 */
	public int getResX() {
		return resX;
	}

	/**
	 * @param resX
	 *            The resX to set.
	 */
	public void setResX(int resX) {
		this.resX = resX;
	}

	/**
	 * @return Returns the resY.
	 */
	public int getResY() {
		return resY;
	}

	/**
	 * @param resY
	 *            The resY to set.
	 */
	public void setResY(int resY) {
		this.resY = resY;
	}

	/**
	 * @return Returns the screenCount.
	 */
	public int getScreenCount() {
		return screenCount;
	}

	/**
	 * @param screenCount
	 *            The screenCount to set.
	 */
	public void setScreenCount(int screenCount) {
		this.screenCount = screenCount;
	}

	/**
	 * @return Returns the screenData.
	 */
	public byte[] getScreenData() {
		return screenData;
	}

	/**
	 * @param screenData
	 *            The screenData to set.
	 */
	public void setScreenData(byte[] screenData) {
		this.screenData = screenData;
	}

	/**
	 * @return Returns the screenId.
	 */
	public int getScreenId() {
		return screenId;
	}

	/**
	 * @param screenId
	 *            The screenId to set.
	 */
	public void setScreenId(int screenId) {
		this.screenId = screenId;
	}

	/**
	 * @return Returns the updateType.
	 */
	public byte getUpdateType() {
		return updateType;
	}

	/**
	 * @param updateType
	 *            The updateType to set.
	 */
	public void setUpdateType(byte updateType) {
		this.updateType = updateType;
	}

}
