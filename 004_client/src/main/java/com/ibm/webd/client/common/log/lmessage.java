/*
 * Builds a log message as key/value pairs on its own copy of a logHeader and records it in up to
 * two ways chosen by Config. It appends a timestamped line of the values to the local log file,
 * and it queues a URL parameter string for the server on one LoggingQueue shared by every
 * instance. The message text is kept under the "LogMsg" key. The status field is set by
 * sendMsg(String,int), travels in the parameter string, and decides whether a failed server send
 * is retried.
 */
package com.ibm.webd.client.common.log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.text.DateFormat;
import java.util.Date;

public class lmessage implements logable, java.io.Serializable {

	public static final String copyright = "(c) Copyright IBM Corporation 2004";
	// queue that sends log messages to the server
	private static LoggingQueue loggingQueue = null;

	protected logHeader head;

	protected static final String LOGMSGKEY = "LogMsg";

	/**
	 * Stays 0 until sendMsg(String,int) sets it, and keeps its last value for later sendMsg()
	 * calls.
	 */
	protected int status = 0;

	/**
	 * Creates a message object with the specified header.
	 * 
	 * @param head
	 *            message header
	 */
	public lmessage(logHeader head) {
		try {
			// Cloning gives this message its own key table, so setValue here never changes the
			// caller's header or other messages built from it.
			this.head = (logHeader) head.clone();
		} catch (CloneNotSupportedException e) {
		}
		// Seeds the "LogMsg" key so getLogMsg and toParaStr have text even when no message is set
		// later.
		setLogMsg("null Message");
	}

	public void addKeyVal(String key, String val) {
		setValue(key, val);
	}

	public logHeader getHeader() {
		return head;
	}

	/*
	 * log message handling
	 */
	public String getLogMsg() {
		return head.getValue(LOGMSGKEY);
	}

	public String getValue(String key) {
		return head.getValue(key);
	}

	public void sendMsg() {
		sendMsg(this);
	}

	public static void writeStringToLog(String freeForm) {
		String log = "MESSAGE: " + freeForm + "\n";

		// Date and time use the default locale's default formats and are joined with a space.
		String date = DateFormat.getDateInstance().format(new Date());
		String time = DateFormat.getTimeInstance().format(new Date());
		String datetime = date + " " + time;

		File logfn = com.ibm.webd.client.common.Config.getInstance().getLogfile();
		File logDirName = com.ibm.webd.client.common.Config.getInstance().getLogDir();

		// make sure directory exists
		if (!logDirName.exists()) {
			logDirName.mkdirs();
		}

		PrintStream hlog = null;
		try {
			// Append mode keeps earlier entries, and the autoflushing PrintStream writes the line
			// out straight away. If the file cannot be opened, the same text goes to standard
			// error.
			FileOutputStream fos = new FileOutputStream(logfn, true);
			hlog = new PrintStream(fos, true);
			hlog.println(datetime + "\n" + log);
			if (hlog != null)
				hlog.close();
		} catch (java.io.IOException ioe) {
			System.err.println(datetime + "\n" + log);
		}
	}

