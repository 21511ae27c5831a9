package com.ibm.uk.greenock.ayudame.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.uk.greenock.ayudame.gui.RemoteViewPanel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RecordingFormatTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static RecorderPacket packet(int id, int type, String data) {
		return new RecorderPacket(id, 1000L + id, type, data.getBytes());
	}

	@Test
	public void zippedRecordingHasHeaderEntriesCuesAndTrailerAndReadsBack() throws Exception {
		File file = tmp.newFile("session.dat");
		RecorderThread writer = new RecorderThread(file.getPath(), RecorderParameters.COMPRESSION_MODE);
		writer.addEntry(packet(0, RecorderPacket.TYPE_RECORDING_STARTED, "user:1000:a:a:a"));
		writer.addEntry(packet(1, RecorderPacket.TYPE_SCREEN_UPDATE, "8a2a1a1a1a0123"));
		writer.addEntry(packet(2, RecorderPacket.TYPE_NEW_CHAT_MESSAGE, "target:hello"));
		writer.addEntry(packet(3, RecorderPacket.TYPE_CUE_POINT, "user:Takeover:a:a:a"));
		writer.stopThread(7);

		byte[] bytes = Files.readAllBytes(file.toPath());
		String text = new String(bytes, "ISO-8859-1");
		// header: mark, compression mode, user name right-aligned to 30, start time
		assertTrue(text.startsWith(RecorderParameters.FILE_HEADER_MARK + "3%"));
		int zipStart = text.indexOf("PK");
		assertTrue(text.substring(0, zipStart).matches("%ay%3%[ \\S]{30}%\\d+%"));
		// trailer: end time, exit code and byte count, each right-aligned to 14
		assertTrue(text.matches("(?s).*%[ \\d]{14}%[ \\d]{14}%[ \\d]{14}%"));
		assertEquals("7", text.substring(text.length() - 30, text.length() - 16).trim());

		// the zip holds the volatile data, the static data and the cues, in that order
		ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(bytes, zipStart, bytes.length - zipStart));
		List<String> names = new ArrayList<String>();
		List<String> contents = new ArrayList<String>();
		for (ZipEntry e; (e = zip.getNextEntry()) != null;) {
			names.add(e.getName());
			contents.add(new String(zip.readAllBytes(), "ISO-8859-1"));
		}
		assertEquals(List.of("data", "static", "cues"), names);
		// screen updates and cues go to the data entry, the chat to the static one; each packet
		// is delimited and its fields are separated by the marker
		assertTrue(contents.get(0).contains("$$ayudame$$1%1001%0%14%8a2a1a1a1a0123$$ayudame$$"));
		assertTrue(contents.get(1).contains("$$ayudame$$2%1002%8%12%target:hello$$ayudame$$"));
		// a cue gives its time, then the data and static offsets
		assertTrue(contents.get(2).matches("1003:\\d+:\\d+\n"));

		ReaderThread reader = new ReaderThread(file.getPath());
		assertEquals(3, reader.getCompressionMode());
		assertEquals(7, reader.getFrames());
		List<Integer> types = new ArrayList<Integer>();
		for (RecorderPacket p; (p = reader.getEntry()) != null;) {
			types.add(p.getType());
			if (p.getType() == RecorderPacket.TYPE_SCREEN_UPDATE) {
				assertEquals("8a2a1a1a1a0123", new String(p.getData()));
			}
		}
		assertTrue(types.containsAll(List.of(RecorderPacket.TYPE_SCREEN_UPDATE, RecorderPacket.TYPE_NEW_CHAT_MESSAGE)));
	}

	@Test
	public void recordedUploadProgressAndBlockedInputPlayBack() throws Exception {
		final RemoteViewPanel[] panel = new RemoteViewPanel[1];
		// input switched on while the target blocks it, before the recording starts
		SwingUtilities.invokeAndWait(() -> {
			panel[0] = new RemoteViewPanel(new JFrame());
			panel[0].blockInput();
			panel[0].toggleInput();
		});
		File file = tmp.newFile("upload.dat");
		EventRecorder recorder = EventRecorder.getInstance();
		recorder.startNewSession(RecorderParameters.COMPRESSION_MODE, file.getPath());
		recorder.uploadFileStart(7, 1000, "notes.txt");
		recorder.uploadFileChunk(7, 300);
		recorder.uploadFileChunk(7, 300);
		recorder.endSession();

		final EventPlayer[] player = new EventPlayer[1];
		SwingUtilities.invokeAndWait(() -> player[0] = new EventPlayer(new JPanel(), false));
		ReaderThread reader = new ReaderThread(file.getPath());
		for (RecorderPacket p; (p = reader.getEntry()) != null;) {
			player[0].newPacket(p, false);
		}
		GUIComponents shown = shownBy(player[0]);
		FileTransferLabel upload = (FileTransferLabel) shown.getTransfers().get(shown.getTransfers().size() - 1);
		assertEquals(7, upload.getID());
		assertEquals(600, upload.getProgress());
		assertEquals(1, shown.getFlagInputStatus());
		shown.getMainFrame().dispose();
	}

	private static GUIComponents shownBy(EventPlayer player) throws Exception {
		Field field = EventPlayer.class.getDeclaredField("guiComponents");
		field.setAccessible(true);
		return (GUIComponents) field.get(player);
	}

	@Test
	public void refreshPassThatFailsStillWaitsBeforeTheNext() throws Exception {
		File file = tmp.newFile("waiting.dat");
		RecorderThread writer = new RecorderThread(file.getPath(), RecorderParameters.COMPRESSION_MODE);
		writer.addEntry(packet(0, RecorderPacket.TYPE_RECORDING_STARTED, "user:1000:a:a:a"));
		writer.stopThread(0);
		final EventPlayer[] player = new EventPlayer[1];
		SwingUtilities.invokeAndWait(() -> {
			player[0] = new EventPlayer(new JPanel(), false);
			player[0].loadFile(file.getPath());
		});
		final GUIComponents shown = shownBy(player[0]);
		ByteArrayOutputStream seen = new ByteArrayOutputStream();
		PrintStream err = System.err;
		System.setErr(new PrintStream(seen, true));
		try {
			// playing while no user in control is known: every refresh pass fails
			SwingUtilities.invokeAndWait(() -> {
				shown.setFlagUserInControl(null);
				shown.setFlagPlayingStatus(2);
			});
			Thread.sleep(1000);
		} finally {
			SwingUtilities.invokeAndWait(() -> shown.setFlagPlayingStatus(0));
			System.setErr(err);
		}
		player[0].getReaderThread().stopThread();
		shown.getMainFrame().dispose();
		int passes = seen.toString().split("NullPointerException", -1).length - 1;
		assertTrue(passes + " failed passes in a second", passes > 0 && passes <= 25);
	}

	@Test
	public void recordingUserWithBracketsIsTheUserInControl() throws Exception {
		File file = tmp.newFile("brackets.dat");
		String user = System.getProperty("user.name");
		System.setProperty("user.name", "ann (work)");
		try {
			RecorderThread writer = new RecorderThread(file.getPath(), RecorderParameters.COMPRESSION_MODE);
			writer.addEntry(packet(0, RecorderPacket.TYPE_RECORDING_STARTED, "ann (work):1000:a:a:a"));
			writer.stopThread(0);
		} finally {
			System.setProperty("user.name", user);
		}
		final EventPlayer[] player = new EventPlayer[1];
		SwingUtilities.invokeAndWait(() -> {
			player[0] = new EventPlayer(new JPanel(), false);
			player[0].loadFile(file.getPath());
		});
		final GUIComponents shown = shownBy(player[0]);
		// this console was granted control and its input is on
		player[0].newPacket(packet(1, RecorderPacket.TYPE_SESSION_CONTROL_GRANTED, "ann (work)"), false);
		player[0].newPacket(packet(2, RecorderPacket.TYPE_INPUT_STARTED, ""), false);
		SwingUtilities.invokeAndWait(() -> shown.setFlagPlayingStatus(2));
		Thread.sleep(300);
		String tip = shown.getInputButton().getToolTipText();
		SwingUtilities.invokeAndWait(() -> shown.setFlagPlayingStatus(0));
		player[0].getReaderThread().stopThread();
		shown.getMainFrame().dispose();
		assertEquals("Input Enabled", tip);
	}

	@Test(expected = java.io.IOException.class)
	public void fileWithoutTheHeaderIsRefused() throws Exception {
		File file = tmp.newFile("other.dat");
		Files.write(file.toPath(), "not a recording at all, just some text".getBytes());
		new ReaderThread(file.getPath());
	}
}
