/*
 * Shows a status line of text, with an optional progress bar to its right that stays hidden until
 * asked for. The constructor builds all three child components through their lazy getters, so the
 * fields are non-null from then on. Callers show the bar with enableProgressBar, set its range
 * with setProgressMaximum or resetProgressBar, and advance it by increments with updateProgress.
 */
package com.ibm.uk.greenock.ayudame.gui;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.SoftBevelBorder;

public class StatusPanel extends JPanel
{
    /**
     * Each of these three is created on first use by its matching getter and reused after that.
     */
    private JLabel statusLabel = null;
    private JProgressBar progressBar = null;
    private JSeparator progressSeperator = null;

    /**
     * Creates a new status panel.
     * 
     */
    public StatusPanel()
    {
        super();
        initialize();
    }

    /**
     * Lays out the status label, separator and progress bar.
     * 
     */
    private void initialize()
    {
        GridBagConstraints txtCst = new GridBagConstraints();
        GridBagConstraints spCst = new GridBagConstraints();
        GridBagConstraints pbCst = new GridBagConstraints();

        setLayout(new GridBagLayout());
        setBorder(new SoftBevelBorder(BevelBorder.LOWERED));
        
        txtCst.gridx = 0;
        txtCst.gridy = 0;
        txtCst.anchor = GridBagConstraints.WEST;
        // The label is the only child with horizontal weight and fill, so it takes all spare width
        // and the separator and bar stay at their preferred sizes on the right.
        txtCst.fill = GridBagConstraints.BOTH;
        txtCst.weightx = 1;
        txtCst.insets = new Insets(2, 2, 2, 2);

        spCst.gridx = 1;
        spCst.gridy = 0;
        spCst.insets = new Insets(2, 2, 2, 2);
        
        pbCst.gridx = 2;
        pbCst.gridy = 0;
        pbCst.insets = new Insets(2, 2, 2, 2);
        
        add(getStatusLabel(), txtCst);
        add(getProgressSeperator(), spCst);
        // GridBagLayout leaves invisible components out of the layout, so while the separator and
        // bar are hidden the label spans the whole row.
        add(getProgressBar(), pbCst);
    }
    
    /**
     * Initialize the progress bar field.
     * 
     * @return JProgressBar
     */
    private JProgressBar getProgressBar()
    {
        if(progressBar == null)
        {
            progressBar = new JProgressBar();
            progressBar.setPreferredSize(new Dimension(55, 18));
            progressBar.setVisible(false);
        }
        return progressBar;
    }

    /**
     * Initialize the status label field.
     * 
     * @return JLabel
     */
    private JLabel getStatusLabel()
    {
        if(statusLabel == null)
        {
            statusLabel = new JLabel();
            // A width of only 5 keeps long status text from widening the panel's preferred size;
            // the label's real width comes from the weightx set in initialize.
            statusLabel.setPreferredSize(new Dimension(5, 18));
        }
        return statusLabel;
    }

    /**
     * Initialize the progress separator field.
     * 
     * @return JSeparator
     */
    private JSeparator getProgressSeperator()
    {
        if(progressSeperator == null)
        {
            progressSeperator = new JSeparator(SwingConstants.VERTICAL);
            progressSeperator.setPreferredSize(new Dimension(5, 18));
            progressSeperator.setVisible(false);
        }
        return progressSeperator;
    }
    
    /**
     * @return the statusText
     */
    public String getStatusText()
    {
        if(this.statusLabel == null)
        {
            // The getter stores the new label in the field, so the dereference below cannot hit
            // null.
            getStatusLabel();
        }
        return this.statusLabel.getText();
    }

    /**
     * @param statusText the statusText to set
     */
    public void setStatusText(String statusText)
    {
        if(this.statusLabel == null)
        {
            getStatusLabel();
        }
        this.statusLabel.setText(statusText);
    }

    public void enableProgressBar(boolean enabled)
    {
        // Shows or hides the separator together with the bar, so the divider never appears without
        // a bar beside it.
        this.progressBar.setVisible(enabled);
        this.progressSeperator.setVisible(enabled);
    }

    /**
     * Puts the bar back to a 0 to 100 range, for example before a new task that reports
     * percentages.
     */
    public void resetProgressBar()
    {
        this.progressBar.setValue(0);
        this.progressBar.setMaximum(100);
    }
    
    public int getProgress()
    {
        if(this.progressBar == null)
        {
            getProgressBar();
        }
        return this.progressBar.getValue();
    }

    public void updateProgress(int value)
    {
        if(this.progressBar == null)
        {
            getProgressBar();
        }
        // Adds the increment to the current value rather than setting it; the bar's model clamps
        // the sum to its range, so at 90 of 100, updateProgress(20) gives 100.
        this.progressBar.setValue(this.progressBar.getValue() + value);
    }
    
    public void setProgressMaximum(int value)
    {
        if(this.progressBar == null)
        {
            getProgressBar();
        }
        this.progressBar.setMaximum(value);
    }
    
    public int getProgressMaximum()
    {
        if(this.progressBar == null)
        {
            getProgressBar();
        }
        return this.progressBar.getMaximum();
    }

    public void setIndeterminateMode(boolean enabled)
    {
        if(this.progressBar == null)
        {
            getProgressBar();
        }
        this.progressBar.setIndeterminate(enabled);
    }
}
