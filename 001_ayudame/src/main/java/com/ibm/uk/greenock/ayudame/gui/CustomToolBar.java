package com.ibm.uk.greenock.ayudame.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JToolBar;

/**
 * Barra de herramientas adaptada al tema (cambia su color).
 * 
 */
public class CustomToolBar extends JToolBar {
	// Temas
	public static final int AYUDAME = 0;
	public static final int GERSHWIN = 1;

	private Color background = Color.BLACK;

	/**
	 * Crea una barra sobre el color adaptado al tema.
	 * 
	 * @param theme tema de la barra (puede ser AYUDAME o GERSHWIN)
	 */
	public CustomToolBar(int theme) {
		// Unknown theme values fall back to black; unlike the popup menu, the colour is only used
		// by paintComponent, not setBackground.
		switch (theme) {
		case AYUDAME:
			background = Color.BLACK;
			break;
		case GERSHWIN:
			background = new Color(232, 234, 241);
			break;
		}
	}

	/**
	 * Si la componente es opaca, la pinta con el color de fondo.
	 */
	protected void paintComponent(Graphics g) {
		// Dibujamos el fondo
		if (isOpaque()) {
			// Only the background is filled; child components are still painted by paintChildren,
			// so nothing else is drawn here.
			g.setColor(background);
			g.fillRect(0, 0, this.getWidth(), this.getHeight());
		}
	}

	/**
	 * Calcula la altura que ocupa la barra de herramientas. Sólo funciona
	 * correctamente si tiene imágenes.
	 * 
	 * @return altura en píxeles de la barra.
	 */
	public int getVerticalSize() {
		int height = 0;
		for (int i = 0; i < getComponentCount(); i++) {
			Component comp = getComponentAtIndex(i);
			// Every label or button must have an icon, otherwise getIcon returns null and this
			// throws NullPointerException; other component types add nothing. For example, three
			// 24-pixel icons give 24*3+8 = 80.
			if (comp instanceof JLabel) height += (((JLabel) comp).getIcon()).getIconHeight();
			else if (comp instanceof JButton) height += (((JButton) comp).getIcon()).getIconHeight();
			// Aquí se debería considerar los separadores, sin embargo...
		}

		// Añadimos 4 píxeles arriba y otros 4 abajo (borde)
		return height + 8;
	}

	/**
	 * Calcula la anchura que ocupa la barra de herramientas. Sólo funciona
	 * correctamente si tiene imágenes.
	 * 
	 * @return anchura en píxeles de la barra.
	 */
	public int getHorizontalSize() {
		int width = 0;
		for (int i = 0; i < getComponentCount(); i++) {
			Component comp = getComponentAtIndex(i);
			// Same null-icon rule as getVerticalSize; three 24-pixel-wide icons give 24*3+5 = 77.
			if (comp instanceof JLabel) width += (((JLabel) comp).getIcon()).getIconWidth();
			else if (comp instanceof JButton) width += (((JButton) comp).getIcon()).getIconWidth();
		}
		// Añadimos 5 píxeles de borde
		return width + 5;
	}
}
