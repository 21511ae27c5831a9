package com.ibm.uk.greenock.ayudame.protocol.forthv2;

import com.ibm.uk.greenock.ayudame.app.ConnectionException;
import com.ibm.uk.greenock.ayudame.crypto.CipherFactory;
import com.ibm.uk.greenock.ayudame.crypto.CipherImplementation;
import com.ibm.uk.greenock.ayudame.crypto.CryptoProviderException;
import com.ibm.uk.greenock.ayudame.crypto.CryptoUtils;
import com.ibm.uk.greenock.ayudame.crypto.KeyExchangeFactory;
import com.ibm.uk.greenock.ayudame.crypto.KeyExchangeImplementation;
import com.ibm.uk.greenock.ayudame.lib.ByteArrayUtils;
import com.ibm.uk.greenock.ayudame.lib.DHMParams;
import com.ibm.uk.greenock.ayudame.lib.Proxy;
import com.ibm.uk.greenock.ayudame.protocol.gateway.ForthGatewayConnect;
import com.ibm.uk.greenock.ayudame.protocol.gateway.ForthGatewayNoRoute;
import com.ibm.uk.greenock.ayudame.protocol.gateway.ForthGatewayRouteOk;
import com.ibm.uk.greenock.ayudame.protocol.gateway.GUID;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * Base class which implements the ForthV2 protocol level functions (deconfliction, encryption, compression, etc).
 */
public class ForthConnection {

  /** The timeout for TCP operations. */
  private static final int TCP_TIMEOUT = 15000;
  /** The compression threshold. If the size of the packet to consider is smaller than the threshold,
   *  the compression algorithm does not kick in.
   */
  private static final int COMPRESSION_THRESHOLD = 256;

  /** Buffer size for encrypted communication */
  public static final int CRYPTO_BUFFER_SIZE = 16000;

  /** Mutex for the synchronisation of the send operations. */
  private Object sendMutex = new Object();
  /** Mutex for the synchronisation of the receive operations. */
  private Object receiveMutex = new Object();
  /** The global socket for the connection. */
  private Socket connectionSocket = null;
  /** Output stream for the connection. */
  private DataOutputStream socketOut = null;
  /** Input stream for the connection. */
  private DataInputStream socketIn = null;
  /** Flag indicating if the channel for the connection will be encrypted or not. */
  private boolean encrypted = true;
  /** Flag indicating if the channel is connected or not. */
  private boolean connected = false;
  /** The proxy parameters. */
  private Proxy proxy;
  /** Compressor for the connection. */
  private Deflater compresser;
  /** Decompressor for the connection. */
  private Inflater decompresser;
  /** The local client type magic. */
  private long localClientType;
  /** The remote client type magic. */
  private long remoteClientType;
  /** The authentication flags. */
  private byte authFlags;

  /** The cryptographic implementation for this connection. */
  private CipherImplementation cipher;
  /** Set to true to use the FIPS encryption routines */
  private boolean useFIPS = false;

  /** The return value for a successful cryptographic challenge */
  private int CHALLENGE_SUCCESS = 0;

  /** The return value for an unsuccessful cryptographic challenge */
  private int CHALLENGE_ERROR = 1;

  /** The return value for an unsuccessful cryptographic challenge due to lacking FIPS capabilities locally */
  private int LOCAL_FIPS_ERROR = 2;

  /** The return value for an unsuccessful cryptographic challenge due to lacking FIPS capabilities remotely */
  private int REMOTE_FIPS_ERROR = 3;

  private static final Logger tracelog = Logger.getLogger(ForthConnection.class.getName());

  /** Returns the copyright notice. */
  static String copyright() {
    return "\n\nCopyright Example Corp. 2007,2009.\n\n";
  }


  /**
   * Creates a new ForthConnection object. The compressor is configured to DEFLATE algorithm.
   */
  public ForthConnection() {
    // Configure compressor and decompressor
    compresser = new Deflater();
    compresser.setLevel(Deflater.DEFAULT_COMPRESSION);
    decompresser = new Inflater();
  }

