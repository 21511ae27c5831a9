/*
 * Encodes a one-byte contentType followed by an unframed block of responseData. Because no length
 * is written, unpack treats every byte after the first as responseData.
 */
package com.ibm.uk.greenock.ayudame.protocol.forthv2;

import com.ibm.uk.greenock.ayudame.lib.ByteArrayUtils;

public class ForthSysInfo extends ForthMessage {

	private static final int MIN_SIZE = 1;

	private byte contentType;

	private byte[] responseData;

	static String copyright() {
		return "\n\nCopyright Acme Systems 2007,2009.\n\n";
	}

	public ForthSysInfo() {
		super();
		this.responseData = new byte[0];
		messageType = 302;
	}

	/**
	 * Counts only the contentType byte, not responseData.
	 */
	public int getSendableSize() {
		return MIN_SIZE;
	}

	/**
	 * Example: contentType plus 3 bytes of responseData packs to 4 bytes, with the data at offsets
	 * 1-3.
	 */
	public byte[] pack() {
		byte[] request = new byte[MIN_SIZE + responseData.length];
		int cursor = 0;
		request[cursor++] = contentType;
		System.arraycopy(responseData, 0, request, cursor, responseData.length);
		return request;
	}

	/**
	 * A one-byte input is valid and leaves responseData as an empty array. The previous
	 * responseData array is replaced, not reused.
	 */
	public void unpack(byte[] request) {
		if ((request == null) || (request.length < MIN_SIZE)) {
			throw new IllegalArgumentException("ForthSysInfo");
		}
		int cursor = 0;
		contentType = request[cursor++];
		responseData = new byte[request.length - 1];
		System.arraycopy(request, cursor, responseData, 0, responseData.length);
	}

	public boolean equals(Object o) {
		if (!(o instanceof ForthSysInfo)) {
			return false;
		}
		ForthSysInfo other = (ForthSysInfo) o;
		if (contentType != other.getContentType()) {
			return false;
		}
		if (!ByteArrayUtils.compareArrays(responseData, other
				.getResponseData())) {
			return false;
		}
		return true;
	}

	public byte getContentType() {
		return contentType;
	}

	public void setContentType(byte contentType) {
		this.contentType = contentType;
	}

	public byte[] getResponseData() {
		return responseData;
	}

	public void setResponseData(byte[] responseData) {
		this.responseData = responseData;
	}

}
