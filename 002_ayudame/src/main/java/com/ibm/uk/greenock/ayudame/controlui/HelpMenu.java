package com.ibm.uk.greenock.ayudame.controlui;

import com.ibm.uk.greenock.ayudame.app.Messages;
import com.ibm.uk.greenock.ayudame.app.SessionModel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * The popup menu with the help and about items.
 * 
 */

public final class HelpMenu {

	private JPopupMenu helpMenu;
	private JMenuItem helpMenuItem;
	private JMenuItem aboutMenuItem;


	/**
	 * Returns the copyright statement.
	 * @return java.lang.String The copyright
	 */
	static String copyright() {
		return "\n\nCopyright Sample Works 2007,2009.\n\n";
	}
	/**
	 * Gets the helpMenu property (javax.swing.JPopupMenu) value.
	 * @return The helpMenu property value.
	 */
	public JPopupMenu getHelpMenu() {
		// Null until buildMenu has run.
		return helpMenu;
	}
	/**
	 * Sets up the menu
	 * 
	 * 
	 */
	public void buildMenu() {
		//Create the menu
		helpMenu = new JPopupMenu();

		//Add instructions
		helpMenuItem = new JMenuItem(Messages.getString("RemoteViewPanel.HelpMenuItem")); //$NON-NLS-1$
		helpMenuItem.setOpaque(false);
		helpMenuItem.getAccessibleContext().setAccessibleName(
				Messages.getString("RemoteViewPanel.HelpMenuItemAccessibleName"));
		helpMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				SessionModel.INSTANCE.showHelp();
			}
		});
		helpMenu.add(helpMenuItem);
		//Add about
		aboutMenuItem = new JMenuItem(Messages.getString("RemoteViewPanel.AboutMenuItem")); //$NON-NLS-1$
		aboutMenuItem.setOpaque(false);
		aboutMenuItem.getAccessibleContext().setAccessibleName(
				Messages.getString("RemoteViewPanel.AboutMenuItemAccessibleName"));
		aboutMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The about item shows the splash screen.
				SessionModel.INSTANCE.showSplash();
			}
		});
		helpMenu.add(aboutMenuItem);

	}
}
