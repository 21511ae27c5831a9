package com.ibm.uk.greenock.ayudame.protocol.forthv1;

import com.ibm.uk.greenock.ayudame.app.Messages;
import com.ibm.uk.greenock.ayudame.collab.ForthConsoleRelay;
import com.ibm.uk.greenock.ayudame.exceptions.ForthBadParametersException;
import com.ibm.uk.greenock.ayudame.exceptions.ForthConClosedException;
import com.ibm.uk.greenock.ayudame.exceptions.ForthConIOException;
import com.ibm.uk.greenock.ayudame.exceptions.ForthConProxyException;
import com.ibm.uk.greenock.ayudame.exceptions.ForthConTimeoutException;
import com.ibm.uk.greenock.ayudame.exceptions.ForthException;
import com.ibm.uk.greenock.ayudame.exceptions.ForthIllegalHeaderException;
import com.ibm.uk.greenock.ayudame.exceptions.ForthIllegalPacketException;
import com.ibm.uk.greenock.ayudame.lib.DHMParams;
import com.ibm.uk.greenock.ayudame.lib.DHMReceiver;
import com.ibm.uk.greenock.ayudame.lib.DHMStarter;
import com.ibm.uk.greenock.ayudame.lib.MARS;
import com.ibm.uk.greenock.ayudame.lib.MHA;
import com.ibm.uk.greenock.ayudame.lib.Misc;
import com.ibm.uk.greenock.ayudame.lib.NIC;
import com.ibm.uk.greenock.ayudame.lib.Proxy;
import com.ibm.uk.greenock.ayudame.monitoring.PacketMonitor;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.security.InvalidKeyException;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Line;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.TargetDataLine;

/**
 * New implementation of the FORTH logical connection.
 * It is used to connect clients and servers of the Forth protocol
 */
public class ForthConnection {
  /**
   * Packet monitor to use if user has asked for monitoring of connection
   */
  private PacketMonitor packetMonitor;
  /**
   * Mutex object used for send exclusion. To prevent conflicting threads from
   * writing to the socket at once
   */
  private Object sendMutex;
  /**
   * Mutex object to prevent threads from reading from the socket at the same time
   */
  private Object receiveMutex;
  /**
   * Local OS information. This are numeric values
   */
  private int localOS;
  
  /**
   * Local architecture information. This are numeric values
   */
  private int localArch;
  
  /**
   * The name of the current user on the local machine.
   */
  private String localUser;
  
  /**
   * The String containing the IP address of the local computer in dotted notation
   */
  private String localIP;
  
  /**
   * The String containing the MAC address of the local computer
   */
  private String localMAC;
  
  /**
   * Local capabilities to be sent during session negotiation.
   * These are local in the sense that they reflect this partner's capabilities.
   */
  private int localCaps;
  
  /**
   * Remote OS information. This are numeric values. They are read from the packet 
   * sent through the socket connection. 
   */
  private int remoteOS;
  
  /**
   * Remote architecture information. This are numeric values. They are read from the packet 
   * sent through the socket connection. 
   */
  private int remoteArch;
  
  /**
   * The name of the current user on the ORA machine.
   * The content of this variable is updated when the start (resp. accept) session packet is
   * received. The username is a <code>String</code> at this point.
   */
  private String remoteUser;
  
  /**
   * The address under which the remote machine is located.
   * It is read from the IP data in the start packet.
   */
  private String remoteIP;
  
  /**
   * The physical address of the remote machine, read from the MAC data in the start packet.
   */
  private String remoteMAC;
  
  /**
   * Capabilities read from the remote station through the network.
   * They are a mask of flags describing what can a remote Assistant or ORA do.
   * These are used during connection startup. 
   */
  private int remoteCaps;
  
  /**
   * Current mode of the session.
   * It can have the values <code>FORTH_SESSION_CTRL</code> (control mode),
   * <code>FORTH_SESSION_VIEW</code> (view mode) or <code>FORTH_SESSION_CHAT</code>
   * (chat mode)
   */
  private byte sessionMode;
  
  /**
   * Boolean to know if a change session mode has been requested
   */
  private boolean changeSessionRequested = false;
  
  /**
   * Number containing the session mode requested
   */
  private byte sessionModeRequested;
  
  /**
   * Flag to denote whether a connection is a listening or connecting one.
   * It is true if the connection is listening for connections, false if it is 
   * trying to connect to a remote machine. 
   */
  private boolean server;
  
  /**
   * Reference to the server socket that listens to incoming connections. It is only 
   * used when the connection is an ORA.
   * It is an instance of <code>java.net.ServerSocket</code>
   */
  private ServerSocket connection;
  
  /**
   * Reference to the connection socket. This is the socket where communication
   * between the local machine and the remote Assistant take place.
   */
  private Socket socket = null;
  
  /**
   * Reference to the output stream of the socket.
   */
  private DataOutputStream socketOut = null;
  
  /**
   * Reference to the input stream of the socket.
   */
  private DataInputStream socketIn = null;
  
  /**
   * Flag to know if there is an encrypted connection active. 
   * It is update when the connection is initiated
   */
  private boolean secure;
  
  /**
   * Flag to know if authentication is needed
   */
  private boolean authenticationRequired = true;
  
  /**
   * Flag to know if unicode is needed
   */
  private boolean unicodeRequired = true;
  
  /**
   * Flag to know if a proxy will be used for the connection.
   */
  private boolean useProxy;
  
  /**
   * Object with the proxy configuration to use
   */
  private Proxy proxy;
  
  /**
   * Flag to know if a session is active or not.
   */
  private boolean inSession;
  
  /**
   * Number of the encryption algorithm used.
   */
  private int encryptionAlgorithm;
  
  /**
   * Reference to a Diffie-Hellman exchange object used to exchange keys
   */
  private DHMReceiver dhm;
  
  /**
   * Reference to a Diffie-Hellman exchange object used to exchange keys
   * when this side starts the exchange
   */
  private DHMStarter dhmExchange;
  
  /**
   * Session encryption key
   */
  private Object encryptionKey;
  
  /**
   * A string identification of the current connection.
   */
  private String requestID;
  
  /**
   * Reference to the object used to handle event-related tasks
   */
  private ForthConsoleRelay consoleRelay = null;
  
  
  /**
   * TCP timeout in milliseconds
   */
  private static final int TCP_TIMEOUT = 15000;
  
  /**
   * Security option flags
   */
  public static final int SEC_USE_NONE         = 0x00,
  SEC_USE_ENCRYPTION  = 0x01,
  SEC_OPEN_AUTH       = 0x02,
  WANT_UNICODE        = 0x04,
  FORTH_EXTRA_HEADER  = 0x80,
  FORTH_PROXY_HACK    = 0x10;
  
  /**
   * Constants for capabilities flags
   */
  public static final int CAP_NONE          = 0,
  CAP_CAN_ADMIN      = 1, /* bit 0 */
  CAP_CAN_LOCKWS     = 2, /* bit 1 */
  CAP_CAN_CTRLALTDEL = 4, /* bit 2 */
  CAP_CAN_SYSINFO    = 8, /* bit 3 */
  CAP_CAN_CHAT       = 16,/* bit 4 */
  CAP_CAN_GUIDE      = 32,/* bit 5 */
  CAP_CAN_VIEW_ONLY  = 64,/* bit 6 */
  CAP_CAN_TAKEOVER   = 128,  /* bit 7 */
  CAP_CAN_MULTIMON   = 1024,      /* bit 10 */
  CAP_THROUGH_RELAY  = 2048,      /* bit 11 */
  CAP_CAN_OPENURL    = 4096,      /* bit 12 */
  CAP_CAN_ACCELERATE = 8192,      /* bit 13 */
  CAP_CAN_PRIVACY    = 16384,                     /* bit 14 */
  CAP_IS_SERVICE     = 32768; /* bit 15 */
  
  /**
   * Bits 8 and 9 are the audio capabilities set by buildLocalCapabilities. Together with the flags
   * above, every bit from 0 to 15 has exactly one flag.
   */
  public static final int CAP_CAN_TALK     = 256;  /* bit 8 */
  public static final int CAP_CAN_HEAR     = 512;  /* bit 9 */
  /**
   * The client version, subversion and revision number
   */
  public static final int
  VERSION     = 1,
  SUBVERSION  = 5,
  REVISION    = 1;
  
  /**
   * Maximum wait retries for getting session packets
   */
  private static final int MAX_SESSION_RETRIES = 10;
  /**
   * Maximum number of tools to store in metadata
   */
  public static final int MAX_TOOLS = 25;
  /**
   * Supported tools' list reported by the remote partner
   */
  private ForthTool[] toolList; 
  /**
   * Number of valid entries in toolList, as reported by the peer. Entries beyond it are never
   * read.
   */
  private int toolCount;
  
    /*
     * Constants for client types
     */
  /**
   * Is a compliant Remote Assistance client 
   */
  public static final int CLIENT_UTILITY = 1;
  /**
   * Is a generic client of the Remote Assistance console
   */
  public static final int CLIENT_CONSOLE = 2;
  /**
   * Is a Remote Assistance client known to need a hack to operate correctly through a 
   * Sat Relay service
   */
  public static final int CLIENT_UTILITY_HACK = 3;
  /**
   * Satellite Relay client. This is an internal relay service established by the user
   */
  public static final int CLIENT_SAT_RELAY = 4;
    
  /*
   * Parameters updated during connection/packet flow. 
   */
  /**
   * After connection is started, this is updated to reflect the 
   * detected type of client the remote Assistance instance is talking with.
   * If this is different from <code>CLIENT_UTILITY</code> or <code>CLIENT_CONSOLE</code>
   * tests should be done on what kind of client this is
   */
  private int detectedClientType = CLIENT_UNKNOWN;
  /**
   * Nothing detected about the client yet 
   */
   public static final int CLIENT_UNKNOWN = 0;

  /**
   * Flag that indicates if this connection is masquerading through a Satellite Console's relay service
   */    
  private boolean throughConsoleRelay = false;

  /**
   * Flag that indicates if this connection is through an Internet Relay service
   */    
  private boolean usingRelay = false;
    
  /**
   * Flag that defines if connection will be monitored
   */
  private boolean connectionMonitoring = false;

  /**
   * Flag that indicates the use of a special Proxyhack need for compatibility
   */
  private boolean useProxyHack = false;
  private static final Logger logger = Logger.getLogger(ForthConnection.class.getName());

    /**
     * Builds and initializes a ForthConnection instance.
     */
  public ForthConnection() {
    packetMonitor = new PacketMonitor();
      
    // cleanup() runs first and blanks both user names, so the two assignments below must stay
    // after it.
    this.cleanup();
    localUser = System.getProperty("user.name");
    remoteUser = "anonymous";
  }
  
  public ForthConnection(Socket socket, boolean secure) throws IOException {
    // this() runs cleanup(), which nulls the socket and streams, so the socket passed in must be
    // stored afterwards. secure is taken as given, because no handshake runs in this constructor.
    this();
    this.socket = socket;
    this.socketIn = new DataInputStream(socket.getInputStream());
    this.socketOut = new DataOutputStream(socket.getOutputStream());
    this.secure = secure;
  }

  /**
   * Resets every field to the not-connected state and replaces both locks. It closes nothing;
   * sockets are closed only by disconnect().
   */
  private void cleanup() {
    server = false;
    localOS = 0;
    localArch = 0;
    localUser = "";
    localIP = "";
    localMAC = "";
  
    remoteOS = 0;
    remoteArch = 0;
    remoteUser = "";
    
    useProxy = false;
    proxy = null;

    secure = false;
  
    sendMutex = new Object();
    receiveMutex = new Object();
  
    inSession = false;
    
    socket = null;
    socketIn = null;
    socketOut = null;
  
    encryptionKey = null;
  }

  /**
   * disconnect() returns at once when the socket is null or closed, so finalizing an already
   * disconnected object does nothing beyond the base call.
   */
  protected void finalize() throws Throwable {
    super.finalize();
    this.disconnect();
  }

    /** 
     * Called to force end of session. 
     * The remote system will receive an end session packet
     * @exception ForthConIOException Thrown if the END SESSION packet cannot be sent through the socket
     */
  public void endSession() throws ForthConIOException,ForthConClosedException {
    ForthPacket pk = new ForthPacket();
  
    // inSession is cleared before sending, so the session counts as ended even if send throws.
    // Type 2 is the same value startGuestSession treats as a remote end of session. Nothing is
    // sent when not connected or when no session is active.
    if (isConnected() && inSession) {
      inSession = false;
      pk.setType(2);
      send(pk);
    }
  }

