/*
 * Keeps the agent's installed files current from a background thread that, after a startup delay,
 * checks each listed candidate against the configured apps URL and downloads it when the remote
 * date differs from the local file. Each download lands in a sibling .new file, and switchOver
 * then moves the live file to .old and renames the .new file into its place. Names whose
 * switch-over fails are collected. If a pass fetched anything other than the client jar or the two
 * executables, the native jar is unpacked and restartAgent waits for the agent's sync flag. It
 * then either launches runtask with the failed names on Windows or exits the JVM elsewhere. Passes
 * repeat once a day unless the configuration asks for a single pass.
 */
package com.ibm.webd.client.agent;

import com.ibm.util.Env;
import com.ibm.webd.client.common.Config;
import com.ibm.webd.client.common.downloadFile;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Construct it, optionally inside a thread group, and start it so that run executes on its own
 * thread named self-updater.
 */
public class selfupdate extends Thread {
   public static final String copyright = "(c) Copyright Sample Vendor 2004";
   public final static String CLIENT_JAR          = "sdcclient.jar";
   public final static String WIN32NATIVE_JAR     = "win32native.jar";
   public final static String WIN32REGISTRY_DLL   = "win32Registry.dll";
   public final static String WINNTREGISTRY_DLL   = "winNTRegistry.dll";
   /**
    * These names equal getTempFile applied to the two DLL names, so the DLL-extracting unzipLib
    * writes exactly the files switchOver would look for.
    */
   public final static String WIN32REGISTRY_NEW   = "win32Registry.new";
   public final static String WINNTREGISTRY_NEW   = "winNTRegistry.new";
   public final static String EGATHERER_EXE       = "egather2.exe";
   public final static String HELPUI_EXE          = "helpui.exe";

   public final static String AGENT_JAR = "sdcagent.jar";
   public final static String NLS_JAR = "sdcclient_nls.jar";
   public static String logsDir = null;
   /**
    * Fetched in this order on every pass, each resolved both against the apps URL and against the
    * local apps directory. The client jar and the two executables are later left out of the
    * restart decision.
    */
   private static final String[] candidates = new String[] {
      CLIENT_JAR, AGENT_JAR, WIN32NATIVE_JAR, NLS_JAR,
      "sdc.conf", "conditional.conf", EGATHERER_EXE, HELPUI_EXE
   };
   /**
    * Assigned at the start of run. log dereferences it, so log cannot be used before run has set
    * it.
    */
   Config conf = null;

   public selfupdate() {
      super("self-updater");
   }

   public selfupdate(ThreadGroup g) {
      super(g, "self-updater");
   }

   /**
    * Strips only the last extension and appends .new, so sdcagent.jar becomes sdcagent.new, and a
    * name with no dot simply gains .new.
    */
   File getTempFile(File f) {
      String s = f.toString();
      s = s.replaceFirst("\\.[^\\.]*$", "");
      return new File(s + ".new");
   }

   /**
    * Same naming rule with .old, so egather2.exe becomes egather2.old.
    */
   File getOldFile(File f) {
      String s = f.toString();
      s = s.replaceFirst("\\.[^\\.]*$", "");
      return new File(s + ".old");
   }

   /**
    * Returns true only when a freshly downloaded copy now sits in the .new file. preview must
    * return 0, and it supplies the remote date used both to skip unchanged files and to stamp the
    * download.
    */
   boolean getIfChanged(File f, URL u) {
      File tmpFile = getTempFile(f);
      downloadFile d = new downloadFile(tmpFile, u.toString());
      if (d.preview() != 0) {
         log("WARNING: could not head URL: " + u.toString());
         return(false);
      }
      // Dates are compared in whole seconds. For example, a local 5000123 ms and a remote 5000999
      // ms both give 5000, so no download happens.
      if (f.exists() && ((f.lastModified() / 1000) == (d.getDate() / 1000))) {
         return(false);
      }
      // A leftover .new whose timestamp differs from the remote date is discarded. One carrying
      // the same date is left in place for doDownload.
      if (tmpFile.exists() && (tmpFile.lastModified() != d.getDate())) {
         tmpFile.delete();
      }
      // 255 stands for failure if doDownload throws, so the exit check below rejects that
      // download.
      int exit = 255;
      try {
         exit = d.doDownload();
      } catch (Exception e) {
         log("ERROR: could not get URL: " + u.toString() + " to " + tmpFile.toString());
      }
      // The .new file is stamped with the remote date even after a failed download. The next pass
      // compares that stamp to decide whether to keep the leftover file.
      tmpFile.setLastModified(d.getDate());
      if (exit != 0) {
         log("ERROR: could not get URL: " + u.toString() + " to " + tmpFile.toString());
         return(false);
      }
      return(true);
   }

