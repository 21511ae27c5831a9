/*
 * Converts the statistics of a finished relay session between Java fields and a fixed 112-byte
 * binary record, in both directions. The byte-array constructor decodes the record and toBytes
 * encodes it, with toByteArrayStream as a thin wrapper around toBytes. Both use the same layout: a
 * 32-byte session id, a 40-byte customer IP, six 4-byte values, then eight 2-byte latencies. The
 * caller's endianness flag applies only to the numeric fields, never to the two strings. Each
 * 64-bit date travels as two dwords, high half first, and is split and rejoined by shifting and
 * masking.
 */
package com.ibm.uk.greenock.ayudame.protocol.forthv1;

import com.ibm.uk.greenock.ayudame.lib.IBMDefs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Date;

/**
 * Statistics of a finished relay session: ids, start and end dates, data counts and latencies.
 * 
 * @see ForthRelaySessionTransfer
 */
public class ForthRelaySessionReturn {
	
	// sizes
	public static final int SIZE_ID = 32;
	/**
	 * Width of the customer IP field, which starts right after the 32-byte session id, at offset
	 * 32.
	 */
	public static final int SIZE_IP = 40;
	/**
	 * 32 + 40 + 6 * 4 + 8 * 2 = 112; the constructor and toBytes hard-code offsets that must add
	 * up to this value.
	 */
	public static final int SIZE = 112;
	
	// Fields
	// These are presented in the ayudame format:- simple numbers and strings.
	private String 	sessionId;
	private String 	customerIP;
	/**
	 * Held as one 64-bit value but carried as two 4-byte halves; toString reads it as milliseconds
	 * since the epoch.
	 */
	private long 	startDate;
	private long 	endDate;
	/**
	 * Decoded from a single 4-byte field, so a received value covers at most 32 bits.
	 */
	private long 	dataToConsole;
	private long 	dataToUtility;
	/**
	 * Each latency is a 2-byte word in the record, widened to int here.
	 */
	private int 	minConsoleLatency;
	private int 	minUtilityLatency;
	private int 	maxConsoleLatency;
	private int 	maxUtilityLatency;
	private int 	meanConsoleLatency;
	private int 	meanUtilityLatency;
	private int 	medianConsoleLatency;
	private int 	medianUtilityLatency;

	/**
	 * Standard constructor - only sets an empty session id.
	 */
	public ForthRelaySessionReturn() {
		// The other fields keep Java defaults: customerIP stays null until setCustomerIP is
		// called, and every number is zero.
		this.sessionId = "";
	}
	
