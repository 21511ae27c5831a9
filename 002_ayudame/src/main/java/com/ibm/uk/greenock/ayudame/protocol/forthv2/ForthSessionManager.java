package com.ibm.uk.greenock.ayudame.protocol.forthv2;

import com.ibm.uk.greenock.ayudame.app.CollaborationManager;
import com.ibm.uk.greenock.ayudame.app.ConnectionException;
import com.ibm.uk.greenock.ayudame.app.Messages;
import com.ibm.uk.greenock.ayudame.app.SessionCancelledException;
import com.ibm.uk.greenock.ayudame.app.SessionModel;
import com.ibm.uk.greenock.ayudame.app.SessionRejectedException;
import com.ibm.uk.greenock.ayudame.app.SessionTimeoutException;
import com.ibm.uk.greenock.ayudame.controlui.ConnectionStatusDialog;
import com.ibm.uk.greenock.ayudame.filetransfer.FileTransferItem;
import com.ibm.uk.greenock.ayudame.lib.Misc;
import com.ibm.uk.greenock.ayudame.lib.NIC;
import com.ibm.uk.greenock.ayudame.lib.Proxy;
import com.ibm.uk.greenock.ayudame.msglisteners.ChatListener;
import com.ibm.uk.greenock.ayudame.msglisteners.ControlListener;
import com.ibm.uk.greenock.ayudame.msglisteners.FileTransferListener;
import com.ibm.uk.greenock.ayudame.msglisteners.ScreenListener;
import com.ibm.uk.greenock.ayudame.msglisteners.SystemInfoListener;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

/**
 * Manages the creation of sessions and listeners for ForthIntellect V2.
 */
public class ForthSessionManager
{ 
	/*
	 * Constants used to represent status of the connection
	 */
	public static byte	SESSION_DISCONNECTED	= 0;
	public static byte	SESSION_CONNECTING		= 1;
	public static byte	SESSION_CONNECTED		= 2;
	
	/*
	 * Maps SessionModel session mode indices to the Forth session mode bits
	 */
	private static int[]	SESSION_TRANSLATION						= new int[]
																{
			1,
			2,
			4,
			8,
			16,
			32,
			64,
			128
																};
	
	/*
	 * Data of the current session
	 */
	private ForthSessionData sessionData;

	/*
	 * Connection to the remote endpoint
	 */
	private ForthConnection	connection;

	/*
	 * Reads newly arrived packets from the remote endpoint and calls the dispatchPacket() function
	 */
	private ForthReceiverThread	receiver;
	
	/*
	 * Waits and processes incoming connections
	 */
	private ForthConnectionListener connectionListener	= null;

	/*
	 * Manager class for the new collaboration data
	 */
	private CollaborationManager collabManager;
	
	/*
	 * List of various listeners for when a packet is received that is of particular interest to a certain part of the application
	 */
	private List	screenListeners							= new LinkedList();
	private List	chatListeners							= new LinkedList();
	private List	fileTransferListeners					= new LinkedList();
	private List	systemInfoListeners						= new LinkedList();
	private List	controlListeners						= new LinkedList();

	/*
	 * Current status of the Ayudame connectivity
	 */
	private byte	status;
	
	/*
	 * Dialog showing the progress of connection attempts.
	 */
	private ConnectionStatusDialog connectionStatusDialog;
	
	/** Logger for the class */
	private static final Logger tracelog =
		Logger.getLogger(ForthSessionManager.class.getName());
	
	/**
	 *	Constructor for the class.  Initialises the session data object for use elsewhere in the application.
	 */
	public ForthSessionManager()
	{
		this.sessionData = new ForthSessionData();
	}	
	
	/**
	 * Create an outgoing session to a remote endpoint.  Initialise security parameters and send a session start packet
	 * to the remote party.
	 * 
	 * @param hosts				- the remote hosts to try, in order.
	 * @param port				- the port on the remote server to establish a connection to.
	 * @param sessionModeCode	- the initial session mode to establish with.
	 * @param proxy				- proxy settings to use, or null.
	 * @throws ConnectionException
	 * @throws SessionRejectedException 
	 * @throws SessionCancelledException 
	 */
	public void createSession(String[] hosts, int port, int sessionModeCode, Proxy proxy)
			throws ConnectionException, SessionRejectedException, SessionCancelledException
	{
		boolean rejected = false;
		byte errorReason = 0;
		long retCode = 0;
		int code = -1;
		// Make sure we have an array of hosts and a valid port has been supplied
		if ( hosts != null  &&  hosts.length != 0  && port >= 0  &&
				port <= 65535)
		{
			/*
			 * If we have a valid mode set it otherwise leave mode unset until the session accepted packet is received
			 */
			int forthSessionMode = getForthSessionMode(sessionModeCode);
			if ( forthSessionMode != -1 )
			{
				this.sessionData.setCurrentSessionMode(forthSessionMode);
			}
			
			/*
			 * Show the connection status dialog to the user
			 */
			this.status = SESSION_CONNECTING;
			SwingUtilities.invokeLater(new Runnable() {
				public void run()
				{
					// The dialog is recreated for each session attempt, so labels from an earlier
					// attempt are not kept.
					connectionStatusDialog = null;  // force creation of a new dialog
					getConnectionStatusDialog().showDialog();
				}				
			});
			/*
			 * Attempt to create a connection to the remote endpoint.  We perform a check for both
			 * connection failures (ConnectionException) and connection rejections (Server sends a reason not to connect).
			 */
			this.connection = new ForthConnection();
			// Attach any proxy settings to the connection
			if (proxy != null) {
				connection.setProxy(proxy);
			}
			this.connection.setUseFIPS(SessionModel.INSTANCE.isFipsMode());
			/*
			 * Set the type of client we identify to the Server as
			 */
			this.connection.setLocalClientType(338408593L);
			// Attempt a connection on each IP address only if none of the preceding servers has worked
			hostLoop: for(int i = 0; i < hosts.length; i++) {
				// Skips over null or empty strings and IPs which we know are not good
				if (hosts[i] != null && !hosts[i].equals("0.0.0.0") && !hosts[i].equals("")) {
					final String hostsLabel = hosts[i];
					// i is zero-based, so the first of three hosts shows "0/3".
					final String progressLabel = new StringBuffer().
						append(i).
						append("/").
						append(hosts.length).toString();
					try {
						// This runs synchronously so the dialog exists before the status label is
						// set on the field directly below. The invokeLater above may not have run
						// yet.
						SwingUtilities.invokeAndWait(
							new Runnable() {
								public void run() {
									ForthSessionManager.this.
									getConnectionStatusDialog().setConnectionLabelText(hostsLabel);
									ForthSessionManager.this.
										getConnectionStatusDialog().setResultsLabelText(progressLabel);									
								}
							}
						);
					} catch (InterruptedException e1) {
						// If the UI update is interrupted or fails, the method returns without
						// throwing, and status is left as connecting.
						return;
					} catch (InvocationTargetException e1) {
						return;
					}
					this.connectionStatusDialog.setStatusLabelText(1);
					/*
					 * Attempt the connection and work through any errors
					 */
					try
					{
						this.connection.connect(hosts[i], port);
					}
					catch (ConnectionException e)
					{
						tracelog.log(Level.INFO, 
								"Failed connection to [" + hosts[i] + "] on port [" + port + "]");
						tracelog.log(Level.FINE, "ConnectionException details: ", e);
						switch (e.getReason()) {
							// Ignore and continue on with the next IP address
							case 0:
							case 1:
							case 7:
								// If we have not already set a reason that is higher in priority
								// then set the reason to the current value of the exception
								if (code == -1 || code == 2) {
									code = e.getReason();
								}
								break;
							
							case 4:
								// Don't overwrite a stored reason 6 with this one
								if (code != 6) {
									code = 4;
								}
								break;
							
							case 6:
								code = e.getReason();
								break;
							
							case 2:
							case 8:
								if (code == -1) {
									code = e.getReason();
								}
								break;
							
							// Stop trying any further hosts
							case 5:
								this.getConnectionStatusDialog().hideDialog();
								// Reason 5 ends the whole attempt, so the dialog is hidden here
								// because the hide after the loop is never reached.
								throw e;						
							
							// Other reasons leave the stored reason unchanged
							default:
								break;
						}
						// Any other failure moves on to the next host. The reason kept in code is
						// what gets thrown if every host fails.
						continue;
					}
					this.sessionData.setRemoteIP(hosts[i]);
					tracelog.log(Level.INFO, 
							"Successful connection to [" + hosts[i] + "] on port [" + port + "]");
					
					/*
					 * Remember the authentication flags requested by the remote end
					 */
					byte currentAuthFlags = this.connection.getAuthFlags();
					
					this.sessionData.setAuthFlags(currentAuthFlags);
					/*
					 * The server requires further authentication/signatures - pass this request onto
					 * the UI to ask for these details.
					 */
					if ( currentAuthFlags != 0 )
					{
						// If the user cancels, askAuthDetails hides the dialog and throws
						// SessionCancelledException, which leaves the host loop entirely.
						askAuthDetails(currentAuthFlags);
					}
					
					/*
					 * If we have managed to get here the login credentials (if required) were
					 * provided
					 */
					this.connectionStatusDialog.setStatusLabelText(2);
					/*
					 * Now we are connected, send a packet of session details
					 * to the remote endpoint and wait for it to acknowledge.
					 */
					sendSessionStart();
					
					/*
					 * Wait for the response from the remote end to try and create a session. 
					 */
					ForthMessage response = waitResponse();
					
					this.connectionStatusDialog.setStatusLabelText(0);
					// This loop repeats the session start only while the peer refuses with reason
					// 12 and asks for more credentials. Any other refusal breaks out with rejected
					// set.
					while (true)
					{
						if (response == null  ||  response.getMessageType() != 259)
						{
							tracelog.log(Level.SEVERE, "The connection was refused");
							if (response != null)
							{
								if ( response.getMessageType() == 260 )
								{
									errorReason = ((ForthSessionRefused) response).getErrorReason();
									retCode = ((ForthSessionRefused) response).getRetCode();
									tracelog.log(Level.INFO, 
										"Reason for refusal: [" + errorReason + "] and " +
										"return value: [" + retCode + "]");
								}
								else
								{
									tracelog.log(Level.INFO,
											"Unknown packet received as a response to the session creation request: [" + response.getMessageType() + "]");
								}
								if ( errorReason != 12 )
								{
									rejected = true;
									break;
								}
								/*
								 * Refusal reason 12: the bottom 8 bits of the return value hold the
								 * authentication flags to ask for before retrying
								 */
								byte adminLoginFlags = (byte)(retCode & 0x00ff);
								// Flags below 16 do not start another credential round here.
								if ( adminLoginFlags >= 16 )
								{
									askAuthDetails(adminLoginFlags);
									// The new flags are stored before the resend, so
									// getSessionStart includes the fields the peer just asked for.
									this.sessionData.setAuthFlags(adminLoginFlags);
									sendSessionStart();
									response = waitResponse();
									continue;
								}
							}
							rejected = true;
							break;
						}
						
						this.status = SESSION_CONNECTED;
						tracelog.log(Level.INFO, "The connection attempt was accepted");
						// Initialises the current status of the session
						ForthSessionData.setSessionEstablished(this.sessionData, (ForthSessionAccepted) response, tracelog);
						// The first accepted session stops the host loop, so no later host is
						// tried.
						break hostLoop;
					}
				} else {
					tracelog.log(Level.INFO,
							"Ignoring malformed ip for host [" + hosts[i] + "]");
				}
			}
			getConnectionStatusDialog().hideDialog();

			// Status stays SESSION_CONNECTING when every host failed or was refused, and it is
			// reset here before throwing.
			if (this.status != SESSION_CONNECTED) {
				/*
				 * If we have failed to connect successfully throw an exception to the calling function
				 */
				this.status = SESSION_DISCONNECTED;
				// The connection was established, but the session was rejected
				if (rejected) {
					// A refusal takes precedence over any connection failure code collected from
					// other hosts.
					throw new SessionRejectedException(errorReason, retCode);
				} else {
					throw new ConnectionException(code);
				}
			}
		}
		else
		{
			tracelog.log(Level.SEVERE,
					"Unable to create the session to port [" + port + "] on list of hosts [" + hosts + "]");
			// Reason 2 is used when the host array is null or empty, or when the port is outside
			// 0–65535.
			throw new ConnectionException(2);
		}
	}
	
