package com.ibm.uk.greenock.ayudame.protocol.forthv2;

import com.ibm.uk.greenock.ayudame.lib.ByteArrayUtils;

/**
 * <p>Class used to form and unpack Ayudame protocol <code>FileEnd</code>
 *  messages.
 * 
 * <p>Sent client -&gt; manager.  This message is used to declare the end of 
 * 	the file.
 */
public class ForthFileEnd extends ForthMessage {
	

	/**
	 * The body is only the 4-byte file id.
	 */
	private static final int MSG_SIZE = 4;	

	private long fileId;

    
    static String copyright() {
		return "\n\nCopyright Example Corp. 2007,2009.\n\n";
	}
	
	
	public ForthFileEnd() {		
		// Type code that identifies a FileEnd message.
		messageType = 296;
	}
	
	
	
	
	/* ForthSendable interface methods */
	
	@Override
	public int getSendableSize() {
		return MSG_SIZE;
	}

	
	@Override
	public byte[] pack() {
        byte[] rtn = new byte[MSG_SIZE];
        
        ByteArrayUtils.dwordToBEBytes(fileId, rtn, 0);
	    
		return rtn;
	}

	
	@Override
	public void unpack(byte[] data) {
        // Longer input is accepted; only the first 4 bytes are read.
        if ((data == null) || (data.length < MSG_SIZE)) {
            throw new IllegalArgumentException("ForthFileEnd"); //$NON-NLS-1$
        }        
        
    	this.fileId = ByteArrayUtils.dwordFromBEBytes(data, 0);

	}
	
	@Override
	public boolean equals(Object object2) {
		
		// Equality uses only the file id.
		if (!(object2 instanceof ForthFileEnd)) {
			return false;
		}		
		
		ForthFileEnd comp = (ForthFileEnd) object2;
		if (this.fileId != comp.getFileId()) {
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


}