    /** 
     * Ends a connection of this object with a remote HORA. 
     * All associated resources will be freed at this point
     */
  public void disconnect() {
    // Only an open socket is handled, so a second call returns here without logging anything.
    if(!isConnected()) {
      return;
    }
  
    if (connectionMonitoring) {
      packetMonitor.dumpLog();
    }
  
    // The locks are replaced here for the same reason as after a session start. A thread already
    // blocked on the old object will not be excluded from one using the new object.
    sendMutex = new Object();
    receiveMutex = new Object();
  
    // Single quotes are doubled so they stay literal when the text is applied as a
    // MessageFormat-style pattern, where a lone quote would start a quoted section.
    String msg = Messages.getString("ForthConnection.LogMsgInfoDisconnected").replaceAll("'", "''");
    Object[] o = {this.getRemoteAddress()};
  
    Messages.getFormatter().applyPattern(msg);
  
    logger.info(Messages.getFormatter().format(o));
    
    try {
      // Closing a socket stream also closes the socket itself, so socket.close() below usually
      // finds it closed already.
      if(socketIn != null) {
        socketIn.close();
      }
    
      if (socketOut != null) {
        socketOut.close();
      }
    } catch (IOException ex) {
      logger.log(Level.WARNING,Messages.getString("ForthConnection.LogMsgErrorCloseDataStreams"), ex);
    }
  
    try {
      if(socket != null) {
        socket.close();
      }
    } catch (IOException ex) {
      logger.log(Level.WARNING,Messages.getString("ForthConnection.LogMsgErrorCloseSockets"), ex);
    }
  
    // Only secure, server and inSession are reset here. encryptionKey, the negotiated flags and
    // the peer data all stay on the object.
    secure = false;
    server = false;
  
    inSession = false;
  }

    /**
     * Returns the local architecture of this connection.
     *
     * @return The local architecture.
     */
  public int getLocalArchitecture() {
    return this.localArch;
  }
    /**
     * Returns the local operating system info of this connection.
     *
     * @return The local OS information.
     */
  public int getLocalOS() {
    return this.localOS;
  }

    /**
     * Returns the name of the user running this application.
     *
     * @return The string with the username currently 
     * running this application.
     */
  public String getLocalUser() {
    return localUser;
  }
  /**
   * Returns the architecture of the remote HORA.
   *
   * @return The remote architecture.
   */
  public int getRemoteArchitecture() {
    return this.remoteArch;
  }
    /**
     * Returns the operating system information of the remote HORA.
     *
     * @return The remote OS information.
     */
  public int getRemoteOS() {
    return this.remoteOS;
  }

    /**
     * Returns the name of the case creator logged in the HORA machine.
     *
     * @return The case creator's username.
     */
  public String getRemoteUser() {
    return remoteUser;
  }

    /**
     * Returns the secure status of the current session.
     *
     * @return <code>true</code> if a secure connection
     * (i.e. an encrypted one) is in place, <code>false</code> otherwise.
     */
  public boolean isSecure() {
    return this.secure;
  }

    /**
     * Returns the value of the useProxy flag in this object.
     * @return true if a proxy will be used, false otherwise
     */
  public boolean usingProxy() {
    return this.useProxy;
  }

  /**
   * Set the proxy to use for future connections
   * @param useProxy <code>true</code> if the proxy defined will be used for connections, 
   * <code>false</code> otherwise
   */
  public void useProxy(boolean useProxy) {
    // useProxy(true) requires a non-null proxy from setProxy first, because doConnectUtility reads
    // it without checking.
    this.useProxy = useProxy;
  }
    /**
     * Retrieves the current connection timeout
     * @return The current timeout in milliseconds
     */
  public int getTimeout() {
    int timeout = 0;
  
    try {
      // 0 is both the value for no timeout and what comes back when the option cannot be read.
      timeout = socket.getSoTimeout();
    } catch (SocketException ex) {
    }
    
    return timeout;
  }
    /**
     * Sets the timeout to be used in subsequent connection operations
     * @param ms new timeout in milliseconds
     */
  public void setTimeout(int ms){
    try {
      socket.setSoTimeout(ms);
    } catch (SocketException ex) {
    }
  }

    /**
     * Turns the keepalive feature on the socket on.
     */
  public void turnKeepaliveOn() {
    if (socket != null) {
      try {
        socket.setKeepAlive(true);
      } catch (SocketException ex) {
        logger.log(Level.WARNING, Messages.getString("ForthConnection.LogMsgErrorKeepAliveOn"), ex);
      }
    }
  }
    /**
     * Turns the keepalive feature on the socket off.
     */
  public void turnKeepaliveOff() {
    if (socket != null) {
      try {
        socket.setKeepAlive(false);
      } catch (SocketException ex) {
        logger.log(Level.WARNING, Messages.getString("ForthConnection.LogMsgErrorKeepAliveOff"), ex);
      }
    }
  }
    /**
     * Turns the nagle algorithm on the socket on.
     */
  public void turnNagleOn() {
    if (socket != null) {
      try {
        // setTcpNoDelay(false) turns Nagle on, because the socket option is named for the opposite
        // of the algorithm.
        socket.setTcpNoDelay(false);
      } catch (SocketException ex) {
        logger.log(Level.WARNING, Messages.getString("ForthConnection.LogMsgErrorNagleOn"), ex);
      }
    }
  }
    /**
     * Turns the nagle algorithm on the socket off.
     */
  public void turnNagleOff() {
    if (socket != null) {
      try {
        // setTcpNoDelay(true) disables Nagle, so small writes go out without waiting to be
        // coalesced.
        socket.setTcpNoDelay(true);
      } catch (SocketException ex) {
        logger.log(Level.WARNING, Messages.getString("ForthConnection.LogMsgErrorNagleOff"), ex);
      }
    }
  }
    
  /**
   * Sets the proxy configuration to use
   * @param proxy object containing the proxy configuration to use. This must be set to <code>null</code>
   * if no proxy is to be used
   */
  public void setProxy(Proxy proxy) {
    // Passing null only clears useProxy. The previous Proxy object stays in the field but is
    // ignored while useProxy is false.
    if(proxy != null) {
      this.useProxy = true;
      this.proxy = proxy;
    } 
    else {
      this.useProxy = false;
    }
  }

    /**
     * Checks to see if socket connection is open and ready for use
     * @return <code>true<code> if socket connection is open or <code>false</code> otherwise
     */
  public boolean isConnected() {
    // A socket never opened or closed on this side counts as not connected. A close by the peer is
    // not seen here until a read or write fails.
    return (socket != null && !socket.isClosed());
  }
  /**
   * Retrieves the local IP address of this connection
   * @return a <code>String</code> containing the IP address of this connection
   */
  public String getLocalAddress() {
    String res = null;
    
    if (socket != null) {
      res = socket.getLocalAddress().getHostAddress();
    }
      
    return res;
  }

  /**
   * Retrieves the local port number of this connection
   * @return the port number on the local end of this connection, or -1 if not connected
   */
  public int getLocalPort() {
    int res = -1;
    
    if(socket != null) {
      res = socket.getLocalPort();
    }
  
    return res;
  }

  /**
   * Retrieves the remote IP address this connection is connected to
   * @return The string with the remote IP address or null if there is no socket
   */
  public String getRemoteAddress() {
    String res = null;
    if (socket != null) {
      res = socket.getInetAddress().getHostAddress();
    }
  
    return res;
  }

  /**
   * Retrieves the remote port number
   * @return the remote port number, or -1 if not connected
   */
  public int getRemotePort() {
    int res = -1;
  
    if(socket != null) {
      res = socket.getPort();
      // Socket.getPort() returns 0 for an unconnected socket, and that case is reported as -1,
      // like a missing socket.
      if (res == 0) {
        res = -1;
      }
    }
  
    return res;
  }

    /**
     * Connects to a remote Forth-enabled application.
     * The protocol is to send the encryption algorithm preference along with a DHM public key, the reference application
     * should respond with a response packet that includes the agreed encryption algorithm and also a DHM public key.
     * The shared secret will be used by both parts to derive a cipher key for the future encrypted communications.
     * @param address the address (dotted notation) of the ORA machine
     * @param port the port number of the ORA machine
     * @param wantSecure true if an enhanced secure connection is desired by the user, 
     * false otherwise (this is only a hint for the algorithm selection)
     * @return If everything has gone fine initiating the connection (that is, the remote HORA
     * supports the selected encryption algorithm), this function returns true, false otherwise
     * @exception ForthConTimeoutException Thrown when a timeout event occurs waiting to receive response from remote host
     * @exception UnknownHostException Thrown when the IP address or port is unknown
     * @exception ForthConProxyException Thrown when a socket error occurs using a proxy
     * @exception ForthConIOException Thrown on communication errors (like socket error in writing, for example)
     */
  public boolean connectGuest(String address, int port, boolean wantSecure)
  throws ForthConTimeoutException, UnknownHostException, 
  ForthConProxyException, ForthConIOException {
    DHMStarter dhmStarter;
    DHMParams dhmParams;
    MHA mha;
    ForthChallenge encDetails = new ForthChallenge();
    byte[] secretKey;
    ForthResponse response;
    byte[] packetBuffer;
    int BUFFER_SIZE = 257;
    byte options=0;
    String msg;
    Object[] o;
    
    // A null or empty address and port 0 are rejected here. doConnectUtility additionally rejects
    // negative ports and 65535.
    if(address == null || address.equals("") || port == 0) {
      return false;
    }
    
    msg = Messages.getString("ForthConnection.LogMsgInfoAttemptingConnect").replaceAll("'", "''");
    o = new Object[]{address};
      Messages.getFormatter().applyPattern(msg);
      logger.info(Messages.getFormatter().format(o));

        // refresh system information
    Misc.getOSInfo();
      
      // Local capabilities are recomputed on every connect attempt from the audio lines present,
      // so a value given to setLocalCaps is overwritten here.
      this.localCaps = buildLocalCapabilities();
      // Masking with 0xffff limits the binary string to the low 16 bits, where every capability
      // flag lives.
      logger.fine("Local capabilities: " + Integer.toBinaryString(localCaps & 0xffff));
      
      // Encryption is requested only when wantSecure is true. WANT_UNICODE is always requested.
      if(wantSecure) {
        options |= ForthConnection.SEC_USE_ENCRYPTION;
      }
      options |= ForthConnection.WANT_UNICODE;
      
      
        // Create the DH object and generate private and public keys
        // The **same** object is used, and AFTER a response is received, 
        // a call is made to get the shared key
      dhmStarter = new DHMStarter(32);
      
      dhmParams = dhmStarter.getExchangeParams();

      
      logger.fine("Secure flags: " + 
        Integer.toBinaryString(options & 0xff) );
      encDetails.setDHMParams(dhmParams);
      encDetails.setSecureFlags((byte)options);

      // With usingRelay set, the link is made by doConnectRelay. A false result disconnects and
      // returns false before any challenge is sent.
      if(usingRelay) {
        
        msg = Messages.getString("ForthConnection.LogMsgInfoAttemptingConnectRelay").replaceAll("'", "''");
          Messages.getFormatter().applyPattern(msg);
          logger.info(Messages.getFormatter().format(o));
        if(!(doConnectRelay(address, port))) {
          logger.warning(Messages.getString("ForthConnection.LogMsgErrorDeniedRelayConnection"));
          this.disconnect();
          return false;
        }
  
      } 
      else {
        
        msg = Messages.getString("ForthConnection.LogMsgInfoAttemptingConnectRelay").replaceAll("'", "''");
          Messages.getFormatter().applyPattern(msg);
          logger.info(Messages.getFormatter().format(o));
        this.doConnectUtility(address, port);
      }
      logger.info(Messages.getString("ForthConnection.LogMsgInfoLinkEstablished"));
      
      
        // send encryption details, first plain, then try to get key
      try {
        socketOut.write(encDetails.toBytes());
      } catch (IOException ex) {
        logger.log(Level.WARNING,Messages.getString("ForthConnection.LogMsgErrorWritingSocket"), ex);
        this.disconnect();
        throw new ForthConIOException(ex);
      }
 
      logger.fine("Sent challenge to server. Waiting reply...");

        // receive response
      packetBuffer = new byte[BUFFER_SIZE];
      // readFully blocks until all 257 bytes have arrived. A socket timeout lands in the
      // InterruptedIOException branch, because SocketTimeoutException is a subclass of it; an
      // early close arrives as EOFException in the IOException branch. The subclass catch must
      // stay first.
      try {
        socketIn.readFully(packetBuffer);
      } catch (InterruptedIOException ex) {
        logger.log(Level.WARNING, Messages.getString("ForthConnection.LogMsgErrorReceiveResponse"), ex);
        this.disconnect();
        throw new ForthConTimeoutException();
      } catch (IOException ex) {
        logger.log(Level.WARNING, Messages.getString("ForthConnection.LogMsgErrorReadingSocket"), ex);
        this.disconnect();
        throw new ForthConIOException();
      }
      try {
        response = new ForthResponse(packetBuffer);
      } catch (ForthBadParametersException ex) {
        
        // A malformed response returns false without disconnecting. The socket stays open until
        // the caller closes it.
        logger.log(Level.WARNING, Messages.getString("ForthConnection.LogMsgErrorInvalidResponse"), ex);        return false;
      }

      logger.fine("Received response: " +
        " Flags: " + Integer.toBinaryString(response.getEncryptionAlg() & 0xff)
      );

    
      dhmStarter.computeKey(response.getR2());
      secretKey = dhmStarter.getKeyBytes();
      
        // make unique cipher key
      mha = new MHA(secretKey);
      
      // The key is derived even when the link ends up not secure, because startGuestSession always
      // encrypts the identity fields with it. The chain is: DH shared secret, then MHA hash bytes
      // in little-endian order, then MARS key. Every responder in this class uses the same chain,
      // which is what makes both ends hold the same key.
      try{
      this.encryptionKey = MARS.makeKey(mha.getHashBytesLE());

      }catch(InvalidKeyException ex){
        logger.warning(Messages.getString("ForthConnection.LogMsgErrorCreateSessionKey"));
        return false;
      }

			// Security, authentication and unicode all follow the flags the server put in its
			// response, not wantSecure. As handleGuest shows, a server may switch encryption on
			// even when the guest did not ask for it.
			if ((response.getEncryptionAlg() & SEC_USE_ENCRYPTION) != 0) {
        logger.info(Messages.getString("ForthConnection.LogMsgInfoSecurityRequired"));
        secure = true;
			} else {
        logger.info(Messages.getString("ForthConnection.LogMsgInfoSecurityNotRequired"));
        secure = false;
			}
      
			if ((response.getEncryptionAlg() & SEC_OPEN_AUTH) != 0) {
        logger.info(Messages.getString("ForthConnection.LogMsgInfoAuthNotRequired"));
        authenticationRequired = false;
			} else {
        logger.info(Messages.getString("ForthConnection.LogMsgInfoAuthRequired"));
        authenticationRequired = true;
			}

			if ((response.getEncryptionAlg() & WANT_UNICODE) != 0) {
        logger.info(Messages.getString("ForthConnection.LogMsgInfoUnicodeRequired"));
        unicodeRequired = true;
			} else {
        logger.info(Messages.getString("ForthConnection.LogMsgInfoUnicodeNotRequired"));
        unicodeRequired = false;
			}

      this.inSession = false;
		return true;
  }

