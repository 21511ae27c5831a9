/*
 * Reads the applet's "Detached" and "File" parameters and builds an EventPlayer from them, with
 * its export button hidden; a given file is loaded and the open button hidden, and in detached
 * mode a centred icon label is added to fill the applet.
 */
package com.ibm.uk.greenock.ayudame.recorder;

import com.ibm.uk.greenock.ayudame.gui.IconStore;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.JLabel;

public class RecorderApplet extends Applet {

	private static final long serialVersionUID = 8907102648374003531L;
	private IconStore iconStore = IconStore.getInstance();
	private JLabel detachedLabel;
	private EventPlayer eventPlayer;

	public void init() {
		super.init();

		setBackground(Color.BLACK);
		setLayout(new BorderLayout());
		String detached = getParameter("Detached");
		// A missing "Detached" parameter counts as false, so both equalsIgnoreCase checks below
		// never run on null.
		if (detached == null) {
			detached = "false";
		}
		eventPlayer = new EventPlayer(this, detached.equalsIgnoreCase("true"));
		eventPlayer.setExportButtonVisible(false);
		doLayout();
		String file = getParameter("File");
		// The open button stays visible only when no file was passed in.
		if (file != null) {
			eventPlayer.loadFile(file);
			eventPlayer.setOpenButtonVisible(false);
		}
		if (detached.equalsIgnoreCase("true")) {
			detachedLabel = new JLabel();
			detachedLabel.setOpaque(true);
			detachedLabel.setBackground(new Color(232, 234, 241));
			detachedLabel.setIcon(iconStore.getIcon(0));
			detachedLabel.setHorizontalAlignment(JLabel.CENTER);
			detachedLabel.setVerticalTextPosition(JLabel.CENTER);
			setLayout(new BorderLayout());
			add(detachedLabel, BorderLayout.CENTER);
		}
	}
}
