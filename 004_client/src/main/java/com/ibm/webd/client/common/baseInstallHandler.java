/*
 * Drives an install queue of standalone packages and bundles of packages as a Runnable, and leaves
 * the user-facing steps to subclasses through abstract hooks. run walks the queue and calls runPkg
 * for each package. runPkg goes through the OS, license, free-space and prerequisite checks,
 * pre-install, the installer, post-install and the installed check, and reports the outcome
 * through the shared abort and reboot flags. After a reboot, a handler built with a pending
 * package first resumes through waitToFinish and waitToFinishPkg, which also set bundleStart so
 * the bundle continues after that package. getRunList and getPending read queueIndex and
 * bundleIndex to describe the remaining work and the current work as strings.
 */
package com.ibm.webd.client.common;

import com.ibm.util.Env;
import com.ibm.webd.client.common.log.lmessage;
import com.ibm.webd.client.common.pkg.pkgBase;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class baseInstallHandler implements Runnable, WebdConstants
{
    public final static String copyright = "(c) Copyright IBM Corporation 2004";

    /**
     * Holds pkgBase and DBundle items in install order; run indexes it by queueIndex, and after a
     * reboot waitToFinish may drop its first item.
     */
    protected List queue;
    protected int queueIndex; // index of currently running item on queue
    /**
     * Also read by getRunList and getPending, so those strings reflect the position run has
     * reached.
     */
    protected int bundleIndex; // index of currently running bundle pkg
    protected DBundle currentBundle; // bundle currently running, if any
    protected boolean inProgress;
    /**
     * Set by runPkg or its helpers when the rest of the queue must not run; for a package inside a
     * bundle most failures set it only when the bundle is not selectable, so a failure in a
     * selectable bundle lets the next package run.
     */
    protected boolean abort;
    /**
     * Set just before an auto-reboot package's installer runs; once set, run stops after that
     * package and nothing here clears it.
     */
    protected boolean reboot;
    /**
     * The package whose run ended the queue through abort or reboot; it is not set when a bundle
     * stamp failure stops the queue.
     */
    protected pkgBase offender = null;
    protected String pendingPkg; // pkg currently waiting for reboot
    protected boolean wait;  // wait for the pending pkg to finish
    /**
     * waitToFinish sets it to one past the pending package's index: a pending package at index 2
     * gives 3, so the bundle resumes with its fourth package.
     */
    protected int bundleStart = 0; // used to start first package after reboot
    /**
     * Millisecond timestamps used as log identifiers; run loads them from Config, and a fresh run,
     * a new bundle or a new package replaces them with System.currentTimeMillis(). A bundleID of 0
     * means no bundle, and the package log then has bundleID cleared.
     */
    protected long transactionID;
    protected long bundleID;
    protected long packageID;
    /**
     * Copied from the current package's log object by runPkg, so it reflects the last package
     * started.
     */
    protected String scheduleName;

    /**
     * runPkg returns quietly, without setting abort, when this check gives false.
     */
    protected abstract boolean OSChecksOut(pkgBase pkg);
    protected abstract void setCurrentPackage(pkgBase pkg);
    /**
     * Called by waitToFinishPkg when a package is still not installed after a reboot; its result
     * becomes the result of the resume.
     */
    protected abstract boolean showWaiting(pkgBase pkg);
    /**
     * Default no-op hooks that subclasses may override to receive the failure text from the
     * free-space and prerequisite checks.
     */
    protected void setFreeSpaceCheckFailed(String msg) {};
    public void setPrereqCheckFailed(String msg) {};
    protected abstract void showErrorMessage(String msg, boolean showLog);
    /**
     * Shorthand that shows the message without offering the log.
     */
    protected void showErrorMessage(String msg) {
    	showErrorMessage(msg,false);
    };
    /**
     * A true result means the user accepted the forced reboot that runPkg then starts.
     */
    protected abstract boolean showRebootMessage();
    protected abstract void setInstallStarted();
    /**
     * run calls this on every exit path, including its early returns.
     */
    protected abstract void setInstallFinished();

    // following may be used to ask user settings questions
    protected abstract boolean getLicenseData(Collection googsMechs);
    /**
     * runPkg keeps calling this until the package reports its license as OK; a false return is
     * taken as a cancel.
     */
    protected abstract boolean getLicenseData(pkgBase pkg);
    
    /**
     * Each constructor starts with abort and reboot clear; the first two leave pendingPkg null, so
     * run starts a new transaction rather than resuming.
     */
    public baseInstallHandler(pkgBase pkg)
    {
        inProgress = false;
        abort = false;
        reboot = false;
        queue = new ArrayList();
        queue.add(pkg);
    }
    /**
     * The items are added to a new list, so later adds or removes on the caller's list do not
     * change the queue.
     */
    public baseInstallHandler(List elements)
    {
        inProgress = false;
        abort = false;
        reboot = false;
        queue = new ArrayList();
        queue.addAll(elements);
    }
        
    /**
     * Used after a reboot: pendingPkg names the package that was running, and wait says whether to
     * wait for it to finish before the queue continues.
     */
    public baseInstallHandler(List elements, String pendingPkg, boolean wait)
    {
        inProgress = false;
        abort = false;
        reboot = false;
        queue = new ArrayList();
        queue.addAll(elements);
        this.pendingPkg = pendingPkg;
        this.wait = wait;
    }

    /**
     * True only for a queue of exactly one standalone package; a queue holding one bundle gives
     * false. runPkg uses it to decide whether a failed free-space check gets a message box.
     */
    public boolean isSinglePkgInstall()
    {
        return ((queue.size() == 1 && queue.get(0) instanceof pkgBase));
    }

    public String getScheduleName()
    {
        return scheduleName;
    }

    public String getRunList()
    {
        // create command list derived from the selected object
        // FORMAT
        // list of selectable objects separated by ;, 1st entry does not have a ;
        // each selectable object is either a pkg or a bundle
        // for pkg format is :@pkgalias
        // for a bundle, it appears in list like @bundlekey
        // for a selectable bundle for each pkg selected
        // [;@bundlekey]:@pkgalias
        boolean first = true;
        StringBuffer cmdList = new StringBuffer();
        DBundle bundle = null;
        Object e = null;
        // Starts at queueIndex, so only the current and remaining items are listed.
        for (int i = queueIndex; i < queue.size(); i++)
        {
            e = queue.get(i);
            // A separator is written here before every package item except the first; bundle
            // entries write their own. For a queue of pkg A then a non-selectable bundle B the
            // result is ":@A;@B".
            if (!first && e instanceof pkgBase) cmdList.append(';');
            if (e instanceof pkgBase)
            {
                pkgBase pkg = (pkgBase)e;
                cmdList.append(":@").append(pkg.getPkgAlias());
            }
            else
            {
                bundle = (DBundle)e;
                // A selectable bundle gives one @bundlekey:@pkgalias entry per selected package;
                // for bundle K with X and Z selected and Y not, the output is @K:@X;@K:@Z.
                if (bundle.isSelectable())
                {
                    // first element of queue starts at bundleIndex
                    // later elements of queue use all pkgs
                    for (int j = first ? bundleIndex : 0; j < bundle.getPkgList().size(); j++)
                    {
                        pkgBase pkg = (pkgBase)bundle.getPkgList().get(j);
                        if (pkg.isSelected())
                        {
                            if (!first) cmdList.append(';');
                            cmdList.append('@').append(bundle.getKey());
                            cmdList.append(":@").append(pkg.getPkgAlias());
                            first = false;
                        }
                    }
                }
                else
                {
                    // A bundle that is not selectable is listed by its key alone, since all its
                    // packages run.
                    if (!first) cmdList.append(';');
                    cmdList.append('@').append(bundle.getKey());
                }
            }
            first = false;
        }
        return cmdList.toString();
    }

    public String getPending()
    {
        // format is @bundlekey:@pkgalias bundles and :@pkgalias pkg
        Object el = queue.get(queueIndex);
        if (el instanceof DBundle)
        {
            DBundle bundle = (DBundle)el;
            pkgBase pkg = (pkgBase)bundle.getPkgList().get(bundleIndex);                  
            return "@" + bundle.getKey() + ":@" + pkg.getPkgAlias();
        }
        else
        {
            pkgBase pkg = (pkgBase)el;
            return ":@" + pkg.getPkgAlias();
        }
    }

    /**
     * Runs the post-install program only for auto-reboot packages that have one, and returns true
     * for all others. A false run result or a false exit code is tested before cancellation, so a
     * cancelled run that also failed is logged as failed; failure, cancel and exceptions all set
     * abort whatever the bundle.
     */
    public boolean runPostInstall(pkgBase pkg)
    {
        if (pkg.isAutoReboot() && pkg.hasPostInstall())
        {
            DBoolean bExitCode = new DBoolean();
            DString dstrMsg = new DString();
            DBoolean bCancelled = new DBoolean(false);

            try
            {
                if (!pkg.runPostInstall(bExitCode, dstrMsg, bCancelled) || !bExitCode.getValue())
                {
                    pkg.sendMsg("Warning: postInstall program failed " + dstrMsg, -6);
                    abort = true;
                    return (false);
                }
                else if (bCancelled.getValue())
                {
                    pkg.sendMsg("Warning: postInstall program cancelled by user", -7);
                    abort = true;
                    return (false);
                }
                else
                {
                    pkg.sendMsg("Info: post-install returned 0", 112);
                    return (true);
                }
            }
            catch (Exception e)
            {
                pkg.sendMsg("Exception in postInstall", -6);
                abort = true;
                return false;
            }
        }
        return true;
    }

    /**
     * Resumes logging for a package that was running when the machine rebooted, using the
     * identifiers run loaded from Config, then finishes it.
     */
    public boolean waitToFinishPkg(pkgBase pkg)
    {
        pkg.getLogObj().setValue("transactionID", Long.toString(transactionID));
        if (bundleID == 0) {
            pkg.getLogObj().clearValue("bundleID");
        } else {
            pkg.getLogObj().setValue("bundleID", Long.toString(bundleID));
        }
        pkg.getLogObj().setValue("packageID", Long.toString(packageID));

        // the postInstall of an auto-reboot package is run here after the reboot
        if (pkg.hasPostInstall()) {
            // A failed post-install has already set abort, and run then stops with the cancel
            // message.
            if (!runPostInstall(pkg)) {
                return false;
            }
        }

        // An installed package finishes at once; otherwise showWaiting decides the result.
        // Temporary files are cleaned up on both paths.
        if (pkg.isInstalled() == true) {
            pkg.sendMsg("Stamp file/registry key found after installation.", 106);
            pkg.sendMsg("Install Finished", 0);
            pkgBase.cleanupFiles();
            return true;
        }
        boolean returnValue = showWaiting(pkg);
        pkgBase.cleanupFiles();
        return(returnValue);
    }

    /**
     * Called by run only when pendingPkg is set, and expects the first queue item to be the bundle
     * or package that was running at the reboot.
     */
    public boolean waitToFinish()
    {
        Object el = queue.get(0);
        if (el instanceof DBundle)
        {
            DBundle bundle = (DBundle)el;
            // The greedy pattern removes everything up to the last :@, so both @K:@X and :@X give
            // X.
            String p = pendingPkg.replaceFirst("^.*:@", "");
            List pkgList = bundle.getPkgList();
            for (int i = 0; i <pkgList.size(); i++)
            {
                pkgBase pkg = (pkgBase)pkgList.get(i);
                if (pkg.getPkgAlias().equals(p))
                {
                    // Makes run's bundle loop start just after the pending package. If no alias
                    // matches, bundleStart stays 0 and the method still returns true, so the whole
                    // bundle runs again.
                    bundleStart = i + 1;
                    if (wait)
                    {
                        return waitToFinishPkg(pkg);
                    }
                    else
                    {
                        return true;
                    }
                }
            }
        }
        else
        {
            // Drops the standalone pending package so run does not install it a second time.
            queue.remove(0);
            if (wait)
            {
                return waitToFinishPkg((pkgBase)el);
            }
            else
            {
                return true;
            }
        }
        return true;
    }

    /**
     * Runs the queue to its end or until abort or reboot, and ends each path by calling
     * setInstallFinished.
     */
    public void run()
    {
        boolean newRun = true;

        // Loads the identifiers saved before a reboot; a fresh run replaces them just below.
        transactionID = Config.getInstance().getLastTransactionID();
        bundleID = Config.getInstance().getLastBundleID();
        packageID = Config.getInstance().getLastPackageID();

        // set up different settings for after reboot

        // if post reboot, we first need to wait for the one that
        // we were waiting for when rebooted
        if (pendingPkg == null)
        {
            transactionID = System.currentTimeMillis();
            bundleID = 0; // this is only used when pkg is in a bundle
            packageID = 0; // set when actually start the pkg
        }
        else if (!waitToFinish())
        {
            // Reached when the pending package did not finish, so nothing else in the queue runs.
            showErrorMessage(DMessages.getString("cancel_pressed"));
            setInstallFinished();
            return;
        }

        // The base check always passes; a subclass override returning false stops the whole queue
        // before anything installs.
        if (!performLicenseCheck()) {
            // todo we need to provide ui herr to prompt the user
            showErrorMessage(DMessages.getString("cancel_pressed"));
            setInstallFinished();
            return;
        }

        setCurrentBundle(null);
        setCurrentPackage(null);
        // queueIndex is a field so getRunList and getPending can report progress while this loop
        // runs.
        for (queueIndex = 0; queueIndex < queue.size(); queueIndex++)
        {
            Object el = queue.get(queueIndex);
            if (el instanceof DBundle)
            {
                DBundle bundle = (DBundle)el;
                setCurrentBundle(bundle);
                // log bundle too, with each bundle pkg logging too
                // this code executes once for each bundle
                // the first bundle after a reboot keeps its bundleID and bundleStart
                if (!newRun || bundleID == 0)
                {
                    // Example: after a reboot with bundleID 1234 restored and bundleStart 3, the
                    // first bundle keeps both and skips its begin message; on a fresh run bundleID
                    // is 0, so it gets a new ID and starts at 0. Every later bundle is reset.
                    bundleStart = 0;
                    bundleID = System.currentTimeMillis();
                }
                newRun = false;

                lmessage log = new lmessage(Config.getInstance().getHeaderObj());
                log.setValue("PackageName", bundle.getName());
                log.setValue("PackageType", "0");
                log.setValue("PackageAlias", bundle.getKey());
                log.setValue("sessionID", Config.getInstance().getSessionID());
                log.setValue("transactionID", Long.toString(transactionID));
                log.setValue("bundleID", Long.toString(bundleID));
                // Only logged when the bundle starts from its first package, so a resumed bundle
                // is not announced twice.
                if (bundleStart == 0)
                log.sendMsg("Beginning install of bundle: " + bundle.getName(), 100);

                for (bundleIndex = bundleStart; bundleIndex < bundle.getPkgList().size(); bundleIndex++)
                {
                    pkgBase pkg = (pkgBase)bundle.getPkgList().get(bundleIndex);
                    pkg.getLogObj().setValue("sessionID", Config.getInstance().getSessionID());
                    pkg.getLogObj().setValue("transactionID", Long.toString(transactionID));
                    pkg.getLogObj().setValue("bundleID", Long.toString(bundleID));
                    // An unselected bundle runs none of its packages, though the log values above
                    // are still set on each.
                    if (bundle.isSelected())
                    {
                        // A non-selectable bundle installs every package; a selectable one
                        // installs only the packages the user selected.
                        if (!bundle.isSelectable() || pkg.isSelected())
                        {
                            if (pkg.isInstalled())
                            {
                                // Already-installed packages are skipped and logged as
                                // one-time-only without counting as failures.
                                pkg.getLogObj().setValue("oneTimeOnly", "true");
                                pkg.getLogObj().sendMsg("Skipping " + pkg.pkgName() + " already installed", 1);
                            }
                            else
                            {
                                runPkg(pkg);
                                if (abort)
                                {
                                    log.sendMsg("Bundle " + bundle.getName() + " aborted by package " + pkg.pkgName(), -1);
                                    offender = pkg;
                                    break;
                                }
                                // A reboot stops the bundle at this package; its later packages
                                // run after the restart through bundleStart.
                                if (reboot) break;
                            }
                        }
                    }
                }

                // The bundle stamp is only written when every package got through without abort or
                // reboot.
                if (abort || reboot)
                {
                	setInstallFinished();
                    return;
                }

                // Stamp failure sets abort only for non-selectable bundles; it stops the queue.
                if (bundle.getStamp() != null) {
                    File file = new File(bundle.getStamp());
                    try {
                        file.createNewFile();
                        log.sendMsg("Bundle stamp file created", 103);
                    } catch (IOException e) {
                        log.sendMsg("Could not create bundle stamp file: " + file.getAbsolutePath(),
                                200);
                        // abort if bundle was not selectable
                        if (this.getCurrentBundle() != null)
                            abort = !this.getCurrentBundle().isSelectable();
                    }
                }
                // Falls through to setInstallFinished at the end of run.
                if (abort) break;
                log.sendMsg("Completed install of bundle: " + bundle.getName(), 0);
            } // bundle
            else
            {
                // single pkg
                setCurrentBundle(null);
                // A zero bundleID makes runPkg clear bundleID from this package's log.
                bundleID = 0;
                pkgBase pkg = (pkgBase)el;
                runPkg(pkg);
                if (abort || reboot)
                {
                    offender = pkg;
                    break;
                }
            }
        }
        setInstallFinished();
    }

    /**
     * Runs one package through all its stages and returns nothing; run learns the outcome from
     * abort and reboot and from the package's own state. Several early returns, such as an OS
     * mismatch, a license cancel or an interrupted wait, leave abort unchanged, so the queue goes
     * on.
     */
    public void runPkg(pkgBase pkg)
    {
        DString resultStatus = new DString();
        DBoolean canceled = new DBoolean(false);
        DBoolean enough = new DBoolean(true);

        // for progress monitoring
        setCurrentPackage(pkg);

        // log identifiers for this package
        packageID = System.currentTimeMillis();
        pkg.getLogObj().setValue("sessionID", Config.getInstance().getSessionID());
        pkg.getLogObj().setValue("transactionID", Long.toString(transactionID));
        if (bundleID == 0) {
            pkg.getLogObj().clearValue("bundleID");
        } else {
            pkg.getLogObj().setValue("bundleID", Long.toString(bundleID));
        }
        pkg.getLogObj().setValue("packageID", Long.toString(packageID));
        
    	scheduleName = pkg.getLogObj().getValue("scheduleName");

        if (!OSChecksOut(pkg)) {
            return;
        }

        // if not silent if busy, wait until freed up
        if (!pkg.getSilent())
        {
            // The base isOkToInteract always returns true, so this wait only happens with a
            // subclass override; 3600000 ms is one hour.
            while (!isOkToInteract())
            {
                // if not silent then wait until it is ok for gui,
                // checking again once an hour
                try
                {
                    Thread.sleep(3600000);
                }
                catch (InterruptedException e)
                {
                	return;
                }
            }
        }

        while (pkg.isLicenseOK() == false)
        {
            if (!getLicenseData(pkg))
            {
                showErrorMessage(DMessages.getString("cancel_pressed"));
                return;
            }
        }

        // A false result means the check itself failed rather than finding too little space; the
        // message box is only shown for a lone package the user did not cancel.
        if (!pkg.checkFreeSpace(enough, resultStatus, canceled)) {
            if (!canceled.getValue()) {
                if (isSinglePkgInstall()) {
                    showErrorMessage(DMessages.getString("error_free_space_check"));
                }
            }
            // Inside a non-selectable bundle every package is required, so a failure stops the
            // queue; in a selectable bundle or for a standalone package abort is left as it was.
            if (getCurrentBundle() != null)
                abort = !getCurrentBundle().isSelectable();
            return;
        }

        // Here the check ran but reported too little space, with resultStatus carrying the
        // details.
        if (!enough.getValue()) {
            setFreeSpaceCheckFailed(resultStatus.toString());
            pkg.sendMsg("Error: not enough free space on client : "
                    + resultStatus.toString(), -2);
            if (getCurrentBundle() != null)
                abort = !getCurrentBundle().isSelectable();
            return;
        }

        // lastly we come to actually running
        // this package, so log its install started
        pkg.logInstallStarted();


        if (pkg.preReqCheckingRequired())
        {
         	boolean result;
         	DBoolean bExitCode = new DBoolean();

        	try {
        		result = pkg.checkPreReqs(bExitCode,resultStatus,canceled);
        	} catch (Exception e) {
        		setPrereqCheckFailed(e.toString());
    			pkg.sendMsg("Error: exception in prerequisite check: " + e.toString(), -3);
    			if (this.getCurrentBundle() != null)
    			    abort = !this.getCurrentBundle().isSelectable();
            	return;
        	}

        	// Failure is tested before cancellation, so a cancel that also returns a false exit
        	// code is logged as a failure.
        	if (!result || !bExitCode.getValue()) {
                setPrereqCheckFailed(resultStatus.toString());
    			pkg.sendMsg("Error: checkPreReqs failed " + resultStatus, -3);
    			if (this.getCurrentBundle() != null)
    			    abort = !this.getCurrentBundle().isSelectable();
            	return;
        	} else if (canceled.getValue()) {
    			pkg.sendMsg("Error: checkPreReqs cancelled by user", -3);
    			if (this.getCurrentBundle() != null)
    			    abort = !this.getCurrentBundle().isSelectable();
            	return;
        	} else {
        		pkg.sendMsg("INFO: check prerequisites returned 0", 110);
    		}
        }
        
        if (pkg.isAutoReboot())
        {
            // The reboot prompt is only shown on the first attempt of a package that is not
            // mandated; an interrupted wait aborts the queue even in a selectable bundle.
            if (pkg.getDeferralNo() == 0 && !pkg.getMandate())
            {
                if (isOKToReboot() == false)
                {
                    pkg.sendMsg("Error: package requires reboot, not OK to reboot", -5);
                    abort = true;
                    return;
                }
            }
        }

        if (pkg.hasPreInstall())
        {
            DBoolean bExitCode = new DBoolean();

            try
            {
                pkg.runPreInstall(bExitCode, resultStatus, canceled);
            }
            catch (Exception e)
            {
                pkg.sendMsg("Exception in preInstall program: " + e.toString(), -11);
                showErrorMessage(DMessages.getString("exception_in_preinstall_program") + "\n" + e.toString(), true);
                // set abort here because pre-install for bundles not selectable is mandatory
                if (this.getCurrentBundle() != null)
                    abort = !this.getCurrentBundle().isSelectable();
                return;
            }

            // A failed pre-install only logs a warning and the install goes on; a cancel stops
            // this package.
            if (!bExitCode.getValue() && !canceled.getValue())
            {
                pkg.sendMsg("Warning: preInstall program failed " + resultStatus,
                        207);
            }
            else if (canceled.getValue())
            {
                pkg.sendMsg("Warning: preInstall program cancelled by user",
                        208);
                // set abort here because pre-install for bundles not selectable is mandatory
                if (this.getCurrentBundle() != null)
                    abort = !this.getCurrentBundle().isSelectable();
                return;
            }
            else
            {
                pkg.sendMsg("Info: pre-install returned 0", 111);
            }
        }

        // When the handler will not write the stamp itself, an existing stamp is deleted first, so
        // any stamp present after the install was not already there before it.
        File file = pkg.getStampFile() == null ? null : new File(pkg.getStampFile());
        if (!pkg.isAutoWriteStampFile() && file != null && file.exists())
        {
            file.delete();
        }
        int returnCode;
        try
        {
            if (pkg.isAutoReboot())
            {
                // The reboot flag is set and the stamp written before the installer starts, since
                // the machine may restart during doInstall and the later steps of this method
                // would then not run.
                reboot = true;
                prepareForReboot(true);
                pkg.sendMsg("Starting install, reboot expected", 104);
                writeStampFile(pkg);
            }

            // doInstall clears this flag when the install must not go on
            pkg.setOkToProceed(true);
            returnCode = pkg.doInstall();
            if(!pkg.isOkToProceed())
            {
                // the install was cancelled, so further packages are not
                // installed if the bundle is not selectable
                if (this.getCurrentBundle() != null)
                    abort = !this.getCurrentBundle().isSelectable();
                // Called for every stopped install, whether or not prepareForReboot ran for this
                // package.
                standDownFromReboot();
                return;
            }
            // if max timeout occured when downloading an exe
            else if (returnCode == -455)
            {
                // Neither case sets abort, so the queue goes on with the next item.
                if (pkgBase.getShowGUI())
                {
                    pkg.sendMsg("Installer download cancelled by user", -16);
                    return;
                }
                else
                {
                    pkg.sendMsg("Package download cancelled for insufficient bandwidth", -28);
                    return;
                }
            }
            // A code of 91 logs no installer result; any other nonzero code is only logged and
            // does not stop the package.
            if (returnCode != 91)
            {
                if (returnCode != 0)
                    pkg.sendMsg("installer execution returned: " + returnCode, 210);
                else
                    pkg.sendMsg("installer execution returned 0", 109);
            }

            if (reboot)
            {
                // With a GUI the method returns and run stops on the reboot flag; without one the
                // agent waits an hour for the reboot, reports that it did not come, waits two more
                // minutes and exits with status 1.
                if (!pkgBase.getShowGUI()) {
                    // the expected reboot did not happen, report it and exit
                    Thread.sleep(3600000);
                    pkg.sendMsg("expected reboot, nothing happened after 1 hour, agent will exit", 211);
                    Thread.sleep(120000);
                    System.exit(1);
                } 
                return;
            }
        }
        catch (Exception e)
        {
            // An exception from the installer ends this package without setting abort, but a
            // reboot flag already set above stays set and stops run.
            showErrorMessage(DMessages.getString("exception_in_install_program"));
            pkg.sendMsg("Exception in install program: " + e.toString(), -12);
            return;
        }

        // return code 91 skips the post install and the installed check
        if (returnCode != 91)
        {
            // Auto-reboot packages returned above, so this post-install only runs for packages
            // without an expected reboot; theirs runs in waitToFinishPkg after the restart.
            if (pkg.hasPostInstall())
            {
                DBoolean bExitCode = new DBoolean();

                try
                {
                    if (!pkg.runPostInstall(bExitCode, resultStatus, canceled) || !bExitCode.getValue())
                    {
                        pkg.sendMsg("Warning: postInstall program failed " + resultStatus,
                                -6);
                        // set abort here because not selectable post-install is mandatory
                        if (this.getCurrentBundle() != null)
                            abort = !this.getCurrentBundle().isSelectable();
                        showErrorMessage(DMessages.getString("had_nonzero_rc_postinstall") + "\n" + resultStatus, true);
                        return;
                    }
                    else if (canceled.getValue())
                    {
                        pkg.sendMsg("Warning: postInstall program cancelled by user",
                                -7);
                        // set abort here because not selectable post-install is mandatory
                        if (this.getCurrentBundle() != null)
                            abort = !this.getCurrentBundle().isSelectable();
                        return;
                    }
                    else
                    {
                        pkg.sendMsg("Info: post-install returned 0", 112);
                    }
                }
                catch (Exception e)
                {
                    pkg.sendMsg("Exception in postInstall: " + e.toString(), -6);
                    showErrorMessage(DMessages.getString("exception_in_postinstall_program"));
                    // set abort here because not selectable post-install is mandatory
                    if (this.getCurrentBundle() != null)
                        abort = !this.getCurrentBundle().isSelectable();
                    return;
                }
            }

            // Either the handler writes the stamp itself, or it asks InstalledApps whether the
            // install can be seen; a package that needs a forced reboot skips the check and goes
            // straight to the reboot prompt below.
            if (pkg.isAutoWriteStampFile())
            {
                writeStampFile(pkg);
            }
            else
            {
                if (!pkg.needsForcedReboot()) {
                    InstalledApps installedApps = Config.getInstance().getInstalledApps();
                    installedApps.getApps();
                    if (!pkg.needsForcedReboot() && installedApps.isAppInstalled(pkg)) {
                        pkg.setInstalled(true);
                        pkg.sendMsg("Stamp file/registry key found after installation.",
                                106);
                        pkg.sendMsg("Install Finished", 0);
                    } else {
                        pkg.sendMsg("Error: Stamp file/winRegKey check failed after installation.",
                                -21);
                        // set abort here because checking for stamp file is the last opportunity to have a failure
                        if (this.getCurrentBundle() != null)
                            abort = !this.getCurrentBundle().isSelectable();
                    }
                }
            }
        }

        // Declining the forced reboot aborts the queue in any bundle; accepting saves state,
        // starts the reboot and exits the agent with status 1.
        if (pkg.needsForcedReboot()) {
            boolean userAccepted = showRebootMessage();
            if (userAccepted) {
                pkg.sendMsg("package needs reboot, rebooting", 107);
                prepareForReboot(true);
                Env.startReboot();
                System.exit(1);
            }
            else
            {
                abort = true;
                return;
            }
        }
    }

    /**
     * A null, empty or literal null (any case) stamp path counts as no stamp file and marks the
     * package installed anyway. createNewFile returns false without throwing when the file exists,
     * so an existing stamp also counts as success; only an IOException marks the package not
     * installed.
     */
    private void writeStampFile(pkgBase pkg) {
        if (pkg.getStampFile() != null &&
        	!pkg.getStampFile().equalsIgnoreCase("null") && 
        	pkg.getStampFile().length() > 0) {

        	try {
	            File stampFile = new File(pkg.getStampFile());
	            stampFile.createNewFile();
	            pkg.setInstalled(true);
	            pkg.sendMsg("Stampfile automatically created: " + pkg.getStampFile(),
	                    105);
	            pkg.sendMsg("Install Finished", 0);
	        } catch (IOException e) {
	            pkg.sendMsg("Error: could not create stamp file: " + pkg.getStampFile() + " " + e.getMessage(), -22);
	            pkg.setInstalled(false);
	            // set abort here because creating stamp file is the last opportunity to have a failure
	            if (this.getCurrentBundle() != null)
	                abort = !this.getCurrentBundle().isSelectable();
	        }
        } else {
        	pkg.setInstalled(true);
        }
    }

    /**
     * Returns at once when the dialog's time has already passed; otherwise sleeps the difference,
     * e.g. 600000 ms (ten minutes) when waitUntil is that far ahead.
     */
    protected boolean isOKToReboot()
    {
        // display reboot message, then wait until the time it returns.
        // true -> the wait is over or there is nothing to wait for
        // false -> interrupted while waiting
        RebootDialog dlg = new RebootDialog(true,false);
        dlg.setVisible(true);
        long waitUntil = dlg.getWaitUntil();

        if (waitUntil <= System.currentTimeMillis())
        {
            // this is in the case where user has agreed to ignore
            // or there is no grace period supplied
            return true;
        }
        try
        {
            Thread.sleep(waitUntil - System.currentTimeMillis());
            return true;
        }
        catch (InterruptedException e)
        {
            return false;
        }
    }

    /**
     * Default hook that lets every package interact at once; an override returning false makes
     * runPkg poll hourly.
     */
    protected boolean isOkToInteract()
    {
        return true;
    }

    protected boolean performLicenseCheck()
    {
        return true;
    }

    // called before an install that may reboot the machine
    protected abstract void prepareForReboot(boolean saveState);

    /**
     * Called by runPkg after doInstall clears the okToProceed flag.
     */
    protected abstract void standDownFromReboot();

    /**
     * A null bundle marks a standalone package; runPkg reads it to choose whether a failure sets
     * abort.
     */
    protected void setCurrentBundle(DBundle bundle)
    {
        this.currentBundle = bundle;
    }

    protected DBundle getCurrentBundle()
    {
        return currentBundle;
    }
}
