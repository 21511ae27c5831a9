package com.ibm.uk.greenock.ayudame.lib;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Random;

/**
 * <p>This is the <tt>DHM</tt> client that starts a Diffie-Hellman key
 * exchange and manages its results.
 * When instantiated, required data are created. After the 
 * instantiation, a client generates the 
 * key exchange parameters needed by peers by invoking 
 * <tt>getExchangeParams()</tt>.
 * The client then builds the key using the value
 * returned by the remote and its instance variable 'secret'.
 * </p>
 */
public final class DHMStarter {
    static String copyright(){ return "\n\nCopyright IBM Corp. 2007,2009.\n\n"; } //$NON-NLS-1$
    private BigInteger secret = null;
    private BigInteger publicValue = null;
    private BigInteger modulus = null;
    private BigInteger exchangeValue = null;
    private BigInteger peerValue = null;
    private BigInteger key = null;

    /**  Generate the data for a key exchange. */
    public DHMStarter(final int blockSize){
        Random rnd = new SecureRandom();

		// Secret of (blockSize/2)*8 bits. Example: blockSize 64 gives 256 bits.
		int expBits = (blockSize / 2) * 8;
		this.secret = BigInteger.probablePrime(expBits, rnd).abs();
		// y is a probable prime of blockSize-8 bits, so blockSize must be at least 10.
		expBits = blockSize - 8;
		this.publicValue = BigInteger.probablePrime(expBits, rnd).abs();
		// Modulus of blockSize*8 bits. Example: blockSize 64 gives 2048 bits.
		expBits = blockSize * 8;
		this.modulus = BigInteger.probablePrime(expBits, rnd).abs();
        this.modulus.setBit(0);

        //	Now fill in the exchange value - a "public" key to be shared 
		//	with other parties concerned with the same DH 
		//	negotiation.
		this.exchangeValue = DHM.transform(publicValue,modulus,secret);
    }

    /**
     * The primary use of the <tt>DHM</tt> will be to create a
     * <tt>DHMParams</tt> to send to a remote with which we wish to
     * do a key exchange.
     * @return a <tt>DHMParams</tt> for sending to a remote
     */
    public DHMParams getExchangeParams(){
		// Sends y, p and this side's y^secret mod p as r. The receiver answers with y^b mod p, and
		// both ends arrive at y^(secret*b) mod p.
		DHMParams params = new DHMParams();
		
		params.setY(this.publicValue);
		params.setP(this.modulus);
		params.setR(exchangeValue);
		
		return params;
	}
    
    /**
	 * Computes the shared key from the exchange result received from the remote.
     * @param bytes the byte array from the remote
     * @throws <tt>IllegalArgumentException</tt> if parameter <i>bytes</i> is null
     */
    public void computeKey(final byte[] bytes){
		if(bytes == null) 
			throw new IllegalArgumentException();
		
		// Expects the bigIntToBytes layout, as produced by DHMReceiver.getExchangeResult.
		this.peerValue = DHM.bytesToBigInt(bytes);
		// Each call replaces any earlier key.
		key = DHM.transform(peerValue,modulus,secret);
    }

    /**
     * Retrieve the key as a byte array.
     * @return the byte array representing the key
     */
    public byte[] getKeyBytes(){	
    	byte dhmKey[] = null;
    	byte byteKey[] = null;
    	int i;
    	int j;
    	
    	// Throws until computeKey has run.
    	if(key == null){
    		throw new IllegalStateException();
    	}
    	else{
    	    byteKey = key.toByteArray();
    	}
    	
    	dhmKey = new byte[DHMParams.BN_BYTES];
    	
    	// Same least-significant-byte-first layout as DHMReceiver, so both ends produce identical
    	// 256-byte arrays for the same key.
    	i = byteKey.length - 1;
    	j = 0;
    	
    	while((i >= 0) && (j < DHMParams.BN_BYTES)){
    		dhmKey[j] = byteKey[i];
    		j++;
    		i--;
    	}
    	
    	return dhmKey;
    }
}
