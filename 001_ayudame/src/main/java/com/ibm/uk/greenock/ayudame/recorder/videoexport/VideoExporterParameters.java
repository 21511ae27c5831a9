/*
 * Shared string constants for the application and toolbar titles.
 */
package com.ibm.uk.greenock.ayudame.recorder.videoexport;

public class VideoExporterParameters {
	
	public static final String APP_TITLE = "Video Exporter";
	public static final String TOOLBAR_TITLE = "Video Exporter";
	
}
