package com.ibm.uk.greenock.ayudame.crypto;

import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.MessageDigest;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.SecretKeySpec;

/**
 * Implementation of the block crypto using the AES algorithm.
 * This class uses the Java cryptography framework to implement AES.
 */
public class CipherAES implements CipherImplementation {

	protected Cipher aesCipherEncrypt;
	protected Cipher aesCipherDecrypt;
	protected SecretKey aesKey;
	protected MessageDigest hash;
	protected SecretKeyFactory aesKeyFactory;
	private static final Logger tracelog = Logger.getLogger(CipherAES.class.getName());
	
	/**
	 * @return The copyright notice.
	 */
	static String copyright() {
		return "\n\nCopyright Sample Vendor 2009.\n\n";
	}

	/**
	 * Initializes the needed crypto using the default JCE provider
	 * @throws CryptoProviderException If there is no provider able to provide an AES implementation
	 */
	public CipherAES() throws CryptoProviderException {
		try {
			// ECB with NoPadding encrypts each 16-byte block on its own, so input length must be a
			// multiple of 16 and output length equals input length.
			aesCipherEncrypt = Cipher.getInstance("AES/ECB/NoPadding");			
			aesCipherDecrypt = Cipher.getInstance("AES/ECB/NoPadding");
			aesKeyFactory = SecretKeyFactory.getInstance("AES");
			hash = MessageDigest.getInstance("SHA-1");	
		} catch (GeneralSecurityException e) {
			
			tracelog.log(Level.SEVERE, "Cannot get AES implementation from the registered crypto providers. Error:" , e);
			tracelog.log(Level.INFO, "List of registered crypto providers: " + CryptoUtils.getProviderList());
			throw new CryptoProviderException(e);
		}		
	}
		
	/**
	 * @see CipherImplementation#decrypt(byte[])
	 */
	public byte[] decrypt(byte[] bytes) {
		int outLen, finalOutLen;
		outLen = 0;
		finalOutLen = 0;	
		// NoPadding output is exactly as long as the input, so a buffer of the same size holds
		// both the update and doFinal output.
		byte[] resultBytes = new byte[bytes.length];
		
		try {
			outLen = aesCipherDecrypt.update(bytes, 0, bytes.length, resultBytes, 0);
			finalOutLen = aesCipherDecrypt.doFinal(resultBytes, outLen);
		} catch (GeneralSecurityException e) {
			tracelog.log(Level.SEVERE, "An error ocurred decrypting the data", e);
			// Callers get null on any cipher failure and must check for it.
			return null;
		}
		return resultBytes;
	}

	/**
	 * @see CipherImplementation#encrypt(byte[])
	 */
	public byte[] encrypt(byte[] bytes) {
		int outLen, finalOutLen;
		outLen = 0;
		finalOutLen = 0;	
		byte[] resultBytes = new byte[bytes.length];
		
		try {
			outLen = aesCipherEncrypt.update(bytes, 0, bytes.length, resultBytes, 0);
			finalOutLen = aesCipherEncrypt.doFinal(resultBytes, outLen);
		} catch (GeneralSecurityException e) {
			tracelog.log(Level.SEVERE, "An error ocurred encrypting the data", e);
			return null;
		}
		return resultBytes;
	}

	/**
	 * @see CipherImplementation#init(byte[])
	 */
	public boolean init(byte[] mhaBytes) {
		// Returns false after cleanup, since the hash is then null, and for null input.
		if (hash == null || mhaBytes==null) {
			return false;
		}
		
		// The AES key is the first 16 bytes of the SHA-1 digest, so this is AES-128. digest()
		// resets the hash, so init can be called again.
		hash.update(mhaBytes);
		byte[] hashBytes = hash.digest();
		SecretKeySpec key = new SecretKeySpec(hashBytes, 0, 16, "AES");
		// SecretKeySpec has its own copy of the key bytes, so clearing the digest leaves the key
		// intact.
		CryptoUtils.zeroizeByteArray(hashBytes);
		
		try {
			aesKey = aesKeyFactory.generateSecret(key);
			aesCipherEncrypt.init(Cipher.ENCRYPT_MODE, aesKey);
			aesCipherDecrypt.init(Cipher.DECRYPT_MODE, aesKey);
		} catch (GeneralSecurityException e) {
			tracelog.log(Level.SEVERE, "Failed to init crypto cyphers", e);
			return false;
		}
		return true;
	}
	
	/**
	 * @see CipherImplementation#cleanup()
	 */
	public void cleanup() {
		// After cleanup, init returns false, so the instance cannot be reinitialised.
		this.hash = null;
		this.aesCipherEncrypt = null;
		this.aesCipherDecrypt = null;
		this.zeroizeKey(aesKey);
		this.aesKey = null;
	}

	/**
	 * Zeroizes the given key
	 * @param key Key to zeroize
	 */
	protected void zeroizeKey(Key key) {
		// Nothing to do for the default provider
	}

}
