/*
 * Connects the shared install logic of its base class to the client window. doInstall disables the
 * install button and runs this handler on a new worker thread. The protected hooks then drive the
 * window: they switch the status card between intro, progress and reboot, and show error, license
 * and wait dialogs and pre-reboot countdowns. The inProgress flag blocks repeat starts until
 * setInstallFinished clears it; that method moves to the event dispatch thread before touching
 * Swing. For reboots, prepareForReboot stages files in the temp directory, and writeBatchFile
 * leaves a Startup batch file that relaunches the client with the run state passed as system
 * properties.
 */
package com.ibm.webd.client.applet;

import com.ibm.util.Env;
import com.ibm.webd.client.common.Config;
import com.ibm.webd.client.common.DBundle;
import com.ibm.webd.client.common.DMessages;
import com.ibm.webd.client.common.Interpolator;
import com.ibm.webd.client.common.Interruptor;
import com.ibm.webd.client.common.OpSys;
import com.ibm.webd.client.common.RebootDialog;
import com.ibm.webd.client.common.baseInstallHandler;
import com.ibm.webd.client.common.downloadFile;
import com.ibm.webd.client.common.pkg.AbstractPackage;
import com.ibm.webd.client.common.pkg.esdPackage20;
import com.ibm.webd.client.common.pkg.pkgBase;

