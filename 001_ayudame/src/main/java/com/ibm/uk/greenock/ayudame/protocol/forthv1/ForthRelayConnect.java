package com.ibm.uk.greenock.ayudame.protocol.forthv1;

import com.ibm.uk.greenock.ayudame.lib.IBMDefs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * First packet the client sends to the Relay Foundation. Layout is request ID (0-31), user ID
 * (32-63), password (64-95), type flags (96), auth flags (97), then optionally three version bytes
 * (98-100).
 */
public class ForthRelayConnect {
	public static final int    SIZE_ID = 32;
	/**
	 * 3 * 32 + 2 = 98 bytes, the minimum accepted; the encoders always add three version bytes,
	 * giving 101.
	 */
	public static final int    SIZE = 3*ForthRelayConnect.SIZE_ID+2;


	public static final byte   UTILITY_FLAG    = 0x1;      //!< The request is for utility connection support.
	public static final byte   CONSOLE_FLAG    = 0x2;      //!< The request is for console connection support.
	/**
	 * 0x3 equals UTILITY_FLAG | CONSOLE_FLAG; the type tests compare these two bits as one value,
	 * so other flags such as CAN_TRANSFER_SESSION do not change the type.
	 */
	public static final byte   RELAY_SAT_FLAG  = 0x3;           //!< This satellite is a relay satellite.
	public static final byte   CAN_TRANSFER_SESSION = 0x10; //!< This satellite can transfer the session.


	public static final byte   AUTH_PASSWORD          = 0x1;   //!< The request is providing the user's password to authenticate.
	public static final byte   AUTH_CONNECTION_CODE   = 0x2;   //!< The request is providing the connection code to authenticate.

	/***
	 * This is the first packet expected from the client by the Relay Foundation
	 **/
	String       userId; //!< The user id making this request.
	String       requestId; //!< The connection request ID.
	byte[]       password; //!< The encrypted user password.
	byte         typeFlags;   //!< Connection request type. See ForthRelayConnect::UTILITY_FLAG, ForthRelayConnect::CONSOLE_FLAG and ForthRelayConnect::RELAY_SAT_FLAG
	byte		 authFlags;	///< Authentication flags. See ForthRelayConnect::AUTH_PASSWORD and ForthRelayConnect::AUTH_CONNECTION_CODE
	byte         version = 0; //!< The version of the structure
	byte         subversion = 0; //!< The sub version of the structure
	byte         revision = 0; //!< The revision of the structure

	public ForthRelayConnect() {
		userId = "";
		requestId = "";
		// A one-byte password is padded to 32 zero bytes when serialised.
		password = new byte[1];
	}
	public ForthRelayConnect(byte[] buffer,boolean islittleEndian) { 
		if (buffer.length < ForthRelayConnect.SIZE)
			throw new IllegalArgumentException();

		// The request ID comes first on the wire, before the user ID, although the user ID field
		// is declared first.
		this.requestId = new String(buffer, 0, ForthRelayConnect.SIZE_ID).trim();
		this.userId = new String(buffer, ForthRelayConnect.SIZE_ID,ForthRelayConnect.SIZE_ID).trim();

		password = new byte[ForthRelayConnect.SIZE_ID];
		for(int i = 0; i < ForthRelayConnect.SIZE_ID; i++)
			password[i] = buffer[2*ForthRelayConnect.SIZE_ID + i];
		typeFlags = buffer[3*ForthRelayConnect.SIZE_ID];
		authFlags = buffer[3*ForthRelayConnect.SIZE_ID + 1];

		// The version bytes are optional trailing data
		if (buffer.length >= ForthRelayConnect.SIZE + 3) {
			version    = buffer[3*ForthRelayConnect.SIZE_ID+2];
			subversion = buffer[3*ForthRelayConnect.SIZE_ID+3];
			revision   = buffer[3*ForthRelayConnect.SIZE_ID+4];
		}
	}

	public long toByteArrayStream(ByteArrayOutputStream aStream,boolean islittleEndian) throws IOException {
		// Padding counts bytes; values over 32 bytes are cut, as in toBytes.
		IBMDefs.write_Padded(aStream, requestId.getBytes(), ForthRelayConnect.SIZE_ID);
		IBMDefs.write_Padded(aStream, userId.getBytes(), ForthRelayConnect.SIZE_ID);
		IBMDefs.write_Padded(aStream, password, ForthRelayConnect.SIZE_ID);

		aStream.write(typeFlags);
		aStream.write(authFlags);
		// Structure version 1.5.1
		aStream.write(1);
		aStream.write(5);
		aStream.write(1);
		return ForthRelayConnect.SIZE + 3;
	}

