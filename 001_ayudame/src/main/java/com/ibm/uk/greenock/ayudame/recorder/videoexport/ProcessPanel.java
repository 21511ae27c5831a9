/*
 * Collects the export settings (temporary file path, frame size, frame rate, quality and the
 * delete-when-done flag) in a GridBagLayout panel and writes each user change straight into the
 * ParametersBean given to the constructor. The constructor stores the bean before initialize()
 * builds the components, because the listeners attached in the lazy getters write to it. Each
 * getter creates its component on the first call and returns that same instance afterwards, so
 * initialize() and any later caller work on one component. Text typed into the editable size and
 * frame-rate boxes that does not parse is rejected by selecting the first entry again, and that
 * first entry always parses.
 */
package com.ibm.uk.greenock.ayudame.recorder.videoexport;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/*
 * This class is the components holder for the VideoExporter Process tab
 */
public class ProcessPanel extends JPanel {
	private static final long serialVersionUID = 2740599987540820464L;
	private JLabel process_fileLabel;
	private JTextField process_fileTextField;
	private JButton process_selectButton;
	private JLabel process_sizeLabel;
	private JComboBox process_sizeComboBox;
	private JLabel process_fpsLabel;
	private JComboBox process_fpsComboBox;
	private JLabel process_qualityLabel;
	private JSlider process_qualitySlider;
	private JLabel process_qualityValueLabel;
	private JCheckBox process_deleteCheckBox;

	
	/**
	 * Shared settings object that every listener in this panel writes into; the panel never reads
	 * values back from it, apart from the file chooser.
	 */
	private ParametersBean parametersBean;

	/*
	 * Constructor
	 */
	protected ProcessPanel(ParametersBean parametersBean) {
		super(new GridBagLayout());
		// Must be assigned before initialize(), since the getters called from there register
		// listeners that refer to this field.
		this.parametersBean = parametersBean;
		initialize();
	}

	/*
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize() {
		// Constraint arguments are column, row, column span, row span, x weight, y weight, anchor,
		// fill and insets. Row 0 holds the file label (columns 0-1), the text field (columns 2-3,
		// x weight 1 so it takes spare width) and the Select button (column 4). Row 1 holds the
		// size label, the size box (column 2), the FPS label (column 3) and the FPS box (column
		// 4). Row 2 holds the quality label, the slider across columns 1-3 and the value label.
		// Row 3 holds the checkbox across four columns. A y weight of 1 everywhere spreads spare
		// height evenly over the four rows.
		GridBagConstraints gridBagConstraints_fileLabel = new GridBagConstraints(0, 0, 2, 1, 0, 1, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets( 0, 15, 0, 0), 0, 0);
		GridBagConstraints gridBagConstraints_fileTextField = new GridBagConstraints(2, 0, 2, 1, 1, 1,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 10, 0, 10), 0, 0);
		GridBagConstraints gridBagConstraints_selectButton = new GridBagConstraints(4, 0, 1, 1, 0, 1,
				GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 15), 0, 0);
		GridBagConstraints gridBagConstraints_sizeLabel = new GridBagConstraints(0, 1, 2, 1, 0, 1, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(0, 15, 0, 0), 0, 0);
		GridBagConstraints gridBagConstraints_sizeComboBox = new GridBagConstraints(2, 1, 1, 1, 1, 1,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0);
		GridBagConstraints gridBagConstraints_fpsLabel = new GridBagConstraints(3, 1,  1, 1, 0, 1,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 15, 0, 15), 0, 0);
		GridBagConstraints gridBagConstraints_fpsComboBox = new GridBagConstraints(4, 1, 1, 1, 0, 1,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 15), 0, 0);
		GridBagConstraints gridBagConstraints_qualityLabel = new GridBagConstraints(0, 2, 1, 1, 0, 1,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 15, 0, 15), 0, 0);
		GridBagConstraints gridBagConstraints_qualitySlider = new GridBagConstraints(1, 2, 3, 1, 1, 1,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0);
		GridBagConstraints gridBagConstraints_qualityValueLabel = new GridBagConstraints(4, 2, 1, 1, 0, 1,
				GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0);
		GridBagConstraints gridBagConstraints_deleteCheckBox = new GridBagConstraints(0, 3, 4, 1, 0, 1,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 15, 0, 15), 0, 0);
		// Where each component ends up is decided by its constraints and not by the order of these
		// calls.
		this.add(getFileLabel(), gridBagConstraints_fileLabel);
		this.add(getFileTextField(), gridBagConstraints_fileTextField);
		this.add(getSelectButton(), gridBagConstraints_selectButton);
		this.add(getSizeLabel(), gridBagConstraints_sizeLabel);
		this.add(getSizeComboBox(), gridBagConstraints_sizeComboBox);
		this.add(getFpsLabel(), gridBagConstraints_fpsLabel);
		this.add(getFpsComboBox(), gridBagConstraints_fpsComboBox);
		this.add(getQualityLabel(), gridBagConstraints_qualityLabel);
		this.add(getQualitySlider(), gridBagConstraints_qualitySlider);
		this.add(getQualityValueLabel(), gridBagConstraints_qualityValueLabel);
		this.add(getDeleteCheckBox(), gridBagConstraints_deleteCheckBox);
	}

	/*
	 * This method initializes fileLabel
	 * 
	 * @return javax.swing.JLabel
	 */
	protected JLabel getFileLabel() {
		if (process_fileLabel == null) {
			process_fileLabel = new JLabel("Temporary file:");
		}
		return process_fileLabel;
	}

