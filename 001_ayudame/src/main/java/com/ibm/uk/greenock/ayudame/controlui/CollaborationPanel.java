/*
 * Builds a non-modal Swing dialog that shows the state of a collaboration session and passes the
 * user's actions to a CollaborationManager. The constructor asks the manager whether it is the
 * master. The master layout gets start and stop buttons plus a participants panel with control and
 * disconnect actions; any other layout gets request and return control buttons. Each widget is
 * created lazily by a getter and cached in a field, and each button handler calls straight into
 * the manager. The public setView, status and list methods update the widgets afterwards, and
 * several of them read the cached fields directly, so they rely on setupDialog having built the
 * matching layout.
 */
package com.ibm.uk.greenock.ayudame.controlui;

import com.ibm.uk.greenock.ayudame.app.CollaborationManager;
import com.ibm.uk.greenock.ayudame.app.Messages;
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
import javax.swing.SpinnerNumberModel;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Session panel for display and control of collaboration sessions.
 * Can be created as a panel for the session master or a slave.
 */
public final class CollaborationPanel extends JDialog
{

	/**
	 * Widget cache: each field stays null until its getter first runs, and every later call
	 * returns the same instance.
	 */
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
	private JButton consolesApplyButton = null;
	private JButton closeDialogButton = null;

	/**
	 * Fixed once from controller.isMaster() in the constructor and never updated, so the dialog
	 * keeps the layout it was built with.
	 */
	private boolean isAdminPanel;
	/**
	 * Chooses between the invite button and the console-limit spinner in the master's participants
	 * panel and in setCollaborationButtons.
	 */
	private boolean useInvites;
	/**
	 * Receives every user action from the handlers and supplies the port, addresses and in-control
	 * state shown in the dialog.
	 */
	private CollaborationManager controller;

	/**
	 * @param useInvites
	 * @param controller
	 */
	public CollaborationPanel(
		boolean useInvites,
		CollaborationManager controller)
	{
		// A null owner gives a dialog with no owning frame; everything else is the same as the
		// three-argument constructor.
		this(null, useInvites, controller);
	}

	/**
	 * @param owner
	 * @param useInvites
	 * @param controller
	 */
	public CollaborationPanel(
		Frame owner,
		boolean useInvites,
		CollaborationManager controller)
	{
		super(owner);
		// Must be set before setupDialog runs, because the layout and the default button branch on
		// it; controller must be non-null since it is used immediately.
		this.isAdminPanel = controller.isMaster();
		this.useInvites = useInvites;
		this.controller = controller;
		setupDialog();
	}

	/**
	 * Setup the general dialog properties.
	 */
	public void setupDialog()
	{
		setTitle(Messages.getString("CollaborationDialog.WindowTitle")); //$NON-NLS-1$
		this.getAccessibleContext().setAccessibleName(
			Messages.getString("CollaborationDialog.WindowAccessibleName")); //$NON-NLS-1$
		setModal(false);

		// Hiding rather than disposing keeps the dialog and its cached widgets alive, so the
		// setView and status methods can still update them while it is not shown.
		setDefaultCloseOperation(javax.swing.WindowConstants.HIDE_ON_CLOSE);
		Container cont = getContentPane();
		cont.setLayout(new BoxLayout(cont, BoxLayout.Y_AXIS));

		cont.add(getStatusInfoPanel());

		// The master gets session control plus participants; any other panel gets only the control
		// request row.
		if (isAdminPanel)
		{
			cont.add(getControlPanel());
			cont.add(getParticipantsPanel());
		}
		else
		{
			cont.add(getControlRequestPanel());
		}

		cont.add(getCloseDialogButton());
		cont.add(Box.createVerticalStrut(10));

		// startButton and requestControlButton are read as fields here; they are already populated
		// because the panel getters above built them, so Enter triggers the layout's main action.
		if (isAdminPanel)
		{
			getRootPane().setDefaultButton(startButton);
		}
		else
		{
			getRootPane().setDefaultButton(requestControlButton);
		}

		setResizable(false);
		// pack runs after every component is added so the fixed-size dialog takes its final
		// preferred size.
		pack();
	}

