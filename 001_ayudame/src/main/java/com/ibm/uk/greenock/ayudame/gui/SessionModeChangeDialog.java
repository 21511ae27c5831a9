/*
 * A modal dialog for picking a new session mode from up to four radio buttons, returning one of
 * the byte constants. The constructor stores the current mode and four show flags, then builds the
 * content lazily. Only modes whose flag is set get a radio button, all placed in one ButtonGroup,
 * and the button for the current mode is shown but disabled. OK maps the selected radio button to
 * its constant and Cancel sets CANCEL. Both dispose the dialog, after which getSelectedMode
 * returns the choice.
 */
package com.ibm.uk.greenock.ayudame.gui;

import com.ibm.uk.greenock.ayudame.app.Messages;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Dialog that allows the user to change the mode of the session.
 */
public class SessionModeChangeDialog extends JDialog {
	
	/**
	 * Return codes of getSelectedMode. The MODE_ values are also what currentMode is compared with
	 * to decide which radio button is disabled.
	 */
	public static final byte CANCEL = -1;
	public static final byte MODE_CHAT = 0;
	public static final byte MODE_VIEW_ONLY = 1;
	public static final byte MODE_GUIDANCE = 2;
	public static final byte MODE_TAKEOVER = 3;
	
	private JPanel jContentPane = null;
	private JPanel modesPanel = null;
	/**
	 * Created eagerly so that every shown radio button joins the same group, which keeps at most
	 * one of them selected.
	 */
	private ButtonGroup modeButtons = new ButtonGroup();
	private JRadioButton chatModeButton = null;
	private JRadioButton guidanceModeButton = null;
	private JRadioButton takeoverModeButton = null;
	private JRadioButton viewOnlyModeButton = null;
	/**
	 * Copied from the constructor arguments in initialize and read once when getModesPanel builds
	 * the panel. Changing them afterwards has no effect on the panel already built.
	 */
	private boolean showChatOption = false;
	private boolean showGuidanceOption = false;
	private boolean showTakeoverOption = false;
	private boolean showViewOnlyOption = false;
	private JPanel buttonsPanel = null;
	private JButton okButton = null;
	private JButton cancelButton = null;
	
	private byte currentMode;
	/**
	 * Stays CANCEL when the dialog is closed through its frame, by Cancel, or by OK with no radio
	 * button selected, since none is selected at the start.
	 */
	private byte modeSelected = CANCEL;

	/**
	 * This is the default constructor
	 */
	public SessionModeChangeDialog(byte currentMode, boolean showChatOption, boolean showGuidanceOption, boolean showTakeoverOption, boolean showViewOnlyOption) {
		// With no owner the dialog is not modal, so setVisible(true) does not wait for the user's
		// choice.
		super();
		initialize(currentMode, showChatOption, showGuidanceOption, showTakeoverOption, showViewOnlyOption);
	}
	
	public SessionModeChangeDialog(Frame owner, byte currentMode, boolean showChatOption, boolean showGuidanceOption, boolean showTakeoverOption, boolean showViewOnlyOption) {
		super(owner, true);
		initialize(currentMode, showChatOption, showGuidanceOption, showTakeoverOption, showViewOnlyOption);
	}
	
	public byte getSelectedMode() {
		return modeSelected;
	}
	
	private void initialize(byte currentMode, boolean showChatOption, boolean showGuidanceOption, boolean showTakeoverOption, boolean showViewOnlyOption) {
		
		// These fields must be set before getJContentPane runs. It reads the show flags and,
		// through the radio button getters, currentMode.
		this.currentMode = currentMode;
		this.showChatOption = showChatOption;
		this.showGuidanceOption = showGuidanceOption;
		this.showTakeoverOption = showTakeoverOption;
		this.showViewOnlyOption = showViewOnlyOption;
		
		this.setTitle(Messages.getString("SessionModeChangeDialog.DialogTitle")); //$NON-NLS-1$
		this.getAccessibleContext().setAccessibleName(Messages.getString("SessionModeChangeDialog.DialogAccessibleName")); //$NON-NLS-1$
		this.setContentPane(getJContentPane());
		this.setResizable(false);
		// okButton is created inside getJContentPane just above, so Enter presses OK only because
		// this line follows setContentPane.
		this.getRootPane().setDefaultButton(okButton);
		this.pack();
		this.setLocationRelativeTo(JOptionPane.getFrameForComponent(this));
	}
	
