/*
 * Stand-in for the forthv1 target agent and the relay in front of it, for the old console
 * (gui.MainWindow). It speaks the console's own forthv1 framing (ForthConnection, ForthPacket):
 * handshake, relay connect (admitting only the given connection code, if one is given), relay
 * notification, session acceptance; then it sends screen updates of a picture it draws and answers
 * each message that the console sends. Files sent to it are kept in the folder it is given; a pulled
 * file is the first file of that folder. It keeps the clipboard text sent to it and answers a pull with
 * it. Each line it shows on its picture is also printed. A line "block" or "unblock" on its standard
 * input blocks or unblocks the consoles' input, as the target's user does.
 *
 *   java forthv1target.Forthv1Target PORT FOLDER [CODE]
 */
package forthv1target;

import com.ibm.uk.greenock.ayudame.exceptions.ForthException;
import com.ibm.uk.greenock.ayudame.input.InputEvent;
import com.ibm.uk.greenock.ayudame.protocol.forthv1.ForthAcceptSession;
import com.ibm.uk.greenock.ayudame.protocol.forthv1.ForthConnection;
import com.ibm.uk.greenock.ayudame.protocol.forthv1.ForthFileChunk;
import com.ibm.uk.greenock.ayudame.protocol.forthv1.ForthFileEnd;
import com.ibm.uk.greenock.ayudame.protocol.forthv1.ForthFileStart;
import com.ibm.uk.greenock.ayudame.protocol.forthv1.ForthGuidanceData;
import com.ibm.uk.greenock.ayudame.protocol.forthv1.ForthKeyEvent;
import com.ibm.uk.greenock.ayudame.protocol.forthv1.ForthMouseEvent;
import com.ibm.uk.greenock.ayudame.protocol.forthv1.ForthPacket;
import com.ibm.uk.greenock.ayudame.protocol.forthv1.ForthPermRequest;
import com.ibm.uk.greenock.ayudame.protocol.forthv1.ForthPermResponse;
import com.ibm.uk.greenock.ayudame.protocol.forthv1.ForthPingRequest;
import com.ibm.uk.greenock.ayudame.protocol.forthv1.ForthPingResponse;
import com.ibm.uk.greenock.ayudame.protocol.forthv1.ForthRelayConnect;
import com.ibm.uk.greenock.ayudame.protocol.forthv1.ForthRelayNotifyReady;
import com.ibm.uk.greenock.ayudame.protocol.forthv1.ForthRelayResponse;
import com.ibm.uk.greenock.ayudame.protocol.forthv1.ForthResolution;
import com.ibm.uk.greenock.ayudame.protocol.forthv1.ForthScreenUpdate;
import com.ibm.uk.greenock.ayudame.protocol.forthv1.ForthSessionChangeData;
import com.ibm.uk.greenock.ayudame.protocol.forthv1.ForthStartSession;
import com.ibm.uk.greenock.ayudame.protocol.forthv1.ForthTool;

import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

public class Forthv1Target {

	private static final int WIDTH = 800, HEIGHT = 600;

	private final File folder;
	private final String code;
	private ServerSocket server;
	private final List<Session> sessions = new CopyOnWriteArrayList<Session>();

	public Forthv1Target(File folder, String code) {
		this.folder = folder;
		this.code = code;
	}

	public static void main(String[] args) throws IOException, InterruptedException {
		if (args.length < 2) {
			System.err.println("usage: Forthv1Target PORT FOLDER [CODE]");
			System.exit(2);
		}
		Forthv1Target target = new Forthv1Target(new File(args[1]), args.length > 2 ? args[2] : null);
		System.out.println("forthv1 target listening on port " + target.start(Integer.parseInt(args[0])));
		Scanner lines = new Scanner(System.in);
		while (lines.hasNextLine()) {
			String line = lines.nextLine().trim();
			if (line.equals("block") || line.equals("unblock")) {
				target.blockInput(line.equals("block"));
			}
		}
		new CountDownLatch(1).await();
	}

