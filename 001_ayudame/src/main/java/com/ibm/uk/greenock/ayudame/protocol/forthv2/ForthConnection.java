package com.ibm.uk.greenock.ayudame.protocol.forthv2;

import com.ibm.uk.greenock.ayudame.lib.DHMParams;
import com.ibm.uk.greenock.ayudame.lib.DHMReceiver;
import com.ibm.uk.greenock.ayudame.lib.DHMStarter;
import com.ibm.uk.greenock.ayudame.lib.MARS;
import com.ibm.uk.greenock.ayudame.lib.MHA;
import com.ibm.uk.greenock.ayudame.lib.Proxy;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.security.InvalidKeyException;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * A class representing a network connection using the Forthv2 protocol. Its
 * main functions are to establish an encrypted link in the case of new
 * connections and to make sure that packets being sent and received are in
 * the correct protocol format
 */
public class ForthConnection {
    /**
     * Read timeout in milliseconds. It applies only while waiting for the crypto response in
     * connect.
     */
    private static final int TCP_TIMEOUT = 15000;
    /**
     * Only payloads strictly larger than this many bytes are deflated; a 256-byte payload is sent
     * uncompressed.
     */
    private static final int COMPRESSION_THRESHOLD = 256;
    /**
     * Encrypted payloads are processed in chunks of this many bytes. send and recv must use the
     * same value, because recv derives the padding from it.
     */
    public static final int CRYPTO_BUFFER_SIZE = 16000;
    
    // synchronisation members
    private Object sendMutex = new Object();
    /**
     * Separate locks for sending and receiving, so one thread can block in recv while another
     * sends.
     */
    private Object receiveMutex = new Object();
    
    // connection fields
    private ServerSocket listenSocket;
    private Socket connectionSocket = null;
    private DataOutputStream socketOut = null;
    private DataInputStream socketIn = null;
    private boolean encrypted = true;
    private boolean connected = false;
    private Proxy proxy;
    private DHMReceiver dhm;
    private DHMStarter dhmExchange;
    private Object encryptionKey;
    private Deflater compresser = new Deflater();
    private Inflater decompresser;
    private long localClientType;
    private long remoteClientType;
    private byte authFlags;
    private static final Logger tracelog = Logger.getLogger(ForthConnection.class.getName());
    
    /**
     * Construct a connection object ready for use
     *
     */
    public ForthConnection() {
        compresser.setLevel(Deflater.DEFAULT_COMPRESSION);
        decompresser = new Inflater();
    }
    
