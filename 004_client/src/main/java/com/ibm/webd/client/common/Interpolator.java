package com.ibm.webd.client.common;

import com.ibm.util.Env;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

// This class performs environment variable interpolation in Strings,
// accepting Windows, UNIX and Bourne shell style variable references.
public class Interpolator {
	// The following regex strings are patterns for matching the
	// various forms of environment variables.  Windows style (with
	// percent signs, eg. %FOO%), UNIX style ($foo), and Bourne
	// shell style with braces around the name ( ${foo}, possibly
	// with characters other than just word chars ).
	// Group 1: % followed by one or more characters up to the next %
	static final String S_PERCENT_VAR = "(%.+?%)";

	// Group 2: $ followed by word chars
	static final String S_DOLLAR_VAR = "(\\$\\w+)";

	// Group 3: $ followed by { followed by characters up to the next }
	static final String S_CURLY_VAR = "(\\$\\{.+?\\})";

	// Group 4: $$ for a literal dollar sign
	static final String S_LIT_DOLLAR = "(\\$\\$)";

	static final Pattern PERCENT_VAR = Pattern.compile(S_PERCENT_VAR);
	static final Pattern DOLLAR_VAR  = Pattern.compile(S_DOLLAR_VAR);
	static final Pattern CURLY_VAR   = Pattern.compile(S_CURLY_VAR);
	static final Pattern LIT_DOLLAR  = Pattern.compile(S_LIT_DOLLAR);

	/**
	 * The groups are tried left to right at each position, so "$$" is read by the $word or ${...}
	 * forms only when a word char or brace follows the first $.
	 */
	static final Pattern ANY = Pattern.compile(S_PERCENT_VAR + "|" +
						   S_DOLLAR_VAR + "|" +
						   S_CURLY_VAR + "|" +
						   S_LIT_DOLLAR);
	/**
	 * Both are computed on the first call and cached, so later changes to PATH or SystemRoot are
	 * not seen.
	 */
	static String[] pathList = null;
	static String sysDir = null;

	// Read a variable value from the environment, falling back to the
	// configuration.  Returns null if neither defines it.
	static String readVar(String name) {
		String val = Env.readEnv(name);
		if (val != null) return val;
		try {
			return Config.getInstance().getProperty(name);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	// Find and return the value of a variable.
	static String getValue(String name) {
		if (LIT_DOLLAR.matcher(name).matches())
			return "$";
		// An undefined %VAR% is left as written, while undefined $VAR and ${VAR} become empty
		// strings.
		if (PERCENT_VAR.matcher(name).matches()) {
			String ret = readVar(name.substring(1, name.length() - 1));
			if (ret == null) return name;
			else return ret;
		}
		if (DOLLAR_VAR.matcher(name).matches()) {
			String ret = readVar(name.substring(1));
			if (ret == null) return "";
			else return ret;
		}
		if (CURLY_VAR.matcher(name).matches()) {
			String ret = readVar(name.substring(2, name.length() - 1));
			if (ret == null) return "";
			else return ret;
		}
		return name;
	}

	/**
	 * Example: with HOME set to /h, "%HOME%/a $X b" gives "/h/a  b" when X is undefined.
	 */
	public static String interpolate(String str) {
		if (str == null) return null;
		StringBuffer out = new StringBuffer();
		int prevEnd = 0;
		int this_start = 0;
		int this_end = 0;
		Matcher m = ANY.matcher(str);

		// Text between matches is copied unchanged and each match is replaced by its value.
		while (prevEnd < str.length() && m.find()) {
			this_start = m.start();
			this_end = m.end();
			out.append(str.substring(prevEnd, this_start));
			out.append(getValue(str.substring(this_start, this_end)));
			prevEnd = this_end;
		}
		if (prevEnd < str.length())
			out.append(str.substring(prevEnd));
		return out.toString();
	}

	public static String which(String cmd) {
		boolean onWindows =
			System.getProperty("os.name").toLowerCase().
			startsWith("win");
		// On Windows the System32 folder is searched before PATH.
		if (sysDir == null && onWindows)
			sysDir = Env.readEnv("SystemRoot");
		if (sysDir != null) {
			File base = new File(sysDir, "System32");
			File fname = new File(base, cmd);
			if (fname.exists())
				return fname.getAbsolutePath();
		}
		if (pathList == null) {
			String pathVar = Env.readEnv("PATH");
			if (pathVar == null) return null;
			String delim = ";";
			if (! onWindows)
				delim = ":";
			pathList = pathVar.split(delim);
		}
		for (int i = 0; i < pathList.length; i++) {
			File fname = new File(pathList[i], cmd);
			if (fname.exists())
				return fname.getAbsolutePath();
		}
		return null;
	}

	public static String unEscape(String in) {
		// Each doubled backslash becomes one; for example a\\b becomes a\b.
		return in.replaceAll("\\\\\\\\", "\\\\");
	}

	public static void main(String[] argv) {
		for (int i = 0; i < argv.length; i++)
			System.out.println(Interpolator.which(argv[i]));
	}
}
