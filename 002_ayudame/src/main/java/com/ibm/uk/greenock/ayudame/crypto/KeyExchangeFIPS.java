/*
 * Performs a Diffie-Hellman key exchange on top of KeyExchangeDHM, drawing every primitive from
 * the FIPS provider instead of the default one. The constructor fills the inherited generator,
 * agreement, factory and random fields, so construction fails with CryptoProviderException if that
 * provider is absent. zeroizeKey overrides the parent's key wiping by calling the provider's own
 * zeroize method through reflection.
 */
package com.ibm.uk.greenock.ayudame.crypto;

import java.lang.reflect.Method;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.KeyAgreement;

/**
 * Implements a DHM key exchange using the FIPS crypto provider.
 */
class KeyExchangeFIPS extends KeyExchangeDHM {

	private static final Logger tracelog = Logger
			.getLogger(KeyExchangeFIPS.class.getName());

	static String copyright() {
		return "\n\nCopyright Example Vendor 2009.\n\n";
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.ibm.uk.greenock.ayudame.crypto.KeyExchangeDHM#KeyExchangeDHM()
	 */
	public KeyExchangeFIPS() throws CryptoProviderException {

		try {
			// All four lookups name the same provider, so a key made by keyGenerator is always of
			// that provider's DH key classes, which is what zeroizeKey then tests for.
			keyGenerator = KeyPairGenerator.getInstance("DH", "IBMJCEFIPS");
			keyAgreement = KeyAgreement.getInstance("DH", "IBMJCEFIPS");
			keyFactory = KeyFactory.getInstance("DH", "IBMJCEFIPS");
			rndGenerator = SecureRandom.getInstance("IBMSecureRandom",
					"IBMJCEFIPS");
			tracelog.log(Level.INFO, "Initialized FIPS provider for DHM key exchange");
		}
		catch (GeneralSecurityException e) {
			tracelog.log(Level.SEVERE,
					"Cannot get Key Exchange implementation from the FIPS crypto provider. Error:",
					e);
			// The provider list is logged so a missing or misnamed provider can be seen from the
			// trace before the exception reaches the caller.
			tracelog.log(Level.INFO,
					"List of registered crypto providers: " + CryptoUtils.getProviderList());
			throw new CryptoProviderException(e);
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.ibm.uk.greenock.ayudame.crypto.KeyExchangeDHM#zeroizeKey(java.security.Key)
	 */
	protected void zeroizeKey(Key key) {
		Class clazz;

		try {
			// Classes are looked up by name at run time, so this class compiles and loads without
			// the provider on the classpath. The public key class is tried first, then the private
			// key class, leaving clazz as the matching class so zeroize is found on the right
			// type. Any failure, including a missing class, is only logged.
			clazz = Class.forName("com.ibm.crypto.fips.provider.DHPublicKey");
			if (!clazz.isInstance(key)) {

				clazz = Class
						.forName("com.ibm.crypto.fips.provider.DHPrivateKey");
				if (!clazz.isInstance(key)) {
					tracelog.log(Level.WARNING, "The DHM key class doesn't match the required type to zeroize");
					return;
				}
			}

			Method zeroizeMethod = clazz.getMethod("zeroize", null);
			zeroizeMethod.invoke(key, null);
			tracelog.log(Level.INFO, "FIPS DHM key zeroized");
		}
		catch (Exception e) {
			tracelog.log(Level.WARNING, "Unable to zeroize the DHM keys using the FIPS provider classes", e);
		}
	}

}
