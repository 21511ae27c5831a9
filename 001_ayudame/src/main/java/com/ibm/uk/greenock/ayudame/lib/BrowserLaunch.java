package com.ibm.uk.greenock.ayudame.lib;

import java.io.IOException;

/**
 * Starts an external browser without waiting for it to exit.
 */
public class BrowserLaunch {

	/**
	 * Attempts to open a web browser at the given URL. On Windows and Mac OS X
	 * the system handler is used; on other systems the first of firefox,
	 * mozilla, konqueror or netscape found on the path is started.
	 * 
	 * @param url
	 *            A string containing a URL starting with "http:"
	 * @return false if no browser was found or launching failed with an error,
	 *         true otherwise
	 */
	public static boolean openWeb(String url) {
		Runtime rt;
		String osName = null;
		int exitCode = 0;
		boolean retval = true;

		osName = System.getProperty("os.name");

		// os.name is read without a null check, so a missing property throws a
		// NullPointerException.
		if (osName.startsWith("Win")) {
			try {
				rt = Runtime.getRuntime();
				rt.exec(new String[] { "rundll32", "url.dll,FileProtocolHandler", url });
			} catch (IOException e) {
				retval = false;
			}
		} else if (osName.startsWith("Mac")) {
			try {
				Runtime.getRuntime().exec(new String[] { "open", url });
			} catch (IOException e) {
				retval = false;
			}
		} else {
			// Assume Unix, or something like it
			try {
				// try to find a firefox
				rt = Runtime.getRuntime();
				// Waits for "which" to finish. Exit code 0 means the browser is on the path, and
				// the first browser found wins.
				exitCode = rt.exec("which firefox").waitFor();
				if (exitCode == 0) {
					rt.exec(new String[] { "firefox", url });
					return true;
				}
				// Try mozilla
				rt = Runtime.getRuntime();
				exitCode = rt.exec("which mozilla").waitFor();
				if (exitCode == 0) {
					rt.exec(new String[] { "mozilla", url });
					return true;
				}
				// Try Konqueror
				rt = Runtime.getRuntime();
				exitCode = rt.exec("which konqueror").waitFor();
				if (exitCode == 0) {
					rt.exec(new String[] { "konqueror", url });
					return true;					
				}

				// Try Netscape
				rt = Runtime.getRuntime();
				exitCode = rt.exec("which netscape").waitFor();
				if (exitCode == 0) {
					rt.exec(new String[] { "netscape", url });
					return true;
				}
				retval = false;
			} catch (Exception e) {
				retval = false;
			}
		}
		return retval;
	}
}
