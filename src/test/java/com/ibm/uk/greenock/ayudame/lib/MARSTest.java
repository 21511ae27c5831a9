package com.ibm.uk.greenock.ayudame.lib;

import static org.junit.Assert.assertArrayEquals;

import java.math.BigInteger;

import org.junit.Test;

public class MARSTest {

    private static byte[] hex(String s) {
        byte[] b = new BigInteger("1" + s, 16).toByteArray();
        byte[] r = new byte[s.length() / 2];
        System.arraycopy(b, b.length - r.length, r, 0, r.length);
        return r;
    }

    @Test
    public void matchesTheKnownAnswerAndDecryptsBack() throws Exception {
        // zero key, zero block: the cipher's published known answer
        byte[] ct = MARS.encryptBlocks(new byte[16], MARS.makeKey(new byte[16]));
        assertArrayEquals(hex("dcc07b8dfb0738d6e30a22dfcf27e886"), ct);

        // a 256-bit key, two blocks, one part block that is padded with zeros
        byte[] key = new byte[32];
        byte[] plain = new byte[40];
        for (int i = 0; i < key.length; i++) {
            key[i] = (byte) (i * 31 + 5);
        }
        for (int i = 0; i < plain.length; i++) {
            plain[i] = (byte) (i * 13 + 9);
        }
        Object k = MARS.makeKey(key);
        byte[] enc = MARS.encryptBlocks(plain, k);
        byte[] first = new byte[16];
        System.arraycopy(enc, 0, first, 0, 16);
        assertArrayEquals(hex("0634d613d1fd8f50e4f8acb58b3215d6"), first);
        byte[] padded = new byte[48];
        System.arraycopy(plain, 0, padded, 0, plain.length);
        assertArrayEquals(padded, MARS.decryptBlocks(enc, k));
    }
}
