package com.ibm.uk.greenock.ayudame.protocol.forthv1;

import com.ibm.uk.greenock.ayudame.lib.IBMDefs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * A single 10-byte zero-padded invitation code field.
 */
public class ForthRelayInviteCancel {
	public static final int SIZE_INVITE_CODE = 10;
	public static final int SIZE = ForthRelayInviteCancel.SIZE_INVITE_CODE;
	
	private String inviteCode; //!< The invitation code to cancel.
		
	public ForthRelayInviteCancel() {		
		inviteCode = "";		
	}
	
	public ForthRelayInviteCancel(byte[] buffer,boolean islittleEndian) {
		if (buffer.length < ForthRelayInviteCancel.SIZE)
			throw new IllegalArgumentException();
			
		this.inviteCode = new String(buffer,0,ForthRelayInviteCancel.SIZE_INVITE_CODE).trim();
	}

	public long toByteArrayStream(ByteArrayOutputStream aStream,boolean islittleEndian) throws IOException {
		// Padding counts bytes; codes over 10 bytes are cut to 10 bytes.
		IBMDefs.write_Padded(aStream, inviteCode.getBytes(), ForthRelayInviteCancel.SIZE_INVITE_CODE);
		return ForthRelayInviteCancel.SIZE;
	}
	
	/***
	 *  Creates a byte array with the underlying structure data.
	 * @return The newly allocated byte array. It will always have ForthRelayInviteCancel.SIZE bytes.
	 */
	public byte[] toBytes(boolean islittleEndian) {
		byte[] retValue = new byte[ForthRelayInviteCancel.SIZE];
		byte[] txCancel = inviteCode.getBytes();		
		// Codes longer than 10 characters are cut to 10 bytes.
		for(int i=0; i < inviteCode.length() && i < ForthRelayInviteCancel.SIZE_INVITE_CODE; i++)
			retValue[i] = txCancel[i];
				
		return retValue;
	}

	public String getInviteCode() {
		return inviteCode;
	}

	public void setInviteCode(String inviteCode) {
		this.inviteCode = inviteCode;
	}

}