	/**
	 * @return The session status panel.
	 */
	private JPanel getStatusInfoPanel()
	{
		if (statusInfoPanel == null)
		{
			statusInfoPanel = new JPanel();
			statusInfoPanel.getAccessibleContext().setAccessibleName(
				Messages.getString("CollaborationDialog.StatusPanelAccessibleName")); //$NON-NLS-1$
			// The outer empty border gives a 5-pixel margin around an etched, titled inner border.
			statusInfoPanel.setBorder(new CompoundBorder(
				new EmptyBorder(5, 5, 5, 5), BorderFactory
					.createTitledBorder(
						BorderFactory.createEtchedBorder(),
						Messages.getString("CollaborationDialog.StatusBorderTitle")))); //$NON-NLS-1$
			statusInfoPanel.setLayout(new BorderLayout());
			statusInfoPanel.add(getStatusTextArea(), BorderLayout.CENTER);
		}

		return statusInfoPanel;
	}

	/**
	 * @return The session control panel.
	 */
	private JPanel getControlPanel()
	{
		if (controlPanel == null)
		{
			controlPanel = new JPanel();
			controlPanel.getAccessibleContext().setAccessibleDescription(
				Messages.getString("CollaborationDialog.SessionControlAccessibleDescription")); //$NON-NLS-1$
			controlPanel.setBorder(new CompoundBorder(new EmptyBorder(0, 5,
				5, 5), BorderFactory.createTitledBorder(BorderFactory
				.createEtchedBorder(), Messages.getString("CollaborationDialog.SessionControlBorderTitle")))); //$NON-NLS-1$
			controlPanel.setLayout(new BoxLayout(controlPanel,
				BoxLayout.X_AXIS));
			// In this horizontal box the 10-pixel strut indents the buttons, and the zero-width
			// 40-pixel vertical strut sets the row's minimum height.
			controlPanel.add(Box.createHorizontalStrut(10));
			controlPanel.add(Box.createVerticalStrut(40));
			controlPanel.add(getStartButton());
			controlPanel.add(Box.createHorizontalStrut(10));
			controlPanel.add(getStopButton());
			// The 200-pixel strut and the glue take up the space to the right, so the two buttons
			// stay packed on the left.
			controlPanel.add(Box.createHorizontalStrut(200));
			controlPanel.add(Box.createHorizontalGlue());
		}

		return controlPanel;
	}