    /**
     * Starts a guest session by sending the <code>Start Session</code> packet to the remote
     * Assistant. Once the packet is sent, this function waits for the ACCEPT, REFUSE or TIMEOUT responses. 
     * @param userid the license username used to access the utility
     * @param group the group containing the username
     * @param passwd password used to identify the user against the group info
     * @param mode the session mode to use by default.
     * @return <code>true</code> if the session start is successful, <code>false</code> otherwise
     * @exception ForthConTimeoutException This is thrown when the operation timeouts.
     */
  public boolean startGuestSession(String userid, String group, 
    String passwd, byte mode)  
  throws ForthConIOException, ForthConClosedException,ForthConTimeoutException 
  {
    ForthPacket packet = null;
    int i;
    ForthStartSession startPacket;
    ForthAcceptSession acceptPacket;
    int userLen;
    byte[] block;
    
    // make sure all parameters are correct 
    if (!isConnected() || userid == null || 
      group == null || passwd == null || inSession)
    {
      return false;
    }
    
    // OS, architecture, IP and MAC are refreshed here, so the local getters hold current values
    // only after a session start attempt. The MAC is looked up by the socket's local IP, which is
    // non-null because the connection check above passed.
    localOS = Misc.getOSInfo().OS_Name;
    localArch = Misc.getArchitecture();
    localIP = getLocalAddress();
    localMAC = NIC.getMACByIP(localIP);

    logger.fine("Attempting to start session");
    
      startPacket = new ForthStartSession();

      
    // Each value is copied into a zero-filled 64-byte block using the platform default charset,
    // then encrypted. This happens even when secure is false. Values must encode to at most 64
    // bytes. The zero tail is what the receiver strips with trim(), which drops every character up
    // to U+0020, including NUL.
    userLen = userid.getBytes().length;
    block = new byte[64];
    for(i = 0; i < userLen; i++){
      block[i] = userid.getBytes()[i];
    }
    startPacket.setUserid(MARS.encryptBlocks(block, encryptionKey));
    
      userLen = group.getBytes().length;
      block = new byte[64];
    for(i = 0; i < userLen; i++){
      block[i] = group.getBytes()[i];
    }
    startPacket.setGroup(MARS.encryptBlocks(block, encryptionKey));
    
      userLen = passwd.getBytes().length;
      block = new byte[64];
    for(i = 0; i < userLen; i++){
      block[i] = passwd.getBytes()[i];
    }
    startPacket.setPasswd(MARS.encryptBlocks(block, encryptionKey));
    
      userLen = localUser.getBytes().length;
      block = new byte[64];
    for(i = 0; i < userLen; i++){
      block[i] = localUser.getBytes()[i];
    }
    startPacket.setLoggedUser(MARS.encryptBlocks(block, encryptionKey));
    
      userLen = localIP.getBytes().length;
      block = new byte[64];
    for(i = 0; i < userLen; i++){
      block[i] = localIP.getBytes()[i];
    }
    startPacket.setIp(MARS.encryptBlocks(block, encryptionKey));
    
      userLen = localMAC.getBytes().length;
      block = new byte[64];
    for(i = 0; i < userLen; i++){
      block[i] = localMAC.getBytes()[i];
    }
    startPacket.setMac(MARS.encryptBlocks(block, encryptionKey));
    
    startPacket.setOSIdWord(localOS);
    startPacket.setArchWord(localArch);
    startPacket.setCaps(localCaps);
    startPacket.setMode(mode);

    // Now make packet and send it
    packet = new ForthPacket();

    packet.setStartSession(startPacket);
    send(packet);
    logger.log(Level.INFO,Messages.getString("ForthConnection.LogMsgInfoStartingSession"));
    
    // Now wait for response (any response). 
    i = MAX_SESSION_RETRIES;
    // At most MAX_SESSION_RETRIES (10) packets are read. The default case uses continue, which in
    // a do-while jumps straight to the --i test, so each unrelated packet uses up one try. A
    // malformed accept packet, which breaks out of the switch, uses one up as well.
    do {
      packet = new ForthPacket();
      recv(packet);
      switch(packet.getType()) {
        // Types 2 and 24 both end the attempt as a disconnect, 25 is the acceptance, 26 is the
        // refusal that sendSessionRefusal sends, and 29 is the session timeout.
        case 2:
        case 24:
        logger.info(Messages.getString("ForthConnection.LogMsgInfoDisconneccted"));
        return false;
        case 25:
        // decrypt received data
        try {
          acceptPacket = packet.getAcceptSession();
        } catch (ForthIllegalPacketException ex) {
          logger.log(Level.WARNING,Messages.getString("ForthConnection.LogMsgErrorIllegalPacket"), ex);
          break;
        }
        // trim() removes the zero padding left in the decrypted 64-byte block.
        remoteUser = new String(MARS.decryptBlocks(acceptPacket.getUserid(), encryptionKey)).trim();
        
        String msg = Messages.getString("ForthConnection.LogMsgInfoSessionAccepted").replaceAll("'", "''");
        Object[] o = {this.remoteUser};
        
        Messages.getFormatter().applyPattern(msg);
        logger.info(Messages.getFormatter().format(o));
        
        remoteOS = acceptPacket.getOsIdWord();
        remoteArch = acceptPacket.getArchWord();
        remoteCaps = acceptPacket.getCaps();
        toolList = acceptPacket.getToolList();
        toolCount = acceptPacket.getToolCount();
        sessionMode = acceptPacket.getMode();
        
        logger.info(Messages.getString("ForthConnection.LogMsgInfoTargetVersion") 
        + acceptPacket.getVersion() + "." + acceptPacket.getSubversion() 
        + "." + acceptPacket.getRevision());
        
        StringBuffer allTools = new StringBuffer("");
        // toolCount is taken from the packet as is. It must not exceed toolList.length, or this
        // loop throws. Reusing i is harmless here because this case returns right after.
        for(i = 0; i < toolCount; i++) {
          allTools.append(toolList[i].getDescription() + ", ");
        }
        logger.info(Messages.getString("ForthConnection.LogMsgInfoSupportedTools") + allTools.toString());
        inSession = true;
        		logger.info(Messages.getString("ForthConnection.LogMsgInfoSessionSuccessful"));
        // The peer's CAP_THROUGH_RELAY bit marks the link as running through a Satellite Console
        // relay. On this object the flag is only ever set, never cleared, not even by cleanup().
        if ((this.remoteCaps & CAP_THROUGH_RELAY) != 0) {
          throughConsoleRelay = true;
        }
          
        // Fresh lock objects are installed once the session starts. A thread still synchronised on
        // the old object is not excluded from one entering with the new object, so this swap
        // relies on no send or recv being in progress.
        sendMutex = new Object();
        receiveMutex = new Object();
          
        return true;                        
        case 26:
        logger.info(Messages.getString("ForthConnection.LogMsgInfoSessionRefused"));
            return false;
        case 29:
            logger.info(Messages.getString("ForthConnection.LogMsgInfoSessionTimeout"));
            return false;
        default:
            continue;
      }
    } while(--i > 0);
    
    return false;
  }
   
    /**
     * Opens the socket connection to the remote HORA, either directly or through
     * the configured proxy.
     *
     * @param address the address (dotted notation) of the remote HORA
     * @param port the port number of the remote HORA to connect to
     * @return  True if the connection was opened, false if the parameters are invalid
     * @exception ForthConProxyException This is thrown when the proxy connection fails.
     * @exception ForthConIOException This is thrown when some IO problem occurs during the process.
     */
  private boolean doConnectUtility(String address, int port) 
  throws UnknownHostException, ForthConProxyException, ForthConIOException {
    
    
    // Port 0, negative ports and 65535 return false before any socket is opened.
    if (address == null || port <= 0 || port >= 65535)
    {
      return false;
    }
  
    if (!useProxy) {
      try {
          String msg = Messages.getString("ForthConnection.LogMsgInfoAttemptConnectDirect").replaceAll("'", "''");
          Object[] o = { address,new Integer(port)};
        
          Messages.getFormatter().applyPattern(msg);
          logger.info(Messages.getFormatter().format(o));        
        // This constructor resolves the host and connects with no connect timeout, so it blocks
        // until the operating system gives up on an unreachable host.
        this.socket = new Socket(address, port);
          
          this.socketIn = new DataInputStream(this.socket.getInputStream());
          this.socketOut = new DataOutputStream(this.socket.getOutputStream());
      } catch (UnknownHostException ex) {
        logger.log(Level.WARNING, Messages.getString("ForthConnection.LogMsgErrorUnknownHost") + address, ex);
        this.disconnect();
        throw ex;
      } catch (IOException ex) {
          logger.log(Level.WARNING,Messages.getString("ForthConnection.LogMsgErrorSocketIO"), ex);
          this.disconnect();
          throw new ForthConIOException(ex);
      }
    } else {
      String msg = Messages.getString("ForthConnection.LogMsgInfoAttemptConnectDirectProxy").replaceAll("'", "''");
      Object[] o = { proxy.getProxyTypeString() , proxy.getHost() , new Integer(proxy.getPort())};
    
      Messages.getFormatter().applyPattern(msg);
      logger.info(Messages.getFormatter().format(o));
      try {
        // ConnectException from the proxy connect is reported as ForthConProxyException. Its catch
        // must precede the IOException catch, since IOException is its superclass. Entering this
        // branch requires a non-null proxy.
        this.socket = this.proxy.proxyConnect(address, port);
        this.socketIn = new DataInputStream(this.socket.getInputStream());
        this.socketOut = new DataOutputStream(this.socket.getOutputStream());
      } catch (ConnectException ex) {
        logger.log(Level.WARNING,Messages.getString("ForthConnection.LogMsgErrorProxyConnection") , ex);
        this.disconnect();
        throw new ForthConProxyException(ex);
      } catch (IOException ex) {
          logger.log(Level.WARNING,Messages.getString("ForthConnection.LogMsgErrorSocketIO"), ex);
          this.disconnect();
          throw new ForthConIOException(ex);
      }
    }
    
    return true;
  }

    /**
     * Starts the process to receive a connection from the Assitant.
     * It opens a connection socket, enters listening state and then wait
     * for connection. Once connection is accepted, it data initialization starts. 
     * @exception ForthConIOException Thrown if there's some error waiting for connection.
     * @param port the port number on which to listen for connections
     * @return <code>true</code> if connection attempt successful, <code>false</code> otherwise.
     */
  public boolean awaitGuest(int port) 
  throws ForthConTimeoutException, UnknownHostException, 
  ForthConProxyException, ForthConIOException 
  {
    logger.info(Messages.getString("ForthConnection.LogMsgInfoAwaitingConnection"));
    try {
      // A new ServerSocket is bound on every call and closed right after the first accept. Each
      // call therefore serves exactly one guest and frees the port for the next call. accept() has
      // no timeout here and blocks until someone connects.
      connection = new ServerSocket(port);
      socket = connection.accept();
      
      socketIn = new DataInputStream(socket.getInputStream());
      socketOut = new DataOutputStream(socket.getOutputStream());
        
      connection.close();
        
    } catch (IOException ex) {
      logger.log(Level.WARNING,Messages.getString("ForthConnection.LogMsgErrorSocketIO"), ex);
      this.disconnect();
      throw new ForthConIOException(ex);
    }
    return true;
  }

