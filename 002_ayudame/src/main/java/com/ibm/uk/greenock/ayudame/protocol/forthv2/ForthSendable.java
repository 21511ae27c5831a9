package com.ibm.uk.greenock.ayudame.protocol.forthv2;

/**
 * Contract for every forthv2 structure that travels on the wire: it packs itself into
 * bytes, fills itself from bytes, and reports its fixed size (0 when the size varies).
 */
public interface ForthSendable {

	/**
	 * @return the bytes of this structure as sent on the wire
	 */
	byte[] pack();

	/**
	 * Fills this structure from the bytes received.
	 * @param data the received bytes
	 */
	void unpack(byte[] data);

	/**
	 * @return the fixed size in bytes of the packed structure, 0 when it varies
	 */
	int getSendableSize();
}
