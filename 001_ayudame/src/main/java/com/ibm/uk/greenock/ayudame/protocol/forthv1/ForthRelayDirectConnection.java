package com.ibm.uk.greenock.ayudame.protocol.forthv1;

import com.ibm.uk.greenock.ayudame.lib.IBMDefs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Layout is flags (0), IP text (1-40), port (41-42), session ID (43-74): 75 bytes in all.
 */
public class ForthRelayDirectConnection {
	private static final int SIZE_ID = 32;
	private static final int SIZE_IP = 40;
	private static final int SIZE_PORT = 2;
	/**
	 * 1 + 40 + 32 + 2 = 75.
	 */
	public static final int SIZE = 1+ForthRelayDirectConnection.SIZE_IP + ForthRelayDirectConnection.SIZE_ID + ForthRelayDirectConnection.SIZE_PORT;
	public static final byte INC_SESSION_ID 	= 0x1;      //!< If set, the relay satellite must increment the session ID to the next.
	
	private byte   connFlags; //!< Connection flags. See ForthRelayDirectConnection::INC_SESSION_ID.
	private String ip; //!< The IP address in readable standard network format.
	private int    port; //!< The IP port number to communicate with the next advisor.
	private String sessionId; //!< The session ID of the next advisor.	
	
	public ForthRelayDirectConnection() {		
		ip = "";
		sessionId = "";		
	}

	public ForthRelayDirectConnection(byte[] buffer,boolean islittleEndian) {
		if (buffer.length < ForthRelayDirectConnection.SIZE)
			throw new IllegalArgumentException();
			
		this.connFlags = buffer[0];
		this.ip = new String(buffer, 1, ForthRelayDirectConnection.SIZE_IP).trim();
		int start = 1+ForthRelayDirectConnection.SIZE_IP;
		byte[] txPort = new byte[ForthRelayDirectConnection.SIZE_PORT];		
		for(int i = 0, j=start; i < ForthRelayDirectConnection.SIZE_PORT; j++, i++)
			txPort[i] = buffer[j];
		start += ForthRelayDirectConnection.SIZE_PORT;
		// The flag picks the opposite-named conversion, matching the encoders so the same flag
		// round-trips.
		if(islittleEndian)
			this.port = IBMDefs.word_From_Big_Endian(txPort);		
		else
			this.port = IBMDefs.word_From_Little_Endian(txPort);		
		
		// The session ID starts at offset 43, after the flags, IP and port.
		this.sessionId = new String(buffer, start,ForthRelayDirectConnection.SIZE_ID).trim();
	}

	public long toByteArrayStream(ByteArrayOutputStream aStream,boolean islittleEndian) throws IOException {
		aStream.write(connFlags);
		// Padding counts bytes; an IP over 40 bytes is cut so the stream stays SIZE bytes.
		IBMDefs.write_Padded(aStream, ip.getBytes(), ForthRelayDirectConnection.SIZE_IP);
		byte[] txPort;
		if(islittleEndian)
			txPort = IBMDefs.word_To_Big_Endian(port);
		else
			txPort = IBMDefs.word_To_Little_Endian(port);
		aStream.write(txPort);
		IBMDefs.write_Padded(aStream, sessionId.getBytes(), ForthRelayDirectConnection.SIZE_ID);
		return ForthRelayDirectConnection.SIZE;
	}
	
	/***
	 *  Creates a byte array with the underlying structure data.
	 * @return The newly allocated byte array. It will always have ForthRelayDirectConnection.SIZE bytes.
	 */
	public byte[] toBytes(boolean islittleEndian) {
		byte[] retValue = new byte[ForthRelayDirectConnection.SIZE];
		retValue[0] = connFlags;
		byte[] txIp = ip.getBytes();		
		// Longer IP strings are cut to 40 bytes.
		for(int i=0; i < ip.length() && i < ForthRelayDirectConnection.SIZE_IP; i++)
			retValue[i+1] = txIp[i];
				
		byte[] txPort;
		if(islittleEndian)
			txPort = IBMDefs.word_To_Big_Endian(port);
		else
			txPort = IBMDefs.word_To_Little_Endian(port);
		
		for(int i=0; i < 2; i++)
			retValue[i+ForthRelayDirectConnection.SIZE_IP+1] = txPort[i];
		
		// A null session ID leaves the field all zeros here, while toByteArrayStream would fail on
		// it.
		if (sessionId != null) {
			byte[] txSession = sessionId.getBytes();
			for(int i=0; i < txSession.length && i < ForthRelayDirectConnection.SIZE_ID; i++)
				retValue[i+ForthRelayDirectConnection.SIZE_IP+ForthRelayDirectConnection.SIZE_PORT+1] = txSession[i];
		}
		
		return retValue;
	}
	
	public byte getConnFlags() {
		return connFlags;
	}
	public void setConnFlags(byte flags) {
		this.connFlags = flags;
	}
	public String getIp() {
		return ip;
	}
	public void setIp(String ip) {
		this.ip = ip;
	}
	public int getPort() {
		return port;
	}
	public void setPort(int port) {
		this.port = port;
	}
	public String getSessionId() {
		return sessionId;
	}
	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}
	
}
