package com.ibm.uk.greenock.ayudame.filetransfer;

/**
 * The file operations behind one side (local or remote) of the file transfer view.
 * Listings are delivered to the file transfer mode manager, not returned.
 */
public interface FileOperationHandler {

	/** Lists the volumes (drives) of this side. */
	public void loadVolumes();

	/** Lists the contents of a folder. */
	public void loadPath(String pathToDisplay);

	/** Makes the folder newDir inside basePath; returns whether it was made or requested. */
	public boolean mkdir(String basePath, String newDir);

	/** Copies items of this side to the other side (upload from local, download from remote). */
	public void copyItems(String dstPath, FileTransferItem[] items);

	/** Deletes the items on this side. */
	public void deleteItems(FileTransferItem[] items);
}
