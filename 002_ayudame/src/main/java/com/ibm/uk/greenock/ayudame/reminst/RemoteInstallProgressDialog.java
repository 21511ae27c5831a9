package com.ibm.uk.greenock.ayudame.reminst;

import com.ibm.uk.greenock.ayudame.app.Messages;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * This class represents a dialog that displays progress on a remote installation.
 */
public class RemoteInstallProgressDialog
{
    // Constants
    /**
     * The RtD message keys for progress stages of a Windows installation in message
     * last-shown order.
     */
    private final String[] WINDOWS_INSTALL_STAGES = {"rtd.message30",
                                                     "rtd.message32",
                                                     "rtd.message33",
                                                     "rtd.message34",
                                                     "rtd.message35",
                                                     "rtd.message36",
                                                     "rtd.message37",
                                                     "rtd.message38",
                                                     "rtd.message39",
                                                     "rtd.message40",
                                                     "rtd.message41",
                                                     "rtd.message42",
                                                     "rtd.message43",
                                                     "rtd.message48",
                                                     "rtd.message50",
                                                     "rtd.message51"};

    /**
     * The RtD message keys for progress stages of a Linux installation in message
     * last-shown order.
     */
    private final String[] LINUX_INSTALL_STAGES = {"rtd.message30",
                                                   "rtd.message31",
                                                   "rtd.message32",
                                                   "rtd.message33",
                                                   "rtd.message34",
                                                   "rtd.message35",
                                                   "rtd.message36",
                                                   "rtd.message37",
                                                   "rtd.message38",
                                                   "rtd.message39",
                                                   "rtd.message42",
                                                   "rtd.message44",
                                                   "rtd.message45",
                                                   "rtd.message46",
                                                   "rtd.message47",
                                                   "rtd.message48",
                                                   "rtd.message49",
                                                   "rtd.message50",
                                                   "rtd.message51"};

    /**
     * The RtD message keys for progress stages of a Windows uninstall in message
     * last-shown order.
     */
    private final String[] WINDOWS_UNINSTALL_STAGES = {"rtd.message30",
                                                       "rtd.message32",
                                                       "rtd.message33",
                                                       "rtd.message52",
                                                       "rtd.message53",
                                                       "rtd.message54",
                                                       "rtd.message50",
                                                       "rtd.message51"};

    /**
     * The RtD message keys for progress stages of a Linux uninstall in message
     * last-shown order.
     */
    private final String[] LINUX_UNINSTALL_STAGES = {"rtd.message30",
                                                     "rtd.message31",
                                                     "rtd.message32",
                                                     "rtd.message33",
                                                     "rtd.message55",
                                                     "rtd.message56",
                                                     "rtd.message57",
                                                     "rtd.message58",
                                                     "rtd.message50",
                                                     "rtd.message51"};

    // Widgets and Components
    /**
     * The dialog object
     */
    private JDialog dialog;

    /**
     * The dialog's content pane
     */
    private JPanel contentPane;

    /**
     * The installing label
     */
    private JLabel installingLabel;

    /**
     * The progress bar
     */
    private JProgressBar progressBar;

    /**
     * The progress label
     */
    private JLabel progressLabel;

    /**
     * The 'Close' button
     */
    private JButton closeButton;

    // Dialogue Components
    /**
     * The parent frame of the dialog
     */
    private Frame owner;

    /**
     * The operation - either install (0) or uninstall (1)
     */
    private int mode;

    /**
     * The platform type - Windows (0) or Linux/UNIX (1).
     */
    private int platform;

    /**
     * A String identifying the target (host machine)
     */
    private String targetString;

    // Methods
    static String copyright()
    {
        return "\n\nCopyright Example Corp. 2007,2009.\n\n";
    }

    /**
     * Constructor
     * 
     * @param frame the dialog's parent
     * @param mode the operation - either install (0) or uninstall (1)
     * @param platform the target platform - either Windows (0) or Linux/UNIX (1).
     * @param targetString an identifying string for the host location
     */
    public RemoteInstallProgressDialog(Frame frame,
            int mode,
            int platform,
            String targetString)
    {
        // Set instance variables
        this.owner = frame;
        // Mode and platform are fixed for the dialog's lifetime. They select both the stage arrays
        // and the progress bar maximum, so they must not change after construction.
        this.mode = mode;
        this.platform = platform;
        // The target string is formatted once into the label text when the label is first built.
        this.targetString = targetString;
    }