	/**
	 * Ask the user for the authentication details indicated by the flags.
	 * 
	 * @param currentAuthFlags
	 * @throws SessionCancelledException if the details were not provided
	 */
	private void askAuthDetails(byte currentAuthFlags)
			throws SessionCancelledException
	{
		// Bit 1 asks for the session token, 0x10 for the user id and 0x20 for the password,
		// matching the fields getSessionStart fills from the same flags. Bit 0x40 is passed as the
		// fourth request.
		if ( !SessionModel.INSTANCE.requestAuthDetails(
				((currentAuthFlags & 1) != 0),
				((currentAuthFlags & 0x10) != 0),		
				((currentAuthFlags & 0x20) != 0),
				((currentAuthFlags & 0x40) != 0)) )
		{
			tracelog.log(Level.INFO, 
					"Cancelling session because required authentication details were not provided");
			getConnectionStatusDialog().hideDialog();
			throw new SessionCancelledException();
		}
	}

	/**
	 * Listen for an incoming session from a remote endpoint.
	 * 
	 * @param portRange			- the range of ports to listen on.
	 * @param sessionModeCode	- the initial session mode for the session.
	 * @param viaPort			- passed on to the connection listener.
	 * @throws ConnectionException
	 * @throws SessionTimeoutException 
	 * @throws SessionRejectedException 
	 * @throws SessionCancelledException 
	 */
	public void createListenerSession(String portRange, int sessionModeCode, int viaPort)
	throws ConnectionException, SessionTimeoutException, SessionRejectedException, SessionCancelledException
	{
		/*
		 * If we have a valid mode set it otherwise leave mode unset until the session accepted packet is received
		 */
		int fms = getForthSessionMode(sessionModeCode);
		if ( fms != -1 )
		{
			this.sessionData.setCurrentSessionMode(fms);
		}
		
		/*
		 * Set up a listener for incoming connections if there isn't one already.
		 */
		if ( this.connectionListener == null )
		{
			try
			{
				// The listener is created only once and then reused by later calls until a session
				// succeeds. After a timeout the old listener and its port range are kept.
				this.connectionListener = new ForthConnectionListener(portRange, viaPort);
			}
			catch (IOException e)
			{
				tracelog.log(Level.SEVERE, "Unable to set up a listener for connections on port range [" + portRange + "]");
				// Reason 3 reports that no listening socket could be opened in the port range.
				throw new ConnectionException(3);
			}
		}
		
		tracelog.log(Level.INFO,
				"Sending callback status to server");
		// The listening port is reported before waiting so the remote end knows where to connect.
		SessionModel.INSTANCE.reportListeningStatus(0,
				this.connectionListener.getListeningPort());
		
		/*
		 * Wait a while for the remote endpoint to send a request to create a connection.
		 */
		if (!this.connectionListener.waitForConnection(this))
		{
			tracelog.log(Level.SEVERE, "Connection not received or timed out. Aborting listening session attempt.");
			throw new SessionTimeoutException();
		}
		
		/*
		 * The session was set up while waiting for the connection.
		 */
		this.status = SESSION_CONNECTED;
		tracelog.log(Level.INFO, "The connection attempt was accepted");
		
		// Shutdown the listener thread which is no longer required
		if ( this.connectionListener != null )
		{
			// The listener is stopped and cleared only after success, so the next call creates a
			// fresh one.
			this.connectionListener.stopListening();			
			this.connectionListener = null;
		}
	}
	
	/**
	 * Called by ForthConnectionListener on receipt of a connection from a remote endpoint
	 * 
	 * @param s - the incoming socket
	 * @return true if the session was accepted
	 */
	public boolean validateIncomingConnection(Socket s)
	{
		boolean returnCode = true;
		// Each incoming socket replaces the current connection object.
		this.connection = new ForthConnection();
		/*
		 * Set the type of client we identify to the Server as
		 */
		this.connection.setLocalClientType(338408593L);
		this.connection.setUseFIPS(SessionModel.INSTANCE.isFipsMode());
		/*
		 * Attempt to set up a connection and then to set up the various crypto challenges required.  We
		 * are only expecting one connection here.
		 */
		try
		{
			this.connection.acceptConnection(s);
		}
		catch (ConnectionException e)
		{
			tracelog.log(Level.SEVERE, 
					"Error setting up crypto challenge. Aborting session");
			// A failed handshake rejects only this socket. The listener decides whether to keep
			// waiting.
			return false;
		}
		
		this.sessionData.setRemoteIP(s.getInetAddress().getHostAddress());
		tracelog.log(Level.INFO, 
				"Successful connection received from [" + this.sessionData.getRemoteIP() + "]");
			
		
		/*
		 * Remember the authentication flags requested by the remote end
		 */
		byte currentAuthFlags = this.connection.getAuthFlags();
		
		this.sessionData.setAuthFlags(currentAuthFlags);
		/*
		 * The server requires further authentication/signatures - pass this request onto
		 * the UI to ask for these details.
		 */
		if ( currentAuthFlags != 0  &&
		     !SessionModel.INSTANCE.requestAuthDetails(
							  ((currentAuthFlags & 1) != 0),
							  ((currentAuthFlags & 0x10) != 0),		
							  ((currentAuthFlags & 0x20) != 0),
							  ((currentAuthFlags & 0x40) != 0)))
		{			
			tracelog.log(Level.INFO, 
				"Cancelling session because required authentication details were not provided");
			return false;
		}
		
		/*
		 * Send a packet of session start details
		 * to the remote endpoint and wait for it to acknowledge.
		 */
		sendSessionStart();
		
		/*
		 * Wait for the response from the remote endpoint to try and create a session. 
		 */
		ForthMessage response = waitResponse();
		// Only message type 259 counts as acceptance. Type 260 carries a refusal reason and a
		// return value, which are logged only.
		if ( response != null  &&  response.getMessageType() == 259)
		{
			// Initialises the current status of the session
			ForthSessionData.setSessionEstablished(this.sessionData, (ForthSessionAccepted) response, tracelog);
			returnCode = true;
		}
		else
		{
			returnCode = false;
			tracelog.log(Level.SEVERE, "The connection was refused");
			if (response != null)
			{
				if ( response.getMessageType() == 260 )
				{
					byte errorReason = ((ForthSessionRefused) response).getErrorReason();
					long retCode = ((ForthSessionRefused) response).getRetCode();
					tracelog.log(Level.INFO, 
							"Reason for refusal: [" + errorReason + "] and " +
							"return value: [" + retCode + "]");
				}
				else
				{
					tracelog.log(Level.INFO,
							"Unknown packet received as a response to the session creation request: [" + response.getMessageType() + "]");
				}
			}
		}
		
		return returnCode;
	}
	
