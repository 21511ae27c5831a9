package com.ibm.uk.greenock.ayudame.msglisteners;

/**
 * Receives chat messages, with public and private ones delivered separately.
 */
public interface ChatListener {

	public void newChatMessage(String from, String message);

	public void newPrivateChatMessage(String from, String message);
}
