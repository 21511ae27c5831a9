/*
 * Installs a type-50 package by asking the server for a directory listing and then either fetching
 * one self-running SDC file or copying a list of files under the target directory. The listing's
 * first entry is a remote base path and each later entry is a file path below it. Each file path
 * is mapped to a local file by getLocalFileFromURL and checked by isWithinDirectory. Files are
 * fetched to a temporary name, retried up to maxFailures times, renamed into place and recorded
 * for rollback or cleanup. The optional parameters then name a program to run, and a leading '-'
 * or '+' on them sets deleteAfter.
 */
package com.ibm.webd.client.common.pkg;

import com.ibm.webd.client.applet.DDownloadDialog;
import com.ibm.webd.client.applet.DProgressBar;
import com.ibm.webd.client.applet.MultiDownloadDialog;
import com.ibm.webd.client.common.DExecFactory;
import com.ibm.webd.client.common.DMessages;
import com.ibm.webd.client.common.DefaultDownloadMonitor;
import com.ibm.webd.client.common.Dexe_ddp;
import com.ibm.webd.client.common.DownloadMonitor;
import com.ibm.webd.client.common.Request;
import com.ibm.webd.client.common.downloadFile;
import com.ibm.webd.client.common.log.logHeader;

import java.awt.BorderLayout;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Stack;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class esdPackage50 extends esdPackage {
    
    public static final String copyright =
        "(c) Copyright IBM Corporation 2004";
    
    /**
     * Builds an unnamed package with type code 50, as pkgFactory does for type 50.
     */
    public esdPackage50(logHeader hdr) {
        super(hdr, "", 50);
    }
    
    public esdPackage50(logHeader hdr, String aName, int aType) {
        super(hdr, aName, aType);
    }

    /**
     * Returns -1 when the listing failed or is empty, otherwise the result of the single-SDC path
     * or the multi-file path. A one-entry listing not ending in _IGS.SDC still goes to
     * downloadMultipleFiles, which then has no files to fetch and only runs the parameters.
     */
    public int doInstall() throws Exception {
    	// The install directory must exist.
    	File targetDir=new File(getTargetDir());
    	targetDir.mkdirs();
        Request request = new Request();
        // The wait dialog covers only the blocking directory request and is closed before any
        // error dialog can appear.
        if ( showGUI ) showWaitDialog();
        ArrayList directoryResult = request.sendDirectoryFTP( getPkgAlias() );
        if ( showGUI ) stopWaitDialog();
        String errorMsg = request.toString( directoryResult );
        Vector files = new Vector();
        // The listing is joined into a string only to detect a server error reply; on error, files
        // stays empty and the method returns -1 below.
        if ( errorMsg.startsWith( "<error>" ) ) {
            sendMsg( "ERROR: Get Remote Directory : " + errorMsg, -19 );
        } else {
            for ( int i = 0; i < directoryResult.size(); i++ ) {
                String t = ((String)directoryResult.get( i )).trim();
                if ( t != null && t.length() >= 1 ) {
                    // A pair of backslashes becomes one slash, then any remaining single backslash
                    // becomes a slash, so dir\\sub\f.txt becomes dir/sub/f.txt.
                    files.add( t.replaceAll( "\\\\\\\\", "/" ).replaceAll( "\\\\", "/" ) );
                }
            }
        }
        if ( files.size() == 0 ) {
            if ( showGUI )
                JOptionPane.showMessageDialog( null,
                        errorMsg,
                        DMessages.getString( "error_doinstall" ), 
                        JOptionPane.ERROR_MESSAGE );
           return -1;
        }
        if ( files.size() == 1 ) {
           setRemoteFileName( (String)files.get( 0 ) );
           // Only a single entry ending in _IGS.SDC is treated as a self-running SDC file; its
           // name stays set as the remote file name that downloadSingleSDCFile fetches.
           if ( getRemoteFileName().endsWith( "_IGS.SDC" ) ) return downloadSingleSDCFile();
        }
        return downloadMultipleFiles( files );
    }

    /**
     * Maps a URL-style relative path to a file under aRootPath: each '/' becomes the platform
     * separator, then %XX escapes are decoded. Each escape found is replaced everywhere in the
     * path and the scan restarts on the new string; on Unix, docs/a%20b.txt under /opt/x gives
     * /opt/x/docs/a b.txt.
     */
    public static File getLocalFileFromURL(String aRootPath, String aURLStr) {
    	String separator=System.getProperty("file.separator");
    	// Escaping the separator with a backslash makes replaceAll insert it literally, which
    	// matters on Windows, where the separator is itself a backslash.
    	String path=aURLStr.replaceAll( "/","\\"+separator );
    	Pattern p=Pattern.compile("%[0-9a-fA-F][0-9a-fA-F]");
    	Matcher m=p.matcher(path);
    	String sub=null;
    	while (m.find()){
    		sub=m.group();
    		// The two hex digits become one char; quoteReplacement keeps a decoded '$' or
    		// backslash literal in the replacement.
    		path=path.replaceAll(sub,Matcher.quoteReplacement(new Character((char)Integer.parseInt(sub.substring(1),16)).toString()));
    		m=p.matcher(path);
    	}
    	return new File(aRootPath,path);
    }    
    
    /**
     * Returns the program's exit code, or 0 when no program is named, on success. It returns -1
     * for a path outside the target or a failed preview, -455 when doDownload reports it, and 1
     * after a file fails every attempt. Exceptions from doDownload trigger cleanupFiles and are
     * rethrown.
     */
    int downloadMultipleFiles(Vector aFiles) throws Exception{
        DownloadMonitor monitor=null;
        if ( showGUI ){
            // The file count excludes the first listing entry, which is the base path and not a
            // file.
            monitor=new MultiDownloadDialog(null);

             ((MultiDownloadDialog)monitor).setNumFiles(aFiles.size()-1);
             ((MultiDownloadDialog)monitor).setVisible(true);        
        }
        else if (getMinSpeed() > 0 ){
            // Without a GUI a monitor exists only when a minimum speed is set; otherwise monitor
            // stays null and is handed to each downloadFile as is.
            monitor=new DefaultDownloadMonitor();
            ((DefaultDownloadMonitor)monitor).setThreshold(getMinSpeed());            
        }
        // downloadedFiles collects both newly created directories and finished files, so
        // Dexe_ddp.removeFiles can roll them back and writeToCleanupFile can list them.
        Stack downloadedFiles = new Stack();
        Stack newlyCreatedDirs = new Stack();
        // Each later entry is appended to this base, so base pkg/ and entry bin/a.exe give the
        // download URL followed by pkg/bin/a.exe.
        String urlStr=getDownloadURL()+(String)aFiles.get(0);
        String path=null;
        for(int i=1; i<aFiles.size(); ++i) {
            path=((String)aFiles.get(i)).trim();
            String url=urlStr+path;
            url=Request.escapeSpecialChars(url);
            File localFile=getLocalFileFromURL(getTargetDir(),path);
            // Rejects an entry whose decoded path resolves outside the target directory, such as
            // ../x, before any directory or file is created for it.
            if (!isWithinDirectory(new File(getTargetDir()), localFile)) {
                String err = "invalid file path " + path;
                sendMsg(err, -20);
                if ( showGUI ) {
                    ((MultiDownloadDialog)monitor).dispose();
                    JOptionPane.showMessageDialog( null,
                                            DMessages.getMessage( "could_not_download_x", url ),
                                            DMessages.getString( "error_doinstall" ), 
                                            JOptionPane.ERROR_MESSAGE );
                }
                return -1;
            }
            File aFile=localFile.getParentFile();
            newlyCreatedDirs.clear();
    		// Walks up from the parent, stacking each missing directory until an existing one is
    		// reached; a null parent or a path shorter than two characters, such as a bare root,
    		// ends the walk.
    		while (!aFile.exists()){
    		    newlyCreatedDirs.push(aFile);
    		    aFile=aFile.getParentFile();
    		    if (aFile==null || aFile.toString().length()<2)
    		        break;
    		}
    		// Pops the outermost directory first so each mkdir has an existing parent, and records
    		// each new directory so a rollback removes it too.
    		while (newlyCreatedDirs.size()>0){
    		    aFile=(File)newlyCreatedDirs.pop();
    		    aFile.mkdir();
    		    downloadedFiles.push(aFile);
    		}

            // Downloads go to the local name plus TEMP_SUFFIX, so a partial file never replaces
            // the existing local copy.
            File aDownloadedFile = new File( localFile.toString() + TEMP_SUFFIX );
            downloadFile df= new downloadFile(this, aDownloadedFile, url);
            if(monitor!=null){
                if(showGUI)
                    ((MultiDownloadDialog)monitor).nextFile(path);
                else
                    ((DefaultDownloadMonitor)monitor).reset();
            }
            df.setDownloadMonitor(monitor);
            // A nonzero preview result aborts the whole install with -1; getDate and getLength are
            // read only after preview.
            int rc=df.preview();
            
            if(rc!=0) {
                String err = "could not download " + url;
                sendMsg(err, -20);
                if ( showGUI ) {
                    ((MultiDownloadDialog)monitor).dispose();
                    JOptionPane.showMessageDialog( null,
                                            DMessages.getMessage( "could_not_download_x", url ),
                                            DMessages.getString( "error_doinstall" ), 
                                            JOptionPane.ERROR_MESSAGE );
                }
                return -1;
            }
            //--------Check if the local copy exists and is same ----------------------------------------
            if(localFile.exists() && localFile.lastModified() == df.getDate()){
                // A local file stamped with the remote date counts as current and is skipped; it
                // is not added to downloadedFiles, so it is never rolled back or listed for
                // cleanup.
                continue;
            }
            // A leftover temp file is kept only when it carries the remote date, which each
            // attempt below stamps on it; otherwise it is deleted before downloading.
            if(aDownloadedFile.exists() && aDownloadedFile.lastModified() != df.getDate()) {
                aDownloadedFile.delete();
            }
            //--------Download until the temporary file size is same as remote size----------------------
            int retry=0;
            // A result of 0 with a matching length finishes the file, a length mismatch deletes
            // the temp file and retries, and any other nonzero result retries without deleting it.
            while(retry< maxFailures){
                boolean goodDownload=false;
                try{
                    rc=df.doDownload();
                } catch (Exception e){
                    cleanupFiles();
                    throw e;
                }
                // -455 stops at once, without removing files already fetched and without calling
                // cleanupFiles.
                if (rc==-455){
                    if(monitor!=null && showGUI ){
                         ((MultiDownloadDialog)monitor).setVisible(false);
                    }
                    return rc;
                }
                // Stamping the temp file with the remote date lets the timestamp check above
                // recognize it on a later run.
                aDownloadedFile.setLastModified(df.getDate());
                if (rc==0){
                    if(df.getLength()==aDownloadedFile.length()){
                        // The existing copy is deleted first because File.renameTo can fail on
                        // some platforms when the target exists.
                        if ( localFile.exists() ){ 
                             localFile.delete();
                        }
                        aDownloadedFile.renameTo( localFile );
                        downloadedFiles.add(localFile);
                        break;
                    }
                    else{
                        aDownloadedFile.delete();
                    }
                }
                ++retry;
            }
            // retry reaches maxFailures only when no attempt broke out of the loop; the rollback
            // then removes every directory and file created so far, including those from earlier
            // entries.
            if ( retry==maxFailures ){    //Can't successfully download file, abandon downloading.
               if ( showGUI )
                   JOptionPane.showMessageDialog( null,
                                           DMessages.getString( "could_not_download" ), 
                                           DMessages.getString( "error_doinstall" ), 
                                           JOptionPane.ERROR_MESSAGE );
               Dexe_ddp.removeFiles( downloadedFiles );
               if ( monitor!=null && showGUI ){
                    ((MultiDownloadDialog)monitor).setVisible(false);
               }
               return 1;                                            
            }
            aDownloadedFile.renameTo( localFile );
            downloadedFiles.add(localFile);
        }
        
        // With deleteAfter set, the fetched files and created directories are written to the
        // cleanup file.
        if ( shouldDeleteAfter() ) 
            writeToCleanupFile( downloadedFiles );
        if ( monitor!=null && showGUI ){
             ((MultiDownloadDialog)monitor).setVisible(false);
             ((MultiDownloadDialog)monitor).dispose();
        }
	
        // The first parameter is the program and is resolved against the target directory when
        // relative; for bin/setup.exe a b, the program is the target's bin/setup.exe and the
        // arguments are a and b, each passed through externalize and joined with leading spaces.
        if ( getParameters() != null && getParameters().trim().length() > 0 ) {
            Vector params = Dexe_ddp.getParamList( getParameters() );
            String exe = (String)params.remove( 0 );
            String parmsStr = "";
            if ( !(new File( exe ).isAbsolute()) )
                exe = (new File( getTargetDir(), exe )).toString();
            while ( params.size() > 0 ) 
                parmsStr = parmsStr + " " + esdPackage20.externalize( (String)params.remove( 0 ), true );
            int rc = 1;
            try {
                rc = DExecFactory.get().exec( exe, getResponseFile(), parmsStr, getMaxInstallTime(), leaveNoChildBehind() );
            } catch ( Throwable t ) {
                // Any Throwable from the launcher, Errors included, is wrapped so only an
                // Exception leaves this method.
                throw new Exception( t );
            }
            if ( shouldDeleteAfter() ) 
                cleanupFiles();
            if ( rc != 0 ) {
                // A nonzero exit is logged with code 209 but still returned to the caller.
                sendMsg("execution returned: " + rc, 209);
            }
            return rc;
        }
        else{
            if ( shouldDeleteAfter() ) cleanupFiles();
            return 0;
        }
    }

    /**
     * Fetches the SDC file to a temporary file and runs that file, with the target directory as
     * the first argument. Returns the download's nonzero result, 91 when the launch throws, or the
     * program's exit code.
     */
    int downloadSingleSDCFile() {
        String fileSuffix = ".DDP";
        String parms = getParameters();
        // Each backslash in the existing parameters is doubled, so C:\tmp\x becomes C:\\tmp\\x,
        // and the target directory is put in front. The result goes through this class's
        // setParameters, which strips and acts on a leading '-' or '+'.
        if ( parms != null && parms.length() > 0 )
           setParameters( esdPackage20.externalize( getTargetDir() ) + " "
                       + parms.replaceAll("\\\\","\\\\\\\\") );
        else
           setParameters( esdPackage20.externalize( getTargetDir() ) );
        if ( shouldDeleteAfter() ) fileSuffix = ".DDT";
        createTemporyFile( fileSuffix );
        int rc = 255;
        // Both branches turn an exception during download into rc 1, which is then returned like
        // any other failure.
        if (showGUI){
            DDownloadDialog downloadDialog = new DDownloadDialog( this,
                            getTemporyFile(),
                            getRemoteFileName(),
                            DMessages.getMessage( "downloading_x_please_wait", pkgName() ),
                            pkgName(),
                            getIcon() );
            try{
                rc = downloadDialog.doDownload();
            } catch (Exception e){
                rc = 1;
            }
        } else {
            downloadFile df= new downloadFile(this, getTemporyFile(), getRemoteFileName());
            if (!showGUI && getMinSpeed() > 0 ){
                DefaultDownloadMonitor monitor=new DefaultDownloadMonitor();
                monitor.setThreshold(getMinSpeed());
                df.setDownloadMonitor(monitor);
            }
        
            try{
                rc=df.doDownload();
            } catch (Exception e){
                rc = 1;
            }
        }
 
        if(rc!=0){
            // Only -455 is logged as a user cancel and removes the temp download; other failures
            // return rc and leave the temp file in place.
            if (rc == -455){
                String message = "Install canceled by user.";
                if(showGUI){
                   sendMsg(message, -16);
                } else {
                   sendMsg(message, -16);
                }
                deleteTempDownload();
            }
            return rc;
        }
        // The temp file is recorded in the cleanup file before it is launched.
        writeToCleanupFile( getTempFileName() );
        try {
            rc = DExecFactory.get().exec( getTemporyFile().getAbsolutePath(), getParameters(), getMaxInstallTime(), leaveNoChildBehind() );
            if ( rc != 0 ) {
                sendMsg("execution returned: " + rc,
                        209);
            }
        } catch ( Throwable t ) {
            sendMsg( "Error with doInstall : " + t.getMessage(),
                            -18 );
            // A launch failure clears the proceed flag, cleans up and replaces the result with 91.
            setOkToProceed( false );
            cleanupFiles();
            rc = 91;
            if ( showGUI )
                JOptionPane.showMessageDialog( null,
                        t.getMessage(),
                        DMessages.getString( "error_doinstall" ), 
                        JOptionPane.ERROR_MESSAGE );
        }
        // cleanupFiles runs after every launch whether or not deleteAfter is set, and a second
        // time after a launch failure.
        cleanupFiles();
        return rc;
    }

    
    /**
     * Archive size in bytes, set by unzip together with numEntries; checkpoint reads both to
     * decide whether to show progress and to scale it.
     */
    private long length;    
    private int numEntries;
    
    /**
     * Extracts every entry of zipfile under directory and keeps each entry's timestamp. Returns 0,
     * or -1 after any IOException, including an entry that would land outside directory; entries
     * extracted before a failure stay on disk.
     */
    protected int unzip(File zipfile, String directory) {
        int rc = 0;
        int buffSize = 8192;
        try {
            File destDir = new File(directory);
            ZipFile zipFile = new ZipFile(zipfile,ZipFile.OPEN_READ);
            length=zipfile.length();
            numEntries= zipFile.size() ;
            int entriesCounted=0;
            Enumeration entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry aZipEntry = (ZipEntry) entries.nextElement();
                ++entriesCounted;
                if(showGUI) 
                    checkpoint(entriesCounted);
                String zipEntry = aZipEntry.getName();
                File fZipFile = new File(destDir, zipEntry);
                // Blocks entry names such as ../../x that resolve outside the destination.
                if (!isWithinDirectory(destDir, fZipFile)) {
                    throw new IOException("Zip entry outside of target directory: " + zipEntry);
                }
                File parentFileDir = new File(fZipFile.getParent());            
                // Parents are created for every entry, so files in subfolders can be written even
                // when the archive lists no directory entry for them.
                parentFileDir.mkdirs();
                
                if (!aZipEntry.isDirectory()) {
                    BufferedInputStream is = new BufferedInputStream(zipFile.getInputStream(aZipEntry));
                    byte[] buffer = new byte[8192];

                    FileOutputStream dest = new FileOutputStream(fZipFile);
                    BufferedOutputStream os = new BufferedOutputStream(dest,buffSize);
                    int c = 0;
                    // Copies in 8192-byte blocks until read returns -1.
                    while ((c = is.read(buffer, 0,buffSize)) != -1) {
                        os.write(buffer, 0, c);
                    }
                    os.flush();
                    os.close();
                    is.close();
                }
                fZipFile.setLastModified( aZipEntry.getTime() );
            }
            zipFile.close();
        } catch (IOException ioe) {
            ioe.printStackTrace();
            rc = -1;
        }
        // Closes the progress dialog, if one was shown, whether extraction succeeded or not.
        if(showGUI)
            stop();
        return rc;
    } 


    /**
     * Compares canonical paths, so .. segments are resolved first. Adding the separator to the
     * base keeps a sibling such as /opt/pkg2 from matching the base /opt/pkg; the base itself
     * counts as inside.
     */
    private static boolean isWithinDirectory(File aBase, File aFile) throws IOException {
        String base = new File(aBase, "").getCanonicalPath();
        String target = aFile.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.equals(base) || target.startsWith(prefix);
    }

    /**
     * Download attempts allowed per file in downloadMultipleFiles before the whole install is
     * abandoned.
     */
    private static final int maxFailures = 5;
    private static final String TEMP_SUFFIX = ".sdcdltemp";
    /**
     * Set by setParameters from a leading '-' (true) or '+' (false); otherwise it keeps its
     * previous value, false by default.
     */
    private boolean deleteAfter = false;


    /**
     * Receives the count of entries processed so far, not a percentage. The dialog is built once,
     * only for archives over 5,000,000 bytes or with more than 100 entries; smaller archives show
     * nothing. The value is in hundredths of a percent: entry 50 of 200 gives 2500, shown as 25%.
     */
    protected void checkpoint(int aPercentage) {
        if (aPercentage==0)
            return;
        if(pacifier==null && (length> 5000000 ||numEntries >100) ) {
            pacifier=new JDialog();
            pacifier.setSize(200,80);
            pacifier.setLocation(300,300);
            progress=new DProgressBar();
            progress.setSize(150,50);
            pacifier.getContentPane().add(progress,BorderLayout.CENTER);
            JLabel tmp=new JLabel(DMessages.getString("extract_zipfile"));
            tmp.setHorizontalAlignment(JLabel.CENTER);
            pacifier.getContentPane().add(tmp,BorderLayout.NORTH);
            percentage = new JLabel("0%");
            percentage.setHorizontalAlignment(JLabel.CENTER);
            pacifier.getContentPane().add(percentage,BorderLayout.SOUTH);
            
            pacifier.setVisible(true);
        }
        if(pacifier==null)
            return;
        long dValue=10000*aPercentage/(long)numEntries;
        progress.setValue((int)dValue);
        percentage.setText(String.valueOf(dValue/100)+"%");
    }
    
    /**
     * One dialog field shared by the extraction progress dialog and the wait dialog; each close
     * method disposes it and resets it to null so the next show builds a new one.
     */
    private JDialog pacifier=null;    
    private DProgressBar progress=null;
    private JLabel percentage = null;

    protected void stop() {
        if(pacifier==null)
            return;
        pacifier.dispose();
        pacifier=null;
        progress=null;
    }
    
    private void showWaitDialog() {
            pacifier=new JDialog();
            pacifier.setSize(200,80);
            pacifier.setLocation(300,300);
            JLabel tmp=new JLabel("Please Wait ...");
            tmp.setHorizontalAlignment(JLabel.CENTER);
            pacifier.getContentPane().add(tmp,BorderLayout.CENTER);
            pacifier.setVisible(true);
    }

    private void stopWaitDialog() {
        if(pacifier==null)
            return;
        pacifier.dispose();
        pacifier=null;
    }
    
  /**
   * Parse additional package parameters
   * "-" in front of the first delete after download option will make
   * the downloaded file be deleted after the executable file is run.
   * @param aParams - package params
   */
  public void setParameters( String aParams ) {
      // Null or empty parameters clear the stored parameters and leave deleteAfter unchanged.
      if ( aParams == null || aParams.length() == 0 ) { 
        super.setParameters( null );
        return;
      }
      // The first character is dropped here and restored below unless it is '-' or '+': -/s stores
      // /s and sets deleteAfter, +/s stores /s and clears it, and /s is stored whole.
      super.setParameters( aParams.substring( 1 ) );
      if ( aParams.charAt( 0 ) == '-' ) {
          setDeleteAfter( true );
      } else if ( aParams.charAt( 0 ) == '+' ) {
          setDeleteAfter( false );
      } else  {
          super.setParameters( aParams );
      }
  }
  
    public void setDeleteAfter( boolean aDeleteAfter ) {
        deleteAfter = aDeleteAfter;
    }
    public boolean shouldDeleteAfter() {
        return deleteAfter;
    }
}