	private JPanel getJContentPane() {
		if(jContentPane == null) {
			jContentPane = new JPanel();
			
			jContentPane.setLayout(new BoxLayout(jContentPane, BoxLayout.Y_AXIS));

			jContentPane.add(getModesPanel());
			
			jContentPane.add(getButtonsPanel());	
		}
		return jContentPane;
	}
	
	private JPanel getModesPanel() {
		if(modesPanel == null) {
			modesPanel = new JPanel();
			modesPanel.setLayout(new GridBagLayout());
			// Each shown option takes the next free row, so the rows stay contiguous whatever is
			// hidden. For example, with only view-only and takeover shown they land in rows 0 and
			// 1.
			int currentY = 0;
			
			// Options appear on screen in the order chat, view-only, guidance, takeover, which is
			// not the order of their numeric constants.
			if (showChatOption) {
				GridBagConstraints c = new GridBagConstraints();
				c.gridx = 0;
				c.gridy = currentY++;
				c.insets = new Insets(5, 5, 5, 5);
				c.anchor = GridBagConstraints.WEST;
				modesPanel.add(getChatModeButton(), c);
				modeButtons.add(getChatModeButton());
			}
			
			if (showViewOnlyOption) {
				GridBagConstraints c = new GridBagConstraints();
				c.gridx = 0;
				c.gridy = currentY++;
				c.insets = new Insets(5, 5, 5, 5);
				c.anchor = GridBagConstraints.WEST;
				modesPanel.add(getViewOnlyModeButton(), c);
				modeButtons.add(getViewOnlyModeButton());
			}
			
			if (showGuidanceOption) {
				GridBagConstraints c = new GridBagConstraints();
				c.gridx = 0;
				c.gridy = currentY++;
				c.insets = new Insets(5, 5, 5, 5);
				c.anchor = GridBagConstraints.WEST;
				modesPanel.add(getGuidanceModeButton(), c);
				modeButtons.add(getGuidanceModeButton());
			}
			
			if (showTakeoverOption) {
				GridBagConstraints c = new GridBagConstraints();
				c.gridx = 0;
				c.gridy = currentY++;
				c.insets = new Insets(5, 5, 5, 5);
				c.anchor = GridBagConstraints.WEST;
				modesPanel.add(getTakeoverModeButton(), c);
				modeButtons.add(getTakeoverModeButton());
			}
		}
		return modesPanel;
	}
	
	/**
	 * Public and lazy. It relies on currentMode already being set, which initialize ensures before
	 * any call made after construction.
	 */
	public JRadioButton getChatModeButton() {
		if(chatModeButton == null) {
			chatModeButton = new JRadioButton();
			chatModeButton.setText(Messages.getString("SessionModeChangeDialog.ChatOnlyButton")); //$NON-NLS-1$
			chatModeButton.getAccessibleContext().setAccessibleName(Messages.getString("SessionModeChangeDialog.ChatOnlyButtonAccessibleName")); //$NON-NLS-1$
			// The current mode stays listed but is disabled, so the user cannot pick the mode
			// already in use.
			if (currentMode == MODE_CHAT) chatModeButton.setEnabled(false);
		}
		return chatModeButton;
	}
	
	public JRadioButton getViewOnlyModeButton() {
		if(viewOnlyModeButton == null) {
			viewOnlyModeButton = new JRadioButton();
			viewOnlyModeButton.setText(Messages.getString("SessionModeChangeDialog.ViewOnlyButton")); //$NON-NLS-1$
			viewOnlyModeButton.getAccessibleContext().setAccessibleName(Messages.getString("SessionModeChangeDialog.ViewOnlyButtonAccessibleName")); //$NON-NLS-1$
			if (currentMode == MODE_VIEW_ONLY) viewOnlyModeButton.setEnabled(false);
		}
		return viewOnlyModeButton;
	}
	