  /**
   * Connects to the specified IP:port pair in normal mode (no gateway, etc.).
   *
   * <p>Normal mode operation means that the client is "connecting" to the tool. If the client has been configured
   * with a proxy, the proxy parameters are used during connect.
   *
   * @param ip the remote IP address
   * @param port the remote port
   * @throws ConnectionException the connection exception
   */
  public void connect(String ip, int port) throws ConnectionException {
    if (ip == null || ip.equals("") || ip.equals("0.0.0.0") || (port < 0) || (port > 65535)) {
      tracelog.log(Level.SEVERE, "Unable to create the session to host [" + ip + "]");
      throw new ConnectionException(2);
    }

    if (proxy == null) {
      tracelog.log(Level.INFO, "Not using proxy. Direct connection");
      try {
        connectionSocket = new Socket();
        connectionSocket.setTcpNoDelay(true);
        InetSocketAddress remoteIPPort = new InetSocketAddress(ip, port);
        connectionSocket.connect(remoteIPPort, 30000);
        socketIn = new DataInputStream(connectionSocket.getInputStream());
        socketOut = new DataOutputStream(connectionSocket.getOutputStream());
      } catch (UnknownHostException e) {
        tracelog.log(Level.SEVERE, "Unable to resolve IP address for " + ip, e);
        throw new ConnectionException(8);
      } catch (java.net.SocketTimeoutException e) {
        tracelog.log(Level.SEVERE, "Timeout expired before connecting to " + ip, e);
        throw new ConnectionException(0);
      } catch (java.net.ConnectException e) {
        tracelog.log(Level.SEVERE, "Connection refused " + ip, e);
        throw new ConnectionException(1);
      } catch (java.io.IOException e) {
        tracelog.log(Level.SEVERE, "Connection error", e);
        throw new ConnectionException(7);
      }
    } else {
      tracelog.log(Level.INFO, "connect(): Using [" + proxy.getProxyTypeString() + "] + proxy: ["
          + proxy.getHost() + ":" + proxy.getPort() + "] ");

      try {
          connectionSocket = proxy.proxyConnect(ip, port);
          socketIn = new DataInputStream(connectionSocket.getInputStream());
          socketOut = new DataOutputStream(connectionSocket.getOutputStream());
      } catch (java.net.ConnectException e) {
        tracelog.log(Level.SEVERE, "Connection error", e);
        throw new ConnectionException(0);
      } catch (java.io.IOException e) {
        tracelog.log(Level.SEVERE, "Connection error", e);
        throw new ConnectionException(0);
      }
    }

    connected = true;

    int tempState = doForthCryptoExchange();
    if (tempState != CHALLENGE_SUCCESS) {
      disconnect();
      int exceptionCode = 4;
      if ((useFIPS == true) && (tempState == LOCAL_FIPS_ERROR)) {
        exceptionCode = 5;
      }
      else if ((useFIPS == true) && (tempState == REMOTE_FIPS_ERROR)) {
        exceptionCode = REMOTE_FIPS_ERROR;
      }
      throw new ConnectionException(exceptionCode);
    }
  }


