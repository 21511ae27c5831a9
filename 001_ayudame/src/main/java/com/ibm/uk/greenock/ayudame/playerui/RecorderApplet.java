package com.ibm.uk.greenock.ayudame.playerui;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.JLabel;

/**
 * Applet that wraps a session player.
 */
public class RecorderApplet extends Applet {
	
	private static final long serialVersionUID = 8907102648374003531L;
	private SessionPlayer eventPlayer;
	private JLabel detachedLabel;
	
	/**
	 * Standard init method for applet.
	 */
	public void init() {
		super.init();
		setBackground(Color.BLACK);
		setLayout(new BorderLayout());	
		// The player is built before the layout pass so that it is present when the applet lays
		// out its components.
		eventPlayer = new SessionPlayer(this, true);
		doLayout();
		// The "url" applet parameter names the recording; without it the player stays idle.
		String fileName = getParameter("url");
		
		if (fileName != null) {
			eventPlayer.loadFromURL(fileName);	
			eventPlayer.setAppletPlayerView();
		
			// Play only starts when the load produced an opened file.
			if (eventPlayer.getOpenedFile() != null) {
				eventPlayer.play();
			}
		}		
	}
	
	/**
	 * Destroy method called when the applet is closed.
	 */
	public void destroy() {
		if (eventPlayer != null) {
			eventPlayer.stop();
		}		
	}
}
