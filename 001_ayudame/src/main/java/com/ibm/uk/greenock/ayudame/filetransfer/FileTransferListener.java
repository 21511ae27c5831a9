/*
 * Callbacks that receive the start, chunk and end records of a file transfer, plus a notice that
 * the transfer was aborted.
 */
package com.ibm.uk.greenock.ayudame.filetransfer;

import com.ibm.uk.greenock.ayudame.protocol.forthv1.ForthFileChunk;
import com.ibm.uk.greenock.ayudame.protocol.forthv1.ForthFileEnd;
import com.ibm.uk.greenock.ayudame.protocol.forthv1.ForthFileStart;

public interface FileTransferListener {

	public void newFileStart(ForthFileStart fStart);

	public void newFileEnd(ForthFileEnd fEnd);

	public void newFileChunk(ForthFileChunk fChunk);

	public void transferAborted();
}
