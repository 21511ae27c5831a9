/*
 * Converts a FileList between bytes and a path plus an array of FileAttributes. The byte layout is
 * a two-byte path length, the encoded path, a two-byte entry count, then each entry's bytes back
 * to back. pack asks each FileAttributes for toBytes, while unpack cuts the data into per-entry
 * slices and builds a FileAttributes from each slice, so the entry format is shared with that
 * class. unpack checks each length against the bytes left before copying.
 */
package com.ibm.uk.greenock.ayudame.protocol.forthv2;

import com.ibm.uk.greenock.ayudame.lib.ByteArrayUtils;

import java.io.UnsupportedEncodingException;

/**
 * <p>Class used to form and unpack Ayudame protocol <code>FileList</code>
 *  messages.
 *
 *  <p>Updates a file listing provided with <code>FileGetList</code>.
 *  Used by manager -&gt; client.
 */
public class ForthFileList extends ForthMessage {

	
	/**
	 * Covers the two length words, path length and entry count, which even an empty list carries.
	 */
	private static final int MSG_SIZE = 4;

	/**
	 * Starts null, so setPath must be called before pack or equals.
	 */
	private String path;
	private FileAttributes[] files = new FileAttributes[0];
	
    static String copyright() {
		return "\n\nCopyright Example Corp. 2007,2009.\n\n";
	}

	
	public ForthFileList() {
		messageType = 290;
	}
	
	

	/* ForthSendable interface methods */
	
	@Override
	public int getSendableSize() {
		return MSG_SIZE;
	}

	
	@Override
	public byte[] pack() {
		   int length = 0;
	        byte[] packedBytes;
	        // Each entry is serialised once here to size the buffer, and the result is reused in
	        // the copy loop below.
	        byte[][] bytes = new byte[files.length][];
	        
	        for (int f = 0; f < files.length; f++) {
	        	bytes[f] = files[f].toBytes();
	            length += bytes[f].length;
	        }
	        
	        byte pathBytes[];
	        try {
	        	pathBytes = path.getBytes(ForthConstants.ENCODING);
	        }
			catch (UnsupportedEncodingException e) {
				pathBytes = path.getBytes();			
			}        
	        
	        packedBytes = new byte[2 + pathBytes.length + 2 + length];

	        int index = 0;
	        ByteArrayUtils.wordToBEBytes(pathBytes.length, packedBytes, index);
	        index += 2;
	        
	        System.arraycopy(pathBytes, 0, packedBytes, index, pathBytes.length);
	        index += pathBytes.length;
	        
	        ByteArrayUtils.wordToBEBytes(files.length, packedBytes, index);
	        index += 2;
	        	        	        
	        for (int f = 0; f < files.length; f++) {
	        	System.arraycopy(bytes[f], 0, packedBytes, index, bytes[f].length);
	            index += bytes[f].length;
	        }

	        return packedBytes;
	}

	
	@Override
	public void unpack(byte[] data) {
        if ((data == null) || (data.length < MSG_SIZE)) {
            throw new IllegalArgumentException("ForthAddTools"); //$NON-NLS-1$
        }
        
        int position = 0;
        
        int pathBytesLen = ByteArrayUtils.wordFromBEBytes(data, position);
        position += 2;
        
        // The path must leave at least two bytes for the entry count that follows it.
        if (pathBytesLen > data.length - position - 2) {
            throw new IllegalArgumentException("ForthAddTools"); //$NON-NLS-1$
        }

        try {
	        path = new String(data, position, pathBytesLen, ForthConstants.ENCODING);
        }
        catch (UnsupportedEncodingException ue) {
        	path = new String(data, position, pathBytesLen);
        }
        
        position += pathBytesLen;
        
        int numOfFiles = ByteArrayUtils.wordFromBEBytes(data, position);
        position += 2;
        
        // A count of zero gives an empty array; bytes left after the last entry are ignored.
        files = new FileAttributes[numOfFiles];
        for (int f = 0; f < files.length; ++f) {
        	if (data.length - position < 2) {
        		throw new IllegalArgumentException("ForthAddTools"); //$NON-NLS-1$
        	}
        	// Reads the entry's length word without advancing, because that word is part of the
        	// slice passed to FileAttributes.
        	int fileDataLen = ByteArrayUtils.wordFromBEBytes(data, position);
        	// each entry is 11 fixed bytes plus its variable-length data
        	int chunkSize = 11 + fileDataLen;
        	// For a length word of 5 the entry spans 16 bytes; an entry that runs past the end of
        	// data is rejected.
        	if (chunkSize > data.length - position) {
        		throw new IllegalArgumentException("ForthAddTools"); //$NON-NLS-1$
        	}
        	
            byte[] fileData = new byte[chunkSize];
            System.arraycopy(data, position, fileData, 0, chunkSize);
            files[f] = new FileAttributes(fileData);
            position += chunkSize;
        }
	}
	
	/**
	 * <p>Method used to compare if this <code>ForthFileList</code>
	 *   object is equal to another.
	 */
	@Override
	public boolean equals(Object object2) {
        if (!(object2 instanceof ForthFileList)) {
            return false;
        }
        ForthFileList msg2 = (ForthFileList) object2;        
        if (!path.equals(msg2.getPath())) {
        	return false;
        }        
        FileAttributes[] files2 = msg2.getFiles();
        if (files2.length != files.length) {
        	return false;
        }
        // Entries must match in the same order, each compared by FileAttributes.equals.
        for (int i = 0; i < files.length; ++i) {
        	if (!files[i].equals(files2[i])) {
        		return false;
        	}
        }
        
        return true;
	}
	
	/* Utility methods */

	public FileAttributes[] getFiles() {
		return files;
	}


	public void setFiles(FileAttributes[] files) {
		this.files = files;
	}


	public String getPath() {
		return path;
	}


	public void setPath(String path) {
		this.path = path;
	}

}
