package com.ibm.uk.greenock.ayudame.gui;

import com.ibm.uk.greenock.ayudame.app.Messages;
import com.ibm.uk.greenock.ayudame.display.DisplayPane;
import com.ibm.uk.greenock.ayudame.exceptions.ForthConClosedException;
import com.ibm.uk.greenock.ayudame.exceptions.ForthConIOException;
import com.ibm.uk.greenock.ayudame.input.KeyInputListener;
import com.ibm.uk.greenock.ayudame.input.MouseInputListener;
import com.ibm.uk.greenock.ayudame.protocol.forthv1.ForthConnection;
import com.ibm.uk.greenock.ayudame.protocol.forthv1.ForthPacket;
import com.ibm.uk.greenock.ayudame.protocol.forthv1.ForthResolution;
import com.ibm.uk.greenock.ayudame.recorder.EventRecorder;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.logging.Level;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

/**
 * Creates a remote view panel for displaying and controlling the remote
 * desktop's activities.
 * 
 */
public class RemoteViewPanel extends JPanel implements ControlListener {
    /** Display area used to view the remote desktop. */
    private DisplayPane displayPane = null;

    /** Scrolling viewport wrapped around the display panel. */
    private JScrollPane remoteViewScroll = null;

    /** Mode the display pane should use (i.e. low or high depth). */
    private boolean lowDepth = true;

    /** Scaling mode the display pane should use. */
    private int scaling = 0;

    /** View mode of the display pane. */
    private int viewMode = 0;

    /** Whether the input events should be transmitted to the remote desktop. */
    private boolean inputEvents = false;

    /** Whether the input has been blocked. */
    private boolean inputBlocked = false;

    /** Listens for input events from the mouse. */
    private MouseInputListener mouseInputListener = null;

    /** Listens for input events from the keyboard. */
    private KeyInputListener keyInputListener = null;

    /** Connection used for sending packets. */
    protected ForthConnection forthConnection = null;

    /** Button used for toggling between low and high colour depth. */
    private JButton depthButton = null;

    /** Button used for toggling receiving input events. */
    private JButton inputButton = null;

    /** Button used for toggling the scroll functionality. */
    private JButton autoscrollButton = null;

    /**
     * Button used for filling the visible screen with the active remote desktop
     * area.
     */
    private JButton autoResizeButton = null;

    /** Button used for toggling the scaling functionality. */
    private JButton scaleButton = null;

    /** Button tool bar. */
    private CustomToolBar buttonToolBar = null;

    /** Store containing the required icons for buttons. */
    private IconStore icons = IconStore.getInstance();

    /** Whether the input box is enabled or not. */
    private boolean inputBoxEnabled = false;

    /** Used to record events associated with the session. */
    private EventRecorder eventRecorder = null;

