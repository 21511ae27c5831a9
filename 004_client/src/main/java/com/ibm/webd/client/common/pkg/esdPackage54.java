/*
 * Changes type-50 behaviour only in who performs each step. When hasAdminPower() is true,
 * pre-install, install and post-install run as in esdPackage50; otherwise each goes to the
 * matching agent method.
 */
package com.ibm.webd.client.common.pkg;

import com.ibm.webd.client.common.DBoolean;
import com.ibm.webd.client.common.DString;
import com.ibm.webd.client.common.log.logHeader;

public class esdPackage54 extends esdPackage50 {
    
    public static final String copyright =
        "(c) Copyright IBM Corporation 2004";
    
    /**
     * Builds an unnamed package with type code 54.
     */
    public esdPackage54(logHeader hdr) {
        super(hdr, "", 54);
    }
    
    public esdPackage54(logHeader hdr, String aName, int aType) {
        super(hdr, aName, aType);
    }
    
    public boolean runPreInstall(DBoolean aOkToProceedFlag,
                             DString aALLNoneList,
                             DBoolean aNeedResetFlag) throws Exception {
        return hasAdminPower() ? super.runPreInstall( aOkToProceedFlag, aALLNoneList, aNeedResetFlag)
        		: agentRunPreInstall( aOkToProceedFlag, aALLNoneList, aNeedResetFlag);
    }

    public boolean runPostInstall(DBoolean aOkToProceedFlag,
                              DString aALLNoneList,
                              DBoolean aNeedResetFlag) throws Exception {
        return hasAdminPower()?super.runPostInstall( aOkToProceedFlag, aALLNoneList, aNeedResetFlag)
        				:agentRunPostInstall( aOkToProceedFlag, aALLNoneList, aNeedResetFlag);
    }
    
    /**
     * The admin check is made on every call, so each step decides separately which path to take.
     */
    public int doInstall() throws Exception {
        return hasAdminPower()?super.doInstall():agentRunDoInstall();
    }    
    
    

}
