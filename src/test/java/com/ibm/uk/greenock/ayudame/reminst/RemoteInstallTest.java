package com.ibm.uk.greenock.ayudame.reminst;

import static com.ibm.testing.Components.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.uk.greenock.ayudame.app.Messages;
import com.ibm.uk.greenock.ayudame.app.SessionModel;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.text.MessageFormat;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Remote install and uninstall of a Linux target as the Settings menu starts them
 * (SessionModel.remoteUtilityInstall/Uninstall, the settings and progress dialogs), against the
 * remote-access stand-in (its remote machine is a temporary folder).
 */
public class RemoteInstallTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File remote;

	@Before
	public void setUp() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		remote = tmp.newFolder("remote");
		System.setProperty("remoteaccess.root", remote.getPath());
		System.setProperty("remoteaccess.user", "root");
		System.setProperty("remoteaccess.password", "secret");
		// the controller has read its build number (SessionModel.start) before remote install is offered
		Method build = SessionModel.class.getDeclaredMethod("getBuildNumber");
		build.setAccessible(true);
		build.invoke(SessionModel.INSTANCE);
		// the installer files, in a lib folder of the test's own
		final File lib = tmp.newFolder("lib");
		ReminstController controller = new ReminstController(null) {
			public String getLibFolder() {
				return lib.toURI().toString();
			}

			protected boolean isContextPathOK() {
				return true;
			}
		};
		Field f = SessionModel.class.getDeclaredField("reminstController");
		f.setAccessible(true);
		f.set(SessionModel.INSTANCE, controller);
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

	/**
	 * Settings → install or uninstall: fills in the settings dialog as its user does, waits until
	 * the progress dialog may be closed, closes it and returns its last line.
	 */
	private String run(final boolean install, final String password, boolean removeConfiguration) throws Exception {
		Thread job = new Thread() {
			public void run() {
				if (install) {
					SessionModel.INSTANCE.remoteUtilityInstall(false);
				} else {
					SessionModel.INSTANCE.remoteUtilityUninstall(false);
				}
			}
		};
		job.start();
		final AbstractButton ok = showing("RemoteInstallDialog.OkButton");
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				Window settings = SwingUtilities.getWindowAncestor(ok);
				find(settings, JTextField.class).setText("127.0.0.1");
				find(settings, JPasswordField.class).setText(password);
			}
		});
		if (removeConfiguration) {
			click(showing("RemoteInstallDialog.ShowAdvancedButton"));
			AbstractButton remove = showing("RemoteInstallDialog.RemoveBackConfigurationCheckBox");
			click(remove);
			click(find(SwingUtilities.getWindowAncestor(remove), AbstractButton.class, Messages.getString("RemoteInstallDialog.OkButton")));
		}
		click(ok);
		AbstractButton close = showing("RemoteInstallProgressDialog.CloseButton");
		String line = null;
		for (Component c : ((JDialog) SwingUtilities.getWindowAncestor(close)).getContentPane().getComponents()) {
			if (c instanceof JLabel) {
				line = ((JLabel) c).getText(); // the progress line is the last
			}
		}
		click(close);
		job.join(10000);
		assertFalse(job.isAlive());
		return line;
	}

	/** Waits for a showing, enabled button with the text of the key. */
	private static AbstractButton showing(String key) throws Exception {
		String text = Messages.getString(key);
		for (int i = 0; i < 200; i++) {
			for (Window w : Window.getWindows()) {
				AbstractButton b = w.isShowing() ? find(w, AbstractButton.class, text) : null;
				if (b != null && b.isEnabled()) {
					return b;
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no " + text);
	}

	/** Clicks later on the event thread: the click may open a modal dialog. */
	private static void click(final AbstractButton b) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				b.doClick();
			}
		});
	}

	@Test
	public void installSendsTheRpmAndConfigurationAndRunsTheInstallCommands() throws Exception {
		assertEquals(Messages.getString("rtd.message51"), run(true, "secret", false));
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
		assertEquals(Messages.getString("rtd.message51"), run(false, "secret", true));
		assertEquals("root@127.0.0.1: rpm -q ibm-trc-target\nroot@127.0.0.1: /sbin/service ibmtrct stop\n"
				+ "root@127.0.0.1: rpm -e ibm-trc-target\n", read(remote, "commands.log"));
		assertFalse(conf.exists());
	}

	@Test
	public void refusedCredentialsEndAtTheConnectStage() throws Exception {
		assertEquals(MessageFormat.format(Messages.getString("rtd.exception1"), "127.0.0.1"), run(true, "wrong", false));
		assertFalse(new File(remote, "commands.log").exists());
	}

	private static String read(File dir, String name) {
		try {
			return new String(Files.readAllBytes(new File(dir, name).toPath()));
		} catch (Exception e) {
			return null;
		}
	}
}
