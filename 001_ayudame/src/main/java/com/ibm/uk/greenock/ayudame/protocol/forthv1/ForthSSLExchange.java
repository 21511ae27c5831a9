package com.ibm.uk.greenock.ayudame.protocol.forthv1;

import java.util.Arrays;

/**
 * The fixed records of the simulated SSL handshake that a client may send before its challenge,
 * so that the connection looks like SSL to proxies and firewalls. A client starts with a TLS
 * handshake record; the first 8 bytes of the stream tell the two kinds of start apart.
 */
public class ForthSSLExchange {

	public static final byte[] SSL_CLIENT_HANDSHAKE_START = {
		0x16, 0x03, 0x01, 0x00, 0x08, 0x01, 0x00, 0x00, 0x04, 0x03, 0x01, 0x00, 0x00 };
	public static final byte[] SSL_SERVER_HANDSHAKE_START = {
		0x16, 0x03, 0x01, 0x00, 0x08, 0x02, 0x00, 0x00, 0x04, 0x03, 0x01, 0x00, 0x00 };
	public static final byte[] SSL_CLIENT_HANDSHAKE_END = {
		0x14, 0x03, 0x01, 0x00, 0x01, 0x01 };
	public static final byte[] SSL_SERVER_HANDSHAKE_END = {
		0x14, 0x03, 0x01, 0x00, 0x01, 0x01 };

	/**
	 * @param sample the first 8 bytes received.
	 * @return whether they start the simulated handshake.
	 */
	public static boolean isSSLExchange(byte[] sample) {
		return sample.length >= 8
			&& Arrays.equals(Arrays.copyOf(sample, 8), Arrays.copyOf(SSL_CLIENT_HANDSHAKE_START, 8));
	}
}
