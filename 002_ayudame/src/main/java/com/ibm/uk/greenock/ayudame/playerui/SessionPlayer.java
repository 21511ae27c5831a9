package com.ibm.uk.greenock.ayudame.playerui;

import com.ibm.uk.greenock.ayudame.app.Messages;
import com.ibm.uk.greenock.ayudame.protocol.forthv2.ForthPacket;
import com.ibm.uk.greenock.ayudame.protocol.forthv2.ForthRecordingStart;
import com.ibm.uk.greenock.ayudame.protocol.forthv2.ForthScreenUpdate;

import java.awt.BorderLayout;
import java.awt.Container;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.WindowConstants;

/**
 * This class provides tthe controlling logic of the application. Coordinates the thread reading a trace file and the one
 * displaying it.
 *
 */
public class SessionPlayer {

	/** Keeps all the GUI components */
	private GUIComponents guiComponents;
	/** The thread reading a trace file */
	private ReaderThread readerThread;
	/** The thread playing back the trace file */
	private PlayerThread playerThread;
	/** The currently opened file */
	private String openedFile;
	/** The length of the trace file */
	private long length;
	/** A reference to the inserting container if given */
	private Container parent;
	/** The can file chooser */
	private JFileChooser fc;

	/** Flag indicating if player is playing or stopped */
	private boolean stopped = true;
	/** Flag idicating if player is playing or paused */
	private boolean paused = true;

	/**
	 * Gets the copyright text for this program. Used for extraction with applet deployment.
	 *
	 * @return a string containing the copyright text
	 */
	static String copyright() {
		return "\n\nCopyright IBM Corp. 2007,2009.\n\n";
	}

	/**
	 * Creates a new SessionPlayer with its own GUI.
	 */
	public SessionPlayer() {
		guiComponents = new GUIComponents(this);
		guiComponents.getMainFrame().setVisible(true);
		// This standalone player owns the process, so closing its window ends the application.
		guiComponents.getMainFrame().setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
	}

	/**
	 * Creates a new SessionPlayer with its own GUI or not (if visible flag set to false. If it is not visible, the end
	 * player view will be added into the parent container that was specified. If the visible flag is set to true then the
	 * second parameter is ignored.
	 *
	 * @param parent
	 *            - The parent container
	 * @param visible
	 *            - The visible flag. If this is true then this player is shown normally. If its false, then the parent
	 *            container will be filled in with the viewing window.
	 */
	public SessionPlayer(Container parent, boolean visible) {
		this.parent = parent;
		guiComponents = new GUIComponents(this);
		// An embedded player frame only disposes itself on close, so the host application keeps
		// running.
		guiComponents.getMainFrame().setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

		if (visible) {
			guiComponents.getMainFrame().setVisible(true);
		} else {
			// Only the content pane is moved into the parent; the frame itself stays hidden and is
			// never shown.
			parent.add(guiComponents.getMainContentPane(), BorderLayout.CENTER);
		}
	}

	/**
	 * @return the parent
	 */
	public Container getParent() {
		return parent;
	}

	/**
	 * Gets the reader thread.
	 *
	 * @return The reader thread
	 */
	public ReaderThread getReaderThread() {
		return readerThread;
	}

	/**
	 * Gets the currently opened trace file.
	 *
	 * @return the currently opened trace file
	 */
	public String getOpenedFile() {
		return openedFile;
	}

	/**
	 * Opens a trace file and starts playing it or just load it (as determined by the argument).
	 *
	 * @param playAfterLoad
	 *            If true, play will be called on the file immediately after loading
	 */
	public void openFile(boolean playAfterLoad) {
		// The chooser is created once and reused, so later dialogs open in the directory last
		// browsed.
		if (fc == null) {
			fc = new JFileChooser();
			fc.setCurrentDirectory(new File(System.getProperty("user.home")));
		}

		if (fc.showOpenDialog(guiComponents.getMainFrame()) == JFileChooser.APPROVE_OPTION) {
			// The file is loaded only when the user approves; a cancelled dialog leaves the
			// current file and threads as they were.
			loadFile(fc.getSelectedFile().getPath());

			if (playAfterLoad) {
				play();
			}
		}
	}

