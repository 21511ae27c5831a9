package com.ibm.uk.greenock.ayudame.protocol.forthv2;

import com.ibm.uk.greenock.ayudame.lib.ByteArrayUtils;

/**
 * Every fortH message starts with this header.
 *
 * <pre>
 * struct CRemTxHeader {
 *  WORD wPacketType;
 *  DWORD dwPayloadSize;
 *  DWORD dwCompressedSize;
 *  DWORD dwReserved;
 *  WORD wChecksum;
 * };
 * </pre>
 */
public class ForthHeader implements ForthSendable {
    /**
     * wPacketType: the type of the message that follows.
     */
    private int type;
    /**
     * dwPayloadSize: length of the following data payload
     */
    private long payloadSize;
    /**
     * dwCompressedSize: the size of the data payload after it was
     * compressed.
     */
    private long compressedSize;
    /**
     * dwReserved: the field is reserved.
     */
    private long reserved1;
    /**
     * wChecksum field.
     */
    private int reserved2;

    /**
     * 2 + 4 + 4 + 4 + 2 = 16 bytes, matching the CRemTxHeader layout.
     */
    public static int HEADER_SIZE = 16;
    static String copyright() {
        return "\n\nCopyright Example Corp. 2007,2009.\n\n";
    }

    /**
     * Pack produces a byte array of header data for
     * inclusion in a packet
     *
     * @return byte array to be written in a packet
     */
    @Override
    public byte[] pack() {
        // Fields are written in CRemTxHeader order, big-endian: type, payload size, compressed
        // size, reserved dword, checksum word.
        byte[] b = new byte[HEADER_SIZE];

        int off = 0;
        ByteArrayUtils.wordToBEBytes(type, b, off);
        off += 2;

        // The size fields are held as long so the full unsigned 32-bit range fits without going
        // negative.
        ByteArrayUtils.dwordToBEBytes(payloadSize, b, off);
        off += 4;

        ByteArrayUtils.dwordToBEBytes(compressedSize, b, off);
        off += 4;

        ByteArrayUtils.dwordToBEBytes(reserved1, b, off);
        off += 4;

        ByteArrayUtils.wordToBEBytes(reserved2, b, off);
        off += 2;

        return b;
    }

    /**
     * Set the fields of this header from the received bytes.
     *
     * @param payload
     */
    @Override
    public void unpack(byte[] payload) {
        // Exactly 16 bytes are required, unlike the message unpackers, which accept longer input.
        // The caller must cut the header from the stream before calling this.
        if (payload.length != HEADER_SIZE) {
            throw new IllegalArgumentException();
        }
        int off = 0;
        // The first field sits at offset 0, so the overload without an offset is used here.
        type = ByteArrayUtils.wordFromBEBytes(payload);
        off += 2;
        payloadSize = ByteArrayUtils.dwordFromBEBytes(payload, off);
        off += 4;
        compressedSize = ByteArrayUtils.dwordFromBEBytes(payload, off);
        off += 4;
        reserved1 = ByteArrayUtils.dwordFromBEBytes(payload, off);
        off += 4;
        reserved2 = ByteArrayUtils.wordFromBEBytes(payload, off);
        off += 2;
    }

    /**
     * Returns the size of the header
     *
     * @return size of this header
     */
    @Override
    public int getSendableSize() {
        return HEADER_SIZE;
    }

    /**
     * @return the compressedSize
     */
    public long getCompressedSize() {
        return compressedSize;
    }

    /**
     * @param compressedSize the compressedSize to set
     */
    public void setCompressedSize(long compressedSize) {
        this.compressedSize = compressedSize;
    }

    /**
     * @return the payloadSize
     */
    public long getPayloadSize() {
        return payloadSize;
    }

    /**
     * @param payloadSize the payloadSize to set
     */
    public void setPayloadSize(long payloadSize) {
        this.payloadSize = payloadSize;
    }

    /**
     * @return the reserved1
     */
    public long getReserved1() {
        return reserved1;
    }

    /**
     * @param reserved1 the reserved1 to set
     */
    public void setReserved1(long reserved1) {
        this.reserved1 = reserved1;
    }

    /**
     * @return the reserved2
     */
    public int getReserved2() {
        return reserved2;
    }

    /**
     * @param reserved2 the reserved2 to set
     */
    public void setReserved2(int reserved2) {
        this.reserved2 = reserved2;
    }

    /**
     * @return the type
     */
    public int getType() {
        return type;
    }

    /**
     * @param type the type to set
     */
    public void setType(int type) {
        this.type = type;
    }

    /**
     * Is this another header giving the same type
     * with payload and compressed sizes
     * @param obj other header object
     * @return true if they describe same message
     */
    @Override
    public boolean equals(Object obj) {
        // The reserved dword and the checksum word are not compared, so headers that differ only
        // in those fields are equal.
        if (!(obj instanceof ForthHeader)) {
            return false;
        }
        ForthHeader fh = (ForthHeader) obj;
        if (this.type != fh.getType()) {
            return false;
        }
        if (this.payloadSize != fh.getPayloadSize()) {
            return false;
        }
        if (this.compressedSize != fh.getCompressedSize()) {
            return false;
        }

        return true;
    }
}
