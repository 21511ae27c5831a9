package com.ibm.uk.greenock.ayudame.protocol.forthv2;

import com.ibm.uk.greenock.ayudame.lib.ByteArrayUtils;

import java.io.UnsupportedEncodingException;

/**
 * Chat message to pass text content to the client and from client to all other parties.
 *
 */
public class ForthChatMessages extends ForthMessage {

	/** The size of this message */
	private static final int MSG_SIZE = 7;

	/** The type of message. Can be directed or undirected */
	private byte msgType;

	/** The user name. changes depending on the way of send to/from */
	private String userName;

	/** The message */
	private String message;

	/**
	 * Gets the copyright text for this program. Used for extraction with applet deployment.
	 *
	 * @return a string containing the copyright text
	 */
	static String copyright() {
		return "\n\nCopyright IBM Corp. 2007,2009.\n\n";
	}

	/**
	 * You can create undirected or directed message, determined by message type
	 *
	 * @param theMessageType The send type determiner
	 */
	public ForthChatMessages(int theMessageType) {
		// only the two chat message types are accepted, anything else falls back to 256
		if (theMessageType != 299 && theMessageType != 300) {
			messageType = 256;
		} else {
			messageType = theMessageType;
		}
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
		byte[] nArfBuf;
		byte[] textBuf;
		byte[] arbuf;
		int offset = 0;

		try {
			// userName and message must both be set before pack, or reading their bytes throws.
			nArfBuf = userName.getBytes(ForthConstants.ENCODING);
		} catch (UnsupportedEncodingException e) {
			nArfBuf = userName.getBytes();
		}

		try {
			textBuf = message.getBytes(ForthConstants.ENCODING);
		} catch (UnsupportedEncodingException e) {
			textBuf = message.getBytes();
		}

		// The buffer holds the 7 fixed bytes plus both encoded strings; a 3-byte name and 10-byte
		// text give 20 bytes.
		arbuf = new byte[7 + nArfBuf.length + textBuf.length];

		// Message type
		arbuf[offset++] = msgType;

		// user name
		ByteArrayUtils.wordToBEBytes(nArfBuf.length, arbuf, offset);
		offset += 2;
		System.arraycopy(nArfBuf, 0, arbuf, offset, nArfBuf.length);
		offset += nArfBuf.length;

		// message
		ByteArrayUtils.dwordToBEBytes(textBuf.length, arbuf, offset);
		offset += 4;
		System.arraycopy(textBuf, 0, arbuf, offset, textBuf.length);
		offset += textBuf.length;

		return arbuf;
	}

	/**
	 * Extracts the data from the raw byte array by unpacking it and copying it into the data structure.
	 *
	 * @param rawData the raw data to unpack.
	 */
	public void unpack(byte[] rawData) {
		int offset = 0;

		if (rawData == null || rawData.length < MSG_SIZE) {
			throw new IllegalArgumentException("ForthChatMessages");
		}

		// message type
		msgType = rawData[offset++];

		// user name
		int unameLen = ByteArrayUtils.wordFromBEBytes(rawData, offset);
		offset += 2;
		// The name may not eat into the 4 bytes still needed for the text length.
		if (unameLen < 0 || unameLen > rawData.length - offset - 4) {
			throw new IllegalArgumentException("ForthChatMessages");
		}
		try {
			userName = new String(rawData, offset, unameLen, ForthConstants.ENCODING);
		} catch (UnsupportedEncodingException e) {
			userName = new String(rawData, offset, unameLen);
		}
		offset += unameLen;

		// message
		long fileLength = ByteArrayUtils.dwordFromBEBytes(rawData, offset);
		offset += 4;
		// A text length past the end of the data is rejected, so the later cast to int cannot
		// exceed the array.
		if (fileLength < 0 || fileLength > rawData.length - offset) {
			throw new IllegalArgumentException("ForthChatMessages");
		}
		try {
			message = new String(rawData, offset, (int) fileLength, ForthConstants.ENCODING);
		} catch (UnsupportedEncodingException e) {
			message = new String(rawData, offset, (int) fileLength);
		}
		offset += fileLength;
	}

	/**
	 * Implementation for comparison.
	 */
	public boolean equals(Object other) {
		if (!(other instanceof ForthChatMessages)) {
			return false;
		}

		ForthChatMessages fc = (ForthChatMessages) other;

		if (msgType != fc.getMsgType()) {
			return false;
		}

		if (!message.equals(fc.getMessage())) {
			return false;
		}

		if (!userName.equals(fc.getUserName())) {
			return false;
		}

		return true;
	}

	/**
	 * Gets the message to send to the recipient(s).
	 *
	 * @return the message.
	 */
	public String getMessage() {
		return message;
	}

	/**
	 * @param aMessage
	 *            The message to set.
	 */
	public void setMessage(String aMessage) {
		message = aMessage;
	}

	/**
	 * Gets the message type associated with the message.
	 *
	 * @return The message type
	 */
	public byte getMsgType() {
		return msgType;
	}

	/**
	 * Sets the message type to associated with the message.
	 *
	 * @param aMsgType
	 *            The message type to set.
	 */
	public void setMsgType(byte aMsgType) {
		msgType = aMsgType;
	}

	/**
	 * Gets the username that is sending or receiving the message.
	 *
	 * @return The user name
	 */
	public String getUserName() {
		return userName;
	}

	/**
	 * Sets the username that is sending or receiving the message.
	 *
	 * @param aUserName
	 *            The user name to set
	 */
	public void setUserName(String aUserName) {
		userName = aUserName;
	}
}
