/*
 * Builds a popup menu of six guidance items, each of which passes one of the GUIDE_ constants to
 * SessionModel.INSTANCE.sendGuidanceAction when chosen. getMenu creates the menu on its first call
 * and returns that same instance on every later call, so its items and listeners are fixed from
 * then on. Each item takes its visible text and its accessible name from Messages keys.
 */
package com.ibm.uk.greenock.ayudame.controlui;

import com.ibm.uk.greenock.ayudame.app.Messages;
import com.ibm.uk.greenock.ayudame.app.SessionModel;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * A Guidance Context Menu. Sends the chosen guidance action to the session.
 * 
 */
public final class GuidanceContextMenu {

	
	/**
	 * Background of the popup; the items are made non-opaque so that this colour shows behind
	 * them.
	 */
	private static final Color TRC_BG_COLOUR = new Color(232, 234, 241);
	/**
	 * Codes sent to sendGuidanceAction; the values 0 to 5 follow the order in which getMenu adds
	 * the items, with cancel first.
	 */
	public static final int GUIDE_CANCEL=0;
	public static final int GUIDE_MOVE=1;
	public static final int GUIDE_SINGLE_CLICK=2;
	public static final int GUIDE_DOUBLE_CLICK=3;
	public static final int GUIDE_DRAG_START=4;
	public static final int GUIDE_DRAG_END=5;
	/**
	 * Stays null until the first getMenu call, then holds the single shared menu.
	 */
	private JPopupMenu guidanceMenu;



	/**
	 * Returns the copyright statement.
	 * @return java.lang.String The copyright
	 */
	static String copyright() {
		return "\n\nCopyright Sample Works 2007,2009.\n\n";
	}
	/**
	 * Gets the menu property, building it on first use.
	 * @return The menu property value.
	 */
	public JPopupMenu getMenu() {
		// The menu is built only while it is null, so repeated calls reuse the existing items
		// instead of adding a second set.
		if ( guidanceMenu == null ) {
			guidanceMenu = new JPopupMenu();
			guidanceMenu.setBackground(TRC_BG_COLOUR);
			// One local variable is reused for all six items. Each item is fully set up and added
			// before the variable is reassigned, and each listener refers only to its own
			// constant, so reassigning the variable leaves earlier items unchanged.
			JMenuItem moveGuidanceMenuItem = new JMenuItem(Messages.getString("RemoteViewPanel.CancelInstructionsMenuItem")); //$NON-NLS-1$
			moveGuidanceMenuItem.setOpaque(false);
			moveGuidanceMenuItem.getAccessibleContext().setAccessibleName(
					Messages.getString("RemoteViewPanel.CancelInstructionsMenuItemAccessibleName"));
			moveGuidanceMenuItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Sends 0, the cancel code, for the first item in the menu.
					SessionModel.INSTANCE.sendGuidanceAction(GUIDE_CANCEL);
				}
			});
			guidanceMenu.add(moveGuidanceMenuItem);
			// Second item, which sends GUIDE_MOVE (1); the next four follow the same pattern with
			// codes 2 to 5.
			moveGuidanceMenuItem = new JMenuItem(Messages.getString("RemoteViewPanel.MoveGuidanceMenuItem")); //$NON-NLS-1$
			moveGuidanceMenuItem.setOpaque(false);
			moveGuidanceMenuItem.getAccessibleContext().setAccessibleName(
					Messages.getString("RemoteViewPanel.MoveGuidanceMenuItemAccessibleName"));
			moveGuidanceMenuItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					SessionModel.INSTANCE.sendGuidanceAction(GUIDE_MOVE);
				}
			});
			guidanceMenu.add(moveGuidanceMenuItem);
			moveGuidanceMenuItem = new JMenuItem(Messages.getString("RemoteViewPanel.SingleClickGuidanceMenuItem")); //$NON-NLS-1$
			moveGuidanceMenuItem.setOpaque(false);
			moveGuidanceMenuItem.getAccessibleContext().setAccessibleName(
					Messages.getString("RemoteViewPanel.SingleClickGuidanceMenuItemAccessibleName"));
			moveGuidanceMenuItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					SessionModel.INSTANCE.sendGuidanceAction(GUIDE_SINGLE_CLICK);
				}
			});
			guidanceMenu.add(moveGuidanceMenuItem);
			moveGuidanceMenuItem = new JMenuItem(Messages.getString("RemoteViewPanel.DoubleClickGuidanceMenuItem")); //$NON-NLS-1$
			moveGuidanceMenuItem.setOpaque(false);
			moveGuidanceMenuItem.getAccessibleContext().setAccessibleName(
					Messages.getString("RemoteViewPanel.DoubleClickGuidanceMenuItemAccessibleName"));
			moveGuidanceMenuItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					SessionModel.INSTANCE.sendGuidanceAction(GUIDE_DOUBLE_CLICK);
				}
			});
			guidanceMenu.add(moveGuidanceMenuItem);
			moveGuidanceMenuItem = new JMenuItem(Messages.getString("RemoteViewPanel.DragStartGuidanceMenuItem")); //$NON-NLS-1$
			moveGuidanceMenuItem.setOpaque(false);
			moveGuidanceMenuItem.getAccessibleContext().setAccessibleName(
					Messages.getString("RemoteViewPanel.DragStartGuidanceMenuItemAccessibleName"));
			moveGuidanceMenuItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					SessionModel.INSTANCE.sendGuidanceAction(GUIDE_DRAG_START);
				}
			});
			guidanceMenu.add(moveGuidanceMenuItem);
			moveGuidanceMenuItem = new JMenuItem(Messages.getString("RemoteViewPanel.DragEndGuidanceMenuItem")); //$NON-NLS-1$
			moveGuidanceMenuItem.setOpaque(false);
			moveGuidanceMenuItem.getAccessibleContext().setAccessibleName(
					Messages.getString("RemoteViewPanel.DragEndGuidanceMenuItemAccessibleName"));
			moveGuidanceMenuItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					SessionModel.INSTANCE.sendGuidanceAction(GUIDE_DRAG_END);
				}
			});
			// Last item added, so the menu reads cancel, move, single click, double click, drag
			// start, drag end.
			guidanceMenu.add(moveGuidanceMenuItem);
		}
		// Every caller gets the same cached menu, so a change made to it by one caller is seen by
		// all the others.
		return guidanceMenu;
	}
}
