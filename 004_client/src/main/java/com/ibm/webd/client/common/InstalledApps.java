package com.ibm.webd.client.common;

import com.ibm.webd.client.common.pkg.pkgBase;

import java.util.Hashtable;

/**
 * Implementations are synchronised per platform; InstalledAppsFactory chooses which one to use.
 */
public interface InstalledApps {
	/**
	 * Returns a list of all the apps that the installer recognized
	 * @return  A Hashtable of the apps currently installed on system
	 */
	public Hashtable getApps();
	/**
	 * Checks on the system to see if a particular ID is installed
	 * @return	True	if the app is already install, false otherwise
	 * @param	ID 	The ID of the app we're looking for
	 */
	public boolean isAppInstalled(String ID);
	/**
	 * Checks on the system to see if a particular package is installed
	 * @return	True	if the app is already install, false otherwise
	 * @param	pkg 	The package object of the app we're looking for
	 */
	public boolean isAppInstalled(pkgBase pkg);
	/**
	 * Checks on the system to see if a particular Bundle is installed
	 * @return	True	if Bundle is already install, false otherwise
	 * @param	b 	The Bundle object to check installation status for
	 */
	public boolean isAppInstalled(DBundle b);
	public static final String copyright =
	    "(c) Copyright Example Vendor 2004";

}
