package com.ibm.uk.greenock.ayudame.record;

// Tuning parameters for the session recorder.
public class RecorderParameters {
	/**
	 * Payloads longer than this many bytes are deflated before writing; 512 bytes or fewer are
	 * stored as they are.
	 */
	public static final int COMPRESSION_THRESHOLD = 512;
}
