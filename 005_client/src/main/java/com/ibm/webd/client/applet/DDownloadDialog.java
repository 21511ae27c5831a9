package com.ibm.webd.client.applet;

import com.ibm.webd.client.common.DBufferedHTTPReader;
import com.ibm.webd.client.common.DMessages;
import com.ibm.webd.client.common.GUIValues;
import com.ibm.webd.client.common.WebdConstants;
import com.ibm.webd.client.common.log.logable;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

/**
 * The Download Dialog class opens a dialog that manages the
 * download process for a package and allows the user to view
 * the progress of the download.
 * It requires a URL and a filename.  The User may optionally
 * include a title, description, and icon for the package that
 * will be displayed in the dialog.  The user sees status
 * information and may cancel the download process.
 * The doDownload method blocks until the download has ended and
 * returns an integer to indicate the status of the
 * download.  The actual download process is run in a separate
 * thread.
 */

public class DDownloadDialog extends JDialog implements ActionListener, WebdConstants
{

  public static final String copyright = "(c) Copyright Sample Vendor 2004";

  // Dialog Components
  protected DProgressBar jpb;
  protected JPanel northPanel, southPanel, centerPanel, centerPanelLeft,
  centerPanelRight;
  protected JLabel percentLabel, statusLine1PreFix,
  statusLine2PreFix, statusLine3PreFix, statusLine4PreFix, statusLine1,
  statusLine2, statusLine3, statusLine4;
  protected JButton cancelButton;

  // Status Variables
  protected String fileSizeString;  // Size of file - used for labels
  protected long bytesToRead;   // Total number of bytes in file
  protected int bytesReadSoFar; // Number of bytes read so far
  protected long lastTransferUpdate;    // Time of last transfer rate update
  protected long lastElapsedUpdate; // Time of last elapsed time update
  protected long lastBytesReadUpdate;   // Time of last "bytes read so far" update
  protected long lastPercentComplete;  // Last "% of package downloaded" number displayed.  Only updated when the number (percentage) changes
  protected boolean firstUpdateDone;    // Set once the first status update has been displayed
  protected long  starttime;  // Time the download started

  private boolean cancelPressed = false;        // Indicates if the user has pressed the cancel button
  private boolean downloadFailed = false;       // Set by the download thread when the download ended with an error

  protected logable logobj;

  // Holder of remote and local file name
  protected  String remoteFileName;
  protected File localFileName;
  
 
  private long filesize;
  /**
   * Size of the char buffer and of each read request in the download thread: 1024*1024 = 1 048 576
   * chars per read.
   */
  final int buffSize = 1024*1024;


