package com.ibm.uk.greenock.ayudame.gui;

import com.ibm.uk.greenock.ayudame.app.CompileTimeConstants;
import com.ibm.uk.greenock.ayudame.app.Messages;
import com.ibm.uk.greenock.ayudame.app.Preferences;
import com.ibm.uk.greenock.ayudame.app.SessionController;
import com.ibm.uk.greenock.ayudame.display.DisplayPane;
import com.ibm.uk.greenock.ayudame.exceptions.ForthException;
import com.ibm.uk.greenock.ayudame.input.KeyInputListener;
import com.ibm.uk.greenock.ayudame.input.MouseInputListener;
import com.ibm.uk.greenock.ayudame.lib.BrowserLaunch;
import com.ibm.uk.greenock.ayudame.protocol.forthv1.ForthConnection;
import com.ibm.uk.greenock.ayudame.protocol.forthv1.ForthGuidanceData;
import com.ibm.uk.greenock.ayudame.protocol.forthv1.ForthPacket;
import com.ibm.uk.greenock.ayudame.recorder.EventRecorder;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Level;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

/**
 * Panel that shows the remote display and hosts the Help and Tools menus, the connection status
 * button and session-control callbacks. Most menu actions only act while forthConnection exists
 * and is connected, and each returns keyboard focus to the display pane afterwards.
 */
public class RemoteViewPanel extends JPanel implements ControlListener {

    /**
     * Reference to the image display canvas.
     */
    private DisplayPane displayPane = null;

    /**
     * Reference to chat panel.
     */
    private ChatPanel chatPanel = null;

    /**
     * Flag to define which tool user is using.
     */
    private int viewMode = 0;

    /**
     * Enable/Disable input events
     */
    private boolean inputEvents = false;

    private boolean privateModeEnabled = false;

    /**
     * Reference to the mouse input listener for the display
     */
    private MouseInputListener mouseInputListener = null;

    /**
     * Reference to the key input listener for the display
     */
    private KeyInputListener keyInputListener = null;

    /**
     * Reference to new Forth Connection Interface
     */
    protected ForthConnection forthConnection = null;

    /**
     * Buttons on the button panel.
     */
    private JButton openButton = null;

    /**
     * File chooser for saving screenshots.
     */
    JFileChooser fileChooser = new JFileChooser();

    /**
     * Dialog for managing collaboration sessions.
     */
    private CollaborationDialog collabDialog = null;

    /**
     * Reference to Icon Store.
     */
    private IconStore icons = IconStore.getInstance();

    private SessionController controller = null;

    private HelpAdaptor help;

    private byte currentSessionMode;
    
    /**
     * Reference to the quick text box.
     */
    private boolean inputBoxEnabled = false;
    private QuickTextInputBox inputBox = null;
    private JMenuItem inputBoxTool = null;

    /**
     * Records user actions such as screen captures and acceleration changes.
     */
    private EventRecorder eventRecorder;
    
