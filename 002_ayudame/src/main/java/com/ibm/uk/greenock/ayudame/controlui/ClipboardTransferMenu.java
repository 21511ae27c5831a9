/*
 * Builds a popup menu with up to two items: one calls SessionModel's sendClipboardContents, the
 * other its pullClipboardContents. The two flags choose which items appear and must be set before
 * buildMenu runs. Each buildMenu call creates a new menu, so later flag changes show only after
 * the next build. getClipboardMenu returns null until buildMenu has been called once.
 */
package com.ibm.uk.greenock.ayudame.controlui;

import com.ibm.uk.greenock.ayudame.app.Messages;
import com.ibm.uk.greenock.ayudame.app.SessionModel;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * The ClipboardTransferMenu class builds the popup menu that allows the user to selectively
 * transfer the clipboard.
 *
 */
public final class ClipboardTransferMenu {

    private JPopupMenu clipboardMenu;
    private JMenuItem sendClipboardMenuItem;
    private JMenuItem pullClipboardMenuItem;

    /**
     * Both items are included by default.
     */
    private boolean sendClipboardEnabled = true;
    private boolean pullClipboardEnabled = true;

    static String copyright() {
        return "\n\nCopyright Example Corp. 2007,2009.\n\n";
    }

    /**
     * Returns the menu created by the last call to buildMenu().
     */
    public JPopupMenu getClipboardMenu() {
        return clipboardMenu;
    }

    /**
     * This method builds the JPopupMenu according to the configuration options that have been set
     * on this class.
     */
    public void buildMenu() {
        // A fresh menu on every call. Menus returned by earlier calls stay as they were built.
        clipboardMenu = new JPopupMenu();

        // With both flags false, the menu is built but holds no items.
        if (sendClipboardEnabled) {
            sendClipboardMenuItem = new JMenuItem(Messages.getString("RemoteViewPanel.SendClipboardMenuItem"));
            sendClipboardMenuItem.setOpaque(false);
            sendClipboardMenuItem.getAccessibleContext().setAccessibleName(
                    Messages.getString("RemoteViewPanel.SendClipboardMenuItemAccessibleName"));
            sendClipboardMenuItem.addActionListener(new java.awt.event.ActionListener() {

                public void actionPerformed(java.awt.event.ActionEvent evt) {
                    // The menu item only triggers the transfer. What is sent, and any failure, is
                    // handled inside SessionModel.
                    SessionModel.INSTANCE.sendClipboardContents();
                }
            });
            clipboardMenu.add(sendClipboardMenuItem);
        }
        if (pullClipboardEnabled) {
            pullClipboardMenuItem = new JMenuItem(Messages.getString("RemoteViewPanel.PullClipboardMenuItem"));
            pullClipboardMenuItem.setOpaque(false);
            pullClipboardMenuItem.getAccessibleContext().setAccessibleName(
                    Messages.getString("RemoteViewPanel.PullClipboardMenuItemAccessibleName"));
            pullClipboardMenuItem.addActionListener(new java.awt.event.ActionListener() {

                public void actionPerformed(java.awt.event.ActionEvent evt) {
                    SessionModel.INSTANCE.pullClipboardContents();
                }
            });
            clipboardMenu.add(pullClipboardMenuItem);
        }

    }

    // Configuration Methods

    public void setPullClipboardEnabled(boolean pullClipboardEnabled) {
        // Takes effect on the next buildMenu call, not on a menu already built.
        this.pullClipboardEnabled = pullClipboardEnabled;
    }

    public void setSendClipboardEnabled(boolean sendClipboardEnabled) {
        this.sendClipboardEnabled = sendClipboardEnabled;
    }
}
