package com.ibm.uk.greenock.ayudame.gui;

import com.ibm.uk.greenock.ayudame.app.Messages;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Installation progress dialog
 * 
 * This dialog runs an install or uninstall command and shows its progress
 * and output.
 */

public class InstallProgressDialog extends JDialog {

    /**
     * Value for dialogType to use the Install parameters
     */
    public static final int INSTALL_DIALOG = 1;

    /**
     * Value for dialogType to use the Uninstall parameters
     */
    public static final int UNINSTALL_DIALOG = 2;

	/**
	 * This is the default JContentPane.
	 */
	private JPanel jContentPane = null;

	/**
	 * This is the panel showing installation progress information.
	 */
	private JPanel installInfoPanel = null;

	/**
	 * This is the string indicating install or uninstall.
	 */
	private JLabel statusInfoLabel = null;
	
	/**
	 * This is the text label for the output area.
	 */
	private JLabel statusLabel = null;
	
	/**
	 * This is a progress bar.
	 */
	private JProgressBar progressBar = null;
	
	/**
	 * This is the text field for the output.
	 */
	private JTextArea logTextArea = null;

	/**
	 * This is the panel holding all the other buttons.
	 */
	private JPanel buttonsPanel = null;
	
	/**
	 * This is the OK button.
	 */
	private JButton okButton = null;
	
	/**
	 * The output from the process
	 */
	private BufferedReader cmdOutput; 

	/**
	 * Whether an install or an uninstall
	 */
	private int dialogType;
	
    /**
     * Whether the install was successful or not.
     */
    private boolean success = false;
	
	/**
	 * Constructor for this dialog.
	 * 
	 * @param dialogType whether an install or uninstall
	 */
	public InstallProgressDialog(int dialogType) {
		super();
		initialize(dialogType);
	}

	/**
	 * This method initializes this.
	 * 
	 * @param parent the parent frame
	 * @param dialogType whether an install or uninstall
	 */
	public InstallProgressDialog(Frame parent, int dialogType) {
		super(parent, true);
		initialize(dialogType);		
	}

	/**
	 * This method initializes this
	 * 
	 * @param dialogType whether an install or uninstall
	 */
	private void initialize(int dialogType) {
		
		// Parameter checking on the dialog type
		if (dialogType != INSTALL_DIALOG && dialogType != UNINSTALL_DIALOG) {
		    // Only INSTALL_DIALOG and UNINSTALL_DIALOG are accepted; any other value fails here
		    // before any component is built, so the title and status text always have a matching
		    // branch.
		    throw new IllegalArgumentException();
		}
		
		this.dialogType = dialogType;
		
		if (this.dialogType == INSTALL_DIALOG) {
			this.setTitle(Messages.getString("InstallProgressDialog.DialogTitleInstall")); //$NON-NLS-1$
			getAccessibleContext().setAccessibleName(Messages.getString("InstallProgressDialog.DialogAccessibleNameInstall")); //$NON-NLS-1$
		} else if (this.dialogType == UNINSTALL_DIALOG) {
		    this.setTitle(Messages.getString("InstallProgressDialog.DialogTitleUninstall")); //$NON-NLS-1$
			getAccessibleContext().setAccessibleName(Messages.getString("InstallProgressDialog.DialogAccessibleNameUninstall")); //$NON-NLS-1$
		}

		this.setContentPane(getJContentPane());
		this.setResizable(false);
		// okButton is already set at this point because getJContentPane above builds the buttons
		// panel; moving this line before setContentPane would make the default button null.
		this.getRootPane().setDefaultButton(okButton);
		// Packing before the location is set means the dialog is centred using its real size.
		this.pack();
		
		// Centre this window on the parent frame
		setLocationRelativeTo(JOptionPane.getFrameForComponent(this));
		
		if (this.dialogType == INSTALL_DIALOG) {
			// statusInfoLabel only exists once the content pane has been built, so this text must
			// be set after setContentPane.
			statusInfoLabel.setText(Messages.getString("InstallProgressDialog.StatusLabelInstalling")); //$NON-NLS-1$
		} else if (this.dialogType == UNINSTALL_DIALOG) {
			statusInfoLabel.setText(Messages.getString("InstallProgressDialog.StatusLabelUninstalling")); //$NON-NLS-1$
		}
	}

