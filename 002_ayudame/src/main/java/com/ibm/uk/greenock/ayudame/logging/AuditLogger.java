package com.ibm.uk.greenock.ayudame.logging;

import com.ibm.uk.greenock.ayudame.app.Messages;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AuditLogger {
	public static AuditLogger INSTANCE = new AuditLogger();
	
	private static final int MAX_ARGS = 10;
	private OutputStreamWriter auditFileWriter;
	private String auditURL;
	private String sessionToken;
	private String authHeader;
	
	boolean writeToFile = false;
	boolean writeToURL = false;
	boolean writeToTextBox = false;
	private DateFormat dateFormat;
	private SimpleDateFormat gmtDateFormat;

	private static final Logger tracelog = 
		Logger.getLogger(AuditLogger.class.getName());
	
	/**
	 * Only one instance exists, reached through INSTANCE. Local file lines use the default
	 * locale's date format; server posts use GMT so the timestamp doesn't depend on the client's
	 * zone.
	 */
	private AuditLogger() {
		dateFormat = DateFormat.getDateTimeInstance();
		gmtDateFormat = new SimpleDateFormat("yyyy.MM.dd-HH:mm:ss.SSS");
		gmtDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
	}
	
	/**
	 * Opening the stream truncates any existing file of that name. On failure writeToFile stays as
	 * it was and a warning is traced.
	 */
	public void enableFileLogger(String filename) {
		try {
			FileOutputStream fos = new FileOutputStream(filename);
			auditFileWriter = new OutputStreamWriter(fos, "UTF-8");
		} catch (IOException e) {
			// If we can't create the audit file then don't enable local file auditing
			tracelog.log(Level.WARNING, "Error creating local audit file " + filename, e);
			return;
		}
		
		writeToFile = true;
		tracelog.log(Level.INFO, "Local auditing to file " + filename + " is enabled");
	}

	public boolean isFileLoggerEnabled(){
		return writeToFile;
	}
	
	/**
	 * No connection is tried here, so a bad URL only shows up as a warning on the first log call.
	 */
	public void enableURLLogger(String url, String sessionName) {
		auditURL = url;
		sessionToken = sessionName;
		writeToURL = true;
		tracelog.log(Level.INFO, "Server auditing to url " + url + " is enabled");
	}
	
	public boolean isURLLoggerEnabled(){
		return writeToURL;
	}

	public void enableTextBoxLogger() {
		writeToTextBox = true;
	}
	
	public boolean isTextBoxLoggerEnabled(){
		return writeToTextBox;
	}

	public void setAuthHeader(String authHeader) {
		this.authHeader = authHeader;
	}
	
	/**
	 * The file and the server are written independently; a failure on one is traced and doesn't
	 * stop the other. Neither failure reaches the caller.
	 */
	public void log(String event, String args[]) {
		// Log audit event to local audit file
		if (writeToFile && auditFileWriter != null) {
			String logString = getStringForEvent(event, args);
			tracelog.log(Level.INFO, "Logging new audit event: " + logString);

			// If the message was empty then leave it out of the file
			if (!logString.equals("")) {
				try {
					auditFileWriter.write(dateFormat.format(new Date()));
					auditFileWriter.write(" - ");
					auditFileWriter.write(logString);
					auditFileWriter.write(System.getProperty("line.separator"));
					// Flushing each event keeps the file current if the process ends without
					// finalize running.
					auditFileWriter.flush();
				} catch (IOException e) {
					tracelog.log(Level.WARNING, "Error writing audit event to audit file", e);
				}
			}
		}
		
		// Log audit event to server
		if (writeToURL && auditURL != null) {
			
			try {
				URL url = new URL(auditURL);
				URLConnection conn = url.openConnection();
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type","application/x-www-form-urlencoded; charset=utf-8");
				
				// An empty header counts the same as none.
				if (authHeader != null && !authHeader.equals("")) {
					conn.setRequestProperty("Authentication",authHeader);
				}
				
				OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
				wr.write(getPostParamsForEvent(event, args));
				wr.flush();
				
				// Read and discard the response
				BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
				String line;
				while ((line = rd.readLine()) != null) {
				}
				wr.close();
				rd.close();
		    } catch (IOException e) {
		        tracelog.log(Level.WARNING, "Error writing audit event to audit URL", e);
		    }
		}
	}
	
	/**
	 * Throws if rawArgs holds a null element, because each argument is tested with startsWith.
	 */
	private String getStringForEvent(String event, String[] rawArgs) {
		String message = "";
		
		// Get the String for the event id. Turn any "'" into "''"
		// to persuade the formatter not to process them.
		String eventString = Messages.getString(event).replaceAll("'","''");

		// If there were no arguments given then just return the event string
		if (rawArgs == null || rawArgs.length == 0) {
			message = eventString;
		} else {
			// Otherwise recreate the args
			String args[] = getStringForArgs(rawArgs);
			
			// Apply the event string as the pattern for the message
			Messages.getFormatter().applyPattern(eventString);
			
			// Format the message using the message args
			message = Messages.getFormatter().format(args);
		}
		return message;
	}

	/**
	 * Take an args array that was given to the log method and turn any that are
	 * literal resource bundle keys into the strings that they represent.
	 */
	private String[] getStringForArgs(String rawArgs[]) {
		// Padding to MAX_ARGS means a pattern that refers to more arguments than were given gets
		// empty strings for the extra placeholders. Arguments beyond MAX_ARGS are dropped.
		String nlsArgs[] = new String[MAX_ARGS];
		
		// For each arg string, see if it is a literal from the resource bundle
		// or just a string and return it
		for (int i = 0; i < MAX_ARGS; i++) {
			if (i >= rawArgs.length) {
				// There are always MAX_ARGS in the array. Just pad the unused with empty strings.
				nlsArgs[i] = "";
			} else if (rawArgs[i].startsWith("Audit.") || rawArgs[i].startsWith("SessionMode.")) {
				// Get the replacement for the arg
				nlsArgs[i] = Messages.getString(rawArgs[i]);	
			} else {
				// Just use the arg in the message
				nlsArgs[i] = rawArgs[i];
			}
		}
		return nlsArgs;
	}
	
	/**
	 * Builds a form body such as
	 * session_id=S&timestamp=...&originator=controller&event_id=E&arg0=...&arg1=.... Only the
	 * timestamp and the arguments are URL-encoded, so the session token and the event id have to
	 * be safe in a form body already. If encoding fails the whole body is empty. Unlike the file
	 * text, every argument is sent, with no MAX_ARGS limit.
	 */
	private String getPostParamsForEvent(String event, String[] rawArgs) {
		StringBuffer buf = new StringBuffer();
		
		buf.append("session_id=");
		buf.append(sessionToken);
		
		buf.append('&');
		buf.append("timestamp=");
		try {
			buf.append(URLEncoder.encode(gmtDateFormat.format(new Date()), "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			return "";
		}

		buf.append('&');
		buf.append("originator=controller");
		
		buf.append('&');
		buf.append("event_id=");
		buf.append(event);
		if (rawArgs != null) {
			for (int i = 0; i < rawArgs.length; i++) {
				buf.append('&');
				buf.append("arg" + i + "=");
		
				String arg = "";
				// The server gets mode keys rather than localised text. Other "Audit." arguments
				// are sent unchanged.
				if (rawArgs[i].startsWith("SessionMode.")) {
					// Convert the const to its key for the server
					arg = toServerModeKey(rawArgs[i]);
				} else {
					arg = rawArgs[i];
				}
				try {
					buf.append(URLEncoder.encode(arg, "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					return "";
				}
			}
		}
		return buf.toString();
	}
	
	/**
	 * Map the client const mode names onto server keys
	 */
	private String toServerModeKey(String arg) {
		// An unknown SessionMode constant maps to an empty string, so it is sent as an empty
		// argument.
		String key = "";
		if (arg.equals("SessionMode.Chat")) {
			key = "ibm.trc.session.mode.chat_only";
		} else if (arg.equals("SessionMode.Monitor")) {
  			key = "ibm.trc.session.mode.monitor";
		} else if (arg.equals("SessionMode.Guidance")) {
  			key = "ibm.trc.session.mode.guidance";
		} else if (arg.equals("SessionMode.Active")) {
  			key = "ibm.trc.session.mode.active";
		} else if (arg.equals("SessionMode.Restricted")) {
  			key = "ibm.trc.session.mode.restricted";
		} else if (arg.equals("SessionMode.FileTransfer")) {
  			key = "ibm.trc.session.mode.file_transfer";
		} else if (arg.equals("SessionMode.Reboot")) {
  			key = "ibm.trc.session.mode.reboot";
		}
		return key;
	}
	
	/**
	 * Closing here depends on garbage collection, so close timing is not guaranteed.
	 */
	protected void finalize() {
		try {
			if (auditFileWriter != null) {
				auditFileWriter.close();
			}
		} catch (IOException e) {}
	}
}
