/*
 * Implements a chat window for one remote connection: it shows a styled transcript, sends typed
 * messages over the connection, and lets the user ask for a session mode change. Incoming messages
 * arrive through the listener callbacks and go through displayMessage, which appends coloured
 * text, may append the line to a per-user log file, and brings the window forward. Outgoing text
 * goes through sendCurrentMessage, which writes it locally, records the event, fills the shared
 * packet and sends it. setConnection must run before the action buttons become active and before
 * history is loaded. Status lines such as closed or disconnected go through addMarkerText.
 */
package com.ibm.uk.greenock.ayudame.gui;

import com.ibm.uk.greenock.ayudame.app.CompileTimeConstants;
import com.ibm.uk.greenock.ayudame.app.Messages;
import com.ibm.uk.greenock.ayudame.app.Preferences;
import com.ibm.uk.greenock.ayudame.app.SessionController;
import com.ibm.uk.greenock.ayudame.exceptions.ForthConClosedException;
import com.ibm.uk.greenock.ayudame.exceptions.ForthConIOException;
import com.ibm.uk.greenock.ayudame.protocol.forthv1.ForthConnection;
import com.ibm.uk.greenock.ayudame.protocol.forthv1.ForthInstantMessage;
import com.ibm.uk.greenock.ayudame.protocol.forthv1.ForthPacket;
import com.ibm.uk.greenock.ayudame.protocol.forthv1.ForthSessionChangeData;
import com.ibm.uk.greenock.ayudame.recorder.EventRecorder;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.TransferHandler;
import javax.swing.text.JTextComponent;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

/**
 * Swing frame that is also a ChatListener. All components are built lazily by their getters;
 * initialize calls those getters, so after construction every component field except the paste,
 * copy and close icons is set before any other method reads it.
 */
@SuppressWarnings("serial")
public class ChatPanel extends JFrame implements ChatListener
{
	private javax.swing.JScrollPane chatAreaScroll = null;
	private javax.swing.JPanel sendMessagePane = null;
	private javax.swing.JScrollPane sendMessageScroll = null;
	private javax.swing.JTextArea sendMessageArea = null;
	private javax.swing.JButton sendButton = null;
	private javax.swing.JButton changeSessionButton = null;
	private javax.swing.JButton clearButton = null;
	
	private javax.swing.JPanel titlePanel = null;
	private javax.swing.JToolBar chatToolbar = null;
	private javax.swing.JButton closeIcon = null;
	private javax.swing.JButton copyIcon = null;
	private javax.swing.JButton pasteIcon = null;
	
	/**
	 * Remote view panel whose controller supplies the session mode limits and the collaboration
	 * relay; it stays null until setConnectionView is called.
	 */
	private RemoteViewPanel connectionView = null;
	
	/**
	 * A single packet object reused for every outgoing chat message and session-change request;
	 * each send first overwrites its content through a setter.
	 */
	private ForthPacket sendPkt = new ForthPacket();

    /**
     * Connection this panel talks over; while it is null, sending and session changes do nothing.
     */
    private ForthConnection forthCon;

	
	/**
	 * Builds the window with its action buttons disabled; they stay disabled until a connection is
	 * supplied through setConnection or setForthCon.
	 */
	public ChatPanel()
	{
		super();
		initialize();
	}
	
	/**
	 * Same as the no-argument form, then attaches the connection; a null connection leaves the
	 * buttons disabled.
	 */
	public ChatPanel(ForthConnection forthCon)
	{
		super();
		initialize();
		setConnection(forthCon);
	}
	
	/**
	 * 
	 * close the chatpanel and append a line to chatarea
	 *
	 */
	public void closeChat()
	{
		// Stamps the close marker with the local date and time, e.g. "2024-01-31 14:05:09", passed
		// as argument {0} to the localized pattern.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		
		MessageFormat mf = Messages.getFormatter();
		Object[] msgArgs = {sdf.format(new Date())};
		
		String msg = Messages.getString("ChatPanel.ConversationClosedMessage");
		// MessageFormat treats a single quote as the start of a quoted section, so each apostrophe
		// in the localized text is doubled to print literally instead of hiding the {0}
		// placeholder.
		msg = msg.replaceAll("'", "''");
		mf.applyPattern(msg);
		
		addMarkerText(mf.format(msgArgs));
		
		// The frame is only hidden, not disposed, so a later incoming message can show it again
		// with its transcript intact.
		setVisible(false);
	}
	
