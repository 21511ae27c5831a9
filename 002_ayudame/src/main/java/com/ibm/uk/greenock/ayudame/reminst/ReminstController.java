/*
 * Locates the folder that holds the target installer files, checks that those files are present,
 * and drives install and uninstall runs. The constructor resolves a context path once and records
 * whether its lib folder exists. getLibFolder, isWindowsOk and isLinuxOk build file URIs from that
 * path. Each run fills a RemoteInstallBean, either from the settings dialog or from getDefault
 * plus the given credentials. It then creates a ProgressMonitor sized by platform and mode,
 * attaches a progress dialog to it, starts a DeploymentThread and shows the dialog. Some runs then
 * start SessionModel's connect action on a separate thread.
 */
package com.ibm.uk.greenock.ayudame.reminst;

import com.ibm.tivoli.remoteaccess.BaseProtocol;
import com.ibm.uk.greenock.ayudame.app.Messages;
import com.ibm.uk.greenock.ayudame.app.SessionModel;
import com.ibm.uk.greenock.ayudame.controlui.MainViewFrame;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

/**
 * @file ReminstController.java
 *
 * Primary main controller class with methods for launching install process, uninstall process
 * and choosing instances.
 *
 *
 */
public class ReminstController {

    private static final Logger logger = Logger.getLogger(ReminstController.class.getName());

    /**
     * Stage totals become the ProgressMonitor's denominator; with 16 Windows install stages,
     * reaching stage 8 gives a percentage of "50".
     */
    public static final int WINDOWS_INSTALL_STAGES = 16;
    public static final int LINUX_INSTALL_STAGES = 19;

    /**
     * Uninstall totals are chosen the same way; any platform value other than Windows uses the
     * Linux count.
     */
    public static final int WINDOWS_UNINSTALL_STAGES = 8;
    public static final int LINUX_UNINSTALL_STAGES = 10;

    /**
     * Holds the last candidate path the constructor tried, even when every lookup failed, and
     * every lib folder path is built from it.
     */
    private String contextPath;
    /**
     * True only if the lib folder under contextPath existed when the constructor ran; it is not
     * rechecked later.
     */
    private boolean contextPathOk;
    private MainViewFrame controllerView;

    private static final String WINDOWS_FILE = "trc_target_setup.exe";

    /**
     * Built on the first Linux lookup from the session build string and then reused by every
     * instance, since the field is static.
     */
    private static String LINUX_FILE = null;

    static String copyright() { return "\n\nCopyright Example Vendor 2007,2009.\n\n"; }

    /**
     * Tries three candidate context paths in turn and stops at the first whose lib subfolder
     * exists. Method 1 uses this class's code source location as it is, which suits a classes
     * directory. Method 2 drops the last path segment, so a location ending in a jar name becomes
     * its containing folder. Method 3 repeats that with the location of BaseProtocol.
     */
    public ReminstController(MainViewFrame controllerView) {
        this.controllerView = controllerView;
        File tempFile = null;

        // Method 1: Try to get the "lib" path
        contextPath = ReminstController.class.getProtectionDomain().getCodeSource().getLocation().toExternalForm();
        try{
            // new URI rejects malformed text, and new File(URI) rejects URIs that are not absolute
            // hierarchical file URIs; either failure leaves tempFile null, so the exists check
            // below fails.
            tempFile = new File(new URI(getLibFolder(contextPath)));
        } catch(URISyntaxException | IllegalArgumentException use){
            // don't do anything
        }
        if(tempFile != null && tempFile.exists()){
            logger.info("[Reminst] Found context using lookup method 1");
        }else{
            logger.warning("[Reminst] Context lookup method 1 failed with path [" +
                    ((tempFile != null ? tempFile.getAbsolutePath() : "null") + "]"));

            // Method 2: Strip the last path segment and try to get to "lib" from there
            contextPath = contextPath.substring(0, contextPath.lastIndexOf('/'));
            try{
                tempFile = new File(new URI(getLibFolder(contextPath)));
            } catch(URISyntaxException | IllegalArgumentException use){
                // don't do anything
            }
            if(tempFile != null && tempFile.exists()){
                logger.info("[Reminst] Found context using lookup method 2");
            }else{
                logger.warning("[Reminst] Context lookup method 2 failed with path [" +
                        ((tempFile != null ? tempFile.getAbsolutePath() : "null") + "]"));

                // Method 3: Use the parent path of BaseProtocol.class
                try{
                    // The broad catch also covers a missing code source or a location with no
                    // slash; in that case tempFile keeps the method 2 file, which has already
                    // failed.
                    contextPath = BaseProtocol.class.getProtectionDomain().getCodeSource().getLocation().toExternalForm();
                    contextPath = contextPath.substring(0, contextPath.lastIndexOf('/'));
                    tempFile = new File(new URI(getLibFolder(contextPath)));
                }catch(Exception e){
                    //don't do anything
                }
                if(tempFile != null && tempFile.exists()){
                    logger.info("[Reminst] Found context using lookup method 3");
                }else{
                    logger.warning("[Reminst] Context lookup method 3 failed with path [" +
                            ((tempFile != null ? tempFile.getAbsolutePath() : "null") + "]"));
                }
            }
        }

        // Checks whichever candidate was built last, so a failed method 3 leaves contextPathOk
        // false and reminst disabled.
        contextPathOk = (tempFile != null && tempFile.exists());
        if(contextPathOk)
            logger.info("[Reminst] Classes context path has been set to [" + contextPath + "]");
        else
            logger.info("[Reminst] All context path lookup methods failed. Reminst will be disabled.");
    }

