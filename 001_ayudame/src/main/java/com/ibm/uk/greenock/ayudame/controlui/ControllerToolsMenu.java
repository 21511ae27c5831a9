/*
 * Builds and holds the popup tools menu for the control panel, creating the menu and each item
 * lazily on first request. Enabled flags kept in fields are applied when an item is first created
 * and again whenever buildMenu runs, so a setter alone changes nothing on screen until the menu is
 * rebuilt. Choosing the quick text input item sends its checked state to SessionModel.INSTANCE,
 * and choosing the screenshot item asks that model to capture a screen.
 */
package com.ibm.uk.greenock.ayudame.controlui;

import com.ibm.uk.greenock.ayudame.app.Messages;
import com.ibm.uk.greenock.ayudame.app.SessionModel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * The tools menu appears when the user clicks on the tools button of the
 * control panel. This class manages that menu and its structure.
 * 
 */
public final class ControllerToolsMenu {

	private JPopupMenu toolsMenu;
	private JCheckBoxMenuItem inputBoxToolMenuItem;
	private JMenuItem screenshotMenuItem;
	private JMenuItem auditLogMenuItem;
	private JMenuItem debugLogMenuItem;

	/**
	 * Wanted enabled states; they reach the menu items only when an item is first created or when
	 * buildMenu runs.
	 */
	private boolean enabledInputBox = false;
	private boolean enabledScreenshot = false;
	private boolean enabledAuditLog = false;
	private boolean showDebugLog = false;

	// =========================================================================
	// Component Accessors
	// =========================================================================

	public JPopupMenu getToolsMenu() {
		if (toolsMenu == null) {
			toolsMenu = new JPopupMenu();
		}
		return toolsMenu;
	}

	private JMenuItem getInputBoxToolMenuItem() {
		if (inputBoxToolMenuItem == null) {
			inputBoxToolMenuItem = new JCheckBoxMenuItem(
					Messages.getString("RemoteViewPanel.QuickTextInputMenuItem"));
			inputBoxToolMenuItem.setOpaque(false);
			inputBoxToolMenuItem.setEnabled(enabledInputBox);
			inputBoxToolMenuItem
					.getAccessibleContext()
					.setAccessibleName(
							Messages.getString("RemoteViewPanel.QuickTextInputMenuItemAccessibleName"));
			// The listener reads the item's own selected state after the click has toggled it, so
			// the model gets the new value, for example true after ticking an unticked box.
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
			screenshotMenuItem = new JMenuItem(
					Messages.getString("RemoteViewPanel.CaptureScreenMenuItem"));
			screenshotMenuItem.setOpaque(false);
			screenshotMenuItem
					.getAccessibleContext()
					.setAccessibleName(
							Messages.getString("RemoteViewPanel.CaptureScreenMenuItemAccessibleName"));
			screenshotMenuItem.setEnabled(enabledScreenshot);
			screenshotMenuItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					SessionModel.INSTANCE.captureScreenShot();
				}
			});
		}
		return screenshotMenuItem;
	}

	private JMenuItem getAuditLogMenuItem() {
		if (auditLogMenuItem == null) {
			auditLogMenuItem = new JMenuItem(
					Messages.getString("ControllerToolsMenu.AuditLogMenuItem"));
			auditLogMenuItem.setOpaque(false);
			auditLogMenuItem.getAccessibleContext().setAccessibleName(
					Messages
							.getString("ControllerToolsMenu.AuditLogMenuItemAccessibleName"));
			// This item does not read enabledAuditLog; it is created disabled whatever the stored
			// flags hold.
			auditLogMenuItem.setEnabled(false); // always start disabled
			auditLogMenuItem.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent e) {
				}
			});
		}
		return auditLogMenuItem;
	}

	private JMenuItem getDebugLogMenuItem() {
		if (debugLogMenuItem == null) {
			debugLogMenuItem = new JMenuItem(
					Messages.getString("ControllerToolsMenu.DebugLogMenuItem"));
			debugLogMenuItem.setOpaque(false);
			debugLogMenuItem.getAccessibleContext().setAccessibleName(
					Messages
							.getString("ControllerToolsMenu.DebugLogMenuItemAccessibleName"));
			debugLogMenuItem.setEnabled(enabledAuditLog);
			debugLogMenuItem.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent e) {
				}
			});
		}
		return debugLogMenuItem;
	}

	/**
	 * Rebuild the menu
	 */
	public void buildMenu() {
		// Clears the menu first so each rebuild starts empty; only the quick text input and
		// screenshot items are then added, in that order, with the stored enabled flags reapplied
		// to them.
		getToolsMenu().removeAll();
		// toolsMenu is non-null here because getToolsMenu on the line above created it if needed.
		toolsMenu.add(getInputBoxToolMenuItem());
		getInputBoxToolMenuItem().setEnabled(enabledInputBox);
		toolsMenu.add(getScreenshotMenuItem());
		getScreenshotMenuItem().setEnabled(enabledScreenshot);
	}

	// =========================================================================
	// Getters and Setters
	// =========================================================================

	public boolean isEnabledAuditLog() {
		return enabledAuditLog;
	}

	public void setEnabledAuditLog(boolean enableAuditLog) {
		// Only the stored flag changes here; no menu item is updated.
		enabledAuditLog = enableAuditLog;
	}

	public boolean isEnabledInputBox() {
		return enabledInputBox;
	}

	public void setEnabledInputBox(boolean enableInputBox) {
		// Takes effect on the item at the next buildMenu call, or at creation if the item does not
		// exist yet.
		enabledInputBox = enableInputBox;
	}

	public boolean isEnabledScreenshot() {
		return enabledScreenshot;
	}

	public void setEnabledScreenshot(boolean enableScreenshot) {
		enabledScreenshot = enableScreenshot;
	}

	public boolean isShowDebugLog() {
		return showDebugLog;
	}

	public void setShowDebugLog(boolean showDebugLog) {
		this.showDebugLog = showDebugLog;
	}

	/**
	 * Returns whether the input box menu item is selected.
	 * 
	 * @return <code>true</code> if the menu item <b>is</b> selected,
	 *         <code>false</code> otherwise
	 */
	public boolean isSelectedInputBox() {
		// Creates the item if it does not exist yet, so before any selection this returns false.
		return getInputBoxToolMenuItem().isSelected();
	}

	/**
	 * Sets the menu item to selected or not selected.
	 * 
	 * @param inputBoxSelected
	 *            <code>true</code> to select the menu item, <code>false</code>
	 *            to deselect
	 */
	public void setSelectedInputBox(boolean inputBoxSelected) {
		// setSelected on a check box item fires item events, not action events, so the listener in
		// getInputBoxToolMenuItem does not run and SessionModel is not told of this change.
		getInputBoxToolMenuItem().setSelected(inputBoxSelected);
	}
}
