package com.ibm.uk.greenock.ayudame.protocol.forthv2;

import java.io.UnsupportedEncodingException;

/**
 * <p>Class used to form and unpack Ayudame protocol path messages
 *  that carry only a file path.
 *   
 * <p>Any other message type given to the constructor is replaced
 *  by the invalid type.
 */
public class ForthFilePathMessages extends ForthMessage {


	/**
	 * The whole body is the path, so an empty message is allowed.
	 */
	private static final int MIN_SIZE = 0;	

	private String path = "";
    
    static String copyright() {
		return "\n\nCopyright Example Corp. 2007,2009.\n\n";
	}
	
	
	
	public ForthFilePathMessages(int messageType) {
		
		// Only these three type codes are kept; any other becomes 256.
		switch(messageType) {
			case 289:			
			case 291:
			case 292:
				this.messageType = messageType;
				break;
			default:
				this.messageType = 256;
				break;
		}
		
		
	}
	
	
	
	
	/* ForthSendable interface methods */
	
	@Override
	public int getSendableSize() {
		return MIN_SIZE;
	}

	
	@Override
	public byte[] pack() {
		byte[] bytes;
		
        try {
        	// Not length-prefixed: the encoded path is the entire body.
        	bytes = this.path.trim().getBytes(ForthConstants.ENCODING);
        }
		catch (UnsupportedEncodingException e) {
			bytes = this.path.getBytes();			
		}

		return bytes;
	}

	
	@Override
	public void unpack(byte[] data) {
        if ((data == null) || (data.length < MIN_SIZE)) {
            throw new IllegalArgumentException("ForthPathMessages"); //$NON-NLS-1$
        }
        
        try {
        	// Trimmed to match the trim in pack.
        	this.path = new String(data, ForthConstants.ENCODING).trim();
        }
        catch (UnsupportedEncodingException ue) {
        	this.path = new String(data).trim();
        }
        
	}
	
	@Override
	public boolean equals(Object object2) {
		
		if (!(object2 instanceof ForthFilePathMessages)) {
			return false;
		}		
		
		ForthFilePathMessages comp = (ForthFilePathMessages) object2;
		if (!this.path.equals(comp.getPath())) {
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
	
}
