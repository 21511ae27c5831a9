package com.ibm.webd.client.common.pkg;

import com.ibm.util.Env;
import com.ibm.webd.client.agent.errfile;
import com.ibm.webd.client.agent.extraInfo_3_7;
import com.ibm.webd.client.agent.rxclnt;
import com.ibm.webd.client.applet.DDownloadDialog;
import com.ibm.webd.client.common.Config;
import com.ibm.webd.client.common.DBoolean;
import com.ibm.webd.client.common.DExecFactory;
import com.ibm.webd.client.common.DMessages;
import com.ibm.webd.client.common.DSet;
import com.ibm.webd.client.common.DStreamTok;
import com.ibm.webd.client.common.DString;
import com.ibm.webd.client.common.Interpolator;
import com.ibm.webd.client.common.Request;
import com.ibm.webd.client.common.Selectable;
import com.ibm.webd.client.common.downloadFile;
import com.ibm.webd.client.common.log.lmessage;
import com.ibm.webd.client.common.log.logHeader;

import java.awt.Component;
import java.awt.Image;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.util.Collection;
import java.util.Date;
import java.util.EmptyStackException;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JOptionPane;

/**
 * Package object base class.
 * Holds the information about a package and runs the download, free space,
 * prereq and install steps for it.
 */
public abstract class pkgBase extends AbstractPackage implements Selectable {
  public static final String copyright = "(c) Copyright IBM Corporation 2004";

  /////////////////////////////////////////////////////////
  // Member Variables
  ////////////////////////////////////////////////////////
  protected static final String PKGNAMEKEY = "PackageName";
  protected static final String PKGTYPEKEY = "PackageType";
  protected static final String PKGALIASKEY = "PackageAlias";

  /** names of the platforms this package is meant for */
  protected DSet targetPlatforms;

  /** used for logging; also holds name, type and alias of the package */
  protected lmessage logObj;
  /** header of the log object */
  protected logHeader head;

  /** Type of package */
  protected int type;

  /** details about the package */
  protected String details;
  /** name of a cleanup program */
  protected String cleanupProgram;
  protected String documentBase;
  /** icon, made out of the icon URL when first needed */
  protected ImageIcon ic;
  /** location of the icon */
  protected URL iconURL;
  private Component parentComponent;
  private JComponent parentJComponent;
  /** free space in MB required in the target directory */
  private int targetDirFreeSpaceRequired = 0;
  /** name of directory which will get freespace checked */
  private String targetDir;
  /** free space in MB required in the temp directory */
  private int tempFreeSpaceRequired;
  /** temp file used for downloaded programs */
  private File tempFile;
  /** temp file to download to */
  private File tempDownload;
  /** second temp file to download to */
  private File secondTempDownload;
  private String parameters = "";
  private String stampFile = "null";
  // stamp file writing mode: auto (default)/pkg
  private boolean autoWriteStampFile = true;
  private boolean stampFileDated = false;
  private long stampFileDate = 0;
  /** set true after install */
  private boolean installed = false;
  /** selected */
  private boolean selected = false;
  protected boolean reboot = false;
  /** maximum install time */
  protected int maxInstallTime = 0;
  /** registry key for Windows OS */
  private String winregkey = null;

  private boolean mandate = false;
  private boolean silent = false;
  private String preInstall = null;
  private String postInstall = null;
  private String bundleKey = "-1";
  private int sequence = -1;

  /** does package require a license? default is no */
  private boolean licenseRequired = false;
  /** does license check out? */
  private boolean licenseChecksOut = false;
  /** product identifier */
  private String partNumber;
  /** does this package dictate that a reboot is to be forced */
  private boolean forcedReboot;
  /** does this client have Administrator power? */
  private static boolean admin = false;
  /** whether child processes of the install are to be cleaned up */
  private boolean noChildLeftBehind = false;
  /** okay to proceed with next bundle */
  private boolean okToProceed = true;
  // /////////////////
  // / deferral stuff
  // ////////////////
  /** number of times package can be deferred */
  private int deferralNo;
  /** deferral duration */
  private int deferralDuration;
  /** response file */
  private String responseFile;
  /** minimum speed desired for package */
  private int minSpeed;
  /** how many times have we deferred this one? */
  private int deferralsUsed;

  // ////////////////////////////////////////////////////////
  // / Constructors
  // ////////////////////////////////////////////////////////
  /** use when name is not available */
  public pkgBase(logHeader h) {
    this(h, "", 1);
  }

  public pkgBase(logHeader h, String name) {
    this(h, name, 1);
  }

  public pkgBase(logHeader h, String n, int stype) {
    logObj = new lmessage(h);
    head = logObj.getHeader();

    setPkgName(n);
    setType(stype);
    setDetails("");
    setCleanupProgram("null");
    setInstallCommand("");

    ic = null;
    iconURL = null;

    targetPlatforms = new DSet();
  }

  /**
   * Downloads the program at dfURL and runs it.
   * @param dfURL
   * @param parameters
   * @param commandOutput  - command output (result) as string
   * @param canceled  - data will be true if the operation was canceled before
   * completion
   * @return return code
   */
  public int execCommand(String dfURL, String parameters,
      DString commandOutput, DBoolean canceled) throws Exception {
    String localFileName = dfURL;

    // keep the extension, starting at the last DOT, for the temp file
    int i = localFileName.lastIndexOf('.');
    if (i < 0 || i >= localFileName.length()
        || i < localFileName.lastIndexOf('/')) {
      localFileName = "";
    } else {
      localFileName = localFileName.substring(i);
    }

    // first we'll download the file
    if (createTemporyFile(localFileName.toLowerCase()) != 0) {
      commandOutput.set("Error: Could not create temp file.");
      return -1;
    }

    int rc = 255;

    if (showGUI) {
      DDownloadDialog dd = new DDownloadDialog(this, getTemporyFile(),
          dfURL, " Downloading: " + dfURL + "   Please Wait...", pkgName(),
          getIcon());
      rc = dd.doDownload();
    } else {
      downloadFile dlf = new downloadFile(this, getTemporyFile(), dfURL);
      rc = dlf.doDownload();
    }

    if (rc != 0) {
      // there was some kind of problem
      deleteTemporyFile(); // don't need the file, just the message

      if (rc == -455) {
        sendMsg("Install canceled by user", -14);
        canceled.setValue(true);
        return rc;
      }

      commandOutput
          .set("Error with download of file " + dfURL);
      sendMsg(commandOutput.toString(), -13);
      return rc;
    }

    // now we execute the files
    writeToCleanupFile(getTemporyFile());
    try {
      rc = DExecFactory.get().exec(getTemporyFile().getAbsolutePath(), parameters, 60,
            leaveNoChildBehind());
      cleanupFiles();
    } catch (Throwable t) {
      t.printStackTrace();
      commandOutput
          .set("Error with run command " + dfURL
              + ". Exception = " + t.toString());
      sendMsg("Error with run command " + dfURL
          + ". Exception = " + t.toString(),
          -18);
      setOkToProceed(false); //not safe to go on to next bundle
      cleanupFiles(); //delete the files listed for cleanup
      rc = 91;
      if (showGUI) {
        JOptionPane.showMessageDialog(null, t.toString(), "Error with doInstall", JOptionPane.ERROR_MESSAGE);
      }
      
    }

    return rc;
  }

  // //////////////////////////////////////////////////
  // / Methods
  // /////////////////////////////////////////////////

