package com.ibm.webd.client.agent;

import com.ibm.util.Env;
import com.ibm.webd.client.common.Config;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.BindException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

/**
 * Agent process: sets up Config, parses options, then serves one client, runs a single pass, or
 * listens through rxd.
 */
public class agent {
   boolean slaveready;
   Thread slave;

   Socket clnt;
   BufferedReader in;
   PrintWriter out;

   public static final String copyright = "(c) Copyright IBM Corporation 2004";

   // only one holder of the sync flag at a time
   static boolean sync = true;

   /**
    * Runs on the "agent" thread started by main. An option that takes a value reads the next
    * argument. A trailing option with no value throws, and main's Runnable prints the exception.
    */
   public void boot(final String[] args) {
	   Config.setAgentFlag(true);

	   errfile.write("INFO : *******  Tivoli Provisioning Manager Express for Software Distribution  *******");
	   errfile.write("INFO : *******  V 4.1.1 FP2  *******");
	   errfile.write("INFO : *******  (c) Copyright IBM Corp. 2004, 2006  *******");
	   errfile.write("INFO : *******  SDC Agent Started  *******");
	   selfupdate selfupdate = null;
	   Config conf = Config.getInstance();
       try {
           String os = System.getProperty("os.name");
           if(os.startsWith("Windows")) {
               // The native library is loaded only on Windows. A link failure is logged and boot
               // continues.
               boolean b = Env.loadLibrary();
               conf.setDllLoaded(b);
           }
       } catch (java.lang.UnsatisfiedLinkError e) {
           errfile.write("ERROR : SDC Agent could not load win32registry.dll.");
           errfile.write("ERROR : SDC Agent uses stamp file only to check installed package exited.");
       }

	   conf.refreshInstallApps();
	   conf.setClientType("AgentClient");

       BindException e = null;
	   // parse command line options
	   for (int i = 0 ; i < args.length ; ++i ) {
	       if ( args[i].equalsIgnoreCase("-host") || args[i].equalsIgnoreCase("-h") ) {
		       i++;
		 conf.setSvr(args[i]);
	       } else if ( args[i].equalsIgnoreCase("-port") || args[i].equalsIgnoreCase("-p") ) {
		   i++;
		   conf.setPort(args[i]);
	       } else if ( args[i].equalsIgnoreCase("-account") || args[i].equalsIgnoreCase("-a") ) {
		   i++;
		   conf.setAccount(args[i]);
	       } else if ( args[i].equalsIgnoreCase("-offset") || args[i].equalsIgnoreCase("-o") ) {
		   i++;
		 conf.setOffset(args[i]);
	       } else if ( args[i].equalsIgnoreCase("-client") || args[i].equalsIgnoreCase("-c") ) {
		   i++;
		 conf.setClientHost(args[i]);
	       } else if ( args[i].equalsIgnoreCase("-disableSelfUpdate")) {
		 conf.setSelfUpdateDisabled(true);
	       } else if ( args[i].equalsIgnoreCase("-singlePass")) {
		 conf.setSinglePass(true);
	       } else if ( args[i].equalsIgnoreCase("-handleClient")) {
		 conf.setHandleClient(true);
	       }
	   }
	   
       // wait until the machine has a valid IP address
	   waitForValidIP();

       // reload the network settings
       Config.getInstance().setNetwork();

       // -handleClient serves one connection and exits without starting the update threads.
       if (conf.isHandleClient()) {
           try {
               rxd x = new rxd();
               x.handleClientOnce();
           } catch (IOException ior) {
           }
           System.exit(0);
       }
       
      if (! conf.isSelfUpdateDisabled() ) {
          selfupdate = new selfupdate();
       	selfupdate.start();
      }

       boolean waitFor = false;    
       scheduleupdate sx = new scheduleupdate();
	   sx.start();
       
       if (conf.isSinglePass()) {
         waitFor = true;
       }
       
       // Single pass: wait for the update threads to finish, then exit instead of listening.
       if (waitFor) {
        try {
            sx.join();
            if (selfupdate != null) {
            	selfupdate.join();
            }
        } catch (InterruptedException ie) {
            // nothing to do
        }

        // don't write logs, just die
        systemExit(args);
       }
       
       // retry up to 5 times, 90 seconds apart, in case the port is busy
       int i;
       // Only BindException is retried: 5 attempts, each followed by a 90 s sleep, up to 450 s in
       // all. Any other IOException exits with status 1. A normal return from mainLoop ends the
       // loop.
       for (i = 0; i < 5; i++) {
           try {
               rxd x = new rxd();
               x.mainLoop();
               break;
           } catch (BindException be) {
               e = be;
               try {
            	   Thread.sleep(90000); //sleep for 90 sec
               } catch (Throwable ie) {
               }
           } catch (IOException ior) {
               errfile.write("exception: "+ior);

			   System.exit(1);
           }
       }
       
       // i reaches 5 only when every attempt hit BindException, and e holds the last one.
       if (i == 5) {
			   errfile.write(e);
			   System.exit(1);
       }
   }

