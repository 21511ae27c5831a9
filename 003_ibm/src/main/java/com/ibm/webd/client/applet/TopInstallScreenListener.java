/*
 * Callback contract for the top-level install screen. An implementer receives the triggering event
 * for both the details action and the install action.
 */
package com.ibm.webd.client.applet;

import java.util.EventListener;
import java.util.EventObject;

/* ***********************************************************************
		top-level panel's button-listener
*/

public interface TopInstallScreenListener extends EventListener {
    static final String copyright = "(c) Copyright Example Vendor 2004";

	abstract void detailsButtonAction_actionPerformed(EventObject e);
	abstract void installButtonAction_actionPerformed(EventObject e);

} // top panel's listener
