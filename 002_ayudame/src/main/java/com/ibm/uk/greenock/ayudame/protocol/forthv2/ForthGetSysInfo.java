package com.ibm.uk.greenock.ayudame.protocol.forthv2;

import java.io.UnsupportedEncodingException;

/**
 * Implements the request for system information message. <pre>
 * class TSysInfoRequest {
 *   BYTE contentType
 *     // Parameters describing what kind of data is requested
 *   BYTE szParams
 * };
 * </pre>
 */
public class ForthGetSysInfo extends ForthMessage {

    static String copyright() {
        return "\n\nCopyright Example Corp. 2007,2009.\n\n";
    }

    public ForthGetSysInfo() {
        super();
        // Must match the case for 301 in ForthPacket.packetFactory(int), or a received packet of
        // this type will not build this class.
        this.messageType = 301;
    }

    private static final int MIN_SIZE = 1; // content type byte
    private byte contentType;
    private String params = "";

    @Override
    public int getSendableSize() {
        // Counts only the fixed content type byte; the params bytes that follow vary in length.
        return MIN_SIZE;
    }
    /**
     * Pack the message into TSysInfoRequest
     * @return packed payload
     */
    @Override
    public byte[] pack() {
        byte[] pfx;
        try {
            pfx = params.getBytes(ForthConstants.ENCODING);
        } catch (UnsupportedEncodingException ex) {
            pfx = params.getBytes();
        }

        // Layout is one contentType byte, then the encoded params with no length prefix or
        // terminator; params "ab" in a single-byte encoding gives 3 bytes.
        byte[] dta = new byte[1 + pfx.length];
        int o = 0;

        dta[o] = contentType;
        o++;

        System.arraycopy(pfx, 0, dta, o, pfx.length);

        return dta;
    }

    /**
     * Unpack data payload into TSysInfoRequest message values
     * @param payload
     */
    @Override
    public void unpack(byte[] payload) {
        int pos=0;
        // A payload of exactly one byte is valid and leaves params as the empty string.
        if (payload == null || payload.length < MIN_SIZE) {
            // something went very wrong.  We don't even have a payload
            throw new IllegalArgumentException("ForthSysInfo");
        }
        contentType = payload[pos++];

        // Every byte after the content type belongs to params, so the string runs to the end of
        // the payload.
        int len = payload.length - pos;
        try {
            params = new String(payload, pos, len, ForthConstants.ENCODING);
        } catch (UnsupportedEncodingException ex) {
            params = new String(payload, pos, len);
        }
    }

    /**
     * Is this object equal to another of the same class.
     * @param obj
     * @return true if two objects describe the same message
     */
    @Override
    public boolean equals(Object obj) {
        // Only contentType and params are compared.
        if (!(obj instanceof ForthGetSysInfo)) {
            return false;
        }
        ForthGetSysInfo gsi = (ForthGetSysInfo) obj;
        if (this.contentType != gsi.getContentType()) {
            return false;
        }
        if (!this.params.equals(gsi.getParams())) {
            return false;
        }
        return true;
    }

    /**
     * @return the contentType
     */
    public byte getContentType() {
        return contentType;
    }

    /**
     * @param contentType the contentType to set
     */
    public void setContentType(byte contentType) {
        this.contentType = contentType;
    }

    /**
     * @return the params
     */
    public String getParams() {
        return params;
    }

    /**
     * @param params the params to set
     */
    public void setParams(String params) {
        this.params = params;
    }

}
