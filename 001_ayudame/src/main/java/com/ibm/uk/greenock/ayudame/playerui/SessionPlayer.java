package com.ibm.uk.greenock.ayudame.playerui;

import com.ibm.uk.greenock.ayudame.app.Messages;
import com.ibm.uk.greenock.ayudame.protocol.forthv2.ForthPacket;
import com.ibm.uk.greenock.ayudame.protocol.forthv2.ForthRecordingStart;
import com.ibm.uk.greenock.ayudame.protocol.forthv2.ForthScreenUpdate;

import java.awt.Container;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * Session Player class for Ayudame Viewer
 * 
 *
 */
public class SessionPlayer {
	private GUIComponents guiComponents;
	private ReaderThread readerThread;
	private PlayerThread playerThread;
	private String openedFile;
	private long length;
	private Container parent;
	private JFileChooser fc;
	
	/* playing status flags */
	private boolean stopped = true;
	private boolean paused = true;
	
	/**
	 * Default Constructor
	 */
	public SessionPlayer() {
		// The default constructor is for a standalone window, so closing the frame ends the whole
		// application.
		guiComponents = new GUIComponents(this);
		guiComponents.getMainFrame().setVisible(true);
		guiComponents.getMainFrame().setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
	}
	
	/**
	 * Constructor for applet
	 * 
	 * @param parentCont - parent container
	 * @param showFrame - true iff show full frame
	 */
	public SessionPlayer(Container parentCont, boolean showFrame) {
		parent = parentCont;
		
		guiComponents = new GUIComponents(this);
		// Closing the frame only disposes it, so an embedding container's process keeps running.
		guiComponents.getMainFrame().setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		
		if(showFrame)
			guiComponents.getMainFrame().setVisible(true);
		else {
			// Without its own frame the player's content pane goes into the parent under the
			// "Center" constraint, so the parent needs a layout that accepts it.
			parentCont.add(guiComponents.getMainContentPane(), "Center");
		}
	}
	
	/**
	 * @return Container - parent component container
	 */
	public Container getParent() {
		return parent;
	}
	
	/**
	 * @return - current reader thread
	 */
	public ReaderThread getReaderThread() {
		return readerThread;
	}
	
	/**
	 * Gets the name of current open file
	 * @return String - currently opened filename
	 */
	public String getOpenedFile() {
		return this.openedFile;
	}
	
	/**
	 * Shows FileDialog to prompt user for file to open
	 * 
	 * @param bRunAfterLoading indicates whether to start immediately
	 */
	public void openFile(boolean bRunAfterLoading) {
		// The chooser is created once and reused, so later dialogs open in the last directory
		// used.
		if(fc == null) {
			fc = new JFileChooser();
			fc.setCurrentDirectory(new File(System.getProperty("user.home")));
		}
		
		int retVal = fc.showOpenDialog(guiComponents.getMainFrame());
		// Cancelling or a dialog error leaves the current file and threads as they were.
		if(retVal != JFileChooser.APPROVE_OPTION)
			return;
		
		loadFile(fc.getSelectedFile().getPath());
		
		if(bRunAfterLoading)
			play();
	}
	
	/**
	 * Downloads a session from url into a temporary file and loads it
	 * 
	 * @param strURL URL to session
	 */
	public void loadFromURL (String strURL) {
		InputStream is = null;
		FileOutputStream fos = null;
		File file = null;
		
		try {
			URL url = new URL(strURL);
			URLConnection urlConn = url.openConnection();
			
			file = File.createTempFile("trcr_", ".trc");
			fos = new FileOutputStream(file);
			
			is = urlConn.getInputStream();
			
			byte[] buffer = new byte[512*1024];
			int readCount;
			// read returns -1 at end of stream; with a non-empty buffer it never returns 0.
			while((readCount = is.read(buffer)) > 0) {
				fos.write(buffer, 0, readCount);
			}
			
		} catch (MalformedURLException e) {
			// The URL was rejected before any temp file was created; a null file marks the
			// failure.
			file = null;
		} catch (IOException e) {
			// A partly downloaded file is deleted so a truncated session is never loaded.
			if(file != null) {
				file.delete();
				file = null;
			}
		} finally {
			// Both streams are closed before loadFile reads the file; close errors are ignored.
			try {
				if(is != null) is.close();
				if(fos != null) fos.close();
			} catch (IOException e) {}
		} 
		
		if(file == null) {
			JOptionPane.showMessageDialog(
					guiComponents.getMainFrame(), 
					Messages.getString("PlayerGUI.fetch.error"),
					Messages.getString("PlayerGUI.AppTitle"),
					JOptionPane.ERROR_MESSAGE);
			guiComponents.getMainFrame().dispose();
		} else {
			loadFile(file.toString());
		}
	}
	