   /**
    * Unpacks every entry of the given jar in appsdir that is neither a directory nor under
    * META-INF. Entries go to the current working directory, not appsdir. Each one is written to
    * its .new name and switched over at once. Entries that fail to switch are added to failed as
    * File objects. An IOException ends the extraction, and entries handled before it stay in
    * place.
    */
   public void unzipLib(File appsdir, String jarFile, Set failed) {
      try {
         ZipFile zipfile = new ZipFile( new File(appsdir, jarFile) );
         // Canonical form, so the containment checks below compare resolved paths.
         File extractDir = new File(".").getCanonicalFile();
         Enumeration entries = zipfile.entries();
         while (entries.hasMoreElements()) {
            ZipEntry entry = (ZipEntry) entries.nextElement();
            if (entry.isDirectory())
               continue;
            if (entry.getName().startsWith("META-INF"))
               continue;
 
            File file = new File(entry.getName());
            // Both the target and its .new sibling must resolve inside the extraction directory,
            // so an entry such as ../x.dll is skipped instead of written.
            if (!isInsideDir(extractDir, file) || !isInsideDir(extractDir, getTempFile(file))) {
               log("WARNING: skipping .jar entry outside extraction directory: " + entry.getName());
               continue;
            }
 
            File parent = file.getParentFile();
            if (parent != null)
               parent.mkdirs();
 
            OutputStream fileOutput = new FileOutputStream(getTempFile(file));
 
            int bytesRead;
            byte[] buffer = new byte[65536];
 
            InputStream entryInput = zipfile.getInputStream(entry);
            while ((bytesRead = entryInput.read(buffer)) > 0)
               fileOutput.write(buffer, 0, bytesRead);
            entryInput.close();
 
            fileOutput.close();
            // The switch happens per entry, straight after its bytes are written.
            if (switchOver(file) == false)
               failed.add(file);
         }
      }
      catch (IOException e) {
         log("ERROR: in extracting from .jar file: " + e.toString());
      }
   }

   /**
    * Adding a trailing separator makes the prefix test match whole path components, so /opt/app
    * does not accept /opt/app2/x. A relative f is resolved against the working directory.
    */
   private static boolean isInsideDir(File baseDir, File f) throws IOException {
      String base = baseDir.getCanonicalPath();
      if (!base.endsWith(File.separator))
         base = base + File.separator;
      return f.getCanonicalPath().startsWith(base);
   }


