/*
 * A Swing frame that shows a read-only, scrolling transcript of timestamped chat messages above a
 * text area where the user types messages to send. Each component is built lazily by its getter,
 * and initialize() puts the toolbar, transcript and entry pane into chatPanel. That panel can be
 * removed from the frame by detachChatPanel and put back by restoreChatPanel. Every message goes
 * through displayMessage: local sends from sendCurrentMessage and incoming text from the
 * ChatListener callbacks alike. displayMessage appends to chatDoc using the shared chatAttrib,
 * then hands the line to the optional ChatLogger. The docked flag decides whether a new message
 * also restores and raises the frame.
 */
package com.ibm.uk.greenock.ayudame.controlui;

import com.ibm.uk.greenock.ayudame.app.CompileTimeConstants;
import com.ibm.uk.greenock.ayudame.app.Messages;
import com.ibm.uk.greenock.ayudame.app.SessionModel;
import com.ibm.uk.greenock.ayudame.logging.ChatLogger;
import com.ibm.uk.greenock.ayudame.msglisteners.ChatListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.EventQueue;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextPane;
import javax.swing.JToolBar;
import javax.swing.ScrollPaneConstants;
import javax.swing.TransferHandler;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.swing.text.TabSet;
import javax.swing.text.TabStop;

/**
 * The ChatPanel class is the panel used to display chat messages and to send messages to the
 * remote machine.
 *
 */
public class ChatPanel extends JFrame implements ChatListener {

    private static final long serialVersionUID = 1L;
    private JScrollPane chatAreaScroll = null;
    private JPanel chatPanel = null;
    private JPanel sendMessagePane = null;
    private JScrollPane sendMessageScroll = null;
    private JTextArea sendMessageArea = null;
    private JButton sendButton = null;
    private JButton changeSessionButton = null;
    private JButton clearButton = null;

    private JToolBar chatToolbar = null;
    private JButton closeIcon = null;
    private JButton copyIcon = null;
    private JButton pasteIcon = null;

    private JTextPane chatArea = null;

    /**
     * Colour of the "[time] name: " header. The constructor switches it to white when the
     * transcript background is blue, so headers stay readable.
     */
    private Color timestampColor = Color.BLUE;
    /**
     * Read from the transcript's foreground once initialize() has run. displayMessage restores it
     * for the message body after writing the header in timestampColor.
     */
    private Color chatTextColor;
    /**
     * Both are created in getChatArea(), so that getter must have run before any append. The
     * constructor ensures this through initialize().
     */
    private StyledDocument chatDoc;
    /**
     * One mutable attribute set reused by every append. Colour, bold and indent set by one call
     * carry over to the next, so each writer sets its foreground before inserting.
     */
    private SimpleAttributeSet chatAttrib;

    /**
     * Empty until setUserScreenName is called. It labels the header of messages the local user
     * sends.
     */
    private String userScreenName = "";
    /**
     * While true, set by detachChatPanel, displayMessage leaves the frame's state, visibility and
     * stacking alone.
     */
    private boolean docked = false;
    /**
     * Optional history sink. While null, messages are shown but not logged.
     */
    private ChatLogger chatHistory = null;

    /**
     * The toolbar icon buttons swap between these two borders on focus. Both are one pixel wide,
     * so a button does not change size when it gains or loses focus.
     */
    private Border iconEmptyBorder = BorderFactory.createEmptyBorder(1, 1, 1, 1);
    private Border iconFocusBorder = BorderFactory.createLineBorder(UIManager.getColor("Button.focusBorder"));

    private static final Logger tracelog = Logger.getLogger(ChatPanel.class.getName());

    static String copyright() {
        return "\n\nCopyright Example Corp. 2007,2009.\n\n";
    }

    /**
     * This creates a new ChatPanel object and initializes it with some components
     */
    public ChatPanel() {
        super();
        // Building the components here also creates chatDoc and chatAttrib, which the colour
        // checks below and every later append rely on.
        initialize();
        // With the default blue timestamps, a blue background would hide the headers, so white is
        // used instead.
        if (getChatArea().getBackground() == Color.BLUE) {
            timestampColor = Color.WHITE;
        }
        chatTextColor = getChatArea().getForeground();

    }

