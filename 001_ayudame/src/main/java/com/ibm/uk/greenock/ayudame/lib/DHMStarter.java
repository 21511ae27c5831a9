package com.ibm.uk.greenock.ayudame.lib;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Random;

/**
 * Starts the key exchange and computes the shared key.
 */
public final class DHMStarter {
    private BigInteger secret = null;
    private BigInteger generator = null;
    private BigInteger prime = null;
    private BigInteger exchangeResult  = null;
    private BigInteger peerResult      = null;
    private BigInteger sharedKey       = null;
    private int        size;

    /**
      *  * User passes in a key length preference or the default value is used.
     */
    public DHMStarter( int encKeyLen ) {
        if( encKeyLen < 24 ) {
            size = 24;
        }
        else {
            size = 64;
        }

        Random random = new SecureRandom();
        //A randomly generated system unique secret
        secret = BigInteger.probablePrime( encKeyLen / 2 * 8, random).abs();
        //A shared generator
        generator = BigInteger.probablePrime( encKeyLen - 8, random).abs();

        //A shared prime number that is greater than the generator in length
        prime = BigInteger.probablePrime( encKeyLen * 8, random).abs();
        prime.setBit(0);

        //The result sent to the peer
        exchangeResult = DHM.transform(generator, prime, secret);

    }

    /**
     * Bundles the generator (Y), the prime (P) and this side's result (R). DHMReceiver reads them
     * back with getY, getP and getR.
     */
    public DHMParams getExchangeParams() {

        DHMParams exchangeParams = new DHMParams();
        exchangeParams.setY( generator );
        exchangeParams.setP( prime );
        exchangeParams.setR( exchangeResult );
        return exchangeParams;

    }

    /**
     *  * Compute the shared key from the peer's exchange result
     * @param peerResult the peer exchange result
     * @throws IllegalArgumentException thrown on null argument
     */
    public void computeKey( byte[] peerResult ){

        // May be called again; each call replaces the shared key.
        if( peerResult == null )
            throw new IllegalArgumentException();

        this.peerResult = DHM.bytesToBigInt( peerResult );
        sharedKey       = DHM.transform( this.peerResult, prime, secret );
    }

    /**
     * Uses the same byte layout as DHMReceiver.getKeyBytes, so both ends get identical 256-byte
     * arrays for the same shared key.
     */
    public byte[] getKeyBytes() {
        if( sharedKey == null )
            throw new IllegalStateException();
        byte[] tempKeyBytes = sharedKey.toByteArray();
        byte[] keyBytes = new byte[256];

        int k=0;
        int m=tempKeyBytes.length-1;
        while (m >= 0 && k < 256) {
            keyBytes[k] = tempKeyBytes[m];
            m--;
            k++;
        }
        return keyBytes;
    }

}
