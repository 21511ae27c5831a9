package com.ibm.uk.greenock.ayudame.protocol.forthv1;

import com.ibm.uk.greenock.ayudame.app.Messages;
import com.ibm.uk.greenock.ayudame.lib.DHMParams;

/**
 * 
 * This is the OOP class for a CHALLENGE NOTICE FORTH message instance.
 * 
 *
 */
public class ForthChallenge {
	private byte secureFlags;
	private DHMParams dhmParams;
	
	/* Public size of Challenge Notice packet */
	public final static int FORTH_CH_SIZE = 769;

	/* Default contructor */
	public ForthChallenge() {
		secureFlags = 0;
		dhmParams = new DHMParams();
	}
	
	/**
	 * Constructor that instantiates given byte array (packed structure)
	 *@param payload is a packed byte array
	 *@throws IllegalArgumentException if the payload has the wrong size 
	 */	
	public ForthChallenge(byte[] payload) {
		// Exactly 769 bytes: 1 flag byte and 768 DHM bytes.
		if(payload.length != FORTH_CH_SIZE) {
			throw new IllegalArgumentException(
					Messages.getString("ForthChallenge.ExceptionArgumentWrongSize"));
		}
		secureFlags = payload[0];
		
		byte[] dhmData = new byte[768];
		for(int i = 0; i < dhmData.length; i++) {
			dhmData[i] = payload[i + 1];
		}
		dhmParams = new DHMParams(dhmData);
	}

	/**
	 * Transforms this object back to a a byte array
	 *@return byte array 
	 */
	byte[] toBytes() {
		byte[] arrRet = new byte[FORTH_CH_SIZE];
		// The DHM data must serialise to at most 768 bytes. Anything shorter leaves the trailing
		// bytes zero.
		byte[] dhmArr = dhmParams.toByteArray();
		
		/* Add secure flag */
		arrRet[0] = secureFlags;
		
		/* Add DHM params */
		for(int i = 0; i < dhmArr.length; i++) {
			arrRet[i + 1] = dhmArr[i];
		}
		
		return arrRet;
	}
	
	/**
	 * @param secureFlags the secureFlags to set
	 */
	public void setSecureFlags(byte secureFlags) {
		this.secureFlags = secureFlags;
	}

	/**
	 * @return the secureFlags
	 */
	public byte getSecureFlags() {
		return secureFlags;
	}

	/**
	 * @return the dhmParams
	 */
	public DHMParams getDHMParams() {
		return dhmParams;
	}

	/**
	 * @param dhmParams the dhmParams to set
	 */
	public void setDHMParams(DHMParams dhmParams) {
		this.dhmParams = dhmParams;
	}
}