    /**
     * Starts a new installation process by giving the end-user a dialog which is
     * pre-loaded with the default remote install bean
     * (cf. RemoteInstallBean.getDefault( INT))
     *
     */
    public void startNewInstall() {
        // Refuses to start when the lib folder was not found, or when neither the Windows
        // installer nor the Linux package with its configuration file is present; it does not
        // check the platform the user picks later.
        if ( !isContextPathOK() || !(isWindowsOk() || isLinuxOk())) {
            JOptionPane.showMessageDialog(controllerView,
                    Messages.getString("RemoteInstall.ReminstDisabled"), //$NON-NLS-1$
                    Messages.getString("RemoteInstall.ReminstDisabledTitle"), //$NON-NLS-1$
                    JOptionPane.ERROR_MESSAGE);
            return;
        }

        /* this dialog is always going to be an install dialog */
        RemoteInstallSettingsDialog dialog = new RemoteInstallSettingsDialog( controllerView, 0, this);
        dialog.setVisible( true);
        // The button value is read once setVisible returns; 2 ends the method before any bean,
        // monitor or thread is created.
        if ( 2 == dialog.getButtonHit()) {
            return;
        }
        //i.e. not cancelled!
        RemoteInstallBean it = dialog.getRemoteInstallBean();

        // The mode is set on the bean because DeploymentThread receives the bean and the progress
        // dialog receives it.getMode() from here.
        it.setMode(RemoteInstallBean.MODE_INSTALL);
        boolean autoConn = dialog.isAutoConnectSelected();

        ProgressMonitor stagesMonitor=null;
        if ( it.getTargetPlatform() == RemoteInstallBean.TARGET_PLATFORM_WINDOWS) {
            stagesMonitor = new ProgressMonitor( WINDOWS_INSTALL_STAGES);
        }
        else {
            stagesMonitor = new ProgressMonitor( LINUX_INSTALL_STAGES);
        }

        DeploymentThread dt = new DeploymentThread( this, it, stagesMonitor);
        RemoteInstallProgressDialog d = new RemoteInstallProgressDialog( controllerView, it.getMode(), it.getTargetPlatform(), it.getTarget());
        // Attaching the dialog before the thread starts means the stage, error and finish calls
        // that DeploymentThread makes through the monitor reach the dialog from the first one;
        // attaching it later could drop early updates.
        stagesMonitor.setProgressMonitor(d);
        dt.start();
        // The dialog is shown after the thread starts, so deployment runs while it is visible; the
        // code below runs only once setVisible returns.
        d.setVisible(true);

        // Connects only if the user asked for it and the run recorded no error message; host and
        // port come from the bean, so the port is the connect-back listening port.
        if((autoConn) && (stagesMonitor.getErrorMessage() == null)){
            SessionModel.INSTANCE.setHostIP(it.getTarget());
            SessionModel.INSTANCE.setHostPort(String.valueOf(it.getListeningPort()));

            // The connect action runs on its own named thread, not on the calling thread.
            Thread t = new Thread(){
                public void run(){
                    SessionModel.INSTANCE.connectedButtonAction();
                }
            };
            t.setName("ConnectButtonActionThread");
            t.start();
        }
    }