    /**
     * Connect to a remote peer. This establishes communications
     * and an encrypted channel ready for use
     *
     * @param host the IP address or hostname of the machine to connect to
     * @param port the TCP port to connect to
     * @returns true if the supplied host and port were valid and a secure
     * channel was established, false otherwise
     */
    public boolean connect(String host, int port) {
        if ( (host == null) || (host.equals("")) || (host.equals("0.0.0.0")) || (port < 0) || (port > 65535) ) {
        	tracelog.log(Level.SEVERE, "Unable to create the session to host [" + host + "]");
        	return false;
        }
        
        if (proxy == null) {
        	tracelog.log(Level.INFO, "Not using proxy. Direct connection");
            // create a socket and connect
            try {
            	connectionSocket = new Socket();
            	InetSocketAddress addr = new InetSocketAddress(host, port);
            	// Allows 30 seconds to establish the TCP connection. This is separate from the
            	// 15-second limit on the crypto response.
            	connectionSocket.connect(addr, 30000);
                socketIn = new DataInputStream(connectionSocket.getInputStream());
                socketOut = new DataOutputStream(connectionSocket.getOutputStream());
            } catch (UnknownHostException uhe) {
            	tracelog.log(Level.SEVERE, "Connection error", uhe);
                return false;
            } catch (IOException ioe) {
            	tracelog.log(Level.SEVERE, "Connection error", ioe);
                return false;
            }
        } else {
        	tracelog.log(Level.INFO, "connect(): Using [" + proxy.getProxyTypeString() + "] + proxy: [" + proxy.getHost() + ":" + proxy.getPort() + "] ");
        	try {
        		connectionSocket = proxy.proxyConnect(host, port);
                socketIn = new DataInputStream(connectionSocket.getInputStream());
                socketOut = new DataOutputStream(connectionSocket.getOutputStream());
        	} catch (ConnectException ce) {
        		tracelog.log(Level.SEVERE, "Connection error", ce);
                return false;
            } catch (IOException ioe) {
            	tracelog.log(Level.SEVERE, "Connection error", ioe);
                return false;
            }
        }
        
        // prepare the crypto challenge/response packet that will be sent and
        // received over the newly-opened link
        ForthCryptoChallenge challenge = new ForthCryptoChallenge();
        // This local DHMStarter is the one that computes the key below; the dhmExchange field is
        // not set here.
        DHMStarter dhmExchange = new DHMStarter(32);
        DHMParams dhmParams = dhmExchange.getExchangeParams();
        // The same id goes in both magic-id fields. The peer is expected to echo the pattern, and
        // its two values are compared once the response arrives.
        challenge.setMagicId(localClientType);
        challenge.setMagicId2(localClientType);
        challenge.setDhmParams(dhmParams);
        challenge.setEncryptionType((byte) 0);
        
        try {
            socketOut.write(challenge.pack());
        } catch (IOException ioe) {
        	tracelog.log(Level.SEVERE, "Error sending crypto challenge", ioe);
            disconnect();
            return false;
        }
        
        // set the timeout for the crypto response that follows
        int oldTimeout = getTimeout();
        setTimeout(TCP_TIMEOUT);
        
        ForthCryptoResponse response = new ForthCryptoResponse();
        // The response has a fixed size, so readFully blocks until exactly that many bytes arrive,
        // or until timeout or EOF.
        byte responseData[] = new byte[response.getSendableSize()];
        try {
            socketIn.readFully(responseData);
        } catch (IOException ioe) {
        	tracelog.log(Level.SEVERE, "Error receiving response to crypto challenge", ioe);
            disconnect();
            return false;
        }

        // reset timeout
        setTimeout(oldTimeout);
        
        // interpret the response and convert the exchange result to a key
        response.unpack(responseData);
        // A response whose two magic ids differ is rejected before any key is derived.
        if (response.getMagicId() != response.getMagicId2()) {
        	tracelog.log(Level.SEVERE, "Invalid contents of response to crypto challenge");
            return false;
        }
        dhmExchange.computeKey(response.getR2());
        byte[] keyBytes = dhmExchange.getKeyBytes();
        // Both peers derive the session key the same way: exchange key bytes, then MHA, then
        // MARS.makeKey. Any change must be made on both sides.
        MHA mha = new MHA(keyBytes);
        try {
			encryptionKey = MARS.makeKey(mha.getHashBytesLE());
		} catch (InvalidKeyException e) {
			return false;
		}
        // On this side authFlags come from the peer's response. On the accepting side they are
        // sent out from whatever setAuthFlags stored.
        authFlags = response.getAuthFlags();
        connected = true;
        return true;
    }
    
    /**
     * Use a pre-existing TCP connection to setup a Forthv2 link
     *
     * @param socket the TCP connection to be used
     */
    public boolean acceptConnection(Socket socket) {
        this.connectionSocket = socket;
        return acceptConnection();
    }
    
