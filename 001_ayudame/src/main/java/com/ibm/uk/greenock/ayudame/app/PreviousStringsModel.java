package com.ibm.uk.greenock.ayudame.app;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * This class holds the previous typed strings in the TextInputBox and the 
 * user defined favourite strings.
 *
 */
public class PreviousStringsModel {
    
    /** LinkedList with all the _previous_ strings. */
    private LinkedList prevStringsList =  new LinkedList();  
    
    /** Favourites strings. */
    private String [] favourites = { "", "", "", "", "", "", "", "", "", "" };   
    
    /** Used as the separator character in the string rebuilding. */
    private static final String SEPARATOR = "#%#%#";
    
    /** Indicates the size of the favourites list. */
    private static final int FAVOURITES_SIZE = 10;
    
    /** Holds the maximum number of previous strings to be stored. */
    public static final int MAX_STRINGS_STORED = 50;
    
    /** The only instance of this class thatshould exist. */
    private static PreviousStringsModel INSTANCE = null;
    
    /** Private constructor only called by getInstance(). */
    private PreviousStringsModel() { }
    
    /**
     * The way to get a new instance of this object.
     * @return returns the instance Object.
     */
    public static PreviousStringsModel getInstance() {
        // Lazy creation without synchronisation; two threads calling this together could get
        // different instances.
        if (INSTANCE == null) { 
            INSTANCE = new PreviousStringsModel();
        }
        return INSTANCE;  
    }

    /**
     * Loads stored previous strings sent in the -input.history- property.
     * @param strings the Strings read from the property file
     */
    public void loadPreviousStrings(final String strings) {
        // Throws NullPointerException on null; callers pass "" for a missing property.
        if (strings.equalsIgnoreCase("")) {
            return;
        }
        // The exported form ends with the separator, and split drops trailing empty strings, so
        // "a#%#%#b#%#%#" gives a and b.
        final String [] array = strings.split(SEPARATOR);
        for (int i = 0; i < array.length; i++) {
            // Appends without clearing or checking MAX_STRINGS_STORED, so a long stored history is
            // loaded in full.
            prevStringsList.add(array[i]);
        }
    }
    
    /**
     * Loads stored favourite strings sent in the -input.favourites- property.
     * @param strings the Strings read from the property file
     */
    public void loadFavouriteStrings(final String strings) {
        if (strings.equalsIgnoreCase("")) {
            return;
        }
        final String [] array = strings.split(SEPARATOR);
        // Extra entries past ten are ignored; empty favourites at the end are dropped by split, so
        // those slots keep their current text.
        for (int i = 0; i < array.length && i < favourites.length; i++) {
            favourites[i] = array[i];
        }
    }
    
    /**
     * Fills a string with the exported previous strings 
     * in the non-reachable LinkedList so that it can be saved into the 
     * property files.
     * @return the string built.
     */
    public String exportPreviousStrings() {
        final StringBuffer buffer = new StringBuffer();
        
        final Iterator iter = prevStringsList.iterator();
        while (iter.hasNext()) {
            buffer.append((String) iter.next());
            // Each entry ends with the separator, so a saved string that contains "#%#%#" is split
            // into several entries on reload.
            buffer.append(SEPARATOR);
        }
        
        return buffer.toString();
    }
    
    /**
     * Fills a string with the exportation of the favourites 
     * array so that it can be saved into the 
     * property files.
     * @return the string built.
     */
    public String exportFavouriteStrings() {
        final StringBuffer buffer = new StringBuffer();
        
        // Always writes exactly ten slots, empty ones included.
        final int size = FAVOURITES_SIZE;
        for (int i = 0; i < size; i++) {
            buffer.append((String) favourites[i]);
            buffer.append(SEPARATOR);
        }
        
        return buffer.toString();
    }
    
    /**
     * Gets the user defined favourite with index index.
     * @param index the array's index to retrieve
     * @return the requested favourite String
     */
    public String getFavourite(final int index) {
        // An index out of range gives "" instead of an exception.
        if ((index < 0) || (index >= FAVOURITES_SIZE)) {
            return "";
        }
        return favourites[index];
    }
    
    
    /**
     * Sets the user defined favourite with index index.
     * @param index the array's index to add
     * @param text the text to store.
     */
    public void addFavourite(final int index, final String text) {
        // An index out of range is ignored silently.
        if ((index < 0) || (index >= FAVOURITES_SIZE)) {
            return;
        }
        favourites[index] = text;
    }

    /**
     * Retrieves a String stored in the previous strings LinkedList.
     * @param index the index in the LinkedList of the object to return
     * @return the string found or an empty string if not found.
     */
    public String getPreviousStringByIndex(final int index) {
        if ((index < 0) || (index >= prevStringsList.size())) {
            return "";
        }
        return (String) prevStringsList.get(index);
    }
    
    /** Gets the number of Strings stored. 
     * @return the number of objects stored in the LinkedList*/
    public int getPreviousStringsSize() {
        return prevStringsList.size();
    }

    /**
     * Inserts a new String into the end of the previous 
     *     strings LinkedList, maintain the size bounds.
     * @param text the String to insert
     */
    public void addToPreviousStrings(final String text) {
        if (text == null) {
            return;
        }

        // When full, the oldest entry is dropped first, so at most 50 are kept, the newest last.
        if (prevStringsList.size() >= MAX_STRINGS_STORED) {
            prevStringsList.removeFirst();
        }
        prevStringsList.addLast(text);
    }
}
