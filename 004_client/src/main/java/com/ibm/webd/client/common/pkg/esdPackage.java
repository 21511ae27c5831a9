/*
 * Defines a package type that downloads an installer and, when a response file is set, a second
 * file, and then runs the installer through the executor from DExecFactory. Configuration arrives
 * either from one tokenized INI line in parseLine or from an attribute map in setAttributes. Both
 * paths end in setRemoteFileName, which fills remote_url and creates the temp download that
 * doInstall later fetches into and runs. doInstall fetches the installer first and the response
 * file second, stopping at the first failure, and passes both local paths to exec. It cleans up
 * the temp files after exec returns or throws.
 */
package com.ibm.webd.client.common.pkg;

import com.ibm.webd.client.applet.DDownloadDialog;
import com.ibm.webd.client.common.DExecFactory;
import com.ibm.webd.client.common.DMessages;
import com.ibm.webd.client.common.DStreamTok;
import com.ibm.webd.client.common.DString;
import com.ibm.webd.client.common.DefaultDownloadMonitor;
import com.ibm.webd.client.common.Interpolator;
import com.ibm.webd.client.common.downloadFile;
import com.ibm.webd.client.common.log.logHeader;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.text.BreakIterator;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.swing.JOptionPane;

/**
 * Class to define the standard esd package type.
 * It downloads the vendor installable (and an optional response
 * file) and then executes it.
 * <p>
 * This class extends com.ibm.webd.client.common.pkg.pkgBase.
 */
public class esdPackage extends pkgBase {
    public static final String copyright = "(c) Copyright IBM Corporation 2004";
	
	/** The URL to remote file to down load */
	protected String remote_url;
	
	/**
	 * Only stored and returned here; nothing in this class sets it except setDownloadSize.
	 */
	private int downloadSize;

    protected boolean ismsipackage = false;

    public esdPackage(logHeader header) {
        // Uses an empty package name and version 1; the real values come later from parseLine or
        // setAttributes.
        this(header, "", 1);
    }

	public esdPackage(logHeader passedLogging, String name, int version) {
		super(passedLogging, name, version);
	}
		
	/**
	 * Call this method to obtain the pre-req check program name.
	 */
	public String getPreReqProgram() {
		return super.getPreReqProgram();
	}
	/**
	 * Call this to obtain the downloadable file name
	 * required by the package.
	 * @return String the ENTIRE URL
	 */
	public String getRemoteFileName() {
		return remote_url;
	}

