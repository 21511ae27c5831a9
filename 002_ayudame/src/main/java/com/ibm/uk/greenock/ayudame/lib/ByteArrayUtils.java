package com.ibm.uk.greenock.ayudame.lib;

/**
 * this class provides functions to help with the conversion of data encoded in byte arrays
 *
 */
public class ByteArrayUtils {

	static String copyright() { return "\n\nCopyright IBM Corp. 2007,2009.\n\n"; } //$NON-NLS-1$
	/**
	 * compares the contents of two byte arrays
	 * @param a1 one array
	 * @param a2 the other array
	 * @return whether the arrays have identical contents
	 */
	public static boolean compareArrays(byte[] a1, byte[] a2){
		
		// Null on either side counts as unequal, even when both are null.
		if(a1 == null || a2 == null)
			return false;
		
		// Lengths are checked first, so two empty arrays compare equal.
		if(a1.length != a2.length)
			return false;
		
		for(int i = 0;i < a1.length;i++){
			if(a1[i] != a2[i])
				return false;
		}
		return true;
	}
		
	/**
	 * converts a word to an array of bytes in little endian order
	 * @param word the word to convert
	 * @return the byte array
	 */
	public static byte[] wordToLEBytes(int word){
		// If the inner call rejects the word, the new array stays all zero.
		byte[] b = new byte[2];
		wordToLEBytes(word, b, 0);
		return b;
	}
	
	/**
	 * sets the contents of the given array with a word in little endian order
	 * @param word the word with which to set the contents of the array
	 * @param b the array to set
	 * @param offset the offset in the array to which to start assigning the word value
	 */
	public static void wordToLEBytes(int word,byte[] b,int offset){
		// An out-of-range word, a null array or an offset with fewer than two bytes left makes
		// this a silent no-op. Only bits 0-15 are stored, so 65536 passes the check and is written
		// as 00 00.
		if(word < 0 || word > 65536 || b == null || offset < 0 || offset + 2 > b.length){
			return;
		}
		
		// Example: 0x1234 gives b[offset]=0x34 and b[offset+1]=0x12.
		b[offset] =  (byte)( (word & 0x00ff));
		b[offset+1] = (byte)((word & 0xff00) >> 8 );
		
	}
	
	/**
	 * converts a word to an array of bytes in big endian order
	 * @param word the word to convert
	 * @return the byte array
	 */
	public static byte[] wordToBEBytes(int word){
		byte[] b = new byte[2];
		wordToBEBytes(word, b, 0);
		return b;
	}
	
	/**
	 * sets the contents of the given array with a word in big endian order
	 * @param word the word with which to set the contents of the array
	 * @param b the array to set
	 * @param offset the offset in the array to which to start assigning the word value
	 */
	public static void wordToBEBytes(int word,byte[] b,int offset){
		if(word < 0 || word > 65536 || b == null || offset < 0 || offset + 2 > b.length){
			return;
		}
		
		// Example: 0x1234 gives b[offset]=0x12 and b[offset+1]=0x34.
		b[offset+1] =  (byte)( (word & 0x00ff));
		b[offset] = (byte)((word & 0xff00) >> 8 );
	}
	
	/**
	 * converts a double word to a byte array, little endian
	 * @param dword the number to convert
	 * @return the byte array
	 */
	public static byte[] dwordToLEBytes(long dword){
		byte[] d = new byte[4];
		dwordToLEBytes(dword, d, 0);
		return d;
	}
	
	/**
	 * converts a double word to a byte array, little endian
	 * @param dword the number to convert
	 * @param d the array to which to assign the result
	 * @param offset index in the array at which to start storing the number
	 */
	public static void dwordToLEBytes(long dword,byte[] d,int offset){
		// Same silent no-op rule as the word writers, but for four bytes. Only bits 0-31 are
		// stored. Example: 0x12345678 is written as 78 56 34 12.
		if(dword < 0 || dword > 4294967296L || d == null || offset < 0 || offset + 4 > d.length){
			return;
		}
		d[offset] =  (byte)( (dword & 0x000000ff));
		d[offset+1] = (byte)((dword & 0x0000ff00) >> 8 );
		d[offset+2] = (byte)((dword & 0x00ff0000) >> 16);
		d[offset+3] = (byte)((dword & 0xff000000) >> 24);
	}
	
	/**
	 * converts a double word to a byte array, big endian
	 * @param dword the number to convert
	 * @return the byte array
	 */
	public static byte[] dwordToBEBytes(long dword){
		byte[] d = new byte[4];
		dwordToBEBytes(dword, d, 0);
		return d;
	}
	
	/**
	 * converts a double word to a byte array, big endian
	 * @param dword the number to convert
	 * @param d the array to which to assign the result
	 * @param offset index in the array at which to start storing the number
	 */
	public static void dwordToBEBytes(long dword,byte[] d,int offset){
		if(dword < 0 || dword > 4294967296L || d == null || offset < 0 || offset + 4 > d.length){
			return;
		}
		// Example: 0x12345678 is written as 12 34 56 78.
		d[offset+3] =  (byte)( (dword & 0x000000ff));
		d[offset+2] = (byte)((dword & 0x0000ff00) >> 8);
		d[offset+1] = (byte)((dword & 0x00ff0000) >> 16);
		d[offset+0] = (byte)((dword & 0xff000000) >> 24);
	}
	
