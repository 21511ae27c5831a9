package com.ibm.uk.greenock.ayudame.protocol.forthv1;

import com.ibm.uk.greenock.ayudame.exceptions.ForthIllegalPacketException;
import com.ibm.uk.greenock.ayudame.lib.IBMDefs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/***
 * This packet is sent by the Relay Foundation to a client that initiated a ForthRelayCodeRequest.
 * It contains the session connection code for the invitee as well as the code timeout.
 * 
 *
 */
public class ForthRelayCodeResponse {
	
	/**
	 * Wire layout is the 16-byte code field followed by a 4-byte timeout, so 20 bytes in all; the
	 * code occupies offsets 0 to 15 and the timeout offsets 16 to 19.
	 */
	public static final int SIZE = 4+ForthRelayCodeResponse.MAX_CODE_SIZE;
	public static final int MAX_CODE_SIZE = 16;
	
	private   String sessionCode; //!< The NULL-terminated session code string.
	private   long timeout; //!< The remaining timeout for the code
	
	public ForthRelayCodeResponse() {		
	}
	
	public ForthRelayCodeResponse(byte[] buffer,boolean littleEndian) throws ForthIllegalPacketException{
		if (buffer.length < ForthRelayCodeResponse.SIZE)
			throw new IllegalArgumentException();
			
		// trim() drops the zero padding and surrounding spaces, so a code shorter than 16 bytes
		// comes back without its fill.
		this.sessionCode = new String(buffer,0,ForthRelayCodeResponse.MAX_CODE_SIZE).trim();
		byte[] txTimeout = new byte[4];
		// Copies the four timeout bytes at offsets 16 to 19; the size check above guarantees all
		// four are present.
		for(int i=0, j=ForthRelayCodeResponse.MAX_CODE_SIZE; i < 4 && j < buffer.length; i++, j++)
			txTimeout[i] = buffer[j];
		
		// The flag selects the opposite-named conversion, so toByteArrayStream with the same flag
		// reproduces the same bytes.
		if(littleEndian)
			timeout = IBMDefs.dword_From_Big_Endian(txTimeout);
		else
			timeout = IBMDefs.dword_From_Little_Endian(txTimeout);		
	}
		
	
	/***
	 *  Creates a byte array with the underlying structure data.
	 * @return The newly allocated byte array. It will always have ForthRelayCodeResponse.SIZE bytes.
	 */
	public byte[] toBytes() {
		byte[] retValue = new byte[ForthRelayCodeResponse.SIZE];
	
		// Code bytes beyond 16 are dropped, and shorter codes leave zero bytes, so the field is
		// always zero-padded.
		byte[] txSession = sessionCode.getBytes();		
		for(int i=0; i < txSession.length && i < MAX_CODE_SIZE; i++)
			retValue[i] = txSession[i];
		
		// toBytes always writes the timeout big-endian regardless of any byte-order setting.
		byte[] txTimeout = IBMDefs.dword_To_Big_Endian(timeout);
		for(int i=0; i < txTimeout.length; i++)
			retValue[i+MAX_CODE_SIZE] = txTimeout[i];
		
		return retValue;
	}
	
	public long toByteArrayStream(ByteArrayOutputStream aStream,boolean littleEndian) throws IOException {		
		// No truncation here: a code longer than 16 bytes is written in full and the stream gets
		// more than SIZE bytes, while the returned count stays SIZE.
		byte[] txSession = sessionCode.getBytes();
		aStream.write(txSession);
		for(int i=txSession.length; i < MAX_CODE_SIZE; i++)
			aStream.write(0);
		
		byte[] txTimeout;
		if(littleEndian)
			txTimeout = IBMDefs.dword_To_Big_Endian(timeout);
		else
			txTimeout = IBMDefs.dword_To_Little_Endian(timeout);
		aStream.write(txTimeout);
		return ForthRelayCodeResponse.SIZE;
	}

	public String getSessionCode() {
		return sessionCode;
	}

	public void setSessionCode(String sessionCode) {
		this.sessionCode = sessionCode;
	}

	public long getTimeout() {
		return timeout;
	}

	public void setTimeout(long timeout) {
		this.timeout = timeout;
	}	
}