  /**
   * Perform the Forth crypto exchange to prepare the connection for ENCRYPTED traffic
   *
   * @return CHALLENGE_SUCCESS for a successful exchange, CHALLENGE_ERROR if the cryptographic exchange failed.
   */
  public int doForthCryptoExchange() {
    KeyExchangeImplementation keF;
    try {
        keF = KeyExchangeFactory.getImplementation(useFIPS ? 3 : 1);
    } catch (CryptoProviderException ex) {
        tracelog.log(Level.INFO, "Failed to configure the DHM key exchange provider" + (useFIPS ? "in FIPS mode" : ""));
        tracelog.log(Level.FINE, "Stack trace for DHM Provider error", ex);
        return (useFIPS ? LOCAL_FIPS_ERROR : CHALLENGE_ERROR);
    }
    keF.initSender();
    DHMParams my_params = keF.getPublicParams();

    ForthCryptoChallenge pr = new ForthCryptoChallenge();
    pr.setMagicId(localClientType);
    pr.setMagicId2(localClientType);
    pr.setDhmParams(my_params);
    pr.setEncryptionType(useFIPS ? (byte) 3 : (byte) 0);
    try {
      socketOut.write(pr.pack());
    } catch (java.io.IOException e) {
      tracelog.log(Level.SEVERE, "Error sending crypto challenge", e);
      return CHALLENGE_ERROR;
    }

    // Set the socket timeout for recv. Save the previous value to restore it later
    int tempTimeout = getTimeout();
    setTimeout(TCP_TIMEOUT);
    ForthCryptoResponse rsp = new ForthCryptoResponse();
    byte[] tmpBuf = new byte[rsp.getSendableSize()];
    try {
      socketIn.readFully(tmpBuf);
    } catch (java.io.IOException e) {
      tracelog.log(Level.SEVERE, "Error receiving response to crypto challenge", e);
      return CHALLENGE_ERROR;
    }
    setTimeout(tempTimeout);
    rsp.unpack(tmpBuf);
    if (rsp.getMagicId() != rsp.getMagicId2()) {
      tracelog.log(Level.SEVERE, "Invalid contents of response to crypto challenge");
      return CHALLENGE_ERROR;
    }
    if (useFIPS == true && rsp.getEncryptionType() != 3) {
      tracelog.log(Level.SEVERE, "Unable to establish the connection because the target does not support FIPS");
      return REMOTE_FIPS_ERROR;
    }

    keF.processPublicResult(rsp.getR2());
    byte[] cipherKey = keF.getKeyBytes();

    try {
        cipher = CipherFactory.getImplementation(useFIPS ? 3 : 1);
    } catch (CryptoProviderException ex) {
        tracelog.log(Level.SEVERE, "Failed to configure the encryption  provider for " + (useFIPS ? "AES in FIPS mode" : "MARS"));
        tracelog.log(Level.FINE, "Stack trace for DHM Provider error", ex);
        return (useFIPS ? LOCAL_FIPS_ERROR : CHALLENGE_ERROR);
    }
    if (!cipher.init(cipherKey)) {
      tracelog.log(Level.SEVERE, "Failed to setup the encryption key");
      return CHALLENGE_ERROR;
    }

    // Zeroize and stop the exchange
    CryptoUtils.zeroizeByteArray(cipherKey);
    keF.cleanup();

    authFlags = rsp.getAuthFlags();

    tracelog.log(Level.INFO, "Encrypting session traffic with " + (useFIPS ? "AES in FIPS mode" : "MARS"));

    return CHALLENGE_SUCCESS;
  }

