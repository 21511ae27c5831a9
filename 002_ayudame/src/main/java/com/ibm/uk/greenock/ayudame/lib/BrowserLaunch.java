package com.ibm.uk.greenock.ayudame.lib;

import java.io.IOException;

/**
 * this class holds the functions for opening a browser in a platform independent way
 *
 */
public class BrowserLaunch {
	static String copyright() { return "\n\nCopyright IBM Corp. 2007,2009.\n\n"; } //$NON-NLS-1$
	/**
	 * attempt to open a web browser at the supplied url
	 * @param url the url at which to open a browser
	 * @return whether the opening was successful
	 */
	public static boolean openWeb(String url){
		boolean success = true;
		String osname = System.getProperty("os.name");
		// The os.name prefix picks the launcher: Windows hands the URL to the shell's protocol
		// handler and Mac uses open. exec(String) splits on whitespace, so the URL reaches the
		// handler as one argument only if it holds no spaces.
		if (osname.startsWith("Win")) {
            try {
                Runtime.getRuntime().exec("rundll32 url.dll,FileProtocolHandler " + url);
            } catch (IOException ex) {
                success = false;
            }
        } else if (osname.startsWith("Mac")) {
            try {
                Runtime.getRuntime().exec("open " + url);
            } catch (IOException ex) {
                success = false;
            }
        } else { // linux
		        	try {
		        		// look for installed browsers and use the first found
		        		Runtime run = Runtime.getRuntime();
			        	// An exit code of 0 from which means the browser is on the PATH. The order
			        	// of the checks sets the preference, with firefox first.
			        	if(0 == run.exec("which firefox").waitFor()){
			        		run.exec("firefox " + url);
	                	    // Returns true once the launch has started. The browser's own exit
	                	    // status is never checked.
	                	    return true;
			        	}else if(0 == run.exec("which mozilla").waitFor()){
			        		run.exec("mozilla " + url);
	                	    return true;
	                    }else if(0 == run.exec("which konqueror").waitFor()){
			        		run.exec("konqueror " + url);
	                	    return true;
	                    }else if(0 == run.exec("which netscape").waitFor()){
			        		run.exec("netscape " + url);
	                	    return true;
	                    }else return false;
		        	} catch (Exception ex) {
		        		// Any failure, including an interrupted waitFor, yields false.
		        		success = false;
		        	}
        }
		return success;
	}
	
}
