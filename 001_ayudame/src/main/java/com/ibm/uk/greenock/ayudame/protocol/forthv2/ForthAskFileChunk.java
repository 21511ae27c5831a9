/*
 * Requests a file chunk under message type 295 as a fixed 12-byte payload. It holds a 4-byte
 * big-endian file id, then the 64-bit offset split into a low and a high big-endian dword, low
 * first.
 */
package com.ibm.uk.greenock.ayudame.protocol.forthv2;

import com.ibm.uk.greenock.ayudame.lib.ByteArrayUtils;

public class ForthAskFileChunk extends ForthMessage {
	
	private static final int MSG_SIZE = 12;
	
	private long fileId;
	private long offset;
	
	public ForthAskFileChunk ()
	{
		super();
		this.messageType = 295;
	}

	public int getSendableSize() {
		return MSG_SIZE;
	}

	public byte[] pack() {
		byte[] result = new byte[MSG_SIZE];
		int index = 0;
		ByteArrayUtils.dwordToBEBytes(this.fileId, result, index);
		index += 4;
		
		// An offset of 0x500000010 goes out as low dword 0x00000010 followed by high dword
		// 0x00000005.
		long long1 = this.offset;
		
		long long2 = (long1 >> 32) & 0xFFFFFFFFL;
		long1 = this.offset &  0xFFFFFFFFL;
		ByteArrayUtils.dwordToBEBytes(long1, result, index);
		index += 4;
		ByteArrayUtils.dwordToBEBytes(long2, result, index);
		index += 4;
		
		return result;
	}

	public void unpack(byte[] data) {
		// Fewer than 12 bytes throws; bytes beyond 12 are ignored.
		if (data == null || data.length < MSG_SIZE)
		{
			throw new IllegalArgumentException("ForthAskFileChunk");
		}
		int index = 0;
		this.fileId = ByteArrayUtils.dwordFromBEBytes(data, index);
		index += 4;
		long long1 = ByteArrayUtils.dwordFromBEBytes(data, index);
		index += 4;
		long long2 = ByteArrayUtils.dwordFromBEBytes(data, index);
		index += 4;
		
		// Reassembles the offset by shifting the high half up 32 bits and OR-ing in the low half,
		// the reverse of pack.
		long tmp=0L;
		tmp |= long2 & 0xFFFFFFFF;
		tmp = tmp << 32;
		tmp |= long1 & 0xFFFFFFFF;
		this.offset = tmp;
	}

	/**
	 * Equality depends only on fileId and offset.
	 */
	public boolean equals(Object obj)
	{
		if (!(obj instanceof ForthAskFileChunk))
		{
			return false;
		}
		ForthAskFileChunk objCast = (ForthAskFileChunk) obj;
		
		if (this.fileId != objCast.getFileId())
		{
			return false;
		}
		if (this.offset != objCast.getOffset())
		{
			return false;
		}
		return true;
	}
	/**
	 * @return the fileId
	 */
	public long getFileId() {
		return fileId;
	}
	/**
	 * @param fileId the fileId to set
	 */
	public void setFileId(long fileId) {
		this.fileId = fileId;
	}
	/**
	 * @return the offset
	 */
	public long getOffset() {
		return offset;
	}
	/**
	 * @param offset the offset to set
	 */
	public void setOffset(long offset) {
		this.offset = offset;
	}
	

}
