package com.ibm.webd.client.agent;

import com.ibm.util.Env;
import com.ibm.webd.client.applet.DeferralComboBox;
import com.ibm.webd.client.applet.DeferralDialog;
import com.ibm.webd.client.applet.DeferralTableModel;
import com.ibm.webd.client.common.Config;
import com.ibm.webd.client.common.DBundle;
import com.ibm.webd.client.common.InstalledApps;
import com.ibm.webd.client.common.PkgXML;
import com.ibm.webd.client.common.Request;
import com.ibm.webd.client.common.log.logHeader;
import com.ibm.webd.client.common.pkg.esdPackage;
import com.ibm.webd.client.common.pkg.pkgBase;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.swing.DefaultCellEditor;

/**
 * Wraps one Schedule. The constructor fetches its package or bundle from the server, and a Timer
 * installs it once the schedule's delay has passed.
 */
public class ScheduleTask {
    public static final String copyright = "(c) Copyright IBM Corporation 2004";
    ScheduleQueue parent = null;
    Schedule schedule = null;
    pkgBase pkg = null;
    DBundle bundle = null;
    boolean isBundle = false;
    Timer timer = null;
    Config conf = null;
    InstalledApps apps = null;
    long bundleID;
    long transactionID;
    public ScheduleTask() {
	conf = Config.getInstance();
	apps = conf.getInstalledApps();
    }

    /**
     * The fetch happens here. A query error leaves pkg or bundle null, and isInstalled then
     * reports true.
     */
    public ScheduleTask(ScheduleQueue parent, Schedule s) {
	this();
	this.parent = parent;
	this.schedule = s;
	this.isBundle = schedule.getIsBundle();
	if ( isBundle ) 
	    retriveBundle();
	else
	    retrivePackage();
    }
    public Integer getKey() {
	return new Integer(schedule.getId());
    }
    /*
     * set a timer task to install my pkg or bundle at appropriate time
     */
    public void setTimer(){
	timer = new Timer();
	// Each task owns its own Timer. cancel() stops a run that has not yet started.
	timer.schedule(new installTask(this, this), schedule.getDelay() ); 
    }
    public boolean isInstalled() {
	// If nothing was fetched, the task counts as already installed.
	if ( pkg == null  && bundle == null ) 
	    return true;
	return isBundle ? bundle.isInstalled() : pkg.isInstalled();
    }
    public Schedule getSchedule() { return schedule; }
    
    public final void cancel() { 
	if ( timer != null )
	    timer.cancel();
    }
    /**
     * This overloads Object.equals rather than overriding it, so hash-based collections never call
     * it. A match needs the same id, the same kind (bundle or package) and the same package key.
     */
    public boolean equals(Schedule otherS) {
	if ( schedule.getId() == otherS.getId() ) {
	    if ( schedule.getIsBundle() && otherS.getIsBundle() &&
		 schedule.getPkgKey().equals(otherS.getPkgKey()) )
		return true;
	    if ( (!schedule.getIsBundle()) && (!otherS.getIsBundle()) &&
		 schedule.getPkgKey().equals(otherS.getPkgKey()) )
		return true;
	}
	return false;
    }
    public boolean supportOS() {
	return isBundle ? bundle.isCompatibleOS() : pkg.isCompatibleOS();
    }

    /*
     * cancel my timer and remove myself from the schedule queue
     */
    protected void remove() {
	cancel();
	parent.remove(this);
    }

    private final void retrivePackage() {
	Request rq = new Request();
	ArrayList xml_pkg = rq.getPackage(schedule.getPkgKey());
	String result = rq.toString(xml_pkg);
	// The server reports failure as a reply starting with "<error>". The package is then left
	// null.
	if ( result.startsWith("<error>")) {
	    errfile.write("ERROR : schedule-install error\n" + result);
	    return;
	}
	// Only the first package in the reply is used.
	List pkgList = PkgXML.createObjList(result);
	if ( pkgList != null && pkgList.size() > 0 ) {
	    pkg = (pkgBase) pkgList.get(0);
	    //scheduled package install shows no GUI
	    pkg.notShowGUI();
	    //and shows schedule name in the log-view
	    pkg.getLogObj().setValue("scheduleName", schedule.getName());
	}
    }
    /*
     * retrive bundle and packages in the bundle
     */
    private final void retriveBundle() {
	Request rq = new Request();
	// Two queries are made: first the bundle, then its packages. Each package is marked selected
	// and added to the bundle's package list.
	ArrayList xml_bundle = rq.sendBundleQuery("bundleKey=" + schedule.getPkgKey());
	String result = rq.toString(xml_bundle);
	if ( result.startsWith("<error>")) {
	    log("ERROR : " + "Bundle Query error\n" + result);
	    return;
	}
	List bundleList = PkgXML.createObjList(result);
	if ( bundleList != null && bundleList.size() > 0 ) {
	    bundle = (DBundle) bundleList.get(0);
	    bundle.setSelected(true);
	} else {
	    // With no bundle in the reply, stop before the package query.
	    bundle = null;
	    return;
	}
	xml_bundle = rq.sendBundlePkgQuery("bundleKey=" + schedule.getPkgKey());
	result = rq.toString(xml_bundle);
	if ( result.startsWith("<error>")) {
	    errfile.write("ERROR : schedule-install error\n" + result);
	    return;
	}
	Vector bunPkg = bundle.getPkgList();
	List pkgList = PkgXML.createObjList(result);
	if ( pkgList != null ) {
	    for ( int i = 0; i < pkgList.size(); ++i ) {
		pkgBase pkg = (pkgBase) pkgList.get(i);
		//scheduled package install shows no GUI
		pkg.notShowGUI();
		//and shows schedule name in the log-view
		pkg.getLogObj().setValue("scheduleName", schedule.getName());
		pkg.setSelected(true);
		bunPkg.add(pkg);
	    }
	}
    }
    /* log error messages 
     * scheduled task does not pop up an error dialog
     * but writes error messages to the error file.
     */
    public void log(String msg) {
	errfile.write(msg);
    }
    public void debug(String msg) {
	if ( conf.isDebug() )
	    errfile.write(msg);
    }

