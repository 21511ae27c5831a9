package com.ibm.uk.greenock.ayudame.gui;

import com.ibm.uk.greenock.ayudame.app.CompileTimeConstants;
import com.ibm.uk.greenock.ayudame.app.Messages;
import com.ibm.uk.greenock.ayudame.app.RelaySessionDetailItem;
import com.ibm.uk.greenock.ayudame.app.SessionController;
import com.ibm.uk.greenock.ayudame.display.DisplayPane;
import com.ibm.uk.greenock.ayudame.input.KeyInputListener;
import com.ibm.uk.greenock.ayudame.input.MouseInputListener;
import com.ibm.uk.greenock.ayudame.protocol.forthv1.ForthConnection;
import com.ibm.uk.greenock.ayudame.protocol.forthv1.ForthRelayCodeResponse;
import com.ibm.uk.greenock.ayudame.protocol.forthv1.ForthRelayConnect;
import com.ibm.uk.greenock.ayudame.recorder.EventRecorder;
import com.ibm.uk.greenock.ayudame.recorder.RecorderParameters;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.JViewport;
import javax.swing.SwingConstants;

public class RemoteViewPanel extends JPanel implements ControlListener {

	private DisplayPane displayPane = null;
	private JScrollPane remoteViewScroll = null;
	private ChatPanel chatPanel = null;
	private int viewMode = 0;
	private boolean inputEvents = false;
	private boolean inputBlocked = false;
	private MouseInputListener mouseInputListener = null;
	private KeyInputListener keyInputListener = null;
	
	// Autoscroll
	private MouseLookScroller mouseLook = null;
	protected ForthConnection forthConnection = null;
	private JButton openButton = null;
	private JButton chatButton = null;
	private JButton inputButton = null;
	
	// These are used to move the icons around for vertical/horizontal alignment
	private CustomToolBar buttonToolBar = null;
	private int[] separators = new int[15];
	private int numSeparators;
	private int gluePosition;
	private JFrame parent;

	// The icons to be used
	private IconStore icons = IconStore.getInstance();
    
	private SessionController controller = null;

	/** Whether the target input box is enabled. */
	private boolean inputBoxEnabled = false;
	
	private EventRecorder eventRecorder;
	

	public void unblockInput() {
		inputBlocked = false;
		// Listeners are only reattached in view mode 0; in other modes only the blocked flag is
		// cleared.
		if (viewMode == 0) {
			eventRecorder.unblockInput();
			// When input is off, only the button icons are reset and no listeners are added to the
			// display pane.
			if (inputEvents) {
				inputButton.setIcon(icons.getIcon(16));
				inputButton.setPressedIcon(icons.getIcon(88));
				displayPane.addMouseListener(mouseInputListener);
				displayPane.addMouseMotionListener(mouseInputListener);
				displayPane.addMouseWheelListener(mouseInputListener);
				// A fresh key listener is created on each unblock, bound to the current
				// connection, and the input box state is carried over onto it.
				keyInputListener = new KeyInputListener(forthConnection, this);
				if (inputBoxEnabled) {
					keyInputListener.enableInputBox(inputBoxEnabled);
				}
				displayPane.addKeyListener(keyInputListener);
			} else {
				inputButton.setIcon(icons.getIcon(15));
				inputButton.setPressedIcon(icons.getIcon(86));
			}
		}
	}


	/** Change the icons of the open button to show the connection state. */
	public void highlightConnectButton(boolean connected, boolean secure) {
		if (connected) {
			if (secure) {
				openButton.setIcon(icons.getIcon(9));
				openButton.setPressedIcon(icons.getIcon(94));
			} else {
				openButton.setIcon(icons.getIcon(5));		
				openButton.setPressedIcon(icons.getIcon(92));
			}
		} else {
			openButton.setIcon(icons.getIcon(4));
			openButton.setPressedIcon(icons.getIcon(56));
		}
	}


	public void showErrorMessage(String errormessage) {
		JOptionPane.showMessageDialog(this,
				errormessage,
				CompileTimeConstants.getAppName(),
				JOptionPane.ERROR_MESSAGE);
	}

	public void showInfoMessage(String message) {
		JOptionPane.showMessageDialog(this,
				message,
				CompileTimeConstants.getAppName(),
				JOptionPane.INFORMATION_MESSAGE);
	}

