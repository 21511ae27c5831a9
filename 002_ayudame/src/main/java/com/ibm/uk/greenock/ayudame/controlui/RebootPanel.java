package com.ibm.uk.greenock.ayudame.controlui;

import com.ibm.uk.greenock.ayudame.app.Messages;
import com.ibm.uk.greenock.ayudame.app.SessionModel;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.border.EmptyBorder;

/**This class implements the behaviour for a dialog
 *displayed when the supervisor's client is in the
 *middle of a session change (like, for example, when 
 *rebooting).
 */
public class RebootPanel extends JDialog{

	private static final long serialVersionUID = 1L;
	
	/**
	 * 
	 * @return A string with the copyright data for this class
	 */
	static String copyright(){
		return "\n\nCopyright Sample Vendor 2007,2009.\n\n";
	}
	
	
	//The dialog status panel
	JPanel statusPanel;
	//The progress bar
	JProgressBar progressBar;
	//The available session modes to reconnect to
	JComboBox sessionModesCombo;
	//The button with which to close the session
	JButton closeSessionButton;
	
	/*
	 * If this is true when events occur on the combobox, they must be ignored
	 */
	boolean ignoreComboEvents = false;
	
	/**
	 * Creates a Reboot Panel dialog
	 * @param frame The frame which is the parent of this dialog.
	 */
	public RebootPanel(JFrame frame){
		// The dialog is not modal here, so showing it does not block the caller's thread.
		super(frame);
		this.initialize();
	}
	
	/**
	 * Initializes the dialog
	 */
	public void initialize(){
		this.setTitle(Messages.getString("RebootPanel.DialogTitle"));
		JPanel contents = new JPanel();
		contents.setLayout(new BorderLayout());
		contents.setBorder(new EmptyBorder(5, 5, 5, 5));
		contents.add(getStatusPanel(), BorderLayout.CENTER);
		JPanel cancelPanel = new JPanel();
		cancelPanel.setBorder(new EmptyBorder(20, 0, 0, 0));
		cancelPanel.add(getCloseSessionButton(), BorderLayout.CENTER);
		contents.add(cancelPanel, BorderLayout.SOUTH);
		this.setContentPane(contents);
		this.pack();
		// Runs after pack so the dialog is centred at its final size.
		this.setLocationRelativeTo(JOptionPane.getFrameForComponent(this));
	}
	
	
	/**
	 * Gets the reconnect status panel object. Creates it if
	 * necessary.
	 * @return The reconnect status panel object.
	 */
	public JPanel getStatusPanel(){
		if(this.statusPanel == null){
			this.statusPanel = new JPanel();
			this.statusPanel.setLayout(new GridBagLayout());
			JLabel overrideLabel = 
				new JLabel(Messages.getString("RebootPanel.ReconnectModeLabel"));
			JLabel sendLabel = 
				new JLabel(Messages.getString("RebootPanel.WaitLabel"));
			GridBagConstraints constr = new GridBagConstraints();
			constr.insets = new Insets(2, 2, 2, 2);
			constr.anchor = GridBagConstraints.WEST;
			constr.weightx = 1.0;
			constr.fill = GridBagConstraints.HORIZONTAL;
			// The wait label and the progress bar span both columns; the mode label and combo
			// share row 2.
			constr.gridwidth = 2;
			this.statusPanel.add(sendLabel, constr);
			constr.gridy = 1;
			// The progress bar gets larger top and bottom insets; the standard insets are restored
			// before row 2.
			constr.insets = new Insets(10, 2, 20, 2);
			this.statusPanel.add(getProgressBar(), constr);
			constr.insets = new Insets(2, 2, 2, 2);
			constr.gridwidth = 1;
			constr.gridy = 2;
			this.statusPanel.add(overrideLabel, constr);
			constr.gridx = 1;
			this.statusPanel.add(getSessionModesCombo(), constr);
			overrideLabel.setLabelFor(getSessionModesCombo());
		}
		return this.statusPanel;
	}
	/**
	 * 
	 * @return The progress bar object. It is created if necessary
	 */
	public JProgressBar getProgressBar(){
		if(this.progressBar == null){
			this.progressBar = new JProgressBar();
			this.progressBar.getAccessibleContext().setAccessibleName
				(Messages.getString("RebootPanel.DialogTitle"));
			this.progressBar.setIndeterminate(true);
		}
		return this.progressBar;
	}
	
