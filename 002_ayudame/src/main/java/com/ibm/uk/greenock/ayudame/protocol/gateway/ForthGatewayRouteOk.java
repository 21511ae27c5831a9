/*
 * Carries only a four-byte request id, written and read through the ByteArrayUtils big-endian
 * helpers.
 */
package com.ibm.uk.greenock.ayudame.protocol.gateway;

import com.ibm.uk.greenock.ayudame.lib.ByteArrayUtils;
import com.ibm.uk.greenock.ayudame.protocol.forthv2.ForthMessage;

public class ForthGatewayRouteOk extends ForthMessage {
	private final static int MIN_SIZE = 4;
	
	private int requestId;
	
	
	public ForthGatewayRouteOk() {
		messageType = 1025;
	}
	
	public int getSendableSize() {
		return ForthGatewayRouteOk.MIN_SIZE;
	}

	public byte[] pack() {
		return ByteArrayUtils.dwordToBEBytes(requestId);
	}

	public void unpack(byte[] data) {
		if (data == null || data.length < ForthGatewayRouteOk.MIN_SIZE)
			throw new IllegalArgumentException("ForthGatewayRouteOk");
		
		// Casting the long from dwordFromBEBytes to int keeps its low 32 bits.
		requestId = (int)ByteArrayUtils.dwordFromBEBytes(data);
	}
	
	public void setRequestId(int requestId) {
		this.requestId = requestId;
	}
	public int getRequestId() {
		return requestId;
	}
}
