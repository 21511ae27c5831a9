/*
 * Stand-in for the remote-access library: the key an SSH server identifies itself with. The
 * stand-in has no server, so the fingerprint is the MD5 digest of the host name.
 */
package com.ibm.tivoli.remoteaccess;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HostKey {

	private final byte[] fingerprint;

	HostKey(String hostname) {
		try {
			fingerprint = MessageDigest.getInstance("MD5").digest(hostname.getBytes(StandardCharsets.UTF_8));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	public byte[] getFingerprint() {
		return fingerprint;
	}
}