  /**
   *  Constructor.
   *  @param logobj Logger
   *  @param localFileName Local System's filename to which to download to
   *  @param remoteFileName URL from which to download from
   *  @param title Title for the dialog
   *  @param text1 Text for the dialog description 
   *  @param dialogIcon Icon for the dialog.  Null value excludes the icon.
   */
  public  DDownloadDialog(logable logobj, File localFileName, String remoteFileName, String title, String text1, Icon dialogIcon ) {
    // The cast picks the Frame overload, since a bare null would match several JDialog
    // constructors. The dialog has no owner.
    super((Frame)null,title);
    dialogInit();
    setResizable(false);
     this.logobj          = logobj;
     this.remoteFileName  = remoteFileName;
     this.localFileName   = localFileName;

   setSize(490, 300);
    setResizable(false);
    setLocation(200,200);

    // Closing the window does not stop the download. Only the cancel button ends it, through
    // cancelPressed.
    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    getContentPane().setLayout(new BorderLayout(0,0));

    northPanel = new JPanel();
    centerPanel = new JPanel(false); // not double buffered
    southPanel = new JPanel(false);  // not double buffered
    centerPanelLeft = new JPanel(false); // not double buffered
    centerPanelRight = new JPanel(false); // not double buffered

    jpb = new DProgressBar();
    percentLabel = new JLabel("0%");
    statusLine1PreFix = new JLabel(DMessages.getString("package_name2"));
    statusLine2PreFix = new JLabel(DMessages.getString("status"));
    statusLine3PreFix = new JLabel(DMessages.getString("elapsed_time"));
    statusLine4PreFix = new JLabel(DMessages.getString("transfer_rate"));
    statusLine1 = new JLabel();
    statusLine2 = new JLabel();
    statusLine3 = new JLabel();
    statusLine4 = new JLabel();
    cancelButton = new JButton(DMessages.getString("cancel") );
    cancelButton.addActionListener(this);

    // set banner
    northPanel.setLayout (new BoxLayout(northPanel, BoxLayout.Y_AXIS));
    northPanel.add(GUIValues.getDialogBanner());

    // set dialog icon if any
    Box horizontalBox = Box.createHorizontalBox();
    horizontalBox.add(Box.createHorizontalGlue());
    // Any failure while building the icon row is logged, and the dialog carries on without the
    // remaining images.
    try {
       if (dialogIcon!=null){
          JLabel leftLabel = new JLabel(dialogIcon);
          leftLabel.setBorder(new EmptyBorder(10, 0, 0, 0));
          horizontalBox.add(leftLabel);
          horizontalBox.add(Box.createHorizontalGlue());
       }

      // set copy icon
      java.awt.Toolkit toolkit = Toolkit.getDefaultToolkit();
      ImageIcon copyicon = new ImageIcon(toolkit.getImage(this.getClass().getResource("/com/ibm/webd/client/images/Filecopy.gif") ) );

      JLabel rightLabel = new JLabel(copyicon);
      rightLabel.setBorder(new EmptyBorder(0, 0, 0, 50));
      horizontalBox.add(rightLabel);
      horizontalBox.add(Box.createHorizontalGlue());

    } catch (Throwable ex ) {
      System.out.println( ex.toString());
      if ( logobj != null ) logobj.sendMsg(ex.toString(), -8);
    }
    northPanel.add(horizontalBox);

    // set progress bar and label
    JPanel progressBarPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
    progressBarPanel.add(jpb);
    progressBarPanel.add(percentLabel);

    // set center panel
    centerPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
    centerPanel.setBorder(new EmptyBorder(10, 20, 0, 0));
    centerPanel.add(centerPanelLeft);
    centerPanel.add(centerPanelRight);
    // With rows fixed at 4, GridLayout works out the column count from the four components, so
    // each panel is one column. Each prefix then lines up with its value. One instance serves both
    // panels.
    GridLayout lay = new GridLayout(4,2,0,10);
    centerPanelLeft.setLayout(lay);
    centerPanelRight.setLayout(lay);
    centerPanelLeft.add(statusLine1PreFix);
    centerPanelRight.add(statusLine1);
    centerPanelLeft.add(statusLine2PreFix);
    centerPanelRight.add(statusLine2);
    centerPanelLeft.add(statusLine3PreFix);
    centerPanelRight.add(statusLine3);
    centerPanelLeft.add(statusLine4PreFix);
    centerPanelRight.add(statusLine4);


    southPanel.setBorder(new EmptyBorder(0,20,0,0));
    southPanel.setLayout(new BorderLayout(0,4));
    southPanel.add(progressBarPanel, BorderLayout.NORTH);
    JPanel jp = new JPanel(false);
    jp.setBorder(new EmptyBorder(0, 0, 10, 0));
    jp.add(cancelButton);
    southPanel.add(jp, BorderLayout.SOUTH);

    getContentPane().add(northPanel, BorderLayout.NORTH);
    getContentPane().add(centerPanel, BorderLayout.CENTER);
    getContentPane().add(southPanel, BorderLayout.SOUTH);


    setText1( text1);  // Set Description

    cancelButton.addActionListener(this);

  }

  /**
   * Waits for the user to press the cancel button.  If the cancel
   * button was pressed it sets a variable that is checked for in the
   * doDownload method and in the download thread.
   * @param e ActionEvent
   */
  public void actionPerformed(ActionEvent e) {
    // Only sets the flag. doDownload sees it within 200 ms, and the download thread sees it after
    // its current read.
    if (e.getSource()==cancelButton)
      cancelPressed=true;
  }

