package com.ibm.uk.greenock.ayudame.controlui;

import com.ibm.uk.greenock.ayudame.app.CollaborationManager;
import com.ibm.uk.greenock.ayudame.app.Messages;
import com.ibm.uk.greenock.ayudame.lib.NIC;
import com.ibm.uk.greenock.ayudame.protocol.forthv2.ForthSatelliteControllerManager;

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
import javax.swing.ScrollPaneConstants;
import javax.swing.SpinnerNumberModel;
import javax.swing.WindowConstants;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * This class provides the implementation for the collaboration control panel. One
 * instance of this class allows the master of the collaboration control sessions to
 * start and stop the session and perform administration. Multiple instances of this
 * class are created on participant screens to allow them to request and return control 
 * of the session.
 * 
 */
public final class CollaborationPanel extends JDialog {
    
    private static final long serialVersionUID = 1L;
    
    private JPanel statusInfoPanel = null;
    private JPanel controlPanel = null;
    private JPanel controlRequestPanel = null;
    private JPanel participantsPanel = null;
    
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
    private JButton closeDialogButton = null;
    
    private boolean isAdminPanel;
    private boolean useInvites;
    private CollaborationManager controller;
    
    private Thread disabledThread; 
    protected Object requestControlMonitor = new Object();
    
		
	/**
	 * Gets the copyright message.
	 * @return the copyright message
	 */
	static String copyright() {
	    return "\n\nCopyright Example Holdings 2007,2009.\n\n";  //$NON-NLS-1$
	}
    
    /**
	 * Creates a single instance of this class. It will be either an admin panel if 
	 * collaboration is being started, or a participant's panel if they are joining a 
	 * collaboration session. No frame is provided.
     * 
     * @param useInvites <code>true</code> if invites are being used to 
     * control the collaboration session, <code>false</code> if not
     * @param controller the class responsible for providing data and responding 
     * to events generated from this GUI
	 */
	public CollaborationPanel(final boolean useInvites, final CollaborationManager controller) {
	    this(null, useInvites,  controller);
	}

    /**
     * Creates a single instance of this class. It will be either an admin panel if 
     * collaboration is being started, or a participant's panel if they are joining a 
     * collaboration session. A {@link Frame} is provided.
     * 
     * @param frame the owner frame of this dialog
     * @param useInvites <code>true</code> if invites are being used to 
     * control the collaboration session, <code>false</code> if not
     * @param controller the class responsible for providing data and responding 
     * to events generated from this GUI
     */
    public CollaborationPanel(final Frame frame, final boolean useInvites, final CollaborationManager controller) {
        super(frame);
        
        // The kind of panel is fixed here from the controller; setupDialog relies on isAdminPanel
        // to choose which sub-panels and buttons are created.
        this.isAdminPanel = controller.isMaster();
        this.useInvites = useInvites;
        this.controller = controller;
        this.setupDialog();
    }
	
    /**
     * Sets up the components and layout of the dialog.
     */
	public void setupDialog() {
		this.setTitle(Messages.getString("CollaborationDialog.WindowTitle")); //$NON-NLS-1$
		this.getAccessibleContext().setAccessibleName(Messages.getString("CollaborationDialog.WindowAccessibleName")); //$NON-NLS-1$		
		this.setModal(false);
		// Closing only hides the dialog, so the same instance and its state can be shown again.
		this.setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
		
		final Container contentPane = this.getContentPane();
		contentPane.setLayout(new BoxLayout(contentPane, BoxLayout.Y_AXIS));
		contentPane.add(this.getStatusInfoPanel());

		// Building the content calls the lazy getters, which create the button fields read by the
		// default button choice below; the add order is also the top-to-bottom display order.
		if (this.isAdminPanel) {
			contentPane.add(this.getControlPanel());
			contentPane.add(this.getParticipantsPanel());
		} else {
		    contentPane.add(this.getControlRequestPanel());
		}
		contentPane.add(this.getCloseDialogButton());
		contentPane.add(Box.createVerticalStrut(10));
	
		if (this.isAdminPanel) {
			// The start button exists only on an admin panel and the request button only on a
			// participant panel, so the default button must follow the same split.
			this.getRootPane().setDefaultButton(this.startButton);
		} else {
			this.getRootPane().setDefaultButton(this.requestControlButton);
		}

		this.setResizable(true);
		this.pack();
	}