  /**
   * Connects to an IP/port pair using a remote gateway.
   *
   * @param ip the remote IP address
   * @param port the remote port
   * @param segment the remote segment
   * @param gatewayIP the gateway IP address
   * @param gatewayPort the gateway port
   * @return true if the connection was established
   * @throws ConnectionException the connection exception
   */
  public boolean connect(String ip, int port, String segment, String gatewayIP, int gatewayPort)
      throws ConnectionException {
    if (ip == null || ip.equals("") || ip.equals("0.0.0.0") || (port < 0) || (port > 65535)) {
      tracelog.log(Level.SEVERE, "Unable to create the session to host [" + ip + ":" + port + "]");
      return false;
    }
    if (gatewayIP == null || gatewayIP.equals("") || gatewayIP.equals("0.0.0.0") ||
        (gatewayPort < 0) || (gatewayPort > 65535)) {
      tracelog.log(Level.SEVERE, "Unable to create the session to host [" + ip + ":" + port +
      "] using gateway [" + gatewayIP + ":" + gatewayPort + "]");
      return false;
    }

    tracelog.log(Level.INFO, "Attempting connection to [" + ip + ":" + port + "] using gateway [" +
        gatewayIP + ":" + gatewayPort + "]");

    // Try to establish the connection with the gateway
    try {
      connectionSocket = new Socket();
      connectionSocket.setTcpNoDelay(true);
      InetSocketAddress remoteIPPort = new InetSocketAddress(gatewayIP, gatewayPort);
      connectionSocket.connect(remoteIPPort, 30000);
      socketIn = new DataInputStream(connectionSocket.getInputStream());
      socketOut = new DataOutputStream(connectionSocket.getOutputStream());
    } catch (java.net.UnknownHostException e2) {
      tracelog.log(Level.SEVERE, "Connection error", e2);
      return false;
    } catch (java.io.IOException e2) {
      tracelog.log(Level.SEVERE, "Connection error", e2);
      return false;
    }

    int tempState = doForthCryptoExchange();
    if (tempState != CHALLENGE_SUCCESS) {
      tracelog.severe("Cryptographic handshake failed with gateway [" + gatewayIP + ":" + gatewayPort + "]");
      disconnect();
      return false;
    }

    try {
      ForthGatewayConnect gwConnect = new ForthGatewayConnect();
      gwConnect.setAddress(ip);
      gwConnect.setPort(port);
      gwConnect.setEndpointId(segment);
      gwConnect.setRequestId(new GUID());

      send(ForthPacket.packetFactory(gwConnect));

      // Read the Gateway reply
      ForthPacket pkt = recv();
      if (pkt == null) {
        disconnect();
        return false;
      }

      switch (pkt.getHeader().getType()) {
        case 1025:
          ForthGatewayRouteOk rsp = (ForthGatewayRouteOk) pkt.getMessage();
          tracelog.info("Found route to [" + ip + ":" + port + "] via gateway [" + gatewayIP + ":" +
              gatewayPort + "]. Request ID is [" + Integer.toHexString(rsp.getRequestId()) + "]");
          // Route found. Do the cryptographic handshake with the remote client
          tempState = doForthCryptoExchange();
          if (tempState != CHALLENGE_SUCCESS) {
            tracelog.severe("Cryptographic handshake failed with target [" + ip + ":" + port + "]");
            disconnect();
            return false;
          }
          connected = true;
          break;
        case 1026:
          ForthGatewayNoRoute rso = (ForthGatewayNoRoute) pkt.getMessage();
          tracelog.info("Received NoRoute to [" + ip + ":" + port + "] via gateway [" +
              gatewayIP + ":" + gatewayPort + "]. Request ID is [" + Integer.toHexString(rso.getRequestId()) +
              "] and why is [" + rso.getWhy() + "]");
          disconnect();
          return false;
        default:
          tracelog.severe("Received unknown packet type [" + Integer.toHexString(pkt.getHeader().getType()) +
              "] from gateway");
          disconnect();
          return false;
      }

    } catch (Exception e) {
      tracelog.log(Level.SEVERE, "Exception while connecting to [" + ip + ":" + port +
          "] using gateway [" + gatewayIP + ":" + gatewayPort + "]", e);
      disconnect();
      return false;
    }

    return true;
  }


  /**
   *  Fills and configures the internal data structures as if this is the receiving side (the tool) of
   * the connection. The function disables Nagle's algorithm for the accepted socket.
   *
   * @param s The socket for the connection
   */
  public void acceptConnection(Socket s) throws ConnectionException {
    connectionSocket = s;
    try {
      connectionSocket.setTcpNoDelay(true);
    } catch (SocketException e) {
      tracelog.log(Level.WARNING, "Could not disable Nagle's algorithm for incoming socket", e);
    }
    try {
      socketIn = new DataInputStream(connectionSocket.getInputStream());
      socketOut = new DataOutputStream(connectionSocket.getOutputStream());
    } catch (java.io.IOException e) {
      tracelog.log(Level.SEVERE, "Error creating data streams for the connection", e);
      throw new ConnectionException(4);
    }
    acceptConnection();
  }

