package com.ibm.uk.greenock.ayudame.protocol.forthv2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ForthConnectionTest {

    private ForthConnection controller;
    private ForthConnection target;

    /** Controller connects, target accepts: both ends of the handshake run for real. */
    @Before
    public void handshake() throws Exception {
        final ServerSocket server = new ServerSocket(0);
        final ForthConnection[] accepted = new ForthConnection[1];
        Thread t = new Thread() {
            public void run() {
                try {
                    Socket s = server.accept();
                    ForthConnection c = new ForthConnection();
                    if (c.acceptConnection(s)) {
                        accepted[0] = c;
                    }
                } catch (Exception e) {
                    // the test fails below
                }
            }
        };
        t.start();
        controller = new ForthConnection();
        assertTrue(controller.connect("127.0.0.1", server.getLocalPort()));
        t.join(10000);
        server.close();
        target = accepted[0];
        assertTrue(target != null && target.isConnected());
    }

    @After
    public void close() {
        controller.disconnect();
        if (target != null) {
            target.disconnect();
        }
    }

    private static ForthScreenUpdate update(int size, long seed) {
        byte[] data = new byte[size];
        new Random(seed).nextBytes(data);
        ForthScreenUpdate u = new ForthScreenUpdate();
        u.setDepth(24);
        u.setResX(1);
        u.setResY(size / 3);
        u.setUpdateType(ForthScreenUpdate.SCREEN_UPDATE_FULL);
        u.setScreenData(data);
        return u;
    }

    @Test
    public void packetsCrossEncryptedAndFramedBothWays() {
        // header only: the type travels alone
        controller.send(ForthPacket.packetFactory(258));
        ForthPacket p = target.recv();
        assertEquals(258, p.getHeader().getType());
        assertNull(p.getMessage());

        // small payload, below the compression threshold, ending in a part block
        ForthSessionMode mode = new ForthSessionMode();
        mode.setSessionMode(8);
        controller.send(ForthPacket.packetFactory(mode));
        p = target.recv();
        assertEquals(266, p.getHeader().getType());
        assertEquals(mode, p.getMessage());

        // large incompressible payload: deflated, then encrypted in several crypto buffers
        ForthScreenUpdate big = update(3 * 12000, 7);
        target.send(ForthPacket.packetFactory(big));
        p = controller.recv();
        assertTrue(p.getHeader().getCompressedSize() > ForthConnection.CRYPTO_BUFFER_SIZE);
        assertEquals(big, p.getMessage());

        // payload whose compressed size is a whole number of 16-byte blocks gets a full pad block
        boolean aligned = false;
        for (int size = 300; size < 316 && !aligned; size++) {
            ForthScreenUpdate u = update(size, size);
            ForthPacket out = ForthPacket.packetFactory(u);
            target.send(out);
            p = controller.recv();
            assertEquals(u, p.getMessage());
            aligned = out.getHeader().getCompressedSize() % 16 == 0;
        }
        assertTrue(aligned);
    }
}
