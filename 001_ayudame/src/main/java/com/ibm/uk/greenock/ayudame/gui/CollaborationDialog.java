package com.ibm.uk.greenock.ayudame.gui;

import com.ibm.uk.greenock.ayudame.app.Messages;
import com.ibm.uk.greenock.ayudame.app.SessionController;
import com.ibm.uk.greenock.ayudame.collab.ForthSatelliteConsole;
import com.ibm.uk.greenock.ayudame.recorder.EventRecorder;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.SpinnerNumberModel;
import javax.swing.WindowConstants;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

/**
 * The dialog window used to display information and perform actions for the collaboration feature in the GUI.
 * 
 */
public final class CollaborationDialog extends JDialog
{
	// top-level panels in this dialog
	private JPanel statusInfoPanel = null;
	private JPanel controlPanel = null;
	private JPanel controlRequestPanel = null;
	private JPanel participantsPanel = null;
	
	// components
	private JTextArea statusTextArea = null;
	private JButton startButton = null;
	private JButton stopButton = null;
	private JButton requestControlButton = null;
	private JButton returnControlButton = null;
	private JButton inviteButton = null;
	private JButton disconnectAllButton = null;
	private JButton disconnectButton = null;
	private JButton giveControlButton = null;
	private JButton revokeControlButton = null;
	private JScrollPane listScrollPane = null;
	private JList participantsList = null;
	private JSpinner consolesSpinner = null;
	private JButton consolesApplyButton = null;
	private JButton closeDialogButton = null;
	
	// flag to represent if this window is an admin's window
	private boolean isAdminPanel;
	// flag to represent whether invites are being used
	private boolean useInvites;
	
	// controller
	private SessionController controller;
	
	/**
	 * Creates a new dialog for the collaboration feature on this panel.
	 * 
	 * @param isAdminPanel whether this dialog should be for an admin role 
	 * (with full controls) or otherwise
	 * @param useInvites whether to use satellite invites as the connection 
	 * mechanism or not
	 */	
	public CollaborationDialog(boolean isAdminPanel, boolean useInvites, SessionController controller)
	{
		this(null, isAdminPanel, useInvites, controller);
	}
	
    /**
	 * Creates a new dialog for the collaboration feature on this panel.
	 * 
	 * @param frame the <code>Frame</code> from which the dialog is displayed
	 * @param isAdminPanel whether this dialog should be for an admin role 
	 * (with full controls) or otherwise
	 * @param useInvites whether to use satellite invites as the connection 
	 * mechanism or not
	 */
    public CollaborationDialog(Frame frame, boolean isAdminPanel, boolean useInvites, SessionController controller)
    {
        super(frame);

        this.isAdminPanel = isAdminPanel;
        this.useInvites = useInvites;
        this.controller = controller;
        // The controller is told about this dialog before any component exists, so a call back
        // from setCollabDialog here would find every field still null.
        this.controller.setCollabDialog(this);
        
        // Must run after the two flags are set, because the layout and the default button both
        // depend on isAdminPanel and useInvites.
        setupDialog();
    }
    
    /**
     * Builds the contents of this window.
     **/    
    public void setupDialog()
    {
    	setTitle(Messages.getString("CollaborationDialog.WindowTitle"));
		getAccessibleContext().setAccessibleName(Messages.getString("CollaborationDialog.WindowAccessibleName")); //$NON-NLS-1$
    	
        setModal(false);
        // Closing only hides the dialog, so the same instance and its component state survive and
        // can be shown again.
        setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
        
        Container contentPane = getContentPane();
		contentPane.setLayout(new BoxLayout(contentPane, BoxLayout.Y_AXIS));
		
		contentPane.add(getStatusInfoPanel());
		
		// An admin view gets session and participant controls; any other view gets only the
		// request and return control buttons.
		if (isAdminPanel)
		{
			contentPane.add(getControlPanel());
			contentPane.add(getParticipantsPanel());
		}
		else
		{
			contentPane.add(getControlRequestPanel());
		}
		
		contentPane.add(getCloseDialogButton());
		contentPane.add(Box.createVerticalStrut(10));
		
		// Each getter above has already created its button, so the field read here is never null
		// for the branch taken.
		if (isAdminPanel)
		{
			getRootPane().setDefaultButton(startButton);
		}
		else
		{
			getRootPane().setDefaultButton(requestControlButton);
		}
		
		setResizable(false);
		pack();
    }

