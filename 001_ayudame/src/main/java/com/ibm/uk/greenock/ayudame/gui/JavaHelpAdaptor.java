package com.ibm.uk.greenock.ayudame.gui;

import com.ibm.uk.greenock.ayudame.app.Messages;

import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.help.HelpBroker;
import javax.help.HelpSet;
import javax.help.HelpSetException;

/**
 * JavaHelp implementation of the HelpAdaptor interface.
 */
public class JavaHelpAdaptor implements HelpAdaptor {

	private Logger logger = Logger.getLogger(JavaHelpAdaptor.class.getName());
	
	/**
	 * A Helpbroker for the application HelpSet
	 */
	private HelpBroker hb;
	
	/**
	 * Initialises the help system. This must be called before showHelp.
	 * <p> This method loads the HelpContent, and creates the HelpBroker.
	 */
	public void init() {
		
		// Get the URL for the HelpSet and create a HelpSet object
		HelpSet hs;
		try {
			// The help set is found through the class loader, so it must be on the classpath under
			// help/.
			URL hsURL = HelpSet.findHelpSet(this.getClass().getClassLoader(),"help/AyudameHelp.hs"); //$NON-NLS-1$
			hs = new HelpSet(null, hsURL);
			hb = hs.createHelpBroker();
		} catch (HelpSetException e1) {
			// On failure hb stays null, and showHelp then returns false.
			logger.log(Level.WARNING, Messages.getString("JavaHelpAdaptor.LogMsgHelpContentsError"), e1); //$NON-NLS-1$
		}
	}

	/**
	 * Shows the help contents.
	 * @return boolean if showing the help panel was successful
	 */
	public boolean showHelp() {
		
		if(hb == null) {
			return false;
		}
		
		// Load the app help in a new thread
		Thread t = new Thread() {
			public void run() {
				this.setName("Java Help Display Thread"); //$NON-NLS-1$
				// Displaying the help broker on its own thread keeps the caller from waiting while
				// the help content loads.
				hb.setDisplayed(true);
			}
		};
		t.start();
		
		return true;
	}

}
