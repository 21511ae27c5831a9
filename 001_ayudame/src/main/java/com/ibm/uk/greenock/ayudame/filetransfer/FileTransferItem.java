package com.ibm.uk.greenock.ayudame.filetransfer;

/**
 * One entry of a local or remote file listing: a file (type 0), a folder (type 1), a
 * volume (type 2) or the parent entry ".." (type 5).
 */
public class FileTransferItem {

	private String itemName;
	private String itemPath;
	private int type;
	/** 1 for a hidden item, else 0 */
	private int attributes;
	private long totalSize;
	private long freeSize;
	private long freeQuotaSize;

	public String getItemName() {
		return itemName;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public String getItemPath() {
		return itemPath;
	}

	public void setItemPath(String itemPath) {
		this.itemPath = itemPath;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getAttributes() {
		return attributes;
	}

	public void setAttributes(int attributes) {
		this.attributes = attributes;
	}

	public long getTotalSize() {
		return totalSize;
	}

	public void setTotalSize(long totalSize) {
		this.totalSize = totalSize;
	}

	public long getFreeSize() {
		return freeSize;
	}

	public void setFreeSize(long freeSize) {
		this.freeSize = freeSize;
	}

	public long getFreeQuotaSize() {
		return freeQuotaSize;
	}

	public void setFreeQuotaSize(long freeQuotaSize) {
		this.freeQuotaSize = freeQuotaSize;
	}

	public String toString() {
		return itemName;
	}
}
