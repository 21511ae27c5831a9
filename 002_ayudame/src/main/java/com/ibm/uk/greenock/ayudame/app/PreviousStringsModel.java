/*
 * Keeps named stores, each holding recently entered strings and ten numbered favourites, created
 * on first request and shared afterwards through a static map keyed by name. The recent list keeps
 * entries oldest first, ignores duplicates and holds at most ten. Both collections are exported as
 * strings joined by a "#%#%#" marker and loaded back from that form, which is how Preferences
 * persists the default instance.
 */
package com.ibm.uk.greenock.ayudame.app;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

public class PreviousStringsModel {
	private LinkedList prevStringsList = new LinkedList();
	/**
	 * An empty string marks an unset slot.
	 */
	private String[] favourites = {"", "", "", "", "", "", "", "", "", ""};
	private static final String SEPARATOR = "#%#%#";
	private static final int FAVOURITES_SIZE = 10;
	
	public static final int MAX_STRINGS_STORED = 10;
	
	public static final String REGISTRY_HISTORY_KEYS = "registry";
	
	private static HashMap INSTANCES = new HashMap();
	
	static String copyright()
	{
		String temp = "\n\nCopyright Example Corp. 2007,2009.\n\n";
		
		return temp;
	}

	private PreviousStringsModel(){
		// Private constructor to avoid instances of this class being created explicitly
	}
	
	public static PreviousStringsModel getInstance(){
		// The no-argument form uses the class name as its key.
		return getInstance(PreviousStringsModel.class.getName());
	}

	public static PreviousStringsModel getInstance(String key){
		PreviousStringsModel ret = (PreviousStringsModel) INSTANCES.get(key);
		
		if (ret == null) {
			ret = new PreviousStringsModel();
			INSTANCES.put(key, ret);
		}
		
		return ret;
	}
	
	public void loadPreviousStrings(String tagValues) {
		prevStringsList.clear();
		
		if (tagValues.equalsIgnoreCase("")){
			return;
		}
		
		// The marker contains no regex metacharacters, so split treats it literally.
		String[] tokens = tagValues.split(SEPARATOR);
		
		for (int i = 0; i < tokens.length; i++) {
			prevStringsList.add(tokens[i]);
		}
	}
	
	public void loadFavouriteStrings(String favouriteValues) {
		if (favouriteValues.equalsIgnoreCase("")) {
			return;
		}

		// Split drops trailing empty pieces. With only slot 2 holding "x", the export splits to
		// ["","","x"], which restores slot 2 and blanks slots 0 and 1. Later slots keep their
		// current values, and an all-empty export changes nothing.
		String[] tokens = favouriteValues.split(SEPARATOR);

		for (int i = 0; i < tokens.length && i < favourites.length; i++) {
			favourites[i] = tokens[i];
		}
	}
	public String exportPreviousStrings() {
		StringBuffer ret = new StringBuffer();
		// Each entry, including the last, is followed by the marker; split on load discards the
		// trailing empty piece.
		for (Iterator it = prevStringsList.iterator(); it.hasNext();) {
			ret.append((String) it.next());
			ret.append(SEPARATOR);
		}
		return ret.toString();
	}
	
	public String exportFavouriteStrings() {
		StringBuffer ret = new StringBuffer();
		for (int i = 0; i < FAVOURITES_SIZE; i++) {
			ret.append(favourites[i]);
			ret.append(SEPARATOR);
		}
		return ret.toString();
	}

	public String getFavourite(int favouriteNo) {
		if (favouriteNo >= 0 && favouriteNo < FAVOURITES_SIZE) {
			return favourites[favouriteNo];
		}
		else {
			return "";
		}
	}

	public void addFavourite(int favouriteNo, String value) {
		if (favouriteNo >= 0 && favouriteNo < FAVOURITES_SIZE) {
			favourites[favouriteNo] = value;
		} else {
			return;
		}
	}
	
	public String getPreviousStringByIndex(int i) {
		if (i < 0 || i >= prevStringsList.size()) {
			return "";
		}
		else {
			return (String) prevStringsList.get(i);
		}
	}
	
	public int getPreviousStringsSize() {
		return prevStringsList.size();
	}
	
	public void addToPreviousStrings(String newString) {
		// No null strings are stored!
		if (newString == null) {
			return;
		}
		
		if (prevStringsList.contains(newString)) {
			return;
		} else {
			// When ten are stored, the oldest entry, at the front, is removed before the new
			// string is appended at the end.
			if (prevStringsList.size() >= MAX_STRINGS_STORED) {
				prevStringsList.removeFirst();
			}
			prevStringsList.addLast(newString);
		}
	}
}
