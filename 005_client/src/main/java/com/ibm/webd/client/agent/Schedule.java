package com.ibm.webd.client.agent;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * One schedule from the server's reply to a schedule query, one line each:
 * <pre>id|P or B|package or bundle key|start yyyy-MM-dd HH:mm:ss|deferrals|deferral hours|name</pre>
 * (P a package, B a bundle; the start is the client's local time). A line that does not
 * parse gives an id of -1.
 */
public class Schedule {
    private int id = -1;
    private boolean isBundle;
    private String pkgKey;
    private long start;
    private long deferralNo;
    private int deferralDuration;
    private String name;

    public Schedule(String line) {
        String[] f = line.trim().split("\\|", 7);
        if (f.length < 7) return;
        try {
            int i = Integer.parseInt(f[0].trim());
            String type = f[1].trim();
            if (!type.equals("P") && !type.equals("B")) return;
            isBundle = type.equals("B");
            pkgKey = f[2].trim();
            start = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(f[3].trim()).getTime();
            deferralNo = Long.parseLong(f[4].trim());
            deferralDuration = Integer.parseInt(f[5].trim());
            name = f[6].trim();
            if (pkgKey.length() > 0) id = i;
        } catch (NumberFormatException e) {
        } catch (ParseException e) {
        }
    }

    public int getId() { return id; }
    public boolean getIsBundle() { return isBundle; }
    public String getPkgKey() { return pkgKey; }
    public String getName() { return name; }
    public long getDeferralNo() { return deferralNo; }
    public int getDeferralDuration() { return deferralDuration; }

    /** Milliseconds until the start, 0 when it is due. */
    public long getDelay() {
        return Math.max(0L, start - System.currentTimeMillis());
    }
}