   /**
    * Copies the two registry DLLs out of win32native.jar in appsdir to their .new names in
    * appsdir, without switching them over. Each copy has its own try block, so a failure on the
    * first does not stop the second.
    */
   public void unzipLib(File appsdir) {
      log("DEBUG : extracting library from .jar file");
      JarFile jarfile = null;
      JarEntry jarEntry2 = null;
      JarEntry jarEntry3 = null;
      InputStream is1 = null;
      InputStream is2 = null;
      OutputStream fos = null;
      File outputFile = null;
      File outputFile2 = null;

      try
      {
         jarfile = new JarFile( new File(appsdir, WIN32NATIVE_JAR) );
         jarEntry2 = jarfile.getJarEntry(WIN32REGISTRY_DLL);
         jarEntry3 = jarfile.getJarEntry(WINNTREGISTRY_DLL);
         is1 = jarfile.getInputStream(jarEntry2);
         is2 = jarfile.getInputStream(jarEntry3);
      }
      catch (IOException e)
      {
         log("ERROR: in openning .jar file for input: " + e.toString());
         return;
      }

      try
      {
         /*
          * Write out Win32 registry dll file
          */
         outputFile = new File(appsdir, WIN32REGISTRY_NEW);
         // Opening the output can fail with FileNotFoundException, which only needs the input
         // closed. Any other IOException may also leave the output open.
         fos = new FileOutputStream(outputFile);
         int data;
         byte[] buffer = new byte[65536];

         while((data = is1.read(buffer)) >0)
            fos.write(buffer, 0, data);
         is1.close();
         fos.close();
      }
      catch (FileNotFoundException e)
      {
         log("ERROR: in openning .new (.dll) file for output: " + e.toString());
         try
         {
            if (is1 != null)
               is1.close();
         }
         catch (IOException ec) {; }
      }
      catch (IOException e)
      {
         log("ERROR: " + e.toString());
         try
         {
            if (is1 != null)
               is1.close();
            if (fos != null)
               fos.close();

         }
         catch (IOException ec) {; }
      }

      try
      {
         /*
          * Write out WinNT dll file
          */
         outputFile2 = new File(appsdir, WINNTREGISTRY_NEW);
         // fos is reused for the second file after the first stream was closed.
         fos = new FileOutputStream(outputFile2);
         int data;
         byte[] buffer = new byte[65536];

         while((data = is2.read(buffer)) >0)
            fos.write(buffer, 0, data);

         is2.close();
         fos.close();
      }
      catch (FileNotFoundException e)
      {
         log("ERROR: in openning .new (.dll) file for output: " + e.toString());
         try
         {
            if (is2 != null)
               is2.close();
         }
         catch (IOException ec) {; }
      }
      catch (IOException e)
      {
         log("ERROR: " + e.toString());
         try
         {
            if (is2 != null)
               is2.close();
            if (fos != null)
               fos.close();

         }
         catch (IOException ec) {; }
      }

   } /* end unzipLib method */


   /**
    * Loops until the configuration asks for a single pass. Any Throwable in a pass is written to
    * errfile, the agent sync is released, and the loop carries on.
    */
   public void run() {
      conf = Config.getInstance();

      // The default apps directory is the working directory, taken as the parent of a dummy
      // relative file. It is replaced below if a classpath entry ends in agent.jar.
      File appsdir = new File("a").getAbsoluteFile().getParentFile();
      // Sleep for a few seconds and wait a little bit so everything else can
      // start self-update abit later
      try { sleep(20000); } catch(Throwable t) {}
      log("DEBUG : finding agent directory");
      /*
       * Parse apps directory through classpath
       */
      String classpath = System.getProperty("java.class.path");
      // The first classpath entry ending in agent.jar, compared case-insensitively, decides the
      // apps directory.
      String[] classes = classpath.split(System.getProperty("os.name").toLowerCase().startsWith("win") ? ";" : ":");
      for (int i = 0; i < classes.length; i++) {
         if (classes[i].toLowerCase().endsWith("agent.jar")) {
            File dir = new File(classes[i]);
            dir = dir.getAbsoluteFile().getParentFile();
            appsdir = dir;
            break;
         }
      }

      while (true) {
         /*
          * Wait for valid IP address
          */
         agent.waitForValidIP();

         try {
            URL base = Config.getInstance().getAppsURL();
            // downloadedJars holds names fetched this pass. failed holds names whose switch-over
            // failed, later passed to runtask as arguments.
            Set downloadedJars = new HashSet();
            Set failed = new HashSet();
            for (int i = 0; i < candidates.length; i++) {
               String candidateStr = (String) candidates[i];
               URL remoteFile = new URL(base, candidateStr);
               File file = new File(appsdir, candidateStr);
               log("DEBUG : Start update : " + remoteFile.toString());
               // A file is switched over as soon as it is downloaded, before any restart decision.
               // The restart only concerns loading the new code.
               if (getIfChanged(file, remoteFile) == true) {
                  downloadedJars.add(candidateStr);
                  if (switchOver(file) == false)
                     failed.add(candidateStr);
               }
            }
            /*
             * Ignore the downloads that need no agent restart:
             *    client jar
             *    e-gather  binary
             *    helpui    binary
             */
            downloadedJars.remove(CLIENT_JAR);
            downloadedJars.remove(EGATHERER_EXE);
            downloadedJars.remove(HELPUI_EXE);

            log("DEBUG : Check if restart needed.");
            /*
             * Extract the native library for windows the first
             */
            if (!downloadedJars.isEmpty()) {
               // The native jar's contents go into the working directory before the restart, and
               // any switch failures join failed.
               if (downloadedJars.contains(WIN32NATIVE_JAR)) {
                  unzipLib(appsdir, WIN32NATIVE_JAR, failed);
               }
               log("DEBUG : restart needed.");
               /* spawn runtask on windows, exit otherwise */
               restartAgent(appsdir, failed);
            }
         }
         catch (Throwable t) {
            // Releases the sync taken by restartAgent, so a pass that failed part way does not
            // leave it held.
            agent.releaseSync();
            errfile.write("ERROR : self-update error\n" + t.toString());
         }
         if (Config.getInstance().isSinglePass())
            break;
         try {
            // 24 * 60 * 60 * 1000 = 86,400,000 ms, which is one day between passes. The L suffixes
            // keep the product in long arithmetic.
            sleep(24 * 60 * 60L * 1000L);
         } catch(Throwable t) {}
      }
   }