	/**
	 * 
	 * @return The combobox with the available session modes in this
	 * moment.
	 */
	public JComboBox getSessionModesCombo(){
		if(this.sessionModesCombo == null){
			this.sessionModesCombo = new JComboBox();
			// The prototype fixes the combo's width from ten characters instead of measuring every
			// item, so the layout does not change as items are replaced.
			this.sessionModesCombo.setPrototypeDisplayValue
				(new String("XXXXXXXXXX"));
			this.sessionModesCombo.getAccessibleContext().setAccessibleName
				(Messages.getString("ChatPanel.ChangeSessionAccessibleName"));
			this.sessionModesCombo.addActionListener
				(new ActionListener(){
					public void actionPerformed(ActionEvent e) {
						// Set while the combo is being refilled or selected programmatically, so
						// those changes do not push a mode back to the session model.
						if(ignoreComboEvents) return;
						SessionModeItem item = 
							(SessionModeItem)sessionModesCombo.getSelectedItem();
						// The selection is null when the combo holds no items, for example after
						// removeAllItems.
						if(item != null)
							SessionModel.INSTANCE.
								setInitialMode(item.getSessionModeId());
					}
				});
		}
		return this.sessionModesCombo;
	}
	
	/**
	 * 
	 * @return The button with which to close the session
	 */
	public JButton getCloseSessionButton() {
		if(this.closeSessionButton == null){
			this.closeSessionButton = new JButton();
			this.closeSessionButton.setText
				(Messages.getString("RebootPanel.CloseSessionButtonText"));
			this.closeSessionButton.getAccessibleContext()
				.setAccessibleName
				(Messages.getString("RebootPanel.CloseSessionButtonText"));
			this.closeSessionButton.getAccessibleContext()
				.setAccessibleDescription
				(Messages.getString("RebootPanel.CloseSessionButtonAccessibleDesc"));
			this.closeSessionButton.addActionListener
				(new ActionListener(){
					public void actionPerformed(ActionEvent arg0) {
						SessionModel.INSTANCE.confirmSessionClose();
					}
				});
		}
		return closeSessionButton;
	}
	
	/**
	 * Sets the available session modes for this client
	 * @param connected Specifies if the client is connected
	 * @param availableSessionModes The array with the available session modes
	 */
	public void setSessionModesCombo(boolean connected, boolean[] availableSessionModes){
		// Does nothing until getSessionModesCombo has built the combo, which initialize does
		// through getStatusPanel.
		if(this.sessionModesCombo == null) return;
		this.sessionModesCombo.setEnabled(connected);
		if(connected){
			// removeAllItems and the first addItem both fire action events; the flag keeps them
			// from changing the initial mode.
			this.ignoreComboEvents = true;
			this.sessionModesCombo.removeAllItems();
			
			//add the available sessions
			for(int i = 0; i < availableSessionModes.length && 
				i < 8; i++){
				if(availableSessionModes[i]){
					SessionModeItem item = new SessionModeItem();
					item.setSessionModeId(i);
					item.setLabel(SessionModel.getSessionModeLabel(i));
					this.sessionModesCombo.addItem(item);
				}
			}
			
			// When not connected the old items stay in place and the combo is only disabled.
			this.ignoreComboEvents = false;
		}
	}
	
	/**
	 * Sets the session mode specified as the selected one in the
	 * session modes combo box.
	 * @param sessionModeId The selected session mode
	 */
	public void setSelectedSessionMode(int sessionModeId){
		// Throws a NullPointerException if the combo has not been built yet, unlike
		// setSessionModesCombo. If no item has the given id, the selection is left unchanged.
		for(int i = 0; i < this.sessionModesCombo.getItemCount(); i++){
			SessionModeItem item = (SessionModeItem)this.sessionModesCombo.getItemAt(i);
			if(item.getSessionModeId() == sessionModeId){
				// Suppresses the listener so a selection made from code is not reported back as a
				// user choice.
				this.ignoreComboEvents = true;
				this.sessionModesCombo.setSelectedIndex(i);
				this.ignoreComboEvents = false;
				break;
			}
		}
	}
}
