package com.ibm.webd.client.common.pkg;

import com.ibm.util.Env;
import com.ibm.webd.client.common.Config;
import com.ibm.webd.client.common.CredentialGetter;
import com.ibm.webd.client.common.DBoolean;
import com.ibm.webd.client.common.DExecFactory;
import com.ibm.webd.client.common.DMessages;
import com.ibm.webd.client.common.DStreamTok;
import com.ibm.webd.client.common.DString;
import com.ibm.webd.client.common.Xor;
import com.ibm.webd.client.common.log.logHeader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.BreakIterator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.swing.JOptionPane;

/**
 * This class implements the ESD package type 20
 */

public class esdPackage20 extends pkgBase {
	
	public static final String copyright = "(c) Copyright IBM Corporation 2004";
	
	/**
	 * Construct a type 20 (ESD) package
	 * @param loghead Package logging header
 	 */

	public esdPackage20 (logHeader loghead)	{
		super (loghead, "", 20);
	}


	/**
	 * Construct a type 20 (ESD) package
	 * @param loghead Package logging header
	 * @param iconfile The filename of the icon to display for this package
	 * @param pkgType The package type
 	 */

	public esdPackage20 (logHeader loghead, String iconfile, int pkgType)	{
		super (loghead, iconfile, pkgType);
	}


	
	/**
	 * Override this method if you need to get the status of the target system, e.g. free space.
	 * Unlike most IsMan plug-ins, if you do override this method, we encourage you to call it
	 * if getBaseDir() returns <code>null</code>, as this will only occur when the internal INI file
	 * specifies FTP access.
	 * @param cancelRequest Set this object to <code>true</code> if BITE should not examine any
	 * more packages for possible installation
	 * @param errmsg Set this object to a string containing an error message (also see return code)
	 * @param userCancel Return this data member as <code>true</code> if the user chose to cancel
	 * the checkFreeSpace operation.  (You may only set this value to <code>true</code> if the
	 * UI property in the QPP file is set to <code>true</code>.)  Managed packages and non-UI
	 * packages should always return <code>false</code>.
	 * @return true if checkFreeSpace() has been fully handled by the plug-in, <code>false</code> if
	 * the standard default behavior should be applied
	 */

