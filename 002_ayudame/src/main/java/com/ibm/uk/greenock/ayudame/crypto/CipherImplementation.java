package com.ibm.uk.greenock.ayudame.crypto;

/**
 * Interface to different implementations of block cryptos
 * This implementation only contains ECB encryption/decription modes
 */
public interface CipherImplementation {

	/**
	 * Initialises the crypto
	 * @param mhaBytes	Key hash
	 * @return			True if the initialisation finished with no errors
	 */
	public boolean init(byte[] mhaBytes);
	
	/**
	 * @param bytes	Data to encrypt
	 * @return		Encrypted data
	 */
	public byte[] encrypt(byte[] bytes);
	
	/**
	 * @param bytes	Data to decrypt
	 * @return		Decrypted data
	 */
	public byte[] decrypt(byte[] bytes);

	/**
	 * Performs internal cleanup after the crypto usage has finished	
	 */
	public void cleanup();
	
}
