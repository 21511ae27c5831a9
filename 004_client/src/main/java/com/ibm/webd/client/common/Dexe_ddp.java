/*
 * Extracts a zip resource into a target directory named by the first token of the command string.
 * Every file and directory it creates goes on a stack, and that stack is deleted in reverse order
 * if extraction fails. If tokens remain, the first is run as a command through the executor picked
 * by its file extension, with the rest joined as its arguments.
 */
package com.ibm.webd.client.common;

import com.ibm.webd.client.common.pkg.esdPackage20;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Stack;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Dexe_ddp extracts a zip package into a target directory and
 * optionally runs a command from the extracted files.
 *
 */
public class Dexe_ddp extends Dexecutor {

	private static final String copyright = "(c) Copyright Example Vendor 2004";

	Dexe_ddp() {}

	public static boolean isQuote(char in) {
		if (in == '\'' || in == '\"')
			return true;
		return false;
	}

	public static boolean isSpace(char in) {
		if (in == ' ')
			return true;
		return false;
	}

	/**
	 * Returns a Vector of String objects which represents a command line string
	 * with spaces acting as delimiters as if they were passed to a command shell.
	 * Quote characters group words and are not kept in the tokens.
	 */
	public static Vector getParamList(String in) {
		Vector args = new Vector();

		if (in == null)
			return args;

		// '0' means no open quote, because isQuote('0') is false. For example, a "b c" d gives [a,
		// b c, d].
		char quoteChar = '0';
		in = in.trim();
		StringBuffer token = new StringBuffer();

		for (int i = 0; i < in.length(); i++) {
			char currentChar = in.charAt(i);
			if (isSpace(currentChar)) {
				if (!isQuote(quoteChar)) {
					if (token.length() != 0) {
						args.add(token.toString());
						token.delete(0, token.length());
					}
				} else
					token.append(currentChar);
				continue;

			}

			// A matching quote closes the group. Any other quote character opens or switches the
			// group, and quote characters are never kept in a token.
			if (isQuote(currentChar)) {
				if (quoteChar == currentChar)
					quoteChar = '0';
				else
					quoteChar = currentChar;
				continue;
			}

			token.append(currentChar);
		}

		// Flushes the last token, even when its quote was never closed.
		if (token.length() > 0)
			args.add(token.toString());

		return args;
	}

	/**
	 * Extracts zipFile into targetDir and pushes every created file and
	 * directory onto fileStack. Returns 0 on success and 1 on failure.
	 */
	public static int unzip(File zipFile, File targetDir, Stack fileStack) {
		try {
			ZipFile fz = new ZipFile(zipFile);
			Enumeration e = fz.entries();

			while (e.hasMoreElements()) {
				ZipEntry currentFile = (ZipEntry) e.nextElement();
				File cfile = new File(targetDir, currentFile.getName());
				// Each entry is checked against the target directory before anything is created. A
				// failure throws, which the catch turns into a return of 1.
				if (!isWithinDir(targetDir, cfile))
					throw new IOException("Zip entry outside of target directory: "
						+ currentFile.getName());

				// if a path to the file does not exist, create the dirs which do not exist
				// and also push them to the end of the stack.
				if (!cfile.getParentFile().isDirectory()) {
					// Missing ancestors are collected from nearest to farthest and then popped, so
					// they are created top-down. Only directories that mkdir actually created are
					// recorded, so existing ones are never removed.
					File parent = cfile.getParentFile();
					Stack parentDirs = new Stack();

					do {
						parentDirs.push(parent);
						parent = parent.getParentFile();
					} while (parent != null && !parent.isDirectory());

					while (!parentDirs.isEmpty()) {
						File creatingDir = (File) parentDirs.pop();
						if (creatingDir.mkdir()) {
							fileStack.push(creatingDir);
						}
					}
				}

				if (currentFile.isDirectory()) {
					if (cfile.mkdir())
						fileStack.push(cfile);
				} else {
					InputStream in = fz.getInputStream(currentFile);
					OutputStream out = new FileOutputStream(cfile);
					// The file is recorded before copying, so a partly written file is still
					// removed if the copy fails.
					fileStack.push(cfile);
					byte[] tmp = new byte[65536];

					int count = 0;
					while ((count = in.read(tmp)) > 0)
						out.write(tmp, 0, count);

					out.close();
					in.close();
					cfile.setLastModified(currentFile.getTime());
				}
			}

			fz.close();
		} catch (Throwable t) {
			t.printStackTrace();
			return 1;
		}
		return 0;
	}

	private static boolean isWithinDir(File dir, File file) throws IOException {
		String dirPath = dir.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		// The trailing separator stops /tmp/ab from passing as inside /tmp/a. The second clause
		// accepts the directory itself.
		if (!dirPath.endsWith(File.separator))
			dirPath = dirPath + File.separator;
		return filePath.startsWith(dirPath)
			|| (filePath + File.separator).equals(dirPath);
	}

	File getTargetDir(Vector args) {
		File toRet = null;
		// With no tokens, a root directory is used. Otherwise the first token is removed, so the
		// remaining tokens begin with the command.
		if (args.size() == 0) {
			boolean isWin = System.getProperty("os.name").startsWith("win");
			if (isWin)
				toRet = new File("C:\\");
			else
				toRet = new File(File.separator);
		} else {
			toRet = new File((String) args.remove(0));
		}

		return toRet;
	}

	public static void removeFiles(Stack toRemove) {
		// Popping undoes creation order, so files and inner directories go before their parents.
		// Failed deletes are ignored.
		while (!toRemove.empty()) {
			File toHandle = (File) toRemove.pop();
			toHandle.delete();
		}
	}

	int runCmd(File baseDir, Vector args) throws Throwable {
		String realCmd = (String) args.remove(0);
		String additionalArgs = "";

		if (args.size() > 0)
			additionalArgs = esdPackage20.externalize((String) args.remove(0), true);

		while (args.size() > 0)
			additionalArgs =
				additionalArgs
					+ " "
					+ esdPackage20.externalize((String) args.remove(0), true);

		File cFile = new File(realCmd);
		// A relative command is resolved against the extraction directory.
		if (!cFile.isAbsolute())
			cFile = new File(baseDir, realCmd);

		// index > 0 means a name such as ".profile" has no extension. "setup.EXE" gives "exe".
		int index = realCmd.lastIndexOf('.');
		String extension = "";
		if (index > 0)
			extension = realCmd.substring(index + 1).toLowerCase();

		return ((Dexecutor) DExecFactory.get().get(extension)).execute(
			cFile.toString(),
			additionalArgs);
	}

	public int execute(String resource, String cmdString) throws Throwable {
		int ret = 1;
		File base = new File(resource);

		// A missing resource returns 1 without extracting anything.
		if (!base.exists())
			return 1;

		Vector args = Dexe_ddp.getParamList(cmdString);
		File toExtract = getTargetDir(args);
		Stack createdFiles = new Stack();
		ret = Dexe_ddp.unzip(base, toExtract, createdFiles);

		if (ret != 0) {
			Dexe_ddp.removeFiles(createdFiles);
			return ret;
		}

		// With no command, the extracted files are left in place and 0 is returned.
		if (args.size() == 0)
			return 0;
		else {
			ret = runCmd(toExtract, args);
		}

		return ret;
	}
}