	public boolean checkFreeSpace(DBoolean cancelRequest, DString errmsg, DBoolean userCancel)	{

		// without a base directory or a target directory, leave the check to the default behavior

		if (this.getBaseDir() == null || this.getTargetDir() == null)
			return super.checkFreeSpace (cancelRequest, errmsg, userCancel);

		// Output parameters are reset first so a stale message or cancel flag from a caller is
		// never returned alongside a success.
		errmsg.set("");
		userCancel.setValue(false);

		File targetDir = new File (this.getTargetDir());
		// A missing target directory is reported as handled (returns true) with cancelRequest
		// false, so the default check does not run again.
		if (!targetDir.isDirectory())	{
			errmsg.set(DMessages.getString("error_targetdir_notexist"));
			cancelRequest.setValue(false);
			return true;
		}

		// try JNI first

		if (this.checkFreeSpaceJNI (cancelRequest, errmsg))
			return true;

		// no JNI? Shell out

		String os = System.getProperty("os.name");
		// When neither requirement is set there is nothing to measure, so the check passes without
		// creating a temp file or running any program.
		if (this.getTargetDirFreeSpaceRequired() == 0 && this.getTempFreeSpaceRequired() == 0)	{
			cancelRequest.setValue(true);
		} else if (os.equals("Windows NT") || os.equals("Windows 2000") || os.equals("Windows 2003") ||
				os.equals("Windows 98") || os.equals("Windows 95") || os.equals("Windows XP"))
		{
			// The temp file is created only so its parent directory can be passed to checkfree.exe
			// as the temp location; a non-zero result aborts the check.
			if (this.createTemporyFile(".exe") != 0)	{
				errmsg.set ("Error: Could not create temp file.");
				return false;
			}
			// Each result stays 0 when its requirement is 0, so a skipped check counts as success
			// in the result tests below.
			int tmpPath = 0;
			int targetPath = 0;
			try	{
				Process p = null;
				// The same argument array is reused for both runs; only the size and path slots
				// change between the temp and target checks.
				String[] parms = new String[3];
				File bDir = new File(this.getBaseDir());
				File checkFree = new File(bDir, "programs\\win32\\checkfree.exe");
				parms[0] = checkFree.getAbsolutePath(); 
				if (this.getTempFreeSpaceRequired() > 0)	{
					parms[1] = Integer.toString(this.getTempFreeSpaceRequired());
					parms[2] = this.getTemporyFile().getParentFile().toString();
					p = Runtime.getRuntime().exec(parms);
					// waitFor() blocks until checkfree.exe exits; its exit code drives the message
					// chosen below.
					tmpPath = p.waitFor();
				}
				if (this.getTargetDirFreeSpaceRequired() > 0)	{
					parms[1] = Integer.toString(this.getTargetDirFreeSpaceRequired());
					parms[2] = this.getTargetDir();
					p = Runtime.getRuntime().exec(parms);
					targetPath = p.waitFor();
				}
			} catch (Throwable t)	{
				errmsg.set("Error with checkFreeSpace(). Exception = " + t.toString());
				this.sendMsg(errmsg.toString(), -2);
				this.deleteTemporyFile();
				return false;
			}
			// Exit codes are tested in priority order: both zero passes, then 15 (directory
			// missing), then 250 (not enough space), then 99 from the temp check.
			if (tmpPath == 0 && targetPath == 0)	{
				cancelRequest.setValue(true);
			} else if (tmpPath == 15 || targetPath == 15)	{
				cancelRequest.setValue(false);
				// When both runs return 15, the temp directory message wins because it is tested
				// first.
				errmsg.set (DMessages.getString(tmpPath == 15 ?  "error_tmpdir_notexist" : "error_targetdir_notexist"));
			} else if (tmpPath == 250 || targetPath == 250)	{
				cancelRequest.setValue(false);
				errmsg.set (DMessages.getString((tmpPath == 250)
					? "error_not_enough_tmp_space"
					: "error_not_enough_target_space"));
			} else if (tmpPath == 99)	{
				errmsg.set (DMessages.getString("error_free_space_check"));
				this.sendMsg(errmsg.toString(), -2);
				return false;
			} else	{
				// Unknown codes are logged with the temp run's code only, and the install is
				// allowed to proceed.
				errmsg.set (DMessages.getMessage(
					"error_free_space_check_unknown_x", new Integer(tmpPath)));
				this.sendMsg(errmsg.toString(), -2);
				cancelRequest.setValue(true);
				return true;
			}
		} else	{
			// unsupported platform; assume there is enough space
			cancelRequest.setValue(true);
		}
		// Reached on success, on the 15 and 250 failures, and on unsupported platforms;
		// cancelRequest carries the actual result.
		return true;	// it's been handled
	}


	/**
	 * If you do override this method, we encourage you to call it if getBaseDir() returns <code>null</code>, 
	 * as this will only occur when the internal INI file specifies FTP access.
	 * @param cancelRequest Set this object to <code>true</code> if BITE should not examine any more packages for possible
	 * installation
	 * @param errmsg Set this object to a string containing an error message (also see return code)
	 * @param userCancel Return this data member as <code>true</code> if the user chose to cancel the prereq operation.  (You may
	 * only set this value to <code>true</code> if the UI property in the QPP file is set to <code>true</code>.)  Managed packages
	 * and non-UI packages should always return <code>false</code>.
	 * @return true if checkPreReqs() has been fully handled by the plug-in, <code>false</code> if the standard default
	 * behavior should be applied
	 */

