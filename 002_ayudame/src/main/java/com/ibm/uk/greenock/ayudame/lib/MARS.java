package com.ibm.uk.greenock.ayudame.lib;

import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The MARS block cipher (128-bit blocks, keys of 4 to 14 words), as given in its public
 * specification: forward mixing, the keyed core of 16 E-function rounds, backwards mixing,
 * and the revised key schedule. Bytes map to words little-endian.
 */
public final class MARS {

	/** words in an expanded key */
	private static final int EKEY_WORDS = 40;
	private static final int BLOCK_SIZE = 16;

	/** the S-box, S0 = S[0..255], S1 = S[256..511] */
	private static final int[] S = makeSBox();

	private MARS() {
	}

	/**
	 * Builds the S-box as the specification does: S[5i+j] is word j of
	 * SHA-1(5i | c1 | c2 | c3), then the entries the specification fixes are multiplied by 3.
	 */
	private static int[] makeSBox() {
		int[] s = new int[515];
		int[] constants = { 0xb7e15162, 0x243f6a88, 0x02917d59 };
		try {
			MessageDigest sha = MessageDigest.getInstance("SHA-1");
			byte[] in = new byte[16];
			for (int i = 0; i < 103; i++) {
				putWord(5 * i, in, 0);
				for (int c = 0; c < 3; c++) {
					putWord(constants[c], in, 4 * (c + 1));
				}
				byte[] h = sha.digest(in);
				for (int j = 0; j < 5; j++) {
					s[5 * i + j] = getWord(h, 4 * j);
				}
			}
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
		int[] fixed = { 17, 67, 76, 131, 147, 210, 297, 351, 420 };
		for (int i = 0; i < fixed.length; i++) {
			s[fixed[i]] *= 3;
		}
		int[] sbox = new int[512];
		System.arraycopy(s, 0, sbox, 0, 512);
		return sbox;
	}

	private static int getWord(byte[] b, int pos) {
		return (b[pos] & 0xFF) | ((b[pos + 1] & 0xFF) << 8) | ((b[pos + 2] & 0xFF) << 16)
				| ((b[pos + 3] & 0xFF) << 24);
	}

	private static void putWord(int w, byte[] b, int pos) {
		b[pos] = (byte) w;
		b[pos + 1] = (byte) (w >>> 8);
		b[pos + 2] = (byte) (w >>> 16);
		b[pos + 3] = (byte) (w >>> 24);
	}

	/**
	 * @param index position in the 512-word S-box
	 * @return the S-box word at that position
	 */
	public static int getSPosition(int index) {
		return S[index];
	}

	/**
	 * @return the number of words in an expanded key
	 */
	public static int getEKEY_WORDS() {
		return EKEY_WORDS;
	}

	/**
	 * Expands a key given as bytes (16 to 56, a whole number of words).
	 * @return the expanded key, to hand to encryptBlocks and decryptBlocks
	 */
	public static Object makeKey(byte[] key) throws InvalidKeyException {
		if (key == null || key.length % 4 != 0 || key.length < 16 || key.length > 56) {
			throw new InvalidKeyException("MARS key must be 16 to 56 bytes, a multiple of 4");
		}
		int n = key.length / 4;
		int[] words = new int[n];
		for (int i = 0; i < n; i++) {
			words[i] = getWord(key, 4 * i);
		}
		int[] expanded = new int[EKEY_WORDS];
		wordKeySetup(words, n, new int[15], expanded);
		return expanded;
	}

	/**
	 * The key schedule.
	 * @param key the key words
	 * @param n the number of key words (4 to 14)
	 * @param t work array of 15 words
	 * @param k receives the 40 words of the expanded key
	 */
	public static void wordKeySetup(int[] key, int n, int[] t, int[] k) {
		for (int i = 0; i < 15; i++) {
			t[i] = i < n ? key[i] : 0;
		}
		t[n] = n;
		for (int j = 0; j < 4; j++) {
			for (int i = 0; i < 15; i++) {
				t[i] ^= Integer.rotateLeft(t[(i + 8) % 15] ^ t[(i + 13) % 15], 3) ^ (4 * i + j);
			}
			for (int r = 0; r < 4; r++) {
				for (int i = 0; i < 15; i++) {
					t[i] = Integer.rotateLeft(t[i] + S[t[(i + 14) % 15] & 0x1FF], 9);
				}
			}
			for (int i = 0; i < 10; i++) {
				k[10 * j + i] = t[(4 * i) % 15];
			}
		}
		// fix the multiplication keys: no long runs of equal bits
		for (int i = 5; i <= 35; i += 2) {
			int j = k[i] & 3;
			int w = k[i] | 3;
			int m = runMask(w);
			int p = Integer.rotateLeft(S[265 + j], k[i - 1] & 0x1F);
			k[i] = w ^ (p & m);
		}
	}

	/**
	 * @return the bits of w that lie in a run of 10 or more equal bits, leaving out each
	 *         run's end bits and bits 0, 1 and 31
	 */
	private static int runMask(int w) {
		int mask = 0;
		int start = 0;
		while (start < 32) {
			int bit = (w >>> start) & 1;
			int end = start;
			while (end + 1 < 32 && ((w >>> (end + 1)) & 1) == bit) {
				end++;
			}
			if (end - start + 1 >= 10) {
				for (int l = start + 1; l < end; l++) {
					if (l >= 2 && l <= 30) {
						mask |= 1 << l;
					}
				}
			}
			start = end + 1;
		}
		return mask;
	}

	/** the E-function: returns {L, M, R} */
	private static void eFunction(int in, int k1, int k2, int[] out) {
		int m = in + k1;
		int r = Integer.rotateLeft(in, 13) * k2;
		int l = S[m & 0x1FF];
		r = Integer.rotateLeft(r, 5);
		m = Integer.rotateLeft(m, r & 0x1F);
		l ^= r;
		r = Integer.rotateLeft(r, 5);
		l ^= r;
		l = Integer.rotateLeft(l, r & 0x1F);
		out[0] = l;
		out[1] = m;
		out[2] = r;
	}

	/**
	 * Encrypts one block of four words in place.
	 */
	public static void wordEncrypt(int[] d, int[] k) {
		int a = d[0] + k[0], b = d[1] + k[1], c = d[2] + k[2], e = d[3] + k[3], t;
		for (int i = 0; i < 8; i++) {
			b ^= S[a & 0xFF];
			b += S[256 + ((a >>> 8) & 0xFF)];
			c += S[(a >>> 16) & 0xFF];
			e ^= S[256 + (a >>> 24)];
			a = Integer.rotateRight(a, 24);
			if (i == 0 || i == 4) {
				a += e;
			} else if (i == 1 || i == 5) {
				a += b;
			}
			t = a; a = b; b = c; c = e; e = t;
		}
		int[] out = new int[3];
		for (int i = 0; i < 16; i++) {
			eFunction(a, k[2 * i + 4], k[2 * i + 5], out);
			a = Integer.rotateLeft(a, 13);
			c += out[1];
			if (i < 8) {
				b += out[0];
				e ^= out[2];
			} else {
				e += out[0];
				b ^= out[2];
			}
			t = a; a = b; b = c; c = e; e = t;
		}
		for (int i = 0; i < 8; i++) {
			if (i == 2 || i == 6) {
				a -= e;
			} else if (i == 3 || i == 7) {
				a -= b;
			}
			b ^= S[256 + (a & 0xFF)];
			c -= S[a >>> 24];
			e -= S[256 + ((a >>> 16) & 0xFF)];
			e ^= S[(a >>> 8) & 0xFF];
			a = Integer.rotateLeft(a, 24);
			t = a; a = b; b = c; c = e; e = t;
		}
		d[0] = a - k[36];
		d[1] = b - k[37];
		d[2] = c - k[38];
		d[3] = e - k[39];
	}

	/**
	 * Decrypts one block of four words in place.
	 */
	public static void wordDecrypt(int[] d, int[] k) {
		int a = d[0] + k[36], b = d[1] + k[37], c = d[2] + k[38], e = d[3] + k[39], t;
		for (int i = 7; i >= 0; i--) {
			t = e; e = c; c = b; b = a; a = t;
			a = Integer.rotateRight(a, 24);
			e ^= S[(a >>> 8) & 0xFF];
			e += S[256 + ((a >>> 16) & 0xFF)];
			c += S[a >>> 24];
			b ^= S[256 + (a & 0xFF)];
			if (i == 2 || i == 6) {
				a += e;
			} else if (i == 3 || i == 7) {
				a += b;
			}
		}
		int[] out = new int[3];
		for (int i = 15; i >= 0; i--) {
			t = e; e = c; c = b; b = a; a = t;
			a = Integer.rotateRight(a, 13);
			eFunction(a, k[2 * i + 4], k[2 * i + 5], out);
			c -= out[1];
			if (i < 8) {
				b -= out[0];
				e ^= out[2];
			} else {
				e -= out[0];
				b ^= out[2];
			}
		}
		for (int i = 7; i >= 0; i--) {
			t = e; e = c; c = b; b = a; a = t;
			if (i == 0 || i == 4) {
				a -= e;
			} else if (i == 1 || i == 5) {
				a -= b;
			}
			a = Integer.rotateLeft(a, 24);
			e ^= S[256 + (a >>> 24)];
			c -= S[(a >>> 16) & 0xFF];
			b -= S[256 + ((a >>> 8) & 0xFF)];
			b ^= S[a & 0xFF];
		}
		d[0] = a - k[0];
		d[1] = b - k[1];
		d[2] = c - k[2];
		d[3] = e - k[3];
	}

	/**
	 * Encrypts data block by block (ECB); a partial last block is padded with zeros.
	 * @param key an expanded key from makeKey
	 */
	public static byte[] encryptBlocks(byte[] data, Object key) {
		return crypt(data, (int[]) key, true);
	}

	/**
	 * Decrypts data block by block (ECB); a partial last block is padded with zeros.
	 * @param key an expanded key from makeKey
	 */
	public static byte[] decryptBlocks(byte[] data, Object key) {
		return crypt(data, (int[]) key, false);
	}

	private static byte[] crypt(byte[] data, int[] k, boolean encrypt) {
		int len = (data.length + BLOCK_SIZE - 1) / BLOCK_SIZE * BLOCK_SIZE;
		byte[] res = new byte[len];
		System.arraycopy(data, 0, res, 0, data.length);
		int[] block = new int[4];
		for (int pos = 0; pos < len; pos += BLOCK_SIZE) {
			for (int i = 0; i < 4; i++) {
				block[i] = getWord(res, pos + 4 * i);
			}
			if (encrypt) {
				wordEncrypt(block, k);
			} else {
				wordDecrypt(block, k);
			}
			for (int i = 0; i < 4; i++) {
				putWord(block[i], res, pos + 4 * i);
			}
		}
		return res;
	}
}
