/*
 * Shows a relay-issued connection code in a dialog, with a one-second countdown of how long the
 * code stays active, and lets the user ask the relay for a new code, extend the current one up to
 * twice, or cancel. initialize builds the panels lazily through the get* methods, then starts a
 * background thread that blocks on the session for relay events. A ready patient closes the dialog
 * with MODE_CHAT, and a new code replaces the shown one and restarts the countdown. The countdown
 * and that thread share codeActiveMs, the code text and the extend counter. getButtonHitted
 * reports the outcome, which is CLOSE unless the patient became ready.
 */
package com.ibm.uk.greenock.ayudame.gui;

import com.ibm.uk.greenock.ayudame.app.CompileTimeConstants;
import com.ibm.uk.greenock.ayudame.app.Messages;
import com.ibm.uk.greenock.ayudame.app.Preferences;
import com.ibm.uk.greenock.ayudame.app.SessionController;
import com.ibm.uk.greenock.ayudame.protocol.forthv1.ForthRelayCodeResponse;

import java.awt.Component;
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
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.Timer;

public class RelayConnectionCodeDialog extends JDialog {

	/**
	 * Constants: result of the dialog
	 */
	public static final int CLOSE = -1;
	/**
	 * MODE_CHAT is the only mode this dialog sets itself, when the relay reports the patient
	 * ready.
	 */
	public static final int MODE_CHAT = 0;
	public static final int MODE_VIEW = 1;
	public static final int MODE_GUIDANCE = 2;
	public static final int MODE_TAKEOVER = 3;

	private JPanel jContentPane = null;
	private JPanel connCodePanel = null;

	private JTextField connCodeText = null;
	private JLabel timerLabel = null;
	private JButton newCodeButton = null;
	private JPanel statusPanel = null;
	private JLabel statusLabel = null;
	private JLabel relayHostLabel = null;
	private JPanel buttonsPanel = null;
	private JButton chatButton = null;
	private JButton takeoverButton = null;
	private JButton guidanceButton = null;
	private JButton viewOnlyButton = null;
	private JButton extendTimeoutButton = null;
	private JButton cancelButton = null;

	private SessionController session; // The active session

	/**
	 * Milliseconds left on the current code. It is set from the code's timeout and drops by 1000
	 * on each timer tick, and the session thread also writes it when a new code arrives.
	 */
	private long codeActiveMs;
	/**
	 * Created by startTimer only once a countdown is needed, and null until then, which is why the
	 * session thread checks it before restarting.
	 */
	private Timer codeTimer;
	/**
	 * Extensions still allowed for the current code. It starts at 2, drops by one per click, and
	 * is reset to 2 only when a different code arrives.
	 */
	private int extendTimes = 2;
	/**
	 * Outcome read by getButtonHitted; it stays CLOSE unless setStatusReady runs.
	 */
	private int buttonHitted = RelayConnectionCodeDialog.CLOSE;
	/**
	 * Initial code from the constructor, read when the code field and timer label are first built.
	 */
	private ForthRelayCodeResponse connCode;

	
	/**
	 * Uses JDialog's no-argument constructor, so this dialog has no owner frame and is not modal.
	 */
	public RelayConnectionCodeDialog(SessionController session, ForthRelayCodeResponse connCode) {
		super();
		initialize(session,connCode);
	}

	/**
	 * Modal and owned by the given frame, so showing it blocks the caller until the dialog is
	 * disposed.
	 */
	public RelayConnectionCodeDialog(Frame owner, SessionController session, ForthRelayCodeResponse connCode) {
		super(owner, true);
		initialize(session, connCode);
	}

	public int getButtonHitted() {
		return buttonHitted;
	}