  /**
   * Receives data and processes it from a remote Utility and sends the data it must 
   * to the remote Utility in response. It also generates the connection session key that will be used to 
   * send and receive all remaining information.
   */  
   public boolean handleGuest(boolean wantSecure)
   throws ForthConTimeoutException, UnknownHostException, 
   ForthConProxyException, ForthConIOException {
    byte[] secretKey;
    DHMReceiver dhmReceiver;
    MHA mha;
    ForthResponse response;
    byte[] packetBuffer;
    int options=0;
    
      // Step 1: we await the client initial information
      logger.info(Messages.getString("ForthConnection.LogMsgInfoGetChallenge"));
      
      // The challenge has a fixed size of 769 bytes, and readFully waits for all of them. This
      // path does not recognise the SSL-simulation preamble that receiveForthChallenge handles.
      packetBuffer = new byte[769];
      try {
        socketIn.readFully(packetBuffer);
      } catch (InterruptedIOException ex) {
          logger.log(Level.WARNING, Messages.getString("ForthConnection.LogMsgErrorTimeoutChallenge"), ex);
          this.disconnect();
          throw new ForthConTimeoutException();
      } catch (IOException ex) {
          logger.log(Level.WARNING, Messages.getString("ForthConnection.LogMsgErrorReadingSocket"), ex);
          this.disconnect();
          throw new ForthConIOException();
      }
      ForthChallenge challenge = new ForthChallenge(packetBuffer);
      
      logger.info(Messages.getString("ForthConnection.LogMsgInfoChallengeFlags") +
        Integer.toBinaryString(challenge.getSecureFlags()));
      
      byte secureFlags = challenge.getSecureFlags();
      dhmReceiver = new DHMReceiver(challenge.getDHMParams() , 32);
       
      
      logger.log(Level.FINE,"Received ForthChallenge");
      logger.log(Level.FINE,"Security flags received: " + Integer.toHexString(secureFlags&0xff));

      // Encryption is on if the guest asked for it, if wantSecure is set, or if secure was already
      // true. The response always advertises SEC_OPEN_AUTH, so a guest answered here always sees
      // authentication as not required.
      if ((challenge.getSecureFlags() & ForthConnection.SEC_USE_ENCRYPTION)!= 0 ) {
          this.secure = true;
      }

      if ((secure) || (wantSecure)) {
          options |= ForthConnection.SEC_USE_ENCRYPTION;
          this.secure = true;
      }
      options |= ForthConnection.SEC_OPEN_AUTH;

      logger.fine("Sending response with security flags: " + 
          Integer.toBinaryString(options&0xff));
      
      
      response = new ForthResponse();
      response.setR2(dhmReceiver.getExchangeResult());
      response.setEncryptionAlg((byte)options);
      
      try {
        socketOut.write(response.toBytes());
      } catch (IOException ex) {
        logger.log(Level.WARNING, Messages.getString("ForthConnection.LogMsgErrorWritingSocket"), ex);
        disconnect();
        throw new ForthConIOException();
      }
      
      logger.info(Messages.getString("ForthConnection.LogMsgInfoSentResponse"));
      
      // The shared key is derived after the response is written. The guest can only derive its own
      // copy once it holds that response.
      secretKey = dhmReceiver.getKeyBytes();
      
      mha = new MHA(secretKey);
      try {
        this.encryptionKey = MARS.makeKey(mha.getHashBytesLE());

      } catch (InvalidKeyException ex) {
        logger.warning(Messages.getString("ForthConnection.LogMsgErrorCreateSessionKey"));
        return false;
      }
      
      // Step 3: now wait for session starting query from FORTH
      logger.log(Level.FINE,"Waiting to receive Session Start Packet");

      // From here on recv uses this.secure. The guest takes the same decision from the
      // SEC_USE_ENCRYPTION bit of the response, so both ends decrypt alike.
      ForthPacket packet = new ForthPacket();
      try {
          this.recv(packet);
      } catch (ForthConClosedException ex) {
          logger.warning(Messages.getString("ForthConnection.LogMsgErrorReceiveSessionStart"));
          return false;
      } catch (ForthConIOException ex) {
          logger.warning(Messages.getString("ForthConnection.LogMsgErrorReceiveSessionStart"));
          this.disconnect();
          return false;
      }
      try {
          // The start-session body is only checked for being well formed. Its encrypted identity
          // fields are neither decrypted nor used here.
          packet.getStartSession();
      } catch (ForthIllegalPacketException ex) {
          logger.warning(Messages.getString("ForthConnection.LogMsgErrorSessionStartMalformed"));
          return false;
      }

      logger.info(Messages.getString("ForthConnection.LogMsgInfoReceivedSessionStart"));

      ForthAcceptSession acceptSession = new ForthAcceptSession();
      
      // OS and architecture are refreshed before the acceptance is built, but only the
      // architecture is written into it below.
      localOS = Misc.getOSInfo().OS_Name;
      localArch = Misc.getArchitecture();

      // answer with the acceptance of the session
      acceptSession.setArchWord(localArch);
      // localCaps is sent as it stands. handleGuest does not recompute it, so it holds whatever
      // was set last.
      acceptSession.setCaps(localCaps);
      acceptSession.setMode((byte) 3);

      packet = new ForthPacket();
      packet.setAcceptSession(acceptSession);

      try {
        this.send(packet);
      } catch (ForthConIOException ex) {
          return false;
      } catch (ForthConClosedException ex) {
          return false;
      }
      logger.info(Messages.getString("ForthConnection.LogMsgInfoSentAcceptance"));
      return true;
   }
  
    /**
     * Connects to the remote target endpoint through a relay service
     */
  private boolean doConnectRelay(String address, int port) 
  throws UnknownHostException, ForthConProxyException, ForthConIOException, 
  ForthConTimeoutException {
    return false;
  }

  /**
   * Sends a packet using the flexible subclassing technique provided through the 
   * {@link com.ibm.uk.greenock.ayudame.protocol.forthv1.ForthSendable ForthSendable} 
   * and based on the
   * value of the secure flag (either true or false).
   * @param packet <code>ForthSendable</code> packet with data to be sent
   * @exception ForthConIOException Thrown if unable to write 
   * header or data to output stream
   */
  public void send(ForthSendable packet) 
  throws ForthConIOException, ForthConClosedException {
    this.send(packet, this.secure);
  }
  /**
   * Sends a packet using the flexible subclassing technique provided through the 
   * {@link com.ibm.uk.greenock.ayudame.protocol.forthv1.ForthSendable ForthSendable}
   * and based on the provided secure flag
   * @param packet <code>ForthSendable</code> packet with data to be sent
   * @param secure flag indicating if packet is to be sent encrypted or not
   * @exception ForthConIOException Thrown if unable to write 
   * header or data to output stream
   */

  public void send(ForthSendable packet, boolean secure) 
  throws ForthConIOException, ForthConClosedException {
    // A null packet on an open connection is ignored without error. ForthConClosedException is
    // thrown only when the socket is missing or closed.
    if(this.isConnected() && packet != null) {
      // The header and all data chunks are written under one lock, so packets from concurrent
      // senders never interleave on the stream. Monitoring runs after the lock is released.
      synchronized(sendMutex) {
        
        byte[] encrypted16, encryptedBlock;
        byte[] header;
        byte[] data;
        int blocks, remainder, offset, i;
        
        // recv() reads exactly 16 header bytes and decrypts them as a unit. The header encoding
        // must therefore stay 16 bytes long both in clear and after MARS.encryptBlocks.
        header = packet.getHeader().toBytes();
        data = packet.getData();
        
        if(secure) {
          header = MARS.encryptBlocks(header, encryptionKey);
        }
        try {
          socketOut.write(header);
          
          if(secure) {
            
            int dataLen = data.length;
            // Encrypted data goes out in 16000-byte chunks. 16000 is a multiple of 16, so full
            // chunks need no padding. Example: 16040 data bytes give one full chunk plus a 40-byte
            // tail padded to 48, which is 16048 bytes on the wire after the header.
            blocks = dataLen/16000;
            remainder = dataLen%16000;
            
            encrypted16 = new byte[16000];
            
            offset = 0;
            for(i = 0; i < blocks; i++) {
              for(int z = 0; z < 16000; z++){
                encrypted16[z] = data[offset+z];
              }
              offset += 16000;
              encryptedBlock = MARS.encryptBlocks(encrypted16, encryptionKey);
              if(encryptedBlock != null) {
                socketOut.write(encryptedBlock);
              }
            }
            
            // The last chunk is sized remainder + 16 - remainder%16. A tail already divisible by
            // 16 still gains a whole 16 bytes of zeros: 40 becomes 48, and 32 becomes 48. recv()
            // computes the same length, so both ends stay in step only while both keep this exact
            // formula.
            if(remainder != 0) {
              // round the remaining bytes up to the next multiple of 16, padding with zeros
              encrypted16 = new byte[remainder + 16 - remainder%16];
              for(i = 0; i < remainder; i++){
                encrypted16[i] = data[offset + i];
              }
              
              encryptedBlock = MARS.encryptBlocks(encrypted16, encryptionKey);
              if(encryptedBlock != null) {
                socketOut.write(encryptedBlock);
              }
            }
          } else {
            socketOut.write(data);
          }
          
        } catch (IOException ex) {
        logger.log(Level.WARNING, Messages.getString("ForthConnection.LogMsgErrorSocketIO"), ex);
        this.disconnect();
        throw new ForthConIOException(ex);
        }
      }
      if(connectionMonitoring) {
        // The cast assumes every packet passed in while monitoring is on is a ForthPacket. Any
        // other ForthSendable makes this line throw ClassCastException after the data has already
        // been sent.
        packetMonitor.logPacket((ForthPacket)packet, false);
      }
    } 
    else if(!this.isConnected()) {
      throw new ForthConClosedException();
    }
  }

