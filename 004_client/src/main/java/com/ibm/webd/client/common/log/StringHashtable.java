/*
 * Adds two comma-separated string forms to a Properties table: key=value pairs, or values alone.
 */
package com.ibm.webd.client.common.log;

import java.util.Enumeration;
import java.util.Properties;

public class StringHashtable extends Properties {
	public static final String copyright = "(c) Copyright IBM Corporation 2004";

	public StringHashtable() {
		super();
	}

	public synchronized String toString() {
		int max = size() - 1;

		StringBuffer b = new StringBuffer();
		Enumeration keys = keys();
		Enumeration values = elements();

		// Pairs the i-th key with the i-th value by walking keys() and elements() in step, and
		// synchronized keeps the size fixed meanwhile. An empty table gives max = -1 and an empty
		// string.
		for (int i = 0; i <= max; i++) {
			Object k = keys.nextElement();
			Object v = values.nextElement();
			b.append(k.toString());
			b.append('=');
			b.append(v.toString());
			if (i < max)
				b.append(", ");
		}
		return b.toString();
	}

	public synchronized String valuesToString() {
		int max = size() - 1;

		StringBuffer b = new StringBuffer();
		Enumeration values = elements();
		for (int i = 0; i <= max; i++) {
			Object v = values.nextElement();
			b.append(v.toString());
			if (i < max)
				b.append(", ");
		}
		return b.toString();
	}
}