  /**  
   * Runs the agent.
   * @param action - preinstall, postinstall or doinstall
   * @param success - will be true if action returns a 0 return code
   * @param message - Response from agent
   * @param canceled - will be true if the user canceled the action
   * @return the agent's return code for doinstall, 0 for the other actions,
   * 1 if the agent could not be run
   */
  public int agentRun(String action, DBoolean success, DString message,DBoolean canceled) {
    canceled.setValue(false);
    success.setValue(true); // default
    message.set("");
    rxclnt objRxClnt = new rxclnt();
    try {
      extraInfo_3_7 extraObj = new extraInfo_3_7();
      int rc;
      extraObj.setAction(action);
      extraObj.setCmd(getPkgAlias());
      rc = objRxClnt.runCmd("localhost", 0, extraObj);
      success.setValue(rc == 0);
      if (!"doinstall".equals(action)) {
        return 0;
      }
      return rc;
    } catch (Throwable t) {
      t.printStackTrace();
      if (showGUI) {
        JOptionPane.showMessageDialog(null, DMessages.getString("agent_error"), DMessages.getString("web_esd_message"), JOptionPane.ERROR_MESSAGE);
      }
      sendMsg("Error with webd agent "+t.getMessage(),-15);
      success.setValue(false);
    }
    return 1;
  }
  
  
  
  /**  
   * Runs the agent for preinstall action.
   * @param success - will be true if action returns a 0 return code
   * @param message - Response from agent
   * @param canceled - will be true if the user canceled the action
   * @return true if the agent returns 0
   */
  public boolean agentRunPreInstall(DBoolean success, DString message,DBoolean canceled) {
    return (agentRun("preinstall",success,message,canceled) == 0);
  }
  
  /**
   * Runs the agent for postinstall action.
   * @param success - will be true if action returns a 0 return code
   * @param message - Response from agent
   * @param canceled - will be true if the user canceled the action
   * @return true if the agent returns 0
   */
  public boolean agentRunPostInstall(DBoolean success, DString message,DBoolean canceled) {
    return (agentRun("postinstall",success,message,canceled) == 0);
  }
  
  /**
   * Runs the agent for doinstall action.
   * @return return code of the action
   */
  public int agentRunDoInstall() {
    return agentRun("doinstall",new DBoolean(),new DString(),new DBoolean());
  }

  /**
   * runs the preInstall program, if there is one, and tells whether it 
   * was done okay
   * @param success - data will be set to true if everything ok
   * @param commandOutput  - command output (result) as string
   * @param canceled  - data will be true if the operation was canceled before
   * completion
   * @return boolean true
   */
  public boolean runPreInstall(DBoolean success, DString commandOutput, 
      DBoolean canceled) throws Exception {
    commandOutput.set("");
    canceled.setValue(false);
    if (!hasPreInstall()) {
      success.setValue(true);
      return true;
    }
    int rc = execCommand(getDownloadURL() + getPreInstall(), null,
        commandOutput, canceled);
    if (rc == 0) {
      success.setValue(true);
      return true;
    } else {
      success.setValue(false);
      return true;
    }
  }

  /**
   * runs the postInstall program, if there is one, and tells whether it 
   * was done okay
   * @param success - data will be set to true if everything ok
   * @param commandOutput  - command output (result) as string
   * @param canceled  - data will be true if the operation was canceled before
   * completion
   * @return boolean true
   */
  public boolean runPostInstall(DBoolean success, DString commandOutput, 
      DBoolean canceled) throws Exception {
    commandOutput.set("");
    canceled.setValue(false);
    if (!hasPostInstall()) {
      success.setValue(true);
      return true;
    }
    int rc = execCommand(getDownloadURL() + getPostInstall(), null,
        commandOutput, canceled);
    if (rc == 0) {
      success.setValue(true);
      return true;
    } else {
      success.setValue(false);
      return true;
    }
  }

  /**
   * checks free space through the native helper.
   * @param success - data will be set to true  if everything ok
   * @param commandOutput  - command output (result) as string
   * @return boolean true if we could check free space with JNI
   * false if we want to use old method
   */
  public boolean checkFreeSpaceJNI(DBoolean success, DString commandOutput) {

    // without a target directory only the temp directory is checked
    File targetDir = new File(getTargetDir() == null ? System.getProperty("java.io.tmpdir") : getTargetDir());

    long target;
    if ((target = Env.getFreeSpaceMB(targetDir.getPath())) >= 0) {
      // Does tmpdir and target disk partition point to the same physical disk?
      File tmpdir;
      try {

        tmpdir = File.createTempFile("sdc", "fak");
        tmpdir.deleteOnExit();
      } catch (IOException e) {
        commandOutput.set(DMessages.getString("error_tmpdir_notexist"));
        success.setValue( false);
        return true;    		
      }
      if (getTargetDir() != null && Env.areSamePartition(getTargetDir(), tmpdir.getAbsolutePath())) {
        if (getTempFreeSpaceRequired() + getTargetDirFreeSpaceRequired() > target) {
          success.setValue(false);
          commandOutput.set(DMessages.getString("error_not_enough_tmp_target_space"));
        } else {
          success.setValue(true);
        }
      } else {
        if (getTargetDirFreeSpaceRequired() > target) {
          success.setValue(false);
          commandOutput.set(DMessages.getString("error_not_enough_target_space"));
        } else if (getTempFreeSpaceRequired() > Env
            .getFreeSpaceMB(tmpdir.getAbsolutePath())) {
          success.setValue(false);
          commandOutput.set(DMessages.getString("error_not_enough_tmp_space"));
        } else {
          success.setValue(true);
        }
      }
      return true;
    } else {
      return false;
    }
  }

