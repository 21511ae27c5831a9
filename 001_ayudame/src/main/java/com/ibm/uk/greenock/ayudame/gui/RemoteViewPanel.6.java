package com.ibm.uk.greenock.ayudame.gui;

import com.ibm.uk.greenock.ayudame.app.CompileTimeConstants;
import com.ibm.uk.greenock.ayudame.app.Messages;
import com.ibm.uk.greenock.ayudame.display.DisplayPane;
import com.ibm.uk.greenock.ayudame.exceptions.ForthConClosedException;
import com.ibm.uk.greenock.ayudame.exceptions.ForthConIOException;
import com.ibm.uk.greenock.ayudame.exceptions.ForthException;
import com.ibm.uk.greenock.ayudame.protocol.forthv1.ForthConnection;
import com.ibm.uk.greenock.ayudame.protocol.forthv1.ForthGuidanceData;
import com.ibm.uk.greenock.ayudame.protocol.forthv1.ForthOpenURL;
import com.ibm.uk.greenock.ayudame.protocol.forthv1.ForthPacket;
import com.ibm.uk.greenock.ayudame.protocol.forthv1.ForthTool;
import com.ibm.uk.greenock.ayudame.recorder.EventRecorder;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.logging.Level;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;

public class RemoteViewPanel extends JPanel implements ControlListener {

    private DisplayPane displayPane = null;

    private int viewMode = 0;

    private boolean privateModeEnabled = false;

    protected ForthConnection forthConnection = null;

    private JButton transferClipboardButton = null;

    private JButton transferFileButton = null;

    private CustomToolBar buttonToolBar = null;

    private IconStore icons = IconStore.getInstance();

    private EventRecorder eventRecorder;

