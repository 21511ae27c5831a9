package com.ibm.uk.greenock.ayudame.protocol.forthv1;

import com.ibm.uk.greenock.ayudame.exceptions.ForthIllegalPacketException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.logging.Logger;

public class ForthRelayResponse
{
	private static final Logger logger = Logger.getLogger(ForthRelayResponse.class.getName());

	/**
	 * Three flag bytes followed by a 64-byte screen name give 67 bytes.
	 */
	public static final int SIZE = 1 + 1 + 1 + 64;

	/**
	 * authFlags holds a single value among these codes, while modesFlags below is a set of bit
	 * flags.
	 */
	public static final byte AUTHORIZED = 1;
	public static final byte DENIED = 2;
	public static final byte EXPIRED = 3;
	public static final byte OLD_CLIENT = 4;

	public static final byte CAN_CHAT_ONLY = 1;
	public static final byte CAN_TAKEOVER = 2;
	public static final byte CAN_GUIDE = 4;
	public static final byte CAN_VIEW_ONLY = 8;

	private byte authFlags; // 1
	private byte modesFlags; // 1
	private byte serverLoad = 0;

	private String screenName = ""; // 64

	// The screen name is read back with surrounding whitespace stripped.

	public ForthRelayResponse()
	{
	}

	/**
	 * Creates a ForthRelayResponse object from a byte array. To effectively use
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
	public ForthRelayResponse(byte[] recData, boolean bigEndian)
			throws ForthIllegalPacketException
	{
		if (recData.length < SIZE)
		{
			throw new IllegalArgumentException();
		}
		int recDataIndex = 0;

		authFlags = recData[recDataIndex++];
		modesFlags = recData[recDataIndex++];
		serverLoad = recData[recDataIndex++];

		// Offset 3 is the start of the name field; trim() strips its zero padding.
		String value = new String(recData, recDataIndex, 64);
		screenName = value.trim();
	}

	/**
	 * Produces a byte array with the data contained in the object
	 * 
	 * @return the byte array
	 */
	public byte[] toBytes()
	{
		byte outputArray[] = new byte[SIZE];
		int outputArrayIndex = 0;
		int i;

		outputArray[outputArrayIndex++] = authFlags;
		outputArray[outputArrayIndex++] = modesFlags;
		outputArray[outputArrayIndex++] = serverLoad;

		byte[] bytesData = screenName.getBytes();
		// The name may fill all 64 bytes here, whereas toByteArrayStream keeps the last byte as
		// zero.
		for (i = 0; i < bytesData.length && i < 64; i++)
		{
			outputArray[outputArrayIndex++] = bytesData[i];
		}
		
		// no need to write spaces or zeroes because byte array is
		// already filled with zeroes at startup

		return outputArray;
	}

	/**
	 * Serializes the object into a ByteArrayOutputStream
	 * 
	 * @param outputStream
	 *            the ByteArrayOutputStream where everything is written.
	 * @param bigEndian
	 *            flag specifiying if the output must be done in big endian or
	 *            little endian order. Objects of this datatype do not contain
	 *            any multi-byte numeric field, so this parameter is ignored.
	 * @return the number of bytes written
	 * @throws IOException
	 */
	public long toByteArrayStream(ByteArrayOutputStream outputStream, boolean bigEndian)
			throws IOException
	{

		byte bytesData[];
		long bytesWrittenLong = 0;

		outputStream.write(authFlags);
		bytesWrittenLong++;
		outputStream.write(modesFlags);
		bytesWrittenLong++;
		outputStream.write(serverLoad);
		bytesWrittenLong++;

		bytesData = screenName.getBytes();
		// only write into outputStream 63 bytes so it becomes
		// null-terminated when reaching the max size of 64
		outputStream.write(bytesData, 0, Math.min(bytesData.length, 63));
		// Pad with zeros to the maximum size of the string
		for (int paddingBytes = bytesData.length; paddingBytes < 63; paddingBytes++)
		{
			outputStream.write('\0');
		}
		bytesWrittenLong += 63;
		outputStream.write('\0');
		bytesWrittenLong++;

		return bytesWrittenLong;
	}

	public void setDenied()
	{
		this.authFlags = DENIED;
	}

	public void setExpired()
	{
		this.authFlags = EXPIRED;
	}

	public boolean isExpired()
	{
		return this.authFlags == EXPIRED;
	}

	public void setOldClient()
	{
		this.authFlags = OLD_CLIENT;
	}

	public boolean isOldClient()
	{
		return this.authFlags == OLD_CLIENT;
	}

	/**
	 * This tests a bit while the other checks compare values, so EXPIRED (3) also counts as
	 * denied.
	 */
	public boolean isDenied()
	{
		return (authFlags & DENIED) != 0;
	}

	public void setAuthorized()
	{
		this.authFlags = AUTHORIZED;
	}

	public boolean isAuthorized()
	{
		return this.authFlags == AUTHORIZED;
	}

	public void setViewOnlyAllowed()
	{
		this.modesFlags |= CAN_VIEW_ONLY;
	}

	public boolean isViewOnlyAllowed()
	{
		return (modesFlags & CAN_VIEW_ONLY) != 0;
	}

	public void setChatOnlyAllowed()
	{
		this.modesFlags |= CAN_CHAT_ONLY;
	}

	public boolean isChatOnlyAllowed()
	{
		return (modesFlags & CAN_CHAT_ONLY) != 0;
	}

	public void setTakeoverAllowed()
	{
		this.modesFlags |= CAN_TAKEOVER;
	}

	public boolean isTakeoverAllowed()
	{
		return (modesFlags & CAN_TAKEOVER) != 0;
	}

	public void setGuidanceAllowed()
	{
		this.modesFlags |= CAN_GUIDE;
	}

	public boolean isGuidanceAllowed()
	{
		return (modesFlags & CAN_GUIDE) != 0;
	}

	public void setServerLoad(byte serverLoad)
	{
		this.serverLoad = serverLoad;
	}

	public byte getServerLoad()
	{
		return serverLoad;
	}

	public String getScreenName()
	{
		return screenName;
	}

	public void setScreenName(String screenName)
	{
		this.screenName = screenName;
	}

}