    /**
     * Setup the data streams over a pre-existing TCP connection, and then
     * immediately perform a Forthv2 key exchange with the connecting side
     *
     * @returns true if the exchange completed successfully, and
     * false otherwise
     */
    public boolean acceptConnection() {
        try {
            // The socket must already be assigned, either by acceptConnection(Socket) or earlier.
            // This side reads the challenge first and then replies, the reverse of connect.
            socketIn = new DataInputStream(connectionSocket.getInputStream());
            socketOut = new DataOutputStream(connectionSocket.getOutputStream());
        } catch (IOException ioe) {
        	tracelog.log(Level.SEVERE, "Error creating data streams for the connection", ioe);
            return false;
        }
        ForthCryptoChallenge challenge = new ForthCryptoChallenge();
        // The challenge is read as a fixed-size block. No timeout is set here, so the read blocks
        // for as long as the socket's own timeout allows.
        byte receiveBuffer[] = new byte[challenge.getSendableSize()];
        
        try {
            socketIn.readFully(receiveBuffer);
        } catch (IOException ioe) {
        	tracelog.log(Level.SEVERE, "Error receiving crypto challenge", ioe);
            return false;
        }
        challenge.unpack(receiveBuffer);
        
        // we have the necessary exchange parameters; respond to the other peer
        // and get the exchange result to use for calculation of the shared key
        DHMReceiver exchange = new DHMReceiver(challenge.getDhmParams(), 32);
        
        // prepare the crypto response packet and send it over the link
        ForthCryptoResponse response = new ForthCryptoResponse();
        response.setR2(exchange.getExchangeResult());
        response.setMagicId(localClientType);
        response.setMagicId2(localClientType);
        response.setEncryptionType((byte) 0);
        response.setAuthFlags(authFlags);
        try {
            socketOut.write(response.pack());
        } catch (IOException ioe) {
        	tracelog.log(Level.SEVERE, "Error sending response to crypto challenge", ioe);
            return false;
        }
        // generate the encryption key from the exchange result
        byte[] keyBytes = exchange.getKeyBytes();
        MHA mha = new MHA(keyBytes);
        try {
			encryptionKey = MARS.makeKey(mha.getHashBytesLE());
		} catch (InvalidKeyException e) {
			tracelog.log(Level.SEVERE, "Error creating session encryption key", e);
			return false;
		}
        connected = true;
        return true;
    }
    
    /**
     * Disconnect an already connected link, closing any open streams and
     * sockets
     *
     */
    public void disconnect() {
        // Calling this again, or before the handshake has completed, does nothing because
        // connected is still false. Close errors are ignored.
        if (!connected) {
            return;
        }
        connected = false;
        try {
            if (socketIn != null) 
                socketIn.close();
            if (socketOut != null) 
                socketOut.close();
            if (connectionSocket != null) 
                connectionSocket.close();
        } catch (IOException ioe) {}
    }
    