  /**
   * allows us to do checkfree command on any platform.
   * Succeeds right away if getTargetDirFreeSpaceRequired and 
   * getTempFreeSpaceRequired are both zero
   * @param success - data will be set to true  if everything ok
   * @param commandOutput  - command output (result) as string
   * @param canceled  - data will be true if the operation was canceled before
   * completion
   * @return boolean true if we can continue with the install
   */
  public boolean checkFreeSpace(DBoolean success, DString commandOutput,
      DBoolean canceled) {

    String l_os = System.getProperty("os.name");

    commandOutput.set("");
    canceled.setValue(false);

    if (getTargetDirFreeSpaceRequired() == 0 && getTempFreeSpaceRequired() == 0) {
      success.setValue(true);
      return true;
    }

    if (checkFreeSpaceJNI(success, commandOutput)) return true;

    if (l_os.equals("Windows NT") || l_os.equals("Windows 2000")
        || l_os.equals("Windows 2003") || l_os.equals("Windows 98")
        || l_os.equals("Windows 95") || l_os.equals("Windows XP")) {

      if (createTemporyFile(".exe") != 0) {
        commandOutput.set("Error: Could not create temp file.");
        return false;
      }

      int rc = 255;

      // download the checkfree program from the configured server
      StringBuffer fullpath = new StringBuffer(Config.getInstance().getProtocol());
      fullpath.append("://");
      fullpath.append(Config.getInstance().getSvr());
      fullpath.append(":");
      fullpath.append(Config.getInstance().getPort());
      fullpath.append(Config.getInstance().getDocRoot());
      fullpath.append("/sdc/programs/win32/checkfree.exe");

      downloadFile dlf = new downloadFile(this, getTemporyFile(), fullpath.toString());

      try {
        rc = dlf.doDownload();
      } catch (Exception e) {
        sendMsg("Error download: " + fullpath.toString(), -27);
        return false;
      }
      if (rc != 0) {
        // there was some kind of problem
        deleteTemporyFile(); // don't need the file, just the message

        if (rc == -455) {
          sendMsg("Install canceled by user", -16);
          canceled.setValue(true);
          return false;
        }

        commandOutput
            .set("Error with download of 'checkfree' files");
        sendMsg(commandOutput.toString(), -2);
        return false;
      }

      // now we execute the command
      int temp = 0;
      int targetDir = 0;
      try {
        Process proc = null;
        String[] cmdargs = new String[3];
        cmdargs[0] = getTemporyFile().getAbsolutePath().toString();
        if (getTempFreeSpaceRequired() > 0) {
          cmdargs[1] = Integer.toString(getTempFreeSpaceRequired());
          cmdargs[2] = getTemporyFile().getParentFile().toString();
          proc = Runtime.getRuntime().exec(cmdargs);
          temp = proc.waitFor();
        }
        if (getTargetDirFreeSpaceRequired() > 0) {
          cmdargs[1] = Integer.toString(getTargetDirFreeSpaceRequired());
          cmdargs[2] = getTargetDir();
          proc = Runtime.getRuntime().exec(cmdargs);
          targetDir = proc.waitFor();
        }
      } catch (Throwable t) {

        commandOutput.set("Error with checkFreeSpace(). Exception = "
            + t.toString());
        sendMsg(commandOutput.toString(), -2);
        deleteTemporyFile();
        return false;
      }
      deleteTemporyFile();
      if (temp == 0 && targetDir == 0) {

        success.setValue( true);
        return true; // enough free space found
      } else { //check error code
        if (temp == 15 || targetDir == 15) {
          success.setValue( false);
          String l_result = DMessages
              .getString(((temp == 15)) ? "error_tmpdir_notexist" : "error_targetdir_notexist");
          commandOutput.set(l_result);
          return true; //  directory not found; error
        }
        if (temp == 250 || targetDir == 250) {
          success.setValue( false);
          String l_result = DMessages
              .getString(((temp == 250)) ? "error_not_enough_tmp_space" : "error_not_enough_target_space");
          commandOutput.set(l_result);
          return true; //  not enough free space found; error
        }
        if (temp == 99) { // pgm error
          commandOutput.set(DMessages.getString("error_free_space_check"));
          sendMsg(commandOutput.toString(), -2);
          return false;
        }
        // anything else
        commandOutput.set(DMessages
            .getString("error_free_space_check_unknown")
            + " " + temp);
        sendMsg(commandOutput.toString(), -2);
        success.setValue( true);
        return true;
      }
    } else if (l_os.equals("AIX") || l_os.equals("Linux")) {
      String chmodPath = "/usr/bin/";
      String l_dir = "aix/";
      String compShell = "ksh";
      if (l_os.equals("Linux")) {
        chmodPath = "/bin/";
        l_dir = "linux/";
        compShell = "bash";
      }
      if (createTemporyFile("") != 0) {
        commandOutput.set("Error: Could not create temp file.");
        return false;
      }

      int rc = 255;

      //	download the checkfree program for this os
      String fullpath = new StringBuffer().append(getDownloadURL()).append(
          Config.getInstance().getDocRoot()).append("/sdc/programs/").append(l_dir)
          .append("checkfree").toString();

      downloadFile dlf = new downloadFile(this, getTemporyFile(), fullpath);

      try {
        rc = dlf.doDownload();
      } catch (Exception e) {
        sendMsg("Error download: " + fullpath, -27);
        return false;
      }
      if (rc != 0) {
        // there was some kind of problem
        deleteTemporyFile(); // don't need the file, just the message

        if (rc == -455) {
          sendMsg("Install canceled by user.", -16);
          canceled.setValue(true);
          return false;
        }

        commandOutput
            .set("Error with download of 'checkfree' files");
        sendMsg(commandOutput.toString(), -2);
        return false;
      }

      // now we execute the command
      try {
        String[] cmdargs = new String[3];

        cmdargs[0] = chmodPath + "chmod";
        cmdargs[1] = "755";
        cmdargs[2] = getTemporyFile().getAbsolutePath();
        Process proc = Runtime.getRuntime().exec(cmdargs);
        rc = proc.waitFor();

        if (rc != 0) {
          // there was some kind of problem

          commandOutput.set("Error with chmod command");
          sendMsg(commandOutput.toString(), -2);
          deleteTemporyFile();
          return false;
        }

        // now check if the temp dir has enough room
        cmdargs[0] = chmodPath + compShell;
        cmdargs[1] = "-c";
        cmdargs[2] = getTemporyFile().getAbsolutePath() + " "
            + getTemporyFile().getParentFile() + " "
            + getTempFreeSpaceRequired();
        proc = Runtime.getRuntime().exec(cmdargs);
        rc = proc.waitFor();
        if (rc != 0) {
          // any non-zero return code means not enough free space or error
          success.setValue( false);
          deleteTemporyFile();
          return true;
        }

        // no targetdir specified -  just return, we are done
        if (getTargetDir() == null || getTargetDir().compareToIgnoreCase("null") == 0
            || getTargetDir().compareToIgnoreCase("nul") == 0
            || getTargetDirFreeSpaceRequired() == 0) {
          success.setValue( true);
          deleteTemporyFile();
          return true;
        }

        cmdargs[0] = chmodPath + compShell;
        cmdargs[1] = "-c";
        cmdargs[2] = getTemporyFile().getAbsolutePath() + " " + getTargetDir()
            + " " + getTargetDirFreeSpaceRequired();
        proc = Runtime.getRuntime().exec(cmdargs);
        rc = proc.waitFor();
        if (rc == 0) {
          // target disk has enough free space
          success.setValue( true);
          deleteTemporyFile();
          return true;
        }

      } catch (Throwable t) {

        commandOutput.set("Error with checkFreeSpace(). Exception = "
            + t.toString());
        sendMsg(commandOutput.toString(), -2);
        deleteTemporyFile();
        return false;
      }

      deleteTemporyFile();
      success.setValue( false);
      return true; // not enough free space found; error
    } else {
      // can't check on this os
      success.setValue( true);
      return true;
    }

  }