	/** Blocks or unblocks the input of each console in session, as the target's user does. */
	public void blockInput(boolean block) {
		for (Session session : sessions) {
			ForthPacket packet = new ForthPacket();
			packet.setType(block ? ForthPacket.PKT_BLOCKED_INPUT : ForthPacket.PKT_UNBLOCKED_INPUT);
			try {
				session.con.send(packet);
				session.note("Input " + (block ? "blocked" : "unblocked"));
			} catch (ForthException e) {
				System.err.println("block input: " + e);
			}
		}
	}

	/**
	 * Listens on the port (0 for any free one) and serves each console in its own thread.
	 * @return the port listened on
	 */
	public int start(int port) throws IOException {
		folder.mkdirs();
		server = new ServerSocket(port, 5, InetAddress.getLoopbackAddress());
		Thread accept = new Thread("forthv1 target") {
			public void run() {
				while (!server.isClosed()) {
					try {
						final Socket socket = server.accept();
						Thread session = new Thread("forthv1 session") {
							public void run() {
								new Session(socket).run();
							}
						};
						session.setDaemon(true);
						session.start();
					} catch (IOException e) {
						return;
					}
				}
			}
		};
		accept.setDaemon(true);
		accept.start();
		return server.getLocalPort();
	}

	public void stop() throws IOException {
		server.close();
	}

	/** One console connection. */
	private class Session {
		private final Socket socket;
		private ForthConnection con;
		private int depth = 8;
		private byte mode;
		private byte[] lastFrame;
		private final String[] lines = new String[6];
		private int mouseX = -1, mouseY = -1;
		private final StringBuilder typed = new StringBuilder();
		private RandomAccessFile incoming;
		private ForthPacket clipboard;
		private volatile boolean open = true;

		Session(Socket socket) {
			this.socket = socket;
			Arrays.fill(lines, "");
		}

		void run() {
			try {
				con = new ForthConnection(socket, false);
				con.receiveForthChallenge();
				if (!con.sendForthResponse()) {
					return;
				}
				ForthRelayConnect connect = con.receiveRelayConnect();
				if (connect == null) {
					return;
				}
				ForthRelayResponse response = new ForthRelayResponse();
				if (code != null && !code.equals(connect.getRequestId())) {
					response.setDenied();
					con.sendForthRelayResponse(response);
					return;
				}
				response.setAuthorized();
				response.setChatOnlyAllowed();
				response.setTakeoverAllowed();
				response.setGuidanceAllowed();
				response.setViewOnlyAllowed();
				response.setScreenName("console");
				con.sendForthRelayResponse(response);
				ForthRelayNotifyReady ready = new ForthRelayNotifyReady();
				if (con.isUnicodeRequired()) {
					ready.setUseUnicode();
				}
				con.sendRelayNotify(ready);
				ForthStartSession start = con.getStartSession();
				if (start == null) {
					return;
				}
				// mode 0 (chat only) is what a console asks for when it had no code dialog: the
				// target then offers its screen in takeover mode
				mode = start.getMode() == 0 ? ForthSessionChangeData.SESSION_TAKEOVER : start.getMode();
				con.sendSessionAcceptance(acceptance());
				note("Console " + new String(start.getLoggedUser()).trim() + " joined");
				sessions.add(this);
				sendScreen(true);
				Thread ticker = new Thread("forthv1 screen") {
					public void run() {
						while (open) {
							try {
								Thread.sleep(1000);
								sendScreen(false);
							} catch (Exception e) {
								open = false;
							}
						}
					}
				};
				ticker.setDaemon(true);
				ticker.start();
				while (open) {
					ForthPacket packet = new ForthPacket();
					con.recv(packet);
					answer(packet);
				}
			} catch (Exception e) {
				System.err.println("session ended: " + e);
			} finally {
				sessions.remove(this);
				open = false;
				if (con != null) {
					con.disconnect();
				}
			}
		}

