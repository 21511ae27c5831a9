package com.ibm.uk.greenock.ayudame.lib;

import com.ibm.uk.greenock.ayudame.app.Messages;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Random;

/**
 *
 * Represents the compter that responds to a request to exchange the keys.
 *
 *
 */
public final class DHMReceiver {
    private BigInteger secret = null;
    private BigInteger generator = null;
    private BigInteger prime = null;
    private BigInteger exchangeResult = null;
    private BigInteger peerResult = null;
    private BigInteger sharedKey = null;
    private int        size;

    /**
    * Create new DHMReceiver with the values received using the DHM exchange
    * request from the DHMStarter side
    */
    public DHMReceiver(DHMParams interchangeParams, int encKeyLen) {
        // A null parameter set is rejected before anything else is touched.
        if (interchangeParams == null)
            throw new IllegalArgumentException();

        Random random = new SecureRandom();
        interchangeParams.toSize(encKeyLen);
        // size only ever holds 24 or 64.
        if (encKeyLen < 24) {
            size = 24;
        }
        else {
            size = 64;
        }
        // Bit length is encKeyLen / 2 * 8 with integer division first, so 33 gives 16 * 8 = 128
        // bits. An encKeyLen below 2 gives a length under 2, and probablePrime throws
        // ArithmeticException.
        secret = BigInteger.probablePrime(encKeyLen / 2 * 8, random).abs();
        generator = interchangeParams.getY();
        prime = interchangeParams.getP();

        // A zero or negative P or Y is refused, so the transform never runs with them.
        if (prime.compareTo(BigInteger.ZERO) > 0 && generator.compareTo(BigInteger.ZERO) > 0) {
            // This is this side's public value, returned to the starter so it can derive the same
            // key.
            exchangeResult = DHM.transform(generator, prime, secret);
            peerResult = interchangeParams.getR();
            // The key is derived here, so getKeyBytes works as soon as the constructor returns.
            computeKey();
        }
        else
            throw new IllegalArgumentException(Messages.getString("DHMReceiver.ExceptionExchangeParametersNegative")); /*$NON-NLS-1$*/
    }

    /**
    * @return the exchange result as byte[]
    */
    public byte[] getExchangeResult() {
        return DHM.bigIntToBytes(exchangeResult);
    }

    /**
    * @return the key as byte[]
    */
    public byte[] getKeyBytes() {
        if( sharedKey == null )
            throw new IllegalStateException();
        byte[] tempKeyBytes = sharedKey.toByteArray();
        // The result is always 256 bytes, least significant first and zero-padded: toByteArray
        // {0x01, 0x02} becomes {0x02, 0x01, 0, 0, ...}. A leading zero sign byte lands in the
        // padding.
        byte[] keyBytes = new byte[ 256 ];

        // Copy the key bytes in reverse order, at most 256 of them.
        int k=0;
        int m=tempKeyBytes.length-1;
        while( m >= 0 && k < 256 ) {
            keyBytes[k] = tempKeyBytes[m];
            m--;
            k++;
        }
        return keyBytes;
    }

    /**
    * Compute the key to be used for encyption for transmission of sensitive data.
    * @throws IllegalStateException thrown if the peer result is not set
    */
    private void computeKey() {

        // peerResult comes from getR() of the received parameters.
        if (peerResult == null)
            throw new IllegalStateException();

        sharedKey = DHM.transform(peerResult, prime, secret);

    }

    /**
    * Returns the shared generator in bytes
    */
    public byte[] getYBytes() {

        return DHM.bigIntToBytes(generator);

    }

    public byte[] getPBytes() {

        return DHM.bigIntToBytes(prime);

    }

}
