/*
 * Builds and keeps up a Swing actions menu for a remote target session, whose items pass clicks to
 * the shared SessionModel.INSTANCE as key combinations, drawing-tool toggles, workstation
 * commands, screen choices, privacy mode and registry keys. Callers set the show flags and then
 * call buildMenu, which clears the menu and re-adds the visible items in fixed groups with
 * separators between them. Each item is created once by its getter, so its listener is attached
 * once and the same instance is reused across rebuilds. The screen and registry submenus are
 * rebuilt on their own from a screen count and a registry shortcut array. The set...Selected
 * methods copy session state back into the check boxes.
 */
package com.ibm.uk.greenock.ayudame.controlui;

import com.ibm.uk.greenock.ayudame.app.Messages;
import com.ibm.uk.greenock.ayudame.app.SessionModel;
import com.ibm.uk.greenock.ayudame.protocol.forthv2.ForthRegistryShortcuts;

import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

public final class TargetActionsMenu {

	/**
	 * Root menu that getActionsMenu returns. buildMenu adds to this field directly, which works
	 * because its first step calls getActionsMenu, so the field is non-null.
	 */
	private JMenu actionsMenu = null;

	private JMenuItem ctrlAltDelMenuItem;

	private JMenuItem altF4MenuItem;

	private JMenuItem altTabMenuItem;

	private JMenuItem ctrlEscMenuItem;

	private JMenuItem altEnterMenuItem;

	/**
	 * Check-box items for the three drawing tools. A click sends their tick to the session model,
	 * and the set...ModeSelected methods can set the tick back.
	 */
	private JCheckBoxMenuItem guidanceToolMenuItem;

	private JCheckBoxMenuItem drawToolMenuItem;

	private JCheckBoxMenuItem highlightToolMenuItem;

	private JMenuItem clearMenuItem;

	private JMenuItem lockWorkstationMenuItem;

	private JMenuItem openURLMenuItem;

	/**
	 * Submenu holding one mutually exclusive check box per target screen, filled by
	 * buildScreensMenu.
	 */
	private JMenu screenSelectionMenu;

	private JCheckBoxMenuItem privacyMenuItem;

	/**
	 * Submenu of registry shortcuts, plus an optional entry for typing a custom key.
	 * buildRegistryToolMenu rebuilds it.
	 */
	private JMenu registryToolMenu;

	/**
	 * controls should this menu item be shown or not.
	 */
	private boolean showCtrlAltDel = false, showAltF4 = false, showAltTab = false, showAltEnter = false,
			showCtrlEsc = false, showGuidanceTool = false, showDrawTool = false, showHighlightTool = false,
			showClearInstructions = false, showLockWorkstation = false, showOpenURL = false, showTools = false,
			showMultiScreen = false, showPrivacy = false, showRegistryKeysList = false, showCustomRegistryKey = false;

	/**
	 * Starting tick states for the check-box items. Each is read only when its item is first
	 * created by its getter.
	 */
	private boolean guidanceToolEnabled = false, drawToolEnabled = false, highlightToolEnabled = false,
			privacyEnabled = false;

	/**
	 * Makes the screen check boxes mutually exclusive. Each rebuild of the screen items replaces
	 * it with a fresh group.
	 */
	private ButtonGroup screensButtonGroup;

	/**
	 * Number of screen items currently built. It starts at 0, and buildScreensMenu compares
	 * against it to skip rebuilds.
	 */
	private int screenCount;

	/**
	 * Indexed by zero-based screen number. Null until buildScreensMenu first runs with a non-zero
	 * count.
	 */
	private JCheckBoxMenuItem[] screenMenuItems;

	/**
	 * current registry keys shortcut list.
	 */
	private ForthRegistryShortcuts.RegistryShortcut[] registryKeys;

	/**
	 * last built list of registry key menu items.
	 */
	private JMenuItem[] registryItems;

	/**
	 * Dialog for entering a custom registry key. It is created on the first click of the custom
	 * entry and reused after that.
	 */
	private RegistryRequestInputBox registryInputBox;

