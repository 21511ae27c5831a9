package com.ibm.webd.client.common;

import com.ibm.webd.client.common.pkg.pkgBase;

import java.io.File;
import java.util.Stack;
import java.util.Vector;

/**
 * Dexe_ddt extracts a zip package and arranges the cleanup of the extracted files.
 *
 */
public class Dexe_ddt extends Dexe_ddp {

	private static final String copyright = "(c) Copyright Example Vendor 2004";

	/**
	 * default no arg constructor
	 */
	Dexe_ddt() {
	}

	/**
	 *  Extracts the specified resource into the target directory and records the
	 *  extracted files for cleanup.  If a command line follows the target directory,
	 *  that command line is executed and the extracted files are removed afterwards.
	 *
	 */
	public int execute(String resource, String cmdString) throws Throwable {
		int ret = 1;
		File base = new File(resource);

		if (!base.exists())
			return 1;

		Vector args = Dexe_ddt.getParamList(cmdString);
		File toExtract = getTargetDir(args);
		Stack createdFiles = new Stack();
		ret = Dexe_ddt.unzip(base, toExtract, createdFiles);

		// clean up if extraction failed
		if (ret != 0) {
			Dexe_ddt.removeFiles(createdFiles);
			pkgBase.cleanupFiles();
			return ret;
		}

		// arrange the cleanup of the files
		pkgBase.writeToCleanupFile(createdFiles);

		if (args.size() == 0) {
			pkgBase.cleanupFiles();
			return 0;
		} else {
			ret = runCmd(toExtract, args);
		}

		// then clean up the files if command was told to execute
		Dexe_ddt.removeFiles(createdFiles);

		// delete the cleanupList, and files contained within
		pkgBase.cleanupFiles();
		return ret;
	}
}