  /**
   * Receives a packet using the flexible method provided on the {@link ForthSendable} subclassing
   * and based on the secure flag (value is retrieved prior to calling). If TCP timeout is 
   * not disabled, it is disabled while the packet is read and restored afterwards.
   * @param packet an instance of a {@link ForthSendable} type.
   * @exception ForthConClosedException Thrown if the connection is not open 
   * during the receiving time.
   * @exception ForthConIOException Thrown if an I/O error occurs reading 
   * from the socket
   */
  public void recv(ForthSendable packet) 
  throws ForthConClosedException, ForthConIOException, 
  ForthConTimeoutException 
  {
    this.recv(packet, this.secure);    
  }
  /**
   * Receives a packet using the flexible method provided on the {@link ForthSendable} subclassing
   * and based on the bReceiveEncrypted boolean flag.
   * If TCP timeout is not disabled, it is disabled while the packet is read and restored afterwards.
   * @param packet an instance of a {@link ForthSendable} type.
   * @param bReceiveEncrypted if set to true, the packet header and data are going to be decrypted using MARS, otherwise the data
   * is assumed to be received in clear text
   * @exception ForthConClosedException Thrown if the connection is not open 
   * during the receiving time.
   * @exception ForthConIOException Thrown if an I/O error occurs reading 
   * from the socket
   */
  public void recv(ForthSendable packet, boolean bReceiveEncrypted) 
  throws ForthConClosedException, ForthConIOException, 
  ForthConTimeoutException 
  {

    ForthNetHeader header;
    
    if(this.isConnected() && packet != null) {
      byte[]  encryptedBlock = null, data = null;
      byte[]  headerData = new byte[16];
      byte[]  encryptedBuffer = new byte[16000];
      // Only the socket reads are serialised. The packet setters and the monitor run after the
      // lock is released.
      synchronized(receiveMutex){
      try {
                
                // Read the packet header
        try{
          // This header read is the only place in recv where the socket timeout applies. A timeout
          // here becomes ForthConTimeoutException before any byte of the packet has been consumed.
          socketIn.readFully(headerData);
        }catch(java.net.SocketTimeoutException stex){
          throw new ForthConTimeoutException(stex);
        }
        
        // turn timeout off (this is a blocking read operation)
        int oldTimeout = socket.getSoTimeout();
        // Only the header read above is bound by the socket timeout. The body is read with timeout
        // 0, which blocks until every byte has arrived, so a large packet on a slow link is not
        // cut off halfway. The old value is put back only after a complete body read; every
        // failure path below disconnects instead.
        if(oldTimeout > 0){
          socket.setSoTimeout(0);
        }
        
                // decrypt the header, if needed
        if(bReceiveEncrypted) {
          headerData = MARS.decryptBlocks(headerData, encryptionKey);
        }
        
        header = new ForthNetHeader(headerData);
        
        // Now read the data part of this Packet.
        long toReadCount;
      
        // When the header marks the data as deflated, the byte count on the wire is
        // compressedSizeDWord, not sizeDWord. Reading the wrong one would leave bytes in the
        // stream or block waiting for bytes that never come.
        if(!header.deflated) {
          toReadCount = header.sizeDWord;
        } else {
          toReadCount = header.compressedSizeDWord;
        }
        
        // The size is checked as a long, so a header value above Integer.MAX_VALUE is rejected
        // here before the (int) casts below, which would otherwise wrap it to a negative count.
        if (toReadCount < 0 || toReadCount > Integer.MAX_VALUE) {
          logger.log(Level.SEVERE,Messages.getString("ForthConnection.LogMsgErrorMalformedPacket") 
            + Misc.byteArray_To_HexString(headerData));
          throw new ForthConIOException("Malformed header received");
        }
        
        // the buffer grows with the bytes actually received
        ByteArrayOutputStream received = new ByteArrayOutputStream();
        
        if(bReceiveEncrypted) {
          // Nothing is allocated from the header size alone. A header claiming close to
          // Integer.MAX_VALUE bytes only costs memory as bytes really arrive, and a size of 0
          // yields an empty data array.
          int blocks = (int)(toReadCount/ 16000);
          int remainder = (int)(toReadCount% 16000);

          for(int i = 0; i < blocks; i++) {
            socketIn.readFully(encryptedBuffer);
            encryptedBlock = MARS.decryptBlocks(
              encryptedBuffer, encryptionKey);
            received.write(encryptedBlock, 0, 16000);
          }
          
          if(remainder != 0) {
            // The padded length must match what send() writes for the same tail: remainder + 16 -
            // remainder%16. A 40-byte tail arrives as 48 bytes, and an exact 32 also arrives as
            // 48. Only the first remainder bytes of the decrypted block are kept, so the zero
            // padding never reaches the packet data.
            encryptedBuffer = new byte[remainder + 16 - remainder%16];
            socketIn.readFully(encryptedBuffer);
            encryptedBlock = MARS.decryptBlocks(encryptedBuffer, encryptionKey);
            received.write(encryptedBlock, 0, remainder);
            
          }
        } else {
          long remaining = toReadCount;
          // Plain data is read in pieces of at most 16000 bytes, reusing the same buffer. Example:
          // 40000 bytes are read as 16000, 16000 and 8000.
          while(remaining > 0) {
            int chunk = (int)Math.min(remaining, (long)encryptedBuffer.length);
            socketIn.readFully(encryptedBuffer, 0, chunk);
            received.write(encryptedBuffer, 0, chunk);
            remaining -= chunk;
          }
        }
        
        data = received.toByteArray();
        
        // Restore previous timeout
        if(oldTimeout > 0){
          socket.setSoTimeout(oldTimeout);
        }
      // Catch blocks for socketIn.readFully()
      } catch(SocketException Sx) {
          // Only the exact message "Socket closed", the text the JDK uses when the socket was
          // closed on this side, is mapped to ForthConClosedException. Any other SocketException
          // is treated as an I/O failure. Both paths disconnect.
          if(Sx.getMessage().equals("Socket closed")) {
            this.disconnect();
            throw new ForthConClosedException(Sx);
          }
          logger.log(Level.WARNING,Messages.getString("ForthConnection.LogMsgErrorSocketIO"), Sx);
          this.disconnect();
          throw new ForthConIOException(Sx);
      } catch(EOFException ex2) {
        // An EOF inside readFully means the peer closed the stream, either between packets or
        // partway through one. It is reported as a closed connection rather than as an I/O error.
        this.disconnect();
        throw new ForthConClosedException(ex2);
      } catch(IOException ex) {
        logger.log(Level.WARNING,Messages.getString("ForthConnection.LogMsgErrorSocketIO"), ex);
        this.disconnect();
        throw new ForthConIOException(ex);
      } catch (ForthIllegalHeaderException fex){
        logger.log(Level.WARNING,Messages.getString("ForthConnection.LogMsgErrorIllegalHeader"),fex);
        this.disconnect();
        throw new ForthConIOException(fex);
      }
    }
      
    // The header and data are only reached after a complete read. Every failure above has already
    // thrown, so a packet is never filled with partial data.
    packet.setHeader(header);
    packet.setData(data);
    
    if(connectionMonitoring) {
			packetMonitor.logPacket((ForthPacket)packet, true);
    }
      
    } else {
      throw new ForthConClosedException();
    }   
  }
  
  
  /**
   * This version is used when a forth console connects directly to the running satellite console
   */
  public boolean startSatelliteSession() {
    ForthStartSession startSession;
    ForthPacket packet;
    byte[] packetBuffer;

    // Step 1: we await the client initial information
          
    packetBuffer = new byte[769];
    try {
      socketIn.readFully(packetBuffer);
    } catch (InterruptedIOException ex) {
        logger.log(Level.WARNING, Messages.getString("ForthConnection.LogMsgErrorTimeoutReceiveChallengeSat"), ex);
        this.disconnect();
        return false;
    } catch (IOException ex) {
        logger.log(Level.WARNING, Messages.getString("ForthConnection.LogMsgErrorReadingSocket"), ex);
        this.disconnect();
        return false;
    }
    ForthChallenge challenge = new ForthChallenge(packetBuffer);
    byte secureFlags = challenge.getSecureFlags();
    DHMReceiver dhm = new DHMReceiver(challenge.getDHMParams() , 32);

    // Send response
    byte options = 0;
    // Unlike handleGuest, there is no wantSecure argument here. An earlier secure value or the
    // guest's flag turns encryption on, and unicode is granted only when the challenge asks for
    // it.
    if (this.secure || (secureFlags&ForthConnection.SEC_USE_ENCRYPTION)!= 0 ) {
      options |= ForthConnection.SEC_USE_ENCRYPTION;
      this.secure =true;
    }
    options |= ForthConnection.SEC_OPEN_AUTH;
    if ((secureFlags & ForthConnection.WANT_UNICODE)!=0) {
      options|=ForthConnection.WANT_UNICODE;
    }

    ForthResponse response = new ForthResponse();
    response.setR2(dhm.getExchangeResult());
    response.setEncryptionAlg((byte)options);
      
    try {
      socketOut.write(response.toBytes());
    } catch (IOException ex) {
        logger.log(Level.WARNING, Messages.getString("ForthConnection.LogMsgErrorWritingResponseSat"), ex);
        this.disconnect();
        return false;
    }
    byte[] secretKey = dhm.getKeyBytes();
    MHA mha = new MHA(secretKey);

    try{
      this.encryptionKey = MARS.makeKey(mha.getHashBytesLE());
    }catch(InvalidKeyException ex){
      logger.warning(Messages.getString("ForthConnection.LogMsgErrorCreateSessionKey"));  
      return false;
    }

    /*
     * Step 3: now wait for session starting query from FORTH
     */
    logger.log(Level.FINE,"Waiting to receive Session Start Packet from satellite console");

    packet = new ForthPacket();
    // A closed connection returns false without calling disconnect. I/O errors and timeouts
    // disconnect first.
    try {
      this.recv(packet);
    } catch (ForthConClosedException ex) {
        logger.warning(Messages.getString("ForthConnection.LogMsgErrorReceiveSessionStartClosedSat") + ex);
        return false;
    } catch (ForthConIOException ex) {
        logger.warning(Messages.getString("ForthConnection.LogMsgErrorReceiveSessionStartIOSat") + ex);
        this.disconnect();
        return false;
    } catch (ForthConTimeoutException ex) {
        logger.warning(Messages.getString("ForthConnection.LogMsgErrorReceiveSessionStartTimeoutSat") + ex);
        this.disconnect();
        return false;
    }
    try {
        startSession = packet.getStartSession();
    } catch (ForthIllegalPacketException ex) {
        logger.warning(Messages.getString("ForthConnection.LogMsgErrorReceiveSessionStartMalformedSat"));
        return false;
    }
    
    // Now decrypt data
    byte[] decrypted = new byte[64];
    
    // Each identity field is decrypted in place on the received packet, so startSession holds
    // plain values from here on. The strings taken from it are trimmed of the zero padding.
    decrypted = MARS.decryptBlocks(startSession.getUserid(), encryptionKey);
    startSession.setUserid(decrypted);
    
    decrypted = new byte[64];
    decrypted = MARS.decryptBlocks(startSession.getGroup(), encryptionKey);
    startSession.setGroup(decrypted);
    
    decrypted = new byte[64];
    decrypted = MARS.decryptBlocks(startSession.getPasswd(), encryptionKey);
    startSession.setPasswd(decrypted);
      
    decrypted = new byte[64];
    decrypted = MARS.decryptBlocks(startSession.getLoggedUser(), encryptionKey);
    startSession.setLoggedUser(decrypted);
    this.remoteUser = new String(startSession.getLoggedUser()).trim();
    
    decrypted = new byte[64];
    decrypted = MARS.decryptBlocks(startSession.getIp(), encryptionKey);
    startSession.setIp(decrypted);
    this.remoteIP = new String(startSession.getIp()).trim();
    
    decrypted = new byte[64];
    decrypted = MARS.decryptBlocks(startSession.getMac(), encryptionKey);
    startSession.setMac(decrypted);
    this.remoteMAC = new String(startSession.getMac()).trim();
    
    this.remoteArch = startSession.getArchWord();
    this.remoteOS = startSession.getOSIdWord();

    String msg = Messages.getString("ForthConnection.LogMsgInfoReceivedIncomingSat").replaceAll("'", "''");
	Object[] o = { new String(startSession.getLoggedUser()).trim(),
		new String(startSession.getIp()).trim() };
				
	Messages.getFormatter().applyPattern(msg);
				logger.info(Messages.getFormatter().format(o));
        // The password is masked in this log line, while the other decrypted fields, including
        // user id and group, are written at FINE level.
        logger.fine("Start session data: " +
              "Arch: " + Integer.toHexString(startSession.getArchWord()) + "\n" +
              "OS: " + Integer.toHexString(startSession.getOsIdWord()) + "\n" +
              "Capabilities: " + Integer.toHexString(startSession.getCaps()) + "\n" +
              "Version: " + startSession.getVersion() + "." 
              + startSession.getSubversion() + "." + startSession.getRevision() 
              + "\n" +
              "User id: " + (new String (startSession.getUserid())).trim() + "\n" +
              "Group: " + (new String (startSession.getGroup())).trim() + "\n" +
              "Passwd: " + "********" + "\n" +
              "Logged user: " + (new String(startSession.getLoggedUser())).trim() + "\n" +
              "IP: " + (new String(startSession.getIp())).trim() + "\n" +
              "MAC: " + (new String(startSession.getMac())).trim() + "\n"
      );
      return true;
    }

