package com.ibm.uk.greenock.asset;

import java.sql.Timestamp;

/**
 * The server's console log: each message goes to standard output as one line,
 * "timestamp LEVEL message". A message without a level is INFO; one with an exception is an
 * ERROR, followed by the exception's stack trace.
 */
public class Log {

	public static void console(String message) {
		console("INFO", message);
	}

	public static void console(String level, String message) {
		System.out.println(new Timestamp(System.currentTimeMillis()) + " " + level + " " + message);
	}

	public static void console(String message, Throwable t) {
		console("ERROR", message + (null == t ? "" : " [" + t + "]"));
		if (null != t) {
			t.printStackTrace(System.out);
		}
	}
}
