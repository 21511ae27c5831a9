package com.ibm.uk.greenock.ayudame.reminst;

/**
 * @file ReminstException.java
 * 
 * A generic exception which is thrown if any error happens. See super
 * class for further details.
 *  
 */
public class ReminstException extends Exception {
    static String copyright() { return "\n\nCopyright Example Vendor 2007,2009.\n\n"; }

    /**
     * Only classes in this package can create it.
     */
    protected ReminstException( String message) {
	super( message);
    }
}
