package com.ibm.uk.greenock.ayudame.gui;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JMenuItem;

/**
 * Implementación de un JMenuItem que personaliza sus eventos y sus cambios de
 * color.
 */
public class CustomMenuItem extends JMenuItem {
	// Texto
	String label = null;

	// Iconos normal y para cuando el ratón está sobre este elemento
	ImageIcon normalIcon = null;
	ImageIcon highlightIcon = null;

	// Colores a cuando el ratón pasa por encima o no
	Color highlight = null;
	Color fgColor = null;

	/**
	 * Constructor
	 * 
	 * @param text          string with the text of the menu
	 * @param icon          icon of the menu
	 * @param mouseOverIcon icon shown when the mouse is over
	 * @param color         color shown when the mouse is over
	 */
	public CustomMenuItem(String text, ImageIcon icon, ImageIcon mouseOverIcon, Color color) {
		super(text, icon);

		this.label = text;
		this.normalIcon = icon;
		this.highlightIcon = mouseOverIcon;

		highlight = color;
		// Blanco por defecto
		fgColor = Color.WHITE;

		initialize();
	}

	/**
	 * Constructor
	 * 
	 * @param text  string with the text of the menu
	 * @param color color shown when the mouse is over
	 */
	public CustomMenuItem(String text, Color color) {
		super(text);

		this.label = text;
		this.highlight = color;
		// Blanco por defecto
		fgColor = Color.WHITE;

		initialize();
	}

	/**
	 * Constructor
	 * 
	 * @param text    string with the text of the menu
	 * @param fgColor main color of the text
	 * @param color   color shown when the mouse is over
	 */
	public CustomMenuItem(String text, Color fgColor, Color color) {
		super(text);

		this.label = text;
		this.fgColor = fgColor;
		this.highlight = color;

		initialize();
	}

	/**
	 * Initialize the component
	 */
	private void initialize() {
		// Color de texto por defecto
		setForeground(fgColor);
		// No opaco
		setOpaque(false);

		// Borde para que no se pegue al menú padre
		setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));

		// Eventos de ratón personalizados
		removeMouseListener(getMouseListeners()[0]);
		addMouseListener(new MouseAdapter() {
			// Presión del botón del ratón
			public void mousePressed(MouseEvent e) {
				// The action fires on press, not release, and the parent popup is hidden before
				// listeners run, so a handler that opens another window is never covered by the
				// menu.
				ActionEvent evt = new ActionEvent(CustomMenuItem.this, 0, "click");

				getParent().setVisible(false);
				fireActionPerformed(evt);
			}

			// El ratón entra en el componente
			public void mouseEntered(MouseEvent e) {
				// Items built without icons keep a null highlightIcon, so the icon is left
				// unchanged rather than cleared.
				if (highlightIcon != null) setIcon(highlightIcon);

				// With the text-only constructors, fgColor may be whatever the caller passed; the
				// highlight colour is applied as given, so a null highlight leaves the
				// look-and-feel foreground.
				setForeground(highlight);
				setText(label);

				// Consuming the event keeps the enter and exit from reaching other listeners on
				// this item.
				e.consume();
			}

			// El ratón sale del componente
			public void mouseExited(MouseEvent e) {
				if (normalIcon != null) setIcon(normalIcon);

				setForeground(fgColor);
				setText(label);

				e.consume();
			}
		});
	}
}
