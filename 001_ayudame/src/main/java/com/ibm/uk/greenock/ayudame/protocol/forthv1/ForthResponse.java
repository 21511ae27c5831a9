package com.ibm.uk.greenock.ayudame.protocol.forthv1;

import com.ibm.uk.greenock.ayudame.exceptions.ForthBadParametersException;

/**
 * Response message: one encryption algorithm byte followed by the 256 byte r2 block.
 */
public class ForthResponse {

	// Fields
	final static int FORTH_RS_SIZE = 257;
	private byte encryptionAlg;
	private byte[] r2;
	
	// Methods
	
	/**
	 * Creates an empty r2 block and algorithm 0.
	 */
	public ForthResponse() {
		this.r2 = new byte[FORTH_RS_SIZE - 1];
		this.encryptionAlg = 0;
	}
	
	/**
	 * @param bytes is a byte array describing the message.
	 * @throws ForthBadParametersException if the length is not FORTH_RS_SIZE.
	 */
	ForthResponse(byte[] bytes) throws ForthBadParametersException {
		// The length must match exactly, unlike the other messages, which accept longer data.
		if (bytes.length != FORTH_RS_SIZE) {
			throw(new ForthBadParametersException());
		}
		this.r2 = new byte[FORTH_RS_SIZE - 1];
		this.encryptionAlg = bytes[0];
		for (int count = 0; count < FORTH_RS_SIZE - 1; ++count) {
			this.r2[count] = bytes[count + 1];
		}
	}
	
	/**
	 * @return a byte array corresponding to the fields in this object. Used for sending.
	 */
	public byte[] toBytes() {
		final byte[] bytes = new byte[FORTH_RS_SIZE];
		bytes[0] = this.encryptionAlg;
		for (int count = 0; count < FORTH_RS_SIZE - 1; ++count) {
			bytes[count + 1] = this.r2[count];
		}
		return(bytes);
	}

	// The normal get/set methods.
	public byte getEncryptionAlg() {
		return this.encryptionAlg;
	}
	public void setEncryptionAlg(byte encryptionAlg) {
		this.encryptionAlg = encryptionAlg;
	}
	public byte[] getR2() {
		return this.r2;
	}
	/**
	 * The array is stored as given; toBytes copies 256 bytes from it, so a shorter array makes
	 * toBytes fail.
	 */
	public void setR2(byte[] r2) {
		this.r2 = r2;
	}
	
};