  public void receiveForthChallenge() throws IOException, ForthIllegalPacketException, ForthConTimeoutException{
    byte[] packetBuffer = new byte[769],
           sample = new byte[8];
    
    try{
      // The first 8 bytes decide the framing: either an SSL-simulation preamble or the start of a
      // plain challenge. Both branches end with exactly 769 challenge bytes in packetBuffer.
      socketIn.readFully(sample);
    }catch(java.net.SocketTimeoutException stex){
      throw new ForthConTimeoutException("Timeout reading the initial data sample",stex);
    }
    
    if(ForthSSLExchange.isSSLExchange(sample)){ 
      logger.log(Level.INFO, "The connection attempt is happening using SSL simulation");
      
      byte[] clientStart = new byte[ForthSSLExchange.SSL_CLIENT_HANDSHAKE_START.length];
      
      // The 8 sampled bytes are the start of the client handshake, so they are copied to the front
      // and only the remaining length - 8 bytes are read. SSL_CLIENT_HANDSHAKE_START must be at
      // least 8 bytes long for this copy to work.
      System.arraycopy(sample, 0,clientStart, 0, 8);
      
      try{
        socketIn.readFully(clientStart, 8, ForthSSLExchange.SSL_CLIENT_HANDSHAKE_START.length - 8);
      }catch(java.net.SocketTimeoutException stex){
        throw new ForthConTimeoutException("Timeout reading the first ssl handshake exchange data",stex);
      }
      
      if(!Arrays.equals(clientStart, ForthSSLExchange.SSL_CLIENT_HANDSHAKE_START)){
        throw new ForthIllegalPacketException("Unrecognized SSL client start data");
      }
      
      // The server start is written only after the whole client start has matched. On a mismatch,
      // ForthIllegalPacketException is thrown and nothing is sent back.
      socketOut.write(ForthSSLExchange.SSL_SERVER_HANDSHAKE_START);
      
      byte[] clientEnd = new byte[ForthSSLExchange.SSL_CLIENT_HANDSHAKE_END.length];
      
      try{
        socketIn.readFully(clientEnd);
      }catch(java.net.SocketTimeoutException stex){
        throw new ForthConTimeoutException("Timeout reading the second ssl handshake exchange data",stex);
      }
      
      if(!Arrays.equals(clientEnd, ForthSSLExchange.SSL_CLIENT_HANDSHAKE_END)){
        throw new ForthIllegalPacketException("Unrecognized SSL client end data");
      }
      
      socketOut.write(ForthSSLExchange.SSL_SERVER_HANDSHAKE_END);
      
      try{
        // After the two-step handshake the full 769-byte challenge follows. None of the sampled
        // bytes belong to it.
        socketIn.readFully(packetBuffer);
      }catch(java.net.SocketTimeoutException stex){
        throw new ForthConTimeoutException("Timeout reading the challenge ",stex);
      }
    }else{
 logger.log(Level.INFO, "The connection attempt is happening using a straigth challenge");
      // Plain path: the 8 sampled bytes plus 761 more give 769, the same fixed challenge size that
      // handleGuest and startSatelliteSession read.
      System.arraycopy(sample, 0, packetBuffer, 0, 8);
      
      try{  
        socketIn.readFully(packetBuffer, 8, 761);
      }catch (java.net.SocketTimeoutException stex){
        throw new ForthConTimeoutException("Timeout reading the challenge",stex);
      }
    }

    logger.log(Level.INFO, "Challenge received successfully");
     //Check for the utility HORA magic
    if(packetBuffer[0] == 7){
      // A leading byte of 7 marks a Utility challenge, and its last four bytes, 765 to 768, must
      // hold a fixed marker. If the marker arrives altered, the client is classed as
      // CLIENT_UTILITY_HACK and the bytes are parsed exactly as received. Each byte is masked with
      // 0xff because Java bytes are signed, so packetBuffer[768] == 0xfe could never be true
      // without the mask.
      if(((int)packetBuffer[768] & 0xff) == 0xfe && ((int)packetBuffer[767] & 0xff) == 0xca && ((int)packetBuffer[766] & 0xff) == 0xbe && ((int)packetBuffer[765] & 0xff) == 0xde){
        //We got the utility magic, replace the id byte for the uninitialized value 0x00000000
        packetBuffer[768] = 0x00;
        packetBuffer[767] = 0x00;
        packetBuffer[766] = 0x00;
        packetBuffer[765] = 0x00;
        
        detectedClientType = CLIENT_UTILITY;
      }else{ 
        logger.log(Level.FINE, "[DEBUG] Found a misbehaving proxy. Bytes: " + 
                      packetBuffer[765] + " - " + 0xde + ", " +
                      packetBuffer[766] + " - " +0xbe + ", " +
                      packetBuffer[767] + " - " + 0xca + ", " +
                      packetBuffer[768] + " - " + 0xfe);
        
        detectedClientType = CLIENT_UTILITY_HACK;
      }
      
    }else if(packetBuffer[0] == 5 || packetBuffer[0] == 4){
      // Leading bytes 4 and 5 are both taken as the Console. Any other value leaves the type
      // CLIENT_UNKNOWN, and the raw challenge is then logged below.
      detectedClientType = CLIENT_CONSOLE;
    }else{
      detectedClientType = CLIENT_UNKNOWN;
    }
    
    ForthChallenge challenge = new ForthChallenge(packetBuffer);
    byte secureFlags = challenge.getSecureFlags();
    int dhmSize = 32;
    
    try{
      // dhm is kept in a field because sendForthResponse later takes the exchange result and key
      // material from it, so this method must run first. A parameter set the receiver rejects
      // surfaces as an IOException carrying a hex dump of the challenge.
      dhm = new DHMReceiver(challenge.getDHMParams() , dhmSize);
        }catch(IllegalArgumentException ex){
      logger.finest("[DEBUG]Received P: " + Misc.byteArray_To_HexString(challenge.getDHMParams().getPBytes()));
      logger.finest("[DEBUG]Received Y: " + Misc.byteArray_To_HexString(challenge.getDHMParams().getYBytes()));
      logger.finest("[DEBUG]BigInteger P: " + challenge.getDHMParams().getP());
      logger.finest("[DEBUG]BigInteger Y: " + challenge.getDHMParams().getY());
      
      throw new IOException("Exception getting challenge: " + ex + ". Challenge contents: [" + Misc.byteArray_To_HexString(packetBuffer) + "] [" + new String(packetBuffer) + "]");
    }

    if(detectedClientType != CLIENT_UTILITY && detectedClientType != CLIENT_CONSOLE){
      /*
        The client packet was not recognized as a Utility or Console one.
      */
      logger.log(Level.INFO, "[DEBUG] Challenge contents: [" + Misc.byteArray_To_HexString(packetBuffer) + "] [" + new String(packetBuffer) + "]");
    }

    // secure is only ever raised here, never lowered, so a true value set earlier on this object
    // survives a challenge without the encryption flag. unicodeRequired, by contrast, follows the
    // challenge in both directions.
    if ((secureFlags & ForthConnection.SEC_USE_ENCRYPTION)!= 0 ) {
      this.secure = true;
    }
    if ((secureFlags & ForthConnection.WANT_UNICODE)!= 0 ) {
      this.unicodeRequired = true;
    }else{
      this.unicodeRequired = false;
    }
  }

  /**
   * This function is the first part of the challenge-response authentication that is performed 
   * when an Assistant connection is established.
   */
  public void sendForthChallenge() throws IOException{
    int options=0;

    // Only SEC_USE_ENCRYPTION can be offered here. dhmExchange is kept for receiveForthResponse,
    // which must follow on this same object.
    if(this.secure){
      options |= ForthConnection.SEC_USE_ENCRYPTION;
    }
    
    this.dhmExchange = new DHMStarter(32);
      
    DHMParams dhmParams = this.dhmExchange.getExchangeParams();
    ForthChallenge encDetails = new ForthChallenge();
    encDetails.setDHMParams(dhmParams);
    encDetails.setSecureFlags((byte)options);
      
    try{
      this.socketOut.write(encDetails.toBytes());
    }catch(IOException ex){
      throw ex;
    }
  }

    /**
     * Finishes the second part of the challenge-response authentication
     * by reading the response produced by the remote Assistant instance
     */
  public byte receiveForthResponse() throws IOException,
   InvalidKeyException{
     byte buffer[] = new byte[257];
     this.socketIn.readFully(buffer);
     ForthResponse response;
     
    try{
     response = new ForthResponse(buffer);
    }catch(ForthBadParametersException ex){
      logger.log(Level.WARNING, Messages.getString("ForthConnection.LogMsgErrorInvalidResponse"), ex);
      throw new IOException();
    }
    
    byte[] secretKey;
    // dhmExchange must come from sendForthChallenge on this same object. Unlike connectGuest, only
    // the encryption bit is applied here. The auth and unicode bits are returned in the flags byte
    // for the caller to act on.
    this.dhmExchange.computeKey(response.getR2());
    secretKey = this.dhmExchange.getKeyBytes();
    
    MHA mha = new MHA(secretKey);
    // The key comes from the same secret, MHA and MARS chain that the responders use.
    this.encryptionKey = MARS.makeKey(mha.getHashBytesLE());

    if((response.getEncryptionAlg() & ForthConnection.SEC_USE_ENCRYPTION) != 0){
      logger.info(Messages.getString("ForthConnection.LogMsgInfoUtilityConnSecure"));
      this.secure = true;
    }else{
      logger.info(Messages.getString("ForthConnection.LogMsgInfoUtilityConnNotSecure"));
      this.secure = false;
    }
          
    this.inSession = false;
    
    return response.getEncryptionAlg(); 
    }
  
  /**
   * Sends the response of the challenge-response authentication that 
   * is performed during connection startup
   */
  public boolean sendForthResponse(){
    int options=0;
    
    if(this.secure){
      options |= ForthConnection.SEC_USE_ENCRYPTION;
    }
    // Open authentication is advertised as the inverse of authenticationRequired. connectGuest
    // reads this same bit back into its own authenticationRequired.
    if(!this.authenticationRequired){
      options |= ForthConnection.SEC_OPEN_AUTH;
    }
    
    if(this.unicodeRequired){
      options |= ForthConnection.WANT_UNICODE;
    }
    
    // FORTH_PROXY_HACK (0x10) is set in the response exactly when useProxyHack is. The same field
    // then selects the alternate key derivation below, so the flag and the key always match.
    if(this.useProxyHack){
      options |= ForthConnection.FORTH_PROXY_HACK;
    }
    
    ForthResponse response = new ForthResponse();
    // dhm is set only by receiveForthChallenge. Calling this method before it throws
    // NullPointerException, because the field starts out null and cleanup() does not touch it.
    response.setR2(this.dhm.getExchangeResult());
    response.setEncryptionAlg((byte)options);
    
    try{
      this.socketOut.write(response.toBytes());
    }catch(IOException ex){
      logger.log(Level.SEVERE, Messages.getString("ForthConnection.LogMsgErrorWritingResponse"), ex);
      this.disconnect();
      
      return false;
    }
    
    logger.finer("Sent ForthResponse packet ");
    
    byte[] secretKey = null;
    MHA mha = null;
    // The normal key is the MHA hash of the DH shared secret. With useProxyHack set, the key is
    // instead the hash of dhm's Y bytes followed by its P bytes. Changing that order changes the
    // key.
    if(!useProxyHack){
      secretKey = this.dhm.getKeyBytes();
      mha = new MHA(secretKey);
    }else{
      logger.log(Level.WARNING, "Applying fix for mishbehaving proxy/firewall");
      mha = new MHA();
      mha.mhaUpdate(this.dhm.getYBytes());
      mha.mhaUpdate(this.dhm.getPBytes());
      mha.mhaFinal();
    }
    
    try{
      this.encryptionKey = MARS.makeKey(mha.getHashBytesLE());
    }catch(InvalidKeyException ex){
      logger.severe(Messages.getString("ForthConnection.LogMsgErrorCreateSessionKey"));
      return false;
    }
    return true;
  }
  
  /**
   * Receives the <code>ForthStartSession</code> packet from the remote 
   * Assistant instance starting a session with this partner
   */
  public ForthStartSession getStartSession(){
    ForthStartSession startSession = new ForthStartSession();
    ForthPacket startSessionPack = new ForthPacket();
    
    if(this.secure){
      logger.info(Messages.getString("ForthConnection.LogMsgInfoConnectionStillSecure"));
    }
    
    logger.info(Messages.getString("ForthConnection.LogMsgInfoWaitingStartSession"));
    
    // A closed connection returns null without calling disconnect, while I/O errors and timeouts
    // disconnect first. Every failure is seen by the caller only as null.
    try{
      this.recv(startSessionPack);
      logger.info(Messages.getString("ForthConnection.LogMsgInfoGotStartSession"));
    }catch(ForthConClosedException ex){
      logger.warning(Messages.getString("ForthConnection.LogMsgErrorReceivingSessionStart") + ex);
      return null;
    }catch(ForthConIOException ex){
      logger.warning(Messages.getString("ForthConnection.LogMsgErrorReceivingSessionStart") + ex);
      this.disconnect();
      return null;
    }catch(ForthConTimeoutException ex){
      logger.warning(Messages.getString("ForthConnection.LogMsgErrorReceivingSessionStart") + ex);
      this.disconnect();
      return null;
    }
    
    try{
      startSession = startSessionPack.getStartSession();
    }catch(ForthIllegalPacketException ex){
      logger.warning(Messages.getString("ForthConnection.LogMsgErrorReceivingSessionStartMalformed"));
      return null;
    }
    
    // Unlike startSatelliteSession, only the packet fields are decrypted. remoteUser, remoteIP and
    // remoteMAC keep their previous values.
    byte[] decrypted = new byte[64];
    
    decrypted = MARS.decryptBlocks(startSession.getUserid(), this.encryptionKey);
    startSession.setUserid(decrypted);
    
    decrypted = new byte[64];
    decrypted = MARS.decryptBlocks(startSession.getGroup(), this.encryptionKey);
    startSession.setGroup(decrypted);
    
    decrypted = new byte[64];
    decrypted = MARS.decryptBlocks(startSession.getPasswd(), this.encryptionKey);
    startSession.setPasswd(decrypted);
      
    decrypted = new byte[64];
    decrypted = MARS.decryptBlocks(startSession.getLoggedUser(), this.encryptionKey);
    startSession.setLoggedUser(decrypted);
    
    decrypted = new byte[64];
    decrypted = MARS.decryptBlocks(startSession.getIp(), this.encryptionKey);
    startSession.setIp(decrypted);
    
    decrypted = new byte[64];
    decrypted = MARS.decryptBlocks(startSession.getMac(), this.encryptionKey);
    startSession.setMac(decrypted);
    
    return startSession;
  }

  /**
   * Encrypts the identity fields of the given start session packet, sends it and
   * restores the original plain fields afterwards
   */
  public boolean sendStartSession(ForthStartSession startPacket){
    byte[] userid, group, passwd, loggedUser, ip, mac;

    // The fields are encrypted in place on the caller's object and restored only after a
    // successful send. If sending fails, startPacket is left holding the encrypted values.
    userid = startPacket.getUserid();
    startPacket.setUserid(MARS.encryptBlocks(userid, this.encryptionKey));
    
    group = startPacket.getGroup();
    startPacket.setGroup(MARS.encryptBlocks(group, this.encryptionKey));
    
    passwd = startPacket.getPasswd();
    startPacket.setPasswd(MARS.encryptBlocks(passwd, this.encryptionKey));
    
    loggedUser = startPacket.getLoggedUser();
    startPacket.setLoggedUser(MARS.encryptBlocks(loggedUser, this.encryptionKey));
    
    ip = startPacket.getIp();
    startPacket.setIp(MARS.encryptBlocks(ip, this.encryptionKey));
    
    mac = startPacket.getMac();
    startPacket.setMac(MARS.encryptBlocks(mac, this.encryptionKey));
    
    // Now make packet and send it
    ForthPacket packet = new ForthPacket();
    packet.setStartSession(startPacket);

    try{
      this.send(packet);
    }catch(com.ibm.uk.greenock.ayudame.exceptions.ForthConIOException seex){
      logger.log(Level.SEVERE, Messages.getString("ForthConnection.LogMsgErrorSendSessionStart"));
      this.disconnect();
      return false;
    }catch(com.ibm.uk.greenock.ayudame.exceptions.ForthConClosedException seex2){
      logger.log(Level.SEVERE, Messages.getString("ForthConnection.LogMsgErrorSendSessionStart"));
      return false;
    }
    startPacket.setUserid(userid);
    startPacket.setGroup(group);
    startPacket.setPasswd(passwd);
    startPacket.setLoggedUser(loggedUser);
    startPacket.setIp(ip);
    startPacket.setMac(mac);
    return true;
  }

