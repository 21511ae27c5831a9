package com.ibm.webd.client.common.pkg;

import com.ibm.webd.client.common.DBoolean;
import com.ibm.webd.client.common.DString;
import com.ibm.webd.client.common.log.logHeader;

/**
  * esdPackage 24 is esdPackage20 with new features on it;
  */
public class esdPackage24 extends esdPackage20	{
	public static final String copyright = "(c) Copyright IBM Corporation 2004";
	/**
	  * Construct a type 24 (esd package with new features on it) 
	  * with INI entry
	  * @param loghead Package logging header
	  */
	public esdPackage24 (logHeader loghead)	{
		super (loghead, "", 24);
	}
/**
 * <code>runPreInstall</code> executes the preinstall command and waits
 * for it to finish.
 * @param cancelRequest 
 * @param errmsg
 * @param userCancel
 * @exception Exception contains error message if necessary
 */
	public boolean runPreInstall (DBoolean cancelRequest, DString errmsg, DBoolean userCancel) throws Exception	{
        // With admin rights the type 20 preinstall runs in place; otherwise the agent runs it.
        if (this.hasAdminPower())
            return super.runPreInstall(cancelRequest, errmsg, userCancel);
        return this.agentRunPreInstall(cancelRequest, errmsg, userCancel);
	}
	/**
	 * <code>runPostInstall</code> executes the postinstall command and waits
	 * for it to finish.
	 * @param cancelRequest 
	 * @param errmsg
	 * @param userCancel
	 * @exception Exception contains error message if necessary
	 */
	public boolean runPostInstall (DBoolean cancelRequest, DString errmsg, DBoolean userCancel)  throws Exception {
        // Same split as the preinstall step: admin runs it locally, otherwise the agent runs it.
        if (this.hasAdminPower())
            return super.runPostInstall(cancelRequest, errmsg, userCancel);
        return this.agentRunPostInstall(cancelRequest, errmsg, userCancel);
    }
	/**
	 * Executes the package
	 * @return return code
	 */
	public int doInstall() {
        // The install command is run directly only with admin rights; otherwise the agent does the
        // install.
        if (this.hasAdminPower())
            return super.doInstall();
        return this.agentRunDoInstall();       
	}
}