  /**
   * Fills and configures the internal data structures as if this is the receiving side (the tool) of
   * the connection.
   *
   * @throws ConnectionException the connection exception
   */
  public void acceptConnection() throws ConnectionException {
    // Verify and capture the cryptographic handshake with the remote client
    int tempTimeout = getTimeout();
    setTimeout(TCP_TIMEOUT);
    ForthCryptoChallenge cry = new ForthCryptoChallenge();

    // Read the magic id and the encryption type first
    byte initialBuffer[] = new byte[cry.getSendableSize()];
    int tempTimeoutLocal = this.getTimeout();
    this.setTimeout(10000);

    try {
        socketIn.read(initialBuffer, 0, 5); // 4 byte MagicId + 1 byte algorithm type
    } catch (IOException e) {
        tracelog.log(Level.SEVERE, "Error receiving crypto challenge", e);
        throw new ConnectionException(4);
    }
    this.setTimeout(tempTimeoutLocal);

    // Reject clients with an unknown magic id
    long tmpMagic = ByteArrayUtils.dwordFromBEBytes(initialBuffer);
    if (tmpMagic != 0x042BB490 && tmpMagic != 0x142BB491 && tmpMagic != 0x442BB494) {
        tracelog.log(Level.SEVERE, "Received connection from an unknown client");
        throw new ConnectionException(4);
    }
    if (initialBuffer[4] == 2 || initialBuffer[4] == 4){ //if the command type is 0x02/0x04
        try {
            socketIn.read(initialBuffer, 5, 4); //read the next 4 bytes
        } catch (IOException e) {
            tracelog.log(Level.SEVERE, "Error receiving crypto challenge", e);
            throw new ConnectionException(4);
        }

        if (cry.getMagicId() != cry.getMagicId2()) {
          tracelog.log(Level.SEVERE, "Invalid contents of received crypto challenge");
          throw new ConnectionException(4);
        }
        setTimeout(tempTimeout);
        if (initialBuffer[4] == 4) {
            this.useFIPS = true;
        }
        int tempState = doForthCryptoExchange();
        if (tempState != CHALLENGE_SUCCESS) {
          int exceptionCode = 4;
          if ((useFIPS == true) && (tempState == LOCAL_FIPS_ERROR)) {
            exceptionCode = 5;
          } 
          else if ((useFIPS == true) && (tempState == REMOTE_FIPS_ERROR)) {
            exceptionCode = REMOTE_FIPS_ERROR;
          }
          throw new ConnectionException(exceptionCode);
        }
        this.connected = true;
    } else {

        try {
          socketIn.read(initialBuffer, 5, 772);
        } catch (IOException e) {
          tracelog.log(Level.SEVERE, "Error receiving crypto challenge", e);
          throw new ConnectionException(4);
        }
        setTimeout(tempTimeout);
        cry.unpack(initialBuffer);
        if (cry.getMagicId() != cry.getMagicId2()) {
          tracelog.log(Level.SEVERE, "Invalid contents of received crypto challenge");
          throw new ConnectionException(4);
        }

        if (useFIPS == true && cry.getEncryptionType() == 0) {
          tracelog.log(Level.SEVERE, "Cannot handle connections from non-FIPS clients. Disconnecting");
          throw new ConnectionException(6);
        }

        if (useFIPS == false && cry.getEncryptionType() == 3) {
          tracelog.log(Level.INFO,"The client is requesting to connect in FIPS mode");
          useFIPS = true;
        }
        KeyExchangeImplementation keE;
        try {
            keE = KeyExchangeFactory.getImplementation(useFIPS ? 3 : 1);
        } catch (CryptoProviderException ex) {
            tracelog.log(Level.INFO, "Failed to configure the DHM key exchange provider" + (useFIPS ? "in FIPS mode" : ""));
            tracelog.log(Level.FINE, "Stack trace for DHM Provider error", ex);
            throw new ConnectionException(useFIPS ? 5 : 4);
        } //catch
        keE.initReceiver(cry.getDhmParams());
        ForthCryptoResponse rs = new ForthCryptoResponse();
        rs.setR2(keE.getExchangeResultBytes());
        rs.setMagicId(localClientType);
        rs.setMagicId2(localClientType);
        rs.setEncryptionType(useFIPS ? (byte) 3 : (byte) 0);
        rs.setAuthFlags(authFlags);
        try {
          socketOut.write(rs.pack());
        } catch (IOException e) {
          tracelog.log(Level.SEVERE, "Error sending response to crypto challenge", e);
          throw new ConnectionException(4);
        }

        byte[] cipherKey = keE.getKeyBytes();

        try {
          cipher = CipherFactory.getImplementation(useFIPS ? 3 : 1);
        } catch (CryptoProviderException ex) {
            tracelog.log(Level.SEVERE, "Failed to configure the encryption  provider for " + (useFIPS ? "AES in FIPS mode" : "MARS"));
            tracelog.log(Level.FINE, "CryptoProviderException details: ", ex);
            throw new ConnectionException(useFIPS ? 5 : 4);
        }
        cipher.init(cipherKey);

        // Zeroize and stop the exchange
        CryptoUtils.zeroizeByteArray(cipherKey);
        keE.cleanup();

        connected = true;

        // The channel is free and ready to be used
    } //else

  }