    /**
     * Creates the panel that will display the status views
     */
    private JPanel getStatusInfoPanel()
    {
    	if (statusInfoPanel == null)
    	{
    		statusInfoPanel = new JPanel();

    		statusInfoPanel.getAccessibleContext()
				.setAccessibleName(Messages.getString("CollaborationDialog.StatusPanelAccessibleName")); //$NON-NLS-1$

    		statusInfoPanel.setBorder(new CompoundBorder(new EmptyBorder(5, 5, 5, 5),
				BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
					Messages.getString("CollaborationDialog.StatusBorderTitle")))); //$NON-NLS-1$

    		statusInfoPanel.setLayout(new BorderLayout());
    		statusInfoPanel.add(getStatusTextArea(), BorderLayout.CENTER);
    	}
    	
    	return statusInfoPanel;
    }
    
	/**
	 * Creates the panel of collaboration controls (start/stop).
	 */
	private JPanel getControlPanel()
	{
		if (controlPanel == null)
		{
			controlPanel = new JPanel();

			controlPanel.getAccessibleContext()
				.setAccessibleDescription(Messages.getString("CollaborationDialog.SessionControlAccessibleDescription")); //$NON-NLS-1$

			controlPanel.setBorder(new CompoundBorder(new EmptyBorder(0, 5, 5, 5),
				BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), 
					Messages.getString("CollaborationDialog.SessionControlBorderTitle")))); //$NON-NLS-1$

			controlPanel.setLayout(new BoxLayout(controlPanel, BoxLayout.X_AXIS));
			
			// The vertical strut gives the row a minimum height of 40 while the horizontal struts
			// pad the buttons; the 200 strut widens the panel beyond the two buttons.
			controlPanel.add(Box.createHorizontalStrut(10));
			controlPanel.add(Box.createVerticalStrut(40));
			controlPanel.add(getStartButton());
			controlPanel.add(Box.createHorizontalStrut(10));
			controlPanel.add(getStopButton());
			controlPanel.add(Box.createHorizontalStrut(200));
			controlPanel.add(Box.createHorizontalGlue());
		}
		
		return controlPanel;
	}
	
	private JPanel getControlRequestPanel()
	{
		if (controlRequestPanel == null)
		{
			controlRequestPanel = new JPanel();

			controlRequestPanel.getAccessibleContext()
				.setAccessibleName(Messages.getString("CollaborationDialog.ControlRequestsAccessibleName")); //$NON-NLS-1$

			controlRequestPanel.setBorder(new CompoundBorder(new EmptyBorder(0, 5, 5, 5),
				BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
					Messages.getString("CollaborationDialog.ControlRequestsBorderTitle")))); //$NON-NLS-1$

			controlRequestPanel.setLayout(new BoxLayout(controlRequestPanel, BoxLayout.X_AXIS));
			
			controlRequestPanel.add(Box.createHorizontalStrut(10));
			controlRequestPanel.add(Box.createVerticalStrut(40));
			controlRequestPanel.add(getRequestControlButton());
			controlRequestPanel.add(Box.createHorizontalStrut(10));
			controlRequestPanel.add(getReturnControlButton());
			controlRequestPanel.add(Box.createHorizontalStrut(200));
			controlRequestPanel.add(Box.createHorizontalGlue());
		}
		
		return controlRequestPanel;
	}
	
	/**
	 * Creates the panel listing the participants, with their controls.
	 */
	private JPanel getParticipantsPanel()
	{
		if (participantsPanel == null)
		{
			participantsPanel = new JPanel();

			participantsPanel.getAccessibleContext()
				.setAccessibleName(Messages.getString("CollaborationDialog.ParticipantsPanelAccessibleName")); //$NON-NLS-1$
			JLabel consolesLimitLabel = new JLabel(Messages.getString("CollaborationDialog.ParticipantsLimitLabel")); //$NON-NLS-1$

			consolesLimitLabel.getAccessibleContext().setAccessibleName(
				Messages.getString("CollaborationDialog.ParticipantsLimitAccessibleName")); //$NON-NLS-1$
			consolesLimitLabel.getAccessibleContext().setAccessibleDescription(
				Messages.getString("CollaborationDialog.ParticipantsLimitAccessibleDesc")); //$NON-NLS-1$

			participantsPanel.setBorder(new CompoundBorder(new EmptyBorder(0, 5, 5, 5),
				BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
					Messages.getString("CollaborationDialog.PartiticpantsPanelBorderTitle")))); //$NON-NLS-1$

	        // The list spans columns 0 to 2 and rows 0 to 4, the buttons stack in column 3, and
	        // the console limit row sits in row 5 under the list.
	        participantsPanel.setLayout(new GridBagLayout());
	        
			GridBagConstraints c = new GridBagConstraints();

			c.insets = new Insets(5, 5, 5, 5);
			c.fill = GridBagConstraints.BOTH;

			// With width 3, height 5 and weightx 1.0 the list takes all spare horizontal space and
			// spans the whole button column.
			c.gridwidth = 3;
			c.gridheight = 5;
			c.weightx = 1.0;
			participantsPanel.add(getParticipantsList(), c);

			c.gridx = 3;
			c.gridy = 0;
			c.gridwidth = 1;
			c.gridheight = 1;
			
			// the Create Invite button is only shown when using invites
			if (isAdminPanel)
			{
				// With invites the invite button takes row 0 and the following buttons start at
				// row 1; without them they start at row 0.
				if (useInvites)
				{
					participantsPanel.add(getInviteButton(), c);
					c.gridy = 1;
				}
			    
			    participantsPanel.add(getGiveControlButton(), c);
			    c.gridy++;
			    
			    participantsPanel.add(getRevokeControlButton(), c);
			    c.gridy++;
			    
			    participantsPanel.add(getDisconnectButton(), c);
			    c.gridy++;
			    
			    // The larger top inset separates the disconnect-all button from the
			    // per-participant buttons; the default inset is put back for later cells.
			    c.insets = new Insets(10, 5, 5, 5);
			    participantsPanel.add(getDisconnectAllButton(), c);
			    c.insets = new Insets(5, 5, 5, 5);
			}
			
			// The console limit controls exist only in an admin view without invites, so callers
			// must not expect them otherwise.
			if (isAdminPanel && !useInvites)
			{
			    c.gridy = 5;
			    c.fill = GridBagConstraints.NONE;
				c.gridwidth = 1;
				c.weightx = 0.0;
				c.anchor = GridBagConstraints.WEST;

				c.gridx = 0;
				participantsPanel.add(consolesLimitLabel, c);
				c.gridx = 1;
				participantsPanel.add(getConsolesSpinner(), c);
				c.gridx = 2;
				participantsPanel.add(getConsolesApplyButton(), c);

				// Links the label to the spinner so assistive technology announces the label text
				// for it.
				consolesLimitLabel.setLabelFor(getConsolesSpinner());
			}
		}

		return participantsPanel;
	}
	
	/**
	 * Creates the uneditable text region which will display status information about the current
	 * collaboration status.
	 */
	private JComponent getStatusTextArea()
	{
		if (statusTextArea == null)
		{
			statusTextArea = new JTextArea();
			String statusInitialText = Messages.getString("CollaborationDialog.StatusSessionStoppedLabel"); //$NON-NLS-1$
			
			statusTextArea.getAccessibleContext().setAccessibleName(
				Messages.getString("CollaborationDialog.StatusTextAccessibleName")); //$NON-NLS-1$
			
			// An admin view starts with four rows of status text and any other view with two,
			// since the started message lists addresses and a port.
			int statusInitialRowHeight = 4;
	        
	        if (!isAdminPanel)
	        {
	        	statusInitialText = Messages.getString("CollaborationDialog.StatusSessionJoinedLabel"); //$NON-NLS-1$
	        	statusInitialRowHeight = 2;
	        }
	        
			statusTextArea.setText(statusInitialText);
			
			statusTextArea.setRows(statusInitialRowHeight);
			
			statusTextArea.setWrapStyleWord(true);
			statusTextArea.setLineWrap(true);
			
			statusTextArea.setBorder(BorderFactory.createEmptyBorder(5, 15, 5, 5));
			statusTextArea.setEditable(false);
			statusTextArea.setOpaque(false);
		}
		
		return statusTextArea;
	}
	
	/**
	 * Creates the button which starts the collaboration.
	 */
	private JComponent getStartButton()
	{
		if (startButton == null)
		{
			startButton = new JButton();
			startButton.setText(Messages.getString("CollaborationDialog.StartButtonLabel")); //$NON-NLS-1$
			
			startButton.getAccessibleContext()
				.setAccessibleName(Messages.getString("CollaborationDialog.StartButtonAccessibleName")); //$NON-NLS-1$
			
			startButton.getAccessibleContext()
				.setAccessibleDescription(Messages.getString("CollaborationDialog.StartButtonAccessibleDesc")); //$NON-NLS-1$
			
			startButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					EventRecorder recorder = EventRecorder.getInstance();
					recorder.collaborationStartRequest();
					
					controller.activateCollaboration();
				}
			});
		}
		
		return startButton;
	}
	
	/**
	 * Creates the button which stops the collaboration.
	 */
	private JComponent getStopButton()
	{
		if (stopButton == null)
		{
			stopButton = new JButton();
			stopButton.setText(Messages.getString("CollaborationDialog.StopButtonLabel")); //$NON-NLS-1$
			
			stopButton.getAccessibleContext()
				.setAccessibleName(Messages.getString("CollaborationDialog.StopButtonAccessibleName")); //$NON-NLS-1$
			
			stopButton.getAccessibleContext()
				.setAccessibleDescription(Messages.getString("CollaborationDialog.StopButtonAccessibleDesc")); //$NON-NLS-1$
			
			// Stop is disabled until a session has started; setCollaborationButtons enables it.
			stopButton.setEnabled(false);
			
			stopButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					controller.endCollaboration();
				}
			});
		}
		
		return stopButton;
	}
	
	private JComponent getRequestControlButton()
	{
		if (requestControlButton == null)
		{
			requestControlButton = new JButton();
			requestControlButton.setText(Messages.getString("CollaborationDialog.RequestControlButtonLabel")); //$NON-NLS-1$
			
			requestControlButton.getAccessibleContext().setAccessibleName(
				Messages.getString("CollaborationDialog.RequestControlButtonAccessibleName")); //$NON-NLS-1$
			
			requestControlButton.getAccessibleContext().setAccessibleDescription(
				Messages.getString("CollaborationDialog.RequestControlButtonAccessibleDesc")); //$NON-NLS-1$
			
			// control can only be requested while this user is not in control
			requestControlButton.setEnabled(!controller.isInControl());
			
			requestControlButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					controller.requestConsoleControl();
				}
			});
		}
		
		return requestControlButton;
	}
	
	private JComponent getReturnControlButton()
	{
		if (returnControlButton == null)
		{
			returnControlButton = new JButton();
			returnControlButton.setText(Messages.getString("CollaborationDialog.ReturnControlButtonLabel")); //$NON-NLS-1$
			
			returnControlButton.getAccessibleContext().setAccessibleName(
				Messages.getString("CollaborationDialog.ReturnControlButtonAccessibleName")); //$NON-NLS-1$

			returnControlButton.getAccessibleContext().setAccessibleDescription(
				Messages.getString("CollaborationDialog.ReturnControlButtonAccessibleDesc")); //$NON-NLS-1$
			
			returnControlButton.setEnabled(controller.isInControl());
			
			returnControlButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					controller.releaseConsoleControl();
				}
			});
		}
		
		return returnControlButton;
	}

	private JComponent getInviteButton()
	{
		if (inviteButton == null)
		{
			inviteButton = new JButton();
			inviteButton.setText(Messages.getString("CollaborationDialog.CreateInviteButtonLabel")); //$NON-NLS-1$
			
			inviteButton.getAccessibleContext()
				.setAccessibleName(Messages.getString("CollaborationDialog.CreateInviteButtonAccessibleName")); //$NON-NLS-1$
			
			inviteButton.getAccessibleContext()
				.setAccessibleDescription(Messages.getString("CollaborationDialog.CreateInviteButtonAccessibleDesc")); //$NON-NLS-1$
		}

		return inviteButton;
	}
	
	private JComponent getDisconnectAllButton()
	{
		if (disconnectAllButton == null)
		{
			disconnectAllButton = new JButton();
			disconnectAllButton.setText(Messages.getString("CollaborationDialog.DisconnectAllButtonLabel")); //$NON-NLS-1$
			
			disconnectAllButton.getAccessibleContext()
				.setAccessibleName(Messages.getString("CollaborationDialog.DisconnectAllAccessibleName")); //$NON-NLS-1$
			
			disconnectAllButton.getAccessibleContext()
				.setAccessibleDescription(Messages.getString("CollaborationDialog.DisconnectAllAccessibleDesc")); //$NON-NLS-1$
			
			disconnectAllButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					// Disconnects every participant at once, unlike the disconnect button, which
					// acts on the selected entry only.
					controller.getConsoleCollabRelay().disconnect();
				}
			});
		}

		return disconnectAllButton;
	}
	
	private JComponent getDisconnectButton()
	{
		if (disconnectButton == null)
		{
			disconnectButton = new JButton();
			disconnectButton.setText(Messages.getString("CollaborationDialog.DisconnectButtonLabel")); //$NON-NLS-1$
			
			disconnectButton.getAccessibleContext().setAccessibleName(
				Messages.getString("CollaborationDialog.DisconnectButtonAccessibleName")); //$NON-NLS-1$

			disconnectButton.getAccessibleContext().setAccessibleDescription(
				Messages.getString("CollaborationDialog.DisconnectButtonAccessibleDesc")); //$NON-NLS-1$
			
			disconnectButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					// The cast assumes the list holds ForthSatelliteConsole entries; a list filled
					// with other objects would throw here. Nothing happens when no entry is
					// selected.
					ForthSatelliteConsole aConsole = (ForthSatelliteConsole)participantsList.getSelectedValue();
					
					if (aConsole != null)
					{  
						controller.getConsoleCollabRelay().disconnectConsole(aConsole);
					}
				}
			});
		}

		return disconnectButton;
	}
	
	private JComponent getGiveControlButton()
	{
		if (giveControlButton == null)
		{
			giveControlButton = new JButton();
			giveControlButton.setText(Messages.getString("CollaborationDialog.GiveControlButtonLabel")); //$NON-NLS-1$
			
			giveControlButton.getAccessibleContext().setAccessibleName(
				Messages.getString("CollaborationDialog.GiveControlButtonAccessibleName")); //$NON-NLS-1$

			giveControlButton.getAccessibleContext().setAccessibleDescription(
				Messages.getString("CollaborationDialog.GiveControlButtonAccessibleDesc")); //$NON-NLS-1$
			
			giveControlButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					ForthSatelliteConsole aConsole = (ForthSatelliteConsole)participantsList.getSelectedValue();
					
					if (aConsole != null)
					{  
						controller.getConsoleCollabRelay().grantControl(aConsole);
					}
				}
			});
		}

		return giveControlButton;
	}
	
	private JComponent getRevokeControlButton()
	{
		if (revokeControlButton == null)
		{
			revokeControlButton = new JButton();
			revokeControlButton.setText(Messages.getString("CollaborationDialog.RevokeControlButtonLabel")); //$NON-NLS-1$
			
			revokeControlButton.getAccessibleContext().setAccessibleName(
				Messages.getString("CollaborationDialog.RevokeControlButtonAccessibleName")); //$NON-NLS-1$

			revokeControlButton.getAccessibleContext().setAccessibleDescription(
				Messages.getString("CollaborationDialog.RevokeControlButtonAccessibleDesc")); //$NON-NLS-1$

			revokeControlButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					ForthSatelliteConsole aConsole = (ForthSatelliteConsole)participantsList.getSelectedValue();
					
					if (aConsole != null)
					{  
						// Revoking hands control back to the master instead of clearing it.
						controller.getConsoleCollabRelay().setMasterInControl(aConsole);
					}
				}
			});
		}

		return revokeControlButton;
	}
	
	private JComponent getParticipantsList()
	{
		if (participantsList == null)
		{
			listScrollPane = new JScrollPane();

			listScrollPane.getAccessibleContext()
				.setAccessibleName(Messages.getString("CollaborationDialog.ParticipantsScrollAccessibleName")); //$NON-NLS-1$

			listScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
			listScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);

			participantsList = new JList();

			participantsList.getAccessibleContext()
				.setAccessibleName(Messages.getString("CollaborationDialog.ParticipantsListAccessibleName")); //$NON-NLS-1$
			
			// The prototype value fixes cell width and height from this text, so the list is not
			// measured from every entry and does not resize as entries change.
			participantsList.setPrototypeCellValue(new String("Prototype string (with an IP) - and IN CONTROL")); //$NON-NLS-1$

			// The method returns the scroll pane, not the list, so the layout adds the scrollable
			// wrapper.
			listScrollPane.getViewport().add(participantsList);
		}

		return listScrollPane;
	}
	
	private JComponent getConsolesSpinner()
	{
		if (consolesSpinner == null)
		{
			// Limit starts at 3 and may be set from 1 to 10 in steps of 1.
			SpinnerNumberModel consolesModel = 
				new SpinnerNumberModel(new Integer(3), 
					new Integer(1), 
					new Integer(10), 
					new Integer(1));
			
			consolesSpinner = new JSpinner(consolesModel);
		}

		return consolesSpinner;
	}
	
	private JComponent getConsolesApplyButton()
	{
		if (consolesApplyButton == null)
		{
			consolesApplyButton = new JButton();
			consolesApplyButton.setText(Messages.getString("CollaborationDialog.ApplyButtonLabel")); //$NON-NLS-1$
			
			consolesApplyButton.getAccessibleContext()
				.setAccessibleName(Messages.getString("CollaborationDialog.ApplyButtonAccessibleName")); //$NON-NLS-1$
			
			consolesApplyButton.getAccessibleContext()
				.setAccessibleDescription(Messages.getString("CollaborationDialog.ApplyButtonAccessibleDesc")); //$NON-NLS-1$
			
			consolesApplyButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent event)
				{
					// The value is read only when Apply is pressed, so spinner changes have no
					// effect until then.
					int value = ((Integer)consolesSpinner.getValue()).intValue();
					
					controller.getConsoleCollabRelay().setConsoleLimit(value);
				}
			});
		    
		}

		return consolesApplyButton;
	}
	
	private JComponent getCloseDialogButton()
	{
		if (closeDialogButton == null)
		{
			closeDialogButton = new JButton();
			closeDialogButton.setAlignmentX(JButton.CENTER_ALIGNMENT);
			closeDialogButton.setText(Messages.getString("CollaborationDialog.CloseDialogButtonLabel")); //$NON-NLS-1$
			
			closeDialogButton.getAccessibleContext()
				.setAccessibleName(Messages.getString("CollaborationDialog.CloseDialogButtonAccessibleName")); //$NON-NLS-1$
			
			closeDialogButton.getAccessibleContext()
				.setAccessibleDescription(Messages.getString("CollaborationDialog.CloseDialogButtonAccessibleDesc")); //$NON-NLS-1$
			
			closeDialogButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					// Only hides the dialog, matching the close operation, so it can be reopened
					// with its state intact.
					hide();
				}
			});
		}

		return closeDialogButton;
	}
	
	// the view-facing methods of the collaboration dialog
	
	/**
	 * Declares that the collaboration has been started, and thus sets the relevant 
	 * button values. 
	 *
	 */
	public void setViewCollaborationStarted()
	{
		setCollaborationButtons(true);
	}
	
	/**
	 * Declares that the collaboration is in the process of being started, and thus 
	 * disables the start button.
	 *
	 */
	public void setViewCollaborationStarting()
	{
		// Only start is disabled, so the user cannot start twice while the session is starting;
		// the other buttons are left unchanged.
		getStartButton().setEnabled(false);
	}
	
	/**
	 * Declares that the collaboration has been stopped, and thus sets the relevant 
	 * button values. 
	 *
	 */
	public void setViewCollaborationStopped()
	{
		setCollaborationButtons(false);
	}
	
	/**
	 * This method is called when the collaboration features can no longer run.
	 */
	public void setViewCollaborationDisabled()
	{
		setCollaborationButtons(false);
		// Stopped state would re-enable start, so it is disabled again afterwards to keep it off.
		getStartButton().setEnabled(false);
	}
	
	/**
	 * Enables/disables the relevant buttons for (when enable is false) before the collaboration 
	 * is started, or (when enable is true) when the collaboration is running; the affected 
	 * controls are start, stop, the participant buttons, and either the invite button or the
	 * console limit controls.
	 * 
	 * @param enable <code>true</code> to enable the "run" buttons; <code>false</code> otherwise.
	 */
	private void setCollaborationButtons(boolean enable)
	{
		// Reads the start, stop and disconnect-all fields directly, so this works only on an admin
		// dialog where those buttons were built; other calls use getters that create a button if
		// it is missing.
		startButton.setEnabled(!enable);
		stopButton.setEnabled(enable);

		disconnectAllButton.setEnabled(enable);
		getDisconnectButton().setEnabled(enable);
		getGiveControlButton().setEnabled(enable);
		getRevokeControlButton().setEnabled(enable);
		
		// Exactly one of the invite button or the console limit pair is toggled, mirroring which
		// of them the participants panel shows.
		if (useInvites)
		{
			getInviteButton().setEnabled(enable);
		}
		else
		{
			getConsolesSpinner().setEnabled(enable);
			getConsolesApplyButton().setEnabled(enable);
		}
	}

	/**
	 * Called to set a status message to describe that the collaboration has been started or stopped.
	 * 
	 * @param started whether the collaboration has started (<code>true</code>) or stopped (<code>false</code>)
	 */
	public void setStatusMessage(boolean started)
	{
		String statusMessage = "";
		
		if (started)
		{
			int port = controller.getConsoleCollabRelay().getPort();
			String[] myIPs = controller.getConsoleCollabRelay().getIPs();
			
			StringBuffer statusMessageBuffer = 
				new StringBuffer(Messages.getString("CollaborationDialog.StatusMessageStartedWithIPAddresses")); //$NON-NLS-1$
			
			// Each address is followed by two spaces, so for addresses a and b with port 9000 the
			// text reads prefix, a, two spaces, b, two spaces, port label, 9000. An empty address
			// array leaves only the prefix, port label and port.
			for (int i = 0; i < myIPs.length; i++)
			{
				statusMessageBuffer.append(myIPs[i]);
				statusMessageBuffer.append("  ");
			}
			
			statusMessageBuffer.append(Messages.getString("CollaborationDialog.StatusMessageStartedPortSpecification")); //$NON-NLS-1$
			statusMessageBuffer.append(port);
			
			statusMessage = statusMessageBuffer.toString();
		}
		else
		{
			statusMessage = Messages.getString("CollaborationDialog.StatusMessageStopped"); //$NON-NLS-1$
		}
		
		statusTextArea.setText(statusMessage);
	}
	
	/**
	 * Called to set a status message to give an error to the user.
	 * 
	 * @param errorMessage the error message which should be put in the UI
	 */
	public void setErrorStatusMessage(String errorMessage)
	{
		statusTextArea.setText(errorMessage);
	}
	
	/**
	 * Passes a list of invites or connections to the participants list, which displays them 
	 * using the toString of their elements.
	 *
	 * @param participantsArray the array of invite objects or connected consoles objects
	 */
	public void setParticipantsListModel(Object[] participantsArray)
	{
		// Replaces the whole list contents, which clears the current selection used by the
		// participant buttons.
		participantsList.setListData(participantsArray);
	}
	
	/**
	 * Sets the control state of this panel: a non-admin view has its control buttons set.
	 *
	 * @param controlState the current control state of this view 
	 */
	public void setViewInControl(boolean controlState)
	{
		// Admin views have no request or return buttons, so the call is ignored for them.
		if (!isAdminPanel)
		{
			requestControlButton.setEnabled(!controlState);
			returnControlButton.setEnabled(controlState);
		}
	}
}
