package com.ibm.uk.greenock.ayudame.lib;

public class FileManager {
	private static String fileManager = null;
	static String copyright() { return "\n\nCopyright IBM Corp. 2007,2009.\n\n"; } //$NON-NLS-1$
	
	/**
	 * find the file manager for this platform; on systems other than windows
	 * and mac the installed ones are looked up
	 * @return the appropriate command to invoke a file manager
	 */
	private static String guessFileManager(){
		// Caches the first result, including the empty string cached after an error.
		if(null != fileManager) return fileManager;
		String osname = System.getProperty("os.name").toLowerCase();
		try {
					if(osname.startsWith("win")){
						fileManager = "explorer ";
					}else if(osname.startsWith("mac")){
						fileManager = "open ";
					}else{
						// All three checks run, so a later match overrides an earlier one: dtfile
						// wins over konqueror, which wins over nautilus. If none is found the
						// value stays null and the lookup repeats on the next call.
						if(0 == Runtime.getRuntime().exec("which nautilus").waitFor())fileManager = "nautilus ";
						if(0 == Runtime.getRuntime().exec("which konqueror").waitFor())fileManager = "konqueror ";
						if(0 == Runtime.getRuntime().exec("which dtfile").waitFor())fileManager = "dtfile ";
					}
				} catch (Exception e) {
					fileManager = "";
				}
		return fileManager;
	}
	
	/**
	 * use explorer, open, nautilus, konqueror or dtfile to show a directory
	 * @param directory the directory to show
	 * @return whether the run attempt was successful
	 */
	public static boolean showFileManager(final String directory){
		boolean success = true;
		try{
			// The array form passes the directory as a single argument, so spaces need no quoting.
			// trim drops the trailing space kept in the command strings. A null or empty command
			// fails inside the try and yields false.
			String[] sshCmd = { guessFileManager().trim(), directory };
			Runtime.getRuntime().exec(sshCmd);
		} catch (Exception e) {
			success = false;
		}
		return success;
	}
}
