/*
 * Carries a single error byte as a one-byte message, which pack writes and unpack reads back from
 * the first input byte.
 */
package com.ibm.uk.greenock.ayudame.protocol.forthv2;

public class ForthSysInfoError extends ForthMessage {

	private static final int MSG_SIZE = 1;

	private byte error;

	static String copyright() {
		return "\n\nCopyright Acme Systems 2007,2009.\n\n";
	}

	public ForthSysInfoError() {
		super();
		messageType = 303;
	}

	public int getSendableSize() {
		return MSG_SIZE;
	}

	public byte[] pack() {
		byte[] request = new byte[MSG_SIZE];
		int cursor = 0;
		request[cursor++] = error;
		return request;
	}

	/**
	 * Null or empty input is rejected; bytes after the first are ignored.
	 */
	public void unpack(byte[] request) {
		if ((request == null) || (request.length < MSG_SIZE)) {
			throw new IllegalArgumentException("ForthSysInfoError");
		}
		int cursor = 0;
		error = request[cursor++];
	}

	/**
	 * Only the error byte takes part in the comparison.
	 */
	public boolean equals(Object o) {
		if (!(o instanceof ForthSysInfoError)) {
			return false;
		}
		ForthSysInfoError other = (ForthSysInfoError) o;
		if (error != other.getError()) {
			return false;
		}
		return true;
	}

	public byte getError() {
		return error;
	}

	public void setError(byte error) {
		this.error = error;
	}

}
