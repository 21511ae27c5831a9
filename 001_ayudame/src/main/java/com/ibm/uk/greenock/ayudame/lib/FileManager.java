package com.ibm.uk.greenock.ayudame.lib;

/**
 * This is a utility class that shows the locally installed default file manager
 */
public class FileManager {

    /**
     * Cached after the first successful guess. It stays null when nothing was found, so the probe
     * runs again on the next call.
     */
    private static String fileManager = null;

    private static String guessFileManager() {
        if( fileManager != null )
            return fileManager;

        String os = System.getProperty("os.name").toLowerCase(); //$NON-NLS-1$
        try {
            if( os.startsWith("win") )      fileManager = "explorer "; //$NON-NLS-1$
            else if( os.startsWith("mac") ) fileManager = "open ";     //$NON-NLS-1$
            else {
                // All three checks run and the last one found wins: dtfile, then konqueror, then
                // nautilus.
                if( Runtime.getRuntime().exec("which nautilus").waitFor() == 0 )       fileManager = "nautilus ";  //$NON-NLS-1$
                if( Runtime.getRuntime().exec("which konqueror").waitFor() == 0 )      fileManager = "konqueror ";  //$NON-NLS-1$
                if( Runtime.getRuntime().exec("which dtfile").waitFor() == 0 )         fileManager = "dtfile ";      //$NON-NLS-1$
            }
        } catch( Exception exc ) {
            // Any failure caches an empty name, so later calls do not probe again.
            fileManager = ""; //$NON-NLS-1$
        }

        return fileManager;
    }

    public static boolean showFileManager( String filepath ) {
        try {
            // trim drops the trailing space so the name is a single argument. true means only that
            // the process started. A null name throws inside the try and gives false.
            Runtime.getRuntime().exec( new String[] { guessFileManager().trim(), filepath } );
            return true;
        } catch( Exception e ) {
            //We just return false if we can't show the file manager
        }

        return false;
    }
}
