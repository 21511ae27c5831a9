/*
 * Encodes and decodes a registry enumeration: a key plus a list of Response entries whose wire
 * form depends on enumType. Under type 2 each entry carries a type, a name and a value; under type
 * 1 it carries only a name. pack first turns every entry into its own byte array so that the total
 * size is known, then writes a header of entry count, type and key, followed by the entries.
 * unpack reads the header, then walks the entries, and checkAvailable guards every length and
 * string read.
 */
package com.ibm.uk.greenock.ayudame.protocol.forthv2;

import com.ibm.uk.greenock.ayudame.lib.ByteArrayUtils;

import java.io.UnsupportedEncodingException;

public class ForthRegistryEnum extends ForthMessage 
{	
	static String copyright()
	{
		return "\n\nCopyright Example Corp. 2007,2009.\n\n";
	}
	
	/**
	 * Header bytes: two for the entry count, one for enumType, two for the key length.
	 */
	private static final int MSG_SIZE = 5;
	
	/**
	 * key and responses start non-null and empty, so pack and equals work on a freshly built
	 * object.
	 */
	private String key = "";	
	private byte enumType;
	private Response[] responses = new Response[0];
	
	public ForthRegistryEnum()
	{
		super();
		messageType = 785;
	}
	
	public int getSendableSize()
	{
		return MSG_SIZE;
	}
	
	public byte[] pack()
	{
		// Build up the responses
		byte[] responseBytes = null;
		int responseSizeTotal = 0;
		byte[][] responseArray = new byte[responses.length][];
		// Each entry is serialised once up front, both to total the size for the allocation and to
		// reuse those bytes in the copy loop below.
		for (int i = 0; i < responses.length; i++)
		{
			// Type 2 enumerates values, type 1 enumerates subkeys
			if (enumType == 2)
			{
				responseBytes = responses[i].toBytesWithValues();
			}
			else if (enumType == 1)
			{
				responseBytes = responses[i].toBytesWithSubkeys();
			}
			else
			{
				// Under any type other than 1 or 2 an entry adds no bytes, though the count
				// written below still includes it.
				responseBytes = new byte[0];
			}
			responseArray[i] = responseBytes;
			responseSizeTotal += responseBytes.length;
		}		
		
		
		// Turn key into bytes
		byte[] keyBytes;
		try
		{
			keyBytes = key.getBytes(ForthConstants.ENCODING);
		}
		catch (UnsupportedEncodingException e)
		{
			keyBytes = key.getBytes();
		}
		
		int pos = 0;
		// Example with one byte per character: type 1, key "K" and entries named "a" and "bc" give
		// 5+1+3+4 = 13 bytes: count 2, type 1, key length 1, "K", then length 1 with "a" and
		// length 2 with "bc".
		byte[] retVal = new byte[MSG_SIZE +
		                         keyBytes.length +
		                         responseSizeTotal];
		
		// Response length
		ByteArrayUtils.wordToBEBytes(responses.length, retVal, pos);
		pos+=2;
		
		// Type
		retVal[pos++] = enumType;
		
		// Key length
		ByteArrayUtils.wordToBEBytes(keyBytes.length, retVal, pos);
		pos +=2;
		
		// Key
		System.arraycopy(keyBytes, 0, retVal, pos, keyBytes.length);
		pos+=keyBytes.length;
	
		// Responses
		for (int i = 0; i < responses.length; i++)
		{
			responseBytes = responseArray[i];
			System.arraycopy(responseBytes, 0, retVal, pos, responseBytes.length);
			pos += responseBytes.length;
		}
		
		return retVal;
	}
	
	public void unpack(byte[] data)
	{
		if (data == null || data.length < MSG_SIZE)
		{
			throw new IllegalArgumentException("ForthRegistryRequest");
		}

		int pos = 0;
		
		// Response Length
		int responseLen = ByteArrayUtils.wordFromBEBytes(data, pos);
		pos+=2;
		
		// Type
		enumType = data[pos++];
		
		// Key Length
		int keyLen = ByteArrayUtils.wordFromBEBytes(data, pos);
		pos +=2;
		checkAvailable(data, pos, keyLen);
		
		// Key
		try
		{
			key = new String(data, pos, keyLen, ForthConstants.ENCODING);
		}
		catch (UnsupportedEncodingException e)
		{
			key = new String(data, pos, keyLen);
		}
		pos+=keyLen;
	
		// Responses
		responses = new Response[responseLen];
		for (int i = 0; i < responseLen; i++)
		{
			// Fields that a type does not carry stay "". Every type other than 2 is read as
			// name-only, so those entries come back with an empty type and value.
			String responseName = "";
			String responseType = "";
			String responseValue = "";
			int valueLen = -1;
			
			if (enumType == 2)
			{				
				// Type length
				checkAvailable(data, pos, 2);
				valueLen = ByteArrayUtils.wordFromBEBytes(data, pos);
				pos +=2;
				checkAvailable(data, pos, valueLen);
				// Type
				try
				{
					responseType = new String(data, pos, valueLen, ForthConstants.ENCODING);
				}
				catch  (UnsupportedEncodingException e)
				{
					responseType = new String(data, pos, valueLen);
				}
				pos += valueLen;
			}
			
			// Name length
			checkAvailable(data, pos, 2);
			valueLen = ByteArrayUtils.wordFromBEBytes(data, pos);
			pos +=2;
			checkAvailable(data, pos, valueLen);
			// Name
			try
			{
				responseName = new String(data, pos, valueLen, ForthConstants.ENCODING);
			}
			catch (UnsupportedEncodingException e)
			{
				responseName = new String(data, pos, valueLen);
			}
			pos+=valueLen;
			
			if (enumType == 2)
			{
				// Value length
				checkAvailable(data, pos, 2);
				valueLen = ByteArrayUtils.wordFromBEBytes(data, pos);
				pos +=2;
				checkAvailable(data, pos, valueLen);
				// Value
				try
				{
					responseValue = new String(data, pos, valueLen, ForthConstants.ENCODING);
				}
				catch  (UnsupportedEncodingException e)
				{
					responseValue = new String(data, pos, valueLen);
				}
				pos += valueLen;
			}
			
			responses[i] = new Response(responseType, responseName, responseValue);
		}
	}
	