	// Get or create the one and only status info panel.
	private JPanel getStatusInfoPanel() {
		
		if (this.statusInfoPanel == null) {
			this.statusInfoPanel = new JPanel();
			this.statusInfoPanel.getAccessibleContext().setAccessibleName(Messages.getString("CollaborationDialog.StatusPanelAccessibleName")); //$NON-NLS-1$
			this.statusInfoPanel.setBorder(//
				new CompoundBorder(//
					new EmptyBorder(5, 5, 5, 5),//
					BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), Messages.getString("CollaborationDialog.StatusBorderTitle")))); //$NON-NLS-1$
			this.statusInfoPanel.setLayout(new BorderLayout());
			this.statusInfoPanel.add(this.getStatusTextArea(), BorderLayout.CENTER);
		}
		
		return this.statusInfoPanel;
	}

	// Get or create the one and only control panel.
	private JPanel getControlPanel() {
		
		if (this.controlPanel == null) {
			this.controlPanel = new JPanel();
			this.controlPanel.getAccessibleContext().setAccessibleDescription(Messages.getString("CollaborationDialog.SessionControlAccessibleDescription")); //$NON-NLS-1$
			this.controlPanel.setBorder(//
				new CompoundBorder(//
					new EmptyBorder(0, 5, 5, 5),//
					BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), Messages.getString("CollaborationDialog.SessionControlBorderTitle")))); //$NON-NLS-1$
			this.controlPanel.setLayout(new BoxLayout(this.controlPanel, BoxLayout.X_AXIS));
			this.controlPanel.add(Box.createHorizontalStrut(10));
			this.controlPanel.add(Box.createVerticalStrut(40));
			this.controlPanel.add(this.getStartButton());
			this.controlPanel.add(Box.createHorizontalStrut(10));
			this.controlPanel.add(this.getStopButton());
			this.controlPanel.add(Box.createHorizontalStrut(200));
			this.controlPanel.add(Box.createHorizontalGlue());
		}
		
		return this.controlPanel;
	}
	
	// Get or create the one and only control request panel.
	private JPanel getControlRequestPanel() {
		
		if (this.controlRequestPanel == null) {
			this.controlRequestPanel = new JPanel();
			this.controlRequestPanel.getAccessibleContext().setAccessibleName(Messages.getString("CollaborationDialog.ControlRequestsAccessibleName")); //$NON-NLS-1$
			this.controlRequestPanel.setBorder(//
				new CompoundBorder(//
					new EmptyBorder(0, 5, 5, 5),//
					BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), Messages.getString("CollaborationDialog.ControlRequestsBorderTitle")))); //$NON-NLS-1$
			this.controlRequestPanel.setLayout(new BoxLayout(this.controlRequestPanel, BoxLayout.X_AXIS));
			this.controlRequestPanel.add(Box.createHorizontalStrut(10));
			this.controlRequestPanel.add(Box.createVerticalStrut(40));
			this.controlRequestPanel.add(this.getRequestControlButton());
			this.controlRequestPanel.add(Box.createHorizontalStrut(10));
			this.controlRequestPanel.add(this.getReturnControlButton());
			this.controlRequestPanel.add(Box.createHorizontalStrut(200));
			this.controlRequestPanel.add(Box.createHorizontalGlue());
		}
		
		return this.controlRequestPanel;
	}
	
	// Set up the scrolling panel with participants in
	private JPanel getParticipantsPanel() {
		
		if (this.participantsPanel == null) {
			this.participantsPanel = new JPanel();
			this.participantsPanel.getAccessibleContext().setAccessibleName(Messages.getString("CollaborationDialog.ParticipantsPanelAccessibleName")); //$NON-NLS-1$

			final JLabel label = new JLabel(Messages.getString("CollaborationDialog.ParticipantsLimitLabel")); //$NON-NLS-1$
			label.getAccessibleContext().setAccessibleName(Messages.getString("CollaborationDialog.ParticipantsLimitAccessibleName")); //$NON-NLS-1$
			label.getAccessibleContext().setAccessibleDescription(Messages.getString("CollaborationDialog.ParticipantsLimitAccessibleDesc")); //$NON-NLS-1$

			this.participantsPanel.setBorder(//
				new CompoundBorder(//
					new EmptyBorder(0, 5, 5, 5),//
					BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), Messages.getString("CollaborationDialog.PartiticpantsPanelBorderTitle")))); //$NON-NLS-1$
			this.participantsPanel.setLayout(new GridBagLayout());
			final GridBagConstraints gbc = new GridBagConstraints();
			gbc.insets = new Insets(5, 5, 5, 5);
			gbc.fill = GridBagConstraints.BOTH;
			gbc.gridwidth = 3;
			gbc.gridheight = 5;
			gbc.weightx = 1.0;
			// The list spans 3 columns and 5 rows, which leaves rows 0 to 4 of column 3 for the
			// button stack and row 5 for the console limit controls.
			this.participantsPanel.add(this.getParticipantsList(), gbc);

			gbc.gridx = 3;
			gbc.gridy = 0;
			gbc.gridwidth = 1;
			gbc.gridheight = 1;
			if (this.isAdminPanel) {
				// The invite button is placed first only in invite mode; otherwise the remaining
				// buttons move up one row.
				if (this.useInvites) {
				    this.participantsPanel.add(this.getInviteButton(), gbc);
				    gbc.gridy++;
				}
				this.participantsPanel.add(this.getGiveControlButton(), gbc);
				gbc.gridy++;
				this.participantsPanel.add(this.getRevokeControlButton(), gbc);
				gbc.gridy++;
				this.participantsPanel.add(this.getDisconnectButton(), gbc);
				gbc.gridy++;
				// The extra top inset separates the disconnect-all button from the per-participant
				// buttons, and the insets are restored afterwards for later components.
				gbc.insets = new Insets(10, 5, 5, 5);
				this.participantsPanel.add(this.getDisconnectAllButton(), gbc);
				gbc.insets = new Insets(5, 5, 5, 5);
			}
			
			// The console limit controls are shown only without invites, which matches the else
			// branch of setCollaborationButtons.
			if (this.isAdminPanel && !this.useInvites) {
				gbc.gridy = 5;
				gbc.fill = GridBagConstraints.NONE;
				gbc.gridwidth = 1;
				gbc.weightx = 0;
				gbc.anchor = GridBagConstraints.WEST;
				gbc.gridx = 0;
				this.participantsPanel.add(label, gbc);
				gbc.gridx = 1;
				this.participantsPanel.add(this.getConsolesSpinner(), gbc);
				// Links the label to the spinner's editor so assistive technology announces the
				// label with the editable field.
				label.setLabelFor(this.getConsolesSpinner().getEditor());
			}
		}
		
		return this.participantsPanel;
	}

	// Text area displaying status information, such as the server IP addresses
	private JComponent getStatusTextArea() {
		
		if (this.statusTextArea == null) {
			this.statusTextArea = new JTextArea();
			String statusText = Messages.getString("CollaborationDialog.StatusSessionStoppedLabel"); //$NON-NLS-1$
			this.statusTextArea.getAccessibleContext().setAccessibleName(Messages.getString("CollaborationDialog.StatusTextAccessibleName")); //$NON-NLS-1$
			// The admin panel shows 4 rows of status for the address list; a participant panel
			// needs only 2.
			int rowLen = 4;
			if (!this.isAdminPanel) {
				statusText = Messages.getString("CollaborationDialog.StatusSessionJoinedLabel"); //$NON-NLS-1$
				rowLen = 2;
			}			
		    this.statusTextArea.setText(statusText);
		    this.statusTextArea.setRows(rowLen);
		    this.statusTextArea.setWrapStyleWord(true);
			this.statusTextArea.setLineWrap(true);
			this.statusTextArea.setBorder(BorderFactory.createEmptyBorder(5, 15, 5, 5));
		    this.statusTextArea.setEditable(false);
			this.statusTextArea.setOpaque(false);
		}
		
		return this.statusTextArea;
	}

	// Button to start collaboration
	private JComponent getStartButton() {

		if (this.startButton == null) {
			this.startButton = new JButton();
			this.startButton.setText(Messages.getString("CollaborationDialog.StartButtonLabel"));	//$NON-NLS-1$
			this.startButton.getAccessibleContext().setAccessibleName(Messages.getString("CollaborationDialog.StartButtonAccessibleName")); //$NON-NLS-1$
			this.startButton.getAccessibleContext().setAccessibleDescription(Messages.getString("CollaborationDialog.StartButtonAccessibleDesc")); //$NON-NLS-1$
			this.startButton.addActionListener(new ActionListener() {
				
				/* (non-Javadoc)
				 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
				 */
				public void actionPerformed(final ActionEvent e) {
				    CollaborationPanel.this.controller.activateCollaboration();
				}
			});			
		}
		
		return this.startButton;
	}
	
	// Button to stop collaboration
	private JComponent getStopButton() {

		if (this.stopButton == null) {
			this.stopButton = new JButton();
			this.stopButton.setText(Messages.getString("CollaborationDialog.StopButtonLabel"));	//$NON-NLS-1$
			this.stopButton.getAccessibleContext().setAccessibleName(Messages.getString("CollaborationDialog.StopButtonAccessibleName")); //$NON-NLS-1$
			this.stopButton.getAccessibleContext().setAccessibleDescription(Messages.getString("CollaborationDialog.StopButtonAccessibleDesc")); //$NON-NLS-1$
			// Stop starts disabled until a session is reported as started.
			this.stopButton.setEnabled(false);
			this.stopButton.addActionListener(new ActionListener() {
				
				/* (non-Javadoc)
				 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
				 */
				public void actionPerformed(final ActionEvent e) {
				    CollaborationPanel.this.controller.endCollaboration();
				}
			});			
		}
		
		return this.stopButton;
	}

	// Button to request control
	private JComponent getRequestControlButton() {

		if (this.requestControlButton == null) {
			this.requestControlButton = new JButton();
			this.requestControlButton.setText(Messages.getString("CollaborationDialog.RequestControlButtonLabel"));	//$NON-NLS-1$
			this.requestControlButton.getAccessibleContext().setAccessibleName(Messages.getString("CollaborationDialog.RequestControlButtonAccessibleName")); //$NON-NLS-1$
			this.requestControlButton.getAccessibleContext().setAccessibleDescription(Messages.getString("CollaborationDialog.RequestControlButtonAccessibleDesc")); //$NON-NLS-1$
			// The initial enabled state reflects whether this console already holds control when
			// the panel is built.
			this.requestControlButton.setEnabled(!this.controller.isInControl());
			this.requestControlButton.addActionListener(new ActionListener() {
				
				/* (non-Javadoc)
				 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
				 */
				public void actionPerformed(final ActionEvent e) {
				    // Spawn a new thread to re-enable the buttons after a suitable delay
				    CollaborationPanel.this.disabledThread = new Thread() {
				        // The button is disabled from this worker thread rather than on the event
				        // dispatch thread, so it may still be enabled for a moment after the
				        // click.
				        public void run() {
				            // Disable the button while the request is pending
				        	getRequestControlButton().setEnabled(false);
				            // Wait for 10s unless the monitor is notified (in either case we reenable the buttons)
				            synchronized (CollaborationPanel.this.requestControlMonitor) {
				                try {
				                    // Waits at most 10000 ms (10 s); a notify on
				                    // requestControlMonitor ends the wait early, and an interrupt
				                    // is swallowed, so in every case the button is re-enabled
				                    // below.
				                    CollaborationPanel.this.requestControlMonitor.wait(10000);
				                } catch (InterruptedException ie) {
				                    // Do nothing
				                }
				                
				                // Re-enable the request control button
				                getRequestControlButton().setEnabled(true);
				            }
				        }
				    };
				    // Each click replaces disabledThread with a new timer thread; earlier threads
				    // keep running until their own wait ends and then re-enable the button
				    // themselves.
				    CollaborationPanel.this.disabledThread.setName("Request Control Timer Thread"); //$NON-NLS-1$
				    CollaborationPanel.this.disabledThread.start();
				    
				    // The control request is sent only after the timer thread is started, so the
				    // button re-enable timeout covers the whole pending period of the request.
				    CollaborationPanel.this.controller.requestConsoleControl();
				}
			});			
		}
		
		return this.requestControlButton;
	}

	// Button to return control
	private JComponent getReturnControlButton() {

		if (this.returnControlButton == null) {
			this.returnControlButton = new JButton();
			this.returnControlButton.setText(Messages.getString("CollaborationDialog.ReturnControlButtonLabel"));	//$NON-NLS-1$
			this.returnControlButton.getAccessibleContext().setAccessibleName(Messages.getString("CollaborationDialog.ReturnControlButtonAccessibleName")); //$NON-NLS-1$
			this.returnControlButton.getAccessibleContext().setAccessibleDescription(Messages.getString("CollaborationDialog.ReturnControlButtonAccessibleDesc")); //$NON-NLS-1$
			this.returnControlButton.setEnabled(this.controller.isInControl());
			this.returnControlButton.addActionListener(new ActionListener() {
				
				/* (non-Javadoc)
				 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
				 */
				public void actionPerformed(final ActionEvent e) {
				    CollaborationPanel.this.controller.releaseConsoleControl();
				}
			});			
		}
		
		return this.returnControlButton;
	}

	// Button to create an invite
	private JComponent getInviteButton() {

		if (this.inviteButton == null) {
			this.inviteButton = new JButton();
			this.inviteButton.setText(Messages.getString("CollaborationDialog.CreateInviteButtonLabel"));	//$NON-NLS-1$
			this.inviteButton.getAccessibleContext().setAccessibleName(Messages.getString("CollaborationDialog.CreateInviteButtonAccessibleName")); //$NON-NLS-1$
			this.inviteButton.getAccessibleContext().setAccessibleDescription(Messages.getString("CollaborationDialog.CreateInviteButtonAccessibleDesc")); //$NON-NLS-1$			
		}
		
		return this.inviteButton;
	}

	// Button to disconnect all participants
	private JComponent getDisconnectAllButton() {

		if (this.disconnectAllButton == null) {
			this.disconnectAllButton = new JButton();
			this.disconnectAllButton.setText(Messages.getString("CollaborationDialog.DisconnectAllButtonLabel"));	//$NON-NLS-1$
			this.disconnectAllButton.getAccessibleContext().setAccessibleName(Messages.getString("CollaborationDialog.DisconnectAllAccessibleName"));	//$NON-NLS-1$
			this.disconnectAllButton.getAccessibleContext().setAccessibleDescription(Messages.getString("CollaborationDialog.DisconnectAllAccessibleDesc"));	//$NON-NLS-1$
			this.disconnectAllButton.addActionListener(new ActionListener() {
				
				/* (non-Javadoc)
				 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
				 */
				public void actionPerformed(final ActionEvent e) {
				    CollaborationPanel.this.controller.disconnect();
				}
			});			
		}
		
		return this.disconnectAllButton;
	}

	// Button to disconnect selected participants
	private JComponent getDisconnectButton() {

		if (this.disconnectButton == null) {
			this.disconnectButton = new JButton();
			this.disconnectButton.setText(Messages.getString("CollaborationDialog.DisconnectButtonLabel"));	//$NON-NLS-1$
			this.disconnectButton.getAccessibleContext().setAccessibleName(Messages.getString("CollaborationDialog.DisconnectButtonAccessibleName")); //$NON-NLS-1$
			this.disconnectButton.getAccessibleContext().setAccessibleDescription(Messages.getString("CollaborationDialog.DisconnectButtonAccessibleDesc")); //$NON-NLS-1$
			this.disconnectButton.addActionListener(new ActionListener() {
				
				/* (non-Javadoc)
				 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
				 */
				public void actionPerformed(final ActionEvent e) {
					// Every selected entry is cast to ForthSatelliteControllerManager, so the list
					// data must only ever hold that type; an empty selection gives an empty array
					// and disconnects nothing.
					final Object[] participants = CollaborationPanel.this.participantsList.getSelectedValues();
					if (participants != null) {
						for (int i = 0; i < participants.length; i++) {
						    CollaborationPanel.this.controller.disconnectConsole((ForthSatelliteControllerManager) participants[i]);
						}
					}
				}
			});			
		}

		return this.disconnectButton;
	}

	// Button to give control to a selected participant
	private JComponent getGiveControlButton() {

		if (this.giveControlButton == null) {
			this.giveControlButton = new JButton();
			this.giveControlButton.setText(Messages.getString("CollaborationDialog.GiveControlButtonLabel"));	//$NON-NLS-1$
			this.giveControlButton.getAccessibleContext().setAccessibleName(Messages.getString("CollaborationDialog.GiveControlButtonAccessibleName")); //$NON-NLS-1$
			this.giveControlButton.getAccessibleContext().setAccessibleDescription(Messages.getString("CollaborationDialog.GiveControlButtonAccessibleDesc")); //$NON-NLS-1$
			this.giveControlButton.addActionListener(new ActionListener() {
				
				/* (non-Javadoc)
				 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
				 */
				public void actionPerformed(final ActionEvent e) {
					final ForthSatelliteControllerManager participant = //
					    (ForthSatelliteControllerManager) CollaborationPanel.this.participantsList.getSelectedValue();
					// With nothing selected getSelectedValue returns null, and the click does
					// nothing.
					if (participant != null) {
					    CollaborationPanel.this.controller.grantControl(participant);
					}
				}
			});			
		}

		return this.giveControlButton;
	}

	// Button to give control back to the master from a selected participant
	private JComponent getRevokeControlButton() {

		if (this.revokeControlButton == null) {
			this.revokeControlButton = new JButton();
			this.revokeControlButton.setText(Messages.getString("CollaborationDialog.RevokeControlButtonLabel"));	//$NON-NLS-1$
			this.revokeControlButton.getAccessibleContext().setAccessibleName(Messages.getString("CollaborationDialog.RevokeControlButtonAccessibleName")); //$NON-NLS-1$
			this.revokeControlButton.getAccessibleContext().setAccessibleDescription(Messages.getString("CollaborationDialog.RevokeControlButtonAccessibleDesc")); //$NON-NLS-1$
			this.revokeControlButton.addActionListener(new ActionListener() {
				
				/* (non-Javadoc)
				 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
				 */
				public void actionPerformed(final ActionEvent e) {
					final ForthSatelliteControllerManager participant = //
					    (ForthSatelliteControllerManager) CollaborationPanel.this.participantsList.getSelectedValue();
					// With nothing selected the click does nothing; otherwise control goes back to
					// the master from the chosen participant.
					if (participant != null) {
					    CollaborationPanel.this.controller.setMasterInControl(participant);					    
					}
				}
			});			
		}

		return this.revokeControlButton;
	}
	
	// List of connected participants
	private JComponent getParticipantsList() {

		if (this.participantsList == null) {
			this.listScrollPane = new JScrollPane();
			this.listScrollPane.getAccessibleContext().setAccessibleName(Messages.getString("CollaborationDialog.ParticipantsScrollAccessibleName")); //$NON-NLS-1$
			this.listScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
			this.listScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
			this.participantsList = new JList();
			this.participantsList.getAccessibleContext().setAccessibleName(Messages.getString("CollaborationDialog.ParticipantsListAccessibleName")); //$NON-NLS-1$
			// The prototype value fixes every cell's width and height from this string, so long
			// participant names are cut rather than widening the list.
			this.participantsList.setPrototypeCellValue(new String("Prototype string (with an IP) - and IN CONTROL")); //$NON-NLS-1$
			this.listScrollPane.getViewport().add(this.participantsList);
		}

		// Returns the scroll pane that wraps the list, not the list itself, so callers add the
		// scrolling container to the layout.
		return this.listScrollPane;
	}

	// Spinner enforcing the number of consoles which can participate in the
	// collaboration session (only used if we are NOT in invite-only mode).
	private JSpinner getConsolesSpinner() {

		if (this.consolesSpinner == null) {
			// Initial limit is 3 consoles, adjustable from 1 to 10 in steps of 1; the model
			// rejects values outside that range, so setConsoleLimit only ever sees 1 to 10.
			final SpinnerNumberModel model = new SpinnerNumberModel(new Integer(3), new Integer(1), new Integer(10), new Integer(1));
			this.consolesSpinner = new JSpinner(model);
			this.consolesSpinner.addChangeListener(new ChangeListener() {
				
				/* (non-Javadoc)
				 * @see javax.swing.event.ChangeListener#stateChanged(javax.swing.event.ChangeEvent)
				 */
				public void stateChanged(final ChangeEvent e) {
					// Fires on every value change, including each spinner arrow click, so the
					// controller receives every intermediate limit.
					final int maxClients = ((Integer) CollaborationPanel.this.consolesSpinner.getValue()).intValue();
					CollaborationPanel.this.controller.setConsoleLimit(maxClients);
				}
			});
		}
		
		return this.consolesSpinner;
	}

	// Button to close the dialog
	private JComponent getCloseDialogButton() {

		if (this.closeDialogButton == null) {
			this.closeDialogButton = new JButton();
			this.closeDialogButton.setAlignmentX(java.awt.Component.CENTER_ALIGNMENT);
			this.closeDialogButton.setText(Messages.getString("CollaborationDialog.CloseDialogButtonLabel"));	//$NON-NLS-1$
			this.closeDialogButton.getAccessibleContext().setAccessibleName(Messages.getString("CollaborationDialog.CloseDialogButtonAccessibleName")); //$NON-NLS-1$
			this.closeDialogButton.getAccessibleContext().setAccessibleDescription(Messages.getString("CollaborationDialog.CloseDialogButtonAccessibleDesc")); //$NON-NLS-1$
			this.closeDialogButton.addActionListener(new ActionListener() {
				
				/* (non-Javadoc)
				 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
				 */
				public void actionPerformed(final ActionEvent e) {
					// hide() keeps the dialog and its components alive for reuse, consistent with
					// HIDE_ON_CLOSE.
					CollaborationPanel.this.hide();
				}
			});
		}
		
		return this.closeDialogButton;
	}

	/**
	 * Allows the view to set up the enabled button state on the control panel for
	 * master or participants, when a collaboration session has started.
	 */
	public void setViewCollaborationStarted() {
		setCollaborationButtons(true);
	}
	
	/**
	 * Allows the view to set up the enabled button state on the admin panel, when
	 * a collaboration session is pending
	 */
	public void setViewCollaborationStarting() {
	    // Prevents a second start while the session is pending; setViewCollaborationStarted or
	    // Stopped sets the final state.
	    this.getStartButton().setEnabled(false);	    
	}
	
	/**
	 * Allows the view to set up the enabled button state on the control panel for
	 * master or participants, when a collaboration session has stopped.
	 */
	public void setViewCollaborationStopped() {
		setCollaborationButtons(false);
	}

	/**
	 * Allows the view to set up the enabled button state on the control panel for
	 * master or participants, when a collaboration session has been disabled.
	 */
	public void setViewCollaborationDisabled() {
		// The start button is forced off after setCollaborationButtons(false) has turned it on, so
		// the order of these two calls matters.
		setCollaborationButtons(false);
		this.getStartButton().setEnabled(false);	    
	}
	
	/**
	 * Only valid on the admin panel: startButton, stopButton and disconnectAllButton are read from
	 * the fields directly and are null on a participant panel, so calling this there throws a
	 * NullPointerException.
	 */
	private void setCollaborationButtons(final boolean collaborating) {
	    this.startButton.setEnabled(!collaborating);
		this.stopButton.setEnabled(collaborating);		
		this.disconnectAllButton.setEnabled(collaborating);
		this.getDisconnectButton().setEnabled(collaborating);
		this.getGiveControlButton().setEnabled(collaborating);
		this.getRevokeControlButton().setEnabled(collaborating);
	    // Exactly one of the invite button or the consoles spinner is toggled, matching which of
	    // them getParticipantsPanel added for the current invite mode.
	    if (this.useInvites) {
			this.getInviteButton().setEnabled(collaborating);	    	
		} else {
		    this.getConsolesSpinner().setEnabled(collaborating);
		}
	}
	
	/**
	 * Writes the status message to the status panel, optionally providing the message when
	 * collaboration has been stopped. This ensures that the status message is consistent
	 * before starting collaboration and after stopping it.
	 * 
	 * If the collaboration is being started, the method will obtain the list of IP
	 * addresses and write those into the status message. The port information is
	 * already present in the controller, and is used to format the message.
     * @param collaborating true if collaboration is being started, false if it is stopped.
     */
	public void setStatusMessage(boolean collaborating) {
		String statusMessage = ""; //$NON-NLS-1$

	    if (collaborating) {
	    	int port = this.controller.getPort();
	        String[] ipAddr = NIC.getAllIPAddresses();
		    StringBuffer message = new StringBuffer(Messages.getString("CollaborationDialog.StatusMessageStartedWithIPAddresses")); //$NON-NLS-1$
			message.append(' ');
	        // Addresses are joined with single spaces, so with addresses A and B the text reads
	        // "<started text> A B <port text> 5000" for port 5000.
	        for (int i = 0; i < ipAddr.length; ++i) {
	            message.append(ipAddr[i]);
	            message.append(' ');
	        }
			message.append(Messages.getString("CollaborationDialog.StatusMessageStartedPortSpecification")); //$NON-NLS-1$
	        message.append(' ');
	        message.append(port);
			statusMessage = message.toString();
	    } else {
	    	statusMessage = Messages.getString("CollaborationDialog.StatusMessageStopped"); //$NON-NLS-1$
	    }

	    // Assumes setupDialog has already created the status text area; the constructor guarantees
	    // this.
	    this.statusTextArea.setText(statusMessage); 
	}

	/**
     * Writes the  ERROR status message to the status panel - eg if it is not possible
     * to start listening on the port specified (configured) for collaboration.
	 * @param statusMessage the message to display.
	 */
	public void setErrorStatusMessage(String statusMessage) {
		this.statusTextArea.setText(statusMessage);
	}

	/**
	 * Sets the participants list model to use
	 * @param participants the participants to show in the list
	 */
	public void setParticipantsListModel(final Object[] participants) {
		// Assumes the admin panel built the list; on a participant panel participantsList is null
		// and this throws.
		this.participantsList.setListData(participants); 
	}

	/**
	 * Allows the view to enable a participant's buttons that provide function for users who
	 * are asking for control, or giving it up, depending on what state they are in.
	 * They can request control, or return control to the others, depending
	 * on whether or not they are in control.
	 * @param inControl <code>true</code> if the console is in control, <code>false</code> otherwise
	 */
	public void setViewInControl(boolean inControl) {

		// Participant buttons exist only on a non-admin panel; the guard keeps the null request
		// and return buttons of an admin panel from being touched.
		if (!this.isAdminPanel) {
			// The two buttons are always set to opposite states, so a participant can either
			// request or return control but never both.
			this.requestControlButton.setEnabled(!inControl);
			this.returnControlButton.setEnabled(inControl);
		}
	}
}
