/*
 * Encodes a list of tool numbers as a two-byte count followed by one two-byte big-endian word per
 * entry. unpack decodes these back into a new int array.
 */
package com.ibm.uk.greenock.ayudame.protocol.forthv2;

import com.ibm.uk.greenock.ayudame.lib.ByteArrayUtils;

public class ForthValidTools extends ForthMessage {

	private static final int MIN_SIZE = 2;

	private int[] validTools;

	static String copyright() {
		return "\n\nCopyright Acme Systems 2007,2009.\n\n";
	}

	public ForthValidTools() {
		super();
		this.validTools = new int[0];
		messageType = 287;
	}

	public int getSendableSize() {
		return MIN_SIZE;
	}

	public byte[] pack() {
		// Example: validTools {7, 9} gives 2 + 2*2 = 6 bytes, with the count 2 at offsets 0-1,
		// then 7 and 9.
		byte[] request = new byte[MIN_SIZE + 2 * validTools.length];
		int cursor = 0;
		int len = validTools.length;
		ByteArrayUtils.wordToBEBytes(len, request, cursor);
		cursor += 2;
		for (int i = 0; i < len; i++) {
			ByteArrayUtils.wordToBEBytes(validTools[i], request, cursor);
			cursor += 2;
		}
		return request;
	}

	public void unpack(byte[] request) {
		if ((request == null) || (request.length < MIN_SIZE)) {
			throw new IllegalArgumentException("ForthValidTools");
		}
		int cursor = 0;
		int len = ByteArrayUtils.wordFromBEBytes(request, cursor);
		cursor += 2;
		// The count is checked against the remaining bytes before allocating, so a count larger
		// than the data allows is rejected. Trailing extra bytes are ignored.
		if ((cursor + 2 * len) > request.length) {
			throw new IllegalArgumentException("ForthValidTools");
		}
		validTools = new int[len];
		for (int i = 0; i < len; i++) {
			int value = ByteArrayUtils.wordFromBEBytes(request, cursor);
			validTools[i] = value;
			cursor += 2;
		}
	}

	/**
	 * Equal when both arrays have the same length and the same values in the same order.
	 */
	public boolean equals(Object o) {
		if (!(o instanceof ForthValidTools)) {
			return false;
		}
		ForthValidTools rhs = (ForthValidTools) o;
		int[] tools = rhs.getValidTools();
		if (this.validTools.length != tools.length) {
			return false;
		}
		for (int i = 0; i < tools.length; i++) {
			if (this.validTools[i] != tools[i]) {
				return false;
			}
		}
		return true;
	}

	public int[] getValidTools() {
		return validTools;
	}

	public void setValidTools(int[] validTools) {
		this.validTools = validTools;
	}

}
