/*
 * Contract for an installable package: free-space and prerequisite checks that take mutable flag
 * and list holders and return a boolean, a query for whether prerequisite checking is needed, and
 * an install step returning an integer result code.
 */
package com.ibm.webd.client.common.pkg;

import com.ibm.webd.client.common.DBoolean;
import com.ibm.webd.client.common.DString;

public interface installable {

    public static final String copyright =
        "(c) Copyright IBM Corporation 2004";
    boolean checkFreeSpace( DBoolean aOkToProceedFlag,
                            DString aALLNoneList,
                            DBoolean aFailActionFlag );
    boolean checkPreReqs( DBoolean aOkToProceedFlag,
                          DString aALLNoneList,
                          DBoolean aFailActionFlag )
                                         throws Exception;
    int doInstall()  throws Exception;
    boolean preReqCheckingRequired();
}
