/*
 * Accumulates traffic statistics for packets passed to logPacket and appends a plain-text report
 * to a log file when dumpLog is called. logPacket wraps each packet in a PacketInfo, and
 * updateStats folds it into per-type counts, totals and size extremes in arrays indexed by type
 * code. It also keeps a sliding window of recent packets per direction for peak and minimum
 * bandwidth, and pairs each outgoing ping request with the next incoming response to time round
 * trips. The recording methods are synchronized; writeOutStats, called from dumpLog, reads the
 * same fields to format the report, with session length taken from the first and last packet
 * timestamps.
 */
package com.ibm.uk.greenock.ayudame.monitoring;

import com.ibm.uk.greenock.ayudame.app.CompileTimeConstants;
import com.ibm.uk.greenock.ayudame.protocol.forthv1.ForthPacket;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.Date;
import java.util.LinkedList;

public class PacketMonitor
{
	/**
	 * Length of every per-type array; because type codes index the arrays directly, a code must
	 * lie between 0 and 254.
	 */
	private static final int NUM_PACKET_TYPES = 255;

	private static final boolean LOG_ALL_PACKETS = false;

	private LinkedList packetList;

	private int[] numIncomingPackets;
	private int[] numOutgoingPackets;
	private long[] totalSizeIncomingPackets;
	private long[] totalSizeOutgoingPackets;

	/**
	 * In these four arrays a minimum of 0 means no packet of that type has been seen yet; see
	 * updateStats.
	 */
	private long[] minIncomingPacketSize;
	private long[] minOutgoingPacketSize;
	private long[] maxIncomingPacketSize;
	private long[] maxOutgoingPacketSize;

	// Timestamp stuff
	private long firstTimestamp;
	/**
	 * firstTimestamp stays 0 until the first packet arrives, and lastTimestamp tracks the most
	 * recent packet; their difference is the session length in the report.
	 */
	private long lastTimestamp;

	/**
	 * Time of the outstanding ping request, or 0 when none is pending; a second request before any
	 * response overwrites it, so the round trip is measured from the latest request.
	 */
	private long lastPingRequestTimestamp;
	private int numPingAcknowledges;
	private int numPingRequests;
	private long totalAccumulatedPingTime;
	/**
	 * Whole milliseconds, since it comes from long division of the accumulated total by the
	 * acknowledgement count.
	 */
	private long meanMeasuredResponseTime;
	private long minMeasuredResponseTime;
	private long maxMeasuredResponseTime;

	/**
	 * Rates are in bytes per millisecond because PacketInfo timestamps are in milliseconds;
	 * writeOutStats converts them to kB/s.
	 */
	private double minIncomingBandwidth;
	private double maxIncomingBandwidth;
	private double minOutgoingBandwidth;
	private double maxOutgoingBandwidth;

	private static final int NUM_RECENT_PACKETS = 10;
	private LinkedList recentIncomingPacketList;
	private LinkedList recentOutgoingPacketList;
	/**
	 * Each counter equals the summed sizes of the entries currently in its list, held as an int.
	 */
	private int recentIncomingBytes;
	private int recentOutgoingBytes;

	public PacketMonitor()
	{
		recentIncomingPacketList = new LinkedList();
		recentOutgoingPacketList = new LinkedList();
		recentIncomingBytes = 0;
		recentOutgoingBytes = 0;

		packetList = new LinkedList();

		// Statistics
		numIncomingPackets = new int[NUM_PACKET_TYPES];
		numOutgoingPackets = new int[NUM_PACKET_TYPES];
		totalSizeIncomingPackets = new long[NUM_PACKET_TYPES];
		totalSizeOutgoingPackets = new long[NUM_PACKET_TYPES];

		minIncomingPacketSize = new long[NUM_PACKET_TYPES];
		minOutgoingPacketSize = new long[NUM_PACKET_TYPES];
		maxIncomingPacketSize = new long[NUM_PACKET_TYPES];
		maxOutgoingPacketSize = new long[NUM_PACKET_TYPES];

		firstTimestamp = 0;
		lastTimestamp = 0;

		lastPingRequestTimestamp = 0;
		numPingAcknowledges = 0;
		numPingRequests = 0;
		totalAccumulatedPingTime = 0;
		meanMeasuredResponseTime = 0;
		minMeasuredResponseTime = 0;
		maxMeasuredResponseTime = 0;

		minIncomingBandwidth = 0;
		maxIncomingBandwidth = 0;
		minOutgoingBandwidth = 0;
		maxOutgoingBandwidth = 0;

		for (int i = 0; i < NUM_PACKET_TYPES; i++ )
		{
			numIncomingPackets[i] = 0;
			numOutgoingPackets[i] = 0;
			totalSizeIncomingPackets[i] = 0;
			totalSizeOutgoingPackets[i] = 0;

			minIncomingPacketSize[i] = 0;
			minOutgoingPacketSize[i] = 0;
			maxIncomingPacketSize[i] = 0;
			maxOutgoingPacketSize[i] = 0;
		}
	}

