/*
 * Routes each install step by privilege: when hasAdminPower() is true, pre-install, install and
 * post-install run through the inherited esdPackage code; otherwise each step goes to its matching
 * agentRun method.
 */
package com.ibm.webd.client.common.pkg;

import com.ibm.webd.client.common.DBoolean;
import com.ibm.webd.client.common.DString;
import com.ibm.webd.client.common.log.logHeader;

public class esdPackage4 extends esdPackage	{
	public static final String copyright = "(c) Copyright IBM Corporation 2004";
	/**
	 * Uses type 4 with an empty icon file name.
	 */
	public esdPackage4 (logHeader loghead)	{
		super (loghead, "", 4);
	}
	/**
	 * Passes the caller's icon file and type number through unchanged.
	 */
	public esdPackage4 (logHeader loghead, String iconfile, int pkgType)	{
		super (loghead, iconfile, pkgType);
	}
	public boolean runPreInstall (DBoolean cancelRequest, DString errmsg, DBoolean userCancel) throws Exception	{
        if (this.hasAdminPower())
            return super.runPreInstall(cancelRequest, errmsg, userCancel);
        return this.agentRunPreInstall(cancelRequest, errmsg, userCancel);
	}
	public boolean runPostInstall (DBoolean cancelRequest, DString errmsg, DBoolean userCancel)  throws Exception {
        if (this.hasAdminPower())
            return super.runPostInstall(cancelRequest, errmsg, userCancel);
        return this.agentRunPostInstall(cancelRequest, errmsg, userCancel);
    }
	/**
	 * Unlike doInstall in esdPackage24, this one declares Exception, so callers must handle it.
	 */
	public int doInstall() throws Exception {
        if (this.hasAdminPower())
            return super.doInstall();
        return this.agentRunDoInstall();       
	}
}
