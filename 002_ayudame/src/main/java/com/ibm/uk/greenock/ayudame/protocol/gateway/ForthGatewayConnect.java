/*
 * Serializes a gateway connect request as big-endian fields: a 2-byte-length-prefixed UTF-8
 * address, a 16-bit port, a length-prefixed UTF-8 endpoint id and a 16-byte GUID. pack writes
 * these through a DataOutputStream. unpack walks the array with a running index, reading the
 * address, then a length word and the endpoint id, then the GUID, and leaves the port field
 * untouched.
 */
package com.ibm.uk.greenock.ayudame.protocol.gateway;

import com.ibm.uk.greenock.ayudame.lib.ByteArrayUtils;
import com.ibm.uk.greenock.ayudame.protocol.forthv2.ForthMessage;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class ForthGatewayConnect extends ForthMessage {
	/**
	 * 22 bytes is the packed size when both strings are empty: two 2-byte length words, the 2-byte
	 * port and the 16-byte GUID.
	 */
	private static final int MIN_SIZE = 22;
	
	private String address = "";
	private short port;
	private String endpointId = "";
	private GUID requestId;
	
	public ForthGatewayConnect() {
		// Type code for this message; the sibling gateway messages use 1025 to 1028.
		messageType = 1024;
	}
	
	public int getSendableSize() {
		return ForthGatewayConnect.MIN_SIZE;
	}

	public byte[] pack() {
		ByteArrayOutputStream stream = new ByteArrayOutputStream(ForthGatewayConnect.MIN_SIZE);
		DataOutputStream dataStream = new DataOutputStream(stream);
		
		try {
			byte[] dataBytes = address.getBytes("UTF-8");
			dataStream.writeShort(Math.min(65536, dataBytes.length));
			dataStream.write(dataBytes, 0, Math.min(65536, dataBytes.length));
			dataStream.writeShort(port);
			
			dataBytes = endpointId.getBytes("UTF-8");
			dataStream.writeShort(Math.min(65536, dataBytes.length));
			dataStream.write(dataBytes, 0, Math.min(65536, dataBytes.length));
			
			// requestId must be set before pack: a null GUID throws NullPointerException, which
			// the IOException handler does not catch.
			dataStream.write(requestId.toBytes());
			
			dataStream.close();
		} catch (IOException e) {
			e.printStackTrace();
			throw new IllegalArgumentException("ForthGatewayConnect");
		}
		
		return stream.toByteArray();
	}

	public void unpack(byte[] data) {
		if (data == null || data.length < ForthGatewayConnect.MIN_SIZE)
			throw new IllegalArgumentException("ForthGatewayConnect");
		
		try {
			int currentIndex = 0;
			
			int size = ByteArrayUtils.wordFromBEBytes(data, currentIndex);
			currentIndex += 2;
			address = new String(data, currentIndex, size, "UTF-8");
			
			currentIndex += size;
			size = ByteArrayUtils.wordFromBEBytes(data, currentIndex);
			currentIndex += 2;
			endpointId = new String(data, currentIndex, size, "UTF-8");
			
			requestId = GUID.fromBytes(data, currentIndex + size);
			
		} catch (Exception e) {
			// Catching Exception turns index and decoding errors, such as a length word running
			// past the array, into IllegalArgumentException.
			e.printStackTrace();
			throw new IllegalArgumentException("ForthGatewayConnect");
		}
	}
	
	public void setAddress(String address) {
		this.address = address;
	}
	public String getAddress() {
		return address;
	}
	
	/**
	 * Only the low 16 bits are kept. getPort reads them back unsigned, so 40000 reads back as 40000.
	 */
	public void setPort(int port) {
		this.port = (short)port;
	}
	public int getPort() {
		return port & 0xFFFF;
	}
	
	public void setEndpointId(String endpointId) {
		this.endpointId = endpointId;
	}
	public String getEndpointId() {
		return endpointId;
	}
	
	public void setRequestId(GUID requestId) {
		this.requestId = requestId;
	}
	public GUID getRequestId() {
		return requestId;
	}
}
