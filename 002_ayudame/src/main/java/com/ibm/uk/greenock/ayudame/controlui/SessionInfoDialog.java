package com.ibm.uk.greenock.ayudame.controlui;

import com.ibm.uk.greenock.ayudame.app.Messages;

import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Holds a lazily created, non-modal information dialog. The target and crypto texts must be set
 * before the first show(), because the labels copy the text only when they are created.
 */
public final class SessionInfoDialog
{
    /**
     * This class is not Serializable, so this field has no effect.
     */
    private static final long serialVersionUID = 1L;

    // The dialog itself, created on the first setup.
    private JDialog sessionInfoDialog = null;

    private Frame parentFrame = null;

    // Panel holding the session information labels and fields.
    private JPanel sessionInfoPanel = null;

    // Labels used to help the user identify target and crypto infos.
    private JLabel targetInfoLabel, cryptoInfoLabel;

    // Fields that will contain all the information about these two items.
    private JLabel targetInfoField, cryptoInfoField;

    // Text to be set to the target info field and crypto info field.
    private String targetInfoText = "";
    private String cryptoInfoText = "";

    // The OK button. Used to close this dialog.
    private JButton okButton = null;

    static String copyright()
    {
        String copyrightText;
        copyrightText = "\n\nCopyright Example Corp. 2007,2009.\n\n";
        return copyrightText;
    }

    /**
     * Creates the session information dialog holder.
     * 
     * @param parent
     *            The frame that owns this dialog.
     */
    public SessionInfoDialog(Frame parent)
    {
        parentFrame = parent;
    }

    /**
     * Creates the dialog if needed and lays out the components on this window.
     */
    public void setupDialog()
    {
        if (sessionInfoDialog == null)
        {
            // The dialog is reused across calls. Only the frame is created once, and the content
            // is rebuilt on each setup.
            sessionInfoDialog = new JDialog(parentFrame);
        }
        sessionInfoDialog.setTitle(Messages.getString("SessionInfoDialog.WindowTitle")); //$NON-NLS-1$
        // Accessibility fields.
        sessionInfoDialog
                .getAccessibleContext()
                .setAccessibleName(
                        Messages
                                .getString("SessionInfoDialog.WindowAccessibleName")); //$NON-NLS-1$
        sessionInfoDialog.setModal(false);
        sessionInfoDialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        // A simple vertical box is used since only a little amount of values
        // are to be displayed.
        Container content = sessionInfoDialog.getContentPane();
        // Clears the previous content so that repeated setup does not add the same panel and
        // button twice.
        content.removeAll();
        content.setLayout(new BoxLayout(content, BoxLayout.PAGE_AXIS));
        content.add(getSessionInfoPanel());
        content.add(Box.createVerticalStrut(10));
        content.add(getOkButton());
        sessionInfoDialog.setResizable(false);
        // Positioning happens before pack(), so the centring uses the size the dialog had before
        // packing. On the first call that size is zero.
        sessionInfoDialog.setLocationRelativeTo(parentFrame);
        sessionInfoDialog.pack();
    }

    private JPanel getSessionInfoPanel()
    {
        if (sessionInfoPanel == null)
        {
            sessionInfoPanel = new JPanel();
            // Accessibility fields.
            sessionInfoPanel
                    .getAccessibleContext()
                    .setAccessibleName(
                            Messages
                                    .getString("SessionInfoDialog.StatusPanelAccessibleName")); //$NON-NLS-1$
            // Use a grid bag layout to automatically arrange the labels and info
            // fields.
            sessionInfoPanel.setLayout(new GridBagLayout());
            // Creation and adding the labels and fields in the panel.
            targetInfoLabel = new JLabel(Messages.getString("SessionInfoDialog.TargetInfoLabel")); //$NON-NLS-1$
            cryptoInfoLabel = new JLabel(Messages.getString("SessionInfoDialog.CryptoInfoLabel")); //$NON-NLS-1$
            GridBagConstraints constraints = new GridBagConstraints();
            // Set the default constraints to the ones that are correct for the
            // labels
            constraints.insets = new Insets(5, 5, 5, 5);
            constraints.fill = GridBagConstraints.BOTH;
            // First column , first row
            sessionInfoPanel.add(targetInfoLabel, constraints);
            // First column , second row
            constraints.gridy = 1;
            sessionInfoPanel.add(cryptoInfoLabel, constraints);
            // Second column, both rows
            constraints.gridx = 1;
            constraints.gridy = 0;
            sessionInfoPanel.add(getTargetInfoField(), constraints);
            constraints.gridy = 1;
            sessionInfoPanel.add(getCryptoInfoField(), constraints);
            // Association of the two labels to their fields for accessibility
            targetInfoLabel.setLabelFor(getTargetInfoField());
            cryptoInfoLabel.setLabelFor(getCryptoInfoField());
        }
        return sessionInfoPanel;
    }

    /**
     * The text is captured once. Later calls to setTargetInfoText do not update an existing label.
     */
    private JLabel getTargetInfoField()
    {
        if (targetInfoField == null)
        {
            targetInfoField = new JLabel(targetInfoText);
            // Set the name of this component for accessibility
            targetInfoField.getAccessibleContext().setAccessibleName(targetInfoText);
        }
        return targetInfoField;
    }

    private JLabel getCryptoInfoField()
    {
        if (cryptoInfoField == null)
        {
            cryptoInfoField = new JLabel(cryptoInfoText);
            // Set the name of this component for accessibility
            cryptoInfoField.getAccessibleContext().setAccessibleName(cryptoInfoText);
        }
        return cryptoInfoField;
    }

    private JComponent getOkButton()
    {
        if (okButton == null)
        {
            okButton = new JButton();
            okButton.setAlignmentX(0.5f);
            okButton.setText(Messages.getString("SessionInfoDialog.CloseButtonLabel")); //$NON-NLS-1$
            // Set the name of this component for accessibility
            okButton.getAccessibleContext().setAccessibleName(
                    Messages.getString("SessionInfoDialog.CloseButtonLabel")); //$NON-NLS-1$
            // Provide an accessible description of this component
            okButton.getAccessibleContext().setAccessibleDescription(
                    Messages.getString("SessionInfoDialog.CloseButtonAccessibleDesc")); //$NON-NLS-1$
            okButton.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    // dispose() frees the window, but setupDialog() reuses the same JDialog
                    // object, and it can be shown again.
                    sessionInfoDialog.dispose();
                }
            });
        }
        return okButton;
    }

    /**
     * Takes effect only if it is called before the crypto label is first built by setupDialog().
     */
    public void setCryptoInfoText(String cryptoInfoText)
    {
        this.cryptoInfoText = cryptoInfoText;
    }

    public void setTargetInfoText(String targetInfoText)
    {
        this.targetInfoText = targetInfoText;
    }

    /**
     * Each call re-runs the setup and shows the same dialog instance again.
     */
    public void show()
    {
        setupDialog();
        sessionInfoDialog.setVisible(true);
    }
}