	/**
	 * Create an outgoing connection to a remote endpoint via the provided intermediate gateways.  Initialise security parameters and send a session start packet
	 * to the remote party.
	 * 
	 * @param hosts				- the remote hosts to establish a connection to.
	 * @param port				- the port on the remote server to establish a connection to.
	 * @param domainName		- domain name passed on to the connection controller.
	 * @param gateways			- a list of gateways to use to try to establish the connection.
	 * @param sessionModeCode	- the session mode to attempt to initiate the session with.
	 * @throws ConnectionException
	 * @throws SessionRejectedException
	 * @throws SessionCancelledException 
	 */
	public void createSessionThroughGateways(String[] hosts, int port, String domainName, String[] gateways, int sessionModeCode)
	throws ConnectionException, SessionRejectedException, SessionCancelledException
	{
		byte errorReason = 0;
		long retCode = 0;
		// Make sure we have an array of hosts and a valid port has been supplied
		if (hosts != null && hosts.length != 0 && port >= 0  && port <= 65535)
		{
			/*
			 * If we have a valid mode set it otherwise leave mode unset until the session accepted packet is received
			 */
			int fms = getForthSessionMode(sessionModeCode);
			if (fms != -1)
			{
				this.sessionData.setCurrentSessionMode(fms);
			}
			
			/*
			 * Attempt to create a connection to the remote endpoint.  We perform a check for both
			 * connection failures and connection rejections.
			 */
			this.status = SESSION_CONNECTING;
			// Clearing the field makes getConnectionStatusDialog below build a new dialog for the
			// controller.
			this.connectionStatusDialog = null;
			
			
			// Controller which manages the parallel connection attempts
			ParallelConnectionController conController =
				new ParallelConnectionController(
						this,
						status,
						sessionData,
						this.getSessionStart(),
						this.getConnectionStatusDialog()
				);
			// Kicks off the connection
			conController.connect(hosts, port, domainName, gateways);
			try {
				// The wait repeats in 60-second slices for as long as any gateway connection is
				// still waiting for the peer's acceptance.
				do {
					long startTime = System.currentTimeMillis();
					conController.blockUntilConnected(60000);
					long endTime = System.currentTimeMillis();
					if ( (endTime - startTime) == 60000 ) {
						tracelog.finest("ParallelConnectionController.blockUntilConnected() returned due to internal timeout");
					} else {
						tracelog.finest("ParallelConnectionController.blockUntilConnected() returned after " + ((endTime - startTime)/1000) + " seconds");
					}
					// Keeps looping whilst any connection is still waiting to be accepted
				} while (conController.isAnyConnectionWaitingForAcceptance());
			} catch (InterruptedException e) {
				// Interrupted while waiting, give up quietly
				return;
			}
			if (conController == null) {
				throw new ConnectionException(2);
			}
			this.connection = conController.getConnection();

			if (this.connection == null) {
				// If we were not able to obtain a connection then pass on the
				// exception reported by the controller
				Exception excp = conController.getException();
				// The controller's recorded exception is rethrown with its own type so callers see
				// the same exceptions as from createSession.
				if (excp instanceof SessionRejectedException) throw (SessionRejectedException) excp;
				if (excp instanceof SessionCancelledException) throw (SessionCancelledException) excp;
				if (excp instanceof ConnectionException) throw (ConnectionException) excp;
				
				// Unable to determine the reason, throw the generic error
				throw new ConnectionException(4);
			}
			
			this.status = conController.getStatus();
			
			// Report if the session was rejected
			boolean rejected = conController.getRejectedCount() > 0;
			
			// Populate the error details
			if (rejected) {
				errorReason = conController.getRejectReason();
				retCode = conController.getRejectReturnValue();
			}

			/*
			 * If we have failed to connect successfully throw an exception to the calling function
			 */
			if (this.status != SESSION_CONNECTED) {
				// Connection failed
				this.status = SESSION_DISCONNECTED;
				
				if (rejected) {
					throw new SessionRejectedException(errorReason, retCode);
				} else {
					throw new ConnectionException(4);
				}
			} else {
				// We have a connection, continue normal operation
				this.connection = conController.getConnection();
			}
		}
		else
		{
			tracelog.log(Level.SEVERE,
					"Unable to create the session to port [" + port + "] on list of hosts [" + hosts + "]");
			throw new ConnectionException(2);
		}
	}
	
	/**
	 * Start a receiver thread to receive inbound packets
	 */
	public void startReceiver()
	{
		/*
		 * Create a packet receiver for incoming data and start.
		 */
		this.receiver = new ForthReceiverThread(this, this.connection);
		tracelog.log(Level.INFO, "Starting Received Thread");
		this.receiver.start();
	}
	
	/**
	 * Forcibly close the socket connection and stop receiving packets.
	 */
	public void closeConnection()
	{
		// Status is set first so a stopSession arriving from the receiver during shutdown takes
		// the close path, not the session-ended path.
		this.status = SESSION_DISCONNECTED;
		if (this.receiver != null)
		{
			this.receiver.stopThread();
		}
		
		// Only the master ends the collaboration. A participant just drops its own connection.
		if ( this.collabManager != null  &&  this.collabManager.isMaster() )
		{
			this.collabManager.endCollaboration();
		}
		
		if (this.connection != null)
		{	
			this.connection.disconnect();		
		}
	}

	/**
	 * Handle the end of the session.  While connected in any mode other than 128 the session
	 * model is told how the session ended; otherwise the connection is closed.
	 */
	public void stopSession(boolean fromPeer)
	{
		// In mode 128, or when not connected, the connection is closed directly. In other modes
		// the session model is told and handles the teardown.
		if ( this.sessionData.getCurrentSessionMode() != 128  &&
	             this.status == SESSION_CONNECTED)
		{
			if (fromPeer)
			{
				SessionModel.INSTANCE.setSessionClosedByPeer();
			}
			else
			{
				SessionModel.INSTANCE.setSessionClosedAbnormally();
			}
		}
		else
		{
			closeConnection();
		}
	}
	
	/**
	 * Create a ForthSessionStart packet for sending to the remote end
	 * to establish a new connection or register a listener.
	 *
	 * @return A ForthSessionStart packet.
	 */
	public ForthSessionStart getSessionStart()
	{
		ForthSessionStart ss = new ForthSessionStart();
		
		// The local protocol version is announced as 5.1.2.
		ss.setVersion((byte) 5);
		ss.setSubversion((byte) 1);
		ss.setRevision((byte) 2);
		
		/*
		 * Set the authentication data used 
		 */
		if ( (this.sessionData.getAuthFlags()  &  1) != 0 )
		{
			ss.setSessionToken(this.sessionData.getSessionToken());
		}
				
		if ( (this.sessionData.getAuthFlags()  &  0x10) != 0 )
		{
			ss.setUid(this.sessionData.getUserId());
		}
				
		if ( (this.sessionData.getAuthFlags()  &  0x20) != 0 )
		{
			ss.setPwd(this.sessionData.getPassword());
		}
		
		/*
		 * If we managed to populate the session token earlier in the connection process then
		 * replace current token with latest value
		 */
		if ( SessionModel.INSTANCE.getToken() != null )
		{
			ss.setSessionToken(SessionModel.INSTANCE.getToken());
		}
		
		
		ss.setLoggedUser(System.getProperty("user.name"));
		if (this.connection != null)
		{
			// Without a connection the IP address is left unset, and the MAC lookup below gets
			// that unset value.
			ss.setIpAddress(this.connection.getLocalAddress());
		}
		ss.setMacAddress(NIC.getMACByIP(ss.getIpAddress()));
		ss.setOsId(Misc.getOSInfo().OS_Name);
		// No local capabilities are advertised.
		ss.setCaps(0);
		/*
		 * Send the current session mode
		 */
		ss.setSessionMode(this.sessionData.getCurrentSessionMode());
		
		return ss;
	}
	
	/**
	 * Sends a session start packet to the remote endpoint
	 */
	private void sendSessionStart()
	{
		this.connection.send(ForthPacket.packetFactory(getSessionStart()));
		tracelog.log(Level.INFO, "Sent request to create session");
	}	

	/**
	 * Waiting for and returns a message received from the server.  A null response is handled by the caller.
	 * 
	 * @return	A message retrieved from the server, null if no message.
	 */
	public ForthMessage waitResponse()
	{
		// This blocks on the connection until a packet arrives. A null packet is passed on as a
		// null message.
		ForthPacket packet = this.connection.recv();
		if ( packet == null )
		{
			return null;
		}
		
		return packet.getMessage();
	}

	/**
	 * Cancels outgoing connection attempts.  Does nothing here.
	 */
	public void cancelConnectionAttempt()
	{
		// Intentionally left blank
	}
	
	/**
	 * @return boolean indicating if the connection end is the master in a collaborative session.
	 */
	public boolean isCollabMaster()
	{
		// Bit 0 of policies2 clear means this end is master. getAcceptedDataForParticipant sets
		// that bit to 1, so participants never see themselves as master.
		return (this.sessionData.getSessionPolicies2() & 1L) == 0;		
	}

	/*
	 * ############################################################################################
	 *  Accessor methods for the data stored in the received session accepted packet.
	 * ############################################################################################
	 */
	public boolean isChatModeAllowed() { return this.sessionData.isPolicyEnabled(32L); }
	public boolean isMonitorAllowed() { return this.sessionData.isPolicyEnabled(64L); }
	public boolean isGuidanceAllowed() { return this.sessionData.isPolicyEnabled(128L); }
	public boolean isRestrictedAllowed() { return this.sessionData.isPolicyEnabled(256L); }
	public boolean isActiveAllowed() { return this.sessionData.isPolicyEnabled(512L); }
	public boolean isFileTransferModeAllowed() { return this.sessionData.isPolicyEnabled(1024L); }
	public boolean isCommandPromptAllowed() { return this.sessionData.isPolicyEnabled(2048L); }
	public boolean isRebootAllowed() { return this.sessionData.isPolicyEnabled(4096L); }
	public boolean isChatMessagingAllowed() { return this.sessionData.isPolicyEnabled(32768L); }
	public boolean isFileSendInSessionAllowed() { return this.sessionData.isPolicyEnabled(65536L); }
	public boolean isFileRecvInSessionAllowed() { return this.sessionData.isPolicyEnabled(131072L); }
	public boolean isFileSendAllowed() { return this.sessionData.isPolicyEnabled(4194304L); }
	public boolean isFileReceiveAllowed() { return this.sessionData.isPolicyEnabled(8388608L); }
	public boolean isTargetPrivacy() { return this.sessionData.isPolicyEnabled(16384L); }
	public boolean isLocalAuditAllowed() { return this.sessionData.isPolicyEnabled(8L); }
	public boolean isCollaborationEnabled() { return this.sessionData.isPolicyEnabled(16L); }
	public boolean isLocalRecordingAllowed() { return this.sessionData.isPolicyEnabled(8192L); }
	public boolean isServerRecordingAllowed() { return this.sessionData.isPolicyEnabled(2L); }
	public boolean isClipboardAllowed() { return this.sessionData.isPolicyEnabled(1048576L); }
	public boolean canCtrlAltDel() { return (this.sessionData.getRemoteCaps() & 4L) != 0; }
	public boolean canLockWorkstation() { return (this.sessionData.getRemoteCaps() & 2L) != 0; }
	public boolean canAuditToFile() { return this.sessionData.isPolicyEnabled(8L); }
	public boolean canAuditToURL() { return this.sessionData.isPolicyEnabled(4L); }	
	public boolean isRegistryListAllowed() { return this.sessionData.isPolicyEnabled(2097152L); }
	public boolean isCustomRegistryAllowed() { return this.sessionData.isPolicyEnabled(4194304L); }
	public boolean isTrueColourLocked() { return this.sessionData.isPolicyEnabled(8388608L); }
	
