package com.ibm.webd.client.agent;

import com.ibm.webd.client.common.Config;
import com.ibm.webd.client.common.baseInstallHandler;
import com.ibm.webd.client.common.pkg.pkgBase;

import java.util.Collection;
import java.util.List;

/**
 * Runs the agent's scheduled installs, with no user to ask: messages go to the error log,
 * packages that need a licence key are refused, and what is left of the run is kept in the
 * configuration when the machine is rebooted (the next start continues it).
 */
public class AgentInstallHandler extends baseInstallHandler {

    private ScheduleTask scheduleTask;

    public AgentInstallHandler(List elements) {
        super(elements);
    }

    public AgentInstallHandler(List elements, String pendingPkg, boolean wait) {
        super(elements, pendingPkg, wait);
    }

    public void setScheduleTask(ScheduleTask task) {
        scheduleTask = task;
        scheduleName = task.getSchedule().getName();
    }

    protected boolean OSChecksOut(pkgBase pkg) {
        if (pkg.isCompatibleOS()) return true;
        showErrorMessage("ERROR : " + pkg.pkgName() + " is not for this operating system", true);
        return false;
    }

    protected void setCurrentPackage(pkgBase pkg) {
        if (pkg != null && Config.getInstance().isDebug())
            errfile.write("DEBUG : installing " + pkg.pkgName());
    }

    /** There is no one to wait for a package to finish after a reboot. */
    protected boolean showWaiting(pkgBase pkg) {
        return false;
    }

    protected void showErrorMessage(String msg, boolean showLog) {
        errfile.write(msg);
    }

    protected boolean showRebootMessage() {
        return true;
    }

    /** Waits until no other install or self-update runs. */
    public void setInstallStarted() {
        while (!agent.getSync()) {
            try {
                Thread.sleep(10000);
            } catch (InterruptedException e) {
                return;
            }
        }
        inProgress = true;
    }

    protected void setInstallFinished() {
        inProgress = false;
        agent.releaseSync();
        if (scheduleTask != null && !abort)
            scheduleTask.remove();
    }

    protected boolean getLicenseData(Collection pkgs) {
        return false;
    }

    protected boolean getLicenseData(pkgBase pkg) {
        return false;
    }

    protected void prepareForReboot(boolean saveState) {
        Config conf = Config.getInstance();
        conf.setLastIDs(transactionID, bundleID, packageID);
        conf.setLastScheduleName(scheduleName);
        conf.setPendingPkg(getPending());
        conf.setWait(saveState);
        conf.setInstList(getRunList().split(";"));
    }

    protected void standDownFromReboot() {
        Config conf = Config.getInstance();
        conf.setInstList(null);
        conf.setPendingPkg(null);
        conf.setWait(false);
    }
}
