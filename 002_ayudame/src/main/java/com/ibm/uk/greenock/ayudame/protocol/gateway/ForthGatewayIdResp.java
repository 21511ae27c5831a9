/*
 * Holds a two-byte reply: byte 0 is the id match flag and byte 1 the endpoint status, each packed
 * and read back unchanged; unpack ignores anything past two bytes.
 */
package com.ibm.uk.greenock.ayudame.protocol.gateway;

import com.ibm.uk.greenock.ayudame.protocol.forthv2.ForthMessage;

public class ForthGatewayIdResp extends ForthMessage {
	private static final int MIN_SIZE = 2;
	
	public final static byte ID_NO_MATCH = 0;
	public final static byte ID_MATCH = 1;
	/**
	 * The status values reuse 0 and 1, so a byte's meaning depends on whether it sits in the
	 * idMatches or the status position.
	 */
	public final static byte ENDPOINT_READY = 0;
	public final static byte ENDPOINT_BUSY = 1;
	
	private byte idMatches;
	private byte status;
	
	
	public ForthGatewayIdResp() {
		messageType = 1028;
	}
	
	public int getSendableSize() {
		return ForthGatewayIdResp.MIN_SIZE;
	}

	public byte[] pack() {
		return new byte[] {
			idMatches,
			status
		};
	}

	public void unpack(byte[] data) {
		if (data == null || data.length < ForthGatewayIdResp.MIN_SIZE)
			throw new IllegalArgumentException("ForthGatewayIdResp");
		
		idMatches = data[0];
		status = data[1];
	}
	
	public void setIdMatches(byte idMatches) {
		this.idMatches = idMatches;
	}
	public byte getIdMatches() {
		return idMatches;
	}
	
	public void setStatus(byte status) {
		this.status = status;
	}
	public byte getStatus() {
		return status;
	}
}
