/*
 * Contract for a message carrying a ForthNetHeader plus a raw byte payload.
 */
package com.ibm.uk.greenock.ayudame.protocol.forthv1;

public interface ForthSendable {

	ForthNetHeader getHeader();
	void setHeader(ForthNetHeader hdr);
	byte[] getData();
	boolean  setData(byte[] data);
}
