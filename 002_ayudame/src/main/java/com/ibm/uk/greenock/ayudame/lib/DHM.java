package com.ibm.uk.greenock.ayudame.lib;

import java.math.BigInteger;

/**
 * Static helpers for the exchange arithmetic and for the 256-byte layout the exchange numbers
 * travel in.
 */
public final class DHM {
	static String copyright(){ return "\n\nCopyright IBM Corp. 2007,2009.\n\n"; } //$NON-NLS-1$
	
	/**
	 * Compute one half of a Diffie-Hellman key exchange.
	 * @param a the exchange parameter
	 * @param p the prime
	 * @param m a secret number
	 * @return the result of the exchange
	 */
	static BigInteger transform(BigInteger a, BigInteger p, BigInteger m){
		// modPow already returns a value in [0, p) and throws ArithmeticException if p is not
		// positive.
		return a.modPow(m,p).mod(p);
	}
	
	/**
	 * Convert a <tt>BigInteger</tt> into a byte array.
	 * @param n the <tt>BigInteger</tt> to convert
	 * @return a byte array holding the number NOT as an <tt>ASN.1</tt> coded
	 * integer but as a set of (presumably) unsigned bytes. 256 bytes are returned.
	 */
	public static byte[] bigIntToBytes(BigInteger n){
		if(n == null) throw new IllegalArgumentException();

		byte bytes[] = null;
		byte m[] = null;
		int x = 0;
		int y = 0;
			
		bytes = new byte[DHMParams.BN_BYTES];

		// toByteArray is big endian and may carry a leading 00 sign byte.
		m = n.toByteArray();
		x = m.length - 1;
		y = 0;
		// Copies 4-byte groups starting from the least significant end, keeping big endian order
		// inside each group. Example: 01..08 becomes 05 06 07 08 01 02 03 04. Values longer than
		// 256 bytes keep only their low 256 bytes.
		while((x > 2) && (y + 3 < DHMParams.BN_BYTES)){
			bytes[y    ] = m[x - 3];
			bytes[y + 1] = m[x - 2];
			bytes[y + 2] = m[x - 1];
			bytes[y + 3] = m[x];
			x -= 4;
			y += 4;
		}
		// The 1-3 leftover bytes are right-aligned in the next group. Example: 01 02 03 04 05
		// gives a second group of 00 00 00 01.
		while ((x >= 0) && (y + 3 < DHMParams.BN_BYTES)){
			bytes[y + 3] = m[x];
			x--;
			y--;
		}
		
		return bytes;
	}

	
	/**
	 * Convert a byte array in the layout produced by <tt>bigIntToBytes</tt>
	 * back into a non-negative <tt>BigInteger</tt>.
	 * @param bytes the byte array to convert
	 * @return the number
	 */
	public static BigInteger bytesToBigInt(byte[] bytes){
		if(bytes == null) throw new IllegalArgumentException();
		int i;
		int dataLength = 0;
	
		if(bytes.length < DHMParams.BN_BYTES){
			dataLength = bytes.length;
		}else{
			dataLength = DHMParams.BN_BYTES;
		}
		
		byte[] m = new byte[DHMParams.BN_BYTES];
		i = bytes.length - 1;
		int j = 0;
		
		// Reverses the group order of bigIntToBytes, so a 256-byte array in that layout becomes
		// plain big endian in m.
		while((i > 2) && (j + 3 < DHMParams.BN_BYTES)){
			
			m[j    ] = bytes[i - 3];	
			m[j + 1] = bytes[i - 2];	
			m[j + 2] = bytes[i - 1];	
			m[j + 3] = bytes[i    ];
			i -= 4;
			j += 4;

		}
		while (i >= 0){
			m[j + 3] = bytes[i    ];
			i--;
			j--;
		}
			
		// Signum 1 reads m as unsigned, so the result is never negative.
		return new BigInteger(1, m);
	}
}
