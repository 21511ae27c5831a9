package com.ibm.uk.greenock.ayudame.gui;

import com.ibm.uk.greenock.ayudame.app.CompileTimeConstants;
import com.ibm.uk.greenock.ayudame.app.Messages;
import com.ibm.uk.greenock.ayudame.display.DisplayPane;
import com.ibm.uk.greenock.ayudame.exceptions.ForthConClosedException;
import com.ibm.uk.greenock.ayudame.exceptions.ForthConIOException;
import com.ibm.uk.greenock.ayudame.protocol.forthv1.ForthConnection;
import com.ibm.uk.greenock.ayudame.protocol.forthv1.ForthPacket;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

/**
 * The JPanel containing user Ayudame controls and the remote display
 * @see JPanel
 */
public class RemoteViewPanel extends JPanel implements ControlListener {

	/**
	 * Display Pane
	 */
	private DisplayPane displayPane = null;

	/**
	 * The scrollable control into which we place the display pane
	 */
	private JScrollPane remoteViewScroll = null;

	/**
	 * The user's choice of scaling method
	 */
	private int scaling = 0;

	/**
	 * Scroll pane mouse listener to initate mouse look scrolling
	 */
	private MouseLookScroller mouseLook = null;

	/**
	 * The Ayudame network connection
	 */
	protected ForthConnection forthConnection = null;

	/**
	 * System information button
	 */
	private JButton systemInfoButton = null;

	/**
	 * Settings configuration button
	 */
	private JButton settingsButton = null;

	/**
	 * Scaling mode button
	 */
	private JButton autoscrollButton = null;

	/**
	 * Scaling mode button
	 */
	private JButton scaleButton = null;

	/**
	 * Button toolbar
	 */
	private CustomToolBar buttonToolBar = null;

	/**
	 * Help information button
	 */
	private JButton helpButton = null;

	/**
	 * Action execution button
	 */
	private JButton actionButton = null;

	/**
	 * Session-specific tools button
	 */
	private JButton toolsButton = null;

	/**
	 * Collaboration button
	 */
	private JButton collabButton = null;

	/**
	 * The icon store for buttons
	 */
	private IconStore icons = IconStore.getInstance();

