package com.ibm.uk.greenock.ayudame.protocol.forthv1;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Session restore message sent by the relay when a suspended session continues; it carries the
 * session mode to go back to, as one byte.
 */
public class ForthRestoreSession {
	private byte sessionMode;

	public ForthRestoreSession(byte[] message, boolean isBigEndian) {
		sessionMode = message[0];
	}

	public long toByteArrayStream(ByteArrayOutputStream outBytes, boolean bigEndian) throws IOException {
		outBytes.write(sessionMode);
		return 1;
	}

	public byte getSessionMode() {
		return sessionMode;
	}
}