	public boolean checkPreReqs(DBoolean cancelRequest, DString errmsg, DBoolean userCancel) throws Exception	{
		cancelRequest.setValue(false);
		errmsg.set("");
		userCancel.setValue(false);

		// No prerequisite program means the prerequisite check passes at once.
		if (this.getPreReqProgram() == null)	{
			cancelRequest.setValue(true);
			return true;
		}

		File f = new File (this.getPreReqProgram());
		// A relative program with no base directory cannot be resolved here, so the default
		// behavior handles it.
		if (this.getBaseDir() == null && !f.isAbsolute())
			return super.checkPreReqs (cancelRequest, errmsg, userCancel);

		try	{
			String baseDir = this.getBaseDir();
			if (baseDir == null || f.isAbsolute())
				baseDir = "";
			// The base directory already ends in a separator (see setBaseDir), so plain
			// concatenation forms the path; the program is given 60 time units to run.
			int	errcode = DExecFactory.get().exec(baseDir + this.getPreReqProgram(), null,
				60, this.leaveNoChildBehind());

			// Any non-zero exit fails the check, with the code put into errmsg.
			if (errcode != 0)	{
				errmsg.set("process returned " + errcode);
				return false;
			}
		} catch (Throwable t)	{
			errmsg.set(t.toString());
			return false;
		}
		cancelRequest.setValue(true);
		return true;
	}


	/**
	 * Unseeds a given file
	 * @param unseedThis Absolute path to file which needs to be unseeded
	 * @return The unseeded temporary copy of the file, or null if it could not be written
	 */

	public File unCorrupt (String unseedThis)	{
		File	source = new File (unseedThis);
		File	temp;

		try	{
			// The temp file ends with the source file name, so the extension is kept for
			// execution.
			temp = File.createTempFile("sdc", source.getName());
			OutputStream	out = new FileOutputStream (temp);
			InputStream		in = new FileInputStream (source);
			byte[]			buf = new byte[65536];
			int				count;

			// only the first block is seeded
			count = in.read(buf);
			// An empty source makes read() return -1; transform and write then get a negative
			// count.
			Xor.getInstance().transform(buf, count);
			out.write(buf, 0, count);
			// available() is used as the loop test, so copying stops whenever the stream reports
			// no bytes ready, even before the end of file.
			while (in.available() > 0)	{
				count = in.read(buf);
				out.write (buf, 0, count);
			}
			out.close();
			in.close();
		} catch	(IOException ioe)	{
			ioe.printStackTrace();
			return	null;
		}
		return temp;
	}


	/**
	 * Executes the package
	 * @return return code
	 */

	public int	doInstall() {
		int		retCode;

		try	{
			// make the target dir, if there is one, in case it doesn't exist
			if (this.getTargetDir() != null)
				new File(this.getTargetDir()).mkdirs();

			// see if we have to unseed it
			String	filename = this.getInstallCommand();
			File	copyLoc = null;
			// Unseeding applies only to local file access with a valid seed; copyLoc stays null
			// otherwise and nothing is deleted afterwards.
			if (Config.getInstance().getProtocol().equals("file"))	{
				if (Xor.getInstance().isSeedValid())	{
					copyLoc = unCorrupt (this.getInstallCommand());
					filename = copyLoc.getAbsolutePath();
				}
			}

			// see if we have to map a network drive
			if (cg != null && filename.startsWith("\\\\"))	{
				// For a UNC path such as \\host\share\dir\setup.exe, the second search finds the
				// backslash after "share", giving the root \\host\share.
				int	loc = filename.indexOf('\\', 2);
				if (loc >= 2)
					loc = filename.indexOf('\\', loc+1);
				if (loc < 0)	// then there is only the hostname and sharename
					loc = filename.length();
				File	file = new File (filename.substring(0, loc));	// root share point

				// keep asking for credentials until the share is reachable or the user gives up
				while (true)	{
					// Loop ends once the share exists, or when the user declines to give
					// credentials; the second exists() check covers access granted during the
					// prompt.
					if (file.exists() || !cg.getCredentials(file.toString(), (String) null, (String) null)
							|| file.exists())
						break;
					// Credentials are saved only after they actually made the share reachable.
					Env.connectForFile (filename, cg.getUser(), cg.getPassword());
					if (file.exists())	{
						cg.saveIfNeeded();
						break;
					}
				}
			}

			retCode = DExecFactory.get().exec (filename, this.getResponseFile(),
				this.getParameters(), this.getMaxInstallTime(), leaveNoChildBehind());

			// A non-zero exit is logged and blocks later steps, but the temp copy is still
			// deleted.
			if (retCode != 0)	{
				this.sendMsg("execution returned: " + retCode, -18);
				this.setOkToProceed(false);
			}

			if (copyLoc != null)
				copyLoc.delete();

		} catch (Throwable t)	{
			// translate this to a BITE-level error
			retCode = 91;
			this.sendMsg("Error with doInstall: " + t.toString(), -18);
			this.setOkToProceed(false);
			if (this.showGUI)
				JOptionPane.showMessageDialog(null, t.toString(), DMessages.getString("error_doinstall"), JOptionPane.ERROR_MESSAGE);
		}
		return retCode;
	}


