package com.ibm.webd.client.common;

public class InstalledAppsFactory {
	/**
	 * Returns the right type of InstalledApp depending on the OS.
	 */
	public static InstalledApps getInstalledApps() {
		String osname = System.getProperty ("os.name");
		InstalledApps apps = null;
		//Win32 Library may not always load
		//Config.getInstance().isDllLoaded returns whether the
		//library was properly loaded
		if (osname.startsWith("Windows") && Config.getInstance().isDllLoaded()) {
			apps = new InstalledAppsWin32();
		}
		else {
			apps = new InstalledAppsUnix();
		}
		// getApps is called once so the returned object is populated before first use.
		apps.getApps();
		return apps;
    }
	public static final String copyright =
	    "(c) Copyright Example Vendor 2004";

}