	/**
	 * The argument is cast to lmessage, so any other type throws ClassCastException. The two
	 * branches are independent: with protocol "http" and a log file set, the message is both
	 * written locally and queued for the server.
	 */
	public void sendMsg(Object theMsg) {
		lmessage msg = (lmessage) theMsg;

		if ((com.ibm.webd.client.common.Config.getInstance().getProtocol().equalsIgnoreCase("file")) || (com.ibm.webd.client.common.Config.getInstance().getLogfile() != null)) {
			String log = msg.valuesToString() + "\n";

			String date = DateFormat.getDateInstance().format(new Date());
			String time = DateFormat.getTimeInstance().format(new Date());
			String datetime = date + " " + time;

			File logfn = com.ibm.webd.client.common.Config.getInstance().getLogfile();
			File logDirName = com.ibm.webd.client.common.Config.getInstance().getLogDir();

			// make sure directory exists
			if (!logDirName.exists()) {
				logDirName.mkdirs();
			}

			PrintStream hlog = null;
			try {
				FileOutputStream fos = new FileOutputStream(logfn, true);
				hlog = new PrintStream(fos, true);
				hlog.println(datetime + "\n" + log);
				if (hlog != null)
					hlog.close();
			} catch (java.io.IOException ioe) {
				System.err.println(datetime + "\n" + log);
			}
		}

		if (!com.ibm.webd.client.common.Config.getInstance().getProtocol().equalsIgnoreCase("file")) {
			String msgStr = msg.toParaStr();
			boolean retry = false;

			// For example, status 0, -8 or 209 is retried until the server reply has no "<error>",
			// while 105 is sent once whatever the reply.
			if (msg.status < 100 || msg.status >= 200)
				retry = true;

			getLoggingQueue().enqueue(msgStr, retry);
		}
	}
	
	/**
	 * synchronized so that concurrent first callers still create only one LoggingQueue, and with
	 * it one sender thread.
	 */
	private static synchronized LoggingQueue getLoggingQueue() {
		if (loggingQueue == null)
			loggingQueue = new LoggingQueue();
		return loggingQueue;
	}

	/**
	 * Log message with multiple parts
	 * 
	 * @param msg
	 *            Part of a multi-part message
	 * @param status
	 *            part of a multi-part status value
	 */
	public void sendMsg(String msg, int status) {
		// status must be set before sendMsg(), because toParaStr and the retry check both read the
		// field.
		this.status = status;
		setLogMsg(msg);
		sendMsg();
	}

	/**
	 * Being final, this method cannot be overridden, so the constructor's call always does the
	 * same thing.
	 */
	public final void setLogMsg(String val) {
		head.setValue(LOGMSGKEY, val);
	}

	/**
	 * Same as addKeyVal. A null val is ignored by logHeader, so an existing value stays until
	 * clearValue removes it.
	 */
	public void setValue(String key, String val) {
		head.setValue(key, val);
	}
	
	public void clearValue(String key) {
		head.remove(key);
	}

	public String toString() {
		return head.toString();

	}

	public String toStringShort() {
		return getLogMsg();

	}

