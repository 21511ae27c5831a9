package com.ibm.uk.greenock.ayudame.recorder.videoexport;

import static com.ibm.testing.Components.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.uk.greenock.ayudame.recorder.RecorderPacket;
import com.ibm.uk.greenock.ayudame.recorder.RecorderParameters;
import com.ibm.uk.greenock.ayudame.recorder.RecorderThread;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class VideoExporterTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Waits for a window on screen, other than the host, that holds a component of the type. */
	private static <T extends Component> T showing(Class<T> type, Window host) throws InterruptedException {
		for (int i = 0; i < 300; i++) {
			for (Window w : Window.getWindows()) {
				T found = w.isShowing() && w != host ? find(w, type) : null;
				if (found != null) {
					return found;
				}
			}
			Thread.sleep(100);
		}
		return null;
	}

	/** A recording of three full 8-bit screens of 64x48 at 0, 1 and 3 s, as the recorder writes them. */
	private File recording() throws Exception {
		File file = tmp.newFile("session.dat");
		RecorderThread writer = new RecorderThread(file.getPath(), RecorderParameters.COMPRESSION_MODE);
		long start = System.currentTimeMillis();
		writer.addEntry(new RecorderPacket(0, start, RecorderPacket.TYPE_RECORDING_STARTED, "user:0:a:a:a".getBytes()));
		for (int frame = 0; frame < 3; frame++) {
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			data.write("8a64a48a1a1a".getBytes());
			for (int i = 0; i < 64 * 48; i++) {
				data.write(i % 64 < 16 * (frame + 1) ? 0xE0 : 0x03);
			}
			writer.addEntry(new RecorderPacket(frame + 1, start + 1000 * (frame * 3 / 2), RecorderPacket.TYPE_SCREEN_UPDATE, data.toByteArray()));
		}
		writer.addEntry(new RecorderPacket(4, start + 3000, RecorderPacket.TYPE_RECORDING_ENDED, file.getPath().getBytes()));
		writer.stopThread(3);
		return file;
	}

	@Test
	public void exportsTheRecordingAsAQuickTimeMovieOfJpegFrames() throws Exception {
		File input = recording();
		File movie = new File(tmp.getRoot(), "session.mov");
		File frames = new File(tmp.getRoot(), "frames.zip");
		// the exporter draws each frame on its display pane, which needs a window on screen
		final JFrame host = new JFrame();
		final VideoExporter[] exporter = new VideoExporter[1];
		SwingUtilities.invokeAndWait(() -> {
			exporter[0] = new VideoExporter(host);
			host.pack();
			host.setVisible(true);
			Container pane = exporter[0].getMainContentPane();
			find(pane, InputPanel.class).getInputFileTextField().setText(input.getPath());
			find(pane, ExportPanel.class).getFileValueTextField().setText(movie.getPath());
		});
		// the frames file is chosen with the processing panel's Select button
		final ProcessPanel process = find(exporter[0].getMainContentPane(), ProcessPanel.class);
		SwingUtilities.invokeLater(() -> process.getSelectButton().doClick());
		final JFileChooser dialog = showing(JFileChooser.class, host);
		SwingUtilities.invokeAndWait(() -> {
			dialog.setSelectedFile(frames);
			dialog.approveSelection();
		});
		SwingUtilities.invokeAndWait(() -> {
			process.getFileTextField().setCaretPosition(0);
			find(exporter[0].getMainContentPane(), JButton.class, "GO!").doClick();
		});
		JOptionPane message;
		try {
			message = showing(JOptionPane.class, host);
		} finally {
			// also closes the exporter's closing message
			SwingUtilities.invokeAndWait(() -> {
				for (Window w : Window.getWindows()) {
					w.dispose();
				}
			});
		}
		assertEquals("Finished!", message.getMessage());
		String mov = new String(Files.readAllBytes(movie.toPath()), "ISO-8859-1");
		assertTrue(mov.contains("moov") && mov.contains("mdat"));
		assertTrue(mov.contains("jpeg"));
		assertEquals(frames.getPath(), process.getFileTextField().getText());
		// one JPEG per recorded screen, each starting at its recorded time (the sample table's
		// durations in the media's time scale)
		assertEquals(3, mov.split("\u00ff\u00d8\u00ff", -1).length - 1);
		ByteBuffer bytes = ByteBuffer.wrap(mov.getBytes("ISO-8859-1"));
		int timeScale = bytes.getInt(mov.indexOf("mdhd") + 16);
		int stts = mov.indexOf("stts") + 8;
		List<Long> starts = new ArrayList<Long>();
		long time = 0;
		for (int entry = 0; entry < bytes.getInt(stts); entry++) {
			for (int sample = 0; sample < bytes.getInt(stts + 4 + 8 * entry); sample++) {
				starts.add(time * 1000 / timeScale);
				time += bytes.getInt(stts + 8 + 8 * entry);
			}
		}
		assertEquals(List.of(0L, 1000L, 3000L), starts);
		// the first frame shows the first screen: red in its left quarter, blue right of that
		int first = mov.indexOf("\u00ff\u00d8\u00ff");
		BufferedImage frame = ImageIO.read(new ByteArrayInputStream(bytes.array(), first, bytes.capacity() - first));
		Color red = new Color(frame.getRGB(frame.getWidth() / 8, frame.getHeight() / 2));
		Color blue = new Color(frame.getRGB(frame.getWidth() * 3 / 8, frame.getHeight() / 2));
		assertTrue(red.getRed() > 200 && red.getBlue() < 50);
		assertTrue(blue.getBlue() > 200 && blue.getRed() < 50);
	}
}