  /**
   * Receives the next packet and, if it is a session acceptance, decrypts its user id
   * @return The received ForthPacket, or null on error
   */
  public ForthPacket getSessionAcceptance(){
    ForthPacket acceptSessionPack = new ForthPacket();

    try{
      this.recv(acceptSessionPack);
    }catch(ForthConIOException ex){
      return null;
    }catch(ForthConClosedException ex){
      return null;
    }catch(ForthConTimeoutException ex){
      return null;
    }
    
    // Only an accept packet (type 25) gets its user id decrypted. Any other type is returned
    // exactly as received, so callers must check getType().
    if(acceptSessionPack.getType() == 25){
      ForthAcceptSession acceptSession;

      try{
        acceptSession = acceptSessionPack.getAcceptSession();
      }catch(ForthIllegalPacketException ex){
        return null;
      }
 
      acceptSession.setUserid(MARS.decryptBlocks(acceptSession.getUserid(), this.encryptionKey));

      // The packet is rebuilt around the decrypted accept object, so the packet returned carries
      // the plain user id.
      acceptSessionPack = new ForthPacket();
      acceptSessionPack.setAcceptSession(acceptSession);
      ByteArrayOutputStream stream = new ByteArrayOutputStream();
      
      try{
        acceptSession.toByteArrayStream(stream, true);
      }catch(IOException ex){
      }

      stream.toByteArray();
      
      try{
        acceptSessionPack.getAcceptSession();
      }catch(ForthIllegalPacketException ex){
        return null;
      }
    }
    
    return acceptSessionPack;
  }

  /**
   * Encrypts the user id of the given ForthAcceptSession packet and sends it
   * @return True if the packet could be sent successfully, false otherwise
   */
  public boolean sendSessionAcceptance(ForthAcceptSession acceptPacket){
    byte[] encUserid;

    // The caller's acceptPacket keeps the encrypted user id afterwards. Unlike sendStartSession,
    // nothing is restored, so sending the same object twice encrypts the id twice.
    encUserid = acceptPacket.getUserid();
    encUserid = MARS.encryptBlocks(encUserid, this.encryptionKey);
    
    acceptPacket.setUserid(encUserid);
    
    ForthPacket packet = new ForthPacket();
    packet.setAcceptSession(acceptPacket);

    try{
      this.send(packet);
    }catch(ForthConIOException ex){
      return false;
    }catch(ForthConClosedException ex2){
      return false;
    }
    
    return true;
  }
  
  /**
   * Sends a session refusal packet, ignoring any sending error
   */
  public void sendSessionRefusal(){
    ForthPacket refusalPack = new ForthPacket();
    // Type 26 is the value startGuestSession treats as a refusal. Send errors are swallowed, so
    // the caller cannot tell whether the refusal arrived.
    refusalPack.setType(26);
    
    try{
      this.send(refusalPack);
    }catch(ForthConIOException ex){
    }catch(ForthConClosedException ex2){
    }
  }

  /**
   * Receives the relay connect packet sent by a client
   */
  public ForthRelayConnect receiveRelayConnect(){
    ForthPacket connPack = new ForthPacket();
    logger.fine("Waiting to receive connection packet from client");
    
    try{
      this.recv(connPack);
    }catch(ForthConClosedException ex){
      logger.warning(Messages.getString("ForthConnection.LogMsgErrorReceiveConnectRequest"));
      return null;
    }catch(ForthConIOException ex){
      logger.warning(Messages.getString("ForthConnection.LogMsgErrorReceiveConnectRequest"));
      this.disconnect();
      return null;
    }catch(ForthConTimeoutException ex){
      logger.warning(Messages.getString("ForthConnection.LogMsgErrorReceiveConnectRequest"));
      this.disconnect();
      return null;
    }
    
    ForthRelayConnect conn;
    
    try{
      conn = connPack.getRelayConnect();
    }catch(ForthIllegalPacketException ex){
      logger.warning(Messages.getString("ForthConnection.LogMsgErrorReceiveConnectRequestMalformed"));
      return null;
    }
    
    return conn;
  }

  /**
   * Sends the relay <code>Connect</code> packet
   */
  public boolean sendRelayConnect(ForthRelayConnect relayConnectPack){
    ForthPacket packet = new ForthPacket();
    packet.setRelayConnect(relayConnectPack);
    
    try{
      this.send(packet);
    }catch(ForthConIOException ex){
      return false;
    }catch(ForthConClosedException ex2){
      return false;
    }
    
    return true;
  }

  /**
   * Receives the relay code request packet
   */
  public ForthRelayCodeRequest receiveRelayCodeRequest(){
    ForthPacket request = new ForthPacket();

    try{
      this.recv(request);
    }catch(ForthException ex){
      logger.warning(Messages.getString("ForthConnection.LogMsgErrorReceiveCodeRequest") + ex);
      return null;
    }

    ForthRelayCodeRequest req;
    try{
      req = request.getRelayCodeRequest();
    }catch(ForthIllegalPacketException ex){
      logger.warning(Messages.getString("ForthConnection.LogMsgErrorReceiveCodeRequestMalformed") + ex);
      return null;
    }
    
    return req;
  }

  /**
   * Sends the relay code request packet
   */
  public boolean sendRelayCodeRequest(ForthRelayCodeRequest relayCodePack){
    ForthPacket packet = new ForthPacket();
    packet.setRelayCodeRequest(relayCodePack);
    
    try{
      this.send(packet);
    }catch(ForthConIOException ex){
      return false;
    }catch(ForthConClosedException ex2){
      return false;
    }
    
    return true;
  }

  /**
   * Receives the relay code response packet 
   * that contains the connection code
   */
  public ForthRelayCodeResponse receiveRelayCodeResponse(){
    ForthPacket resp = new ForthPacket();
    logger.fine("Waiting to receive response with connection code");

    try{
      this.recv(resp);
    }catch(ForthConClosedException ex){
      logger.warning(Messages.getString("ForthConnection.LogMsgErrorReceiveConnCode"));
      return null;
    }catch(ForthConIOException ex){
      logger.warning(Messages.getString("ForthConnection.LogMsgErrorReceiveConnCode"));
      this.disconnect();
      return null;
    }catch(ForthConTimeoutException ex){
      logger.warning(Messages.getString("ForthConnection.LogMsgErrorReceiveConnCode"));
      this.disconnect();
      return null;
    }
    
    ForthRelayCodeResponse codeResp;
    
    try{
      codeResp = resp.getRelayCodeResponse();
    }catch(ForthIllegalPacketException ex){
      logger.warning(Messages.getString("ForthConnection.LogMsgErrorReceiveConnCodeMalformed"));
      return null;
    }
    
    return codeResp;  
  }
  
  /**
   * Sends the relay code response packet
   */
  public boolean sendRelayCodeResponse(ForthRelayCodeResponse codeResp){
    ForthPacket packet = new ForthPacket();
    packet.setRelayCodeResponse(codeResp);
    
    try{
      this.send(packet);
    }catch(ForthConIOException ex){
      return false;
    }catch(ForthConClosedException ex2){
      return false;
    }
    
    return true;
  }

  /**
   * Receives the relay info request packet
   */
  public ForthRelayInfoRequest receiveRelayInfoRequest(){
    ForthPacket resp = new ForthPacket();
    logger.fine("Waiting to receive request with connection code");

    try{
      this.recv(resp);
    }catch(ForthConClosedException ex){
      logger.warning(Messages.getString("ForthConnection.LogMsgErrorReceiveInfoRequest"));
      return null;
    }catch(ForthConIOException ex){
      logger.warning(Messages.getString("ForthConnection.LogMsgErrorReceiveInfoRequest"));
      this.disconnect();
      return null;
    }catch(ForthConTimeoutException ex){
      logger.warning(Messages.getString("ForthConnection.LogMsgErrorReceiveInfoRequest"));
      this.disconnect();
      return null;
    }
    
    ForthRelayInfoRequest infoReq;
    
    try{
      infoReq = resp.getRelayInfoRequest();
    }catch(ForthIllegalPacketException ex){
      logger.warning(Messages.getString("ForthConnection.LogMsgErrorReceiveInfoRequestMalformed"));
      return null;
    }
    
    return infoReq;  
  }

  /**
   * Sends the relay info request packet
   */
  public boolean sendRelayInfoRequest(ForthRelayInfoRequest infoReq){
    ForthPacket packet = new ForthPacket();
    packet.setRelayInfoRequest(infoReq);
    
    try{
      this.send(packet);
    }catch(ForthConIOException ex){
      return false;
    }catch(ForthConClosedException ex2){
      return false;
    }

    return true;
  }

  /**
   * Receives the relay info response packet
   */
  public ForthRelayInfoResponse receiveRelayInfoResponse(){
    ForthPacket resp = new ForthPacket();
    logger.fine("Waiting to receive response with connection code");

    try{
      this.recv(resp);
    }catch(ForthConClosedException ex){
      logger.warning(Messages.getString("ForthConnection.LogMsgErrorReceiveConnCode"));
      return null;
    }catch(ForthConIOException ex){
      logger.warning(Messages.getString("ForthConnection.LogMsgErrorReceiveConnCode"));
      this.disconnect();
      return null;
    }catch(ForthConTimeoutException ex){
      logger.warning(Messages.getString("ForthConnection.LogMsgErrorReceiveConnCode"));
      this.disconnect();
      return null;
    }
    
    ForthRelayInfoResponse infoResp;
    
    try{
      infoResp = resp.getRelayInfoResponse();
    }catch(ForthIllegalPacketException ex){
      logger.warning(Messages.getString("ForthConnection.LogMsgErrorReceiveConnCodeMalformed"));
      return null;
    }
    
    return infoResp;  
  }

  /**
   * Sends the relay info response packet
   */
  public boolean sendRelayInfoResponse(ForthRelayInfoResponse infoResp){
    ForthPacket packet = new ForthPacket();
    packet.setRelayInfoResponse(infoResp);

    try{
      this.send(packet);
    }catch(ForthConIOException ex){
      return false;
    }catch(ForthConClosedException ex2){
      return false;
    }

    return true;
  }

  /**
   * Sends the relay session activate packet
   */
  public boolean sendForthRelaySessionActivate(ForthRelaySessionActivate active){
    ForthPacket packet = new ForthPacket();
    packet.setRelaySessionActivate(active);
    
    try{
      this.send(packet);
    }catch(ForthConIOException ex){
      return false;
    }catch(ForthConClosedException ex2){
      return false;
    }

    return true;
  }

  /**
   * Receives the relay session activate response packet
   */
  public ForthRelaySessionActivateResp receiveForthRelaySessionActivateResp(){
    ForthPacket resp = new ForthPacket();
    
    try{
      this.recv(resp);
    }catch(ForthConClosedException ex){
      logger.warning(Messages.getString("ForthConnection.LogMsgErrorReceiveActivateResp"));
      return null;
    }catch(ForthConIOException ex){
      logger.warning(Messages.getString("ForthConnection.LogMsgErrorReceiveActivateResp"));
      this.disconnect();
      return null;
    }catch(ForthConTimeoutException ex){
      logger.warning(Messages.getString("ForthConnection.LogMsgErrorReceiveActivateResp"));
      this.disconnect();
      return null;
    }
    
    ForthRelaySessionActivateResp activateResp;
    
    try{
      activateResp = resp.getRelaySessionActivateResp();
    }catch(ForthIllegalPacketException ex){
      logger.warning(Messages.getString("ForthConnection.LogMsgErrorReceiveActivateRespMalformed"));
      return null;
    }
    
    return activateResp;
  }

  /**
   * Receives the relay notification that the session is ready
   */
  public ForthRelayNotifyReady receiveRelayNotify(){
    ForthPacket pack = new ForthPacket();
    logger.fine("Waiting to be notified by relay that session is ready");

    try{
      this.recv(pack);
    }catch(ForthConClosedException ex){
      logger.warning(Messages.getString("ForthConnection.LogMsgErrorReceiveNotification"));
      return null;
    }catch(ForthConIOException ex){
      logger.warning(Messages.getString("ForthConnection.LogMsgErrorReceiveNotification"));
      this.disconnect();
      return null;
    }catch(ForthConTimeoutException ex){
      logger.warning(Messages.getString("ForthConnection.LogMsgErrorReceiveNotification"));
      this.disconnect();
      return null;
    }

    ForthRelayNotifyReady notify;
    
    try{
      notify = pack.getRelayNotify();
    }catch(ForthIllegalPacketException ex){
      logger.warning(Messages.getString("ForthConnection.LogMsgErrorReceiveNotificationMalformed"));
      return null;
    }

    return notify;
  }

  /**
   * Sends the relay notification that the session is ready
   */
  public boolean sendRelayNotify(ForthRelayNotifyReady notify){
    ForthPacket packet = new ForthPacket();
    packet.setRelayNotify(notify);
    
    try{
      this.send(packet);
    }catch(ForthConIOException ex){
      return false;
    }catch(ForthConClosedException ex2){
      return false;
    }

    return true;
  }