	/**
	 * Parses a line in a packages INI file for a type 20 (ESD) package
	 * @param t Tokenizer
	 * @param errMsg Message describing why the methods failed
	 * @return return code
	 */

	public int parseLine (DStreamTok t, DString errMsg) throws IOException {
		// -1 and 10 below are the end-of-file and end-of-line token types the trailing skip loop
		// stops on.
		int	tt = 1;	// token type

		// Fields must appear in this exact order; pkgToLine writes them in the same order so a
		// written line parses back.
		t.nextToken();
		if (!t.wasLastTokString())
		{
			errMsg.set ("Format error in INI file: Expecting package alias");
			return 4;
		}
		this.setPkgAlias (t.sval);

		t.nextToken();
		if (!t.wasLastTokString())
		{
			errMsg.set ("Format error in INI file: Expecting install command");
			return 8;
		}
		// Goes through the overridden setInstallCommand, so a relative command is resolved against
		// the base directory if one is set.
		this.setInstallCommand (t.sval);

		t.nextToken();
		if (!t.wasLastTokString())
		{
			errMsg.set ("Format error in INI file: Expecting parameters");
			return 8;
		}
		this.setParameters (t.sval);

		t.nextToken();
		if (!t.wasLastTokString())
		{
			errMsg.set ("Format error in INI file: Expecting package name");
			return 12;
		}
		this.setPkgName(t.sval);

		t.nextToken();
		if (!t.wasLastTokString())
		{
			errMsg.set ("Format error in INI file: Expecting stamp file name");
			return 20;
		}
		this.setStampFile(t.sval);

		t.nextToken();
		if (!t.wasLastTokString())
		{
			errMsg.set ("Format error in INI file: Expecting stamp file mode");
			return 20;
		}

		// "auto" writes the stamp file automatically; "pkg" and "dated" leave it to the package,
		// and "dated" also enables the date field.
		boolean	aws = true;
		if (t.sval.equalsIgnoreCase("auto"))
			aws = true;
		else if (t.sval.equalsIgnoreCase ("pkg"))
			aws = false;
		else if (t.sval.equalsIgnoreCase("dated"))	{
			aws = false;
			this.setStampFileDated(true);
		} else	{
			errMsg.set ("Invalid value for stamp file mode encountered inside packages INI file");
			return 99;
		}
		this.setAutoWriteStampFile (aws);

		t.nextToken();
		// The date number is always required, but it is stored only in dated mode.
		if (!t.wasLastTokNUMBER())
		{
			errMsg.set ("Format error in INI file: Expecting date stamp");
			return 39;
		}

		if (this.isStampFileDated())
			this.setStampFileDate((long)t.nval);


		t.nextToken();
		if (!t.wasLastTokString())
		{
			errMsg.set ("Format error in INI file: Expecting details file");
			return 20;
		}
		this.setDetails(t.sval);

		t.nextToken();
		if (!t.wasLastTokNUMBER())
		{
			errMsg.set ("Format error in INI file: Expecting temp free space required");
			return 28;
		}
		this.setTempFreeSpaceRequired ((int) t.nval);


		t.nextToken();
		if (!t.wasLastTokNUMBER())
		{
			errMsg.set ("Format error in INI file: Expecting target directory free space required");
			return 29;
		}
		this.setTargetDirFreeSpaceRequired ((int) t.nval);


		t.nextToken();
		if (!t.wasLastTokString())
		{
			errMsg.set ("Format error in INI file: Expecting target directory");
			return 30;
		}
		this.setTargetDir (t.sval);

		t.nextToken();
		if (!t.wasLastTokString())
		{
			errMsg.set ("Format error in INI file: Expecting pre-req program");
			return 32;
		}
		this.setPreReqProgram (t.sval);


		t.nextToken();
		if (!t.wasLastTokString())
		{
			errMsg.set ("Format error in INI file: Expecting Icon url");
			return 34;
		}

		this.setIcon (t.sval);


/* supported platforms, separated by spaces;
*/

		t.nextToken();
		if (!t.wasLastTokString())
		{
			errMsg.set ("Format error in INI file: Expecting supported platform");
			return 38;
		}

		try {
			Set<String>   p = new HashSet<String>();
			BreakIterator wb = BreakIterator.getWordInstance();
			// The leading space makes each word start right after a boundary, so boundaries are
			// consumed in pairs: "WinXP Win2000" yields {"WinXP", "Win2000"}.
			String        spl = new String (" " + t.sval);

			wb.setText(spl);

			// each word follows a leading space boundary
			int start, end;
			start = wb.next();
			end = wb.next();
			// An odd trailing boundary ends the loop without adding anything; duplicates collapse
			// in the set.
			while (end != BreakIterator.DONE)
			{
				p.add(spl.substring(start, end));
				start = wb.next();
				end = wb.next();
			}
			this.setTargetPlatforms(p);
		} catch (Throwable xcp) {
			errMsg.set (xcp.toString());
			return 99;
		}


		t.nextToken();
		if (!t.wasLastTokString())
		{
			errMsg.set ("Format error in INI file: Expecting reboot falg");
			return 31;
		}

		this.setReboot (t.sval);

		t.nextToken();
		if (!t.wasLastTokNUMBER())
		{
			errMsg.set ("Format error in INI file: Expecting MaxInstallTime");
			return 31;
		}

		this.setMaxInstallTime ((int) t.nval);

		t.nextToken();
		if (!t.wasLastTokString())
		{
			errMsg.set ("Format error in INI file: Expecting winregkey falg");
			return 31;
		}

		this.setWinregkey (t.sval);

		t.nextToken();
		if (!t.wasLastTokString())
		{
			errMsg.set ("Format error in INI file: Expecting silent falg");
			return 31;
		}

		this.setSilent (t.sval);

		t.nextToken();
		if (!t.wasLastTokString())
		{
			errMsg.set ("Format error in INI file: Expecting preInstall command");
			return 31;
		}

		this.setPreInstall (t.sval);

		t.nextToken();
		if (!t.wasLastTokString())
		{
			errMsg.set ("Format error in INI file: Expecting postInstall command");
			return 31;
		}

		this.setPostInstall (t.sval);

		// skip the rest of the line
		while ((tt = t.nextToken()) != -1 && tt != 10)	{}
		return 0;
	}


