package com.ibm.uk.greenock.ayudame.record;

/**
 * Holds tuning values shared by the recorder; only the compression threshold is defined here.
 */
public class RecorderParameters {
    /**
     * If a packet's payload is over this threshold, it is compressed
     * before being stored in the file.
     */
    public static final int COMPRESSION_THRESHOLD = 512;
}
