/*
 * Keeps chat messages in memory, one per line, until the whole history is read back as one string.
 */
package com.ibm.uk.greenock.ayudame.logging;

public class ChatLogger {
	private StringBuffer chatLogStrings = new StringBuffer(512);

	public void addChatString(String msg) {
		chatLogStrings.append(msg);
		// Every message, the last one included, ends with a newline, and an empty history yields
		// an empty string.
		chatLogStrings.append("\n"); //$NON-NLS-1$
	}

	public String getFullHistory() {
		return chatLogStrings.toString();
	}
}
