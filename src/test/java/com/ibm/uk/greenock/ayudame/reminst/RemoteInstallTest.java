package com.ibm.uk.greenock.ayudame.reminst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ibm.uk.greenock.ayudame.app.Messages;
import com.ibm.uk.greenock.ayudame.app.SessionModel;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.text.MessageFormat;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Remote install and uninstall of a Linux target through ReminstController and DeploymentThread,
 * against the remote-access stand-in (its remote machine is a temporary folder).
 */
public class RemoteInstallTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File remote;
	private ReminstController controller;
	private String configAtStage16;

	@Before
	public void setUp() throws Exception {
		remote = tmp.newFolder("remote");
		System.setProperty("remoteaccess.root", remote.getPath());
		System.setProperty("remoteaccess.user", "root");
		System.setProperty("remoteaccess.password", "secret");
		// the controller has read its build number (SessionModel.start) before remote install is offered
		Method build = SessionModel.class.getDeclaredMethod("getBuildNumber");
		build.setAccessible(true);
		build.invoke(SessionModel.INSTANCE);
		final File lib = tmp.newFolder("lib");
		controller = new ReminstController(null) {
			public String getLibFolder() {
				return lib.toURI().toString();
			}
		};
		Files.write(new File(lib, controller.getInstallationFileName(RemoteInstallBean.TARGET_PLATFORM_LINUX)).toPath(),
				new byte[20000]);
		Files.write(new File(lib, "ibmtrct.conf").toPath(), "# target\nPortToListen = 888\nAllowP2P = No\n".getBytes());
	}

	@After
	public void tearDown() {
		System.clearProperty("remoteaccess.root");
		System.clearProperty("remoteaccess.user");
		System.clearProperty("remoteaccess.password");
	}

	private ProgressMonitor deploy(int mode, String password) throws Exception {
		RemoteInstallBean bean = RemoteInstallBean.getDefault(RemoteInstallBean.TARGET_PLATFORM_LINUX);
		bean.setTarget("127.0.0.1");
		bean.setPassword(password.toCharArray());
		bean.setListeningPort(5500);
		bean.setMode(mode);
		bean.setDeleteBackupConfigurationFileEnabled(true);
		ProgressMonitor monitor = new ProgressMonitor(mode == RemoteInstallBean.MODE_INSTALL
				? ReminstController.LINUX_INSTALL_STAGES : ReminstController.LINUX_UNINSTALL_STAGES) {
			public void setStage(int stage) {
				// stage 16 removes the configuration sent to the temporary folder: read it first
				if (stage == 16) configAtStage16 = read(new File(remote, "tmp").listFiles()[0], "ibmtrct.conf");
				super.setStage(stage);
			}
		};
		new DeploymentThread(controller, bean, monitor).start();
		long end = System.currentTimeMillis() + 10000;
		while (!monitor.isFinished() && System.currentTimeMillis() < end) Thread.sleep(20);
		assertTrue(monitor.isFinished());
		return monitor;
	}

	private static String read(File dir, String name) {
		try {
			return new String(Files.readAllBytes(new File(dir, name).toPath()));
		} catch (Exception e) {
			return null;
		}
	}

	@Test
	public void installSendsTheRpmAndConfigurationAndRunsTheInstallCommands() throws Exception {
		ProgressMonitor monitor = deploy(RemoteInstallBean.MODE_INSTALL, "secret");
		assertNull(monitor.getErrorMessage());
		assertEquals(ReminstController.LINUX_INSTALL_STAGES, monitor.getStage());
		assertTrue(configAtStage16, configAtStage16.contains("PortToListen = 5500\nAllowP2P = Yes\n"));
		String log = read(remote, "commands.log");
		assertTrue(log, log.matches("(?s).*rpm -ivh '/tmp/\\d+/''ibm-trc-target-5\\.1\\.i386\\.rpm'\n"
				+ "root@127.0.0.1: cp -f '/tmp/\\d+/'ibmtrct.conf /etc/ibmtrct.conf\n.*"
				+ "root@127.0.0.1: /sbin/service ibmtrct start\n"));
		// the temporary folders it made are gone again
		assertFalse(new File(remote, "tmp").exists());
	}

	@Test
	public void uninstallStopsAndRemovesThePackageAndItsConfiguration() throws Exception {
		File conf = new File(remote, "etc/ibmtrct.conf");
		conf.getParentFile().mkdirs();
		conf.createNewFile();
		ProgressMonitor monitor = deploy(RemoteInstallBean.MODE_UNINSTALL, "secret");
		assertNull(monitor.getErrorMessage());
		assertEquals(ReminstController.LINUX_UNINSTALL_STAGES, monitor.getStage());
		assertEquals("root@127.0.0.1: rpm -q ibm-trc-target\nroot@127.0.0.1: /sbin/service ibmtrct stop\n"
				+ "root@127.0.0.1: rpm -e ibm-trc-target\n", read(remote, "commands.log"));
		assertFalse(conf.exists());
	}

	@Test
	public void refusedCredentialsEndAtTheConnectStage() throws Exception {
		ProgressMonitor monitor = deploy(RemoteInstallBean.MODE_INSTALL, "wrong");
		assertEquals(MessageFormat.format(Messages.getString("rtd.exception1"), "127.0.0.1"), monitor.getErrorMessage());
		assertEquals(1, monitor.getStage());
		assertFalse(new File(remote, "commands.log").exists());
	}
}
