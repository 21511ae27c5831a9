/*
 * Mutable holder for one file operation's type code, item array, path and FileTransferModel, each
 * set and read through unchecked accessors.
 */
package com.ibm.uk.greenock.ayudame.app;

import com.ibm.uk.greenock.ayudame.filetransfer.FileTransferItem;

/**
 * Enqueuable file operation on a serialiser thread
 *
 */
public class FileTransferOperation {
	/**
	 * setType accepts any int, so codes outside these four are stored as given.
	 */
	public static final int TYPE_SEND = 1;
	public static final int TYPE_RECEIVE = 2;
	public static final int TYPE_DELETE = 3;
	public static final int TYPE_SEND_CHUNKS = 4;
	
	private int type;
	private FileTransferItem[] items;
	private String path;
	private FileTransferModel transfer;

	public FileTransferItem[] getItems() {
		return items;
	}
	
	/**
	 * Keeps the caller's array reference, so later changes to that array show through getItems.
	 */
	public void setItems(FileTransferItem[] items) {
		this.items = items;
	}
	
	public String getPath() {
		return path;
	}
	
	public void setPath(String path) {
		this.path = path;
	}
	
	public int getType() {
		return type;
	}
	
	public void setType(int type) {
		this.type = type;
	}

	/**
	 * @return the transfer
	 */
	public FileTransferModel getTransfer() {
		return transfer;
	}

	/**
	 * @param transfer the transfer to set
	 */
	public void setTransfer(FileTransferModel transfer) {
		this.transfer = transfer;
	}
}
