/*
 * Converts a FileAsk between its fields and bytes: a four-byte fileId followed by the path's
 * encoded bytes running to the end of the array. There is no length prefix, so the path's size is
 * whatever remains after the first four bytes. The path is trimmed on both pack and unpack, so
 * leading or trailing spaces never survive a round trip.
 */
package com.ibm.uk.greenock.ayudame.protocol.forthv2;

import com.ibm.uk.greenock.ayudame.lib.ByteArrayUtils;

import java.io.UnsupportedEncodingException;

/**
 * <p>Class used to form and unpack Ayudame protocol <code>FileAsk</code>
 *  messages.
 *
 *  <p>Sent client -&gt; manager.  It provides the file path to the manager
 * 	and indicates the unique Id the client assigned to the file for tracking
 * 	purposes.
 */
public class ForthFileAsk extends ForthMessage {

	
	private static final int MIN_SIZE = 4;	

	private String path = "";
	private long fileId;

    
    static String copyright() {
		return "\n\nCopyright Example Corp. 2007,2009.\n\n";
	}
	
	
	public ForthFileAsk() {
		messageType = 288;
	}
	
	
	
	
	/* ForthSendable interface methods */
	
	@Override
	public int getSendableSize() {
		// Counts only the fixed fileId part; the real packed length is 4 plus the encoded path.
		return MIN_SIZE;
	}

	
	@Override
	public byte[] pack() {
		byte[] pathBytes = new byte[0];
		
        try {
        	pathBytes = path.trim().getBytes(ForthConstants.ENCODING);
        }
        catch (UnsupportedEncodingException ue) {
        	// Falls back to the platform default charset if ForthConstants.ENCODING is not
        	// supported.
        	pathBytes = path.trim().getBytes();
        }        
        
        byte[] rtn = new byte[MIN_SIZE + pathBytes.length];
        
        ByteArrayUtils.dwordToBEBytes(fileId, rtn, 0);
        
	    System.arraycopy(pathBytes, 0, rtn, MIN_SIZE, pathBytes.length);
        
		return rtn;
	}

	
	@Override
	public void unpack(byte[] data) {
        if ((data == null) || (data.length < MIN_SIZE)) {
            throw new IllegalArgumentException("ForthFileAsk"); //$NON-NLS-1$
        }        
        
    	this.fileId = ByteArrayUtils.dwordFromBEBytes(data, 0);

    	// A four-byte input gives an empty path rather than an error.
    	byte[] pathBytes = new byte[data.length - MIN_SIZE];

        System.arraycopy(data, MIN_SIZE, pathBytes, 0, pathBytes.length);
        
        try {
        	path = new String(pathBytes, ForthConstants.ENCODING).trim();
        }
        catch (UnsupportedEncodingException ue) {
        	path = new String(pathBytes).trim();
        }    	
	}
	
	@Override
	public boolean equals(Object object2) {
		
		if (!(object2 instanceof ForthFileAsk)) {
			return false;
		}		
		
		ForthFileAsk comp = (ForthFileAsk) object2;
		// The path is trimmed on unpack, so a message whose set path has outer spaces differs from
		// its own unpacked copy.
		if (!this.path.equals(comp.getPath())) {
			return false;
		}      
		
		if (this.fileId != comp.getFileId()) {
			return false;
		}		
		
		return true;
	}
	
	/* Utility methods */
	

	public String getPath() {
		return path;
	}


	public void setPath(String path) {
		this.path = path;
	}


	public long getFileId() {
		return fileId;
	}


	public void setFileId(long fileId) {
		this.fileId = fileId;
	}
	
}
