package com.ibm.webd.client.common;

import java.awt.Color;

/**
 * CANCELPRESSED is negative so it cannot be mistaken for a real array position.
 */
public interface WebdConstants {
	public static final String copyright =
		"(c) Copyright Sample Vendor 2004";

	// color for lists, labels...
	public static final Color BACKCOLOR = Color.lightGray;

	// position in array of items selected when cancel is pressed
	public final static int CANCELPRESSED = -455;
}