		private ForthAcceptSession acceptance() {
			ForthAcceptSession accept = new ForthAcceptSession();
			accept.setVersion((byte) 1);
			accept.setUserid(Arrays.copyOf("target".getBytes(), 64));
			accept.setCaps(0xFFFF & ~ForthConnection.CAP_THROUGH_RELAY);
			accept.setMode(mode);
			ForthTool egatherer = new ForthTool();
			egatherer.setId((byte) 1);
			egatherer.setDescription("eGatherer");
			accept.setToolList(new ForthTool[] { egatherer });
			accept.setToolCount((byte) 1);
			return accept;
		}

		/** Answers one message of the console. */
		private void answer(ForthPacket packet) throws ForthException, IOException {
			ForthPacket reply = new ForthPacket();
			switch (packet.getType()) {
				case ForthPacket.PKT_DISCONNECT:
				case ForthPacket.PKT_SESSION_END:
					open = false;
					return;
				case ForthPacket.PKT_MOUSE:
					ForthMouseEvent me = packet.getMouseEvent();
					mouseX = me.getXWord();
					mouseY = me.getYWord();
					note("Mouse action " + me.getActionWord() + " at " + mouseX + "," + mouseY + " buttons " + me.getButtonsWord());
					return;
				case ForthPacket.PKT_KEYBOARD:
					ForthKeyEvent ke = packet.getKeyEvent();
					if (ke.getActionWord() == 1 && ke.getTypeWord() == InputEvent.KEY_ASCII && ke.getUnicodeWord() >= 32) {
						typed.append((char) ke.getUnicodeWord());
					}
					note("Key action " + ke.getActionWord() + " key " + ke.getKeyWord() + " typed: " + typed);
					return;
				case ForthPacket.PKT_INJECT_KEYBOARD:
					typed.append(packet.getKeyboardString().getText());
					note("Text typed: " + typed);
					return;
				case ForthPacket.PKT_CHANGE_RES:
					ForthResolution res = packet.getResolution();
					depth = res.getDepthWord() == 24 ? 24 : 8;
					sendScreen(true);
					return;
				case ForthPacket.PKT_ASK_UPDATE:
					sendScreen(true);
					return;
				case ForthPacket.PKT_CHAT_MSG:
					chat(packet.getChatMessage());
					return;
				case ForthPacket.PKT_INSTANT_MESSAGE:
					chat(packet.getInstantMessage().getMessage());
					return;
				case ForthPacket.PKT_GET_SYSINFO:
					reply.setSysInfo("Operating system: " + System.getProperty("os.name") + " " + System.getProperty("os.version")
							+ "\r\nArchitecture: " + System.getProperty("os.arch")
							+ "\r\nUser: " + System.getProperty("user.name")
							+ "\r\nProcessors: " + Runtime.getRuntime().availableProcessors()
							+ "\r\nFree memory: " + Runtime.getRuntime().freeMemory(), con.isUnicodeRequired());
					break;
				case ForthPacket.PKT_GET_CLIPBOARD:
					if (clipboard == null) {
						note("Clipboard asked for: it holds no text");
						return;
					}
					note("Clipboard asked for: " + clipboardText());
					reply = clipboard.copy();
					break;
				case ForthPacket.PKT_CLIPBOARD:
				case ForthPacket.PKT_CLIPBOARD_UNICODE:
					packet.inflate();
					clipboard = packet.copy();
					note("Clipboard received: " + clipboardText());
					return;
				case ForthPacket.PKT_ASK_FILE:
					sendFirstFile();
					return;
				case ForthPacket.PKT_FILE_START:
					ForthFileStart fs = packet.getFileStart();
					incoming = new RandomAccessFile(new File(folder, new File(fs.getName()).getName()), "rw");
					incoming.setLength(0);
					note("Receiving " + fs.getName() + " (" + fs.getTotalDWord() + " bytes)");
					return;
				case ForthPacket.PKT_FILE_CHUNK:
					ForthFileChunk chunk = packet.getFileChunk();
					if (incoming != null) {
						incoming.seek(chunk.getOffsetDWord());
						incoming.write(chunk.getData());
					}
					return;
				case ForthPacket.PKT_FILE_END:
				case ForthPacket.PKT_ABORT_FILE:
					if (incoming != null) {
						incoming.close();
						incoming = null;
					}
					note(packet.getType() == ForthPacket.PKT_FILE_END ? "File received" : "File transfer aborted");
					return;
				case ForthPacket.PKT_SESSION_MODE:
					mode = packet.getChangeSession().getSessionMode();
					note("Session mode " + mode);
					reply.setChangeSession(mode);
					break;
				case ForthPacket.PKT_SET_PRIVACY_ON:
				case ForthPacket.PKT_SET_PRIVACY_OFF:
					boolean on = packet.getType() == ForthPacket.PKT_SET_PRIVACY_ON;
					note("Privacy " + (on ? "on" : "off"));
					reply.setType(on ? ForthPacket.PKT_PRIVACY_ON : ForthPacket.PKT_PRIVACY_OFF);
					break;
				case ForthPacket.PKT_PERM_REQUEST:
					ForthPermRequest perm = packet.getPermRequest();
					note("Permission granted: " + perm.getAltText().trim());
					reply.setPermResponse(new ForthPermResponse(new byte[] { perm.getOpId(), 1 }, true));
					break;
				case ForthPacket.PKT_PING_REQUEST:
					ForthPingRequest ping = packet.getPingRequest();
					reply.setPingResponse(new ForthPingResponse(ping.getSeqNum(), ping.getTimeValue()));
					break;
				case ForthPacket.PKT_RUNTOOL:
					byte tool = packet.getData()[0];
					if (tool == 1) {
						Files.write(new File(folder, "egather.txt").toPath(), ("eGatherer report " + new Date()
								+ "\nos.name=" + System.getProperty("os.name") + "\nos.arch=" + System.getProperty("os.arch")
								+ "\nuser.name=" + System.getProperty("user.name") + "\n").getBytes());
					}
					note("Tool " + tool + " run");
					return;
				case ForthPacket.PKT_OPEN_URL:
					note("Open URL " + packet.getOpenURL().getUrl());
					return;
				case ForthPacket.PKT_GUIDANCE_ACTION:
					ForthGuidanceData guide = packet.getGuidanceAction();
					mouseX = guide.getXWord();
					mouseY = guide.getYWord();
					note("Guidance action " + guide.getActionWord() + " at " + mouseX + "," + mouseY);
					return;
				default:
					note("Message " + packet.getType() + " (" + packet.getSize() + " bytes)");
					return;
			}
			con.send(reply);
		}

