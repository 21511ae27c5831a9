package com.ibm.webd.client.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.webd.client.common.Config;
import com.ibm.webd.client.common.Request;
import com.ibm.webd.client.common.log.lmessage;

import deliveryserver.DeliveryServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The agent's job: register, ask for schedules, install the scheduled package, log to the server.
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
        System.setProperty("com.ibm.sdc.client.logdir", tmp.newFolder("logs").getPath());
        File pkgDir = new File(srv, "sdc/packages/HELLO");
        pkgDir.mkdirs();
        File stamp = new File(target, "hello.stamp");
        write(new File(pkgDir, "setup.sh"), "#!/bin/sh\necho ran > '" + new File(target, "ran.txt") + "'\n");
        write(new File(srv, "packages.lst"), "<sdc><packageList><package type=\"50\">"
            + "<name>Hello</name><packageKey>HELLO</packageKey><platforms>Linux</platforms>"
            + "<targetDirectory>" + target + "</targetDirectory>"
            + "<parameters>setup.sh</parameters>"
            + "<stampFile>" + stamp + "</stampFile></package></packageList></sdc>");
        write(new File(srv, "schedules.lst"), "7|P|HELLO|2020-01-01 00:00:00|0|0|Nightly\n");
        server = new DeliveryServer(srv, 0);
        server.start();
        Config conf = Config.getInstance();
        conf.setProtocol("http");
        conf.setSvr("127.0.0.1");
        conf.setPort(server.getPort());
        conf.setSinglePass(true);
        Config.setAgentFlag(true);
    }

    @After
    public void tearDown() {
        Config.setAgentFlag(false);
        Config.getInstance().setSinglePass(false);
        System.clearProperty("com.ibm.sdc.client.logdir");
        server.stop();
    }

    private static void write(File f, String s) throws Exception {
        Files.write(f.toPath(), s.getBytes("UTF-8"));
    }

    @Test
    public void registersAndInstallsTheScheduledPackage() throws Exception {
        new scheduleupdate().autoRegister();

        ArrayList lines = new Request().sendScheduleQuery("startDate=0000-00-00");
        List schedules = new ArrayList();
        schedules.add(new Schedule((String) lines.get(0)));
        new ScheduleQueue().add(schedules);
        lmessage.waitUntilSent(10000);

        assertTrue(new File(target, "ran.txt").isFile());
        assertTrue(new File(target, "hello.stamp").isFile());
        String log = new String(Files.readAllBytes(new File(srv, "received.log").toPath()), "UTF-8");
        assertTrue(log, log.contains("agentRegister"));
        assertTrue(log, log.contains("message=Install Finished"));
        assertTrue(log, log.contains("scheduleName=Nightly"));
    }

    @Test
    public void schedulesAreParsedFromOneLine() {
        Schedule s = new Schedule("12|B|BUN1|2020-01-01 00:00:00|2|24|Weekly office");
        assertEquals(12, s.getId());
        assertTrue(s.getIsBundle());
        assertEquals("BUN1", s.getPkgKey());
        assertEquals(2, s.getDeferralNo());
        assertEquals(24, s.getDeferralDuration());
        assertEquals("Weekly office", s.getName());
        assertEquals(0, s.getDelay());
        assertTrue(new Schedule("3|P|X|2999-01-01 00:00:00|0|0|later").getDelay() > 0);

        assertEquals(-1, new Schedule("12|X|BUN1|2020-01-01 00:00:00|2|24|bad type").getId());
        assertEquals(-1, new Schedule("12|P|BUN1|yesterday|2|24|bad date").getId());
        assertEquals(-1, new Schedule("12|P|BUN1").getId());
        assertFalse(new Schedule("<error>x</error>").getId() >= 0);
    }
}
