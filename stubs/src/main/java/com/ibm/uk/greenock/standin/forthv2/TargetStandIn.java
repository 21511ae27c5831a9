/*
 * Stand-in for the target agent that the controller connects to with the forthv2 protocol
 * (the real agent is not available). It listens on the port it is given, takes the target's
 * side of the handshake (crypto challenge and response, DH exchange, MHA key, MARS) with the
 * project's own ForthConnection, answers the session start (257) with session accepted (259)
 * under a policy that allows every session mode, and sends full-screen updates (267) of a
 * picture that it draws. Each session message is handled in handle(); types without a case
 * are ignored.
 *
 * Usage: TargetStandIn PORT
 */
package com.ibm.uk.greenock.standin.forthv2;

import com.ibm.uk.greenock.ayudame.protocol.forthv2.ForthConnection;
import com.ibm.uk.greenock.ayudame.protocol.forthv2.ForthPacket;
import com.ibm.uk.greenock.ayudame.protocol.forthv2.ForthScreenUpdate;
import com.ibm.uk.greenock.ayudame.protocol.forthv2.ForthSessionAccepted;
import com.ibm.uk.greenock.ayudame.protocol.forthv2.ForthSessionStart;

import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TargetStandIn {

	/** policies1: chat, monitor, guidance, restricted, active, file transfer, command, reboot */
	static final long ALL_MODES = 32L | 64L | 128L | 256L | 512L | 1024L | 2048L | 4096L;
	/** capabilities: lock workstation (2) and Ctrl-Alt-Del (4) */
	static final int CAPS = 2 | 4;
	public static final int WIDTH = 640;
	public static final int HEIGHT = 480;
	/** time between two full-screen updates */
	static final long SCREEN_PERIOD = 2000;

	private final ServerSocket server;

	public TargetStandIn(int port) throws IOException {
		server = new ServerSocket(port, 5, InetAddress.getByName("127.0.0.1"));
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
						new Session(socket).run();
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

	public static void main(String[] args) throws IOException {
		if (args.length < 1) {
			System.err.println("usage: TargetStandIn PORT");
			System.exit(2);
		}
		// the picture is drawn off screen: no display is needed
		System.setProperty("java.awt.headless", "true");
		TargetStandIn target = new TargetStandIn(Integer.parseInt(args[0]));
		System.out.println("forthv2 target stand-in listening on 127.0.0.1:" + target.getPort());
		target.serve();
	}

	/** One controller connection. */
	static class Session implements Runnable {
		private final Socket socket;
		private final ForthConnection connection = new ForthConnection();
		private volatile boolean open = true;
		private String controllerUser = "";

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
			accepted.setSessionMode(start.getSessionMode());
			accepted.setPolicies1(ALL_MODES);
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

		/** Sends the picture as one full-screen update, 24 bits per pixel (R, G, B). */
		void sendScreen() {
			BufferedImage picture = draw(controllerUser);
			byte[] data = new byte[WIDTH * HEIGHT * 3];
			int k = 0;
			for (int y = 0; y < HEIGHT; y++) {
				for (int x = 0; x < WIDTH; x++) {
					int rgb = picture.getRGB(x, y);
					data[k++] = (byte) (rgb >> 16);
					data[k++] = (byte) (rgb >> 8);
					data[k++] = (byte) rgb;
				}
			}
			ForthScreenUpdate update = new ForthScreenUpdate();
			update.setScreenId(0);
			update.setScreenCount(1);
			update.setDepth(24);
			update.setResX(WIDTH);
			update.setResY(HEIGHT);
			update.setUpdateType(ForthScreenUpdate.SCREEN_UPDATE_FULL);
			update.setCount(1);
			update.setScreenData(data);
			connection.send(ForthPacket.packetFactory(update));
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
