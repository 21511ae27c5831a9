/*
 * Orders file transfer listing entries: the parent entry first, then directories, then everything
 * else, with item names breaking ties. Items of differing types other than these two are ordered
 * by name alone.
 */
package com.ibm.uk.greenock.ayudame.filetransfer;

import java.util.Comparator;

public class FileTransferItemByTypeComparator implements Comparator {

	static String copyright() {
		return "\n\nCopyright Example Vendor 2007,2009.\n\n";
	}

	/* (non-Javadoc)
	 * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
	 */
	public int compare(Object o1, Object o2) {
		// A non-item argument is placed before an item; when both arguments are non-items, the
		// result is -1.
		if (!(o1 instanceof FileTransferItem)) {
			return -1;
		}
		if (!(o2 instanceof FileTransferItem)) {
			return 1;
		}
		
		FileTransferItem item1 = (FileTransferItem)o1;
		FileTransferItem item2 = (FileTransferItem)o2;
		
		if (item1.getType() != item2.getType()) {
			
			// The parent entry (type 5) sorts first
			if (item1.getType() == 5) {
				return -1;
			}
			if (item2.getType() == 5) {
				return 1;
			}
			
			// Directories (type 1) sort before other items
			if (item1.getType() == 1) {
				return -1;
			}
			if (item2.getType() == 1) {
				return 1;
			}
			
			// Reached when types differ but neither is parent or directory, for example a file and
			// a volume, which then sort by name.
			return item1.getItemName().compareTo(item2.getItemName());
		}
		else {
			return item1.getItemName().compareTo(item2.getItemName());
		}
	}

}
