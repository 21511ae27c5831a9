package com.ibm.uk.greenock.ayudame.protocol.forthv2;

/**
 * Base of the forthv2 session messages: each subclass sets its message type (the
 * type carried in the packet header) and packs and unpacks its own payload.
 */
public abstract class ForthMessage implements ForthSendable {

	/** the message type carried in the packet header */
	protected int messageType;

	/**
	 * @return the message type carried in the packet header
	 */
	public int getMessageType() {
		return messageType;
	}
}
