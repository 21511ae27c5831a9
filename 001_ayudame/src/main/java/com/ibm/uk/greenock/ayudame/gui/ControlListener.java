/*
 * Declares two callbacks signalling that control was granted or revoked.
 */
package com.ibm.uk.greenock.ayudame.gui;

public interface ControlListener
{
	public void setControlGranted();
	
	public void setControlRevoked();
}