import java.awt.CardLayout;
import java.awt.Frame;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.util.Collection;
import java.util.List;
import java.util.Vector;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class DoInstallHandler extends baseInstallHandler
{
	public static final String copyright = "(c) Copyright IBM Corporation 2004";
	
	// I m p l e m e n t a t i o n
	private Thread thread;
	private client root; //used to show message dialogs, etc.
	
	public DoInstallHandler(pkgBase bp, client root)
	{
		super(bp);
		this.root = root;	
	}
	public DoInstallHandler(Vector<pkgBase> v, client root)
	{
		super(v);
		this.root = root;
	}
	/**
	 * Besides passing pendingPkg and wait to the super constructor, this also assigns them to the
	 * inherited fields directly.
	 */
	public DoInstallHandler(Vector<pkgBase> v, String pendingPkg, boolean wait, client root)
	{
		super(v, pendingPkg, wait);
		this.pendingPkg = pendingPkg;
		this.wait = wait;
		this.root = root;
	}
	/**
	 * Returns true only when the package accepts this OS. Otherwise it always returns false after
	 * a non-critical error. That error names the first entry of the configured OS list that
	 * matches the system properties, or the raw os.name and os.version when no entry matches.
	 */
	protected boolean OSChecksOut(pkgBase bp)
	{
		if(bp.isCompatibleOS()) return true;
		
		List v = Config.getInstance().getOsList().getMatchingList(System.getProperties());
		

		if((v.size() == 0))
		{
			showErrorMessage(DMessages.getMessage("os_not_supported_etc",
				System.getProperty("os.name"),
				System.getProperty("os.version")));
			return false;
		}
		
		OpSys o = (OpSys)v.get(0);
		
		showErrorMessage(DMessages.getMessage("error_wrong_os_etc", 
			o.getTitle(), o.getName()));
		return false;
	}
	
	/**
	 * The flag is set before the thread starts, so a second call made before the worker runs still
	 * returns early. The panel's credentials dialog is registered statically on esdPackage20
	 * first, so package code running on the worker can prompt through it.
	 */
	public void doInstall()
	{
		// ignore repeated requests while an install is running
		if (inProgress) return;
		
		
		root.getClientPanel().getInstallButton().setEnabled(false);
		esdPackage20.setCredentialGetter(root.getClientPanel().getCredentialsDialog());
		thread = new Thread(this);
		setInstallStarted();
		thread.start();
	}
	/**
	 * Free-space failures are passed as critical, so they show even when several packages are
	 * queued.
	 */
	protected void setFreeSpaceCheckFailed(String s)
	{
		showErrorMessage(s, true);
	}
	/**
	 * inProgress is cleared on whichever thread calls this. Off the event dispatch thread, the
	 * method re-invokes itself there through invokeAndWait and returns, so the Swing work below
	 * only ever runs on that thread. Interrupts and exceptions from that hand-off are ignored.
	 */
	protected void setInstallFinished()
	{
		inProgress = false;
		
		if (!SwingUtilities.isEventDispatchThread())
		{
			Runnable r = new Runnable()
			{
				public void run()
				{
					setInstallFinished();
				}
			};
			
			try
			{
				SwingUtilities.invokeAndWait(r);
			}
			catch(InterruptedException ie) {} //swallowed
			catch(InvocationTargetException ite) {} 
			return; 
		}
		root.getRpl().actionPerformed(null);
		root.getClientPanel().getInstallButton().setEnabled(true);
		
		// a bundle stopped by its stamp file has no offending package
		if (abort && offender != null)
		{
			showErrorMessage(
				DMessages.getMessage(
				"package_x_had_nonzero_rc_postinstall",
				offender.pkgName()
				));
		}
		
		root.getClientPanel().getStatusLayout().show(root.getClientPanel().getStatusPanel(), "intro");
		// Ends the whole JVM when an install list was configured and stay-open is off.
		if (Config.getInstance().getInstList() != null && (!Config.getInstance().getStayOpen()))
		{
			System.exit(0);
		}
	}
	protected void setCurrentBundle(DBundle b)
	{
		super.setCurrentBundle(b);
		root.getClientPanel().setCurrentBundle(b);
		root.getClientPanel().getStatusLayout().show(root.getClientPanel().getStatusPanel(), "progress");
	}
	/**
	 * Unlike setCurrentBundle, this does not call the superclass version; it only updates the
	 * panel and shows the progress card.
	 */
	protected void setCurrentPackage(pkgBase bp)
	{
		root.getClientPanel().setCurrentPackage(bp);
		root.getClientPanel().getStatusLayout().show(root.getClientPanel().getStatusPanel(), "progress");		
	}	
	protected void setInstallStarted()
	{
		inProgress = true;
	}
	/**
	 * Example: with s "disk full" the dialog shows the prereq message, a newline, then "disk
	 * full". With null or "" it shows only the prereq message.
	 */
	public void setPrereqCheckFailed(String s)
	{
		String emsg = DMessages.getString("error_prereq_failure");
		if (s != null && s.length() > 0)
		{
			emsg += ("\n" + s);
		}
		
		showErrorMessage(emsg, true);
	}
	protected void showErrorMessage(String message)
	{
		showErrorMessage(message, false);
	}
	/**
	 * Non-critical messages appear only for a single-package install, and nothing appears while
	 * package GUI display is off. The install button's prior state is saved and restored around
	 * the modal dialog. The details button is disabled during the dialog and always re-enabled
	 * afterwards.
	 */
	protected void showErrorMessage(String message, boolean isCritical)
	{
		if ((!isSinglePkgInstall()) && (!isCritical)) return;
		if (!AbstractPackage.getShowGUI()) return;
		JButton installButton = root.getClientPanel().getInstallButton();
		
		boolean wasEnabled = installButton.isEnabled();
		if (wasEnabled)
		{
				installButton.setEnabled(false);
		}
		root.getClientPanel().getDetailsButton().setEnabled(false);
		JOptionPane.showMessageDialog(
		
			root, 
			message, 
			DMessages.getString("webd_esd_message"), 
			JOptionPane.ERROR_MESSAGE
			);

		if (wasEnabled)
		{
			installButton.setEnabled(true);
		}
	    
		root.getClientPanel().getDetailsButton().setEnabled(true);
	}
	/**
	 * Shows the license dialog for one package and returns false only when cancel was pressed.
	 */
	protected boolean getLicenseData(pkgBase e)
	{
		LicenseDialog d = root.getClientPanel().getLicenseDialog();
		d.clearPkgs();
		d.addPkg(e);
		
		d.setVisible(true);
		if (d.wasCancelPressed()) return false;
		return true;
	}
	/**
	 * Same as the single-package form, but lists every package in the collection in one dialog.
	 */
	protected boolean getLicenseData(Collection v)
	{
		LicenseDialog d = root.getClientPanel().getLicenseDialog();
		d.clearPkgs();
		d.addAllPkgs(v);
		
		d.setVisible(true);
		if (d.wasCancelPressed()) return false;
		return true;
	}
	/**
	 * Blocks until the wait dialog closes, then reports whether it ended with OK.
	 */
	protected boolean showWaiting(pkgBase currentPkg)
	{
		WaitDialog waitDialog = new WaitDialog(currentPkg, root.getClientPanel());
		VisChanger.blockingSetVisible(waitDialog, true);
		return waitDialog.isOK();	
	}
	/**
	 * Always returns true; the dialog only sets how long to count down first.
	 */
	protected boolean showRebootMessage()
	{
		RebootDialog wd = new RebootDialog(false, false);
		wd.setVisible(true);
		//when we get here, display status atop timer
		
		long rebootTime =  wd.getWaitUntil();
		
		// With under 1000 ms left, it returns without ever showing the countdown card.
		if (rebootTime < System.currentTimeMillis() + 1000)
		{
			//less than a second left, reboot right away
			return true;
		}
		root.getClientPanel().getRebootNow().setText(DMessages.getString("reboot_now"));
		root.getClientPanel().getRebootNow().requestFocus();
		root.getClientPanel().setRebootText(DMessages.getString("waiting_to_reboot"));
		
		// Pressing the reboot-now button interrupts this thread, which ends the countdown early
		// through the catch below.
		new Interruptor(Thread.currentThread(), root.getClientPanel().getRebootNow()); //hook up our cancel button
		
		CardLayout cl = root.getClientPanel().getStatusLayout();
		
		cl.show(root.getClientPanel().getStatusPanel(), "reboot");
		try
		{
			while(rebootTime > System.currentTimeMillis())
			{
				// Whole seconds remaining, rounded down: 2500 ms left displays 2. Sleeping 970 ms
				// refreshes the display slightly faster than once a second.
				long howLong = (rebootTime - System.currentTimeMillis()) / 1000L;
				root.getClientPanel().setTimeRemaining(howLong);
				Thread.sleep(970);	
			}
		}
		catch(InterruptedException ie) 
		{
			cl.show(root.getClientPanel().getStatusPanel(), "progress");
			return true;
		}
		cl.show(root.getClientPanel().getStatusPanel(), "progress");
		return true;
	}
	
	/**
	 * Queue entries may be single packages or bundles, whose package lists are searched; entries
	 * of other types are skipped. When nothing needs a license, it returns true without showing a
	 * dialog.
	 */
	public boolean performLicenseCheck()
	{
		//collect every queued package, alone or in a bundle, that is not installed and lacks an accepted license
		Vector badPkgs = new Vector();
		for (int i = 0; i < queue.size(); i++)
		{
			Object o = queue.get(i);
			if (o instanceof pkgBase)
			{
				pkgBase bp = (pkgBase)o;
				if ((!bp.isInstalled()) && (!bp.isLicenseOK()))
				{
					badPkgs.add(bp);
				}
			}
			else if (o instanceof DBundle)
			{
				DBundle bu = (DBundle)o;
				Vector v = bu.getPkgList();
				for (int j = 0; j < v.size(); j ++)
				{
					pkgBase bp = (pkgBase)v.get(j);
					if ((!bp.isInstalled()) && (!bp.isLicenseOK()))
					{
						badPkgs.add(bp);
					}
				}
			}			
		}
		
		if (badPkgs.size() == 0){
			return true;
		}
		return getLicenseData(badPkgs);
	}
	
	/**
	 * Files are staged only for a non-standalone or remote run whose protocol is not file. Any
	 * Throwable is printed and swallowed, so a failed download or copy also skips writeBatchFile.
	 */
	public void prepareForReboot(boolean withPendings)
	{
		try
		{
			File tf = null;
			if ((!client.isStandaloneApp()) || (client.isRemoteApp()))
			{
				if (!Config.getInstance().getProtocol().equalsIgnoreCase("file"))
				{
					//fetch the registry dll that fits this OS from the native jar
					//and put it in the same directory as the temp file.
					
					tf = File.createTempFile("sdc", ".jar");
					File td = tf.getParentFile();
					URL appsUrl = Config.getInstance().getAppsURL();
					
					URL ourCopyURL = new URL(appsUrl, "win32native.jar");
					downloadFile df = new downloadFile(null, tf, ourCopyURL.toString());
					df.doDownload();
					
					JarFile jf = new JarFile(tf);
					String osName = System.getProperty("os.name");
					String osVers = System.getProperty("os.version");
					String ourDLLName = null;
					// os.version "4.x", or an os.name with a '9' after its first character, gets
					// winNTRegistry.dll. For example, os.name "Windows XP" with version "5.1" gets
					// win32Registry.dll.
					if  (osVers.startsWith("4."))
					{
						ourDLLName = "winNTRegistry.dll";
					}
					else if (osName.indexOf("9") > 0)
					{
						ourDLLName = "winNTRegistry.dll";
					}
					else
					{
						//WIN2000, WINXP, WIN2003, etc.
						ourDLLName = "win32Registry.dll";
					}
					
					JarEntry je = jf.getJarEntry(ourDLLName);
					
					
					InputStream in = jf.getInputStream(je);				
					OutputStream out = new FileOutputStream(new File(td, ourDLLName));
					
					byte buffer[] = new byte[1024 * 64]; //64k
					int bytes;
					// Copies the library in 64 KB chunks until read returns 0 or -1.
					while((bytes = in.read(buffer, 0, buffer.length)) > 0)
					{
						//write it
						out.write(buffer, 0, bytes);
					}
					in.close();
					out.close();
					
					// This is the default temp directory, the same one writeBatchFile's web branch
					// finds through its own temp file and uses as SDC_DIR.
					File sdcclientJarFile = new File(td, "sdcclient.jar");
					sdcclientJarFile.getParentFile().mkdirs();
					URL sdcclientJarURL = new URL(appsUrl, "sdcclient.jar");
					df = new downloadFile(null, sdcclientJarFile, sdcclientJarURL.toString());
					df.doDownload();
					
				}				
			}
			
			writeBatchFile(withPendings);
		}
		catch (Throwable t)
		{
			t.printStackTrace();
		}
	}
	/**
	 * Removes the batch file that writeBatchFile left, at the same path, so no relaunch happens at
	 * the next login.
	 */
	public void standDownFromReboot()
	{
		File runsdcBat = new File(Env.readEnv("USERPROFILE"), "\\Start Menu\\Programs\\Startup\\runsdc.bat");
		runsdcBat.delete();
	}
	/**
	 * Writes the batch file into the user's Startup folder, where Windows runs it at login. Each
	 * option goes into an environment variable that the final java command line expands. Any
	 * IOException is printed and swallowed.
	 */
	public void writeBatchFile(boolean withPendings)
	{
		try
		{

			File runsdcBat = new File(Env.readEnv("USERPROFILE"), "\\Start Menu\\Programs\\Startup\\runsdc.bat");
			PrintStream ps = new PrintStream(new FileOutputStream(runsdcBat));
			
			ps.println("@echo off");
			ps.println("echo " + DMessages.getString("please_wait_catalog_run"));
			ps.println("set JAVA_HOME=" + System.getProperty("java.home"));
			ps.println("set RL_OPT=\"-Dcom.ibm.sdc.client.runlist=" + getRunList() + "\""); 
			ps.println("set SO_OPT=\"-Dcom.ibm.sdc.client.stayopen=true\"");
			ps.println("set PD_OPT=\"-Dcom.ibm.sdc.client.pending=" + getPending() + "\"");
			ps.println("set ST_OPT=\"-Dcom.ibm.sdc.client.transactionID=" + transactionID + "\" " +
				"\"-D" + "com.ibm.sdc.client.bundleID" + "=" + bundleID + "\" " +
				"\"-D" + "com.ibm.sdc.client.packageID" + "=" + packageID + "\"");
			ps.println("set WT_OPT=\"-Dcom.ibm.sdc.client.wait=" + withPendings + "\"");
			// A file-protocol run relaunches the main class from the current class path, with
			// $TEMP ahead of the current library path. Other runs launch sdcclient.jar from
			// SDC_DIR with the configured login, server and port.
			if (Config.getInstance().getProtocol().equalsIgnoreCase("file"))
			{
				//differences between running from file system and web:
				//definition of CP
				//definition of LB
				//existence of BA
				ps.println("set CP_OPT=" + System.getProperty("java.class.path"));
				ps.println("set LB_OPT=\"-Djava.library.path=" + Interpolator.interpolate("$TEMP") + ";" + 
					System.getProperty("java.library.path") + "\"");
				ps.println("set BA_OPT=\"-Dcom.ibm.sdc.client.base=" + new File(Config.getInstance().getBase()).toString() + "\"");
				ps.println("set LG_OPT=\"-Dcom.ibm.sdc.client.logfile=c:\\sdc.log\"");
				ps.println("\"%JAVA_HOME%\\bin\\java\" %SO_OPT% %RL_OPT% %PD_OPT% %LB_OPT% %WT_OPT% %BA_OPT% %LG_OPT% %ST_OPT% " +
					"\"-Dcom.ibm.sdc.server.protocol=file\" " + 
					"-classpath \"%CP_OPT%\" com.ibm.webd.client.applet.client");
			}
			else
			{//		SDC_DIR holds sdcclient.jar and the registry dll, so it goes on the library path
				// A local standalone run uses the parent of the configured thisDir. Any other run
				// uses the system temp directory, where prepareForReboot put sdcclient.jar and the
				// registry library.
				if ((client.isStandaloneApp())  && (!client.isRemoteApp()))
				{
					ps.println("set SDC_DIR=" + new File(Config.getInstance().getThisDir()).getAbsoluteFile().getParentFile().getAbsolutePath());
				}
				else
				{
					File tf = File.createTempFile("abc", null);
					ps.println("set SDC_DIR=" + tf.getParentFile().getAbsolutePath());
				}
				ps.println("set ID_OPT=\"-Dcom.ibm.sdc.client.login=" + Config.getInstance().getLogin() + "\"");
				ps.println("set PW_OPT=\"-Dcom.ibm.sdc.client.password=" + Config.getInstance().getPassword() + "\"");
				ps.println("set SV_OPT=\"-Dcom.ibm.sdc.server.host=" + Config.getInstance().getSvr() + "\"");
				ps.println("set PT_OPT=\"-Dcom.ibm.sdc.server.port=" + Config.getInstance().getPort() + "\"");


				 
				ps.println("set LB_OPT=\"-Djava.library.path=%SDC_DIR%\"");
				ps.println("\"%JAVA_HOME%\\bin\\java\" %ID_OPT% %PW_OPT% %SO_OPT% %SV_OPT% %PT_OPT% %RL_OPT% %PD_OPT% %LB_OPT% %WT_OPT% %ST_OPT% " +
					"-jar \"%SDC_DIR%\\sdcclient.jar\" ");
					
			}
			// %~dpnx0 expands to the batch file's own full path, so the script deletes itself
			// after its single run.
			ps.println("del \"%~dpnx0\"");
			ps.close();
		}
		catch (IOException ioe)
		{
			ioe.printStackTrace();
		}
	}

	/**
	 * Returns false only when the dialog is canceled; otherwise it counts down and returns true.
	 * Unlike showRebootMessage, it skips the countdown only when the chosen time has already
	 * passed, and the button is labelled install_now.
	 */
	protected boolean isOKToReboot()
	{
		RebootDialog wd = new RebootDialog((Frame)SwingUtilities.getAncestorOfClass(Frame.class, root), true, true);
		wd.setVisible(true);
		//when we get here, display status atop timer
		if (wd.isCanceled()) return false;
		
		long rebootTime =  wd.getWaitUntil();
		
		if (rebootTime <= System.currentTimeMillis())
		{
			//no time left to wait, install right away
			return true;
		}
		root.getClientPanel().getRebootNow().setText(DMessages.getString("install_now"));
		root.getClientPanel().getRebootNow().requestFocus();
		root.getClientPanel().setRebootText(DMessages.getString("waiting_to_install"));
		
		new Interruptor(Thread.currentThread(), root.getClientPanel().getRebootNow()); //hook up our cancel button
		
		CardLayout cl = root.getClientPanel().getStatusLayout();
		
		cl.show(root.getClientPanel().getStatusPanel(), "reboot");
		try
		{
			while(rebootTime > System.currentTimeMillis())
			{
				long howLong = (rebootTime - System.currentTimeMillis()) / 1000L;
				root.getClientPanel().setTimeRemaining(howLong);
				Thread.sleep(970);	
			}
		}
		catch(InterruptedException ie) 
		{
			cl.show(root.getClientPanel().getStatusPanel(), "progress");
			return true;
		}
		cl.show(root.getClientPanel().getStatusPanel(), "progress");
		return true;
	}
	/**
	 * Waits up to timeout ms for the worker; per Thread.join, 0 waits without limit. The
	 * NullPointerException covers a handler whose doInstall never ran.
	 */
	void waitForThread(long timeout) throws InterruptedException
	{
		try
		{
			thread.join(timeout);
		}
		catch(NullPointerException npe) {} //thread not started yet
	}
}
