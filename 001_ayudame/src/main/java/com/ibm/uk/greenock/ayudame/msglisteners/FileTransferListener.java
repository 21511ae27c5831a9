package com.ibm.uk.greenock.ayudame.msglisteners;

import java.util.List;

/**
 * Receives the file transfer messages of a session: listings, and each incoming or
 * outgoing file from its start through its chunks to its end or abort.
 */
public interface FileTransferListener {

	/**
	 * A listing of a remote folder ("" for the list of volumes), as file transfer items.
	 */
	public void fileList(String path, List listing);

	public void fileAccepted(long fileId);

	public void fileStart(long fileId, String path, String fileName, long fileSize, boolean overwrite);

	public void fileChunk(long fileId, long offset, byte[] chunk);

	public void fileEnd(long fileId);

	/**
	 * @param errorCode the target's error code, -1 for a plain abort
	 */
	public void fileAborted(long fileId, int errorCode);
}