    public boolean isBundle() {
	return isBundle;
    }

    public pkgBase getPkg() {
	return pkg;
    }
    
    /*
     * inner class implements an installation task
     */
    static class installTask extends TimerTask {
	AgentInstallHandler handler;
	pkgBase pb;
	private final ScheduleTask owner;
	public installTask(ScheduleTask ot, ScheduleTask task) {
	    owner = ot;
	    handler = null;
	    pb = null;
	    Vector pkglist = new Vector();
	    if ( ot.isBundle && ot.bundle != null ) {
		/* A bundle installation
		 * construct a pseudo package which include all bundled-packages
		 */
		pb = new esdPackage(new logHeader());
		pb.setPkgName(ot.bundle.getName());
		// The alias is the schedule id with a prefix, e.g. SCHED_42. It is set before
		// removeDeferralInfo so that the clearing acts under the schedule's name.
		pb.setPkgAlias("SCHED_"+((ScheduleTask)task).getSchedule().getId()); 
		pb.setReboot(Boolean.toString(ot.bundle.hasReboot()));
		pb.setDeferralNo((int)((ScheduleTask)task).getSchedule().getDeferralNo());
		pb.setDeferralDuration(((ScheduleTask)task).getSchedule().getDeferralDuration());
		pb.setSilent(Boolean.toString(ot.bundle.getSilent()));
		//remove effect of current session/earlier deferral
		pb.removeDeferralInfo();
		pkglist.add(ot.bundle);
	    } else {
		//a single package installation
		
		//copy the schedule's deferral settings to the package
		ot.pkg.setDeferralNo((int)((ScheduleTask)task).getSchedule().getDeferralNo());
		ot.pkg.setDeferralDuration(((ScheduleTask)task).getSchedule().getDeferralDuration());
		
		// The alias is swapped only while deferral info is cleared. It is then restored, so the
		// install runs under the package's own alias.
		String oldAlias = ot.pkg.getPkgAlias();
		ot.pkg.setPkgAlias("SCHED_"+((ScheduleTask)task).getSchedule().getId());
		// pb and ot.pkg are one object, so deferrals recorded by delayInstall apply to the package
		// being installed.
		pb = ot.pkg; // for delay
		ot.pkg.removeDeferralInfo();
		ot.pkg.setPkgAlias(oldAlias);
		
		pkglist.add(ot.pkg);
	    }
	    handler = new AgentInstallHandler(pkglist);
	    handler.setScheduleTask((ScheduleTask)task);
	}
	
	/**
	 * Returns the milliseconds to wait before checking again; 0 means install now. The order of
	 * checks matters. A non-system user, a silent install with nobody logged in, zero allowed
	 * deferrals, or used-up deferrals all install at once. An active deferral waits out its
	 * remaining time. Otherwise the user is asked, or the configured offset is used when nobody is
	 * logged in.
	 */
	private long delayInstall(pkgBase pkg) {

            if (pkg == null) return 0;
	    
	    if (!"system".equalsIgnoreCase(System.getProperty("user.name"))) {
                // if we are not running as the system user,
                // there is no pause logic, we just go ahead
		return 0; 
            }
	    
	    boolean haveUser = Env.userLoggedIn(false);
	    if (pkg.getSilent() && !haveUser) {
                // this is a non-interactive install with no user logged in,
		//so install now
		return 0;
            }

	    if (pkg.getDeferralNo() == 0) {
		return 0; //no deferral
            }
	    
	    if (pkg.inDeferral()) {
                // we're already in deferral
                return pkg.getDeferralRemainingMillis();
            }
	    
	    if (pkg.getDeferralsUsed() >= pkg.getDeferralNo()) {
		return 0; //all deferrals used, install now
            }

	    // time to prompt for deferral ...
            if (!haveUser) {  
		//no dialog so use default
		return Config.getInstance().getOffset() * 60 * 1000L;
            }   


	    // prompt for deferral
		DeferralDialog ddlg = new DeferralDialog();
		ddlg.addPkg(pkg);
		ddlg.setVisible(true);

	    // get the result from the deferral dialog
	    // TODO: remove dependency on knowledge of the inards of DeferralDialog
            int hours = ((DeferralComboBox)
			 (((DefaultCellEditor)
			   ((DeferralTableModel)ddlg.getDeferralTable().
			    getModel()).getCellEditorVector().get(0))).getComponent()).getSelectedHours();

            if (hours == 0) {
		//"Immediate Install" is chosen
		return 0;
            } 
	    
	    //Deferral is choose 
	    pkg.deferUntil(hours);
	    // For example, 4 hours gives 14,400,000 ms.
	    return hours * 60 * 60 * 1000;		
	}
	public void run() {
	    long delay;
	    if ( handler == null ) return;

	    // Re-check after every sleep, since a deferral ending can lead to another prompt. An
	    // interrupt abandons the install.
	    while ((delay = delayInstall(pb)) > 0) {
		try {
		    Thread.sleep(delay);
		} catch (InterruptedException ite) {
		    return;
		}
	    }
	    handler.setInstallStarted();
	    handler.run();
	}
    }
}