	/*
	 * This method initializes fileTextField
	 * 
	 * @return javax.swing.JTextField
	 */
	protected JTextField getFileTextField() {
		// The caret listener fires whenever the caret moves, including on each typed character, so
		// the bean's process file follows the text as it is edited.
		if (process_fileTextField == null) {
			process_fileTextField = new JTextField("");
			process_fileTextField.setPreferredSize(new Dimension(70, 20));
			process_fileTextField.addCaretListener(new CaretListener() {
				public void caretUpdate(CaretEvent e) {
					parametersBean.setProcessFile(process_fileTextField.getText());
				}
			});
		}
		return process_fileTextField;
	}

	/*
	 * This method initializes selectButton
	 * 
	 * @return javax.swing.JButton
	 */
	protected JButton getSelectButton() {
		if (process_selectButton == null) {
			process_selectButton = new JButton("Select");
			process_selectButton.setPreferredSize(new Dimension(70, 23));
			process_selectButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// The chooser comes from the bean, so it is shared with whatever else uses
					// that bean. Rescanning lists files created since the chooser was last shown.
					JFileChooser fileChooser = parametersBean.getFileChooser();
					fileChooser.rescanCurrentDirectory();
					// A null parent centres the save dialog on the screen. Any result other than
					// approval, such as cancel or an error, leaves both the field and the bean
					// unchanged.
					int returnVal = fileChooser.showSaveDialog(null);
					if (returnVal != JFileChooser.APPROVE_OPTION)
						return;
					File file = fileChooser.getSelectedFile();
					// The bean is also set directly below, so the chosen path reaches it without
					// depending on the caret listener.
					getFileTextField().setText(file.getPath());
					parametersBean.setProcessFile(file.getPath());
				}
			});
		}
		return process_selectButton;
	}

	/*
	 * This method initializes sizeLabel
	 * 
	 * @return javax.swing.JLabel
	 */
	protected JLabel getSizeLabel() {
		if (process_sizeLabel == null) {
			process_sizeLabel = new JLabel();
			process_sizeLabel.setText("Dimensions:");
		}
		return process_sizeLabel;
	}

	/*
	 * This method initializes sizeComboBox
	 * 
	 * @return javax.swing.JComboBox
	 */
	protected JComboBox getSizeComboBox() {
		if (process_sizeComboBox == null) {
			// The entries start with a space. For " 640x480", split("x") gives " 640" and "480",
			// and trim() removes the space. Being editable, the box accepts typed sizes such as
			// "1280x720". "1280" (one part), "640x" (trailing empty part dropped, so one part) or
			// "1x2x3" (three parts) fail the length check. "axb" throws NumberFormatException,
			// which the catch handles. All of these select " 320x240" again.
			process_sizeComboBox = new JComboBox(new String[] { " 320x240", " 640x480", " 800x600", " 1024x768" });
			process_sizeComboBox.setPreferredSize(new Dimension(30, 20));
			process_sizeComboBox.setEditable(true);
			process_sizeComboBox.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					try {
						String[] vals = process_sizeComboBox.getSelectedItem().toString().split("x");
						if ((vals == null) || (vals.length != 2)) {
							process_sizeComboBox.setSelectedIndex(0);
							return;
						}
						// Index 0 is the width and index 1 the height; the source stream builds
						// its frame Dimension in that order.
						int[] size = new int[2];
						size[0] = Integer.parseInt(vals[0].trim());
						size[1] = Integer.parseInt(vals[1].trim());
						parametersBean.setProcessSize(size);
					} catch (Exception ex) {
						process_sizeComboBox.setSelectedIndex(0);
					}
				}
			});
		}
		return process_sizeComboBox;
	}

	/*
	 * This method initializes fpsLabel
	 * 
	 * @return javax.swing.JLabel
	 */
	protected JLabel getFpsLabel() {
		if (process_fpsLabel == null) {
			process_fpsLabel = new JLabel();
			process_fpsLabel.setText("FPS:");
		}
		return process_fpsLabel;
	}

	/*
	 * This method initializes fpsComboBox
	 * 
	 * @return javax.swing.JComboBox
	 */
	protected JComboBox getFpsComboBox() {
		if (process_fpsComboBox == null) {
			// Editable as well. Any text Integer.parseInt accepts is stored as the frame rate.
			// Text such as "12.5" or an empty entry throws, and the box goes back to "1".
			process_fpsComboBox = new JComboBox(new String[] { "1", "5", "10", "15", "20" });
			process_fpsComboBox.setPreferredSize(new Dimension(30, 20));
			process_fpsComboBox.setEditable(true);
			process_fpsComboBox.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					try {
						int fps = Integer.parseInt(process_fpsComboBox.getSelectedItem().toString());
						parametersBean.setProcessFrameRate(fps);
					} catch (Exception ex) {
						process_fpsComboBox.setSelectedIndex(0);
					}
				}
			});
		}
		return process_fpsComboBox;
	}

	/*
	 * This method initializes qualityLabel
	 * 
	 * @return javax.swing.JLabel
	 */
	protected JLabel getQualityLabel() {
		if (process_qualityLabel == null) {
			process_qualityLabel = new JLabel();
			process_qualityLabel.setText("Quality:");
		}
		return process_qualityLabel;
	}

	/*
	 * This method initializes qualitySlider
	 * 
	 * @return javax.swing.JSlider
	 */
	protected JSlider getQualitySlider() {
		if (process_qualitySlider == null) {
			// The slider runs from 1 to 100. Because the value is set to 100 before the listener
			// is added, building the panel writes nothing to the bean; the bean keeps its own
			// quality until the user moves the slider.
			process_qualitySlider = new JSlider(1, 100);
			process_qualitySlider.setValue(100);
			process_qualitySlider.addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent e) {
					parametersBean.setProcessQuality(process_qualitySlider.getValue());
				}
			});
		}
		return process_qualitySlider;
	}

	/*
	 * This method initializes qualityValueLabel
	 * 
	 * @return javax.swing.JLabel
	 */
	protected JLabel getQualityValueLabel() {
		if (process_qualityValueLabel == null) {
			// The starting text matches the slider's starting value of 100.
			process_qualityValueLabel = new JLabel("100%");
		}
		return process_qualityValueLabel;
	}


	/*
	 * This method initializes deleteCheckBox
	 * 
	 * @return javax.swing.JCheckBox
	 */
	protected JCheckBox getDeleteCheckBox() {
		if (process_deleteCheckBox == null) {
			process_deleteCheckBox = new JCheckBox("Delete when done");
			// A ChangeListener on a checkbox fires for every button-model change (press, rollover,
			// arming), not only for toggles, so the bean may receive the same boolean several
			// times.
			process_deleteCheckBox.addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent e) {
					parametersBean.setProcessDelete(process_deleteCheckBox.isSelected());
				}
			});
		}
		return process_deleteCheckBox;
	}

}
