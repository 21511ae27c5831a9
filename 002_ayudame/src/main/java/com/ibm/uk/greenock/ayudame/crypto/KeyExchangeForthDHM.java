/*
 * Adapts the DHMStarter and DHMReceiver library classes to KeyExchangeImplementation. An instance
 * plays one role at a time: initSender builds a starter, initReceiver builds a receiver from the
 * peer's parameters, and cleanup clears both. The starter side exposes public parameters and
 * computes the key from the peer's public result. The receiver side exposes its exchange result.
 * Both sides expose key bytes, and every getter returns null when the matching role is not set.
 */
package com.ibm.uk.greenock.ayudame.crypto;

import com.ibm.uk.greenock.ayudame.lib.DHMParams;
import com.ibm.uk.greenock.ayudame.lib.DHMReceiver;
import com.ibm.uk.greenock.ayudame.lib.DHMStarter;

/**
 * Implements the DHM exchange using the {@link DHMStarter} and
 * {@link DHMReceiver} classes.
 */
class KeyExchangeForthDHM implements KeyExchangeImplementation {

	/**
	 * At most one of these two fields is non-null, because both init methods refuse to run while
	 * either is set.
	 */
	private DHMStarter dhmExchangeStarter = null;
	private DHMReceiver dhmExchangeReceiver = null;
	
	/* (non-Javadoc)
	 * @see com.ibm.uk.greenock.ayudame.crypto.KeyExchangeImplementation#getExchangeResultBytes()
	 */
	public byte[] getExchangeResultBytes() {
		
		if (dhmExchangeReceiver != null) {
			return dhmExchangeReceiver.getExchangeResult();
		}
		
		return null;
	}

	/* (non-Javadoc)
	 * @see com.ibm.uk.greenock.ayudame.crypto.KeyExchangeImplementation#getKeyBytes()
	 */
	public byte[] getKeyBytes() {
		
		if (dhmExchangeStarter != null) {
			return dhmExchangeStarter.getKeyBytes();
		}
		else if (dhmExchangeReceiver != null){
			return dhmExchangeReceiver.getKeyBytes();
		}
		
		return null;
	}

	/* (non-Javadoc)
	 * @see com.ibm.uk.greenock.ayudame.crypto.KeyExchangeImplementation#getPublicParams()
	 */
	public DHMParams getPublicParams() {
		
		if (dhmExchangeStarter != null) {
			return dhmExchangeStarter.getExchangeParams();
		}
		
		return null;
	}

	/* (non-Javadoc)
	 * @see com.ibm.uk.greenock.ayudame.crypto.KeyExchangeImplementation#initReceiver(com.ibm.uk.greenock.ayudame.lib.DHMParams)
	 */
	public boolean initReceiver(DHMParams params) {
		
		// Returning false here stops a second init from replacing a role mid-exchange; cleanup
		// must be called before the instance can be reused.
		if ((dhmExchangeStarter != null) || (dhmExchangeReceiver != null)) {
			return false;
		}

		dhmExchangeReceiver = new DHMReceiver(params, 32);
		
		return true;
	}

	/* (non-Javadoc)
	 * @see com.ibm.uk.greenock.ayudame.crypto.KeyExchangeImplementation#initSender()
	 */
	public boolean initSender() {
		
		if ((dhmExchangeStarter != null) || (dhmExchangeReceiver != null)) {
			return false;
		}

		dhmExchangeStarter = new DHMStarter(32);
		return true;
	}

	/* (non-Javadoc)
	 * @see com.ibm.uk.greenock.ayudame.crypto.KeyExchangeImplementation#processPublicResult(byte[])
	 */
	public boolean processPublicResult(byte[] publicKeyData) {

		// Only the starter consumes a peer result; on a receiver, or before any init, this returns
		// false and nothing is computed.
		if (dhmExchangeStarter != null) {
			dhmExchangeStarter.computeKey(publicKeyData);
			return true;
		}
		
		return false;
	}

	/* (non-Javadoc)
	 * @see com.ibm.uk.greenock.ayudame.crypto.KeyExchangeImplementation#cleanup()
	 */
	public void cleanup() {
		
		// Dropping both references returns the instance to its uninitialised state, so either init
		// method succeeds again.
		dhmExchangeStarter = null;
		dhmExchangeReceiver = null;
	}
	
}