  /**
   * Terminates the connection. Makes sure that all the resources (inflate/deflate) are correctly
   * cleanup.
   */
  public void disconnect() {
    if (!connected) {
      return;
    }
    connected = false;
    if (cipher != null) {
      cipher.cleanup();
    }
    try {
      if (socketIn != null) {
        socketIn.close();
      }
      if (socketOut != null) {
        socketOut.close();
      }
      if (connectionSocket != null) {
        connectionSocket.close();
      }
    } catch (java.io.IOException e) {}
    finally {
      if (compresser != null) {
        compresser.end();
      }
      if (decompresser != null) {
        decompresser.end();
      }
    }
  }

  /**
   * Sends a ForthPacket ensuring all conditions are met for compression and encryption.
   *
   * @param pkt the packet to send
   */
  public void send(ForthPacket pkt) {
    if (pkt == null || pkt.getHeader() == null || socketOut == null) {
      return;
    }

    ForthHeader h = pkt.getHeader();

    ForthSendable msg = pkt.getMessage();
    byte[] data = new byte[0];
    if (msg != null) {
      data = msg.pack();
      h.setPayloadSize(data.length);
      if (data.length > COMPRESSION_THRESHOLD) {
        byte[] temp = deflate(data);
        data = temp;
        h.setCompressedSize(data.length);
      }
    } else {
      h.setCompressedSize(0);
      h.setPayloadSize(0);
    }

    byte[] finalPkt = h.pack();
    if (encrypted) {
      finalPkt = cipher.encrypt(finalPkt);

      if (data.length > 0) {
        byte[] temp;
        int pieces = data.length / CRYPTO_BUFFER_SIZE;
        int lastPiece = data.length % CRYPTO_BUFFER_SIZE;
        int currentPos = 0;
        byte[] enc_payload;
        int padding = 16 - (lastPiece % 16);
        if (padding != 0) {
          enc_payload = new byte[data.length + padding];
        } else {
          enc_payload = new byte[data.length];
        }
        temp = new byte[CRYPTO_BUFFER_SIZE];
        for (int i = 0; i < pieces; i++) {
          System.arraycopy(data, currentPos, temp, 0, CRYPTO_BUFFER_SIZE);
          temp = cipher.encrypt(temp);
          System.arraycopy(temp, 0, enc_payload, currentPos, CRYPTO_BUFFER_SIZE);
          currentPos += CRYPTO_BUFFER_SIZE;
        }

        // Encrypt the remaining partial block
        if (lastPiece != 0) {
          byte[] tempFinal = new byte[lastPiece + padding];
          System.arraycopy(data, currentPos, tempFinal, 0, lastPiece);
          tempFinal = cipher.encrypt(tempFinal);
          System.arraycopy(tempFinal, 0, enc_payload, currentPos, lastPiece + padding);
        }
        data = enc_payload;
      }
    }

    synchronized (sendMutex) {
      try {
        socketOut.write(finalPkt);
        socketOut.write(data);
        socketOut.flush();
      } catch (java.io.IOException e) {
        tracelog.log(Level.SEVERE, "Error sending packet", e);
        disconnect();
      }
    }
  }

