/*
 * Holds a popup tools menu whose input-box, screenshot and session-info items forward their
 * actions to the shared SessionModel. The enabled flags are stored in fields and applied when an
 * item is first created and again on each buildMenu call. A change made through a setter therefore
 * reaches the visible items only after the next buildMenu.
 */
package com.ibm.uk.greenock.ayudame.controlui;

import com.ibm.uk.greenock.ayudame.app.Messages;
import com.ibm.uk.greenock.ayudame.app.SessionModel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public final class ControllerToolsMenu {
	static String copyright() { return "\n\nCopyright Example Vendor 2007,2009.\n\n"; }
	/* The menu */
	private JPopupMenu toolsMenu;
	
	/* The input box menu item */
	private JCheckBoxMenuItem inputBoxToolMenuItem;
	
	/* The screenshot menu item */
	private JMenuItem screenshotMenuItem;
	
	/* Session info menu item */
	private JMenuItem sessionInfoMenuItem;
	
	/* State */
	private boolean enabledInputBox = false;
	private boolean enabledScreenshot = false; 
	/**
	 * Stored and returned by its accessors; building the menu never reads it.
	 */
	private boolean enabledAuditLog = false;
	private boolean enabledSessionInfo = false;
	private boolean showDebugLog = false;
	
	/**
	 * @return the tools menu
	 */
	public JPopupMenu getToolsMenu() {
		// Created empty on first use; buildMenu fills it.
		if (toolsMenu == null) {
			toolsMenu = new JPopupMenu();
		}
		return toolsMenu;
	}

	private JMenuItem getInputBoxToolMenuItem() {
		if (inputBoxToolMenuItem == null) {
			inputBoxToolMenuItem = new JCheckBoxMenuItem(Messages.getString("RemoteViewPanel.QuickTextInputMenuItem")); //$NON-NLS-1$
			inputBoxToolMenuItem.setOpaque(false);
			// The item takes the flag's value at creation; buildMenu applies it again each time
			// the menu is rebuilt.
			inputBoxToolMenuItem.setEnabled(enabledInputBox);
			inputBoxToolMenuItem.getAccessibleContext().setAccessibleName(
					Messages.getString("RemoteViewPanel.QuickTextInputMenuItemAccessibleName")); //$NON-NLS-1$
			// Sends the check box state as it stands after the click to the model, which is the
			// only path from this item to the model.
			inputBoxToolMenuItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					SessionModel.INSTANCE.setInputBox(inputBoxToolMenuItem
							.isSelected());
				}
			});
		}
		return inputBoxToolMenuItem;
	}
	
	private JMenuItem getScreenshotMenuItem() {
		if (screenshotMenuItem == null) {
			screenshotMenuItem = new JMenuItem(Messages.getString("RemoteViewPanel.CaptureScreenMenuItem")); //$NON-NLS-1$
			screenshotMenuItem.setOpaque(false);
			screenshotMenuItem.getAccessibleContext().setAccessibleName(
					Messages.getString("RemoteViewPanel.CaptureScreenMenuItemAccessibleName")); //$NON-NLS-1$
			screenshotMenuItem.setEnabled(enabledScreenshot);
			screenshotMenuItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					SessionModel.INSTANCE.captureScreenShot();
				}
			});
		}
		return screenshotMenuItem;
	}
	
	private JMenuItem getSessionInfoMenuItem() {
		if (sessionInfoMenuItem == null) {
			sessionInfoMenuItem = new JMenuItem(Messages.getString("ControllerToolsMenu.SessionInfoMenuItem")); //$NON-NLS-1$
			sessionInfoMenuItem.setOpaque(false);
			sessionInfoMenuItem.getAccessibleContext().setAccessibleName(
					Messages.getString("ControllerToolsMenu.SessionInfoMenuItemAccessibleName")); //$NON-NLS-1$
			sessionInfoMenuItem.setEnabled(enabledSessionInfo);
			sessionInfoMenuItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					SessionModel.INSTANCE.showSessionInfo();
				}
			});
		}
		return sessionInfoMenuItem;
	}

	/**
	 * Build the menus
	 */
	public void buildMenu() {
		// Clearing first lets buildMenu run any number of times without duplicating items.
		// getToolsMenu also ensures toolsMenu is non-null for the direct field uses below.
		getToolsMenu().removeAll();
		/* Add the input box and capture screenshot menu items */
		toolsMenu.add(getInputBoxToolMenuItem());
		getInputBoxToolMenuItem().setEnabled(enabledInputBox);
		toolsMenu.add(getScreenshotMenuItem());
		getScreenshotMenuItem().setEnabled(enabledScreenshot);

		// The order is input box, screenshot, separator, then session info.
		toolsMenu.addSeparator();
		toolsMenu.add(getSessionInfoMenuItem());
		getSessionInfoMenuItem().setEnabled(enabledSessionInfo);
	}

	/**
	 * @return the enabledAuditLog
	 */
	public boolean isEnabledAuditLog() {
		return enabledAuditLog;
	}

	/**
	 * @param enabledAuditLog the enabledAuditLog to set
	 */
	public void setEnabledAuditLog(boolean enabledAuditLog) {
		this.enabledAuditLog = enabledAuditLog;
	}

	/**
	 * @return the enabledInputBox
	 */
	public boolean isEnabledInputBox() {
		return enabledInputBox;
	}

	/**
	 * @param enabledInputBox the enabledInputBox to set
	 */
	public void setEnabledInputBox(boolean enabledInputBox) {
		// Like the other enabled setters, this changes only the field until buildMenu runs again.
		this.enabledInputBox = enabledInputBox;
	}

	/**
	 * @return the enabledScreenshot
	 */
	public boolean isEnabledScreenshot() {
		return enabledScreenshot;
	}

	/**
	 * @param enabledScreenshot the enabledScreenshot to set
	 */
	public void setEnabledScreenshot(boolean enabledScreenshot) {
		this.enabledScreenshot = enabledScreenshot;
	}

	/**
	 * @return the showDebugLog
	 */
	public boolean isShowDebugLog() {
		return showDebugLog;
	}

	/**
	 * @param showDebugLog the showDebugLog to set (not used here)
	 */
	public void setShowDebugLog(boolean showDebugLog) {
		this.showDebugLog = showDebugLog;
	}

	
	public boolean isSelectedInputBox() {
		// Creates the item if needed, so this returns false before the menu has ever been built.
		return getInputBoxToolMenuItem().isSelected();
	}
	
	public void setSelectedInputBox(boolean selected) {
		// JCheckBoxMenuItem.setSelected fires no ActionEvent, so this changes only the check mark
		// and never calls SessionModel.setInputBox.
		getInputBoxToolMenuItem().setSelected(selected);
	}

	/**
	 * @return the enabledSessionInfo
	 */
	public boolean isEnabledSessionInfo() {
		return enabledSessionInfo;
	}

	/**
	 * @param enabledSessionInfo the enabledSessionInfo to set
	 */
	public void setEnabledSessionInfo(boolean enabledSessionInfo) {
		// Read when the session-info item is first created and on each buildMenu.
		this.enabledSessionInfo = enabledSessionInfo;
	}

}