    /**
     * Send a packet over the currently established Forthv2 link. Setting up
     * a link must be done with a separate method call in this implementation.
     * Packets are compressed (if appropriate) and encrypted, then converted to
     * an array of bytes so they can be sent over a TCP connection
     *
     * @param pkt an instance of the outgoing Forthv2 packet. The ForthPacket
     * wrapper class provides access to the contents of the packet, as well as
     * its type. Note that the message payload (in pkt.message) must be
     * instantiated separately by creating the message object and populating
     * it with its payload values through the exposed methods on the class.
     * Nothing is sent if the packet or its header is null
     */
    public void send(ForthPacket pkt) {
        if ( (pkt == null) || (pkt.getHeader() == null) || (socketOut == null) ) {
            // either no packet has been created, or the channel to the peer
            // has not yet been set up
            return;
        }
        ForthHeader header = pkt.getHeader();
        ForthSendable message = pkt.getMessage();
        byte messageData[] = new byte[0];
        
        if (message != null) {
            messageData = message.pack();
            header.setPayloadSize(messageData.length);
            // The header records the uncompressed size before compression. When compression
            // happens, the compressed length is stored as well, and recv reads compressedSize
            // being non-zero as the signal to inflate.
            if (messageData.length > COMPRESSION_THRESHOLD) {
                // only messages larger than the threshold are compressed
                messageData = deflate(messageData);
                header.setCompressedSize(messageData.length);
            }
        } else {
            header.setCompressedSize(0);
            header.setPayloadSize(0);
        }
        byte headerData[] = header.pack();
        if (encrypted) {
            // The header is encrypted on its own so the receiver can decrypt it from a fixed-size
            // read before it knows the payload size.
            headerData = MARS.encryptBlocks(headerData, encryptionKey);
            if (messageData.length > 0) {
                // start with the first full crypto-block at the beginning of the data buffer
                int fullBlockCount = messageData.length / CRYPTO_BUFFER_SIZE;
                int remainder = messageData.length % CRYPTO_BUFFER_SIZE;
                int bufferIndex = 0;
                // the receiver only expects padding when there is a partial block
                int newBufferLen = (remainder != 0) ? 16 - (remainder % 16) : 0;

                byte[] newMessageData;
                if (newBufferLen != 0)
                	newMessageData= new byte[messageData.length + newBufferLen];
                else
                	newMessageData= new byte[messageData.length];
                	
                byte tempBlock[] = new byte[CRYPTO_BUFFER_SIZE];
                for (int blockIndex = 0; blockIndex < fullBlockCount; blockIndex++) {
                    System.arraycopy(messageData, bufferIndex, tempBlock, 0, CRYPTO_BUFFER_SIZE);
                    tempBlock = MARS.encryptBlocks(tempBlock, encryptionKey);
                    System.arraycopy(tempBlock, 0, newMessageData, bufferIndex, CRYPTO_BUFFER_SIZE);
                    bufferIndex += CRYPTO_BUFFER_SIZE;
                }
                if (remainder != 0) {
                    // there is still some data left over in the original message
                    // buffer that hasn't been encrypted yet
                	byte finalBlock[] = new byte[remainder + newBufferLen];
                    System.arraycopy(messageData, bufferIndex, finalBlock, 0, remainder);
                    finalBlock = MARS.encryptBlocks(finalBlock, encryptionKey);
                    System.arraycopy(finalBlock, 0, newMessageData, bufferIndex, remainder+newBufferLen);
                }
                messageData= newMessageData;
            }
        }
        // Header and payload are written under one lock so concurrent senders cannot interleave
        // their bytes. A write failure closes the connection.
        synchronized (sendMutex) {
            try {
                socketOut.write(headerData);
                socketOut.write(messageData);
                socketOut.flush(); 
            } catch (IOException ioe) {
            	tracelog.log(Level.SEVERE, "Error sending packet", ioe);
                disconnect();
            }
        }
    }
    
