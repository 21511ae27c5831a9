package com.ibm.uk.greenock.ayudame.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.uk.greenock.ayudame.app.CompileTimeConstants;
import com.ibm.uk.greenock.ayudame.app.Preferences;
import com.ibm.uk.greenock.ayudame.app.TransientAppData;
import com.ibm.uk.greenock.ayudame.display.DisplayPane;
import com.ibm.uk.greenock.ayudame.input.KeyInputListener;
import com.ibm.uk.greenock.ayudame.lib.Proxy;
import com.ibm.uk.greenock.ayudame.monitoring.PacketMonitor;
import com.ibm.uk.greenock.ayudame.protocol.forthv1.ForthPacket;
import com.ibm.uk.greenock.ayudame.protocol.forthv1.ForthScreenUpdate;
import com.ibm.uk.greenock.ayudame.recorder.EventPlayer;
import com.ibm.uk.greenock.ayudame.recorder.EventRecorder;
import com.ibm.uk.greenock.ayudame.recorder.ReaderThread;
import com.ibm.uk.greenock.ayudame.recorder.RecorderPacket;

import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import forthv1target.Forthv1Target;

/**
 * The old console connected to the forthv1 target stand-in through its relay step, as
 * MainWindow starts it with host, port and connection code.
 */
public class OldConsoleSessionTest {

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	private static Forthv1Target target;
	private static File targetFolder;
	private static File transferDir;
	private static JFrame frame;
	private static RemoteViewPanel panel;

	private static void await(String what, Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 150; i++) {
			if (condition.call()) {
				return;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("timed out waiting for " + what);
	}

	@BeforeClass
	public static void connect() throws Exception {
		targetFolder = tmp.newFolder("target");
		Files.write(new File(targetFolder, "notes.txt").toPath(), "kept on the target".getBytes());
		transferDir = tmp.newFolder("console");
		Preferences.INSTANCE.setFileTransferDir(transferDir.getPath());
		target = new Forthv1Target(targetFolder, "C7");
		TransientAppData.INSTANCE.setTargetHostname("127.0.0.1");
		TransientAppData.INSTANCE.setTargetPort(target.start(0));
		TransientAppData.INSTANCE.setConnCode("C7");
		SwingUtilities.invokeAndWait(() -> {
			frame = new JFrame();
			panel = new RemoteViewPanel(frame);
			frame.getContentPane().add(panel);
		});
		panel.doConnect("127.0.0.1");
		await("the target's screen", () -> panel.isConnected() && panel.getRemoteDisplay().getResX() == 800);
	}

	@AfterClass
	public static void disconnect() throws Exception {
		if (panel != null) {
			panel.disconnect();
		}
		if (frame != null) {
			SwingUtilities.invokeAndWait(() -> frame.dispose());
		}
		if (target != null) {
			target.stop();
		}
	}

	@Test
	public void showsTheTargetScreenAfterTheRelayStep() {
		assertEquals(800, panel.getRemoteDisplay().getResX());
		assertEquals(600, panel.getRemoteDisplay().getResY());
		assertEquals(8, panel.getRemoteDisplay().getDepth());
	}

	@Test
	public void blockUpdateRedrawsEveryBlockUpToTheImageEdge() throws Exception {
		final DisplayPane[] pane = new DisplayPane[1];
		final JFrame window = new JFrame();
		SwingUtilities.invokeAndWait(() -> {
			pane[0] = new DisplayPane(new RemoteViewPanel(window));
			window.getContentPane().add(pane[0]);
			window.pack();
		});
		ByteArrayOutputStream black = new ByteArrayOutputStream();
		black.write(new byte[40 * 40]);
		pane[0].update(new ForthScreenUpdate(8, 40, 40, 1, 1, black));
		byte[] blocks = new byte[2 * 1026];
		Arrays.fill(blocks, (byte) 0xFF);
		blocks[0] = blocks[1] = 0;
		blocks[1026] = blocks[1027] = 1;
		ByteArrayOutputStream white = new ByteArrayOutputStream();
		white.write(blocks);
		pane[0].update(new ForthScreenUpdate(8, 40, 40, 3, 2, white));
		BufferedImage shown = new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB);
		SwingUtilities.invokeAndWait(() -> pane[0].paintComponent(shown.getGraphics()));
		window.dispose();
		assertEquals(0xFFFFFF, shown.getRGB(0, 0) & 0xFFFFFF);
		assertEquals(0xFFFFFF, shown.getRGB(39, 39) & 0xFFFFFF);
		assertEquals(0, shown.getRGB(39, 0) & 0xFFFFFF);
		assertEquals(0, shown.getRGB(0, 33) & 0xFFFFFF); // nothing wraps past the right edge
	}

	@Test
	public void spaceReachesTheTargetWhileTheQuickTextBoxIsOn() throws Exception {
		KeyInputListener keys = new KeyInputListener(panel.getController().getConnection(), panel);
		JPanel source = new JPanel();
		ByteArrayOutputStream seen = new ByteArrayOutputStream();
		PrintStream out = System.out;
		System.setOut(new PrintStream(seen, true));
		try {
			keys.enableInputBox(true);
			keys.keyPressed(new KeyEvent(source, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_SPACE, ' '));
			keys.enableInputBox(false);
			keys.keyPressed(new KeyEvent(source, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_X, 'x'));
			await("the x key at the target", () -> seen.toString().contains("key 120 typed:"));
		} finally {
			System.setOut(out);
		}
		assertTrue(seen.toString(), seen.toString().contains("key 120 typed:  x"));
	}

