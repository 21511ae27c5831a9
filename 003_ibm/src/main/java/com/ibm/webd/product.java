package com.ibm.webd;

//---------------------------------------------------------------------
//  SCCS Information
//  product.java
public class product implements cmvcinfo {
    /**
     * Not final, because the static block below reassigns it.
     */
    public static          String  CMVC_RAW = CMVC_DUMP;
    public static final    String  NAME            = "Tivoli Provisioning Manager Express for Software Distribution";
    public static final    String  VERSION         = "V 4.1.1 FP2";
    public static final    String  NAME_CD         = NAME;
    public static final    String  VERSION_CD      = VERSION;
    public static final    String  NAME_SDIC       = NAME;
    public static final    String  VERSION_SDIC    = VERSION;
    public static final    String  COPYRIGHT       = "(c) Copyright Example Corp. 2004, 2006";
    public static final    String  BUILD_TIME      = "@@@@";

    static {
        // strip the first two comma-separated fields of the CMVC dump
        CMVC_RAW = CMVC_RAW.substring(CMVC_RAW.indexOf(',')+1);
        // Each pass drops the text up to and including the next comma; for example, "a, b, c, d"
        // becomes " b, c, d" and then " c, d". If no comma is left, indexOf gives -1 and
        // substring(0) leaves the text unchanged.
        CMVC_RAW = CMVC_RAW.substring(CMVC_RAW.indexOf(',')+1);
    }
}
