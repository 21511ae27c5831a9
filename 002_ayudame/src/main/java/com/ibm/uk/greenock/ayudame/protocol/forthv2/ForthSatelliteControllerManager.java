package com.ibm.uk.greenock.ayudame.protocol.forthv2;

import com.ibm.uk.greenock.ayudame.app.CollaborationManager;
import com.ibm.uk.greenock.ayudame.app.ConnectionException;
import com.ibm.uk.greenock.ayudame.app.SessionModel;
import com.ibm.uk.greenock.ayudame.protocol.gateway.ForthGatewayIdCheck;
import com.ibm.uk.greenock.ayudame.protocol.gateway.ForthGatewayIdResp;

import java.net.Socket;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class manages a satellite controller connected to a centralised
 * collaboration server
 */
public class ForthSatelliteControllerManager extends Thread
{
    /** logger */
    private static final Logger tracelog = Logger.getLogger(ForthSatelliteControllerManager.class.getName());
    
    /**
     * The relaying satellite console connection
     */
    private Socket connSocket = null;
    
    /**
     * The reference to the underlying Forth connection, created when the
     * thread starts running.
     */
    private ForthConnection forthConnection = null;
    
    /**
     * The session data retrieved from the controller
     */
    private ForthSessionData sessionData = null;
    
    /**
     * A reference to the collaboration manager handling satellite consoles
     */
    private CollaborationManager relay = null;
    
    /**
     * This flag says whether this satellite controller manager should disconnect
     * and stop functioning
     */
    private boolean disconnect = false;
    
    /**
     * This flag represents whether the forth connection has been established and 
     * is capable of sending and receiving messages
     */
    private boolean connectionReady = false;
    
    /**
     * This is the console listener tied to this collaboration manager and
     * receiving events from the board
     */
    private ForthConsoleListener consoleListener = null;
    
    /**
     * This flag holds whether this console moderator has control over the
     * board
     */
    private boolean hasControl = false;
    
    /**
     * This packet buffer contains the packets to send to the connected board
     */
    private PacketBuffer packetBuffer = new PacketBuffer();

    /**
     * This flag contains whether this console is asking for control so it can be
     * not granted again
     */
    private boolean askingForControl = false;
    
    /**
     * The minimum level constructor. Initialises the console-related variables
     */
    public ForthSatelliteControllerManager(Socket connSocket, CollaborationManager relay)
    {
	this.connSocket = connSocket;
	this.relay = relay;
    }
    
