/*
 * Declares the two-role key exchange contract: sender or receiver initialisation, exchange of
 * public data, the derived key bytes, and cleanup.
 */
package com.ibm.uk.greenock.ayudame.crypto;

import com.ibm.uk.greenock.ayudame.lib.DHMParams;

public interface KeyExchangeImplementation {

	public boolean   initSender();
	public boolean   initReceiver(DHMParams params);
	
	public DHMParams getPublicParams();
	public byte[]    getExchangeResultBytes();
	
	public boolean   processPublicResult(byte[] publicResult);
	public byte[]    getKeyBytes();
	public void      cleanup();
}