	/**
	 * Loads a file from a URL.
	 *
	 * @param url -
	 *            The URL to fetch the trace file to play back
	 */
	public void loadFromURL(String url) {
		URL codeBase = null;
		File temp = null;
		URLConnection conn = null;
		InputStream in = null;
		FileOutputStream out = null;

		try {
			codeBase = new URL(url);
			conn = codeBase.openConnection();

			// The download is spooled to a temporary file because loadFile and the reader thread
			// work on a local path.
			temp = File.createTempFile("trcr_", ".trc");
			out = new FileOutputStream(temp);
			in = conn.getInputStream();

			// Data is copied in 512 KB blocks until read returns zero or less, which marks the end
			// of the stream.
			byte[] data = new byte[512 * 1024];
			int size = 0;
			while ((size = in.read(data)) > 0) {
				out.write(data, 0, size);
			}
		} catch (MalformedURLException mue) {
			// A malformed URL fails before the temporary file is created, so there is nothing to
			// delete here.
			temp = null;
		} catch (IOException e) {
			// On a read or write failure the partly written file is removed and temp is cleared,
			// so the caller reports a fetch error.
			if (temp != null) {
				temp.delete();
				temp = null;
			}
		} finally {
			// Both streams are closed whether the copy worked or not; a failure while closing is
			// ignored and does not change the result.
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
			}
		}

		// A null temp means the fetch failed; the whole frame is disposed rather than left empty.
		if (temp == null) {
			// Fetch failed: report it and dispose of the frame
			JOptionPane.showMessageDialog(guiComponents.getMainFrame(), Messages.getString("PlayerGUI.fetch.error"),
					Messages.getString("PlayerGUI.AppTitle"), JOptionPane.ERROR_MESSAGE);
			guiComponents.getMainFrame().dispose();
			return;
		}

