package com.ibm.uk.greenock.ayudame.lib;

import com.ibm.uk.greenock.ayudame.app.Messages;

import java.math.BigInteger;

/**
 * Holds y, p and r, the DHM parameters. Each is 256 bytes on the wire, so the block is 768 bytes
 * in y, p, r order.
 */
public final class DHMParams {
	
	public static final int BN_BLOCKS = 64;
	public static final int BN_BLK_BYTES = 4;
	public static final int BN_BYTES = BN_BLOCKS * BN_BLK_BYTES;
	
	public static final int DHM_GROUP_1 = 24;
	public static final int DHM_GROUP_2 = 32;
	public static final int DHM_GROUP_5 = 48;
	public static final int DHM_BLOCKS = 64;
	public static final int DHM_BYTES = DHM_BLOCKS * BN_BLK_BYTES;
	public static final int SIZE = DHM_BYTES * 3;

	
	private BigInteger y = null;
	private BigInteger p = null;
	private BigInteger r = null;
	
	/* byte arrays are 0 padded to BN_BLOCKS * BN_BLK_BYTES */
	byte[] yBytes;
	byte[] pBytes;
	byte[] rBytes;
	
	public DHMParams(){}

	/**
	 * Constructor for DHM parameter block. DHM params in arrays are represented as
	 * 4 byte blocks, lowest order block first, with zero padding to BN_BLOCKS. 
	 */	
	public DHMParams(byte[] source) {
		
		//Initialise byte arrays
		yBytes = new byte[DHM_BYTES];
		pBytes = new byte[DHM_BYTES];
		rBytes = new byte[DHM_BYTES];		
		
		// The arrays are allocated before this check, so a wrong-sized source throws with nothing
		// copied.
		if(source.length != SIZE) {
			throw new IllegalArgumentException(Messages.getString("DHMParams.ExceptionByteArrayWrongSize")); //$NON-NLS-1$
		}
		
		//Move source into dhmParams, in a format appropriate for the BN library.
		
		for(int i=0; i< DHM_BYTES; i++) {
			yBytes[i] = source[i];
			pBytes[i] = source[i+DHM_BYTES];
			rBytes[i] = source[i+DHM_BYTES+DHM_BYTES];			
		}
		
		// Set known y p and r values.
		y = DHM.bytesToBigInt(yBytes);
		p = DHM.bytesToBigInt(pBytes);
		r = DHM.bytesToBigInt(rBytes);		
	}
	
	/**
	 * Set the array bytes beyond the given number of blocks to zero.
	 * @param size number of 4 byte blocks to keep
	 */
	public void toSize(int size) {
		// Example: toSize(32) zeroes bytes 128 to 255, keeping 32 blocks, which is the size of
		// DHM_GROUP_2. Sizes above 64 change nothing.
		yBytes = getYBytes();
		pBytes = getPBytes();
		rBytes = getRBytes();
		for(int i=size*4; i< DHM_BYTES ; i++) {
			yBytes[i] = (byte) 0;
			pBytes[i] = (byte) 0;
			rBytes[i] = (byte) 0;
		}
		// Set known y p and r values.
		y = DHM.bytesToBigInt(yBytes);
		p = DHM.bytesToBigInt(pBytes);
		r = DHM.bytesToBigInt(rBytes);
	}	
	
	public byte[] toByteArray() {
		// The literal 768 equals SIZE. The output is built from the BigIntegers, so setP, setR and
		// setY values appear here even though the stored byte arrays are not updated.
		byte[] out = new byte[768];
		byte[] p = this.getPBytes();
		byte[] r = this.getRBytes();
		byte[] y = this.getYBytes();
				
		for(int i=0; i<DHM_BYTES; i++) {
			out[i] = y[i];
			out[i+DHM_BYTES] = p[i];
			out[i+DHM_BYTES+DHM_BYTES] = r[i];
		}
		
		return out;
	}

	public BigInteger getP() {
		return p;
	}
	
	public byte[] getPBytes() {
		return DHM.bigIntToBytes(p);
	}

	/**
	 * Changes only the BigInteger. pBytes keeps its old contents until toSize rebuilds the arrays
	 * from the BigIntegers.
	 */
	public void setP(BigInteger p) {
		if(p == null) {
			throw new IllegalArgumentException();
		}
		this.p = p;
	}

	public BigInteger getR() {
		return r;
	}
	
	public byte[] getRBytes() {
		return DHM.bigIntToBytes(r);
	}
	
	public void setR(BigInteger r) {
		if(r == null) {
			throw new IllegalArgumentException();
		}
		this.r = r;
	}

	public BigInteger getY() {
		return y;
	}
	
	public byte[] getYBytes() {
		return DHM.bigIntToBytes(y);
	}

	public void setY(BigInteger y) {
		if(y == null) {
			throw new IllegalArgumentException();
		}
		this.y = y;
	}
}