	/**
	 * Starts the given command running in a new thread
	 * 
	 * @param cmd the String array containing the command and arguments to run
	 * @param wDir the folder to set as the working directory
	 */
	public void setCommand(final String[] cmd, final File wDir) {
		Thread t = new Thread() {
			public void run() {
	            this.setName("InstallProgress setCommand Thread"); //$NON-NLS-1$

				String statusMessage = ""; //$NON-NLS-1$
				String[] envp = null;
	            try {
	            	// The child process inherits this process's environment, wDir becomes its
	            	// working directory, and its error output is merged into the output read below.
	            	ProcessBuilder pb = new ProcessBuilder(cmd);
	            	pb.directory(wDir);
	            	pb.redirectErrorStream(true);
	            	Process p = pb.start();
					InputStream cout = p.getInputStream();
					// The output is read on a separate thread, so this thread can block in waitFor
					// without the child stalling on a full output pipe.
					setCommandOuput(cout);
					// waitFor can return before the reader thread has appended the last lines, so
					// the final status may be shown slightly ahead of the end of the log.
					int exitValue = p.waitFor();
					
					if(exitValue != 0) {
						// Error
						statusMessage = Messages.getString("InstallProgressDialog.StatusDoneErrorsMessage"); //$NON-NLS-1$
					} else {
					    // success is only set on a zero exit value; a launch failure or an
					    // interrupted wait leaves it false.
					    success = true;
						statusMessage = Messages.getString("InstallProgressDialog.StatusDoneMessage"); //$NON-NLS-1$
					}
				} catch(Exception e) {
					// Error
					statusMessage = Messages.getString("InstallProgressDialog.StatusDoneErrorsMessage"); //$NON-NLS-1$
					// This append and the later status updates run on this worker thread, not on
					// the Swing event thread.
					logTextArea.append(Messages.getString("InstallProgressDialog.StatusErrorLaunch")); //$NON-NLS-1$
				}

				// Finished
				setProcessDone(statusMessage);
			}
		};
		t.start();
	}

	/**
	 * Sets the command output to read.
	 * 
	 * @param cout the InputStream containing the command output
	 */
	public void setCommandOuput(InputStream cout) {
		InputStreamReader cmdout = new InputStreamReader(cout);
		// The reader uses the platform default charset to decode the command output.
		cmdOutput = new BufferedReader(cmdout);
		readInput();
	}

	/**
	 * Start a new thread reading and displaying the input 
	 * from the command output.
	 *
	 */
	private void readInput() {
		Thread thread = new Thread() {
			public void run() {
				try {
					this.setName("InstallProgress readInput Thread"); //$NON-NLS-1$
					String line = null;
					// The loop ends only when the child closes its output stream, normally when it
					// exits; read errors end it silently.
					while ((line = cmdOutput.readLine()) != null) {
						// readLine removes line endings, so a newline is added back to keep each
						// output line on its own row.
						logTextArea.append(line + "\n"); //$NON-NLS-1$
					}
				} catch (Exception e) { }
			}
		};
		thread.start();
	}

	/**
	 * Indicate that the process has completed, unsetting 
	 * the indeterminate progress bar and resizing the
	 * dialog for the final set of components.
	 * 
	 * @param status the string to show at the end of the progress bar
	 */
	public void setProcessDone(String status) {
		statusInfoLabel.setText(status);
		// The dialog is packed again because the new status text may be wider than the
		// "installing" text.
		this.pack();
		// Switching off indeterminate mode shows the bar full, since its value was set to the
		// maximum when it was created.
		progressBar.setIndeterminate(false);
		okButton.setEnabled(true);
	}

	/**
	 * This method initializes jContentPane.
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJContentPane() {
		if (jContentPane == null) {
			jContentPane = new JPanel();
            jContentPane.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
			jContentPane.setLayout(new BorderLayout());
			
			// getResource returns null if this image is not on the classpath, and the ImageIcon
			// constructor then throws, so the dialog cannot be built without it.
			JLabel installLabel = new JLabel(new ImageIcon(getClass().getResource("/resources/install.png"))); //$NON-NLS-1$
			installLabel.getAccessibleContext().setAccessibleName(Messages.getString("InstallProgressDialog.InstallGraphicAccessibleName")); //$NON-NLS-1$
			installLabel.getAccessibleContext().setAccessibleDescription(Messages.getString("InstallProgressDialog.InstallGraphicAccessibleDesc")); //$NON-NLS-1$
			
			jContentPane.add(installLabel, BorderLayout.WEST);
			jContentPane.add(getInstallInfoPanel(), BorderLayout.CENTER);
			jContentPane.add(getButtonsPanel(), BorderLayout.SOUTH);
		}
		return jContentPane;
	}

	/**
	 * This method initializes installInfoPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getInstallInfoPanel() {
		if (installInfoPanel == null) {
			installInfoPanel = new JPanel();
			installInfoPanel.getAccessibleContext().setAccessibleName(Messages.getString("InstallProgressDialog.InstallPanelAccessibleName")); //$NON-NLS-1$
			installInfoPanel.setLayout(new GridBagLayout());
			installInfoPanel.setBorder(BorderFactory.createEmptyBorder(10,5,5,5));
			
			GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			gridBagConstraints1.gridx = 0;
			gridBagConstraints1.gridy = 0;
			gridBagConstraints1.anchor = GridBagConstraints.WEST;
			installInfoPanel.add(getStatusInfoLabel(), gridBagConstraints1);
			
			GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
			gridBagConstraints2.gridx = 0;
            gridBagConstraints2.gridy = 1;
            gridBagConstraints2.fill = GridBagConstraints.HORIZONTAL;
			installInfoPanel.add(getProgressBar(), gridBagConstraints2);
			
			GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
			gridBagConstraints3.gridx = 0;
            gridBagConstraints3.gridy = 2;
            gridBagConstraints3.anchor = GridBagConstraints.WEST;
			installInfoPanel.add(getStatusLabel(), gridBagConstraints3);
			
			GridBagConstraints gridBagConstraintsLW = new GridBagConstraints();
			gridBagConstraintsLW.gridx = 0;
			gridBagConstraintsLW.gridy = 3;
			installInfoPanel.add(new JScrollPane(getLogTextArea()), gridBagConstraintsLW);
			
			// Both labels exist by now because the getters above created them, so these link them
			// to their components for accessibility.
			statusInfoLabel.setLabelFor(progressBar);
			statusLabel.setLabelFor(logTextArea);
		}
		return installInfoPanel;
	}

	/**
	 * This method initializes statusInfoLabel	
	 * 	
	 * @return javax.swing.JLabel	
	 */
	private JLabel getStatusInfoLabel() {
		if (statusInfoLabel == null) {
			statusInfoLabel = new JLabel();
			statusInfoLabel.getAccessibleContext().setAccessibleName(Messages.getString("InstallProgressDialog.StatusInfoLabelAccessibleName")); //$NON-NLS-1$
			statusInfoLabel.getAccessibleContext().setAccessibleDescription(Messages.getString("InstallProgressDialog.StatusInfoLabelAccessibleDesc")); //$NON-NLS-1$
		}
		return statusInfoLabel;
	}
	
