/*
 * Encodes and decodes a message carrying an ordered list of title/key pairs. pack asks each
 * RegistryShortcut for its bytes, sums their lengths, then writes a two-byte big-endian entry
 * count followed by the entries back to back. unpack reverses this, reading the count and then
 * walking the entries one after another, each a length-prefixed title followed by a
 * length-prefixed key. Text uses ForthConstants.ENCODING, or the platform default charset if that
 * encoding is unsupported. The shortcuts array is replaced as a whole by both unpack and
 * setShortcuts.
 */
package com.ibm.uk.greenock.ayudame.protocol.forthv2;

import com.ibm.uk.greenock.ayudame.lib.ByteArrayUtils;

import java.io.UnsupportedEncodingException;

/**
 * This class corresponds to the Forth Registry Shortcuts packet, 
 * described in the 
 * Forth Protocol Specification
 */
public class ForthRegistryShortcuts extends ForthMessage
{
    /**
     * Fixed length of the message payload for this packet type.
     */
    private final static int MSG_SIZE = 2;
    
    /**
     * The shortcuts advertised
     */
    private RegistryShortcut[] shortcuts = new RegistryShortcut[0];
    
    public ForthRegistryShortcuts()
    {
	this.messageType = 777;
    }
    
    public int getSendableSize()
    {
	return MSG_SIZE;
    }
    
    public byte[] pack()
    {
	int length = 0;
	
	// Each entry is encoded once, before allocation, so the buffer can be sized exactly and the
	// same arrays are then copied in.
	byte[][] shorts = new byte[this.shortcuts.length][];
	
	for (int i = 0; i < this.shortcuts.length; i++)
	{
	    shorts[i] = this.shortcuts[i].toBytes();
	    length += shorts[i].length;
	}
	
	byte[] data = new byte[MSG_SIZE + length];
	int loc = 0;
	
	ByteArrayUtils.wordToBEBytes(this.shortcuts.length, data, loc);
	loc += 2;
	
	for (int i = 0; i < this.shortcuts.length; i++)
	{
	    System.arraycopy(shorts[i], 0, data, loc, shorts[i].length);
	    loc += shorts[i].length;
	}
	
	return data;
    }
    
    public void unpack(byte[] data)
    {
	// A two-byte payload holding zero gives an empty shortcuts array.
	if (data == null || data.length < MSG_SIZE)
	{
	    throw new IllegalArgumentException("ForthRegistryRequest");
	}
	
	String title;
	String key;
	int loc = 0;
	
	// For example, leading bytes 00 02 mean two entries follow.
	int numShortcuts = ByteArrayUtils.wordFromBEBytes(data, loc);
	loc += 2;
	
	this.shortcuts = new RegistryShortcut[numShortcuts];
		
	for (int i = 0; i < numShortcuts; i++)
	{
	    // Each entry is read as title length, title, key length, key. With one byte per character,
	    // title "Ab" and key "x" are 00 02 'A' 'b' 00 01 'x', so loc moves forward by 7.
	    int titleLength = ByteArrayUtils.wordFromBEBytes(data, loc);
	    loc += 2;
	    try
	    {
		title = new String(data, loc, titleLength, ForthConstants.ENCODING);
	    } catch (UnsupportedEncodingException e)
	    {
		title = new String(data, loc, titleLength);
	    }
	    loc += titleLength;
	    
	    int keyLength = ByteArrayUtils.wordFromBEBytes(data, loc);
	    loc += 2;
	    
	    try
	    {
		key = new String(data, loc, keyLength, ForthConstants.ENCODING);
	    } catch (UnsupportedEncodingException e)
	    {
		key = new String(data, loc, keyLength);
	    }
	    loc += keyLength;
	    
	    this.shortcuts[i] = new RegistryShortcut(title, key);
	}
    }
    
    public boolean equals(Object arg0)
    {
	if (!(arg0 instanceof ForthRegistryShortcuts)) return false;
	
	RegistryShortcut[] rs = ((ForthRegistryShortcuts) arg0).getShortcuts();
	
	// Entries are compared by position, so the same shortcuts in a different order are not equal.
	if (rs.length != this.shortcuts.length) return false;
	
	for (int i = 0; i < this.shortcuts.length; i++)
	{
	    if (!this.shortcuts[i].equals(rs[i])) return false;
	}
	
	return true;
    }
    
    /**
     * Because this class is not static, each instance needs an enclosing ForthRegistryShortcuts;
     * outside code must create one as outer.new RegistryShortcut(...).
     */
    public class RegistryShortcut
    {
	private String title;
	private String key;
	
	
	public RegistryShortcut(String name, String key)
	{
	    this.title = name;
	    this.key = key;
	}
	
	public byte[] toBytes()
	{
	    int loc = 0;
	    
	    byte[] titleBytes;
	    byte[] keyBytes;
	    
	    // Both strings are converted in one try, so if the encoding is unsupported both fall back
	    // together and are never encoded differently.
	    try
	    {
		titleBytes = this.title.getBytes(ForthConstants.ENCODING);
		keyBytes = this.key.getBytes(ForthConstants.ENCODING);
	    } catch (UnsupportedEncodingException e)
	    {
		titleBytes = this.title.getBytes();
		keyBytes = this.key.getBytes();
	    }
	    
	    // The extra 4 bytes hold the two two-byte length prefixes, for the title and the key.
	    byte[] data = new byte[titleBytes.length + 4 + keyBytes.length];
	    
	    ByteArrayUtils.wordToBEBytes(titleBytes.length, data, loc);
	    loc += 2;
	    
	    System.arraycopy(titleBytes, 0, data, loc, titleBytes.length);
	    loc += titleBytes.length;
	    
	    ByteArrayUtils.wordToBEBytes(keyBytes.length, data, loc);
	    loc += 2;
	    
	    System.arraycopy(keyBytes, 0, data, loc, keyBytes.length);
	    
	    return data;
	}
	
	public boolean equals(Object arg0)
	{
	    if (!(arg0 instanceof RegistryShortcut)) return false;
	    
	    RegistryShortcut rs = (RegistryShortcut) arg0;
	    
	    if (!rs.key.equals(this.key)) return false;
	    
	    if (!rs.title.equals(this.title)) return false;
	    
	    return true;
	}

	/**
	 * @return Returns the key.
	 */
	public String getKey()
	{
	    return key;
	}

	/**
	 * @param key The key to set.
	 */
	public void setKey(String key)
	{
	    this.key = key;
	}

	/**
	 * @return Returns the title.
	 */
	public String getTitle()
	{
	    return title;
	}

	/**
	 * @param title The title to set.
	 */
	public void setTitle(String title)
	{
	    this.title = title;
	}
    }
    
    /**
     * @return Shortcuts offered by the registry server
     */
    public RegistryShortcut[] getShortcuts()
    {
        return shortcuts;
    }
    
    /**
     * @param shortcuts Shortcuts to advertise
     */
    public void setShortcuts(RegistryShortcut[] shortcuts)
    {
        this.shortcuts = shortcuts;
    }
}