	public boolean getRelayCredentials(ForthRelayConnect connectRequestMsg) {

		final RelayAuthUserDialog rud = new RelayAuthUserDialog(
			JOptionPane.getFrameForComponent(this),
			connectRequestMsg.isConnCodeProvided(),
			connectRequestMsg.isUserAuthProvided());

		rud.setModal(true);
		rud.setVisible(true);

		// Any button other than 1, including closing the dialog, cancels and leaves the request
		// message unchanged.
		if (rud.getButtonHitted() != 1) {
			return false;
		}

		// set items coming from dialog into the request message
		if (connectRequestMsg.isConnCodeProvided()) {
			connectRequestMsg.setRequestId(rud.getConnCode());
		}
		if (connectRequestMsg.isUserAuthProvided()) {
			connectRequestMsg.setUserId(rud.getUserId());
			connectRequestMsg.setPassword(rud.getPassword());
		}
		return true;
	}

	public byte showConnectionCodeDialog(ForthRelayCodeResponse response) {
		final RelayConnectionCodeDialog rcd =
			new RelayConnectionCodeDialog(JOptionPane.getFrameForComponent(this), controller, response);
		rcd.setModal(true);
		rcd.setVisible(true);
		// The dialog's button code is narrowed to a byte, so values outside -128..127 wrap.
		return (byte) rcd.getButtonHitted();
	}

	public boolean showRelaySessionDetailsDialog(RelaySessionDetailItem[] items) {
		RelaySessionCreateDialog rsc = new
			RelaySessionCreateDialog(JOptionPane.getFrameForComponent(this), items);
		rsc.setModal(true);
		rsc.setVisible(true);
		// Only button 1 counts as confirmation; any other result returns false.
		return rsc.getButtonHitted() == 1;
	}

