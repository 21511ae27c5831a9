/*
 * Encodes a failed route reply as five bytes: the request id in big-endian order, then a reason
 * byte holding TIMEOUT or ENDPOINT_BUSY.
 */
package com.ibm.uk.greenock.ayudame.protocol.gateway;

import com.ibm.uk.greenock.ayudame.protocol.forthv2.ForthMessage;

public class ForthGatewayNoRoute extends ForthMessage {
	private final static int MIN_SIZE = 5;
	
	public final static byte TIMEOUT = 0;
	public final static byte ENDPOINT_BUSY = 1;
	
	private int requestId;
	private byte why;
	
	
	public ForthGatewayNoRoute() {
		messageType = 1026;
	}
	
	public int getSendableSize() {
		return ForthGatewayNoRoute.MIN_SIZE;
	}

	public byte[] pack() {
		return new byte[] {
			(byte)((requestId >> 24) & 0xFF),
			(byte)((requestId >> 16) & 0xFF),
			(byte)((requestId >> 8) & 0xFF),
			(byte)(requestId & 0xFF),
			why
		};
	}

	public void unpack(byte[] data) {
		if (data == null || data.length < ForthGatewayNoRoute.MIN_SIZE)
			throw new IllegalArgumentException("ForthGatewayNoRoute");
		
		// data[0] needs no mask because shifting by 24 pushes its sign extension out; FF FF FF FF
		// decodes as 0xFF000000 + 0xFF0000 + 0xFF00 + 0xFF, which is -1.
		requestId = (data[0] << 24) +
			((data [1] & 0xFF) << 16) +
			((data [2] & 0xFF) << 8) +
			(data [3] & 0xFF);
		
		why = data [4];
	}
	
	public void setRequestId(int requestId) {
		this.requestId = requestId;
	}
	public int getRequestId() {
		return requestId;
	}
	
	public void setWhy(byte why) {
		this.why = why;
	}
	public byte getWhy() {
		return why;
	}
}
