package com.ibm.uk.greenock.ayudame.playerui;

import static com.ibm.testing.Components.find;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import applethost.AppletHost;
import com.ibm.uk.greenock.ayudame.app.Launcher;
import com.ibm.uk.greenock.ayudame.app.ViewerLauncher;
import com.ibm.uk.greenock.ayudame.record.RecorderThreadTest;

import java.awt.Frame;
import java.awt.image.BufferedImage;
import java.io.File;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Each way of starting the player plays a recording: its picture reaches the display. */
public class PlayerStartTest {
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	private static File recording;

	@BeforeClass
	public static void recordSession() throws Exception {
		recording = tmp.newFile("session.trc");
		// the picture stays on screen from the first update until the last (then playback stops)
		RecorderThreadTest.record(recording, 1500, RecorderThreadTest.screen(64, 48), RecorderThreadTest.screen(64, 48));
	}

	@After
	public void closeWindows() {
		for (Frame frame : Frame.getFrames()) {
			frame.dispose();
		}
	}

	private static void assertRecordingPlays() throws InterruptedException {
		for (int i = 0; i < 250; i++) {
			for (Frame frame : Frame.getFrames()) {
				PlayerDisplayPane pane = frame.isShowing() ? find(frame, PlayerDisplayPane.class) : null;
				// the size is read once: the layout may still change it while the picture is drawn
				int w = pane == null ? 0 : pane.getWidth(), h = pane == null ? 0 : pane.getHeight();
				if (w > 0 && h > 0 && pane.getResX() == 64 && pane.getResY() == 48) {
					BufferedImage shown = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
					pane.paint(shown.getGraphics());
					// the resolution is set before the first picture is drawn: look again until it is
					if ((shown.getRGB(w / 2, h / 2) & 0xFFFFFF) == 0x2080C0) {
						return;
					}
				}
			}
			Thread.sleep(20);
		}
		fail("the recorded picture was not shown");
	}

	@Test
	public void viewerLauncherPlaysFile() throws Exception {
		ViewerLauncher.main(new String[] { "--file", recording.getPath() });
		assertRecordingPlays();
	}

	@Test
	public void launcherPlayerPlaysFile() throws Exception {
		Launcher.main(new String[] { "player", "--file", recording.getPath() });
		assertRecordingPlays();
	}

	@Test
	public void launcherPlayerPlaysRecordingUrl() throws Exception {
		Launcher.main(new String[] { "player", "--recordingurl", recording.toURI().toString() });
		assertRecordingPlays();
	}

	@Test
	public void recorderAppletPlaysUrlInAppletHost() throws Exception {
		AppletHost.main(new String[] { RecorderApplet.class.getName(), "url=" + recording.toURI() });
		assertRecordingPlays();
		RecorderApplet applet = null;
		for (Frame frame : Frame.getFrames()) {
			if (frame.isShowing() && find(frame, RecorderApplet.class) != null) {
				applet = find(frame, RecorderApplet.class);
			}
		}
		assertNotNull(applet);
		assertNotNull("the player is not in the applet", find(applet, PlayerDisplayPane.class));
	}
}