	/**
	 * parses a word (2 bytes) stored in a byte array in big endian order
	 * @param b the byte array that houses the big endian word
	 * @param offset offset within <i>b</i> of the start of the big endian word
	 * @return the word
	 */
	public static int wordFromBEBytes(byte[] b,int offset){
		// Bad input returns 0, which cannot be told apart from a stored zero.
		if(b == null || offset < 0 || offset + 2 > b.length){
			return 0;
		}
		// Bytes sign-extend when promoted to int, so each part is masked back to its own bits.
		// Example: FF 01 gives 0xFF01 = 65281, not a negative number.
		return (0xffff & ((0xff00 & ( b[offset] << 8) ) | (0x000000ff & b[offset+1])));
	}
	
	/**
	 * parses a word (2 bytes) stored in a byte array in big endian order
	 * @param b the byte array that houses the big endian word
	 * @return the word
	 */
	public static int wordFromBEBytes(byte[] b){
		return wordFromBEBytes(b,0);
	}
	
	/**
	 * same as wordFromBEBytes but assumes words in byte array assigned in little endian order
	 * @param b the byte array
	 * @param offset the index in <i>b</i> of the beginning of the word
	 * @return the word
	 */
	public static int wordFromLEBytes(byte[] b,int offset){
		if(b == null || offset < 0 || offset + 2 > b.length){
			return 0;
		}
		// Example: 01 FF gives 0xFF01.
		return (0xffff & ((0xff00 & (b[offset+1] << 8)) | ((0x000000ff & b[offset]))));
	}
	
	/**
	 * same as wordFromBEBytes but assumes words in byte array assigned in little endian order
	 * @param b the byte array
	 * @return the word
	 */
	public static int wordFromLEBytes(byte[] b){
		return wordFromLEBytes(b,0);
	}
	
	/**
	 * parses a double word (4 bytes) stored in a byte array in big endian order
	 * @param b the byte array that houses the big endian double word
	 * @param offset offset within <i>b</i> of the start of the big endian double word
	 * @return the double word
	 */
	public static long dwordFromBEBytes(byte[] b,int offset){
		
		if(b==null || offset < 0 || offset + 4 > b.length){
			return 0;
		}
		
		long dword = 0;
		long[] b3 = new long[4];
		// For bytes of 0x80 and above the int shift is negative and sign-extends into the long.
		// The final 0xffffffffL mask keeps the result in 0..2^32-1. Example: 80 00 00 01 gives
		// 2147483649.
		b3[0] = 0xff000000 & ((b[offset] << 24));
		b3[1] = 0xff0000 & (b[offset+1] << 16 );
		b3[2] = 0xff00 & (b[offset+2] << 8);
		b3[3] = 0xff & b[offset+3];
		
		dword = b3[0] | b3[1] | b3[2] | b3[3];
		
		return  0xffffffffL & (dword);
	}
	
	/**
	 * parses a double word (4 bytes) stored in a byte array in big endian order
	 * @param b the byte array that houses the big endian double word
	 * @return the double word
	 */
	public static long dwordFromBEBytes(byte[] b){
		return dwordFromBEBytes(b, 0);
	}
	
	/**
	 * same as dwordFromBEBytes but assumes dwords in byte array assigned in little endian order
	 * @param b the byte array
	 * @param offset the index in <i>b</i> of the beginning of the dword
	 * @return the dword
	 */
	public static long dwordFromLEBytes(byte[] b,int offset){
		if(b==null || offset < 0 || offset + 4 > b.length){
			return 0;
		}
		
		long dword = 0;
		long[] b3 = new long[4];
		// Mirror of the big endian reader. Example: 01 00 00 80 gives 2147483649.
		b3[0] = 0xff000000 & ((b[offset+3] << 24));
		b3[1] = 0xff0000 & (b[offset+2] << 16 );
		b3[2] = 0xff00 & (b[offset+1] << 8);
		b3[3] = 0xff & b[offset+0];
		
		dword = b3[0] | b3[1] | b3[2] | b3[3];
		
		return  0xffffffffL & (dword);		
	}
	
	/**
	 * same as dwordFromBEBytes but assumes dwords in byte array assigned in little endian order
	 * @param b the byte array
	 * @return the dword
	 */
	public static long dwordFromLEBytes(byte[] b){
		return dwordFromLEBytes(b,0);
	}
	
	/**
	 * translate a byte array into hex for display
	 * @param b the byte array
	 * @return a string representing the byte array broken into octets delimited by spaces
	 */
	public static String toHexString(byte[] b){
		// A null array throws NullPointerException and an empty array gives "". Each byte becomes
		// two lowercase hex digits and a trailing space, e.g. {0x0a, 0xff} gives "0a ff ".
		StringBuffer sb = new StringBuffer();
		for(int i = 0;i < b.length;i++){
			// Only 0..15 need a leading zero. Negative bytes mask to 0x80..0xff and already have
			// two digits.
			if(b[i] < 16 && b[i] >= 0)sb.append("0");
			sb.append(Integer.toHexString(0xff & b[i]));
			sb.append(" ");
		}
		return sb.toString();
	}
}