	/**
	 * Dispatch a received packet to a listener of the relevant type.
	 */
	void dispatchPacket(ForthPacket packet)
	{
		/*
		 * If some collaboration manager is receiving data then we forward
		 * the received packet to the client collaborators.
		 */
		if ( this.collabManager != null )
		{
			// Every packet is forwarded to collaborators before local handling, including the
			// session end packet.
			this.collabManager.forwardPatientPacket(packet, null);			
		}
		
		
		switch (packet.getHeader().getType())
		{
			// Session end
			case 258:
			{
				// A session end packet counts as closed by the peer, not as an abnormal close.
				stopSession(true);
				break;
			}
			
			// Session mode change
			case 266:
			{
				ForthSessionMode sessionMode = (ForthSessionMode) packet.getMessage();
				tracelog.log(Level.FINE,
						"Received message to change to new session mode [" + sessionMode.getSessionMode() + "]");
				// The raw protocol mode is stored first, then translated back to a session model
				// index for the UI. An unknown bit becomes -1.
				this.sessionData.setCurrentSessionMode(sessionMode.getSessionMode());
				SessionModel.INSTANCE.changeCurrentSessionMode(getSessionMode(sessionMode.getSessionMode()));
				break;
			}
			
			// Screen update
			case 267:
			{
				ForthScreenUpdate fsu = (ForthScreenUpdate) packet.getMessage();
				// Each listener list is locked while it is iterated, so add and remove calls wait
				// until dispatch of the packet is finished.
				synchronized (this.screenListeners)
				{
					for(Iterator iterator = this.screenListeners.iterator(); iterator.hasNext();)
					{
						ScreenListener sl = (ScreenListener) iterator.next();
						sl.newScreenUpdate(fsu);
					}
				}
				break;
			}
			
			case 279:
			{
				tracelog.log(Level.FINE,
						"Received privacy set to on message");
				SessionModel.INSTANCE.updatePrivacyModeStatus(true);
				break;
			}
			
			case 280:
			{
				tracelog.log(Level.FINE,
						"Received privacy set to off message");
				SessionModel.INSTANCE.updatePrivacyModeStatus(false);
				break;
			}
			
			case 282:
			{
				tracelog.log(Level.FINE,
						"Received blocked input message");
				SessionModel.INSTANCE.updateInputBlocked(true);
				break;
			}
			
			case 283:
			{
				tracelog.log(Level.FINE,
						"Received unblocked input message");
				SessionModel.INSTANCE.updateInputBlocked(false);				
				break;
			}
				
			// File list response
			case 290:
			{
				ForthFileList list = (ForthFileList) packet.getMessage();
				tracelog.log(Level.FINE,
						"Received path list for [" + list.getPath() + "] with [" + list.getFiles().length + "] elements");
				synchronized (this.fileTransferListeners)
				{
					for(Iterator iterator = this.fileTransferListeners.iterator(); iterator.hasNext();)
					{
						FileTransferListener ftl = (FileTransferListener) iterator.next();
						ftl.fileList(list.getPath(), forthFileListToItemsList(list.getPath(), list.getFiles()));
					}				
				}
				break;
			}
			
			// File start
			case 293:
			{
				ForthFileStart fileStart = (ForthFileStart) packet.getMessage();
				tracelog.log(Level.FINE,
						"Received file start request [" + fileStart.getFileId() + "] for filename [" + fileStart.getFileName() + "]" +
						"to path [" + fileStart.getPath() + "] with size [" + fileStart.getSize() + "] and request to overwrite: " +
						fileStart.isOverwrite());
				synchronized (this.fileTransferListeners)
				{
					for(Iterator iterator = this.fileTransferListeners.iterator(); iterator.hasNext();)
					{
						FileTransferListener ftl = (FileTransferListener) iterator.next();
						ftl.fileStart(fileStart.getFileId(), fileStart.getPath(), fileStart.getFileName(), fileStart.getSize(), fileStart.isOverwrite());
					}				
				}
				break;
			}
				
			// File chunk
			case 294:
			{
				ForthFileChunk fileChunk = (ForthFileChunk) packet.getMessage();
				tracelog.log(Level.FINE,
						"Received file chunk for id [" + fileChunk.getFileId() + "] with offset [" + fileChunk.getOffset() + "]" +
						"and length [" + fileChunk.getFileChunkData().length + "]");
				synchronized (this.fileTransferListeners)
				{
					for(Iterator iterator = this.fileTransferListeners.iterator(); iterator.hasNext();)
					{
						FileTransferListener ftl = (FileTransferListener) iterator.next();
						ftl.fileChunk(fileChunk.getFileId(), fileChunk.getOffset(), fileChunk.getFileChunkData());
					}				
				}
				break;
			}
				
			// File end
			case 296:
			{
				ForthFileEnd file = (ForthFileEnd) packet.getMessage();
				tracelog.log(Level.FINE,
						"Received file transfer end for transferId [" + file.getFileId() + "]");
				synchronized (this.fileTransferListeners)
				{
					for(Iterator iterator = this.fileTransferListeners.iterator(); iterator.hasNext();)
					{
						FileTransferListener ftl = (FileTransferListener) iterator.next();
						ftl.fileEnd(file.getFileId());
					}				
				}
				break;
			}

			// File abort
			case 297:
			{
				ForthFileAbort file = (ForthFileAbort) packet.getMessage();
				tracelog.log(Level.FINE,
						"Received file abort for id [" + file.getFileId() + "]");
				synchronized (this.fileTransferListeners)
				{
					for(Iterator iterator = this.fileTransferListeners.iterator(); iterator.hasNext();)
					{
						FileTransferListener ftl = (FileTransferListener) iterator.next();
						ftl.fileAborted(file.getFileId(), -1);	// -1 error given since one hasn't been given in the packet
					}				
				}
				break;
			}
			
			// File error
			case 298:
			{
				ForthFileError file = (ForthFileError) packet.getMessage();
				tracelog.log(Level.FINE,
						"Received file transfer error for transferId [" + file.getFileId() + "] with error code [" + file.getError() + "]");
				synchronized (this.fileTransferListeners)
				{
					for(Iterator iterator = this.fileTransferListeners.iterator(); iterator.hasNext();)
					{
						FileTransferListener ftl = (FileTransferListener) iterator.next();
						ftl.fileAborted(file.getFileId(), file.getError());
					}				
				}
				break;
			}
			
			// Chat message
			case 299:
			{
				ForthChatMessages message = (ForthChatMessages) packet.getMessage();	
				tracelog.log(Level.FINE,
						"Received chat message");
				synchronized (this.chatListeners)
				{
					for(Iterator iterator = this.chatListeners.iterator(); iterator.hasNext();)
					{
						ChatListener cl = (ChatListener) iterator.next();
						cl.newChatMessage(message.getUserName(), message.getMessage());
					}
				}
				break;
			}
			
			// System information response
			case 302:
			{	
				ForthSysInfo sysInfo = (ForthSysInfo) packet.getMessage();
				tracelog.log(Level.FINE,
						"Received remote system information");
				// Only content type 0 is decoded as text. Other types are dropped without
				// notifying listeners.
				if ( sysInfo.getContentType() == 0 )
				{
					// If decoding fails, listeners still receive this empty string.
					String str = "";
					try
					{
						str = new String(sysInfo.getResponseData(), ForthConstants.ENCODING);
					}
					catch (UnsupportedEncodingException e1)
					{
						tracelog.log(Level.WARNING,
								"Error attempting to decode UTF-8 System Information response", e1);
					}
					synchronized (this.systemInfoListeners)
					{
						for(Iterator iterator = this.systemInfoListeners.iterator(); iterator.hasNext();)
						{
							SystemInfoListener sil = (SystemInfoListener) iterator.next();
							sil.newSysInfo(str);
						}
					}
				}
				break;
			}
			
			
			// System information error
			case 303:
			{
				tracelog.log(Level.FINE,
						"Received failed system information message");		
				SessionModel.INSTANCE.showErrorMessage(Messages.getString("ReceiveThread.MsgBoxErrorFailedSystemInfo"));
				break;			
			}

			/*
			 * ########################################################################################
			 *  Clipboard messages
			 * ########################################################################################	
			 */
			case 305:
			{
				ForthClipboard response = (ForthClipboard) packet.getMessage();
				tracelog.log(Level.FINE,
						"Received clipboard contents from peer");
				/*
				 * If this is plain text data then send to current clipboard, otherwise
				 * log a warning.
				 */
				if ( response.getContentType() == 0 )
				{
					String str = "";
					try
					{
						str = new String(response.getCbData(), ForthConstants.ENCODING);
					}
					catch (UnsupportedEncodingException e)
					{
						// This falls back to the platform default encoding instead of discarding
						// the clipboard data.
						str = new String(response.getCbData());
					}

					SessionModel.INSTANCE.updateClipboardText(str);
				}
				else
				{
					tracelog.log(Level.WARNING,
							"Unable to handle clipboard contents of type: " + response.getContentType());
				}
				break;
			}
			
			case 339:
			{
				tracelog.log(Level.FINE,
						"The other endpoint refused the clipboard operation");
				break;
			}
			
			// Volume list
			case 336:
			{
				ForthVolumeList vl = (ForthVolumeList) packet.getMessage();
				tracelog.log(Level.FINE,
						"Received volume list: with [" + vl.getVolumes().length + "] volumes\n");
				synchronized (this.fileTransferListeners)
				{
					for(Iterator iterator = this.fileTransferListeners.iterator(); iterator.hasNext();)
					{
						FileTransferListener ftl = (FileTransferListener) iterator.next();
						// A volume list is shown as a listing of the empty path, and each volume
						// is its own path.
						ftl.fileList("", forthVolumeListToItemsList(vl.getVolumes()));
					}				
				}
				break;
			}
				
			// File accepted
			case 337:
			{
				ForthFileAccepted file = (ForthFileAccepted) packet.getMessage();
				tracelog.log(Level.FINE,
						"Received file transfer acceptance for transferId [" + file.getFileId() + "]");
				synchronized (this.fileTransferListeners)
				{
					for(Iterator iterator = this.fileTransferListeners.iterator(); iterator.hasNext();)
					{
						FileTransferListener ftl = (FileTransferListener) iterator.next();
						ftl.fileAccepted(file.getFileId());
					}				
				}
				break;
			}
			
			/*
			 * ########################################################################################
			 *  Grant/revoke messages.
			 * ########################################################################################	
			 */
			case 309:
			{
				synchronized (this.controlListeners)
				{
					for(Iterator iterator = this.controlListeners.iterator(); iterator.hasNext();)
					{
						ControlListener cl = (ControlListener) iterator.next();
						cl.setControlRevoked();
					}				
				}
				break;
			}
			
			case 308:
			{
				synchronized (this.controlListeners)
				{
					for(Iterator iterator = this.controlListeners.iterator(); iterator.hasNext();)
					{
						ControlListener cl = (ControlListener) iterator.next();
						cl.setControlGranted();
					}				
				}
				break;	
			}

			/*
			 * ########################################################################################
			 *  Mode change responses.
			 * ########################################################################################	
			 */
			case 338:
			{
				tracelog.log(Level.INFO,
						"Reived a refusal for the requested mode change");
				SessionModel.INSTANCE.changeSessionRefused();
				break;					
			}
			
			/*
			 * ########################################################################################
			 *  Registry messages.
			 * ########################################################################################	
			 */
			case 777:
			{
				ForthRegistryShortcuts rs = (ForthRegistryShortcuts) packet.getMessage();
				SessionModel.INSTANCE.setupRegistryShortcuts(rs);
				break;								
			}
			
			case 785:
			{
				ForthRegistryEnum re = (ForthRegistryEnum) packet.getMessage();
				SessionModel.INSTANCE.handleRegistryEnum(re);
				break;								
			}
			
			case 786:
			{
				ForthRegistryError	re = (ForthRegistryError)packet.getMessage();
				SessionModel.INSTANCE.handleRegistryError(re);
				break;
			}
		}
	}
	
