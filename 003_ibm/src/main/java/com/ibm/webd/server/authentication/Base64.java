package com.ibm.webd.server.authentication;

/**
 * Base64 (RFC 2045 alphabet, no line breaks) of byte arrays.
 */
public class Base64 {

	public static byte[] encode(byte[] data) {
		return java.util.Base64.getEncoder().encode(data);
	}

	/** Characters outside the alphabet (e.g. line ends) are skipped. */
	public static byte[] decode(byte[] data) {
		return java.util.Base64.getMimeDecoder().decode(data);
	}
}
