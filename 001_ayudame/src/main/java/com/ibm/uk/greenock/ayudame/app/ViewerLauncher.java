package com.ibm.uk.greenock.ayudame.app;

import com.ibm.uk.greenock.ayudame.playerui.SessionPlayer;

public class ViewerLauncher {

	private static String PARAM_FILE = "--file";
	private static String PARAM_PLAYURL = "--recordingurl";
	
	/**
	 * Returns true if the specified parameter as supplied on the command line
	 * 
	 * @param tokens All tokens used during the invocation of the java process
	 * @param requiredName The parameter name which we are searching for - case insensitive 
	 */
	private static boolean getParameterPresent(String[] tokens, 
			String requiredName) {
		boolean rc = false;
		
		//Loop over the tokens searching for a match
		for (int i=0;i<tokens.length;i++) {
			// Matches whole tokens only, ignoring case, so "--file=x" does not count.
			if (tokens[i].equalsIgnoreCase(requiredName)) {
				rc = true;
				break;
			}
		}
		
		return rc;
	}
	
	/**
	 * Returns the value associated with the parameter as passed in on the command line
	 * i.e. assumed to be the next token after the parameter name
	 * 
	 * @param tokens All tokens used during the invocation of the java process
	 * @param requiredName The parameter name which we are searching for - case insensitive 
	 */
	private static String getParameterValue(String[] tokens, 
			String requiredName) {
		String rc = null;
		
		//Loop over the tokens searching for a match
		for (int i=0;i<tokens.length-1;i++) {
			if (tokens[i].equalsIgnoreCase(requiredName)) {
				rc = tokens[i+1];
				break;
			}
		}
		return rc;
	}
	
	
	/**
     * Processes the command line arguments, starting the session player
     * 
     * @param args Command line arguments
     */
    public static void main(String[] args) {	
		SessionPlayer app = new SessionPlayer();

		// "--file" wins when both options are given. Either option with no following value passes
		// null to the loader.
		if (getParameterPresent(args,PARAM_FILE)) {
			String filename = getParameterValue(args,PARAM_FILE);
			app.loadFile(filename);
		} else if (getParameterPresent(args,PARAM_PLAYURL)) {
			String url = getParameterValue(args,PARAM_PLAYURL);
			app.loadFromURL(url);
		} else {
			// With neither option, the choice is left to openFile and playback starts only if a
			// file ends up open.
			app.openFile(false);
		}

		if (app.getOpenedFile() != null) {
			app.play();
		}
	}
}
