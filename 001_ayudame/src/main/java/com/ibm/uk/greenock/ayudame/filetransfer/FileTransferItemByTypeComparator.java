/*
 * Orders file-browser entries so that ".." (type 5) comes first, then folders (type 1), then
 * everything else by name; entries of any other pair of types, such as 0 and 2, are sorted purely
 * by name.
 */
package com.ibm.uk.greenock.ayudame.filetransfer;

import java.util.Comparator;

public class FileTransferItemByTypeComparator implements Comparator {

	public FileTransferItemByTypeComparator() {
		super();
	}

	public int compare(Object o1, Object o2) {
		int toRet = 0;
		// A non-FileTransferItem first argument always sorts earlier, even when the second
		// argument is also not an item.
		if (!(o1 instanceof FileTransferItem)) {
			toRet = -1;
		}
		else if (!(o2 instanceof FileTransferItem)) {
			toRet = 1;
		}
		else {
			FileTransferItem item1 = (FileTransferItem)o1;
			FileTransferItem item2 = (FileTransferItem)o2;
			
			// parent entry (type 5) first, then folders (type 1), then by name
			if (item1.getType() != item2.getType()) {
				if (item1.getType() == 5) {
					toRet = -1;
				}
				else if (item2.getType() == 5) {
					toRet = 1;
				}
				else if (item1.getType() == 1) {
					toRet = -1;
				}
				else if (item2.getType() == 1) {
					toRet = 1;
				}
				else {
					toRet = item1.getItemName().compareTo(item2.getItemName());
				}
			}
			else {
				toRet = item1.getItemName().compareTo(item2.getItemName());

			}

		}
		return toRet;
	}
		
	

}
