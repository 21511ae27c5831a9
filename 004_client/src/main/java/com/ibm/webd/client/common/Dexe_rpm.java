package com.ibm.webd.client.common;

/**
 * Dexe_rpm runs rpm packages
 */
public class Dexe_rpm extends Dexecutor {
	private static final String copyright = "(c) Copyright Example Vendor 2004";

	/**
	 * @param rpm String
	 * @param arguments String
	 */
	public int execute(String rpm, String arguments) throws Throwable {
		int i = 0;
		// The arguments parameter is not passed; rpm -i receives only the package path.
		String[] args = { "/bin/rpm", "-i", rpm };
		if (System.getProperty("os.name").equals("AIX"))
		{
			args[0]="/usr/bin/rpm";
		}	
		syncExec(args);
		i = proc.waitFor();
		waitForChildren();
		return i;
	}
}
