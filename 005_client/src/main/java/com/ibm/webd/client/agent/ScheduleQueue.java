package com.ibm.webd.client.agent;

import com.ibm.webd.client.common.Config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The scheduled installs waiting for their time, one ScheduleTask per schedule id.
 */
public class ScheduleQueue {
    private final Map tasks = new HashMap();

    /**
     * Takes the schedules of the latest query: tasks of schedules no longer listed are
     * cancelled; each new schedule of a package or bundle that exists, fits this system and
     * is not installed yet gets a task. In a single pass the due tasks run at once, the
     * later ones are left to the next pass.
     */
    public synchronized void add(List schedules) {
        List ids = new ArrayList();
        for (int i = 0; i < schedules.size(); i++)
            ids.add(new Integer(((Schedule) schedules.get(i)).getId()));
        for (Iterator it = tasks.values().iterator(); it.hasNext(); ) {
            ScheduleTask t = (ScheduleTask) it.next();
            if (!ids.contains(t.getKey())) {
                t.cancel();
                it.remove();
            }
        }
        for (int i = 0; i < schedules.size(); i++) {
            Schedule s = (Schedule) schedules.get(i);
            ScheduleTask old = (ScheduleTask) tasks.get(new Integer(s.getId()));
            if (old != null && old.equals(s)) continue;
            if (old != null) old.remove();
            ScheduleTask t = new ScheduleTask(this, s);
            if (t.getPkg() == null && t.bundle == null) {
                t.log("ERROR : schedule " + s.getId() + ": " + s.getPkgKey() + " not found");
                continue;
            }
            if (t.isInstalled()) {
                t.debug("INFO : schedule " + s.getId() + ": already installed");
                continue;
            }
            if (!t.supportOS()) {
                t.log("ERROR : schedule " + s.getId() + ": not for this operating system");
                continue;
            }
            if (Config.getInstance().isSinglePass()) {
                if (s.getDelay() == 0) new ScheduleTask.installTask(t, t).run();
            } else {
                tasks.put(t.getKey(), t);
                t.setTimer();
            }
        }
    }

    public synchronized void remove(ScheduleTask t) {
        tasks.remove(t.getKey());
    }
}
