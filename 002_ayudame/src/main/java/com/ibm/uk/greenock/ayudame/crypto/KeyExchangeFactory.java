/*
 * Maps an integer type code to a new KeyExchangeImplementation, so callers choose the exchange
 * variant without naming its class.
 */
package com.ibm.uk.greenock.ayudame.crypto;

public class KeyExchangeFactory {
	
	public static final int FORTH_DHM   = 1;
	public static final int DHM         = 2;
	public static final int DHM_FIPS    = 3;

	static String copyright() {
		return "\n\nCopyright Example Vendor 2009.\n\n";
	}

	private KeyExchangeFactory() {}
	
	public static KeyExchangeImplementation getImplementation(int type) throws CryptoProviderException {
		
		KeyExchangeImplementation impl = null;
		
		switch (type) {
		case FORTH_DHM:
			impl = new KeyExchangeForthDHM();
			break;
			
		case DHM:
			impl = new KeyExchangeDHM();
			break;
			
		case DHM_FIPS:
			impl = new KeyExchangeFIPS();
			break;
		}
		
		// An unknown type code matches no case and yields null, not an exception.
		return impl;
	}
}