	private void initialize(SessionController session, ForthRelayCodeResponse connCode) {
		this.session = session;
		this.connCode = connCode;
		this.setTitle(Messages.getString("RelayConnectionCodeDialog.DialogTitle"));
		this.getAccessibleContext().setAccessibleName(Messages.getString("RelayConnectionCodeDialog.DialogAccessibleName"));
		// Building the content pane creates every component and may start the countdown, so it
		// must come before pack sizes the window and before the session thread touches those
		// components.
		this.setContentPane(getJContentPane());
		this.setResizable(false);		
		this.pack();
		this.setLocationRelativeTo(JOptionPane.getFrameForComponent(this));
		
		// Each call to waitPatientOrConnCode blocks until the relay sends something. The loop ends
		// on -1, on a ready patient, or when a new code cannot be fetched, and any other return
		// value just waits again.
		Thread t = new Thread() {
            public void run() {
            	int commandReceived;
            	this.setName(Messages.getString("RelayConnectionCodeDialog.2"));
            	// Wait until the patient connect to relay (-1 = error)
                while((commandReceived = session.waitPatientOrConnCode()) != -1) {
                	if (commandReceived == 1) {
                		// Msg from relay that the patient is ready and client can do the connection
                		setStatusReady();
                		break;                		
                	}
                	if (commandReceived == 2) {
                		// Received new connection Code
                		ForthRelayCodeResponse connCode = session.getReceivedConnCode();
                		if (connCode == null) {
                			// Serious error that we cannot resolve...
                			JOptionPane.showMessageDialog(RelayConnectionCodeDialog.this, Messages.getString("RelayConnectionCodeDialog.MsgBoxErrorRecvConnCode"), CompileTimeConstants.getAppName(), JOptionPane.ERROR_MESSAGE);
                			break;
                		}
                		// Only a code that differs from the one on screen restores the two
                		// extensions and re-enables the button; a repeated code keeps the current
                		// count.
                		if (!connCodeText.getText().equals(connCode.getSessionCode())) {
                			// Reset the extend timer counter because we have new code
                			extendTimes = 2;
                			extendTimeoutButton.setText(Messages.getString("RelayConnectionCodeDialog.ExtendTimeoutButton") + extendTimes + ")");
                			extendTimeoutButton.setEnabled(true);                			
                		}
                		connCodeText.setText(connCode.getSessionCode());
                		// The countdown restarts from the new code's timeout, e.g. a timeout of
                		// 120000 shows 1:59 after the first tick.
                		codeActiveMs = connCode.getTimeout();
                		if (codeTimer == null) {
                			// No timer yet when the first code had no timeout
                			startTimer();
                		} else {
                			// The existing timer keeps its listener, which reads the updated
                			// codeActiveMs on the next tick.
                			codeTimer.start();
                		}
                		// Replaces any timeout message left by an expired code.
                		statusLabel.setText(Messages.getString("RelayConnectionCodeDialog.StatusLabelWaitingForUser"));
                		
                		continue;
                	}
                }
            }
        };
        t.start();	
        

	}

	/**
	 * Patient is waiting to be connected to the client
	 */
	public void setStatusReady() {
		// Called from the session thread when the relay reports the patient ready; the result is
		// stored before disposing so getButtonHitted sees MODE_CHAT.
		this.buttonHitted = RelayConnectionCodeDialog.MODE_CHAT;
		closeDialogue();
	}
	
	/**
	 * We ask the relay for new code
	 */
	public void requestNewCode() {
		// Only sends the request; the new code comes back through the session thread's wait loop,
		// which updates the display.
		this.session.sendRequestConnectingCode();
	}

	/**
	 * We ask the relay to extend the time of this code
	 */
	public void requestTimeoutExtension() {
		// Nothing here waits for a reply, and the countdown changes only when the wait loop
		// receives a code.
		this.session.sendRequestExtendTimeout();
	}

	private JPanel getJContentPane() {
		Component rigid;
		// Built once and cached. The code panel comes first and may start the countdown, whose
		// listener uses statusLabel and extendTimeoutButton, which only the later panels create.
		if (jContentPane == null) {
			jContentPane = new JPanel();
			jContentPane.setBorder(BorderFactory.createEmptyBorder(5, 15, 5, 15));
			jContentPane.setLayout(new BoxLayout(jContentPane, BoxLayout.Y_AXIS));

			jContentPane.add(getConnCodePanel());
			rigid = Box.createRigidArea(new Dimension(0, 5));
			jContentPane.add(rigid);
			jContentPane.add(getStatusPanel());
			rigid = Box.createRigidArea(new Dimension(0, 5));
			jContentPane.add(rigid);
			jContentPane.add(getButtonsPanel());
		}
		return jContentPane;
	}

