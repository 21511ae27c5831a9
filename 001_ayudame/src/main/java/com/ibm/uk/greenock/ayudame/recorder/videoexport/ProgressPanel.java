/*
 * Builds the progress tab: a scroll pane holding a PlayerDisplayPane, five labelled progress bars
 * and a Cancel button, in a two-column GridBagLayout. ProgressHandler drives the bars and the
 * display pane through the getters. Each getter creates its component on the first call and
 * returns the same instance afterwards, so the handler and the layout share one set of components.
 * Cancel forwards to VideoExporter.cancelTranscoding.
 */
package com.ibm.uk.greenock.ayudame.recorder.videoexport;

import com.ibm.uk.greenock.ayudame.recorder.PlayerDisplayPane;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;

/*
 * This class is the components holder for the VideoExporter Progress tab
 */
public class ProgressPanel extends JPanel {
	private static final long serialVersionUID = -7700545739474571357L;

	private JLabel loadingLabel;
	private JLabel analyzingLabel;
	private JLabel processingLabel;
	private JLabel cleaningLabel;
	private JLabel compressingLabel;
	private JProgressBar loadingBar;
	private JProgressBar analysingBar;
	private JProgressBar processingBar;
	private JProgressBar cleaningBar;
	private JProgressBar compressingBar;
	private JButton cancelButton;

	private JScrollPane scrollPane;
	private PlayerDisplayPane displayPane;

	/**
	 * Receives the Cancel button's request.
	 */
	private VideoExporter videoExporter;

	/*
	 * Constructor
	 */
	protected ProgressPanel(ParametersBean parametersBean, VideoExporter videoExporter) {
		super(new GridBagLayout());
		this.videoExporter = videoExporter;
		initialize();
	}