  /**
   * allows us to do prereq check commands on any platform.
   * Returns success if no prereq program is set
   * @param success - data will be set to true if everything ok
   * @param commandOutput  - command output (result) as string
   * @param canceled  - data will be true if the operation was canceled before
   * completion
   * @return boolean true if we can continue with the install
   */
  public boolean checkPreReqs(DBoolean success, DString commandOutput,
      DBoolean canceled) throws Exception {
    commandOutput.set("");
    canceled.setValue(false);
    if (!preReqCheckingRequired()) {
      success.setValue(true);
      return true;
    }
    //run the preReqProgram from the server
    int rc = execCommand(getDownloadURL()+ getPreReqProgram(), null,
        commandOutput, canceled);
    if (rc == 0) {
      success.setValue(true);
      return true;
    } else {
      success.setValue(false);
      return true;
    }
  }

  
  /**
   * Allows us to do prereq check commands on any platform.
   * @param success - data will be set to true if everything ok
   * @param commandOutput  - command output (result) as string
   * @param canceled  - data will be true if the operation was canceled before
   * completion
   * @return boolean true if we can continue with the install
   */
  public boolean checkPreReqs_old(DBoolean success, DString commandOutput,
      DBoolean canceled) throws Exception {
    String l_os = System.getProperty("os.name");

    commandOutput.set("");
    canceled.setValue(false);

    if (!preReqCheckingRequired()) {
      success.setValue(true); // no need to do an PreReq check
      return true;
    }

    if (l_os.equals("Windows NT") || l_os.equals("Windows 2000")
        || l_os.equals("Windows 2003") || l_os.equals("Windows 98")
        || l_os.equals("Windows 95") || l_os.equals("Windows XP")) {

      if (createTemporyFile(".exe") != 0) {
        commandOutput.set("Error: Could not create temp file.");
        return false;
      }

      int rc = 255;

      // download the prereq program
      downloadFile dlf;
      if (showGUI) {
        DDownloadDialog dd = new DDownloadDialog(this, getTemporyFile(),
            getDownloadURL() + getPreReqProgram(), DMessages
                .getString("downloading"), pkgName(), getIcon());
        rc = dd.doDownload();
      } else {
        dlf = new downloadFile(this, getTemporyFile(), getDownloadURL()
            + getPreReqProgram());
        rc = dlf.doDownload();
      }

      if (rc != 0) {
        // there was some kind of problem
        deleteTemporyFile(); // don't need the file, just the message

        if (rc == -455) {
          sendMsg("Install (prereq check) canceled by user",
              -16);
          canceled.setValue(true);
          return false;
        }

        commandOutput.set("Error with download of preReqProgram files");
        sendMsg(commandOutput.toString(), -3);
        return false;
      }

      // now we execute the command
      try {
        rc = Runtime.getRuntime().exec(getTemporyFile().getAbsolutePath())
            .waitFor();
      } catch (Throwable t) {
        commandOutput.set("Error with checkPreReqs(). Exception = "
            + t.toString());
        sendMsg(commandOutput.toString(), -3);
        deleteTemporyFile();
        return false;
      }

      deleteTemporyFile();

      if (rc == 0) {
        success.setValue(true); // success
        return true;
      } else {
        success.setValue(false); // failed
        return true;
      }
    } else if (l_os.equals("AIX") || l_os.equals("Linux")) {
      String chmodPath = "/usr/bin/";
      String compShell = "ksh";
      if (l_os.equals("Linux")) {
        chmodPath = "/bin/";
        compShell = "bash";
      }
      if (createTemporyFile("") != 0) {
        commandOutput.set("Error: Could not create temp file.");
        return false;
      }

      int rc = 255;

      // download the prereq program
      downloadFile dlf;
      if (showGUI) {
        DDownloadDialog dd = new DDownloadDialog(this, getTemporyFile(),
            getDownloadURL() + getPreReqProgram(), " " + DMessages
                .getString("downloading"), pkgName(), getIcon());
        rc = dd.doDownload();
      } else {
        dlf = new downloadFile(this, getTemporyFile(), getDownloadURL()
            + getPreReqProgram());
        rc = dlf.doDownload();
      }

      if (rc != 0) {
        // there was some kind of problem
        deleteTemporyFile(); // don't need the file, just the message

        if (rc == -455) {
          sendMsg("Install (prereq check) canceled by user.",
              -16);
          canceled.setValue(true);
          return false;
        }

        commandOutput.set("Error with download of prereq check files");
        sendMsg(commandOutput.toString(), -3);
        return false;
      }

      // now we execute the command
      try {
        String[] cmdargs = new String[3];
        Process proc = null;
        cmdargs[0] = chmodPath + "chmod";
        cmdargs[1] = "755";
        cmdargs[2] = getTemporyFile().getAbsolutePath();
        proc = Runtime.getRuntime().exec(cmdargs);
        rc = proc.waitFor();
        if (rc != 0) {
          // there was some kind of problem
          commandOutput.set("Error with chmod command");
          sendMsg(commandOutput.toString(), -3);
          deleteTemporyFile();
          return false;
        }

        cmdargs[0] = chmodPath + compShell;
        cmdargs[1] = "-c";
        cmdargs[2] = getTemporyFile().getAbsolutePath();
        proc = Runtime.getRuntime().exec(cmdargs);
        rc = proc.waitFor();
        if (rc != 0) {
          // any non-zero return code is an error
          success.setValue(false);
          deleteTemporyFile();
          sendMsg("chmod of prereq check file failed", -3);
          return true;
        }

        cmdargs[0] = chmodPath + compShell;
        cmdargs[1] = "-c";
        cmdargs[2] = getTemporyFile().getAbsolutePath();
        proc = Runtime.getRuntime().exec(cmdargs);
        rc = proc.waitFor();
        if (rc == 0) {
          // return ok if 0 (success) return code
          success.setValue(true);
          deleteTemporyFile();
          return true;
        }
      } catch (Throwable t) {
        commandOutput.set("Error with checkPreReq(). Exception = "
            + t.toString());
        sendMsg(commandOutput.toString(), -3);
        deleteTemporyFile();
        return false;
      }

      deleteTemporyFile();
      success.setValue(false); // failed
      return true;
    } else {
      success.setValue(true); // can't check on this os
      return true;
    }
  }

  /**
   * file with names of files to delete when all done
   */
  public static File getCleanupFilename() {
    return new File(Config.getInstance().getLogDir(), "sdccleanup.dat");
  }

  /**
   * @return the cleanupfile print stream in append mode
   * @throws FileNotFoundException
   */
  public static PrintStream openCleanupFileForAppend()
      throws FileNotFoundException {
    return new PrintStream(new FileOutputStream(getCleanupFilename(), true));
  }

  /**
   * @param file the file to be deleted
   */
  public static void writeToCleanupFile(File file) {
    try {
      PrintStream out = openCleanupFileForAppend();
      out.println(file.getAbsolutePath());
      out.close();
    } catch (FileNotFoundException e) {
      if (Config.getInstance().isDebug()) {
        e.printStackTrace();
      }
    }
  }
  /**
   * @param filename a String which can be instantiated as a file
   */
  public static void writeToCleanupFile(String filename) {
    try {
      PrintStream out = openCleanupFileForAppend();
      out.println(filename);
      out.close();
    } catch (FileNotFoundException e) {
      if (Config.getInstance().isDebug()) {
        e.printStackTrace();
      }
    }
  }
  /**
   * @param list a collection of String or File or objects whose names we 
   * want to clean up
   */
  public static void writeToCleanupFile(Collection list) {
    try {
      PrintStream out = openCleanupFileForAppend();
      Iterator i = list.iterator();
      while (i.hasNext()) {
        Object obj = i.next();
        if (obj instanceof File) {
          out.println(((File) obj).getAbsolutePath());
        } else {
          out.println(obj.toString());
        }
      }
      out.close();
    } catch (FileNotFoundException e) {
      if (Config.getInstance().isDebug()) {
        e.printStackTrace();
      }
    }
  }

  /**
   * deletes the files listed in the cleanup file, then the cleanup file
   */
  public static void cleanupFiles() {
    BufferedReader inp = null;
    try {
      inp = new BufferedReader(new InputStreamReader(new FileInputStream(
          getCleanupFilename())));

      // all names are read before deleting, then deleted in reverse order
      Stack temp = new Stack();

      String line;
      while ((line = inp.readLine()) != null) {
        temp.push(new File(line.trim()));
      }
      inp.close();
      while (!temp.empty()) {
        File file = (File) temp.pop();
        file.delete();
      }
    } catch (FileNotFoundException e) {
      if (Config.getInstance().isDebug()) {
        e.printStackTrace();
      }
      return;
    } catch (IOException e) {
      if (Config.getInstance().isDebug()) {
        e.printStackTrace();
      }
      try {
        inp.close();
      } catch (IOException e1) {
        // ignored
      }
    } catch (EmptyStackException e) { // Popping from empty stack
      if (Config.getInstance().isDebug()) {
        e.printStackTrace();
      }
    }
    getCleanupFilename().delete();
  }

  /**
   * @param extension String of extension
   * @return 0 if temp file created, 99 if error creating temp file
   */
  protected int createTemporyFile(String extension) {
    File tmp = null;
    try {
      tmp = File.createTempFile("IGS", extension);
      tmp.deleteOnExit();
      setTempFile(tmp);

      return 0;
    } catch (Throwable t) {
      sendMsg("Error: Could not create temp file. Exception = "
          + t.toString(), -17);
      return 99;
    }
  }

