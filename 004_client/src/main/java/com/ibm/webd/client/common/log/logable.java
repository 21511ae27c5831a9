/*
 * Contract for objects that take a free-form message with a return code, as lmessage does.
 */
package com.ibm.webd.client.common.log;

public interface logable {
	String copyright = "(c) Copyright IBM Corporation 2004";

	void sendMsg(String freeForm, int returnCode);

	String toString();
}
