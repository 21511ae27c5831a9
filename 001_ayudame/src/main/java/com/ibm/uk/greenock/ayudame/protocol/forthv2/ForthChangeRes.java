package com.ibm.uk.greenock.ayudame.protocol.forthv2;

import com.ibm.uk.greenock.ayudame.lib.ByteArrayUtils;

/**
 * Message 268: 2-byte big-endian screen then 1 depth byte. Defaults are 0xFFFF and 0xFF.
 */
public class ForthChangeRes extends ForthMessage {
	
	private static final int MESSAGE_SIZE = 3;
	
	private int screen = 0xFFFF;
	private int depth = 0xFF;
	
	public ForthChangeRes ()
	{
		super();
		this.messageType = 268;
	}

	public int getSendableSize() {
		return MESSAGE_SIZE;
	}

	public byte[] pack() {
		byte[] result = new byte[MESSAGE_SIZE];
		int index = 0;
		ByteArrayUtils.wordToBEBytes(this.screen, result, index);
		index += 2;
		// Only the low 8 bits of depth are sent.
		result[index] = (byte) this.depth;
		return result;
	}

	public void unpack(byte[] data) {
		if (data == null || data.length < MESSAGE_SIZE)
		{
			throw new IllegalArgumentException("ForthPermResponse");
		}
		int index = 0;
		this.screen = ByteArrayUtils.wordFromBEBytes(data, index);
		index += 2;
		// The byte is stored as a signed Java byte, so it is masked to read 0xFF back as the default 255.
		this.depth = data[index] & 0xFF;
	}
	
	public boolean equals(Object obj)
	{
		if (!(obj instanceof ForthChangeRes))
		{
			return false;
		}
		ForthChangeRes objFN = (ForthChangeRes) obj;
		if (this.depth != objFN.getDepth())
		{
			return false;
		}
		if (this.screen != objFN.getScreen())
		{
			return false;
		}
		return true;
	}

	/**
	 * @return the depth
	 */
	public int getDepth() {
		return depth;
	}

	/**
	 * @param depth the depth to set
	 */
	public void setDepth(int depth) {
		this.depth = depth;
	}

	/**
	 * @return the screen
	 */
	public int getScreen() {
		return screen;
	}

	/**
	 * @param screen the screen to set
	 */
	public void setScreen(int screen) {
		this.screen = screen;
	}
	

}
