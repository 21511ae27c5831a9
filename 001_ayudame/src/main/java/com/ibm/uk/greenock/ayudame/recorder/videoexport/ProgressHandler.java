/*
 * Shows export progress on the five bars of a ProgressPanel and passes screen updates, the export
 * size and the export thread on to that panel's PlayerDisplayPane. Loading and cleaning take
 * absolute values, while analysing, processing and exporting add deltas to counters kept here and
 * then push the total to the bar. The constructor resets all five counters and bars to zero.
 * cancel() only raises a flag; callers poll it through isCanceled(), as RGBImageSourceStream.read
 * does before producing each frame.
 */
package com.ibm.uk.greenock.ayudame.recorder.videoexport;

import com.ibm.uk.greenock.ayudame.protocol.forthv1.ForthScreenUpdate;
import com.ibm.uk.greenock.ayudame.recorder.PlayerDisplayPane;

/*
 * This class handles the progress bars in the video export progress panel.
 */
public class ProgressHandler {

	private ProgressPanel progressPanel;
	private PlayerDisplayPane displayPane;

	private int vLoading;
	private int vAnalysing;
	private int vProcessing;
	private int vExporting;
	private int vCleaning;
	/**
	 * Nothing in this class clears the flag, so once cancel() is called it stays set for this
	 * handler's lifetime.
	 */
	private boolean cancel = false;

	public ProgressHandler(ProgressPanel progressPanel) {
		this.progressPanel = progressPanel;
		this.displayPane = this.progressPanel.getDisplayPane();
		initialize();
	}

	private void initialize() {
		vCleaning = 0;

		vExporting = 0;

		vProcessing = 0;

		vAnalysing = 0;

		vLoading = 0;

		progressPanel.getLoadingBar().setValue(vLoading);
		progressPanel.getAnalysingBar().setValue(vAnalysing);
		progressPanel.getProcessingBar().setValue(vProcessing);
		progressPanel.getCompressingBar().setValue(vExporting);
		progressPanel.getCleaningBar().setValue(vCleaning);
	}// initialize

	public void setVideoExport(PicsExportThread ve) {
		displayPane.setVideoExport(ve);
	}

	/**
	 * Moves the analysing bar on by one from the bar's own current value and does not touch
	 * vAnalysing; a later incAnalysing sets the bar from the counter instead.
	 */
	public void newScreenUpdate(ForthScreenUpdate screenUpdate, long timeStamp) {
		displayPane.update(screenUpdate, timeStamp);
		progressPanel.getAnalysingBar().setValue(progressPanel.getAnalysingBar().getValue() + 1);
	}

	/**
	 * size[0] is the width and size[1] the height, matching the array that ProcessPanel stores.
	 */
	public void setVideoExportSize(int[] size) {
		displayPane.scale(size[0], size[1]);
		displayPane.repaint();
	}

	public void setLoading(int vLoading) {
		this.vLoading = vLoading;
		progressPanel.getLoadingBar().setValue(this.vLoading);
	}

	public void incAnalysing(int vAnalysing) {
		this.vAnalysing = this.vAnalysing + vAnalysing;
		progressPanel.getAnalysingBar().setValue(this.vAnalysing);
	}

	public void incProcessing(int vProcessing) {
		this.vProcessing = this.vProcessing + vProcessing;
		progressPanel.getProcessingBar().setValue(this.vProcessing);
	}

	public void incExporting(int vExporting) {
		this.vExporting = this.vExporting + vExporting;
		progressPanel.getCompressingBar().setValue(this.vExporting);
	}

	public void setCleaning(int vCleaning) {
		this.vCleaning = vCleaning;
		progressPanel.getCleaningBar().setValue(this.vCleaning);
	}

	public void cancel() {
		cancel = true;
	}

	public boolean isCanceled() {
		return cancel;
	}
}
