package com.ibm.uk.greenock.ayudame.protocol.forthv1;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/***
 * Satellite server information. Layout:
 * 			satFlags		B8			download (1) and priority (2) bits
 * 			groupId			B8			Satellite group
 * 			ip				S40			Name or IP address of the server
 * 			ports			S30			Comma-separated list of ports on host
 */
public class ForthRelaySatInfo
{
	public static final int SIZE_IP = 40;
	public static final int SIZE_PORTS = 30;
	public static final int SIZE_GID = 1;
	/**
	 * Flags, group id, a 40-byte host and 30-byte ports give 72 bytes.
	 */
	public static final int SIZE = 1 + SIZE_GID + SIZE_IP + SIZE_PORTS;

	public static final byte DOWNLOAD_MIRROR = 1;// 00000001
	public static final byte PRIORITY = 2;// 00000010

	byte satFlags; // 1 byte
	byte groupId; // 1 byte
	String ip; // 40 bytes
	String ports; // 30 bytes

	public ForthRelaySatInfo()
	{
		ip = "";
		ports = "";
	}

	/**
	 * Creates a ForthRelaySatInfo object from a byte array. To effectively use
	 * the object, you need to know how strings and numbers are represented in
	 * the byte array.
	 * 
	 * @param recData
	 *            a byte array containing at least SIZE consecutive bytes of
	 *            data.
	 * @param bigEndian
	 *            a flag indicating if the numbers in the data are in big endian
	 *            or little endian order.
	 */
	public ForthRelaySatInfo(byte[] recData, boolean bigEndian)
	{
		if (recData.length < SIZE)
		{
			throw new IllegalArgumentException();
		}
		int recDataIndex = 0;
		this.satFlags = recData[recDataIndex++];
		this.groupId = recData[recDataIndex++];

		// Host and ports are read at fixed offsets 2 and 42; trim() drops their zero padding.
		String value = new String(recData, recDataIndex, SIZE_IP);
		ip = value.trim();
		recDataIndex += SIZE_IP;

		value = new String(recData, recDataIndex, SIZE_PORTS);
		ports = value.trim();
	}

	public long toByteArrayStream(ByteArrayOutputStream outputStream, boolean bigEndian)
			throws IOException
	{

		byte bytesData[];
		long bytesWrittenLong = 0;

		// Delegates to toBytes, so the stream always receives exactly SIZE bytes.
		bytesData = toBytes(bigEndian);
		outputStream.write(bytesData);
		bytesWrittenLong += bytesData.length;

		return bytesWrittenLong;
	}

	/**
	 * Produces a byte array with the data contained in the object
	 * 
	 * @param bigEndian
	 *            unused, since no multi-byte numbers are written
	 * 
	 * @return the byte array
	 */
	public byte[] toBytes(boolean bigEndian)
	{
		int i;
		byte outputArray[] = new byte[SIZE];
		int outputArrayIndex = 0;
		outputArray[outputArrayIndex++] = satFlags;
		outputArray[outputArrayIndex++] = groupId;

		byte[] ipBytes = ip.getBytes();
		// Names longer than the field are cut to 40 bytes for the host and 30 for the ports, and
		// the zeros left in the array act as padding.
		for (i = 0; i < ipBytes.length && i < SIZE_IP; i++)
		{
			outputArray[outputArrayIndex + i] = ipBytes[i];
		}
		// ATTENTION: No padding with zeros if it's already at the size
		// limit or if its less than it. Fortunately the bytes already have
		// at init time the value zero warranteed by Java
		outputArrayIndex += SIZE_IP;

		byte[] portsBytes = ports.getBytes();
		for (i = 0; i < portsBytes.length && i < SIZE_PORTS; i++)
		{
			outputArray[outputArrayIndex + i] = portsBytes[i];
		}
		// ATTENTION: No padding with zeros if it's already at the size
		// limit or if its less than it. Fortunately the bytes already have
		// at init time the value zero warranteed by Java

		return outputArray;
	}

	public byte getGroupId()
	{
		return groupId;
	}

	public void setGroupId(byte groupId)
	{
		this.groupId = groupId;
	}

	public String getIp()
	{
		return ip;
	}

	public void setIp(String ip)
	{
		this.ip = ip;
	}

	public String getPorts()
	{
		return ports;
	}

	public void setPorts(String ports)
	{
		this.ports = ports;
	}

	public byte getSatFlags()
	{
		return satFlags;
	}

	public void setSatFlags(byte satFlags)
	{
		this.satFlags = satFlags;
	}

}
