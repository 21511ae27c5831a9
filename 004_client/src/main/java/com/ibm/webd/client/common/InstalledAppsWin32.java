package com.ibm.webd.client.common;

import com.ibm.util.win32.registry.RegistryException;
import com.ibm.util.win32.registry.RegistryKey;
import com.ibm.util.win32.registry.RootKey;
import com.ibm.webd.client.common.pkg.pkgBase;

import java.io.File;
import java.util.Hashtable;
import java.util.Iterator;

// InstalledAppsWin32 collects the display names of the applications
// registered under the Windows uninstall key, and checks packages and
// bundles against those names and their stamp files.
public class InstalledAppsWin32 implements InstalledApps {
    public static final String copyright = "(c) Copyright Example Vendor 2004";

    private Hashtable apps = new Hashtable();
    private static final String APPSKEY = "SOFTWARE\\MICROSOFT\\WINDOWS\\CURRENTVERSION\\UNINSTALL";

    // Re-reads the registry and returns the Hashtable of installed
    // application display names.
    public synchronized Hashtable getApps() {
	// The table is cleared first, so a name whose uninstall entry is gone is dropped on the next
	// call.
	apps.clear();
	RegistryKey appsKey = new RegistryKey(RootKey.HKLM, APPSKEY);

	if (appsKey.hasSubkeys()) {
	    Iterator it = appsKey.subkeys();
	    while (it.hasNext()) {
		RegistryKey curKey = (RegistryKey)it.next();
		try {
		    if (curKey.hasValue("DisplayName"))
			apps.put(curKey.getValue("DisplayName")
				 .getData().toString(), "VERSION");

		} catch (RegistryException e) {
		    // A subkey whose value can't be read is skipped so the rest are still collected.
		    continue; // just skip this and continue
		}
	    }
	}

	return apps;
    }

    // say whether or not app name is installed
    public synchronized boolean isAppInstalled(String appName) {
	// This checks only what the last getApps call stored; before any call every name reports as
	// not installed.
	if (apps.isEmpty()) return false;
	if (appName == null || appName.length() == 0) return false;

	return apps.containsKey(appName);
    }

    /**
     * A package counts as installed if its registry name is listed or its stamp file exists;
     * either test alone is enough.
     */
    public synchronized boolean isAppInstalled(pkgBase pkg) {
	boolean isinstalled = false;

	if (pkg.getWinregkey() != null && pkg.getWinregkey().length() > 0)
	    isinstalled = isAppInstalled(pkg.getWinregkey());

	// The literal text "null" is treated the same as an absent stamp file.
	if (pkg.getStampFile() != null &&
	    ! pkg.getStampFile().equalsIgnoreCase("null") &&
	    pkg.getStampFile().length() > 0) {

	    File f = new File(pkg.getStampFile());
	    // A dated stamp file must match the stored date exactly in milliseconds; an undated one
	    // only needs to exist.
	    if (f.exists() && (! pkg.isStampFileDated() ||
			       pkg.getStampFileDate() == f.lastModified()))
		isinstalled |= true;
	}

	return isinstalled;
    }

    /**
     * A bundle is installed only when its stamp file exists; with no stamp it never is.
     */
    public synchronized boolean isAppInstalled(DBundle b) {
	if (b.getStamp() == null || b.getStamp().length() == 0)
	    return false;

	File fs = new File(b.getStamp());
	if (fs.exists())
	    return true;
	else return false;
    }
}
