package com.ibm.uk.greenock.ayudame.app;

import com.ibm.uk.greenock.ayudame.playerui.SessionPlayer;

/** Launcher for the Ayudame Session Viewer
 */
public class ViewerLauncher
{
	static String copyright()
	{
		return "\n\n" +
			"Licensed Materials - Property of Example\n" +
			"5724-C21\n" +
			"Copyright Example Corp. 2007,2009. All Rights Reserved.\n" +
			"US Government Users Restricted Rights - Use, duplication or\n" +
			"disclosure restricted by GSA ADP Schedule Contract with Example Corp.\n\n";
	}
	
	/** Name of argument used to specify the file to load the recording from
	 */
	private static String PARAM_FILE = "--file";

	/** Name of argument used to specify the URL to load the recording from
	 */
	private static String PARAM_PLAYURL = "--recordingurl";
	
	/** Checks if a parameter is present in an array of parameters
	 *  however the value, if any, is not checked
	 * @param params The array of parameters
	 * @param param The parameter to check for
	 * @return true if the parameter was found
	 */
	private static boolean getParameterPresent(String[] params, String param)
	{
		boolean found = false;
		
		for (int i = 0; i < params.length; i++)
		{
			if (params[i].equalsIgnoreCase(param))
			{
				found = true;
				break;
			}
		}
		return found;
	}
	
	/** Gets the value of a parameter, taken from the element following it in the array
	 * @param params Array of parameter names each followed by its value
	 * @param param The parameter to get
	 * @return The value, or null if no such parameter was present.
	 */
	private static String getParameterValue(String[] params, String param)
	{
		String value = null;
		for (int i = 0; i < (params.length - 1); i++)
		{
			if (params[i].equalsIgnoreCase(param))
			{
				value = params[i+1];
				break;
			}
		}
		
		return value;
	}

	/** Entry point of the viewer
	 * @param args Command line arguments
	 */
	public static void main(String[] args)
	{
		SessionPlayer player = new SessionPlayer();
		
		// Presence is checked first, so a trailing "--file" with no value still takes this branch
		// and passes null to loadFile. A file argument wins over a URL when both are given.
		if (getParameterPresent(args, PARAM_FILE))
		{
			player.loadFile(getParameterValue(args, PARAM_FILE));
		}
		else if (getParameterPresent(args, PARAM_PLAYURL))
		{
			player.loadFromURL(getParameterValue(args, PARAM_PLAYURL));
		}
		else
		{
			player.openFile(false);
		}
		
		// Playback starts only when a recording was actually opened, which also covers a cancelled
		// open dialog.
		if (player.getOpenedFile() != null)
		{
			player.play();
		}
	}

}