	/**
	 * Get the ToolBar to show the various buttons
	 *
	 * @return The button toolbar
	 */
	public JToolBar getButtonToolBar() {
		// The toolbar is built once and cached; later calls return the same instance with the same
		// recorded indices.
		if (buttonToolBar == null) {
			buttonToolBar = new CustomToolBar(SwingConstants.VERTICAL);
			buttonToolBar.getAccessibleContext().setAccessibleName(Messages.getString("RemoteViewPanel.ButtonToolbarAccessibleName"));
			buttonToolBar.setCursor(new Cursor(Cursor.HAND_CURSOR));

			int numOfButtons = 0;
			int numOfSeparators = 0;

			JLabel appLogo = new JLabel(icons.getIcon(0));appLogo.getAccessibleContext().setAccessibleName(CompileTimeConstants.getAppName());
			appLogo.getAccessibleContext().setAccessibleDescription(CompileTimeConstants.getAppName()+" logo");
			buttonToolBar.add(appLogo);
			numOfButtons++;

			buttonToolBar.add(new JLabel(icons.getIcon(40)));	// separator
			// Each separator's component index is recorded so the orientation listener can swap
			// its icon later; this array holds at most 15 entries, so adding separators beyond
			// that overflows it.
			separators[numOfSeparators++]=numOfButtons;
			numOfButtons++;

			buttonToolBar.add(getOpenButton());
			numOfButtons++;

			buttonToolBar.add(new JLabel(icons.getIcon(40)));	// separator
			separators[numOfSeparators++]=numOfButtons;
			numOfButtons++;
			
			// Optional buttons shift every later index, which is why separator and glue positions
			// are counted at build time rather than fixed.
			if (RecorderParameters.RECORDER_ON) {
				buttonToolBar.add(getRecordButton());
				numOfButtons++;
			}
			
			buttonToolBar.add(getInputButton());
			numOfButtons++;

			buttonToolBar.add(new JLabel(icons.getIcon(40)));	// separator
			separators[numOfSeparators++]=numOfButtons;
			numOfButtons++;

			if (CompileTimeConstants.FEATURE_CHAT) {
				buttonToolBar.add(getChatButton());
				numOfButtons++;
	
				buttonToolBar.add(new JLabel(icons.getIcon(40)));	// separator
				separators[numOfSeparators++]=numOfButtons;
				numOfButtons++;
			}
			
			buttonToolBar.add(getSystemInfoButton());
			numOfButtons++;

      buttonToolBar.add(new JLabel(icons.getIcon(40)));	// separator
		  separators[numOfSeparators++]=numOfButtons;
      numOfButtons++;
      
      buttonToolBar.add(getActionButton());
	    numOfButtons++;

      buttonToolBar.add(getTransferFileButton());    
      numOfButtons++;

		  buttonToolBar.add(getTransferClipboardButton());   
      numOfButtons++;

		  buttonToolBar.add(new JLabel(icons.getIcon(40))); 	// separator
		  separators[numOfSeparators++]=numOfButtons;
		  numOfButtons++;

			if (CompileTimeConstants.FEATURE_TOOLS_MENU) {
				buttonToolBar.add(getToolsButton());
				numOfButtons++;
			}
			
			if (CompileTimeConstants.FEATURE_CONSOLE_COLLABORATION) {
				buttonToolBar.add(getCollaborationButton());
				numOfButtons++;
			}
			
			buttonToolBar.add(new JLabel(icons.getIcon(40)));	// separator
			separators[numOfSeparators++]=numOfButtons;
			numOfButtons++;

			buttonToolBar.add(getScaleButton());
			numOfButtons++;

			buttonToolBar.add(getAutoscrollButton());
			numOfButtons++;

			buttonToolBar.add(getDepthButton());
			numOfButtons++;

			buttonToolBar.add(new JLabel(icons.getIcon(40)));	// separator
			separators[numOfSeparators++]=numOfButtons;
			numOfButtons++;
			
			buttonToolBar.add(getSettingsButton());
			numOfButtons++;

			buttonToolBar.add(new JLabel(icons.getIcon(40)));	// separator
			separators[numOfSeparators++]=numOfButtons;
			numOfButtons++;

			buttonToolBar.add(getHelpButton());			
			numOfButtons++;

			buttonToolBar.add(Box.createHorizontalGlue());		// push stuff to the left and logo to the right
			// The glue's index is recorded because the orientation listener replaces the component
			// at exactly this index; inserting components before it without updating this breaks
			// the swap.
			gluePosition=numOfButtons;
			numOfButtons++;
			
			JLabel ibmLogo = new JLabel(icons.getIcon(46));
			ibmLogo.getAccessibleContext().setAccessibleName(Messages.getString("RemoteViewPanel.IBMLogoAccessibleName"));
			ibmLogo.getAccessibleContext().setAccessibleDescription(Messages.getString("RemoteViewPanel.IBMLogoAccessibleDesc"));			
			buttonToolBar.add(ibmLogo);
			numOfButtons++;
			
			// Only the first numSeparators entries of the separators array are valid; the listener
			// loops up to this count.
			numSeparators = numOfSeparators;
			
			buttonToolBar.addPropertyChangeListener("orientation", new PropertyChangeListener() {
		      public void propertyChange(PropertyChangeEvent evt) {
		        JComponent c = null;
		        Object newValue = evt.getNewValue();
		        // The orientation value is compared against 1, the value of
		        // SwingConstants.VERTICAL, so any other value is treated as horizontal.
		        boolean isHorizontal = ! ((Integer)newValue).equals(1);	// SwingConstants.VERTICAL
		        if (isHorizontal) {
		        	((JLabel) buttonToolBar.getComponentAtIndex(0)).setIcon(icons.getIcon(0));
		        	// Index 0 is always the application logo, so it is cast to JLabel; every
		        	// recorded separator index must also point to a JLabel or this cast fails.
		        	for (int i=0; i<numSeparators; i++) {
		        		((JLabel) buttonToolBar.getComponentAtIndex(separators[i])).setIcon(icons.getIcon(40));
		        	}
		        	// Remove vertical glue and adds horizontal glue in its place
		        	buttonToolBar.remove(gluePosition);
		        	buttonToolBar.add(Box.createHorizontalGlue(), gluePosition);

		        	int hSize = buttonToolBar.getHorizontalSize();
		        	// The window is only ever grown, never shrunk, when the horizontal toolbar is
		        	// wider than the panel.
		        	if (getWidth() < hSize) {
			        	// Increase the width of main window and RemoteView panel to fit toolbar
			        	parent.setSize(hSize,parent.getHeight());
			        	setPreferredSize(new Dimension(hSize,getHeight()));
			        	parent.pack();
		        	}
		        } else {
		        	((JLabel) buttonToolBar.getComponentAtIndex(0)).setIcon(icons.getIcon(1));
		        	for (int i=0; i<numSeparators; i++) {
		        		((JLabel) buttonToolBar.getComponentAtIndex(separators[i])).setIcon(icons.getIcon(41));
		        	}

		        	// Remove horizontal glue and add vertical glue in its place
		        	buttonToolBar.remove(gluePosition);
		        	buttonToolBar.add(Box.createVerticalGlue(), gluePosition);
		        	// Align all components to the centre
		        	for (int i=0; i<buttonToolBar.getComponentCount(); i++) {
		        		// The glue is skipped because it is a Box.Filler created fresh here, not
		        		// one of the toolbar's own widgets.
		        		if (i != gluePosition) {
		        			c = (JComponent) buttonToolBar.getComponentAtIndex(i);
		        			c.setAlignmentX(0.5f);
		        		}
		        	}

		        	// Check if we need to expand RemoteView panel to fit toolbar
		        	int vSize = buttonToolBar.getVerticalSize();  // Get size of toolbar
		        	// Does the visible toolbar overflow?
		        	if (getHeight() < vSize) {
			        	// Increase the height of the toolbar and this panel to fit it in
			        	setPreferredSize(new Dimension(getWidth(),vSize));
			        	parent.pack();
		        	}
		        }
		      }
			});
		}
		return buttonToolBar;
	}

	
	private DisplayPane getDisplayPane() {
		if (displayPane == null) {
			displayPane = new DisplayPane();
			displayPane.setDisplayParent(this);
			displayPane.getAccessibleContext().setAccessibleName(Messages.getString("RemoteViewPanel.DisplayPaneAccessibleName"));
			displayPane.getAccessibleContext().setAccessibleDescription(Messages.getString("RemoteViewPanel.DisplayPaneAccessibleDesc"));
			setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		}
		return displayPane;
	}

