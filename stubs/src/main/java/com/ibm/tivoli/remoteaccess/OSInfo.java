/*
 * Stand-in for the remote-access library: the remote machine's operating system. The stand-in's
 * remote machine is this one, so it reports this machine's system properties.
 */
package com.ibm.tivoli.remoteaccess;

public class OSInfo {

	private final String name = System.getProperty("os.name");

	public boolean isWindows() {
		return name.startsWith("Windows");
	}

	public boolean isLinux() {
		return name.startsWith("Linux");
	}

	public String getFreeformOSName() {
		return name;
	}

	/** Only Windows has service packs. */
	public String getServicePackLevel() {
		return "";
	}

	public boolean is64Bit() {
		return System.getProperty("os.arch").contains("64");
	}

	public String getVersionString() {
		return System.getProperty("os.version");
	}
}
