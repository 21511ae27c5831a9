package com.ibm.uk.greenock.ayudame.lib;

import java.math.BigInteger;

/**
 * Serialises BigIntegers as 4-byte big-endian blocks, with the lowest-order block at index 0.
 */
public final class DHM {

	/**
	 * transform(value,mod,exp): out = (value ^ exp) mod mod
	 */
	static BigInteger transform(BigInteger value, BigInteger mod,
			BigInteger exp) {
		BigInteger result = null;
		// modPow already returns a value in the range 0 to mod-1. The extra mod leaves it
		// unchanged.
		result = value.modPow(exp, mod).mod(mod);
		return result;
	}

	/**
	 * bigIntToBytes(val): out = BigInteger as byte array of 4 byte blocks,
	 * lowest order block at low index, each block big endian.
	 */
	public static byte[] bigIntToBytes(BigInteger val) {
		

		if (val == null) {
			throw new IllegalArgumentException();
		}		
		// Destination array
		final int size = DHMParams.DHM_BYTES;		
		byte[] dest = new byte[size];
		
		// Get the BigInt as a byte array
		byte[] src = val.toByteArray();
		
		// Copy into destination array block by block, reversing the order of
		// the 4 byte blocks of the big endian source.
		int di = 0;

		// Walks src from its least significant end, moving one whole 4-byte block per pass.
		// Example: src 01 02 03 04 05 gives dest 02 03 04 05 00 00 00 01 and then zeros.
		int bc = src.length - 1;
		while ((bc > 2) && ((di + 3) < size)) {
			dest[di] = src[bc - 3];
			dest[(di + 1)] = src[bc - 2];
			dest[(di + 2)] = src[bc - 1];
			dest[(di + 3)] = src[bc];
			// move through array
			di += 4;
			bc -= 4;
		}
		// remaining bytes fill the end of the next block
		for (int bi = bc; (bi >= 0) && ((di + 3) < size); bi--, di--) {
			dest[(di + 3)] = src[bi];
		}
		return dest;
	}

	/**
	 * bytesToBigInt(val): out = byte array as BigInteger value.
	 */
	public static BigInteger bytesToBigInt(byte[] val) {
		if (val == null) {
			throw new IllegalArgumentException();
		}

		int bytesize = DHMParams.BN_BYTES;
		// The array is always BN_BYTES long, whatever the input length. Blocks past its end are
		// dropped, and an input shorter than 4 bytes is placed directly into the first block.
		if (val.length > bytesize) {
			bytesize = DHMParams.BN_BYTES;
		}
		byte[] dest = new byte[bytesize];
		// Copy into destination array, ensuring big endian format (lowest digit
		// last).
		int si = 0;

		int bs = val.length - 1;
		while ((bs > 2) && ((si + 3) < dest.length)) {
			dest[si] = val[bs - 3];
			dest[si + 1] = val[bs - 2];
			dest[(si + 2)] = val[bs - 1];
			dest[(si + 3)] = val[bs];
			// move through array
			si += 4;
			bs -= 4;
		}
		for (int bi = bs; bi >= 0; bi--, si--) {
			dest[si + 3] = val[bi];
		}
		// Signum 1 makes the result non-negative even when the top byte is 0x80 or higher.
		return new BigInteger(1, dest);
	}
}
