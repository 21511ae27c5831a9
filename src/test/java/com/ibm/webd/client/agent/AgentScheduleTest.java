package com.ibm.webd.client.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.webd.client.common.Config;
import com.ibm.webd.client.common.DBundle;
import com.ibm.webd.client.common.PkgXML;

import deliveryserver.DeliveryServer;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The agent's job: register, ask for schedules, install the scheduled package, log its steps.
 */
public class AgentScheduleTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private DeliveryServer server;
    private File srv, target;

    @Before
    public void setUp() throws Exception {
        srv = tmp.newFolder("srv");
        target = tmp.newFolder("target");
        write(new File(srv, "packages.lst"), "<sdc><packageList>" + pkg("HELLO", "alpha beta") + "</packageList></sdc>");
        write(new File(srv, "schedules.lst"), "7|P|HELLO|2020-01-01 00:00:00|0|0|Nightly\n");
        server = new DeliveryServer(srv, 0);
        server.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void write(File f, String s) throws Exception {
        Files.write(f.toPath(), s.getBytes("UTF-8"));
    }

    private static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), "UTF-8");
    }

    /** A type 50 package whose script adds its arguments to ran.txt. */
    private String pkg(String key, String args) throws Exception {
        File dir = new File(srv, "sdc/packages/" + key);
        dir.mkdirs();
        write(new File(dir, "setup.sh"), "#!/bin/sh\necho \"$*\" >> '" + new File(target, "ran.txt") + "'\n");
        return "<package type=\"50\"><name>" + key + "</name><packageKey>" + key + "</packageKey>"
            + "<platforms>Linux</platforms><targetDirectory>" + target + "</targetDirectory><silent>true</silent>"
            + "<parameters>setup.sh " + args + "</parameters><stampFile>" + new File(target, key + ".stamp")
            + "</stampFile></package>";
    }

    /** Runs one pass of the agent in its own JVM and folder; returns the folder. */
    private File runAgent() throws Exception {
        File home = tmp.newFolder("agent");
        // debug is set under an @ip condition with mask /0, which every address matches
        write(new File(home, "conditional.conf"), "@ip 192.0.2.1/0\nclient.debug=true\n");
        Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
            "-cp", System.getProperty("java.class.path"), "com.ibm.webd.client.agent.agent",
            "-host", "localhost", "-port", Integer.toString(server.getPort()), "-singlePass")
            .directory(home).redirectErrorStream(true).redirectOutput(new File(home, "out.txt")).start();
        try {
            assertTrue("the agent's pass ended", p.waitFor(120, TimeUnit.SECONDS));
        } finally {
            p.destroy();
        }
        assertEquals(0, p.exitValue());
        return home;
    }

    @Test
    public void registersAndInstallsTheScheduledPackage() throws Exception {
        File home = runAgent();

        assertEquals("the parameters reach the script", "alpha beta\n", read(new File(target, "ran.txt")));
        assertTrue(new File(target, "HELLO.stamp").isFile());
        String log = read(new File(home, "logs/sdcagent.log"));
        assertTrue(log, log.contains("DEBUG : installing HELLO"));
        assertTrue(log, log.contains("Nightly, Install Finished"));
        assertTrue(read(new File(srv, "received.log")).contains("agentRegister"));
    }

    @Test
    public void installsEachPackageOfTheScheduledBundle() throws Exception {
        write(new File(srv, "bundles.lst"), "<sdc><bundleList><bundle><bundleKey>TWO</bundleKey><name>two</name>"
            + "<selectable>true</selectable><platforms>Linux</platforms><stampFile>" + new File(target, "TWO.stamp")
            + "</stampFile></bundle></bundleList></sdc>");
        write(new File(srv, "bundlepkgs.lst"), ("<sdc><packageList>" + pkg("FIRST", "first") + pkg("SECOND", "second")
            + "</packageList></sdc>").replace("</package>", "<bundleKey>TWO</bundleKey></package>"));
        write(new File(srv, "schedules.lst"), "8|B|TWO|2020-01-01 00:00:00|0|0|Weekly\n");
        runAgent();

        assertEquals("each package of the bundle ran", "first\nsecond\n", read(new File(target, "ran.txt")));
        assertTrue(new File(target, "TWO.stamp").isFile());
    }

    @Test
    public void aRequiredBundleWhoseStampCannotBeMadeStopsTheQueue() throws Exception {
        Config conf = Config.getInstance();
        conf.setProtocol("http");
        conf.setSvr("127.0.0.1");
        conf.setPort(server.getPort());
        List queue = PkgXML.createObjList("<sdc><bundleList><bundle><bundleKey>BASE</bundleKey><name>base</name>"
            + "<selectable>false</selectable><platforms>Linux</platforms><stampFile>"
            + new File(srv, "packages.lst/BASE.stamp") + "</stampFile></bundle></bundleList></sdc>");
        DBundle base = (DBundle) queue.get(0);
        base.setSelected(true);
        base.getPkgList().addAll(PkgXML.createObjList("<sdc><packageList>" + pkg("FIRST", "first") + "</packageList></sdc>"));
        queue.addAll(PkgXML.createObjList("<sdc><packageList>" + pkg("SECOND", "second") + "</packageList></sdc>"));

        new AgentInstallHandler(queue).run();

        assertEquals("first\n", read(new File(target, "ran.txt")));
    }
}