	@Test
	public void pulledFileArrivesInTheTransferFolder() throws Exception {
		ForthPacket ask = new ForthPacket();
		ask.setType(ForthPacket.PKT_ASK_FILE);
		panel.getController().getConnection().send(ask);
		final File pulled = new File(transferDir, "notes.txt");
		await("the pulled file", () -> pulled.length() == 18);
		assertEquals("kept on the target", new String(Files.readAllBytes(pulled.toPath())));
	}

	@Test
	public void risingRatesSetTheMinimumRateToo() throws Exception {
		PacketMonitor monitor = new PacketMonitor();
		// eleven packets each way fill the window once, so exactly one rate is measured
		for (int i = 0; i < 11; i++) {
			ForthPacket packet = new ForthPacket();
			packet.setType(ForthPacket.PKT_SCREEN);
			monitor.logPacket(packet, true);
			monitor.logPacket(packet, false);
			Thread.sleep(3);
		}
		String dir = CompileTimeConstants.DEFAULT_PREFS_DIR;
		CompileTimeConstants.DEFAULT_PREFS_DIR = tmp.newFolder("monitor").getPath();
		try {
			monitor.dumpLog();
		} finally {
			CompileTimeConstants.DEFAULT_PREFS_DIR = dir;
		}
		List<String> log = Files.readAllLines(new File(tmp.getRoot(), "monitor/network_packets.log").toPath());
		for (String way : new String[] { "inbound", "outbound" }) {
			String min = log.stream().filter(l -> l.startsWith("Min " + way)).findFirst().get();
			String max = log.stream().filter(l -> l.startsWith("Max " + way)).findFirst().get();
			assertNotEquals(max, "0.0", max.substring(max.indexOf(": ") + 2));
			assertEquals(max.substring(max.indexOf(": ")), min.substring(min.indexOf(": ")));
		}
	}

	@Test
	public void relaySettingsWithAnEmptyProxyPortAreNotSaved() throws Exception {
		int relayPort = Preferences.INSTANCE.getRelayPort();
		boolean useProxy = Preferences.INSTANCE.isRelayUseProxy();
		Proxy proxy = Preferences.INSTANCE.getRelayProxy();
		Preferences.INSTANCE.setRelayUseProxy(false);
		final RelayConnectionSettingsDialog[] dialog = new RelayConnectionSettingsDialog[1];
		try {
			SwingUtilities.invokeAndWait(() -> {
				dialog[0] = new RelayConnectionSettingsDialog();
				dialog[0].setVisible(true);
				try {
					((JTextField) field("portNumberField").get(dialog[0])).setText("9000");
					((JCheckBox) field("proxyCheckBox").get(dialog[0])).setSelected(true);
					((JTextField) field("proxyServerField").get(dialog[0])).setText("proxyhost");
					((JTextField) field("proxyPortField").get(dialog[0])).setText("");
					((JButton) field("okButton").get(dialog[0])).doClick();
				} catch (ReflectiveOperationException e) {
					throw new AssertionError(e);
				}
			});
			assertTrue(dialog[0].isVisible());
			assertEquals(RelayConnectionSettingsDialog.CANCEL, dialog[0].getButtonHitted());
			assertFalse(Preferences.INSTANCE.isRelayUseProxy());
			assertEquals(relayPort, Preferences.INSTANCE.getRelayPort());
		} finally {
			SwingUtilities.invokeAndWait(() -> dialog[0].dispose());
			Preferences.INSTANCE.setRelayPort(Integer.toString(relayPort));
			Preferences.INSTANCE.setRelayUseProxy(useProxy);
			Preferences.INSTANCE.setRelayProxy(proxy);
		}
	}

	private static Field field(String name) throws NoSuchFieldException {
		Field field = RelayConnectionSettingsDialog.class.getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}

	@Test
	public void recordedSessionReadsBackAndLoadsInThePlayer() throws Exception {
		File recording = new File(tmp.getRoot(), "session.dat");
		EventRecorder recorder = EventRecorder.getInstance();
		recorder.startNewSession(3, recording.getPath());
		recorder.newScreenUpdate(panel.getFullScreen());
		ForthPacket chat = new ForthPacket();
		chat.setChatMessage("recorded");
		panel.getController().getConnection().send(chat);
		Thread.sleep(1500);
		recorder.endSession();

		ReaderThread reader = new ReaderThread(recording.getPath());
		assertEquals(System.getProperty("user.name"), reader.getUserName().trim());
		RecorderPacket first = reader.getEntry();
		assertEquals(RecorderPacket.TYPE_RECORDING_STARTED, first.getType());
		RecorderPacket screen = reader.getEntry();
		assertEquals(RecorderPacket.TYPE_SCREEN_UPDATE, screen.getType());
		assertTrue(new String(screen.getData(), 0, 20, "ISO-8859-1").startsWith("8a800a600a1a"));

		final EventPlayer[] player = new EventPlayer[1];
		SwingUtilities.invokeAndWait(() -> {
			player[0] = new EventPlayer(new JPanel(), false);
			player[0].loadFile(recording.getPath());
		});
		assertEquals(recording.getPath(), player[0].getOpenedFile());
		assertEquals(3, player[0].getReaderThread().getCompressionMode());
		player[0].getReaderThread().stopThread();
	}
}