    /**
     * Runs an install without the settings dialog, using the platform defaults plus the given
     * target and credentials. It checks neither the context path nor the installer files. Once the
     * progress dialog returns it starts the connect action whatever the error message, and it does
     * not set the session host or port. password must not be null, because toCharArray is called
     * on it.
     */
    public void doAutomaticInstall( int targetPlatform, String target, String username, String password) {
        RemoteInstallBean it = RemoteInstallBean.getDefault( targetPlatform);
        it.setTarget( target);
        it.setUser( username);
        it.setPassword( password.toCharArray());
        it.setMode(RemoteInstallBean.MODE_INSTALL);

        ProgressMonitor stagesMonitor;
        if ( it.getTargetPlatform() == RemoteInstallBean.TARGET_PLATFORM_WINDOWS) {
            stagesMonitor = new ProgressMonitor( WINDOWS_INSTALL_STAGES);
        }
        else {
            stagesMonitor = new ProgressMonitor( LINUX_INSTALL_STAGES);
        }
        DeploymentThread dt = new DeploymentThread( this, it, stagesMonitor);

        RemoteInstallProgressDialog d = new RemoteInstallProgressDialog( controllerView, it.getMode(), it.getTargetPlatform(), it.getTarget());
        stagesMonitor.setProgressMonitor(d);
        dt.start();
        d.setVisible(true);

        Thread t = new Thread(){
            public void run(){
                SessionModel.INSTANCE.connectedButtonAction();
            }
        };
        t.setName("ConnectButtonActionThread");
        t.start();
    }

    /**
     * Starts a new uninstallation process by giving the end-user a dialog
     * for the uninstall settings
     *
     */
    public void startUninstall() {
        /* this dialog is always going to be an uninstall dialog */
        RemoteInstallSettingsDialog dialog = new RemoteInstallSettingsDialog( controllerView, 1, this);
        // Uninstall checks neither the context path nor the installer files before showing the
        // settings dialog.
        dialog.setVisible( true);
        if ( 2 == dialog.getButtonHit()) {
            return;
        }
        //i.e. not cancelled!
        RemoteInstallBean it = dialog.getRemoteInstallBean();

        it.setMode(RemoteInstallBean.MODE_UNINSTALL);

        ProgressMonitor stagesMonitor=null;
        if ( it.getTargetPlatform() == RemoteInstallBean.TARGET_PLATFORM_WINDOWS) {
            stagesMonitor = new ProgressMonitor( WINDOWS_UNINSTALL_STAGES);
        }
        else {
            stagesMonitor = new ProgressMonitor( LINUX_UNINSTALL_STAGES);
        }

        DeploymentThread dt = new DeploymentThread( this, it, stagesMonitor);
        RemoteInstallProgressDialog d = new RemoteInstallProgressDialog( controllerView, it.getMode(), it.getTargetPlatform(), it.getTarget());
        stagesMonitor.setProgressMonitor(d);
        dt.start();
        d.setVisible(true);
    }

