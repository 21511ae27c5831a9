package com.ibm.uk.greenock.ayudame.protocol.forthv1;

import com.ibm.uk.greenock.ayudame.exceptions.ForthIllegalPacketException;
import com.ibm.uk.greenock.ayudame.lib.IBMDefs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Each field is a reference ID byte, a length byte and that many content bytes, after a leading
 * count byte, so the size varies.
 */
public class ForthRelayInfoResponse {
	public static final int SIZE = 1;
	
	private int numberOfFields; //!< The number of fields of this response packet.
	private byte[] refId; //!< The list of reference IDs. Each ID relates to the corresponding 'content' entry.
	private String[] content; //!< The field contents. Each field corresponds to the reference ID of ForthRelayInfoResponse::refId.
	private byte[] length; //!< The list of lengths of the field contents. Each entry relates to the corresponding 'content' entry.
	
	public ForthRelayInfoResponse(int numFields) {		
		this.numberOfFields = numFields;
		this.refId = new byte[numFields];
		this.length = new byte[numFields];
		this.content = new String[numFields];
	}
	public ForthRelayInfoResponse(byte[] buffer, boolean islittleEndian) throws ForthIllegalPacketException{
		if (buffer.length < ForthRelayInfoResponse.SIZE)
			throw new IllegalArgumentException();
			
		this.numberOfFields = buffer[0] & 0xff;
		this.refId = new byte[this.numberOfFields];
		this.length = new byte[this.numberOfFields];
		this.content = new String[this.numberOfFields];

		for(int i=1, j=0; j < this.numberOfFields;j++) {		
			// Each field needs at least its ID and length bytes before the content.
			if (i + 2 > buffer.length)
				throw new IllegalArgumentException();
			this.refId[j] = buffer[i++];
			length[j] = buffer[i++];
			// The length byte is signed, so values above 127 read as negative and are rejected
			// along with lengths past the buffer end.
			if (length[j] < 0 || length[j] > buffer.length - i)
				throw new IllegalArgumentException();
			// Content is read from exactly the declared length and then trimmed, so padding is not
			// kept.
			content[j] = new String(buffer,i,length[j]).trim();
			i+= length[j];
		}		
	}
	
	
	/***
	 *  Creates a byte array with the underlying structure data.
	 * @return The newly allocated byte array: one count byte plus, per field, the reference ID, the length and the content.
	 */
	public byte[] toBytes() {
		// The size comes from the stored length values, not the content strings; for two fields of
		// lengths 3 and 5 it is 1 + 5 + 7 = 13.
		int desiredSize = 0;
		for (int j=0; j < this.numberOfFields;j++)
			desiredSize += 2+length[j];		
		byte[] retValue = new byte[ForthRelayInfoResponse.SIZE + desiredSize];
		
		retValue[0] = (byte) (this.numberOfFields & 0xFF);
		for(int i=1, j=0; j < this.numberOfFields;j++) {			
			retValue[i++] = refId[j];
			retValue[i++] = length[j];
			byte[] txContent = content[j].getBytes();
			// Content longer than its length byte is cut; shorter content leaves zeros.
			for(int k=0; k < txContent.length && k < length[j]; k++)
				retValue[i+k] = txContent[k];
			i+= length[j];
		}		
		return retValue;
	}

	public long toByteArrayStream(ByteArrayOutputStream aStream,boolean islittleEndian) throws IOException {
		int desiredSize = 0;
		aStream.write((byte) (this.numberOfFields & 0xFF));
		desiredSize++;
		for(int j=0; j < this.numberOfFields;j++) {			
			aStream.write(refId[j]);
			aStream.write(length[j]);
			// Content longer than length[j] is cut; shorter content is padded with zeros.
			IBMDefs.write_Padded(aStream, content[j].getBytes(), length[j]);
			desiredSize += 2+length[j];
		}		
		return desiredSize;
	}

	public byte getLength(int index) {
		return length[index];
	}
	public void setLength(int index,byte length) {
		this.length[index] = length;
	}
	public int getNumberOfFields() {
		return this.numberOfFields;
	}

	public byte getRefId(int index) {
		return refId[index];
	}

	public void setRefId(int index, byte refId) {
		this.refId[index] = refId;
	}

	public String getContent(int index) {
		return content[index];
	}
	public void setContent(int index, String content) {
		this.content[index] = content;
	}	
}
