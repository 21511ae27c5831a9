/*
 * Constant strings that implementing classes inherit: a comma-separated dump record, plus date and
 * time text.
 */
package com.ibm.webd;

// ----------------------------------------------------------------------
//  SCCS Information
public interface cmvcinfo {
    final static    String  CMVC_DUMP =
"tpmxsd/JavaSource/com/ibm/webd/cmvcinfo.java, tpmxsd_server, hawksd, 4104";
    final static    String  CMVC_DATE = "2/9/07";
    final static    String  CMVC_TIME = "11:16:18";
}
