package com.ibm.uk.greenock.ayudame.protocol.forthv2;

import com.ibm.uk.greenock.ayudame.lib.ByteArrayUtils;

/**
 * This class represents a FORTH session mode switch message;
 *
 */
public class ForthSessionMode extends ForthMessage {

	// mode shift message length
	private static final int MODE_SIZE = 2;

	// requested mode
	private int sessionMode;

	/**
	 * Message type 266. The body is only the two-byte session mode.
	 */
	public ForthSessionMode() {
		super();
		this.messageType = 266;
	}

	public int getSendableSize() {
		return MODE_SIZE;
	}

	public byte[] pack() {

		byte[] buf = new byte[MODE_SIZE];

		ByteArrayUtils.wordToBEBytes(this.sessionMode, buf, 0);

		return buf;
	}

	/**
	 * Only the first two bytes are read. Longer buffers are accepted and the rest is ignored.
	 */
	public void unpack(byte[] buf) {

		// check if the buffer is valid
		if ((buf == null) || (buf.length < MODE_SIZE)) {
			throw new IllegalArgumentException("ForthSessionMode");
		}

		this.sessionMode = ByteArrayUtils.wordFromBEBytes(buf, 0);
	}

	/**
	 * Two messages are equal when their session modes match, since no other field is compared.
	 */
	public boolean equals(Object o) {
		if (!(o instanceof ForthSessionMode)) {
			return false;
		}

		boolean result;
		ForthSessionMode m = (ForthSessionMode) o;

		if (this.sessionMode != m.getSessionMode())
			return false;

		result = true;
		return result;
	}

	/**
	 * @return Returns the sessionMode.
	 */
	public int getSessionMode() {
		return sessionMode;
	}

	/**
	 * @param sessionMode
	 *            The sessionMode to set.
	 */
	public void setSessionMode(int sessionMode) {
		this.sessionMode = sessionMode;
	}

}
