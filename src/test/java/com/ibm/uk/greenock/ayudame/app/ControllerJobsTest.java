package com.ibm.uk.greenock.ayudame.app;

import static com.ibm.testing.Components.find;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ibm.uk.greenock.ayudame.controlui.FileListModel;
import com.ibm.uk.greenock.ayudame.filetransfer.FileTransferItem;
import com.ibm.uk.greenock.ayudame.logging.AuditLogger;
import com.ibm.uk.greenock.ayudame.logging.ChatLogger;
import com.ibm.uk.greenock.ayudame.msglisteners.ChatListener;
import com.ibm.uk.greenock.ayudame.msglisteners.SystemInfoListener;
import com.ibm.uk.greenock.ayudame.playerui.ReaderThread;
import com.ibm.uk.greenock.ayudame.protocol.forthv2.ForthConnection;
import com.ibm.uk.greenock.ayudame.protocol.forthv2.ForthMouse;
import com.ibm.uk.greenock.ayudame.protocol.forthv2.ForthPacket;
import com.ibm.uk.greenock.ayudame.protocol.forthv2.ForthSatelliteControllerManager;
import com.ibm.uk.greenock.ayudame.protocol.forthv2.ForthSessionAccepted;
import com.ibm.uk.greenock.ayudame.protocol.forthv2.ForthSessionManager;
import com.ibm.uk.greenock.ayudame.protocol.forthv2.ForthSessionStart;
import com.ibm.uk.greenock.standin.forthv2.TargetStandIn;
import com.ibm.uk.greenock.standin.http.HttpReceiver;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.security.Permission;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Each session job of the controller (Launcher, SessionModel, ForthSessionManager) against the
 * forthv2 target stand-in: what the controller's window calls, what reaches the target, and
 * what comes back.
 */
public class ControllerJobsTest {

	private static File home;
	private static File files;
	private static File posts;
	private static TargetStandIn target;
	private static HttpReceiver receiver;
	private static SessionModel model;
	/** the target's lines before the test */
	private static int mark;

