/*
 * Sets the edition flags from which of three marker images are present on the classpath, and the
 * hardware flag from the machine make reported by Env.readMake(). initResources and initLib each
 * run their work at most once, guarded by a boolean. Every public getter calls the matching one
 * first, so the default field values are never returned. isOKtoRun allows running when the edition
 * is not limited to matching hardware, or when the make matches.
 */
package com.ibm.webd.client.common;

import com.ibm.util.Env;

/**
 * Restricts jws client to ibm hardware only, or non ibm hardware;
 * also restricts to non-trial version.
 */
public class Restrict {
	public static final String copyright = "(c) Copyright Sample Vendor 2004";

        /**
         * Placeholder defaults; the first getter call makes initResources overwrite all three
         * edition flags.
         */
        private static boolean trialVersion = true;
	private static boolean IBMOnly = true;
	private static boolean IBMHardware = false;
	private static boolean remoteCapable = false;

	private static final String fullVersion = "/com/ibm/webd/client/images/ver.gif";
	private static final String anyHW = "/com/ibm/webd/client/images/any.gif";
	private static final String remote = "/com/ibm/webd/client/images/rem.gif";
	private static boolean resourcesInitialized = false;
	private static boolean libInitialized = false;
	/**
	 * Class object used for the resource lookups, filled in on first use through loadClass.
	 */
	static Class restrictClass; 

	private static void initResources(){
	 	if( resourcesInitialized ) return;
	 	// Set before the lookups, so a lookup that throws is not retried on later calls.
	 	resourcesInitialized = true;
		// any failure while looking up a marker resource counts as the resource being absent
		
            final boolean brand_IBM;
            final boolean brand_ANY;
            final boolean brand_REMOTE;
            {
            	int fv=0,ib=0,rem=0;
            	// Each lookup is caught separately, so one failure does not affect the other two.
            	// The leading slash resolves the path from the classpath root.
            	try { fv= (restrictClass == null ? (restrictClass =  loadClass("com.ibm.webd.client.common.Restrict")) : restrictClass).getResource(fullVersion)!=null?1:0;}catch(Throwable t){}
            	try { ib= (restrictClass == null ? (restrictClass =  loadClass("com.ibm.webd.client.common.Restrict")) : restrictClass).getResource(anyHW)!=null   ?1:0;}catch(Throwable t){}
            	try { rem=(restrictClass == null ? (restrictClass =  loadClass("com.ibm.webd.client.common.Restrict")) : restrictClass).getResource(remote)!=null  ?1:0;}catch(Throwable t){}
            	brand_IBM= fv > 0;
				brand_ANY=ib>0;
            	brand_REMOTE=rem>0;
            }
            // ver.gif alone decides the full edition. Without it, rem.gif gives a remote-capable
            // trial with no hardware limit. With neither, the edition is a non-trial, non-remote
            // one, limited to matching hardware unless any.gif is present.
            if( brand_IBM ){ // full version
                trialVersion = false;
                IBMOnly = false;
                remoteCapable = true;
            }else {
                remoteCapable = brand_REMOTE;
                if( remoteCapable ){ // remote-capable version
                    trialVersion = true;
                    IBMOnly = false;
                }else {
                    trialVersion = false;
                    IBMOnly = !brand_ANY;
                }
                
            }
	} // initResources


	private static void initLib(){
	 	if( libInitialized ) return;
	 	libInitialized = true;
	 	// A null make counts as non-matching, and the comparison is case-sensitive.
	 	IBMHardware = Env.readMake() != null && Env.readMake().equals("IBM");
	} // initLib

    public static boolean isTrialVersion() {
    	initResources();
        return trialVersion;
    }

    public static boolean isIBM() {
		initLib();
		return IBMHardware;
	}

	public static boolean isIBMOnly() {
		initResources();
		return IBMOnly;
	}
	
	public static boolean isRemoteCapable() {
		initResources();
		return remoteCapable;
	}
	
	public static boolean isOKtoRun(){
		// With no marker images IBMOnly is true, so the result then depends only on isIBM().
		return !isIBMOnly() || isIBM();
	}

	/**
	 * Turns the checked ClassNotFoundException into an Error, which the Throwable handlers in
	 * initResources absorb.
	 */
	static Class loadClass(String clName)
	{
		try
		{
		return Class.forName(clName);
		}
		catch(ClassNotFoundException cnfe)
		{
		throw new NoClassDefFoundError(cnfe.getMessage());
		}
	}

	

}
