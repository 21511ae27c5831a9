package com.ibm.uk.greenock.ayudame.controlui;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JProgressBar;

/**
 * Progress bar painted as a rounded outline with a flat fill instead of the look-and-feel bar.
 */
public class FileTransferProgressBar extends JProgressBar {
	private static final long serialVersionUID = -4104469734545389914L;
	private Color color;

	/**
	 * Returns the copyright statement.
	 * 
	 * @return java.lang.String The copyright
	 */
	static String copyright() {
		return "\n\nCopyright Sample Works 2007,2009.\n\n";
	}

	public FileTransferProgressBar(int orient, int min, int max) {
		super(orient, min, max);
		// Starts with the default light blue fill.
		useAlternativeColor(null);
	}

	/**
	 * Paints a rounded outline and fills it in proportion to the current value.
	 * 
	 * @param g
	 *            The Graphics object to paint with.
	 */
	public void paintComponent(Graphics g) {
		// Without Graphics2D it falls back to the standard painting.
		if (!(g instanceof Graphics2D)) {
			super.paintComponent(g);
			return;
		}
		Graphics2D g2 = (Graphics2D) g;

		int width = getWidth();
		int height = getHeight();

		g2.setColor(new Color(161, 165, 199));
		g2.drawRoundRect(0, 0, width - 1, height - 1, 4, 4);
		// The fill divides the value by max minus min, so it is right only for a minimum of 0:
		// value 50 of 100 in a 106-pixel bar fills 50 pixels. A range of zero gives an infinite
		// fill.
		int fillWidth = (int) (((float) super.getValue()) / (super.getMaximum() - super
				.getMinimum()) * (width - 6));
		g2.setColor(color);
		g2.fillRect(3, 3, fillWidth, height - 6);
	}

	public void setValue(int n) {
		super.setValue(n);
	}

	/**
	 * A null colour restores the default light blue; any other colour is used as given.
	 */
	public void useAlternativeColor(Color c) {
		if (c == null)
			color = new Color(190, 213, 245);
		else
			color = c;
	}
}
