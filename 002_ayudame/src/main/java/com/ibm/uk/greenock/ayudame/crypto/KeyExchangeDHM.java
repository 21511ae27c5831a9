package com.ibm.uk.greenock.ayudame.crypto;

import com.ibm.uk.greenock.ayudame.lib.DHM;
import com.ibm.uk.greenock.ayudame.lib.DHMParams;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.KeyAgreement;
import javax.crypto.interfaces.DHPublicKey;
import javax.crypto.spec.DHParameterSpec;
import javax.crypto.spec.DHPublicKeySpec;

/**
 * Implementation of Diffie-Hellman key exchange using the standard JCE crypto.
 */
class KeyExchangeDHM implements KeyExchangeImplementation{

	/**
	 * Both sender and receiver roles share these fields; p is the modulus, g the generator and r
	 * this side's public value.
	 */
	protected KeyPairGenerator keyGenerator = null;
	protected KeyAgreement keyAgreement = null;
	protected KeyFactory keyFactory = null;
	protected KeyPair keyPair = null;
	protected BigInteger p, g, r;
	protected SecureRandom rndGenerator;
	private static final Logger tracelog = Logger.getLogger(KeyExchangeDHM.class.getName());
	
	
	/**
	 * @return The copyright notice.
	 */
	static String copyright() {
		return "\n\nCopyright Sample Vendor 2009.\n\n";
	}

	/**
	 * Creates a new KeyExchangeDHM object initializing the crypto objects needed
	 * @throws CryptoProviderException If there is no implementation for the key exhange algorithm
	 */
	public KeyExchangeDHM() throws CryptoProviderException {
		try 
		{
			keyGenerator = KeyPairGenerator.getInstance("DH");
			keyAgreement = KeyAgreement.getInstance("DH");
			keyFactory = KeyFactory.getInstance("DH");
			rndGenerator = new SecureRandom();
		} catch (NoSuchAlgorithmException e) {
			
			tracelog.log(Level.SEVERE, "Cannot get DHM implementation from the registered crypto providers. Error:", e);
			tracelog.log(Level.INFO, "List of registered crypto providers: " + CryptoUtils.getProviderList());
			throw new CryptoProviderException(e);
		}		
	}
	
	/**
	 * Initializes the DHM receiver from the parameters sent by the sender.
	 */
	@SuppressWarnings("boxing")
	public boolean initReceiver(DHMParams dhmParams) {
		// In DHMParams the Y field carries the generator g and R carries the sender's public
		// value.
		p = dhmParams.getP();
		g = dhmParams.getY();
		DHParameterSpec dhParamSpec = new DHParameterSpec(p, g);
		
		try {
			// The key pair is generated over the sender's p and g so both sides work in the same
			// group.
			keyGenerator.initialize(dhParamSpec);
		} catch (InvalidAlgorithmParameterException e2) {
			tracelog.log(Level.SEVERE, "Unable to complete DHM key exchange. Invalid parameters received", e2);			
			return false;
		}
		
		// Creates the public key, this is the R value that the receiver sents to the sender
		keyPair = keyGenerator.generateKeyPair(); 
		// This public value is what getExchangeResultBytes hands back for the sender.
		r = ((DHPublicKey) keyPair.getPublic()).getY();
		
		try {
			keyAgreement.init(keyPair.getPrivate());
		} catch (InvalidKeyException e) {
			tracelog.log(Level.SEVERE, "Unable to complete DHM key exchange. Invalid private key", e);
			return false;
		}
		
		// The sender's public value, placed in the same group as this side's key.
		DHPublicKeySpec pubKeySpec = new DHPublicKeySpec(dhmParams.getR(), p, g);
		
		PublicKey pubKey;
		try {
			pubKey = keyFactory.generatePublic(pubKeySpec);
		} catch (InvalidKeySpecException e1) {
			tracelog.log(Level.SEVERE, "Unable to complete DHM key exchange. Invalid public key specification", e1);			
			return false;
		}
		
		try {
			// True marks the last phase; with two parties this completes the agreement so
			// getKeyBytes can be called.
			keyAgreement.doPhase(pubKey, true);
		} catch (InvalidKeyException e) {
			tracelog.log(Level.SEVERE, "Unable to complete DHM key exchange. Invalid resulting key", e);
			return false;
		} catch(IllegalStateException e){
			tracelog.log(Level.SEVERE, "Unable to complete DHM key exchange. Illegal state", e);
			return false;
		}
		// No-op here; subclasses may override zeroizeKey.
		zeroizeKey(pubKey);
		return true;
	}
	
