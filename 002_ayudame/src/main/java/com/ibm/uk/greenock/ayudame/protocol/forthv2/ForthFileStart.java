/*
 * Converts a FileStart between its fields and bytes in this order: a four-byte fileId, the 64-bit
 * size as low word then high word, a two-byte path length and the path, a two-byte name length and
 * the file name, then one overwrite byte. pack and unpack use the same order, and unpack checks
 * each length against the bytes still needed after it. The path and name are encoded with
 * ForthConstants.ENCODING, or with the platform default if that encoding is unsupported.
 */
package com.ibm.uk.greenock.ayudame.protocol.forthv2;

import com.ibm.uk.greenock.ayudame.lib.ByteArrayUtils;

import java.io.UnsupportedEncodingException;

/**
 * <p>Class used to form and unpack Ayudame protocol <code>FileStart</code>
 *  messages.
 *
 *  <p>Sent client -&gt; manager.  Starts a file transfer operation.  
 */
public class ForthFileStart extends ForthMessage {
	

	/**
	 * The fixed bytes: fileId 4, size 8, the two length words 2 + 2, and the overwrite byte 1,
	 * totalling 17.
	 */
	private static final int MSG_SIZE = 8 + 1 + 8;	
	
	/**
	 * Only 0x01 reads as overwrite; any other byte received counts as no overwrite.
	 */
	public static final byte FLAG_NO_OVERWRITE = 0x00;
    public static final byte FLAG_OVERWRITE = 0x01;   	


	private long fileId, size;
	/**
	 * Both start null, so they must be set before pack or equals.
	 */
	private String path, fileName;
	private byte overwrite;

    
    static String copyright() {
		return "\n\nCopyright Example Corp. 2007,2009.\n\n";
	}
	
	
	public ForthFileStart() {
		messageType = 293;
	}
	
	
	
	
	/* ForthSendable interface methods */
	
