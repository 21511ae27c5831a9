package com.ibm.uk.greenock.ayudame.msglisteners;

import com.ibm.uk.greenock.ayudame.protocol.forthv2.ForthScreenUpdate;

/**
 * Receives the screen updates of a session.
 */
public interface ScreenListener {

	/**
	 * Called for each screen update received.
	 */
	public void newScreenUpdate(ForthScreenUpdate screenUpdate);

	/**
	 * Called when the screen is no longer available.
	 */
	public void disconnectedScreen();

	/**
	 * Called when the view needs to be activated.
	 */
	public void activateView(byte view);

	/**
	 * Called when the view needs to be disabled.
	 */
	public void disableView();
}
