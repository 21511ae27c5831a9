/*
 * Shows a non-modal dialog with a status label, a progress bar and a text line that reports the
 * bytes sent against a total. A caller sets the total with setTotalSize, passes running counts to
 * showProgress, then calls showFinished. toHigh turns each size into localized byte, kilobyte or
 * megabyte text. Every message goes through the shared formatter from Messages, which gets a new
 * pattern before each format call.
 */
package com.ibm.uk.greenock.ayudame.controlui;

import com.ibm.uk.greenock.ayudame.app.Messages;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

public class UploadDialog extends JDialog
{

	private static final long serialVersionUID = 1L;
	private JProgressBar progressBar;
	private JLabel statusLabel;
	private JLabel progressLabel;
	/**
	 * Total from setTotalSize, kept as a long so the label shows the full count while the bar
	 * holds an int.
	 */
	private long totalSize;

	/**
	 * @return The copyright notice.
	 */
	static String copyright() {
		return "\n\nCopyright Sample Vendor 2007,2009.\n\n";
	}

	public UploadDialog(JFrame parent)
	{
		super(parent);
		totalSize = 0;
		setModal(false);
		
		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
		
		statusLabel = new JLabel(Messages.getString("UploadDialog.Status"));
		statusLabel.setOpaque(false);
		
		// The bar is horizontal with range 0 to 1 until setTotalSize sets the real maximum.
		progressBar = new JProgressBar(0, 0, 1);
		progressBar.setOpaque(true);		
		progressBar.setBorder(BorderFactory.createEmptyBorder());
		progressBar.setIgnoreRepaint(false);	
		progressBar.setString(null);
		
		progressLabel = new JLabel("");
		progressLabel.setOpaque(false);	
		statusLabel.setLabelFor(progressBar);
		progressBar.getAccessibleContext().setAccessibleDescription(progressLabel.getText());
		
		panel.add(statusLabel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
				GridBagConstraints.CENTER,
	            GridBagConstraints.NONE,
	            new Insets(0,0,0,0),0,0));		
		
		panel.add(progressBar, new GridBagConstraints(0, 1, 1, 2, 1.0, 1.0,
				GridBagConstraints.CENTER,
	            GridBagConstraints.HORIZONTAL,
	            new Insets(10,10,10,10),0,0));
				
		panel.add(progressLabel, new GridBagConstraints(0, 3, 1, 1, 1.0, 1.0,
				GridBagConstraints.CENTER,
	            GridBagConstraints.NONE,
	            new Insets(0,0,0,0),0,0));
		setContentPane(panel);
		setTitle(Messages.getString("UploadDialog.DialogTitle"));
		setResizable(false);
		pack();
		this.setLocationRelativeTo(JOptionPane.getFrameForComponent(this));
		progressBar.requestFocus();
	}	
	
	public void setTotalSize(long size)
	{
		progressBar.setMaximum((int)size);
		totalSize = size;
	}
	
	public void showProgress(long size)
	{
		progressBar.setValue((int)size);
		progressBar.setDoubleBuffered(true);
		
		// Doubling each apostrophe makes MessageFormat print it as a literal character instead of
		// treating it as a quote marker.
		String formatText = Messages.getString("FileTransfer.ProgressText").replaceAll("\'", "''");
		// toHigh is called here, before the pattern below is applied, because toHigh also replaces
		// the shared formatter's pattern.
		Object arguments[] = { toHigh(size), toHigh(totalSize) };
		
		Messages.getFormatter().applyPattern(formatText);
		progressLabel.setText(Messages.getFormatter().format(arguments));
	}
	
	private String toHigh(long value)
	{
		String formatText = null;
		Object arguments[] = new Object[1];
		
		// Under 1024 the value is shown as whole bytes, and under 1024*1024 it is shown in
		// kilobytes.
		if (value < 1024) {
			formatText = Messages.getString("FileTransfer.TransferSizeBytes").replaceAll("\'", "''");
			arguments[0] = Long.valueOf(value);
		}
		else if (value < (1024*1024)) {
			formatText = Messages.getString("FileTransfer.TransferSizeKBytes").replaceAll("\'", "''");
			// One decimal is kept by truncating: 1536 bytes gives 15360/1024 = 15, which is shown
			// as 1.5.
			arguments[0] = Float.valueOf((int)((value * 10)/1024)/10.0f);
		}
		else {
			formatText = Messages.getString("FileTransfer.TransferSizeMBytes").replaceAll("\'", "''");
			// 2621440 bytes gives 26214400/1048576 = 25, which is shown as 2.5.
			arguments[0] = Float.valueOf((int)((value * 10)/(1024*1024))/10.0f);
		}
		if (formatText != null) {
			Messages.getFormatter().applyPattern(formatText);
			return Messages.getFormatter().format(arguments);
		}
		return "";
	}
	
	public void showFinished()
	{
		// Fills the bar no matter which value was last reported, then turns it green.
		progressBar.setValue(progressBar.getMaximum());
		progressBar.setForeground(new Color(0,160,0));
		progressBar.repaint();
		
		String formatText = Messages.getString("FileTransfer.Completed").replaceAll("\'", "''");
		Object arguments[] = { toHigh(totalSize) };
	
		Messages.getFormatter().applyPattern(formatText);
		progressLabel.setText(Messages.getFormatter().format(arguments));
	}
}
