/*
 * Builds the input section of the video export window: a top row with a path field and an Open
 * button, and below it two titled boxes, File and Session, each pairing a caption with an
 * initially empty value label. The path reaches the shared ParametersBean only through the text
 * field's caret listener, which copies the field's text into the bean's input file. The Open
 * button fills that field from the bean's file chooser and does not touch the bean itself. Every
 * component comes from a lazy getter that creates it once, so the layout and any caller of the
 * protected getters work on the same instances.
 */
package com.ibm.uk.greenock.ayudame.recorder.videoexport;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

public class InputPanel extends JPanel {

	private static final long serialVersionUID = -3264786972989436192L;

	private JLabel input_fileLabel;

	private JTextField input_fileTextField;

	private JButton input_openButton;

	private JPanel input_fileDetails;

	private JPanel input_sessionDetails;

	private JLabel input_fileSizeLabel;

	private JLabel input_fileCreationDateLabel;

	private JLabel input_sessionCreationDateLabel;

	private JLabel input_sessionUserLabel;

	private JLabel input_sessionFramesLabel;

	private JLabel input_fileCompressionModeLabel;

	private JLabel input_fileAccessLabel;

	private JLabel input_sessionEndedDateLabel;

	private ParametersBean parametersBean;

	/**
	 * The anonymous listeners read parametersBean when they fire, not when they are built, so the
	 * field has to be set before any event arrives rather than before the layout is made.
	 */
	protected InputPanel(ParametersBean parametersBean) {
		super(new GridBagLayout());
		this.parametersBean = parametersBean;
		initialize();
	}

	private void initialize() {
		GridBagConstraints c;
		this.setLayout(new GridBagLayout());
		// The outer grid uses six columns: the top row splits them 2/2/2 between caption, path
		// field and button, and the second row splits them 3/3 between the two detail boxes.
		c = new GridBagConstraints(0, 0, 2, 1, 0, 1, GridBagConstraints.EAST,
				GridBagConstraints.NONE, new Insets(10, 15, 0, 0), 0, 0);
		this.add(getInputFileLabel(), c);
		// Only the path field has horizontal weight and fill in the top row, so it takes all extra
		// width while the caption and the button keep their preferred sizes.
		c = new GridBagConstraints(2, 0, 2, 1, 1, 1, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(10, 10, 0, 10), 0, 0);
		this.add(getInputFileTextField(), c);
		c = new GridBagConstraints(4, 0, 2, 1, 0, 1, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(10, 0, 0, 15), 0, 0);
		this.add(getInputOpenButton(), c);
		// Both detail boxes have equal weights and fill in both directions, so they share any
		// extra space equally.
		c = new GridBagConstraints(0, 1, 3, 1, 1, 1, GridBagConstraints.NORTHWEST,
				GridBagConstraints.BOTH, new Insets(5, 10, 5, 5), 0, 0);
		this.add(getInputFileDetails(), c);
		c = new GridBagConstraints(3, 1, 3, 1, 1, 1, GridBagConstraints.NORTHWEST,
				GridBagConstraints.BOTH, new Insets(5, 10, 5, 5), 0, 0);
		this.add(getInputSessionDetails(), c);
	}

	protected JLabel getInputFileLabel() {
		if (input_fileLabel == null) {
			input_fileLabel = new JLabel("File:");
		}
		return input_fileLabel;
	}

	public JTextField getInputFileTextField() {
		if (input_fileTextField == null) {
			input_fileTextField = new JTextField();
			// The preferred width is only a starting size; horizontal fill in the grid stretches
			// the field beyond it.
			input_fileTextField.setPreferredSize(new Dimension(100, 20));
			// caretUpdate fires on every caret move, so typing pushes the text to the bean after
			// each keystroke, and even a click that changes nothing writes the same text again.
			input_fileTextField.addCaretListener(new CaretListener() {
				public void caretUpdate(CaretEvent e) {
					parametersBean.setInputFile(input_fileTextField.getText());
				}
			});
		}
		return input_fileTextField;
	}