		loadFile(temp.toString());
	}

	/**
	 * Loads a trace file.
	 *
	 * @param fileSelected -
	 *            The trace file to play
	 */
	public void loadFile(String fileSelected) {
		// Any running reader and player are stopped first, so at most one pair of threads ever
		// works on a trace.
		if (readerThread != null) {
			readerThread.stopThread();
			readerThread = null;
		}

		if (playerThread != null) {
			playerThread.stopThread();
			playerThread = null;
			stopped = true;
			paused = true;
		}

		try {
			readerThread = new ReaderThread(fileSelected);
			readerThread.start();
			// Only a file that opened becomes the current one, so callers that check
			// getOpenedFile() do not play a file that failed to open.
			openedFile = fileSelected;
			// The buttons and progress bar are enabled only after the reader thread has started
			// without an IOException.
			guiComponents.setPlayButtonStatus(true, false);
			guiComponents.setStopButtonStatus(true);

			guiComponents.getProgressBar().setEnabled(true);
			guiComponents.getProgressBar().setFocusable(true);

		} catch (IOException io) {
			JOptionPane.showMessageDialog(guiComponents.getMainFrame(), "Unable to open the specified file!");
		}
	}

	/**
	 * Starts playing the currently opened file.
	 *
	 */
	public void play() {
		// One call toggles between three states: a stopped player starts, a playing one pauses,
		// and a paused one resumes.
		if (stopped) {
			stopped = false;
			paused = false;

			// The reader thread is stopped and cleared by stop(), or its buffer may already be
			// drained, so the file is loaded again before a new player is built on it.
			if (readerThread == null || readerThread.getNumberOfPacketsInBuffer() == 0) {
				loadFile(openedFile);
			}
			if (readerThread == null) {
				stopped = true;
				paused = true;
				return;
			}

			playerThread = new PlayerThread(this, readerThread);
			// play() is called before start() so the thread is in playing state from its first
			// loop.
			playerThread.play();

			playerThread.start();

			guiComponents.setPlayButtonStatus(true, false);
		} else if (!paused)
			pause();
		else
			resume();
	}

	/**
	 * Pauses the currently playing file and appropriately updates the GUI.
	 *
	 */
	public void pause() {
		// A pause before anything has played does nothing and leaves the paused flag untouched.
		if (playerThread != null) {
			paused = true;
			playerThread.pause();
			guiComponents.setPlayButtonStatus(true, true);
		}
	}

	/**
	 * Stops the currently playing file, releases associated resources. and appropriately updates the GUI.
	 *
	 */
	public void stop() {
		stopped = true;
		paused = true;
		// Both threads are cleared together only when a player exists; a reader loaded without
		// play keeps running.
		if (playerThread != null) {
			readerThread.stopThread();
			playerThread.stopThread();
			readerThread = null;
			playerThread = null;
		}

		guiComponents.getPlayerDisplayPane().clearScreen();
		guiComponents.setPlayButtonStatus(true, true);
		// The position and time label go back to zero so a later play starts its display from the
		// beginning.
		guiComponents.setCurrentPosition(0);
		guiComponents.updateTimeLabel(0);
	}

	/**
	 * Resumes playing the file.
	 *
	 */
	public void resume() {
		if (playerThread != null) {
			paused = false;
			playerThread.resumePlay();
			guiComponents.setPlayButtonStatus(true, false);
		}
	}

	/**
	 * Fast forwards playing the file.
	 *
	 */
	public void fastForward() {
		if (playerThread != null) {
			playerThread.fastForward();
		}
	}

	/**
	 * Processes a packet read from the trace file.
	 *
	 * @param readedPacket
	 *            The read forth packet
	 */
	public void newPacket(ForthPacket readedPacket) {
		// A null packet is skipped without moving the play position.
		if (readedPacket == null) {
			return;
		}

		// Only screen updates and recording starts change the display; every other packet type
		// only moves the play position.
		switch (readedPacket.getHeader().getType()) {
		case 267: // screen update
			processScreenPacket(readedPacket);
			break;

		case 768: // recording start
			processRecordingStart(readedPacket);
			break;

		default:
			break;
		}

		// update play position
		long millisecs = readedPacket.getHeader().getReserved1();
		guiComponents.setCurrentPosition((int) (millisecs / 1000));
		guiComponents.updateTimeLabel(millisecs);
	}

	/**
	 * Updates the play timer in the GUI to display the time of the current position in the playing file.
	 *
	 * @param offset
	 *            - The offset in milliseconds since the start of the file/record
	 */
	public void updatePlayTimer(long offset) {
		// update play time
		guiComponents.setCurrentPosition((int) (offset / 1000));
		guiComponents.updateTimeLabel(offset);
	}

	/**
	 * Process a recording start packet.
	 *
	 * @param readedPacket
	 *            The packet containing the recording start data
	 */
	private void processRecordingStart(ForthPacket readedPacket) {
		// A packet with this type but an unexpected message class is ignored.
		if (!(readedPacket.getMessage() instanceof ForthRecordingStart)) {
			return;
		}

		// The recording length sets the progress bar maximum, so it must be in the same
		// whole-second units as the position.
		length = (long) ((ForthRecordingStart) readedPacket.getMessage()).getLength();

		guiComponents.getProgressBar().setMaximum((int) length);
	}

	/**
	 * Processes the screen data packet and updates the GUI to display it.
	 *
	 * @param readedPacket -
	 *            The packet containing the screen data to display
	 */
	private void processScreenPacket(ForthPacket readedPacket) {
		if (!(readedPacket.getMessage() instanceof ForthScreenUpdate)) {
			return;
		}

		ForthScreenUpdate screenData = (ForthScreenUpdate) readedPacket.getMessage();
		guiComponents.updateScreen(screenData);
	}

	/**
	 * Adjusts the GUI for use inside an applet.
	 */
	public void setAppletPlayerView() {
		// In an applet the trace comes from a URL, so the open button, its separator, the floating
		// toolbar and auto-resize are hidden.
		guiComponents.getOpenButton().setVisible(false);
		guiComponents.hideOpenButtonSeparator();
		guiComponents.getToolbar().setFloatable(false);
		guiComponents.getAutoResizeButton().setVisible(false);
	}

	/**
	 * Gets the paused flag.
	 *
	 * @return true if the player is paused, false otherwise.
	 */
	public boolean isPaused() {
		return this.paused;
	}

	/**
	 * Gets the stopped flag.
	 *
	 * @return true if the player is stopped, false otherwise.
	 */
	public boolean isStopped() {
		return this.stopped;
	}
}
