/*
 * Holds the fields of a CryptoResponse and converts them to and from a fixed 266-byte block. pack
 * writes the fields in order and unpack reads them back from the same offsets, so the two methods
 * must change together. The layout is a four-byte magicId at offset 0, encryptionType at 4,
 * authFlags at 5, the 256-byte r2 block from 6 to 261, and a four-byte magicId2 at 262.
 */
package com.ibm.uk.greenock.ayudame.protocol.forthv2;

import com.ibm.uk.greenock.ayudame.app.Messages;
import com.ibm.uk.greenock.ayudame.lib.ByteArrayUtils;

/**
 * <p>Class used to form and unpack Ayudame protocol <code>CryptoResponse</code>
 *  messages.
 *
 * <p><code>CryptoResponse</code> tells the manager how the client wants to
 *  handle the encryption keys and authentication.
 */
public class ForthCryptoResponse implements ForthSendable {
	

	/**
	 * Sums to 266, which equals the 4 + 1 + 1 + 256 + 4 bytes that pack writes; unpack rejects an
	 * array of any other length.
	 */
	private static final int RESPONSE_SIZE = 8 + 1 + 1 + 256;
	
	
	// [AuthFlags]
	public static final byte AUTH_NOTREQUIRED = (byte) 0x00;
    public static final byte AUTH_SESSIONTOKEN = (byte) 0x01; 
    public static final byte AUTH_USERID = (byte) 0x10;
    public static final byte AUTH_PASSWORD = (byte) 0x20;
    public static final byte AUTH_GROUP = (byte) 0x40;
    
    
    static String copyright() {
		return "\n\nCopyright Example Corp. 2007,2009.\n\n";
	}
    
    
    public ForthCryptoResponse() {
    	
    }
    

    
    private long magicId;
    private byte encryptionType;
    private byte authFlags;
    private byte[] r2;
	private long magicId2;
    
	
	/* ForthSendable interface methods */
    
    /**
     * <p>Returns the size of the <code>CryptoResponse</code>
     *  message.
     * 
     */
	@Override
	public int getSendableSize() {
		return RESPONSE_SIZE;
	}
    
	
	/**
	 * <p>Returns the <code>CryptoResponse</code> message packed
	 *  in its byte array representation.
	 *  
	 */
	@Override
	public byte[] pack() {
        byte[] data = new byte[RESPONSE_SIZE];
        int constIdx = 0;
        
        ByteArrayUtils.dwordToBEBytes(magicId, data, constIdx);
        constIdx = constIdx + 4;

        data[constIdx++] = encryptionType;
        data[constIdx++] = authFlags;
        
        // r2 must be set and hold at most 256 bytes. A shorter array leaves the rest of the block
        // zero, because the index still advances a full 256, so magicId2 stays at offset 262.
        System.arraycopy(r2, 0, data, constIdx, r2.length);
        constIdx = constIdx + 256;
        
        ByteArrayUtils.dwordToBEBytes(magicId2, data, constIdx);

        return data;		
	}

	/**
	 * <p>Unpacks the passed byte array and sets this object's properties
	 *  accordingly.
	 *  
	 */
	@Override
	public void unpack(byte[] data) {
        if ((data == null) || (data.length != RESPONSE_SIZE)) {
            throw new IllegalArgumentException(Messages.getString("ForthResponse.ExceptionArgumentWrongSize")); //$NON-NLS-1$
        }
        
        // A fresh array is made on each call, so an array returned earlier by getR2 is not
        // overwritten by a later unpack.
        r2 = new byte[256];
        
        int constIdx = 0;
        
        this.magicId = ByteArrayUtils.dwordFromBEBytes(data, constIdx);
        constIdx = constIdx + 4;
        
        this.encryptionType = data[constIdx++];
        this.authFlags = data[constIdx++];
        
        System.arraycopy(data, constIdx, r2, 0, 256);
        constIdx = constIdx + 256;
        
        this.magicId2 = ByteArrayUtils.dwordFromBEBytes(data, constIdx);		
	}
	

	
	
	/* Utility methods */
	
	public byte getAuthFlags() {
		return authFlags;
	}


	public void setAuthFlags(byte authFlags) {
		this.authFlags = authFlags;
	}


	public byte getEncryptionType() {
		return encryptionType;
	}


	public void setEncryptionType(byte encryptionType) {
		this.encryptionType = encryptionType;
	}


	/**
	 * Returns the stored array itself, not a copy, so a caller's changes show in the next pack.
	 */
	public byte[] getR2() {
		return r2;
	}


	public void setR2(byte[] r2) {
		this.r2 = r2;
	}


	public long getMagicId() {
		return magicId;
	}


	public void setMagicId(long magicId) {
		this.magicId = magicId;
	}


	public long getMagicId2() {
		return magicId2;
	}


	public void setMagicId2(long magicId2) {
		this.magicId2 = magicId2;
	}
	

	
}
