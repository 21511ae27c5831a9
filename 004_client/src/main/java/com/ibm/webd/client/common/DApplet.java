package com.ibm.webd.client.common;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;

import javax.swing.JApplet;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

/**
 * Base class that lets an applet also run as a stand-alone application.
 * Use -c&lt;url&gt; to change the code base, -d&lt;url&gt; to change the
 * document base; key=value arguments are passed through as applet parameters.
 */

public class DApplet extends JApplet {

	private static final String copyright = "(c) Copyright IBM Corporation 2004";

	protected boolean asApp = false;

	/**
	 * Base URLs used only when running as an application; -c and -d in setParameters override
	 * them.
	 */
	protected String RunFromMainDocumentBase = "http://localhost:8080" + Config.getInstance().getDocRoot();

	protected String RunFromMainCodeBase = "http://localhost:8080" + Config.getInstance().getDocRoot();

	protected Hashtable parameters = null;

	public DApplet() {
		setLookAndFeel();
		asApp = false;
	}// end of DApplet() #################################################################

	/**
	 * Getter for applet info. Inheritable.
	 */
	public String getAppletInfo() {
		return "Name: IBM Global Services WEB ESD Applet\r\nAuthor: Pat Sample\r\n";
	}// end of getAppletInfo() #########################################################

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.applet.Applet#getDocumentBase()
	 */
	public URL getDocumentBase() {
		// Inside a browser the real document base is used; only application mode builds one from
		// the string.
		if (!asApp)
			return super.getDocumentBase();
		URL url;
		try {
			url = new URL(RunFromMainDocumentBase);
		} catch (MalformedURLException e) {
			System.err.println("getDocumentBase() error: " + e.toString());
			return null;
		}// end try
		return url;
	}// end of getDocumentBase() #########################################################

	/**
	 * Getter for Applet parameter. Uses Hashtable parameters to simulate dol
	 * values.
	 */
	public String getParameter(String key) {
		// Parameters stay null until setParameters runs, so a real applet falls back to the
		// browser's parameters.
		if (parameters == null)
			return super.getParameter(key);
		return (String) parameters.get(key);
	}// end of getParameter() ############################################################

	/**
	 * Getter for parameter info. Not handled by DApplet. Inheritable.
	 */
	public String[][] getParameterInfo() {
		return super.getParameterInfo();
	}// end of getParameterInfo() ########################################################

	/**
	 * JApplet init(). Inheritable.
	 */
	public void init() {
		super.init();
	}// end of init ######################################################################

	/**
	 * Sets the cross-platform look and feel; failures are only reported.
	 */
	protected void setLookAndFeel() {
		String propertyPlatform = UIManager.getSystemLookAndFeelClassName();
		try {
			UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
		} catch (UnsupportedLookAndFeelException e) {
			System.err.println("Warning: UnsupportedLookAndFeel: " + propertyPlatform);
		} catch (Exception e) {
			System.err.println("Warning: Error loading lookAndFeel : " + propertyPlatform + " : " + e);
		}// end try
	}// end of setLookAndFeel() #########################################################

	/**
	 * This method parses the passed in parameters: -c sets the code base,
	 * -d sets the document base and key=value pairs become parameters.
	 */
	public void setParameters(String args[]) {
		parameters = new Hashtable();
		String value;
		int idx;
		// handle variables passed in from command line.

		for (int i = 0; i < args.length; i++) {
			// codeBase
			if (args[i].indexOf("-c") == 0) {
				// "-c" alone takes the next argument as the value and skips it; "-c<url>" uses the
				// rest of the argument.
				value = args[i].length() == 2 ? args[++i] : args[i].substring(2);
				RunFromMainCodeBase = value;
				// Document Base
			} else if (args[i].indexOf("-d") == 0) {
				value = args[i].length() == 2 ? args[++i] : args[i].substring(2);
				RunFromMainDocumentBase = value;
				// Parameter bean
			} else if ((idx = args[i].indexOf('=')) >= 1 && idx < args[i].length()) {
				parameters.put(args[i].substring(0, idx), args[i].substring(idx + 1));
			}// end if
		}// end for
	}// end of setParameters() ############################################################
}// end DApplet class
