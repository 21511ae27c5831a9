package com.ibm.webd.client.common;

import java.io.File;

/**
 * Special executer for tar packages.
 * <p>
 * Tar packages are decompressed and a script, conventionally named
 * "install", is run and returns an error code. 
 * <p>
 * 
 * @see Dexecutor
 *
 */

public class Dexe_tar extends Dexecutor {

    private static final String copyright =
        "(c) Copyright Example Vendor 2004";

    /**
     * Creates an object capable of executing TAR files
     */
    public Dexe_tar() {
        // nothing is needed here. 
    }

    /**
     * @param tarFile  file to execute on
     * @param arg      unused
     * @return         the result code from the installation program
     */
    public int execute(String tarFile, String arg)
        throws Throwable {

        // The array is reused for three commands in turn, so each step overwrites all three slots
        // before calling syncExec.
        String command[] = new String[3];

        // get parent directory of file to install
        String pkgDir = new File(tarFile).getParent();

        // un-tar the package, installation script(s) are included
        String bindir = "/usr/bin/";

        command[0] = bindir + "ksh";
        command[1] = "-c";
        // Both paths are single-quoted so spaces or shell metacharacters in them are taken
        // literally by ksh.
        command[2] = "cd " + shellQuote(pkgDir) + ";";
        command[2] += bindir + "tar -xf " + shellQuote(tarFile);
        syncExec(command);

        // syncExec only starts the process; waitFor is what blocks until tar finishes and yields
        // its exit code.
        int retval = proc.waitFor();
        if (retval != 0) {
            throw new Throwable(
                "Error with command: "
                    + command[0]
                    + " "
                    + command[1]
                    + " "
                    + command[2]
                    + "   RC = "
                    + retval);
        } else {
            // Children are awaited only after a zero exit code; a failure throws before this
            // point.
            waitForChildren();
        }
        command[0] = bindir + "chmod";
        command[1] = "755";
        // This path is not shell-quoted because chmod is exec'd directly, with no shell to
        // interpret it.
        command[2] = pkgDir + "/install";
        syncExec(command);

        int chmodRC = proc.waitFor();
        if (chmodRC != 0) {
            throw new Throwable(
                "Error with command:"
                    + command[0]
                    + " "
                    + command[1]
                    + " "
                    + command[2]
                    + "    chmodRC = "
                    + chmodRC);
        } else {
            waitForChildren();
        }
        command[0] = bindir + "ksh";
        command[1] = "-c";
        // The script is run from the package directory, so relative paths inside it resolve
        // against the unpacked files.
        command[2] = "cd " + shellQuote(pkgDir) + "; ./install";
        syncExec(command);

        int exit = proc.waitFor();
        waitForChildren();
        return exit;
    }

    /**
     * Wraps a path in single quotes so the shell takes it literally.
     */
    private static String shellQuote(String path) {
        // An embedded quote becomes '\'' (close, escaped quote, reopen); a null path becomes the
        // literal text "null".
        return "'" + String.valueOf(path).replace("'", "'\\''") + "'";
    }
}