		/** @return the text of the kept clipboard message: a character count, then the text. */
		private String clipboardText() {
			byte[] data = clipboard.getData();
			return clipboard.getType() == ForthPacket.PKT_CLIPBOARD_UNICODE
					? new String(data, 2, data.length - 2, StandardCharsets.UTF_16BE).trim()
					: new String(data, 2, data.length - 2);
		}

		private void chat(String message) throws ForthException {
			note("Chat: " + message);
			ForthPacket reply = new ForthPacket();
			reply.setChatMessage("The target read: " + message);
			con.send(reply);
		}

		private void sendFirstFile() throws IOException, ForthException {
			File[] files = folder.listFiles(File::isFile);
			if (files == null || files.length == 0) {
				note("File asked for: the folder is empty");
				return;
			}
			Arrays.sort(files);
			byte[] content = Files.readAllBytes(files[0].toPath());
			ForthPacket packet = new ForthPacket();
			packet.setFileStart(new ForthFileStart(1, content.length, files[0].getName()));
			con.send(packet);
			for (int offset = 0; offset < content.length; offset += 8192) {
				packet = new ForthPacket();
				packet.setFileChunk(new ForthFileChunk(1, offset,
						Arrays.copyOfRange(content, offset, Math.min(content.length, offset + 8192))));
				con.send(packet);
			}
			packet = new ForthPacket();
			packet.setFileEnd(new ForthFileEnd(1));
			con.send(packet);
			note("Sent " + files[0].getName());
		}

		private synchronized void note(String line) {
			System.arraycopy(lines, 1, lines, 0, lines.length - 1);
			lines[lines.length - 1] = line;
			System.out.println(line);
		}