	/**
	 * set the connection to use this chat panel with
	 * and load any saved chat history
	 */
	public void setConnection(ForthConnection forthCon)
	{
		// A null connection is ignored entirely, leaving the earlier connection, buttons and log
		// file unchanged.
		if (forthCon == null)
		{
			return;
		}
		this.forthCon = forthCon; 
		
		/*set components enabled only once connection is set*/
		sendButton.setEnabled(true);
		changeSessionButton.setEnabled(true);
		clearButton.setEnabled(true);
		
		String chatLogName = Preferences.INSTANCE.preferencesDir + System.getProperty("file.separator") +
							 forthCon.getRemoteUser() + "_" + forthCon.getRemoteAddress() + ".txt";
		saveFile = new File(chatLogName);
		// The user and address come from the connection, so a name holding separators or ".."
		// could resolve outside the preferences directory; in that case no log file is used, and
		// saveText later returns early because saveFile is null.
		if (!isInsideDir(saveFile, new File(Preferences.INSTANCE.preferencesDir + System.getProperty("file.separator"))))
		{
			saveFile = null;
			getChatArea().setText("");
			return;
		}
		
		// Cleared before reading, so when the file cannot be read the transcript stays empty
		// instead of keeping text from an earlier connection.
		getChatArea().setText("");
		
		FileReader fr;
		BufferedReader br;
		try
		{
			// Reads the whole file line by line and rejoins the lines with the platform separator
			// before showing them in one setText call.
			fr = new FileReader(saveFile);
			br = new BufferedReader(fr);
			String line;
			StringBuffer chat = new StringBuffer();
			while ((line = br.readLine()) != null)
			{
				chat.append(line + System.getProperty("line.separator"));
			}
			br.close();
			fr.close();
			getChatArea().setText(chat.toString());
		}
		catch (Exception e1)
		{
		    // Any read failure, such as the file not yet existing for a new contact, is silently
		    // ignored and leaves the transcript empty.
		    return;
		}
	}
	
	/**
	 * Returns true only when the file's canonical parent directory equals the canonical form of
	 * dir. Canonicalising resolves ".." and symbolic links before the two are compared.
	 */
	private static boolean isInsideDir(File file, File dir)
	{
		try
		{
			File parent = file.getCanonicalFile().getParentFile();
			// A file directly in dir passes, but one in a subdirectory of dir fails, because only
			// the immediate parent is compared.
			return parent != null && parent.equals(dir.getCanonicalFile());
		}
		catch (IOException e)
		{
			return false;
		}
	}
	
	/**
	 * Lays out the toolbar, transcript and input row, sizes the frame to their preferred sizes,
	 * then disables the action buttons until a connection is set.
	 */
	private void initialize()
	{
		getAccessibleContext().setAccessibleName(Messages.getString("ChatPanel.PanelAccessibleName"));
		setTitle(CompileTimeConstants.getAppName() + Messages.getString("ChatPanel.PanelWindowTitle"));
		getContentPane().setLayout(new java.awt.BorderLayout());
		getContentPane().add(getChatToolbar(), java.awt.BorderLayout.NORTH);
		getContentPane().add(getChatAreaScroll(), java.awt.BorderLayout.CENTER);
		getContentPane().add(getSendMessagePane(), java.awt.BorderLayout.SOUTH);
		pack();
		
		// These fields were created by getSendMessagePane, called just above, so they are not null
		// here.
		sendButton.setEnabled(false);
		changeSessionButton.setEnabled(false);
		clearButton.setEnabled(false);
		
		// Routes the window's close box through the same confirmation logic as the toolbar close
		// button.
		addWindowListener(new java.awt.event.WindowAdapter()
		{
            public void windowClosing(java.awt.event.WindowEvent e)
            {
                closeChatPanel();
            }
		});
	}
	
	/**
	 * 
	 * @return chat toolbar
	 */
	private javax.swing.JToolBar getChatToolbar()
	{
		if (chatToolbar == null)
		{
			chatToolbar = new javax.swing.JToolBar();
			chatToolbar.getAccessibleContext().setAccessibleName(Messages.getString("ChatPanel.ToolbarAccessibleName"));
			chatToolbar.setFloatable(false);
			
			chatToolbar.add(getCloseIcon());
			chatToolbar.addSeparator();
			chatToolbar.add(getCopyIcon());
			chatToolbar.add(getPasteIcon());
		}
		return chatToolbar;
	}
	