	/**
	 * @param bytes is the data.
	 * @param ifBigEndian is true if the data is big-endian.
	 * 
	 * @throws IllegalArgumentException if the supplied data is shorter than expected.
	 */
	public ForthRelaySessionReturn(byte[] bytes, boolean ifBigEndian) {
		// Careful:- only reads SIZE bytes - longer data is accepted to allow for later extension.
		if (bytes.length < ForthRelaySessionReturn.SIZE) {
			// Thrown before anything is read, so every fixed offset up to 111 below is within the
			// array.
			throw (new IllegalArgumentException());
		}
		// Strings first - easier.
		this.sessionId = (new String(bytes, 0, ForthRelaySessionReturn.SIZE_ID)).trim();		
		// The IP text occupies bytes 32 to 71.
		this.customerIP = (new String(bytes, ForthRelaySessionReturn.SIZE_ID, ForthRelaySessionReturn.SIZE_IP)).trim(); 
		
		// Each field is first copied into its own small buffer, because the IBMDefs decoders take
		// a whole array per value.
		final byte[] startDateHigh = new byte[4];
		final byte[] startDateLow = new byte[4];
		final byte[] endDateHigh = new byte[4];
		final byte[] endDateLow = new byte[4];
		final byte[] consoleData = new byte[4];
		final byte[] utilityData = new byte[4];
		final byte[] minC = new byte[2];
		final byte[] minU = new byte[2];
		final byte[] maxC = new byte[2];
		final byte[] maxU = new byte[2];
		final byte[] meanC = new byte[2];
		final byte[] meanU = new byte[2];
		final byte[] medianC = new byte[2];
		final byte[] medianU = new byte[2];
		// now read the longs.
		final int base = ForthRelaySessionReturn.SIZE_ID + ForthRelaySessionReturn.SIZE_IP;
		// One pass copies byte count of all six dwords at offsets 72, 76, 80, 84, 88 and 92, so
		// bytes 72 to 95 are covered.
		for (int count = 0; count < 4; ++count) {
			startDateHigh[count] = bytes[base + count];
			startDateLow[count] = bytes[base + 4 + count];
			endDateHigh[count] = bytes[base + 4 * 2 + count];
			endDateLow[count] = bytes[base + 4 * 3 + count];
			consoleData[count] = bytes[base + 4 * 4 + count];
	    	utilityData[count] = bytes[base + 4 * 5 + count];
		}
		final int nextBase = base + 4 * 6;
		// Words start at offset 96 and alternate console then utility for min, max, mean and
		// median, ending at byte 111.
		for (int count = 0; count < 2; ++count) {
			minC[count] = bytes[nextBase + count];
			minU[count] = bytes[nextBase + 2 + count];
			maxC[count] = bytes[nextBase + 2 * 2 + count];
			maxU[count] = bytes[nextBase + 2 * 3 + count];
			meanC[count] = bytes[nextBase + 2 * 4 + count];
	    	meanU[count] = bytes[nextBase + 2 * 5 + count];
	    	medianC[count] = bytes[nextBase + 2 * 6 + count];
	    	medianU[count] = bytes[nextBase + 2 * 7 + count];
		}
		// Now decode appropriately. Start and end date are each sent as two dwords, high then low.
		long startDateHighTemp;
		long startDateLowTemp;
		long endDateHighTemp;
		long endDateLowTemp;
		// Only the numeric fields depend on the flag; the strings were already decoded above.
		if (ifBigEndian) {
			startDateHighTemp = IBMDefs.dword_From_Big_Endian(startDateHigh);
			startDateLowTemp = IBMDefs.dword_From_Big_Endian(startDateLow);
			endDateHighTemp = IBMDefs.dword_From_Big_Endian(endDateHigh);
			endDateLowTemp = IBMDefs.dword_From_Big_Endian(endDateLow);
			this.dataToConsole = IBMDefs.dword_From_Big_Endian(consoleData);
			this.dataToUtility = IBMDefs.dword_From_Big_Endian(utilityData);
			// latencies are words.
			this.minConsoleLatency = IBMDefs.word_From_Big_Endian(minC);
			this.minUtilityLatency = IBMDefs.word_From_Big_Endian(minU);
			this.maxConsoleLatency = IBMDefs.word_From_Big_Endian(maxC);
			this.maxUtilityLatency = IBMDefs.word_From_Big_Endian(maxU);
			this.meanConsoleLatency = IBMDefs.word_From_Big_Endian(meanC);
			this.meanUtilityLatency = IBMDefs.word_From_Big_Endian(meanU);
			this.medianConsoleLatency = IBMDefs.word_From_Big_Endian(medianC);
			this.medianUtilityLatency = IBMDefs.word_From_Big_Endian(medianU);
		}
		else {
			startDateHighTemp = IBMDefs.dword_From_Little_Endian(startDateHigh);
			startDateLowTemp = IBMDefs.dword_From_Little_Endian(startDateLow);
			endDateHighTemp = IBMDefs.dword_From_Little_Endian(endDateHigh);
			endDateLowTemp = IBMDefs.dword_From_Little_Endian(endDateLow);
			this.dataToConsole = IBMDefs.dword_From_Little_Endian(consoleData);
			this.dataToUtility = IBMDefs.dword_From_Little_Endian(utilityData);
			this.minConsoleLatency = IBMDefs.word_From_Little_Endian(minC);
			this.minUtilityLatency = IBMDefs.word_From_Little_Endian(minU);
			this.maxConsoleLatency = IBMDefs.word_From_Little_Endian(maxC);
			this.maxUtilityLatency = IBMDefs.word_From_Little_Endian(maxU);
	    	this.meanConsoleLatency = IBMDefs.word_From_Little_Endian(meanC);
	    	this.meanUtilityLatency = IBMDefs.word_From_Little_Endian(meanU);
	    	this.medianConsoleLatency = IBMDefs.word_From_Little_Endian(medianC);
	    	this.medianUtilityLatency = IBMDefs.word_From_Little_Endian(medianU);
		}
		// The mask keeps only the low 32 bits of the low half, whatever sign the decoded value
		// carries; for example, a high of 1 and a low of 0x80000000 give 4294967296 + 2147483648 =
		// 6442450944.
		this.startDate = (startDateHighTemp << 32) + (0x0ffffffff & startDateLowTemp);
		this.endDate =   (endDateHighTemp << 32) + (0x0ffffffff & endDateLowTemp);
	}		

