package com.ibm.uk.greenock.ayudame.gui;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JPopupMenu;

/**
 * Un JPopupMenu que se adapta al tema indicado.
 * 
 */
public class CustomPopupMenu extends JPopupMenu {
	// Temas
	public static final int AYUDAME = 0;
	public static final int GERSHWIN = 1;

	private Color background = Color.BLACK;

	/**
	 * Crea un menú que se adapta al tema indicado.
	 * 
	 * @param theme tema del JPopupMenu (puede ser AYUDAME o GERSHWIN)
	 */
	public CustomPopupMenu(int theme) {
		// Any theme value other than AYUDAME or GERSHWIN keeps the black default from the field
		// initialiser.
		switch (theme) {
		case AYUDAME:
			background = Color.BLACK;
			break;
		case GERSHWIN:
			background = new Color(232, 234, 241);
			break;
		}

		// The background is set only here, so changing the theme after construction has no effect.
		setBackground(background);

		// Borde para que no se pegue a los bordes y tengan margen
		setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
	}
}
