package com.ibm.webd.client.applet;

import com.ibm.webd.client.common.Config;
import com.ibm.webd.client.common.downloadFile;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JEditorPane;
import javax.swing.JFrame;

@SuppressWarnings("serial")
public class SplashMessage extends JFrame implements Runnable {
	static int FRAME_WIDTH = 300;
	static int FRAME_HEIGHT = 300;
	static Dimension FRAME_SIZE = new Dimension(FRAME_WIDTH,FRAME_HEIGHT);

	JEditorPane jep;
	/**
	 * Read once when the class loads, so Config must be ready before first use.
	 */
	static String MESSAGE_FILE_BASE = Config.getInstance().getDocRoot()+"/help/sdc/SplashMessage";
	static String MESSAGE_EXT = ".html";
	static int WAIT_INTERVAL = 10 * 1000; // message onscreen 10 seconds

	public SplashMessage() {

		super();

		// Don't allow resizing of the frame.
		setResizable(false);
		setUndecorated(true);

		// Set the width & height (for use by the JEditorPane).
		setSize(FRAME_HEIGHT, FRAME_WIDTH);

		// Center the frame in the screen.
		Dimension scrsize = getToolkit().getScreenSize();
		// Centers using the size set above, so the size must be set first.
		Rectangle frmsize = this.getBounds();
		this.setLocation((scrsize.width - frmsize.width) / 2,
						(scrsize.height - frmsize.height) / 2);

		String url = null;
		try {
			url = new URL(Config.getInstance().getURL()+MESSAGE_FILE_BASE).toString();
		} catch (MalformedURLException mue) {
			if(Config.getInstance().isDebug()) mue.printStackTrace();
			// With a bad base URL the frame is never shown or disposed.
			return;
		}

		// There may be a different splash message file, based on the
		// current user's locale. Search for that file, if it exists.
		String language = Config.getInstance().getProperty("user.language");
		String country = Config.getInstance().getProperty("user.country");
		String variant = Config.getInstance().getProperty("user.variant");
		String newURL = null;

		// First choice: language + country + variant
		if (variant != null && variant.length() > 0) {
			newURL = new StringBuffer()
				.append(url).append("_")
				.append(language).append("_")
				.append(country).append("_")
				.append(variant)
				.append(MESSAGE_EXT).toString();
			downloadFile dl = new downloadFile(null, newURL.toString());
			if ( dl.preview() != 0) {
				newURL = null;;
			}
		}

		// Second choice: language + country
		if (newURL == null && country != null && country.length() > 0) {
			newURL = new StringBuffer()
				.append(url).append("_")
				.append(language).append("_")
				.append(country)
				.append(MESSAGE_EXT).toString();
			downloadFile dl = new downloadFile(null, newURL.toString());
			if ( dl.preview() != 0) {
				newURL = null;;
			}
		}

		// Third choice: language only
		if (newURL == null && language != null && language.length() > 0) {
			newURL = new StringBuffer()
				.append(url).append("_")
				.append(language)
				.append(MESSAGE_EXT).toString();
			downloadFile dl = new downloadFile(null, newURL.toString());
			if ( dl.preview() != 0) {
				newURL = null;;
			}
		}

		// Final choice: use the basic message URL
		if (newURL == null) {
			newURL = new StringBuffer()
				.append(url)
				.append(MESSAGE_EXT).toString();
			downloadFile dl = new downloadFile(null, newURL);
			if ( dl.preview() != 0) {
				// With no base file either, nothing is shown.
				return;
			}
		}

		try {
			jep = new JEditorPane(new URL( newURL));
		} catch ( MalformedURLException mue) {
			return;
		} catch ( IOException ioe) {
			return;
		}

		jep.setEditable( false);
		getContentPane().add( jep);
		setVisible( true);

		// The constructor blocks its calling thread for the whole display time before disposing;
		// run blocks the same way.
		try {
			Thread.sleep(WAIT_INTERVAL);
		} catch (InterruptedException ie) {
		}
		this.dispose();
	}

	public void run() {
		// Keep the message on the screen for WAIT_INTERVAL, then close it.
		try {
			Thread.sleep(WAIT_INTERVAL);
		} catch (InterruptedException ie) {
		}
		this.dispose();
	}

	public static void main(String[] args) {

		System.err.println("before");

		SplashMessage sm = new SplashMessage();

		System.err.println("after");
	}
} // class