	/**
	 * This pane contains the remote screen/terminal view and is scrollable
	 * @return The scrollable Pane with the remote view in it
	 */
	private JScrollPane getRemoteViewScroll() {
		if(remoteViewScroll == null) {
			// The scroller is attached to the display pane before the pane is placed in the
			// viewport.
			mouseLook = new MouseLookScroller(getDisplayPane());
			remoteViewScroll = new JScrollPane();
			remoteViewScroll.setPreferredSize(new Dimension(640,480));
			remoteViewScroll.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
			remoteViewScroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
			// Simple scroll mode repaints the whole viewport on scroll instead of blitting.
			remoteViewScroll.getViewport().setScrollMode(JViewport.SIMPLE_SCROLL_MODE);
			remoteViewScroll.setViewportView(getDisplayPane());
			remoteViewScroll.setCorner(JScrollPane.LOWER_RIGHT_CORNER,
				getAutoResizeButton());

			// Prevent the scrollbars from taking the focus away from the control so KeyEvents go to
			// the DisplayPane
			remoteViewScroll.getVerticalScrollBar().setFocusable(false);
			// Without this, clicking a scrollbar would take focus and key events would no longer
			// reach the display pane.
			remoteViewScroll.getHorizontalScrollBar().setFocusable(false);

			// Every resize of the scroll pane rescales the remote display to match the new
			// viewport size.
			remoteViewScroll.addComponentListener(new ComponentListener() {
				public void componentResized(ComponentEvent e) {
					scaleDisplay();
				}
				public void componentMoved(ComponentEvent e) {}
				public void componentShown(ComponentEvent e) {}
				public void componentHidden(ComponentEvent e) {}
			});
		}
		return remoteViewScroll;
	}

