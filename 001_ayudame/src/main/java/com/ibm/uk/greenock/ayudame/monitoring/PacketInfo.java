/*
 * Records one packet's type code, size in bytes and direction, stamped with the wall-clock time in
 * milliseconds when the object is built, and turns numeric type codes into readable names for logs
 * and reports. The constructor that takes a ForthPacket derives the type and size from the packet
 * and then delegates to the explicit constructor, so both paths set the timestamp the same way.
 * Fields are assigned only in the constructor and are read through getters afterwards.
 */
package com.ibm.uk.greenock.ayudame.monitoring;

import com.ibm.uk.greenock.ayudame.protocol.forthv1.ForthPacket;

public class PacketInfo
{
	/**
	 * Milliseconds since the epoch, taken when this object is constructed rather than when the
	 * bytes crossed the network.
	 */
	private long timestamp;
	/**
	 * Byte count; when built from a packet it already includes the header.
	 */
	private long size;
	/**
	 * Numeric type code; PacketMonitor uses it directly as an index into its per-type arrays.
	 */
	private int packetType;
	private boolean incoming;

	public PacketInfo(final ForthPacket packet, boolean incoming)
	{
		// Packet size plus the 16-byte header
		this(packet.getType(), packet.getSize() + 16L, incoming);
	}

	public PacketInfo(final int packetType, final long size, final boolean incoming)
	{
		timestamp = System.currentTimeMillis();

		this.size = size;
		this.packetType = packetType;
		this.incoming = incoming;
	}

	/**
	 * Static so the monitor's report can label rows by array index without an instance; codes
	 * missing from the switch, such as 5, 30 or anything above 65, fall through to the default.
	 */
	public static String getDescriptionForIdentifier(final int identifier)
	{
		final String packetType;

		switch (identifier)
		{
			case 0:
			{
				packetType = "PKT_UNDEF_TYPE";
				break;
			}
			case 1:
			{
				packetType = "PKT_CONNECT";
				break;
			}
			case 2:
			{
				packetType = "PKT_DISCONNECT";
				break;
			}
			case 3:
			{
				packetType = "PKT_ACK";
				break;
			}
			case 4:
			{
				packetType = "PKT_SCREEN";
				break;
			}
			case 6:
			{
				packetType = "PKT_MOUSE";
				break;
			}
			case 7:
			{
				packetType = "PKT_KEYBOARD";
				break;
			}
			case 8:
			{
				packetType = "PKT_CHANGE_RES";
				break;
			}
			case 9:
			{
				packetType = "PKT_ASK_UPDATE";
				break;
			}
			case 10:
			{
				packetType = "PKT_ASK_FILE";
				break;
			}
			case 11:
			{
				packetType = "PKT_FILE_START";
				break;
			}
			case 12:
			{
				packetType = "PKT_FILE_CHUNK";
				break;
			}
			case 13:
			{
				packetType = "PKT_FILE_END";
				break;
			}
			case 14:
			{
				packetType = "PKT_CHAT_MSG";
				break;
			}
			case 15:
			{
				packetType = "PKT_ABORT_FILE";
				break;
			}
			case 16:
			{
				packetType = "PKT_STOP_SCREENSAVER";
				break;
			}
			case 17:
			{
				packetType = "PKT_PATIENT_LIST";
				break;
			}
			case 18:
			{
				packetType = "PKT_GET_SYSINFO";
				break;
			}
			case 19:
			{
				packetType = "PKT_SYSINFO";
				break;
			}
			case 20:
			{
				packetType = "PKT_GET_CLIPBOARD";
				break;
			}
			case 21:
			{
				packetType = "PKT_CLIPBOARD";
				break;
			}
			case 22:
			{
				packetType = "PKT_SYSINFO_FAILED";
				break;
			}
			case 23:
			{
				packetType = "PKT_SESSION_START";
				break;
			}
			case 24:
			{
				packetType = "PKT_SESSION_END";
				break;
			}
			case 25:
			{
				packetType = "PKT_SESSION_ACCEPTED";
				break;
			}
			case 26:
			{
				packetType = "PKT_SESSION_REFUSED";
				break;
			}
			case 27:
			{
				packetType = "PKT_LOCK_WORKSTATION";
				break;
			}
			case 28:
			{
				packetType = "PKT_CLEAR_MODIFIERS";
				break;
			}
			case 29:
			{
				packetType = "PKT_SESSION_TIMEOUT";
				break;
			}
			case 31:
			{
				packetType = "PKT_RUNTOOL";
				break;
			}
			case 47:
			{
				packetType = "PKT_SESSION_MODE";
				break;
			}
			case 63:
			{
				packetType = "PKT_GUIDANCE_ACTION";
				break;
			}
			case 64:
			{
				packetType = "PKT_PING_REQUEST";
				break;
			}
			case 65:
			{
				packetType = "PKT_PING_RESPONSE";
				break;
			}
			default:
			{
				// An unnamed code comes back as its decimal text, so
				// getDescriptionForIdentifier(5) returns "5".
				packetType = Integer.toString(identifier);
				break;
			}
		}

		return packetType;
	}

	public int getPacketType()
	{
		return packetType;
	}

	public String getPacketTypeDescription()
	{
		return getDescriptionForIdentifier(packetType);
	}

	public long getSize()
	{
		return size;
	}

	public long getTimestamp()
	{
		return timestamp;
	}

	public boolean isIncoming()
	{
		return incoming;
	}

	/**
	 * An incoming type 3 packet of 40 bytes renders as "Received packet: PKT_ACK, timestamp <ms>,
	 * 40bytes", with no space before "bytes".
	 */
	public String toString()
	{
		final String directionString;

		if (isIncoming())
		{
			directionString = "Received packet: ";
		}
		else
		{
			directionString = "Sent packet: ";
		}

		return directionString + getPacketTypeDescription() + ", timestamp " + getTimestamp() + ", " + getSize()
			+ "bytes";
	}
}