	/**
	 * Converts a raw string (maybe read from an INI file) to an internal string
	 * @param s String to convert
	 * @return An internal representation of the given string
	 */

	public static String internalize (String s)	{
		// Null and empty strings are returned unchanged.
		if (s == null || s.length() == 0)
			return s;

		StringBuffer	sb = new StringBuffer();
		// A backslash drops itself and keeps the next character, e.g. a\"b becomes a"b; a lone
		// trailing backslash is kept.
		int i;
		for (i=0; i<s.length() - 1; i++)	{	// keep strange trailing backslash
			if (s.charAt(i) == '\\')
				++i;	
			sb.append (s.charAt(i));
		}
		if (i == s.length() - 1)
			sb.append(s.charAt(s.length()-1));
		return sb.toString();
	}


	/**
	 * Converts an internal string to an external string ready for storage in an INI file
	 * @param s String to convert
	 * @param surround When you pass <code>true</code> for this parameter, externalize() will always escape
	 * the string and surround the result in quotes
	 * @return An external representation of the given string
	 */

	public static String externalize (String s, boolean surround)	{
			return externalize (s, surround, false);
	}

	/**
	 * Converts an internal string to an external string ready for storage in an INI file
	 * @param s String to convert
	 * @param surround When you pass <code>true</code> for this parameter, externalize() will always escape
	 * the string and surround the result in quotes
	 * @param overide When <code>true</code>, the escaped result is not surrounded in quotes
	 * @return An external representation of the given string
	 */

