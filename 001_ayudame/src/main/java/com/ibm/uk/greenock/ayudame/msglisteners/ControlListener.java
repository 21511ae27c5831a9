package com.ibm.uk.greenock.ayudame.msglisteners;

/**
 * Notified when this controller gains or loses control of the session.
 */
public interface ControlListener {

	public void setControlGranted();

	public void setControlRevoked();
}
