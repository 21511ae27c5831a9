package com.ibm.uk.greenock.ayudame.protocol.forthv1;

import com.ibm.uk.greenock.ayudame.lib.IBMDefs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Fixed 15-byte message: one flag byte, a 10-byte zero-padded invite code, then a 4-byte timeout
 * whose byte order is chosen by the caller.
 */
public class ForthRelayInviteResponse
{
	public static final int SIZE_INVITE_CODE = 10;
	public static final int SIZE_TIMEOUT = 4;
	/**
	 * 1 + 10 + 4 = 15 bytes, the minimum the parsing constructor accepts and the length toBytes
	 * always returns.
	 */
	public static final int SIZE = 1 + SIZE_INVITE_CODE +
		SIZE_TIMEOUT;
	
	/**
	 * The low bits carry the outcome and the high nibble the rejection cause, so both can be set
	 * in the same byte.
	 */
	private static final byte INVITE_APPROVED = 1;  // 00000001
	private static final byte INVITE_REJECTED = 2;  // 00000010
	public static final byte REJECT_INVITE_LIMIT = 16; // 00010000
	public static final byte REJECT_UNKNOWN_UID = 32;  // 00100000
		
	private String inviteCode;
	private byte resultFlags; 
	private long timeout;
	
	public ForthRelayInviteResponse()
	{
		inviteCode = "";
	}

	
	/**
	 * Creates a ForthRelayInviteResponse object from a byte array. To
	 * effectively use the object, you need to know how strings and numbers
	 * are represented in the byte array. 
	 * 
	 * @param recData a byte array containing at least SIZE consecutive bytes
	 * of data.
	 * @param bigEndian a flag indicating if the numbers in the data are in
	 * big endian or little endian order.
	 */
	public ForthRelayInviteResponse(byte[] recData, boolean bigEndian)
	{
		byte dwordData[];
		if ( recData.length < SIZE ) {
			throw new IllegalArgumentException();
		}
		int i = 0;
		int recDataIndex = 0;
		resultFlags = recData[recDataIndex++];
		// trim() strips the zero padding as well as spaces, since it removes every char at or
		// below U+0020.
		inviteCode = new String(recData, recDataIndex, SIZE_INVITE_CODE).trim();
		recDataIndex += SIZE_INVITE_CODE;
		
		// TIMEOUT
		dwordData = new byte[SIZE_TIMEOUT];
		// Exactly four bytes are copied here, because the length check above already guarantees
		// recData holds SIZE bytes.
		for (i=0; i < SIZE_TIMEOUT && recDataIndex < recData.length; i++, recDataIndex++) {
			dwordData[i] = recData[recDataIndex];		
		}
		if (bigEndian) {
			timeout = IBMDefs.dword_From_Big_Endian(dwordData);
		} else {
			timeout = IBMDefs.dword_From_Little_Endian(dwordData);			
		}
	}

	
	/**
	 * Writes the same 15-byte layout as toBytes and returns the count of bytes written, which is
	 * always SIZE.
	 */
	public long toByteArrayStream( ByteArrayOutputStream outputStream, boolean bigEndian)
		throws IOException
	{
		byte bytesData[];
		long bytesWrittenLong = 0;
		
		outputStream.write(resultFlags);
		bytesWrittenLong++;
		// Pad with zeros to the maximum size of the string
		IBMDefs.write_Padded(outputStream, inviteCode.getBytes(), SIZE_INVITE_CODE);
		bytesWrittenLong += SIZE_INVITE_CODE;
		
		if (bigEndian) {
			bytesData = IBMDefs.dword_To_Big_Endian(timeout);
		} else {
			bytesData = IBMDefs.dword_To_Little_Endian(timeout);			
		}
		outputStream.write(bytesData);
		bytesWrittenLong += SIZE_TIMEOUT;
		
		return bytesWrittenLong;
	}

	/**
	 * Produces a byte array with the data contained in the object
	 * @param bigEndian
	 * @return the byte array
	 */
	public byte[] toBytes(boolean bigEndian)
	{
		byte outputArray[] = new byte[SIZE];
		int outputArrayIndex = 0;
		int i;
		
		outputArray[outputArrayIndex++] = resultFlags;
		
		byte[] inviteCodeBytes = inviteCode.getBytes();
		// The bound uses the char count but indexes the byte array, so both must agree for the
		// copy to stay within inviteCodeBytes.
		for (i=0; i<inviteCode.length() && i<SIZE_INVITE_CODE; i++) {
			outputArray[outputArrayIndex + i] = inviteCodeBytes[i];
		}
		outputArrayIndex += SIZE_INVITE_CODE;
		// ATTENTION: There's no need to pad with zeros, since the
		// bytes get initialized to zero warranteed by Java

		
		// TIMEOUT
		byte[] bytesData = null;
		if (bigEndian) {
			bytesData = IBMDefs.dword_To_Big_Endian(timeout);
		} else {
			bytesData = IBMDefs.dword_To_Little_Endian(timeout);			
		}
		for (i=0; i < bytesData.length ; i++) {
			outputArray[outputArrayIndex] = bytesData[i];
			outputArrayIndex++;	
		}
		
		return outputArray;		
	}


	public String getInviteCode() {
		return inviteCode;
	}


	public void setInviteCode(String inviteCode) {
		this.inviteCode = inviteCode;
	}

	public byte getResultFlags() {
		return resultFlags;
	}


	public void setResultFlags(byte resultFlags) {
		this.resultFlags = resultFlags;
	}


	public long getTimeout() {
		return timeout;
	}


	public void setTimeout(long timeout) {
		this.timeout = timeout;
	}


	/**
	 * Each of these flag tests and setters touches only its own bit and leaves the others as they
	 * are.
	 */
	public boolean isApproved() {
		return (resultFlags & INVITE_APPROVED) != 0;
	}


	public void setApproved() {
		this.resultFlags |= INVITE_APPROVED;
	}


	public boolean isRejected() {
		return (resultFlags & INVITE_REJECTED) != 0;
	}


	public void setRejected() {
		this.resultFlags |= INVITE_REJECTED;
	}
	
	
	/**
	 * Returns a flag containing any of the values: REJECT_INVITE_LIMIT or
	 * REJECT_UNKNOWN_UID;
	 * @return REJECT_INVITE_LIMIT if the cause was the client exceeding the
	 *  maximum invitations limit,
	 *         REJECT_UNKNOWN_UID if the cause was the invited client did not
	 *         have a Forth client available.
	 */
	public int getRejectionCause() {
		// Masks off the low nibble, so for example flags 0x22 give 0x20, which is
		// REJECT_UNKNOWN_UID.
		return resultFlags & 0xf0;
	}


	/**
	 * Sets the cause for rejecting the invitation request.
	 * @param cause either REJECT_INVITE_LIMIT or REJECT_UNKNOWN_UID
	 * 
	 * Note: if cause is neither of this values, this method does not have
	 * any effect.
	 */
	public void setRejectionCause(byte cause) {
		// Any other value is ignored, so the high nibble only ever receives bits 0x10 or 0x20.
		if (cause == REJECT_INVITE_LIMIT || cause == REJECT_UNKNOWN_UID) {
			this.resultFlags |= cause;
		}
	}
}
