package com.ibm.webd.client.common;

/**
 * Dexe_msi runs msi executable packages
 */
public class Dexe_msi extends Dexecutor {
	public static final String copyright = "(c) Copyright Example Vendor 2004";

	/**
	 * Locates msiexec.exe.
	 */
	public String getMSIexe() throws Throwable {
		String msiexec = null;

		// try to find msiexec on PATH
		msiexec = Interpolator.which("msiexec.exe");
		if (msiexec != null) {
			return msiexec;
		}

		// look for msiexec.exe in well known locations
		String osname = System.getProperty("os.name");
		String osvers = System.getProperty("os.version");

		// Used only when msiexec.exe is not found on PATH. Version checks need os.version to have
		// at least three characters.
		if ( (osname.equals("Windows 2000") && osvers.substring(0,3).equals("5.1"))
			|| osname.equals("Windows XP") )
			return "C:\\Windows\\system32\\msiexec.exe";
		else if ( (osname.equals("Windows NT") || osname.equals("Windows 2000"))
					 && osvers.substring(0,3).equals("5.0"))
			return "C:\\winnt\\system32\\msiexec.exe";
		else throw new Throwable("msi packages not supported for this operating system");
	}

	public int runCmds(String[] toExec) throws Throwable {
			syncExec(toExec);
			int i = proc.waitFor();
			waitForChildren();
			return i;
	}

	/**
	 * @param pkg String
	 * @param arguments String
	 */
	public int execute(String pkg, String arguments) throws Throwable {
		String[] args = parseArgs(arguments, 4);
		args[0] = getMSIexe();
		// ALLUSERS=2 and /i come before the package path; user arguments follow in the slots from
		// index 4 on.
		args[1] = "ALLUSERS=2";
		args[2] = "/i";
		args[3] = pkg;

		return this.runCmds(args);
	}

	public int execute(String pkg, String transform, String arguments) throws Throwable {

		// This is a situation in which we should just run the install normally
		if (transform == null)
			return this.execute(pkg, arguments);

		String[] args = parseArgs(arguments, 6);

		args[0] = getMSIexe();
		args[1] = "ALLUSERS=2";
		args[2] = "/i";
		args[3] = pkg;
		args[4] = "/T";
		args[5] = transform;

		return this.runCmds(args);
	}
}