	private JPanel getConnCodePanel() {
		GridBagConstraints c;
		JLabel label;
		JLabel remainLabel;

		if (connCodePanel == null) {
			connCodePanel = new JPanel();
			connCodePanel.setLayout(new GridBagLayout());
			connCodePanel.getAccessibleContext().setAccessibleName(Messages.getString("RelayConnectionCodeDialog.ConnCodePanelAccessibleName"));
			connCodePanel.setBorder(BorderFactory.createEtchedBorder());

			// A fresh GridBagConstraints per cell keeps settings from carrying over, giving a
			// two-by-two grid of captions and values.
			c = new GridBagConstraints();

			// Row 0 - Connection Code
			c.gridx = 0;
			c.gridy = 0;
			c.insets = new Insets(5, 5, 5, 5);
			c.anchor = GridBagConstraints.WEST;
			
			label = new JLabel(Messages.getString("RelayConnectionCodeDialog.ConnCodeLabel"));
			label.getAccessibleContext().setAccessibleName(Messages.getString("RelayConnectionCodeDialog.ConnCodeLabelAccessibleName"));
			label.getAccessibleContext().setAccessibleDescription(Messages.getString("RelayConnectionCodeDialog.ConnCodeLabelAccessibleDesc"));
			connCodePanel.add(label, c);

			c = new GridBagConstraints();
			c.gridx = 1;
			c.gridy = 0;
			c.insets = new Insets(5, 5, 5, 5);
			c.anchor = GridBagConstraints.WEST;
			connCodePanel.add(getConnCodeText(), c);

			// Row1 - Remaining time
			c = new GridBagConstraints();
			c.gridx = 0;
			c.gridy = 1;
			c.insets = new Insets(5, 5, 5, 5);
			c.anchor = GridBagConstraints.WEST;
			
			
			remainLabel = new JLabel(Messages.getString("RelayConnectionCodeDialog.RemainTimeLabel"));
			remainLabel.getAccessibleContext().setAccessibleName(Messages.getString("RelayConnectionCodeDialog.RemainTimeAccessibleName"));
			remainLabel.getAccessibleContext().setAccessibleDescription(Messages.getString("RelayConnectionCodeDialog.RemainTimeAccessibleDesc"));
			connCodePanel.add(remainLabel, c);

			c = new GridBagConstraints();
			c.gridx = 1;
			c.gridy = 1;
			c.insets = new Insets(5, 5, 5, 5);
			c.anchor = GridBagConstraints.WEST;
			connCodePanel.add(getTimerLabel(),c);
			
			// Linking captions to their values lets assistive technology read each value with its
			// caption.
			remainLabel.setLabelFor(getTimerLabel());
			label.setLabelFor(getConnCodeText());
		}
		
		
		return connCodePanel;
	}

	private JPanel getStatusPanel() {
		GridBagConstraints c;
		if (statusPanel == null) {
			statusPanel = new JPanel();
			statusPanel.setLayout(new GridBagLayout());
			statusPanel.setBorder(BorderFactory.createEtchedBorder());
			statusPanel.getAccessibleContext().setAccessibleName(Messages.getString("RelayConnectionCodeDialog.StatusPanelAccessibleName"));
			JLabel label;
			
			label = new JLabel(Messages.getString("RelayConnectionCodeDialog.StatusLabel"));
			label.getAccessibleContext().setAccessibleName(Messages.getString("RelayConnectionCodeDialog.StatusLabelAccessibleName"));
			label.getAccessibleContext().setAccessibleDescription(Messages.getString("RelayConnectionCodeDialog.StatusLabelAccessibleDesc"));
			c = new GridBagConstraints();
			c.gridx = 0;
			c.gridy = 0;
			c.insets = new Insets(5, 5, 5, 5);
			c.anchor = GridBagConstraints.WEST;
			statusPanel.add(label, c);

			c = new GridBagConstraints();
			c.gridx = 1;
			c.gridy = 0;
			c.insets = new Insets(5, 5, 5, 5);
			c.anchor = GridBagConstraints.WEST;
			statusPanel.add(getStatusLabel(), c);
			
			
			// The relay row appears only when the preferences list more than one relay host, so
			// with a single host the status panel has one row.
			if (Preferences.INSTANCE.getRelayHostList().size() > 1) {
				// Display the name of the relay we are connected to
				JLabel serverLabel = new JLabel(Messages.getString("RelayConnectionCodeDialog.RelayServerLabel"));
				serverLabel.getAccessibleContext().setAccessibleName(Messages.getString("RelayConnectionCodeDialog.RelayServerLabelAccessibleName"));
				serverLabel.getAccessibleContext().setAccessibleDescription(Messages.getString("RelayConnectionCodeDialog.RelayServerLabelAccessibleDesc"));			
				JLabel serverName = new JLabel(this.session.getActiveHost());
				c = new GridBagConstraints();
				c.gridx = 0;
				c.gridy = 1;
				c.insets = new Insets(5, 5, 5, 5);
				c.anchor = GridBagConstraints.WEST;
				statusPanel.add(serverLabel, c);
				c = new GridBagConstraints();
				c.gridx = 1;
				c.gridy = 1;
				c.insets = new Insets(5, 5, 5, 5);
				c.anchor = GridBagConstraints.WEST;
				statusPanel.add(serverName, c);	
				serverLabel.setLabelFor(serverName);
			}
			label.setLabelFor(getStatusLabel());
			// Creates the new-code button here; getButtonsPanel places this same cached instance.
			getNewCodeButton();

		}
		return statusPanel;
	}