	public synchronized void logPacket(final ForthPacket packet, boolean incoming)
	{
		final PacketInfo packetInfo;

		packetInfo = new PacketInfo(packet, incoming);

		updateStats(packetInfo);
	}

	private long arraySum(long[] array)
	{
		long total = 0;

		for (int i = 0; i < array.length; i++ )
		{
			total = total + array[i];
		}

		return total;
	}

	private synchronized void updateStats(final PacketInfo packetInfo)
	{
		// Set timestamps
		if (firstTimestamp == 0)
		{
			firstTimestamp = packetInfo.getTimestamp();
		}

		// Recent packet list
		if (packetInfo.isIncoming())
		{
			// Incoming
			recentIncomingPacketList.addFirst(packetInfo);

			// The window is full from the eleventh packet in a direction onward, so no bandwidth
			// sample exists before then.
			if (recentIncomingPacketList.size() > NUM_RECENT_PACKETS)
			{
				recentIncomingBytes = recentIncomingBytes
					- (int) ((PacketInfo) recentIncomingPacketList.removeLast()).getSize();

				double time = ((PacketInfo) recentIncomingPacketList.getFirst()).getTimestamp()
					- ((PacketInfo) recentIncomingPacketList.getLast()).getTimestamp();

				// At this point the counter covers the window minus the newest entry, which is
				// added below, and time spans from the oldest remaining entry to the newest. For
				// example, ten 116-byte packets spanning 90 ms give 9*116 = 1044 bytes / 90 ms =
				// 11.6 bytes/ms.
				double rate = (double) recentIncomingBytes / time;

				// A zero span makes the double division produce Infinity or NaN, so such samples
				// never reach the extremes.
				if (time > 0)
				{
					if (rate > maxIncomingBandwidth)
					{
						maxIncomingBandwidth = rate;
					}

					// A minimum of zero means "not set yet", so the first rate always becomes the
					// minimum, even when it also sets the maximum.
					if (rate < minIncomingBandwidth || minIncomingBandwidth == 0)
					{
						minIncomingBandwidth = rate;
					}
				}
			}

			// Adding the new packet only after the rate keeps the counter equal to the sum of the
			// list's entries for the next call.
			recentIncomingBytes = recentIncomingBytes + (int) packetInfo.getSize();
		}
		else
		{
			// Outgoing
			recentOutgoingPacketList.addFirst(packetInfo);

			// Same window and rate logic as the incoming branch, on the outgoing list and counter.
			if (recentOutgoingPacketList.size() > NUM_RECENT_PACKETS)
			{
				recentOutgoingBytes = recentOutgoingBytes
					- (int) ((PacketInfo) recentOutgoingPacketList.removeLast()).getSize();

				double time = ((PacketInfo) recentOutgoingPacketList.getFirst()).getTimestamp()
					- ((PacketInfo) recentOutgoingPacketList.getLast()).getTimestamp();

				double rate = (double) recentOutgoingBytes / time;

				if (time > 0)
				{
					if (rate > maxOutgoingBandwidth)
					{
						maxOutgoingBandwidth = rate;
					}

					if (rate < minOutgoingBandwidth || minOutgoingBandwidth == 0)
					{
						minOutgoingBandwidth = rate;
					}
				}
			}

			recentOutgoingBytes = recentOutgoingBytes + (int) packetInfo.getSize();
		}

		// Measure network response time (64 = ping request, 65 = ping response)
		if (!packetInfo.isIncoming() && packetInfo.getPacketType() == 64)
		{
			lastPingRequestTimestamp = packetInfo.getTimestamp();
			numPingRequests++ ;
		}
		else
		{
			if (packetInfo.isIncoming() && packetInfo.getPacketType() == 65)
			{
				// Only process valid ping response (but drop the times from calculation if we
				// never saw a previous request)
				if (lastPingRequestTimestamp != 0)
				{
					long timeTaken;

					// The round trip runs from the request's construction time to the response's.
					timeTaken = packetInfo.getTimestamp() - lastPingRequestTimestamp;

					numPingAcknowledges++ ;
					totalAccumulatedPingTime = totalAccumulatedPingTime + timeTaken;
					meanMeasuredResponseTime = totalAccumulatedPingTime / numPingAcknowledges;

					if (timeTaken > maxMeasuredResponseTime)
					{
						maxMeasuredResponseTime = timeTaken;
					}

					// The acknowledgement-count check makes the first sample the minimum, since
					// the field starts at 0 and no real sample would be lower.
					if (timeTaken < minMeasuredResponseTime || numPingAcknowledges == 1)
					{
						minMeasuredResponseTime = timeTaken;
					}

					// Clearing the request time means a duplicate response without a new request
					// is ignored.
					lastPingRequestTimestamp = 0;
				}
			}
		}

		final int packetType;
		final long packetSize;

		packetType = packetInfo.getPacketType();
		packetSize = packetInfo.getSize();

		// Per-type statistics use the type code as the array index, so this is the step that
		// requires the code to be below NUM_PACKET_TYPES.
		if (packetInfo.isIncoming())
		{
			numIncomingPackets[packetType]++ ;
			totalSizeIncomingPackets[packetType] = totalSizeIncomingPackets[packetType] + packetSize;

			// A stored 0 is treated as unset, so the first packet of a type always becomes the
			// minimum; for example, sizes 40 then 24 leave a minimum of 24.
			if (packetSize < minIncomingPacketSize[packetType] || minIncomingPacketSize[packetType] == 0)
			{
				minIncomingPacketSize[packetType] = packetSize;
			}

			if (packetSize > maxIncomingPacketSize[packetType])
			{
				maxIncomingPacketSize[packetType] = packetSize;
			}
		}
		else
		{
			numOutgoingPackets[packetType]++ ;
			totalSizeOutgoingPackets[packetType] = totalSizeOutgoingPackets[packetType] + packetSize;

			if (packetSize < minOutgoingPacketSize[packetType] || minOutgoingPacketSize[packetType] == 0)
			{
				minOutgoingPacketSize[packetType] = packetSize;
			}

			if (packetSize > maxOutgoingPacketSize[packetType])
			{
				maxOutgoingPacketSize[packetType] = packetSize;
			}
		}

		lastTimestamp = packetInfo.getTimestamp();
	}

