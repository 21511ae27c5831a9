package com.ibm.uk.greenock.ayudame.protocol.forthv1;

import com.ibm.uk.greenock.ayudame.exceptions.ForthIllegalPacketException;
import com.ibm.uk.greenock.ayudame.lib.IBMDefs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * 
 * Response to a session activation for the relay server: a 32-byte
 * session code followed by the authorization flag.
 */
public class ForthRelaySessionActivateResp {


	/**
	 * A 32-byte zero-padded code followed by one auth byte gives 33 bytes.
	 */
	public static final int MAX_CODE_SIZE = 32;
	public static final int SIZE = MAX_CODE_SIZE + 1;
	
	public static final byte AUTHORIZED = 1; 
    public static final byte DENIED = 2;

	
	private String sessionCode;  // 32 bytes
	byte authFlags;  // 1 byte

	
	/**
	 * sessionCode stays null here, so it must be set before either serializer runs, or getBytes()
	 * throws.
	 */
	public ForthRelaySessionActivateResp()
	{
	}

	
	public ForthRelaySessionActivateResp( byte[] recData, boolean bigEndian ) throws ForthIllegalPacketException
	{
		
		if (recData.length < SIZE) {
			throw new IllegalArgumentException();
		}
		
		String value = new String(recData, 0 , MAX_CODE_SIZE );
	    sessionCode = value.trim();
	    // The auth byte sits right after the code field, at offset 32.
	    authFlags = recData[MAX_CODE_SIZE];
	}
	
	
	public byte[] toBytes()
	{
		
		byte outputArray[] = new byte[SIZE];
		int i;
		
		byte[] idBytes = sessionCode.getBytes();
		for (i=0; i < idBytes.length && i < MAX_CODE_SIZE; i++) {
			outputArray[i] = idBytes[i];
		}
		// no need to pad with zeros because already filled with zeros at startup
		
	    outputArray[MAX_CODE_SIZE] = authFlags;
	    
	    return outputArray;
		
	}
	
	
	public long toByteArrayStream( ByteArrayOutputStream outputStream, boolean bigEndian)
	throws IOException
{
		
		long bytesWrittenLong = 0;
		 
		// Codes longer than 32 bytes are cut to the code field, so the message stays SIZE bytes;
		// shorter ones are filled with zeros.
		IBMDefs.write_Padded( outputStream, sessionCode.getBytes(), MAX_CODE_SIZE );
		bytesWrittenLong += MAX_CODE_SIZE;
		
		outputStream.write( authFlags );
		bytesWrittenLong++;
	
		return bytesWrittenLong;
	}


	public String getSessionCode() {
		return sessionCode;
	}
	
	public void setSessionCode(String sessionCode) {
		this.sessionCode = sessionCode;
	}

	
	public void setDenied() {
		this.authFlags = DENIED;
	}
	
	public boolean isDenied() {
		return this.authFlags == DENIED;
	}

	
	public void setAuthorized() {
		this.authFlags = AUTHORIZED;
	}
	
	
	public boolean isAuthorized() {
		return this.authFlags == AUTHORIZED;
	}
	
}
