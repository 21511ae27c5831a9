package com.ibm.uk.greenock.ayudame.protocol.forthv2;

import com.ibm.uk.greenock.ayudame.lib.ByteArrayUtils;

/**
 * This class corresponds to the Forth Screen Update packet, 
 * described in the FORTH protocol specifications.
 *
 */
public class ForthScreenUpdate extends ForthMessage
{
    /**
     * Minimum length of the message payload for this packet type.
     */
    private static int MIN_SIZE = 14; // Size of this packet without the 
    								  // screen data
    
    public static byte SCREEN_UPDATE_BEST = (byte) 0;
    public static byte SCREEN_UPDATE_FULL = (byte) 1;
    public static byte SCREEN_UPDATE_RECTS = (byte) 2;
    public static byte SCREEN_UPDATE_BLOCKS = (byte) 3;
    public static byte SCREEN_UPDATE_LINES = (byte) 4;
    
    /**
     * Zero-based screen identifier
     */
    private int screenId;
    
    /**
     * Number of screens attached to the machine
     */
    private int screenCount;
    
    /**
     * Number of bits per pixel
     */
    private int depth;
    
    /**
     * number of pixels horizontally
     */
    private int resX;
    
    /**
     * Number of pixels vertically
     */
    private int resY;
    
    /**
     * Type of update; uses constants
     */
    private byte updateType;
    
    /**
     * Count of pieces of data appended to message
     */
    private int count;
    
    /**
     * Screen update data; this does not include header fields
     */
    private byte[] screenData;
    
    public ForthScreenUpdate()
    {
    	this.messageType = 267;
    }
    
    /**
     * @see com.ibm.uk.greenock.ayudame.protocol.forthv2.ForthMessage#getSendableSize()
     */
    public int getSendableSize()
    {
    	return MIN_SIZE;
    }
    
    /**
     * This method packs the object into an array of bytes.  The resulting array
     * is suitable for sending as the payload portion of a ForthPacket.
     * 
     * @see com.ibm.uk.greenock.ayudame.protocol.forthv2.ForthMessage#pack()
     */
    public byte[] pack()
    {
    	// screenData must be set before packing.
    	byte[] data = new byte[MIN_SIZE + this.screenData.length];
    
    	int idx = 0;
    	
    	// Only the low 8 bits of these int fields are written.
    	data[idx++] = (byte) this.screenId;
    	data[idx++] = (byte) this.screenCount;
    	data[idx++] = (byte) this.depth;
    	
    	ByteArrayUtils.wordToBEBytes(this.resX, data, idx);
    	idx += 2;
    	ByteArrayUtils.wordToBEBytes(this.resY, data, idx);
    	idx += 2;
    	
    	data[idx++] = this.updateType;
    	
    	ByteArrayUtils.wordToBEBytes(this.count, data, idx);
    	idx += 2;
    	
    	// The length written is that of screenData itself. count is sent separately and is not
    	// derived from it.
    	ByteArrayUtils.dwordToBEBytes(this.screenData.length, data, idx);
    	idx += 4;
    	
    	System.arraycopy(this.screenData, 0, data, idx, this.screenData.length);
    	
    	return data;
    }
    
    /**
     * This method unpacks the object from the supplied array of bytes.  The
     * array should be identical to the payload portion of a ForthPacket, 
     * excluding the packet header.
     * 
     * @see com.ibm.uk.greenock.ayudame.protocol.forthv2.ForthMessage#unpack(byte[])
     */
    public void unpack(byte[] data)
    {
    	if (data.length < MIN_SIZE) 
	    throw new IllegalArgumentException();
    
    	int idx = 0;
    	
    	this.screenId = data[idx++];
    	this.screenCount = data[idx++];
    	this.depth = data[idx++];
    	
    	this.resX = ByteArrayUtils.wordFromBEBytes(data, idx);
    	idx += 2;
    	this.resY = ByteArrayUtils.wordFromBEBytes(data, idx);
    	idx += 2;
    	
    	this.updateType = data[idx++];
    	
    	this.count = ByteArrayUtils.wordFromBEBytes(data, idx);
    	idx += 2;
    	
    	// Held as a long and checked against the bytes that remain, so the later cast to int
    	// cannot truncate.
    	long screenDataSize = ByteArrayUtils.dwordFromBEBytes(data, idx);
    	idx += 4;
    	
    	if (screenDataSize < 0 || screenDataSize > data.length - idx)
	    throw new IllegalArgumentException();
    	
    	this.screenData = new byte[(int) screenDataSize];
    	// Copies into a new array, so the message does not share storage with the input buffer.
    	System.arraycopy(data, idx, this.screenData, 0, (int) screenDataSize);
    }
    
    /**
     * This method tests whether the supplied Object is equal to this one.
     * 
     * @return True if this object is equal to the argument, false otherwise
     */
    public boolean equals(Object obj)
    {
    	if (!(obj instanceof ForthScreenUpdate)) return false;
    
    	ForthScreenUpdate update = (ForthScreenUpdate) obj;
    	
    	if (this.screenId != update.getScreenId()) return false;
    	if (this.screenCount != update.getScreenCount()) return false;
    	if (this.depth != update.getDepth()) return false;
    	if (this.resX != update.getResX()) return false;
    	if (this.resY != update.getResY()) return false;
    	if (this.updateType != update.getUpdateType()) return false;
    	if (this.count != update.getCount()) return false;
    	
    	if (!ByteArrayUtils.compareArrays(this.screenData, update.getScreenData())) return false;
    	
    	return true;
    }
    
	/**
	 * @return Returns the count.
	 */
	public int getCount() {
		return count;
	}
	
	/**
	 * @param dataCount The count to set.
	 */
	public void setCount(int dataCount) {
		this.count = dataCount;
	}
	
	/**
	 * @return Returns the depth.
	 */
	public int getDepth() {
		return depth;
	}
	
	/**
	 * @param depth The depth to set.
	 */
	public void setDepth(int depth) {
		this.depth = depth;
	}
	
	/**
	 * @return Returns the resX.
	 */
	public int getResX() {
		return resX;
	}
	
	/**
	 * @param resX The resX to set.
	 */
	public void setResX(int resX) {
		this.resX = resX;
	}
	
	/**
	 * @return Returns the resY.
	 */
	public int getResY() {
		return resY;
	}
	
	/**
	 * @param resY The resY to set.
	 */
	public void setResY(int resY) {
		this.resY = resY;
	}
	
	/**
	 * @return Returns the screenCount.
	 */
	public int getScreenCount() {
		return screenCount;
	}
	
	/**
	 * @param screenCount The screenCount to set.
	 */
	public void setScreenCount(int screenCount) {
		this.screenCount = screenCount;
	}
	
	/**
	 * @return Returns the screenData.
	 */
	public byte[] getScreenData() {
		return screenData;
	}
	
	/**
	 * @param screenData The screenData to set.
	 */
	public void setScreenData(byte[] screenData) {
		this.screenData = screenData;
	}
	
	/**
	 * @return Returns the screenId.
	 */
	public int getScreenId() {
		return screenId;
	}
	
	/**
	 * @param screenId The screenId to set.
	 */
	public void setScreenId(int screenId) {
		this.screenId = screenId;
	}
	
	/**
	 * @return Returns the updateType.
	 */
	public byte getUpdateType() {
		return updateType;
	}
	
	/**
	 * @param updateType The updateType to set.
	 */
	public void setUpdateType(byte updateType) {
		this.updateType = updateType;
	}
}