	protected JButton getInputOpenButton() {
		if (input_openButton == null) {
			input_openButton = new JButton("Open");
			input_openButton.setPreferredSize(new Dimension(70, 23));
			input_openButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					JFileChooser fileChooser = parametersBean.getFileChooser();
					// Rescanning makes files created since the chooser was last shown appear in
					// the list.
					fileChooser.rescanCurrentDirectory();
					// A null parent means the dialog has no owner window and is placed by Swing's
					// default for that case.
					int retval = fileChooser.showOpenDialog(null);
					// Cancel or an error leaves the field and the bean as they were.
					if (retval != JFileChooser.APPROVE_OPTION) {
						return;
					}
					File selectedFile = fileChooser.getSelectedFile();
					// Setting the text moves the caret, and the caret listener passes the new path
					// on to the bean.
					getInputFileTextField().setText(selectedFile.getPath());
				}
			});
		}
		return input_openButton;
	}

	protected JPanel getInputFileDetails() {
		if (input_fileDetails == null) {
			input_fileDetails = new JPanel(new GridBagLayout());
			input_fileDetails.setBorder(BorderFactory
					.createTitledBorder(" File "));
			JLabel label;
			GridBagConstraints c;
			// In each row the caption column has weight 1 and the value column weight 3, so extra
			// width splits 1:3 in favour of the values.
			c = new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.WEST,
					GridBagConstraints.NONE, new Insets(10, 10, 5, 0), 0, 0);
			label = new JLabel("Size:");
			input_fileDetails.add(label, c);
			c = new GridBagConstraints(1, 0, 1, 1, 3, 1, GridBagConstraints.WEST,
					GridBagConstraints.HORIZONTAL, new Insets(10, 0, 5, 10), 0, 0);
			// The value labels start empty; this class only creates and places them, and the text
			// is set by whatever calls the protected getters.
			input_fileDetails.add(getInputSizeLabel(), c);
			c = new GridBagConstraints(0, 1, 1, 1, 1, 1, GridBagConstraints.WEST,
					GridBagConstraints.NONE, new Insets(5, 10, 5, 0), 0, 0);
			label = new JLabel("Created:");
			input_fileDetails.add(label, c);
			c = new GridBagConstraints(1, 1, 1, 1, 3, 1, GridBagConstraints.WEST,
					GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5, 10), 0, 0);
			input_fileDetails.add(getInputFileCreationDateLabel(), c);
			c = new GridBagConstraints(0, 2, 1, 1, 1, 1, GridBagConstraints.WEST,
					GridBagConstraints.NONE, new Insets(5, 10, 5, 0), 0, 0);
			label = new JLabel("Compression:");
			input_fileDetails.add(label, c);
			c = new GridBagConstraints(1, 2, 1, 1, 3, 1, GridBagConstraints.WEST,
					GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5, 10), 0, 0);
			input_fileDetails.add(getInputFileCompressionModeLabel(), c);
			c = new GridBagConstraints(0, 3, 1, 1, 1, 1, GridBagConstraints.WEST,
					GridBagConstraints.NONE, new Insets(5, 10, 10, 5), 0, 0);
			label = new JLabel("Access:");
			input_fileDetails.add(label, c);
			c = new GridBagConstraints(1, 3, 1, 1, 3, 1, GridBagConstraints.WEST,
					GridBagConstraints.HORIZONTAL, new Insets(5, 0, 10, 10), 0, 0);
			input_fileDetails.add(getInputFileAccessLabel(), c);

			input_fileDetails.setOpaque(true);
		}
		return input_fileDetails;
	}

	protected JLabel getInputFileCompressionModeLabel() {
		if (input_fileCompressionModeLabel == null)
			input_fileCompressionModeLabel = new JLabel();
		return input_fileCompressionModeLabel;
	}

	protected JLabel getInputFileAccessLabel() {
		if (input_fileAccessLabel == null)
			input_fileAccessLabel = new JLabel();
		return input_fileAccessLabel;
	}

	protected JLabel getInputSizeLabel() {
		if (input_fileSizeLabel == null) {
			input_fileSizeLabel = new JLabel();
		}
		return input_fileSizeLabel;
	}

	protected JLabel getInputFileCreationDateLabel() {
		if (input_fileCreationDateLabel == null) {
			input_fileCreationDateLabel = new JLabel();
		}
		return input_fileCreationDateLabel;
	}

	/**
	 * Laid out in the same way as the File box: four caption rows, each with its own value label.
	 */
	protected JPanel getInputSessionDetails() {
		if (input_sessionDetails == null) {
			input_sessionDetails = new JPanel(new GridBagLayout());
			input_sessionDetails.setBorder(BorderFactory
					.createTitledBorder(" Session "));
			JLabel label;
			GridBagConstraints c;
			c = new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.WEST,
					GridBagConstraints.NONE, new Insets(10, 10, 5, 0), 0, 0);
			label = new JLabel("Created:");
			input_sessionDetails.add(label, c);
			c = new GridBagConstraints(1, 0, 1, 1, 3, 1, GridBagConstraints.WEST,
					GridBagConstraints.HORIZONTAL, new Insets(10, 0, 5, 10), 0, 0);
			input_sessionDetails.add(getInputSessionCreationDateLabel(), c);
			c = new GridBagConstraints(0, 1, 1, 1, 1, 1, GridBagConstraints.WEST,
					GridBagConstraints.NONE, new Insets(5, 10, 5, 0), 5, 0);
			label = new JLabel("Ended:");
			input_sessionDetails.add(label, c);
			c = new GridBagConstraints(1, 1, 1, 1, 3, 1, GridBagConstraints.WEST,
					GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5, 10), 0, 0);
			input_sessionDetails.add(getInputSessionEndedDateLabel(), c);
			c = new GridBagConstraints(0, 2, 1, 1, 1, 1, GridBagConstraints.WEST,
					GridBagConstraints.NONE, new Insets(5, 10, 5, 0), 0, 0);
			label = new JLabel("User:");
			input_sessionDetails.add(label, c);
			c = new GridBagConstraints(1, 2, 1, 1, 3, 1, GridBagConstraints.WEST,
					GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5, 10), 0, 0);
			input_sessionDetails.add(getInputSessionUserLabel(), c);
			c = new GridBagConstraints(0, 3, 1, 1, 1, 1, GridBagConstraints.WEST,
					GridBagConstraints.NONE, new Insets(5, 10, 10, 0), 0, 0);
			label = new JLabel("Frames:");
			input_sessionDetails.add(label, c);
			c = new GridBagConstraints(1, 3, 1, 1, 3, 1, GridBagConstraints.WEST,
					GridBagConstraints.HORIZONTAL, new Insets(5, 0, 10, 10), 0, 0);
			input_sessionDetails.add(getInputSessionFramesLabel(), c);
			input_sessionDetails.setOpaque(true);
		}
		return input_sessionDetails;
	}

	protected JLabel getInputSessionEndedDateLabel() {
		if (input_sessionEndedDateLabel == null)
			input_sessionEndedDateLabel = new JLabel();
		return input_sessionEndedDateLabel;
	}

	protected JLabel getInputSessionFramesLabel() {
		if (input_sessionFramesLabel == null)
			input_sessionFramesLabel = new JLabel("");
		return input_sessionFramesLabel;
	}

	protected JLabel getInputSessionUserLabel() {
		if (input_sessionUserLabel == null)
			input_sessionUserLabel = new JLabel("");
		return input_sessionUserLabel;
	}

	protected JLabel getInputSessionCreationDateLabel() {
		if (input_sessionCreationDateLabel == null)
			input_sessionCreationDateLabel = new JLabel("");
		return input_sessionCreationDateLabel;
	}
}