	public static String externalize (String s, boolean surround, boolean overide)	{
		// Null becomes the literal text null, which is not quoted.
		if (s == null)
			return "null";
		if (s.length() == 0)
			return "\"\"";
		else if (!surround && s.indexOf(' ') < 0 && s.indexOf('-') < 0 && s.indexOf ('"') < 0)
			return s;
		else	{
			// Backslashes are doubled before quotes are escaped, so the backslashes added for
			// quotes are not doubled again; internalize reverses this.
			String haha = s.replaceAll("\\\\", "\\\\\\\\");
			if (haha == null)
				haha = s;
			haha = haha.replaceAll("\"", "\\\\\"");
			if (haha == null)
				haha = s;
			// overide escapes the string but leaves out the surrounding quotes.
			if (!overide)
				haha = "\"" + haha + "\"";
			return haha;
		}
	}

	/**
	 * Same as the other externalize(), except only quotes the given string when it contains
	 * spaces, dashes or double-quotes
	 */

	public static String externalize (String s)	{
		return externalize (s, false);
	}

	/**
	 * Converts this package to a line suitable for use in an INI file
	 * @return An external representation of this package
	 */

	public String pkgToLine()	{
		// With no target platforms, platforms stays null and is written as null.
		Iterator<String> i = this.targetPlatforms.iterator();
		String platforms = null;
		if (i.hasNext())
			platforms = i.next();
		while (i.hasNext())
			platforms += " " + i.next();

		// The type number 20 is written even for subclasses with another type; the alias is quoted
		// without escaping.
		String ls = "20" + "   \"" + this.getPkgAlias() + "\"   " +
			externalize(this.getInstallCommand(), true) + "   " +
			externalize(this.getParameters(), true) + "   " +
			externalize(this.pkgName(), true) + "   " +
			externalize(this.getStampFile(), true) + "   " +
			(this.isStampFileDated() ? "dated" : this.isAutoWriteStampFile() ? "auto" : "pkg") + "   " +
			this.getStampFileDate() + "   " +
			externalize(this.getDetails(), true) + "   " +
			this.getTempFreeSpaceRequired() + "   " + this.getTargetDirFreeSpaceRequired() + "   " +
			externalize(this.getTargetDir(), true) + "   " +
			externalize(this.getPreReqProgram(), true) + "   ";

		// it is necessary to make sure that both ends add icons and platforms in the same order

		ls += ((this.getIconFile() == null) ?
				"null" : externalize(this.getIconFile().toString(), true)) + "   ";

		ls += externalize(platforms, true) + "   ";

		// Written as true/false, which parseLine reads back through setReboot as a string.
		ls += ((this.isAutoReboot()) ? "true" : "false") + "   ";
 
		ls += this.getMaxInstallTime() + "   ";

		ls += externalize(this.getWinregkey(), true) + "   ";

		// Written unquoted, matching the string token parseLine expects for the silent flag.
		ls += this.getSilent() + "   ";

		ls += externalize(this.getPreInstall(), true) + "   ";

		ls += externalize(this.getPostInstall(), true);

		return ls;
	}

	/**
	 * Converts this package to part of a chunk of an XML report
	 * @return An xml representation of this package
	 */