    /**
     * Builds the 'Help' popup menu.
     */
    private JPopupMenu getHelpPopup() {

        // An invisible, empty item is added before any visible entry, so it always takes the first
        // slot of the popup.
        JPopupMenu popupMenu = new CustomPopupMenu(1);
        JMenuItem fillMenuItem = new JMenuItem(""); //$NON-NLS-1$
        popupMenu.add(fillMenuItem);
        fillMenuItem.setVisible(false);

        Color highLight = new Color(242, 101, 33);

        // Help
        JMenuItem helpMenuItem = new JMenuItem(Messages.getString("RemoteViewPanel.HelpMenuItem")); //$NON-NLS-1$
        helpMenuItem.setOpaque(false);
        helpMenuItem.getAccessibleContext()
                .setAccessibleName(Messages.getString("RemoteViewPanel.HelpMenuItemAccessibleName")); //$NON-NLS-1$
        helpMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                displayPane.requestFocusInWindow();
                boolean showOK = help.showHelp();
                if (!showOK) {
                    JOptionPane.showMessageDialog(RemoteViewPanel.this, Messages
                            .getString("RemoteViewPanel.MsgDialogErrorShowingHelp"), //$NON-NLS-1$
                            CompileTimeConstants.getAppName(), JOptionPane.ERROR_MESSAGE);
                }
            }
        });
        popupMenu.add(helpMenuItem);

        // About
        JMenuItem aboutMenuItem = new JMenuItem(Messages.getString("RemoteViewPanel.AboutMenuItem")); //$NON-NLS-1$
        aboutMenuItem.setOpaque(false);
        aboutMenuItem.getAccessibleContext().setAccessibleName(
                Messages.getString("RemoteViewPanel.AboutMenuItemAccessibleName")); //$NON-NLS-1$
        aboutMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {

                new SplashScreen(icons.getIcon(3), null, JOptionPane
                        .getFrameForComponent(RemoteViewPanel.this), true);

                displayPane.setFocusable(true);
                displayPane.requestFocusInWindow();
            }
        });
        popupMenu.add(aboutMenuItem);

        if (CompileTimeConstants.FEATURE_GET_SUPPORT_LINK) {
            JMenuItem getSupportMenuItem = new JMenuItem(Messages.getString("RemoteViewPanel.GetSupportMenuItem")); //$NON-NLS-1$
            getSupportMenuItem.setOpaque(false);
            getSupportMenuItem.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    if (!BrowserLaunch.openWeb(Preferences.INSTANCE.getBugReportingURL())) {
                        JOptionPane.showMessageDialog(RemoteViewPanel.this, Messages
                                .getString("RemoteViewPanel.MsgDialogErrorOpenBrowser") //$NON-NLS-1$
                                + Preferences.INSTANCE.getBugReportingURL());
                    }

                    displayPane.requestFocusInWindow();
                }
            });
            popupMenu.add(getSupportMenuItem);
        }
        return popupMenu;
    }

    /**
     * Builds the 'Tools' popup menu.
     */
    private JPopupMenu getToolsPopup() {

        JPopupMenu popupMenu = new CustomPopupMenu(1);

        final Color highLight = new Color(242, 101, 33);

        JMenuItem fillMenuItem = new JMenuItem(""); //$NON-NLS-1$
        popupMenu.add(fillMenuItem);
        fillMenuItem.setVisible(false);

        // Egatherer
        if (CompileTimeConstants.FEATURE_EGATHERER) {
            JMenuItem egathererMenuItem = new JCheckBoxMenuItem(Messages
                    .getString("RemoteViewPanel.RunEgathererMenuItem")); //$NON-NLS-1$
            egathererMenuItem.setOpaque(false);
            egathererMenuItem.getAccessibleContext().setAccessibleName(
                    Messages.getString("RemoteViewPanel.RunEgathererMenuItemAccessibleName")); //$NON-NLS-1$
            egathererMenuItem.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    controller.runEgatherer();

                    displayPane.requestFocusInWindow();
                }
            });
            popupMenu.add(egathererMenuItem);
            popupMenu.addSeparator();
        }
        
        if (CompileTimeConstants.FEATURE_INPUT_BOX) {
            inputBoxTool = new JCheckBoxMenuItem(Messages.getString("RemoteViewPanel.QuickTextInputMenuItem"));
            inputBoxTool.setOpaque(false);
            ((JCheckBoxMenuItem)inputBoxTool).setSelected(inputBoxEnabled);
            inputBoxTool.getAccessibleContext().setAccessibleName(
                    Messages.getString("RemoteViewPanel.QuickTextInputMenuItemAccessibleName"));
            inputBoxTool.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    setInputBoxEnabled(!inputBoxEnabled);
                    displayPane.requestFocusInWindow();
                }
            });
            popupMenu.add(inputBoxTool);
        }

        // Drawing mode
        JMenuItem modeMenuItem = new JCheckBoxMenuItem(Messages.getString("RemoteViewPanel.DrawingToolMenuItem")); //$NON-NLS-1$
        modeMenuItem.setOpaque(false);
        ((JCheckBoxMenuItem) modeMenuItem).setSelected(viewMode == 2);
        modeMenuItem.getAccessibleContext().setAccessibleName(
                Messages.getString("RemoteViewPanel.DrawingToolMenuItemAccessiblename")); //$NON-NLS-1$
        modeMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {

                if ((forthConnection != null) && (forthConnection.isConnected())) {

                    // Picking the active mode again turns it off and returns to mode 0. Picking
                    // the other mode switches straight to it.
                    if (viewMode == 2) {
                        setCursor(0);
                        viewMode = 0;
                        setInput(false);
                        inputEvents = false;
                    } else {
                        setCursor(2);
                        viewMode = 2;
                        // Input is switched off and then back on, so entering a mode always passes
                        // through the disabled state before input is set up for the new cursor.
                        // The switch is taken only while connected. Otherwise the mode stays as it
                        // was and only focus is restored.
                        setInput(false);
                        setInput(true);
                        inputEvents = false;
                    }
                }

                displayPane.requestFocusInWindow();
            }
        });
        popupMenu.add(modeMenuItem);

        // Highlight mode
        modeMenuItem = new JCheckBoxMenuItem(Messages.getString("RemoteViewPanel.HighlightToolMenuItem")); //$NON-NLS-1$
        modeMenuItem.setOpaque(false);
        ((JCheckBoxMenuItem) modeMenuItem).setSelected(viewMode == 3);
        modeMenuItem.getAccessibleContext().setAccessibleName(
                Messages.getString("RemoteViewPanel.HighlightToolMenuItemAccessibleName")); //$NON-NLS-1$
        modeMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {

                if ((forthConnection != null) && (forthConnection.isConnected())) {

                    if (viewMode == 3) {
                        setCursor(0);
                        viewMode = 0;
                        setInput(false);
                        inputEvents = false;
                    } else {
                        setCursor(3);
                        viewMode = 3;
                        setInput(false);
                        setInput(true);
                        inputEvents = false;
                    }
                }

                displayPane.requestFocusInWindow();
            }
        });
        popupMenu.add(modeMenuItem);

        // Clear instructions
        modeMenuItem = new JMenuItem(Messages.getString("RemoteViewPanel.ClearInstructionsMenuItem")); //$NON-NLS-1$
        modeMenuItem.setOpaque(false);
        modeMenuItem.getAccessibleContext().setAccessibleName(
                Messages.getString("RemoteViewPanel.ClearInstructionsMenuItemAccessibleName")); //$NON-NLS-1$
        modeMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {

                if ((forthConnection != null) && (forthConnection.isConnected())) {

                    ForthGuidanceData guidancePacket = new ForthGuidanceData();
                    guidancePacket.setActionWord(9);

                    ForthPacket packet = new ForthPacket();
                    packet.setGuidanceAction(guidancePacket);

                    try {
                        forthConnection.send(packet);
                    }
                    catch (ForthException ex) {
                        logger.log(Level.SEVERE, Messages.getString("RemoteViewPanel.LogMsgErrorSendGuiddance"), ex); //$NON-NLS-1$
                        JOptionPane.showMessageDialog(RemoteViewPanel.this, Messages
                                .getString("RemoteViewPanel.MsgDialogErrosendGuidancePacket"), //$NON-NLS-1$
                                CompileTimeConstants.getAppName(), JOptionPane.ERROR_MESSAGE);
                        // A failed send is logged, reported to the user, and then ends the session
                        // through disconnect().
                        disconnect();
                    }

                }

                displayPane.requestFocusInWindow();
            }
        });
        popupMenu.add(modeMenuItem);

        // Capture screenshot
        popupMenu.addSeparator();
        JMenuItem screenshotMenuItem = new JMenuItem(Messages.getString("RemoteViewPanel.CaptureScreenMenuItem")); //$NON-NLS-1$
        screenshotMenuItem.setOpaque(false);
        screenshotMenuItem.getAccessibleContext().setAccessibleName(
                Messages.getString("RemoteViewPanel.CaptureScreenMenuItemAccessibleName")); //$NON-NLS-1$
        screenshotMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                displayPane.requestFocusInWindow();
                // The capture and the save dialog run on a separate thread, so the click handler
                // returns at once. The image is taken before the dialog opens, so it shows the
                // screen at the moment of the click.
                new Thread() {
                    public void run() {
                        BufferedImage image = displayPane.saveScreenshot();
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss"); //$NON-NLS-1$
                        try {
                            // The suggested name joins the remote user, the remote address and a
                            // local timestamp with underscores and ends in .jpg. For example, user
                            // "bob" at "host1" becomes "bob_host1_yyyyMMdd_HHmmss.jpg".
                            String fileName = forthConnection.getRemoteUser() + "_" + forthConnection.getRemoteAddress()
                                    + "_" + sdf.format(new Date()) + ".jpg"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                            File file = new File(fileName);
                            fileChooser.setSelectedFile(file);
                            fileChooser.setDialogTitle(Messages.getString("RemoteViewPanel.CaptureScreenDialogTitle")); //$NON-NLS-1$
                            fileChooser.setApproveButtonText(Messages.getString("RemoteViewPanel.SaveButton")); //$NON-NLS-1$
                            int fileChooserResponse = fileChooser.showSaveDialog(RemoteViewPanel.this);
                            // The image is written only when the user approves the dialog.
                            // Cancelling writes nothing.
                            if (fileChooserResponse == JFileChooser.APPROVE_OPTION) {
                                ImageIO.write(image, "jpg", fileChooser.getSelectedFile()); //$NON-NLS-1$
                            }
                            eventRecorder.toolsScreenCapture(fileChooser.getSelectedFile().getPath()
                                    + fileChooser.getSelectedFile().getName());
                        }
                        catch (IOException e) {
                            JOptionPane.showMessageDialog(null, Messages.getString("RemoteViewPanel.MsgDialogErrorScreenshot"), //$NON-NLS-1$
                                    Messages.getString("RemoteViewPanel.ErrorScreenshotDialogTitle"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
                        }
                    }
                }.start();
            }
        });

        popupMenu.add(screenshotMenuItem);

        popupMenu.addSeparator();

        // Optimal video
        JMenuItem accelerateEnableMenuItem = new JMenuItem(Messages.getString("RemoteViewPanel.OptimalVideoMenuItem")); //$NON-NLS-1$
        accelerateEnableMenuItem.setOpaque(false);
        accelerateEnableMenuItem.getAccessibleContext().setAccessibleName(
                Messages.getString("RemoteViewPanel.OptimalVideoMenuItemAccessibleName")); //$NON-NLS-1$
        accelerateEnableMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {

                if ((forthConnection != null) && (forthConnection.isConnected())) {
                    ForthPacket packet = new ForthPacket();
                    packet.setType(77);

                    try {
                        forthConnection.send(packet);
                    }
                    catch (ForthException ex) {
                        logger.log(Level.SEVERE, Messages
                                .getString("RemoteViewPanel.LogMsgErrorSendingAccelPacket"), ex); //$NON-NLS-1$
                        JOptionPane.showMessageDialog(RemoteViewPanel.this, Messages
                                .getString("RemoteViewPanel.MsgDialogErrorSendingAccelPacket"), //$NON-NLS-1$
                                CompileTimeConstants.getAppName(), JOptionPane.ERROR_MESSAGE);
                        disconnect();
                    }

                    // Focus and the recorder entry happen only while connected, even when the send
                    // above failed and disconnected.
                    displayPane.requestFocusInWindow();
                    eventRecorder.accelerationDisabled();
                }
            }
        });

        popupMenu.add(accelerateEnableMenuItem);

        // Restore video
        JMenuItem accelerateDisableMenuItem = new JMenuItem(Messages.getString("RemoteViewPanel.RestoreVideoMenuItem")); //$NON-NLS-1$
        accelerateDisableMenuItem.setOpaque(false);
        accelerateDisableMenuItem.getAccessibleContext().setAccessibleName(
                Messages.getString("RemoteViewPanel.RestoreVideoMenuItemAccessibleName")); //$NON-NLS-1$
        accelerateDisableMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {

                if ((forthConnection != null) && (forthConnection.isConnected())) {
                    ForthPacket packet = new ForthPacket();
                    packet.setType(78);

                    try {
                        forthConnection.send(packet);
                    }
                    catch (ForthException ex) {
                        logger.log(Level.SEVERE, Messages
                                .getString("RemoteViewPanel.LogMsgErrorSendingAccelPacket"), ex); //$NON-NLS-1$
                        JOptionPane.showMessageDialog(RemoteViewPanel.this, Messages
                                .getString("RemoteViewPanel.MsgDialogErrorSendingAccelPacket"), //$NON-NLS-1$
                                CompileTimeConstants.getAppName(), JOptionPane.ERROR_MESSAGE);
                        disconnect();
                    }

                    displayPane.requestFocusInWindow();
                    eventRecorder.accelerationEnabled();
                }
            }
        });
        popupMenu.add(accelerateDisableMenuItem);

        return popupMenu;
    }

    public void setControlGranted() {
        // Clearing the requesting flag before setting in-control ensures the panel never shows
        // both states at once. The view is then rebuilt for the current session mode.
        this.controller.setStateRequestingControl(false);
        this.controller.setInControl(true);
        setViewMode(currentSessionMode);
    }

    public void setControlRevoked() {
        // A revoke that arrives while a request is still pending means the request was denied. The
        // user is told, and the in-control state is left unchanged. Otherwise control is actually
        // lost, and the view is reset.
        if (controller.isStateRequestingControl()) {
            showInfoMessage(Messages.getString("RemoteViewPanel.MsgDialogCollabSessionControlDenied")); //$NON-NLS-1$
            this.controller.setStateRequestingControl(false);
        } else {
            this.controller.setInControl(false);
            setViewMode(currentSessionMode);
        }
    }

    public SessionController getController() {
        return this.controller;
    }
    
    /**
     * Sets the ping status for the Remote View panel
     * 
     * @param ping
     *            Current ping time
     */
    public void setPingStatus(int ping) {

        // Three bands on the same ping value: under 1000 is good, 1000 to 1999 is medium, and 2000
        // or more is bad. Each band has one icon for secure connections and another for plain
        // ones. The tooltip pattern is applied to the shared formatter right before formatting.
        if (ping < 1000) {
            if (this.forthConnection.isSecure()) {
                this.openButton.setIcon(icons.getIcon(11));
            } else {
                openButton.setIcon(icons.getIcon(7));
            }
            // MessageFormat treats a single quote as the start of quoted text, so a translated
            // apostrophe would stop {0} from being replaced. Doubling it keeps the apostrophe
            // literal: "it''s {0} ms" formats as "it's 250 ms".
            String message = Messages.getString("RemoteViewPanel.TooltipGoodResponse").replaceAll("'", "''"); //$NON-NLS-1$ //$NON-NLS-2$
            Object[] args = { new Integer(ping) };
            // The formatter is shared, so applyPattern and format must stay next to each other.
            // Any code between them could run with another caller's pattern.
            Messages.getFormatter().applyPattern(message);
            openButton.setToolTipText(Messages.getFormatter().format(args));
        } else if (ping < 2000) {
            if (this.forthConnection.isSecure()) {
                this.openButton.setIcon(icons.getIcon(12));
            } else {
                openButton.setIcon(icons.getIcon(8));
            }

            String message = Messages.getString("RemoteViewPanel.TooltipMediumResponse").replaceAll("'", "''"); //$NON-NLS-1$ //$NON-NLS-2$
            Object[] args = { new Integer(ping) };
            Messages.getFormatter().applyPattern(message);
            openButton.setToolTipText(Messages.getFormatter().format(args));
        } else {
            if (this.forthConnection.isSecure()) {
                this.openButton.setIcon(icons.getIcon(10));
            } else {
                this.openButton.setIcon(icons.getIcon(6));
            }
            String message = Messages.getString("RemoteViewPanel.TooltipBadResponse").replaceAll("'", "''"); //$NON-NLS-1$ //$NON-NLS-2$
            Object[] args = { new Integer(ping) };
            Messages.getFormatter().applyPattern(message);
            openButton.setToolTipText(Messages.getFormatter().format(args));
        }
    }

    public boolean isPrivateModeEnabled() {
        return privateModeEnabled;
    }

    public void setPrivateModeEnabled(boolean privateModeEnabled) {
        this.privateModeEnabled = privateModeEnabled;
    }

    public ChatPanel getChatPanel() {
        return chatPanel;
    }

    public DisplayPane getRemoteDisplay() {
        return this.displayPane;
    }

    public byte getCurrentSessionMode() {
        return currentSessionMode;
    }
    
    public void showCollaborationDialog() {
        if (collabDialog == null) {
            // The dialog is built once, on first use. The relay check and the invite feature flag
            // are captured only then, and later calls just show the same dialog again.
            boolean teamCollabEnabled = !this.forthConnection.isThroughConsoleRelay();
            boolean messageInvitesEnabled = CompileTimeConstants.FEATURE_COLLABORATION_INVITES;
            collabDialog = new CollaborationDialog(JOptionPane.getFrameForComponent(this), teamCollabEnabled, messageInvitesEnabled, controller);
        }

        collabDialog.setVisible(true);
    } 

    public boolean askCreateNewSession() {
        JOptionPane pane = new JOptionPane();
        String[] collabVals = {
                Messages.getString("RemoteViewPanel.CreateNewSessionButton"), Messages.getString("RemoteViewPanel.JoinSessionButton") }; //$NON-NLS-1$ //$NON-NLS-2$
        int collabResp = JOptionPane.showOptionDialog(JOptionPane.getFrameForComponent(RemoteViewPanel.this), Messages
                .getString("RemoteViewPanel.CreateOrJoinSessionOptionDialogText"), //$NON-NLS-1$
                CompileTimeConstants.getAppName(), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null,
                collabVals, collabVals[0]);
        
        // YES_OPTION corresponds to the first button, "create new session". Choosing join, or
        // closing the dialog, returns false.
        return (collabResp == JOptionPane.YES_OPTION);
    }
    
    public void setInputBoxEnabled(boolean enabled) {
        // The key listener may not exist yet. The flag is still stored, and the tools menu reads
        // it when it is built.
        if (keyInputListener != null) {
            keyInputListener.enableInputBox(enabled);
        }
        inputBoxEnabled = enabled;
    }
    
    public void displayTextInputBox(String title) {
        // When there is no mouse listener, the box is placed at 10,10. Otherwise it follows the
        // last pointer position.
        int x = 10, y = 10;
        if (inputBox == null) {
            // The input box is created once and bound to the connection that is current at that
            // time. Later calls reuse it.
            inputBox = new QuickTextInputBox(forthConnection);
        }
        if (mouseInputListener != null) {
            x = mouseInputListener.getX();
            y = mouseInputListener.getY();
        }
        // The box is shifted 20 pixels to the right of the anchor, so it does not sit under the
        // pointer. With no mouse listener it appears at 30,10.
        inputBox.display(displayPane, x + 20, y, title);
    }

}
