/*
 * Shows a dialog that launches an external command, copies its merged output line by line into a
 * read-only log, and then reports completion. The constructors check the dialog type and build the
 * widgets through lazy getters; the caller then starts the work with setCommand. That method's
 * worker thread starts the process and passes its output stream to setCommandOuput, which spawns a
 * reader thread that appends lines on the event thread. The worker then waits for the exit code
 * and calls setProcessDone, which updates the status and enables OK; OK disposes the dialog. The
 * success flag, cmdOutput and the log area are shared between these background threads and the UI.
 */
package com.ibm.uk.greenock.ayudame.controlui;

import com.ibm.uk.greenock.ayudame.app.Messages;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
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
import javax.swing.SwingUtilities;

/**
 * This dialog runs an external install or uninstall command and streams its standard output and error into
 * the log area. OK stays disabled until the command finishes, and isSuccess reports the result.
 */
public class InstallProgressDialog extends JDialog {
    private static final long serialVersionUID = -6574363689665001L;
    /**
     * Only these two values pass the check in initialize; any other int makes either constructor
     * throw IllegalArgumentException.
     */
    public static final int INSTALL_DIALOG = 1;
    public static final int UNINSTALL_DIALOG = 2;
    private JPanel jContentPane = null;
    private JPanel installInfoPanel = null;
    private JLabel statusInfoLabel = null;
    private JLabel statusLabel = null;
    private JProgressBar progressBar = null;
    private JTextArea logTextArea = null;
    private JPanel buttonsPanel = null;
    private JButton okButton = null;
    /**
     * Assigned by setCommandOuput just before readInput starts the thread that reads from it.
     */
    private BufferedReader cmdOutput;
    private int dialogType;
    /**
     * Set to true only when the process exits with code 0; a non-zero exit or a failed launch
     * leaves it false.
     */
    private boolean success = false;
    
    static String copyright() {
        return "\n\nCopyright IBM Corp. 2007,2009.\n\n";  //$NON-NLS-1$
    }
    
    public InstallProgressDialog(int dialogType) {
        super();
        initialize(dialogType);
    }

    /**
     * Passing true makes the dialog modal, so setVisible(true) blocks its caller until OK disposes
     * the dialog. setCommand therefore has to be started before showing the dialog, or from
     * another thread.
     */
    public InstallProgressDialog(Frame owner, int dialogType) {
        super(owner, true);
        initialize(dialogType);
    }
    
    private void initialize(int dialogType) {
        if(dialogType != INSTALL_DIALOG && dialogType != UNINSTALL_DIALOG)
            throw new IllegalArgumentException();

        this.dialogType = dialogType;
        if(this.dialogType == INSTALL_DIALOG) {
            this.setTitle(Messages.getString("InstallProgressDialog.DialogTitleInstall")); //$NON-NLS-1$
            this.getAccessibleContext().setAccessibleName(Messages.getString("InstallProgressDialog.DialogAccessibleNameInstall")); //$NON-NLS-1$
        } else if(this.dialogType == UNINSTALL_DIALOG) {
            this.setTitle(Messages.getString("InstallProgressDialog.DialogTitleUninstall")); //$NON-NLS-1$
            this.getAccessibleContext().setAccessibleName(Messages.getString("InstallProgressDialog.DialogAccessibleNameUninstall")); //$NON-NLS-1$
        }
        
        // The content pane must be built first, because okButton and statusInfoLabel stay null
        // until getJContentPane creates them through the lazy getters. Before this line,
        // setDefaultButton would receive null and the status label calls below would fail.
        this.setContentPane(getJContentPane());
        this.setResizable(true);
        this.getRootPane().setDefaultButton(okButton);
        
        if(this.dialogType == INSTALL_DIALOG)
            statusInfoLabel.setText(Messages.getString("InstallProgressDialog.StatusLabelInstalling")); //$NON-NLS-1$
        else if(this.dialogType == UNINSTALL_DIALOG)
            statusInfoLabel.setText(Messages.getString("InstallProgressDialog.StatusLabelUninstalling")); //$NON-NLS-1$

        // pack runs after the status text is set so the first size fits it. getFrameForComponent
        // returns the owning Frame, or Swing's shared root frame when there is none, as the anchor
        // for centering.
        this.pack();
        this.setLocationRelativeTo(JOptionPane.getFrameForComponent(this));
    }
    
