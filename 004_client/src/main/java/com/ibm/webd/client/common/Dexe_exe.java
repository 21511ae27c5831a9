package com.ibm.webd.client.common;

/**
 * Dexe_exe runs executable formatted packages
 */
public class Dexe_exe extends Dexecutor {
	private static final String copyright = "(c) Copyright Example Vendor 2004";

	/**
	 * Dexe_exe constructor
	 */
	public Dexe_exe() {
	}

	/**
	 * @param exe String
	 * @param arguments String
	 */
	public int execute(String exe, String arguments) throws Throwable {
		int i = 0;
		// Slot 0 is reserved for the executable; the parsed arguments follow it.
		String[] args = parseArgs(arguments, 1);
		args[0] = exe;
		syncExec(args);
		i = proc.waitFor();
		waitForChildren();
		return i;
	}
}
