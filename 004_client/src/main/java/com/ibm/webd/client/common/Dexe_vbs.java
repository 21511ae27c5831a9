package com.ibm.webd.client.common;

/**
 * Special executer for vbs packages. vbs packages are normally run under
 * cscript.exe. 
 * <p>
 * 
 * @see Dexecutor
 *
 */

public class Dexe_vbs extends Dexecutor {

    private static final String copyright =
        "(c) Copyright Example Vendor 2004";

    /**
     * Creates an object capable of executing VBS scripts.
     */
    public Dexe_vbs() {
        // nothing is needed here. 
    }

    /**
     * @param vbsFile  name of vbs file
     * @param arg      unused
     * @return         the result code from the installation program
     */
    public int execute(String vbsFile, String arg)
        throws Throwable {

        String os_name = System.getProperty("os.name");
        String os_version = System.getProperty("os.version");

        String[] command = new String[2];

        // A cscript.exe found on the search path wins; the fixed paths below are used only when
        // that lookup returns null.
        if ((command[0] = Interpolator.which("cscript.exe")) == null) {
            // Version "5.1" reported under the name "Windows 2000" is treated the same as Windows
            // XP, using the C:\Windows system directory.
            if ((os_name.equals("Windows 2000")
                && os_version.substring(0, 3).equals("5.1"))
                || os_name.equals("Windows XP")) {
                command[0] = "C:\\Windows\\system32\\cscript.exe";
            } else if (
                (os_name.equals("Windows NT") || os_name.equals("Windows 2000"))
                    && os_version.substring(0, 3).equals("5.0")) {
                command[0] = "C:\\winnt\\system32\\cscript.exe";
            } else {
                throw new Throwable(
                    "vbs packages not supported for this operating system");
            }
        }
        // The script path is passed as its own argument, so no quoting is needed on the exec path.
        command[1] = vbsFile;
        syncExec(command);

        int exit = proc.waitFor();
        waitForChildren();
        return exit;
    }
}