    /**
     * Follows the same flow as doAutomaticInstall, with uninstall stage counts and mode, and
     * likewise starts the connect action once the progress dialog returns.
     */
    public void doAutomaticUninstall( int targetPlatform, String target, String username, String password) {
        RemoteInstallBean it = RemoteInstallBean.getDefault( targetPlatform);
        it.setTarget( target);
        it.setUser( username);
        it.setPassword( password.toCharArray());
        it.setMode(RemoteInstallBean.MODE_UNINSTALL);

        ProgressMonitor stagesMonitor;
        if ( it.getTargetPlatform() == RemoteInstallBean.TARGET_PLATFORM_WINDOWS) {
            stagesMonitor = new ProgressMonitor( WINDOWS_UNINSTALL_STAGES);
        }
        else {
            stagesMonitor = new ProgressMonitor( LINUX_UNINSTALL_STAGES);
        }
        DeploymentThread dt = new DeploymentThread( this, it, stagesMonitor);

        RemoteInstallProgressDialog d = new RemoteInstallProgressDialog( controllerView, it.getMode(), it.getTargetPlatform(), it.getTarget());
        stagesMonitor.setProgressMonitor(d);
        dt.start();
        d.setVisible(true);
        Thread t = new Thread(){
            public void run(){
                SessionModel.INSTANCE.connectedButtonAction();
            }
        };
        t.setName("ConnectButtonActionThread");
        t.start();
    }

    /**
     * Windows maps to the fixed setup file name; any other platform value gets the Linux package
     * name.
     */
    public String getInstallationFileName( int targetPlatform) {
        if ( targetPlatform == RemoteInstallBean.TARGET_PLATFORM_WINDOWS) {
            return WINDOWS_FILE;
        }
        else {
            if(LINUX_FILE==null){
                // Drops the last dot-separated segment of the build string, so a build of the form
                // A.B.C puts A.B into the package name. A build with no dot makes substring throw
                // StringIndexOutOfBoundsException.
                String versionBuild = SessionModel.INSTANCE.getBuild();
                String version = versionBuild.substring(0, versionBuild.lastIndexOf('.'));
                LINUX_FILE = "ibm-trc-target-" + version + ".i386.rpm";
            }
            return LINUX_FILE;
        }
    }

    protected boolean isContextPathOK() {
        return contextPathOk;
    }

    public String getLibFolder() {
        return getLibFolder(contextPath);
    }

    /**
     * Adds a separating slash only when the context lacks a trailing slash or backslash, so
     * file:/app/classes and file:/app/classes/ both give file:/app/classes/lib/.
     */
    private String getLibFolder(String context) {
        String libFolder;
        if (!context.endsWith("/") && !context.endsWith("\\")) {
            libFolder = context + "/lib/";
        } else {
            libFolder = context + "lib/";
        }
        return libFolder;
    }

    /**
     * A single instance is chosen as index 0 without showing a dialog; any other count, including
     * an empty list, opens the chooser and returns its selected indexes as they come.
     */
    public int[] chooseInstances(List instances){
        int[] ret = null;

        if(instances.size()==1){
            ret = new int[] { 0 };
        }else{
            UninstallInstanceDialog chooser = new UninstallInstanceDialog(controllerView, instances);
            chooser.setVisible(true);
            ret = chooser.getSelectedInstanceIndexes();
        }

        return ret;
    }

    /**
     * Returns false when the lib folder text plus the file name is not a valid file URI or the
     * file does not exist; unlike isLinuxOk, it does not check readability.
     */
    public boolean isWindowsOk() {
        boolean ret = true;
        File exe = null;
        try {
            exe = new File(new URI(getLibFolder() + getInstallationFileName(RemoteInstallBean.TARGET_PLATFORM_WINDOWS)));
        } catch (URISyntaxException | IllegalArgumentException e) {
            exe = null;
        }

        if (exe == null || !exe.exists()) {
            ret = false;
        }
        return ret;
    }

    /**
     * The package and ibmtrct.conf must both exist and be readable in the lib folder; looking up
     * the package name reads the session build the first time, because getInstallationFileName
     * caches it.
     */
    public boolean isLinuxOk() {
        boolean ret = true;
        File rpm = null;
        File conf = null;
        try {
            rpm = new File(new URI(getLibFolder() + getInstallationFileName(RemoteInstallBean.TARGET_PLATFORM_LINUX)));
            conf = new File(new URI(getLibFolder() + "ibmtrct.conf"));
        } catch (URISyntaxException | IllegalArgumentException e) {
            rpm = null;
            conf = null;
        }

        if (rpm == null || !rpm.exists() || !rpm.canRead() || conf == null || !conf.exists() || !conf.canRead()) {
            ret = false;
        }

        return ret;
    }
}
