package com.ibm.uk.greenock.ayudame.lib;

import com.ibm.uk.greenock.ayudame.app.Messages;

import java.math.BigInteger;

/**
 * DHMParams specifies a set of parameters required by two clients to determine
 * a shared key.
 *
 */
public final class DHMParams {
    static String copyright(){ return "\n\nCopyright IBM Corp. 2007,2009.\n\n"; } //$NON-NLS-1$

	public static final int BN_BLOCKS = 64;
	public static final int BN_BLK_BYTES = 4;
	/**
	 * 64 blocks of 4 bytes. The grouped layout in DHM moves whole 4-byte groups, so this must stay
	 * a multiple of 4.
	 */
	public static final int BN_BYTES = 256;
	public static final int DHM_BLOCKS = 64;
	public static final int DHM_BYTES = 256;
    /**
     * 3 * 256 = 768 bytes, with y at offset 0, p at 256 and r at 512.
     */
    public static final int SIZE = DHM_BYTES * 3; // room for one each of Y, P, and R
    public static final int DHM_GROUP_1 = 24;
    public static final int DHM_GROUP_2 = 32;
    public static final int DHM_GROUP_5 = 48;
    /**
     * These stay null until a setter or the byte constructor fills them. The byte getters throw
     * IllegalArgumentException while they are null.
     */
    private BigInteger publicValue = null;
    private BigInteger modulus = null;
    private BigInteger generator = null;

    /**
     * Working copies used by the byte constructor and toSize. The public byte getters always
     * rebuild from the BigIntegers instead.
     */
    byte[] yBytes;
    byte[] pBytes;
    byte[] rBytes;

    /** return an empty <tt>DHMParams</tt> */
    public DHMParams(){
    	// Intentionally blank
    }

    /**
     * <p>Initialize a <tt>DHMParams</tt> by copying values out of a byte array.
     * The idea is that after a <tt>DHMParams</tt> has been initialized from
     * some local data a second <tt>DHMParams</tt> can be built by copying the
     * shared key exchange parameters from the other end of a connection.
     * </p>
     * <p>
     * The byte array length must meet the value specified by
     * <tt>SIZE</tt>.
     * </p>
     * <p>
     * The bytes which make up each <tt>BigInteger</tt> are stored LSB first.
     * </p>
     * @param bytes The byte array from which to create <tt>DHMParams</tt>
     * @throws <tt>IllegalArgumentException</tt> if the byte array is of the
     * wrong length.
     */
    public DHMParams(byte[] bytes){
    	
    	/* Set up the byte array */
    	int i;
    	yBytes = new byte[DHMParams.BN_BYTES];
    	pBytes = new byte[DHMParams.BN_BYTES];
    	rBytes = new byte[DHMParams.BN_BYTES];
    	

    	// Only exactly 768 bytes are accepted. A null array fails on .length before this check.
    	if((bytes.length != DHMParams.SIZE)){
    		throw new IllegalArgumentException(Messages.getString("DHMParams.ExceptionByteArrayWrongSize")); //$NON-NLS-1$
    	}

    	/* Extract relevant values from byte array */
    	for(i = 0;i < DHMParams.BN_BYTES;i++){

    		// Same offsets that toByteArray writes, so the two are inverses.
    		yBytes[i] = bytes[i                      ];
    		pBytes[i] = bytes[i + DHMParams.DHM_BYTES  ];
    		rBytes[i] = bytes[i + DHMParams.DHM_BYTES * 2];
    	}
    	publicValue = DHM.bytesToBigInt(yBytes);
    	modulus = DHM.bytesToBigInt(pBytes);
    	generator = DHM.bytesToBigInt(rBytes);
    }
    
    
    /**
     * Repack a <tt>DHMParams</tt> so that the BigIntegers are constrained to the
     * given size.
     * @param blockSize the desired size in words
     */
    public  void toSize(final int blockSize){
    	// Requires all three values to be set.
    	yBytes = getYBytes();
    	pBytes = getPBytes();
    	rBytes = getRBytes();
    	// The layout stores the least significant word first, so zeroing from blockSize*4 keeps
    	// the low blockSize words. Example: blockSize 32 keeps 128 bytes, which reduces each value
    	// mod 2^1024. blockSize 64 or more changes nothing, and a negative blockSize indexes out
    	// of bounds.
    	for(int i = blockSize * DHMParams.BN_BLK_BYTES;i < DHMParams.BN_BYTES;i++){
    		yBytes[i] = 0;
    		pBytes[i] = 0;
    		rBytes[i] = 0;
    	}
    	// Rebuilt so that getY, getP and getR see the truncated values.
    	publicValue = DHM.bytesToBigInt(yBytes);
    	modulus = DHM.bytesToBigInt(pBytes);
    	generator = DHM.bytesToBigInt(rBytes);
    }
   
    
    /**
     * Convert the <tt>DHMParams</tt> into a single byte array.
     * @return a byte array with 768 bytes, 256 for each of the three
     * values held by <tt>DHMParams</tt>; <tt>y</tt>, <tt>p</tt>, and <tt>r</tt>.
     */
    public byte[] toByteArray(){
    	byte[] bytes = new byte[DHMParams.SIZE];
    	byte[] pBytes = getPBytes();
    	byte[] rBytes = getRBytes();
    	byte[] yBytes = getYBytes();
    	int i;

    	for(i = 0;i < DHMParams.DHM_BYTES;i++){
    		bytes[i                          ] = yBytes[i];
    		bytes[i + DHMParams.DHM_BYTES    ] = pBytes[i];
    		bytes[i + DHMParams.DHM_BYTES * 2] = rBytes[i];
    	}

    	return bytes;
    }

    /**
     * Get the modulus of the exchange (p)
     * @return the prime value used in the exchange
     */
    public BigInteger getP(){ 
    	return modulus; 
    }
    
    /**
     * Get the byte array representation of <i>p</i>
     * @return the byte array
     */
    public byte[] getPBytes(){
    	return DHM.bigIntToBytes(modulus);
    }

    /**
     * Set the <i>p</i> parameter
     * @param p the parameter value
     */
    public void setP(final BigInteger p){
    	// Setters reject null, so a value once set cannot be cleared.
    	if(p == null) throw new IllegalArgumentException();
    	this.modulus = p;
    }


    /**
     * Get the exchange result (r) 
     * @return the exchange result
     */
    public BigInteger getR(){ return generator; }
    
    
    /**
     * Get the byte array representation of <i>r</i>
     * @return the byte array representation of <i>r</i>
     */
    public byte[] getRBytes(){
    	return DHM.bigIntToBytes(generator);
    }

    /**
     * Set the <i>r</i> parameter
     * @param r the parameter value
     */
    public void setR(final BigInteger r){
    	if(r == null) throw new IllegalArgumentException();
    	this.generator = r;
    }


    /**
     * Get the exchange parameter (y) 
     * @return the exchange parameter
     */
    public BigInteger getY(){
    		return publicValue; 
    }
    
    
    /**
     * Get the byte array representation of y
     * @return the byte array representation of y
     */
    public byte[] getYBytes(){
    	return DHM.bigIntToBytes(this.publicValue);
    }

 
    /**
     * Set the <i>y</i> parameter
     * @param y the parameter value
     */
    public void setY(final BigInteger y){
    	if(y == null) throw new IllegalArgumentException();
    	this.publicValue = y;
    }
}
