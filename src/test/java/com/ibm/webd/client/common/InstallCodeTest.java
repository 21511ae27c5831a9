package com.ibm.webd.client.common;

import static com.ibm.testing.Components.find;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ibm.webd.client.applet.DDownloadDialog;
import com.ibm.webd.client.applet.DoInstallHandler;
import com.ibm.webd.client.applet.client;
import com.ibm.webd.client.common.log.lmessage;
import com.ibm.webd.client.common.log.logHeader;
import com.ibm.webd.client.common.pkg.AbstractPackage;
import com.ibm.webd.client.common.pkg.pkgBase;
import com.sun.net.httpserver.HttpServer;

import deliveryserver.DeliveryServer;

import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The install code that the client and the agent share: downloads, running install programs,
 * unpacking, log requests.
 */
public class InstallCodeTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private DeliveryServer server;
    private File srv;

    @Before
    public void setUp() throws Exception {
        srv = tmp.newFolder("srv");
        System.setProperty("com.ibm.sdc.client.logdir", tmp.newFolder("logs").getPath());
        server = new DeliveryServer(srv, 0);
        server.start();
        Config conf = Config.getInstance();
        conf.setProtocol("http");
        conf.setSvr("127.0.0.1");
        conf.setPort(server.getPort());
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("com.ibm.sdc.client.logdir");
    }

    @Test
    public void aResumedDownloadFetchesTheRestOfTheFile() throws Exception {
        byte[] data = new byte[400];
        for (int i = 0; i < data.length; i++) data[i] = (byte) i;
        new File(srv, "sdc").mkdirs();
        Files.write(new File(srv, "sdc/file.bin").toPath(), data);
        File local = tmp.newFile("file.bin");
        Files.write(local.toPath(), Arrays.copyOf(data, 300));

        assertEquals(0, new downloadFile(local, "http://127.0.0.1:" + server.getPort() + "/sdc/file.bin").doDownload());
        assertArrayEquals(data, Files.readAllBytes(local.toPath()));
    }

    @Test(timeout = 30000)
    public void commandsInARowThatWriteMuchToStandardErrorEnd() throws Throwable {
        File script = tmp.newFile("noisy.sh");
        Files.write(script.toPath(), "#!/bin/sh\nhead -c 200000 /dev/zero >&2\nexit 4\n".getBytes());
        for (int i = 0; i < 2; i++)
            assertEquals(4, DExecFactory.get().exec(script.getPath(), "", 1, false));
    }

    @Test
    public void aFailedUnzipRemovesTheFilesItExtracted() throws Throwable {
        File zip = tmp.newFile("pkg.ddt");
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(zip))) {
            z.putNextEntry(new ZipEntry("sub/a.txt"));
            z.write('a');
            z.putNextEntry(new ZipEntry("../outside.txt"));
        }
        File dir = tmp.newFolder("unzip");
        assertEquals(1, new Dexe_ddt().execute(zip.getPath(), dir.getPath()));
        assertEquals(0, dir.list().length);
    }

    @Test
    public void theLoginIsOneFieldOfTheLogRequest() throws Exception {
        logHeader h = logHeader.createHeader();
        h.setUserID("ann&co=1");
        String login = null;
        for (String field : new lmessage(h).toParaStr().split("&"))
            if (field.startsWith("login=")) login = URLDecoder.decode(field.substring(6), "UTF-8");
        assertEquals("ann&co=1", login);
    }

    @Test
    public void cancellingThePreInstallDownloadStopsThePackage() throws Exception {
        File ran = new File(tmp.getRoot(), "ran.txt");
        final byte[] script = ("#!/bin/sh\necho ran > '" + ran + "'\n").getBytes();
        final CountDownLatch done = new CountDownLatch(1);
        // serves the install program; the pre-install program comes slowly, so it can be cancelled
        HttpServer files = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        files.setExecutor(Executors.newCachedThreadPool());
        files.createContext("/", ex -> {
            boolean slow = ex.getRequestURI().getPath().endsWith("pre.sh");
            ex.sendResponseHeaders(200, slow ? 1 << 20 : script.length);
            ex.getResponseBody().write(script);
            ex.getResponseBody().flush();
            try {
                if (slow) done.await(60, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
            }
            ex.close();
        });
        files.start();
        System.setProperty("com.ibm.sdc.server.downloadurl", "http://127.0.0.1:" + files.getAddress().getPort());
        AbstractPackage.staticSetShowGUI(true);
        try {
            String name = tmp.getRoot().getName();
            pkgBase pkg = (pkgBase) PkgXML.createObjList("<sdc><packageList><package type=\"1\"><packageKey>P</packageKey>"
                + "<name>p</name><remoteFileName>/" + name + ".sh</remoteFileName><preInstall>/" + name + "pre.sh"
                + "</preInstall><platforms>Linux</platforms><silent>true</silent><stampFile>" + ran
                + "</stampFile><targetDirectory>" + tmp.getRoot() + "</targetDirectory></package></packageList></sdc>").get(0);
            Thread install = new Thread(new DoInstallHandler(pkg, new client()));
            install.start();
            final JButton[] cancel = { null };
            for (int i = 0; i < 400 && cancel[0] == null; i++) {
                Thread.sleep(50);
                for (Window w : Window.getWindows())
                    if (w instanceof DDownloadDialog && w.isVisible()) cancel[0] = find(w, JButton.class, DMessages.getString("cancel"));
            }
            assertNotNull("the download dialog", cancel[0]);
            SwingUtilities.invokeAndWait(() -> cancel[0].doClick());
            install.join(20000);
            assertFalse(install.isAlive());
            assertFalse("the install program ran", ran.exists());
        } finally {
            AbstractPackage.staticSetShowGUI(false);
            System.clearProperty("com.ibm.sdc.server.downloadurl");
            done.countDown();
            files.stop(0);
        }
    }
}