  /** sets up the temp download file named by getTempFileName in the temp directory */
  protected int createTempDownload() {
    File lf = null;
    String fname = getTempFileName();
    if (fname == null || fname.length() == 0) fname="IGS";
    try {
      lf = File.createTempFile(fname, "tmp");
      String prefixed = lf.getAbsolutePath();
      prefixed = prefixed.substring(0, prefixed.lastIndexOf(fname));
      lf.delete();
      lf = new File(new StringBuffer().append(prefixed).append(fname)
          .toString());
      tempDownload = lf;
      return 0;
    } catch (Throwable t) {
      sendMsg("Error: Could not create temp file. Exception = "
          + t.toString(), -17);
      return 99;
    }
  }

  /**
   * sets up the second temp download file named by getSecondTempFileName
   * in the temp directory
   */
  protected int createSecondTempDownload() {
    File lf = null;
    String fname = getSecondTempFileName();
    if (fname == null || fname.length() == 0) fname="IGS";
    try {
      lf = File.createTempFile(fname, "tmp");
      String prefixed = lf.getAbsolutePath();
      prefixed = prefixed.substring(0, prefixed.lastIndexOf(fname));
      lf.delete();
      lf = new File(prefixed, fname);
      secondTempDownload = lf;
      return 0;
    } catch (Throwable t) {
      sendMsg("Error: Could not create temp file. Exception = "
          + t.toString(), -17);
      return 99;
    }
  }

  /**
   * Get the name of the temporary download file
   * @return the file name
   */
  protected abstract String getTempFileName();
  /**
   * Get the name of the second temporary download file
   * @return the file name
   */
  protected abstract String getSecondTempFileName();

  /**
   * getTempDownload
   * @return File
   */
  protected File getTempDownload() {
    return tempDownload;
  }

  /** get the second temp download file */
  protected File getSecondTempDownload() {
    return secondTempDownload;
  }

  /**
   *  delete temp download file without letting an error derail the load
   */
  protected void deleteTempDownload() {
    try {
      tempDownload.delete();
    } catch (Throwable t) {
      // ignored
    }
  }

  /**
   *  delete second temp download file without letting an error derail the load
   */
  protected void deleteSecondTempDownload() {
    try {
      secondTempDownload.delete();
    } catch (Throwable t) {
      // ignored
    }
  }

  /**
   *  delete temp file without letting an error derail the load
   */
  protected void deleteTemporyFile() {
    try {
      getTemporyFile().delete();
    } catch (Throwable t) {
      // ignored
    }
  }

  /**
   * getCleanupProgram
   * @return cleanup program
   */
  public String getCleanupProgram() {
    return cleanupProgram;
  }
  /**
   * getDetails
   * @return	details
   */
  public String getDetails() {
    return details;
  }
  /**
   * getDocumentBase
   * @return  document base
   */
  public String getDocumentBase() {
    return head.getDocumentBase();
  }

  /**
   * Method getDownloadURL.
   * @return String
   */
  public String getDownloadURL() {
    String url = Config.getInstance().getDownloadURL();
    if (url == null) {
      return getDocumentBase();
    }

    return url;
  }

  /**
   * getIcon
   * @return Icon
   */
  public Icon getIcon() {
    if (ic == null && getIconURL() != null) {
      ic = new ImageIcon(getIconURL());
    }
    return ic;
  }

  /**
   * getIconURL
   * @return URL
   */
  public URL getIconURL() {

    return iconURL;
  }

  /**
   * getImageFromIcon
   * @return image
   */
  public Image getImageFromIcon() {
    if (ic == null) {
      return null;
    }

    return ic.getImage();

  }

  /**
   * getParentComponent
   * @return Component
   */
  public Component getParentComponent() {
    return parentComponent;
  }

  /**
   * getParentJComponent
   * @return JComponent
   */
  public JComponent getParentJComponent() {
    return parentJComponent;
  }
  /**
   * getPkgAlias
   * @return String
   */
  public String getPkgAlias() {
    return logObj.getValue(PKGALIASKEY);
  }

  /**
   * getStampFile
   * @return stamp file
   */
  public String getStampFile() {
    return stampFile;
  }

  /**
   * getTargetDir
   * @return target directory
   */
  public String getTargetDir() {
    return targetDir;
  }

  /**
   * target dir free space required
   * @return targetdir free space required (in MB)
   */
  public int getTargetDirFreeSpaceRequired() {
    return targetDirFreeSpaceRequired;
  }

  /**
   * getTargetPlatforms
   * @return target platforms
   */
  public String[] getTargetPlatforms() {
    return (String[]) targetPlatforms.toArray(new String[0]);
  }

  /**
   * target platforms in a DSet
   * @return target platforms
   */
  public DSet getTargetPlatformSet() {
    return targetPlatforms;
  }

  /**
   * getTempFreeSpaceRequired
   * @return 	temp free space required (in MB)
   */
  public int getTempFreeSpaceRequired() {
    return tempFreeSpaceRequired;
  }

  /**
   * getTemporyFile
   * @return temp file
   */
  protected File getTemporyFile() {
    return tempFile;
  }

  /**
   * getType
   * @return type
   */
  public int getType() {
    return type;
  }

  /**
   * get parameters
   * @return parameters
   */
  public String getParameters() {
    return parameters;
  }

  /**
   * set parameters
   * @param parameters
   */
  public void setParameters(String parameters) {
    if (parameters == null || parameters.length() <= 0
        || parameters.equalsIgnoreCase("null")) {
      //	if parameters have no value just set it null
      this.parameters = null;
    } else {
      this.parameters = parameters;
    }
  }

  /**
   * set registry location for packages
   * @param winregkey
   */
  public void setWinregkey(java.lang.String winregkey) {
    this.winregkey = winregkey;
  }

  /**
   * get WinRegKey
   */
  public String getWinregkey() {
    return winregkey;
  }

  /**
   * get stamp mode
   * @return boolean - true for auto (the default); false for pkg
   */
  public boolean isAutoWriteStampFile() {
    return autoWriteStampFile;
  }

  /**
   * boolean - true when stamping files with a date rather than the date 
   * the file was modified
   * @return flag indicating whether file time stamps have to be replaced by a 
   * date variable
   */
  public boolean isStampFileDated() {
    return stampFileDated;
  }

  /**
   * @return long
   */
  public long getStampFileDate() {
    return stampFileDate;
  }

  /**
   * isAutoReboot
   * @return boolean
   */
  public boolean isAutoReboot() {
    return reboot;
  }

  /**
   * get maximum install time
   * @return int value of the maximum installation time
   */
  public int getMaxInstallTime() {
    return maxInstallTime;
  }

  /**
   * @return true if this pkg obj targets the current platform
   */
  public boolean isCompatibleOS() {
    return isCompatibleOS(System.getProperties());
  }

  /**
   * @param properties the properties of the target platform
   * @return true if this pkg obj targets one of the matching platform names
   */
  public boolean isCompatibleOS(Map properties) {
    Set comparisionSet = Config.getInstance().getOsList()
        .getMatchingNameSet(properties);

    return getTargetPlatformSet().containsAtLeastOne(comparisionSet);
  }

  /**
   * isInstalled
   * @return boolean
   */
  public boolean isInstalled() {
    return installed;
  }

  /**
   * isSelected
   * @return boolean
   */
  public boolean isSelected() {
    return selected;
  }

  /**
   * @param stok - stream object
   * @param currentLine - line being parsed
   */
  public abstract int parseLine(DStreamTok stok, DString currentLine)
      throws IOException;