	public JRadioButton getGuidanceModeButton() {
		if(guidanceModeButton == null) {
			guidanceModeButton = new JRadioButton();
			guidanceModeButton.setText(Messages.getString("SessionModeChangeDialog.GuidanceButton")); //$NON-NLS-1$
			guidanceModeButton.getAccessibleContext().setAccessibleName(Messages.getString("SessionModeChangeDialog.GuidanceButtonAccessibleName")); //$NON-NLS-1$
			if (currentMode == MODE_GUIDANCE) guidanceModeButton.setEnabled(false);
		}
		return guidanceModeButton;
	}
	
	public JRadioButton getTakeoverModeButton() {
		if(takeoverModeButton == null) {
			takeoverModeButton = new JRadioButton();
			takeoverModeButton.setText(Messages.getString("SessionModeChangeDialog.SharedControlButton")); //$NON-NLS-1$
			takeoverModeButton.getAccessibleContext().setAccessibleName(Messages.getString("SessionModeChangeDialog.SharedControlButtonAccessibleName")); //$NON-NLS-1$
			if (currentMode == MODE_TAKEOVER) takeoverModeButton.setEnabled(false);
		}
		return takeoverModeButton;
	}
	
	private JPanel getButtonsPanel() {
		if(buttonsPanel == null) {
			buttonsPanel = new JPanel();
			
			buttonsPanel.setLayout(new BoxLayout(buttonsPanel, BoxLayout.X_AXIS));
			
			buttonsPanel.getAccessibleContext().setAccessibleName(Messages.getString("SessionModeChangeDialog.ButtonsPanelAccessibleName")); //$NON-NLS-1$
			
			// The 50-pixel left border and the 50-pixel gap between OK and Cancel space the
			// buttons out below the mode list.
			buttonsPanel.setBorder(BorderFactory.createEmptyBorder(10, 50, 10, 10));
			
			buttonsPanel.add(getOkButton());
			
			buttonsPanel.add(Box.createRigidArea(new Dimension(50, 0)));
			
			buttonsPanel.add(getCancelButton());
		}
		return buttonsPanel;
	}

	/**
	 * This method initializes okButton
	 *
	 * @return javax.swing.JButton
	 */	
	private JButton getOkButton() {
		if(okButton == null) {
			okButton = new JButton();
			okButton.setText(Messages.getString("SessionModeChangeDialog.OKButton")); //$NON-NLS-1$
			okButton.getAccessibleContext().setAccessibleName(Messages.getString("SessionModeChangeDialog.OKButtonAccessibleName")); //$NON-NLS-1$
			okButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// The null checks skip modes whose buttons were never built because their show
					// flag was false. The ButtonGroup lets only one grouped button be selected.
					if (chatModeButton != null && chatModeButton.isSelected()) {
						modeSelected = MODE_CHAT;
					} else if (guidanceModeButton != null && guidanceModeButton.isSelected()) {
						modeSelected = MODE_GUIDANCE;
					} else if (viewOnlyModeButton != null && viewOnlyModeButton.isSelected()) {
						modeSelected = MODE_VIEW_ONLY;					
					} else if (takeoverModeButton != null && takeoverModeButton.isSelected()) {
						modeSelected = MODE_TAKEOVER;
					}
					// If no branch matched, modeSelected keeps its previous value (CANCEL at the
					// start) and the dialog still closes.
					closeDialogue();
				}
			});
		}
		return okButton;
	}
	
	/**
	 * This method initializes cancelButton
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getCancelButton() {
		if(cancelButton == null) {
			cancelButton = new JButton();
			cancelButton.setText(Messages.getString("SessionModeChangeDialog.CancelButton")); //$NON-NLS-1$
			cancelButton.getAccessibleContext().setAccessibleName(Messages.getString("SessionModeChangeDialog.CancelButtonAccessibleName")); //$NON-NLS-1$
			cancelButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Returns CANCEL whatever radio button the user may have selected.
					modeSelected = CANCEL;
					closeDialogue();
				}
			});
		}
		return cancelButton;
	}

	private void closeDialogue() {
		// dispose alone closes the window and ends the caller's modal wait in setVisible.
		this.dispose();
	}
}