    public void setCommand(String[] cmd, File wDir) {
        new Thread() {
            public void run() {
                setName("InstallProgress setCommand Thread"); //$NON-NLS-1$
                String[] env = null;
                String message = "";
                try {
                    // redirectErrorStream(true) merges standard error into standard output, so the
                    // one stream read below carries both. A null wDir makes the process inherit
                    // the current working directory.
                    Process process = new ProcessBuilder(cmd).directory(wDir).redirectErrorStream(true).start();
                    InputStream is = process.getInputStream();
                    // Returns as soon as the reader thread has started, so lines are copied to the
                    // log while waitFor blocks here.
                    setCommandOuput(is);
                    int rc = process.waitFor();
                    // Any non-zero exit code counts as failure; e.g. rc 1 selects the errors
                    // message and leaves success false.
                    if(rc != 0)
                        message = Messages.getString("InstallProgressDialog.StatusDoneErrorsMessage");
                    else {
                        success = true;
                        message = Messages.getString("InstallProgressDialog.StatusDoneMessage");
                    }

                } catch (Exception ex) {
                    // Reached when the command cannot start (an empty cmd array, a missing
                    // program) or when waitFor is interrupted; in every such case the launch-error
                    // text is appended to the log.
                    ex.printStackTrace();
                    message = Messages.getString("InstallProgressDialog.StatusDoneErrorsMessage");
                    logTextArea.append(Messages.getString("InstallProgressDialog.StatusErrorLaunch")); //$NON-NLS-1$
                }
                // Called on both the normal and the exception path, so OK is enabled whatever the
                // outcome.
                setProcessDone(message);
            }
        }.start();
    }

    public void setCommandOuput(InputStream is) {
        InputStreamReader isr;
        isr = new InputStreamReader(is);
        cmdOutput = new BufferedReader(isr);
        readInput();
    }
    
    private void readInput() {
            new Thread() {
                public void run() {
                    try {
                        setName("InstallProgress readInput Thread"); //$NON-NLS-1$
                        String line = null;
                        // Loops until readLine returns null at end of stream. An IO or
                        // interruption exception ends the loop silently, and the log keeps
                        // whatever had arrived.
                        while (true) {
                            line = cmdOutput.readLine();
                            if (line == null)
                                break;
                            final String finalLine = line;
                            // invokeAndWait appends on the event thread and holds this thread
                            // until the append is done, so lines reach the log in the order they
                            // were read. readLine strips line endings, so a newline is added back.
                            SwingUtilities.invokeAndWait(new Runnable() {
                                public void run() {
                                    logTextArea.append(finalLine + "\n"); //$NON-NLS-1$
                                }
                            });
                        }
                    } catch (Exception ex) {
                    }
                }
            }.start();
    }
    
