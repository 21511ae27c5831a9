package com.ibm.uk.greenock.ayudame.msglisteners;

import com.ibm.uk.greenock.ayudame.protocol.forthv1.ForthPingResponse;

/**
 * Interface which can be implemented by any class that wants to listen for new
 * incoming ping packets.
 */
public interface PingListenerInterface {

	/**
	 * Called when a new ping response is received.
	 *
	 * @param response
	 */
	public void newPingResponse(ForthPingResponse response);

}