    /**
     * After setAttributes this returns the response file value with the download URL already
     * prefixed, so it can be used directly as a download source.
     */
    public String getSecondRemoteFileName() {
        return getResponseFile();
    }
	/**
	 * Start the download, then run the downloaded installable.
	 */
	public int doInstall() throws Exception {
        // Starts at 255 so that an exception thrown before any download result is assigned still
        // returns a non-zero code.
        int rc = 255;

        // Attempt to mkdirs the targetdir, if there is one. If this fails, we will
        // let the installer fail with a reasonable error.
        if (getTargetDir() != null)
            new File(getTargetDir()).mkdirs();

        try {
            // In GUI mode a progress dialog performs the download; otherwise downloadFile runs
            // without a window.
            if (super.showGUI)
                rc = (new DDownloadDialog(this, getTempDownload(), getRemoteFileName(),
                                          DMessages.getMessage("downloading_x_please_wait", pkgName()),pkgName(), getIcon())).doDownload();
            else
            {
                downloadFile df = new downloadFile(this,getTempDownload(), getRemoteFileName());
                // A speed monitor is attached only when the minimum speed is positive; a value of
                // zero or less downloads with no bandwidth check.
                if (getMinSpeed() > 0 )
                {
                    DefaultDownloadMonitor dm = new DefaultDownloadMonitor();
                    dm.setThreshold(getMinSpeed());
                    df.setDownloadMonitor(dm);
                }
                rc = df.doDownload();
            }
            // Any non-zero code ends the install and is returned as its result, but only -455 also
            // logs a message, deletes the temp download and clears the proceed flag.
            if (rc != 0)
            {
                // -455: download aborted (by the user or for insufficient bandwidth)
                if (rc == -455)
                {
                    // The same -455 code means a user cancel when a dialog is shown and a
                    // low-speed abort by the monitor otherwise.
                    if (super.showGUI)
                        sendMsg("Install canceled by user.", -4);
                    else
                        sendMsg("Install aborted for insufficient bandwidth.", -4);
                    deleteTempDownload();
                    setOkToProceed(false);
                }
                return rc;
            }
            else
            {
                // Put this file in the clenaup so we can get rid when we are done with this
                writeToCleanupFile( getTempDownload() );
            }
		} catch (Exception e) {
            // Returns rc as it stands: 255 if the download threw before assigning it, otherwise
            // whatever code was last assigned.
            sendMsg("Failed download: "+getRemoteFileName(), -25);
            if (super.showGUI)
                JOptionPane.showMessageDialog( null,
                                               e.toString(),
                                               DMessages.getString("error_doinstall"),
                                               JOptionPane.ERROR_MESSAGE );
            setOkToProceed(false);
            return rc;
		}

        //if this esdpackage has a reponse file then download that to.
        if(getResponseFile() != null){
            // Same download steps as for the installer, but aimed at the second temp file and the
            // response file URL.
            int secondRc = 255;
            try {
                if (super.showGUI)
                {
                    secondRc = (new DDownloadDialog(this, getSecondTempDownload(), getSecondRemoteFileName(),
                                                           DMessages.getMessage("downloading_x_please_wait", pkgName()),pkgName(), getIcon())).doDownload();
                }
                else
                {
                    downloadFile df = new downloadFile(this, getSecondTempDownload(), getSecondRemoteFileName());
                    if (getMinSpeed() > 0 )
                    {
                        DefaultDownloadMonitor dm = new DefaultDownloadMonitor();
                        dm.setThreshold(getMinSpeed());
                        df.setDownloadMonitor(dm);
                    }
                    secondRc = df.doDownload();
                }
                if (secondRc != 0)
                {
                    if (secondRc == -455)
                    {
                        if (super.showGUI)
                            sendMsg("Install canceled by user.", -4);
                        else
                            sendMsg("Install aborted for insufficient bandwidth.", -4);
                        deleteTempDownload();
                        setOkToProceed(false);
                    }
                    return secondRc;
                }
                else
                {
                    // Put this file in the clenaup so we can get rid when we are done with this
                    writeToCleanupFile( getSecondTempDownload() );
                }
            } catch (Exception e) {
                // Code -26 tells a failed response-file download apart from the -25 used for the
                // installer; no dialog is shown here.
                sendMsg("Failed download: "+getSecondRemoteFileName(), -26);
                setOkToProceed(false);
                return secondRc;
            }
        }

        try {
            // Stays null when there is no second temp download, and exec then receives null as the
            // response file path.
            String sctf = null;
            if ( getSecondTempDownload() != null )
                sctf = getSecondTempDownload().getAbsolutePath();
		   // Runs the downloaded installer with the optional response file path, the package
		   // parameters, the maximum install time and the leave-no-child-behind flag.
		   rc = DExecFactory.get().exec(this.getTempDownload().getAbsolutePath(), sctf, getParameters(), getMaxInstallTime(), leaveNoChildBehind());
           // Cleanup runs before rc is checked, so the temp files are removed whether the
           // installer succeeded or failed.
           cleanupFiles();

           if (rc != 0)
            sendMsg("execution returned: "+rc, 209);

           return rc;
		} catch (Throwable e) {
            sendMsg("Error with doInstall: "+e.getMessage(), -12);
            setOkToProceed(false);
            cleanupFiles();
            rc = 91;
            if (super.showGUI)
                JOptionPane.showMessageDialog( null,
                                               e.getMessage(),
                                               DMessages.getString("error_doinstall"),
                                               JOptionPane.ERROR_MESSAGE );
            return rc;
		}
	}

