/*
 * Builds and rebuilds a Swing menu of remote-session actions: key-combination injection,
 * annotation tools, workstation lock, URL opening, screen selection and privacy mode. Each item is
 * created once, on first use, and its listener forwards the click to SessionModel.INSTANCE.
 * Callers set the show flags through the setters and then call buildMenu, which clears the menu
 * and re-adds only the flagged items in fixed groups. The screen submenu is filled separately by
 * buildScreensMenu with one exclusive checkbox per screen. The set...Selected methods let outside
 * code change checkbox state to match the session.
 */
package com.ibm.uk.greenock.ayudame.controlui;

import com.ibm.uk.greenock.ayudame.app.Messages;
import com.ibm.uk.greenock.ayudame.app.SessionModel;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

public final class TargetActionsMenu {

	/**
	 * Created on demand by getActionsMenu; buildMenu goes through that getter first, so its later
	 * direct uses of the field see a non-null menu.
	 */
	private JMenu actionsMenu = null;
	private JMenuItem ctrlAltDelMenuItem;
	private JMenuItem altF4MenuItem;
	private JMenuItem altTabMenuItem;
	private JMenuItem ctrlEscMenuItem;
	private JMenuItem altEnterMenuItem;
	private JCheckBoxMenuItem guidanceToolMenuItem;
	private JCheckBoxMenuItem drawToolMenuItem;
	private JCheckBoxMenuItem highlightToolMenuItem;
	private JMenuItem clearMenuItem;
	private JMenuItem lockWorkstationMenuItem;
	private JMenuItem openURLMenuItem;
	private JMenu screenSelectionMenu;
	private JCheckBoxMenuItem privacyMenuItem;

	/**
	 * The show flags are read only inside buildMenu, so changing one does not alter a menu that is
	 * already built until buildMenu runs again.
	 */
	private boolean showCtrlAltDel = false;
	private boolean showAltF4 = false;
	private boolean showAltTab = false;
	private boolean showAltEnter = false;
	private boolean showCtrlEsc = false;

	private boolean showGuidanceTool = false;
	private boolean showDrawTool = false;
	private boolean showHighlightTool = false;
	private boolean showClearInstructions = false;

	private boolean showLockWorkstation = false;
	private boolean showOpenURL = false;
	private boolean showTools = false;
	private boolean showMultiScreen = false;
	private boolean showPrivacy = false;

	/**
	 * These only set the starting check state when the matching checkbox item is first created;
	 * after that, state changes go through the item itself or the set...ModeSelected methods.
	 */
	private boolean guidanceToolEnabled = false;
	private boolean drawToolEnabled = false;
	private boolean highlightToolEnabled = false;

	private boolean privacyEnabled = false;
	private ButtonGroup screensButtonGroup;
	/**
	 * Number of screens the submenu was last built for. It starts at 0, so a first
	 * buildScreensMenu(0) returns without creating the array, and setSelectedScreen rejects every
	 * index until a positive count has been built.
	 */
	private int screenCount;
	/**
	 * Index i stands for screen i as passed to changeActiveScreen, while its label shows i+1.
	 */
	private JCheckBoxMenuItem[] screenMenuItems;