    /**
     * Receive an incoming Forthv2 packet over the currently established link. 
     * If there is no currently established link then null will be returned
     * immediately. Decryption and decompression is done before the packet
     * is returned to the caller
     *
     * @return a Forthv2 packet of the appropriate type, or null if there is
     * no currently established link or the packet could not be read
     */
    public ForthPacket recv() {
        if (socketIn == null) {
            return null;
        }
        // receive the low level packet header. this contains information about
        // the data to follow
        ForthHeader header = new ForthHeader();
        byte receiveData[] = new byte[header.getSendableSize()];
        byte messageData[] = null;
        long size = 0;
        int pad = 0;
        // Header and payload reads share the lock so that each header stays paired with its own
        // payload. Decryption and inflation happen after the lock is released.
        synchronized (receiveMutex) {
            try {
                socketIn.readFully(receiveData);
            } catch (IOException ioe) {
                // if we're still connected, we've got a problem. 
                // we won't attempt to recover so just break
                if (connected) {
                	tracelog.log(Level.SEVERE, "Error receiving packet", ioe);
                	disconnect();
                    return null;
                }
                return null;
            }
            if (encrypted) {
                receiveData = MARS.decryptBlocks(receiveData, encryptionKey);
            }
            // read in the data to follow, as well as clean up the layer that
            // encapsulated it
            header.unpack(receiveData);
            // The wire carries the compressed bytes whenever compressedSize is non-zero, so that
            // size determines how much to read.
            if (header.getCompressedSize() != 0) {
                size = header.getCompressedSize();
            } else {
                size = header.getPayloadSize();
            }
            // if necessary, calculate required padding to assist the decryption later
            if ( (encrypted) && (size > 0) ) {
                int remainder = (int)(size % CRYPTO_BUFFER_SIZE);
                if (remainder != 0) {
                    pad = 16 - (remainder % 16);
                }
            }
            
            int messageDataSize = (int) (size + pad);
            // The int cast of a corrupt size can wrap negative, so negative values are rejected
            // along with oversized ones.
            if (messageDataSize < 0 || messageDataSize > 0xFFFFFFE) { // 0xFFFFFFE is about 256MB
            	if (connected) {
                	tracelog.log(Level.SEVERE, "Received corrupted packet and unable to continue. Wrong size");
                }
                return null;
            }
            
            if (messageDataSize > 0) {
                messageData = new byte[messageDataSize];

                try {
					socketIn.readFully(messageData);
				} catch (IOException ioe) {
					if (connected) {
						tracelog.log(Level.SEVERE, "Error receiving packet", ioe);
						disconnect();
						return null;
					}
					return null;
				}
            }
        }
        // A header with zero size produces a packet of the header's type with no payload unpacked
        // into it.
        if (messageData == null) 
            // this packet is empty except for the header; there is no message
            return ForthPacket.packetFactory(header.getType());
        if (encrypted) {
            // start with the first full crypto-block at the beginning of the data buffer
            int fullBlockCount = messageData.length / CRYPTO_BUFFER_SIZE;
            int remainder = messageData.length % CRYPTO_BUFFER_SIZE;
            int bufferIndex = 0;
            byte tempBlock[] = new byte[CRYPTO_BUFFER_SIZE];
            for (int blockIndex = 0; blockIndex < fullBlockCount; blockIndex++) {
                System.arraycopy(messageData, bufferIndex, tempBlock, 0, CRYPTO_BUFFER_SIZE);
                tempBlock = MARS.decryptBlocks(tempBlock, encryptionKey);
                System.arraycopy(tempBlock, 0, messageData, bufferIndex, CRYPTO_BUFFER_SIZE);
                bufferIndex += CRYPTO_BUFFER_SIZE;
            }
            if (remainder != 0) {
                // there is still some data left over in the original message
                // buffer that hasn't been decrypted yet
                byte finalBlock[] = new byte[remainder];
                System.arraycopy(messageData, bufferIndex, finalBlock, 0, remainder);
                finalBlock = MARS.decryptBlocks(finalBlock, encryptionKey);
                System.arraycopy(finalBlock, 0, messageData, bufferIndex, remainder);
            }
        }
        // The padding is stripped only after decryption, because it was encrypted together with
        // the final block.
        if (pad != 0) {
            // remove any padding that was added for the benefit of the decryption process
            byte temp[] = new byte[messageData.length - pad];
            System.arraycopy(messageData, 0, temp, 0, temp.length);
            messageData = temp;
        }
        if (header.getCompressedSize() != 0) {
            // the message we've just expanded was compressed, so we must restore
            // it here to generate the original uncompressed contents
            if (header.getPayloadSize() > 0xFFFFFFE) { // 0xFFFFFFE is about 256MB
                if (connected) {
                    tracelog.log(Level.SEVERE, "Received corrupted packet and unable to continue. Wrong size");
                }
                return null;
            }
            // The uncompressed size from the header sets the output buffer for inflate. Larger
            // expansion results are not read.
            int inflatedSize = (int)header.getPayloadSize();
            messageData = inflate(messageData, inflatedSize);
            if (messageData == null) {
                return null;
            }
        }
        // A new packet is created from the header type, and the received size and reserved fields
        // are copied onto its header.
        ForthPacket pkt = ForthPacket.packetFactory(header.getType());
        ForthHeader pktHeader = pkt.getHeader();
        pktHeader.setPayloadSize(header.getPayloadSize());
        pktHeader.setCompressedSize(header.getCompressedSize());
        pktHeader.setReserved1(header.getReserved1());
        pktHeader.setReserved2(header.getReserved2());
        if (pkt.getMessage() != null) {
            pkt.getMessage().unpack(messageData);
        }
        return pkt;
    }
    
