/*
 * Holds the fields shared by log messages in a StringHashtable, plus server and document-base
 * strings kept outside that table. createHeader fills it with the user name and the Java and OS
 * details from system properties. lmessage clones a header for each message, so each message edits
 * its own table.
 */
package com.ibm.webd.client.common.log;

import java.io.Serializable;

public class logHeader implements Serializable, Cloneable {

	public static final String copyright = "(c) Copyright IBM Corporation 2004";

	protected static final String USERIDKEY = "UserID";

	protected String server, dbase;

	protected StringHashtable keyVals = new StringHashtable();

	public void addKeyVal(String key, String val) {
		// Null values are skipped because Properties, like Hashtable, throws NullPointerException
		// on a null value. The key's old value, if any, stays.
		if (val != null) {
			keyVals.setProperty(key, val);
		}
	}

	public void remove(String key) {
		keyVals.remove(key);
	}
	
	public Object clone() throws CloneNotSupportedException {
		logHeader lh = (logHeader)super.clone();
		// super.clone copies only the reference to keyVals, so the table is cloned too; without it
		// the copies would share one table.
		lh.keyVals = (StringHashtable)keyVals.clone();
		return lh;
	}

	public static logHeader createHeader() {
		logHeader logHead = new logHeader();
		String jver, jvndr, os,osver;

		jver = System.getProperty("java.version");
		jvndr = System.getProperty("java.vendor");
		os = System.getProperty("os.name");
		osver = System.getProperty("os.version");
			// When the name is "Windows 2000" and the version starts with "5.1", the name is
			// reported as "Windows XP". A version "5.0" keeps the original name.
			if (os.equals("Windows 2000")){
				if (osver.substring(0,3).equals("5.1"))
					os = "Windows XP";
			}

		String userName = null;
		// A security manager may refuse this property, in which case the placeholder text is
		// stored instead. The other properties are read without this guard.
		try { userName = System.getProperty("user.name");}
		catch (SecurityException se) {userName = "NA: SecurityException";}
		    logHead.addKeyVal("UserName", userName);
		    logHead.addKeyVal("Java Version", jver);
		    logHead.addKeyVal("Java Vendor", jvndr);
		    logHead.addKeyVal("Operating System", os);
		    logHead.addKeyVal("Operating System version", osver);
		    return logHead;
	}

	public String getDocumentBase() {
		return dbase;
	}

	public String getServer() {
		return server;
	}

	public String getUserID() {
		return getValue(USERIDKEY);
	}

	public String getValue(String key) {
		return keyVals.getProperty(key);

	}

	public void setDocumentBase(String dbase) {
		this.dbase = dbase;
	}

	public void setServer(String server) {
		this.server = server;
	}

	public void setUserID(String id) {
		setValue(USERIDKEY, id);
	}

	public void setValue(String key, String val) {
		if (val != null) {
			keyVals.setProperty(key, val);
		}
	}

	public String toString() {
		return keyVals.toString();
	}

	public String valuesToString() {
		return keyVals.valuesToString();
	}

}
