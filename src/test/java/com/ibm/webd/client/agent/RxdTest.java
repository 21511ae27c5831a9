package com.ibm.webd.client.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.junit.Assume.assumeTrue;

import com.ibm.webd.client.common.Config;

import deliveryserver.DeliveryServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * rxd takes a signed command from the command client and runs it; the client speaks the
 * protocol version that the agent announces.
 */
public class RxdTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static boolean portFree(int port) {
        try (ServerSocket s = new ServerSocket(port)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private DeliveryServer server;
    private rxd daemon;

    /** Writes the task script, puts its signature on a delivery server and starts rxd against it. */
    private File startAgentWithSignedTask(String script) throws Throwable {
        assumeTrue("rxd's port 6457 is in use", portFree(6457));
        File srv = tmp.newFolder("srv");
        File sigs = new File(srv, "sdc/signatures");
        sigs.mkdirs();
        File task = tmp.newFile("task.sh");
        Files.write(task.toPath(), script.getBytes());
        task.setExecutable(true);
        keySigPair k = new digsig().createSignature(task.getPath());
        Files.write(new File(sigs, "task.sigs").toPath(), (k.getKey() + "\n" + k.getSig() + "\n").getBytes());

        server = new DeliveryServer(srv, 0);
        server.start();
        Config.getInstance().setSvr("127.0.0.1");
        Config.getInstance().setPort(server.getPort());
        daemon = new rxd();
        Thread t = new Thread(daemon::mainLoop);
        t.setDaemon(true); // rxd's command thread inherits it
        t.start();
        return task;
    }

    @After
    public void stopAgent() throws Exception {
        if (daemon != null) {
            daemon.close();
        }
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void runsSignedCommandsAndRefusesOthers() throws Throwable {
        File out = new File(tmp.getRoot(), "task.out");
        File task = startAgentWithSignedTask("#!/bin/sh\necho ran > '" + out + "'\nexit 3\n");
        new rxclnt();
        assertEquals(3, rxclnt.runCmd("localhost", 0, new extraInfo_3_7(task.getPath(), task.getPath())));
        assertTrue(out.isFile());

        out.delete();
        Files.write(task.toPath(), "\necho altered\n".getBytes(), java.nio.file.StandardOpenOption.APPEND);
        try {
            rxclnt.runCmd("localhost", 0, new extraInfo_3_7(task.getPath(), task.getPath()));
            fail("an altered command ran");
        } catch (Throwable e) {
            assertTrue(e.getMessage(), e.getMessage().contains("invalid signature"));
        }
        assertFalse(out.exists());
    }

    @Test
    public void keepsServingAfterAClientHangsUpMidCommand() throws Throwable {
        File task = startAgentWithSignedTask("#!/bin/sh\nexit 3\n");
        // The client names a command, then hangs up before its other lines.
        try (Socket s = new Socket("127.0.0.1", 6457)) {
            s.setSoTimeout(5000);
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
            assertEquals("3.7", in.readLine());
            s.getOutputStream().write(("exec " + task.getPath() + "\n").getBytes());
            s.shutdownOutput();
            while (in.readLine() != null) { }
        } catch (SocketTimeoutException e) {
            // left open by the agent
        }
        // The agent still runs the next client's command.
        new rxclnt();
        assertEquals(3, rxclnt.runCmd("localhost", 0, new extraInfo_3_7(task.getPath(), task.getPath())));
    }

    /** A one-connection agent that announces a version and records the lines it gets. */
    private static List<String> fakeAgent(String version, int lines, Object[] extraAndRc) throws Throwable {
        List<String> got = new ArrayList<>();
        try (ServerSocket ss = new ServerSocket(0)) {
            Thread t = new Thread(() -> {
                try (Socket s = ss.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
                    PrintWriter w = new PrintWriter(s.getOutputStream());
                    w.print(version + "\r\n");
                    w.flush();
                    for (int i = 0; i < lines; i++) got.add(in.readLine());
                    w.print("done 5\r\n");
                    w.flush();
                } catch (Exception e) {
                    got.add(e.toString());
                }
            });
            t.start();
            new rxclnt();
            extraAndRc[1] = rxclnt.runCmd("127.0.0.1", ss.getLocalPort(), (extraInfo) extraAndRc[0]);
            t.join(5000);
        }
        return got;
    }

    @Test
    public void clientSpeaksTheVersionTheAgentAnnounces() throws Throwable {
        Object[] x = { new extraInfo_1_0("/opt/a.sh"), null };
        assertEquals(List.of("/opt/a.sh"), fakeAgent("1.0", 1, x));
        assertEquals(5, x[1]);

        x[0] = new extraInfo_3_0("/opt/a.sh", "http://h/a.sh", "-q");
        assertEquals(List.of("http://h/a.sh", "/opt/a.sh", "-q"), fakeAgent("3.0", 3, x));

        extraInfo_3_7 e = new extraInfo_3_7("/opt/a.sh", "http://h/a.sh", "-q", 9);
        e.setWaitChildren(true);
        x[0] = e;
        assertEquals(List.of("exec http://h/a.sh", "/opt/a.sh", "-q", "9", "true"), fakeAgent("3.7", 5, x));
        assertEquals(5, x[1]);
    }

    @Test
    public void updatesigsSignsTheListedPackages() throws Exception {
        File dir = tmp.newFolder("image");
        File tool = new File(dir, "tool.sh");
        Files.write(tool.toPath(), "echo tool\n".getBytes());
        new File(dir, "signatures").mkdirs();
        Files.write(new File(dir, "packages.txt").toPath(), "4 TOOL tool.sh\n1 SKIP x.sh\n".getBytes());

        updatesigs.main(new String[] { new File(dir, "packages.txt").getPath() });

        List<String> sig = Files.readAllLines(new File(dir, "signatures/tool.sigs").toPath());
        keySigPair k = new keySigPair();
        k.setKey(sig.get(0));
        k.setSig(sig.get(1));
        assertTrue(new digsig().checkSignature(tool.getPath(), k));
        assertEquals(1, new File(dir, "signatures").list().length);
    }
}
