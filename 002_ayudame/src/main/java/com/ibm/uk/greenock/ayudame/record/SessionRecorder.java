/*
 * Feeds screen updates into a RecorderThread. The first startRecording creates and starts the
 * thread, and later calls add their file to that same thread. endRecording removes one file and
 * stops and drops the thread once none remain. The recording flag gates newScreenUpdate.
 */
package com.ibm.uk.greenock.ayudame.record;

import com.ibm.uk.greenock.ayudame.msglisteners.ScreenListener;
import com.ibm.uk.greenock.ayudame.protocol.forthv2.ForthPacket;
import com.ibm.uk.greenock.ayudame.protocol.forthv2.ForthScreenUpdate;

import java.io.IOException;

public class SessionRecorder implements ScreenListener {
	private RecorderThread recorderThread;
	private boolean recording = false;

	public SessionRecorder() {

	}

	public void startRecording(String outputFileName) {
		if (recorderThread == null) {
			try {
				recorderThread = new RecorderThread(outputFileName);
				recorderThread.start();
			} catch (IOException e) {
				System.out.println("Error creating recorder: " + e);
			}
		}
		else {
			try {
				recorderThread.addFile(outputFileName);
			} catch (IOException e) {
				System.out.println("Error creating recorder: " + e);
			}
		}
		
		// If the RecorderThread constructor threw, the thread stays null and recording stays
		// false; a failed addFile leaves the existing thread recording.
		recording = recorderThread != null;
	}

	public void endRecording(String outputFileName) {
		if (recording && recorderThread != null) {
			recorderThread.removeFile(outputFileName);
			
			// Once no files remain the thread is stopped and dropped, so the next startRecording
			// builds a new thread.
			recording = recorderThread.isRecording();
			if (!recording) {
				recorderThread.stopRecorder();
				recorderThread = null;
			}
		}
	}
	
	public boolean isRecording() {
		return recording;
	}
	
	public void newScreenUpdate(ForthScreenUpdate aScreen) {
		if (aScreen != null) {
			if (recording) {
				// Each update is wrapped in a new packet and queued; the thread writes it out
				// later.
				recorderThread.addEntry(ForthPacket.packetFactory(aScreen));
			}
		}
	}
	
	// Not currently supported:
	public void disconnectedScreen() {
		if (!recording)
			return;
	}

	// No functionality needed
	public void activateView(byte viewType) { }
	public void disableView() { disconnectedScreen(); }
}
