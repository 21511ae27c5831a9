package com.ibm.uk.greenock.ayudame.app;

/**
 * Holds the values a session starts with. Fields left at null, -1 or false mean the setting was
 * not supplied.
 */
class StartupParameters 
{
	static String copyright()
	{
		return "\n\nCopyright Example Corp. 2007,2009.\n\n";
	}
	
	/** Hostname of the relay working for this connection (in format "hostname:port,hostname:port,hostname") */
	private String hostsStr = null;
	
	/** Hostname of the relay working for this connection */
	private String[] hosts = null;
	
	/** Port of the relay working for this connection */
	private int hostPort = -1;
	
	/** Authentication token used to connect to CAE */
	private String token = null;
	
	/** User ID associated with a session */
	private String userid = null;
	
	/** Full ID of the group that the user should conenct to. */
	private String group = null;
	
	/** The session mode we should start sesson in. */
	private int initialSessionMode = -1;
	
	/** When true, instructs the App not to remove dir contents on exit, to allow for debugging. */
	private boolean debugMode = false;
	
	/** The URL that should be used to check/start monitoring (supervisor role support)*/
	private String auditURL = null;
	
	/** The URL of the CaeUpload servlet to indicate when to start 
	recording uploads (and, when incremental, correct upload location)
	or to send final zip/unrecorded recording request 
	(leave as null to prevent)*/
	private String uploadURL = null;
	
	/** The local filename that the recording should be stored in 
	(leave as null to prevent local recording)*/
	private String localRecordFile = null;
	
	/** The remote filename that the recording should be stored 
	on the server (passed to the CaeUpload servlet at end of session)*/
	private String serverRecordFile = null;
	
	/** Indicates if we are listening for connections rather than
	 *  connecting to a relay
	 */
	private boolean listenMode = false;
	
	/** The port that the listen socket uses */
	private String listenPortRange = "";
	
	/** Unique ID for this help support installation. */
	private String ticketId;
	
	/** Type of the ticket */
	private String ticketType;
	
	/** Any custom HTTP header info to be included when sending requests to CAE */
	private String httpHeader;
	
	/** Locale string */
	private String lang;

}
