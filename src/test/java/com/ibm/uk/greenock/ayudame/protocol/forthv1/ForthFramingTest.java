package com.ibm.uk.greenock.ayudame.protocol.forthv1;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.uk.greenock.ayudame.exceptions.ForthBadParametersException;
import com.ibm.uk.greenock.ayudame.lib.DHMStarter;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * The framing that the console and the target (and its stand-in) share: the challenge and
 * response, the 16-byte header, MARS encryption and deflate.
 */
public class ForthFramingTest {

	@Test
	public void encryptedDeflatedScreenUpdateCrossesTheHandshake() throws Exception {
		final ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		ExecutorService pool = Executors.newSingleThreadExecutor();
		try {
			Future<ForthScreenUpdate> received = pool.submit(() -> {
				ForthConnection target = new ForthConnection(server.accept(), false);
				target.receiveForthChallenge();
				target.sendForthResponse();
				ForthPacket packet = new ForthPacket();
				target.recv(packet);
				target.disconnect();
				return packet.getScreenUpdate();
			});
			ForthConnection console = new ForthConnection();
			assertTrue(console.connectGuest("127.0.0.1", server.getLocalPort(), true));
			assertTrue(console.isSecure());

			byte[] pixels = new byte[3 * 32 * 32 + 2];
			for (int i = 0; i < pixels.length; i++) {
				pixels[i] = (byte) (i * 7);
			}
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			data.write(pixels);
			ForthPacket packet = new ForthPacket();
			packet.setScreenUpdate(new ForthScreenUpdate(24, 640, 480, 3, 1, data));
			assertTrue(packet.deflate());
			console.send(packet);

			ForthScreenUpdate update = received.get(10, TimeUnit.SECONDS);
			assertEquals(24, update.getDepthByte());
			assertEquals(640, update.getResXWord());
			assertEquals(480, update.getResYWord());
			assertEquals(3, update.getTypeByte());
			assertEquals(1, update.getCountWord());
			assertArrayEquals(pixels, update.getData().toByteArray());
			console.disconnect();
		} finally {
			pool.shutdownNow();
			server.close();
		}
	}

	@Test
	public void challengeArrivingInTwoPiecesIsReadWhole() throws Exception {
		final ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		ExecutorService pool = Executors.newSingleThreadExecutor();
		try {
			Future<ForthConnection> received = pool.submit(() -> {
				ForthConnection target = new ForthConnection(server.accept(), false);
				target.receiveForthChallenge();
				return target;
			});
			ForthChallenge challenge = new ForthChallenge();
			challenge.setDHMParams(new DHMStarter(32).getExchangeParams());
			challenge.setSecureFlags((byte) (ForthConnection.SEC_USE_ENCRYPTION | ForthConnection.WANT_UNICODE));
			byte[] bytes = challenge.toBytes();
			try (Socket console = new Socket(InetAddress.getLoopbackAddress(), server.getLocalPort())) {
				console.getOutputStream().write(bytes, 0, 100);
				console.getOutputStream().flush();
				Thread.sleep(300);
				console.getOutputStream().write(bytes, 100, bytes.length - 100);
				ForthConnection target = received.get(10, TimeUnit.SECONDS);
				assertEquals(ForthConnection.CLIENT_CONSOLE, target.getDetectedClientType());
				assertTrue(target.isSecure());
				assertTrue(target.isUnicodeRequired());
				target.disconnect();
			}
		} finally {
			pool.shutdownNow();
			server.close();
		}
	}

	@Test
	public void keyboardStringReadsBackItsText() throws Exception {
		ForthKeyboardString typed = new ForthKeyboardString();
		typed.setText("dir /w");
		ForthPacket packet = new ForthPacket();
		packet.setKeyboardString(typed);
		assertEquals("dir /w", packet.getKeyboardString().getText());
	}

	@Test
	public void screenUpdateShorterThanItsHeaderOrItsDataIsRefused() throws Exception {
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		data.write(new byte[] { 1, 2, 3, 4 });
		ByteArrayOutputStream packed = new ByteArrayOutputStream();
		new ForthScreenUpdate(8, 2, 2, 1, 1, data).toByteArrayStream(packed, true);
		byte[] bytes = packed.toByteArray();
		assertEquals(ForthScreenUpdate.SCREEN_UPDATE_SIZE + 4, bytes.length);
		assertArrayEquals(new byte[] { 1, 2, 3, 4 }, new ForthScreenUpdate(bytes, true).getData().toByteArray());

		for (byte[] bad : new byte[][] { new byte[ForthScreenUpdate.SCREEN_UPDATE_SIZE - 1],
				java.util.Arrays.copyOf(bytes, bytes.length - 1) }) {
			try {
				new ForthScreenUpdate(bad, true);
				throw new AssertionError("accepted " + bad.length + " bytes");
			} catch (ForthBadParametersException expected) {
				// refused
			}
		}
	}
}