	public String pkgToLineXML(String bundleKey, int sequence)	{
		// Platforms are joined in set iteration order, which HashSet does not fix.
		Iterator<String> i = this.targetPlatforms.iterator();
		String platforms = null;
		if (i.hasNext())
			platforms = i.next();
		while (i.hasNext())
			platforms += " " + i.next();

		String	breaker = "\n\t\t\t";
		StringBuffer sb = new StringBuffer();
		sb.append("\n\t\t<package type=\"20\">");

		// package pointer
		appendXML(sb, breaker, "packageKey", this.getPkgAlias());

		// package name
		appendXML(sb, breaker, "name", this.pkgName());

		// the following directives are specific to type 20 packages
		appendXML(sb, breaker, "installCommand", this.getInstallCommand());
		appendXML(sb, breaker, "parameters", this.getParameters());
		appendXML(sb, breaker, "winRegistryKey", this.getWinregkey());

		// stamp directive
		appendXML(sb, breaker, "stampFile", this.getStampFile());
		appendXML(sb, breaker, "stampModes", (this.isStampFileDated() ? "dated" : this.isAutoWriteStampFile() ? "auto" : "pkg"));
		appendXML(sb, breaker, "stampDate", Long.toString(this.getStampFileDate()));

		// some more
		appendXML(sb, breaker, "details", this.getDetails());
		appendXML(sb, breaker, "iconPath", (this.getIconFile() == null) ?
				"null" : this.getIconFile().toString());
		appendXML(sb, breaker, "tempFreeSpaceReq", Integer.toString(this.getTempFreeSpaceRequired()));
		appendXML(sb, breaker, "targetFreeSpaceReq", Integer.toString(this.getTargetDirFreeSpaceRequired()));
		appendXML(sb, breaker, "targetDirectory", this.getTargetDir());
		appendXML(sb, breaker, "preReqProgram", this.getPreReqProgram());

		appendXML(sb, breaker, "preInstall", this.getPreInstall());
		appendXML(sb, breaker, "postInstall", this.getPostInstall());
		appendXML(sb, breaker, "platforms", platforms);
		appendXML(sb, breaker, "hasReboot", (this.isAutoReboot()) ? "true" : "false");
		appendXML(sb, breaker, "maxInstallTime", Integer.toString(this.getMaxInstallTime()));
		appendXML(sb, breaker, "silent", (this.getSilent()) ? "true" : "false");

		appendXML(sb, breaker, "mandate", (this.getMandate()) ? "true" : "false");
		
		// Bundle fields are written only when a bundle key is given.
		if (bundleKey != null)	{
			appendXML(sb, breaker, "bundleKey", bundleKey);
			appendXML(sb, breaker, "sequence", Integer.toString(sequence));
		}
		sb.append("\n\t\t</package>");
		return sb.toString();
	}

	protected void appendXML(StringBuffer sb, String breaker, String tag, String value)	{
		// Null or empty values leave out the whole element.
		if (value != null && value.length() != 0)	{
			sb.append(breaker + "<" + tag + ">");
			sb.append(escapeXML(value));
			sb.append("</" + tag + ">");
		}
	}

	/**
	 * Tells this package where its base directory is to be found.
	 */

	public void setBaseDir (String dirSpec)	{
		// Null or empty input leaves the earlier base directory unchanged.
		if (dirSpec == null || dirSpec.length() < 1)
			return;
		// A trailing separator is ensured so callers can join base directory and name by
		// concatenation.
		if (dirSpec.charAt(dirSpec.length()-1) == File.separatorChar)
			baseDir = dirSpec;
		else
			baseDir = dirSpec + File.separator;
	}


	/*
	 * The base directory for this object.  This, if set, is where files are to be found
	 */
	public String baseDir = null;


	/**
	 * Set the install program
	 */

	public void setInstallCommand (String progName)	{
		// Only relative names are resolved, and only when a base directory is set; this depends on
		// setBaseDir being called before parsing.
		if (this.getBaseDir() != null && !(new File(progName)).isAbsolute())
			progName = (new File(new File(this.getBaseDir()), progName)).getAbsolutePath();
		super.setInstallCommand (progName);
	}


	/**
	 * This package type uses no temporary output file; always returns null
	 */

	protected String getTempFileName()	{
		return	null;
	}


	/**
	 * This package type uses no second temporary output file; always returns null
	 */

	protected String getSecondTempFileName()	{
		return	null;
	}


	/**
	 * Sets the icon file name or URL to be used when this package appears in a component manager GUI
	 * @param iconFile The file name or URL
	 */

	public void setIconFile (String iconFile)	{
		this.iconFilename = iconFile;
	}


