/*
 * Encodes a chat entry as a 1-byte msgType, a 2-byte big-endian user-name length and the name,
 * then a 4-byte big-endian message length and the message text. Strings are encoded in
 * ForthConstants.ENCODING, or in the platform default if that encoding is unsupported. pack and
 * unpack mirror each other, and unpack checks each length against the bytes left before building a
 * string.
 */
package com.ibm.uk.greenock.ayudame.protocol.forthv2;

import com.ibm.uk.greenock.ayudame.lib.ByteArrayUtils;

import java.io.UnsupportedEncodingException;

public class ForthChatMessages extends ForthMessage {
	
	/**
	 * Fixed overhead of 1 + 2 + 4 bytes around the two strings; getSendableSize returns only this.
	 */
	private static final int MSG_SIZE = 7; // msgType(1) + userNameLen(2)+ msgLen(4) + data;
	
	private String message;
	private String userName;
	/**
	 * Payload type byte written inside the message, separate from the messageType chosen in the
	 * constructor.
	 */
	private byte msgType;
	
	/**
	 * Only 299 and 300 are kept as the message type; any other value becomes 256.
	 */
	public ForthChatMessages (int msgType)
	{
		super();
		if (msgType == 299 || msgType == 300 )
		{
			this.messageType = msgType;
		}
		else
		{
			this.messageType = 256;
		}
	}

	public int getSendableSize() {
		return MSG_SIZE;
	}

	/**
	 * userName and message must both be set first, since getBytes is called on each; with one byte
	 * per character, user "ab" and message "hi" pack into 7 + 2 + 2 = 11 bytes.
	 */
	public byte[] pack() {
		byte[] userNameBytes;
		try {
			userNameBytes = this.userName.getBytes(ForthConstants.ENCODING);
		} catch (UnsupportedEncodingException e) {
			userNameBytes = this.userName.getBytes();
		}
		
		byte[] msgBytes;
		try {
			msgBytes = this.message.getBytes(ForthConstants.ENCODING);
		} catch (UnsupportedEncodingException e) {
			msgBytes = this.message.getBytes();
		}
		
		byte[] result = new byte[MSG_SIZE + userNameBytes.length + msgBytes.length];
		
		int index = 0;
		result[index] = this.msgType;
		index += 1;
		
		ByteArrayUtils.wordToBEBytes(userNameBytes.length, result, index);
		index += 2;
		System.arraycopy(userNameBytes, 0, result, index, userNameBytes.length);
		index += userNameBytes.length;

		ByteArrayUtils.dwordToBEBytes(msgBytes.length, result, index);
		index += 4;
		System.arraycopy(msgBytes, 0, result, index, msgBytes.length);
		index += msgBytes.length;
		
		return result;
	}

	public void unpack(byte[] data) {
		if (data == null || data.length < MSG_SIZE)
		{
			throw new IllegalArgumentException("ForthChatMessages");
		}
		int index = 0;
		
		this.msgType = data[index];
		index += 1;
		
		int nameLength = ByteArrayUtils.wordFromBEBytes(data, index);
		index += 2;
		// Subtracting 4 keeps room for the message length field after the name, so a name length
		// that is too long throws instead of reading past the array.
		if (nameLength < 0 || nameLength > data.length - index - 4)
		{
			throw new IllegalArgumentException("ForthChatMessages");
		}
		try {
			this.userName = new String(data, index, nameLength, ForthConstants.ENCODING);
		} catch (UnsupportedEncodingException e) {
			this.userName = new String(data, index, nameLength);
		}
		index += nameLength;
		
		long msgLength = ByteArrayUtils.dwordFromBEBytes(data, index);
		index += 4;
		// The message must fit in the bytes that remain; anything after it is ignored.
		if (msgLength < 0 || msgLength > data.length - index)
		{
			throw new IllegalArgumentException("ForthChatMessages");
		}
		try {
			this.message = new String(data, index, (int)msgLength, ForthConstants.ENCODING);
		} catch (UnsupportedEncodingException e) {
			this.message = new String(data, index, (int)msgLength);
		}
		index += msgLength;
		
	}

	public boolean equals (Object obj)
	{
		if (!(obj instanceof ForthChatMessages))
		{
			return false;
		}
		ForthChatMessages objFN = (ForthChatMessages) obj;
		if (this.msgType != objFN.getMsgType())
		{
			return false;
		}
		if (!this.message.equals(objFN.getMessage()))
		{
			return false;
		}
		if (!this.userName.equals(objFN.getUserName()))
		{
			return false;
		}
		return true;
	}
	/**
	 * @return the message
	 */
	public String getMessage() {
		return message;
	}

	/**
	 * @param message the message to set
	 */
	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * @return the msgType
	 */
	public byte getMsgType() {
		return msgType;
	}

	/**
	 * @param msgType the msgType to set
	 */
	public void setMsgType(byte msgType) {
		this.msgType = msgType;
	}

	/**
	 * @return the userName
	 */
	public String getUserName() {
		return userName;
	}

	/**
	 * @param userName the userName to set
	 */
	public void setUserName(String userName) {
		this.userName = userName;
	}
	
	

}