  /**
   * Starts the download.  Displays the dialog with a progress bar and
   * returns the result of the download process.   It does a preliminary connection
   * attempt and initializes various variables that are used later on
   * for progress updates.   If the download is successful it returns
   * return code of 0; If the download was cancelled it returns a
   * return code of -455.  A return code of 1 or 2 is
   * returned if there is a problem connecting to the selected url.
   * @return download status code. 0 = OK    
   */
  public int doDownload() throws Exception {

    // Open URLConnection
    URLConnection con = (new URL( remoteFileName)).openConnection();
    if (con==null) return(1);

    // Read http info header
    String h0 = con.getHeaderField(0);
    // For HTTP, header 0 is the status line, and reading it already opens the connection.
    if (h0 == null) return(2); // Should never happen
    // A partial local file is resumed only when the server answers with HTTP/1.1.
    boolean http1_1 = (h0.toUpperCase().startsWith("HTTP/1.1"));
    con.connect();

    // Get http response code and content length
    HttpURLConnection httpConnection = ((HttpURLConnection) con);
    httpConnection.getResponseCode();
    // Content length is -1 when it is unknown or does not fit in an int. That case is rejected
    // further down.
    filesize    = httpConnection.getContentLength();
    // This first connection only learns the size. The download thread opens its own.
    httpConnection.disconnect();

    // Do download
    javax.swing.text.StyledDocument document = null;
    java.io.InputStream inputStream = null;

    // Resume offset. Example: a 300 000-byte local file and a 1 000 000-byte remote file start at
    // 300 000, and progress starts at 30%.
    bytesReadSoFar = (localFileName.exists() && http1_1 && localFileName.length() <= filesize)
          ? (int)localFileName.length()// Resume an interrupted download
                                       // which had partial content
          : 0;

    // A local file larger than the remote one means the remote file changed, so the thread must
    // start from zero. With a size of -1, any existing file is deleted here.
    if (localFileName.length() > filesize){  // Change in File Size
       localFileName.delete();
    }

    bytesToRead = filesize;
    
    // Covers a complete local file and a zero-length remote file with no local copy. In both cases
    // it returns 0 without showing the dialog.
    if( bytesReadSoFar == filesize) {  // File already downloaded
      return(0);
    }

    // Initialize progress bar
    jpb.setMaximum((int)filesize);
    jpb.setValue(bytesReadSoFar);
    jpb.setVisible(true);

    starttime = System.currentTimeMillis();

    lastTransferUpdate = starttime;
    lastElapsedUpdate  = starttime;
    lastBytesReadUpdate  = starttime;
    // bytesToRead cannot be 0 here, because the check above returns first. A negative size is
    // rejected just below.
    lastPercentComplete  = bytesReadSoFar * 100 / bytesToRead;
    
    if (filesize < 0) {
      statusLine1.setText(DMessages.getString("error_filesize_lt_0"));
      if( logobj != null ) logobj.sendMsg(DMessages.getString("error_with_download") + " " + new URL( remoteFileName ),-9);
      localFileName.delete();
      throw (new Exception("Download Error"));
    }else if (filesize >= 10000) {
      fileSizeString = DMessages.getMessage("x_kbytes_of_y_kbytes",
      new Long((bytesReadSoFar + 512) / 1024), new Long((filesize + 512) / 1024));
    }else {
      fileSizeString = DMessages.getMessage("x_bytes_of_y_bytes", new Long(bytesReadSoFar),
      new Long(filesize));
    }
   
    statusLine2.setText(fileSizeString);
    firstUpdateDone = false;  // No status updates have been written out
    // JDialog is modeless by default, so this returns at once and the wait loop below runs.
    setVisible(true);
    
    // Start download thread
    Thread dloadThread = new Thread( new DDownLoadThread());
    dloadThread.start();
    
    // Wait for download to end (complete or cancelled)
    boolean dloadCompleted = false;
    while (!dloadCompleted){
       try{Thread.sleep( 200L);}catch (Throwable ex){}
       // Cancel returns -455 without waiting for the thread. The thread keeps the partial file, so
       // a later call can resume it.
       if (cancelPressed){ // CANCELLED download
          setVisible(false);
          this.dispose(); 
          return(-455);
       }
       if (!dloadThread.isAlive()) dloadCompleted = true;      
    
    }
    setVisible(false);
    this.dispose();
    // downloadFailed is set by the thread's catch block. Failure comes back as an exception, not
    // as a return code.
    if (downloadFailed) throw (new Exception("Download Error"));
    return (0);
  }



  /**
   * Updates the progress bar for the download operation.  Besides updating
   * the progress bar it updates several status variables like
   *  + file size label
   *  + elapsed time
   *  + download speed
   * @param sizeincrement Size (in bytes) that has been downloaded.  This value
   * is used to update the various status values/labels etc.
   */

