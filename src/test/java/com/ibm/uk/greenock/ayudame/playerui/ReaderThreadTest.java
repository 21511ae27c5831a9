package com.ibm.uk.greenock.ayudame.playerui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import com.ibm.uk.greenock.ayudame.protocol.forthv2.ForthPacket;
import com.ibm.uk.greenock.ayudame.protocol.forthv2.ForthRecordingStart;
import com.ibm.uk.greenock.ayudame.protocol.forthv2.ForthScreenUpdate;
import com.ibm.uk.greenock.ayudame.record.RecorderThreadTest;

import java.io.File;
import java.io.IOException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ReaderThreadTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void readsRecordedPacketsInflatedWithTheirTimesThenTheEndMarker() throws Exception {
		File file = tmp.newFile("session.trc");
		ForthScreenUpdate small = RecorderThreadTest.screen(4, 4);
		ForthScreenUpdate large = RecorderThreadTest.screen(64, 48);
		RecorderThreadTest.record(file, 300, small, large);

		ReaderThread reader = new ReaderThread(file.getPath());
		reader.start();
		ForthPacket start = reader.getNext();
		assertEquals(768, start.getHeader().getType());
		assertEquals(0, ((ForthRecordingStart) start.getMessage()).getLength());
		ForthPacket first = reader.getNext();
		ForthPacket second = reader.getNext();
		assertArrayEquals(small.getScreenData(), ((ForthScreenUpdate) first.getMessage()).getScreenData());
		assertArrayEquals(large.getScreenData(), ((ForthScreenUpdate) second.getMessage()).getScreenData());
		long gap = second.getHeader().getReserved1() - first.getHeader().getReserved1();
		assertEquals(300, gap, 150);
		assertEquals(769, reader.getNext().getHeader().getType());
		reader.join(2000);
	}

	@Test
	public void getNextWaitingForTheFirstFillOfALongRecordingGetsItsPackets() throws Exception {
		File file = tmp.newFile("long.trc");
		ForthScreenUpdate[] updates = new ForthScreenUpdate[80];
		for (int i = 0; i < updates.length; i++) {
			updates[i] = RecorderThreadTest.screen(2, 2);
		}
		RecorderThreadTest.record(file, 0, updates);

		final ReaderThread reader = new ReaderThread(file.getPath());
		final ForthPacket[] first = new ForthPacket[1];
		Thread player = new Thread() {
			public void run() {
				first[0] = reader.getNext();
			}
		};
		player.start();
		// the player asks before the reader has read anything
		while (player.getState() != Thread.State.WAITING) {
			Thread.sleep(10);
		}
		reader.start();
		player.join(5000);
		player.interrupt();
		reader.stopThread();
		assertNotNull("getNext still waits after the reader filled its buffer", first[0]);
		assertEquals(768, first[0].getHeader().getType());
	}

	@Test
	public void refusesMissingAndEmptyFiles() throws Exception {
		for (File file : new File[] { new File(tmp.getRoot(), "missing.trc"), tmp.newFile("empty.trc") }) {
			try {
				new ReaderThread(file.getPath());
				fail(file.getName());
			} catch (IOException expected) {
			}
		}
	}
}