	/**
	 * @param bytes will be updated with a marshalled form of this object.
	 * @param bigEndian is true is big-endian marshalling is required.
	 * 
	 * @return the number of bytes written.
	 * @throws IOException should not happen.
	 */
	public long toByteArrayStream(ByteArrayOutputStream bytes, boolean bigEndian) throws IOException {
		// toBytes always returns a new array of exactly SIZE bytes, so the whole record is written
		// in one call.
		bytes.write(this.toBytes(bigEndian));
		// Reports the constant size rather than a measured count; the two match because toBytes
		// always allocates SIZE bytes.
		return (ForthRelaySessionReturn.SIZE);
	}
	
	/**
	 * @param ifBigEndian is true if big-endian is to be used. 
	 * @return a marshalled version of this object.
	 */
	public byte[] toBytes(boolean ifBigEndian) {
		// A new array is all zeros, so strings shorter than their field are padded with zero
		// bytes, which the decoding constructor trims away.
		final byte[] bytes = new byte[ForthRelaySessionReturn.SIZE];
		byte[] toLongsStart;
		byte[] toLongsEnd;
		byte[] toLongsConsoleData;
		byte[] toLongsUtilityData;
		byte[] startDateLowBits;
		byte[] endDateLowBits;
		byte[] toShortsMinC;
		byte[] toShortsMinU;
		byte[] toShortsMaxC;
		byte[] toShortsMaxU;
		byte[] toShortsMeanC;
		byte[] toShortsMeanU;
		byte[] toShortsMedianC;
		byte[] toShortsMedianU;
		if (ifBigEndian) {
			// The shift moves the high half down and the mask keeps just 32 bits of it; for
			// 6442450944 this yields a high of 1 and a low of 2147483648 (0x80000000), which the
			// constructor rejoins to the same value.
			toLongsStart = IBMDefs.dword_To_Big_Endian((this.startDate >> 32) & 0x0ffffffff);
			startDateLowBits = IBMDefs.dword_To_Big_Endian(this.startDate & 0x0ffffffff);
			toLongsEnd = IBMDefs.dword_To_Big_Endian((this.endDate >> 32) & 0x0ffffffff);
			endDateLowBits = IBMDefs.dword_To_Big_Endian(this.endDate & 0x0ffffffff);
			toLongsConsoleData = IBMDefs.dword_To_Big_Endian(this.dataToConsole);
			toLongsUtilityData = IBMDefs.dword_To_Big_Endian(this.dataToUtility);
 			// latencies are words.
			toShortsMinC = IBMDefs.word_To_Big_Endian(this.minConsoleLatency);
			toShortsMinU = IBMDefs.word_To_Big_Endian(this.minUtilityLatency);
			toShortsMaxC = IBMDefs.word_To_Big_Endian(this.maxConsoleLatency);
			toShortsMaxU = IBMDefs.word_To_Big_Endian(this.maxUtilityLatency);
			toShortsMeanC = IBMDefs.word_To_Big_Endian(this.meanConsoleLatency);
			toShortsMeanU = IBMDefs.word_To_Big_Endian(this.meanUtilityLatency);
			toShortsMedianC = IBMDefs.word_To_Big_Endian(this.medianConsoleLatency);
			toShortsMedianU = IBMDefs.word_To_Big_Endian(this.medianUtilityLatency);
		}
		else {
			toLongsStart = IBMDefs.dword_To_Little_Endian((this.startDate >> 32) & 0x0ffffffff);
			startDateLowBits = IBMDefs.dword_To_Little_Endian(this.startDate & 0x0ffffffff);
			toLongsEnd = IBMDefs.dword_To_Little_Endian((this.endDate >> 32) & 0x0ffffffff);
			endDateLowBits = IBMDefs.dword_To_Little_Endian(this.endDate & 0x0ffffffff);
			toLongsConsoleData = IBMDefs.dword_To_Little_Endian(this.dataToConsole);
			toLongsUtilityData = IBMDefs.dword_To_Little_Endian(this.dataToUtility);
			// latencies are words.
			toShortsMinC = IBMDefs.word_To_Little_Endian(this.minConsoleLatency);
			toShortsMinU = IBMDefs.word_To_Little_Endian(this.minUtilityLatency);
			toShortsMaxC = IBMDefs.word_To_Little_Endian(this.maxConsoleLatency);
			toShortsMaxU = IBMDefs.word_To_Little_Endian(this.maxUtilityLatency);
			toShortsMeanC = IBMDefs.word_To_Little_Endian(this.meanConsoleLatency);
			toShortsMeanU = IBMDefs.word_To_Little_Endian(this.meanUtilityLatency);
			toShortsMedianC = IBMDefs.word_To_Little_Endian(this.medianConsoleLatency);
			toShortsMedianU = IBMDefs.word_To_Little_Endian(this.medianUtilityLatency);
		}
		// Encoded with the platform default charset, so both ends must use the same charset for
		// the text to survive the round trip.
		final byte[] idBytes = this.sessionId.getBytes();
		final byte[] ipBytes = this.customerIP.getBytes();
		// Copying stops at 32 bytes, so a longer id is cut off silently; the id field is never
		// allowed to spill into the IP field.
		for (int id = 0; (id < idBytes.length) && (id < ForthRelaySessionReturn.SIZE_ID); ++id) {
			bytes[id] = idBytes[id];
		}
		// The same cap at 40 bytes keeps the IP text out of the numeric area that begins at offset
		// 72.
		for (int ip = 0; (ip < ipBytes.length) && (ip < ForthRelaySessionReturn.SIZE_IP); ++ip) {
			bytes[ForthRelaySessionReturn.SIZE_ID + ip] = ipBytes[ip];
		}
		// now on to the binary fields. Simples for the most part. 
		final int base = ForthRelaySessionReturn.SIZE_ID + ForthRelaySessionReturn.SIZE_IP;
		// Mirrors the constructor's offsets exactly; any layout change must be made in both places
		// or decoding will misread fields.
		for (int count = 0; count < 4; ++count) {
			bytes[base + count] = toLongsStart[count];
			// The low half follows its high half, matching the high-then-low order the constructor
			// expects.
			bytes[base + 4 + count] = startDateLowBits[count]; // lowest 
			bytes[base + 4 * 2 + count] = toLongsEnd[count];
			bytes[base + 4 * 3 + count] = endDateLowBits[count]; // lowest
			bytes[base + 4 * 4 + count] = toLongsConsoleData[count];
	    	bytes[base + 4 * 5 + count] = toLongsUtilityData[count];
		}
		final int nextBase = base + 4 * 6;
		// Same word order as the constructor: console before utility for each of min, max, mean
		// and median.
		for (int count = 0; count < 2; ++count) {
			bytes[nextBase + count] = toShortsMinC[count];
			bytes[nextBase + 2 + count] = toShortsMinU[count];
			bytes[nextBase + 2 * 2 + count] = toShortsMaxC[count];
			bytes[nextBase + 2 * 3 + count] = toShortsMaxU[count];
			bytes[nextBase + 2 * 4 + count] = toShortsMeanC[count];
	    	bytes[nextBase + 2 * 5 + count] = toShortsMeanU[count];
	    	bytes[nextBase + 2 * 6 + count] = toShortsMedianC[count];
	    	bytes[nextBase + 2 * 7 + count] = toShortsMedianU[count];
		}
		return(bytes);
	}

