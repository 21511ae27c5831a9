package com.ibm.uk.greenock.ayudame.protocol.forthv2;

import com.ibm.uk.greenock.ayudame.app.Messages;
import com.ibm.uk.greenock.ayudame.lib.ByteArrayUtils;
import com.ibm.uk.greenock.ayudame.lib.DHMParams;

/**
 * The class stores the data related to the ForthChallenge packet
 * and allows for packing and unpacking of the packets
 */
public class ForthCryptoChallenge implements ForthSendable {

	// Misc size
	private static final int CHALLENGE_SIZE = 777;

	// Block sizes
	public static final int CHALLENGE_INITIAL = 5;
	/**
	 * Layout is a 4-byte magic, a 1-byte type, 768 bytes of DHM data and a 4-byte magic, 777 bytes
	 * in all. INITIAL covers 4 + 1 = 5 bytes and DHM_FINAL covers 768 + 4 = 772.
	 */
	public static final int CHALLENGE_DHM_FINAL = 772;
	public static final int CHALLENGE_REVERSE_FINAL = 4;

	// The values for the various fields
	private long magicId;
	private byte encryptionType;
	private DHMParams dhmParams;
	private long magicId2;

	/**
	 * Returns the size of the data to be sent
	 */
	public int getSendableSize() {
		return CHALLENGE_SIZE;
	}
	
	/**
	 * Packages all the values into the packet
	 */
	public byte[] pack() {
		// If the parameters are longer than 768 bytes, arraycopy throws. If they are shorter, the
		// remaining bytes stay zero.
		byte[] data = new byte[CHALLENGE_SIZE];
		byte[] prime = null;
		int pointer = 0;
		ByteArrayUtils.dwordToBEBytes(magicId, data, pointer);
		pointer += ForthConstants.DWORD_SIZE;
		data[pointer++] = encryptionType;
		prime = dhmParams.toByteArray();
		System.arraycopy(prime, 0, data, pointer, prime.length);
		// the DHM parameters take up 768 bytes
		pointer += 768;
		// The trailing dword goes at offset 5 + 768 = 773.
		ByteArrayUtils.dwordToBEBytes(magicId2, data, pointer);
		return data;
	}

	/**
	 * Parses the input data and assigns it to the various data fields
	 */
	public void unpack(byte[] data) {
		// Input must be exactly 777 bytes, and null is rejected the same way.
		if (data == null || data.length != CHALLENGE_SIZE) {
			throw new IllegalArgumentException(Messages
					.getString("ForthChallenge.ExceptionArgumentWrongSize"));
		}
		int pointer = 0;
		magicId = ByteArrayUtils.dwordFromBEBytes(data, pointer);
		pointer += ForthConstants.DWORD_SIZE;
		encryptionType = data[pointer++];
		byte[] prime = new byte[768];
		// Offset CHALLENGE_INITIAL equals pointer at this point, which is 5.
		System.arraycopy(data, CHALLENGE_INITIAL, prime, 0, prime.length);
		pointer += prime.length;
		dhmParams = new DHMParams(prime);
		// The trailing magic is read from offset 773.
		magicId2 = ByteArrayUtils.dwordFromBEBytes(data, pointer);
	}
	
	public DHMParams getDhmParams() {
		return dhmParams;
	}
	public void setDhmParams(DHMParams dhmParams) {
		this.dhmParams = dhmParams;
	}
	public byte getEncryptionType() {
		return encryptionType;
	}
	public void setEncryptionType(byte encryptionType) {
		this.encryptionType = encryptionType;
	}
	public long getMagicId() {
		return magicId;
	}
	public void setMagicId(long magicId) {
		this.magicId = magicId;
	}
	public long getMagicId2() {
		return magicId2;
	}
	public void setMagicId2(long magicId2) {
		this.magicId2 = magicId2;
	}
}