	/**
	 * @return The session control request panel, for slave operation.
	 */
	private JPanel getControlRequestPanel()
	{
		if (controlRequestPanel == null)
		{
			controlRequestPanel = new JPanel();
			controlRequestPanel.getAccessibleContext().setAccessibleName(
				Messages.getString("CollaborationDialog.ControlRequestsAccessibleName")); //$NON-NLS-1$
			controlRequestPanel.setBorder(new CompoundBorder(new EmptyBorder(
				0, 5, 5, 5), BorderFactory.createTitledBorder(BorderFactory
				.createEtchedBorder(), Messages.getString("CollaborationDialog.ControlRequestsBorderTitle")))); //$NON-NLS-1$
			controlRequestPanel.setLayout(new BoxLayout(controlRequestPanel,
				BoxLayout.X_AXIS));
			// Same spacing scheme as the master's control row: indent, 40-pixel height, then
			// right-hand padding and glue.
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
	 * @return The participants panel, for master operation.
	 */
	private JPanel getParticipantsPanel()
	{
		if (participantsPanel == null)
		{
			participantsPanel = new JPanel();
			participantsPanel
				.getAccessibleContext()
				.setAccessibleName(
					Messages
						.getString("CollaborationDialog.ParticipantsPanelAccessibleName")); //$NON-NLS-1$

			JLabel consolesLabel = new JLabel(
				Messages
					.getString("CollaborationDialog.ParticipantsLimitLabel")); //$NON-NLS-1$
			consolesLabel
				.getAccessibleContext()
				.setAccessibleName(
					Messages
						.getString("CollaborationDialog.ParticipantsLimitAccessibleName")); //$NON-NLS-1$
			consolesLabel
				.getAccessibleContext()
				.setAccessibleDescription(
					Messages
						.getString("CollaborationDialog.ParticipantsLimitAccessibleDesc")); //$NON-NLS-1$

			participantsPanel
				.setBorder(new CompoundBorder(
					new EmptyBorder(0, 5, 5, 5),
					BorderFactory
						.createTitledBorder(
							BorderFactory.createEtchedBorder(),
							Messages
								.getString("CollaborationDialog.PartiticpantsPanelBorderTitle")))); //$NON-NLS-1$

			// The list occupies columns 0 to 2 and rows 0 to 4, with weightx 1 so it takes any
			// extra width; the buttons go in column 3, one row each.
			participantsPanel.setLayout(new GridBagLayout());
			GridBagConstraints c = new GridBagConstraints();
			c.insets = new Insets(5, 5, 5, 5);
			c.fill = GridBagConstraints.BOTH;
			c.gridwidth = 3;
			c.gridheight = 5;
			c.weightx = 1;
			participantsPanel.add(getParticipantsList(), c);

			// From here each button gets a single cell in column 3, starting at row 0.
			c.gridx = 3;
			c.gridy = 0;
			c.gridwidth = 1;
			c.gridheight = 1;

			if (isAdminPanel)
			{
				// With invites: invite row 0, give 1, revoke 2, disconnect 3, disconnect-all 4.
				// Without: give 0, revoke 1, disconnect 2, disconnect-all 3.
				if (this.useInvites)
				{
					participantsPanel.add(getInviteButton(), c);
					c.gridy = 1;
				}

				participantsPanel.add(getGiveControlButton(), c);
				c.gridy += 1;
				participantsPanel.add(getRevokeControlButton(), c);
				c.gridy += 1;
				participantsPanel.add(getDisconnectButton(), c);
				c.gridy += 1;
				// The larger top inset sets disconnect-all apart from the buttons above; the
				// insets are reset afterwards so later cells use 5 again.
				c.insets = new Insets(10, 5, 5, 5);
				participantsPanel.add(getDisconnectAllButton(), c);
				c.insets = new Insets(5, 5, 5, 5);
			}

			if (isAdminPanel && !useInvites)
			{
				// Row 5 is just below the list's five rows. fill NONE and weightx 0 keep the label
				// and spinner at their preferred size, anchored left in columns 0 and 1.
				c.gridy = 5;
				c.fill = GridBagConstraints.NONE;
				c.gridwidth = 1;
				c.weightx = 0;
				c.anchor = GridBagConstraints.WEST;

				c.gridx = 0;
				participantsPanel.add(consolesLabel, c);

				c.gridx = 1;
				participantsPanel.add(getConsolesSpinner(), c);
				// The label is attached to the spinner's editor, the focusable text field, rather
				// than to the spinner itself; getConsolesSpinner returns the cached spinner each
				// time.
				consolesLabel.setLabelFor(getConsolesSpinner().getEditor());
			}
		}

		return participantsPanel;
	}

	/**
	 * @return The text displayed on the control panel.
	 */
	private JComponent getStatusTextArea()
	{
		if (statusTextArea == null)
		{
			statusTextArea = new JTextArea();

			String statuMessage = Messages
				.getString("CollaborationDialog.StatusSessionStoppedLabel"); //$NON-NLS-1$
			statusTextArea
				.getAccessibleContext()
				.setAccessibleName(
					Messages
						.getString("CollaborationDialog.StatusTextAccessibleName")); //$NON-NLS-1$
			// The row count sets the preferred height before pack: 4 rows for the master, which
			// later shows addresses and port, and 2 for other panels.
			int textHeight = 4;

			if (!isAdminPanel)
			{
				statuMessage = Messages
					.getString("CollaborationDialog.StatusSessionJoinedLabel"); //$NON-NLS-1$
				textHeight = 2;
			}

			statusTextArea.setText(statuMessage);
			statusTextArea.setRows(textHeight);
			// Wrapping at word boundaries keeps long status text, such as an address list, inside
			// the fixed width.
			statusTextArea.setWrapStyleWord(true);
			statusTextArea.setLineWrap(true);
			statusTextArea.setBorder(BorderFactory.createEmptyBorder(5, 15, 5,
				5));
			// Read-only and non-opaque, so it reads as a label on the panel background.
			statusTextArea.setEditable(false);
			statusTextArea.setOpaque(false);
		}

		return statusTextArea;
	}

	/**
	 * @return The start collaboration button.
	 */
	private JComponent getStartButton()
	{
		if (startButton == null)
		{
			startButton = new JButton();
			startButton.setText(Messages
				.getString("CollaborationDialog.StartButtonLabel")); //$NON-NLS-1$
			startButton
				.getAccessibleContext()
				.setAccessibleName(
					Messages
						.getString("CollaborationDialog.StartButtonAccessibleName")); //$NON-NLS-1$
			startButton
				.getAccessibleContext()
				.setAccessibleDescription(
					Messages
						.getString("CollaborationDialog.StartButtonAccessibleDesc")); //$NON-NLS-1$
			// The handler only asks the manager to start; the buttons change state when a setView
			// method is called.
			startButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					controller.activateCollaboration();
				}
			});
		}