    public int getDownloadSize() {
        return downloadSize;
    }

    /**
	 * Looks at the URL to determine the name of the
	 * file: everything after the last backslash or,
	 * failing that, the last forward slash.
	 */
    protected String getTempFileName()
    {
        int lst = remote_url.lastIndexOf('\\');
        if (lst <= 0 ) lst = remote_url.lastIndexOf('/');
        if ( lst > 0 ) return remote_url.substring(lst+1);
        return null;
    }

    protected String getSecondTempFileName()
    {
        // Same rule as getTempFileName, applied to the response file value instead of remote_url.
        int lst = getResponseFile().lastIndexOf('\\');
        if (lst <= 0 ) lst = getResponseFile().lastIndexOf('/');
        if ( lst > 0 ) return getResponseFile().substring(lst + 1);
        return null;
    }

    /**
     * Parse the next line from the tokenizer and
     * put the contents of that parsing into ourselves.
     * Returns 0 if all is well, otherwise an error code
     * with the error text set in errorStr.
     */
    public int parseLine( DStreamTok    st,
                          DString       errorStr) throws IOException
      {
       int tt;

       // Local and false, so the trace prints below never run unless this line is edited.
       boolean debug = false;

       // Fields must appear in this fixed order, and the first token of the wrong kind returns a
       // non-zero code. Codes are not unique: 8 covers both the remote file name and the
       // parameters, 20 covers the stamp file and its mode, and 31 covers several fields.
       st.nextToken();
       if (st.wasLastTokString())
        {
         if (debug) System.out.println(" pkgAlias = "+st.sval);
         setPkgAlias(st.sval);
        }
       else
        {
         errorStr.set("Format error in INI file: Expecting package alias");
         return 4;
        }

       st.nextToken();
       if ( st.wasLastTokString() )
         {
          if (debug) System.out.println(" remoteFileName = "+st.sval);
          // setRemoteFileName also builds the full URL and creates the temp download, so the base
          // download URL must already be available when this line is parsed.
          this.setRemoteFileName(st.sval);
         }
       else
         {
          errorStr.set("Format error in INI file: Expecting remote file name");
          return 8;
         }

       st.nextToken();
       if ( st.wasLastTokString() )
         {
          if (debug) System.out.println(" parameters = "+st.sval);
          this.setParameters(st.sval);
         }
       else
         {
          errorStr.set("Format error in INI file: Expecting parameters");
          return 8;
         }

       st.nextToken();
       if ( st.wasLastTokString() )
         {
          if (debug) System.out.println(" package name = "+st.sval);
          setPkgName(st.sval);
         }
       else
        {
         errorStr.set( "Format error in INI file: Expecting package name");
         return 12;
        }

       st.nextToken();
       if ( st.wasLastTokString() )
         {
          if (debug) System.out.println(" stamp file = "+st.sval);
          setStampFile(st.sval);
         }
       else
        {
         errorStr.set("Format error in INI file: Expecting stamp file name");
         return 20;
        }

       st.nextToken();
       if ( st.wasLastTokString() )
         {
          if (debug) System.out.println(" stamp file mode = "+st.sval);
          boolean is_stampFileAuto;
          // "auto" turns automatic stamp writing on, while "pkg" and "dated" turn it off, and
          // "dated" also marks the stamp file as dated. Any other value fails with 99, case
          // ignored.
          if (st.sval.equalsIgnoreCase("auto"))
               is_stampFileAuto = true;
          else if (st.sval.equalsIgnoreCase("pkg"))
               is_stampFileAuto = false;
          else if (st.sval.equalsIgnoreCase("dated"))
            {
             is_stampFileAuto = false;
             setStampFileDated(true);
            }
          else
            {
             errorStr.set("Invalid value for stamp file mode encountered inside packages INI file");
             return 99;
            }
          setAutoWriteStampFile(is_stampFileAuto);
         }
       else
        {
         errorStr.set("Format error in INI file: Expecting stamp file mode");
         return 20;
        }

       st.nextToken();
       // A numeric date token is always required, but it is stored only when the mode above was
       // "dated".
       if ( st.wasLastTokNUMBER() )
         {
          if (isStampFileDated()) setStampFileDate((long)st.nval);
         }
       else
        {
         errorStr.set("Format error in INI file: Expecting date stamp");
         return 39;
        }

       st.nextToken();
       if ( st.wasLastTokString() )
         {
          if (debug) System.out.println(" detailes file = "+st.sval);
          setDetails(st.sval);
         }
       else
        {
         errorStr.set("Format error in INI file: Expecting details file");
         return 24;
        }

       st.nextToken();
       if ( st.wasLastTokNUMBER() )
         {
          if (debug) System.out.println(" temp free space required = "+(int)st.nval);
          // The cast drops any fractional part, so 10.7 becomes 10.
          setTempFreeSpaceRequired((int)st.nval);
         }
       else
        {
         errorStr.set("Format error in INI file: Expecting temp free space required");
         return 28;
        }

       st.nextToken();
       if ( st.wasLastTokNUMBER() )
         {
          if (debug) System.out.println(" target dir free space required  = "+(int)st.nval);
          setTargetDirFreeSpaceRequired((int)st.nval);
         }
       else
        {
         errorStr.set("Format error in INI file: Expecting target directory free space required");
         return 29;
        }

       st.nextToken();
       if ( st.wasLastTokString() )
         {
          if (debug) System.out.println(" target directory = "+st.sval);
          setTargetDir(st.sval);
         }
       else
        {
         errorStr.set("Format error in INI file: Expecting target directory");
         return 30;
        }

       st.nextToken();
       if ( st.wasLastTokString() )
         {
          if (debug) System.out.println(" prereq program = "+st.sval);
          setPreReqProgram(st.sval);
         }
       else
        {
         errorStr.set("Format error in INI file: Expecting pre-req program");
         return 31;
        }

       st.nextToken();
       if ( st.wasLastTokString() )
         {
          if (debug) System.out.println(" incon url = "+st.sval);
          try{
             // The value is appended to the document base; a literal "null" is replaced by "/". A
             // malformed URL sets the error text and clears the icon, but parsing goes on.
             setIcon(new URL(getDocumentBase() + 
                                   ((st.sval!=null && !st.sval.equalsIgnoreCase("null"))?st.sval:"/")));
          }
          catch(Throwable t){
             errorStr.set("Invalid value for ICON URL encountered inside packages INI file");
             setIcon((URL)null);
          }
         }
       else
        {
         errorStr.set("Format error in INI file: Expecting Icon url");
         return 34;
        }

       st.nextToken();
       if ( st.wasLastTokString() )
         {
          if (debug) System.out.println(" supported platform = "+st.sval);
          try{
             Set ssp = new HashSet();
             BreakIterator bi = BreakIterator.getWordInstance();
             // The leading space makes the first boundary after 0 the start of the first word, so
             // later boundaries alternate between word ends and word starts.
             String text = new String(" "+st.sval);
             bi.setText(text);
             // Boundaries alternate between word starts and word ends
             int start = bi.next();
             // Trace for " win linux": start=1, end=4 gives "win"; start=5, end=10 gives "linux";
             // then start and end both become DONE, which ends the loop.
             for (int end = bi.next();
                  end != BreakIterator.DONE; end = bi.next())
              {
               ssp.add(text.substring(start,end));
               start = bi.next();
              }
             setTargetPlatforms(ssp);
          }
          catch(Throwable t){
             errorStr.set(t.toString());
             return 99;
          }
         }
       else
        {
         errorStr.set("Format error in INI file: Expecting supported platform");
         return 38;
        }

       st.nextToken();
       if ( st.wasLastTokString() )
         {
          if (debug) System.out.println(" reboot = "+st.sval);
          setReboot(st.sval);
         }
       else
        {
         errorStr.set("Format error in INI file: Expecting reboot falg");
         return 31;
        }

       st.nextToken();
       if ( st.wasLastTokNUMBER() )
         {
          if (debug) System.out.println(" maxInstallTime = "+st.sval);
          setMaxInstallTime((int)st.nval);
         }
       else
        {
         errorStr.set("Format error in INI file: Expecting MaxInstallTime");
         return 31;
        }

       st.nextToken();
       if ( st.wasLastTokString() )
         {
          if (debug) System.out.println(" winregkey = "+st.sval);
          setWinregkey(st.sval);
         }
       else
        {
         errorStr.set("Format error in INI file: Expecting winregkey falg");
         return 31;
        }

       st.nextToken();
       if ( st.wasLastTokString() )
         {
          if (debug) System.out.println("silent = "+st.sval);
          setSilent(st.sval);
         }
       else
        {
         errorStr.set("Format error in INI file: Expecting silent falg");
         return 31;
        }

       st.nextToken();
       if ( st.wasLastTokString() )
         {
          if (debug) System.out.println(" preInstall = "+st.sval);
          setPreInstall(st.sval);
         }
       else
        {
         errorStr.set("Format error in INI file: Expecting preInstall command");
         return 31;
        }

       st.nextToken();
       if ( st.wasLastTokString() )
         {
          if (debug) System.out.println(" postInstall = "+st.sval);
          setPostInstall(st.sval);
         }
       else
        {
         errorStr.set("Format error in INI file: Expecting postInstall command");
         return 31;
        }

       // Skip the rest of the line (-1 = end of file, 10 = end of line)
       while ((tt = st.nextToken()) != -1)
         {
          if (tt==10)
            break;
         }

        // Still returns 0 when only the icon URL failed, with errorStr already holding that
        // message.
        return 0;
      }

