package com.ibm.uk.greenock.ayudame.protocol.forthv2;

import com.ibm.uk.greenock.ayudame.lib.ByteArrayUtils;

/**
 * <p>Class used to form and unpack Ayudame protocol <code>FileError</code>
 *  messages.
 *
 *  <p>Sent manager -&gt; client.
 * 	It is used to indicate that there is a problem and that the file transfer
 * 	has been aborted.<br/>
 * 	Sent only manager -&gt; client.
 */
public class ForthFileError extends ForthMessage {
	

	/**
	 * Layout is a 4-byte file id followed by a 1-byte error code.
	 */
	private static final int MSG_SIZE = 5;	

	private long fileId;
	private byte error;

    
    static String copyright() {
		return "\n\nCopyright Example Corp. 2007,2009.\n\n";
	}
	
	
	public ForthFileError() {		
		// Type code that identifies a FileError message.
		messageType = 298;
	}
	
	
	
	
	/* ForthSendable interface methods */
	
	@Override
	public int getSendableSize() {
		return MSG_SIZE;
	}

	
	@Override
	public byte[] pack() {
        byte[] rtn = new byte[MSG_SIZE];
        
        int constIdx = 0;
        
        ByteArrayUtils.dwordToBEBytes(fileId, rtn, constIdx);
        constIdx += 4;

        rtn[constIdx++] = this.error;    
        
		return rtn;
	}

	
	@Override
	public void unpack(byte[] data) {
        // Longer input is accepted; bytes after the error code are ignored.
        if ((data == null) || (data.length < MSG_SIZE)) {
            throw new IllegalArgumentException("ForthFileError"); //$NON-NLS-1$
        }        
        
        int constIdx = 0;
        
    	this.fileId = ByteArrayUtils.dwordFromBEBytes(data, constIdx);
        constIdx += 4;
        
        this.error = data[constIdx++];

	}
	
	@Override
	public boolean equals(Object object2) {
		
		// Two errors are equal only if both the file id and the error code match.
		if (!(object2 instanceof ForthFileError)) {
			return false;
		}		
		
		ForthFileError comp = (ForthFileError) object2;
		if (this.fileId != comp.getFileId()) {
			return false;
		}      
		
		if (this.error != comp.getError()) {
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


	public byte getError() {
		return error;
	}


	public void setError(byte error) {
		this.error = error;
	}
	
}
