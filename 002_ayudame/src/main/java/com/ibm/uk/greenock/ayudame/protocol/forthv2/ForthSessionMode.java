package com.ibm.uk.greenock.ayudame.protocol.forthv2;

import com.ibm.uk.greenock.ayudame.lib.ByteArrayUtils;

public class ForthSessionMode extends ForthMessage {

	static String copyright() {
		return "\n\nCopyright Acme Ltd. 2007,2009.\n\n";
	}
	
	//  msg size 
	//--------------------------------------------------------------------------
	private static final int MODE_SIZE = 2; 

	
	//  data fields 
	//--------------------------------------------------------------------------
	private int sessionMode;
	

	
	//  constructor
	//--------------------------------------------------------------------------
	public ForthSessionMode() {
		messageType = 266;
	}
	
	
	//  overrides ForthMessage 
	//--------------------------------------------------------------------------
	public int getSendableSize() {
		return MODE_SIZE;
	}
	
	
	//  overrides ForthMessage 
	//--------------------------------------------------------------------------
	public byte[] pack() {
		byte[] res = new byte[MODE_SIZE];
		
		ByteArrayUtils.wordToBEBytes(sessionMode, res, 0);
		
		return res;
	}

	
	//overrides ForthMessage
	//--------------------------------------------------------------------------
	public void unpack(byte[] content) {
		if ((null == content) || (content.length < MODE_SIZE)) {
			throw new IllegalArgumentException("ForthSessionMode");
		}

		sessionMode = ByteArrayUtils.wordFromBEBytes(content, 0);
	}
	
	
	//  overrides Object
	//--------------------------------------------------------------------------
	public boolean equals(Object obj) {
		//	check class
		if (!(obj instanceof ForthSessionMode)) {
			return false;
		}

		//	by fields comparison
		ForthSessionMode msg2 = (ForthSessionMode) obj;

		if (this.sessionMode != msg2.getSessionMode()) {
			return false;
		}
		
		return true;
	}



	//  data fields accessors
	//--------------------------------------------------------------------------
	public int getSessionMode() {
		return sessionMode;
	}


	//--------------------------------------------------------------------------
	public void setSessionMode(int sessionMode) {
		this.sessionMode = sessionMode;
	}

	
}