    /**
     * This is the satellite controller listener. It connects to the satellite
     * controller and awaits control and packet sending requests.
     */
    public void run()
    {
	// Accepts the satellite's Forth connection and completes the session handshake, which may be
	// preceded by a gateway id check. It then forwards queued packets until disconnect() sets the
	// flag.
	this.forthConnection = new ForthConnection();
	
	// Set before the connection is accepted so the setting is in place for the handshake.
	this.forthConnection.setUseFIPS(SessionModel.INSTANCE.isFipsMode());
	
	try
	{
	    this.forthConnection.acceptConnection(this.connSocket);
	    
	} catch (ConnectionException e)
	{
	    tracelog.log(Level.WARNING, "Unable to accept a connection from the satellite " + 
		    "controller. Error: " + e.getReasonString());
	    this.disconnect(false);
	    return;
	}
	
	ForthSessionStart sessStart = null;
	
	// The first packet decides the path. It is either a session start, or a gateway id check
	// followed by a second accept and then the session start. A null packet ends the thread.
	ForthPacket p = this.forthConnection.recv();
	
	if (p == null)
	{
	    disconnect(false);
	    return;
	}
	
	ForthMessage msg = p.getMessage();
	
	// The type code and the class are both checked before the cast.
	if ((msg.getMessageType() == 257) &&
		msg instanceof ForthSessionStart)
	{
	    tracelog.log(Level.FINE, "Received SessionStart packet from satellite " +
		    "controller");
	    sessStart = (ForthSessionStart) msg;
	} else if (msg.getMessageType() == 1027 && 
		msg instanceof ForthGatewayIdCheck)
	{
	    if (!this.handleGWIdCheck((ForthGatewayIdCheck) msg))
	    {
		this.disconnect(false);
		return;
	    }
	    
	    try
	    {
		// After a successful id check the connection is accepted again before the session start is
		// read.
		this.forthConnection.acceptConnection();	
	    } catch (ConnectionException e)
		{
		disconnect(false);
		return;
	    }
	    
	    ForthPacket p2 = this.forthConnection.recv();
	    
	    if (p2 == null)
	    {
	    	disconnect(false);
	    	return;
	    }
	    
	    ForthMessage msg2 = p2.getMessage();
	    
	    if ((msg2.getMessageType() == 257) &&
		    msg2 instanceof ForthSessionStart)
	    {
		sessStart = (ForthSessionStart) msg2; // The good sess started packet
	    }
	}
	
	// Reached for any other first message, or when the packet after the id check is not a session
	// start.
	if (sessStart == null)
	{
	    tracelog.log(Level.WARNING, "Error receving session start request from " + 
		    "collaboration participant");
	    this.disconnect(false);
	    return;
	}
	
	final ForthSessionStart fss = sessStart;
	this.sessionData = new ForthSessionData();
	this.sessionData.setRemoteCaps(fss.getCaps());
	this.sessionData.setRemoteIP(fss.getIpAddress());
	this.sessionData.setRemoteScreenName(fss.getLoggedUser());
	this.sessionData.setRemoteMAC(fss.getMacAddress());
	this.sessionData.setRemoteOS(fss.getOsId());
	this.sessionData.setRemoteVersion(fss.getVersion());
	this.sessionData.setRemoteSubversion(fss.getSubversion());
	this.sessionData.setRemoteRevision(fss.getRevision());
	this.sessionData.setSessionToken(fss.getSessionToken());
	
	boolean refuseConnection = false;
	ForthSessionRefused refusedPacket = null;
	ForthPacket outgoing;
	
	// Capacity is checked first, so a full relay refuses without asking the collaboration manager.
	if (this.relay.getConsoleLimit() <= this.relay.getConsoleNumber())
	{
	    refuseConnection = true;
	    refusedPacket = new ForthSessionRefused();
	    refusedPacket.setErrorReason((byte) 5);
	} else
	{   
	    if (!this.relay.agreeToConsoleJoining(this, this.sessionData
		    .getSessionToken()))
	    {
		refuseConnection = true;
		refusedPacket = new ForthSessionRefused();
		refusedPacket.setErrorReason((byte) 0);
	    }
	}
	
	// A refused peer gets the refusal packet. disconnect(true) then also sends the disconnect
	// packet.
	if (refuseConnection)
	{
	    outgoing = ForthPacket.packetFactory(refusedPacket);
	    this.forthConnection.send(outgoing);
	    
	    this.disconnect(true);
	    
	    return;
	}
	
	// The acceptance, the packet built from 309 and the initial screen update are sent in this
	// order. All of them go out before connectionReady is set and the listener starts.
	ForthSessionAccepted s = this.relay.buildSessionAcceptance();
	s.setControllerUserName(this.sessionData.getRemoteScreenName());
	
	outgoing = ForthPacket.packetFactory(s);
	this.forthConnection.send(outgoing);
	
	outgoing = ForthPacket.packetFactory(309);
	this.forthConnection.send(outgoing);
	
	ForthScreenUpdate update = this.relay.getInitialScreenUpdate();
	outgoing = ForthPacket.packetFactory(update);
	this.forthConnection.send(outgoing);
	
	this.connectionReady = true;
	this.consoleListener = new ForthConsoleListener(this.forthConnection, this, this.relay);
	this.consoleListener.start();
	
	// Forward queued packets to the satellite until disconnected
	while (!this.disconnect)
	{
	    // A null result is skipped and the disconnect flag is checked again.
	    ForthPacket toSatellite = this.packetBuffer.getNextPacket();
	    if (toSatellite == null) continue;
	    forthConnection.send(toSatellite);
	}
    }
    
