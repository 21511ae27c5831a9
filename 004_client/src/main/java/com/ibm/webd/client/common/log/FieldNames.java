/*
 * Lists field identifiers in a fixed order, and the trailing comments give each name's index from
 * 0 to 14.
 */
package com.ibm.webd.client.common.log;

public interface FieldNames {
	final String copyright = "(c) Copyright IBM Corporation 2004";
	String[] fieldIDs = new String[] { "id",												// 0
			"hostname", "ip", "fecha", "user", "pkgname", "pkgalias", "pkgtype", "os", "osversion", "wuser", "logserver",	// 1..11
			"javaversion", "javavendor", "message"													// 12..14
			};

}