    /**
     * Gets the Depth Button.
     */
    private JButton getDepthButton() {
        // Buttons are built lazily on first access and then reused, so listeners are attached only
        // once.
        if (this.depthButton == null) {
            this.depthButton = new JButton();
            this.depthButton
                    .setToolTipText(Messages
                            .getString("RemoteViewPanel.DepthButtonTooltip")); //$NON-NLS-1$
            this.depthButton.getAccessibleContext().setAccessibleName(Messages
                    .getString("RemoteViewPanel.DepthButtonAccessibleName")); //$NON-NLS-1$
            this.depthButton.getAccessibleContext()
                    .setAccessibleDescription(Messages.getString(
                            "RemoteViewPanel.DepthButtonAccessibleDesc")); //$NON-NLS-1$
            this.depthButton.setBorder(BorderFactory.createEmptyBorder());
            this.depthButton.setOpaque(false);
            this.depthButton.setIcon(this.icons
                    .getIcon(14));
            this.depthButton.setPressedIcon(this.icons
                    .getIcon(82));
            this.depthButton.setDisabledIcon(this.icons
                    .getIcon(100));
            this.depthButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Focus goes back to the display pane first so that keyboard forwarding
                    // continues after a toolbar click.
                    displayPane.requestFocusInWindow();

                    // The local flag and icons change even when there is no live connection, so
                    // the button always shows the depth that will be asked for next time. A
                    // resolution change is sent only when connected.
                    if (lowDepth) {
                        depthButton.setIcon(icons
                                .getIcon(13));
                        depthButton.setPressedIcon(icons
                                .getIcon(84));
                        lowDepth = false;

                        // Convert to 24-bit depth
                        if (forthConnection != null
                                && forthConnection.isConnected()) {
                            ForthPacket forthPacket = new ForthPacket();

                            // The request keeps the current remote resolution and changes only the
                            // colour depth, here to 24 bits per pixel.
                            forthPacket.setResolution(new ForthResolution(
                                    displayPane.getResX(), displayPane
                                            .getResY(), 24));

                            // A failed send is logged and nothing else happens, so the button may
                            // show a depth that the remote side never got.
                            try {
                                forthConnection.send(forthPacket);
                			} catch (ForthConIOException fcioe) {
        						logger.log(Level.WARNING, 
        								Messages.getString("RemoteViewPanel.LogMsgErrorSendResChangePacket"),
        								fcioe);
                			} catch (ForthConClosedException fccle) {
        						logger.log(Level.WARNING, 
        								Messages.getString("RemoteViewPanel.LogMsgErrorSendResChangePacket"),
        								fccle);
                			}
                        }
                    } else {
                        depthButton.setIcon(icons
                                .getIcon(14));
                        depthButton.setPressedIcon(icons
                                .getIcon(82));
                        lowDepth = true;

                        // Convert to 8-bit depth
                        if (forthConnection != null
                                && forthConnection.isConnected()) {
                            ForthPacket forthPacket = new ForthPacket();

                            // Same request as above, but asking for 8 bits per pixel.
                            forthPacket.setResolution(new ForthResolution(
                                    displayPane.getResX(), displayPane
                                            .getResY(), 8));

                            try {
                                forthConnection.send(forthPacket);
                            } catch (ForthConIOException fcioe) {
                                logger.log(Level.WARNING, 
                                		Messages.getString("RemoteViewPanel.LogMsgerrorSendResChangePacket"),
                                		fcioe);
                            } catch (ForthConClosedException fccle) {
                                logger.log(Level.WARNING, 
                                		Messages.getString("RemoteViewPanel.LogMsgErrorSendResChangePacket"),
                                		fccle);
                            }
                        }
                    }
                }
            });
            this.depthButton.addMouseListener(new MouseAdapter() {
                public void mouseEntered(MouseEvent e) {
                    // The hover and focus icons follow lowDepth, and the exit and lost-focus icons
                    // must match the resting icons set in the action listener, or the button will
                    // show the wrong state after the pointer leaves.
                    if (lowDepth) {
                        depthButton.setIcon(icons
                                .getIcon(81));
                    } else {
                        depthButton.setIcon(icons
                                .getIcon(83));
                    }
                }

                public void mouseExited(MouseEvent e) {
                    if (lowDepth) {
                        depthButton
                                .setIcon(icons.getIcon(14));
                    } else {
                        depthButton
                                .setIcon(icons.getIcon(13));
                    }
                }
            });
            this.depthButton.addFocusListener(new FocusAdapter() {
                public void focusGained(FocusEvent e) {
                    if (lowDepth) {
                        depthButton.setIcon(icons
                                .getIcon(81));
                    } else {
                        depthButton.setIcon(icons
                                .getIcon(83));
                    }
                }

                public void focusLost(FocusEvent e) {
                    if (lowDepth) {
                        depthButton
                                .setIcon(icons.getIcon(14));
                    } else {
                        depthButton
                                .setIcon(icons.getIcon(13));
                    }
                }
            });
        }

        return this.depthButton;
    }

    /**
     * Gets the Input Button.
     */
    private JButton getInputButton() {
        if (this.inputButton == null) {
            this.inputButton = new JButton();
            this.inputButton
                    .setToolTipText(Messages
                            .getString("RemoteViewPanel.InputButtonTooltip")); //$NON-NLS-1$
            this.inputButton.getAccessibleContext().setAccessibleName(Messages
                    .getString("RemoteViewPanel.InputButtonAccessibleName")); //$NON-NLS-1$
            this.inputButton.getAccessibleContext().setAccessibleDescription(Messages
                    .getString("RemoteViewPanel.InputButtonAccessibleDesc")); //$NON-NLS-1$
            this.inputButton.setBorder(BorderFactory.createEmptyBorder());
            this.inputButton.setOpaque(false);
            this.inputButton.setIcon(this.icons.getIcon(15));
            this.inputButton.setDisabledIcon(this.icons
                    .getIcon(99));
            this.inputButton.setPressedIcon(this.icons
                    .getIcon(86));
            // The input button starts disabled and has to be enabled elsewhere once a session
            // allows it.
            this.inputButton.setEnabled(false);
            this.inputButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    displayPane.requestFocusInWindow();

                    // Input can be toggled only when there is no connection or the session mode is
                    // 3; in any other session mode the button does nothing beyond moving focus
                    // back to the display.
                    if (forthConnection == null
                            || forthConnection.getSessionMode() == 3) {
                        toggleInput();
                    }
                }
            });
            this.inputButton.addMouseListener(new MouseAdapter() {
                public void mouseEntered(MouseEvent e) {
                    // The hover icon depends on both flags: enabled and blocked, enabled only, or
                    // disabled. These three branches must stay in step with the icons set in
                    // toggleInput.
                    if (inputEvents && inputBlocked) {
                        inputButton.setIcon(icons
                                .getIcon(89));
                    } else if (inputEvents) {
                        inputButton.setIcon(icons
                                .getIcon(87));
                    } else {
                        inputButton.setIcon(icons
                                .getIcon(85));
                    }
                }

                public void mouseExited(MouseEvent e) {
                    if (inputEvents && inputBlocked) {
                        inputButton.setIcon(icons
                                .getIcon(17));
                    } else if (inputEvents) {
                        inputButton.setIcon(icons
                                .getIcon(16));
                    } else {
                        inputButton
                                .setIcon(icons.getIcon(15));
                    }
                }
            });
            this.inputButton.addFocusListener(new FocusAdapter() {
                public void focusGained(FocusEvent e) {
                    if (inputEvents && inputBlocked) {
                        inputButton.setIcon(icons
                                .getIcon(89));
                    } else if (inputEvents) {
                        inputButton.setIcon(icons
                                .getIcon(87));
                    } else {
                        inputButton.setIcon(icons
                                .getIcon(85));
                    }
                }

                public void focusLost(FocusEvent e) {
                    if (inputEvents && inputBlocked) {
                        inputButton.setIcon(icons
                                .getIcon(17));
                    } else if (inputEvents) {
                        inputButton.setIcon(icons
                                .getIcon(16));
                    } else {
                        inputButton
                                .setIcon(icons.getIcon(15));
                    }
                }
            });
        }

        return this.inputButton;
    }

    /**
     * Gets the Visible Screen Button.
     */
    private JButton getAutoResizeButton() {
        if (this.autoResizeButton == null) {
            this.autoResizeButton = new JButton();
            this.autoResizeButton.setMargin(new Insets(0, 0, 0, 0));
            this.autoResizeButton.setText(Messages
                    .getString("RemoteViewPanel.MatchScreenButton")); //$NON-NLS-1$
            this.autoResizeButton.setToolTipText(Messages
                    .getString("RemoteViewPanel.MatchScreenButtonTooltip")); //$NON-NLS-1$
            this.autoResizeButton
                    .getAccessibleContext()
                    .setAccessibleName(
                            Messages
                                    .getString("RemoteViewPanel.MatchScreenButtonAccessibleName")); //$NON-NLS-1$
            this.autoResizeButton
                    .getAccessibleContext()
                    .setAccessibleDescription(
                            Messages
                                    .getString("RemoteViewPanel.MatchScreenButtonAccessibleDesc")); //$NON-NLS-1$
            this.autoResizeButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    displayPane.requestFocusInWindow();

                    // Auto-resize is skipped when not connected, since the display pane size means
                    // nothing without a remote desktop.
                    if (forthConnection != null && forthConnection.isConnected()) {
                        autoResize();
                    }
                }
            });
        }

        return this.autoResizeButton;
    }

    /**
     * Sets the depth.
     */
    public void setDepth(int depth) {
        // Only depths 24 and 8 are recognised; any other value leaves both the icons and lowDepth
        // as they are. While the button is disabled, only the disabled icon is updated.
        if (depth == 24) {
            if (this.depthButton.isEnabled()) {
                this.depthButton.setIcon(this.icons
                        .getIcon(13));
            } else {
                this.depthButton.setDisabledIcon(this.icons
                        .getIcon(100));
            }

            this.lowDepth = false;
        } else if (depth == 8) {
            if (this.depthButton.isEnabled()) {
                this.depthButton.setIcon(this.icons
                        .getIcon(14));
            } else {
                this.depthButton.setDisabledIcon(this.icons
                        .getIcon(101));
            }

            this.lowDepth = true;
        }
    }

    /**
     * Toggles mouse and keyboard input to the remote desktop.
     */
    public void toggleInput() {
        // The flag is cleared before setInput(false) is called, because stopInput reports to the
        // recorder only when inputEvents is already false.
        if (this.inputEvents) {
            this.inputButton.setIcon(this.icons.getIcon(15));
            this.inputButton.setPressedIcon(this.icons
                    .getIcon(86));
            this.inputEvents = false;

            setInput(false);
        } else {
            // Turning input on also resets the cursor and forces view mode 0, so that startInput
            // also attaches the keyboard listener.
            this.inputEvents = true;
            this.setCursor(0);
            this.viewMode = 0;

            // While input is blocked the button shows the enabled-but-blocked icon and listeners
            // are not started; setInput(true) runs only when the block is clear.
            if (this.inputBlocked) {
                this.inputButton.setIcon(this.icons
                        .getIcon(17));
                this.inputButton.setPressedIcon(this.icons
                        .getIcon(90));
            } else {
                this.inputButton.setIcon(this.icons.getIcon(16));
                this.inputButton.setPressedIcon(this.icons
                        .getIcon(88));

                setInput(true);
            }
        }
    }

    /**
     * Stops mouse and keyboard input to the remote desktop by removing all
     * associated listeners.
     */
    private void stopInput() {
        if (this.mouseInputListener != null) {
            this.displayPane.removeMouseListener(this.mouseInputListener);
            this.displayPane.removeMouseMotionListener(this.mouseInputListener);
            this.displayPane.removeMouseWheelListener(this.mouseInputListener);
        }

        if (this.keyInputListener != null) {
            this.displayPane.removeKeyListener(this.keyInputListener);
        }
        
        // Focus must be unlocked before listeners are dropped, otherwise the display pane would
        // keep holding keyboard focus with nothing left to consume the key events.
        this.displayPane.setLockFocus(false);

        sendModifierKeyReleases();

        // Only record an input stop when input is actually off and a session exists; if input was
        // toggled back on before this runs, the recorder is not told it stopped. Any held modifier
        // keys are released first, so the remote side is not left with a stuck Shift, Ctrl or Alt
        // once the local listeners are gone.
        if (isConnected() && !this.inputEvents) {
            this.eventRecorder.inputStopped();
        }
    }

    /**
     * Starts mouse and keyboard input to the remote desktop by initialising
     * listeners.
     */
    private void startInput() {
        // Listeners are created only while connected; when disconnected this method does nothing,
        // so input stays off and the recorder is not told input started.
        if (isConnected()) {
            // A fresh mouse listener is built on each start so it picks up the display pane's
            // current transform; a transform cached from before a rescale would map clicks to the
            // wrong remote coordinates.
            this.mouseInputListener = new MouseInputListener(
                    this.forthConnection, this.displayPane.getTransform(), this);
            this.displayPane.addMouseListener(this.mouseInputListener);
            this.displayPane.addMouseMotionListener(this.mouseInputListener);
            this.displayPane.addMouseWheelListener(this.mouseInputListener);

            // Keyboard forwarding is attached only in view mode 0; in other modes only mouse
            // events are sent. Focus is requested and then locked so that key strokes keep
            // reaching the pane instead of the toolbar buttons.
            if (this.viewMode == 0) {
                this.keyInputListener = new KeyInputListener(
                        this.forthConnection, this);
                this.keyInputListener.enableInputBox(this.inputBoxEnabled);
                this.displayPane.addKeyListener(this.keyInputListener);
                this.displayPane.requestFocusInWindow();
                this.displayPane.setLockFocus(true);
            }
            
            this.eventRecorder.inputStarted();
        }
    }

    /**
     * Auto resizes the window to the size of the remote desktop's screen.
     */
    public void autoResize() {
        int maxWidth = 0;
        int maxHeight = 0;
        Rectangle maxScreenBounds = null;
        Frame parentFrame = null;

        // The 4 extra pixels on each axis allow for the scroll pane border. Scroll bar sizes are
        // always included so the pane fits even if the bars become visible. For example, a
        // 1024x768 desktop with 16 pixel scroll bars gives 1044x788 before the toolbar is added.
        maxWidth = this.displayPane.getWidth()
                + this.remoteViewScroll.getVerticalScrollBar().getWidth() + 4;
        maxHeight = this.displayPane.getHeight()
                + this.remoteViewScroll.getHorizontalScrollBar().getHeight() + 4;

        // The toolbar adds to the width when it is docked vertically and to the height otherwise,
        // because it sits beside or above the scroll pane.
        if (this.buttonToolBar.getOrientation() == SwingConstants.VERTICAL) {
            maxWidth += this.buttonToolBar.getWidth();
        } else {
            maxHeight += this.buttonToolBar.getHeight();
        }

        maxScreenBounds = GraphicsEnvironment.getLocalGraphicsEnvironment()
                .getMaximumWindowBounds();
        parentFrame = JOptionPane.getFrameForComponent(this);

        // If the needed size fits inside the usable screen area, the panel's preferred size is set
        // and the frame is packed around it; if not, the frame is maximised instead, and the
        // scroll bars cover the rest.
        if (maxWidth <= maxScreenBounds.width
                && maxHeight <= maxScreenBounds.height) {
            this.setPreferredSize(new Dimension(maxWidth, maxHeight));

            // Reposition the window on screen if needed
            Rectangle frameBounds = parentFrame.getBounds();

            // A frame whose far edge comes within 50 pixels of the screen edge is centred before
            // packing, so the grown window is less likely to run off the screen. The centre is
            // taken from the frame's size before packing, not its new size.
            if (frameBounds.x + frameBounds.width + 50 > maxScreenBounds.width
                || frameBounds.y + frameBounds.height + 50 > maxScreenBounds.height) {
                frameBounds.x = (maxScreenBounds.width - frameBounds.width) / 2;
                frameBounds.y = (maxScreenBounds.height - frameBounds.height) / 2;
                
                parentFrame.setLocation(frameBounds.x, frameBounds.y);
            }
            // pack() has to come after setPreferredSize, because it sizes the frame from the
            // preferred sizes of its children.
            parentFrame.pack();
        } else {
            parentFrame.setExtendedState(Frame.MAXIMIZED_BOTH);
        }
    }

    /**
     * Gets the scale button.
     */
    private JButton getScaleButton() {
        if (this.scaleButton == null) {

            this.scaleButton = new JButton();
            this.scaleButton.setToolTipText(Messages
                    .getString("RemoteViewPanel.ScaleButtonTooltip")); //$NON-NLS-1$
            this.scaleButton.getAccessibleContext().setAccessibleName(Messages
                    .getString("RemoteViewPanel.ScaleButtonAccessibleName")); //$NON-NLS-1$
            this.scaleButton.getAccessibleContext().setAccessibleDescription(
                    Messages
                            .getString("RemoteViewPanel.ScaleButtonAccessibleDesc")); //$NON-NLS-1$
            this.scaleButton.setBorder(BorderFactory.createEmptyBorder());
            this.scaleButton.setOpaque(false);
            this.scaleButton.setIcon(this.icons.getIcon(22));
            this.scaleButton.setPressedIcon(this.icons
                    .getIcon(80));
            this.scaleButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    displayPane.requestFocusInWindow();

                    // Scaling switches only between 0 and 2. Turning it on also changes the
                    // autoscroll button's icons, because scaling and autoscroll are shown as
                    // mutually exclusive.
                    if (scaling == 2) {
                        scaleButton.setIcon(icons
                                .getIcon(22));
                        scaleButton.setPressedIcon(icons
                                .getIcon(80));
                        scaling = 0;

                        // The display is rescaled only while connected; when offline only the
                        // stored mode and icons change.
                        if (forthConnection != null
                                && forthConnection.isConnected()) {
                            scaleDisplay();
                        }
                    } else {
                        scaleButton.setIcon(icons.getIcon(23));
                        scaleButton.setPressedIcon(icons
                                .getIcon(78));
                        autoscrollButton.setIcon(icons
                                .getIcon(53));
                        autoscrollButton.setPressedIcon(icons
                                .getIcon(76));
                        scaling = 2;

                        if (forthConnection != null
                                && forthConnection.isConnected()) {
                            scaleDisplay();
                        }
                    }
                }
            });
            this.scaleButton.addMouseListener(new MouseAdapter() {
                public void mouseEntered(MouseEvent e) {
                    if (scaling == 2) {
                        scaleButton
                                .setIcon(icons.getIcon(77));
                    } else {
                        scaleButton
                                .setIcon(icons.getIcon(79));
                    }
                }

                public void mouseExited(MouseEvent e) {
                    if (scaling == 2) {
                        scaleButton
                                .setIcon(icons.getIcon(23));
                    } else {
                        scaleButton
                                .setIcon(icons.getIcon(22));
                    }
                }
            });
            this.scaleButton.addFocusListener(new FocusAdapter() {
                public void focusGained(FocusEvent e) {
                    if (scaling == 2) {
                        scaleButton
                                .setIcon(icons.getIcon(77));
                    } else {
                        scaleButton
                                .setIcon(icons.getIcon(79));
                    }
                }

                public void focusLost(FocusEvent e) {
                    if (scaling == 2) {
                        scaleButton
                                .setIcon(icons.getIcon(23));
                    } else {
                        scaleButton
                                .setIcon(icons.getIcon(22));
                    }
                }
            });
        }

        return this.scaleButton;
    }

}
