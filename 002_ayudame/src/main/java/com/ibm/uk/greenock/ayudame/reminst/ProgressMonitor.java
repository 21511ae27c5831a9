package com.ibm.uk.greenock.ayudame.reminst;

/**
 * @file ProgressMonitor.java
 * 
 * Implements a very simplistic progress monitor for progress dialogs, which tracks the
 * current stage and reports it as a percentage. If a progress dialog has been passed
 * to the progress monitor, then the monitor is responsible for updating it with the new stage.
 * 
 * In addition, it can be used to increase stage numbers, and also for waiting (i.e. using
 * waitFor( ) ) for completion notification.
 * 
 *
 */
public class ProgressMonitor {
    /**
     * Stage updates and completion use separate locks, so a stage change never waits on a thread
     * blocked in waitFor.
     */
    private Object stagesMutex;
    private Object progressMonitor;

    private boolean finished;
    private int stage;
    private int totalStages;

    private String errorMessage;

    private RemoteInstallProgressDialog progressDialog;

    static String copyright() { return "\n\nCopyright Example Vendor 2007,2009.\n\n"; }

    public ProgressMonitor( int totalStages) {
        stagesMutex = new Object();
        progressMonitor = new Object();

        finished = false;
        this.totalStages = totalStages;
    }
    public void setProgressMonitor( RemoteInstallProgressDialog progressDialog) {
        this.progressDialog = progressDialog;
    }
    public void setStage( int newStage) {
        synchronized(stagesMutex) {
            stage = newStage;
            if ( null != progressDialog) {
                // The dialog is updated while the lock is held, so updates reach it in the same
                // order as the stage values.
                progressDialog.setStage(stage);
            }
        }
    }
    public void incStage() {
        synchronized(stagesMutex){
            stage = stage + 1;
            if ( null != progressDialog) {
                progressDialog.setStage(stage);
            }

        }
    }
    public int getStage() {
        int ret;

        synchronized(stagesMutex) {
            ret = stage;
        }

        return ret;
    }

    public int getTotalStages() {
        return totalStages;
    }
    public String getPercentage() {
        String percentage;

        synchronized( stagesMutex) {
            // Uses truncation, not rounding: stage 3 of 16 gives 18.75, shown as "18". A zero
            // total makes the float division give Infinity or NaN, and the int cast turns those
            // into a huge number or "0".
            percentage = String.valueOf((int)(((float)stage/(float)totalStages)*(float)100.00));
        }

        return percentage;
    }
    public void setFinished() {
        synchronized( progressMonitor) {
            finished = true;
            if ( null != progressDialog) {
                progressDialog.setFinished();
            }
            progressMonitor.notifyAll();
        }
    }
    public boolean isFinished() {
        boolean ret;

        synchronized( progressMonitor) {
            ret = finished;
        }
        return ret;
    }
    public void waitFor() throws InterruptedException {
        synchronized( progressMonitor) {
            // A finish that happened before this call returns at once instead of waiting for a
            // notify that has already passed.
            if ( finished) {
                return;
            }
            // Waits only once, so a spurious wakeup can return before finished is set.
            progressMonitor.wait();
        }
    }
    public void setErrorMessage( String emsg) {
        // Not synchronized, so another thread may not see the latest message.
        errorMessage = emsg;
        if ( null != progressDialog) {
            progressDialog.setErrorMessage(errorMessage);
        }
    }
    public String getErrorMessage() {
        return errorMessage;
    }
}