  /**
   * pkgName
   * @return package name
   */
  public String pkgName() {
    return logObj.getValue(PKGNAMEKEY);
  }

  /**
   * sends the message of the log object
   */
  public void sendMsg() {
    logObj.sendMsg();
  }

  /**
   * @param msg
   */
  public void sendMsg(String msg) {
    logObj.sendMsg(msg);
  }

  /**
   * sends the message; also writes it to the error file when there is no GUI
   * @param msg
   * @param code
   */
  public void sendMsg(String msg, int code) {
    logObj.sendMsg(msg, code);

    if (!showGUI) {
      errfile.write(msg + " " + code);
    }
  }

  /**
   * set stamp mode
   */
  public void setAutoWriteStampFile(boolean mode) {
    autoWriteStampFile = mode;
  }

  /**
   * boolean - true when stamping files with a date rather than the date 
   * the file was modified
   * @param b when true, files are to be stamped with a date
   */
  public void setStampFileDated(boolean b) {
    stampFileDated = b;
  }

  /**
   * @param stampFileDate  set to long of the stamp date
   */
  public void setStampFileDate(long stampFileDate) {
    this.stampFileDate = stampFileDate;
  }

  /**
   * set stamp file date; invalid numbers are ignored
   * @param stampFileDate String
   */
  public void setStampFileDate(String stampFileDate) {

    try {
      this.stampFileDate = Long.valueOf(stampFileDate).longValue();
    } catch (NumberFormatException n) {
      // ignored
    }
  }

  /**
   * set the name of the cleanup program
   * @param prog
   */
  public void setCleanupProgram(String prog) {
    cleanupProgram = prog;
  }

  /**
   * Set the details
   * <br> A subclass can overide this method if the details require editing
   * of any sort
   * @param det
   */
  public void setDetails(String det) {
    if (det == null || det.equalsIgnoreCase("null")) {
      details = null;
    } else {
      details = Request.escapeSpecialChars(det);
    }
  }

  /**
   * 	Sets the icon URL.
   * @param icoURL URL
   */
  public void setIcon(URL icoURL) {
    iconURL = icoURL;
  }

  /**
   * 	Sets the icon.
   * @param ico ImageIcon
   */
  public void setIcon(ImageIcon ico) {
    ic = ico;
  }

  /**
   * 	Sets the icon from a location relative to the document base or
   * the base directory.
   * @param iconlocation String
   */
  public void setIcon(String iconlocation) {
    URL tempIconURL = null;

    try {
      if (getBaseDir() == null) {
        tempIconURL = new URL(getDocumentBase()
            + ((iconlocation == null || iconlocation
                .equalsIgnoreCase("null")) ? "/" : Request
                .escapeSpecialChars(iconlocation)));
        setIcon(tempIconURL);
      } else {
        String baseDir = null;
        if (getBaseDir().substring(0, 5).equalsIgnoreCase("file:")) {
          baseDir = getBaseDir().substring(5);
        } else {
          baseDir = getBaseDir();
        }

        File fromDir = new File(baseDir, urlToLocal(iconlocation));
        ic = new ImageIcon(fromDir.toString());
        this.setIcon(ic);
      }
    } catch (Throwable t) {
      setIcon((URL) null);
    }

  }

  /**
   * @return Return true if the package is mandatory
   */
  public boolean getMandate() {
    return mandate;
  }

  /**
   * @param mandate Set the package as one that is mandatory to be installed
   */
  public void setMandate(boolean mandate) {
    this.mandate = mandate;
  }

  /**
   * @param mandate  Set the package as one that is mandatory to be installed
   */
  public void setMandate(String mandate) {
    this.mandate = mandate.equalsIgnoreCase("true");
  }

  /**
   * getBundleKey
   * @return String
   */
  public String getBundleKey() {
    return bundleKey;
  }

  /**
   * Set the key of the bundle to which this package belongs
   * @param key
   */
  public void setBundleKey(String key) {
    this.bundleKey = key;
  }

  /**
   * getSequence
   * @return int
   */
  public int getSequence() {
    return sequence;
  }

  /**
   * Set the sequence of the package in the bundle; invalid numbers are ignored
   * @param sequenceVal integer as string
   */
  public void setSequence(String sequenceVal) {
    try {
      sequence = Integer.valueOf(sequenceVal).intValue();
    } catch (NumberFormatException e) {
      // ignored
    }
  }

  /**
   * setSequence
   * @param sequenceVal  - int denoting sequence of package in bundle
   */
  public void setSequence(int sequenceVal) {
    sequence = sequenceVal;
  }

  /**
   * set the install flag
   * @param tf
   */
  public void setInstalled(boolean tf) {
    installed = tf;
  }

  /**
   * set the select flag
   */
  public void setSelected(boolean tf) {
    selected = tf;
  }

  /**
   * setParentComponent
   * @param comp
   */
  public void setParentComponent(Component comp) {
    parentComponent = comp;
  }

  /**
   * setParentJComponent
   * @param comp
   */
  public void setParentJComponent(JComponent comp) {
    parentJComponent = comp;
  }

  /**
   * setPkgAlias
   * @param pkgaliasstring
   */
  public void setPkgAlias(String pkgaliasstring) {
    logObj.setValue(PKGALIASKEY, pkgaliasstring);
  }

  /**
   * setPkgName
   * @param pkgnameString
   */
  public void setPkgName(String pkgnameString) {
    logObj.setValue(PKGNAMEKEY, pkgnameString);
  }

  /**
   * setStampFile
   * @param tf
   */
  public void setStampFile(String tf) {
    stampFile = tf;
  }

  /**
   * set target directory
   * @param directory - new Target Directory
   */
  public void setTargetDir(String directory) {

    // a leading + or - sets the child cleanup flag and is removed
    targetDir = trueFilename(directory);
  }

  /**
   * set the required target dir freespace for this package
   * @param FreeSpaceRequired  TargetFreeSpace in MB
   */
  public void setTargetDirFreeSpaceRequired(int FreeSpaceRequired) {
    this.targetDirFreeSpaceRequired = FreeSpaceRequired;
  }

  /**
   * setTargetDirFreeSpaceRequired; invalid numbers are ignored
   * @param FreeSpaceRequired
   */
  public void setTargetDirFreeSpaceRequired(String FreeSpaceRequired) {
    try {
      targetDirFreeSpaceRequired = Integer.valueOf(FreeSpaceRequired)
          .intValue();
    } catch (NumberFormatException n) {
      // ignored
    }
  }

  /**
   *  Sets the target platform, replacing any set before
   * @param platformName
   * @throws IllegalArgumentException
   */
  public void setTargetPlatform(String platformName)
      throws IllegalArgumentException {
    targetPlatforms.clear();
    targetPlatforms.add(platformName);
  }

  /**
   *  Adds the target platforms
   * @param platformNames
   * @throws IllegalArgumentException
   */
  public void setTargetPlatforms(String[] platformNames)
      throws IllegalArgumentException {
    int length = platformNames.length;

    for (int i = 0; i < length; ++i) {
      targetPlatforms.add(platformNames[i]);
    }
  }

  /**
   * Sets the target platform(s), replacing any set before
   * @param platformNames Set of string names
   * @throws IllegalArgumentException
   */
  public void setTargetPlatforms(Set platformNames)
      throws IllegalArgumentException {

    // clear the platforms and add all the names
    targetPlatforms.clear();
    targetPlatforms.addAll(platformNames);
  }

  /**
   * setReboot
   * @param tf
   */
  public void setReboot(String tf) {
    reboot = (tf.equals("true"));
  }

  /**
   * set maximum install time
   */
  public void setMaxInstallTime(int maxInstallTime) {
    this.maxInstallTime = maxInstallTime;
  }

