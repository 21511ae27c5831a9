/*
 * Swing panel for the export options: the export file, whether to compress, the container type,
 * the compressed file, the codec chain and the output format. Each control's listener writes its
 * value straight into the shared ParametersBean. The getters build each component on the first
 * call and return the cached instance afterwards. initialize places the components on a
 * GridBagLayout. The codec combo must be built before the format combo, because the format combo's
 * items come from the codec combo's selection and it reads that field directly.
 */
package com.ibm.uk.greenock.ayudame.recorder.videoexport;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class ExportPanel extends JPanel {

	private static final long serialVersionUID = -6157633947289703735L;
	private JLabel export_fileLabel;
	private JTextField export_fileTextField;
	private JButton export_changeButton;
	private JLabel export_contentLabel;
	private ButtonGroup export_contentButtonGroup;
	private JRadioButton export_contentQTRadio;
	private JRadioButton export_contentAVIRadio;
	private JCheckBox export_compressCheckBox;
	private JLabel export_compressFileLabel;
	private JTextField export_compressFileTextField;
	private JButton export_compressChangeButton;
	private JLabel export_compressFormatLabel;
	private JComboBox export_compressFormatCombo;
	private JLabel export_compressCodecLabel;
	private JComboBox export_compressCodecCombo;
	/**
	 * The same bean the other panels receive; all listeners here push their values into it.
	 */
	private ParametersBean parametersBean;
	
	/**
	 * initialize runs last, after the bean is set, because the combo getters read from the bean's
	 * CodecManager.
	 */
	protected ExportPanel(ParametersBean parameters) {
		super(new GridBagLayout());
		parametersBean = parameters;
		initialize();
	}


	/**
	 * Rows from top to bottom: export file, compress check box, content type radios, compressed
	 * file, codec, format.
	 */
	private void initialize() {
	
		// The arguments are gridx, gridy, gridwidth, gridheight, weightx, weighty, anchor, fill,
		// insets, ipadx and ipady; only the text fields and combos take a fill.
		GridBagConstraints gridBagConstraintsFileValueLabel = new GridBagConstraints(0, 0, 2, 1, 0.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 15, 0, 0), 0, 0);
		GridBagConstraints gridBagConstraintsFileValueTextField = new GridBagConstraints(2, 0, 2, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 0, 10), 0, 0);
		GridBagConstraints gridBagConstraintsChangeButton = new GridBagConstraints(4, 0, 1, 1, 0.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(10, 0, 0, 15), 0, 0);
		
		GridBagConstraints gridBagConstraintsCompressCheckBox = new GridBagConstraints(0, 1, 2, 1, 0.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 0);

		// The content row gets half the vertical weight of the other rows, so it takes a smaller
		// share of any extra height.
		GridBagConstraints gridBagConstraintsContentLabel = new GridBagConstraints(0, 2, 2, 1, 0.0, 0.5, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 20, 0, 0), 0, 0);
		GridBagConstraints gridBagConstraintsContentQTRadio = new GridBagConstraints(2, 2, 1, 1, 0.0, 0.5, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 0, 0);
		GridBagConstraints gridBagConstraintsContentAVIRadio = new GridBagConstraints(3, 2, 1, 1, 0.0, 0.5, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 0, 0);
		
		GridBagConstraints gridBagConstraintsCompressFileLabel = new GridBagConstraints(0, 3, 1, 1, 0.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 20, 0, 0), 0, 0);
		GridBagConstraints gridBagConstraintsCompressFileTextField = new GridBagConstraints(1, 3, 3, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 10, 0, 10), 0, 0);
		// This button starts at column 4 and spans two columns, one more than the export Select
		// button in row 0.
		GridBagConstraints gridBagConstraintsCompressChangeButton = new GridBagConstraints(4, 3, 2, 1, 0.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 15), 0, 0);
		
		GridBagConstraints gridBagConstraintsCompressCodecLabel = new GridBagConstraints(0, 4, 2, 1, 0.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 20, 0, 0), 0, 0);
		GridBagConstraints gridBagConstraintsCompressCodecCombo = new GridBagConstraints(1, 4, 3, 1, 0.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 15, 0, 10), 0, 0);

		GridBagConstraints gridBagConstraintsCompressFormatLabel = new GridBagConstraints(0, 5, 1, 1, 0.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 20, 10, 0), 0, 0);		
		GridBagConstraints gridBagConstraintsCompressFormatCombo = new GridBagConstraints(1, 5, 3, 1, 0.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 15, 10, 10), 0, 0);

		add(getFileLabel(), gridBagConstraintsFileValueLabel);
		add(getFileValueTextField(), gridBagConstraintsFileValueTextField);
		add(getChangeButton(), gridBagConstraintsChangeButton);

		// Called for its side effect of creating both radio buttons and joining them in one group;
		// the group is not added to the panel because a ButtonGroup is not a component.
		getContentButtonGroup();
		add(getCompressCheckBox(), gridBagConstraintsCompressCheckBox);
		add(getContentLabel(), gridBagConstraintsContentLabel);
        add(getContentQTRadio(), gridBagConstraintsContentQTRadio);
        add(getContentAVIRadio(), gridBagConstraintsContentAVIRadio);

		add(getCompressFileLabel(), gridBagConstraintsCompressFileLabel);
		add(getCompressFileTextField(), gridBagConstraintsCompressFileTextField);
		add(getCompressChangeButton(), gridBagConstraintsCompressChangeButton);

		add(getCompressCodecLabel(), gridBagConstraintsCompressCodecLabel);
		// Must come before getCompressFormatCombo below, which reads export_compressCodecCombo's
		// selected item when it is first built.
		add(getCompressCodecCombo(), gridBagConstraintsCompressCodecCombo);
		add(getCompressFormatLabel(), gridBagConstraintsCompressFormatLabel);
		add(getCompressFormatCombo(), gridBagConstraintsCompressFormatCombo);

	}

	protected JComboBox getCompressFormatCombo() {
		if (export_compressFormatCombo == null) {
			// The items come from whatever chain the codec combo has selected at build time: the
			// chain's formats, or "Default" or "None" placeholders. Selecting another codec later
			// does not rebuild this list here.
			export_compressFormatCombo = new JComboBox(parametersBean
					.getCodecManager().getFormatsForCodecChain(
                            export_compressCodecCombo
									.getSelectedItem()));
			export_compressFormatCombo.setPreferredSize(new java.awt.Dimension(70,20));
			// The bean receives the selected item itself, which may be a Format or one of the
			// placeholder strings.
			export_compressFormatCombo.addActionListener(new java.awt.event.ActionListener() {
						public void actionPerformed(java.awt.event.ActionEvent e) {
							parametersBean
									.setExportCompressedFormat(export_compressFormatCombo
											.getSelectedItem());
						}
					});
		}
		return export_compressFormatCombo;
	}

	protected JLabel getCompressFormatLabel() {
		if (export_compressFormatLabel == null) {
			export_compressFormatLabel = new JLabel("Format:");
		}
		return export_compressFormatLabel;
	}

	protected JComboBox getCompressCodecCombo() {
		if (export_compressCodecCombo == null) {
			// The items are the CodecChain objects themselves, and the combo shows them by their
			// toString name.
			export_compressCodecCombo = new JComboBox(parametersBean
					.getCodecManager().getCodecChains());
			export_compressCodecCombo.setPreferredSize(new java.awt.Dimension(70,20));
			// Passes both the codec index and the current format index, so the format combo must
			// already exist by the time the user picks a codec.
			export_compressCodecCombo.addActionListener(new java.awt.event.ActionListener() {
						public void actionPerformed(
								java.awt.event.ActionEvent e) {
							parametersBean
									.setExportCompressedCodecChain(
                                            export_compressCodecCombo
											.getSelectedIndex(),
                                            export_compressFormatCombo
													.getSelectedIndex());
						}
					});

		}
		return export_compressCodecCombo;
	}

	protected JLabel getCompressCodecLabel() {
		if (export_compressCodecLabel == null) {
			export_compressCodecLabel = new JLabel("Codec:");
		}
		return export_compressCodecLabel;
	}

	protected JLabel getCompressFileLabel() {
		if (export_compressFileLabel == null) {
			export_compressFileLabel = new JLabel("File:");
		}
		return export_compressFileLabel;
	}

	protected JTextField getCompressFileTextField() {
		if (export_compressFileTextField == null) {
			export_compressFileTextField = new JTextField("");
			// A caret listener fires on every caret move, including the setText from the Select
			// button, so the bean always holds the field's current text.
			export_compressFileTextField.addCaretListener(new javax.swing.event.CaretListener() {
						public void caretUpdate(javax.swing.event.CaretEvent e) {
							parametersBean
									.setExportCompressedFile(export_compressFileTextField
											.getText());
						}
					});

		}
		return export_compressFileTextField;
	}

	protected JButton getCompressChangeButton() {
		if (export_compressChangeButton == null) {
			export_compressChangeButton = new JButton("Select");
			export_compressChangeButton.setPreferredSize(new java.awt.Dimension(70,23));
			export_compressChangeButton.addActionListener(new java.awt.event.ActionListener() {
						public void actionPerformed(
								java.awt.event.ActionEvent e) {
							// Both Select buttons use the bean's shared file chooser; the rescan
							// picks up files written since the chooser was last opened.
							JFileChooser c = parametersBean.getFileChooser();
							c.rescanCurrentDirectory();
							// Cancel, close or error returns without changing the field.
							int rval = c.showSaveDialog(null);
							if (rval != JFileChooser.APPROVE_OPTION) {
								return;
							}
							File f = c.getSelectedFile();
							// Writing the path into the field is enough, because the field's caret
							// listener then copies it into the bean.
							export_compressFileTextField.setText(f.getPath());
						}
					});

		}
		return export_compressChangeButton;
	}

	protected JCheckBox getCompressCheckBox() {
		if (export_compressCheckBox == null) {
			export_compressCheckBox = new JCheckBox("Compress");
			// Selected before the listener is attached, so this default is not pushed to the bean
			// here.
			export_compressCheckBox.setSelected(true);
			// A ChangeListener fires on press and rollover as well as on selection, so the same
			// value can be written several times.
			export_compressCheckBox.addChangeListener(new javax.swing.event.ChangeListener() {
						public void stateChanged(javax.swing.event.ChangeEvent e) {
							parametersBean
									.setExportCompressed(export_compressCheckBox
											.isSelected());
						}
					});
		}
		return export_compressCheckBox;
	}

	protected ButtonGroup getContentButtonGroup() {
		if (export_contentButtonGroup == null) {
			export_contentButtonGroup = new ButtonGroup();
			export_contentButtonGroup.add(getContentQTRadio());
            export_contentButtonGroup.add(getContentAVIRadio());
		}
		return export_contentButtonGroup;
	}

    protected JRadioButton getContentAVIRadio() {
        if (export_contentAVIRadio == null) {
            export_contentAVIRadio = new JRadioButton("AVI");
            // In the same group as the Quicktime radio, this button stores 2 when selected and 1
            // otherwise, so a change on either button leaves the bean with the same value.
            export_contentAVIRadio.addChangeListener(new javax.swing.event.ChangeListener() {
                public void stateChanged(javax.swing.event.ChangeEvent e) {
                    // 2 = AVI, 1 = Quicktime
                    parametersBean.setExportContent(export_contentAVIRadio.isSelected()?2:1);
                }
            });
        }
        return export_contentAVIRadio;
    }

	protected JRadioButton getContentQTRadio() {
		if (export_contentQTRadio == null) {
			export_contentQTRadio = new JRadioButton("Quicktime");
			// As with the compress box, this default is set before the listener exists, so the
			// bean is not told of it here.
			export_contentQTRadio.setSelected(true);
			export_contentQTRadio.addChangeListener(new javax.swing.event.ChangeListener() {
						public void stateChanged(javax.swing.event.ChangeEvent e) {
							// The mirror of the AVI listener: 1 when Quicktime is selected, 2
							// otherwise.
							parametersBean.setExportContent(export_contentQTRadio.isSelected()?1:2);
						}
					});
		}
		return export_contentQTRadio;
	}

	protected JLabel getContentLabel() {
		if (export_contentLabel == null) {
			export_contentLabel = new JLabel("Content Type:");
		}
		return export_contentLabel;
	}

	protected JLabel getFileLabel() {
		if (export_fileLabel == null) {
			export_fileLabel = new JLabel("Export file:");
		}
		return export_fileLabel;
	}

	protected JTextField getFileValueTextField() {
		if (export_fileTextField == null) {
			export_fileTextField = new JTextField("");
			export_fileTextField.setPreferredSize(new java.awt.Dimension(70,20));
			// Each caret move copies the full text into the bean's export file, the same way the
			// compressed file field does.
			export_fileTextField.addCaretListener(new javax.swing.event.CaretListener() {
						public void caretUpdate(javax.swing.event.CaretEvent e) {
							parametersBean.setExportFile(export_fileTextField.getText());
						}
					});

		}
		return export_fileTextField;
	}

	protected JButton getChangeButton() {
		if (export_changeButton == null) {
			export_changeButton = new JButton("Select");
			export_changeButton.setPreferredSize(new java.awt.Dimension(70,23));
			export_changeButton.addActionListener(new java.awt.event.ActionListener() {
						public void actionPerformed(java.awt.event.ActionEvent e) {
							JFileChooser c = parametersBean.getFileChooser();
							c.rescanCurrentDirectory();
							int rval = c.showSaveDialog(null);
							if (rval != JFileChooser.APPROVE_OPTION) {
							    return;
							}
							File f = c.getSelectedFile();
                            export_fileTextField.setText(f.getPath());
						}
					});

		}
		return export_changeButton;
	}
	
}
