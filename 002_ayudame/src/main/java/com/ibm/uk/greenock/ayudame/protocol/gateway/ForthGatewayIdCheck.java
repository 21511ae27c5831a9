/*
 * Carries one endpoint id as a 2-byte big-endian length followed by its UTF-8 bytes; pack builds
 * the array directly, and unpack decodes that many bytes from offset 2.
 */
package com.ibm.uk.greenock.ayudame.protocol.gateway;

import com.ibm.uk.greenock.ayudame.lib.ByteArrayUtils;
import com.ibm.uk.greenock.ayudame.protocol.forthv2.ForthMessage;

import java.io.IOException;

public class ForthGatewayIdCheck extends ForthMessage {
	private static final int MIN_SIZE = 2;
	
	private String endpointId = "";
	
	
	public ForthGatewayIdCheck() {
		messageType = 1027;
	}
	
	public int getSendableSize() {
		return ForthGatewayIdCheck.MIN_SIZE;
	}

	public byte[] pack() {
		try {
			byte[] dataBytes = endpointId.getBytes("UTF-8");
			// The array is two bytes longer than the text: for endpoint id "abc", pack returns 5
			// bytes, the length word 0, 3 followed by the three characters.
			byte[] dataArray = new byte[Math.min(65536, dataBytes.length) + 2];
			
			ByteArrayUtils.wordToBEBytes(Math.min(65536, dataBytes.length), dataArray, 0);
			System.arraycopy(dataBytes, 0, dataArray, 2, Math.min(65536, dataBytes.length));
			
			return dataArray;
		} catch (IOException e) {
			e.printStackTrace();
			throw new IllegalArgumentException("ForthGatewayIdCheck");
		}
	}

	public void unpack(byte[] data) {
		if (data == null || data.length < ForthGatewayIdCheck.MIN_SIZE)
			throw new IllegalArgumentException("ForthGatewayIdCheck");
		
		try {
			int size = ByteArrayUtils.wordFromBEBytes(data, 0);
			// A length word running past the end of data surfaces as the String constructor's
			// IndexOutOfBoundsException, since only IOException is caught here.
			endpointId = new String(data, 2, size, "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			throw new IllegalArgumentException("ForthGatewayIdCheck");
		}
	}
	
	public void setEndpointId(String endpointId) {
		this.endpointId = endpointId;
	}
	public String getEndpointId() {
		return endpointId;
	}
}
