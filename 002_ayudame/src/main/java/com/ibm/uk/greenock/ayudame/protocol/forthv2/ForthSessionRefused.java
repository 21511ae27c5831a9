package com.ibm.uk.greenock.ayudame.protocol.forthv2;

import com.ibm.uk.greenock.ayudame.lib.ByteArrayUtils;

public class ForthSessionRefused extends ForthMessage {

	static String copyright() {
		return "\n\nCopyright Acme Ltd. 2007,2009.\n\n";
	}

	public static final byte REFUSAL_UNKNOWN = (byte) 0;
	public static final byte REFUSAL_TIMEOUT = (byte) 1;
	public static final byte REFUSAL_VERSION = (byte) 2;
	public static final byte REFUSAL_AUTH = (byte) 3;
	public static final byte REFUSAL_EXPIRED = (byte) 4;
	public static final byte REFUSAL_TOOMANY = (byte) 5;
	public static final byte REFUSAL_TEMPORARY =  (byte) 6;
	public static final byte REFUSAL_USER_LOGGED = (byte) 7;
	public static final byte REFUSAL_WRONG_TARGET = (byte) 8;
	public static final byte REFUSAL_PRE_SCRIPT = (byte) 9;
	public static final byte REFUSAL_RESTRICTED = (byte) 10;
	public static final byte REFUSAL_POST_SCRIPT = (byte) 11;
	public static final byte REFUSAL_FURTHER_AUTH =  (byte) 12;

		
	//  msg size 
	//--------------------------------------------------------------------------
	private static final int REFUSED_SIZE = 5; 

	
	//  data fields 
	//--------------------------------------------------------------------------
	private byte errorReason;  // byte
	private long retCode;  // long (dword)
	

	
	//  constructor
	//--------------------------------------------------------------------------
	public ForthSessionRefused() {
		messageType = 260;
	}
	
	
	//  overrides ForthMessage 
	//--------------------------------------------------------------------------
	@Override
	public int getSendableSize() {
		return REFUSED_SIZE;
	}
	
	
	//  overrides ForthMessage 
	//--------------------------------------------------------------------------
	@Override
	public byte[] pack() {
		int pos = 0;
		byte[] res = new byte[REFUSED_SIZE];
		
		res[pos++] = errorReason;
		ByteArrayUtils.dwordToBEBytes(retCode, res, pos);
		
		return res;
	}

	
	//overrides ForthMessage
	//--------------------------------------------------------------------------
	@Override
	public void unpack(byte[] content) {
		if ((null == content) || (content.length < REFUSED_SIZE)) {
			throw new IllegalArgumentException("ForthSessionRefused");
		}

		int pos = 0;
		errorReason = content[pos++];
		
		retCode = ByteArrayUtils.dwordFromBEBytes(content, pos);
		// sign-extend the 32-bit return code
		if ((retCode & 0x80000000L) != 0) {
			retCode |= 0xFFFFFFFF00000000L;
		}
	}
	
	
	//  overrides Object
	//--------------------------------------------------------------------------
	@Override
	public boolean equals(Object obj) {
		//	check class
		if (!(obj instanceof ForthSessionRefused)) {
			return false;
		}

		//	by fields comparison
		ForthSessionRefused msg2 = (ForthSessionRefused) obj;

		if (this.errorReason != msg2.getErrorReason()) {
			return false;
		}
		
		return true;
	}



	//  data fields accessors
	//--------------------------------------------------------------------------
	public byte getErrorReason() {
		return errorReason;
	}


	//--------------------------------------------------------------------------
	public void setErrorReason(byte errorReason) {
		this.errorReason = errorReason;
	}


	//--------------------------------------------------------------------------
	public long getRetCode() {
		return retCode;
	}


	//--------------------------------------------------------------------------
	public void setRetCode(long retCode) {
		this.retCode = retCode;
	}
	

	
}