  /**
   * setMaxInstallTime; invalid numbers are ignored
   * @param mit
   */
  public void setMaxInstallTime(String mit) {
    try {
      maxInstallTime = Integer.valueOf(mit).intValue();
    } catch (NumberFormatException n) {
      // ignored
    }
  }

  /**
   * sets temp file variable.
   * @param	tempFile	temporary file to use
   */
  protected void setTempFile(File tempFile) {
    this.tempFile = tempFile;
  }

  /**
   * set the required tmp freespace for this package
   * @param FreeTempSpaceRequired in MB
   */
  public void setTempFreeSpaceRequired(int FreeTempSpaceRequired) {
    this.tempFreeSpaceRequired = FreeTempSpaceRequired;
  }

  /**
   * setTempFreeSpaceRequired; invalid numbers are ignored
   * @param FreeTempSpaceRequired
   */
  public void setTempFreeSpaceRequired(String FreeTempSpaceRequired) {
    try {
      tempFreeSpaceRequired = Integer.valueOf(FreeTempSpaceRequired)
          .intValue();
    } catch (NumberFormatException n) {
      // ignored
    }
  }

  /**
   * setType
   * @param tf
   */
  public void setType(int tf) {
    type = tf;
    Integer foo = new Integer(type);
    logObj.setValue(PKGTYPEKEY, foo.toString());
  }

  /**
   * toString
   * @return String
   */
  public String toString() {
    return pkgName();
  }

  /**
   * urlToLocal
   * @param url
   * @return String
   */
  public static String urlToLocal(String url) {
    String res = url.replace('/', File.separatorChar);
    int i;

    if ((i = res.lastIndexOf('|')) >= 0) {
      // a bar after a drive letter stands for the drive colon
      if (i == 0 || i >= res.length()) {
        return res;
      }

      res = new StringBuffer().append(res.substring(i - 1, i)).append(':')
          .append(res.substring(i + 1)).toString();
    }

    return res;
  }

  /**
   * The text with &, < and > escaped, for an element of a package or bundle list.
   */
  public static String escapeXML(String text) {
    return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
  }

  /**
   * return true if there is a postinstall program to be run
   */
  public boolean hasPostInstall() {
    return postInstall != null;
  }

  /**
   * return the name of the program to run after install
   */
  public String getPostInstall() {
    return postInstall;
  }

  /**
   * set the name of the program that does the postinstall
   * @param cmd postInstall command
   */
  public void setPostInstall(String cmd) {
    if (cmd == null || cmd.equalsIgnoreCase("null")) {
      postInstall = null;
    } else {
      postInstall = Request.escapeSpecialChars(cmd);
    }
  }

  /**
   * hasPreInstall
   * @return boolean
   */
  public boolean hasPreInstall() {
    return preInstall != null;
  }

  /**
   * return the name of the program to run before install
   */
  public String getPreInstall() {
    return preInstall;
  }

  /**
   * set the name of the program that does the preinstall
   * @param cmd preInstall command
   */
  public void setPreInstall(String cmd) {
    if (cmd == null || cmd.equalsIgnoreCase("null")) {
      preInstall = null;
    } else {
      preInstall = Request.escapeSpecialChars(cmd);
    }
  }

  /**
   * getSilent
   * @return boolean
   */
  public boolean getSilent() {
    return silent;
  }

  /**
   * setSilent
   * @param silent
   */
  public void setSilent(String silent) {
    this.silent = silent.equals("true");
  }

  /**
   * Set the stamp mode
   * @param mode string ("auto" (default) /"pkg"/"dated")
   */
  public void setStampMode(String mode) {

    boolean flag = true;

    if (mode.equalsIgnoreCase("auto")) {
      // default
      flag = true;
    } else if (mode.equalsIgnoreCase("pkg")) {
      flag = false;
    } else if (mode.equalsIgnoreCase("dated")) {
      flag = false;
      setStampFileDated(true);
    }
    setAutoWriteStampFile(flag);
  }

  /**
   * @return the base directory, or null if not available
   */
  public String getBaseDir() {
    try {
      return Config.getInstance().getBase();
    } catch (NullPointerException e) {
      // base is not available yet
      return null;
    }
  }

  /* ***********************************  LICENSE *************************** */
  /**
   * set whether license is required
   * @param required does license have to check out
   */
  public void setLicenseRequired(boolean required) {
    this.licenseRequired = required;
  }

  /**
   * setLicenseRequired
   * @param required does license  have to check out
   */
  public void setLicenseRequired(String required) {
    this.licenseRequired = required.toLowerCase().equals("true");
  }

  /**
   * isLicenseRequired
   * @return boolean
   */
  public boolean isLicenseRequired() {
    return licenseRequired;
  }

  /**
   * set whether license is checked out
   *  @param props does license check out
   */
  public void setLicenseChecksOut(boolean props) {
    this.licenseChecksOut = props;
  }

  /**
   * does the pkg obj have a license which checks out?
   * @return boolean - true if license does not need to be checked out, or if
   * 		   it has been checked out.
   */
  public boolean isLicenseOK() {
    return !licenseRequired || licenseChecksOut;
  }

  /* *****************************  PARTNUMBER *************************** */
  /**
   * sets partnumber
   */
  public void setPartNumber(String str) {
    partNumber = str;
  }

  /**
   * gets partnumber
   */
  public String getPartNumber() {
    return partNumber;
  }

  /* ***************************  FORCEDREBOOT *************************** */
  /**
   * @return boolean
   */
  public boolean needsForcedReboot() {
    return forcedReboot;
  }

  /**
   * @param b set forced reboot boolean
   */
  public void setForcedReboot(boolean b) {
    forcedReboot = b;
  }

  /**
   * set whether the client has admin power
   * @param ad Administrator power
   */
  public static void setAdminPower(boolean ad) {
    admin = ad;
  }

  /**
   * return true if Administrator Power on the system
   * @return true if the system have the Administrator power
   */
  public static boolean hasAdminPower() {
    return admin;
  }

  /**
   * set whether child processes of the install are to be cleaned up;
   * set by a leading + or - in front of the target directory
   * @param noChildLeftBehind
   */
  public void setNoChildLeftBehind(boolean noChildLeftBehind) {
    this.noChildLeftBehind = noChildLeftBehind;
  }

  /**
   * get boolean for child
   * @return boolean - true if should be cleaned up
   */
  public boolean leaveNoChildBehind() {
    return noChildLeftBehind;
  }

  /**
   * check to see if the name starts with an option + or - sign.
   * Removes it and uses it to set the child cleanup flag
   * @param filename
   * @return filename withOUT the options
   */
  public String trueFilename(String filename) {
    if (filename == null || filename.length() == 0) {
      return filename;
    }

    // peel off the first character if it is a '-' or a '+'
    final char BOOL = filename.charAt(0);

    if (BOOL == '+') {
      setNoChildLeftBehind(true);
    } else if (BOOL == '-') {
      setNoChildLeftBehind(false);
    } else {
      return filename;
    }

    // chop off first character
    filename = filename.substring(1);
    return filename;
  }

  /**
   * return the log object
   */
  public lmessage getLogObj() {
    return logObj;
  }
  
  /**
   * @param okToProceed set to true if  it is okay to go on to next bundle 
   * after installation
   */
  public void setOkToProceed(boolean okToProceed) {
    this.okToProceed = okToProceed;
  }

  /**
   * is it ok to go on to next bundle?
   * @return boolean
   */
  public boolean isOkToProceed() {
    return okToProceed;
  }
  
    /* ****************************  DEFERRALS *****************************/
  public int getDeferralDuration() {
    return deferralDuration;
  }

