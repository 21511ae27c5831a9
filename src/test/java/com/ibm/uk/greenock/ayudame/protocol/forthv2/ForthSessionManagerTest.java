package com.ibm.uk.greenock.ayudame.protocol.forthv2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.uk.greenock.ayudame.app.SessionModel;
import com.ibm.uk.greenock.ayudame.filetransfer.FileTransferItem;

import java.util.List;

import org.junit.Test;

/** The rules the session jobs rest on: mode numbers and policy bits, remote file lists. */
public class ForthSessionManagerTest {

	@Test
	public void modesMapToProtocolValuesAndPolicyBits() {
		ForthSessionManager m = new ForthSessionManager();
		assertEquals(8, ForthSessionManager.getForthSessionMode(SessionModel.SESSION_MODE_ACTIVE));
		assertEquals(16, ForthSessionManager.getForthSessionMode(SessionModel.SESSION_MODE_RESTRICTED));
		assertEquals(SessionModel.SESSION_MODE_REBOOT, ForthSessionManager.getSessionMode(128));
		assertEquals(-1, ForthSessionManager.getForthSessionMode(8));
		assertEquals(-1, ForthSessionManager.getSessionMode(3));
		// active is bit 512 and restricted bit 256, the other modes follow their protocol value
		m.getSessionData().setSessionPolicies(512L | 32L | 4096L);
		assertTrue(m.isActiveAllowed() && m.isChatModeAllowed() && m.isRebootAllowed());
		assertFalse(m.isRestrictedAllowed() || m.isMonitorAllowed() || m.isCommandPromptAllowed());
		assertFalse(m.isChatMessagingAllowed() || m.isCollaborationEnabled());
	}

	@Test
	public void remoteListsGetAParentEntryBelowTheRootOnly() {
		ForthSessionManager m = new ForthSessionManager();
		m.getSessionData().setRemoteOS(OSValue.OS_LINUX);
		FileAttributes dir = new FileAttributes();
		dir.setFileName("docs");
		dir.setFileType((byte) 1);
		FileAttributes file = new FileAttributes();
		file.setFileName("a.txt");
		file.setSize(5L << 32);
		List root = m.forthFileListToItemsList("/", new FileAttributes[] { dir, file });
		assertEquals(2, root.size());
		assertEquals("/docs", ((FileTransferItem) root.get(0)).getItemPath());
		assertEquals(1, ((FileTransferItem) root.get(0)).getType());
		assertEquals(5L << 32, ((FileTransferItem) root.get(1)).getTotalSize());
		List below = m.forthFileListToItemsList("/docs/old", new FileAttributes[] { file });
		assertEquals("..", ((FileTransferItem) below.get(0)).getItemName());
		assertEquals("/docs", ((FileTransferItem) below.get(0)).getItemPath());
		assertEquals("/docs/old/a.txt", ((FileTransferItem) below.get(1)).getItemPath());
		// the ".." of a first-level folder leads to its root
		assertEquals("/", ((FileTransferItem) m.forthFileListToItemsList("/docs", new FileAttributes[0]).get(0)).getItemPath());
		m.getSessionData().setRemoteOS(OSValue.OS_WIN_XP);
		assertEquals("C:\\", ((FileTransferItem) m.forthFileListToItemsList("C:\\temp", new FileAttributes[0]).get(0)).getItemPath());
		// a list travels with sizes beyond 32 bits
		ForthFileList list = new ForthFileList();
		list.setPath("/");
		list.setFiles(new FileAttributes[] { dir, file });
		ForthFileList back = new ForthFileList();
		back.unpack(list.pack());
		assertEquals(list, back);
	}

	@Test
	public void releasedReadersStopWaitingForPackets() throws Exception {
		// a collaborator's sending thread waits for packets until it is disconnected
		final PacketBuffer buffer = new PacketBuffer();
		final ForthPacket[] got = { ForthPacket.packetFactory(258) };
		Thread reader = new Thread() {
			public void run() {
				got[0] = buffer.getNextPacket();
			}
		};
		reader.setDaemon(true);
		reader.start();
		Thread.sleep(200);
		buffer.releaseReaders();
		reader.join(5000);
		assertFalse(reader.isAlive());
		assertEquals(null, got[0]);
	}
}