	/**
	 * 
	 * @return button to close chat panel
	 */
	private javax.swing.JButton getCloseIcon()
	{
		if (closeIcon == null)
		{
			closeIcon = new javax.swing.JButton();
			closeIcon.setBorder(javax.swing.BorderFactory.createEmptyBorder(3,3,3,3));
			closeIcon.setToolTipText(Messages.getString("ChatPanel.ClosePanelTooltip"));
			closeIcon.getAccessibleContext().setAccessibleName(Messages.getString("ChatPanel.ClosePanelAccessibleName"));
			closeIcon.getAccessibleContext().setAccessibleDescription(Messages.getString("ChatPanel.ClosePanelAccessibleDescription"));
			closeIcon.setIcon(IconStore.getInstance().getIcon(50));
			closeIcon.addActionListener(new java.awt.event.ActionListener()
			{
				public void actionPerformed(java.awt.event.ActionEvent e)
				{
					closeChatPanel();
				}
			});
		}
		return closeIcon;
	}
	
	/**
	 * 
	 * @return button to copy text to clipboard
	 */
	private javax.swing.JButton getCopyIcon()
	{
		if (copyIcon == null)
		{
			copyIcon = new javax.swing.JButton();
			copyIcon.setBorder(javax.swing.BorderFactory.createEmptyBorder(3,3,3,3));
			copyIcon.setToolTipText(Messages.getString("ChatPanel.CopyTooltip"));
			copyIcon.getAccessibleContext().setAccessibleName(Messages.getString("ChatPanel.CopyAccessibleName"));
			copyIcon.getAccessibleContext().setAccessibleDescription(Messages.getString("ChatPanel.CopyAccessibleDescription"));
			copyIcon.setIcon(IconStore.getInstance().getIcon(51));
			copyIcon.addActionListener(new java.awt.event.ActionListener()
			{
				public void actionPerformed(java.awt.event.ActionEvent e)
				{
					// Copies from whichever text area has a selection, checking the transcript
					// first, then the input area, and falls back to the transcript when neither
					// has one. The Swing copy action acts on the component given as the event
					// source.
					javax.swing.Action copyAction = TransferHandler.getCopyAction();
					JTextComponent source = chatArea;
					if (chatArea.getSelectedText() != null)
					{
						source = chatArea;
					}
					else if (sendMessageArea.getSelectedText() != null)
					{
						source = sendMessageArea;
					}
					copyAction.actionPerformed(new java.awt.event.ActionEvent
						(source, java.awt.event.ActionEvent.ACTION_PERFORMED, (String) copyAction.getValue(javax.swing.Action.NAME),
						java.awt.EventQueue.getMostRecentEventTime(), 0));
				}
			});
		}
		return copyIcon;
	}
	
	/**
	 * 
	 * @return button to paste text from clipboard
	 */
	private javax.swing.JButton getPasteIcon()
	{
		if (pasteIcon == null)
		{
			pasteIcon = new javax.swing.JButton();
			pasteIcon.setBorder(javax.swing.BorderFactory.createEmptyBorder(3,3,3,3));
			pasteIcon.setToolTipText(Messages.getString("ChatPanel.PasteTooltip"));
			pasteIcon.getAccessibleContext().setAccessibleName(Messages.getString("ChatPanel.PasteAccessibleName"));
			pasteIcon.getAccessibleContext().setAccessibleDescription(Messages.getString("ChatPanel.PasteAccessibleDescription"));
			pasteIcon.setIcon(IconStore.getInstance().getIcon(52));
			pasteIcon.addActionListener(new java.awt.event.ActionListener()
			{
				public void actionPerformed(java.awt.event.ActionEvent e)
				{
					// Paste always targets the input area, whichever component has focus.
					javax.swing.Action pasteAction = TransferHandler.getPasteAction();
					pasteAction.actionPerformed(new java.awt.event.ActionEvent
						(sendMessageArea, java.awt.event.ActionEvent.ACTION_PERFORMED, (String) pasteAction.getValue(javax.swing.Action.NAME),
						java.awt.EventQueue.getMostRecentEventTime(), 0));
				}
			});
		}
		return pasteIcon;
	}	
	