  public void setDeferralDuration(int deferralDuration) {
    this.deferralDuration = deferralDuration;
  }

  public void setDeferralDuration(String deferralDuration) {
    setDeferralDuration(Integer.parseInt(deferralDuration));
  }

  /**
   * @return int the number of times this pkg can be deferred
   */
  public int getDeferralNo() {
    return deferralNo;
  }

  /**
   * @param deferralNo
   */
  public void setDeferralNo(int deferralNo) {
    this.deferralNo = deferralNo;
  }

  public void setDeferralNo(String deferralNo) {
    setDeferralNo(Integer.parseInt(deferralNo));
  }

  /**
   * @return int the number of times this has been deferred
   */
  public int getDeferralsUsed() {
    return deferralsUsed;
  }

  /**
   * @param deferralsUsed
   */
  public void setDeferralsUsed(int deferralsUsed) {
    this.deferralsUsed = deferralsUsed;
  }

  public void setDeferralsUsed(String deferralsUsed) {
    setDeferralsUsed(Integer.parseInt(deferralsUsed));
  }

  /**
   * @return int
   */
  public int getMinSpeed() {
    return minSpeed;
  }

  /**
   * @param minSpeed   the minimum speed desired to run commands
   */
  public void setMinSpeed(int minSpeed) {
    this.minSpeed = minSpeed;
  }

  public void setMinSpeed(String minSpeed) {
    setMinSpeed(Integer.parseInt(minSpeed));
  }

  /**
   * getResponseFile
   * @return String
   */
  public String getResponseFile() {
    return responseFile;
  }

  /**
   * setResponseFile
   * @param responseFile
   */
  public void setResponseFile(String responseFile) {
    this.responseFile = responseFile;
  }

  /**
   * set essential attributes for package; used attributes are removed
   * from the map
   * @param attributes a map of accepted values
   */
  public void setAttributes(Map attributes) {
    try {
      String value = null;

      if ((value = (String) attributes.remove("name")) != null) {
        setPkgName(value);
      }

      if ((value = (String) attributes.remove("packageKey")) != null) {
        setPkgAlias(value);
      }

      if ((value = (String) attributes.remove("bundleKey")) != null) {
        setBundleKey(value);
      }

      if ((value = (String) attributes.remove("installCommand")) != null) {
        setInstallCommand(Interpolator.interpolate(Interpolator.unEscape(value)));
      }

      if ((value = (String) attributes.remove("parameters")) != null) {
        setParameters(Interpolator.interpolate(Interpolator.unEscape(value)));
      }

      if ((value = (String) attributes.remove("winRegistryKey")) != null) {
        setWinregkey(value);
      }

      if ((value = (String) attributes.remove("platforms")) != null) {
        DStreamTok stok = new DStreamTok(value);
        int tok;
        int maxsize = 16;
        String[] token = new String[maxsize];
        int tokcount = 0;

        try {
          while ((tok = stok.nextToken()) != '\n' && tok != -1) {
            token[tokcount++] = stok.sval;
          }

          String[] plats = new String[tokcount];

          for (int i = 0; i < tokcount; ++i) {
            plats[i] = token[i];
          }

          setTargetPlatforms(plats);
        } catch (IOException e) {
          e.printStackTrace();
        }
      }

      if ((value = (String) attributes.remove("stampFile")) != null) {
        setStampFile(Interpolator.interpolate(Interpolator.unEscape(value)));
      }

      if ((value = (String) attributes.remove("mandate")) != null) {
        setMandate(value);
      }

      if ((value = (String) attributes.remove("stampModes")) != null) {
        setStampMode(value);
      }

      if ((value = (String) attributes.remove("stampDate")) != null) {
        setStampFileDate(value);
      }

      if ((value = (String) attributes.remove("details")) != null) {
        setDetails(value);
      }

      if ((value = (String) attributes.remove("iconPath")) != null) {
        setIcon(Interpolator.interpolate(value));
      }

      if ((value = (String) attributes.remove("tempFreeSpaceReq")) != null) {
        setTempFreeSpaceRequired(value);
      }

      if ((value = (String) attributes.remove("targetFreeSpaceReq")) != null) {
        setTargetDirFreeSpaceRequired(value);
      }

      if ((value = (String) attributes.remove("targetDirectory")) != null) {
        setTargetDir(Interpolator.interpolate(Interpolator.unEscape(value)));
      }

      if ((value = (String) attributes.remove("preReqProgram")) != null) {
        setPreReqProgram(Interpolator.interpolate(Interpolator.unEscape(value)));
      }

      if ((value = (String) attributes.remove("preInstall")) != null) {
        setPreInstall(Interpolator.interpolate(Interpolator.unEscape(value)));
      }

      if ((value = (String) attributes.remove("postInstall")) != null) {
        setPostInstall(value);
      }

      if ((value = (String) attributes.remove("hasReboot")) != null) {
        setReboot(Interpolator.interpolate(value));
      }

      if ((value = (String) attributes.remove("maxInstallTime")) != null) {
        setMaxInstallTime(value);
      }

      if ((value = (String) attributes.remove("silent")) != null) {
        setSilent(value);
      }

      if ((value = (String) attributes.remove("sequence")) != null) {
        setSequence(value);
      }

      // licensing
      if ((value = (String) attributes.remove("licenseRequired")) != null) {
        setLicenseRequired(value);
      }

      if ((value = (String) attributes.remove("partNumber")) != null) {
        setPartNumber(value);
      }

      if ((value = (String) attributes.remove("forcedReboot")) != null) {
        setForcedReboot(Boolean.valueOf(value).booleanValue());
      }

      // deferral stuff
      if ((value = (String) attributes.remove("deferralNo")) != null) {
        setDeferralNo(value);
      }
      if ((value = (String) attributes.remove("deferralDuration")) != null) {
        setDeferralDuration(value);
      }

      if ((value = (String) attributes.remove("responseFile")) != null) {
        setResponseFile(Interpolator.interpolate(Interpolator
            .unEscape(value)));
      }
      if ((value = (String) attributes.remove("minSpeed")) != null) {
        setMinSpeed(value);
      }
    } catch (RuntimeException e) {
      e.printStackTrace();
    }
  }

  /**
   * @return true if in deferral window
   */
  public boolean inDeferral() {
    if (getDeferralNo() == 0) return false;
    setDeferralsUsed(Config.getInstance().getDeferralsUsed(getPkgAlias()));

    long now = System.currentTimeMillis();
    long deferUntil = Config.getInstance().getDeferralEndTime(getPkgAlias());

    return now < deferUntil;
  }

  /**
   * getDeferralRemaining
   * @return remaining time in deferral in millisecs
   */
  public long getDeferralRemainingMillis() {
	  if (getDeferralNo() == 0) return 0L;
	    setDeferralsUsed(Config.getInstance().getDeferralsUsed(getPkgAlias()));

   
    long deferUntil = Config.getInstance().getDeferralEndTime(getPkgAlias());
    long now = System.currentTimeMillis();
    return deferUntil - now;
  }

  /**
   *  store the deferral information in the config and log the deferral
   */
  public void deferUntil(int hours) {
	  long deferUntil = System.currentTimeMillis() + hours*3600000L;
	    Config.getInstance().setDeferralInfo(getPkgAlias(),
	        getDeferralsUsed() + 1, deferUntil);
	    Date d = new Date(deferUntil);
	    sendMsg("Package deferred for "+hours+" hours until "+d.toString(),  
	        113);
  }

  /**
   * remove the deferral information of this package from the config
   */
  public void removeDeferralInfo() {
    Config.getInstance().removeDeferralInfo(getPkgAlias());
  }

}