	private JTextField getConnCodeText() {
		if (connCodeText == null) {
			// Nine columns wide, read-only and borderless, so the code looks like a label but can
			// still be selected.
			connCodeText = new JTextField(9);
			connCodeText.getAccessibleContext().setAccessibleName(Messages.getString("RelayConnectionCodeDialog.ConnCodeTextFieldAccessibleName"));
			connCodeText.setBorder(BorderFactory.createEmptyBorder());
			connCodeText.setEditable(false);
			connCodeText.setOpaque(false);
			connCodeText.setText(connCode.getSessionCode());
		}
		return connCodeText;
	}

	private JLabel getTimerLabel() {
		if(timerLabel == null) {
			timerLabel = new JLabel();
			timerLabel.getAccessibleContext().setAccessibleName(Messages.getString("RelayConnectionCodeDialog.TimerLabelAccessibleName"));
			// With a timeout of zero or less no countdown starts here; the session thread starts
			// one when the next code arrives.
			this.codeActiveMs = connCode.getTimeout();	
			if(this.codeActiveMs > 0){
				// Is a real code not a error code
				this.startTimer();				
			}			
		}
		return timerLabel;
	}

	private void startTimer() {
		 ActionListener taskPerformer = new ActionListener() {
			 public void actionPerformed(ActionEvent evt) {
				 // Each tick removes one second while at least one remains. For example, 1500 ms
				 // shows 0:00 with 500 left, and the next tick stops the countdown. The label is
				 // first written on the first tick, so it stays blank for the first second.
				 if (codeActiveMs >= 1000) {
					 codeActiveMs -= 1000;
					 timerLabel.setText(toTimerString(codeActiveMs));
				 }
				 else {
					 // Stop the timer and disable the extend button, change the label.
					 stopTimer();
					 statusLabel.setText(Messages.getString("RelayConnectionCodeDialog.StatusLabelTimeout"));
				 }		         
			 }
		 };
		 // Fires every 1000 ms on the Swing event thread.
		 codeTimer = new Timer(1000,taskPerformer);
		 codeTimer.start();
	}
	
	private void stopTimer() {
		 codeTimer.stop();
		 // Stopping also ends extensions for this code; only a different code re-enables the
		 // button.
		 extendTimeoutButton.setEnabled(false);
	}
	
	private String toTimerString(long ms) {
		// Whole seconds are truncated and minutes are not capped, e.g. 65000 gives 1:05 and
		// 3725000 gives 62:05.
		long sec = ms / 1000;
		long min = sec / 60;
		sec = sec % 60;
		StringBuffer s = new StringBuffer();
		s.append(min).append(":");
		if (sec < 10) {
			s.append("0");
		}
		s.append(sec);		
		return s.toString();
	}