		return startButton;
	}

	/**
	 * @return The stop collaboration button.
	 */
	private JComponent getStopButton()
	{
		if (stopButton == null)
		{
			stopButton = new JButton();
			stopButton
				.setText(Messages
					.getString("CollaborationDialog.StopButtonLabel")); //$NON-NLS-1$
			stopButton
				.getAccessibleContext()
				.setAccessibleName(
					Messages
						.getString("CollaborationDialog.StopButtonAccessibleName")); //$NON-NLS-1$
			stopButton
				.getAccessibleContext()
				.setAccessibleDescription(
					Messages
						.getString("CollaborationDialog.StopButtonAccessibleDesc")); //$NON-NLS-1$
			// Starts disabled because no session is running; setCollaborationButtons(true) enables
			// it.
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

	/**
	 * @return The request control button, available on slave panels.
	 */
	private JComponent getRequestControlButton()
	{
		if (requestControlButton == null)
		{
			requestControlButton = new JButton();
			requestControlButton
				.setText(Messages
					.getString("CollaborationDialog.RequestControlButtonLabel")); //$NON-NLS-1$
			requestControlButton
				.getAccessibleContext()
				.setAccessibleName(
					Messages
						.getString("CollaborationDialog.RequestControlButtonAccessibleName")); //$NON-NLS-1$
			requestControlButton
				.getAccessibleContext()
				.setAccessibleDescription(
					Messages
						.getString("CollaborationDialog.RequestControlButtonAccessibleDesc")); //$NON-NLS-1$
			// The initial state comes from the manager at build time; afterwards only
			// setViewInControl changes it, always opposite to the return button.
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

	/**
	 * @return The return control button, available on slave panels.
	 */
	private JComponent getReturnControlButton()
	{
		if (returnControlButton == null)
		{
			returnControlButton = new JButton();
			returnControlButton
				.setText(Messages
					.getString("CollaborationDialog.ReturnControlButtonLabel")); //$NON-NLS-1$
			returnControlButton
				.getAccessibleContext()
				.setAccessibleName(
					Messages
						.getString("CollaborationDialog.ReturnControlButtonAccessibleName")); //$NON-NLS-1$
			returnControlButton
				.getAccessibleContext()
				.setAccessibleDescription(
					Messages
						.getString("CollaborationDialog.ReturnControlButtonAccessibleDesc")); //$NON-NLS-1$
			// Enabled exactly when the request button is not, so only one of the two is usable at
			// a time.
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

	/**
	 * @return The invite creation button.
	 */
	private JComponent getInviteButton()
	{
		if (inviteButton == null)
		{
			inviteButton = new JButton();
			inviteButton
				.setText(Messages
					.getString("CollaborationDialog.CreateInviteButtonLabel")); //$NON-NLS-1$
			inviteButton
				.getAccessibleContext()
				.setAccessibleName(
					Messages
						.getString("CollaborationDialog.CreateInviteButtonAccessibleName")); //$NON-NLS-1$
			inviteButton
				.getAccessibleContext()
				.setAccessibleDescription(
					Messages
						.getString("CollaborationDialog.CreateInviteButtonAccessibleDesc")); //$NON-NLS-1$
		}

		return inviteButton;
	}

	/**
	 * @return The disconnect all participants button.
	 */
	private JComponent getDisconnectAllButton()
	{
		if (disconnectAllButton == null)
		{
			disconnectAllButton = new JButton();
			disconnectAllButton
				.setText(Messages
					.getString("CollaborationDialog.DisconnectAllButtonLabel")); //$NON-NLS-1$

			disconnectAllButton
				.getAccessibleContext()
				.setAccessibleName(
					Messages
						.getString("CollaborationDialog.DisconnectAllAccessibleName")); //$NON-NLS-1$
			disconnectAllButton
				.getAccessibleContext()
				.setAccessibleDescription(
					Messages
						.getString("CollaborationDialog.DisconnectAllAccessibleDesc")); //$NON-NLS-1$

			// Calls disconnect with no selection, unlike the single-participant buttons below.
			disconnectAllButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent arg0)
				{
					controller.disconnect();
				}
			});
		}

		return disconnectAllButton;
	}

	/**
	 * @return The disconnect selected participant button.
	 */
	private JComponent getDisconnectButton()
	{
		if (disconnectButton == null)
		{
			disconnectButton = new JButton();
			disconnectButton
				.setText(Messages
					.getString("CollaborationDialog.DisconnectButtonLabel")); //$NON-NLS-1$

			disconnectButton
				.getAccessibleContext()
				.setAccessibleName(
					Messages
						.getString("CollaborationDialog.DisconnectButtonAccessibleName")); //$NON-NLS-1$
			disconnectButton
				.getAccessibleContext()
				.setAccessibleDescription(
					Messages
						.getString("CollaborationDialog.DisconnectButtonAccessibleDesc")); //$NON-NLS-1$

			disconnectButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent arg0)
				{
					// The selected list entry is cast, so the list model must hold only
					// ForthSatelliteControllerManager objects; with nothing selected the value is
					// null and no call is made.
					ForthSatelliteControllerManager consoleParticipant = (ForthSatelliteControllerManager) participantsList
						.getSelectedValue();
					if (consoleParticipant != null)
					{
						controller.disconnectConsole(consoleParticipant);
					}
				}
			});
		}

		return disconnectButton;
	}

	/**
	 * @return The give control button.
	 */
	private JComponent getGiveControlButton()
	{
		if (giveControlButton == null)
		{
			giveControlButton = new JButton();
			giveControlButton
				.setText(Messages
					.getString("CollaborationDialog.GiveControlButtonLabel")); //$NON-NLS-1$
			giveControlButton
				.getAccessibleContext()
				.setAccessibleName(
					Messages
						.getString("CollaborationDialog.GiveControlButtonAccessibleName")); //$NON-NLS-1$
			giveControlButton
				.getAccessibleContext()
				.setAccessibleDescription(
					Messages
						.getString("CollaborationDialog.GiveControlButtonAccessibleDesc")); //$NON-NLS-1$

			giveControlButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent arg0)
				{
					// Same selection rule as disconnect: with no selection nothing happens,
					// otherwise control goes to the selected participant.
					ForthSatelliteControllerManager consoleParticipant = (ForthSatelliteControllerManager) participantsList
						.getSelectedValue();
					if (consoleParticipant != null)
					{
						controller.grantControl(consoleParticipant);
					}
				}
			});
		}

		return giveControlButton;
	}

	/**
	 * @return The revoke control button.
	 */
	private JComponent getRevokeControlButton()
	{
		if (revokeControlButton == null)
		{
			revokeControlButton = new JButton();
			revokeControlButton
				.setText(Messages
					.getString("CollaborationDialog.RevokeControlButtonLabel")); //$NON-NLS-1$
			revokeControlButton
				.getAccessibleContext()
				.setAccessibleName(
					Messages
						.getString("CollaborationDialog.RevokeControlButtonAccessibleName")); //$NON-NLS-1$
			revokeControlButton
				.getAccessibleContext()
				.setAccessibleDescription(
					Messages
						.getString("CollaborationDialog.RevokeControlButtonAccessibleDesc")); //$NON-NLS-1$

			revokeControlButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent arg0)
				{
					// Passes the selected participant to setMasterInControl; with no selection
					// nothing happens.
					ForthSatelliteControllerManager consoleParticipant = (ForthSatelliteControllerManager) participantsList
						.getSelectedValue();
					if (consoleParticipant != null)
					{
						controller.setMasterInControl(consoleParticipant);
					}
				}
			});
		}

		return revokeControlButton;
	}

	/**
	 * @return The scroll pane holding the participants list.
	 */
	private JComponent getParticipantsList()
	{
		// The null check is on the list, but the list and its scroll pane are created together, so
		// returning the scroll pane is consistent.
		if (participantsList == null)
		{
			listScrollPane = new JScrollPane();
			listScrollPane
				.getAccessibleContext()
				.setAccessibleName(
					Messages
						.getString("CollaborationDialog.ParticipantsScrollAccessibleName")); //$NON-NLS-1$
			// With no horizontal bar and a permanent vertical bar, the component width does not
			// change as entries come and go.
			listScrollPane
				.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
			listScrollPane
				.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);

			participantsList = new JList();
			participantsList
				.getAccessibleContext()
				.setAccessibleName(
					Messages
						.getString("CollaborationDialog.ParticipantsListAccessibleName")); //$NON-NLS-1$
			// The prototype string fixes the cell width and height, so the list's size does not
			// depend on, or measure, the actual entries.
			participantsList
				.setPrototypeCellValue(new String(
					"Prototype string (with an IP) - and IN CONTROL"));

			// Placing the list in the viewport makes it the scrolled view of the pane.
			listScrollPane.getViewport().add(participantsList);
		}

		return listScrollPane;
	}

	/**
	 * @return The spinner to change the number of console connections allowed.
	 */
	private JSpinner getConsolesSpinner()
	{
		if (consolesSpinner == null)
		{
			// Starts at 3, allows 1 to 10 in steps of 1; the initial 3 is not sent to the manager,
			// because the listener is added only after the model is set.
			SpinnerNumberModel spinnerModel = new SpinnerNumberModel(new Integer(
				3), new Integer(1), new Integer(10), new Integer(1));
			consolesSpinner = new JSpinner(spinnerModel);
			// Every value change is sent immediately: pressing the up arrow twice from 3 calls
			// setConsoleLimit(4) and then setConsoleLimit(5).
			consolesSpinner.addChangeListener(new ChangeListener()
			{
				public void stateChanged(ChangeEvent arg0)
				{
					int newLimit = ((Integer) consolesSpinner.getValue())
						.intValue();
					controller.setConsoleLimit(newLimit);
				}
			});
		}

		return consolesSpinner;
	}

	/**
	 * @return This button sets the number of console connections to the value
	 *         shown in the consoles spinner.
	 */
	private JComponent getConsolesApplyButton()
	{
		if (consolesApplyButton == null)
		{
			consolesApplyButton = new JButton();
			consolesApplyButton.setText(Messages
				.getString("CollaborationDialog.ApplyButtonLabel")); //$NON-NLS-1$
			consolesApplyButton
				.getAccessibleContext()
				.setAccessibleName(
					Messages
						.getString("CollaborationDialog.ApplyButtonAccessibleName")); //$NON-NLS-1$
			consolesApplyButton
				.getAccessibleContext()
				.setAccessibleDescription(
					Messages
						.getString("CollaborationDialog.ApplyButtonAccessibleDesc")); //$NON-NLS-1$
			// Sends the same value as the spinner's change listener; it reads the consolesSpinner
			// field, so the spinner must already be built.
			consolesApplyButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					int newLimit = ((Integer) consolesSpinner.getValue())
						.intValue();
					controller.setConsoleLimit(newLimit);
				}
			});
		}

		return consolesApplyButton;
	}

	/**
	 * @return The button to close the dialog.
	 */
	private JComponent getCloseDialogButton()
	{
		if (closeDialogButton == null)
		{
			closeDialogButton = new JButton();
			// Alignment 0.5 centres the button in the content pane's vertical box.
			closeDialogButton.setAlignmentX(.5f);
			closeDialogButton
				.setText(Messages
					.getString("CollaborationDialog.CloseDialogButtonLabel")); //$NON-NLS-1$
			closeDialogButton
				.getAccessibleContext()
				.setAccessibleName(
					Messages
						.getString("CollaborationDialog.CloseDialogButtonAccessibleName")); //$NON-NLS-1$
			closeDialogButton
				.getAccessibleContext()
				.setAccessibleDescription(
					Messages
						.getString("CollaborationDialog.CloseDialogButtonAccessibleDesc")); //$NON-NLS-1$
			closeDialogButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					// Only hides the window, matching the title-bar close behaviour, so the dialog
					// can be shown again with its state intact.
					hide(); // closes dialog
				}
			});
		}

		return closeDialogButton;
	}

	/**
	 * Set the session buttons to "in collaboration" state.
	 */
	public void setViewCollaborationStarted()
	{
		setCollaborationButtons(true);
	}

	/**
	 * Set the session buttons to "in transition" state.
	 */
	public void setViewCollaborationStarting()
	{
		// Only the start button changes; the other buttons keep whatever state they had.
		getStartButton().setEnabled(false);
	}

	/**
	 * Set the session buttons to "out of collaboration" state.
	 */
	public void setViewCollaborationStopped()
	{
		setCollaborationButtons(false);
	}

	/**
	 * Set the session buttons to disabled state.
	 */
	public void setViewCollaborationDisabled()
	{
		// setCollaborationButtons(false) enables start, so it has to be disabled again afterwards;
		// the order leaves every session button disabled.
		setCollaborationButtons(false);
		getStartButton().setEnabled(false);
	}

	/**
	 * Set the state of the collaboration buttons.
	 * @param inCollaboration True for "in collaboration" mode,
	 *                        which enables the collaborate button state.
	 */
	private void setCollaborationButtons(boolean inCollaboration)
	{
		// start, stop and disconnect-all are read as fields, so they must already exist, which
		// only the master layout guarantees; the buttons below go through getters that build them
		// if needed.
		startButton.setEnabled(!inCollaboration);
		stopButton.setEnabled(inCollaboration);
		disconnectAllButton.setEnabled(inCollaboration);

		getDisconnectButton().setEnabled(inCollaboration);
		getGiveControlButton().setEnabled(inCollaboration);
		getRevokeControlButton().setEnabled(inCollaboration);

		// Only one of the invite button and the console spinner is part of the layout, and only
		// that one is toggled.
		if (useInvites)
		{
			getInviteButton().setEnabled(inCollaboration);
		}
		else
		{
			getConsolesSpinner().setEnabled(inCollaboration);
		}
	}

	/**
	 * Set the session status message.
	 * @param started True if the collaboration session has started.
	 */
	public void setStatusMessage(boolean started)
	{
		String statusMessage = ""; //$NON-NLS-1$

		if (started)
		{
			// The manager is asked for its port and addresses only when the session has started.
			int port = controller.getPort();
			String[] IPs = controller.getIPs();

			// Format console connection information: the IPs followed by the port.
			StringBuffer buffer = new StringBuffer(
				Messages
					.getString("CollaborationDialog.StatusMessageStartedWithIPAddresses")); //$NON-NLS-1$
			// With addresses A and B and port 5000 the text is "<started text> A B <port text>
			// 5000"; with no addresses the port text follows the started text directly.
			buffer.append(' ');

			for (int i = 0; i < IPs.length; i++)
			{
				buffer.append(IPs[i]);
				buffer.append(' ');
			}

			buffer.append(Messages
				.getString("CollaborationDialog.StatusMessageStartedPortSpecification")); //$NON-NLS-1$
			buffer.append(' ');
			buffer.append(port);

			statusMessage = buffer.toString();
		}
		else
		{
			statusMessage = Messages
				.getString("CollaborationDialog.StatusMessageStopped"); //$NON-NLS-1$
		}

		// The status area is built in setupDialog for both layouts, so this field is always set
		// after construction.
		statusTextArea.setText(statusMessage);
	}

	/**
	 * Set the session status message as an error message.
	 * @param errorMessage The text to display.
	 */
	public void setErrorStatusMessage(String errorMessage)
	{
		// Replaces the whole text; the next setStatusMessage call overwrites it.
		statusTextArea.setText(errorMessage);
	}

	/**
	 * Set the data model of the participants session list box.
	 * @param data The model for the list box.
	 */
	public void setParticipantsListModel(Object data[])
	{
		// Replaces the list contents wholesale. Entries should be ForthSatelliteControllerManager
		// objects for the selection handlers, and the default renderer shows their toString. The
		// list exists only on the master panel.
		participantsList.setListData(data);
	}

	/**
	 * @param inControl to set.
	 */
	public void setViewInControl(boolean inControl)
	{
		// On the master panel this does nothing; only the request and return buttons track
		// control.
		if (!isAdminPanel)
		{
			requestControlButton.setEnabled(!inControl);
			returnControlButton.setEnabled(inControl);
		}
	}
}