    /**
     * This function sets this ChatPanel visible setting to "false" therefore hiding it.
     */
    public void closeChat() {
        // Hides the frame without disposing it, so displayMessage can show it again when the next
        // message arrives.
        this.setVisible(false);
    }

    /**
     * Allows History Logs to be held
     *
     */
    public void setChatLogger(ChatLogger chatHistory) {
        // Passing null stops further messages from being logged.
        this.chatHistory = chatHistory;
    }

    /**
     * Builds the frame's components and layout
     */
    private void initialize() {

        this.getAccessibleContext().setAccessibleName(
                Messages.getString("ChatPanel.PanelAccessibleName"));
        this.setTitle(CompileTimeConstants.getAppName() + Messages.getString("ChatPanel.PanelWindowTitle"));
        this.setIconImage(TRCIconStore.getInstance().getIcon(1).getImage());

        chatPanel = new JPanel();
        chatPanel.setLayout(new BorderLayout());
        // Toolbar on top, transcript in the centre taking extra space, message entry at the
        // bottom.
        chatPanel.add(getChatToolbar(), java.awt.BorderLayout.NORTH);
        chatPanel.add(getChatAreaScroll(), java.awt.BorderLayout.CENTER);
        chatPanel.add(getSendMessagePane(), java.awt.BorderLayout.SOUTH);

        this.setContentPane(chatPanel);
        // Sizes the frame from the preferred sizes: a 320x240 transcript and a 320x50 entry area,
        // plus the toolbar, buttons and borders.
        this.pack();

        /* Grab focus on the send message panel whenever this frame activates */
        this.addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                // Closing the window only hides it, the same as the toolbar close button.
                closeChatPanel();
            }
            public void windowActivated(java.awt.event.WindowEvent event) {
                // Keeps the caret in the entry area each time the frame becomes active, so the
                // user can type straight away.
                getSendMessageArea().requestFocusInWindow();
            }
        });

    }

    private JToolBar getChatToolbar() {
        if (chatToolbar == null) {
            chatToolbar = new JToolBar();
            chatToolbar.getAccessibleContext().setAccessibleName(
                    Messages.getString("ChatPanel.ToolbarAccessibleName"));
            // Not floatable, so the toolbar cannot be dragged out of the panel.
            chatToolbar.setFloatable(false);
            chatToolbar.add(getCloseIcon());
            chatToolbar.addSeparator();
            chatToolbar.add(getCopyIcon());
            chatToolbar.add(getPasteIcon());
        }

        return chatToolbar;
    }

    private JButton getCloseIcon() {
        if (closeIcon == null) {
            closeIcon = new JButton();
            closeIcon.setBorder(iconEmptyBorder);
            closeIcon.setToolTipText(Messages.getString("ChatPanel.ClosePanelTooltip"));
            closeIcon.getAccessibleContext().setAccessibleName(
                    Messages.getString("ChatPanel.ClosePanelAccessibleName"));
            closeIcon.getAccessibleContext().setAccessibleDescription(
                    Messages.getString("ChatPanel.ClosePanelAccessibleDescription"));
            closeIcon.setIcon(TRCIconStore.getInstance().getIcon(81));
            // The close button only hides the frame through closeChatPanel. The session is not
            // affected.
            closeIcon.addActionListener(new java.awt.event.ActionListener() {

                public void actionPerformed(java.awt.event.ActionEvent evt) {
                    closeChatPanel();
                }
            });
            // Swaps to the focus border while the button holds keyboard focus, since the empty
            // border gives no visible focus cue.
            closeIcon.addFocusListener(new java.awt.event.FocusListener() {

                public void focusGained(java.awt.event.FocusEvent e) {
                    closeIcon.setBorder(iconFocusBorder);
                }

                public void focusLost(java.awt.event.FocusEvent e) {
                    closeIcon.setBorder(iconEmptyBorder);
                }
            });
        }
        return closeIcon;
    }

    private JButton getCopyIcon() {
        if (copyIcon == null) {
            copyIcon = new JButton();
            copyIcon.setBorder(iconEmptyBorder);
            copyIcon.setToolTipText(Messages.getString("ChatPanel.CopyTooltip"));
            copyIcon.getAccessibleContext().setAccessibleName(
                    Messages.getString("ChatPanel.CopyAccessibleName"));
            copyIcon.getAccessibleContext().setAccessibleDescription(
                    Messages.getString("ChatPanel.CopyAccessibleDescription"));
            copyIcon.setIcon(TRCIconStore.getInstance().getIcon(82));
            copyIcon.addActionListener(new java.awt.event.ActionListener() {

                public void actionPerformed(java.awt.event.ActionEvent evt) {
                    // Swing's shared copy action copies from whatever component is the source of
                    // the event it receives. Building the event with srcComp therefore chooses the
                    // copy source.
                    Action copyAction = TransferHandler.getCopyAction();
                    // Source priority: the transcript if it has a selection, else the entry area
                    // if it has one, else the transcript.
                    JTextComponent srcComp = chatArea;
                    if (chatArea.getSelectedText() != null) {
                        srcComp = chatArea;
                    } else if (sendMessageArea.getSelectedText() != null) {
                        srcComp = sendMessageArea;
                    }
                    // The action's own name is used as the command, and the time of the latest
                    // queued event is used as the timestamp.
                    copyAction.actionPerformed(new ActionEvent(
                            srcComp,
                            ActionEvent.ACTION_PERFORMED,
                            (String) copyAction.getValue(Action.NAME),
                            EventQueue.getMostRecentEventTime(), 0));

                }
            });
            copyIcon.addFocusListener(new java.awt.event.FocusListener() {

                public void focusGained(java.awt.event.FocusEvent e) {
                    copyIcon.setBorder(iconFocusBorder);
                }

                public void focusLost(java.awt.event.FocusEvent e) {
                    copyIcon.setBorder(iconEmptyBorder);
                }
            });
        }
        return copyIcon;
    }

    private JButton getPasteIcon() {
        if (pasteIcon == null) {
            pasteIcon = new JButton();
            pasteIcon.setBorder(iconEmptyBorder);
            pasteIcon.setToolTipText(Messages.getString("ChatPanel.PasteTooltip"));
            pasteIcon.getAccessibleContext().setAccessibleName(
                    Messages.getString("ChatPanel.PasteAccessibleName"));
            pasteIcon.getAccessibleContext().setAccessibleDescription(
                    Messages.getString("ChatPanel.PasteAccessibleDescription"));
            pasteIcon.setIcon(TRCIconStore.getInstance().getIcon(83));
            pasteIcon.addActionListener(new java.awt.event.ActionListener() {

                public void actionPerformed(java.awt.event.ActionEvent evt) {
                    // Always pastes into the entry area at its caret, whichever component has
                    // focus. The transcript is not editable.
                    Action pasteAction = TransferHandler.getPasteAction();
                    pasteAction.actionPerformed(new ActionEvent(
                            sendMessageArea,
                            ActionEvent.ACTION_PERFORMED,
                            (String) pasteAction.getValue(Action.NAME),
                            EventQueue.getMostRecentEventTime(), 0));
                }
            });
            pasteIcon.addFocusListener(new java.awt.event.FocusListener() {

                public void focusGained(java.awt.event.FocusEvent e) {
                    pasteIcon.setBorder(iconFocusBorder);
                }

                public void focusLost(java.awt.event.FocusEvent e) {
                    pasteIcon.setBorder(iconEmptyBorder);
                }
            });
        }
        return pasteIcon;
    }

    /*
     * This method calls the getChatArea() method to get the chat text pane and then places it
     * inside the scroll pane.
     */
    private JScrollPane getChatAreaScroll() {
        if (chatAreaScroll == null) {
            chatAreaScroll = new JScrollPane();
            chatAreaScroll.getAccessibleContext().setAccessibleName(
                    Messages.getString("ChatPanel.ScrollAccessibleName"));
            // The vertical scrollbar is always shown, so the layout width does not jump when the
            // transcript first overflows.
            chatAreaScroll.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
            chatAreaScroll.setPreferredSize(new java.awt.Dimension(320, 240));
            // A 5-pixel empty margin surrounds a lowered soft bevel.
            chatAreaScroll.setBorder(BorderFactory.createCompoundBorder(BorderFactory
                    .createEmptyBorder(5, 5, 5, 5), new javax.swing.border.SoftBevelBorder(
                    javax.swing.border.SoftBevelBorder.LOWERED)));
            chatAreaScroll.setViewportView(getChatArea());
        }
        return chatAreaScroll;
    }

    /**
     * Herein lies the details of the JTextPane used to display the chat messages. The text pane
     * will not be editable by the user.
     */
    public JTextPane getChatArea() {

        if (chatArea == null) {
            chatArea = new javax.swing.JTextPane();
            chatArea.getAccessibleContext().setAccessibleName(
                    Messages.getString("ChatPanel.TextAreaAccessibleName"));
            // Users can select and copy transcript text but not change it. Text is added only
            // through chatDoc.
            chatArea.setEditable(false);

            chatDoc = chatArea.getStyledDocument();
            chatAttrib = new SimpleAttributeSet();
            // One tab stop at position 0 in the shared attribute set. displayMessage merges it
            // into each new message's paragraphs.
            TabStop tabStop1 = new TabStop(0f);
            TabSet tabSet1 = new TabSet(new TabStop[] { tabStop1 });
            StyleConstants.setTabSet(chatAttrib, tabSet1);

            // A non-editable text component's default caret does not show itself on focus, so it
            // is shown here while focused and hidden again on blur. This lets keyboard users see
            // where the selection starts.
            chatArea.addFocusListener(new java.awt.event.FocusListener() {

                public void focusGained(java.awt.event.FocusEvent e) {
                    chatArea.getCaret().setVisible(true);
                }

                public void focusLost(java.awt.event.FocusEvent e) {
                    chatArea.getCaret().setVisible(false);
                }
            });
        }

        return chatArea;
    }

    /*
     * Builds the panel holding the message entry area and the send and clear buttons.
     */
    private JPanel getSendMessagePane() {
        if (sendMessagePane == null) {
            GridBagConstraints sendMessagePaneConscontraints3 = new GridBagConstraints();
            GridBagConstraints sendMessagePaneCons1 = new GridBagConstraints();
            GridBagConstraints sendMessagePaneConscontraints2 = new GridBagConstraints();
            GridBagConstraints sendMessagePaneConstr0 = new GridBagConstraints();
            sendMessagePane = new JPanel();
            sendMessagePane.getAccessibleContext().setAccessibleName(
                    Messages.getString("ChatPanel.SendMsgPanelAccessibleName"));
            sendMessagePane.setLayout(new GridBagLayout());

            // The entry scroll pane is added first, in row 0 spanning three columns. It fills both
            // directions and takes all extra height, with 10-pixel side insets.
            sendMessagePaneConstr0.weightx = 1.0;
            sendMessagePaneConstr0.weighty = 1.0;
            sendMessagePaneConstr0.fill = GridBagConstraints.BOTH;
            sendMessagePaneConstr0.insets = new Insets(0, 10, 0, 10);
            sendMessagePaneConstr0.gridwidth = 3;

            // Send button in row 1, column 0. Clear button in row 1, column 1. Both have equal
            // horizontal weight, so they share the width.
            sendMessagePaneConscontraints2.gridx = 0;
            sendMessagePaneConscontraints2.gridy = 1;
            sendMessagePaneConscontraints2.weightx = 1.0;
            sendMessagePaneConscontraints2.insets = new Insets(5, 5, 5, 5);
            sendMessagePaneConscontraints2.fill = GridBagConstraints.HORIZONTAL;

            sendMessagePaneCons1.gridx = 1;
            sendMessagePaneCons1.gridy = 1;
            sendMessagePaneCons1.weightx = 1.0;
            sendMessagePaneCons1.insets = new Insets(5, 5, 5, 5);
            sendMessagePaneCons1.fill = GridBagConstraints.HORIZONTAL;

            sendMessagePaneConscontraints3.gridx = 2;
            sendMessagePaneConscontraints3.gridy = 1;
            sendMessagePaneConscontraints3.weightx = 1.0;
            sendMessagePaneConscontraints3.insets = new Insets(5, 5, 5, 5);
            sendMessagePaneConscontraints3.fill = GridBagConstraints.HORIZONTAL;

            sendMessagePane.add(getSendMessageScroll(), sendMessagePaneConstr0);
            sendMessagePane.add(getSendButton(), sendMessagePaneConscontraints2);
            sendMessagePane.add(getClearButton(), sendMessagePaneCons1);
        }
        return sendMessagePane;
    }

    /*
     ** This is the method to add the JTextArea and scroll bars for the user to add message text to
     ** be sent to the ChatArea on the remote machine.
     */
    private JScrollPane getSendMessageScroll() {
        if (sendMessageScroll == null) {
            sendMessageScroll = new JScrollPane();
            sendMessageScroll.getAccessibleContext().setAccessibleDescription(
                    Messages.getString("ChatPanel.SendScrollAccessibleDescription"));
            // The vertical bar is always shown. With line wrapping on, the area only ever grows
            // downward.
            sendMessageScroll.setVerticalScrollBarPolicy(
                    ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
            sendMessageScroll.setPreferredSize(new java.awt.Dimension(320, 50));
            sendMessageScroll.setViewportView(getSendMessageArea());

        }
        return sendMessageScroll;
    }

    /**
     * This adds the actual area in which the message is entered before being sent. Anything
     * placed here is not sent until the user hits Enter or the send button; Ctrl+Enter inserts a
     * new line instead.
     */
    public JTextArea getSendMessageArea() {
        if (sendMessageArea == null) {
            sendMessageArea = new JTextArea();
            sendMessageArea.getAccessibleContext().setAccessibleName(
                    Messages.getString("ChatPanel.SendMsgAccessibleName"));
            sendMessageArea.getAccessibleContext().setAccessibleDescription(
                    Messages.getString("ChatPanel.SendMsgAccessibleDescription"));
            // Wraps at word boundaries, so no horizontal scrollbar ever appears.
            sendMessageArea.setLineWrap(true);
            sendMessageArea.setWrapStyleWord(true);
            sendMessageArea.setOpaque(true);

            sendMessageArea.addKeyListener(new java.awt.event.KeyAdapter() {
                public void keyTyped(java.awt.event.KeyEvent e) {
                    // Ctrl+Enter appends a line break at the end of the text, not at the caret.
                    if (e.getKeyChar() == '\n' && e.isControlDown()) {
                        sendMessageArea.append("\n");
                    } else if (e.getKeyChar() == '\n' && !e.isControlDown()) {
                        sendCurrentMessage();
                    }
                }
            });

        }
        return sendMessageArea;
    }

    /**
     * This method will return the chat send button and add an action listener to it. This button
     * references the sendCurrentMessage method.
     *
     * @return The send button
     */
    public JButton getSendButton() {
        if (sendButton == null) {
            sendButton = new JButton();
            sendButton.setText(Messages.getString("ChatPanel.SendButtonLabel"));
            sendButton.getAccessibleContext().setAccessibleName(
                    Messages.getString("ChatPanel.SendButtonAccessibleName"));
            sendButton.getAccessibleContext().setAccessibleDescription(
                    Messages.getString("ChatPanel.SendButtonAccessibleDescription"));
            sendButton.addActionListener(new java.awt.event.ActionListener() {
                // Ignore activations made with the Ctrl key held down
                public void actionPerformed(java.awt.event.ActionEvent evt) {
                    // Bit 2 is ActionEvent.CTRL_MASK, so a press made with Ctrl held sends
                    // nothing.
                    if ((evt.getModifiers() & 2) == 0) {
                        sendCurrentMessage();
                    }
                }
            });
        }
        return sendButton;
    }

    /* Add some coloured text to the chat area */
    private void addMarkerText(String markerText) {
        try {
            int docLen = chatDoc.getLength();
            // Leaves chatAttrib green afterwards. This is harmless because displayMessage sets the
            // foreground before each insert.
            StyleConstants.setForeground(chatAttrib, Color.GREEN);
            chatDoc.insertString(docLen, markerText, chatAttrib);
            // The line break ends the marker's paragraph, so the next message starts on a fresh
            // line.
            chatDoc.insertString(chatDoc.getLength(), "\n", chatAttrib);
            StyleConstants.setLeftIndent(chatAttrib, 0f);
            chatArea.setCaretPosition(0);
        } catch (BadLocationException e) {
            // A bad offset is logged rather than thrown. The marker is then missing or partial,
            // and the panel stays usable.
            tracelog.log(Level.WARNING, "Error appending message to chat", e);
        }
    }

    /**
     * This method returns the clear button of this frame
     *
     * @return The clear button
     */
    public JButton getClearButton() {
        if (clearButton == null) {
            clearButton = new JButton();
            clearButton.setText(Messages.getString("ChatPanel.ClearButtonLabel"));
            clearButton.getAccessibleContext().setAccessibleName(
                    Messages.getString("ChatPanel.ClearButtonAccessibleName"));
            clearButton.getAccessibleContext().setAccessibleDescription(
                    Messages.getString("ChatPanel.ClearButtonAccessibleDesc"));
            clearButton.addActionListener(new java.awt.event.ActionListener() {

                public void actionPerformed(java.awt.event.ActionEvent evt) {
                    // Empties only the on-screen transcript. Lines already given to chatHistory
                    // are not touched.
                    getChatArea().setText("");
                }
            });

        }
        return clearButton;
    }

    /*
     * This method will display a message in the local chat area, bringing the frame to the front
     * when it is not docked.
     */
    private void displayMessage(String screenName, String msg) {
        // While not detached, a new message restores a minimised frame, shows it if it was hidden,
        // and brings it to the front.
        if (!docked) {
            this.setExtendedState(JFrame.NORMAL);
            if (!this.isVisible()) {
                this.setVisible(true);
            }
            this.toFront();
        }

        /* Construct the initial message to show the user who sent the message */
        SimpleDateFormat formatter = new SimpleDateFormat("[HH:mm:ss] ");
        // The header uses local wall-clock time. For example, screen name "tech" at 14:05:09 gives
        // "[14:05:09] tech: ".
        String timestampStr = formatter.format(new Date());
        final String msgHeader = timestampStr + screenName + ": ";

        /* Construct a "tab" of the same length as the initial message (currently unused) */
        StringBuffer msgTab = new StringBuffer("");
        for (int i = 0; i < msgHeader.length(); i++) {
            msgTab.append(" ");
        }

        /* Prevent empty messages from being placed in the chat area */
        if (msg.equals("") || msg.matches("\n+")) {
            msg = " ";
        }

        try {
            // The start offset of this message is kept so the paragraph attributes can be applied
            // from here.
            int docLen = chatDoc.getLength();

            StyleConstants.setForeground(chatAttrib, timestampColor);
            // The header is written in the timestamp colour, at the end of the document.
            chatDoc.insertString(docLen, msgHeader, chatAttrib);

            /* Split the message up into its different paragraphs */
            String[] chatLines = msg.split("\n");
            /* Write out the first line which is on the same line as the initial header */
            StyleConstants.setForeground(chatAttrib, chatTextColor);
            // Clears bold so that no bold setting carries over from an earlier append to the
            // shared attributes.
            StyleConstants.setBold(chatAttrib, false);
            // The first line shares the header's line. Every later line starts a paragraph of its
            // own.
            chatDoc.insertString(chatDoc.getLength(), chatLines[0] + "\n", chatAttrib);
            /* Apply the paragraph attributes to the new message */
            chatDoc.setParagraphAttributes(docLen, chatDoc.getLength(), chatAttrib, false);

            /* Write out all subsequent paragraphs */
            for (int i = 1; i < chatLines.length; i++) {
                chatDoc.insertString(chatDoc.getLength(), chatLines[i] + "\n", chatAttrib);
            }

            /* Put an empty line between all messages */
            chatDoc.insertString(chatDoc.getLength(), "\n", chatAttrib);

            // Moving the caret to the end makes the scroll pane follow the newest message.
            chatArea.setCaretPosition(chatDoc.getLength());

        } catch (BadLocationException e) {
            // A failed insert is logged and skipped. The message is still logged to history and
            // focus still returns to the entry area.
            tracelog.log(Level.WARNING, "Error appending message to chat", e);
        }

        if (chatHistory != null) {
            // The logged line is the header plus the body after the empty-body substitution, so an
            // empty send is logged as a single space.
            chatHistory.addChatString(msgHeader + msg);
        }

        // Returns focus to the entry area after every message, local or remote.
        sendMessageArea.requestFocusInWindow();
    }

    /* Retrieve the message from the sendMessageArea and clear it */
    private void sendCurrentMessage() {
        // Trims the text, then turns each line feed into CR LF for sending. For example,
        // "hi\nthere\n" becomes "hi\r\nthere".
        String message = sendMessageArea.getText().trim();
        message = message.replaceAll("\n", "\r\n");
        // Clearing the entry before displaying leaves the area empty once displayMessage returns
        // focus to it.
        sendMessageArea.setText("");
        displayMessage(userScreenName, message);
        // Receives the trimmed text itself. An empty entry is therefore sent as "", even though
        // the transcript shows it as a blank body.
        SessionModel.INSTANCE.sendChatMessage(message);
    }

    /**
     * Displays a chat message under the "localUser" screen name.
     */
    public void newChatMessage(String message) {
        // Uses the fixed screen name "localUser", not userScreenName.
        displayMessage("localUser", message);
    }

    /**
     * This function is the call back mechanism from the listener class and it receives a string
     * from the ChatListener which is then appended to the chatArea located on the local machine.
     */
    public void newChatMessage(String remoteScreenName, String message) {
        displayMessage(remoteScreenName, message);
    }

    /**
     * This function is the call back mechanism from the listener class and it receives a string
     * from the ChatListener for a private chat message
     */
    public void newPrivateChatMessage(String remoteScreenName, String message) {
        // The localised private-message prefix goes at the start of the body, so it appears after
        // the header on the same line.
        displayMessage(remoteScreenName, Messages.getString("ChatPanel.PrivateMsgPrefix") + message);
    }

    /**
     * Set up the chat window so it indicates that the remote machine session has been
     * disconnected.
     */
    public void setDisconnectedView() {
        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String messagePattern = Messages.getString("ChatPanel.DisconnectedMessage");
        // A single quote starts a quoted section in MessageFormat. Doubling each one makes any
        // apostrophes in the localised text print as they are.
        messagePattern = messagePattern.replaceAll("'", "''");
        // The current date and time is the only format argument.
        Object[] messageArgs = new Object[] { dateFormatter.format(new Date()) };
        Messages.getFormatter().applyPattern(messagePattern);
        addMarkerText(Messages.getFormatter().format(messageArgs));

        // sendButton and clearButton already exist, because initialize() builds them.
        // changeSessionButton is null-checked since nothing in this class creates it.
        sendButton.setEnabled(false);
        if (changeSessionButton != null) {
            changeSessionButton.setEnabled(false);
        }
        clearButton.setEnabled(false);
    }

    /**
     * Hides the frame only. The close icon and the window-closing handler both come here.
     */
    public void closeChatPanel() {
        this.setVisible(false);
    }

    public void setUserScreenName(String screenName) {
        userScreenName = screenName;
    }

    /**
     * Returns the panel built in initialize(), so a host can place it elsewhere after
     * detachChatPanel.
     */
    public JPanel getChatPanel() {
        return chatPanel;
    }

    public void detachChatPanel() {
        // The flag makes displayMessage leave the frame alone, and the close icon is disabled
        // while the panel lives outside this frame.
        docked = true;
        closeIcon.setEnabled(false);
        this.remove(chatPanel);
        this.pack();
    }

    public void restoreChatPanel() {
        docked = false;
        closeIcon.setEnabled(true);
        // Puts the panel back as the content pane, then re-sizes the frame to fit it.
        this.setContentPane(chatPanel);
        this.pack();
    }

    public void resetFocus() {
        // For hosts to call when they return control to the chat, so that typing goes to the entry
        // area.
        this.getSendMessageArea().requestFocusInWindow();
    }

}
