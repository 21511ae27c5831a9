package com.ibm.uk.greenock.ayudame.protocol.forthv1;

import com.ibm.uk.greenock.ayudame.exceptions.ForthIllegalPacketException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/***
 * This packet is sent by a client that wants the Relay Foundation to create a session connection code.
 * 
 *
 */
public class ForthRelayCodeRequest {
	
	/**
	 * The encoded form is a single flags byte, and both toBytes and toByteArrayStream report this
	 * many bytes.
	 */
	public static final int SIZE = 1;
	
	private byte flags;
	
	private static final byte REQ_NEW_CODE = 0x0;
	
	private static final byte REQ_EXTEND_TIMEOUT = 0x1;	
	
	public ForthRelayCodeRequest() {	
		this.flags = 0;
	}
	
	/**
	 * Only the first byte is read, so longer buffers are accepted and the rest is ignored; the
	 * byte order argument has no effect here.
	 */
	public ForthRelayCodeRequest(byte[] buffer, boolean littleEndian) throws ForthIllegalPacketException{		
		if (buffer.length < ForthRelayCodeRequest.SIZE)
			throw new IllegalArgumentException();
			
		this.flags = buffer[0];		
	}
	
	
	/***
	 *  Creates a byte array with the underlying structure data.
	 * @return The newly allocated byte array. It will always have ForthRelayCodeRequest.SIZE bytes.
	 */
	public byte[] toBytes() {
		// The array is always exactly one byte, holding the flags unchanged.
		byte[] retValue = new byte[ForthRelayCodeRequest.SIZE];
		
		retValue[0] = flags;				
		return retValue;
	}
	
	public long toByteArrayStream(ByteArrayOutputStream aStream,boolean littleEndian) throws IOException {
		aStream.write(flags);
		return ForthRelayCodeRequest.SIZE;
	}

	public boolean isNewCodeRequest() {
		return  (flags & ForthRelayCodeRequest.REQ_EXTEND_TIMEOUT) == ForthRelayCodeRequest.REQ_NEW_CODE;
	}

	public void setNewCodeRequest() {
		flags = (byte) (flags | ForthRelayCodeRequest.REQ_NEW_CODE);
	}

	/**
	 * Tests bit 0x1 of the flags, which setExtendTimeout sets.
	 */
	public boolean isExtendTimeout() {
		return  (flags & ForthRelayCodeRequest.REQ_EXTEND_TIMEOUT) != 0;
	}

	public void setExtendTimeout() {
		flags = (byte) (flags | ForthRelayCodeRequest.REQ_EXTEND_TIMEOUT); 
	}
}
