package com.ibm.uk.greenock.ayudame.lib;

import static org.junit.Assert.assertEquals;

import java.math.BigInteger;

import org.junit.Test;

public class DHMTest {

    @Test
    public void bigIntegerSurvivesTheWireLayout() {
        BigInteger n = new BigInteger("1234567890abcdef0011223344556677", 16);
        byte[] bytes = DHM.bigIntToBytes(n);
        assertEquals(DHMParams.BN_BYTES, bytes.length);
        assertEquals(n, DHM.bytesToBigInt(bytes));
    }

    @Test
    public void fullSizeValueWithTopBitSetSurvivesTheWireLayout() {
        BigInteger n = BigInteger.ONE.shiftLeft(2047).add(BigInteger.valueOf(5));
        byte[] bytes = DHM.bigIntToBytes(n);
        assertEquals(DHMParams.BN_BYTES, bytes.length);
        assertEquals(n, DHM.bytesToBigInt(bytes));
    }
}
