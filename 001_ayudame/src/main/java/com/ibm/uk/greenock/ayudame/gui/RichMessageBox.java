/*
 * Shows a message in a modal dialog whose body is a text area with a lowered bevel border, placed
 * above a single OK button. showRichMessageBox is the only way to open it. It builds the dialog,
 * which sizes and centres itself, then blocks in setVisible until OK disposes it.
 */
package com.ibm.uk.greenock.ayudame.gui;

import com.ibm.uk.greenock.ayudame.app.Messages;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;

/**
 * Similar to a <code>JOptionPane</code>-like dialog, but displays
 * the message in a bordered text area.
 */
public class RichMessageBox extends JDialog {

	private JPanel jContentPanel;
	private JTextArea messageLabel;
	private JButton okButton;
	
	private String message;
	private String windowTitle;
	
	/**
	 * Blocks the calling thread until the dialog closes, because the dialog is modal. The setModal
	 * call repeats the modality the constructor already set.
	 */
	public static void showRichMessageBox(Frame parent, String msg, String title) {
		RichMessageBox em = new RichMessageBox(parent, msg, title);
		em.setModal(true);
		em.setVisible(true);
	}
	
	private RichMessageBox(Frame parent, String msg, String title) {
		super(parent, true);
		message = msg;
		windowTitle = title;
		initialize();
	}
	
	private void initialize() {
		setTitle(windowTitle);
		setContentPane(getJContentPane());
		this.setResizable(false);
		// okButton exists only after getJContentPane has run, so this must follow setContentPane
		// for Enter to press OK.
		getRootPane().setDefaultButton(okButton);
		// The text area's preferred size comes from the lines of the message, so pack fits the
		// dialog to the message.
		this.pack();
		this.setLocationRelativeTo(JOptionPane.getFrameForComponent(this));
	}

	
	private JPanel getJContentPane() {
		if(jContentPanel == null) {
			jContentPanel = new JPanel();
			jContentPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
			jContentPanel.setLayout(new BoxLayout(jContentPanel, BoxLayout.Y_AXIS));
			jContentPanel.add(getMessageLabel());
			jContentPanel.add(Box.createRigidArea(new Dimension(1, 10)));
			jContentPanel.add(getOKButton());
		}
		return jContentPanel;
	}
	
	private JTextArea getMessageLabel() {
		if(messageLabel == null) {
			messageLabel = new JTextArea(); 
			messageLabel.setBorder(BorderFactory.createLoweredBevelBorder());
			messageLabel.setText(message);
		}
		return messageLabel;
	}
	
	private JButton getOKButton() {
		if(okButton == null) {
			okButton = new JButton();
			okButton.setText(Messages.getString("RichMessageBox.OKButton")); //$NON-NLS-1$
			okButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					closeDialogue();
				}
		      });
		}
		return okButton;
	}
	
	private void closeDialogue() {
		this.dispose();
	}
	
}
