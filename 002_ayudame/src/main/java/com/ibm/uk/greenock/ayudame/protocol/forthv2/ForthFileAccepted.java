package com.ibm.uk.greenock.ayudame.protocol.forthv2;

import com.ibm.uk.greenock.ayudame.lib.ByteArrayUtils;

/**
 * <p>Class used to form and unpack Ayudame protocol <code>FileAccepted</code>
 *  messages.
 *
 * <p>Sent manager -&gt; client.  It Indicates that the manager has 
 * 	accepted the file receive offer by allocating the resources for the file
 * 	transfer.
 */
public class ForthFileAccepted extends ForthMessage {
	

	/**
	 * The body is only the 4-byte file id.
	 */
	private static final int MSG_SIZE = 4;	

	private long fileId;

    
    static String copyright() {
		return "\n\nCopyright Example Corp. 2007,2009.\n\n";
	}
	
	
	public ForthFileAccepted() {		
		// Type code that identifies a FileAccepted message.
		messageType = 337;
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
        
          
		return rtn;
	}

	
	@Override
	public void unpack(byte[] data) {
        // Longer input is accepted; bytes after the id are ignored.
        if ((data == null) || (data.length < MSG_SIZE)) {
            throw new IllegalArgumentException("ForthFileAccepted"); //$NON-NLS-1$
        }        
        
        int constIdx = 0;
    	this.fileId = ByteArrayUtils.dwordFromBEBytes(data, constIdx);
    	constIdx += 4;

	}
	
	@Override
	public boolean equals(Object object2) {
		
		// Equality uses only the file id.
		if (!(object2 instanceof ForthFileAccepted)) {
			return false;
		}		
		
		ForthFileAccepted comp = (ForthFileAccepted) object2;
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