	private JButton getNewCodeButton() {
		if(newCodeButton == null) {
			newCodeButton = new JButton();
			newCodeButton.setText(Messages.getString("RelayConnectionCodeDialog.RequestNewButton"));
			newCodeButton.getAccessibleContext().setAccessibleName(Messages.getString("RelayConnectionCodeDialog.RequestNewButtonAccessibleName"));
			newCodeButton.getAccessibleContext().setAccessibleDescription(Messages.getString("RelayConnectionCodeDialog.RequestNewCodeButtonAccessibleDesc"));
			newCodeButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					requestNewCode();
				}
				
			});
		}
		return newCodeButton;
	}

	private JButton getExtendTimeoutButton() {
		if(extendTimeoutButton == null) {
			extendTimeoutButton = new JButton();
			extendTimeoutButton.setText(Messages.getString("RelayConnectionCodeDialog.ExtendTimeoutButton")+ extendTimes + ")");
			extendTimeoutButton.getAccessibleContext().setAccessibleName(Messages.getString("RelayConnectionCodeDialog.ExtendTimeoutButtonAccessibleName"));
			extendTimeoutButton.getAccessibleContext().setAccessibleDescription(Messages.getString("RelayConnectionCodeDialog.ExtendTimeoutButtonAccessibleDesc"));
						
			extendTimeoutButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// The count drops before the request is sent, so from the starting 2 the
					// second click shows 0 and disables the button; the appended number is the
					// count left.
					extendTimes--;
					extendTimeoutButton.setText(Messages.getString("RelayConnectionCodeDialog.ExtendTimeoutButton") + extendTimes + ")");
					if (extendTimes == 0) {
						extendTimeoutButton.setEnabled(false);
					}					
					requestTimeoutExtension();
				}				
			});
		}
		return extendTimeoutButton;
	}

	private JLabel getStatusLabel() {
		if (this.statusLabel == null) {
			// Starts in the waiting state; the countdown and the session thread later replace it
			// with timeout or waiting text.
			this.statusLabel = new JLabel(Messages.getString("RelayConnectionCodeDialog.StatusLabelWaitingForUser"));
			this.statusLabel.getAccessibleContext().setAccessibleName(Messages.getString("RelayConnectionCodeDialog.StatusLabelTextAccessibleName"));		
		}
		return this.statusLabel;
	}

	private JPanel getButtonsPanel() {
		if(this.buttonsPanel == null) {
			Component rigid;
			
			this.buttonsPanel = new JPanel();
			this.buttonsPanel.getAccessibleContext().setAccessibleName(Messages.getString("RelayConnectionCodeDialog.ButtonsPanelAccessibleName"));
			this.buttonsPanel.setLayout(new BoxLayout(this.buttonsPanel, BoxLayout.X_AXIS));
			this.buttonsPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

			// New code, extend and cancel run left to right with 20-pixel gaps.
			this.buttonsPanel.add(getNewCodeButton());
			rigid = Box.createRigidArea(new Dimension(20, 0));
			this.buttonsPanel.add(rigid);
			this.buttonsPanel.add(getExtendTimeoutButton());
			rigid = Box.createRigidArea(new Dimension(20, 0));
			this.buttonsPanel.add(rigid);
			this.buttonsPanel.add(getCancelButton());
		}
		return buttonsPanel;
	}

	private JButton getCancelButton() {
		if (this.cancelButton == null) {
			this.cancelButton = new JButton();
			this.cancelButton.setText(Messages.getString("RelayConnectionCodeDialog.CancelButton"));
			this.cancelButton.getAccessibleContext().setAccessibleName(Messages.getString("RelayConnectionCodeDialog.CancelButtonAccessibleName"));
			this.cancelButton.getAccessibleContext().setAccessibleDescription(Messages.getString("RelayConnectionCodeDialog.CancelButtonAccessibleDesc"));
			this.cancelButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Cancel reports CLOSE; the session thread is not stopped here and keeps
					// waiting on the session.
					buttonHitted = RelayConnectionCodeDialog.CLOSE;
					closeDialogue();
				}
				
			});
		}
		return this.cancelButton;
	}

	private void closeDialogue() {
		// Disposing releases the window and, for the modal constructor, returns control to the
		// caller that showed it.
		this.dispose();
	}
}
