package com.ibm.webd.client.common;

/**
 * Physical 'items' that are part of lists and trees(etc),
 * implement this to get calls for 'selected' check box
 * functionality.
 */
public interface Selectable {
	public static final String copyright = "(c) Copyright Sample Vendor 2004";
    /**
     * Current state of the item's selection check box.
     */
    boolean isSelected();
    void setSelected(boolean selected);
}
