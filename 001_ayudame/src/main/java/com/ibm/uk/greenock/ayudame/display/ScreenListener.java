package com.ibm.uk.greenock.ayudame.display;

import com.ibm.uk.greenock.ayudame.protocol.forthv1.ForthScreenUpdate;

/** 
 * Interface to a screen listener.
 */
public interface ScreenListener {
	/**
	 * To be called when a new screen update associated to the listener has been received.
	 * @param screen New screen.
	 */
	public void newScreenUpdate(ForthScreenUpdate screen);
	/**
	 * To be called when a screen update associated to the listener has been received, but
	 * there is no screen available.
	 */
	public void disconnectedScreen();

	/**
	 * To be called when a view associated to the listener needs to be activated (a view chooser
	 * may need to be setup first)
	 * @param message Message to configure the view chooser
	 */
	public void activateView(byte message);

	/**
	 * To be called when a view associated to the listener needs to be disabled
	 */
	public void disableView();
}
