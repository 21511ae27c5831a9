package com.ibm.uk.greenock.ayudame.lib;

public class ByteArrayUtils {

	/**
	 * Two null arrays compare as not equal.
	 */
	public static boolean compareArrays(byte[] arr1, byte[] arr2) {
		if(arr1==null || arr2 == null || arr1.length != arr2.length) {
			return false;
		}
		
		for(int i=0; i<arr1.length; i++) {
			if(arr1[i] != arr2[i]) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Convert lb word into little endian byte array.
	 */
	public static byte[] wordToLEBytes(int lb) {
		byte[] buf = new byte[2];
		wordToLEBytes(lb, buf, 0);
		return buf;
	}

	/**
	 * Convert lb word into little endian byte array into buffer at given
	 * offset.
	 */
	public static void wordToLEBytes(int lb, byte[] dst, int ofs) {
		// Values outside the range 0 to 0x10000 leave dst untouched, with no error. 0x10000 itself
		// passes the check and writes 00 00.
		if ((lb < 0) || (lb > 0x10000)) {
			return;
		}
		// A bad buffer or offset is silently ignored, so the destination keeps its old bytes.
		if ((dst == null) || (ofs < 0) || ((ofs + 2) > dst.length)) {
			return;
		}
		// Example: 0x1234 gives dst[ofs]=0x34 and dst[ofs+1]=0x12.
		dst[ofs] = (byte) (lb & 0x00ff);
		dst[ofs + 1] = (byte) ((lb & 0xff00) >> 8);
	}

	/**
	 * Convert lb word into big endian byte array.
	 */
	public static byte[] wordToBEBytes(int lb) {
		byte[] buf = new byte[2];
		wordToBEBytes(lb, buf, 0);
		return buf;
	}

	/**
	 * Convert lb word into big endian byte array into buffer at given offset.
	 */
	public static void wordToBEBytes(int lb, byte[] dst, int ofs) {
		if ((lb < 0) || (lb > 0x10000)) {
			return;
		}
		if ((dst == null) || (ofs < 0) || ((ofs + 2) > dst.length)) {
			return;
		}
		dst[ofs + 1] = (byte) (lb & 0x00ff);
		dst[ofs] = (byte) ((lb & 0xff00) >> 8);
	}

	/**
	 * Convert lb dword into little endian byte array.
	 */
	public static byte[] dwordToLEBytes(long lb) {
		byte[] buf = new byte[4];
		dwordToLEBytes(lb, buf, 0);
		return buf;
	}

	/**
	 * Convert lb dword into little endian byte array into buffer at given
	 * offset.
	 */
	public static void dwordToLEBytes(long lb, byte[] dst, int ofs) {
		// The upper bound 0x100000000 is accepted, and its low 32 bits are written as zero.
		if ((lb < 0) || (lb > 0x100000000L)) {
			return;
		}
		if ((dst == null) || (ofs < 0) || ((ofs + 4) > dst.length)) {
			return;
		}
		dst[ofs] = (byte) (lb & 0x000000ff);
		dst[ofs + 1] = (byte) ((lb & 0x0000ff00) >> 8);
		dst[ofs + 2] = (byte) ((lb & 0x00ff0000) >> 16);
		dst[ofs + 3] = (byte) ((lb & 0xff000000) >> 24);
	}

	/**
	 * Convert lb dword into big endian byte array.
	 */
	public static byte[] dwordToBEBytes(long lb) {
		byte[] buf = new byte[4];
		dwordToBEBytes(lb, buf, 0);
		return buf;
	}

	/**
	 * Convert lb dword into big endian byte array into buffer at given offset.
	 */
	public static void dwordToBEBytes(long lb, byte[] dst, int ofs) {
		if ((lb < 0) || (lb > 0x100000000L)) {
			return;
		}
		if ((dst == null) || (ofs < 0) || ((ofs + 4) > dst.length)) {
			return;
		}
		// Example: 0x11223344 gives bytes 11 22 33 44 from ofs onward.
		dst[ofs + 3] = (byte) (lb & 0x000000ff);
		dst[ofs + 2] = (byte) ((lb & 0x0000ff00) >> 8);
		dst[ofs + 1] = (byte) ((lb & 0x00ff0000) >> 16);
		dst[ofs + 0] = (byte) ((lb & 0xff000000) >> 24);
	}

	/**
	 * Read word in from big endian byte array.
	 */
	public static int wordFromBEBytes(byte[] from, int ofs) {
		// Out-of-range input returns 0, which looks the same as a stored zero word.
		if ((from == null) || (ofs < 0) || ((ofs + 2) > from.length)) {
			return 0;
		}
		// Bytes are masked after widening, which drops sign extension. Example: FF 01 gives
		// 0xFF01.
		return 0x0000ffff & ((from[ofs] << 8) & 0x0000ff00)
				| (from[ofs + 1] & 0x000000ff);
	}

	public static int wordFromBEBytes(byte[] from) {
		return wordFromBEBytes(from, 0);
	}

	/**
	 * Read word in from little endian byte array.
	 */
	public static int wordFromLEBytes(byte[] from, int ofs) {
		if ((from == null) || (ofs < 0) || ((ofs + 2) > from.length)) {
			return 0;
		}
		return 0x0000ffff & ((from[ofs + 1] << 8) & 0x0000ff00)
				| (from[ofs] & 0x000000ff);
	}

	public static int wordFromLEBytes(byte[] from) {
		return wordFromLEBytes(from, 0);
	}

	/**
	 * Read dword in from big endian byte array.
	 */
	public static long dwordFromBEBytes(byte[] from, int ofs) {

		if ((from == null) || (ofs < 0) || ((ofs + 4) > from.length)) {
			return 0;
		}
		// The result is a long, so words with the top bit set stay positive. Example: FF 00 00 01
		// gives 4278190081.
		long b1 = (0xff000000L & ((from[ofs] << 24) & 0xff000000L));
		long b2 = (0x00ff0000L & ((from[ofs + 1] << 16) & 0x00ff0000L));
		long b3 = (0x0000ff00L & ((from[ofs + 2] << 8) & 0x0000ff00L));
		long b4 = (0x000000ffL) & (from[ofs + 3] & 0x000000ffL);
		long dword = 0xffffffffL & (b1 | b2 | b3 | b4);
		return dword;
	}

	public static long dwordFromBEBytes(byte[] from) {
		return dwordFromBEBytes(from, 0);
	}

	/**
	 * Read dword in from little endian byte array.
	 */
	public static long dwordFromLEBytes(byte[] from, int ofs) {
		if ((from == null) || (ofs < 0) || ((ofs + 4) > from.length)) {
			return 0;
		}

		long b1 = (0xff000000L & ((from[ofs + 3] << 24) & 0xff000000L));
		long b2 = (0x00ff0000L & ((from[ofs + 2] << 16) & 0x00ff0000L));
		long b3 = (0x0000ff00L & ((from[ofs + 1] << 8) & 0x0000ff00L));
		long b4 = (0x000000ffL) & (from[ofs] & 0x000000ffL);
		long dword = 0xffffffffL & (b1 | b2 | b3 | b4);

		return dword;
	}

	public static long dwordFromLEBytes(byte[] from) {
		return dwordFromLEBytes(from, 0);
	}

	public static String toHexString(byte[] data) {
		StringBuffer buf = new StringBuffer();

		// Each byte becomes two lowercase hex digits followed by a space. A null array throws a
		// NullPointerException.
		for (int i = 0; i < data.length; i++) {
			if ((data[i] < 0x10) && (data[i] >= 0)) {
				buf.append("0");
			}
			buf.append(Integer.toHexString(0x000000ff & data[i]));
			buf.append(" ");
		}
		return buf.toString();
	}
}