  /**
 * Receives a ForthPacket ensuring all conditions are met for compression and encryption.
 *
 * @return the resulting ForthPacket
 */
  public ForthPacket recv() {
    if (socketIn == null) {
      return null;
    }

    ForthHeader h = new ForthHeader();
    int buffSize = h.getSendableSize();
    byte[] headerRaw = new byte[buffSize];

    int padding = 0;
    byte[] dataRaw = null;

    synchronized (receiveMutex) {
      // Read the header
      try {
        socketIn.readFully(headerRaw);
      } catch (java.io.IOException e) {
        if (connected) {
          tracelog.log(Level.SEVERE, "Error receiving packet", e);
          disconnect();
          return null;
        }
        return null;
      }

      if (encrypted) {
        headerRaw = cipher.decrypt(headerRaw);
      }
      h.unpack(headerRaw);

      long sizeToReceive = 0;
      if (h.getCompressedSize() != 0) {
        sizeToReceive = h.getCompressedSize();
      } else {
        sizeToReceive = h.getPayloadSize();
      }

      // Align in case of encrypted comms
      if (encrypted && sizeToReceive > 0) {
        if ((sizeToReceive % CRYPTO_BUFFER_SIZE) != 0) {
          padding = 16 - ((int) sizeToReceive % 16);
        }

      }          

      int workingInt = 0;
      workingInt = (int) (sizeToReceive + padding);
      if ((workingInt < 0) || (workingInt > 268435454)) {
        if (connected) {
          tracelog.log(Level.SEVERE, "Received corrupted packet and unable to continue. Wrong size");
        }
        return null;
      }
      if (workingInt > 0) {
        dataRaw = new byte[workingInt];
        try {
          socketIn.readFully(dataRaw);
        } catch (java.io.IOException e) {
          if (connected) {
            tracelog.log(Level.SEVERE, "Error receiving packet", e);
            disconnect();
            return null;
          }
          return null;
        }
      }
    } // Synchronized

    if (dataRaw == null) {
      return ForthPacket.packetFactory(h.getType());
    }
    if (encrypted) {
      byte[] temp;
      int pieces = dataRaw.length / CRYPTO_BUFFER_SIZE;
      int lastPiece = dataRaw.length % CRYPTO_BUFFER_SIZE;
      int currentPos = 0;
      temp = new byte[CRYPTO_BUFFER_SIZE];
      for (int i = 0; i < pieces; i++) {
        System.arraycopy(dataRaw, currentPos, temp, 0, CRYPTO_BUFFER_SIZE);
        temp = cipher.decrypt(temp);
        System.arraycopy(temp, 0, dataRaw, currentPos, CRYPTO_BUFFER_SIZE);
        currentPos += CRYPTO_BUFFER_SIZE;
      }

      // Decrypt the last piece
      if (lastPiece != 0) {
        temp = new byte[lastPiece];
        System.arraycopy(dataRaw, currentPos, temp, 0, lastPiece);
        temp = cipher.decrypt(temp);
        System.arraycopy(temp, 0, dataRaw, currentPos, lastPiece);
      }
    }

    byte[] temp;
    if (padding != 0) {
      temp = new byte[dataRaw.length - padding];
      System.arraycopy(dataRaw, 0, temp, 0, temp.length);
      dataRaw = temp;
    } else {
      temp = dataRaw;
    }

    if (h.getCompressedSize() != 0) {
      long payloadSize = h.getPayloadSize();
      if ((payloadSize < 0) || (payloadSize > 268435454)) {
        if (connected) {
          tracelog.log(Level.SEVERE, "Received corrupted packet and unable to continue. Wrong payload size");
        }
        return null;
      }
      // Inflate the data
      temp = inflate(temp, (int) payloadSize);

      if (temp == null) {
        return null;
      }
    }

    // Build the final packet
    ForthPacket retPkt = ForthPacket.packetFactory(h.getType());
    ForthHeader retHeader = retPkt.getHeader();
    retHeader.setPayloadSize(h.getPayloadSize());
    retHeader.setCompressedSize(h.getCompressedSize());
    retHeader.setReserved1(h.getReserved1());
    retHeader.setReserved2(h.getReserved2());
    if (retPkt.getMessage() != null) {
      retPkt.getMessage().unpack(temp);
    }

    return retPkt;
  }

  /**
   * Deflates the data passed using the current configured compressor with the current configured
   * compression algorithm.
   *
   * @param data The data to deflate
   * @return the deflated byte
   */
  public byte[] deflate(byte[] data) {
    int head = data.length / 10;
    int rest = data.length % 10;
    int initialSize = 12 + head + rest;
    int finalSize = 0;
    byte[] temp = new byte[data.length + initialSize];

    // We should never get a null data at this point
    if (data == null || data.length == 0) {
      return new byte[0];
    }

    // Setup the compressor
    compresser.reset();
    compresser.setInput(data);
    compresser.finish();
    finalSize = compresser.deflate(temp);

    // Copy the result to new data vector
    byte[] toRet = new byte[finalSize];
    System.arraycopy(temp, 0, toRet, 0, finalSize);
    return toRet;
  }

