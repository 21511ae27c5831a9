/*
 * Stand-in for the target agent that the controller connects to with the forthv2 protocol
 * (the real agent is not available). It listens on the port it is given, takes the target's
 * side of the handshake (crypto challenge and response, DH exchange, MHA key, MARS) with the
 * project's own ForthConnection, answers the session start (257) with session accepted (259)
 * under a policy that allows every session mode, and sends full-screen updates (267) of a
 * picture that it draws. Each session message is handled in handle() and answer(): it
 * reports on standard output what arrived (keys, mouse, key combinations, quick text,
 * guidance, URL, lock), answers mode changes (refusing, 338, a mode its policy leaves out),
 * chat, system information (this machine's facts), privacy mode and the clipboard, and keeps
 * the files and folders of file transfer in the folder it is given (one volume, "/"). A change
 * to reboot mode closes the session; the target is back at once for the controller's
 * reconnection. A line "block" or "unblock" on its standard input blocks or unblocks the
 * target's keyboard and mouse (282/283), as the target's user does.
 * Screens go only in the modes that show the screen (monitor, guidance, active, restricted),
 * none in chat, file transfer and command prompt.
 *
 * Usage: TargetStandIn PORT [FOLDER [POLICIES [REFUSED]]]
 *   FOLDER: the target's files (default target-files); POLICIES: the policy bits
 *   (policies1) the session gets, e.g. 0xC3F7FF, default every bit the controller reads;
 *   REFUSED: the policy bits of the modes that the target's user turns down when the
 *   controller asks for them (e.g. 0x800, command prompt), default none.
 */
package com.ibm.uk.greenock.standin.forthv2;

import com.ibm.uk.greenock.ayudame.protocol.forthv2.FileAttributes;
import com.ibm.uk.greenock.ayudame.protocol.forthv2.ForthChangeRes;
import com.ibm.uk.greenock.ayudame.protocol.forthv2.ForthChatMessages;
import com.ibm.uk.greenock.ayudame.protocol.forthv2.ForthClipboard;
import com.ibm.uk.greenock.ayudame.protocol.forthv2.ForthConnection;
import com.ibm.uk.greenock.ayudame.protocol.forthv2.ForthConstants;
import com.ibm.uk.greenock.ayudame.protocol.forthv2.ForthFileAbort;
import com.ibm.uk.greenock.ayudame.protocol.forthv2.ForthFileAccepted;
import com.ibm.uk.greenock.ayudame.protocol.forthv2.ForthFileAsk;
import com.ibm.uk.greenock.ayudame.protocol.forthv2.ForthFileChunk;
import com.ibm.uk.greenock.ayudame.protocol.forthv2.ForthFileEnd;
import com.ibm.uk.greenock.ayudame.protocol.forthv2.ForthFileError;
import com.ibm.uk.greenock.ayudame.protocol.forthv2.ForthFileList;
import com.ibm.uk.greenock.ayudame.protocol.forthv2.ForthFilePathMessages;
import com.ibm.uk.greenock.ayudame.protocol.forthv2.ForthFileStart;
import com.ibm.uk.greenock.ayudame.protocol.forthv2.ForthGetSysInfo;
import com.ibm.uk.greenock.ayudame.protocol.forthv2.ForthGuidanceAction;
import com.ibm.uk.greenock.ayudame.protocol.forthv2.ForthInjectKeyboard;
import com.ibm.uk.greenock.ayudame.protocol.forthv2.ForthKeyboard;
import com.ibm.uk.greenock.ayudame.protocol.forthv2.ForthMessage;
import com.ibm.uk.greenock.ayudame.protocol.forthv2.ForthMouse;
import com.ibm.uk.greenock.ayudame.protocol.forthv2.ForthOpenURL;
import com.ibm.uk.greenock.ayudame.protocol.forthv2.ForthPacket;
import com.ibm.uk.greenock.ayudame.protocol.forthv2.ForthScreenUpdate;
import com.ibm.uk.greenock.ayudame.protocol.forthv2.ForthSessionAccepted;
import com.ibm.uk.greenock.ayudame.protocol.forthv2.ForthSessionMode;
import com.ibm.uk.greenock.ayudame.protocol.forthv2.ForthSessionStart;
import com.ibm.uk.greenock.ayudame.protocol.forthv2.ForthSyncKeyLeds;
import com.ibm.uk.greenock.ayudame.protocol.forthv2.ForthSysInfo;
import com.ibm.uk.greenock.ayudame.protocol.forthv2.ForthVolumeList;
import com.ibm.uk.greenock.ayudame.protocol.forthv2.OSValue;
import com.ibm.uk.greenock.ayudame.protocol.forthv2.VolumesInfo;

