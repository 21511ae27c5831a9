package com.ibm.uk.greenock.ayudame.app;

/**
 * Values fixed when the application is built, e.g. the name to use in the
 * application.
 *
 */
public final class CompileTimeConstants
{
    static String copyright()
    {
        return "\n\nCopyright Example Vendor 2007,2009.\n\n";
    }

    public static String getAppName()
    {
    	return Messages.getString("CompileTimeConstants.TivoliPrefix") + 
    		   " " + Messages.getString("CompileTimeConstants.RemoteControlAppName");
    }

}
