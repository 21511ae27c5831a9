package com.ibm.uk.greenock.ayudame.crypto;

import java.security.Provider;
import java.security.Security;

/**
 * Utility class with different crypto functions
 */
public class CryptoUtils {

	/**
	 * @return The copyright notice.
	 */
	 static String copyright() {
		return "\n\nCopyright Sample Vendor 2009.\n\n";
	 }

	/**
	 * Zeroizes a given byte array.
	 * Convenience method for clearing crypto buffers and general buffers
	 * 
	 * @param byteArray Array that will be zeroized
	 */
	public static void zeroizeByteArray(byte[] byteArray) {
		
		// Null is a no-op.
		if (byteArray==null) {
			return;
		}
		
		for (int i=0; i<byteArray.length; i++) {
			byteArray[i] = 0;
		}
	}
	
	/**
	 * Gives a string with a formatted list of the registered crypto providers
	 * @return Registered crypto providers
	 */
	public static String getProviderList()
	{
		// One line per provider as "name - info", ended with the platform line separator; the
		// buffer grows past 100 as needed.
		StringBuffer result = new StringBuffer(100);
		Provider providers[] = Security.getProviders();
		for (int i=0; i<providers.length; i++)
		{
			result.append(providers[i].getName());
			result.append(" - ");
			result.append(providers[i].getInfo());
			result.append(System.getProperty("line.separator"));
		}
		return result.toString();
	}
}