import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.management.ManagementFactory;
import java.nio.charset.StandardCharsets;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TargetStandIn {

	/** policies1: chat, monitor, guidance, restricted, active, file transfer, command, reboot */
	static final long ALL_MODES = 32L | 64L | 128L | 256L | 512L | 1024L | 2048L | 4096L;
	/** capabilities: lock workstation (2) and Ctrl-Alt-Del (4) */
	static final int CAPS = 2 | 4;
	public static final int WIDTH = 640;
	public static final int HEIGHT = 480;
	/** time between two full-screen updates */
	static final long SCREEN_PERIOD = 2000;
	/** the session modes in which the target sends its screen */
	static final int SCREEN_MODES = ForthConstants.MODE_MONITOR | ForthConstants.MODE_GUIDANCE | ForthConstants.MODE_ACTIVE
			| ForthConstants.MODE_RESTRICTED;

	/**
	 * Every policy bit that the controller reads (0xC3FFFF): the modes, encryption (1), server
	 * recording (2), audit to URL (4) and file (8), collaboration (16), local recording (8192),
	 * privacy (16384), in-session chat (32768) and files (65536, 131072), file transfer mode
	 * (4194304, 8388608)
	 */
	static final long ALL_POLICIES = ALL_MODES | 1L | 2L | 4L | 8L | 16L | 8192L | 16384L | 32768L | 65536L | 131072L
			| 4194304L | 8388608L;

	private final ServerSocket server;
	private final File folder;
	private final long policies;
	private final long refused;
	private final List<String> arrived = Collections.synchronizedList(new ArrayList<String>());
	private final List<Session> sessions = Collections.synchronizedList(new ArrayList<Session>());

	public TargetStandIn(int port) throws IOException {
		this(port, new File("target-files"), ALL_POLICIES, 0);
	}

	public TargetStandIn(int port, File folder, long policies) throws IOException {
		this(port, folder, policies, 0);
	}

	public TargetStandIn(int port, File folder, long policies, long refused) throws IOException {
		server = new ServerSocket(port, 5, InetAddress.getByName("127.0.0.1"));
		this.folder = folder;
		this.policies = policies;
		this.refused = refused;
		folder.mkdirs();
	}

	/** @return what arrived from the controllers so far, one line each, as printed */
	public List<String> getArrived() {
		return arrived;
	}

	void report(String line) {
		arrived.add(line);
		System.out.println(line);
	}

	public int getPort() {
		return server.getLocalPort();
	}

	/** Accepts controllers until the server socket is closed, one session thread each. */
	public void serve() {
		while (!server.isClosed()) {
			try {
				final Socket socket = server.accept();
				Thread t = new Thread(new Runnable() {
					public void run() {
						Session session = new Session(socket);
						sessions.add(session);
						session.run();
						sessions.remove(session);
					}
				}, "target session");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				// closed
			}
		}
	}

	public void close() throws IOException {
		server.close();
	}

	/** The target's user blocks (282) or unblocks (283) the target's keyboard and mouse. */
	public void blockInput(boolean block) {
		report("input " + (block ? "blocked" : "unblocked"));
		synchronized (sessions) {
			for (Session session : sessions) {
				session.connection.send(ForthPacket.packetFactory(block ? 282 : 283));
			}
		}
	}

	public static void main(String[] args) throws IOException {
		if (args.length < 1) {
			System.err.println("usage: TargetStandIn PORT [FOLDER [POLICIES [REFUSED]]]");
			System.exit(2);
		}
		// the picture is drawn off screen: no display is needed
		System.setProperty("java.awt.headless", "true");
		TargetStandIn target = new TargetStandIn(Integer.parseInt(args[0]), new File(args.length > 1 ? args[1] : "target-files"),
				args.length > 2 ? Long.decode(args[2]) : ALL_POLICIES, args.length > 3 ? Long.decode(args[3]) : 0);
		System.out.println("forthv2 target stand-in listening on 127.0.0.1:" + target.getPort());
		final TargetStandIn console = target;
		Thread input = new Thread(new Runnable() {
			public void run() {
				java.util.Scanner lines = new java.util.Scanner(System.in);
				while (lines.hasNextLine()) {
					String line = lines.nextLine().trim();
					if (line.equals("block") || line.equals("unblock")) {
						console.blockInput(line.equals("block"));
					}
				}
			}
		}, "target user");
		input.setDaemon(true);
		input.start();
		target.serve();
	}

	/** One controller connection. */
	class Session implements Runnable {
		private final Socket socket;
		private final ForthConnection connection = new ForthConnection();
		private volatile boolean open = true;
		private String controllerUser = "";
		private int depth = 24;
		private volatile int mode;
		private String clipboard = "";
		private final Map<Long, RandomAccessFile> incoming = new HashMap<Long, RandomAccessFile>();
		private final Map<Long, File> incomingFiles = new HashMap<Long, File>();
		private final Map<Long, File> outgoing = new HashMap<Long, File>();

		Session(Socket socket) {
			this.socket = socket;
		}

		public void run() {
			if (!connection.acceptConnection(socket)) {
				close();
				return;
			}
			while (open) {
				ForthPacket packet = connection.recv();
				if (packet == null || !connection.isConnected()) {
					break;
				}
				handle(packet);
			}
			close();
		}

		/** Answers one message of the controller. */
		void handle(ForthPacket packet) {
			switch (packet.getHeader().getType()) {
			case 257:
				accept((ForthSessionStart) packet.getMessage());
				break;
			case 258:
				open = false;
				break;
			default:
				answer(packet);
				break;
			}
		}

		private void accept(ForthSessionStart start) {
			controllerUser = start.getLoggedUser();
			ForthSessionAccepted accepted = new ForthSessionAccepted();
			accepted.setVersion((byte) 5);
			accepted.setSubversion((byte) 1);
			accepted.setRevision((byte) 0);
			accepted.setTargetUserName(System.getProperty("user.name"));
			accepted.setControllerUserName(controllerUser);
			accepted.setCaps(CAPS);
			accepted.setOsId(OSValue.getOSInfo().getName());
			accepted.setSessionMode(start.getSessionMode());
			mode = start.getSessionMode();
			accepted.setPolicies1(policies);
			connection.send(ForthPacket.packetFactory(accepted));
			Thread screens = new Thread(new Runnable() {
				public void run() {
					while (open && connection.isConnected()) {
						sendScreen();
						try {
							Thread.sleep(SCREEN_PERIOD);
						} catch (InterruptedException e) {
							return;
						}
					}
				}
			}, "target screen");
			screens.setDaemon(true);
			screens.start();
		}

		/**
		 * Sends the picture as one full-screen update, 24 bits per pixel (R, G, B) or 8 (RRRGGGBB),
		 * in a mode that shows the screen.
		 */
		void sendScreen() {
			if ((mode & SCREEN_MODES) == 0) {
				return;
			}
			BufferedImage picture = draw(controllerUser);
			byte[] data = new byte[WIDTH * HEIGHT * depth / 8];
			int k = 0;
			for (int y = 0; y < HEIGHT; y++) {
				for (int x = 0; x < WIDTH; x++) {
					int rgb = picture.getRGB(x, y);
					if (depth == 8) {
						data[k++] = (byte) ((rgb >> 16 & 0xE0) | (rgb >> 11 & 0x1C) | (rgb >> 6 & 0x03));
						continue;
					}
					data[k++] = (byte) (rgb >> 16);
					data[k++] = (byte) (rgb >> 8);
					data[k++] = (byte) rgb;
				}
			}
			ForthScreenUpdate update = new ForthScreenUpdate();
			update.setScreenId(0);
			update.setScreenCount(1);
			update.setDepth(depth);
			update.setResX(WIDTH);
			update.setResY(HEIGHT);
			update.setUpdateType(ForthScreenUpdate.SCREEN_UPDATE_FULL);
			update.setCount(1);
			update.setScreenData(data);
			connection.send(ForthPacket.packetFactory(update));
		}

		/** Answers the session messages that follow the session start. */
		void answer(ForthPacket packet) {
			ForthMessage m = packet.getMessage();
			int type = packet.getHeader().getType();
			switch (type) {
			case 266:
				changeMode(((ForthSessionMode) m).getSessionMode());
				break;
			case 268:
				changeScreen((ForthChangeRes) m);
				break;
			case 272:
				ForthMouse mouse = (ForthMouse) m;
				report("mouse: x=" + mouse.getX() + " y=" + mouse.getY() + " buttons=" + mouse.getButtons() + " action=" + mouse.getAction());
				break;
			case 273:
				reportKey((ForthKeyboard) m);
				break;
			case 274:
				report("lock workstation");
				break;
			case 276:
				int leds = ((ForthSyncKeyLeds) m).getLeds();
				report("lock keys: caps=" + ((leds & 4) != 0) + " num=" + ((leds & 2) != 0) + " scroll=" + ((leds & 1) != 0));
				break;
			case 277:
			case 278:
				report("privacy mode " + (type == 277 ? "on" : "off"));
				connection.send(ForthPacket.packetFactory(type + 2));
				break;
			case 281:
				report("open URL: " + ((ForthOpenURL) m).getUrl());
				break;
			case 284:
				report("quick text: " + ((ForthInjectKeyboard) m).getText());
				break;
			case 306:
				ForthGuidanceAction g = (ForthGuidanceAction) m;
				report("guidance: action=" + g.getAction() + " x=" + g.getXCoordinate() + " y=" + g.getYCoordinate() + " button=" + g.getButton());
				break;
			case 299:
				chat((ForthChatMessages) m);
				break;
			case 301:
				sysInfo((ForthGetSysInfo) m);
				break;
			case 304:
				report("clipboard asked: " + clipboard);
				ForthClipboard cb = new ForthClipboard();
				cb.setContentType((byte) 0);
				cb.setCbData(clipboard.getBytes(StandardCharsets.UTF_8));
				connection.send(ForthPacket.packetFactory(cb));
				break;
			case 305:
				clipboard = new String(((ForthClipboard) m).getCbData(), StandardCharsets.UTF_8);
				report("clipboard set: " + clipboard);
				break;
			case 329:
				report("volumes asked");
				VolumesInfo volume = new VolumesInfo();
				volume.setVolumeName("/");
				volume.setTotalSize(folder.getTotalSpace());
				volume.setFreeSize(folder.getUsableSpace());
				volume.setFreeQuotaSize(folder.getUsableSpace());
				ForthVolumeList volumes = new ForthVolumeList();
				volumes.setVolumes(new VolumesInfo[] { volume });
				connection.send(ForthPacket.packetFactory(volumes));
				break;
			case 289:
				list(((ForthFilePathMessages) m).getPath());
				break;
			case 291:
				String dir = ((ForthFilePathMessages) m).getPath();
				report("make folder " + dir + ": " + file(dir).mkdirs());
				break;
			case 292:
				String path = ((ForthFilePathMessages) m).getPath();
				report("delete " + path + ": " + delete(file(path)));
				break;
			case 293:
				receiveStart((ForthFileStart) m);
				break;
			case 294:
				receiveChunk((ForthFileChunk) m);
				break;
			case 296:
			case 297:
				receiveEnd(type == 296 ? ((ForthFileEnd) m).getFileId() : ((ForthFileAbort) m).getFileId(), type == 296);
				break;
			case 288:
				sendStart((ForthFileAsk) m);
				break;
			case 337:
				sendFile(((ForthFileAccepted) m).getFileId());
				break;
			default:
				report("message " + type);
				break;
			}
		}

		/**
		 * Changes to a mode that the policy allows and the user does not turn down (266), refuses
		 * any other (338); reboot closes the session.
		 */
		private void changeMode(int newMode) {
			if ((policies & ~refused & modePolicy(newMode)) == 0) {
				report("session mode " + newMode + " refused");
				connection.send(ForthPacket.packetFactory(338));
				return;
			}
			report("session mode " + newMode);
			ForthSessionMode answer = new ForthSessionMode();
			answer.setSessionMode(newMode);
			connection.send(ForthPacket.packetFactory(answer));
			mode = newMode;
			if (newMode == 128) {
				report("reboot: the session closes, the target is back at once");
				open = false;
			}
		}

		/** Colour depth 24 or 8; 255 chooses monitors (this target has one). */
		private void changeScreen(ForthChangeRes res) {
			if (res.getDepth() == 255) {
				report("monitors chosen: mask " + res.getScreen());
			} else {
				depth = res.getDepth() == 8 ? 8 : 24;
				report("colour depth " + depth);
			}
			sendScreen();
		}

		private void reportKey(ForthKeyboard key) {
			String combination = null;
			if (key.getEventType() == 2) {
				switch (key.getAction()) {
				case -1: combination = "Ctrl-Alt-Del"; break;
				case -3: combination = "Alt-F4"; break;
				case -4: combination = "Alt-Tab end"; break;
				case -5: combination = "Alt-Tab"; break;
				case -6: combination = "Alt-Enter"; break;
				case -16: combination = "Ctrl-Esc"; break;
				default: break;
				}
			}
			report(combination != null ? "key combination: " + combination : "key " + (key.getAction() == 1 ? "press" : "release")
					+ ": type=" + key.getEventType() + " extended=" + key.getKey() + " char=" + key.getUnicodeChar());
		}

		private void chat(ForthChatMessages in) {
			report("chat from " + in.getUserName() + ": " + in.getMessage());
			ForthChatMessages reply = new ForthChatMessages(299);
			reply.setMsgType((byte) 0);
			reply.setUserName(System.getProperty("user.name"));
			reply.setMessage("Read: " + in.getMessage());
			connection.send(ForthPacket.packetFactory(reply));
		}

		/** Answers with this machine's facts as text (content type 0); other types get 303. */
		private void sysInfo(ForthGetSysInfo ask) {
			report("system information asked");
			if (ask.getContentType() != 0) {
				connection.send(ForthPacket.packetFactory(303));
				return;
			}
			String host;
			try {
				host = InetAddress.getLocalHost().getHostName();
			} catch (IOException e) {
				host = "localhost";
			}
			com.sun.management.OperatingSystemMXBean os = (com.sun.management.OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
			String text = "Computer name: " + host + "\n" + "User: " + System.getProperty("user.name") + "\n" + "Operating system: "
					+ System.getProperty("os.name") + " " + System.getProperty("os.version") + " (" + System.getProperty("os.arch") + ")\n"
					+ "Processors: " + os.getAvailableProcessors() + "\n" + "Memory: " + os.getTotalMemorySize() / 1048576 + " MB, "
					+ os.getFreeMemorySize() / 1048576 + " MB free\n" + "Disk: " + folder.getTotalSpace() / 1048576 + " MB, "
					+ folder.getUsableSpace() / 1048576 + " MB free\n" + "Java: " + System.getProperty("java.version") + "\n";
			ForthSysInfo info = new ForthSysInfo();
			info.setContentType((byte) 0);
			info.setResponseData(text.getBytes(StandardCharsets.UTF_8));
			connection.send(ForthPacket.packetFactory(info));
		}

		/** The target path of a controller's path: inside the folder. */
		private File file(String path) {
			return new File(folder, path);
		}

		/** Lists a folder (290), or answers 298 (cannot open) when it is none. */
		private void list(String path) {
			report("list " + path);
			File[] entries = file(path).listFiles();
			if (entries == null) {
				sendError(0, 5);
				return;
			}
			Arrays.sort(entries);
			FileAttributes[] files = new FileAttributes[entries.length];
			for (int i = 0; i < entries.length; i++) {
				files[i] = new FileAttributes();
				files[i].setFileName(entries[i].getName());
				files[i].setFileType((byte) (entries[i].isDirectory() ? 1 : 0));
				files[i].setSize(entries[i].isDirectory() ? 0 : entries[i].length());
			}
			ForthFileList list = new ForthFileList();
			list.setPath(path);
			list.setFiles(files);
			connection.send(ForthPacket.packetFactory(list));
		}

		private boolean delete(File f) {
			File[] inside = f.listFiles();
			if (inside != null) {
				for (File g : inside) {
					delete(g);
				}
			}
			return f.delete();
		}

		private void sendError(long fileId, int error) {
			ForthFileError e = new ForthFileError();
			e.setFileId(fileId);
			e.setError((byte) error);
			connection.send(ForthPacket.packetFactory(e));
		}

		/** A file from the controller: accepted (337), or 298 "exists" (6) unless it may be overwritten. */
		private void receiveStart(ForthFileStart start) {
			File f = new File(file(start.getPath()), start.getFileName());
			report("file arrives: " + f.getPath() + " (" + start.getSize() + " bytes)");
			if (f.exists() && !start.isOverwrite()) {
				sendError(start.getFileId(), 6);
				return;
			}
			try {
				RandomAccessFile out = new RandomAccessFile(f, "rw");
				out.setLength(0);
				incoming.put(start.getFileId(), out);
				incomingFiles.put(start.getFileId(), f);
			} catch (IOException e) {
				sendError(start.getFileId(), 4);
				return;
			}
			ForthFileAccepted accepted = new ForthFileAccepted();
			accepted.setFileId(start.getFileId());
			connection.send(ForthPacket.packetFactory(accepted));
		}

		private void receiveChunk(ForthFileChunk chunk) {
			RandomAccessFile out = incoming.get(chunk.getFileId());
			try {
				if (out != null) {
					out.seek(chunk.getOffset());
					out.write(chunk.getFileChunkData());
				}
			} catch (IOException e) {
				sendError(chunk.getFileId(), 4);
			}
		}

		/** The end (296) of a file from the controller, or its abort (297), which removes it. */
		private void receiveEnd(long fileId, boolean complete) {
			RandomAccessFile out = incoming.remove(fileId);
			File f = incomingFiles.remove(fileId);
			outgoing.remove(fileId);
			if (out == null) {
				return;
			}
			try {
				out.close();
			} catch (IOException e) {
				// written as far as it went
			}
			if (!complete) {
				f.delete();
			}
			report("file " + (complete ? "received: " + f.getPath() + " (" + f.length() + " bytes)" : "aborted: " + f.getPath()));
		}

		/**
		 * The controller asks for a file (288): its start (293) follows, or 298 (cannot read, 3).
		 * Without a path (Pull file) the target's user would choose: the first file of the folder.
		 */
		private void sendStart(ForthFileAsk ask) {
			File f = file(ask.getPath());
			File[] top = folder.listFiles(File::isFile);
			if (ask.getPath().equals("") && top != null && top.length > 0) {
				Arrays.sort(top);
				f = top[0];
			}
			report("file asked: " + ask.getPath() + " -> " + f.getPath());
			if (!f.isFile() || !f.canRead()) {
				sendError(ask.getFileId(), 3);
				return;
			}
			outgoing.put(ask.getFileId(), f);
			ForthFileStart start = new ForthFileStart();
			start.setFileId(ask.getFileId());
			start.setPath("");
			start.setFileName(f.getName());
			start.setSize(f.length());
			connection.send(ForthPacket.packetFactory(start));
		}

		/** Once the controller accepts (337), the file goes in chunks (294) and its end (296). */
		private void sendFile(long fileId) {
			File f = outgoing.remove(fileId);
			if (f == null) {
				return;
			}
			try (InputStream in = new FileInputStream(f)) {
				byte[] buffer = new byte[8192];
				long offset = 0;
				int n;
				while ((n = in.read(buffer)) > 0) {
					ForthFileChunk chunk = new ForthFileChunk();
					chunk.setFileId(fileId);
					chunk.setOffset(offset);
					chunk.setChecksum(-1L);
					chunk.setFileChunkData(Arrays.copyOf(buffer, n));
					connection.send(ForthPacket.packetFactory(chunk));
					offset += n;
				}
			} catch (IOException e) {
				sendError(fileId, 3);
				return;
			}
			ForthFileEnd end = new ForthFileEnd();
			end.setFileId(fileId);
			connection.send(ForthPacket.packetFactory(end));
			report("file sent: " + f.getPath());
		}

		private void close() {
			open = false;
			connection.disconnect();
			try {
				socket.close();
			} catch (IOException e) {
				// already closed
			}
		}
	}

	/**
	 * The policy bit (policies1) of a session mode: chat 1, monitor 2, guidance 4, active 8,
	 * restricted 16, file transfer 32, command 64, reboot 128 (as ForthSessionManager reads them).
	 */
	static long modePolicy(int mode) {
		switch (mode) {
		case 8:
			return 512;
		case 16:
			return 256;
		default:
			return mode > 0 && mode <= 128 ? (long) mode << 5 : 0;
		}
	}

	/** Draws the target's screen: a desktop with a window that shows the time. */
	static BufferedImage draw(String controllerUser) {
		BufferedImage image = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setPaint(new GradientPaint(0, 0, new Color(20, 60, 120), 0, HEIGHT, new Color(90, 160, 210)));
		g.fillRect(0, 0, WIDTH, HEIGHT);
		g.setColor(new Color(200, 200, 200));
		g.fillRect(0, HEIGHT - 30, WIDTH, 30);
		g.setColor(new Color(40, 140, 60));
		g.fillRect(4, HEIGHT - 26, 70, 22);
		g.setColor(Color.WHITE);
		g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 14));
		g.drawString("Start", 18, HEIGHT - 10);
		g.setColor(new Color(240, 240, 240));
		g.fillRect(120, 100, 400, 220);
		g.setColor(new Color(30, 30, 130));
		g.fillRect(120, 100, 400, 26);
		g.setColor(Color.WHITE);
		g.drawString("forthv2 target stand-in", 130, 118);
		g.setColor(Color.BLACK);
		g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 16));
		g.drawString("Controller: " + controllerUser, 140, 170);
		g.drawString("Time: " + new SimpleDateFormat("HH:mm:ss").format(new Date()), 140, 200);
		g.setColor(new Color(200, 40, 40));
		g.fillOval(420, 220, 70, 70);
		g.dispose();
		return image;
	}
}
