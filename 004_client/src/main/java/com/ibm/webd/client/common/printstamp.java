/*
 * Prints each argument path, a tab, and its last-modified time in epoch milliseconds; a missing
 * file gives 0.
 */
package com.ibm.webd.client.common;

import java.io.File;

public class printstamp {
	public static final String copyright = "(c) Copyright IBM Corporation 2004";

	public static void main(String args[]) {
		for (int i = 0; i < args.length; i++) {
			long time = new File(args[i]).lastModified();
			System.out.println(args[i] + "\t" + time);
		}
	}

}