    /**
     * Returns the JButton object representing the file transfer control,
     * creating it on first use.
     * 
     * @return button for opening the "File Transfer Panel"
     */
    private JButton getTransferFileButton() {
        if (transferFileButton == null) {
            transferFileButton = new JButton();
            transferFileButton.setToolTipText(Messages.getString("RemoteViewPanel.FileTransferButtonTooltip")); //$NON-NLS-1$
            transferFileButton.getAccessibleContext().setAccessibleName(Messages.getString("RemoteViewPanel.FileTransferButtonAccessibleName")); //$NON-NLS-1$
            transferFileButton.getAccessibleContext().setAccessibleDescription(Messages.getString("RemoteViewPanel.FileTransferButtonAccessibleDesc")); //$NON-NLS-1$
            transferFileButton.setBorder(BorderFactory.createEmptyBorder());
            transferFileButton.setOpaque(false);
            transferFileButton.setIcon(icons.getIcon(27));
            transferFileButton.setDisabledIcon(icons.getIcon(26));
            transferFileButton.setPressedIcon(icons.getIcon(72));
            // The button starts disabled and shows the disabled icon until something enables it.
            transferFileButton.setEnabled(false);
            transferFileButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    JPopupMenu popup = getTransferFilePopup();
                    if (buttonToolBar.getOrientation() == SwingConstants.VERTICAL) {
                        // The popup opens to the right of the button on a vertical toolbar and
                        // just below it on a horizontal one. The offsets of 28 and 2 pixels are
                        // gaps for the toolbar layout.
                        popup.show(transferFileButton, transferFileButton.getWidth() + 28, 0);
                    } else {
                        popup.show(transferFileButton, 0, transferFileButton.getHeight() + 2);
                    }
                }
            });
            // The hover icon (71) and the normal icon (27) are swapped both on mouse enter and
            // exit and on focus gain and loss, so keyboard users see the same highlight as mouse
            // users.
            transferFileButton.addMouseListener(new MouseAdapter() {
                public void mouseEntered(MouseEvent e) {
                    transferFileButton.setIcon(icons.getIcon(71));
                }

                public void mouseExited(MouseEvent e) {
                    transferFileButton.setIcon(icons.getIcon(27));
                }
            });
            transferFileButton.addFocusListener(new FocusAdapter() {
                public void focusGained(FocusEvent e) {
                    transferFileButton.setIcon(icons.getIcon(71));
                }

                public void focusLost(FocusEvent e) {
                    transferFileButton.setIcon(icons.getIcon(27));
                }
            });
        }
        return transferFileButton;
    }

    /**
     * Returns the JButton object representing the Clipboard Transfer control,
     * creating it on first use.
     * 
     * @return button for opening the "Clipboard Transfer Panel"
     */
    private JButton getTransferClipboardButton() {
        if (transferClipboardButton == null) {
            transferClipboardButton = new JButton();
            transferClipboardButton.setToolTipText(Messages.getString("RemoteViewPanel.ClipboardButtonTooltip")); //$NON-NLS-1$
            transferClipboardButton.getAccessibleContext().setAccessibleName(Messages.getString("RemoteViewPanel.ClipboardButtonAccessibleName")); //$NON-NLS-1$
            transferClipboardButton.getAccessibleContext().setAccessibleDescription(Messages.getString("RemoteViewPanel.ClipboardButtonAccessibleDesc")); //$NON-NLS-1$
            transferClipboardButton.setBorder(BorderFactory.createEmptyBorder());
            transferClipboardButton.setOpaque(false);
            transferClipboardButton.setIcon(icons.getIcon(35));
            transferClipboardButton.setDisabledIcon(icons.getIcon(34));
            transferClipboardButton.setPressedIcon(icons.getIcon(70));
            transferClipboardButton.setEnabled(false);
            transferClipboardButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    JPopupMenu popup = getTransferClipboardPopup();
                    if (buttonToolBar.getOrientation() == SwingConstants.VERTICAL) {
                        // This uses a 26-pixel right offset, unlike the 28 pixels used for the
                        // file transfer popup.
                        popup.show(transferClipboardButton, transferClipboardButton.getWidth() + 26, 0);
                    } else {
                        popup.show(transferClipboardButton, 0, transferClipboardButton.getHeight() + 2);
                    }
                }
            });
            // This uses the same hover and focus icon swap as the file button, with icons 69 and
            // 35.
            transferClipboardButton.addMouseListener(new MouseAdapter() {
                public void mouseEntered(MouseEvent e) {
                    transferClipboardButton.setIcon(icons.getIcon(69));
                }

                public void mouseExited(MouseEvent e) {
                    transferClipboardButton.setIcon(icons.getIcon(35));
                }
            });
            transferClipboardButton.addFocusListener(new FocusAdapter() {
                public void focusGained(FocusEvent e) {
                    transferClipboardButton.setIcon(icons.getIcon(69));
                }

                public void focusLost(FocusEvent e) {
                    transferClipboardButton.setIcon(icons.getIcon(35));
                }
            });
        }
        return transferClipboardButton;
    }

    /**
     * Returns a popup menu containing miscellaneous actions for a remote
     * workstation. This menu allows items such as a "lock workstation" and
     * "secure attention" to be injected into the current connection.
     * 
     * @return a new popup menu with available remote actions
     */
    private JPopupMenu getActionPopup() {
        // A new menu is built on every call, so the capability bits, the private-mode text and the
        // tool list reflect the state at the moment the popup is requested.
        JPopupMenu actionPopup = new CustomPopupMenu(SwingConstants.VERTICAL);

        Color childColor = new Color(0, 204, 255);

        // Hidden empty first item, so that a stray click on the popup
        // triggers no action.
        JMenuItem mi = new JMenuItem(""); //$NON-NLS-1$
        actionPopup.add(mi);
        mi.setVisible(false);

        // Each optional item is shown only when its bit is set in the remote capability mask. For
        // example, a mask of 0x1006 offers lock workstation (2), Ctrl+Alt+Del (4) and open URL
        // (0x1000), but not privacy (0x4000).
        if (forthConnection != null && (forthConnection.getRemoteCaps() & 2) != 0) { // Lock workstation
            JMenuItem lockWsMi = new JMenuItem(Messages.getString("RemoteViewPanel.LockWorkstationMenuItem")); //$NON-NLS-1$
            lockWsMi.setOpaque(false);
            lockWsMi.getAccessibleContext().setAccessibleName(Messages.getString("RemoteViewPanel.LockWorkstationMenuItemAccessibleName")); //$NON-NLS-1$
            lockWsMi.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // The connection is checked again when the item is clicked, because it may
                    // have closed after the menu was built.
                    if (forthConnection != null && forthConnection.isConnected()) {
                        displayPane.requestFocusInWindow();
                        ForthPacket pack = new ForthPacket();
                        pack.setType(27);
                        try {
                            forthConnection.send(pack);
                        } catch (ForthConIOException ce) {
                            logger.log(Level.WARNING, Messages.getString("RemoteViewPanel.LogMsgErrorSendLockWorkstation"), ce); //$NON-NLS-1$
                        } catch (ForthConClosedException ce) {
                            logger.log(Level.WARNING, Messages.getString("RemoteViewPanel.LogMsgErrorSendLockWorkstationConnClosed"), ce); //$NON-NLS-1$
                        }
                        // The action is recorded whether or not the send succeeded, because the
                        // catch blocks above only log and then fall through.
                        eventRecorder.performAction(0, null);
                    }
                }
            });
            actionPopup.add(lockWsMi);
        }

        // The Privacy menu is only available if the provider has indicated
        // they support it
        if (forthConnection != null && (forthConnection.getRemoteCaps() & 0x4000) != 0) { // Private
            // mode.
            String privacyItemTxt = ""; //$NON-NLS-1$
            if (privateModeEnabled) {
                privacyItemTxt = Messages.getString("RemoteViewPanel.DisablePrivacyMenuItem"); //$NON-NLS-1$
            } else {
                privacyItemTxt = Messages.getString("RemoteViewPanel.EnablePrivacyMenuItem"); //$NON-NLS-1$
            }
            JMenuItem privacyMi = new JMenuItem(privacyItemTxt);
            privacyMi.setOpaque(false);
            privacyMi.getAccessibleContext().setAccessibleName(Messages.getString("RemoteViewPanel.PrivacyMenuItemAccesibleName")); //$NON-NLS-1$
            privacyMi.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    if (forthConnection != null && forthConnection.isConnected()) {
                        displayPane.requestFocusInWindow();
                        ForthPacket pack = new ForthPacket();
                        // The packet type is chosen from the current privateModeEnabled value: 37
                        // when private mode is on and 36 when it is off. The flag is not changed
                        // here, so the menu text and the packet type only change once something
                        // else updates privateModeEnabled.
                        if (privateModeEnabled) {
                            pack.setType(37);
                        } else {
                            pack.setType(36);
                        }
                        try {
                            forthConnection.send(pack);
                        } catch (ForthConIOException ce) {
                            logger.log(Level.WARNING, Messages.getString("RemoteViewPanel.LogMsgErrorSendPrivacy"), ce); //$NON-NLS-1$
                        } catch (ForthConClosedException ce) {
                            logger.log(Level.WARNING, Messages.getString("RemoteViewPanel.LogMsgErrorSendPrivacyConnClosed"), ce); //$NON-NLS-1$
                        }
                        // The recorded action mirrors the packet type: 2 goes with packet 37 and 1
                        // goes with packet 36.
                        eventRecorder.performAction(
                                (privateModeEnabled) ? 2 : 1, null);
                    }
                }
            });
            actionPopup.add(privacyMi);
        }

        if (forthConnection != null && (forthConnection.getRemoteCaps() & 4) != 0) { // CAD
            JMenuItem cadMi = new JMenuItem(Messages.getString("RemoteViewPanel.CADInjectMenuItem")); //$NON-NLS-1$
            cadMi.setOpaque(false);
            cadMi.getAccessibleContext().setAccessibleName(Messages.getString("RemoteViewPanel.CADInjectMenuItemAccessibleName")); //$NON-NLS-1$
            cadMi.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    if (forthConnection != null && forthConnection.isConnected()) {
                        displayPane.requestFocusInWindow();
                        ForthPacket pack = new ForthPacket();
                        pack.setKeyCtrlAltDel();
                        try {
                            forthConnection.send(pack);
                        } catch (ForthConIOException ce) {
                            logger.log(Level.WARNING, Messages.getString("RemoteViewPanel.LogMsgErrorSendCAD"), ce); //$NON-NLS-1$
                        } catch (ForthConClosedException ce) {
                            logger.log(Level.WARNING, Messages.getString("RemoteViewPanel.LogMsgErrorSendCADConnClosed"), ce); //$NON-NLS-1$
                        }
                        eventRecorder.performAction(3, null);
                    }
                }
            });
            actionPopup.add(cadMi);
        }

        JMenuItem alt_f4Mi = new JMenuItem(Messages.getString("RemoteViewPanel.AF4InjectMenuItem")); //$NON-NLS-1$
        alt_f4Mi.setOpaque(false);
        alt_f4Mi.getAccessibleContext().setAccessibleName(Messages.getString("RemoteViewPanel.AF4InjectMenuItemAccessibleName")); //$NON-NLS-1$
        alt_f4Mi.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // For this item and Alt+Tab, focus goes back to the display even when there is no
                // live connection. The items above only move focus when they send something.
                displayPane.requestFocusInWindow();
                if (forthConnection != null && forthConnection.isConnected()) {
                    ForthPacket pack = new ForthPacket();
                    pack.setKeyAltF4();
                    try {
                        forthConnection.send(pack);
                    } catch (ForthConIOException ce) {
                        logger.log(Level.WARNING, Messages.getString("RemoteViewPanel.LogMsgErrorSendAF4"), ce); //$NON-NLS-1$
                    } catch (ForthConClosedException ce) {
                        logger.log(Level.WARNING, Messages.getString("RemoteViewPanel.LogMsgErrorSendAF4ConnClosed"), ce); //$NON-NLS-1$
                    }
                    eventRecorder.performAction(4, null);
                }
            }
        });
        actionPopup.add(alt_f4Mi);

        JMenuItem alt_tabMi = new JMenuItem(Messages.getString("RemoteViewPanel.ATabInjectMenuItem")); //$NON-NLS-1$
        alt_tabMi.setOpaque(false);
        // The accessible name reuses the visible menu text key, unlike the other items, which have
        // their own accessible-name keys.
        alt_tabMi.getAccessibleContext().setAccessibleName(Messages.getString("RemoteViewPanel.ATabInjectMenuItem")); //$NON-NLS-1$
        alt_tabMi.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                displayPane.requestFocusInWindow();
                if (forthConnection != null && forthConnection.isConnected()) {
                    ForthPacket pack = new ForthPacket();
                    pack.setKeyAltTab();
                    try {
                        forthConnection.send(pack);
                    } catch (ForthConIOException ce) {
                        logger.log(Level.WARNING, Messages.getString("RemoteViewPanel.LogMsgErrorSendATab"), ce); //$NON-NLS-1$
                    } catch (ForthConClosedException ce) {
                        logger.log(Level.WARNING, Messages.getString("RemoteViewPanel.LogMsgErrorSendATabConnClosed"), ce); //$NON-NLS-1$
                    }
                    eventRecorder.performAction(5, null);
                }
            }
        });
        actionPopup.add(alt_tabMi);

        // New URL open request
        if (forthConnection != null && (forthConnection.getRemoteCaps() & 0x1000) != 0) {
            JMenuItem openUrlMi = new JMenuItem(Messages.getString("RemoteViewPanel.OpenURLMenuItem")); //$NON-NLS-1$
            openUrlMi.setOpaque(false);
            openUrlMi.getAccessibleContext().setAccessibleName(Messages.getString("RemoteViewPanel.OpenURLMenuItemAccessibleName")); //$NON-NLS-1$
            openUrlMi.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    displayPane.requestFocusInWindow();
                    if (forthConnection != null && forthConnection.isConnected()) {
                        // If the user cancels, the dialog returns null, and that null is still put
                        // into the packet and recorded.
                        String urlStr = JOptionPane.showInputDialog(RemoteViewPanel.this, Messages.getString("RemoteViewPanel.OpenURLDialogTitle")); //$NON-NLS-1$
                        // The URL syntax is not checked on the client side.
                        ForthPacket pack = new ForthPacket();
                        ForthOpenURL open = new ForthOpenURL();
                        open.setUrl(urlStr);
                        pack.setOpenURL(open);
                        try {
                            forthConnection.send(pack);
                        } catch (ForthConIOException ce) {
                            logger.log(Level.WARNING, Messages.getString("RemoteViewPanel.LogMsgErrorSendOpenURL"), ce); //$NON-NLS-1$
                        } catch (ForthConClosedException ce) {
                            logger.log(Level.WARNING, Messages.getString("RemoteViewPanel.LogMsgErrorSendOpenURLConnClosed"), ce); //$NON-NLS-1$
                        }
                        eventRecorder.performAction(6, urlStr);
                    }
                }
            });
            actionPopup.add(openUrlMi);
        }

        actionPopup.addSeparator();
        // Unlike the capability checks above, these two calls dereference forthConnection with no
        // null test, so this method must only be called once a connection has been assigned.
        ForthTool[] toolList = forthConnection.getToolList();
        int toolCount = forthConnection.getToolCount();
        JMenuItem[] toolsMi = new JMenuItem[toolCount];
        // The loop is bounded by getToolCount() rather than toolList.length, so the tool list is
        // assumed to hold at least toolCount entries. A count of zero leaves only the separator
        // after the fixed items.
        for (int i = 0; i < toolCount; i++) {
            // The id and description are copied into final locals so each anonymous listener
            // captures the values for its own tool, not the loop index.
            final byte toolId = toolList[i].getId();
            final String toolDesc = toolList[i].getDescription();
            toolsMi[i] = new JMenuItem(toolDesc);
            toolsMi[i].setOpaque(false);
            toolsMi[i].getAccessibleContext().setAccessibleName(toolDesc);
            toolsMi[i].addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    if (forthConnection != null && forthConnection.isConnected()) {
                        displayPane.requestFocusInWindow();
                        ForthPacket pack = new ForthPacket();
                        pack.setRunTool(toolId);
                        try {
                            forthConnection.send(pack);
                        } catch (ForthConIOException ce) {
                            // Single quotes are doubled before the text is used as a pattern,
                            // because the formatter treats a lone quote as the start of quoted
                            // literal text. Without this, any apostrophe in the translated message
                            // would swallow the {0} placeholder.
                            String msg = Messages.getString("RemoteViewPanel.LogMsgErrorSendAction").replaceAll("'", "''"); //$NON-NLS-1$ //$NON-NLS-2$
                            Object[] msgArgs = { toolDesc };
                            // The formatter is shared: its pattern is replaced here and used
                            // straight away, so the pattern and the format call must stay
                            // together.
                            Messages.getFormatter().applyPattern(msg);
                            logger.log(Level.WARNING, Messages.getFormatter().format(msgArgs), ce);
                        } catch (ForthConClosedException ce) {
                            String msg = Messages.getString("RemoteViewPanel.LogMsgErrorSendActionClosed").replaceAll("'", "''"); //$NON-NLS-1$ //$NON-NLS-2$
                            Object[] msgArgs = { toolDesc };
                            Messages.getFormatter().applyPattern(msg);
                            logger.log(Level.WARNING, Messages.getFormatter().format(msgArgs), ce);
                        }
                        // The tool id is recorded as its decimal string. For example, id 5 is
                        // recorded as "5". A byte above 127 is negative in Java, so it is recorded
                        // with a minus sign.
                        eventRecorder.performAction(7, String.valueOf(toolId));
                    }
                }
            });
            actionPopup.add(toolsMi[i]);
        }

        return actionPopup;
    }

    /**
     * Returns a popup menu containing guidance <em>view</em> actions for a
     * remote view. This will allow the user to switch between a variety of
     * different remote pointer modes (Drawing, guidance, and highlight).
     * 
     * @return a new popup menu with available remote view actions
     */
    private JPopupMenu getGuidancePopup() {

        // As with the action popup, a fresh menu is built on each call.
        JPopupMenu guidancePopup = new CustomPopupMenu(SwingConstants.VERTICAL);

        Color childColor = new Color(0, 204, 255);

        // Hidden empty first item, so that a stray click on the popup
        // triggers no action.
        JMenuItem mi = new JMenuItem(""); //$NON-NLS-1$
        guidancePopup.add(mi);
        mi.setVisible(false);

        JMenuItem sendGuidanceMi = new JMenuItem(Messages.getString("RemoteViewPanel.GuidanceMenuItem")); //$NON-NLS-1$
        sendGuidanceMi.setOpaque(false);
        sendGuidanceMi.getAccessibleContext().setAccessibleName(Messages.getString("RemoteViewPanel.GuidanceMenuItemAccessibleName")); //$NON-NLS-1$
        sendGuidanceMi.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                displayPane.requestFocusInWindow();
                if (forthConnection != null && forthConnection.isConnected()) {
                    // The cursor and viewMode are set together and use the same number: 1 is
                    // guidance, 2 is drawing and 3 is highlight. Nothing changes when the panel is
                    // not connected.
                    setCursor(1);
                    viewMode = 1;
                }
            }
        });
        guidancePopup.add(sendGuidanceMi);

        JMenuItem drawingMi = new JMenuItem(Messages.getString("RemoteViewPanel.DrawingMenuItem")); //$NON-NLS-1$
        drawingMi.setOpaque(false);
        drawingMi.getAccessibleContext().setAccessibleName(Messages.getString("RemoteViewPanel.DrawingMenuItemAccessibleName")); //$NON-NLS-1$
        drawingMi.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                displayPane.requestFocusInWindow();
                if (forthConnection != null && forthConnection.isConnected()) {
                    setCursor(2);
                    viewMode = 2;
                }
            }
        });
        guidancePopup.add(drawingMi);

        JMenuItem highlightMi = new JMenuItem(Messages.getString("RemoteViewPanel.HighlightMenuItem")); //$NON-NLS-1$
        highlightMi.setOpaque(false);
        highlightMi.getAccessibleContext().setAccessibleName(Messages.getString("RemoteViewPanel.HighlightMenuItemAccessibleName")); //$NON-NLS-1$
        highlightMi.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                displayPane.requestFocusInWindow();
                if (forthConnection != null && forthConnection.isConnected()) {
                    setCursor(3);
                    viewMode = 3;
                }
            }
        });
        guidancePopup.add(highlightMi);

        JMenuItem clearInstructionsMi = new JMenuItem(Messages.getString("RemoteViewPanel.ClearInstructionsMenuItem")); //$NON-NLS-1$
        clearInstructionsMi.setOpaque(false);
        clearInstructionsMi.getAccessibleContext().setAccessibleName(Messages.getString("RemoteViewPanel.ClearInstructionsMenuItemAccessibleName")); //$NON-NLS-1$
        clearInstructionsMi.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                displayPane.requestFocusInWindow();
                if (forthConnection != null && forthConnection.isConnected()) {
                    ForthGuidanceData forthGuidanceData = new ForthGuidanceData();
                    // Action word 9 is the value this panel sends to clear instructions.
                    forthGuidanceData.setActionWord(9);
                    ForthPacket pack = new ForthPacket();
                    pack.setGuidanceAction(forthGuidanceData);
                    try {
                        forthConnection.send(pack);
                    } catch (ForthException ex) {
                        logger.log(Level.SEVERE,
                                new StringBuffer().append(Messages.getString("RemoteViewPanel.LogMsgErrorSendGuidance")).append(ex).toString()); //$NON-NLS-1$
                        JOptionPane.showMessageDialog(RemoteViewPanel.this,
                                Messages.getString("RemoteViewPanel.MsgDialogErrorSendingPacket"), //$NON-NLS-1$
                                CompileTimeConstants.getAppName(), JOptionPane.ERROR_MESSAGE);
                        disconnect();
                    }
                }
            }
        });
        guidancePopup.add(clearInstructionsMi);
        return guidancePopup;
    }

}
