package com.ibm.uk.greenock.ayudame.crypto;

import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.MessageDigest;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;

/**
 * Implementation of the block crypto using the AES algorithm
 * This implementation forces the FIPS provider
 */
public class CipherAESFIPS extends CipherAES{

	private static final Logger tracelog = Logger.getLogger(CipherAESFIPS.class.getName());
	
	/**
	 * @return The copyright notice.
	 */
	static String copyright() {
		return "\n\nCopyright Sample Vendor 2009.\n\n";
	}

	/**
	 * Intialises the needed crypto using teh FIPS provider 
	 * @throws CryptoProviderException If tehre is any problem getting the needed crypto.
	 */
	public CipherAESFIPS() throws CryptoProviderException
	{
		try {
			// The parent constructor has already run with the default provider, so it must succeed
			// too; these objects then replace its ones. A missing provider is a
			// GeneralSecurityException and becomes CryptoProviderException.
			aesCipherEncrypt = Cipher.getInstance("AES/ECB/NoPadding", "IBMJCEFIPS");			
			aesCipherDecrypt = Cipher.getInstance("AES/ECB/NoPadding", "IBMJCEFIPS"); 
			aesKeyFactory = SecretKeyFactory.getInstance("AES", "IBMJCEFIPS");
			hash = MessageDigest.getInstance("SHA-1", "IBMJCEFIPS");
			
			tracelog.log(Level.INFO, "Initialized FIPS provider for AES encryption");
			
		} catch (GeneralSecurityException e) {
			
			tracelog.log(Level.SEVERE, "Cannot get AES implementation from the FIPS crypto provider. Error:", e);		
			tracelog.log(Level.INFO, "List of registered crypto providers: " + CryptoUtils.getProviderList());
			throw new CryptoProviderException(e);
		}		
	}

	/**
	 * Zeroizes the AES secret key by using the zeroize method of the FIPS JCE provider key class
	 * @see CipherAES#zeroizeKey(java.security.Key)
	 */
	protected void zeroizeKey(Key key) {
		
		try {
			// The key class is loaded by name, so this compiles and runs without the provider
			// classes; any failure only logs a warning.
			Class solidSecretKeyClass = Class.forName("com.ibm.crypto.fips.provider.AESSecretKey");
			if (solidSecretKeyClass.isInstance(key)) {
				// Keys from any other class are left as they are; null arguments call the
				// no-argument method.
				solidSecretKeyClass.getMethod("zeroize", null).invoke(key, null);
				tracelog.log(Level.INFO, "FIPS AES key zeroized");
			}
			else {
				tracelog.log(Level.WARNING, "The AES key class doesn't match the required type to zeroize");
			}
		} catch (Exception e) {
			tracelog.log(Level.WARNING, "Unable to zeroize the AES keys using the FIPS provider classes", e);
		} 
	}

}
