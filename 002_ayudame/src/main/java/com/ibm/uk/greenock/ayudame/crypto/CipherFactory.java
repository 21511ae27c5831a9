package com.ibm.uk.greenock.ayudame.crypto;

/**
 * Factory class to generate instances of CipherImplementation
 * depending on the used crypto algorithm
 */
public class CipherFactory {

	/**
	 * @return The copyright notice.
	 */
	static String copyright() {
		return "\n\nCopyright Sample Vendor 2009.\n\n";
	}

	/**
	 * MARS cipher
	 */
	public static final int MARS = 1;
	
	/**
	 * AES cipher
	 */
	public static final int AES = 2;
	
	/**
	 * AES cipher using the FIPS JCE provider
	 */
	public static final int AES_FIPS = 3;
	
	/**
	 * Static factory, so empty private constructor
	 */
	private CipherFactory() {	
	}
	
	/**
	 * Creates the Cypher implementation class for the given algorithm
	 * @param alg Algorithm to use. One of the values CipherFactory.AES, CipherFactory.AES_FIPS or CipherFactory.MARS 
	 * @return Created implementation class, or null for an unknown algorithm
	 * @throws CryptoProviderException if the implementation depends on a JCE crypto provider and there isn't 
	 * 		any available for the implementation. 
	 */
	public static CipherImplementation getImplementation(int alg) throws CryptoProviderException {
		// An unknown value returns null rather than throwing, so callers must check. Only the AES
		// variants can throw CryptoProviderException.
		CipherImplementation ret = null;
		switch (alg) 
		{
		case MARS:
			ret = new CipherMARS();
			break;
		case AES:
			ret = new CipherAES();
			break;
		case AES_FIPS:
			ret = new CipherAESFIPS();
			break;
		default:
			break;
		}
		return ret;
	}
	
}
