/*
 * Background thread that polls the server for install schedules. run waits 35 seconds and resumes
 * installs recorded before a reboot, then loops. Each pass waits for a valid IP, re-registers the
 * agent at most once every 24 hours unless self-update is disabled, and requests schedules with
 * the host name, IP, UUID and current client date and time. Valid reply lines become Schedule
 * objects added to the queue. The thread stops after one pass in single-pass mode; otherwise it
 * sleeps the configured offset in minutes.
 */
package com.ibm.webd.client.agent;

import com.ibm.webd.client.common.Config;
import com.ibm.webd.client.common.DBundle;
import com.ibm.webd.client.common.PkgXML;
import com.ibm.webd.client.common.Request;
import com.ibm.webd.client.common.pkg.AbstractPackage;
import com.ibm.webd.client.common.pkg.pkgBase;

import java.sql.Date;
import java.sql.Time;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class scheduleupdate extends Thread {
  public static final String copyright = "(c) Copyright Example Vendor 2004, 2006";

  /**
   * Receives each non-empty batch of parsed schedules.
   */
  private ScheduleQueue schQueue = new ScheduleQueue();

  private static long MINUTE = 1000 * 60;

  public scheduleupdate() {
    super("schedule-updater");
  }


  public scheduleupdate(ThreadGroup group) {
    super(group, "schedule-updater");
  }

  /**
   * Blocks until the server accepts the registration, retrying every five minutes and calling
   * setNetwork before each new attempt. Header values are appended to the query as returned.
   */
  public void autoRegister() {
    Config cc = Config.getInstance();
    Request r = new Request();
    String rs;
    StringBuffer message;
    for (;;) {
      message = new StringBuffer();
      message.append("OS="
          + cc.getHeaderObj().getValue("Operating System"));
      message.append("&OSVersion="
          + cc.getHeaderObj().getValue("Operating System version"));
      message.append("&name="
          + cc.getHeaderObj().getValue("HostName"));
      message.append("&ipAddress="
          + cc.getHeaderObj().getValue("IPAddress"));
      message.append("&make="
          + cc.getMake());
      message.append("&model="
          + cc.getModel());
      message.append("&serial="
          + cc.getSerial());
      message.append("&UUID="
          + cc.getUUID());
      rs = r.toString(r.sendAgentRegister(message.toString()));
      if (rs.startsWith("<error>")) {
        errfile.write("ERROR : Failed AutoRegistration : " + message.toString());
        errfile.write("ERROR : " + rs);
      } else {
        break;
      }
      try {
        sleep(MINUTE * 5);
      } catch (Throwable e) {
        //ignore
      }
      cc.setNetwork();
    }
    errfile.write("INFO : AutoRegistered : " + message.toString());
  }

  /**
   * An entry with ':' at index 0 is a package whose id starts at index 2. Any other entry skips
   * its first character and takes the bundle key up to ':' or the end; text from two past ':' is a
   * package alias within that bundle. Example: "Xkey1:-app" gives key "key1" and alias "app".
   */
  private void continueAfterReboot() {
    String instList[] = Config.getInstance().getInstList();
    if(instList == null || instList.length < 1) return;
    AbstractPackage.staticSetShowGUI(false);
    Vector tmp = new Vector();
    DBundle bundle=null;
    for (int i = 0; i < instList.length; i++) {
      Request reqObj = Request.getInstance();
      int ind = instList[i].indexOf(':');
      if(ind == 0) {
        String result = reqObj.toString(reqObj.getPackage(instList[i].substring(2)));
        if(result.startsWith("<error>"))
          continue;
        List list = PkgXML.createObjList(result);
        if (list.size() >= 1) {
          tmp.addAll(list);
        }
      } else {
        String bkey = (ind < 0) ? instList[i].substring(1) : instList[i].substring(1,ind);
        // fetch the bundle unless it is the one already loaded
        if (bundle == null || !bundle.getKey().equals(bkey)) {
        String result = reqObj.toString(reqObj.sendBundleQuery("bundleKey=" + bkey));
        if (result.startsWith("<error>"))
          continue;
        List list = PkgXML.createObjList(result);
        if (list == null || list.size() < 1)
          continue;
        result = reqObj.toString(reqObj.sendBundlePkgQuery("bundleKey=" + bkey));
        if (result.startsWith("<error>"))
          continue;
        List pkgList = PkgXML.createObjList(result);
        DBundle dbundle = (DBundle) list.get(0);
        if (pkgList != null) {
          dbundle.getPkgList().addAll(pkgList);
        }
        dbundle.setSelected(true);
        tmp.addAll(list);
        // Entries with no alias, or with nothing after ':', add the whole selected bundle without
        // caching it.
        if (ind < 0 || (ind + 2 >= instList[i].length()))
          continue;
        bundle = (DBundle) list.get(0);
        }
        String alias = instList[i].substring(ind + 2);
        Vector tpkgList = bundle.getPkgList();
        // Only the first package whose alias matches is selected; with no match, nothing more is
        // selected.
        for (int k = 0; k < tpkgList.size(); k++) {
          pkgBase pkg = (pkgBase) tpkgList.get(k);
          if (pkg.getPkgAlias().equals(alias)) {
            pkg.setSelected(true);
            break;
          }
        }

      }
    }
    // Tags every package, including each package inside a bundle, with the last schedule name.
    String schName = Config.getInstance().getLastScheduleName();
    for (int i = 0; i < tmp.size(); i++) {
      Object o = tmp.get(i);
      if (o instanceof DBundle) {
        Vector v = ((DBundle) o).getPkgList();
        for (int k = 0; k < v.size(); k++) {
          ((pkgBase) v.get(k)).getLogObj().setValue("scheduleName", schName);
        }
      } else {
        ((pkgBase) o).getLogObj().setValue("scheduleName", schName);
      }
    }
    // The installer runs synchronously on this thread, and the pending package, wait flag and
    // install list are cleared afterwards so the resume happens once.
    AgentInstallHandler installer = new AgentInstallHandler(tmp, Config.getInstance().getPendingPkg(), Config.getInstance().shouldWait());
    installer.setInstallStarted();
    installer.run();
    Config.getInstance().setPendingPkg(null);
    Config.getInstance().setWait(false);
    Config.getInstance().setInstList(null);
    return;
  }

  public void run() {
    try {
      Thread.sleep(35000);
    } catch (InterruptedException e) {
      //ignore
    }
    long agentNext = 0;
    continueAfterReboot();
    Config conf = Config.getInstance();
    Request rq = new Request();
    ArrayList horig;
    ArrayList hlist;
    String result;
    StringBuffer h = new StringBuffer();
    // The fixed part of the query is built once; client date and time are appended on each pass.
    h.append("startDate=0000-00-00");
    h.append("&hostName="
        + conf.getHeaderObj().getValue("HostName"));
    h.append("&ipAddress="
        + conf.getHeaderObj().getValue("IPAddress"));
    h.append("&UUID="
        + conf.getUUID());
    Thread currentThread = Thread.currentThread();
    while (true) {
      agent.waitForValidIP();
      long currentTime = System.currentTimeMillis();
      // agentNext starts at 0, so the first pass registers unless self-update is disabled;
      // 1000*60*60*24 is 86,400,000 ms.
      if (!conf.isSelfUpdateDisabled() && currentTime >= agentNext) { // autoregister once per day
        agentNext = currentTime + (1000 * 60 * 60 * 24);
        autoRegister();
      }
      try {
        conf.refreshInstallApps();
        String cdate = new Date(System.currentTimeMillis()).toString();
        String ctime = new Time(System.currentTimeMillis()).toString();
        String chdr = "&clientDate=" + cdate + "&clientTime=" + ctime;
        horig = rq.sendScheduleQuery(h.toString() + chdr);
        if (conf.isDebug()) {
          errfile.write("INFO : Request for defined schedules.");
        }
        result = rq.toString(horig);
        if (result.startsWith("<error>")) {
          errfile.write("ERROR: schedule-update error : " + result);
        } else {
          hlist = parseResult(horig);
          if (!hlist.isEmpty()) {
            schQueue.add(hlist);
          }
        }
      } catch (Throwable e) {
        errfile.write("ERROR: schedule-update error : " + e.toString());
      }
      if (conf.isSinglePass())
        return;
      try {
        // sleep is static and pauses the calling thread; an offset of 15 waits 900,000 ms.
        currentThread.sleep(conf.getOffset() * MINUTE);
      } catch (Throwable e) {
        // ignore
      }
    }
  }

  /**
   * Trims each line and skips blank ones; a Schedule whose id is negative is logged as a syntax
   * error and dropped.
   */
  private ArrayList parseResult(ArrayList input) {
    ArrayList out = new ArrayList();
    for (int i = 0; i < input.size(); i++) {
      String line = (String) input.get(i);
      line = line.trim();
      if (line != null && line.length() >= 1) {
        if (Config.getInstance().isDebug()) {
          errfile.write("INFO : Input Schedule : " + line);
        }
        Schedule s = new Schedule(line);
        if (s.getId() < 0) {
          errfile.write("ERROR: Schedule Syntax error: \n\t" + line);
        } else {
          out.add(s);
        }
      }
    }
    return out;
  }
}
