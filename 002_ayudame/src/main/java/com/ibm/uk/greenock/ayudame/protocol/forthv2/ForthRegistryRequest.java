package com.ibm.uk.greenock.ayudame.protocol.forthv2;

import com.ibm.uk.greenock.ayudame.lib.ByteArrayUtils;

import java.io.UnsupportedEncodingException;

/**
 * This class corresponds to the Forth Registry Request packet, described in the 
 * Forth Protocol Specification
 */
public class ForthRegistryRequest extends ForthMessage
{
    /**
     * Fixed length of the message payload for this packet type.
     */
    private final static int MSG_SIZE = 3;
    
    /**
     * enumeration of required registry root for key
     */
    private byte enumType = 0;
    
    /**
     * The key to request from the server
     */
    private String key = "";
    
    public ForthRegistryRequest()
    {
	this.messageType = 784;
    }
    
    public int getSendableSize()
    {
	return MSG_SIZE;
    }
    
    /**
     * Layout: one byte for the registry root, a two-byte big-endian key length, then the encoded
     * key bytes. An empty key packs to exactly MSG_SIZE (3) bytes.
     */
    public byte[] pack()
    {
	int loc = 0;
	
	byte[] keyBytes;
	try 
	{
	    keyBytes = this.key.getBytes(ForthConstants.ENCODING);
	} catch (UnsupportedEncodingException e)
	{
	    // Uses the platform default charset if ForthConstants.ENCODING is not supported, so the
	    // byte count may differ from the protocol encoding.
	    keyBytes = key.getBytes();
	}
	
	// Sized from the encoded bytes rather than key.length(), because multi-byte characters make
	// the two differ.
	byte[] data = new byte[MSG_SIZE + keyBytes.length];
	
	data[loc++] = this.enumType;
	
	ByteArrayUtils.wordToBEBytes(keyBytes.length, data, loc);
	loc += 2;
	
	System.arraycopy(keyBytes, 0, data, loc, keyBytes.length);
	
	return data;
    }
    
    /**
     * Needs at least the three header bytes. The key is then read for the length declared in bytes
     * 1-2.
     */
    public void unpack(byte[] data)
    {
	if (data == null || data.length < MSG_SIZE)
	{
	    throw new IllegalArgumentException("ForthRegistryRequest");
	}
	
	int loc = 0;
	
	this.enumType = data[loc++];
	
	int keyLength = ByteArrayUtils.wordFromBEBytes(data, loc);
	loc += 2;
	
	try
	{
	    this.key = new String(data, loc, keyLength, ForthConstants.ENCODING);
	} catch (UnsupportedEncodingException e)
	{
	    this.key = new String(data, loc, keyLength);
	}
    }
    
    /**
     * Equal when both the root enumeration and the key match.
     */
    public boolean equals(Object arg0)
    {
	if (!(arg0 instanceof ForthRegistryRequest)) return false;
	
	ForthRegistryRequest rr = (ForthRegistryRequest) arg0;
	
	if (this.enumType != rr.getEnumType()) return false;
	
	if (!this.key.equals(rr.getKey())) return false;
	
	return true;
    }
    
    /**
     * @return Value of key.
     */
    public String getKey()
    {
        return key;
    }
    
    /**
     * @param key Value to assign to key.
     */
    public void setKey(String key)
    {
        this.key = key;
    }
    
    /**
     * @return Returns the enumType.
     */
    public byte getEnumType()
    {
	return enumType;
    }

    /**
     * @param enumType The enumType to set.
     */
    public void setEnumType(byte enumType)
    {
	this.enumType = enumType;
    }
}
