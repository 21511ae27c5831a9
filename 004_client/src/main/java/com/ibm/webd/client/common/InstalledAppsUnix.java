package com.ibm.webd.client.common;

import com.ibm.webd.client.common.pkg.pkgBase;

import java.io.File;
import java.util.Hashtable;

public class InstalledAppsUnix implements InstalledApps {
    private Hashtable apps;

    public InstalledAppsUnix() {
        this.apps = new Hashtable();
    }

    public synchronized Hashtable getApps() {
        // The table is always emptied and never filled, so isAppInstalled(String) always returns
        // false.
        this.apps.clear();
        return this.apps;
    }
    public synchronized boolean isAppInstalled(String ID) {
        if (this.apps.isEmpty() || ID == null || ID.length() == 0)
            return false;
        return this.apps.contains(ID);
    }

    public synchronized boolean isAppInstalled(pkgBase pkg) {
        File f;
        if (pkg.getStampFile() != null
            && pkg.getStampFile().length() != 0
            && !pkg.getStampFile().equalsIgnoreCase("null")) {
            f = new File(pkg.getStampFile());
            if (f.exists()) {
                // With dated stamps, only an exact match of the modification time in milliseconds
                // counts as installed.
                if(!pkg.isStampFileDated() ||
			(pkg.getStampFileDate() == f.lastModified())) {
                    // either we do not have to check dates
		    // or the dates match
		    return true;
		}
		// else dates are mismatched, so by definition
		// this must be a different version, return false
		// so that it gets re-installed
            }
        }
        return false;        
    }
    public synchronized boolean isAppInstalled(DBundle b) {
        File f;
        // A bundle counts as installed when its stamp file exists; no date is checked.
        if (b.getStamp() != null && b.getStamp().length() != 0) {
            f = new File(b.getStamp());
            if (f.exists())
                return true;
        }
        return false;
    }
    public static final String copyright =
        "(c) Copyright Example Vendor 2004";

}