    /**
     * Gets the installation progress dialog.
     *
     * @return The installation progress dialog.
     */
    private JDialog getDialog()
    {
        // The dialog is built lazily on first use. It is modal, so the first setVisible(true)
        // blocks the calling thread until the dialog is hidden.
        if (dialog == null)
        {
            // Create the dialog
            dialog = new JDialog(owner, Messages
                    .getString("RemoteInstallProgressDialog.DialogTitle"),
                    true);
            // The accessible name is set separately from the title so screen readers get a
            // dedicated message.
            dialog.getAccessibleContext().setAccessibleName(Messages
                    .getString("RemoteInstallProgressDialog.DialogAccessibleName")); //$NON-NLS-1$
            // Set other dialog properties
            dialog.setContentPane(getContentPane());
            // DO_NOTHING is needed so that the windowClosing handler alone decides, from the Close
            // button state, whether the dialog may be hidden.
            dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE); // Closing is handled by the window listener.
            dialog.addWindowListener(new WindowAdapter()
            {
                public void windowClosing(WindowEvent e)
                {
                    // Close the dialog (if it is possible)
                    if (getCloseButton().isEnabled())
                    {
                        // Closing from the title bar is allowed only once setFinished has enabled
                        // the Close button. This keeps the user from hiding the modal dialog while
                        // the remote operation is still reporting progress.
                        getDialog().setVisible(false);
                    }
                }
            });
            // Match window to contents (i.e. set the size) and locate relative to parent window.
            dialog.pack();
            // Packing must come before positioning, because centring uses the packed size.
            dialog.setLocationRelativeTo(owner);
        }
        // Return the dialog
        return dialog;
    }

    /**
     * Gets the content pane.
     *
     * @return The content pane.
     */
    private JPanel getContentPane()
    {
        if (contentPane == null)
        {
            // Create the panel
            contentPane = new JPanel(new GridBagLayout());
            // A fixed preferred size keeps the dialog the same width whatever the target string
            // length. Packing then yields roughly 500x150 plus decorations.
            contentPane.setPreferredSize(new Dimension(500, 150));
            // Add widgets
            contentPane.add(getInstallingLabel(),
                            new GridBagConstraints(1,
                                                   1,
                                                   1,
                                                   1,
                                                   1.0,
                                                   1.0,
                                                   GridBagConstraints.WEST,
                                                   GridBagConstraints.HORIZONTAL,
                                                   new Insets(20, 20, 5, 20),
                                                   0,
                                                   0));
            // Grid rows go 1, 3, 5, 7, leaving the even rows empty. Only insets separate the
            // components, and the two rows with weight 1.0 absorb spare height.
            contentPane.add(getProgressBar(),
                            new GridBagConstraints(1,
                                                   3,
                                                   1,
                                                   1,
                                                   1.0,
                                                   1.0,
                                                   GridBagConstraints.WEST,
                                                   GridBagConstraints.HORIZONTAL,
                                                   new Insets(5, 20, 5, 20),
                                                   0,
                                                   0));
            contentPane.add(getProgressLabel(),
                            new GridBagConstraints(1,
                                                   5,
                                                   1,
                                                   1,
                                                   0.0,
                                                   0.0,
                                                   GridBagConstraints.WEST,
                                                   GridBagConstraints.HORIZONTAL,
                                                   new Insets(5, 20, 5, 20),
                                                   0,
                                                   0));
            // With NONE fill and CENTER anchor, the button keeps its 100x22 preferred size instead
            // of stretching across the row.
            contentPane.add(getCloseButton(),
                            new GridBagConstraints(1,
                                                   7,
                                                   1,
                                                   1,
                                                   0.0,
                                                   0.0,
                                                   GridBagConstraints.CENTER,
                                                   GridBagConstraints.NONE,
                                                   new Insets(5, 20, 20, 20),
                                                   0,
                                                   0));
        }
        // Return the content-pane
        return contentPane;
    }

    /**
     * Gets the 'installing' label for the install dialog.
     *
     * @return The installing label.
     */
    private JLabel getInstallingLabel()
    {
        if (installingLabel == null)
        {
            // Mode 0 means install; any other value is treated as uninstall.
            if (mode == 0)
            {
                // Uses a message format with substitutable parameters ({0} is target string.)
                Messages.getFormatter().applyPattern(Messages
                        .getString("RemoteInstallProgressDialog.InstallingLabel") //$NON-NLS-1$
                        .replaceAll("'", "''")); // Requires single-quote to be doubled.
            }
            else
            {
                // Uses a message format with substitutable parameters ({0} is target string.)
                Messages.getFormatter().applyPattern(Messages
                        .getString("RemoteInstallProgressDialog.UninstallingLabel") //$NON-NLS-1$
                        .replaceAll("'", "''")); // Requires single-quote to be doubled.
            }
            // Create label, filling in message to display target string.
            installingLabel = new JLabel(Messages.getFormatter()
                    .format(new Object[]
                    {targetString}));
        }
        // Return the label
        return installingLabel;
    }

    /**
     * Gets the progress bar for the install dialog.
     *
     * @return The progress bar.
     */
    private JProgressBar getProgressBar()
    {
        if (progressBar == null)
        {
            // Maximum is the number of stages for the operation and platform
            if (mode == 0)
            {
                // These maximums must equal the lengths of the matching stage arrays: 16 Windows
                // install keys and 19 Linux install keys. If a stage is added or removed there,
                // change the number here too, or the bar and label will disagree.
                progressBar = new JProgressBar(JProgressBar.HORIZONTAL,
                        0,
                        platform == 0 ? 16 : 19);
            }
            else
            {
                // These must equal the lengths of the uninstall arrays: 8 Windows keys and 10
                // Linux keys. Any platform value other than 0 takes the Linux/UNIX count, matching
                // the else branches in setStage.
                progressBar = new JProgressBar(JProgressBar.HORIZONTAL,
                        0,
                        platform == 0 ? 8 : 10);
            }
            // String painting shows the completed fraction, for example 8 of 16 stages as 50%.
            progressBar.setStringPainted(true);
        }
        // Return progress bar
        return progressBar;
    }

    /**
     * Gets the progress label.
     *
     * @return The progress label.
     */
    private JLabel getProgressLabel()
    {
        // Stage key "rtd.message30" comes first in all four stage arrays, so it is a valid initial
        // label for every mode and platform.
        if (progressLabel == null)
        {
            // Initialise with the first step.
            progressLabel = new JLabel(Messages.getString("rtd.message30"));
        }
        // Return the label
        return progressLabel;
    }

    /**
     * Gets the 'Close' button for the progress dialogue.
     *
     * @return The 'Close' button.
     */
    private JButton getCloseButton()
    {
        if (closeButton == null)
        {
            // Create the button
            closeButton = new JButton(Messages.getString("RemoteInstallProgressDialog.CloseButton")); //$NON-NLS-1$
            closeButton.getAccessibleContext().setAccessibleName(Messages
                    .getString("RemoteInstallProgressDialog.CloseButtonAccessibleName")); //$NON-NLS-1$
            // A fixed size keeps the button from shrinking or growing with the label text in
            // different locales.
            closeButton.setPreferredSize(new Dimension(100, 22));
            // Add listener for 'Close' button press.
            closeButton.addActionListener(new ActionListener()
            {
                // Hiding the dialog returns control to whoever called setVisible(true). The button
                // can only be clicked once enabled, which happens after setFinished.
                public void actionPerformed(ActionEvent e)
                {
                    // Close dialogue
                    getDialog().setVisible(false);
                }
            });
            // Default state is disabled (will be enabled when rest of dialog processing
            // has completed).
            closeButton.setEnabled(false);
        }
        // Return the button
        return closeButton;
    }

    /**
     * Sets the current stage of progress.
     * 
     * @param stage The current stage in progress.
     */
    public void setStage(int stage)
    {
        // Update progress bar - needs to be done on EDT - so use invokeLater()
        final int index = stage;
        // Callers may run on a worker thread while the modal dialog blocks the caller of
        // setVisible. Posting to the EDT keeps Swing state changes on the one thread allowed to
        // make them, and keeps stages in the order they were posted.
        SwingUtilities.invokeLater(new Runnable()
        {
            // The index and mode are read when the runnable executes, not when setStage was
            // called. Both come from final or constructor-set values, so they cannot drift.
            public void run()
            {
                // Update progress bar
                getProgressBar().setValue(index);
                // Adjust index for 0-based array.
                int adjIndex = index - 1;
                // Update progress label
                if (mode == 0)
                {
                    if (platform == 0)
                    {
                        // Stage numbers are 1-based, so stage 1 maps to element 0 of the array.
                        // The valid range is 1 to the array length; stage 16 on a Windows install
                        // shows the last key, "rtd.message51".
                        getProgressLabel().setText(Messages.getString(WINDOWS_INSTALL_STAGES[adjIndex]));
                    }
                    else
                    {
                        getProgressLabel().setText(Messages.getString(LINUX_INSTALL_STAGES[adjIndex]));
                    }
                }
                else
                {
                    if (platform == 0)
                    {
                        getProgressLabel().setText(Messages.getString(WINDOWS_UNINSTALL_STAGES[adjIndex]));
                    }
                    else
                    {
                        getProgressLabel().setText(Messages.getString(LINUX_UNINSTALL_STAGES[adjIndex]));
                    }
                }
            }
        });
    }

    /**
     * Call to indicate the install/uninstall is finished. Note that this can be called
     * at any time, not just at the end of the stages.
     */
    public void setFinished()
    {
        // Update 'Close' button to enabled - needs to be done on EDT - so use invokeLater()
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                // This is the only place the Close button is enabled. Until it runs, neither the
                // button nor the window close box can dismiss the dialog.
                getCloseButton().setEnabled(true);
            }
        });
    }

    /**
     * Sets whether the dialogue is visible, or not.
     *
     * @param visible Set 'true' to make visible, 'false' otherwise.
     */
    public void setVisible(boolean visible)
    {
        // setVisible(true) blocks because the dialog is modal. Progress must therefore be posted
        // from another thread, through setStage, setFinished and setErrorMessage.
        getDialog().setVisible(visible);
    }

    /**
     * Sets an error message into the progress label.
     *
     * @param errorMessage The error message string to display.
     */
    public void setErrorMessage(String errorMessage)
    {
        // Needs to be done on the EDT so use invokeLater().
        final String errMsg = errorMessage;
        // The error text replaces the current stage label. A later setStage call would overwrite
        // it, so callers should stop posting stages after an error.
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                // Update label text and colour
                getProgressLabel().setText(errMsg);
                // The red colour is never reset. Any setStage arriving after an error replaces the
                // text but keeps it red.
                getProgressLabel().setForeground(Color.RED);
            }
        });
    }
}
