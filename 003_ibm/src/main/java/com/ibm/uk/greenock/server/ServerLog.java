/*
 * Writes server lifecycle and database events as rows of a SERVER_LOG table, and creates that
 * table at startup when it is missing. logStartup builds a startup line from the configured
 * version and date plus the database name and version. isNewVersion later searches those startup
 * rows for the current version and date. Every insert goes through logEvent, which checks DBInfo
 * for the table, so createServerLogTable must register the table there before any row can be
 * written.
 */
package com.ibm.uk.greenock.server;

import com.ibm.uk.greenock.asset.DB;
import com.ibm.uk.greenock.asset.DBInfo;
import com.ibm.uk.greenock.asset.Log;
import com.ibm.uk.greenock.asset.Props;

public class ServerLog {
	/**
	 * Event ids stored in the EVENT_ID column, one per row; isNewVersion relies on STARTUP_EVENT
	 * being the id that logStartup writes.
	 */
	public static final int STARTUP_EVENT=1; 
	public static final int SHUTDOWN_EVENT=2;
	public static final int QUEUE_STARTUP_EVENT=3;
	public static final int QUEUE_SHUTDOWN_EVENT=4;
	public static final int QUEUE_MISC_EVENT=5;
	
	public static final int DB_ERROR_EVENT=6;
	public static final int DB_CLEANUP_EVENT=7;
	public static final int DB_ALTERATION_EVENT=8;
	public static final int DB_DIFFERENCE_COMMENT=9;
	public static final int DB_COMMENT=10;
	
	public static final int IMPORT_DATA_EVENT=11;
	public static final int IMPORT_DATA_COMMENT=12;
	
	public static void logStartup() {
		DBInfo dbInfo = DBInfo.getInstance();
		String startupEvent = new StringBuffer("STARTING VERSION[").append(getServerVersion()).append("] FROM DATE[").append(getServerDate()).append(
								"] USING DATABASE[").append(dbInfo.getDbName()).append("] VERSION[").append(dbInfo.getDbVersion()).append("]").toString();
		if (dbInfo.hasTable("SERVER_LOG")) {  
			logEvent(STARTUP_EVENT,startupEvent);
		} else {
			// A successful creation registers the table in DBInfo, so the logEvent call that
			// follows can insert.
			if (createServerLogTable()) {
				logEvent(STARTUP_EVENT,startupEvent);
			} else {
				logEvent(STARTUP_EVENT,startupEvent);			
			}
		}
	}
	
	public static void logEvent(int eventId, String description) {
		if (DBInfo.getInstance().hasTable("SERVER_LOG")) {
			// The description is escaped and quoted; a null one skips escaping, and StringBuffer
			// appends it as the text null.
			DB.executeUpdate(new StringBuffer("INSERT INTO $#SCHEMA.SERVER_LOG (EVENT_ID,DESCRIPTION) VALUES(").append(String.valueOf(eventId)).append(",'").append(null == description ? description : DB.exitCharacters(description)).append("')").toString());
		}
	}	
		
	public static boolean createServerLogTable() {
		String schema = Props.getInstance().getProperty("schema","ASSET");
		Log.console("INFO",new StringBuffer("Automatically creating new database table [").append(Props.getInstance().getProperty("schema","ASSET")).append(".SERVER_LOG]").toString());	
		if (DB.executeUpdate(new StringBuffer("CREATE TABLE ").append(schema).append(".SERVER_LOG(EVENT_ID INT NOT NULL,DESCRIPTION VARCHAR(100),DATE_TIME TIMESTAMP NOT NULL DEFAULT CURRENT TIMESTAMP)").toString())) {
			DBInfo.getInstance().addTableInfo(schema,"SERVER_LOG",true);
			return true;
		}
		return false;
	}
	
	public static boolean isNewVersion() {
		DBInfo.getInstance();
		// The LIKE pattern puts the version before the date to match the STARTING VERSION[V] FROM
		// DATE[D] text, so version V and date D give '%V%D%'; any returned value other than
		// STARTUP_EVENT yields true.
		return (STARTUP_EVENT != DB.getInt(1,new StringBuffer("SELECT EVENT_ID FROM $#SCHEMA.SERVER_LOG WHERE EVENT_ID=").
			append(String.valueOf(STARTUP_EVENT)).append(" AND DESCRIPTION LIKE '%").
			append(getServerVersion()).append("%").append(getServerDate()).append("%'").toString()));
	}
	
	public static String getServerVersion() {
		return Props.getInstance().getProperty("version.number");
	}
	
	public static String getServerDate() {
		return Props.getInstance().getProperty("version.date");
	}
}