	/**
	 * Loads a new file
	 * 
	 * @param fileName Filename of trace file
	 */
	public void loadFile(String fileName) {
		// Old threads are stopped first so two readers never feed the same display.
		if(readerThread != null) {
			readerThread.stopThread();
			readerThread = null;
		}
		
		if(playerThread != null) {
			playerThread.stopThread();
			playerThread = null;
		}
		
		openedFile = fileName;
		
		try {
			readerThread = new ReaderThread(fileName);
			readerThread.start();
			guiComponents.setPlayButtonStatus(true, false);
			guiComponents.setStopButtonStatus(true);
			guiComponents.getProgressBar().setEnabled(true);
			guiComponents.getProgressBar().setFocusable(true);
			
		} catch (IOException e) {
			JOptionPane.showMessageDialog(
					guiComponents.getMainFrame(), 
					"Unable to open the specified file!");
		}
	}
	
	/**
	 * Starts playing from beginning when stopped, otherwise toggles
	 * between pause and resume
	 */
	public void play() {
		if(stopped) { /* start playing from beginning */
			stopped = false;
			paused = false;
			/* if reached end of file by reading OR 
			 * manually stopped thus already end of file */
			if(readerThread == null ||
				readerThread.getNumberOfPacketsInBuffer() == 0){
				// Reload from the start when no reader exists or its buffer has drained.
				loadFile(openedFile);
			}
			// The reload failed, so go back to the stopped state.
			if(readerThread == null) {
				stopped = true;
				paused = true;
				return;
			}
			
			playerThread = new PlayerThread(this, readerThread);
			playerThread.play();
			playerThread.start();
			guiComponents.setPlayButtonStatus(true, false);
		} else { /* already playing, resume or pause */
			if(!paused) {
				pause();
			} else {
				resume();
			}
		}
	}
	
	/**
	 * Pauses playing
	 */
	public void pause() {
		if(playerThread != null) {
			paused = true;
			playerThread.pause();
			guiComponents.setPlayButtonStatus(true, true);
		}
	}
	
	/**
	 * Stops playing
	 */
	public void stop() {
		stopped = true;
		paused = true;
		if(playerThread != null) {
			// Both threads are dropped, so the next play() reloads the file from the beginning.
			readerThread.stopThread();
			playerThread.stopThread();
			readerThread = null;
			playerThread = null;
		}
		
		/* clear player & controls */
		guiComponents.getPlayerDisplayPane().clearScreen();
		guiComponents.setPlayButtonStatus(true, true);
		guiComponents.setCurrentPosition(0);
		guiComponents.updateTimeLabel(0L);
	}
	
	/**
	 * Resumes from pause
	 */
	public void resume() {
		if(playerThread != null) {
			paused = false;
			playerThread.resumePlay();
			guiComponents.setPlayButtonStatus(true, false);
		}
	}
	
	/**
	 * Executes fast-forward
	 */
	public void fastForward() {
		if(playerThread != null) {
			playerThread.fastForward();
		}	
	}
	
	/**
	 * Process new packet from the reader thread
	 * 
	 * @param fp New ForthPacket to be processed
	 */
	public void newPacket(ForthPacket fp) {
		// Null packets leave the position and time label unchanged.
		if(fp == null) return;
		
		switch(fp.getHeader().getType()) {
			case 0x300:
				processRecordingStart(fp);
				break;
			case 0x10B:
				processScreenPacket(fp);
				break;
			default:
				break;
		}
		
		// The timestamp is taken as milliseconds, as in updatePlayTimer, and the position as whole
		// seconds: 65400 ms gives 65. Packets of every type update it.
		long packetTime = fp.getHeader().getReserved1();
		guiComponents.setCurrentPosition((int)(packetTime / 1000));
		guiComponents.updateTimeLabel(packetTime);
	}
	
	/**
	 * Updates the timer status to specified timestamp
	 * 
	 * @param timestamp Specified timestamp in ms
	 */
	public void updatePlayTimer(long timestamp) {
		guiComponents.setCurrentPosition((int)(timestamp / 1000));
		guiComponents.updateTimeLabel(timestamp);
	}
	
	/**
	 * Processes the recording start packet
	 * 
	 * @param fp Packet to be processed 
	 */
	private void processRecordingStart(ForthPacket fp) {
		if(!(fp.getMessage() instanceof ForthRecordingStart))
			return;
			
		length = ((ForthRecordingStart) fp.getMessage()).getLength();
		// The length is narrowed to int for the progress bar.
		guiComponents.getProgressBar().setMaximum((int)(this.length));
	}
	
	/**
	 * Processes the screen packet
	 * 
	 * @param fp Packet to be processed
	 */
	private void processScreenPacket(ForthPacket fp) {
		if(!(fp.getMessage() instanceof ForthScreenUpdate))
			return;
			
		ForthScreenUpdate fsc = (ForthScreenUpdate)(fp.getMessage());
		guiComponents.updateScreen(fsc);
	}
	
	/**
	 * Configures player interface for applet view
	 */
	public void setAppletPlayerView() {
		guiComponents.getOpenButton().setVisible(false);
		guiComponents.hideOpenButtonSeparator();
		guiComponents.getToolbar().setFloatable(false);
		guiComponents.getAutoResizeButton().setVisible(false);
	}
	
	/**
	 * @return True if paused
	 */
	public boolean isPaused() {
		return paused;
	}

	/**
	 * @return True if stopped
	 */
	public boolean isStopped() {
		return stopped;
	}
}
