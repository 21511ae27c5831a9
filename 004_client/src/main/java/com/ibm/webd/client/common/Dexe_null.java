package com.ibm.webd.client.common;

/**
 * Dexe_null runs shell scripts
 */
public class Dexe_null extends Dexecutor {
	private static final String copyright = "(c) Copyright Example Vendor 2004";
	
	public Dexe_null() {
	}

	public int execute(String sh, String arguments) throws Throwable
	{
		String osName = System.getProperty("os.name");
		int i = 0;
		String binDir = "/bin/";
		// Determine the first uniary token of sh => scriptName
		// and make sure it has execute permissions for the owner
		String scriptName = sh;
		// The script path ends at the first space, so a path containing spaces is cut short for
		// chmod.
		int ix = sh.indexOf(' ');  // cut off un-needed params
		if (ix > -1)
			scriptName = scriptName.substring(0,ix);

		if (osName.equals("AIX"))
			binDir = "/usr/bin/";

		String[] args = new String[3];
		args[0] = binDir + "chmod";
		// 700 gives the owner read, write and execute and removes all access for others; a nonzero
		// chmod exit skips running the script.
		args[1] = "700";
		args[2] = scriptName;
		syncExec(args);
		i = proc.waitFor();
		waitForChildren();
		if (i != 0) return i;

		// Now execute the script now that it has execute permissions
		args = new String[3];
		args[0] = binDir + "ksh";
		args[1] = "-c";
		// ksh -c takes one whole command line, so the arguments go on it after sh.
		args[2] = arguments == null ? sh : sh + " " + arguments;
		syncExec(args);
		i = proc.waitFor();
		waitForChildren();
		return i;
	}
}