	/**
	 * Points to the iconFile setIconFile sets
	 */

	protected String	iconFilename = null;


	/**
	 * Returns the icon file set by a previous call to setIconFile().  If no call to setIconFile was
	 * made, the icon URL will be returned (which may very well be null as well)
	 */

	public String getIconFile()	{
		// An explicit file name takes precedence over the icon URL.
		if (this.iconFilename != null)
			return	iconFilename;
		if (this.iconURL != null)
			return	this.iconURL.toString();
		return	null;
	}


	/**
	 * We need a pointer to the esdClient's CredentialGetter
	 */

	private static CredentialGetter cg = null;


	/**
	 * Static, so one credential getter is shared by all packages; it stays null until set, and
	 * network share mapping is then skipped.
	 */
	public static void setCredentialGetter (CredentialGetter c)	{
		cg = c;
	}


	public boolean runPreInstall (DBoolean fatalError, DString errMsg, DBoolean userCancel) throws Exception	{
		// Non-file protocols use the inherited behavior.
		if (!Config.getInstance().getProtocol().equals("file"))
			return super.runPreInstall(fatalError, errMsg, userCancel);

		errMsg.set("");
		userCancel.setValue(false);

		// A missing preinstall command counts as success; fatalError true here marks success, not
		// failure.
		if (!this.hasPreInstall())	{
			fatalError.setValue(true);
			return true;
		}

		// Returns true in both branches; success or failure is carried only by fatalError.
		if (this.execCommand(this.getPreInstall(), null, errMsg, userCancel) == 0)	{
			fatalError.setValue(true);
			return true;
		} else	{
			fatalError.setValue(false);
			return true;
		}
	}


	public boolean runPostInstall (DBoolean fatalError, DString errMsg, DBoolean userCancel)  throws Exception {
		if (!Config.getInstance().getProtocol().equals("file"))
			return super.runPostInstall(fatalError, errMsg, userCancel);

		errMsg.set("");
		userCancel.setValue(false);

		// Same rule as runPreInstall: fatalError true marks success.
		if (!this.hasPostInstall())	{
			fatalError.setValue(true);
			return true;
		}

		if (this.execCommand(this.getPostInstall(), null, errMsg, userCancel) == 0)	{
			fatalError.setValue(true);
			return true;
		} else	{
			fatalError.setValue(false);
			return true;
		}
	}


	@Override
	public int execCommand (String command, String responseFile, DString errMsg, DBoolean cancel)
		throws Exception
	{
		if (!Config.getInstance().getProtocol().equals("file"))
			return super.execCommand(command, responseFile, errMsg, cancel);

		int	np = command.lastIndexOf('.');
		String ext;
		// The extension is computed but not used further below.
		if (np < 0 || np >= command.length())
			ext = "";
		else
			ext = command.substring(np);
		try {
			// A file: prefix is stripped so the rest can be used as a local path.
			if (command.toLowerCase().startsWith("file:"))
				command = command.substring(5);

			File	f = new File(command);

			if (!f.isAbsolute())	{
				// A relative command needs a base directory; a null one throws here and is
				// reported as error 91.
				String bdir = this.getBaseDir();
				if (bdir.toLowerCase().startsWith("file:"))
					bdir = bdir.substring(5);
				f = new File(bdir, command);
			}

			// np now holds the exit code instead of the dot index.
			np = DExecFactory.get().exec (f.getAbsolutePath(), responseFile,
			60, this.leaveNoChildBehind());

			if (np != 0)
				this.sendMsg("execution returned: " + np, 209);
		} catch (Throwable t)	{
			// translate this to a BITE-level error
			np = 91;
			errMsg.set("Error with run command " + command + ". Exception = " + t.toString());
			this.sendMsg("Error with run command " + command + ". Exception = " + t.toString(), -18);
			this.setOkToProceed(false);
			if (this.showGUI)
				JOptionPane.showMessageDialog(null, DMessages.getString("exception_in_install_program"),
					DMessages.getString("error_doinstall"), JOptionPane.ERROR_MESSAGE);
		}
		return	np;
	}
}