	/**
	 * The result of the DHM process if the current instance works as a receiver
	 * @return Result of the DHM process
	 */
	public byte[] getExchangeResultBytes() {
		// The receiver's public value; the sender feeds these bytes to processPublicResult.
		return DHM.bigIntToBytes(r);
	}

	/**
	 * Initialises this crypto object so it can be used as a sender of DHM data (G, P and result)
	 * @return True if the initialisation has ended successfully
	 */
	@SuppressWarnings("boxing")
	public boolean initSender() {
		// Each call makes a fresh 1024-bit probable prime with generator 2.
		p = BigInteger.probablePrime(1024, rndGenerator);
		g = BigInteger.valueOf(2);
		
		DHParameterSpec dhParamSpec = new DHParameterSpec(p, g);		
		try {
			keyGenerator.initialize(dhParamSpec, rndGenerator);
		} catch (InvalidAlgorithmParameterException e2) {
			tracelog.log(Level.SEVERE, "Unable to create DHM key exchange. Invalid generated parameters", e2);
			return false;
		}
		
		keyPair = keyGenerator.generateKeyPair(); 
		r = ((DHPublicKey) keyPair.getPublic()).getY();
		
		try {
			keyAgreement.init(keyPair.getPrivate());
		} catch (InvalidKeyException e) {
			tracelog.log(Level.SEVERE, "Unable to create DHM key exchange. Invalid generated private key", e);
			return false;
		}
		return true;		
	}

	/**
	 * Retrieves the parameters for the key exchange
	 * @return Key exchange parameters
	 */
	public DHMParams getPublicParams() {
		// Y carries g, matching how initReceiver reads the parameters.
		DHMParams dhmParams = new DHMParams();
		dhmParams.setP(p);
		dhmParams.setR(r);
		dhmParams.setY(g);
		return dhmParams;
	}

	/**
	 * Processes the public algorithm result data
	 * @param publicResultBytes Public result of the DHM algorithm
	 * @return If the data is correctly processed
	 */
	public boolean processPublicResult(byte[] publicResultBytes) {

		// Sender side only: initSender must have run so p, g and the key agreement are set.
		BigInteger publicResult = DHM.bytesToBigInt(publicResultBytes);
		DHPublicKeySpec pubKeySpec = new DHPublicKeySpec(publicResult, p, g);
		PublicKey pubKey;
		try {
			pubKey = keyFactory.generatePublic(pubKeySpec);
		} catch (InvalidKeySpecException e1) {
			tracelog.log(Level.SEVERE, "Unable to complete DHM key exchange. Invalid public parameter received", e1);			
			return false;
		}
		
		try {
			keyAgreement.doPhase(pubKey, true);
		} catch (InvalidKeyException e) {
			tracelog.log(Level.SEVERE, "Unable to complete DHM key exchange. Invalid resulting key", e);
			return false;
		} catch(IllegalStateException e){
			tracelog.log(Level.SEVERE, "Unable to complete DHM key exchange. Illegal state", e);
			return false;
		}
		zeroizeKey(pubKey);
		return true;
	}

	/**
	 * Retrieves the key generated by the DHM algorithm
	 * @return The key generated by the DHM algorithm in bytes
	 */
	public byte[] getKeyBytes() {
		// Valid only after doPhase in initReceiver or processPublicResult. The agreement resets
		// after generating the secret, so fetch it once per exchange.
		return keyAgreement.generateSecret();
	}
	
	/**
	 * Cleans the internal data used in the key exchange
	 */
	public void cleanup() {
		keyGenerator = null;
		keyAgreement = null;
		keyFactory = null;
		if(keyPair!=null){			
			zeroizeKey(keyPair.getPrivate());
			zeroizeKey(keyPair.getPublic());
			keyPair = null;
		}
		if(p!=null) p.and(BigInteger.ZERO);
		if(g!=null) g.and(BigInteger.ZERO);
		if(r!=null) r.and(BigInteger.ZERO);
		// After cleanup every field is null, so the instance cannot start another exchange.
		p = null;
		g = null;
		r = null;
		rndGenerator = null;
	}

	/**
	 * Zeroizes a given key
	 * @param key Key to zeroize
	 */
	protected void zeroizeKey(Key key)
	{
		// Nothing
	}
}