    public void setDownloadSize(int size) {
        this.downloadSize = size;
    }
	
	/**
	 * Sets the URL to the remote downloadable file required by
	 * the package. The URL is built from the base download URL
	 * and the encoded file name.
	 */
	public void setRemoteFileName(String remoteFileName) {
		// remote_url is assigned before createTempDownload is called; the name is path-encoded,
		// but the base download URL is used as it is.
		remote_url = getDownloadURL() + encodePath(remoteFileName);
		
		createTempDownload();
	}

    public void setAttributes( Map attrMap )
    {
        // The base class handles its attributes first; the remoteFileName entry is then removed
        // from the caller's map.
        super.setAttributes( attrMap );
        try
        {
            String fn = null;
            if ( (fn = (String) attrMap.remove("remoteFileName")) != null )
            {
                // Doubled backslashes are replaced before single ones, so "a\\b" becomes "a/b"
                // rather than "a//b", and "a\b" also becomes "a/b".
                fn = fn.replaceAll("\\\\\\\\", "/");
                fn = fn.replaceAll("\\\\", "/");
                // Placeholders in the name are interpolated after separator normalization and
                // before the URL is built.
                setRemoteFileName(Interpolator.interpolate(fn));
            }

            if(getResponseFile() != null){
                // The second temp download is created before the download URL is prefixed to the
                // response file value.
                createSecondTempDownload();
                setResponseFile(getDownloadURL() + getResponseFile());
            }
        } catch ( RuntimeException e ){
            // A RuntimeException, such as a cast failure when the remoteFileName value is not a
            // String, is printed and swallowed, and settings applied before it remain.
            e.printStackTrace();
        }
    }
}