    /**
     * Compress a byte array using the Deflate algorithm. The exact algorithm
     * used will depend on the underlying implementation of this functionality
     *
     * @param rawData the array of bytes to be compressed
     * @return a block of memory representing the compressed equivalent of
     * rawData, or an empty array if rawData is null or empty
     */
    public byte[] deflate(byte[] rawData) {
        if ( (rawData == null) || (rawData.length == 0) ) {
            return new byte[0];
        }
        // Output buffer is the input length plus about a tenth of it plus 12. For example, 1000
        // bytes gives a buffer of 1000 + 100 + 0 + 12 = 1112.
        int bufferSize = (rawData.length/10)+(rawData.length % 10)+12;
        byte result[] = new byte[rawData.length + bufferSize];
        
        // The single Deflater is shared, so calls are serialised on it and it is reset each time.
        synchronized (compresser) {
            compresser.reset();
            compresser.setInput(rawData);
            compresser.finish(); // tells the compresser that the input is complete
            int extra = compresser.deflate(result);
            byte temp[] = new byte[extra];
            
            System.arraycopy(result, 0, temp, 0, extra);
            return temp;
        }
    }
    
    /**
     * Decompress a compressed array of bytes. Any errors in decompression
     * will result in null being returned
     *
     * @param compressedData the array of bytes holding the compressed data
     * @param originalSize the size of the data before it was compressed
     * @return the correctly decompressed data, or null of the decompression
     * was unsuccessful
     */
    public byte[] inflate(byte[] compressedData, int originalSize) {
        // Null, empty or zero-size input is returned unchanged rather than as null.
        if ( (compressedData == null) || (originalSize < 1) || (compressedData.length == 0) ) {
            return compressedData;
        }
        byte result[] = new byte[originalSize];
        
        decompresser.reset();
        decompresser.setInput(compressedData);
        int resultSize = 0;
        try {
            resultSize = decompresser.inflate(result);
        } catch (DataFormatException dfe) {
            // most likely a protocol violation or data corruption
        	tracelog.log(Level.SEVERE, "Error decompressing received data", dfe);
            return null;
        }
        if (resultSize == originalSize) {
            // no extra padding on the end of the result to copy into a smaller array
            return result;
        }
        // If fewer bytes than expected were produced, the result is trimmed to the actual length.
        byte temp[] = new byte[resultSize];
        System.arraycopy(result, 0, temp, 0, resultSize);
        return temp;
    }
    
    /* field access and mutator methods */
    
    public long getLocalClientType() {
        return localClientType;
    }
    
    public void setLocalClientType(long localClientType) {
        this.localClientType = localClientType;
    }

    public Proxy getProxy() {
		return proxy;
	}

	public void setProxy(Proxy proxy) {
		this.proxy = proxy;
	}

	public long getRemoteClientType() {
        return remoteClientType;
    }

    public void setRemoteClientType(long remoteClientType) {
        this.remoteClientType = remoteClientType;
    }
    
    public int getTimeout() {
        int result = 0;
        try {
            // Returns 0 if the timeout cannot be read. For a socket, 0 means no timeout.
            result = connectionSocket.getSoTimeout();
        } catch (SocketException se) {}
        return result;
    }
    
    public void setTimeout(int timeout) {
        try {
            // Failures are ignored, so the previous timeout stays in effect.
            connectionSocket.setSoTimeout(timeout);
        } catch (SocketException se) {}
    }

    public byte getAuthFlags() {
        return authFlags;
    }

    public void setAuthFlags(byte authFlags) {
        this.authFlags = authFlags;
    }

    public boolean isConnected() {
        return connected;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public boolean isEncrypted() {
        return encrypted;
    }

    public void setEncrypted(boolean encrypted) {
        this.encrypted = encrypted;
    }
    
    public String getLocalAddress() {
    	if (connectionSocket == null) {
    		return "";
    	} else {
    		// Returns an empty string when there is no socket, so callers need not check for null.
    		return connectionSocket.getLocalAddress().getHostAddress();
    	}
    }
}
