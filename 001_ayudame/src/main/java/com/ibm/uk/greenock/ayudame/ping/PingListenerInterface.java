package com.ibm.uk.greenock.ayudame.ping;

import com.ibm.uk.greenock.ayudame.protocol.forthv1.ForthPingResponse;

/**
 * Receives ping responses, one callback for each response.
 */
public interface PingListenerInterface {

	/**
	 * Called when a new ping response is received.
	 * @param r The ping response received
	 */
	public void newPingResponse(ForthPingResponse r);

}
