package com.ibm.uk.greenock.ayudame.crypto;

import com.ibm.uk.greenock.ayudame.lib.MARS;
import com.ibm.uk.greenock.ayudame.lib.MHA;

import java.security.InvalidKeyException;

/**
 * This class is the implementation of MARS of the CipherImplementation interface.
 */
public class CipherMARS implements CipherImplementation{

	private Object encryptionKey;
		
	/**
	 * @return The copyright notice.
	 */
	static String copyright() {
		return "\n\nCopyright Sample Vendor 2009.\n\n";
	}

	/**
	 * @see CipherImplementation#init(byte[])
	 */
	public boolean init(byte[] mhaBytes){
		// The MARS key is built from the little-endian hash bytes.
		MHA mha = new MHA(mhaBytes);				
		try {
			// If this fails, any key from an earlier successful init is kept; with no key at all,
			// encrypt and decrypt return null.
			this.encryptionKey = MARS.makeKey(mha.getHashBytesLE());
		} catch (InvalidKeyException e1) {
			return false;
		}
		
		return true;
	}
			
	/**
	 * @see CipherImplementation#decrypt(byte[])
	 */
	public byte[] decrypt(byte[] bytes) {
		if(this.encryptionKey==null){
			return null;
		}
		
		return MARS.decryptBlocks(bytes, this.encryptionKey);
	}

	/**
	 * @see CipherImplementation#encrypt(byte[])
	 */
	public byte[] encrypt(byte[] bytes) {
		if(this.encryptionKey==null){
			return null;
		}		
		return MARS.encryptBlocks(bytes, this.encryptionKey);		
	}

	/** 
	 * Nothing to clean up for the MARS implementation.
	 * @see CipherImplementation#cleanup()
	 */
	public void cleanup() {
	}

}
