package com.ibm.uk.greenock.ayudame.record;

import com.ibm.uk.greenock.ayudame.msglisteners.ScreenListener;
import com.ibm.uk.greenock.ayudame.protocol.forthv2.ForthPacket;
import com.ibm.uk.greenock.ayudame.protocol.forthv2.ForthScreenUpdate;

import java.io.IOException;

/**
 * Controls the recording of data received by the client.  Also
 * packages up screen updates and sends them to the recorder thread.
 */
public class SessionRecorder implements ScreenListener {

    /**
     * Controls storage of packets to record.
     */
    private RecorderThread recorderThread;

    /**
     * Is the client currently recording this session?
     */
    private boolean recording = false;

    /**
     * Name of the most recently started recording file.
     */
    private String fileName;
    
    /**
     * Never assigned in the shown code.
     */
    private String userInControl;

    /**
     * Create a new object that can record to a file.
     */
    public SessionRecorder() {
    }

    /**
     * Starts recording to the named file, attaching it to the existing
     * recorder thread if there is one.
     */
    public void startRecording(String name) {
    	
    	// This records the latest name asked for, even if opening that file then fails.
    	fileName = name;
    	
		// One thread serves every file; later names are attached to it instead of starting another
		// thread.
		if (recorderThread == null) {
			// start the recorder thread
		    try {
				recorderThread = new RecorderThread(name);
				recorderThread.start();
		    } catch (IOException ioe) {
				System.out.println("Error creating recorder: " + ioe);
			}	    
		} else {
			// Add another file to the recording thread
			try {
				recorderThread.addFile(name);
			} catch (IOException ioe) {
				System.out.println("Error creating recorder: " + ioe);
			}
		}

		// This stays true when addFile fails or ignores the name, as long as a thread exists.
		recording = (recorderThread != null);
    }

    
    /**
     * Ends a recording;
     */
    public void endRecording(String name) {
    	
    	if (!recording || recorderThread == null) {
    		return;
    	}
    	
    	// Remove file from recording thread
    	recorderThread.removeFile(name);
    	
    	// The thread reports recording while any file remains attached.
    	recording = recorderThread.isRecording();

    	if (!recording) {
    		// The thread is dropped but not stopped, and the next startRecording creates a new
    		// one.
    		recorderThread = null;
    	}
    }
    
    public boolean isRecording() {
    	return(recording);
    }

    /**
     * Builds a packet from a new screen update and adds it to the
     * current recorder thread.
     */
    public void newScreenUpdate(ForthScreenUpdate update) {

    	// Updates are dropped while nothing is recording, so recorderThread is non-null past this
    	// check.
    	if (update ==null || !recording) {
    		return;
    	}
    	
		recorderThread.addEntry(ForthPacket.packetFactory(update));
    }


    /**
     * Called when no longer viewing a screen.
     */
    public void disconnectedScreen() {
		// Has no effect either way; recording carries on after a disconnect.
		if (!recording) {
		    return;
		}
    }
    

    /**
     * Not used by the recorder.
     */
    public void activateView(byte view) {
	// swallow
    }


    /**
     * Treated the same as a disconnected screen.
     */
    public void disableView() {
	this.disconnectedScreen();
    }


}
