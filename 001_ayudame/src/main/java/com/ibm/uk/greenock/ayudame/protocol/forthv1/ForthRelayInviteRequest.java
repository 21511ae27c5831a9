package com.ibm.uk.greenock.ayudame.protocol.forthv1;

import com.ibm.uk.greenock.ayudame.lib.IBMDefs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/***
 * This packet is sent by a client that wants the Relay Foundation to create an invitation.
 * 
 *
 */
public class ForthRelayInviteRequest {
	/**
	 * Layout is flags (0), IP text (1-16), port (17-18), user ID (19-68): 69 bytes in all.
	 */
	private static final int SIZE_IP = 16;
	private static final int SIZE_PORT = 2;
	private static final int SIZE_UID  = 50;
	/**
	 * 16 + 2 + 50 + 1 = 69; the constant is private, so callers cannot size buffers from it.
	 */
	private static final int SIZE = ForthRelayInviteRequest.SIZE_IP+ForthRelayInviteRequest.SIZE_PORT+ForthRelayInviteRequest.SIZE_UID+1;
	private static final byte DIRECT_CONN_FLAG = 0x1;  //!< If set, ForthRelayInviteRequest::ip and ForthRelayInviteRequest::port are used for a direct connection to the client.
	private static final byte LINK_ID_FLAG    = 0x2;  //!< If set, ForthRelayInviteRequest::userId is linked to the invited user.

	/**
	 * If set, isPublicInvite reports the invitation as public.
	 */
	private static final byte PUBLIC_FLAG = 0x4;
	
	private byte   inviteFlags;
	private String ip; //!< The user IP address. Only used if flag ForthRelayInviteRequest::DIRECT_CONN_FLAG is set. Otherwise, ignore it. Use the dotted standard.
	private int    port; //!< The user IP port. Only used if flag ForthRelayInviteRequest::DIRECT_CONN_FLAG is set. Otherwise, ignore it.
	private String userId; //!< The user ID to connect to the invitee. If ForthRelayInviteRequest::LINK_ID_FLAG flag is set to zero, ignore it.	
	
	public ForthRelayInviteRequest() {		
		ip = "";
		userId = "";		
	}
	
	public ForthRelayInviteRequest(byte[] buffer,boolean islittleEndian) {
		if (buffer.length < ForthRelayInviteRequest.SIZE)
			throw new IllegalArgumentException();
			
		this.inviteFlags = buffer[0];
		this.ip = new String(buffer, 1, ForthRelayInviteRequest.SIZE_IP).trim();
		int start = 1+ForthRelayInviteRequest.SIZE_IP;
		byte[] txPort = new byte[ForthRelayInviteRequest.SIZE_PORT];		
		for(int i = 0, j=start; i < ForthRelayInviteRequest.SIZE_PORT; j++, i++)
			txPort[i] = buffer[j];
		start += ForthRelayInviteRequest.SIZE_PORT;
		// The flag picks the opposite-named conversion, matching the encoders so the same flag
		// round-trips.
		if(islittleEndian)
			this.port = IBMDefs.word_From_Big_Endian(txPort);		
		else
			this.port = IBMDefs.word_From_Little_Endian(txPort);		
		
		// The user ID starts at offset 19, after the flags, IP and port.
		this.userId = new String(buffer, start,ForthRelayInviteRequest.SIZE_UID).trim();
	}

	public long toByteArrayStream(ByteArrayOutputStream aStream,boolean islittleEndian) throws IOException {
		aStream.write(inviteFlags);
		// Padding counts bytes; an IP over 16 bytes is cut so the port and user ID keep their
		// offsets.
		IBMDefs.write_Padded(aStream, ip.getBytes(), ForthRelayInviteRequest.SIZE_IP);
		byte[] txPort;
		if(islittleEndian)
			txPort = IBMDefs.word_To_Big_Endian(port);
		else
			txPort = IBMDefs.word_To_Little_Endian(port);
		aStream.write(txPort);
		IBMDefs.write_Padded(aStream, userId.getBytes(), ForthRelayInviteRequest.SIZE_UID);
		return ForthRelayInviteRequest.SIZE;
	}
	
	/***
	 *  Creates a byte array with the underlying structure data.
	 * @return The newly allocated byte array. It will always have ForthRelayInviteRequest.SIZE bytes.
	 */
	public byte[] toBytes(boolean islittleEndian) {
		byte[] retValue = new byte[ForthRelayInviteRequest.SIZE];
		retValue[0] = inviteFlags;
		byte[] txIp = ip.getBytes();		
		// Longer IP strings are cut to 16 bytes, so a full IPv6 address does not fit.
		for(int i=0; i < ip.length() && i < ForthRelayInviteRequest.SIZE_IP; i++)
			retValue[i+1] = txIp[i];
		
		byte[] txPort;
		if(islittleEndian)
			txPort = IBMDefs.word_To_Big_Endian(port);
		else
			txPort = IBMDefs.word_To_Little_Endian(port);
		
		for(int i=0; i < ForthRelayInviteRequest.SIZE_PORT; i++)
			retValue[i+ForthRelayInviteRequest.SIZE_IP+1] = txPort[i];
		
		byte[] userIdArray = userId.getBytes();
		// The loop bound uses the character count while copying bytes, so multi-byte characters
		// can be cut or read past the byte array.
		for(int i=0; i < userId.length() && i < ForthRelayInviteRequest.SIZE_UID; i++)
			retValue[i+ForthRelayInviteRequest.SIZE_IP+ForthRelayInviteRequest.SIZE_PORT+1] = userIdArray[i];
		
		return retValue;
	}

	public byte getInviteFlags() {
		return inviteFlags;
	}

	public void setInviteFlags(byte inviteFlags) {
		this.inviteFlags = inviteFlags;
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

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
	
	public boolean isDirectConnection(){
		return (inviteFlags & ForthRelayInviteRequest.DIRECT_CONN_FLAG) != 0;
	}
	
	public boolean isUserIdLinked(){
		return (inviteFlags & ForthRelayInviteRequest.LINK_ID_FLAG) != 0;
	}

	public boolean isPublicInvite() {
		return (inviteFlags & ForthRelayInviteRequest.PUBLIC_FLAG) != 0;
	}

	/**
	 * Adds the flag without clearing others, so direct connection can combine with a linked user
	 * ID and a public invite.
	 */
	public void setDirectConnection(String ip,int port){
		inviteFlags |= ForthRelayInviteRequest.DIRECT_CONN_FLAG;
		this.ip = ip;
		this.port = port;
	}
	
	public void setUserIdLinked(String userid){
		inviteFlags |= ForthRelayInviteRequest.LINK_ID_FLAG;
		this.userId = userid;	
	}
	
	public void setPublicInvite() {
		inviteFlags |= ForthRelayInviteRequest.PUBLIC_FLAG;
	}
}
