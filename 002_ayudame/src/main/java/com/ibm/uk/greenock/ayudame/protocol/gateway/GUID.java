/*
 * Holds a 16-byte identifier split into UUID-style fields. toBytes writes the fields in
 * declaration order through a DataOutputStream, and fromBytes reads them back in the same order
 * from any offset in a larger array, as ForthGatewayConnect does after its strings. Neither method
 * throws on I/O errors; each prints the trace and returns what it has.
 */
package com.ibm.uk.greenock.ayudame.protocol.gateway;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;

public class GUID implements Serializable {
	/**
	 * 16 = 4 (timeLow) + 2 + 2 + 1 + 1 + 6 node bytes.
	 */
	public final static int SIZE = 16;
	
	private int timeLow;
	private short timeMid;
	private short timeHiAndVersion;
	private byte clockSeqHiAndReserved;
	private byte clockSeqLow;
	private byte[] node = new byte[6];
	
	public GUID() {
		
	}
	
	public void setTimeLow(int timeLow) {
		this.timeLow = timeLow;
	}
	public int getTimeLow() {
		return timeLow;
	}
	
	public void setTimeMid(short timeMid) {
		this.timeMid = timeMid;
	}
	public short getTimeMid() {
		return timeMid;
	}
	
	public void setTimeHiAndVersion(short timeHiAndVersion) {
		this.timeHiAndVersion = timeHiAndVersion;
	}
	public short getTimeHiAndVersion() {
		return timeHiAndVersion;
	}
	
	public void setClockSeqHiAndReserved(byte clockSeqHiAndReserved) {
		this.clockSeqHiAndReserved = clockSeqHiAndReserved;
	}
	public byte getClockSeqHiAndReserved() {
		return clockSeqHiAndReserved;
	}
	
	public void setClockSeqLow(byte clockSeqLow) {
		this.clockSeqLow = clockSeqLow;
	}
	public byte getClockSeqLow() {
		return clockSeqLow;
	}
	
	public void setNode(byte[] node) {
		// Stores the caller's array itself, and getNode returns that same array, so later changes
		// to it show up in this GUID.
		this.node = node;
	}
	public byte[] getNode() {
		return node;
	}
	
	public static GUID fromBytes(byte[] byteArray, int offset) {
		GUID theGUID = new GUID();
		
		DataInputStream is = new DataInputStream(new ByteArrayInputStream(byteArray));
		try {
			is.skip(offset);
			
			theGUID.timeLow = is.readInt();
			theGUID.timeMid = is.readShort();
			theGUID.timeHiAndVersion = is.readShort();
			theGUID.clockSeqHiAndReserved = is.readByte();
			theGUID.clockSeqLow = is.readByte();
			theGUID.node = new byte[6];
			is.readFully(theGUID.node);
			
			is.close();
		} catch (IOException e) {
			// When fewer than 16 bytes follow the offset, a read throws EOFException; the GUID is
			// still returned, holding the fields read so far and zeros after them.
			e.printStackTrace();
		}
		
		return theGUID;
	}
	
	public byte[] toBytes() {
		ByteArrayOutputStream byteStream = new ByteArrayOutputStream(GUID.SIZE);
		DataOutputStream os = new DataOutputStream(byteStream);
		
		try {
			os.writeInt(timeLow);
			os.writeShort(timeMid);
			os.writeShort(timeHiAndVersion);
			os.writeByte(clockSeqHiAndReserved);
			os.writeByte(clockSeqLow);
			// The output is 16 bytes only while node holds exactly 6 bytes.
			os.write(node);
			
			os.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return byteStream.toByteArray();
	}
}