	/**
	 * Rebuilds the actions menu from the show flags; the setters only store flags, so call this
	 * after changing them. The local flag is true while no item has been added since the last
	 * separator, so a separator follows only a group that added something. Example: with only
	 * showAltF4 and showPrivacy set, the key group adds Alt+F4 and then a separator. The tool
	 * group finds the flag true and adds none. Privacy also sees the flag true, so the result is
	 * Alt+F4, separator, Privacy.
	 */
	public void buildMenu() {
		getActionsMenu().removeAll();
		boolean menuItemAdded = true;
		if (showCtrlAltDel) {
			actionsMenu.add(getCtrlAltDelMenuItem());
			menuItemAdded = false;
		}
		if (showAltF4) {
			actionsMenu.add(getAltF4MenuItem());
			menuItemAdded = false;
		}
		if (showAltTab) {
			actionsMenu.add(getAltTabMenuItem());
			menuItemAdded = false;
		}
		if (showAltEnter) {
			actionsMenu.add(getAltEnterMenuItem());
			menuItemAdded = false;
		}
		if (showCtrlEsc) {
			actionsMenu.add(getCtrlEscMenuItem());
			menuItemAdded = false;
		}
		// Closes the key-combination group. Resetting the flag stops the next group from adding a
		// second separator straight after this one.
		if (!menuItemAdded) {
			actionsMenu.addSeparator();
			menuItemAdded = true;
		}
		if (showGuidanceTool) {
			actionsMenu.add(getGuidanceToolMenuItem());
			menuItemAdded = false;
		}
		if (showDrawTool) {
			actionsMenu.add(getDrawToolMenuItem());
			menuItemAdded = false;
		}
		if (showHighlightTool) {
			actionsMenu.add(getHighlightToolMenuItem());
			menuItemAdded = false;
		}
		if (showClearInstructions) {
			actionsMenu.add(getClearMenuItem());
			menuItemAdded = false;
		}
		if (!menuItemAdded) {
			actionsMenu.addSeparator();
			menuItemAdded = true;
		}
		if (showLockWorkstation) {
			actionsMenu.add(getLockWorkstationMenuItem());
			menuItemAdded = false;
		}
		if (showOpenURL) {
			actionsMenu.add(getOpenURLMenuItem());
			menuItemAdded = false;
		}
		// From here on each group puts its separator before itself, and only when the previous
		// entry was an item rather than a separator.
		if (showMultiScreen) {
			if (!menuItemAdded) {
				actionsMenu.addSeparator();
			}
			actionsMenu.add(getScreenSelectionMenu());
			// This passes the stored count, which equals screenCount, so the call returns at once.
			// The screen items are rebuilt only when a caller passes a different count.
			buildScreensMenu(screenCount);
			menuItemAdded = false;
		}
		if (showPrivacy) {
			if (!menuItemAdded) {
				actionsMenu.addSeparator();
			}
			actionsMenu.add(getPrivacyMenuItem());
			menuItemAdded = false;
		}
		// The registry submenu appears if either the shortcut list or the custom-key entry is
		// enabled.
		if (showRegistryKeysList || showCustomRegistryKey) {
			if (!menuItemAdded) {
				actionsMenu.addSeparator();
			}
			actionsMenu.add(getRegistryToolMenu());
			// Refills the registry submenu from the current keys and flags each time the actions
			// menu is rebuilt.
			this.buildRegistryToolMenu();
			menuItemAdded = false;
		}
	}

