package com.ibm.uk.greenock.db;

import java.util.HashMap;
import java.util.Map;

/**
 * The singleton class for mapping keys from the import ID files
 * and any existing key ids in the database. During an import,
 * if any hardware, user or group key ids have been used the
 * ImportKeyMap records the old to new key references.
 */
public class ImportKeyMap 
{
    private static ImportKeyMap importKeyMap = null;
    private Map hwKeys = null;
    private Map userKeys = null;
    private Map groupKeys = null;
    
    /*
     * Private constructor
     */
    private ImportKeyMap()
    {   
        /*
         * Initialise key HashMaps
         */
        hwKeys = new HashMap();
        userKeys = new HashMap();
        groupKeys = new HashMap();
    }
    
    /**
     * get the singleton instance
     * @return the singleton instance
     */
    public static synchronized ImportKeyMap getInstance()
    {
        if(importKeyMap == null)
        {
            importKeyMap = new ImportKeyMap();
        }
        return importKeyMap;    
    }
    
    /**
     * reset the singleton object.
     */
    public synchronized void reset()
    {
        // Replaces the shared instance rather than clearing this one; a caller that keeps an old
        // reference still sees the old mappings, and only later getInstance() calls see empty
        // maps.
        importKeyMap = new ImportKeyMap();
    }
    
    /**
     * add a hardware key mapping.
     * @param offset the old hardware key offset
     * @param newOffset the new hardware key offset
     */
    public synchronized void addHWKeyMapping(int offset, int newOffset)
    {
        // A second mapping for the same old offset overwrites the first.
        hwKeys.put(new Integer(offset), new Integer(newOffset));
    }
    
    /**
     * add a user key mapping.
     * @param offset the old user key offset
     * @param newOffset the new user key offset
     */
    public synchronized void addUserKeyMapping(int offset, int newOffset)
    {
        userKeys.put(new Integer(offset), new Integer(newOffset));
    }
    
    /**
     * add a group key mapping.
     * @param offset the old group key offset
     * @param newOffset the new group key offset
     */
    public synchronized void addGroupKeyMapping(int offset, int newOffset)
    {
        groupKeys.put(new Integer(offset), new Integer(newOffset));
    }
    
    /**
     * return the hardware key mapping
     * @param offset the old key offset
     * @return the new hardware key offset, or offset if none is mapped
     */
    public int getHWKeyMapping(int offset)
    {
        // The getters are not synchronized; they also read this object's maps, not those of an
        // instance made by a later reset().
        int newKey;
        
        if(hwKeys.containsKey(new Integer(offset)) == true)
        {
            newKey = ((Integer)hwKeys.get(new Integer(offset))).intValue();
        }
        else
        {
            // With no mapping, the key keeps its own value, so keys not remapped during an import
            // pass through unchanged.
            newKey = offset;
        }
        return newKey;
    }
    
    /**
     * return the user key mapping
     * @param offset the old key offset
     * @return the new user key offset, or offset if none is mapped
     */
    public int getUserKeyMapping(int offset)
    {
        int newKey;
        
        if(userKeys.containsKey(new Integer(offset)) == true)
        {
            newKey = ((Integer)userKeys.get(new Integer(offset))).intValue();
        }
        else
        {
            newKey = offset;
        }
        return newKey;
    }
    
    /**
     * return the group key mapping
     * @param offset the old key offset
     * @return the new group key offset, or offset if none is mapped
     */
    public int getgroupKeyMapping(int offset)
    {
        int newKey;
        
        if(groupKeys.containsKey(new Integer(offset)) == true)
        {
            newKey = ((Integer)groupKeys.get(new Integer(offset))).intValue();
        }
        else
        {
            newKey = offset;
        }
        return newKey;
    }
}