	/**
	 * Groups appear in this order: key injections, annotation tools, lock and URL, screen submenu,
	 * privacy. For example, with only showAltTab and showPrivacy set, the menu holds Alt+Tab, one
	 * separator, then the privacy item.
	 */
	public void buildMenu() {
		// Clearing first lets buildMenu run any number of times without duplicates; the same
		// lazily built items are re-added, and their listeners were attached only once.
		getActionsMenu().removeAll();
		if (showCtrlAltDel) {
			actionsMenu.add(getCtrlAltDelMenuItem());
		}

		if (showAltF4) {
			actionsMenu.add(getAltF4MenuItem());
		}

		if (showAltTab) {
			actionsMenu.add(getAltTabMenuItem());
		}

		if (showAltEnter) {
			actionsMenu.add(getAltEnterMenuItem());
		}

		if (showCtrlEsc) {
			actionsMenu.add(getCtrlEscMenuItem());
		}

		// A separator follows the key-injection group whenever at least one of its items was
		// added.
		if ((showCtrlAltDel || showAltF4 || showAltTab || showAltEnter || showCtrlEsc)) {
			actionsMenu.addSeparator();
		}

		if (showGuidanceTool) {
			actionsMenu.add(getGuidanceToolMenuItem());
		}

		if (showDrawTool) {
			actionsMenu.add(getDrawToolMenuItem());
		}

		if (showHighlightTool) {
			actionsMenu.add(getHighlightToolMenuItem());
		}

		if (showClearInstructions) {
			actionsMenu.add(getClearMenuItem());
		}

		if (showGuidanceTool || showDrawTool || showHighlightTool || showClearInstructions) {
			actionsMenu.addSeparator();
		}

		if (showLockWorkstation) {
			actionsMenu.add(getLockWorkstationMenuItem());
		}

		if (showOpenURL) {
			actionsMenu.add(getOpenURLMenuItem());
		}

		// This separator needs items on both sides. With only showOpenURL and showPrivacy set, it
		// is added once between the URL item and the privacy item. With only showOpenURL set, it
		// is skipped.
		if ((showOpenURL || showLockWorkstation) && (showMultiScreen || showPrivacy)) {
			actionsMenu.addSeparator();
		}

		if (showMultiScreen) {
			actionsMenu.add(getScreenSelectionMenu());
			// The stored count is passed back in, so the equality guard returns at once, and the
			// submenu keeps whatever items the last outside call to buildScreensMenu produced.
			buildScreensMenu(screenCount);
		}

		// Separates the screen submenu from the privacy item only when both are shown.
		if (showMultiScreen && showPrivacy) {
			actionsMenu.addSeparator();
		}

		if (showPrivacy) {
			actionsMenu.add(getPrivacyMenuItem());
		}
	}

	/**
	 * Replaces the submenu items only when the count differs from the one last built. For a count
	 * of 3, it creates three exclusive checkboxes labelled with 1, 2 and 3 through the localized
	 * pattern, selects the first, then attaches listeners that switch the session to screens 0, 1
	 * and 2.
	 */
	public void buildScreensMenu(int screenCount) {
		// Skipping an unchanged count keeps the current items, listeners and selection as they
		// are.
		if(this.screenCount == screenCount){
			return; //already built for this screen count
		}
		this.screenCount = screenCount;
		// The old array, items and group are dropped, so old listeners are no longer reachable
		// from the menu.
		screenMenuItems = new JCheckBoxMenuItem[this.screenCount];
		getScreenSelectionMenu().removeAll();
		// A new group keeps the new items exclusive among themselves without any link to the items
		// just removed.
		screensButtonGroup = new ButtonGroup();
		for (int i = 0; i < this.screenCount; i++) {
			screenMenuItems[i] = new JCheckBoxMenuItem();
			screensButtonGroup.add(screenMenuItems[i]);
			screenMenuItems[i].setOpaque(true);
			Object[] formatArgs = new Object[] {new Integer(i+1)};
			// The shared formatter is loaded with the localized pattern on every pass. Doubling
			// each apostrophe makes it literal in the pattern, so a translation that contains one
			// still prints it and still fills the number placeholder.
			Messages.getFormatter().applyPattern(Messages.getString("TargetToolsMenu.ScreenSelector").replaceAll("'", "''")); //$NON-NLS-1$ //$NON-NLS-2$
			screenMenuItems[i].setText(Messages.getFormatter().format(formatArgs));
			getScreenSelectionMenu().add(screenMenuItems[i]);
		}
		//something will have to be selected
		if(this.screenCount > 0){
			screensButtonGroup.setSelected(screenMenuItems[0].getModel(), true);
		}
		//attach listeners
		for (int i = 0; i < this.screenCount; i++) {
			// A final copy of the loop index is needed because the anonymous listener captures it;
			// each listener keeps its own screen index.
			final int selectedScreen = i;
			screenMenuItems[i].addActionListener(
					new java.awt.event.ActionListener() {
						public void actionPerformed(java.awt.event.ActionEvent event) {
							// Only a click that leaves this item selected switches screens. Focus
							// is reset in the session model before the active screen changes.
							if(screenMenuItems[selectedScreen].isSelected()){
								SessionModel.INSTANCE.resetFocus();
								SessionModel.INSTANCE.getScreenManager().changeActiveScreen(selectedScreen);
							}
						}
					});
		}
	}

