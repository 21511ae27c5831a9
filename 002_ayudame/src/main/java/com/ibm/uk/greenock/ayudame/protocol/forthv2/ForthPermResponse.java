/*
 * Carries the answer to a permission request as two bytes: the operation id it replies to, then a
 * response byte meant to hold PERM_NO, PERM_YES or PERM_ALWAYS.
 */
package com.ibm.uk.greenock.ayudame.protocol.forthv2;

public class ForthPermResponse extends ForthMessage
{	
	static String copyright()
	{
		return "\n\nCopyright Example Corp. 2007,2009.\n\n";
	}
	
	private static final int RESPONSE_SIZE = 1 +
	1;
	
	/** Say No to a permission request */
	public static final byte PERM_NO = 0;
	/** Say Yes to a permission request */
	public static final byte PERM_YES = 1;
	/** Always Say Yes to a permission request */
	public static final byte PERM_ALWAYS = 2;
	
	private byte opId;
	
	private byte response;
	
	public ForthPermResponse()
	{
		super();
		messageType = 265;
	}
	
	public int getSendableSize()
	{
		return RESPONSE_SIZE;
	}
	
	public byte[] pack()
	{
		byte[] retVal = new byte[RESPONSE_SIZE];
		
		retVal[0] = opId;
		retVal[1] = response;
		
		return retVal;
	}
	
	/**
	 * Bytes beyond the first two are ignored, and the response byte is stored as received without
	 * checking it against the PERM constants.
	 */
	public void unpack(byte[] data)
	{
		if (data == null || data.length < RESPONSE_SIZE)
		{
			throw new IllegalArgumentException("ForthPermResponse");
		}

		opId = data[0];
		response = data[1];
	}
	
	/**
	 * Only opId and response are compared.
	 */
	public boolean equals(Object obj)
	{
		// Test class
		if (!(obj instanceof ForthPermResponse))
		{
			return false;
		}
		ForthPermResponse resp = (ForthPermResponse)obj;
		
		// Test opId
		if (opId != resp.getOpId())
		{
			return false;
		}
		
		// Test response value
		if (response != resp.getResponse())
		{
			return false;
		}
		
		return true;
	}

	public byte getOpId() {
		return opId;
	}

	public void setOpId(byte opId) {
		this.opId = opId;
	}

	public byte getResponse() {
		return response;
	}

	public void setResponse(byte response) {
		this.response = response;
	}	
}
