package com.ibm.uk.greenock.ayudame.protocol.forthv2;

import java.io.UnsupportedEncodingException;

/**
 * Payload contains the text of a URL to be opened.
 */
public class ForthOpenURL extends ForthMessage {

    static String copyright() {
        return "\n\nCopyright Example Corp. 2007,2009.\n\n";
    }

    public ForthOpenURL() {
        super();
        // Must match the case for 281 in ForthPacket.packetFactory(int).
        this.messageType = 281;
    }

    /**
     * The URL has variable length, so the reported size is 0 and an empty payload is valid.
     */
    private static final int MIN_SIZE = 0;
    private String url;

    @Override
    public int getSendableSize() {
        return MIN_SIZE;
    }
    /**
     * Pack the message into the url payload
     * @return byte[]
     */
    @Override
    public byte[] pack() {
        byte[] pfx;
        try {
            pfx = url.getBytes(ForthConstants.ENCODING);
        } catch (UnsupportedEncodingException ex) {
            pfx = url.getBytes();
        }

        // The payload is only the encoded URL, with no length prefix or terminator.
        byte[] dta = new byte[pfx.length];

        System.arraycopy(pfx, 0, dta, 0, pfx.length);

        return dta;
    }

    /**
     * Unpack data payload into ForthOpenURL
     * @param payload
     */
    @Override
    public void unpack(byte[] payload) {
        byte[] x;
        // With MIN_SIZE at 0, only a null payload is rejected.
        if (payload == null || payload.length < MIN_SIZE) {
            // something went very wrong.  We don't even have a payload
            throw new IllegalArgumentException("ForthOpenURL");
        }
        x = payload;

        try {
            // trim() removes leading and trailing characters at or below U+0020, so trailing NUL
            // padding from the sender is dropped.
            url = new String(x, ForthConstants.ENCODING).trim();
        } catch (UnsupportedEncodingException ex) {
            url = new String(x).trim();
        }
    }

    /**
     * Is this object equal to another of the same class.
     * @param obj
     * @return true if two objects describe the same message
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof ForthOpenURL)) {
            return false;
        }
        ForthOpenURL fot = (ForthOpenURL) obj;
        // Only the URL is compared.
        if (!this.url.equals(fot.getUrl())) {
            return false;
        }

        return true;

    }
    /**
     * @param url the url to set
     */
    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * @return the url
     */
    public String getUrl() {
        return url;
    }


}