	/**
	 * Throws unless len is non-negative and the len bytes starting at pos lie inside data; e.g.
	 * with 10 bytes, pos 8 and len 3 fail because 11 > 10.
	 */
	private static void checkAvailable(byte[] data, int pos, int len)
	{
		if (len < 0 || pos + len > data.length)
		{
			throw new IllegalArgumentException("ForthRegistryRequest");
		}
	}
	
	/**
	 * Equal when enumType, key and every response match in order; response arrays of different
	 * length are unequal.
	 */
	public boolean equals(Object obj)
	{
		// Test class
		if (!(obj instanceof ForthRegistryEnum))
		{
			return false;
		}
		ForthRegistryEnum fre = (ForthRegistryEnum)obj;
		
		// Test type
		if (enumType != fre.getEnumType())
		{
			return false;
		}
		
		// Test key
		if (!key.equals(fre.getKey()))
		{
			return false;
		}
		
		// Test responses
		Response[] theirResponses = fre.getResponses();
		if (theirResponses.length != responses.length)
		{
			return false;
		}
		
		for (int i = 0; i < responses.length; i++)
		{
			if (!responses[i].equals(theirResponses[i]))
			{
				return false;
			}
		}
		
		return true;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public byte getEnumType() {
		return enumType;
	}

	public void setEnumType(byte enumType) {
		this.enumType = enumType;
	}

	public Response[] getResponses() {
		return responses;
	}

	public void setResponses(Response[] response) {
		this.responses = response;
	}
	
	/**
	 * Inner, non-static class, so each instance needs an enclosing ForthRegistryEnum.
	 */
	public class Response
	{
		private String type;
		private String name;
		private String value; 
		
		public Response(String type, String name, String value)
		{
			this.type = type;
			this.name = name;
			this.value = value;
		}

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}
		
		/**
		 * Type-2 layout: type, name and value, each as a two-byte length followed by its bytes;
		 * "s", "n" and "v" give 9 bytes. All three strings must be non-null.
		 */
		public byte[] toBytesWithValues()
		{
			byte[] responseType;
			byte[] responseName;
			byte[] responseVal;
			try
			{
				responseType = type.getBytes(ForthConstants.ENCODING);
				responseName = name.getBytes(ForthConstants.ENCODING);
				responseVal = value.getBytes(ForthConstants.ENCODING);
			}
			catch  (UnsupportedEncodingException e)
			{
				responseType = type.getBytes();
				responseName = name.getBytes();
				responseVal = value.getBytes();
			}
			
			int pos = 0;
			byte[] retVal = new byte[2 + responseType.length + 
			                         2 + responseName.length + 
			                         2 + responseVal.length];
			
			// Response type length
			ByteArrayUtils.wordToBEBytes(responseType.length, retVal, pos);
			pos+=2;
			
			// Response Type
			System.arraycopy(responseType, 0, retVal, pos, responseType.length);
			pos+=responseType.length;
			
			// Response name length
			ByteArrayUtils.wordToBEBytes(responseName.length, retVal, pos);
			pos+=2;
			
			// Response name
			System.arraycopy(responseName, 0, retVal, pos, responseName.length);
			pos+=responseName.length;
			
			// Response Value Length
			ByteArrayUtils.wordToBEBytes(responseVal.length, retVal, pos);
			pos+=2;
			
			// Response value 
			System.arraycopy(responseVal, 0, retVal, pos, responseVal.length);
			pos+=responseVal.length;
			
			return retVal;
		}
		
		/**
		 * Type-1 layout: only the name, as a two-byte length and its bytes; type and value are
		 * ignored.
		 */
		public byte[] toBytesWithSubkeys()
		{
			byte[] responseName;
			try
			{
				responseName = name.getBytes(ForthConstants.ENCODING);
			}
			catch  (UnsupportedEncodingException e)
			{
				responseName = name.getBytes();
			}
			
			int pos = 0;
			byte[] retVal = new byte[2 + responseName.length];
			
			// Response name length
			ByteArrayUtils.wordToBEBytes(responseName.length, retVal, pos);
			pos+=2;
			
			// Response name
			System.arraycopy(responseName, 0, retVal, pos, responseName.length);
			pos+=responseName.length;
			
			return retVal;
		}
		
		/**
		 * Compares type, name and value, treating two nulls as equal.
		 */
		public boolean equals(Object obj)
		{
			if (!(obj instanceof Response))
			{
				return false;
			}
			Response r = (Response)obj;
			return (type == null ? r.type == null : type.equals(r.type)) &&
			       (name == null ? r.name == null : name.equals(r.name)) &&
			       (value == null ? r.value == null : value.equals(r.value));
		}
		
		/**
		 * Returns only the value, so a name-only entry prints as "" after unpack.
		 */
		public String toString()
		{
			return value;
		}
	}
}
