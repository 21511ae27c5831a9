/*
 * Carries a single leds value as a fixed two-byte message: pack writes it as one big-endian word,
 * and unpack reads it back from the start of the input.
 */
package com.ibm.uk.greenock.ayudame.protocol.forthv2;

import com.ibm.uk.greenock.ayudame.lib.ByteArrayUtils;

public class ForthSyncKeyLeds extends ForthMessage {

	/**
	 * Serves both as the packed size and as the minimum input length unpack accepts.
	 */
	private static int MSG_SIZE = 2;

	private int leds;

	static String copyright() {
		return "\n\nCopyright Acme Systems 2007,2009.\n\n";
	}

	public ForthSyncKeyLeds() {
		super();
		messageType = 276;
	}

	public int getSendableSize() {
		return MSG_SIZE;
	}

	public byte[] pack() {
		int cursor = 0;
		byte[] messageBytes = new byte[MSG_SIZE];
		ByteArrayUtils.wordToBEBytes(leds, messageBytes, cursor);
		cursor += 2;
		return messageBytes;
	}

	/**
	 * Needs at least two bytes. Only the first word is read, and any further bytes are ignored.
	 */
	public void unpack(byte[] request) {
		if (request.length < MSG_SIZE) {
			throw new IllegalArgumentException();
		}
		int cursor = 0;
		leds = ByteArrayUtils.wordFromBEBytes(request, cursor);
		cursor += 2;
	}

	public boolean equals(Object o) {
		if (!(o instanceof ForthSyncKeyLeds)) {
			return false;
		}
		ForthSyncKeyLeds other = (ForthSyncKeyLeds) o;
		if (leds != other.getLeds()) {
			return false;
		}
		return true;
	}


	public int getLeds() {
		return leds;
	}

	public void setLeds(int leds) {
		this.leds = leds;
	}

}