	/**
	 * Return true if the remote endpoint is connected, false otherwise.
	 * @return	Boolean value representing connection state.
	 */
	public boolean isConnected() { return this.status ==  SESSION_CONNECTED; }
	
	/**
	 * Return true if we are in the process of connecting to remote endpoint
	 * @return
	 */
	public boolean isConnecting() { return this.status == SESSION_CONNECTING; }
	
	/**
	 * Return true if the remote endpoint is not connected, false otherwise.
	 * @return
	 */
	public boolean isDisconnected() { return this.status == SESSION_DISCONNECTED; }
	
	/**
	 * Return the current session data.
	 * @return
	 */
	public ForthSessionData getSessionData() {	return this.sessionData; }
	
	/**
	 * Return a ForthSessionAccepted instance built from the current session data.
	 * Used for collaboration data passed between master and participants.
	 * 
	 * @return
	 */
	public ForthSessionAccepted getAcceptedDataForParticipant()
	{
		ForthSessionAccepted sa  = new ForthSessionAccepted();
		// Participants are always told the controller user name is "SatController".
		sa.setControllerUserName("SatController");
		sa.setOsId(this.sessionData.getRemoteOS());
		sa.setPolicies1(this.sessionData.getSessionPolicies());
		// Setting bit 0 makes isCollabMaster return false on the participant's side.
		sa.setPolicies2(1L);
		sa.setPolicies3(0);
		sa.setVersion(this.sessionData.getRemoteVersion());
		sa.setSubversion(this.sessionData.getRemoteSubversion());
		sa.setRevision(this.sessionData.getRemoteRevision());
		sa.setSessionMode(this.sessionData.getCurrentSessionMode());
		sa.setTargetUserName(this.sessionData.getRemoteScreenName());
		sa.setCaps((int) this.sessionData.getRemoteCaps());
		
		return sa;
	}
	
	/*
	 * ########################################################################################
	 *  Methods to handle various listeners set the list of listeners (lists of type 
	 *  Session*Listener).
	 * ########################################################################################	
	 */
	public void addScreenListener(ScreenListener sl)
	{
		synchronized(screenListeners)
		{
			// Adding the same listener twice has no effect, so it is notified only once per
			// packet.
			if ( screenListeners.contains(sl) == false )
			{
				this.screenListeners.add(sl);				
			}
		}
	}
	public void removeScreenListener(ScreenListener sl) 
	{ 
		synchronized(screenListeners)
		{
			this.screenListeners.remove(sl); 
		}
		
	}
	
	/*
	 * ########################################################################################
	 */
	public void addChatListener(ChatListener cl)
	{
		synchronized(chatListeners)
		{
			if ( this.chatListeners.contains(cl) == false )
			{
				this.chatListeners.add(cl);				
			}
		}
	}
	public void removeChatListener(ChatListener cl) 
	{ 
		synchronized(chatListeners)
		{
			this.chatListeners.remove(cl); 
		}
		
	}
	
	/*
	 * ########################################################################################
	 */
	public void addFileTransferListener(FileTransferListener ftl)
	{
		synchronized(fileTransferListeners)
		{
			if ( this.fileTransferListeners.contains(ftl) == false )
			{
				this.fileTransferListeners.add(ftl);				
			}
		}
	}
	public void removeFileTransferListener(FileTransferListener ftl) 
	{ 
		synchronized(fileTransferListeners)
		{
			this.fileTransferListeners.remove(ftl); 
		}
		
	}
	
	/*
	 * ########################################################################################
	 */
	public void addSystemInfoListener(SystemInfoListener sil)
	{
		synchronized(systemInfoListeners)
		{
			if ( this.systemInfoListeners.contains(sil) == false )
			{
				this.systemInfoListeners.add(sil);				
			}
		}
	}
	public void removeSystemInfoListener(SystemInfoListener sil) 
	{ 
		synchronized(systemInfoListeners)
		{
			this.systemInfoListeners.remove(sil); 
		}
		
	}
	
	/*
	 * ########################################################################################
	 */
	public void addControlListener(ControlListener cl)
	{
		synchronized(this.controlListeners)
		{
			if ( this.controlListeners.contains(cl) == false )
			{
				this.controlListeners.add(cl);				
			}
		}
	}
	public void removeControlListener(ControlListener cl) 
	{ 
		synchronized(controlListeners)
		{
			this.controlListeners.remove(cl); 
		}
		
	}
	
	/*
	 * ############################################################################################
	 *  Methods used to handle various sending of various packet types to the server.
	 * ############################################################################################
	 */

	/**
	 * Send a packet to change the remote session bit depth between
	 * 8-bits and 24-bits.
	 */
	public void changeTrueColour(boolean trueColour)
	{	
		// Only two depths are requested: 24 for true colour and 8 otherwise.
		int depth = trueColour ? 24 : 8;
		ForthChangeRes fcr = new ForthChangeRes();
		fcr.setDepth(depth);
		ForthPacket packet = ForthPacket.packetFactory(fcr);
		this.connection.send(packet);
		
		tracelog.log(Level.FINE,
				"Request to change remote session bitdepth to [" + fcr.getDepth() + "]");
	}
	
	/**
	 * Send a packet to the server requesting remote system information.
	 */
	public void getSysInfo()
	{
		ForthGetSysInfo gs = new ForthGetSysInfo();
		gs.setContentType((byte) 0);
		ForthPacket packet = ForthPacket.packetFactory(gs);		
		this.connection.send(packet);
		tracelog.log(Level.FINE,
				"Request to get remote system information");
	}
	
	
	public void requestSessionMode(int sessionMode)
	{	
		int forthSessionMode = getForthSessionMode(sessionMode);
		// Nothing is sent for an out-of-range index or for the mode already in use. The local mode
		// is updated only when the peer confirms with a type 266 packet.
		if ( forthSessionMode != -1  &&  forthSessionMode != this.sessionData.getCurrentSessionMode() )
		{
			ForthSessionMode session = new ForthSessionMode();
			session.setSessionMode(forthSessionMode);
			ForthPacket packet = ForthPacket.packetFactory(session);
			this.connection.send(packet);
			
			tracelog.log(Level.FINE,
			 "Request to change the session mode to " + session.getSessionMode());
			return;
		}
	}
	
	/**
	 * Send a chat message to a remote endpoint
	 */
	public void sendChatMessage(String msg)
	{
		// Outgoing chat uses the same type, 299, that dispatchPacket handles for incoming chat.
		ForthChatMessages cm = new ForthChatMessages(299);
		cm.setMsgType((byte) 0);
		cm.setUserName(this.sessionData.getLocalScreenName());
		cm.setMessage(msg);
		ForthPacket packet = ForthPacket.packetFactory(cm);
		this.connection.send(packet);
		
		/*
		 * If we are a collaboration, the master has an extra responsibility to send chat messages
		 * out to all other participants
		 */
		if ( this.collabManager!= null  &&  this.collabManager.isMaster() )
		{
			// The master relays its own chat to participants, because forwarding in dispatchPacket
			// covers only packets received from the peer.
			this.collabManager.forwardPatientPacket(packet, null);
		}

		if ( tracelog.isLoggable(Level.FINE) )
								tracelog.log(Level.FINE,
        "Sent chat message to username [" + cm.getUserName() + "]");
	}
	