   /**
    * Replaces currentName with its .new sibling and keeps the previous version as .old. It removes
    * any stale .old, renames the current file to .old (deleting the current file if that rename
    * fails), then renames .new into place. It returns the result of that last rename, so a missing
    * .new or a locked target gives false. On false, the original may already have moved to .old.
    */
   private boolean switchOver(File currentName) {
      File newName = getTempFile(currentName);
      File oldName = getOldFile(currentName);
      if (oldName.exists() && (oldName.delete() != true)) {
         log("WARNING: could not delete " + oldName.toString());
      }
      if (currentName.exists()) {
         if (currentName.renameTo(oldName) != true) {
            log("WARNING: could not rename " + newName.toString() + " to " + currentName.toString());
            if (currentName.delete() != true) {
               log("WARNING: could not delete " + currentName.toString());
            }
         }
      }
      boolean returnValue = false;
      returnValue = newName.renameTo(currentName);
      if (returnValue != true) {
         log("WARNING: could not rename " + newName.toString() + " to " + currentName.toString());
      }
      return returnValue;
   }

   /*
    * Restart agent
    */
   public void restartAgent(File appsdir, Set failed) throws IOException {	   
	   // Polls agent.getSync every 10 s until it returns true, and only then replaces the running
	   // agent. The releaseSync at the end is reached only on Windows, because the other branch
	   // exits the process.
	   errfile.write("INFO : SelfUpdate Start to process to restart the agent.");
      
	   /* Wait for all other threads to terminate. */
	     
      while ( !agent.getSync() ) {
      	try {
                 log("Wait for other threads to die.");   
         	sleep(10000);
      	}  catch (java.lang.InterruptedException ex) {}
      } 
      
      
      log("Wake up to perform the selfupdate.");
      
      // indexOf == 0 means the OS name starts with Win, compared case-sensitively, unlike the
      // lower-case tests elsewhere.
      if (System.getProperty("os.name").indexOf("Win") == 0) {
		  writeRunTask();
		  List params = new ArrayList();
		  // The child JVM is the java.exe from the running JVM's home.
		  File javaBin = new File(System.getProperty("java.home"), "bin");
		  params.add(new File(javaBin, "java.exe").getAbsolutePath());
		  String value = null;
		  try
		  {
			  // ComSpec comes from the environment, with the env.comspec system property as
			  // fallback. It is passed on as -Denv.comspec so runtask can read it.
			  value = Env.readEnv("ComSpec");
		  }
		  catch (Throwable e)
		  {
		  }
		  if (value == null)
		  {
			  value = System.getProperty("env.comspec");
		  }
		  params.add("-Denv.comspec=" + value);
		  params.add("-cp");
		  /*
		   * Put apps directory into classpath
		   */
		  params.add(appsdir.toString());
		  params.add("com.ibm.webd.client.agent.runtask");
		  String windir = Env.readEnv("WINDIR");
		  // failed may hold plain candidate names from run or File objects from unzipLib, and
		  // toString handles both. Each name ending in dll is followed by the WINDIR value, e.g.
		  // win32Registry.dll <windir> sdcagent.jar.
		  for (Iterator i = failed.iterator(); i.hasNext();) {
			  String f = i.next().toString();
			  params.add(f);
			  if (f.toLowerCase().endsWith("dll") && windir != null) {
				  params.add(windir);
			  }
		  }
		  String[] pa = new String[params.size()];
		  // toArray fills pa in place when its length equals the list size, so the same reference
		  // is returned.
		  if (params.toArray(pa) != pa) {
			  log("ERROR: params array not populated");
		  }
		  for (int j = 0; j < pa.length; j++) {
			  log("params[" + j + "]=" + pa[j]);
		  }
		  // exec starts runtask without waiting for it. The sync is released straight afterwards.
		  Runtime.getRuntime().exec(pa);
      }
      else {
        System.exit(0);
      }
      agent.releaseSync();
   }