   /**
    * Test-and-set without waiting. The first caller gets true and holds the flag until
    * releaseSync. Everyone else gets false.
    */
   static synchronized boolean getSync() {
       if (sync == true) {
	   sync = false;
	   return true;
       } else {
	   return false;
       }
   }

   static synchronized void releaseSync() {
       sync = true;
   }


   public static void main(final String[] args) throws Exception {
	   // Add agent service working directory to library path for JNI lib loading
	   String classPath = System.getProperty("java.class.path");
	   //on windows, the separator is ;, but it is : on UNIX
	   String separator = System.getProperty("os.name").toLowerCase().startsWith("win") ? ";" : ":";
	   // split takes a regex, but ";" and ":" carry no special meaning there.
	   String[] classPathArray = classPath.split(separator);
	   File agentWorkingDir = null;
	   for (int i = 0; i < classPathArray.length; i++) {
		   String entry = classPathArray[i];
		   // Case-insensitive match; the first classpath entry ending in agent.jar wins.
		   if (entry.toLowerCase().endsWith("agent.jar")) {
			   // Valid entry found, get working dir of agent.jar
			   agentWorkingDir = new File(entry).getAbsoluteFile().getParentFile();
			   break;
		   }
	   }
	   if (agentWorkingDir != null) {
		   String libraryPath = System.getProperty("java.library.path");
		   libraryPath = agentWorkingDir.toString() + separator + libraryPath;
		   System.getProperties().setProperty("java.library.path", libraryPath);
	   }
	   
       Config.getInstance().createLogDir();
       Runnable main = new Runnable() {
          public void run() {
             try {
         		agent mainthread = new agent();
			    mainthread.boot(args);
             }
             catch(Exception e) { e.printStackTrace(); }
          }
       };

       ThreadGroup tg = new ThreadGroup("webd");
       new Thread(tg, main, "agent").start();
   }
   
	// keep a place to stick all the systemExit calls in the future
	public static void systemExit (String[] args) {
		System.exit(0);
	}
	
	// Check if the computer has a valid IP
	// Some times OS or DHCP may not start for a couple of minutes on boot up
	// So wait for >=1 valid IP.
	// Log an error for every 2 hours during the wait
	public static void waitForValidIP() {
		// don't wait for valid ip under loopback configuration
		if ("localhost".equals(Config.getInstance().getSvr())) {
			return;
		}
		
		int count = 0; //how many minutes have waited, so far
		while (!hasValidIP()) {
			// count 0 logs at once, then again after every 120 one-minute sleeps, which is 2
			// hours.
			if (count % 120 == 0) { //2 hours
				errfile.write("ERROR : no valid IP address for local machine.");
			}
			try {
				Thread.sleep(60000); // sleep for timeout for 1 min
				count++;
			} catch (InterruptedException e) {
				// An interrupt ends the wait even though no IP has appeared.
				return;
			}
		}
	}
	
	public static boolean hasValidIP() {
		try {
			// Only getLocalHost's address is checked; any non-loopback address counts as valid.
			InetAddress localhost = InetAddress.getLocalHost();
			if (!localhost.isLoopbackAddress()) {
				return true;
			}
		} catch (UnknownHostException e) {
			return false;
		}
		
		return false;
	}
}