    /**
     * Must be called off the event dispatch thread. SwingUtilities.invokeAndWait throws an Error
     * when called from that thread, and the catch below handles only Exception.
     */
    public void setProcessDone(String msg) {
        final String finalMessage = msg;
        try {
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    statusInfoLabel.setText(finalMessage);
                    // The status text changes before this, so pack refits the window to it. The
                    // bar then leaves indeterminate mode and shows the value that getProgressBar
                    // preset.
                    pack();
                    progressBar.setIndeterminate(false);
                    okButton.setEnabled(true);
                }
            });
        } catch (Exception ex) {
        }
    }
    
    private JPanel getJContentPane() {
        if (jContentPane == null) {
            jContentPane = new JPanel();
            jContentPane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
            jContentPane.setLayout(new BorderLayout());
            // The picture is loaded from the classpath root and placed to the west. The status
            // area fills the center, and the OK button sits along the bottom.
            JLabel picLabel = new JLabel(new ImageIcon(getClass().getResource("/resources/install.bmp")));   //$NON-NLS-1$
            picLabel.getAccessibleContext().setAccessibleName(Messages.getString("InstallProgressDialog.InstallGraphicAccessibleName"));   //$NON-NLS-1$
            picLabel.getAccessibleContext().setAccessibleDescription(Messages.getString("InstallProgressDialog.InstallGraphicAccessibleDesc"));   //$NON-NLS-1$
            jContentPane.add(picLabel, java.awt.BorderLayout.WEST);
            jContentPane.add(getInstallInfoPanel(), java.awt.BorderLayout.CENTER);
            jContentPane.add(getButtonsPanel(), java.awt.BorderLayout.SOUTH);
        }
        return jContentPane;
    }

    private JPanel getInstallInfoPanel() {
        if (installInfoPanel == null) {
            installInfoPanel = new JPanel();
            installInfoPanel.getAccessibleContext().setAccessibleName(Messages.getString("InstallProgressDialog.InstallPanelAccessibleName"));   //$NON-NLS-1$
            installInfoPanel.setLayout(new java.awt.GridBagLayout());
            installInfoPanel.setBorder(BorderFactory.createEmptyBorder(10, 5, 5, 5));
            java.awt.GridBagConstraints constraints;
            
            constraints = new java.awt.GridBagConstraints();
            constraints.gridx  = 0;
            constraints.gridy = 0;
            constraints.anchor = java.awt.GridBagConstraints.WEST;
            installInfoPanel.add(getStatusInfoLabel(),constraints);
            
            constraints = new java.awt.GridBagConstraints();
            constraints.gridx  = 0;
            constraints.gridy = 1;
            constraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
            installInfoPanel.add(getProgressBar(),constraints);
            
            constraints = new java.awt.GridBagConstraints();
            constraints.gridx  = 0;
            constraints.gridy = 2;
            constraints.anchor = java.awt.GridBagConstraints.WEST;
            installInfoPanel.add(getStatusLabel(),constraints);
            
            constraints = new java.awt.GridBagConstraints();
            constraints.gridx  = 0;
            constraints.gridy = 3;
            installInfoPanel.add(new JScrollPane(getLogTextArea()),constraints);
            
            // setLabelFor ties each label to the component it describes, so assistive technology
            // announces the label together with the progress bar or the log.
            getStatusInfoLabel().setLabelFor(getProgressBar());
            getStatusLabel().setLabelFor(getLogTextArea());
            
        }
        return installInfoPanel;
    }

    private JLabel getStatusInfoLabel() {
        if (statusInfoLabel == null) {
            statusInfoLabel = new JLabel();
            statusInfoLabel.getAccessibleContext().setAccessibleName(Messages.getString("InstallProgressDialog.StatusInfoLabelAccessibleName"));   //$NON-NLS-1$
            statusInfoLabel.getAccessibleContext().setAccessibleDescription(Messages.getString("InstallProgressDialog.StatusInfoLabelAccessibleDesc"));   //$NON-NLS-1$
        }
        return statusInfoLabel;
    }

    private JLabel getStatusLabel() {
        if (statusLabel == null) {
            statusLabel = new JLabel();
            statusLabel.setText(Messages.getString("InstallProgressDialog.StatusLabelText"));   //$NON-NLS-1$
            statusLabel.getAccessibleContext().setAccessibleName(Messages.getString("InstallProgressDialog.StatusLabelAccessibleName"));   //$NON-NLS-1$
            statusLabel.getAccessibleContext().setAccessibleDescription(Messages.getString("InstallProgressDialog.StatusLabelAccesibleDesc"));   //$NON-NLS-1$
        }
        return statusLabel;
    }

    private JProgressBar getProgressBar() {
        if (progressBar == null) {
            // The range is 0 to 500 and the value is set to 500, so once setProcessDone switches
            // off indeterminate mode, the bar shows as full.
            progressBar = new JProgressBar(0, 500);
            progressBar.getAccessibleContext().setAccessibleDescription(Messages.getString("InstallProgressDialog.ProgressBarAccessibleDesc"));   //$NON-NLS-1$
            progressBar.setValue(progressBar.getMaximum());
            progressBar.setIndeterminate(true);
        }
        return progressBar;
    }

    private JTextArea getLogTextArea() {
        if (logTextArea == null) {
            logTextArea = new JTextArea(10, 50);
            logTextArea.getAccessibleContext().setAccessibleName(Messages.getString("InstallProgressDialog.OutputLogAccessibleName"));   //$NON-NLS-1$
            logTextArea.setEditable(false);
            logTextArea.setBorder(BorderFactory.createLoweredBevelBorder());
        }
        return logTextArea;
    }

    private JPanel getButtonsPanel() {
        if (buttonsPanel == null) {
            buttonsPanel = new JPanel();
            buttonsPanel.getAccessibleContext().setAccessibleName(Messages.getString("InstallProgressDialog.ButtonPanelAccessibleName"));   //$NON-NLS-1$
            buttonsPanel.setLayout(new BoxLayout(buttonsPanel, BoxLayout.Y_AXIS));
            buttonsPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
            buttonsPanel.add(getOkButton());
        }
        return buttonsPanel;
    }

    private JButton getOkButton() {
        if (okButton == null) {
            okButton = new JButton();
            okButton.setText(Messages.getString("InstallProgressDialog.OKButtonLabel"));   //$NON-NLS-1$
            okButton.getAccessibleContext().setAccessibleName(Messages.getString("InstallProgressDialog.OKButtonAccessibleName"));   //$NON-NLS-1$
            okButton.getAccessibleContext().setAccessibleDescription(Messages.getString("InstallProgressDialog.OKButtonAccessibleDesc"));   //$NON-NLS-1$
            // Starts disabled, and only setProcessDone enables it, so OK (and Enter, as the
            // default button) cannot close the dialog before the command finishes.
            okButton.setEnabled(false);
            okButton.setAlignmentX(Component.RIGHT_ALIGNMENT);
            okButton.addActionListener( new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    closeDialogue();
                }
            });
        }
        return okButton;
    }

    /**
     * Returns false before the command finishes, and also when setCommand was never called.
     */
    public boolean isSuccess() {
        return success;
    }
    
    /**
     * dispose releases the window's resources and, for the modal form, lets the blocked setVisible
     * call return.
     */
    private void closeDialogue() {
            dispose();
    }
    
    
}
