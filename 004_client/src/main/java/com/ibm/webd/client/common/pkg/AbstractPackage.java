package com.ibm.webd.client.common.pkg;

import com.ibm.webd.client.common.DBoolean;
import com.ibm.webd.client.common.DString;
import com.ibm.webd.client.common.WebdConstants;

import java.io.IOException;
import java.io.InputStream;

/**
 * Base class for installable packages. A package implements its
 * checks in checkPreReqs() and its install in doInstall(), and
 * provides the space information required for the install.
 */
public abstract class AbstractPackage implements installableLogable, WebdConstants, Cloneable {
    public static final String copyright = "(c) Copyright IBM Corporation 2004";

    private String         installCommand = null;
    private String         preReqProgram  = null;
    private boolean        hasPreReqs     = false;
    
    /**
     * This flag is static, so every setter below changes it for all packages in the JVM, not only
     * for this instance.
     */
    protected static boolean  showGUI  = true;
    
    /**
     * Makes a new copy of this package 
     */
    public AbstractPackage copy() {
        // This is a shallow clone, so the copy shares object fields with this package. Null is
        // returned only if clone() throws, which the Cloneable marker on this class is meant to
        // prevent.
        try {
            AbstractPackage p = (AbstractPackage) this.clone();
            return p;
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return null;
    }
    
    /**
     * Provides information on how much temporary space and how much
     * target directory space is required for the install. This needs
     * to be defined for each package. There is NO DEFAULT VALUE.
     *
     * @return boolean if package requires pre-checking for free space requirements
     */
     public abstract boolean checkFreeSpace(DBoolean pkgWasTampered, DString msg, DBoolean needsReboot);

    /***********************************************
     *** checkPreReqs                          ***
     ***********************************************/
    /**
     * Checks to see that this package can proceed. The default
     * implementation always allows the package to proceed.
     * @param DBoolean pkgWasTampered Is the package ready to proceed
     * @param DString  msg Message that is populated if not okay to proceed
     * @param DBoolean needsReboot A boolean that indicated if a reboot is required
     */
    public boolean checkPreReqs(DBoolean pkgWasTampered, 
                                DString msg,
                                DBoolean needsReboot )
                         throws Exception
    {
        // pkgWasTampered is set to true here, which the javadoc above reads as "ready to proceed".
        // The message is empty and no reboot is needed.
        pkgWasTampered.setValue(true);
        msg.set("");
        needsReboot.setValue(false);
        return true;
    }


    public void setShowGUI( boolean sg )
     {
      // This writes the static flag through an instance, so it affects every package.
      this.showGUI = sg;
     }

    public static void staticSetShowGUI( boolean sg )
     {
      AbstractPackage.showGUI = sg;
     }

    public void notShowGUI()
     {
      this.showGUI = false;
     }

    public int doInstall(boolean sg) throws Exception
     {
      // The flag stays at this value after the install returns; it is not restored.
      this.showGUI = sg;
      return doInstall();
     }

    public static boolean getShowGUI()
     {
      return showGUI;
     }

    public int doInstall() throws Exception
     {
     // A null or empty install command makes exec throw; doInstall(String) catches that and
     // returns 99.
     return doInstall(getInstallCommand());
     }

    /**
     * Runs the given install command and waits for it to finish.
     * Returns the exit code of the command, or 99 if running it
     * fails (the error message is logged in that case).
     */
    public int doInstall(String installCommand) throws Exception
     {
      Process p;
      //-----------------------------------------------------------
      //--- Call the commandline and setup/start its execution  ---
      //-----------------------------------------------------------
      try {
	   // exec(String) splits the command on whitespace and ignores quotes, so a path with blanks
	   // becomes several arguments. Use doInstall2 for such paths.
	   p = Runtime.getRuntime().exec(installCommand);
           // Both output streams are drained so the child cannot block on a full pipe, which would
           // make waitFor() hang.
           drainStream(p.getInputStream());
           drainStream(p.getErrorStream());
           //------------------------------------------------------------
           //--- Wait until the program completes and return the RC.  ---
           //------------------------------------------------------------
           return p.waitFor();
      } catch (Throwable e) {
	 // Any Throwable lands here, including an interrupted waitFor(). A command that itself exits
	 // with 99 looks the same to callers.
	 sendMsg("Error with doInstall(). Exception = "+e.toString(), -12);
         e.printStackTrace(System.out);
	 return 99;
      }
     }

    /**
     * Same as doInstall(String), with the command given as separate arguments.
     */
    public int doInstall2( String[] installCommand ) throws Exception
     {
      Process p;
      //-----------------------------------------------------------
      //--- Call the commandline and setup/start its execution  ---
      //-----------------------------------------------------------
      try {
          // Each array element is passed as one argument without splitting, so blanks inside an
          // element are kept.
          p = Runtime.getRuntime().exec(installCommand);
          drainStream(p.getInputStream());
          drainStream(p.getErrorStream());
          //------------------------------------------------------------
          //--- Wait until the program completes and return the RC.  ---
          //------------------------------------------------------------
          return p.waitFor();
      } catch (Throwable e) {
          sendMsg("Error with doInstall(). Exception = "+e.toString(), -12);
          e.printStackTrace(System.out);
          return 99;
      }
     }

    /**
     * Reads and discards a process output stream in the background, then closes it.
     */
    private static void drainStream(final InputStream in) {
        // The bytes read are discarded. A read error just ends the loop, and the stream is always
        // closed.
        Thread t = new Thread() {
            public void run() {
                byte[] buf = new byte[4096];
                try {
                    while (in.read(buf) != -1) {
                    }
                } catch (IOException e) {
                } finally {
                    try { in.close(); } catch (IOException e) { }
                }
            }
        };
        // As a daemon, the thread does not keep the JVM alive if the child process outlives the
        // install.
        t.setDaemon(true);
        t.start();
    }

    /***********************************************
     *** getInstallCommand()                     ***
     ***********************************************/
    /**
     * Getter for install command/path.
     */
    public String getInstallCommand() {
        return installCommand;
    }

    /***********************************************
     *** getPreReqProgram()                      ***
     ***********************************************/
    /**
     * Getter for Pre Req program.
     */
    public String getPreReqProgram() {
        return preReqProgram;
    }


    /***********************************************
     *** logInstallFinished                      ***
     ***********************************************/
    /**
     * Should be called at the end of an install
     * to log the rc of the vendor install program.
     */
    public void logInstallFinished(int rc) {
        Integer rcI = new Integer(rc);
        sendMsg("Vendor install program ended. rc = "+rcI.toString(), 0);
    }


    /***********************************************
     *** logInstallStarted()                     ***
     ***********************************************/
    /**
     * This method needs to be invoked right before an install is 
     * started.
     */
    public void logInstallStarted() {
        sendMsg("Install Started", 101);
    }


    public boolean preReqCheckingRequired() {
        return hasPreReqs;
    }

    public abstract void sendMsg(String msg);
    public abstract void sendMsg(String msg, int rc);

    /***********************************************
     *** setInstallCommand()                     ***
     ***********************************************/
    /**
     * Setter for install command/path.
     */
    public void setInstallCommand(String installCommand) {
        this.installCommand = installCommand;
    }

    /***********************************************
     *** setPreReqProgram()                      ***
     ***********************************************/
    /**
     * Setter for Pre Req program.
     */
    public void setPreReqProgram(String program) {
        // The literal text "null" in any case counts as no program, the same as null or empty. A
        // blank-only value still sets hasPreReqs, but encodePath trims it to "".
        if (program!=null && !program.equalsIgnoreCase("null") && program.length()!=0) {
        	hasPreReqs=true;
            preReqProgram = encodePath(program);
        } else {
            preReqProgram = null;
            hasPreReqs=false;
        }
    }

    /**
     * Trims the path and replaces each blank with "%20".
     */
    public final String encodePath(String pathToEncode) {
        // Only the space character is encoded; tabs and other characters pass through. For
        // example, " C:\My Dir\a b.exe " becomes "C:\My%20Dir\a%20b.exe", and two adjacent blanks
        // become "%20%20".
        if (pathToEncode==null) return pathToEncode;
        pathToEncode = pathToEncode.trim();
        int indexBlank = pathToEncode.indexOf(' ');
        if (indexBlank<0) return pathToEncode;
        StringBuffer b = new StringBuffer();
        int prevIndex = 0;
        while (indexBlank>=0) {
            b.append(pathToEncode.substring(prevIndex, indexBlank));
            b.append("%20");
            prevIndex=indexBlank+1;
            indexBlank=pathToEncode.indexOf(' ', prevIndex);
        }
        b.append(pathToEncode.substring(prevIndex));
        return b.toString();
    }
}
