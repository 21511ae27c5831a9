package com.ibm.webd.client.common;

/**
 * Implementations receive download progress and report whether the download should stop.
 */
public interface DownloadMonitor {
    static final String copyright = "(c) Copyright Example Vendor 2004";

    /**
     * set the total file size
     */
    public void setFileSize(long fs);
    /**
     * set the bytes already read so far
     */
    public void setBytesRead(long br);

    /** check if the download was interrupted.
     * @return <code>true</code> if something interrupted the current
     *                           download operation
     */
    public boolean isInterrupted();
}
