package com.ibm.webd.client.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.webd.client.admin.ImpExp;
import com.ibm.webd.client.applet.refreshPkgList;
import com.ibm.webd.client.common.pkg.AbstractPackage;
import com.ibm.webd.client.common.pkg.esdPackage;
import com.ibm.webd.client.common.pkg.esdPackage20;
import com.ibm.webd.client.common.pkg.pkgBase;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PkgRulesTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static pkgBase one(String elements) {
		List l = PkgXML.createObjList("<sdc><packageList><package type=\"1\">" + elements + "</package></packageList></sdc>");
		assertEquals(1, l.size());
		return (pkgBase)l.get(0);
	}

	@Test
	public void packagesAndBundlesAreReadAndJoined() {
		List pkgs = PkgXML.createObjList("<sdc><packageList>"
			+ "<package type=\"20\"><packageKey>A</packageKey><name>Tool A</name><platforms>Linux Windows</platforms>"
			+ "<tempFreeSpaceReq>5</tempFreeSpaceReq><targetFreeSpaceReq>7</targetFreeSpaceReq><bundleKey>B1</bundleKey></package>"
			+ "<package><packageKey>C</packageKey><name>Tool C</name><remoteFileName>/x/c.sh</remoteFileName>"
			+ "<bundleKey>NONE</bundleKey></package></packageList></sdc>");
		assertEquals(2, pkgs.size());
		pkgBase a = (pkgBase)pkgs.get(0);
		assertTrue(a instanceof esdPackage20);
		assertEquals("A", a.getPkgAlias());
		assertEquals("Tool A", a.pkgName());
		assertEquals(new HashSet(Arrays.asList("Linux", "Windows")), a.getTargetPlatformSet());
		assertEquals(5, a.getTempFreeSpaceRequired());
		assertEquals(7, a.getTargetDirFreeSpaceRequired());
		esdPackage c = (esdPackage)pkgs.get(1);
		assertEquals("a package without a type is type 1", esdPackage.class, c.getClass());
		assertEquals(Config.getInstance().getDownloadURL() + "/x/c.sh", c.getRemoteFileName());

		ArrayList bundles = new ArrayList(Arrays.asList("<sdc><bundleList><bundle><bundleKey>B1</bundleKey>",
			"<name>Bundle 1</name><selectable>true</selectable></bundle></bundleList></sdc>"));
		ArrayList bundlePkgs = new ArrayList(Arrays.asList("<sdc><packageList>"
			+ "<package type=\"20\"><packageKey>A</packageKey><name>Tool A</name><bundleKey>B1</bundleKey></package>"
			+ "<package type=\"20\"><packageKey>C</packageKey><bundleKey>NONE</bundleKey></package></packageList></sdc>"));
		Vector joined = refreshPkgList.makeBundleList(bundles, bundlePkgs);
		assertEquals(1, joined.size());
		DBundle b = (DBundle)joined.get(0);
		assertEquals("Bundle 1", b.getName());
		assertEquals(1, b.getPkgList().size());
		assertTrue("a selectable bundle starts with its packages chosen", ((pkgBase)b.getPkgList().get(0)).isSelected());
	}

	@Test
	public void exportedListsReadBackWithMarkupCharactersInTheirValues() {
		Vector pkgs = new Vector(PkgXML.createObjList("<sdc><packageList><package type=\"20\"><packageKey>T</packageKey>"
			+ "<name>Tools &amp; Utilities</name></package></packageList></sdc>"));
		Vector bundles = new Vector(PkgXML.createObjList("<sdc><bundleList><bundle><bundleKey>B</bundleKey>"
			+ "<name>&lt;Base&gt; &amp; more</name></bundle></bundleList></sdc>"));
		ByteArrayOutputStream p = new ByteArrayOutputStream(), b = new ByteArrayOutputStream();
		ImpExp.writePackageFile(p, pkgs);
		ImpExp.writeBundleFile(b, bundles);
		assertEquals("Tools & Utilities", ((pkgBase)PkgXML.createObjList(p.toString()).get(0)).pkgName());
		assertEquals("<Base> & more", ((DBundle)PkgXML.createObjList(b.toString()).get(0)).getName());
	}

	@Test
	public void aPackageRunsOnlyOnItsPlatforms() {
		pkgBase p = one("<packageKey>W</packageKey><platforms>Windows</platforms>");
		Properties linux = new Properties();
		linux.setProperty("os.name", "Linux");
		linux.setProperty("os.arch", "amd64");
		Properties windows = new Properties();
		windows.setProperty("os.name", "Windows XP");
		windows.setProperty("os.arch", "x86");
		assertFalse(p.isCompatibleOS(linux));
		assertTrue(p.isCompatibleOS(windows));
	}

	@Test
	public void freeSpaceIsCheckedWhereThePackageGoes() {
		String target = "<targetDirectory>" + tmp.getRoot() + "</targetDirectory>";
		DBoolean enough = new DBoolean(false);
		DBoolean cancelled = new DBoolean(false);
		DString message = new DString();
		assertTrue(one(target + "<targetFreeSpaceReq>1</targetFreeSpaceReq>").checkFreeSpace(enough, message, cancelled));
		assertTrue(enough.getValue());
		assertTrue(one(target + "<targetFreeSpaceReq>999999999</targetFreeSpaceReq>").checkFreeSpace(enough, message, cancelled));
		assertFalse(enough.getValue());
		assertTrue(message.toString().length() > 0);
	}

	@Test
	public void tempSpaceIsCheckedWithoutATargetDirectory() {
		DBoolean enough = new DBoolean(true);
		assertTrue(one("<tempFreeSpaceReq>999999999</tempFreeSpaceReq>").checkFreeSpace(enough, new DString(), new DBoolean(false)));
		assertFalse(enough.getValue());
	}

	@Test
	public void aPackageWithoutATargetDirectoryGoesOnToItsDownload() throws Exception {
		AbstractPackage.staticSetShowGUI(false);
		assertEquals("the download from no server fails", 255, one("<remoteFileName>/x/c.sh</remoteFileName>").doInstall());
	}
}