	/**
	 * Recreates one check box per screen when the count changes. An equal count, including 0 on a
	 * first call, leaves the submenu as it is. Labels are 1-based and the first item is selected
	 * by default. Listeners are attached in a second pass after the default selection is made.
	 */
	public void buildScreensMenu(int newCount) {
		if (screenCount == newCount) {
			return;
		}
		screenCount = newCount;
		screenMenuItems = new JCheckBoxMenuItem[screenCount];
		getScreenSelectionMenu().removeAll();
		screensButtonGroup = new ButtonGroup();

		for (int screens = 0; screens < screenCount; screens++) {
			screenMenuItems[screens] = new javax.swing.JCheckBoxMenuItem();
			screensButtonGroup.add(screenMenuItems[screens]);
			screenMenuItems[screens].setOpaque(false);

			final int screenNumber = screens;
			// The label argument is 1-based: screen index 0 shows as 1, index 1 as 2, and so on.
			final Object[] menuItemArgs = new Object[] { Integer.valueOf(screenNumber + 1) };
			// The formatter is shared, so its pattern is applied just before each format call.
			// Single quotes in the localized text are doubled before the text becomes the pattern.
			Messages.getFormatter().applyPattern(
					Messages.getString("TargetToolsMenu.ScreenSelector").replaceAll("'", "''")); //$NON-NLS-1$
			screenMenuItems[screens].setText(Messages.getFormatter().format(menuItemArgs));
			getScreenSelectionMenu().add(screenMenuItems[screens]);
		}

		// select the first item by default.
		if (screenCount > 0) {
			// Listeners are attached only after this, so selecting the default item does not ask
			// the session to change screens.
			screensButtonGroup.setSelected(screenMenuItems[0].getModel(), true);
		}

		// register listeners for screens menu.
		for (int screens = 0; screens < screenCount; screens++) {
			final int screenNumber = screens;
			// The captured index ties each listener to its own screen. It acts only when its item
			// ends up selected: it resets focus, then asks the screen manager to make that screen
			// active.
			screenMenuItems[screens].addActionListener(new ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					if (screenMenuItems[screenNumber].isSelected()) {
						SessionModel.INSTANCE.resetFocus();
						SessionModel.INSTANCE.getScreenManager().changeActiveScreen(screenNumber);
					}

				}
			});
		}
	}

	/**
	 * Rebuilds the registry submenu: one item per shortcut when the list is shown and keys are
	 * set, then a separator after a non-empty list, then the custom-key entry if enabled. With
	 * both flags off the submenu is left empty. Each call replaces registryItems with a new array.
	 */
	public void buildRegistryToolMenu() {
		getRegistryToolMenu().removeAll();
		if (showRegistryKeysList && registryKeys != null) {
			registryItems = new JMenuItem[registryKeys.length];
			for (int index = 0; index < registryKeys.length; index++) {
				registryItems[index] = new JMenuItem();
				registryItems[index].setOpaque(false);
				registryItems[index].setText(registryKeys[index].getTitle());
				getRegistryToolMenu().add(registryItems[index]);
				// The key is copied into a final local so each listener opens the key of its own
				// shortcut.
				final String value = registryKeys[index].getKey();
				registryItems[index].addActionListener(new java.awt.event.ActionListener() {
					public void actionPerformed(java.awt.event.ActionEvent e) {
						SessionModel.INSTANCE.resetFocus();
						SessionModel.INSTANCE.openRegistryKey(value);
					}
				});
			}
			// An empty array adds no separator, so nothing sits between the menu title and the
			// custom entry.
			if (registryKeys.length > 0) {
				getRegistryToolMenu().addSeparator();
			}
		}
		if (showCustomRegistryKey) {
			JMenuItem item = new JMenuItem();
			item.setOpaque(false);
			item.setText(Messages.getString("TargetToolsMenu.CustomKeyEnterNew")); //$NON-NLS-1$
			getRegistryToolMenu().add(item);
			item.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// On the first click the dialog is built with the controller frame as its
					// owner. That frame is looked up at click time, not when the menu is built.
					if (registryInputBox == null) {
						registryInputBox = new RegistryRequestInputBox(SessionModel.INSTANCE.getControllerViewFrame());
					}
					SessionModel.INSTANCE.resetFocus();
					registryInputBox.setVisible(true);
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
		if (actionsMenu == null) {
			actionsMenu = new javax.swing.JMenu();
		}
		return actionsMenu;
	}

	/**
	 * This method initializes ctrlAltDelMenuItem
	 * 
	 * @return javax.swing.JMenuItem
	 */
	private javax.swing.JMenuItem getCtrlAltDelMenuItem() {
		// Created only on the first call. Later calls, including every buildMenu, return the same
		// item, so its listener is added once. The other item getters follow the same pattern.
		if (ctrlAltDelMenuItem == null) {
			ctrlAltDelMenuItem = new javax.swing.JMenuItem(Messages.getString("RemoteViewPanel.CADInjectMenuItem")); //$NON-NLS-1$
			ctrlAltDelMenuItem.setOpaque(false);
			ctrlAltDelMenuItem.getAccessibleContext()
					.setAccessibleName(Messages.getString("RemoteViewPanel.CADInjectMenuItemAccessibleName")); //$NON-NLS-1$
			ctrlAltDelMenuItem.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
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
	private javax.swing.JMenuItem getAltF4MenuItem() {
		if (altF4MenuItem == null) {
			altF4MenuItem = new javax.swing.JMenuItem(Messages.getString("RemoteViewPanel.AF4InjectMenuItem")); //$NON-NLS-1$
			altF4MenuItem.setOpaque(false);
			altF4MenuItem.getAccessibleContext()
					.setAccessibleName(Messages.getString("RemoteViewPanel.AF4InjectMenuItemAccessibleName")); //$NON-NLS-1$
			altF4MenuItem.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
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
	private javax.swing.JMenuItem getAltTabMenuItem() {
		if (altTabMenuItem == null) {
			altTabMenuItem = new javax.swing.JMenuItem(Messages.getString("RemoteViewPanel.ATabInjectMenuItem")); //$NON-NLS-1$
			altTabMenuItem.setOpaque(false);
			altTabMenuItem.getAccessibleContext()
					.setAccessibleName(Messages.getString("RemoteViewPanel.ATabInjectMenuItem")); //$NON-NLS-1$
			altTabMenuItem.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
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
	private javax.swing.JMenuItem getCtrlEscMenuItem() {
		if (ctrlEscMenuItem == null) {
			ctrlEscMenuItem = new javax.swing.JMenuItem(Messages.getString("RemoteViewPanel.CtrlEscInjectMenuItem")); //$NON-NLS-1$
			ctrlEscMenuItem.setOpaque(false);
			ctrlEscMenuItem.getAccessibleContext()
					.setAccessibleName(Messages.getString("RemoteViewPanel.CtrlEscInjectMenuItem")); //$NON-NLS-1$
			ctrlEscMenuItem.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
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
	private javax.swing.JMenuItem getAltEnterMenuItem() {
		if (altEnterMenuItem == null) {
			altEnterMenuItem = new javax.swing.JMenuItem(Messages.getString("RemoteViewPanel.AEnterInjectMenuItem")); //$NON-NLS-1$
			altEnterMenuItem.setOpaque(false);
			altEnterMenuItem.getAccessibleContext()
					.setAccessibleName(Messages.getString("RemoteViewPanel.AEnterInjectMenuItem")); //$NON-NLS-1$
			altEnterMenuItem.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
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
	private javax.swing.JMenuItem getGuidanceToolMenuItem() {
		if (guidanceToolMenuItem == null) {
			// The tick at creation comes from guidanceToolEnabled. On click, the item's new tick
			// is sent to the session model as the tool state.
			guidanceToolMenuItem = new JCheckBoxMenuItem(Messages.getString("RemoteViewPanel.GuidanceMenuItem"), //$NON-NLS-1$
					guidanceToolEnabled);
			guidanceToolMenuItem.setOpaque(false);
			guidanceToolMenuItem.getAccessibleContext()
					.setAccessibleName(Messages.getString("RemoteViewPanel.GuidanceMenuItemAccessibleName")); //$NON-NLS-1$
			guidanceToolMenuItem.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					SessionModel.INSTANCE.setGuidanceTool(guidanceToolMenuItem.isSelected());
				}
			});
		}
		return guidanceToolMenuItem;
	}

	/**
	 * This method initializes drawToolMenuItem
	 * 
	 * @return javax.swing.JMenuItem
	 */
	private javax.swing.JMenuItem getDrawToolMenuItem() {
		if (drawToolMenuItem == null) {
			drawToolMenuItem = new JCheckBoxMenuItem(Messages.getString("RemoteViewPanel.DrawingToolMenuItem"), //$NON-NLS-1$
					drawToolEnabled);
			drawToolMenuItem.setOpaque(false);
			drawToolMenuItem.getAccessibleContext()
					.setAccessibleName(Messages.getString("RemoteViewPanel.DrawingToolMenuItemAccessiblename")); //$NON-NLS-1$
			drawToolMenuItem.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					SessionModel.INSTANCE.setDrawTool(drawToolMenuItem.isSelected());
				}
			});
		}
		return drawToolMenuItem;
	}

	/**
	 * This method initializes highlightToolMenuItem
	 * 
	 * @return javax.swing.JMenuItem
	 */
	private javax.swing.JMenuItem getHighlightToolMenuItem() {
		if (highlightToolMenuItem == null) {
			highlightToolMenuItem = new JCheckBoxMenuItem(
					Messages.getString("RemoteViewPanel.HighlightToolMenuItem"), //$NON-NLS-1$
					highlightToolEnabled);
			highlightToolMenuItem.setOpaque(false);
			highlightToolMenuItem.getAccessibleContext()
					.setAccessibleName(Messages.getString("RemoteViewPanel.HighlightToolMenuItemAccessibleName")); //$NON-NLS-1$
			highlightToolMenuItem.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					SessionModel.INSTANCE.setHighlightTool(highlightToolMenuItem.isSelected());
				}
			});
		}
		return highlightToolMenuItem;
	}

	/**
	 * This method initializes clearMenuItem
	 * 
	 * @return javax.swing.JMenuItem
	 */
	private javax.swing.JMenuItem getClearMenuItem() {
		if (clearMenuItem == null) {
			clearMenuItem = new javax.swing.JMenuItem(
					Messages.getString("RemoteViewPanel.ClearInstructionsMenuItem")); //$NON-NLS-1$
			clearMenuItem.setOpaque(false);
			clearMenuItem.getAccessibleContext()
					.setAccessibleName(Messages.getString("RemoteViewPanel.ClearInstructionsMenuItemAccessibleName")); //$NON-NLS-1$
			clearMenuItem.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					SessionModel.INSTANCE.sendGuidanceClearInstructions();
				}
			});
		}
		return clearMenuItem;
	}

	/**
	 * This method initializes lockWorkstationMenuItem
	 * 
	 * @return javax.swing.JMenuItem
	 */
	private javax.swing.JMenuItem getLockWorkstationMenuItem() {
		if (lockWorkstationMenuItem == null) {
			lockWorkstationMenuItem = new javax.swing.JMenuItem(
					Messages.getString("RemoteViewPanel.LockWorkstationMenuItem")); //$NON-NLS-1$
			lockWorkstationMenuItem.setOpaque(false);
			lockWorkstationMenuItem.getAccessibleContext()
					.setAccessibleName(Messages.getString("RemoteViewPanel.LockWorkstationMenuItemAccessibleName")); //$NON-NLS-1$
			lockWorkstationMenuItem.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					SessionModel.INSTANCE.sendLockWorkstation();
				}
			});
		}
		return lockWorkstationMenuItem;
	}

	/**
	 * This method initializes openURLMenuItem
	 * 
	 * @return javax.swing.JMenuItem
	 */
	private javax.swing.JMenuItem getOpenURLMenuItem() {
		if (openURLMenuItem == null) {
			openURLMenuItem = new javax.swing.JMenuItem(Messages.getString("RemoteViewPanel.OpenURLMenuItem")); //$NON-NLS-1$
			openURLMenuItem.setOpaque(false);
			openURLMenuItem.getAccessibleContext()
					.setAccessibleName(Messages.getString("RemoteViewPanel.OpenURLMenuItemAccessibleName")); //$NON-NLS-1$
			openURLMenuItem.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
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
	private javax.swing.JMenu getScreenSelectionMenu() {
		if (screenSelectionMenu == null) {
			screenSelectionMenu = new javax.swing.JMenu(Messages.getString("TargetToolsMenu.ScreenMenuName")); //$NON-NLS-1$
			screenSelectionMenu.setOpaque(false);
			screenSelectionMenu.getAccessibleContext()
					.setAccessibleName(Messages.getString("TargetToolsMenu.ScreenMenuName")); //$NON-NLS-1$
			// buildScreensMenu replaces this group whenever it rebuilds the screen items.
			screensButtonGroup = new ButtonGroup();
		}
		return screenSelectionMenu;
	}

	/**
	 * This method initializes privacyMenuItem
	 * 
	 * @return javax.swing.JMenuItem
	 */
	private javax.swing.JMenuItem getPrivacyMenuItem() {
		if (privacyMenuItem == null) {
			privacyMenuItem = new javax.swing.JCheckBoxMenuItem(
					Messages.getString("RemoteViewPanel.EnablePrivacyMenuItem"), privacyEnabled); //$NON-NLS-1$
			privacyMenuItem.setOpaque(false);
			privacyMenuItem.getAccessibleContext()
					.setAccessibleName(Messages.getString("RemoteViewPanel.PrivacyMenuItemAccesibleName")); //$NON-NLS-1$
			// Reads the tick the click just produced, puts the item back to its previous state,
			// and sends the clicked state to the session model. The visible tick therefore changes
			// only through setPrivacyModeSelected.
			privacyMenuItem.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					boolean selected = privacyMenuItem.isSelected();
					privacyMenuItem.setSelected(!selected);
					SessionModel.INSTANCE.setPrivacyModeStatus(selected);
				}
			});
		}
		return privacyMenuItem;
	}

	/**
	 * This method initialises registryToolMenu
	 * 
	 * @return javax.swing.JMenu
	 */
	private javax.swing.JMenu getRegistryToolMenu() {
		if (registryToolMenu == null) {
			registryToolMenu = new javax.swing.JMenu(
					Messages.getString("TargetToolsMenu.RegistryToolMenuName")); //$NON-NLS-1$
			registryToolMenu.setOpaque(true);
			registryToolMenu.getAccessibleContext()
					.setAccessibleName(Messages.getString("TargetToolsMenu.RegistryToolMenuDescription")); //$NON-NLS-1$
		}

		return registryToolMenu;
	}

	/* public properties getters and setters */

	public boolean isShowAltF4() {
		return showAltF4;
	}

	/**
	 * Show flags take effect only on the next buildMenu call.
	 */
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

	public boolean isShowScreenSelection() {
		return showMultiScreen;
	}

	/**
	 * Maps to the showMultiScreen flag, which controls the screen submenu in buildMenu.
	 */
	public void setShowScreenSelection(boolean showMultiScreen) {
		this.showMultiScreen = showMultiScreen;
	}

	public boolean isShowPrivacy() {
		return showPrivacy;
	}

	public void setShowPrivacy(boolean showPrivacy) {
		this.showPrivacy = showPrivacy;
	}

	public boolean isShowTools() {
		return showTools;
	}

	public void setShowTools(boolean showTools) {
		this.showTools = showTools;
	}

	public void setShowRegistryKeysList(boolean showRegistryKeysList) {
		this.showRegistryKeysList = showRegistryKeysList;
	}

	public void setShowCustomRegistryKey(boolean showCustomRegistryKey) {
		this.showCustomRegistryKey = showCustomRegistryKey;
	}

	/**
	 * Calling setSelected in code does not fire the item's action listener, so these methods
	 * change the tick without sending a change back to the session model. They also create the
	 * item if it does not exist yet.
	 */
	public void setPrivacyModeSelected(boolean selected) {
		getPrivacyMenuItem().setSelected(selected);
	}

	public void setGuidanceModeSelected(boolean selected) {
		getGuidanceToolMenuItem().setSelected(selected);
	}

	public void setDrawModeSelected(boolean selected) {
		getDrawToolMenuItem().setSelected(selected);
	}

	public void setHighlightModeSelected(boolean selected) {
		getHighlightToolMenuItem().setSelected(selected);
	}

	/**
	 * Selects the item for a zero-based screen index. An index at or past screenCount is ignored,
	 * as is any call before screens are built, since screenCount is then 0.
	 */
	public void setSelectedScreen(int screens) {
		if (screenCount > screens) {
			screensButtonGroup.setSelected(screenMenuItems[screens].getModel(), true);
		}
	}

	/**
	 * Stores the new shortcut array and rebuilds the registry submenu at once, whether or not it
	 * is attached to the actions menu. A null array leaves only the custom entry, if that is
	 * shown.
	 */
	public void setRegistryKeys(ForthRegistryShortcuts.RegistryShortcut[] registryKeys) {
		this.registryKeys = registryKeys;
		buildRegistryToolMenu();
	}

}
