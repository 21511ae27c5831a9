package com.ibm.uk.greenock.ayudame.lib;

import com.ibm.uk.greenock.ayudame.app.Messages;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Random;

/**
 * The answering side. It picks its own secret, then derives both its exchange result and the
 * shared key while it is being constructed.
 */
public final class DHMReceiver {
    static String copyright(){ return "\n\nCopyright IBM Corp. 2007,2009.\n\n"; } //$NON-NLS-1$
    private BigInteger secret = null;
    private BigInteger publicValue = null;
    private BigInteger modulus = null;
    private BigInteger exchangeValue = null;
    private BigInteger peerValue = null;
    private BigInteger key = null;

    public DHMReceiver(final DHMParams dhmParams, final int blockSize){
    	Random rnd = new SecureRandom();
		
		if(dhmParams == null)
			throw new IllegalArgumentException();
		
		// Mutates the caller's dhmParams: y, p and r are truncated to blockSize words before they
		// are read.
		dhmParams.toSize(blockSize);
		
		// Secret size in bits. Example: blockSize 64 gives a 256-bit prime. blockSize must be at
		// least 2, or probablePrime throws.
		int exp = (blockSize / 2) * 8;
		this.secret = BigInteger.probablePrime(exp, rnd).abs();
			
		this.publicValue = dhmParams.getY();
		this.modulus = dhmParams.getP();
		
    	// bytesToBigInt never yields negatives, so in practice this rejects a zero p or y.
    	if(modulus.compareTo(BigInteger.ZERO) <= 0 || publicValue.compareTo(BigInteger.ZERO) <= 0){
	    	throw new IllegalArgumentException(Messages.getString("DHMReceiver.ExceptionExchangeParametersNegative"));
	    }
	    
    	// y^secret mod p is the value returned to the starter.
    	this.exchangeValue = DHM.transform(publicValue,modulus,secret);
		
		// r carries the starter's y^a mod p. Raising it to this secret gives y^(a*secret) mod p,
		// the same key the starter computes.
		this.peerValue	 = dhmParams.getR();
		
		computeKey();
	}

    /**
     * The primary use of the <tt>DHMReceiver</tt> will be to create a
     * result to return to the corresponding <tt>DHMStarter</tt>.
     * This method returns the exchange value as a byte array.
     * @return the exchange value as a byte array of length 256
     */
    public byte[] getExchangeResult(){ 
    	return DHM.bigIntToBytes(exchangeValue); 
    }

    /**
     * The shared key information is returned as a byte array.
     * The number of bits returned is fixed at 2048.
     * @return the key as a byte array 256 bytes long
     */
    public byte[] getKeyBytes(){
    	byte dhmKey[] = null;
    	byte byteKey[] = null;
    	int i;
    	int j;
    	
    	// The constructor sets the key, so this only fails if construction did not finish.
    	if(key == null){
    		throw new IllegalStateException();
    	}
    	else{
    	    byteKey = key.toByteArray();
    	}
    	
    	dhmKey = new byte[DHMParams.BN_BYTES];
    	
    	// Reverses toByteArray byte by byte, giving least significant byte first rather than the
    	// grouped layout. Example: key 0x0102 gives 02 01 00 ... Keys longer than 256 bytes keep
    	// their low bytes.
    	i = byteKey.length - 1;
    	j = 0;
    	
    	while((i >= 0) && (j < DHMParams.BN_BYTES)){
    		dhmKey[j] = byteKey[i];
    		j++;
    		i--;
    	}
    	return dhmKey;
    }

    private void computeKey(){
    	if(peerValue == null){
    		throw new IllegalStateException();
    	}
    	else{
    		key = DHM.transform(peerValue, modulus, secret);
    	}
    }
    
    /**
     * This method returns the exchange parameter <i>y</i> received in the
     * <tt>DHMParams</tt> as a byte array.
     * @return the public value as a byte array of length 256
     */
    public byte[] getYBytes(){ 
        return DHM.bigIntToBytes(publicValue); 
    }
    
    /**
     * Get the prime value for this <tt>DHMReceiver</tt> instance.
     * @return the a byte array holding the prime value for this <tt>DHMReceiver</tt> instance.
     */
    public byte[] getPBytes(){
    	return DHM.bigIntToBytes(this.modulus);
    }
}