	// All the gets and sets.	
	public String getSessionId() {
		return sessionId;
	}
	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}
	public long getDataToConsole() {
		return this.dataToConsole;
	}
	public void setDataToConsole(long dataToConsole) {
		this.dataToConsole = dataToConsole;
	}
	public long getDataToUtility() {
		return this.dataToUtility;
	}
	public void setDataToUtility(long dataToUtility) {
		this.dataToUtility = dataToUtility;
	}
	public long getEndDate() {
		return this.endDate;
	}
	public void setEndDate(long endDate) {
		this.endDate = endDate;
	}
	public long getStartDate() {
		return this.startDate;
	}
	public void setStartDate(long startDate) {
		this.startDate = startDate;
	}
	public String getCustomerIP() {
		return customerIP;
	}
	public void setCustomerIP(String customerIP) {
		this.customerIP = customerIP;
	}
	public int getMaxConsoleLatency() {
		return this.maxConsoleLatency;
	}
	public void setMaxConsoleLatency(int maxConsoleLatency) {
		this.maxConsoleLatency = maxConsoleLatency;
	}
	public int getMaxUtilityLatency() {
		return this.maxUtilityLatency;
	}
	public void setMaxUtilityLatency(int maxUtilityLatency) {
		this.maxUtilityLatency = maxUtilityLatency;
	}
	public int getMeanConsoleLatency() {
		return this.meanConsoleLatency;
	}
	public void setMeanConsoleLatency(int meanConsoleLatency) {
		this.meanConsoleLatency = meanConsoleLatency;
	}
	public int getMeanUtilityLatency() {
		return this.meanUtilityLatency;
	}
	public void setMeanUtilityLatency(int meanUtilityLatency) {
		this.meanUtilityLatency = meanUtilityLatency;
	}
	public int getMedianConsoleLatency() {
		return this.medianConsoleLatency;
	}
	public void setMedianConsoleLatency(int medianConsoleLatency) {
		this.medianConsoleLatency = medianConsoleLatency;
	}
	public int getMedianUtilityLatency() {
		return this.medianUtilityLatency;
	}
	public void setMedianUtilityLatency(int medianUtilityLatency) {
		this.medianUtilityLatency = medianUtilityLatency;
	}
	public int getMinConsoleLatency() {
		return this.minConsoleLatency;
	}
	public void setMinConsoleLatency(int minConsoleLatency) {
		this.minConsoleLatency = minConsoleLatency;
	}
	public int getMinUtilityLatency() {
		return this.minUtilityLatency;
	}
	public void setMinUtilityLatency(int minUtilityLatency) {
		this.minUtilityLatency = minUtilityLatency;
	}
	// debug
	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append("Sesssion ID [");
		buf.append(this.sessionId);
		buf.append("], Cust IP [");
		buf.append(this.customerIP);
		buf.append("], startDate [");
		buf.append(this.startDate);
		buf.append(":");
		// Date interprets the stored value as milliseconds since the epoch, so the raw number is
		// printed next to its calendar form.
		buf.append(new Date(this.startDate));
		buf.append("], endDate [");
		buf.append(this.endDate);
		buf.append(":");
		buf.append(new Date(this.endDate));
		buf.append("], bytesToU [");
		buf.append(this.dataToUtility);
		buf.append("] , bytesToC [");
		buf.append(this.dataToConsole);
		buf.append("], minConsole [");
		buf.append(this.minConsoleLatency);
		buf.append("], maxConsole [");
		buf.append(this.maxConsoleLatency);
		buf.append("], meanConsole [");
		buf.append(this.meanConsoleLatency);
		buf.append("], medianConsole [");
		buf.append(this.medianConsoleLatency);
		buf.append("], minUtility [");
		buf.append(this.minUtilityLatency);
		buf.append("], maxUtility [");
		buf.append(this.maxUtilityLatency);
		buf.append("], meanUtility [");
		buf.append(this.meanUtilityLatency);
		buf.append("], medianUtility [");
		buf.append(this.medianUtilityLatency);
		return(buf.toString());
	}	

}
