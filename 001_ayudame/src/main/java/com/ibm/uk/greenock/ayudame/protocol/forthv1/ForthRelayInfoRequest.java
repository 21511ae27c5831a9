package com.ibm.uk.greenock.ayudame.protocol.forthv1;

import com.ibm.uk.greenock.ayudame.exceptions.ForthIllegalPacketException;
import com.ibm.uk.greenock.ayudame.lib.IBMDefs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Each field is encoded as a reference ID byte, a 32-byte title and a length byte, after a leading
 * count byte.
 */
public class ForthRelayInfoRequest {
	public static final int MAX_TITLE_SIZE = 32;
	/**
	 * Only the count byte is fixed; the full size is 1 + n * 34, for example 69 bytes for two
	 * fields.
	 */
	public static final int SIZE = 1;
	
	private int numberOfFields; //!< The number of fields of this packet.
	private byte[] refId; //!< The list of reference IDs. Each ID relates to the corresponding 'title' entry.
	private String[] title; //!< The list of titles of the corresponding field reference ID.
	private byte[] length; //!< The list of lengths. Each entry relates to the corresponding 'title' entry.
	
	public ForthRelayInfoRequest(int numFields) {		
		this.numberOfFields = numFields;
		this.refId = new byte[numFields];
		this.title = new String[numFields];
		this.length = new byte[numFields];
	}
	
	public ForthRelayInfoRequest(byte[] buffer, boolean islittleEndian) throws ForthIllegalPacketException{
		if (buffer.length < ForthRelayInfoRequest.SIZE)
			throw new IllegalArgumentException();
			
		// The count is read unsigned, so up to 255 fields.
		this.numberOfFields =  buffer[0] & 0xff;
		// Checks that every field is present before allocating, so the loop below never reads past
		// the end.
		if (buffer.length < ForthRelayInfoRequest.SIZE + this.numberOfFields*(ForthRelayInfoRequest.MAX_TITLE_SIZE+2))
			throw new IllegalArgumentException();
		this.refId = new byte[this.numberOfFields];
		this.title = new String[this.numberOfFields];
		this.length = new byte[this.numberOfFields];

		for(int i=1, j=0; j < this.numberOfFields;j++) {		
			this.refId[j] = buffer[i++];
			title[j] = new String(buffer,i,ForthRelayInfoRequest.MAX_TITLE_SIZE).trim();
			// The length byte sits right after the 32-byte title, at offset i + 32.
			this.length[j] = buffer[i+ForthRelayInfoRequest.MAX_TITLE_SIZE]; 
			i+= ForthRelayInfoRequest.MAX_TITLE_SIZE+1;
		}		
	}
	
	
	/***
	 *  Creates a byte array with the underlying structure data.
	 * @return The newly allocated byte array of 1 + numberOfFields * (MAX_TITLE_SIZE + 2) bytes.
	 */
	public byte[] toBytes() {
		byte[] retValue = new byte[ForthRelayInfoRequest.SIZE + this.numberOfFields*(ForthRelayInfoRequest.MAX_TITLE_SIZE+2)];
		
		// Counts above 255 wrap, so the count byte would not match the fields written.
		retValue[0] = (byte) (this.numberOfFields & 0xFF);
		for(int i=1, j=0; j < this.numberOfFields;j++) {			
			retValue[i++] = refId[j];
			byte[] txtitle = title[j].getBytes();
			for(int k=0; k < txtitle.length && k < ForthRelayInfoRequest.MAX_TITLE_SIZE; k++)
				retValue[i+k] = txtitle[k];
			i+= ForthRelayInfoRequest.MAX_TITLE_SIZE;
			retValue[i++] = length[j];
		}		
		return retValue;
	}

	public long toByteArrayStream(ByteArrayOutputStream aStream,boolean islittleEndian) throws IOException {		
		aStream.write((byte) (this.numberOfFields & 0xFF));		
		for(int j=0; j < this.numberOfFields;j++) {			
			aStream.write(refId[j]);
			// A title longer than 32 bytes is cut at 32, as in toBytes.
			IBMDefs.write_Padded(aStream, this.title[j].getBytes(), ForthRelayInfoRequest.MAX_TITLE_SIZE);
			aStream.write(length[j]);
		}		
		return 1 + this.numberOfFields*(ForthRelayInfoRequest.MAX_TITLE_SIZE+2);
	}
	
	public byte getLength(int index) {
		return length[index];
	}


	public void setLength(int index, int length) {
		this.length[index] = (byte) (length & 0xFF);
	}


	public int getNumberOfFields() {
		return this.numberOfFields;
	}

	public byte getRefId(int index) {
		return refId[index];
	}

	public void setRefId(int index, int refId) {
		this.refId[index] = (byte) (refId & 0xFF);
	}

	public String getTitle(int index) {
		return title[index];
	}


	public void setTitle(int index,String title) {
		this.title[index] = title;
	}
	
}
