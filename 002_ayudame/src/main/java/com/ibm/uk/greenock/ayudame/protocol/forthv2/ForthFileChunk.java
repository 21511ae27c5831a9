/*
 * Converts a FileChunk between its fields and bytes: fileId at offset 0, then the 64-bit offset as
 * two four-byte words with the low word at 4 and the high word at 8, then checksum at 12, then the
 * chunk data from 16 to the end. pack and unpack walk the same offsets, and the data length is
 * implied by the array length.
 */
package com.ibm.uk.greenock.ayudame.protocol.forthv2;

import com.ibm.uk.greenock.ayudame.lib.ByteArrayUtils;

/**
 * <p>Class used to form and unpack Ayudame protocol <code>FileChunk</code>
 *  messages.
 *
 *  <p>Contains a chunk of data for a file being sent.<br/>
 * 	Sent client -&gt; manager.
 */
public class ForthFileChunk extends ForthMessage {
	

	/**
	 * fileId 4 + offset 8 + checksum 4; unpack needs at least these 16 bytes.
	 */
	private static final int MSG_SIZE = 4 + 8 + 4;	

	private long fileId, checksum;
	private long offset;
	private byte[] fileChunkData = new byte[0];

    
    static String copyright() {
		return "\n\nCopyright Example Corp. 2007,2009.\n\n";
	}
	
	
	public ForthFileChunk() {
		messageType = 294;
	}
	
	
	
	
	/* ForthSendable interface methods */
	
	@Override
	public int getSendableSize() {
		return MSG_SIZE;
	}

	
	@Override
	public byte[] pack() {
       
		byte[] rtn = new byte[MSG_SIZE + fileChunkData.length];           
                
        int constIdx = 0;
        
        ByteArrayUtils.dwordToBEBytes(this.fileId, rtn, constIdx);
        constIdx += 4;
        
        // Example: offset 0x100000002 gives high word 1 and low word 2, and the low word is
        // written first.
        long dataTransHi = (this.offset >> 32) & 0xFFFFFFFFL;
        
        ByteArrayUtils.dwordToBEBytes(this.offset & 0xFFFFFFFFL, rtn, constIdx);
        constIdx += 4;
        
        ByteArrayUtils.dwordToBEBytes(dataTransHi, rtn, constIdx);
        constIdx += 4;

        ByteArrayUtils.dwordToBEBytes(this.checksum, rtn, constIdx);
        constIdx += 4;

	    System.arraycopy(this.fileChunkData, 0, rtn, constIdx, this.fileChunkData.length);
        
		return rtn;
	}

	
	@Override
	public void unpack(byte[] data) {
        if ((data == null) || (data.length < MSG_SIZE)) {
            throw new IllegalArgumentException("ForthFileChunk"); //$NON-NLS-1$
        }
        
        int constIdx = 0;
        
    	this.fileId = ByteArrayUtils.dwordFromBEBytes(data, constIdx);
    	constIdx += 4;
    	
    	long offsetLo = ByteArrayUtils.dwordFromBEBytes(data, constIdx);
		constIdx += 4;
		
		long offsetHi = ByteArrayUtils.dwordFromBEBytes(data, constIdx);
		constIdx += 4;

    	// The int literal 0xFFFFFFFF widens to -1L, so both masks keep every bit. The result is
    	// the high word shifted up 32 OR the low word, which rebuilds 0x100000002 from high 1 and
    	// low 2.
    	this.offset = (offsetHi & 0xFFFFFFFF) << 32;
    	this.offset = this.offset | (offsetLo & 0xFFFFFFFF);
    	         
        this.checksum = ByteArrayUtils.dwordFromBEBytes(data, constIdx);
        constIdx += 4;
        
        // Everything after the 16-byte header is chunk data; an input of exactly 16 bytes gives an
        // empty array.
        this.fileChunkData = new byte[data.length - MSG_SIZE];

        System.arraycopy(data, constIdx, this.fileChunkData, 0, this.fileChunkData.length);
    	
	}
	
	@Override
	public boolean equals(Object object2) {
		
		if (!(object2 instanceof ForthFileChunk)) {
			return false;
		}		
		
		ForthFileChunk comp = (ForthFileChunk) object2;
		if (this.fileId != comp.getFileId()) {
			return false;
		}      
		
		if (this.offset != comp.getOffset()) {
			return false;
		}
		
		if (this.checksum != comp.getChecksum()) {
			return false;
		}
		
		// Chunk contents are compared with ByteArrayUtils.compareArrays, after the three numeric
		// fields.
		if (!ByteArrayUtils.compareArrays(this.fileChunkData, comp.getFileChunkData())) {
			return false;
		}
	
		return true;
	}
	
	/* Utility methods */


	public long getFileId() {
		return fileId;
	}


	public void setFileId(long fileId) {
		this.fileId = fileId;
	}


	public long getOffset() {
		return offset;
	}


	public void setOffset(long offset) {
		this.offset = offset;
	}


	public long getChecksum() {
		return checksum;
	}


	public void setChecksum(long checksum) {
		this.checksum = checksum;
	}


	/**
	 * Returns the stored array itself, so a caller's changes affect the next pack.
	 */
	public byte[] getFileChunkData() {
		return fileChunkData;
	}


	public void setFileChunkData(byte[] fileChunkData) {
		this.fileChunkData = fileChunkData;
	}
	
}
