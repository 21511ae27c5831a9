package com.ibm.uk.greenock.ayudame.record;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ibm.uk.greenock.ayudame.lib.ByteArrayUtils;
import com.ibm.uk.greenock.ayudame.protocol.forthv2.ForthHeader;
import com.ibm.uk.greenock.ayudame.protocol.forthv2.ForthPacket;
import com.ibm.uk.greenock.ayudame.protocol.forthv2.ForthScreenUpdate;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.Inflater;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RecorderThreadTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** A full screen update of the given size, 24 bits deep, all in the colour 0x2080C0. */
	public static ForthScreenUpdate screen(int resX, int resY) {
		byte[] data = new byte[resX * resY * 3];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) (i % 3 == 0 ? 0x20 : i % 3 == 1 ? 0x80 : 0xC0);
		}
		ForthScreenUpdate update = new ForthScreenUpdate();
		update.setResX(resX);
		update.setResY(resY);
		update.setDepth(24);
		update.setScreenCount(1);
		update.setUpdateType(ForthScreenUpdate.SCREEN_UPDATE_FULL);
		update.setCount(1);
		update.setScreenData(data);
		return update;
	}

	/** Records the updates to file, as the controller's recorder does, waiting gapMillis between them. */
	public static void record(File file, long gapMillis, ForthScreenUpdate... updates) throws Exception {
		RecorderThread recorder = new RecorderThread(file.getPath());
		recorder.start();
		for (int i = 0; i < updates.length; i++) {
			if (i > 0) {
				Thread.sleep(gapMillis);
			}
			recorder.addEntry(ForthPacket.packetFactory(updates[i]));
		}
		recorder.stopRecorder();
		recorder.interrupt();
		recorder.join();
	}

	private static ForthHeader header(byte[] file, int offset) {
		ForthHeader header = new ForthHeader();
		header.unpack(Arrays.copyOfRange(file, offset, offset + ForthHeader.HEADER_SIZE));
		return header;
	}

	@Test
	public void writesStartPacketFirstCompressesPayloadsOver512BytesAndPatchesLengthOnClose() throws Exception {
		File file = tmp.newFile("session.trc");
		RecorderThread recorder = new RecorderThread(file.getPath());
		byte[] start = Files.readAllBytes(file.toPath());
		assertEquals(ForthHeader.HEADER_SIZE + 4, start.length);
		assertEquals(768, header(start, 0).getType());
		assertEquals(4, header(start, 0).getPayloadSize());
		assertEquals(360, ByteArrayUtils.dwordFromBEBytes(start, ForthHeader.HEADER_SIZE));

		// 14 bytes of fields + 498 of data = 512 bytes (stored), one more byte of data: deflated
		ForthScreenUpdate plain = screen(166, 1);
		ForthScreenUpdate big = screen(166, 1);
		big.setScreenData(Arrays.copyOf(big.getScreenData(), 499));
		recorder.start();
		recorder.addEntry(ForthPacket.packetFactory(plain));
		recorder.addEntry(ForthPacket.packetFactory(big));
		recorder.stopRecorder();
		recorder.interrupt();
		recorder.join();

		byte[] bytes = Files.readAllBytes(file.toPath());
		assertEquals("length patched over the placeholder", 0, ByteArrayUtils.dwordFromBEBytes(bytes, ForthHeader.HEADER_SIZE));
		int off = start.length;
		ForthHeader first = header(bytes, off);
		assertEquals(267, first.getType());
		assertEquals(512, first.getPayloadSize());
		assertEquals(0, first.getCompressedSize());
		off += ForthHeader.HEADER_SIZE;
		assertArrayEquals(plain.pack(), Arrays.copyOfRange(bytes, off, off + 512));
		off += 512;

		ForthHeader second = header(bytes, off);
		assertEquals(513, second.getPayloadSize());
		int compressed = (int) second.getCompressedSize();
		assertTrue(compressed > 0 && compressed < 513);
		off += ForthHeader.HEADER_SIZE;
		Inflater inflater = new Inflater();
		inflater.setInput(bytes, off, compressed);
		byte[] inflated = new byte[513];
		assertEquals(513, inflater.inflate(inflated));
		assertArrayEquals(big.pack(), inflated);
		assertEquals(off + compressed, bytes.length);
	}

	@Test
	public void endingTheLastRecordingEndsTheRecorderThread() throws Exception {
		File file = tmp.newFile("last.trc");
		SessionRecorder recorder = new SessionRecorder();
		recorder.startRecording(file.getPath());
		recorder.newScreenUpdate(screen(16, 16));
		Thread writer = null;
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getName().equals("Event Recorder Recorder Thread [" + file.getPath() + "]")) {
				writer = t;
			}
		}
		assertNotNull(writer);

		recorder.endRecording(file.getPath());
		writer.join(5000);
		assertFalse("the recorder thread still runs", writer.isAlive());
	}
}