	/***
	 *  Creates a byte array with the underlying structure data.
	 * @return The newly allocated byte array. It will always have ForthRelayConnect.SIZE + 3 bytes.
	 */
	public byte[] toBytes() {
		byte[] retValue = new byte[ForthRelayConnect.SIZE + 3];

		byte[] txId = requestId.getBytes();		
		// Longer IDs are cut to 32 bytes and shorter ones leave zero padding.
		for(int i=0; i < txId.length && i < ForthRelayConnect.SIZE_ID; i++)
			retValue[i] = txId[i];

		txId = userId.getBytes();		
		for(int i=0; i < txId.length && i < ForthRelayConnect.SIZE_ID; i++)
			retValue[ForthRelayConnect.SIZE_ID + i] = txId[i];

		for(int i=0; i < password.length && i < ForthRelayConnect.SIZE_ID; i++)
			retValue[2*ForthRelayConnect.SIZE_ID + i] = password[i];

		retValue[3*ForthRelayConnect.SIZE_ID] = typeFlags;
		retValue[3*ForthRelayConnect.SIZE_ID + 1] = authFlags;
		// Structure version 1.5.1
		retValue[3*ForthRelayConnect.SIZE_ID + 2] = 1;
		retValue[3*ForthRelayConnect.SIZE_ID + 3] = 5;
		retValue[3*ForthRelayConnect.SIZE_ID + 4] = 1;

		return retValue;
	}

	public String getRequestId() {
		return requestId;
	}
	
	/**
	 * Replaces all type flags, clearing CAN_TRANSFER_SESSION; call setCanTransfer afterwards if
	 * needed.
	 */
	public void setUtility(){
		typeFlags = ForthRelayConnect.UTILITY_FLAG;
	}
	public void setConsole(){
		typeFlags = ForthRelayConnect.CONSOLE_FLAG;
	}
	public void setRelaySat(){
		typeFlags = ForthRelayConnect.RELAY_SAT_FLAG;
	}
	public boolean isUtility(){
		return (typeFlags & (ForthRelayConnect.UTILITY_FLAG | ForthRelayConnect.CONSOLE_FLAG)) == ForthRelayConnect.UTILITY_FLAG;
	}
	public boolean isConsole(){
		return (typeFlags & (ForthRelayConnect.UTILITY_FLAG | ForthRelayConnect.CONSOLE_FLAG)) == ForthRelayConnect.CONSOLE_FLAG;
	}
	public boolean isRelaySat(){
		return (typeFlags & (ForthRelayConnect.UTILITY_FLAG | ForthRelayConnect.CONSOLE_FLAG)) == ForthRelayConnect.RELAY_SAT_FLAG;
	}
	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	public void setTypeFlags(byte typeFlags) {
		this.typeFlags = typeFlags;
	}
	public byte[] getPassword() {
		return password;
	}
	public String getUserId() {
		return userId;
	}

	public void setPassword(byte[] password) {
		this.password = password;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public boolean isConnCodeProvided() {
		return  (authFlags & ForthRelayConnect.AUTH_CONNECTION_CODE) != 0;
	}
	public boolean isUserAuthProvided() {
		return  (authFlags & ForthRelayConnect.AUTH_PASSWORD) != 0;
	}
	/**
	 * Replaces the auth flags, so password and code authentication cannot both be set through
	 * these setters.
	 */
	public void setUserAuth() {
		authFlags = ForthRelayConnect.AUTH_PASSWORD;
	}
	
	public void setCodeAuth() {
		authFlags = ForthRelayConnect.AUTH_CONNECTION_CODE;
	}
	public byte getAuthFlags() {
		return authFlags;
	}
	public void setAuthFlags(byte authFlags) {
		this.authFlags = authFlags;
	}
	/**
	 * Unlike the type tests this is a bit test, so it still holds alongside any of the type
	 * values.
	 */
	public boolean isCanTransfer() {
		return  (typeFlags & ForthRelayConnect.CAN_TRANSFER_SESSION) != 0;
	}
	public void setCanTransfer(){
		typeFlags |= ForthRelayConnect.CAN_TRANSFER_SESSION;
	}
	public byte getRevision() {
		return revision;
	}
	public byte getSubversion() {
		return subversion;
	}
	public byte getVersion() {
		return version;
	}
	
}