	/*
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize() {

		// Labels sit in column 0 with x weight 1, and the bars sit in column 1 with x weight 15,
		// so spare width is split 1:15. For example, 160 extra pixels give 10 to the labels and
		// 150 to the bars. Rows run: scroll pane 0, loading 1, analysing 2, processing 3,
		// compressing 4, cleaning 6. Row 5 stays empty, a blank spacer panel fills row 7, and the
		// Cancel button is centred across both columns in row 8.
		GridBagConstraints gridBagConstraints_scrollPane = new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(15, 25, 0, 0), 0, 0);
		GridBagConstraints gridBagConstraints_loadingLabel = new GridBagConstraints(0, 1, 1, 1, 1, 1,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(15, 25, 0, 0), 0, 0);
		GridBagConstraints gridBagConstraints_analyzingLabel = new GridBagConstraints(0, 2, 1, 1, 1, 1,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(15, 25, 0, 0), 0, 0);
		GridBagConstraints gridBagConstraints_processingLabel = new GridBagConstraints(0, 3, 1, 1, 1, 1,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(15, 25, 0, 0), 0, 0);
		GridBagConstraints gridBagConstraints_compressingLabel = new GridBagConstraints(0, 4, 1, 1, 1, 1,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(15, 25, 0, 0), 0, 0);
		GridBagConstraints gridBagConstraints_cleaningLabel = new GridBagConstraints(0, 6, 1, 1, 1, 1,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(15, 25, 0, 0), 0, 0);
		// A y weight of 1, like every other cell, lets this empty panel take an equal share of
		// spare height between the bars and the button.
		GridBagConstraints gridBagConstraints_spacer = new GridBagConstraints(0, 7, 1, 1, 1, 1,

		GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(15, 25, 0, 0), 0, 0);

		GridBagConstraints gridBagConstraints_loadingBar = new GridBagConstraints(1, 1, 1, 1, 15, 1,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(15, 10, 0, 25), 0, 0);
		GridBagConstraints gridBagConstraints_analysingBar = new GridBagConstraints(1, 2, 1, 1, 15, 1,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(15, 10, 0, 25), 0, 0);
		GridBagConstraints gridBagConstraints_processingBar = new GridBagConstraints(1, 3, 1, 1, 15, 1,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(15, 10, 0, 25), 0, 0);
		GridBagConstraints gridBagConstraints_compressingBar = new GridBagConstraints(1, 4, 1, 1, 15, 1,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(15, 10, 0, 25), 0, 0);
		GridBagConstraints gridBagConstraints_cleaningBar = new GridBagConstraints(1, 6, 1, 1, 15, 1,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(15, 10, 0, 25), 0, 0);

		GridBagConstraints gridBagConstraints_cancelButton = new GridBagConstraints(0, 8, 2, 1, 1, 1,
				GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 15, 0), 0, 0);

		// The order of these calls differs from the row order; placement comes only from the
		// constraints.
		this.add(getScrollPane(), gridBagConstraints_scrollPane);
		this.add(getLoadingLabel(), gridBagConstraints_loadingLabel);
		this.add(getAnalyzingLabel(), gridBagConstraints_analyzingLabel);
		this.add(getProcessingLabel(), gridBagConstraints_processingLabel);
		this.add(getCleaningLabel(), gridBagConstraints_cleaningLabel);
		this.add(getCompressingLabel(), gridBagConstraints_compressingLabel);
		this.add(new JPanel(), gridBagConstraints_spacer);

		this.add(getLoadingBar(), gridBagConstraints_loadingBar);
		this.add(getAnalysingBar(), gridBagConstraints_analysingBar);
		this.add(getProcessingBar(), gridBagConstraints_processingBar);
		this.add(getCleaningBar(), gridBagConstraints_cleaningBar);
		this.add(getCompressingBar(), gridBagConstraints_compressingBar);

		this.add(getCancelButton(), gridBagConstraints_cancelButton);
	}

	/*
	 * This method initializes cancelButton
	 * 
	 * @return javax.swing.JButton
	 */
	protected JButton getCancelButton() {
		if (cancelButton == null) {
			cancelButton = new JButton("Cancel");
			cancelButton.setPreferredSize(new Dimension(70, 23));
			cancelButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Only forwards the request; this panel does not change its own components
					// when cancelling.
					videoExporter.cancelTranscoding();
				}
			});
		}
		return cancelButton;
	}

	/*
	 * This method initializes loadingBar
	 * 
	 * @return javax.swing.JProgressBar
	 */
	protected JProgressBar getLoadingBar() {
		if (loadingBar == null) {
			// Range 0-100 suits ProgressHandler.setLoading, which passes absolute values.
			loadingBar = new JProgressBar(0, 100);
			loadingBar.setStringPainted(true);
			loadingBar.setOpaque(true);
			loadingBar.setForeground(Color.BLUE);
		}
		return loadingBar;
	}

	/*
	 * This method initializes analysingBar
	 * 
	 * @return javax.swing.JProgressBar
	 */
	protected JProgressBar getAnalysingBar() {
		if (analysingBar == null) {
			// The maximum starts at 1. The bar's model clamps values above the maximum, so
			// incremental updates show a full bar after one step unless a caller sets a larger
			// maximum first.
			analysingBar = new JProgressBar(0, 1);
			analysingBar.setStringPainted(true);
			analysingBar.setOpaque(true);
			analysingBar.setForeground(Color.BLUE);
		}
		return analysingBar;
	}

	/*
	 * This method initializes processingBar
	 * 
	 * @return javax.swing.JProgressBar
	 */
	protected JProgressBar getProcessingBar() {
		if (processingBar == null) {
			processingBar = new JProgressBar(0, 1);
			processingBar.setStringPainted(true);
			processingBar.setOpaque(true);
			processingBar.setForeground(Color.BLUE);
		}
		return processingBar;
	}

	/*
	 * This method initializes cleaningBar
	 * 
	 * @return javax.swing.JProgressBar
	 */
	protected JProgressBar getCleaningBar() {
		if (cleaningBar == null) {
			// Range 0-100, written with absolute values by ProgressHandler.setCleaning.
			cleaningBar = new JProgressBar(0, 100);
			cleaningBar.setStringPainted(true);
			cleaningBar.setOpaque(true);
			cleaningBar.setForeground(Color.BLUE);
		}
		return cleaningBar;
	}

	/*
	 * This method initializes compressingBar
	 * 
	 * @return javax.swing.JProgressBar
	 */
	protected JProgressBar getCompressingBar() {
		if (compressingBar == null) {
			// Like the analysing bar, it starts with a maximum of 1; ProgressHandler.incExporting
			// writes to it.
			compressingBar = new JProgressBar(0, 1);
			compressingBar.setStringPainted(true);
			compressingBar.setOpaque(true);
			compressingBar.setForeground(Color.BLUE);
		}
		return compressingBar;
	}

	/*
	 * This method initializes loadingLabel
	 * 
	 * @return javax.swing.JLabel
	 */
	protected JLabel getLoadingLabel() {
		if (loadingLabel == null) {
			loadingLabel = new JLabel("Loading:");
		}
		return loadingLabel;
	}

	/*
	 * This method initializes analyzingLabel
	 * 
	 * @return javax.swing.JLabel
	 */
	protected JLabel getAnalyzingLabel() {
		if (analyzingLabel == null) {
			analyzingLabel = new JLabel("Analising:");
		}
		return analyzingLabel;
	}

	/*
	 * This method initializes processingLabel
	 * 
	 * @return javax.swing.JLabel
	 */
	protected JLabel getProcessingLabel() {
		if (processingLabel == null) {
			processingLabel = new JLabel("Processing:");
		}
		return processingLabel;
	}

	/*
	 * This method initializes cleaningLabel
	 * 
	 * @return javax.swing.JLabel
	 */
	protected JLabel getCleaningLabel() {
		if (cleaningLabel == null) {
			cleaningLabel = new JLabel("Cleaning:");
		}
		return cleaningLabel;
	}

	/*
	 * This method initializes compressingLabel
	 * 
	 * @return javax.swing.JLabel
	 */
	protected JLabel getCompressingLabel() {
		if (compressingLabel == null) {
			compressingLabel = new JLabel("Compressing:");
		}
		return compressingLabel;
	}

	/*
	 * This method initializes scrollPane
	 * 
	 * @return javax.swing.JScrollPane
	 */
	protected JScrollPane getScrollPane() {
		if (scrollPane == null) {
			// Starts hidden. GridBagLayout leaves out invisible components, so row 0 takes no
			// space until something makes the pane visible.
			scrollPane = new JScrollPane(getDisplayPane());
			scrollPane.setVisible(false);
		}
		return scrollPane;
	}

	/*
	 * This method initializes displayPane
	 * 
	 * @return PlayerDisplayPane
	 */
	protected PlayerDisplayPane getDisplayPane() {
		if (displayPane == null) {
			// This single instance is the one ProgressHandler takes in its constructor and later
			// updates and scales.
			displayPane = new PlayerDisplayPane();
		}
		return displayPane;
	}
}