	/**
	 * Send a mouse event to the remote endpoint.
	 */
	public void sendMouseEvent(int xpos, int ypos, byte buttons, byte action)
	{
		/*
		 * Only get to send mouse events in remote control mode
		 */
    if ( this.sessionData.getCurrentSessionMode() != 8 )
    {
      // Mode 8 is what index 3 of SESSION_TRANSLATION maps to. Mouse events are dropped without
      // notice in any other mode.
      return;
    }
		ForthMouse mouse = new ForthMouse();
		mouse.setX(xpos);
		mouse.setY(ypos);
		mouse.setButtons(buttons);
		mouse.setAction(action);	
		ForthPacket packet = ForthPacket.packetFactory(mouse);
		this.connection.send(packet);
	}
	
	/**
	 * UI Wrapper around sendMouseEvent.  Used to send mouse press events to
	 * the server, as a double click when doubleClick is set.
	 */
	public void sendMousePress(int x, int y, int button, boolean doubleClick)
	{
		this.sendMouseEvent(
				x,
				y,
				(byte)button,
				doubleClick ? (byte) 7 :
					(byte) 1
		);
	}

	/**
	 * UI Wrapper around sendMouseEvent.  Used to send mouse release events to
	 * the server.
	 */
	public void sendMouseRelease(int x, int y, int button)
	{
		this.sendMouseEvent(
				x,
				y,
				(byte) button,
				(byte) 2
		);
	}
	
	/**
	 * Sends a mouse move action with no mouse button.
	 */
	public void sendMouseMove(int x, int y)
	{
		this.sendMouseEvent(x, y, (byte)0, (byte) 3);
	}
	
	/**
	 * This sends a mouse action to drag a mouse from its current position
	 * to a destination.
	 */
	public void sendMouseDrag(int x, int y, int button)
	{
		// A drag is a move action that carries a button. A plain move sends button 0.
		this.sendMouseEvent(x, y, (byte)button, (byte) 3);
	}

	/**
	 * Send lock led state for num-lock,scroll-lock or caps-lock.
	 */
	public void sendKeyboardStatus(boolean caps, boolean scroll, boolean num)
	{
		ForthSyncKeyLeds synckey = new ForthSyncKeyLeds();
		int leds = 0;
		
		if ( caps )
		{
			// LED bits are scroll 1, num 2 and caps 4. For example, caps and num both on give 6.
			leds |= 4;
		}
		
		if ( scroll )
		{
			leds |= 1;
		}
		
		if ( num )
		{
			leds |= 2;
		}
			
		synckey.setLeds(leds);
		ForthPacket packet = ForthPacket.packetFactory(synckey);
		this.connection.send(packet);
		tracelog.log(Level.INFO,
			"Sent Keyboard Lock status: Num[" + num + "] Caps[" + caps + "] Scroll[" + scroll + "]");
	}	
	
	/**
	 * Send a keyboard event to the remote endpoint.
	 */
	public void sendKeyboardEvent(byte action, byte eventType, int key, char unicodeChar)
	{
		/*
		 * Only get to send keyboard events in remote control mode
		 */
    if ( this.sessionData.getCurrentSessionMode() != 8 )
    {
      return;
    }
		ForthKeyboard keyboard = new ForthKeyboard();
		
		keyboard.setAction(action);
		keyboard.setEventType(eventType);
		keyboard.setKey(key);
		keyboard.setUnicodeChar(unicodeChar);
		ForthPacket packet = ForthPacket.packetFactory(keyboard);
		this.connection.send(packet);
	}
	
	/**
	 * UI Wrapper around sendKeyboardEvent.  Used to send key press events to
	 * the server.
	 */
	public void sendKeyPress(int keyCode, int keyLocation, char unicodeChar)
	{
		this.sendKeyboardEvent(
				(byte) 1,
				(byte) keyCode,
				keyLocation,
				unicodeChar
		);
	}
	
	/**
	 * UI Wrapper around sendKeyboardEvent.  Used to send key release events to
	 * the server.
	 */
	public void sendKeyRelease(int keyCode, int keyLocation, char unicodeChar)
	{
		this.sendKeyboardEvent(
				(byte) 2,
				(byte) keyCode,
				keyLocation,
				unicodeChar
		);
	}
	
	/**
	 * Send a special lock machine message to the remote endpoint.
	 */
	public void sendLockWorkstation()
	{
		/*
		 * Only in remote control mode
		 */
	    if ( this.sessionData.getCurrentSessionMode() != 8 )
	    {
	      return;
	    }
		ForthPacket packet = ForthPacket.packetFactory(274);
		this.connection.send(packet);
		tracelog.log(Level.FINE,
				"Send special instruction to lock the workstation");
	}
	
	/**
	 * Send string to open on the remote endpoint
	 */
	public void sendOpenURL(String urlString)
	{
		// A null or empty URL is ignored before the mode check.
		if (urlString == null  || urlString.equalsIgnoreCase(""))
		{
			return;
		}
		
		/*
		 * Only get to send URL events in session modes 8, 4 and 16
		 */
	    if ( !(this.sessionData.getCurrentSessionMode() == 8  ||
	    	   this.sessionData.getCurrentSessionMode() == 4  ||
	    	   this.sessionData.getCurrentSessionMode() == 16) )
	    {
	      return;
	    }
	    
		ForthOpenURL ou = new ForthOpenURL();
		ou.setUrl(urlString);
		ForthPacket packet = ForthPacket.packetFactory(ou);
		this.connection.send(packet);
		tracelog.log(Level.FINE,
				"Send url to open: [" + urlString + "]");
	}
    
	/**
	 * Inject a string of text into the currently opened window on the remote endpoint
	 */
	public void sendInjectString(String str)
	{
		if (str == null  || str.equalsIgnoreCase(""))
		{
			return;
		}
		
		/*
		 * Only get to send injected events in remote control mode
		 */
	    if ( this.sessionData.getCurrentSessionMode() != 8 )
  	    {
  	      return;
  	    }
	    
		ForthInjectKeyboard ik = new ForthInjectKeyboard();
		ik.setText(str);
		ForthPacket packet = ForthPacket.packetFactory(ik);
		this.connection.send(packet);
		tracelog.log(Level.FINE,
				"Send full string of text: [" + str + "]");
	}
	
	/**
	 * Send special instruction ALT-F4 to the remote endpoint
	 */
	public void sendAltF4()
	{
		tracelog.log(Level.FINE, "Send special key ALT-F4");
		// Special key sequences use negative action codes with event type 2, and the key and
		// character are unused.
		sendKeyboardEvent((byte) -3, (byte) 2, 0, ' ');
	}
	
	/**
	 *  Send special instruction Ctrl-Alt-Del to the remote endpoint
	 */
	public void sendCtrlAltDel()
	{
		tracelog.log(Level.FINE, "Send special key Ctrl-Alt-Del");
		sendKeyboardEvent((byte) -1, (byte) 2, 0, ' ');
	}
	
	/**
	 * Send special instruction Alt-Tab to the remote endpoint
	 */
	public void sendAltTabStart()
	{
		tracelog.log(Level.FINE, "Send special key Alt-Tab press");
		sendKeyboardEvent((byte) -5, (byte) 2, 0, ' ');
	}
	
	/**
	 * Send special instruction Alt-Tab release to the remote endpoint
	 */
	public void sendAltTabEnd()
	{
		tracelog.log(Level.FINE, "Send special key Alt-Tab released");
		sendKeyboardEvent((byte) -4, (byte) 2, 0, ' ');
	}
	
	/**
	 * Send special instruction Ctrl-Esc to the remote endpoint
	 */
	public void sendCtrlEsc()
	{
		tracelog.log(Level.FINE, "Send special key Ctrl-Esc");
		sendKeyboardEvent((byte) -16, (byte) 2, 0, ' ');
	}
	
	/**
	 * Send special instruction Alt-Enter to the remote endpoint
	 */
	public void sendAltEnter()
	{
		tracelog.log(Level.FINE, "Send special key ALT-Enter");
		sendKeyboardEvent((byte) -6, (byte) 2, 0, ' ');		
	}

	
	/*
	 * ########################################################################################
	 *  Methods for sending/receiving file transfer commands
	 * ########################################################################################	
	 */
	
	/**
	 * Sent by the local client to indicate to the remote endpoint that they wish to send a file
	 * to them. 
	 * 
	 * @param fileId			-  id of the transfer.
	 * @param size				-  size of the file to send.
	 * @param newName			-  filename of the file at the remote endpoint.
	 * @param newPath			-  path of the file at the remote endpoint.
	 * @param favourNewerDate	-  request to overwrite.
	 */
	public void sendFileStart(long fileId, long size, String newName, String newPath, boolean favourNewerDate)
	{
		/*
		 * Either the session mode must be file transfer or the
		 * send file in-session capability must exist for the session.
		 */
		if ( this.sessionData.getCurrentSessionMode() != 32  &&
			 !isFileSendInSessionAllowed() )
		{
			return;
		}
		
		ForthFileStart fs = new ForthFileStart();
		fs.setFileId(fileId);
		fs.setSize(size);
		fs.setFileName(newName);
		fs.setPath(newPath);
		fs.setOverwrite(favourNewerDate);
		ForthPacket packet = ForthPacket.packetFactory(fs);
		this.connection.send(packet);

		if ( tracelog.isLoggable(Level.FINE) )
		{
			tracelog.log(Level.FINE,
					"Send file start request [" + fs.getFileId() + "] for filename [" + fs.getFileName() + "]" +
					"to path [" + fs.getPath() + "] with size [" + fs.getSize() + "] and request to overwrite: " +
					fs.isOverwrite());
		}
	}
				
	/**
	 * Sends a chunk of file data to the other endpoint.
	 */
	public void sendFileChunk(long fileId, long offset, byte[] data)
	{
		/*
		 * Either the session mode must be file transfer or the
		 * send file in-session capability must exist for the session.
		 */
		if ( this.sessionData.getCurrentSessionMode() != 32  &&
			 !isFileSendInSessionAllowed() )
		{
			return;
		}
		
		ForthFileChunk fc = new ForthFileChunk();
		fc.setFileId(fileId);
		fc.setOffset(offset);
		fc.setFileChunkData(data);
		// A checksum of -1 is always sent with each chunk.
		fc.setChecksum(-1);
		ForthPacket packet = ForthPacket.packetFactory(fc);
		this.connection.send(packet);
		if ( tracelog.isLoggable(Level.FINE) )
		{
			tracelog.log(Level.FINE,
					"Send file chunk for id [" + fc.getFileId() + "] with offset [" + fc.getOffset() + "]" +
					"and length [" + fc.getFileChunkData().length + "]");			
		}
	}