  /**
   * Inflates the data passed using the current configured deflater with the current configured
   * compression algorithm.<br>
   *
   * In the case of internal decompression error, the function returns NULL.
   *
   * @param data The data to inflate
   * @param finalSize The expected size of the inflated buffer
   * @return the inflated data byte
   */
  public byte[] inflate(byte[] data, int finalSize) {
    // Sanity checks
    if ((data == null) || (finalSize < 1) || (data.length == 0)) {
      return data;
    }

    byte[] toRet;
    int real_size = 0;
    byte[] temp = new byte[finalSize];

    // Setup the decompressor
    decompresser.reset();
    decompresser.setInput(data);

    try {
      real_size = decompresser.inflate(temp);
    } catch (java.util.zip.DataFormatException e) {
      tracelog.log(Level.SEVERE, "Error decompressing received data", e);
      return null;
    }

    if (real_size != finalSize) {
      toRet = new byte[real_size];
      System.arraycopy(temp, 0, toRet, 0, real_size);
      return toRet;
    }

    return temp;
  }

  /**
   * Gets the local client type.
   *
   * @return the local client type
   */
  public long getLocalClientType() {
    return localClientType;
  }

  /**
   * Sets the local client type.
   *
   * @param localClientType the new local client type
   */
  public void setLocalClientType(long localClientType) {
    this.localClientType = localClientType;
  }

  /**
   * Gets the proxy object.
   *
   * @return the proxy
   */
  public Proxy getProxy() {
    return proxy;
  }

  /**
   * Sets the proxy object.
   *
   * @param proxy the new proxy
   */
  public void setProxy(Proxy proxy) {
    this.proxy = proxy;
  }

  /**
   * Gets the remote client type.
   *
   * @return the remote client type
   */
  public long getRemoteClientType() {
    return remoteClientType;
  }

  /**
   * Sets the remote client type.
   *
   * @param remoteClientType the new remote client type
   */
  public void setRemoteClientType(long remoteClientType) {
    this.remoteClientType = remoteClientType;
  }

  /**
   * Gets the socket timeout.
   *
   * @return the timeout
   */
  public int getTimeout() {
    int toRet = 0;
    try {
      toRet = connectionSocket.getSoTimeout();
    } catch (java.net.SocketException e) {
    }

    return toRet;
  }

  /**
   * Sets the socket timeout.
   *
   * @param timeout the new timeout
   */
  public void setTimeout(int timeout) {
    try {
      connectionSocket.setSoTimeout(timeout);
    } catch (java.net.SocketException e) {
    }
  }

  /**
   * Gets the authentication flags.
   *
   * @return the auth flags
   */
  public byte getAuthFlags() {
    return authFlags;
  }

  /**
   * Sets the authentication flags.
   *
   * @param authFlags the new auth flags
   */
  public void setAuthFlags(byte authFlags) {
    this.authFlags = authFlags;
  }

  /**
   * Checks if is connected.
   *
   * @return true, if is connected
   */
  public boolean isConnected() {
    return connected;
  }

  /**
   * Sets the connected.
   *
   * @param connected the new connected
   */
  public void setConnected(boolean connected) {
    this.connected = connected;
  }

  /**
   * Checks if is encrypted.
   *
   * @return true, if is encrypted
   */
  public boolean isEncrypted() {
    return encrypted;
  }

  /**
   * Sets the encrypted.
   *
   * @param encrypted the new encrypted
   */
  public void setEncrypted(boolean encrypted) {
    this.encrypted = encrypted;
  }

  /**
   * Gets the local address.
   *
   * @return the local address
   */
  public String getLocalAddress() {
    if (connectionSocket == null) {
      return "";
    }
    return connectionSocket.getLocalAddress().getHostAddress();
  }

  /**
   * Pretty print the connected tool IP address
   *
   * @return the connected target's IP address
   */
  public String getConnectedIp() {
    if ((connected == true) && (connectionSocket != null) && (connectionSocket.getInetAddress() != null)) {
      return connectionSocket.getInetAddress().getHostAddress();
    } else {
      return "Disconnected";
    }
  }

  /**
   * @return the useFIPS
   */
  public boolean isUseFIPS() {
    return useFIPS;
  }

  public void setUseFIPS(boolean aUseFIPS) {
    this.useFIPS = aUseFIPS;
  }


}