		/**
		 * Draws the picture and sends it: the whole screen, or each 32x32 block that changed.
		 */
		private synchronized void sendScreen(boolean full) throws ForthException, IOException {
			BufferedImage image = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = image.createGraphics();
			g.setPaint(new GradientPaint(0, 0, new Color(0, 90, 160), WIDTH, HEIGHT, new Color(0, 160, 90)));
			g.fillRect(0, 0, WIDTH, HEIGHT);
			g.setColor(Color.YELLOW);
			g.fillOval(480, 40, 120, 120);
			g.setColor(Color.WHITE);
			g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 28));
			g.drawString("forthv1 target", 40, 70);
			g.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 14));
			g.drawString(new Date().toString() + "   depth " + depth + "   mode " + mode, 40, 110);
			g.drawString(new Date().toString(), WIDTH - 260, HEIGHT - 2);
			for (int i = 0; i < lines.length; i++) {
				g.drawString(lines[i], 40, 300 + 20 * i);
			}
			if (mouseX >= 0) {
				g.setColor(Color.RED);
				g.drawLine(mouseX - 8, mouseY, mouseX + 8, mouseY);
				g.drawLine(mouseX, mouseY - 8, mouseX, mouseY + 8);
			}
			g.dispose();
			byte[] frame = pixels(image);
			int bpp = depth / 8;
			if (full || lastFrame == null || lastFrame.length != frame.length) {
				ByteArrayOutputStream data = new ByteArrayOutputStream();
				data.write(frame);
				send(new ForthScreenUpdate(depth, WIDTH, HEIGHT, 1, 1, data));
			} else {
				// all the changed blocks in one update; a block at the bottom or right edge is
				// padded to 32x32 with zeros
				ByteArrayOutputStream data = new ByteArrayOutputStream();
				int count = 0;
				for (int by = 0; by * 32 < HEIGHT; by++) {
					for (int bx = 0; bx * 32 < WIDTH; bx++) {
						int rows = Math.min(32, HEIGHT - by * 32), row = Math.min(32, WIDTH - bx * 32) * bpp;
						boolean changed = false;
						for (int y = 0; y < rows && !changed; y++) {
							int from = ((by * 32 + y) * WIDTH + bx * 32) * bpp;
							changed = !Arrays.equals(frame, from, from + row, lastFrame, from, from + row);
						}
						if (changed) {
							data.write(by);
							data.write(bx);
							for (int y = 0; y < 32; y++) {
								if (y < rows) {
									data.write(frame, ((by * 32 + y) * WIDTH + bx * 32) * bpp, row);
								}
								data.write(new byte[y < rows ? 32 * bpp - row : 32 * bpp]);
							}
							count++;
						}
					}
				}
				if (count > 0) {
					send(new ForthScreenUpdate(depth, WIDTH, HEIGHT, 3, count, data));
				}
			}
			lastFrame = frame;
		}

		private void send(ForthScreenUpdate update) throws ForthException {
			ForthPacket packet = new ForthPacket();
			packet.setScreenUpdate(update);
			packet.deflate();
			con.send(packet);
		}

		/** @return the pixels row by row: RRRGGGBB bytes at depth 8, red, green, blue bytes at 24. */
		private byte[] pixels(BufferedImage image) {
			int[] rgb = image.getRGB(0, 0, WIDTH, HEIGHT, null, 0, WIDTH);
			byte[] out = new byte[rgb.length * depth / 8];
			for (int i = 0; i < rgb.length; i++) {
				int r = (rgb[i] >> 16) & 0xff, gr = (rgb[i] >> 8) & 0xff, b = rgb[i] & 0xff;
				if (depth == 8) {
					out[i] = (byte) ((r >> 5) << 5 | (gr >> 5) << 2 | (b >> 6));
				} else {
					out[3 * i] = (byte) r;
					out[3 * i + 1] = (byte) gr;
					out[3 * i + 2] = (byte) b;
				}
			}
			return out;
		}
	}
}
