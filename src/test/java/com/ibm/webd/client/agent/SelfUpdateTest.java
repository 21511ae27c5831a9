package com.ibm.webd.client.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.webd.client.common.Config;

import deliveryserver.DeliveryServer;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Self-update fetches a client file from the server only when the server's copy changed.
 */
public class SelfUpdateTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void fetchesOnlyChangedFiles() throws Exception {
        File srv = tmp.newFolder("srv");
        File apps = new File(srv, "sdc/apps");
        apps.mkdirs();
        File remote = new File(apps, "sdc.conf");
        Files.write(remote.toPath(), "client.offset=5\n".getBytes());
        remote.setLastModified(1700000000000L);
        DeliveryServer server = new DeliveryServer(srv, 0);
        server.start();
        try {
            Config.getInstance().setProtocol("http");
            Config.getInstance().setSvr("127.0.0.1");
            Config.getInstance().setPort(server.getPort());
            URL u = new URL(Config.getInstance().getAppsURL(), "sdc.conf");
            File local = new File(tmp.newFolder("agent"), "sdc.conf");
            selfupdate s = new selfupdate();

            assertTrue(s.getIfChanged(local, u));
            File fetched = new File(local.getParentFile(), "sdc.new");
            assertEquals("client.offset=5\n", new String(Files.readAllBytes(fetched.toPath())));
            assertTrue(fetched.renameTo(local));
            assertFalse(s.getIfChanged(local, u));

            remote.setLastModified(1800000000000L);
            assertTrue(s.getIfChanged(local, u));
        } finally {
            server.stop();
        }
    }
}