  public void incProgress (int sizeincrement){
    // Guards the percentage division against a zero or unknown size.
    if (bytesToRead <= 0) return;

    // Update Progress Bar Object and other variables.
    int pct;    // % of file downloaded
    long now = System.currentTimeMillis();
    jpb.incValue(sizeincrement);
    bytesReadSoFar += sizeincrement;
    // Example: 512 000 of 1 024 000 bytes gives 50.
    pct =  (int)((float)bytesReadSoFar * 100/(float)bytesToRead);

    // updated label showing % completed if it changed
    if (pct != lastPercentComplete) {   // Only update label if % complete has changed
      percentLabel.setText(pct + "%");
      lastPercentComplete = pct;
    }

    // Update display showing # bytes downloaded so far
    if (!firstUpdateDone || now - lastBytesReadUpdate > 500){   // Update only twice per sec at most
     if (filesize >= 10000) {
                                        
       fileSizeString = DMessages.getMessage("x_kbytes_of_y_kbytes",
       new Long((bytesReadSoFar + 512) / 1024), new Long((filesize + 512) / 1024));
     }else {
       fileSizeString = DMessages.getMessage("x_bytes_of_y_bytes", new Long(bytesReadSoFar),
       new Long(filesize));
     }

     statusLine2.setText(fileSizeString);
     lastBytesReadUpdate = now;
    }

    // Update display Showing elapsed time
    if (!firstUpdateDone || now - lastElapsedUpdate > 1000){  // Only update once per second at most
       // Create string "x hours y mins z seconds" using int values x, y, z
       int len_sec = (int)((now - starttime)/1000);
       Integer secs = new Integer(len_sec % 60);
       Integer mins = new Integer((len_sec/60)%60);
       Integer hours= new Integer((len_sec/60)/60);
       statusLine3.setText(DMessages.getMessage("x_hours_y_mins_z_seconds", hours, mins, secs));
       lastElapsedUpdate= now;
    }
      
    // Update display showing current download speed
    if (!firstUpdateDone || now - lastTransferUpdate > 2000){ // Only update once per 2 secs at most
       long li = now-starttime;
       // Skips the rate when no whole millisecond has passed, to avoid dividing by zero.
       // firstUpdateDone is still set below.
       if (li > 0) {
         // Example: 250 000 bytes in 5 000 ms is 50 000 bytes/sec. From 10 000 up it is divided by
         // 1000, so this shows as 50 kbytes/sec.
         long rps = (long)(1000.0*bytesReadSoFar/li);
         if (rps < 10000) {
           statusLine4.setText(DMessages.getMessage("x_bytes/sec",
           new Long(rps)));
         }else {
           statusLine4.setText(DMessages.getMessage("x_kbytes/sec",
           new Long(rps / 1000)));
         }
         lastTransferUpdate = now;
       }
       firstUpdateDone =true;
    } // End of the once every 2 sec update portion
    
  }
  
  /**
   * Method to set a "description" text for the dialog.  Most times
   * this is the package description text
   * 
   * @param s String for the description field 
   */
  public void setText1( String s) {
    statusLine1.setText( s);
  }



  class  DDownLoadThread implements Runnable{

    public void run(){

      // These chars go out through an ISO8859_1 writer. That charset writes each char from 0 to
      // 255 as the single byte of the same value.
      char[ ] buff = new char[ buffSize];
  
      try {
        long lenread;
                                                        
        // Resume from the length of a partially downloaded file
        lenread = (localFileName.exists() ? localFileName.length() : 0);
        
        
        DBufferedHTTPReader httpReader = new DBufferedHTTPReader((new URL( remoteFileName )).toString() , buffSize ,lenread);
         
        // An empty response returns before any file is created. doDownload then reports success.
        if (httpReader.length == 0) return;
  
        OutputStreamWriter outStream = null;
        FileOutputStream fos = null;
        
        // Appends only when the reader reports a non-zero offset. Otherwise the file is recreated
        // from byte 0.
        boolean fileExists = (httpReader.getOffset() > 0);
        if (fileExists){
          fos= new FileOutputStream( localFileName.getAbsolutePath(), true);
        }else{   // File Does not exist
          fos = new FileOutputStream(localFileName.getAbsolutePath());
        }
        outStream= new OutputStreamWriter( fos , "ISO8859_1"      );
        
        
          
        lenread = httpReader.read ( buff, 0, buffSize );
        long totalread = lenread + httpReader.getOffset();
        while (lenread != -1) {
          outStream.write(buff, 0, (int)lenread);
          
          incProgress((int)lenread);
          
          lenread = httpReader.read ( buff, 0, buffSize );
          if (lenread>0) totalread = totalread + lenread;
          // Break off if user cancelled
          if (cancelPressed) {
            outStream.close();
            return;
          }
        }
        httpReader.close();
        outStream.close();
      } catch (Throwable ex) {
        if( logobj != null ) logobj.sendMsg("Error with download thread. Exception = " + ex.toString(), -8);
        System.out.println("Error with download thread. Exception = " + ex.toString());
        ex.printStackTrace(System.out);
        // Any error marks the download failed and removes the partial file, so the next attempt
        // starts from zero.
        downloadFailed = true;
        // if we couldn't download, just delete the file.
        localFileName.delete();
      }
    }// end of method run()
  }// End of class DDownLoadThread

} // end of class DDownloadDialog