	public String valuesToString() {
		// Values only, in table order. This is the form written to the local log file.
		return head.valuesToString();

	}
	
// function to create parm string for quick http get
	public String toParaStr () {
		// The first fields are always appended, mapped from header keys to parameter names, for
		// example "Operating System" to OS. The package, session and schedule fields are added
		// only when present. Message and status always end the string, as in
		// "...&message=done&status=0".
		StringBuffer paraStrBuffer = new StringBuffer();
		paraStrBuffer.append("hostName=");
		paraStrBuffer.append(com.ibm.webd.client.common.Request.escapeSpecialChars(head.getValue("HostName")));
		paraStrBuffer.append("&ip=");
		paraStrBuffer.append(com.ibm.webd.client.common.Request.escapeSpecialChars(head.getValue("IPAddress")));
		paraStrBuffer.append("&OS=");
		paraStrBuffer.append(com.ibm.webd.client.common.Request.escapeSpecialChars(head.getValue("Operating System")));
		paraStrBuffer.append("&OSVersion=");
		paraStrBuffer.append(com.ibm.webd.client.common.Request.escapeSpecialChars(head.getValue("Operating System version")));
		paraStrBuffer.append("&javaVendor=");
		paraStrBuffer.append(com.ibm.webd.client.common.Request.escapeSpecialChars(head.getValue("Java Vendor")));
		paraStrBuffer.append("&javaVersion=");
		paraStrBuffer.append(com.ibm.webd.client.common.Request.escapeSpecialChars(head.getValue("Java Version")));
		paraStrBuffer.append("&client=");
		paraStrBuffer.append(com.ibm.webd.client.common.Request.escapeSpecialChars(head.getValue("ClientType")));
		paraStrBuffer.append("&login=");
		// "applet" is used when no user ID is set.
		paraStrBuffer.append(head.getUserID() == null ? "applet" : com.ibm.webd.client.common.Request.escapeSpecialChars(head.getUserID()));
		paraStrBuffer.append("&user=");
		paraStrBuffer.append(com.ibm.webd.client.common.Request.escapeSpecialChars(head.getValue("UserName")));
		paraStrBuffer.append("&Make=");
		paraStrBuffer.append(com.ibm.webd.client.common.Request.escapeSpecialChars(head.getValue("Make")));
		paraStrBuffer.append("&Model=");
		paraStrBuffer.append(com.ibm.webd.client.common.Request.escapeSpecialChars(head.getValue("Model")));
		paraStrBuffer.append("&Serial=");
		paraStrBuffer.append(com.ibm.webd.client.common.Request.escapeSpecialChars(head.getValue("Serial")));
		paraStrBuffer.append("&UUID=");
		paraStrBuffer.append(com.ibm.webd.client.common.Request.escapeSpecialChars(head.getValue("UUID")));
		paraStrBuffer.append("&MacAddr=");
		paraStrBuffer.append(com.ibm.webd.client.common.Request.escapeSpecialChars(head.getValue("MacAddr")));
		// PackageAlias is sent under the name pkgKey.
		if (head.getValue("PackageAlias") != null) {
			paraStrBuffer.append("&pkgKey=");
			paraStrBuffer.append(com.ibm.webd.client.common.Request.escapeSpecialChars(head.getValue("PackageAlias")));
		}
		if (head.getValue("PackageName") != null) {
			paraStrBuffer.append("&pkgName=");
			paraStrBuffer.append(com.ibm.webd.client.common.Request.escapeSpecialChars(head.getValue("PackageName")));
		}
		if (head.getValue("PackageType") != null) {
			paraStrBuffer.append("&pkgType=");
			paraStrBuffer.append(com.ibm.webd.client.common.Request.escapeSpecialChars(head.getValue("PackageType")));
		}
		if (head.getValue("sessionID") != null) {
			paraStrBuffer.append("&sessionID=");
			paraStrBuffer.append(com.ibm.webd.client.common.Request.escapeSpecialChars(head.getValue("sessionID")));
		}
		if (head.getValue("transactionID") != null) {
			paraStrBuffer.append("&transactionID=");
			paraStrBuffer.append(com.ibm.webd.client.common.Request.escapeSpecialChars(head.getValue("transactionID")));
		}
		if (head.getValue("bundleID") != null) {
			paraStrBuffer.append("&bundleID=");
			paraStrBuffer.append(com.ibm.webd.client.common.Request.escapeSpecialChars(head.getValue("bundleID")));
		}
		if (head.getValue("packageID") != null) {
			paraStrBuffer.append("&packageID=");
			paraStrBuffer.append(com.ibm.webd.client.common.Request.escapeSpecialChars(head.getValue("packageID")));
		}
		if (head.getValue("scheduleName") != null) {
			paraStrBuffer.append("&scheduleName=");
			paraStrBuffer.append(com.ibm.webd.client.common.Request.escapeSpecialChars(head.getValue("scheduleName")));
		}
		if (head.getValue("oneTimeOnly") != null) {
			paraStrBuffer.append("&oneTimeOnly=");
			paraStrBuffer.append(com.ibm.webd.client.common.Request.escapeSpecialChars(head.getValue("oneTimeOnly")));
		}

		paraStrBuffer.append("&message=");
		paraStrBuffer.append(com.ibm.webd.client.common.Request.escapeSpecialChars(getLogMsg()));
		paraStrBuffer.append("&status=");
		// status is appended as a plain decimal without escaping, for example "&status=-8".
		paraStrBuffer.append(status);
		
		return paraStrBuffer.toString();
	}
}