	/**
	 * This method initializes statusLabel	
	 * 	
	 * @return javax.swing.JLabel	
	 */
	private JLabel getStatusLabel() {
		if (statusLabel == null) {
			statusLabel = new JLabel();
			statusLabel.setText(Messages.getString("InstallProgressDialog.StatusLabelText")); //$NON-NLS-1$
			statusLabel.getAccessibleContext().setAccessibleName(Messages.getString("InstallProgressDialog.StatusLabelAccessibleName")); //$NON-NLS-1$
			statusLabel.getAccessibleContext().setAccessibleDescription(Messages.getString("InstallProgressDialog.StatusLabelAccesibleDesc")); //$NON-NLS-1$
		}
		return statusLabel;
	}

	/**
	 * This method initializes progressBar	
	 * 	
	 * @return javax.swing.JProgressBar	
	 */
	private JProgressBar getProgressBar() {
		if (progressBar == null) {
			// The range is only used so the bar can be set full; the value 500 has no other
			// meaning here.
			progressBar = new JProgressBar(0,500);
			progressBar.getAccessibleContext().setAccessibleDescription(Messages.getString("InstallProgressDialog.ProgressBarAccessibleDesc")); //$NON-NLS-1$
			progressBar.setValue(progressBar.getMaximum());
			progressBar.setIndeterminate(true);
		}
		return progressBar;
	}
	
	/**
	 * This method initializes logTextArea
	 * 
	 * @return javax.swing.JTextArea
	 */
	private JTextArea getLogTextArea() {
		if (logTextArea == null) {
			logTextArea = new JTextArea(10,50);
			logTextArea.getAccessibleContext().setAccessibleName(Messages.getString("InstallProgressDialog.OutputLogAccessibleName")); //$NON-NLS-1$
            logTextArea.setEditable(false);
			logTextArea.setBorder(BorderFactory.createLoweredBevelBorder());
		}
		return logTextArea;
	}
	
	/**
	 * This method initializes buttonsPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getButtonsPanel() {
		if (buttonsPanel == null) {
			buttonsPanel = new JPanel();
			buttonsPanel.getAccessibleContext().setAccessibleName(Messages.getString("InstallProgressDialog.ButtonPanelAccessibleName")); //$NON-NLS-1$
			buttonsPanel.setLayout(new BoxLayout(buttonsPanel, BoxLayout.Y_AXIS));
            buttonsPanel.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
            buttonsPanel.add(getOkButton());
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
			okButton.setText(Messages.getString("InstallProgressDialog.OKButtonLabel")); //$NON-NLS-1$
			okButton.getAccessibleContext().setAccessibleName(Messages.getString("InstallProgressDialog.OKButtonAccessibleName")); //$NON-NLS-1$
			okButton.getAccessibleContext().setAccessibleDescription(Messages.getString("InstallProgressDialog.OKButtonAccessibleDesc")); //$NON-NLS-1$
			// OK stays disabled until setProcessDone, so the dialog cannot be closed by this
			// button while the command runs.
			okButton.setEnabled(false);
			okButton.setAlignmentX(Component.RIGHT_ALIGNMENT);
			okButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					closeDialogue();
				}
			});
		}
		return okButton;
	}

    /**
     * Whether the process completed successfully or not.
     * 
     * @return whether the process completed successfully or not
     */
    public boolean isSuccess() {
        return success;
    }

	/**
	 * Close the dialogue.
	 */
	private void closeDialogue() {
		this.dispose();
	}
}