	/**
	 * Returns text of exactly the given length, cut or right-padded with spaces; pad("Packet
	 * type", 20) gives the 11 characters followed by 9 spaces.
	 */
	private static String pad(String str, final int length)
	{
		if (str.length() > length)
		{
			return str.substring(0, length);
		}
		else
		{
			while (str.length() < length)
			{
				str = str.concat(" ");
			}
		}

		return str;
	}

	private void writeOutStats(final PrintWriter writer)
	{
		writer.println("Log written at " + (new java.util.Date()).toString());
		writer.println("===========================================");
		writer.println();

		// Milliseconds converted to seconds; the averages below divide by this value.
		double totalTime = (double) lastTimestamp - (double) firstTimestamp;
		totalTime = totalTime / 1000.0;

		writer.println("Session started: " + new java.util.Date(firstTimestamp));
		writer.println("Session ended: " + new java.util.Date(lastTimestamp));
		writer.println("Total session time (s): " + totalTime);
		writer.println();

		// Response time data
		writer.println("Network response time");
		writer.println("---------------------");
		writer.print("Pings sent = " + numPingRequests + ", received = " + numPingAcknowledges + ", lost = "
			+ (numPingRequests - numPingAcknowledges));

		if (numPingRequests > 0)
		{
			double percentLoss;

			// For example, 10 requests with 8 acknowledgements give 100 - 80 = 20.0 percent loss.
			percentLoss = 100.0 - (((double) numPingAcknowledges / (double) numPingRequests) * 100.0);

			writer.println(" (" + percentLoss + "% loss)");
		}
		else
		{
			writer.println();
		}

		writer.println("Max response time (ms): " + maxMeasuredResponseTime);
		writer.println("Min response time (ms): " + minMeasuredResponseTime);
		writer.println("Mean response time (ms): " + meanMeasuredResponseTime);
		writer.println();

		// Packet type information
		writer.println("Packet type statistics");
		writer.println("----------------------");
		writer.println(pad("Packet type", 20) + pad("# recd pkts", 14) + pad("# sent pkts", 14)
			+ pad("Total i/bytes", 14) + pad("Total o/bytes", 14) + pad("Max i/size", 14) + pad("Max o/size", 14)
			+ pad("Min i/size", 14) + pad("Min o/size", 14));

		// Rows appear only for type codes seen in at least one direction.
		for (int i = 0; i < NUM_PACKET_TYPES; i++ )
		{
			if ((numIncomingPackets[i] + numOutgoingPackets[i]) > 0)
			{
				writer.println(pad(PacketInfo.getDescriptionForIdentifier(i), 20)
					+ pad(Integer.toString(numIncomingPackets[i]), 14)
					+ pad(Integer.toString(numOutgoingPackets[i]), 14)
					+ pad(Long.toString(totalSizeIncomingPackets[i]), 14)
					+ pad(Long.toString(totalSizeOutgoingPackets[i]), 14)
					+ pad(Long.toString(maxIncomingPacketSize[i]), 14)
					+ pad(Long.toString(maxOutgoingPacketSize[i]), 14)
					+ pad(Long.toString(minIncomingPacketSize[i]), 14)
					+ pad(Long.toString(minOutgoingPacketSize[i]), 14));
			}
		}
		writer.println();
		writer.println("Total inbound data (kBytes): " + ((double) arraySum(totalSizeIncomingPackets) / 1024));
		writer.println("Total outbound data (kBytes): " + ((double) arraySum(totalSizeOutgoingPackets) / 1024));
		writer.println();
		// Dividing bytes per millisecond by 1024 and multiplying by 1000 gives kB/s; 11.6 bytes/ms
		// prints as about 11.33.
		writer.println("Min inbound data rate (kB/s): " + ((double) minIncomingBandwidth / 1024) * 1000);
		writer.println("Max inbound data rate (kB/s): " + ((double) maxIncomingBandwidth / 1024) * 1000);
		// Unlike the window peaks, the average is the whole session's bytes over its whole
		// duration.
		writer.println("Average inbound data rate (kB/s): "
			+ (((double) arraySum(totalSizeIncomingPackets) / 1024) / totalTime));
		writer.println();
		writer.println("Min outbound data rate (kB/s): " + ((double) minOutgoingBandwidth / 1024) * 1000);
		writer.println("Max outbound data rate (kB/s): " + ((double) maxOutgoingBandwidth / 1024) * 1000);
		writer.println("Average outbound data rate (kB/s): "
			+ (((double) arraySum(totalSizeOutgoingPackets) / 1024) / totalTime));
		writer.println();

		writer.println();
		writer.println();
		writer.println();
	}

	/**
	 * Creates the preferences directory if absent (mkdir makes one level only), then opens
	 * network_packets.log in append mode so each call adds another report after earlier ones. If
	 * the file cannot be opened, the exception is printed to standard error and nothing is
	 * written.
	 */
	public void dumpLog()
	{
		File prefsDir;

		prefsDir = new File(CompileTimeConstants.DEFAULT_PREFS_DIR);

		if (prefsDir.exists() == false)
		{
			prefsDir.mkdir();
		}

		try
		{
			PrintWriter writer;

			final StringBuffer fileBuffer = new StringBuffer();
			FileOutputStream outputStream;

			outputStream = new FileOutputStream(
					fileBuffer.append(prefsDir).append("/network_packets.log").toString(), true);
			writer = new PrintWriter(outputStream);
			writeOutStats(writer);
			// Closing flushes the PrintWriter's buffered text into the file and closes the
			// underlying stream; without it the report could be lost.
			writer.close();
		}
		catch (FileNotFoundException exception)
		{
			System.err.println(exception);
		}
	}

}