  /**
   * Receives a relay response packet
   */
  public ForthRelayResponse receiveRelayResponse(){
    ForthPacket relay = new ForthPacket();
    logger.fine("Waiting to receive response from relay");

    try{
      this.recv(relay);
    }catch(ForthConClosedException ex){
      logger.warning(Messages.getString("ForthConnection.LogMsgErrorReceiveRelayResponse") + ex);
      return null;
    }catch(ForthConIOException ex){
      logger.warning(Messages.getString("ForthConnection.LogMsgErrorReceiveRelayResponse") + ex);
      this.disconnect();
      return null;
    }catch(ForthConTimeoutException ex){
      logger.warning(Messages.getString("ForthConnection.LogMsgErrorReceiveRelayResponse") + ex);
      this.disconnect();
      return null;
    }
    
    ForthRelayResponse resp;
    
    try{
      resp = relay.getRelayResponse();
    }catch(ForthIllegalPacketException ex){
      logger.warning(Messages.getString("ForthConnection.LogMsgErrorReceiveRelayResponseMalformed") + ex);
      return null;
    }
    
    return resp;
  }

  /**
   * Sends a relay response packet
   */
  public boolean sendForthRelayResponse(ForthRelayResponse resp){
    ForthPacket packet = new ForthPacket();
    packet.setRelayResponse(resp);
    
    try{
      this.send(packet);
    }catch(ForthConIOException ex){
      return false;
    }catch(ForthConClosedException ex2){
      return false;
    }

    return true;
  }

  /**
   * Sends the relay session cancel packet
   */
  public boolean sendRelaySessionCancel(){
    ForthPacket packet = new ForthPacket();
    // Type 55 is sent with no body. Like the other control senders, a failure is reported only as
    // false.
    packet.setType(55);
    
    try{
      this.send(packet);
    }catch(ForthConIOException ex){
      return false;
    }catch(ForthConClosedException ex2){
      return false;
    }

    return true;
  }
  
  /**
   * Sends the Packet that represents a transfer of control request.
   */
  public boolean sendRequestControl(){
    ForthPacket packet = new ForthPacket();
    packet.setType(40);
    try{
      send(packet);
    }catch(ForthConIOException ex){
      return false;
    }catch(ForthConClosedException ex2){
      return false;
    }
    return true;
  }

  /**
   * Sends the Packet that represents an acknowledgement of the transfer of control.
   */
  public boolean sendGrantControl(){
    ForthPacket packet = new ForthPacket();
    packet.setType(41);
    try{
    send(packet);
    }catch(ForthConIOException ex){
      return false;
    }catch(ForthConClosedException ex2){
      return false;
    }
    return true;
  }

  /**
   * Sends the Packet that represents a withdrawal of the control.
   */
  public boolean sendRevokeControl(){
    ForthPacket packet = new ForthPacket();
    packet.setType(42);
    
    try{
      this.send(packet);
    }catch(ForthConIOException ex){
      return false;
    }catch(ForthConClosedException ex2){
      return false;
    }

    return true;
  }

  /**
   * Sends a permission request packet
   */
  public boolean sendPermissionRequest(ForthPermRequest perm){
    ForthPacket permPacket = new ForthPacket();
    permPacket.setPermRequest(perm);
    
    try{
      this.send(permPacket);
    }catch(ForthConIOException ex){
      return false;
    }catch(ForthConClosedException ex2){
      return false;
    }

    return true;
  }

  /**
   * Sends the satellite relay session information packet
   */
  public boolean sendRelaySatInfo(ForthRelaySatInfo info){
    ForthPacket packet = new ForthPacket();
    packet.setRelaySatInfo(info);
    
    try{
      this.send(packet);
    }catch(ForthConIOException ex){
      logger.log(Level.WARNING, Messages.getString("ForthConnection.LogMsgErrorSendSatRelayInfo") + ex);
      return false;
    }catch(ForthConClosedException ex2){
      logger.log(Level.WARNING, Messages.getString("ForthConnection.LogMsgErrorSendSatRelayInfo") + ex2);
      return false;
    }

    return true;
  }

  /**
   * Receives the satellite relay session information packet
   */
  public ForthRelaySatInfo receiveRelaySatInfo(){
    ForthPacket pack = new ForthPacket();
      
    try{
      this.recv(pack);
    }catch(ForthException ex){
      logger.warning(Messages.getString("ForthConnection.LogMsgErrorRecvSatRelayInfo") + ex);
      this.disconnect();
      return null;
    }

    ForthRelaySatInfo info;
    
    try{
      info = pack.getRelaySatInfo();
    }catch(ForthIllegalPacketException ex){
      logger.warning(Messages.getString("ForthConnection.LogMsgErrorRecvSatRelayInfoMalformed"));
      return null;
    }

    return info;
  }

  /**
   * Sends the redirect packet
   */
  public boolean sendRedirect(ForthRelayDirectConnection relayDC){
    ForthPacket packet = new ForthPacket();
    packet.setRelayDirectConnection(relayDC);
    
    try{
      this.send(packet);
    }catch(ForthConIOException ex){
      logger.log(Level.WARNING, Messages.getString("ForthConnection.LogMsgErrorSendRedirect") + ex);
      return false;
    }catch(ForthConClosedException ex2){
      logger.log(Level.WARNING, Messages.getString("ForthConnection.LogMsgErrorSendRedirect") + ex2);
      return false;
    }

    return true;
  }

  /**
   * Receives the redirect packet
   */
  public ForthRelayDirectConnection receiveRedirect(){
    ForthPacket pack = new ForthPacket();

    try{
      this.recv(pack);
    }catch(ForthException ex){
      logger.warning(Messages.getString("ForthConnection.LogMsgErrorReceiveRedirect") + ex);
      this.disconnect();
      return null;
    }

    ForthRelayDirectConnection relayDC; 
    
    try{  
      relayDC = pack.getRelayDirectConnection();
    }catch(ForthIllegalPacketException ex){
      logger.warning(Messages.getString("ForthConnection.LogMsgErrorReceivedRedirectMalformed"));
      return null;
    }
    
    return relayDC;
  }

  /**
   * Sends a ping request packet
   */
  public boolean sendPing(){
    ForthPingRequest ping = new ForthPingRequest();
    ForthPacket packet = new ForthPacket();
    packet.setPingRequest(ping);
    
    try{
      this.send(packet);
    }catch(ForthConIOException ex){
      logger.log(Level.WARNING, Messages.getString("ForthConnection.LogMsgErrorSendPing") + ex);
      return false;
    }catch(ForthConClosedException ex2){
      logger.log(Level.WARNING, Messages.getString("ForthConnection.LogMsgErrorSendPing") + ex2);
      return false;
    }

    return true;
  }

  /**
   * Sends a ping response packet
   */
  public boolean sendPingResp(){
    ForthPingResponse pong = new ForthPingResponse();
    ForthPacket packet = new ForthPacket();
    packet.setPingResponse(pong);

    try{
      this.send(packet);
    }catch(ForthConIOException ex){
      logger.log(Level.WARNING, Messages.getString("ForthConnection.LogMsgErrorSendPing") + ex);
      return false;
    }catch(ForthConClosedException ex2){
      logger.log(Level.WARNING, Messages.getString("ForthConnection.LogMsgErrorSendPing") + ex2);
      return false;
    }

    return true;
  }

    /**
     * Returns <code>true</code> if current status of the object is on 
     * an active session, or <code>false</code> otherwise.
     * @return <code>true</code> if current session is on active negotiation 
     * and <code>false</code> otherwise
     */
  public boolean isSessionActive(){
    return this.inSession;
  }


  /**
   * Retrieves the local IP address
   * @return The String containing the IP of this machine
   */
  public String getLocalIP() {
    return this.localIP;
  }

  /**
   * Retrieves the MAC address of this network card
   * @return The String containing the MAC address
   */
  public String getLocalMAC() {
    return this.localMAC;
  }

  /**
   * Returns the capabilities value reported by the remote partner
   * @return The capabilities as trasferred through this connection
   */
  public int getRemoteCaps() {
    return remoteCaps;
  }

  /**
   * Returns the list of tools/capabilities supported by the tool
   * @return The remote entity's tool list
   */
  public ForthTool[] getToolList() {
    return toolList;
  }
  /**
   * Returns the number of tools supported by the tool
   * @return The remote entity's tool count
   */
  public int getToolCount(){
    return toolCount;
  }

  /**
   * Only the two audio bits can be set here: an input line gives CAP_CAN_HEAR (512) and an output
   * line gives CAP_CAN_TALK (256). The result is therefore 0, 256, 512 or 768, and it is widened
   * to int by the caller.
   */
  private short buildLocalCapabilities(){
    short caps = ForthConnection.CAP_NONE;

    // See if we're able to capture and play sound
    Line.Info lineInfo = new Line.Info ( TargetDataLine.class);
    Line.Info[] lines = AudioSystem.getTargetLineInfo (lineInfo);
    if(lines.length > 0){
      logger.info(Messages.getString("ForthConnection.LogMsgInfoCanInputSound"));
      caps |= ForthConnection.CAP_CAN_HEAR;
    }

    lineInfo = new Line.Info(SourceDataLine.class);
    lines = AudioSystem.getSourceLineInfo(lineInfo);
    if(lines.length > 0){
      logger.info(Messages.getString("ForthConnection.LogMsgInfoCanOutputSound"));
      caps |= ForthConnection.CAP_CAN_TALK;
    }

    return caps;
  }

  
  public boolean isAuthenticationRequired() {
    // Defaults to true and is overwritten from the server's SEC_OPEN_AUTH bit in connectGuest.
    return authenticationRequired;
  }

  public void setAuthenticationRequired(boolean authenticationRequired) {
    this.authenticationRequired = authenticationRequired;
  }
  /**
   * Returns the mode of the current session
   */
  public byte getSessionMode() {
    return sessionMode;
  }
  /**
   * Sets the mode of the current session
   */
  public void setSessionMode(byte sessionMode) {
    this.sessionMode = sessionMode;
  }

	/**
		Returns true if change session has been requested, false otherwise.
	*/
  public boolean isChangeSessionRequested() {
    return changeSessionRequested;
  }

  /**
   * Returns if this session is through an Internet Relay service
   */
  public boolean usingRelay(){
    return usingRelay;
  }
	/**
		Used to set a flag that will indicate that the change session option is required
		or no longer required.
	*/
  public void setChangeSessionRequested(boolean changeSessionRequested) {
    this.changeSessionRequested = changeSessionRequested;
  }

	/**
		Returns the session mode the user has requested
	*/
  public byte getSessionModeRequested() {
    return sessionModeRequested;
  }
  /**
   * Sets the usage (or non) of the FORTH Internet Relay service to this connection
   */
  public void setUseRelay(boolean relay, String id){
    // requestID is stored together with the flag. usingRelay decides in connectGuest whether
    // doConnectRelay or the direct or proxy path is used.
    this.usingRelay = relay;
    this.requestID = id;
  }
  /**
   * Returns whether this connection goes through a Satellite Console's relay service
   */
  public boolean isThroughConsoleRelay(){
    return throughConsoleRelay;
  }
  /**
		Setter for session mode requested
	*/
  public void setSessionModeRequested(byte sessionModeRequested) {
    this.sessionModeRequested = sessionModeRequested;
  }

  /**
   * Sets the connection as one that will be monitored from the 
   * first to the latest packet
   */
  public void setConnectionMonitoring(boolean mon){
    this.connectionMonitoring = mon;
  }

  public int getLocalCaps() {
    return localCaps;
  }

  public void setLocalCaps(int localCaps) {
    // A value set here is replaced by buildLocalCapabilities on the next connectGuest, though
    // handleGuest sends it as is.
    this.localCaps = localCaps;
  }
	/**
		Returns true if unicode is needed, false otherwise. This information is set during 
		login.
	*/
  public boolean isUnicodeRequired() {
    return unicodeRequired;
  }

  public boolean isConnectionMonitoring() {
    return connectionMonitoring;
  }
  
  public void setLocalUser(String username){
    localUser = username;
  }
  
  public void setUnicodeRequired(boolean unicodeRequired) {
    // receiveForthChallenge and connectGuest overwrite this from the negotiated flags.
    this.unicodeRequired = unicodeRequired;
  }
  
    /**
     * Enables a special key derivation used for misbehaving proxies or firewalls.
     */
  public void setUseProxyHack(boolean useHack){
    // Must be set before sendForthResponse, which uses it both to flag the response and to choose
    // the key derivation.
    this.useProxyHack = useHack;
  }
  
    /**
     * Returns the type of client detected during connection start.
     * This is usually a type compliant Assistance tool like the Utility and Console, 
     * but might not be. It however serves as a basic identification technique
     * and is a useful value to check.
     */
  public int getDetectedClientType(){
    return detectedClientType;
  }
  
    /**
     * Returns the detected client type value 
     */
  public String getDetectedClientTypeString(){
    String retVal = "Unknown";
    
    // CLIENT_UNKNOWN has no case of its own and falls through to the default text.
    switch(detectedClientType){
      case CLIENT_CONSOLE:
      retVal = "Console";
      break;
      case CLIENT_UTILITY_HACK:
      retVal = "Utility [needing hack]";
      break;
      case CLIENT_UTILITY:
      retVal = "Utility";
      break;
      case CLIENT_SAT_RELAY:
      retVal = "Satellite Relay";
      break;
      default:
      break;
    }
    
    return retVal;
  }
}
