package com.ibm.webd.client.common;

/**
 * This interface abstracts the getting and setting of an ID on an object.  
 * <p>
 */

public interface IDable {
    static final String copyright = "(c) Copyright Example Vendor 2004";

    /**
     * Objects carrying an integer ID that can be read and replaced.
     */
    public void setID(int id);

    public int getID();
}