	/**
	 * This method initializes actionsMenu
	 * 
	 * @return javax.swing.JMenu
	 */
	public JMenu getActionsMenu() {
		// Built once and kept, so every caller gets the same menu instance.
		if (actionsMenu == null) {
			actionsMenu = new JMenu();
		}
		return actionsMenu;
	}

	/**
	 * This method initializes ctrlAltDelMenuItem
	 * 
	 * @return javax.swing.JMenuItem
	 */
	private JMenuItem getCtrlAltDelMenuItem() {
		// Built only once, so re-adding it in buildMenu never stacks a second listener.
		if (ctrlAltDelMenuItem == null) {
			ctrlAltDelMenuItem = new JMenuItem(Messages.getString("RemoteViewPanel.CADInjectMenuItem")); //$NON-NLS-1$
			ctrlAltDelMenuItem.setOpaque(false);
			ctrlAltDelMenuItem.getAccessibleContext()
					.setAccessibleName(Messages.getString("RemoteViewPanel.CADInjectMenuItemAccessibleName")); //$NON-NLS-1$
			ctrlAltDelMenuItem.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent event) {
					// The click is passed straight to the session model; nothing is changed
					// locally.
					SessionModel.INSTANCE.sendCtrlAltDel();
				}
			});
		}
		return ctrlAltDelMenuItem;
	}

	/**
	 * This method initializes altF4MenuItem
	 * 
	 * @return javax.swing.JMenuItem
	 */
	private JMenuItem getAltF4MenuItem() {
		// Same create-once pattern: later calls return the stored item.
		if (altF4MenuItem == null) {
			altF4MenuItem = new JMenuItem(Messages.getString("RemoteViewPanel.AF4InjectMenuItem")); //$NON-NLS-1$
			altF4MenuItem.setOpaque(false);
			altF4MenuItem.getAccessibleContext()
					.setAccessibleName(Messages.getString("RemoteViewPanel.AF4InjectMenuItemAccessibleName")); //$NON-NLS-1$
			altF4MenuItem.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent event) {
					SessionModel.INSTANCE.sendAltF4();
				}
			});
		}
		return altF4MenuItem;
	}

	/**
	 * This method initializes altTabMenuItem
	 * 
	 * @return javax.swing.JMenuItem
	 */
	private JMenuItem getAltTabMenuItem() {
		// The accessible name reuses the visible label key instead of a separate accessible-name
		// key.
		if (altTabMenuItem == null) {
			altTabMenuItem = new JMenuItem(Messages.getString("RemoteViewPanel.ATabInjectMenuItem")); //$NON-NLS-1$
			altTabMenuItem.setOpaque(false);
			altTabMenuItem.getAccessibleContext()
					.setAccessibleName(Messages.getString("RemoteViewPanel.ATabInjectMenuItem")); //$NON-NLS-1$
			altTabMenuItem.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent event) {
					SessionModel.INSTANCE.sendAltTab();
				}
			});
		}
		return altTabMenuItem;
	}

	/**
	 * This method initializes ctrlEscMenuItem
	 * 
	 * @return javax.swing.JMenuItem
	 */
	private JMenuItem getCtrlEscMenuItem() {
		// Like the Alt+Tab item, it uses its label key for the accessible name too.
		if (ctrlEscMenuItem == null) {
			ctrlEscMenuItem = new JMenuItem(Messages.getString("RemoteViewPanel.CtrlEscInjectMenuItem")); //$NON-NLS-1$
			ctrlEscMenuItem.setOpaque(false);
			ctrlEscMenuItem.getAccessibleContext()
					.setAccessibleName(Messages.getString("RemoteViewPanel.CtrlEscInjectMenuItem")); //$NON-NLS-1$
			ctrlEscMenuItem.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent event) {
					SessionModel.INSTANCE.sendCtrlEsc();
				}
			});
		}
		return ctrlEscMenuItem;
	}
	
	

	/**
	 * This method initializes altEnterMenuItem
	 * 
	 * @return javax.swing.JMenuItem
	 */
	private JMenuItem getAltEnterMenuItem() {
		// Created on first request; its listener asks the session model to send Alt+Enter.
		if(altEnterMenuItem == null ){
			altEnterMenuItem = new JMenuItem(Messages.getString("RemoteViewPanel.AEnterInjectMenuItem")); //$NON-NLS-1$
			altEnterMenuItem.setOpaque(false);
			altEnterMenuItem.getAccessibleContext().setAccessibleName(Messages.getString("RemoteViewPanel.AEnterInjectMenuItem")); //$NON-NLS-1$
			altEnterMenuItem.addActionListener(
					new java.awt.event.ActionListener() { 
						public void actionPerformed(java.awt.event.ActionEvent event){
							SessionModel.INSTANCE.sendAltEnter();
						}
					});
		}
		return altEnterMenuItem;
	}
	
	/**
	 * This method initializes guidanceToolMenuItem
	 * 
	 * @return javax.swing.JMenuItem
	 */
	private JMenuItem getGuidanceToolMenuItem() {
		if (guidanceToolMenuItem == null) {
			// guidanceToolEnabled is read only here, as the item's starting check state.
			guidanceToolMenuItem = new JCheckBoxMenuItem(Messages.getString("RemoteViewPanel.GuidanceMenuItem"), guidanceToolEnabled); //$NON-NLS-1$
			guidanceToolMenuItem.setOpaque(false);
			guidanceToolMenuItem.getAccessibleContext()
					.setAccessibleName(Messages.getString("RemoteViewPanel.GuidanceMenuItemAccessibleName")); //$NON-NLS-1$
			guidanceToolMenuItem.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent event) {
					// By the time the listener runs, the click has already toggled the checkbox,
					// so its current state is the one sent to the session model.
					SessionModel.INSTANCE.setGuidanceTool(guidanceToolMenuItem.isSelected());
				}
			});
		}
		return guidanceToolMenuItem;
	}

	/**
	 * This method initializes drawTool
	 * 
	 * @return javax.swing.JMenuItem the drawTool
	 */
	private JMenuItem getDrawToolMenuItem() {
		if (drawToolMenuItem == null) {
			// Starts checked or unchecked according to drawToolEnabled, read only at creation.
			drawToolMenuItem = new JCheckBoxMenuItem(Messages.getString("RemoteViewPanel.DrawingToolMenuItem"), drawToolEnabled); //$NON-NLS-1$
			drawToolMenuItem.setOpaque(false);
			drawToolMenuItem.getAccessibleContext()
					.setAccessibleName(Messages.getString("RemoteViewPanel.DrawingToolMenuItemAccessiblename")); //$NON-NLS-1$
			drawToolMenuItem.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent event) {
					// Forwards the toggled state, as the guidance item does.
					SessionModel.INSTANCE.setDrawTool(drawToolMenuItem.isSelected());
				}
			});
		}
		return drawToolMenuItem;
	}

	/**
	 * This method initializes highlightTool
	 * 
	 * @return javax.swing.JMenuItem the highlightTool
	 */
	private JMenuItem getHighlightToolMenuItem() {
		if (highlightToolMenuItem == null) {
			highlightToolMenuItem = new JCheckBoxMenuItem(Messages.getString("RemoteViewPanel.HighlightToolMenuItem"), highlightToolEnabled); //$NON-NLS-1$
			highlightToolMenuItem.setOpaque(false);
			highlightToolMenuItem.getAccessibleContext()
					.setAccessibleName(Messages.getString("RemoteViewPanel.HighlightToolMenuItemAccessibleName")); //$NON-NLS-1$
			highlightToolMenuItem.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent event) {
					// Sends the state left by the click, so the session model receives true when
					// the user has just checked it.
					SessionModel.INSTANCE.setHighlightTool(highlightToolMenuItem.isSelected());
				}
			});
		}
		return highlightToolMenuItem;
	}

	/**
	 * Lazily creates the item that asks the session model to clear guidance instructions. It is a
	 * plain item rather than a checkbox, so it holds no state of its own.
	 */
	private JMenuItem getClearMenuItem() {
		if(clearMenuItem == null ){
			clearMenuItem = new JMenuItem(Messages.getString("RemoteViewPanel.ClearInstructionsMenuItem")); //$NON-NLS-1$
			clearMenuItem.setOpaque(false);
			clearMenuItem.getAccessibleContext().setAccessibleName(Messages.getString("RemoteViewPanel.ClearInstructionsMenuItemAccessibleName")); //$NON-NLS-1$
			clearMenuItem.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent event) {
					SessionModel.INSTANCE.sendGuidanceClearInstructions();
				}
			});
		}
		return clearMenuItem;
	}


	/**
	 * This method initializes LockWorkstationMenuItem
	 * 
	 * @return javax.swing.JMenuItem
	 */
	private JMenuItem getLockWorkstationMenuItem() {
		if (lockWorkstationMenuItem == null) {
			lockWorkstationMenuItem = new JMenuItem(Messages.getString("RemoteViewPanel.LockWorkstationMenuItem")); //$NON-NLS-1$
			lockWorkstationMenuItem.setOpaque(false);
			lockWorkstationMenuItem.getAccessibleContext()
					.setAccessibleName(Messages.getString("RemoteViewPanel.LockWorkstationMenuItemAccessibleName")); //$NON-NLS-1$
			lockWorkstationMenuItem.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent event) {
					SessionModel.INSTANCE.sendLockWorkstation();
				}
			});
		}
		return lockWorkstationMenuItem;
	}

	/**
	 * This method initializes OpenURLMenuItem
	 * 
	 * @return javax.swing.JMenuItem
	 */
	private JMenuItem getOpenURLMenuItem() {
		if(openURLMenuItem == null ) {
			openURLMenuItem = new JMenuItem(Messages.getString("RemoteViewPanel.OpenURLMenuItem")); //$NON-NLS-1$
			openURLMenuItem.setOpaque(false);
			openURLMenuItem.getAccessibleContext().setAccessibleName(Messages.getString("RemoteViewPanel.OpenURLMenuItemAccessibleName")); //$NON-NLS-1$
			openURLMenuItem.addActionListener(
					new java.awt.event.ActionListener() { 
						public void actionPerformed(java.awt.event.ActionEvent event){
							SessionModel.INSTANCE.sendOpenURL();
						}
					});
		}
		return openURLMenuItem;
	}

	/**
	 * This method initializes screenSelectionMenu
	 * 
	 * @return javax.swing.JMenu
	 */
	private JMenu getScreenSelectionMenu() {
		// The group created here is replaced by buildScreensMenu before any screen item is added
		// to it.
		if (screenSelectionMenu == null) {
			screenSelectionMenu = new JMenu(Messages.getString("TargetToolsMenu.ScreenMenuName")); //$NON-NLS-1$
			screenSelectionMenu.setOpaque(true);
			screenSelectionMenu.getAccessibleContext().setAccessibleName(Messages.getString("TargetToolsMenu.ScreenMenuName")); //$NON-NLS-1$
			screensButtonGroup = new ButtonGroup();
		}
		return screenSelectionMenu;
	}

	/**
	 * This method initializes privacyMenuItem
	 * 
	 * @return javax.swing.JMenuItem
	 */
	private JMenuItem getPrivacyMenuItem() {
		if (privacyMenuItem == null) {
			privacyMenuItem = new JCheckBoxMenuItem(Messages.getString("RemoteViewPanel.EnablePrivacyMenuItem"), privacyEnabled); //$NON-NLS-1$
			privacyMenuItem.setOpaque(false);
			privacyMenuItem.getAccessibleContext()
					.setAccessibleName(Messages.getString("RemoteViewPanel.PrivacyMenuItemAccesibleName")); //$NON-NLS-1$
			privacyMenuItem.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent event) {
					// The click has already flipped the box. The listener reads the requested
					// state, puts the box back as it was, and sends the request to the session
					// model. For example, unchecked plus a click gives selected true; the box goes
					// back to unchecked and setPrivacyModeStatus(true) is called. The box changes
					// only when setPrivacyModeSelected is called later.
					boolean selected = privacyMenuItem.isSelected();
					privacyMenuItem.setSelected(!selected);
					SessionModel.INSTANCE.setPrivacyModeStatus(selected);
				}
			});
		}
		return privacyMenuItem;
	}

	/**
	 * Each setter only records the flag; the visible menu changes on the next buildMenu call.
	 */
	public boolean isShowAltF4() {
		return showAltF4;
	}

	public void setShowAltF4(boolean showAltF4) {
		this.showAltF4 = showAltF4;
	}

	public boolean isShowAltTab() {
		return showAltTab;
	}

	public void setShowAltTab(boolean showAltTab) {
		this.showAltTab = showAltTab;
	}

	public boolean isShowAltEnter() {
		return showAltEnter;
	}

	public void setShowAltEnter(boolean showAltEnter) {
		this.showAltEnter = showAltEnter;
	}

	public boolean isShowCtrlEsc() {
		return showCtrlEsc;
	}

	public void setShowCtrlEsc(boolean showCtrlEsc) {
		this.showCtrlEsc = showCtrlEsc;
	}

	public boolean isShowClearInstructions() {
		return showClearInstructions;
	}

	public void setShowClearInstructions(boolean showClearInstructions) {
		this.showClearInstructions = showClearInstructions;
	}

	public boolean isShowCtrlAltDel() {
		return showCtrlAltDel;
	}

	public void setShowCtrlAltDel(boolean showCtrlAltDel) {
		this.showCtrlAltDel = showCtrlAltDel;
	}

	public boolean isShowGuidanceTool() {
		return showGuidanceTool;
	}

	public void setShowGuidanceTool(boolean showGuidanceTool) {
		this.showGuidanceTool = showGuidanceTool;
	}

	public boolean isShowDrawTool() {
		return showDrawTool;
	}

	public void setShowDrawTool(boolean showDrawTool) {
		this.showDrawTool = showDrawTool;
	}

	public boolean isShowHighlightTool() {
		return showHighlightTool;
	}

	public void setShowHighlightTool(boolean showHighlightTool) {
		this.showHighlightTool = showHighlightTool;
	}

	public boolean isShowLockWorkstation() {
		return showLockWorkstation;
	}

	public void setShowLockWorkstation(boolean showLockWorkstation) {
		this.showLockWorkstation = showLockWorkstation;
	}

	public boolean isShowOpenURL() {
		return showOpenURL;
	}

	public void setShowOpenURL(boolean showOpenURL) {
		this.showOpenURL = showOpenURL;
	}

	/**
	 * Screen selection is stored in the showMultiScreen field.
	 */
	public boolean isShowScreenSelection() {
		return showMultiScreen;
	}

	public void setShowScreenSelection(boolean showMultiScreen) {
		this.showMultiScreen = showMultiScreen;
	}

	public boolean isShowPrivacy() {
		return showPrivacy;
	}

	public void setShowPrivacy(boolean showPrivacy) {
		this.showPrivacy = showPrivacy;
	}

	/**
	 * The tools flag is only stored here and returned; buildMenu decides on the tool items from
	 * their own flags.
	 */
	public boolean isShowTools(){
		return showTools;
	}

	public void setShowTools(boolean showTools) {
		this.showTools = showTools;
	}

	/**
	 * Creates the item if needed. Calling setSelected on a button does not fire its action
	 * listeners, so this only updates the display and sends nothing back to the session model.
	 */
	public void setPrivacyModeSelected(boolean selected){
		getPrivacyMenuItem().setSelected(selected);
	}

	/**
	 * Shows the guidance state without calling setGuidanceTool, since no action event is fired.
	 */
	public void setGuidanceModeSelected(boolean selected){
		getGuidanceToolMenuItem().setSelected(selected);
	}

	/**
	 * Updates only the drawing-tool checkbox; nothing is sent to the session model.
	 */
	public void setDrawModeSelected(boolean selected){
		getDrawToolMenuItem().setSelected(selected);
	}

	/**
	 * Like the other set...ModeSelected methods, it builds the item if needed and changes only its
	 * check state.
	 */
	public void setHighlightModeSelected(boolean selected){
		getHighlightToolMenuItem().setSelected(selected);
	}

	public void setSelectedScreen(int screenNumber) {
		// Indexes outside 0 to screenCount-1 are ignored, which also protects the null array
		// before any screens are built. Selection goes through the group, so the screen listeners
		// do not fire and the active screen is not changed again.
		if(screenNumber >= 0 && screenNumber < screenCount){
			screensButtonGroup.setSelected(screenMenuItems[screenNumber].getModel(), true);
		}
	}
	
}