	/**
	 * Marks the end of transfers of a particular file
	 */
	public void sendFileEnd(long fileId)
	{
		/*
		 * Either the session mode must be file transfer or the
		 * send file in-session capability must exist for the session.
		 */
		if ( this.sessionData.getCurrentSessionMode() != 32  &&
			 !isFileSendInSessionAllowed() )
		{
			return;
		}
		
		ForthFileEnd fe = new ForthFileEnd();
		fe.setFileId(fileId);
		ForthPacket packet = ForthPacket.packetFactory(fe);
		this.connection.send(packet);
		tracelog.log(Level.FINE,
			"Send end of file marker for transfer id [" + fe.getFileId() + "]");
	}
				
	/**
	 * Abort the transfer with the given id
	 */
	public void sendFileAbort(long fileId)
	{
		ForthFileAbort fa = new ForthFileAbort();		
		fa.setFileId(fileId);
		ForthPacket packet = ForthPacket.packetFactory(fa);
		this.connection.send(packet);		
		tracelog.log(Level.FINE,
				"Send file abort for transfer id: [" + fa.getFileId() + "]");
	}
	
	/**
	 * Send message to receiver that a file has been accepted
	 */
	public void sendFileAccept(long fileId)
	{
		ForthFileAccepted fa = new ForthFileAccepted();
		fa.setFileId(fileId);
		ForthPacket packet = ForthPacket.packetFactory(fa);
		this.connection.send(packet);
		tracelog.log(Level.FINE,
				"Send file [" + fa.getFileId() + "] accepted");
	}

	/**
	 * Request list of available volumes from the remote endpoint
	 */
	public void sendAskVolumeList()
	{
		/*
		 * Only in file transfer mode
		 */
		if ( this.sessionData.getCurrentSessionMode() != 32 )
		{
			return;
		}
		
		ForthPacket packet = ForthPacket.packetFactory(329);
		this.connection.send(packet);		
		tracelog.log(Level.FINE, "Request remote volume list");
	}
	
	/**
	 * Request listing of files for a particular path
	 */
	public void sendAskList(String path)
	{
		/*
		 * Only in file transfer mode
		 */
		if ( this.sessionData.getCurrentSessionMode() != 32 )
		{
			return;
		}
		
		ForthFilePathMessages fpm = new ForthFilePathMessages(289);
		fpm.setPath(path);
		ForthPacket packet = ForthPacket.packetFactory(fpm);
		this.connection.send(packet);		
		tracelog.log(Level.FINE,
				"Sent request for contents list of path: [" + fpm.getPath() + "]");
	}
	
	/**
	 * Request a file from the remote endpoint.  A null path is sent as
	 * an empty one.
	 * 
	 * @param path			path of the file to request
	 * @param fileId		id of the transfer to perform
	 */
	public void sendFileRequest(String path, long fileId)
	{
		/*
		 * Either the session mode must be file transfer or the
		 * receive file in-session capability must exist for the session.
		 */
		if ( this.sessionData.getCurrentSessionMode() != 32  &&
			 !isFileRecvInSessionAllowed() )
		{
			return;
		}
		
		ForthFileAsk fa = new ForthFileAsk();
		// A null path is sent as the empty string.
		fa.setPath(path == null ? "" : path);
		fa.setFileId(fileId);
		ForthPacket packet = ForthPacket.packetFactory(fa);
		this.connection.send(packet);		
		tracelog.log(Level.FINE,
			"Send request to pull a file");
	}
	
	/**
	 * Request creation of new directory with the given name and existing basepath
	 */
	public void sendPathCreate(String basePath, String name) {
		/*
		 * Either the session mode must be file transfer or the
		 * file send permission must be allowed
		 */
		if ( this.sessionData.getCurrentSessionMode() != 32  &&
			 !isFileSendAllowed() ) {
			return;
		}
		// Null arguments are ignored after the permission check, so no packet is sent.
		if (basePath == null || name == null) {
			return;
		}
		ForthFilePathMessages fpm = new ForthFilePathMessages(291);
		// The target path is built with the remote OS separator and rules for absolute entries.
		fpm.setPath(this.outgoingBuildPath(basePath, name));
		ForthPacket packet = ForthPacket.packetFactory(fpm);
		this.connection.send(packet);		
		tracelog.log(Level.FINE,"Send request to create path: [" + fpm.getPath() + "]");
	}
	
	
	/**
	 * Request deletion of the given path and dir
 	 */
	public void sendPathDelete(String path) {
		/*
		 * Either the session mode must be file transfer or the
		 * file send permission must be allowed
		 */
		if ( this.sessionData.getCurrentSessionMode() != 32  &&
				 !isFileSendAllowed() ) {
			return;
		}
		if (path == null) {
			return;
		}
		ForthFilePathMessages fpm = new ForthFilePathMessages(292);
		fpm.setPath(path);
		ForthPacket packet = ForthPacket.packetFactory(fpm);
		this.connection.send(packet);		
		tracelog.log(Level.FINE,
			"Send request to delete: [" + fpm.getPath() + "]");
	}
	
	/*
	 * ########################################################################################
	 *  Methods for various clipboard operations
	 * ########################################################################################	
	 */
	
	public void sendClipboardText(String text)
	{
		/*
		 * Only get to send clipboard events in remote control mode
		 */
		if ( this.sessionData.getCurrentSessionMode() != 8 )
		{
			return;
		}
		
		ForthClipboard clipboard = new ForthClipboard();
		clipboard.setContentType((byte) 0);
		try
		{
			// Text is encoded with the protocol encoding, falling back to the platform default.
			clipboard.setCbData(text.getBytes(ForthConstants.ENCODING));			
		}
		catch (UnsupportedEncodingException e)
		{
			clipboard.setCbData(text.getBytes());
		}
		ForthPacket packet = ForthPacket.packetFactory(clipboard);
		this.connection.send(packet);
		tracelog.log(Level.FINE,
				"Send text clipboard contents (" + text + ")");		
	}
	
	public void sendClipboardRequest()
	{
		/*
		 * Only get to send clipboard events in remote control mode
		 */
		if ( this.sessionData.getCurrentSessionMode() != 8 )
		{
			return;
		}
		
		ForthPacket packet = ForthPacket.packetFactory(304);
		this.connection.send(packet);
		tracelog.log(Level.FINE,
		"Send clipboard request");		
	}
	
	
	/*
	 * ########################################################################################
	 *  Methods for various Guidance operations
	 * ########################################################################################
	 */
	private void sendGuidanceAction(byte action, int x, int y, byte button)
	{
		/*
		 * Only get to send guidance events in session modes 8, 4 and 16
		 */
	    if ( !((this.sessionData.getCurrentSessionMode() == 8)  ||
	    	   (this.sessionData.getCurrentSessionMode() == 4)  ||
	    	   (this.sessionData.getCurrentSessionMode() == 16)) )
	    {
	      return;
	    }
	    
		ForthGuidanceAction ga = new ForthGuidanceAction();
		ga.setXCoordinate(x);
		ga.setYCoordinate(y);
		ga.setButton(button);
		ga.setAction(action);
		ForthPacket packet = ForthPacket.packetFactory(ga);	
		this.connection.send(packet);
	}
	
	public void sendGuidanceMove(int x, int y, int button)
	{
		sendGuidanceAction((byte) 0, x, y, (byte) button);
	}
	
	public void sendGuidanceClick(int x, int y, int button, boolean doubleClick)
	{
		// Guidance action codes are 0 move, 1 click, 2 double click, 3 and 4 draw, 5 and 6
		// highlight, 7 and 8 drag, and 9 clear.
		byte action = doubleClick ? (byte) 2 : (byte) 1;
		sendGuidanceAction(action, x, y, (byte) button);
	}
	
	public void sendGuidanceDrag(int x, int y, int button, boolean dragging)
	{
		byte action = dragging ? (byte) 8 : (byte) 7;		
		sendGuidanceAction(action, x, y, (byte) button);
	}
	
	public void sendGuidanceDraw(int x, int y, int button)
	{
		// Button 0 selects action 3, and any other button selects 4.
		byte action = button == 0 ? (byte) 3 : (byte) 4;
		sendGuidanceAction(action, x, y, (byte) button);
	}
	
	public void sendGuidanceHighlight(int x, int y, int button)
	{
		byte action = button == 0 ? (byte) 5 : (byte) 6;
		sendGuidanceAction(action, x, y, (byte) button);
	}
	
	public void sendGuidanceClear()
	{
		sendGuidanceAction((byte) 9, 0, 0, (byte) 0);
	}
	
    /*
     * ########################################################################################
     *  Various change privacy mode messages to the remote endpoint
     * ########################################################################################	
     */
	public void sendPrivacyModeStatus(boolean status)
	{
		tracelog.log(Level.FINE, "Requested privacy mode set to " + status);
		// Type 277 turns privacy on and 278 turns it off. The peer reports the result back with
		// 279 or 280.
		ForthPacket packet = ForthPacket.packetFactory(status ? 277 : 278);		
		this.connection.send(packet);
	}	

	/*
	 * ########################################################################################
	 *  Administrative messages used by changes to the collaboration status of the Master
	 * ########################################################################################	
	 */
	public boolean sendRequestControl()
	{
		tracelog.log(Level.FINE,"Request session control to master controller");

		// The result is always true once send returns. Nothing is checked.
		this.connection.send(ForthPacket.packetFactory(307));
		return true;
	};
	
	public boolean sendGrantControl()
	{
		tracelog.log(Level.FINE,"Set control granted to selected sat controller");
		this.connection.send(ForthPacket.packetFactory(308));
		return true;
	};
	
	public boolean sendRevokeControl()
	{
		tracelog.log(Level.FINE,"Set control revoked to selected sat controller");
		this.connection.send(ForthPacket.packetFactory(309));
		return true;
	};
	