	@BeforeClass
	public static void startTargetAndReceiver() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		home = Files.createTempDirectory("controller").toFile();
		System.setProperty("user.home", home.getPath());
		files = new File(home, "target");
		posts = new File(home, "posts");
		new File(files, "docs").mkdirs();
		Files.write(new File(files, "a.txt").toPath(), "on the target".getBytes());
		// every policy; the target's user turns down the command prompt mode (2048)
		target = new TargetStandIn(0, files, 0xC3FFFFL, 2048);
		Thread t = new Thread() {
			public void run() {
				target.serve();
			}
		};
		t.setDaemon(true);
		t.start();
		receiver = new HttpReceiver(posts, 0);
	}

	@AfterClass
	public static void stop() throws Exception {
		if (target != null) {
			forth().closeConnection();
			target.close();
			receiver.close();
			closeWindows();
		}
	}

	/** A connected controller, started as from the command line. */
	@Before
	public void connected() throws Exception {
		mark = target.getArrived().size();
		if (model == SessionModel.INSTANCE && forth() != null && forth().isConnected()) {
			return;
		}
		closeWindows();
		Constructor<SessionModel> c = SessionModel.class.getDeclaredConstructor();
		c.setAccessible(true);
		SessionModel.INSTANCE = model = c.newInstance();
		Constructor<AuditLogger> a = AuditLogger.class.getDeclaredConstructor();
		a.setAccessible(true);
		AuditLogger.INSTANCE = a.newInstance();
		final String url = "http://127.0.0.1:" + receiver.getPort();
		Thread launcher = new Thread() {
			public void run() {
				Launcher.main(new String[] { "--host", "127.0.0.1", "--port", String.valueOf(target.getPort()), "--token", "T1",
						"--session", "active", "--auditurl", url + "/audit", "--uploadurl", url + "/upload" });
			}
		};
		launcher.setDaemon(true);
		launcher.start();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return forth() != null && forth().isConnected() && model.getDisplayBuffer().getResX() == TargetStandIn.WIDTH;
			}
		});
	}

	private static ForthSessionManager forth() {
		return (ForthSessionManager) field("forthSession");
	}

	private static Object field(String name) {
		try {
			Field f = SessionModel.class.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(model);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 150; i++) {
			try {
				if (condition.call()) {
					return;
				}
			} catch (NullPointerException e) {
				// not there yet
			}
			Thread.sleep(100);
		}
		throw new AssertionError("timed out");
	}

	/** Waits until the target reports each line, in this order, during the test. */
	private static void arrived(final String... lines) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				List<String> got = new ArrayList<String>(target.getArrived());
				int at = mark;
				for (String line : lines) {
					int i = got.subList(at, got.size()).indexOf(line);
					if (i < 0) {
						return false;
					}
					at += i + 1;
				}
				return true;
			}
		});
	}

	private static void mode(final int mode) throws Exception {
		model.requestSessionMode(mode);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return forth().getSessionData().getCurrentSessionMode() == ForthSessionManager.getForthSessionMode(mode);
			}
		});
	}

	private static void closeWindows() throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				for (Window w : Window.getWindows()) {
					w.dispose();
				}
			}
		});
	}

	/** Waits for a showing window that holds a component of the type. */
	private static <T extends Component> T showing(final Class<T> type) throws Exception {
		final List<T> found = new ArrayList<T>();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				for (Window w : Window.getWindows()) {
					T c = w.isShowing() ? find(w, type) : null;
					if (c != null) {
						found.add(c);
						return true;
					}
				}
				return false;
			}
		});
		return found.get(0);
	}

	/** Answers the next message box with the option given and returns its message. */
	private static Object answer(final Object option) throws Exception {
		final JOptionPane pane = showing(JOptionPane.class);
		waitingForAnswer();
		Object message = pane.getMessage();
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				pane.setValue(option);
			}
		});
		return message;
	}

	/**
	 * Waits until a modal dialog's thread waits in it for the answer: one closed before (it is
	 * showing already) never returns to the thread that opened it off the event thread.
	 */
	private static void waitingForAnswer() throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
					if (Arrays.toString(stack).matches("(?s).*WaitDispatchSupport\\.enter.*Dialog\\.show\\(.*")) {
						return true;
					}
				}
				return false;
			}
		});
	}

	private static void choose(final File file) throws Exception {
		final JFileChooser chooser = showing(JFileChooser.class);
		waitingForAnswer();
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				chooser.setSelectedFile(file);
				chooser.approveSelection();
			}
		});
	}

	private static void inThread(Runnable r) {
		Thread t = new Thread(r);
		t.setDaemon(true);
		t.start();
	}

	@Test
	public void screenInTrueAndLowColourAndMonitorChoice() throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return model.getDisplayBuffer().getResY() == TargetStandIn.HEIGHT;
			}
		});
		model.changeTrueColour(false);
		arrived("colour depth 8");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return model.getDisplayBuffer().getDepth() == 8;
			}
		});
		model.changeTrueColour(true);
		model.changeMonitorBeingCaptured(0);
		arrived("colour depth 24", "monitors chosen: mask 1");
	}

	@Test
	public void keyboardMouseAndLockKeys() throws Exception {
		mode(SessionModel.SESSION_MODE_ACTIVE);
		model.changeInputStatus(true);
		model.sendMousePress(10, 20, 4, false);
		model.sendMouseRelease(10, 20, 4);
		model.sendKeyPress(4, 81, 'q');
		forth().sendKeyboardStatus(true, false, true);
		arrived("mouse: x=10 y=20 buttons=4 action=1", "mouse: x=10 y=20 buttons=4 action=2", "key press: type=4 extended=81 char=q",
				"lock keys: caps=true num=true scroll=false");
		// while the target's user blocks the input (282), the controller sends none
		target.blockInput(true);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return Boolean.TRUE.equals(field("inputBlocked"));
			}
		});
		model.sendMouseMove(1, 2);
		target.blockInput(false);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return Boolean.FALSE.equals(field("inputBlocked"));
			}
		});
		model.sendMouseMove(3, 4);
		arrived("input blocked", "input unblocked", "mouse: x=3 y=4 buttons=0 action=3");
		assertTrue(!target.getArrived().contains("mouse: x=1 y=2 buttons=0 action=3"));
	}

	@Test
	public void keyCombinationsActionsAndQuickText() throws Exception {
		mode(SessionModel.SESSION_MODE_ACTIVE);
		model.sendCtrlAltDel();
		model.sendAltF4();
		model.sendLockWorkstation();
		model.sendInjectString("quick text");
		arrived("key combination: Ctrl-Alt-Del", "key combination: Alt-F4", "lock workstation", "quick text: quick text");
		// the quick text box, Enter: an empty group or name sends nothing, [ALTR] is the right Alt key
		model.changeInputStatus(true);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				model.displayTextInputBox("/*[]a[ALTR  b]");
				for (Window w : Window.getWindows()) {
					if (w instanceof JWindow && w.isShowing()) {
						find(w, JTextField.class).postActionEvent();
					}
				}
			}
		});
		arrived("key press: type=4 extended=97 char=a", "key release: type=4 extended=97 char=a", "key press: type=2 extended=41 char=\u0000",
				"key press: type=4 extended=98 char=b", "key release: type=4 extended=98 char=b", "key release: type=2 extended=41 char=\u0000");
	}

	@Test
	public void guidanceDrawAndClear() throws Exception {
		mode(SessionModel.SESSION_MODE_GUIDANCE);
		model.setDrawTool(true);
		model.sendMousePress(30, 40, 4, false);
		model.sendGuidanceClearInstructions();
		model.setDrawTool(false);
		arrived("guidance: action=3 x=30 y=40 button=0", "guidance: action=4 x=30 y=40 button=4",
				"guidance: action=9 x=0 y=0 button=0");
	}

	@Test
	public void modeChangeAcceptedAndRefused() throws Exception {
		mode(SessionModel.SESSION_MODE_MONITOR);
		model.requestSessionMode(SessionModel.SESSION_MODE_CMD_PROMPT);
		String expected = MessageFormat.format(Messages.getString("ReceiveThread.DlgMsgInfoChangeSessionRefused").replaceAll("'", "''"),
				new Object[] { SessionModel.getSessionModeLabel(SessionModel.SESSION_MODE_CMD_PROMPT) });
		assertEquals(expected, answer(Integer.valueOf(JOptionPane.OK_OPTION)));
		assertEquals(2, forth().getSessionData().getCurrentSessionMode());
	}

	@Test
	public void chatBothWaysAndAnEmptyLine() throws Exception {
		final List<String> replies = new ArrayList<String>();
		model.registerChatListener(new ChatListener() {
			public void newChatMessage(String name, String message) {
				replies.add(message);
			}

			public void newPrivateChatMessage(String name, String message) {
			}
		});
		model.sendChatMessage("hello target");
		arrived("chat from " + System.getProperty("user.name") + ": hello target");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return replies.contains("Read: hello target");
			}
		});
		// the chat panel's Send with nothing typed: shown as a blank line, sent empty
		final AbstractButton send = buttons((Container) field("chatPanel"), Messages.getString("ChatPanel.SendButtonLabel")).get(0);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				send.doClick();
			}
		});
		arrived("chat from " + System.getProperty("user.name") + ": ");
	}

	private static List<AbstractButton> buttons(Container c, String text) {
		List<AbstractButton> list = new ArrayList<AbstractButton>();
		for (Component child : c.getComponents()) {
			if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText())) {
				list.add((AbstractButton) child);
			} else if (child instanceof Container) {
				list.addAll(buttons((Container) child, text));
			}
		}
		return list;
	}

	@Test
	public void systemInformationOfThisMachine() throws Exception {
		final List<String> info = new ArrayList<String>();
		model.registerSysInfoListener(new SystemInfoListener() {
			public void newSysInfo(String text) {
				info.add(text);
			}
		});
		model.requestSysInfo();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !info.isEmpty();
			}
		});
		assertTrue(info.get(0), info.get(0).contains("Operating system: " + System.getProperty("os.name")));
	}

	@Test
	public void filesSentAndPulledDuringTheSession() throws Exception {
		mode(SessionModel.SESSION_MODE_ACTIVE);
		final File local = new File(home, "sent.bin");
		byte[] data = new byte[20000];
		new java.util.Random(3).nextBytes(data);
		Files.write(local.toPath(), data);
		model.getFileTransferModeManager().getFileTransferManager().sendFile(local, "");
		arrived("file received: " + new File(files, "sent.bin").getPath() + " (20000 bytes)");
		assertArrayEquals(data, Files.readAllBytes(new File(files, "sent.bin").toPath()));
		// Pull file: without a path the target gives the first file of its folder
		Preferences.INSTANCE.setFileTransferDir(new File(home, "IBM_FT").getPath());
		final File pulled = new File(Preferences.INSTANCE.getFileTransferDir(), "a.txt");
		model.sendFileRequest("");
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return pulled.length() == 13;
			}
		});
		assertEquals("on the target", new String(Files.readAllBytes(pulled.toPath())));
	}

	@Test
	public void fileTransferModeBrowsesMakesAndDeletes() throws Exception {
		mode(SessionModel.SESSION_MODE_FILE_TRANSFER);
		final FileListModel remote = model.getFileTransferModeManager().getRemoteFileListing();
		remote.setToVolumes();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return remote.getSize() == 1 && ((FileTransferItem) remote.getElementAt(0)).getItemPath().equals("/");
			}
		});
		remote.setToPath("/");
		remote.makeDir("made");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				for (int i = 0; i < remote.getSize(); i++) {
					if (((FileTransferItem) remote.getElementAt(i)).getItemPath().equals("/made")) {
						return true;
					}
				}
				return false;
			}
		});
		assertTrue(new File(files, "made").isDirectory());
		model.sendDeletePath("/made");
		arrived("delete /made: true");
		// a folder that cannot be opened: the code's own message, and an empty list
		remote.setToPath("/missing");
		assertEquals(Messages.getString("FileTransfer.ErrorOpen"), answer(Integer.valueOf(JOptionPane.OK_OPTION)));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return remote.getSize() == 0;
			}
		});
	}

	@Test
	public void clipboardSentAndPulled() throws Exception {
		mode(SessionModel.SESSION_MODE_ACTIVE);
		final java.awt.datatransfer.Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
		clipboard.setContents(new StringSelection("from the controller"), null);
		model.sendClipboardContents();
		arrived("clipboard set: from the controller");
		clipboard.setContents(new StringSelection("something else"), null);
		model.pullClipboardContents();
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return "from the controller".equals(clipboard.getData(DataFlavor.stringFlavor));
			}
		});
	}

	@Test
	public void privacyModeAnsweredAndAudited() throws Exception {
		mode(SessionModel.SESSION_MODE_ACTIVE);
		for (final boolean on : new boolean[] { true, false }) {
			model.setPrivacyModeStatus(on);
			arrived("privacy mode " + (on ? "on" : "off"));
			// the request and the target's answer post the key of the new state
			waitFor(new Callable<Boolean>() {
				public Boolean call() throws Exception {
					String key = "&arg0=Audit.privacy.status." + (on ? "enabled" : "disabled");
					return posted("event_id=Audit.privacy.req" + key) && posted("event_id=Audit.privacy.status" + key);
				}
			});
		}
	}

	@Test
	public void aTicketUploadFailsUnlessRecordingAndChatBothArrive() throws Exception {
		model.sendChatMessage("for the ticket");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((ChatLogger) field("chatLogger")).getFullHistory().contains("for the ticket");
			}
		});
		model.setTicketId("42");
		model.setTicketType("incident");
		try {
			final Method upload = SessionModel.class.getDeclaredMethod("uploadRecording", String.class);
			upload.setAccessible(true);
			inThread(new Runnable() {
				public void run() {
					try {
						upload.invoke(model, new File(home, "missing.trc").getPath());
					} catch (Exception e) {
						throw new RuntimeException(e);
					}
				}
			});
			// the recording cannot be read, the chat history arrives: the upload failed
			assertEquals(Messages.getString("Error.Recording.Upload"), answer(Integer.valueOf(JOptionPane.OK_OPTION)));
			assertTrue(posted("for the ticket"));
		} finally {
			model.setTicketId(null);
			model.setTicketType(null);
		}
	}

	/** @return whether a post to the receiver holds the text */
	private static boolean posted(String text) throws Exception {
		File[] all = posts.listFiles();
		for (int i = 0; all != null && i < all.length; i++) {
			if (new String(Files.readAllBytes(all[i].toPath()), "ISO-8859-1").contains(text)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void screenshotWritesAJpeg() throws Exception {
		mode(SessionModel.SESSION_MODE_MONITOR);
		final File jpeg = new File(home, "shot.jpg");
		model.captureScreenShot();
		choose(jpeg);
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				BufferedImage image;
				try {
					image = ImageIO.read(jpeg);
				} catch (IOException e) {
					return false; // not fully written yet
				}
				return image != null && image.getWidth() == TargetStandIn.WIDTH;
			}
		});
	}

	@Test
	public void localRecordingIsTimedFromItsOwnStart() throws Exception {
		final File trc = new File(home, "local.trc");
		// the server recording (policy 2) began with the session, at least this long before
		Thread.sleep(1100);
		inThread(new Runnable() {
			public void run() {
				model.setLocalRecording(true);
			}
		});
		choose(trc);
		// the first screen, taken from the display, is written at once
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return trc.length() > 1000;
			}
		});
		model.setLocalRecording(false);
		// this file counts from its own start
		ReaderThread reader = new ReaderThread(trc.getPath());
		reader.start();
		assertEquals(768, reader.getNext().getHeader().getType());
		ForthPacket first = reader.getNext();
		assertEquals(267, first.getHeader().getType());
		assertTrue(String.valueOf(first.getHeader().getReserved1()), first.getHeader().getReserved1() < 1000);
		ForthPacket p = first;
		while (p.getHeader().getType() != 769) {
			p = reader.getNext();
		}
	}

	@Test
	public void collaborationJoinRequestGrantAndRevoke() throws Exception {
		final CollaborationManager collab = (CollaborationManager) field("collabManager");
		ForthConnection satellite = askToJoin(collab);
		answer(Integer.valueOf(JOptionPane.YES_OPTION));
		ForthSessionAccepted accepted = (ForthSessionAccepted) next(satellite, 259).getMessage();
		assertEquals(1L, accepted.getPolicies2());
		next(satellite, 309);
		// control requested and granted: the satellite's input then reaches the target
		satellite.send(ForthPacket.packetFactory(307));
		answer(Integer.valueOf(JOptionPane.YES_OPTION));
		next(satellite, 308);
		assertTrue(!collab.isInControl());
		ForthMouse mouse = new ForthMouse();
		mouse.setX(5);
		mouse.setY(6);
		mouse.setAction((byte) 3);
		satellite.send(ForthPacket.packetFactory(mouse));
		arrived("mouse: x=5 y=6 buttons=0 action=3");
		// revoked by the first controller (the panel's Revoke control)
		collab.setMasterInControl((ForthSatelliteControllerManager) collab.getUsers().get(0));
		next(satellite, 309);
		assertTrue(collab.isInControl());
		// the second controller leaves: no one is left in the participants list
		satellite.disconnect();
		final JList participants = find(collab.getCollabDialog(), JList.class);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return collab.getConsoleNumber() == 0 && participants.getModel().getSize() == 0;
			}
		});
		collab.endCollaboration();
	}

	@Test
	public void collaborationJoinPromptClosedRefusesTheParticipant() throws Exception {
		CollaborationManager collab = (CollaborationManager) field("collabManager");
		ForthConnection satellite = askToJoin(collab);
		// the first controller's user closes the prompt without an answer: no consent, no join
		answer(Integer.valueOf(JOptionPane.CLOSED_OPTION));
		assertEquals(260, satellite.recv().getHeader().getType());
		assertEquals(0, collab.getConsoleNumber());
		satellite.disconnect();
		collab.endCollaboration();
	}

	/** A second controller asks to join the first one's listener (8787 or the next free port, once bound). */
	private static ForthConnection askToJoin(final CollaborationManager collab) throws Exception {
		collab.activateCollaboration();
		final Field listener = CollaborationManager.class.getDeclaredField("listenerSocket");
		listener.setAccessible(true);
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				ServerSocket s = (ServerSocket) listener.get(collab);
				return s != null && !s.isClosed();
			}
		});
		ForthConnection satellite = new ForthConnection();
		assertTrue(satellite.connect("127.0.0.1", collab.getPort()));
		ForthSessionStart start = new ForthSessionStart();
		start.setSessionToken("T1");
		start.setLoggedUser("second");
		start.setIpAddress("127.0.0.1");
		start.setMacAddress("");
		start.setOsId(0x10);
		satellite.send(ForthPacket.packetFactory(start));
		return satellite;
	}

	private static ForthPacket next(ForthConnection c, int type) {
		ForthPacket p;
		do {
			p = c.recv();
		} while (p != null && p.getHeader().getType() != type);
		assertNotNull(p);
		return p;
	}

	@Test
	public void rebootDuringCollaborationWaitsOnceThenTheControllerReconnects() throws Exception {
		((CollaborationManager) field("collabManager")).activateCollaboration();
		mode(SessionModel.SESSION_MODE_REBOOT);
		arrived("reboot: the session closes, the target is back at once");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return forth().isDisconnected();
			}
		});
		// the close (and the end of the collaboration) runs on the receiver thread
		List<Thread> waits = new ArrayList<Thread>();
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getName().equals("Forthv2 Packet Receiver Thread")) {
				t.join(5000);
			}
		}
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getName().equals("Reboot Thread")) {
				waits.add(t);
			}
		}
		assertEquals(1, waits.size());
		// the controller waits two minutes, then connects again in the first allowed mode (monitor)
		waits.get(0).join(150 * 1000);
		assertTrue(forth().isConnected());
		assertEquals(2, forth().getSessionData().getCurrentSessionMode());
	}

	@Test
	public void recordingAndChatUploadedOnCloseAuditPosted() throws Exception {
		assertTrue(posted("event_id=Audit.session.accept&"));
		model.sendChatMessage("for the record");
		arrived("chat from " + System.getProperty("user.name") + ": for the record");
		SecurityManager old = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(Permission perm) {
			}

			public void checkExit(int status) {
				throw new SecurityException("exit");
			}
		});
		try {
			inThread(new Runnable() {
				public void run() {
					model.connectedButtonAction();
				}
			});
			answer(Integer.valueOf(JOptionPane.YES_OPTION));
			waitFor(new Callable<Boolean>() {
				public Boolean call() throws Exception {
					return posted("name=\"recordingFile\"") && posted("event_id=Audit.session.end");
				}
			});
			assertTrue(posted("for+the+record"));
		} finally {
			System.setSecurityManager(old);
		}
	}
}