	/**
	 * 
	 * @return scrollpane below toolbar
	 */
	private javax.swing.JScrollPane getChatAreaScroll()
	{
		if (chatAreaScroll == null)
		{
			chatAreaScroll = new javax.swing.JScrollPane();
			chatAreaScroll.getAccessibleContext().setAccessibleName(Messages.getString("ChatPanel.ScrollAccessibleName"));
			// A permanent vertical scrollbar keeps the text width constant as the transcript
			// grows.
			chatAreaScroll.setVerticalScrollBarPolicy(javax.swing.JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
			chatAreaScroll.setPreferredSize(new java.awt.Dimension(320, 240));
			chatAreaScroll.setBorder(javax.swing.BorderFactory.createCompoundBorder
					(javax.swing.BorderFactory.createEmptyBorder(5,5,5,5),
					new javax.swing.border.SoftBevelBorder(javax.swing.border.SoftBevelBorder.LOWERED)));
			chatAreaScroll.setViewportView(getChatArea());
		}
		return chatAreaScroll;
	}
	
	private javax.swing.JTextPane chatArea = null;
	public javax.swing.JTextPane getChatArea()
	{
		if (chatArea == null)
		{
			chatArea = new javax.swing.JTextPane();
			chatArea.getAccessibleContext().setAccessibleName(Messages.getString("ChatPanel.TextAreaAccessibleName"));
			// Read-only, so the transcript changes only through setText and the insert methods
			// below.
			chatArea.setEditable(false);
			chatDoc = chatArea.getStyledDocument();
			chatAttrib = new SimpleAttributeSet();
			// set a single tab stop at position 0
			javax.swing.text.TabStop tabStop = new javax.swing.text.TabStop(0.00f);
			// This tab set is stored in the shared attribute set and applied to paragraphs by
			// displayMessage through setParagraphAttributes.
			javax.swing.text.TabSet tabSet = new javax.swing.text.TabSet(new javax.swing.text.TabStop[]{tabStop});
			StyleConstants.setTabSet(chatAttrib, tabSet);
		}
		return chatArea;
	}
	
	/**
	 * chatDoc and chatAttrib are created together in getChatArea. The attribute set is shared and
	 * changed before each insert, so its colour is whatever the last writer set.
	 */
	private StyledDocument chatDoc;
	private SimpleAttributeSet chatAttrib;
	/**
	 * Append target for the transcript log; null means saving is off for this connection.
	 */
	private File saveFile;
	private static Logger logger = Logger.getLogger(ChatPanel.class.getName());
	
	/**
	 * 
	 * @return the 'send message' panel
	 */
	private javax.swing.JPanel getSendMessagePane()
	{
		if (sendMessagePane == null)
		{
		    // Lays the input area across three columns in the top row, with Send, Clear and Change
		    // Session side by side below it, each taking an equal share of extra width.
		    java.awt.GridBagConstraints SendScrollConstraint = new java.awt.GridBagConstraints();
		    java.awt.GridBagConstraints SendButtonConstraint = new java.awt.GridBagConstraints();
		    java.awt.GridBagConstraints ClearButtonConstraint = new java.awt.GridBagConstraints();
		    java.awt.GridBagConstraints ChangeSessionButtonConstraint = new java.awt.GridBagConstraints();
			sendMessagePane = new javax.swing.JPanel();
			sendMessagePane.getAccessibleContext().setAccessibleName(Messages.getString("ChatPanel.SendMsgPanelAccessibleName"));
			sendMessagePane.setLayout(new java.awt.GridBagLayout());
			
			SendScrollConstraint.weightx = 1.0D;
			SendScrollConstraint.weighty = 1.0D;
			SendScrollConstraint.fill = GridBagConstraints.BOTH;
			SendScrollConstraint.insets = new java.awt.Insets(0, 10, 0, 10);
			// Spanning three columns keeps the input area as wide as the three buttons beneath it.
			SendScrollConstraint.gridwidth = 3;
			// Buttons sit in row 1 at columns 0, 1 and 2, under the input area.
			SendButtonConstraint.gridx = 0;
			SendButtonConstraint.gridy = 1;
			SendButtonConstraint.weightx = 1.0;
			SendButtonConstraint.insets = new java.awt.Insets(5,5,5,5);
			SendButtonConstraint.fill = GridBagConstraints.HORIZONTAL;
			ClearButtonConstraint.gridx = 1;
			ClearButtonConstraint.gridy = 1;
			ClearButtonConstraint.weightx = 1.0;
			ClearButtonConstraint.insets = new java.awt.Insets(5,5,5,5);
			ClearButtonConstraint.fill = GridBagConstraints.HORIZONTAL;
			ChangeSessionButtonConstraint.gridx = 2;
			ChangeSessionButtonConstraint.gridy = 1;
			ChangeSessionButtonConstraint.weightx = 1.0;
			ChangeSessionButtonConstraint.insets = new java.awt.Insets(5,5,5,5);
			ChangeSessionButtonConstraint.fill = GridBagConstraints.HORIZONTAL;
			sendMessagePane.add(getSendMessageScroll(), SendScrollConstraint);
			sendMessagePane.add(getSendButton(), SendButtonConstraint);
			sendMessagePane.add(getClearButton(), ClearButtonConstraint);
			sendMessagePane.add(getChangeSessionButton(), ChangeSessionButtonConstraint);
		}
		return sendMessagePane;
	}
	
	private javax.swing.JScrollPane getSendMessageScroll()
	{
		if (sendMessageScroll == null)
		{
			sendMessageScroll = new javax.swing.JScrollPane();
			sendMessageScroll.getAccessibleContext().setAccessibleDescription(Messages.getString("ChatPanel.SendScrollAccessibleDescription"));
			sendMessageScroll.setVerticalScrollBarPolicy(javax.swing.JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
			sendMessageScroll.setPreferredSize(new java.awt.Dimension(320, 50));
			sendMessageScroll.setViewportView(getSendMessageArea());
		}
		return sendMessageScroll;
	}
	
	public javax.swing.JTextArea getSendMessageArea()
	{
		if (sendMessageArea == null)
		{
			sendMessageArea = new javax.swing.JTextArea();
			sendMessageArea.getAccessibleContext().setAccessibleName(Messages.getString("ChatPanel.SendMsgAccessibleName"));
			sendMessageArea.getAccessibleContext().setAccessibleDescription(Messages.getString("ChatPanel.SendMsgAccessibleDescription"));
			sendMessageArea.setLineWrap(true);
			sendMessageArea.setWrapStyleWord(true);
			sendMessageArea.setOpaque(true);
			sendMessageArea.setBackground(java.awt.Color.WHITE);
			// Enter typed on its own sends the current text. Ctrl+Enter appends a newline, which
			// is how a multi-line message is written.
			sendMessageArea.addKeyListener(new java.awt.event.KeyAdapter()
			{
                public void keyTyped(java.awt.event.KeyEvent e)
                {
                    // Both branches test the typed character, not the key code, so only a newline
                    // character is acted on.
                    if ((e.getKeyChar() == '\n')
                            && (e.isControlDown()))
                    {
                        sendMessageArea.append("\n");
                    }
                    else if ((e.getKeyChar() == '\n')
                            && (e.isControlDown() == false))
                    {
                        sendCurrentMessage();
                    }
                }
			});
		}
		return sendMessageArea;
	}
	
	public javax.swing.JButton getSendButton()
	{
		if (sendButton == null)
		{
			sendButton = new javax.swing.JButton();
			sendButton.setText(Messages.getString("ChatPanel.SendButtonLabel"));
			sendButton.getAccessibleContext().setAccessibleName(Messages.getString("ChatPanel.SendButtonAccessibleName"));
			sendButton.getAccessibleContext().setAccessibleDescription(Messages.getString("ChatPanel.SendButtonAccessibleDescription"));
			sendButton.setEnabled(false);
			sendButton.addActionListener(new java.awt.event.ActionListener()
			{
                public void actionPerformed(java.awt.event.ActionEvent e)
                {
			        // A click with Ctrl held is ignored, so only a plain activation sends.
			        if ((e.getModifiers() & java.awt.event.ActionEvent.CTRL_MASK) != 0)
                    {
                        return;
                    }
                    sendCurrentMessage();
                }
			});
		}
		return sendButton;
	}
	
	public javax.swing.JButton getChangeSessionButton()
	{
		if (changeSessionButton == null)
		{
			changeSessionButton = new javax.swing.JButton();
			changeSessionButton.getAccessibleContext().setAccessibleName(Messages.getString("ChatPanel.ChangeSessionAccessibleName"));
			changeSessionButton.getAccessibleContext().setAccessibleDescription(Messages.getString("ChatPanel.ChangeSessionAccessibleDescription"));
			changeSessionButton.setText(Messages.getString("ChatPanel.ChangeSessionButtonLabel"));
			sendButton.setEnabled(false);
			changeSessionButton.addActionListener(new java.awt.event.ActionListener()
			{
                public void actionPerformed(java.awt.event.ActionEvent e)
                {
					// Only acts while a connection is set and connected; otherwise the click does
					// nothing.
					if (forthCon != null && forthCon.isConnected())
					{
                        SessionModeChangeDialog smcd;
                        int curMode;
                        
                        // get limitations on mode
                        boolean tmpChatOnly = true;
                        boolean tmpCanGuide = true;
                        boolean tmpCanTakeover = true;
                        boolean tmpCanViewOnly = true;
                         
                        // Without a controller all four modes stay allowed, because each flag
                        // defaults to true.
                        SessionController sessionController = connectionView.getController();
                        if (sessionController != null)
                        {
                            tmpChatOnly = sessionController.isCanChatOnly();
                            tmpCanGuide = sessionController.isCanGuide();
                            tmpCanTakeover = sessionController.isCanTakeover();
                            tmpCanViewOnly = sessionController.isCanViewOnly();                            
                        }
                        
						// Minus one is the sentinel for "nothing chosen".
						curMode = -1;			// no selection is the default
                        smcd = new SessionModeChangeDialog(forthCon.getSessionMode(), tmpChatOnly, tmpCanGuide, tmpCanTakeover, tmpCanViewOnly);
                        smcd.setModal(true);
                        smcd.setVisible(true);
                        
                        // The dialog is modal, so this line runs only after it closes. The byte
                        // cast keeps -1 as -1 and values 0 to 127 unchanged, e.g. a selection of 2
                        // stays 2.
                        curMode = (byte)smcd.getSelectedMode();
                        
						// Closing the dialog without choosing returns -1, and nothing is sent.
						if (curMode != -1)	// no change if user hits close
						{
						    ForthSessionChangeData fscd = new ForthSessionChangeData();
						    fscd.setSessionMode((byte)curMode);
						    
							// Reuses the shared packet and overwrites its content with a
							// change-session request for the chosen mode.
							sendPkt.setChangeSession((byte)curMode);
	                        try
	                        {
	                            forthCon.send(sendPkt);
	                        }
	                        catch (Exception ex)
	                        {
	                            logger.log(Level.SEVERE, Messages.getString("ChatPanel.LogMsgCannotSendSessionChange"), ex);
	                            // On a send failure the method returns before marking a request as
	                            // pending, so the connection's state still matches what was
	                            // actually sent.
	                            return;
	                        }
	                        // Marks the request as pending on the connection, along with the mode
	                        // asked for, only after the packet went out.
	                        forthCon.setChangeSessionRequested(true);
	                        forthCon.setSessionModeRequested((byte)curMode);
	                        
	                        // Records the request under the mode's readable name rather than its
	                        // number.
	                        EventRecorder.getInstance().sessionChangeRequest(ForthSessionChangeData.getSessionModeName((byte)curMode));
	
						}
					}
				}
			});
		}
		return changeSessionButton;					
	}
	
	/**
	 * Appends a status line in green followed by a newline, then may log it to the history file.
	 * chatDoc must already exist, which initialize ensures through getChatArea.
	 */
	private void addMarkerText(String markerText)
	{
		try
		{
			int insertPoint = chatDoc.getLength();
			// Sets the colour on the shared attribute set, so later writers must set their own
			// colour again, as displayMessage does.
			StyleConstants.setForeground(chatAttrib, Color.GREEN);
			chatDoc.insertString(insertPoint, markerText, chatAttrib);
			chatDoc.insertString(chatDoc.getLength(), "\n", chatAttrib);
			StyleConstants.setLeftIndent(chatAttrib, 0);
			// Moves the caret to the start of the document, which scrolls the transcript back to
			// its top.
			chatArea.setCaretPosition(0);	
		}
		catch (javax.swing.text.BadLocationException e)
		{
			logger.log(Level.WARNING, Messages.getString("ChatPanel.LogMsgProblemAppend"), e);
		}
		
		// Markers are saved whenever autosave is on, with no check that a session is active,
		// unlike chat lines.
		if (Preferences.INSTANCE.isAutoSaveActive())
		{
		    saveText(markerText);
		}
	}
	
	
	/**
	 * Appends one entry plus the platform line separator to the log file, opening and closing it
	 * on each call. It does nothing when no valid log file was chosen.
	 */
	private void saveText(String message)
	{
		FileWriter fw;
		if (saveFile == null)
		{
			return;
		}
		try
		{
			// The true argument opens the file in append mode, so earlier history is kept and the
			// file is created if absent.
			fw = new FileWriter(saveFile, true);
			fw.write(message + System.getProperty("line.separator"));
			fw.close();
		}
		catch (IOException e1)
		{
			String msg = Messages.getString("ChatPanel.LogMsgErrorSaveChat");
			// Apostrophes are doubled for the same MessageFormat reason as in closeChat, so the
			// file path fills {0}.
			msg = msg.replaceAll("'", "''");
			Object[] msgArgs = {saveFile.getAbsolutePath()};
			
			MessageFormat mf = Messages.getFormatter();
			mf.applyPattern(msg);
			logger.log(Level.WARNING, mf.format(msgArgs), e1);
		}
	}

	public javax.swing.JButton getClearButton()
	{
		if (clearButton == null)
		{
			clearButton = new javax.swing.JButton();
			clearButton.setText(Messages.getString("ChatPanel.ClearButtonLabel"));
			clearButton.getAccessibleContext().setAccessibleName(Messages.getString("ChatPanel.ClearButtonAccessibleName"));
			clearButton.getAccessibleContext().setAccessibleDescription(Messages.getString("ChatPanel.ClearButtonAccessibleDesc"));
			clearButton.addActionListener(new java.awt.event.ActionListener()
			{
                public void actionPerformed(java.awt.event.ActionEvent e)
                {
			        // Clears only what is shown; the history file on disk is left as it is.
			        getChatArea().setText("");
                }
			});
		}
		return clearButton;
	}
	
	/**
	 * Writes one chat entry as a blue prefix "[HH:mm:ss] sender: " followed by the black message
	 * text. Each later line of the message goes on its own line, and a blank line ends the entry.
	 * It then may log the entry and raises the window with focus in the input area.
	 */
	private void displayMessage(String from, String msg)
	{
		// The time comes from the local clock when the message is shown, not from the sender, e.g.
		// "[14:05:09] ".
		SimpleDateFormat sdf = new SimpleDateFormat("[HH:mm:ss] ");
		String messagePrefix = sdf.format(new Date());
		messagePrefix += from + ": ";
		
		/* calculate a spacer as wide as the message prefix */
		StringBuffer spacer = new StringBuffer("");
		for (int i=0; i < messagePrefix.length(); i++)
		{
			spacer.append(" ");
		}
		
		// Text that is empty or only newlines becomes one space. Without this, "\n\n".split("\n")
		// gives an empty array, and reading msgLines[0] would throw.
		if (msg.equals("") || msg.matches("\n+"))
		{
			msg = " ";
		}
		
		try
		{
			String[] msgLines = null;
			int insertPoint = chatDoc.getLength();
			// The colour is set just before each insert because the attribute set is shared with
			// addMarkerText, which leaves it green.
			StyleConstants.setForeground(chatAttrib, Color.BLUE);		// set the attribute to write the metadata text in
			chatDoc.insertString(insertPoint, messagePrefix, chatAttrib);
			msgLines = msg.split("\n");
	
			StyleConstants.setForeground(chatAttrib, Color.BLACK);		// change the attribute before writing the output text
			StyleConstants.setBold(chatAttrib, false);
			chatDoc.insertString(chatDoc.getLength(), msgLines[0] + "\n", chatAttrib);
			// Applies the shared attributes, including the tab set, to the paragraphs from the
			// start of this entry onward. The false argument merges them with what is there
			// instead of replacing it.
			chatDoc.setParagraphAttributes(insertPoint, chatDoc.getLength(), chatAttrib, false);
			// put rest of message into chat area
			for (int i=1; i < msgLines.length; i++)
			{
				chatDoc.insertString(chatDoc.getLength(), msgLines[i] + "\n", chatAttrib);
			}
			// The extra newline leaves a blank line between entries.
			chatDoc.insertString(chatDoc.getLength(), "\n", chatAttrib);
			// Putting the caret at the end scrolls the transcript to the newest entry.
			chatArea.setCaretPosition(chatDoc.getLength());
		}
		catch (javax.swing.text.BadLocationException e)
		{
			logger.log(Level.WARNING, Messages.getString("ChatPanel.LogMsgProblemAppend"), e);
		}
		
		// Lines are logged only while a session is active. The logged text keeps the message's own
		// newlines and is not the padded version shown on screen.
		if (Preferences.INSTANCE.isAutoSaveActive() && forthCon != null && forthCon.isSessionActive())
		{
		    saveText(messagePrefix + msg);
		}
		
		/*make sure window visible if necessary*/
		setExtendedState(ChatPanel.NORMAL);
		if (!isVisible())
		{
			setVisible(true);
		}
		this.toFront();
		/*set focus back to 'send area'*/
		sendMessageArea.requestFocusInWindow();
	}
	
	/**
	 * Takes the typed text, shows and records it locally, then sends it. It does nothing without a
	 * live connection, and the text is left in the box in that case.
	 */
	private void sendCurrentMessage()
	{
		if (forthCon == null || !forthCon.isConnected())
		{
			return;
		}
		
		// Leading and trailing whitespace is trimmed, so the newline left by an Enter keystroke is
		// not part of the message.
		String msg = sendMessageArea.getText().trim();
		sendMessageArea.setText("");
		displayMessage(forthCon.getLocalUser(), msg);
		
		EventRecorder.getInstance().newChatMessageSent(forthCon.getLocalUser(), msg);
		
		// The connection decides the packet form: an instant message that carries the sender's
		// name, or a plain chat message.
		if (forthCon.isUnicodeRequired())
	    {
	        ForthInstantMessage fim = new ForthInstantMessage();
	        fim.setUserName(forthCon.getLocalUser());
	        // Line breaks go out as CRLF on the connection, while the local display uses the plain
	        // "\n" form, e.g. "a\nb" is sent as "a\r\nb".
	        fim.setMessage(msg.replaceAll("\n", "\r\n"));
	        sendPkt.setInstantMessage(fim);
	    }
	    else
	    {
	        sendPkt.setChatMessage(msg.replaceAll("\n", "\r\n"));
	    }
		
		// Send failures are only logged; the message has already been shown locally and the input
		// cleared.
		try
        {
		    forthCon.send(sendPkt);
        }
        catch (ForthConIOException e)
        {
            logger.log(Level.WARNING, Messages.getString("ChatPanel.LogMsgErrorSendingMsg"), e);
        }
        catch (ForthConClosedException e)
        {
            logger.log(Level.WARNING, Messages.getString("ChatPanel.LogMsgErrorSendingMsg"), e);
        }
        
        // Collaboration: relay message to consoles if collab enabled
		if (connectionView.getController().isCollabEnabled())
		{
			// When collaboration is on, the same packet is forwarded through the controller's
			// relay after the direct send.
			connectionView.getController().getConsoleCollabRelay().forwardPatientPacket(sendPkt, null);
		}
	}

	/* (non-Javadoc)
	 * @see com.ibm.uk.greenock.ayudame.gui.ChatListener#newChatMessage(java.lang.String, java.lang.String)
	 */
	public void newChatMessage(String from, String msg)
	{
		// Incoming public messages go straight to the transcript under the sender's name.
		displayMessage(from, msg);
	}
	
	public void newPrivateChatMessage(String from, String msg)
	{
	    // Private messages get a localized prefix in front of the text, so the sender name stays
	    // unchanged.
	    displayMessage(from, Messages.getString("ChatPanel.PrivateMsgPrefix") + msg);
	}

	
	public ForthConnection getForthCon()
	{
		return forthCon;
	}

	/**
	 * Swaps the connection without choosing a log file or loading history, so any earlier saveFile
	 * stays in use. A null connection is stored but leaves the buttons as they were.
	 */
	public void setForthCon(ForthConnection forthCon)
	{
		this.forthCon = forthCon;
		
		if (forthCon != null)
		{
		    sendButton.setEnabled(true);
		    changeSessionButton.setEnabled(true);
		    clearButton.setEnabled(true);
		}
	}


	public void setConnectionView(RemoteViewPanel connectionView)
	{
		this.connectionView = connectionView;
	}
	
	/**
	 * Appends a dated disconnected marker, using the same quote doubling and time format as
	 * closeChat, and disables the action buttons. The window stays open so the transcript can
	 * still be read.
	 */
	public void setDisconnectedView()
	{
	    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		
		MessageFormat mf = Messages.getFormatter();
		Object[] msgArgs = {sdf.format(new Date())};
		
		String msg = Messages.getString("ChatPanel.DisconnectedMessage");
	    msg = msg.replaceAll("'", "''");
		mf.applyPattern(msg);
		
		addMarkerText(mf.format(msgArgs));
		
		// Disabled after the marker is written, so the transcript shows why the buttons went grey.
		sendButton.setEnabled(false);
		changeSessionButton.setEnabled(false);
		clearButton.setEnabled(false);		
	}
	
	/**
	 * 
	 * 		closeChatPanel
	 * 
	 * 		close the chat panel
	 * 		if a session in mode 0 is in progress, prompt to disconnect
	 *
	 */
    public void closeChatPanel()
    {
        // Asks for confirmation only when a session is active in mode 0; in any other state the
        // window is simply hidden.
        if (forthCon != null && forthCon.isSessionActive() && forthCon.getSessionMode() == 0)
        {
            // prompt to disconnect
            if (JOptionPane.showConfirmDialog(ChatPanel.this,
                    Messages.getString("ChatPanel.SessionInProgressWarning"),
                    CompileTimeConstants.getAppName(),
                    JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
            {
                return;
            }//endif
            
            // On confirmation the chat shows its own disconnected marker before the remote view
            // disconnects and updates itself.
            setDisconnectedView();
	    	connectionView.disconnect();
	    	connectionView.setDisconnectedView();
	    }//endif
	    
	    // Hiding rather than disposing keeps the frame and transcript for reuse when the next
	    // message arrives.
	    setVisible(false);
    }
}