	/**
	 * Toggles the mouse-look autoscroll scaling mode
	 * @return The autoscroll button
	 * @see JButton
	 */
	private JButton getAutoscrollButton(){
		// The button is built lazily on first use, and its listeners are registered only once.
		if(autoscrollButton == null) {
			autoscrollButton = new JButton();
			autoscrollButton.setToolTipText(Messages.getString("RemoteViewPanel.AutoScrollButtonTooltip"));
			autoscrollButton.getAccessibleContext().setAccessibleName(Messages.getString("RemoteViewPanel.AutoScrollButtonAccessibleName"));
			autoscrollButton.getAccessibleContext().setAccessibleDescription(Messages.getString("RemoteViewPanel.AutoScrollButtonAccessibleDesc"));
			autoscrollButton.setBorder(BorderFactory.createEmptyBorder());
			autoscrollButton.setOpaque(false);
			autoscrollButton.setIcon(icons.getIcon(53));
			autoscrollButton.setPressedIcon(icons.getIcon(76));
			autoscrollButton.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// Focus goes back to the display pane so that keyboard input continues to
						// reach the remote session after the click.
						displayPane.requestFocusInWindow();
						// Clicking toggles between mode 1 (autoscroll) and mode 0 (centred). Any
						// other mode, such as the fit modes 2 or 3, also switches to autoscroll,
						// and the scale button's icons are reset because that mode is no longer
						// the active one.
						if(scaling != 1) {
							autoscrollButton.setIcon(icons.getIcon(54));
							autoscrollButton.setPressedIcon(icons.getIcon(74));
							scaleButton.setIcon(icons.getIcon(22));
							scaleButton.setPressedIcon(icons.getIcon(80));
							scaling = 1;
							// The scaling choice is always recorded, but the display is only
							// rescaled while connected; otherwise the new mode takes effect the
							// next time scaleDisplay runs.
							if((forthConnection != null) && (forthConnection.isConnected())) {
								scaleDisplay();
							}
						}
						else {
							autoscrollButton.setIcon(icons.getIcon(53));
							autoscrollButton.setPressedIcon(icons.getIcon(76));
							scaling = 0;
							if((forthConnection != null) && (forthConnection.isConnected())) {
								scaleDisplay();
							}
						}
					}
				}
			);
			autoscrollButton.addMouseListener(
				new MouseAdapter() {
					// Hover and focus icons track the current scaling mode, so the highlighted
					// icon still shows whether autoscroll is on. The focus listener below mirrors
					// this so keyboard users see the same feedback.
					public void mouseEntered(MouseEvent e){
						if(scaling == 1) {
							autoscrollButton.setIcon(icons.getIcon(73));
						}
						else {
							autoscrollButton.setIcon(icons.getIcon(75));
						}
					}
					public void mouseExited(MouseEvent e){
						if(scaling == 1) {
							autoscrollButton.setIcon(icons.getIcon(54));
						}
						else {
							autoscrollButton.setIcon(icons.getIcon(53));
						}
					}
				}
			);
			autoscrollButton.addFocusListener(
				new FocusAdapter() {
					public void focusGained(FocusEvent e){
						if(scaling == 1) {
							autoscrollButton.setIcon(icons.getIcon(73));
						}
						else {
							autoscrollButton.setIcon(icons.getIcon(75));
						}
					}
					public void focusLost(FocusEvent e){
						if(scaling == 1) {
							autoscrollButton.setIcon(icons.getIcon(54));
						}
						else {
							autoscrollButton.setIcon(icons.getIcon(53));
						}
					}
				}
			);
		}
		return autoscrollButton;
	}

	/**
	 * Sets the remote display scaling depending on which scaling mode is 
	 * selected.
	 * @see DisplayPane
	 */
	private void scaleDisplay() {
		// Scaling is skipped entirely while the pane is showing a clear screen; a later call after
		// the image arrives applies the current mode.
		if(!displayPane.isClearScreen()) {
			switch(scaling) {
				// Any scaling value outside 0 to 3 falls through to centred drawing, so an
				// unexpected value still leaves the pane in a usable state.
				default:
				case 0:
					// Draw in the centre
					displayPane.removeMouseLookScroller();
					// Passing -1 for both dimensions is the centred, unscaled request shared by
					// modes 0 and 1; only the mouse-look scroller attachment differs between them.
					displayPane.scale(-1, -1);
					displayPane.repaint();
					break;
				
				case 1:
					// Draw in the centre but with autoscrolling function
					displayPane.scale(-1, -1);
					// The scroller is attached after scaling so it works against the already sized
					// display; no repaint is issued here, unlike the other modes.
					displayPane.setMouseLookScroller(mouseLook);
					break;
				
				case 2:
					displayPane.removeMouseLookScroller();
					// Scale to best fit, showing whole image, but keep the 
					// image correctly proportioned
					int maxWidth = remoteViewScroll.getWidth() - remoteViewScroll.getVerticalScrollBar().getWidth() - 4;
					int maxHeight = remoteViewScroll.getHeight() - remoteViewScroll.getHorizontalScrollBar().getHeight() - 4;
					// A remote resolution of zero would make this ratio infinite or NaN; the later
					// casts to int then give a meaningless size.
					double xScale = (double)maxWidth / (double)displayPane.getResX();
					double yScale = (double)maxHeight / (double)displayPane.getResY();
					
					// The smaller of the two ratios wins so the whole image fits while keeping its
					// aspect ratio. For example, a 1000x800 area and a 1600x900 remote screen give
					// xScale 0.625 and yScale about 0.89, so the height becomes 900 * 0.625 = 562
					// and the result is 1000x562.
					if(xScale < yScale) {
						maxHeight = (int)((double)displayPane.getResY() * xScale);
					}
					else {
						maxWidth = (int)((double)displayPane.getResX() * yScale);
					}
					
					displayPane.scale(maxWidth, maxHeight);
					displayPane.repaint();
					break;
				
				case 3:
					displayPane.removeMouseLookScroller();
					// Scale the image to the maximum available space, 
					// this may distort the image
					int w = remoteViewScroll.getSize().width;
					int h = remoteViewScroll.getSize().height;
					// The image is stretched to the full scroll pane less 2 pixels in each
					// direction, ignoring aspect ratio, so it may appear distorted.
					displayPane.scale(w - 2, h - 2);
					displayPane.repaint();
					break;
			}
		}
	}

	/**
	 * Displays the help menu
	 * @return The help information button
	 * @see JButton
	 */
	private JButton getHelpButton() {
		if(helpButton == null) {
			helpButton = new JButton();
			helpButton.setToolTipText(Messages.getString("RemoteViewPanel.HelpButtonTooltip"));
			helpButton.getAccessibleContext().setAccessibleName(Messages.getString("RemoteViewPanel.HelpButtonAccessibleName"));
			helpButton.getAccessibleContext().setAccessibleDescription(Messages.getString("RemoteViewPanel.HelpButtonAccessibleDesc"));
			helpButton.setBorder(BorderFactory.createEmptyBorder());
			helpButton.setOpaque(false);
			helpButton.setIcon(icons.getIcon(45));
			helpButton.setDisabledIcon(icons.getIcon(44));
			helpButton.setPressedIcon(icons.getIcon(64));
			helpButton.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						JPopupMenu helpPopup = getHelpPopup();
						// In a vertical toolbar the popup opens to the side of the button; in a
						// horizontal toolbar it opens just below. The offsets differ slightly from
						// button to button.
						if(buttonToolBar.getOrientation() == SwingConstants.VERTICAL) {
							helpPopup.show(helpButton, helpButton.getWidth() + 26, 0);
						}
						else {
							helpPopup.show(helpButton, 0, helpButton.getHeight() + 2);
						}
					}
				}
			);
			helpButton.addMouseListener(
				new MouseAdapter() {
					public void mouseEntered(MouseEvent e){
						helpButton.setIcon(icons.getIcon(63));
					}
					public void mouseExited(MouseEvent e){
						helpButton.setIcon(icons.getIcon(45));
					}
				}
			);
			helpButton.addFocusListener(
				new FocusAdapter() {
					public void focusGained(FocusEvent e){
						helpButton.setIcon(icons.getIcon(63));
					}
					public void focusLost(FocusEvent e){
						helpButton.setIcon(icons.getIcon(45));
					}
				}
			);
		}
		return helpButton;
	}

	/**
	 * Session-specific tools
	 * @return Tools menu button
	 * @see JButton
	 */
	private JButton getToolsButton() {
		if(toolsButton == null) {
			toolsButton = new JButton();
			toolsButton.setToolTipText(Messages.getString("RemoteViewPanel.ToolsButtonTooltip"));
			toolsButton.getAccessibleContext().setAccessibleName(Messages.getString("RemoteViewPanel.ToolsButtonAccessibleName"));
			toolsButton.getAccessibleContext().setAccessibleDescription(Messages.getString("RemoteViewPanel.ToolsButtonAccessibleDesc"));
			toolsButton.setBorder(BorderFactory.createEmptyBorder());
			toolsButton.setOpaque(false);
			toolsButton.setIcon(icons.getIcon(49));
			toolsButton.setDisabledIcon(icons.getIcon(48));
			toolsButton.setPressedIcon(icons.getIcon(68));
			// The button starts disabled, and the handler still checks the connection in case it
			// is enabled without a live session.
			toolsButton.setEnabled(false);
			toolsButton.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						if((forthConnection == null) || !(forthConnection.isConnected())) {
							JOptionPane.showMessageDialog(RemoteViewPanel.this, Messages.getString("RemoteViewPanel.MsgDialogOptionDisabledDisconnected"), CompileTimeConstants.getAppName(), JOptionPane.INFORMATION_MESSAGE);
						}
						else {
							JPopupMenu toolsPopup = getToolsPopup();
							if(buttonToolBar.getOrientation() == SwingConstants.VERTICAL) {
								toolsPopup.show(toolsButton, toolsButton.getWidth() + 26, 0);
							}
							else {
								toolsPopup.show(toolsButton, 0, toolsButton.getHeight() + 2);
							}
						}
					}
				}
			);
			toolsButton.addMouseListener(
				new MouseAdapter() {
					public void mouseEntered(MouseEvent e){
						toolsButton.setIcon(icons.getIcon(67));
					}
					public void mouseExited(MouseEvent e){
						toolsButton.setIcon(icons.getIcon(49));
					}
				}
			);
			toolsButton.addFocusListener(
				new FocusAdapter() {
					public void focusGained(FocusEvent e){
						toolsButton.setIcon(icons.getIcon(67));
					}
					public void focusLost(FocusEvent e){
						toolsButton.setIcon(icons.getIcon(49));
					}
				}
			);
		}
		return toolsButton;
	}

	/**
	 * Shows the collaboration dialog
	 * @return Collaboration button
	 * @see JButton
	 */
	private JButton getCollaborationButton() {
		if(collabButton == null) {
			collabButton = new JButton();
			collabButton.setToolTipText(Messages.getString("RemoteViewPanel.CollabButtonTooltip"));
			collabButton.getAccessibleContext().setAccessibleName(Messages.getString("RemoteViewPanel.CollabButtonAccessibleName"));
			collabButton.getAccessibleContext().setAccessibleDescription(Messages.getString("RemoteViewPanel.CollabButtonAccessibleDesc"));
			collabButton.setBorder(BorderFactory.createEmptyBorder());
			collabButton.setOpaque(false);
			collabButton.setIcon(icons.getIcon(95));
			collabButton.setPressedIcon(icons.getIcon(97));
			collabButton.setDisabledIcon(icons.getIcon(98));
			// The button is disabled at creation, so it cannot be used until it is enabled
			// elsewhere.
			collabButton.setEnabled(false);
			collabButton.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// The collaboration dialog opens only with a live connection; otherwise an
						// error message explains that the option is unavailable while
						// disconnected.
						if((forthConnection != null) && (forthConnection.isConnected())) {	
							displayPane.requestFocusInWindow();
							showCollaborationDialog();
						}
						else {
							showErrorMessage(Messages.getString("RemoteViewPanel.MsgDialogOptionDisabledDisconnected"));
						}
					}
				}
			);
			collabButton.addMouseListener(
					new MouseAdapter() {
						public void mouseEntered(MouseEvent e){
							collabButton.setIcon(icons.getIcon(96));
						}
						public void mouseExited(MouseEvent e){
							collabButton.setIcon(icons.getIcon(95));
						}
					}
				);
			collabButton.addFocusListener(
					new FocusAdapter() {
						public void focusGained(FocusEvent e){
							collabButton.setIcon(icons.getIcon(96));
						}
						public void focusLost(FocusEvent e){
							collabButton.setIcon(icons.getIcon(95));
						}
					}
				);
		}
		return collabButton;
	}

	/**
	 * System information button, it requests system information from the
	 * remote machine.
	 * @return The system information button
	 * @see JButton
	 */
	private JButton getSystemInfoButton() {
		if(systemInfoButton == null) {
			systemInfoButton = new JButton();
			systemInfoButton.setToolTipText(Messages.getString("RemoteViewPanel.SysInfoButtonTooltip"));
			systemInfoButton.getAccessibleContext().setAccessibleName(Messages.getString("RemoteViewPanel.SysInfoButtonAccessibleName"));
			systemInfoButton.getAccessibleContext().setAccessibleDescription(Messages.getString("RemoteViewPanel.SysInfoButtonAccessibleDesc"));
			systemInfoButton.setBorder(BorderFactory.createEmptyBorder());
			systemInfoButton.setOpaque(false);
			systemInfoButton.setIcon(icons.getIcon(25));
			systemInfoButton.setDisabledIcon(icons.getIcon(24));
			systemInfoButton.setPressedIcon(icons.getIcon(66));
			systemInfoButton.setEnabled(false);
			systemInfoButton.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// The connection is checked again inside this branch; the outer check
						// alone already guards the send.
						if((forthConnection != null) && (forthConnection.isConnected())) {
							displayPane.requestFocusInWindow();
							if((forthConnection != null) && (forthConnection.isConnected())) {
								ForthPacket dataOut = new ForthPacket();
								// System information request
								dataOut.setType(18);
								try {
									forthConnection.send(dataOut);
								}
								catch(ForthConIOException ioe) {
									ioe.printStackTrace();
								}
								catch(ForthConClosedException cce) {
									cce.printStackTrace();
								}
							}
						}
						else {
							JOptionPane.showMessageDialog(RemoteViewPanel.this, Messages.getString("RemoteViewPanel.MsgDialogOptionDisabledDisconnected"), CompileTimeConstants.getAppName(), JOptionPane.INFORMATION_MESSAGE);
						}
					}
				}
			);
			systemInfoButton.addMouseListener(
				new MouseAdapter() {
					public void mouseEntered(MouseEvent e){
						systemInfoButton.setIcon(icons.getIcon(65));
					}
					public void mouseExited(MouseEvent e){
						systemInfoButton.setIcon(icons.getIcon(25));
					}
				}
			);
			systemInfoButton.addFocusListener(
				new FocusAdapter() {
					public void focusGained(FocusEvent e){
						systemInfoButton.setIcon(icons.getIcon(65));
					}
					public void focusLost(FocusEvent e){
						systemInfoButton.setIcon(icons.getIcon(25));
					}
				}
			);
		}
		return systemInfoButton;
	}

	/**
	 * Settings menu button
	 * @return The settings menu button
	 * @see JButton
	 */
	private JButton getSettingsButton() {
		if(settingsButton == null) {
			settingsButton = new JButton();
			settingsButton.setToolTipText(Messages.getString("RemoteViewPanel.ConfigButtonTooltip"));
			settingsButton.getAccessibleContext().setAccessibleName(Messages.getString("RemoteViewPanel.ConfigButtonAccessibleName"));
			settingsButton.getAccessibleContext().setAccessibleDescription(Messages.getString("RemoteViewPanel.ConfigButtonAccessibleDesc"));
			settingsButton.setBorder(BorderFactory.createEmptyBorder());
			settingsButton.setOpaque(false);
			settingsButton.setIcon(icons.getIcon(43));
			settingsButton.setPressedIcon(icons.getIcon(62));
			settingsButton.setDisabledIcon(icons.getIcon(42));
			settingsButton.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// Settings can only be changed while disconnected, which is the reverse of
						// the other buttons; when connected, only an information message is shown.
						if((forthConnection != null) && (forthConnection.isConnected())) {
							JOptionPane.showMessageDialog(RemoteViewPanel.this, Messages.getString("RemoteViewPanel.MsgDialogOptionDisabledConnected"), CompileTimeConstants.getAppName(), JOptionPane.INFORMATION_MESSAGE);
						}
						else {
							JPopupMenu settingsPopup = getSettingsPopup();
							if(buttonToolBar.getOrientation() == SwingConstants.VERTICAL) {
								// This button uses a 28 pixel side offset, where the help and
								// tools buttons use 26.
								settingsPopup.show(settingsButton, settingsButton.getWidth() + 28, 0);
							}
							else {
								settingsPopup.show(settingsButton, 0, settingsButton.getHeight() + 2);
							}
						}
					}
				}
			);
			settingsButton.addMouseListener(
				new MouseAdapter() {
					public void mouseEntered(MouseEvent e){
						settingsButton.setIcon(icons.getIcon(61));
					}
					public void mouseExited(MouseEvent e){
						settingsButton.setIcon(icons.getIcon(43));
					}
				}
			);
			settingsButton.addFocusListener(
				new FocusAdapter() {
					public void focusGained(FocusEvent e){
						settingsButton.setIcon(icons.getIcon(61));
					}
					public void focusLost(FocusEvent e){
						settingsButton.setIcon(icons.getIcon(43));
					}
				}
			);
		}
		return settingsButton;
	}

	/**
	 * The action button shows the action popup menu, or the guidance popup
	 * menu when the session is in guidance mode
	 * @see JButton
	 * @return The Action button
	 */
	private JButton getActionButton(){
		if(actionButton == null){
			actionButton = new JButton();
			actionButton.setToolTipText(Messages.getString("RemoteViewPanel.ActionButtonTooltip"));
			actionButton.getAccessibleContext().setAccessibleName(Messages.getString("RemoteViewPanel.ActionButtonAccessibleName"));
			actionButton.getAccessibleContext().setAccessibleDescription(Messages.getString("RemoteViewPanel.ActionButtonAccessibleDesc"));
			actionButton.setBorder(BorderFactory.createEmptyBorder());
			actionButton.setOpaque(false);
			actionButton.setIcon(icons.getIcon(21));
			actionButton.setDisabledIcon(icons.getIcon(20));
			actionButton.setPressedIcon(icons.getIcon(60));
			actionButton.setEnabled(false);
			actionButton.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						if((forthConnection != null) && (forthConnection.isConnected())) {
							JPopupMenu popup;
							// Session mode 2 is guidance mode
							if(forthConnection.getSessionMode() == 2) {
								popup = getGuidancePopup();
							}
							else {
								popup = getActionPopup();
							}
							if(buttonToolBar.getOrientation() == SwingConstants.VERTICAL) {
								// The action popup sits only 2 pixels to the side in a vertical
								// toolbar, unlike the wider offsets used by the other buttons.
								popup.show(actionButton, actionButton.getWidth() + 2, 0);
							}
							else {
								popup.show(actionButton, 0, actionButton.getHeight() + 2);
							}
						}
						else {
							JOptionPane.showMessageDialog(RemoteViewPanel.this, Messages.getString("RemoteViewPanel.MsgDialogOptionDisabledDisconnected"), CompileTimeConstants.getAppName(), JOptionPane.INFORMATION_MESSAGE);
						}
					}
				}
			);
			actionButton.addMouseListener(
					new MouseAdapter() {
						public void mouseEntered(MouseEvent e){
							actionButton.setIcon(icons.getIcon(59));
						}
						public void mouseExited(MouseEvent e){
							actionButton.setIcon(icons.getIcon(21));
						}
					}
				);
			actionButton.addFocusListener(
					new FocusAdapter() {
						public void focusGained(FocusEvent e){
							actionButton.setIcon(icons.getIcon(59));
						}
						public void focusLost(FocusEvent e){
							actionButton.setIcon(icons.getIcon(21));
						}
					}
				);
		}
		return actionButton;
	}
}