	private JButton getOpenButton() {
		if (openButton == null) {
			openButton = new JButton();
			openButton.setBorder(BorderFactory.createEmptyBorder());
			openButton.setOpaque(false);
			openButton.setToolTipText(Messages.getString("RemoteViewPanel.OpenButtonTooltip"));
			openButton.getAccessibleContext().setAccessibleName(
					Messages.getString("RemoteViewPanel.OpenButtonAccessibleName"));
			openButton.getAccessibleContext().setAccessibleDescription(
					Messages.getString("RemoteViewPanel.OpenButtonAccessibleDescription"));
			openButton.setIcon(icons.getIcon(4));
			openButton.setPressedIcon(icons.getIcon(56));

			openButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// A null argument is passed when the connection is started from the
						// toolbar button.
						doConnect(null);
					}
				});

			openButton.addMouseListener(new MouseAdapter() {
					public void mouseEntered(MouseEvent e) {
						// The connection is only queried for security once isConnected() is true.
						if (isConnected() && forthConnection.isSecure()) {
							openButton.setIcon(icons.getIcon(93));
						} else if (isConnected()) {
							openButton.setIcon(icons.getIcon(91));
						} else {
							openButton.setIcon(icons.getIcon(55));
						}
					}

					public void mouseExited(MouseEvent e) {
						if (isConnected() && forthConnection.isSecure()) {
							openButton.setIcon(icons.getIcon(9));
						} else if (isConnected()) {
							openButton.setIcon(icons.getIcon(5));
						} else {
							openButton.setIcon(icons.getIcon(4));
						}
					}
				});

			openButton.addFocusListener(new FocusAdapter() {

					// Keyboard focus shows the same hover icons as the mouse, so both paths keep
					// the icon in step with the connection state.
					public void focusGained(FocusEvent e) {
						if (isConnected() && forthConnection.isSecure()) {
							openButton.setIcon(icons.getIcon(93));
						} else if (isConnected()) {
							openButton.setIcon(icons.getIcon(91));
						} else {
							openButton.setIcon(icons.getIcon(55));
						}
					}

					public void focusLost(FocusEvent e) {
						if (isConnected() && forthConnection.isSecure()) {
							openButton.setIcon(icons.getIcon(9));
						} else if (isConnected()) {
							openButton.setIcon(icons.getIcon(5));
						} else {
							openButton.setIcon(icons.getIcon(4));
						}
					}

				});
		}
		return openButton;
	}

	private JButton getChatButton() {
		if (chatButton == null) {
			chatButton = new JButton();
			chatButton.setToolTipText(Messages.getString("RemoteViewPanel.ChatButtonTooltip"));
			chatButton.getAccessibleContext().setAccessibleName(Messages.getString("RemoteViewPanel.ChatButtonAccessibleName"));
			chatButton.getAccessibleContext().setAccessibleDescription(Messages.getString("RemoteViewPanel.ChatButtonAccessibleDesc"));
			chatButton.setBorder(BorderFactory.createEmptyBorder());
			chatButton.setDisabledIcon(icons.getIcon(18));
			chatButton.setOpaque(false);
			chatButton.setIcon(icons.getIcon(19));
			chatButton.setPressedIcon(icons.getIcon(58));
			// The chat button starts disabled and shows its disabled icon until enabled elsewhere.
			chatButton.setEnabled(false);

			chatButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// The chat window is created lazily on first use and then reused for the
						// lifetime of this panel.
						if (chatPanel == null) {
							// FIRST TIME OPEN - Need to initialise the window
							chatPanel = new ChatPanel(forthConnection);
							chatPanel.setConnectionView(RemoteViewPanel.this);
							chatPanel.setIconImage(icons.getIcon(2).getImage());
						}
						// Focus goes to the display pane first so it does not remain on the
						// toolbar button once the chat window takes focus.
						displayPane.requestFocusInWindow();
						chatPanel.setVisible(true);
						// Need to grab focus last, so we don't give it to toolbarbutton
						chatPanel.getSendMessageArea().requestFocus();
					}
				});

			chatButton.addMouseListener(new MouseAdapter() {
					public void mouseEntered(MouseEvent e) {
						chatButton.setIcon(icons.getIcon(57));
					}

					public void mouseExited(MouseEvent e) {
						chatButton.setIcon(icons.getIcon(19));
					}
				});

			chatButton.addFocusListener(new FocusAdapter() {
					public void focusGained(FocusEvent e) {
						chatButton.setIcon(icons.getIcon(57));
					}

					public void focusLost(FocusEvent e) {
						chatButton.setIcon(icons.getIcon(19));
					}
				});
		}
		return chatButton;
	}
}