	public boolean sendChangeScreen(int[] screenSwitch)
	{
    	ForthChangeRes cs = new ForthChangeRes();
    	
    	// Depth 255 marks a screen switch request
    	cs.setDepth(255);
    	
    	int screenSw = 0;
    	
    	// Each listed screen sets one bit. For example, screens {0, 2} give 5. Because of the
    	// mask, screen numbers of 16 or more add nothing.
    	for(int i=0; i<screenSwitch.length; i++) screenSw |= (1 << ((int) screenSwitch[i]) & 65535);
    	
    	cs.setScreen(screenSw);
    	
    	ForthPacket packet = ForthPacket.packetFactory(cs);
    	this.connection.send(packet);
		tracelog.log(Level.FINE,"Request screen switch to screen [" + cs.getScreen() + "]");
    	return true;
	};
	
	/*
	 * ########################################################################################
	 *  Administrative messages used by Change Registry display
	 * ########################################################################################	
	 */
	public boolean sendRegistryRequest(String key)
	{
		ForthRegistryRequest registryRequest = new ForthRegistryRequest();
		registryRequest.setKey(key);
		
		/*
		 * Ask for the list of subkeys matching this key
		 */
		registryRequest.setEnumType((byte) 1);
		ForthPacket packet	= ForthPacket.packetFactory(registryRequest);
		this.connection.send(packet);
		
		/*
		 * Ask for the list of values matching this key
		 */
		registryRequest.setEnumType((byte) 2);
		packet	= ForthPacket.packetFactory(registryRequest);
		this.connection.send(packet);
		
		tracelog.log(Level.FINE,
			"Requested subkeys and values for [" + key + "]");
		
		return true;
	}
	
	/**
	 * General purpose method to send a packet to the remote endpoint
	 */
	public boolean send(ForthPacket packet)
	{
		this.connection.send(packet);
		return true;
	}
	
	/**
	 * Return the Forth session mode given a session mode from SessionModel, or -1
	 */
	public static int getForthSessionMode(int sessionMode)
	{
		int i=-1;
		// The index maps to one mode bit. For example, index 3 gives 8 and index 5 gives 32.
		// Negative or too-large indices give -1.
		if ( sessionMode >= 0  &&  sessionMode < SESSION_TRANSLATION.length )
		{
			i = SESSION_TRANSLATION[sessionMode];
		}
		return i;
	}
	
	/**
	 * Return the mode from SessionModel given a Forth session mode, or -1
	 */
	public static int getSessionMode(int forthSessionMode)
	{
		int i=-1;
		// This is the reverse lookup. For example, 32 gives 5, and a value that is not in the
		// table gives -1.
		for(int j=0; j<SESSION_TRANSLATION.length; j++)
		{
			if ( SESSION_TRANSLATION[j] == forthSessionMode )
			{
				i = j;
				break;
			}
		}
		return i;
	}
	
	/**
	 * Give a set of volume information return a set of entities than can be used by
	 * the file transfer panel.
	 * 
	 * @param volumes
	 * @return	A new list of objects which can be used in the file transfer panel.
	 */
	public List forthVolumeListToItemsList(VolumesInfo[] volumes)
	{
		List items = new ArrayList();
		if (volumes != null) {
			for(int i = 0; i < volumes.length; i++) {
				VolumesInfo v = volumes[i];
				FileTransferItem item = new FileTransferItem();
				item.setItemName(v.getVolumeName());
				item.setItemPath(v.getVolumeName());				
				item.setTotalSize(v.getTotalSize());
				item.setFreeSize(v.getFreeSize());
				item.setFreeQuotaSize(v.getFreeQuotaSize());
				// Type 2 marks a volume, type 5 a parent entry, 1 a file and 0 a directory.
				item.setType(2);
				items.add(item);
			}
		}
		
		return items;
	}
	
	/**
	 * Converts a set of type FileAttributes into a list that can be used by the
	 * File Transfer Panel.
	 * 
	 * @param path	- path used to get list of items.  Required for determining the parent directory.
	 * @param items	- a set of items to convert to a list of items that can be used by the FileTransferPanel.
	 * @return
	 */
	public List forthFileListToItemsList(String path, FileAttributes[] items)
	{
		List ret = new ArrayList();
		if ( items == null )
		{
			return ret;
		}
		
		/*
		 * Add the first top of the dir listing entry, unless we are already
		 * at the top of the root path
		 */
		if ( !(path.equals("") ||
	           path.equals("/") ||
	           path.equals("\\") ||
	           ((path.length() == 3)  &&
	             (path.endsWith(":\\") || path.endsWith(":/"))) )) {
			FileTransferItem pathItem = new FileTransferItem();
			pathItem.setType(5);
			pathItem.setAttributes(0);
			pathItem.setItemName("..");
			pathItem.setItemPath(getParent(path));		
			ret.add(pathItem);
		}
		for(int i=0; i<items.length; i++)
		{
			FileAttributes fa = items[i];
			FileTransferItem item = new FileTransferItem();
			item.setItemName(fa.getFileName());
			item.setItemPath(buildPath(path, fa.getFileName()));
			item.setTotalSize(fa.getSize());
			
			// File type 1 is a file, anything else a directory
			if ( fa.getFileType() == 1 )
			{
				item.setType(1);
			}
			else
			{
				item.setType(0);
			}
			
			ret.add(item);
		}
		
		return ret;
	}
	
	/**
	 * Get the parent directory of the given path as a string.
	 * 
	 * @param path
	 * @return
	 */
	private String getParent(String path)
	{
		String separator = "/";
		if ( OSValue.isWindows(this.sessionData.getRemoteOS()) )
		{
			separator = "\\";
		} 
		// Everything after the last separator is cut off. For example, "C:\foo\bar" gives
		// "C:\foo", and a drive root such as "C:" keeps its separator. The separator depends on
		// the remote OS, not the local one.
		String parent = path.substring(0, path.lastIndexOf(separator));
		if ( parent.endsWith(":") )
		{
			parent = parent + separator;
		}
		return parent;
	}
	
	private String outgoingBuildPath(String base, String entry)
	{
		String separator = "/";
		if ( OSValue.isWindows(this.sessionData.getRemoteOS()) )
		{
			separator = "\\";
		}
		// No separator is added when base is empty or already ends with one. For example, "C:\"
		// plus "x" gives "C:\x".
		if (base.equals("") || base.endsWith(separator)) {
			separator = "";
		}
		
		if (OSValue.isWindows(this.sessionData.getRemoteOS())) {
			// Windows: an entry with a drive letter is already absolute
			if (entry.length() > 1 && entry.charAt(1) == ':') {
				return entry;
			}
			// Windows: to get from base c:\foo\bar to c:\xyz you need to
			// pass "\xyz"
			if (entry.length() > 0 && entry.charAt(0) == '\\') {
				// A rooted entry keeps the base's drive. For example, base "c:\foo\bar" with
				// "\xyz" gives "c:\xyz".
				if (base.length() > 1 && base.charAt(1) == ':') {
					// Windows: "c:" + "\\xyz" = "c:\\xyz"
					return Character.toString(base.charAt(0)) + ":" + entry;
				} else {
					// Windows: without a drive letter "\xyz" is used as is
					return entry;
				}
			}			
		} else {
			// Unix: an entry starting with '/' is already absolute
			if (entry.length() > 0 && entry.charAt(0) == '/') {
				return entry;
			}
		}
		
		return base + separator + entry;
	}
	
	 /**
	  *  Builds a full path from a given base path and the entry.
	  *  
	  *  @param base    the base path.
	  *  @param entry   the entry that must be appended to base to build a full path.
	  *  @return        the full Path. 
	  */
	  public String buildPath(String base, String entry)
	  {
		String separator = "/";
		if ( OSValue.isWindows(this.sessionData.getRemoteOS()) )
		{
			separator = "\\";
		}
		// The same joining rule is used as in outgoingBuildPath, but without handling absolute
		// entries.
		if (base.equals("") || base.endsWith(separator)) {
			separator = "";
		}
		return base + separator + entry;
	  }
	
	  /**
	   *  Used to update the CollaborationManager reference if we have
	   *  a new collaboration manager to handle the collaboration data.
	   *  
	   * @param cm
	   */
	  public void setCollabManager(CollaborationManager cm)
	  {
		  this.collabManager = cm;
	  }
	  
	  /**
	   * Set the session token used by this session.  Used in determining the token
	   * to refer to when sending the session start packet.
	   * 
	   * @param sessionToken
	   */
	  public void setSessionToken(String sessionToken)
	  {
		  this.sessionData.setSessionToken(sessionToken);
	  }

	  /**
	   * Set the user id used by this session.  Used in determining the user id
	   * to refer to when sending the session start packet.
	   * 
	   * @param userId
	   */
	  public void setUserID(String userId)
	  {
		  this.sessionData.setUserId(userId);
	  }
	  
	  /**
	   * Set the password used by this session.  Used in determining the password
	   * to refer to when sending the session start packet.
	   * 
	   * @param password
	   */
	  public void setPassword(char[] password)
	  {
		  // The password is stored as UTF-8 bytes, or as platform-encoded bytes if UTF-8 encoding
		  // fails.
		  String pwrd = new String(password);
		  try {
			this.sessionData.setPassword(pwrd.getBytes("UTF-8"));
		} catch (Exception e) {
			// Fall back to the platform encoding
			this.sessionData.setPassword(pwrd.getBytes());
		}
	  }
	  
	   /**
	   * Set the domain used by this session.  Used in determining the domain
	   * to refer to when sending the session start packet.
	   * 
	   * @param domain
	   */
	  public void setDomain(String domain)
	  {
		  this.sessionData.setDomain(domain);
	  }
	  
	  // Ensures that we create a connection status dialog which will have user focus
	  private ConnectionStatusDialog getConnectionStatusDialog() {
		  // The dialog is created lazily. Callers clear the field to force a new one for each
		  // attempt.
		  if (this.connectionStatusDialog == null) {
			  this.connectionStatusDialog = new ConnectionStatusDialog(true);
		  }
		  return this.connectionStatusDialog;
	  }
}
