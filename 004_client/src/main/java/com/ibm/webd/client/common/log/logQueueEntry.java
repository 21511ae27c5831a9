/*
 * Pairs a queued message string with the flag that tells LoggingQueue whether to retry a failed
 * send.
 */
package com.ibm.webd.client.common.log;

public class logQueueEntry {
	String message = null;
	boolean retry = false;

	public logQueueEntry(String str, boolean flag) {
		message = str;
		retry = flag;
	}
	
	public String toString() {
		return message;
	}
	
	public String getMessage() {
		return message;
	}
	
	public boolean isRetry() {
		return retry;
	}
}
