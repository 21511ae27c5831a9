/*
 * A JLabel that paints an image behind bold, horizontally centred text and takes its preferred
 * size from the image. The image must not be null, because its size is read in the constructor.
 */
package com.ibm.uk.greenock.ayudame.gui;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

class SplashLabel extends JLabel {

	ImageIcon image;
	String text;

	public SplashLabel(ImageIcon image, String text) {
		this.setPreferredSize(new Dimension(image.getIconWidth(), image.getIconHeight()));
		this.setHorizontalAlignment(SwingConstants.CENTER);
		this.setFont(new Font("Sans Serif", Font.BOLD, 16));
		if (text != null)
			this.setText(text);
		else
			this.setText("");
		this.image = image;
	}

	protected void paintComponent(Graphics g) {
		// The image is drawn first and super.paintComponent then paints the text over it. In the
		// reverse order the image would cover the text.
		g.drawImage(this.image.getImage(), 0, 0, this);
		super.paintComponent(g);
	}

}
