package com.ibm.webd.client.applet;

import static com.ibm.testing.Components.waitForWindow;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.webd.client.admin.ImpExp;
import com.ibm.webd.client.common.Config;
import com.ibm.webd.client.common.DMessages;
import com.ibm.webd.client.common.DBundle;
import com.ibm.webd.client.common.Field;
import com.ibm.webd.client.common.PkgXML;
import com.ibm.webd.client.common.pkg.AbstractPackage;
import com.ibm.webd.client.common.pkg.esdPackage20;
import com.ibm.webd.client.common.pkg.pkgBase;

import deliveryserver.DeliveryServer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;
import java.util.function.Predicate;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.Document;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The delivery client's jobs against the delivery server stand-in. */
public class DeliveryClientTest {

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	private static DeliveryServer server;
	private static File srv;
	private static File inst;

	private static void write(File dir, String name, String text) throws Exception {
		File f = new File(dir, name);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes("UTF-8"));
	}

	/** A package of one file (type 1) or, with no file, of its folder on the server (type 50). */
	private static String pkg(String key, String file, String platforms, String more) {
		return "<package type=\"" + (file == null ? "50" : "1") + "\"><packageKey>" + key + "</packageKey><name>"
			+ key.toLowerCase() + " tool</name>" + (file == null ? "" : "<remoteFileName>/sdc/packages/" + file
			+ "</remoteFileName>") + "<platforms>" + platforms + "</platforms>"
			+ "<stampFile>" + new File(inst, key + ".stamp") + "</stampFile><targetDirectory>" + inst
			+ "</targetDirectory><silent>true</silent>" + more + "</package>\n";
	}

	@BeforeClass
	public static void startServer() throws Exception {
		srv = tmp.newFolder("srv");
		inst = tmp.newFolder("inst");
		// the client's cleanup list lives in its log folder
		System.setProperty("com.ibm.sdc.client.logdir", tmp.newFolder("logs").getPath());
		for (String key : new String[] { "HELLO", "EDITOR" }) {
			write(srv, "sdc/packages/" + key + "/" + key + ".sh", "#!/bin/sh\necho ok > " + new File(inst, key + ".ran") + "\n");
			// the client downloads to this name and resumes a file found there: another run's script
			new File(System.getProperty("java.io.tmpdir"), key + ".sh").delete();
		}
		write(srv, "sdc/packages/SCRIPT/install.sh", "#!/bin/sh\necho \"$@\" > " + new File(inst, "SCRIPT.ran") + "\n");
		write(srv, "sdc/packages/SETUP/SETUP_IGS.SDC", "a zip of the setup files");
		write(srv, "packages.lst", "<sdc><packageList>\n"
			+ pkg("HELLO", "HELLO/HELLO.sh", "Linux Windows", "<details>/help/HELLO.html</details>")
			+ pkg("BIG", "HELLO/HELLO.sh", "Linux", "<targetFreeSpaceReq>99999999</targetFreeSpaceReq>")
			+ pkg("WINDOWS", "HELLO/HELLO.sh", "Windows", "")
			+ pkg("LICENSED", "HELLO/HELLO.sh", "Linux", "<licenseRequired>true</licenseRequired><partNumber>PN1</partNumber>")
			+ pkg("SCRIPT", null, "Linux", "<parameters>install.sh alpha beta</parameters>")
			+ pkg("SETUP", null, "Windows", "<parameters>run.sh alpha</parameters>")
			+ "</packageList></sdc>");
		write(srv, "bundles.lst", "<sdc><bundleList>"
			+ "<bundle><bundleKey>BASE</bundleKey><name>base bundle</name><selectable>false</selectable>"
			+ "<platforms>Linux</platforms><stampFile>" + new File(inst, "BASE.bundle") + "</stampFile></bundle>"
			+ "<bundle><bundleKey>EMPTY</bundleKey><name>empty bundle</name><platforms>Linux</platforms></bundle>"
			+ "</bundleList></sdc>");
		write(srv, "bundlepkgs.lst", "<sdc><packageList>\n"
			+ pkg("EDITOR", "EDITOR/EDITOR.sh", "Linux", "<bundleKey>BASE</bundleKey>") + "</packageList></sdc>");
		write(srv, "help/HELLO.html", "<html><body>Hello details</body></html>");
		write(srv, "users.properties", "ALICE=secret1\n");
		write(srv, "exports.lst", "1 \"Office image\" HELLO BIG WINDOWS LICENSED BASE\n2 \"Setup image\" SETUP\n");
		server = new DeliveryServer(srv, 0);
		server.start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
		System.clearProperty("com.ibm.sdc.client.logdir");
	}

	@Before
	public void pointAtServer() {
		Config c = Config.getInstance();
		c.setProtocol("http");
		c.setSvr("127.0.0.1");
		c.setPort(server.getPort());
		c.setAccount("ALICE");
		System.clearProperty("com.ibm.sdc.client.base");
		AbstractPackage.staticSetShowGUI(false);
	}

	private static void flush() throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
			}
		});
	}

	/** A client whose panel holds the catalogue, loaded as refreshPkgList loads it. */
	private static client loaded() throws Exception {
		client root = new client();
		new refreshPkgList(root.getClientPanel()).new loadCatalogThread().run();
		flush();
		return root;
	}

	private static List<String> names(Vector v) {
		List<String> l = new ArrayList<String>();
		for (Object o : v)
			l.add(o instanceof DBundle ? ((DBundle)o).getName() : ((pkgBase)o).pkgName());
		return l;
	}

	private static boolean waitFor(File f) throws InterruptedException {
		for (int i = 0; i < 200 && !f.exists(); i++)
			Thread.sleep(100);
		return f.exists();
	}

	@Test
	public void logInChecksThePasswordAtTheServer() {
		client root = new client();
		Config.getInstance().setLogin("alice");
		Config.getInstance().setPassword("secret1");
		assertTrue(root.doLogin());
		Config.getInstance().setPassword("wrong");
		assertFalse(root.doLogin());
	}

	@Test
	public void listsFiltersAndChosenPlatforms() throws Exception {
		client root = loaded();
		BaseClientPanel panel = root.getClientPanel();
		assertEquals(List.of("hello tool", "big tool", "licensed tool", "script tool"), names(panel.getViewablePackages()));
		assertEquals("the empty bundle is dropped", List.of("base bundle"), names(panel.getViewableBundles()));

		panel.setPackageFilter("N");
		root.getViewPlatformsSet().add("Windows");
		panel.do_viewOptions_Changed(null);
		flush();
		assertEquals(List.of("windows tool", "licensed tool"), names(panel.getViewablePackages()));
		assertEquals(2, panel.getPkgListPanel().getPkgTable().getRowCount());
	}

	@Test
	public void showsThePackageDetailsPage() throws Exception {
		client root = loaded();
		BaseClientPanel panel = root.getClientPanel();
		panel.getPkgListPanel().getPkgTable().setRowSelectionInterval(0, 0);
		panel.do_ViewDetails();
		for (Window w : Window.getWindows()) {
			if (w instanceof DDetailsFrame && w.isVisible()) {
				Document d = ((DDetailsFrame)w).display.getDocument();
				for (int i = 0; i < 100 && !d.getText(0, d.getLength()).contains("Hello details"); i++)
					Thread.sleep(50);
				assertTrue(d.getText(0, d.getLength()).contains("Hello details"));
				w.dispose();
				return;
			}
		}
		throw new AssertionError("no details frame");
	}

	@Test
	public void installsACheckedPackageAndItIsSeenInstalled() throws Exception {
		client root = loaded();
		BaseClientPanel panel = root.getClientPanel();
		pkgBase script = (pkgBase)panel.getViewablePackages().get(3);
		script.setSelected(true);
		panel.do_install_now();
		assertTrue(waitFor(new File(inst, "SCRIPT.stamp")));
		assertEquals("the script ran with the package's parameters", List.of("alpha beta"),
			Files.readAllLines(new File(inst, "SCRIPT.ran").toPath()));
		assertTrue(Config.getInstance().getInstalledApps().isAppInstalled(script));
	}

	@Test
	public void installsARequiredBundleAndWritesItsStamp() throws Exception {
		client root = loaded();
		BaseClientPanel panel = root.getClientPanel();
		((DBundle)panel.getViewableBundles().get(0)).setSelected(true);
		panel.do_install_now();
		assertTrue(waitFor(new File(inst, "BASE.bundle")));
		assertTrue(new File(inst, "EDITOR.ran").exists());
	}

	/** Shows the client's login dialog as client.init does, in a thread of its own (it is modal). */
	private static Thread loginDialog() {
		final client root = new client();
		Thread t = new Thread() {
			public void run() {
				root.doLoginDialog();
			}
		};
		t.start();
		return t;
	}

	/** The buttons and text fields of a window, in the order they are laid out. */
	private static void collect(Container c, List<Component> l) {
		for (Component k : c.getComponents()) {
			if (k instanceof JButton || k instanceof JTextField) {
				l.add(k);
			}
			if (k instanceof Container) {
				collect((Container)k, l);
			}
		}
	}

	/** Types the texts into the login dialog's fields after the server field, then presses the button. */
	private static void fill(final LoginBean d, final String button, final String... texts) throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				List<Component> l = new ArrayList<Component>();
				collect(d.getContentPane(), l);
				l.removeIf(new Predicate<Component>() {
					public boolean test(Component k) {
						return !(k instanceof JTextField);
					}
				});
				for (int i = 0; i < texts.length; i++) {
					((JTextField)l.get(i + 1)).setText(texts[i]);
				}
			}
		});
		press(d, button);
	}

	private static void press(final Window w, String key) throws Exception {
		final List<Component> l = new ArrayList<Component>();
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				collect(w, l);
			}
		});
		for (Component k : l) {
			if (k instanceof JButton && DMessages.getString(key).equals(((JButton)k).getText())) {
				final JButton b = (JButton)k;
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						b.doClick();
					}
				});
			}
		}
	}

	@Test
	public void registersChangesPasswordAndLogsIn() throws Exception {
		// New user: the registration form from the server, filled in and sent
		Thread t = loginDialog();
		press(waitForWindow(LoginBean.class), "newuser");
		final RegistrationDialog reg = waitForWindow(RegistrationDialog.class);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				for (int i = 0; i < reg.rtm.getRowCount(); i++) {
					((Field)reg.rtm.getValueAt(i, 0)).setValue("bob");
				}
				reg.password.setText("pw1");
				reg.confirm.setText("pw1");
			}
		});
		press(reg, "ok");
		t.join(10000);
		assertEquals("BOB", Config.getInstance().getAccount());

		t = loginDialog();
		LoginBean login = waitForWindow(LoginBean.class);
		press(login, "changepw");
		fill(login, "changepw", "bob", "pw1", "pw2", "pw2");
		t.join(10000);

		// the dialog closes only when the server takes the user and password
		t = loginDialog();
		fill(waitForWindow(LoginBean.class), "login", "bob", "pw2");
		t.join(10000);
		assertFalse(t.isAlive());
	}

	private static void close(final Window w) throws Exception {
		SwingUtilities.invokeAndWait(() -> w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING)));
	}

	@Test
	public void closingTheCredentialsDialogCancelsIt() throws Exception {
		final CredentialsDialog cred = new CredentialsDialog(null);
		final boolean[] ok = { true };
		Thread t = new Thread(() -> ok[0] = cred.askUser("//host/share", "bob", "pw"));
		t.start();
		close(waitForWindow(CredentialsDialog.class));
		t.join(10000);
		assertFalse(ok[0]);
	}

	@Test
	public void aClosedRegistrationFormShownAgainHoldsEachFieldOnce() throws Exception {
		final RegistrationDialog reg = new RegistrationDialog();
		SwingUtilities.invokeAndWait(() -> reg.setVisible(true));
		close(reg);
		SwingUtilities.invokeAndWait(() -> reg.setVisible(true));
		reg.dispose();
		assertTrue(reg.cancelPressed());
		assertEquals(3, reg.rtm.getRowCount());
		assertEquals(1, reg.hiddens.size());
	}

	@Test
	public void aPurchaseKeyIsRefusedAndTheLicenceStaysOpen() throws Exception {
		client root = loaded();
		final pkgBase licensed = (pkgBase)root.getClientPanel().getViewablePackages().get(2);
		final LicenseDialog dialog = root.getClientPanel().getLicenseDialog();
		final boolean[] ok = { true };
		Thread t = new Thread() {
			public void run() {
				ok[0] = dialog.licensesCheckOut("E1", Collections.singletonList(licensed),
					new java.util.HashMap(Collections.singletonMap("PN1", "KEY")));
			}
		};
		t.start();
		// the refusal is told in a message box; close it
		for (int i = 0; i < 100 && t.isAlive(); i++) {
			Thread.sleep(100);
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isVisible() && w != dialog) w.dispose();
		}
		t.join(1000);
		assertFalse(ok[0]);
		assertFalse(licensed.isLicenseOK());
	}

	@Test
	public void exportsAnImageThatInstallsFromItsFolder() throws Exception {
		File plain = tmp.newFolder("plain");
		File scrambled = tmp.newFolder("scrambled");
		export(plain, 1, false);
		export(scrambled, 1, true);
		byte[] original = Files.readAllBytes(new File(srv, "sdc/packages/HELLO/HELLO.sh").toPath());
		assertArrayEquals(original, Files.readAllBytes(new File(plain, "packages/HELLO/HELLO.sh").toPath()));
		assertFalse(new File(plain, "extra.dat").exists());
		assertTrue(new File(scrambled, "extra.dat").exists());
		assertFalse(java.util.Arrays.equals(original,
			Files.readAllBytes(new File(scrambled, "packages/HELLO/HELLO.sh").toPath())));

		// the client takes the scrambled image from its folder and installs from it
		new File(inst, "HELLO.stamp").delete();
		new File(inst, "HELLO.ran").delete();
		Config.getInstance().setProtocol("file");
		System.setProperty("com.ibm.sdc.client.base", scrambled.getPath());
		try {
			client root = loaded();
			BaseClientPanel panel = root.getClientPanel();
			assertEquals("only the group's packages", List.of("hello tool", "big tool", "licensed tool"),
				names(panel.getViewablePackages()));
			assertEquals(List.of("base bundle"), names(panel.getViewableBundles()));
			((pkgBase)panel.getViewablePackages().get(0)).setSelected(true);
			panel.do_install_now();
			assertTrue(waitFor(new File(inst, "HELLO.stamp")));
			assertTrue("the install program was unscrambled and run", new File(inst, "HELLO.ran").exists());
		} finally {
			System.clearProperty("com.ibm.sdc.client.base");
		}
	}

	@Test
	public void exportsAOneFilePackageWithItsTargetAndCommand() throws Exception {
		File image = tmp.newFolder("setup");
		export(image, 2, false);
		List read = PkgXML.createObjList(new String(Files.readAllBytes(new File(image, "packages.lst").toPath()), "UTF-8"));
		assertEquals(1, read.size());
		pkgBase setup = (pkgBase)read.get(0);
		assertTrue("kept, not deleted after the run", setup.getInstallCommand().endsWith("packages/SETUP/pkgSETUP.DDP"));
		assertTrue(new File(image, "packages/SETUP/pkgSETUP.DDP").isFile());
		assertEquals(esdPackage20.externalize(inst.getPath()) + " run.sh alpha", setup.getParameters());
	}

	/** Exports the server's export group (1 or 2) to dir as ImpExp's Export button does. */
	private static void export(File dir, int group, boolean corrupt) throws Exception {
		ImpExp bean = new ImpExp();
		bean.init();
		bean.getImageName().setSelectedIndex(group);
		bean.getImageDir().setText(dir.getPath());
		bean.corrupt.setSelected(corrupt);
		// the image takes a copy of the running Java; a small one stands for it here
		String javaHome = System.getProperty("java.home");
		File jre = tmp.newFolder();
		write(jre, "release", "JAVA_VERSION=17\n");
		System.setProperty("java.home", jre.getPath());
		try {
			bean.doExport();
		} finally {
			System.setProperty("java.home", javaHome);
		}
		assertTrue(new File(dir, "jre/release").exists());
		assertTrue(new File(dir, "packages.lst").exists());
	}
}