   /**
    * Copies the runtask and errfile classes from the agent jar into a package-shaped directory
    * beside that jar. This lets the spawned JVM, whose classpath is the apps directory, load them
    * as loose class files. Returns without writing anything when no classpath entry ends in
    * sdcagent.jar.
    */
   private void writeRunTask() {
      // Write out runtask.class
      String javaver = System.getProperty("java.class.path");
      String jarFileName = null;
      String classpath = javaver;
      String[] classes = classpath.split(System.getProperty("os.name").toLowerCase().startsWith("win") ? ";" : ":");
      for (int i = 0; i < classes.length; i++) {
         if (classes[i].toLowerCase().endsWith(AGENT_JAR)) {
            jarFileName = classes[i];
            break;
         }
      }
      if (jarFileName == null) {
         return;
      }
      String jarPath = jarFileName;
      // Cuts after the last slash, or else after the last backslash, keeping the separator.
      // C:\apps\sdcagent.jar gives C:\apps\, and a bare sdcagent.jar gives the current directory.
      int position = jarFileName.lastIndexOf('/');
      if (position < 0)
         position = jarFileName.lastIndexOf('\\');
      if (position < 0)
         jarFileName = "." + File.separator;
      else 
         jarFileName = jarFileName.substring(0, position + 1);

      log("DEBUG : Dest dir = " + jarFileName);

      JarFile jfile = null;
      FileOutputStream fos = null;
      File outFile = null;
      int READ_BLOCK_SIZE = 65536;
      try {
         try {
            // If there is an agent jar with .new extension, prefer that one.
            position = jarPath.lastIndexOf('.');
            if (position < 0)
                position = jarPath.length();
            jfile = new JarFile(jarPath.substring(0, position) + ".new");
         } catch (Throwable t) {
            jfile = new JarFile(jarPath);
         }
         String[] classNames = {
            "com/ibm/webd/client/agent/runtask.class",
            "com/ibm/webd/client/agent/errfile.class"
         };
         for (int i = 0; i < classNames.length; i++) {
            ZipEntry entry = jfile.getEntry(classNames[i]);
            outFile = new File(jarFileName, entry.getName());
            outFile.getParentFile().mkdirs();
            InputStream is = jfile.getInputStream(entry);
            fos = new FileOutputStream(outFile);

            int data;
            byte[] buffer = new byte[READ_BLOCK_SIZE];
            int size = 0;
            // Copies in 64 KiB blocks until read reports no more bytes.
            while ((data = is.read(buffer, 0, READ_BLOCK_SIZE)) > 0) {
               fos.write(buffer, 0, data);
            }
            fos.flush();
            fos.close();
            is.close();
         }
         jfile.close();
      }
      catch (FileNotFoundException e) {
         errfile.write("ERROR : self-update error\n" + e.toString());
         return;
      } 
      catch (IOException e) {
         errfile.write("ERROR : self-update error\n" + e.toString());
         return;
      }

      log("DEBUG : extract runtask.class file from .jar successfully.");

   } /* end writeRunTask method */



   /**
    * Output goes to errfile only when debug is enabled in the configuration.
    */
   private void log(String str) {
      if (conf.isDebug())
         errfile.write(str);
   }
}
