package com.ibm.webd.client.agent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;

/**
 * Restarts the ITPMXSD service through generated stop.bat and
 * start.bat files, replacing the files named on the command
 * line while the service is stopped.
 */

public class runtask {
  public static final String copyright =
    "(c) Copyright IBM Corporation 2004";
    
    /**
     * The batch files below write the service name literally instead of using this constant.
     */
    private static final String SERVICE_NAME = "ITPMXSD";

  /**
   * Copies a file into the given directory, keeping its name.
   *
   * @param srcFile
   *        File to be copied.
   * @param destDir
   *        Directory to receive the copy.
   */

  public static void copyFile(
    File srcFile,
    File destDir
  ) {
    InputStream in = null;
    OutputStream out = null;
    try {
        File destFile = new File(
          destDir,srcFile.getName()
        );
        in = new FileInputStream(srcFile);
        out = new FileOutputStream(destFile);
        // Copies in 64 KiB chunks, so large files are never held whole in memory.
        byte[] buf = new byte[1024 * 64];
        int len;
        while ( (len = in.read(buf)) > 0) {
          out.write(buf,0,len);
        }
      } catch (IOException e) {
    	  // Copy errors are only logged, and logging is disabled, so a failed copy goes unnoticed
    	  // by callers.
    	  log("ERROR : in copyFile, "+e.toString());
      } finally {
          // Each stream is closed in its own try, so a failure closing one still lets the other
          // close.
          try {if (in != null) {
            in.close();
          }} catch (IOException e) {}
          try {if (out != null) {
            out.close();
          }} catch (IOException e) {}
      }  
  }

  /**
   * Replaces each named file with its ".new" counterpart in
   * the same directory, if one exists.  A directory argument
   * receives a copy of the file replaced just before it.
   *
   * @param args
   *        A list of file and directory names.
   */

  public static void renameFiles (
   String[] args
  ) {
    File prevFile = null;
    for (int i=0;i<args.length;i++) {
      File tmpFile = new File(args[i]);
      if (tmpFile.isDirectory()) {
        // A directory copies only the file replaced by the argument just before it; with no such
        // file, nothing is copied.
        if (prevFile != null) {
          copyFile(prevFile,tmpFile);
        }
      } else {
        String oldName = tmpFile.getName();
        // Removes everything from the first dot on, so "a.b.jar" becomes "a.new", not "a.b.new".
        String newName = oldName.replaceFirst(
         "\\.[^\\.]*",""
        ) + ".new";
        File newFile = new File(
         tmpFile.getAbsoluteFile().getParentFile(),
         newName
        );
        if (newFile.exists() == false) {
          // Clearing prevFile keeps a directory that follows from receiving a file that was not
          // replaced.
          prevFile = null;
        } else {
          // The old file is moved aside first because renameTo may fail when the target already
          // exists; it is restored if the new file cannot take its place.
          File bakFile = new File(tmpFile.getAbsolutePath() + ".bak");
          bakFile.delete();
          tmpFile.renameTo(bakFile);
          if (newFile.renameTo(tmpFile)) {
            bakFile.delete();
            prevFile = tmpFile;
          } else {
            bakFile.renameTo(tmpFile);
            prevFile = null;
          }
        }
      }
    }
  }

  /**
   * Writes and executes the stop.bat/start.bat files used to
   * restart the service, replacing files in between.
   *
   * @param args
   *   Files to be replaced; see renameFiles.
   */

  public static void main (String[] args) {
    String rootdir = System.getProperty("java.class.path");
    // If the class path points into a jar, the jar's directory becomes the root for the batch
    // files; this expects Windows backslash separators.
    if (rootdir.indexOf(".jar") > 0) {
      int sep = rootdir.lastIndexOf('\\');
      rootdir = (sep >= 0) ? rootdir.substring(
        0,sep
      ) : ".";
    }
    try {
      log("first checkpoint");
      PrintWriter stop = new PrintWriter(
        new FileWriter(rootdir + "\\stop.bat")
      );
      stop.println("net stop \"ITPMXSD\"");
      stop.close();
      PrintWriter start = new PrintWriter(
        new FileWriter(rootdir + "\\start.bat")
      );
      start.println("echo restarting server");
      start.println("net start \"ITPMXSD\"");
      start.println("exit");
      start.println("echo server restarted");
      start.close();
      log("batch files created");
      String[] cmds = new String[3];
      // The shell path is read from the "env.comspec" system property, so it must be passed in
      // when the JVM starts.
      cmds[0] = System.getProperty("env.comspec");
      cmds[1] = "/C";
      log("running \"" + rootdir + "\\stop.bat" + "\"");
      cmds[2] = new String(rootdir + "\\stop.bat");
      log("cmds[0] = " + cmds[0]);
      log("cmds[1] = " + cmds[1]);
      log("cmds[2] = " + cmds[2]);
      // Waits for the stop script to finish, then pauses one second before touching files the
      // service may still be holding.
      Runtime.getRuntime().exec(cmds).waitFor();
      Thread.sleep(1000);
      // Files are replaced only while the service is stopped.
      renameFiles(args);
      log("running " + rootdir + "\\start.bat");
      cmds[2] = new String(rootdir + "\\start.bat");
      // Start is not waited on; the 10-second sleep gives it time before this process exits.
      Runtime.getRuntime().exec(cmds);
      log("sleeping ...");
      Thread.sleep(10000);
      log("done");
    } catch (Throwable e) {
    	log("\n Exception = : "+e.toString());
      try {
        Thread.sleep(10000);
      } catch (Throwable ee) { }
    }
  }
  
	// Logging is disabled; messages are discarded.
	private static void log(String msg) {
	}
}