	@Override
	public int getSendableSize() {
		return MSG_SIZE;
	}

	
	@Override
	public byte[] pack() {
		byte[] pathName;
		
	    try {
	    	pathName = path.getBytes(ForthConstants.ENCODING);
	    }
	    catch (UnsupportedEncodingException ue) {
	    	pathName = path.getBytes();
	    }
		
	    byte[] fileNameBytes;
	    
	    try {
	    	fileNameBytes = this.fileName.getBytes(ForthConstants.ENCODING);
	    }
	    catch (UnsupportedEncodingException ue) {
	    	fileNameBytes = this.fileName.getBytes();
	    }
        
        // Example: path "a/b" (3 bytes) and name "x.txt" (5 bytes) give 17 + 3 + 5 = 25 bytes,
        // with the overwrite byte at index 24.
        byte[] rtn = new byte[MSG_SIZE + pathName.length + fileNameBytes.length];          
                
        int constIdx = 0;
        
        ByteArrayUtils.dwordToBEBytes(this.fileId, rtn, constIdx);
        constIdx += 4;
        
        // Example: size 0x200000010 gives high word 2 and low word 0x10; the low word goes at 4
        // and the high word at 8.
        long dataTransHi = (this.size >> 32) & 0xFFFFFFFFL;
        
        ByteArrayUtils.dwordToBEBytes(this.size & 0xFFFFFFFFL, rtn, constIdx);
        constIdx += 4;
        
        ByteArrayUtils.dwordToBEBytes(dataTransHi, rtn, constIdx);
        constIdx += 4;
        
        ByteArrayUtils.wordToBEBytes(pathName.length, rtn, constIdx);
        constIdx += 2;
        
	    System.arraycopy(pathName, 0, rtn, constIdx, pathName.length);      
	    constIdx += pathName.length;
	    
        ByteArrayUtils.wordToBEBytes(fileNameBytes.length, rtn, constIdx);
        constIdx += 2;
        
	    System.arraycopy(fileNameBytes, 0, rtn, constIdx, fileNameBytes.length);
	    constIdx += fileNameBytes.length;
	
	    rtn[constIdx++] = this.overwrite;
		
		return rtn;
	}

	
	@Override
	public void unpack(byte[] data) {
        if ((data == null) || (data.length < MSG_SIZE)) {
            throw new IllegalArgumentException("ForthFileStart"); //$NON-NLS-1$
        }        
        
        int constIdx = 0;
        
    	this.fileId = ByteArrayUtils.dwordFromBEBytes(data, constIdx);
    	constIdx += 4;
    	
    	long dataTransLo = ByteArrayUtils.dwordFromBEBytes(data, constIdx);
		constIdx += 4;
		
		long dataTransHi = ByteArrayUtils.dwordFromBEBytes(data, constIdx);
		constIdx += 4;

    	// The int mask 0xFFFFFFFF widens to -1L and keeps every bit, so size is the high word
    	// shifted up 32 OR the low word.
    	this.size = (dataTransHi & 0xFFFFFFFF) << 32;
    	this.size = this.size | (dataTransLo & 0xFFFFFFFF);
    	
    	int pathLength = ByteArrayUtils.wordFromBEBytes(data, constIdx);
        constIdx += 2;
        
        // Requires room for the path plus three more bytes, the name length word and the overwrite
        // byte. In the 25-byte example, after the word at index 12, 25 - 14 - 3 = 8, which leaves
        // room for the 3 path bytes.
        if (pathLength > data.length - constIdx - 3) {
            throw new IllegalArgumentException("ForthFileStart"); //$NON-NLS-1$
        }
        
        try {        	
        	this.path = new String(data, constIdx, pathLength, ForthConstants.ENCODING);
        }
        catch (UnsupportedEncodingException ue) {
        	this.path = new String(data, constIdx, pathLength);
        }
        
        constIdx += pathLength;        
    	
    	int nameLength = ByteArrayUtils.wordFromBEBytes(data, constIdx);
        constIdx += 2;
        
        // Requires room for the name plus the final overwrite byte; in the example, 25 - 19 - 1 =
        // 5, which fits the 5-byte name.
        if (nameLength > data.length - constIdx - 1) {
            throw new IllegalArgumentException("ForthFileStart"); //$NON-NLS-1$
        }
       
	    try {
	    	this.fileName = new String(data, constIdx, nameLength, ForthConstants.ENCODING);
	    }
	    catch (UnsupportedEncodingException ue) {
	    	this.fileName = new String(data, constIdx, nameLength);
	    }
	    
	    constIdx += nameLength;
        
        
        this.overwrite = data[constIdx++];

	}
	
	/**
	 * <p>Method used to compare if this <code>ForthFileStart</code>
	 *   object is equal to another.
	 */
	@Override
	public boolean equals(Object object2) {
		
		if (!(object2 instanceof ForthFileStart)) {
			return false;
		}		
		
		ForthFileStart comp = (ForthFileStart) object2;
		if (this.fileId != comp.getFileId()) {
			return false;
		}      
		
		if (this.size != comp.getSize()) {
			return false;
		}
		
		if (!this.path.equals(comp.getPath())) {
			return false;
		}
		
		if (!this.fileName.equals(comp.getFileName())) {
			return false;
		}
		
		// Compares through isOverwrite, so raw bytes such as 0x00 and 0x02 count as equal.
		if (this.isOverwrite() != comp.isOverwrite()) {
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


	public String getFileName() {
		return fileName;
	}


	public void setFileName(String fileName) {
		this.fileName = fileName;
	}


	public String getPath() {
		return path;
	}


	public void setPath(String path) {
		this.path = path;
	}


	public long getSize() {
		return size;
	}


	public void setSize(long size) {
		this.size = size;
	}

	
	public void setOverwrite(boolean overwrite) {
        this.overwrite = (overwrite) ? FLAG_OVERWRITE : FLAG_NO_OVERWRITE;
	}	
	
	public boolean isOverwrite() {
		return (this.overwrite == FLAG_OVERWRITE);
	}
	
}
