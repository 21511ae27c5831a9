/*
 * Adds logging of an install's start and of its finish with the result code to a logable
 * installable.
 */
package com.ibm.webd.client.common.pkg;

import com.ibm.webd.client.common.log.logable;

public interface installableLogable extends installable, logable {

    public static final String copyright =
        "(c) Copyright IBM Corporation 2004";
    public void logInstallStarted();
    public void logInstallFinished( int rc );
}