    /**
     * Answers a gateway id check. Returns true only when the endpoint id matches the SessionModel
     * token (ignoring case) and the console limit is not reached. A mismatch replies with
     * idMatches 0 and disconnects.
     */
    private boolean handleGWIdCheck(ForthGatewayIdCheck p)
    {
	tracelog.log(Level.FINE, "Received a GatewayIdCheck packet with endpoint id " +
		"[" + p.getEndpointId() + "]");
	if (p.getEndpointId().equalsIgnoreCase(SessionModel.INSTANCE.getToken()))
	{
	    tracelog.info("This is the right endpoint for the GatewayIdCheck");
	    ForthGatewayIdResp response = new ForthGatewayIdResp();
	    response.setIdMatches((byte) 1);
	    boolean refuseConnection = false;
	    
	    // Same capacity test as in run(). When full, the reply carries status 1 and the caller
	    // disconnects.
	    if (this.relay.getConsoleLimit() <= this.relay.getConsoleNumber())
	    {
		refuseConnection = true;
		response.setStatus((byte) 1);
		tracelog.info("Controller is too busy to handle a new collaboration " +
			"session. Sending a GatewayIdResp packet with status=0x01");
	    } else
	    {
		response.setStatus((byte) 0);
		tracelog.info("Controller is not too busy to handle a new collaboration " +
			"session");
	    }
	    
	    ForthPacket outgoing = ForthPacket.packetFactory(response);
	    this.forthConnection.send(outgoing);
	    return !refuseConnection;
	} else
	{
	    ForthGatewayIdResp response = new ForthGatewayIdResp();
	    response.setIdMatches((byte) 0);
	    tracelog.info("This is not the endpoint that the gateway was looking for. " +
	    	"Our id is [" + SessionModel.INSTANCE.getToken() + "]");
	    ForthPacket outgoing = ForthPacket.packetFactory(response);
	    this.forthConnection.send(outgoing);
	    disconnect(false);
	    return false;
	}
    }
   
    /**
     * Queues the packet; the run() loop sends it over this manager's connection.
     */
    public void sendPacket(ForthPacket packet)
    {
	this.packetBuffer.addPacket(packet);
    }

    /**
     * This method closes the remote console connection
     */
    public void disconnect(boolean sendDisconnect)
    {
	this.connectionReady = false;
	this.disconnect = true;
	if (this.packetBuffer != null) this.packetBuffer.releaseReaders();
	if (sendDisconnect)
	{
	    ForthPacket outPack = ForthPacket.packetFactory(258);
	    this.forthConnection.send(outPack);
	}
	if (this.consoleListener != null) this.consoleListener.disconnect();
    }
    
    public boolean isConnectionReady()
    {
        return connectionReady;
    }

    public boolean hasControl()
    {
	return hasControl;
    }

    public void setHasControl(boolean hasControl)
    {
	this.hasControl = hasControl;
    }
    
    /**
     * Valid only after run() has received the session start; sessionData is null before then.
     */
    public String getUserName()
    {
	return this.sessionData.getRemoteScreenName();
    }
    
    public String getIPAddress()
    {
	return this.sessionData.getRemoteIP();
    }
    
    public String getMACAddress()
    {
	return this.sessionData.getRemoteMAC();
    }
    
    public String toString()
    {
	return this.getUserName() + " [" + this.getIPAddress() + "]";
    }

    public void setAskingForControl(boolean askingForControl)
    {
	this.askingForControl = askingForControl;
    }

    public boolean isAskingForControl()
    {
	return askingForControl;
    }

}
