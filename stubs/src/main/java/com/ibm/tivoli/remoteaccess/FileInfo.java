/*
 * Stand-in for the remote-access library: one entry of a remote file listing.
 */
package com.ibm.tivoli.remoteaccess;

public class FileInfo {

	private final long fileSize;

	FileInfo(long fileSize) {
		this.fileSize = fileSize;
	}

	public long getFileSize() {
		return fileSize;
	}
}
