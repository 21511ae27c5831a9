/*
 * A JMF pull-buffer data source that exposes one image stream, either JPEG or RGB depending on the
 * mode string. The stream does the work, while connect, start and the other lifecycle calls do
 * nothing here.
 */
package com.ibm.uk.greenock.ayudame.recorder.videoexport;

import javax.media.Time;
import javax.media.protocol.ContentDescriptor;
import javax.media.protocol.PullBufferDataSource;
import javax.media.protocol.PullBufferStream;

public class ImageDataSource extends PullBufferDataSource {

	private JPEGImageSourceStream [] jpegStreams;
	private RGBImageSourceStream rgbStreams[];
	private String mode;

	/**
	 * Mode is compared case-insensitively. Any value other than "jpeg" or "rgb" creates no stream,
	 * and getStreams then returns null.
	 */
	public ImageDataSource(ParametersBean params, String mode, ProgressHandler progressHandler, int frameRate) {
		if(mode.equalsIgnoreCase("jpeg")) {
			this.jpegStreams = new JPEGImageSourceStream[1];
			this.jpegStreams[0] = new JPEGImageSourceStream(params, progressHandler, frameRate);
		} else if(mode.equalsIgnoreCase("rgb")) {
			this.rgbStreams = new RGBImageSourceStream[1];
			this.rgbStreams[0] = new RGBImageSourceStream(params, progressHandler, frameRate);
		}
		this.mode = mode;
	}
	
	public String getContentType() {
		return ContentDescriptor.RAW;
	}

	public void connect() {}

	public void disconnect() {}

	public void start() {}

	public void stop() {}

	/**
	 * Only the array that matches the mode was filled; the other one stays null.
	 */
	public PullBufferStream[] getStreams() {
		if(mode.equalsIgnoreCase("jpeg"))
			return this.jpegStreams;
		else
			return this.rgbStreams;
	}

	/**
	 * The number of frames is not known up front, so the length is reported as unknown.
	 */
	public Time getDuration() {
		return DURATION_UNKNOWN;
	}

	public Object [] getControls() {
		return null;
	}

	public Object getControl(String controlType) {
		return null;
	}
}
