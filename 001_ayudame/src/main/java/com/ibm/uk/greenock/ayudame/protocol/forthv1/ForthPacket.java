/*
 * Holds one protocol packet: a type code, a byte order flag, an uncompressed payload buffer, a
 * compressed payload buffer, and the two sizes a network header carries. Each typed setter clears
 * the packet, has a message object (or text, clipboard contents or a single byte) write itself
 * into the uncompressed buffer in the packet's byte order, and then records its type and length.
 * Each matching getter checks the type, decompresses in place through inflate, checks a minimum
 * length, and rebuilds the message object from the bytes. The deflated flag decides which buffer
 * getData, getSize and setData use. For a received packet, setHeader must come before setData,
 * because setHeader empties the buffers and sets the flag that chooses where the bytes go.
 */
package com.ibm.uk.greenock.ayudame.protocol.forthv1;

import com.ibm.uk.greenock.ayudame.app.Messages;
import com.ibm.uk.greenock.ayudame.exceptions.ForthBadParametersException;
import com.ibm.uk.greenock.ayudame.exceptions.ForthIllegalPacketException;
import com.ibm.uk.greenock.ayudame.lib.IBMDefs;
import com.ibm.uk.greenock.ayudame.recorder.EventRecorder;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Getters change the packet: each calls inflate, which replaces a compressed payload with its
 * decompressed form and clears the deflated flag. No method synchronizes, and both setters and
 * getters modify the buffers.
 */
public class ForthPacket implements ForthSendable {

	/**
	 * Type that clear() restores. Every getter compares typeWord with its own code, so a cleared
	 * packet fails all of them until a setter or setType assigns a real type.
	 */
	public static final int	PKT_UNDEF_TYPE = 0x00;
	/**
	 * Type codes carried in the header typeWord. Each setter stores one code and its matching
	 * getter rejects any other, so each code stands for exactly one payload layout. No code is
	 * defined here for 0x05, 0x1E, or 0x47 to 0x4C.
	 */
	public static final int	PKT_CONNECT = 0x01;
	public static final int	PKT_DISCONNECT = 0x02;
	public static final int	PKT_ACK = 0x03;
	public static final int	PKT_SCREEN = 0x04;
	public static final int	PKT_MOUSE = 0x06;
	public static final int	PKT_KEYBOARD = 0x07;
	public static final int	PKT_CHANGE_RES = 0x08;
	public static final int	PKT_ASK_UPDATE = 0x09;
	public static final int	PKT_ASK_FILE = 0x0A;
	public static final int	PKT_FILE_START = 0x0B;
	public static final int	PKT_FILE_CHUNK = 0x0C;
	public static final int	PKT_FILE_END = 0x0D;
	public static final int	PKT_CHAT_MSG = 0x0E;
	public static final int	PKT_ABORT_FILE = 0x0F;
	public static final int	PKT_STOP_SCREENSAVER = 0x10;
	public static final int	PKT_PATIENT_LIST = 0x11;
	public static final int	PKT_GET_SYSINFO = 0x12;
	public static final int	PKT_SYSINFO = 0x13;
	public static final int	PKT_GET_CLIPBOARD = 0x14;
	public static final int	PKT_CLIPBOARD = 0x15;
	public static final int	PKT_SYSINFO_FAILED = 0x16;
	public static final int	PKT_SESSION_START = 0x17;
	public static final int	PKT_SESSION_END = 0x18;
	public static final int	PKT_SESSION_ACCEPTED = 0x19;
	public static final int	PKT_SESSION_REFUSED = 0x1A;
	public static final int	PKT_LOCK_WORKSTATION = 0x1B;
	public static final int	PKT_CLEAR_MODIFIERS = 0x1C;
	public static final int	PKT_SESSION_TIMEOUT = 0x1D;
	public static final int	PKT_RUNTOOL = 0x1F;
	public static final int PKT_INSTANT_MESSAGE = 0x20;

	/**
	 * setSysInfo and setClipBoard choose these codes instead of PKT_SYSINFO or PKT_CLIPBOARD when
	 * asked for UTF-16BE text. The matching getters accept either code of each pair.
	 */
	public static final int PKT_SYSINFO_UNICODE = 0x21;
	public static final int PKT_SELECT_MONITOR  = 0x22;
	public static final int PKT_CLIPBOARD_UNICODE = 0x23;
	public static final int PKT_SET_PRIVACY_ON = 0x24;
	public static final int PKT_SET_PRIVACY_OFF = 0x25;
	public static final int PKT_PRIVACY_ON	= 0x26;
	public static final int PKT_PRIVACY_OFF = 0x27;

	public static final int PKT_REQUEST_CONTROL = 0x28;
	public static final int PKT_GRANT_CONTROL	= 0x29;
	public static final int PKT_REVOKE_CONTROL	= 0x2A;

	public static final int PKT_CHAT_PRIVATE_MSG = 0x2B;
	public static final int PKT_PARTICIPANT_NOTICE = 0x2C;
	public static final int PKT_PERM_REQUEST = 0x2D;
	public static final int PKT_PERM_RESPONSE = 0x2E;
	public static final int PKT_SESSION_MODE = 0x2F;
	
	//Relay Server Packets 0x30 - 0x3D
	public static final int PKT_RELAY_CONNECT			 = 0x30;
	public static final int PKT_RELAY_RESPONSE			 = 0x31;
	public static final int PKT_RELAY_NOTIFY			 = 0x32;

	public static final int PKT_RELAY_CODE_REQUEST		 = 0x33;
	public static final int PKT_RELAY_CODE_RESPONSE		 = 0x34;
	public static final int PKT_RELAY_SESSION_ACTIVATE	 = 0x35;
	public static final int PKT_RELAY_SESSION_ACTIVATE_RESP = 0x36;
	public static final int PKT_RELAY_CANCEL			 = 0x37;

	public static final int PKT_RELAY_INFO_REQUEST	 = 0x38;
	public static final int PKT_RELAY_INFO_RESPONSE      = 0x39;

	public static final int PKT_RELAY_INVITE_REQUEST	 = 0x3A;
	public static final int PKT_RELAY_INVITE_RESULT		 = 0x3B;
	public static final int PKT_RELAY_INVITE_CANCEL		 = 0x3C;
	public static final int PKT_RELAY_DIRECT_CONNECT     = 0x3D;
	public static final int PKT_RELAY_SAT_INFO           = 0x3E;
	public static final int PKT_GUIDANCE_ACTION          = 0x3F;
	public static final int PKT_PING_REQUEST      		 = 0x40;
    public static final int PKT_PING_RESPONSE      		 = 0x41;
    public static final int PKT_RELAY_CLAIM_SESSION      = 0x42;
    public static final int PKT_RELAY_SESSION_TRANSFER   = 0x43;
    public static final int PKT_RELAY_SESSION_RETURN     = 0x44;
    public static final int PKT_RELAY_HOLD               = 0x45; 
    public static final int PKT_RELAY_RESTORE            = 0x46; 
	public static final int PKT_DISABLE_ACCEL            = 0x4D;
	public static final int PKT_ENABLE_ACCEL             = 0x4E;
	public static final int PKT_OPEN_URL                 = 0x4F;
	public static final int PKT_BLOCKED_INPUT            = 0x50;      
	public static final int PKT_UNBLOCKED_INPUT          = 0x51;      
	public static final int PKT_INJECT_KEYBOARD          = 0x52;      
    
	
	public static final int	TIMEOUT = 15000;//15 seconds
	public static final int	MAX_IP_ADDRESS = 42;
	public static final int MAX_DESCRIPTION = 512;
	/**
	 * Chunk length that inflate asks the decompressor for in each read.
	 */
	public static final int	BUFFER_SIZE = 16384;
	public static final int CRYPT_BUFFER_SIZE = 16000;
	
	public static final int MAX_USERID_SIZE	= 64;
	public static final int MAX_PASSWD_SIZE	= 64;
	public static final int MAX_GROUPID_SIZE = 64;
	public static final int MAX_IP_SIZE = 64;
	public static final int MAX_MAC_SIZE = 64;
	
	public static final int AUTH_FILE = 0;
	public static final int AUTH_LOGON = 1;
	public static final int AUTH_SERVER = 2;
	public static final int AUTH_LDAP = 3;

	
	/**
	 * Charset for the unicode sysinfo and clipboard payloads. UTF-16BE writes no byte order mark,
	 * so n characters from the basic plane encode to exactly 2n bytes; the size formulas in those
	 * setters rely on this.
	 */
	public static final String UNICODE_CHARSET = "UTF-16BE";
	
	/**
	 * Type code of the current payload. Setters assign it only after serializing succeeds, and
	 * setHeader copies it from a received header.
	 */
	private int typeWord = PKT_UNDEF_TYPE;
	/**
	 * Byte order for length words and message fields, defaulting to the host order reported by the
	 * shared helper. Both setters and getters pass it to the message classes, so it must be set
	 * before either runs; clear() leaves it unchanged.
	 */
	private boolean bigEndian = IBMDefs.is_Big_Endian();
	/**
	 * True means zipData is the live buffer and getSize reports compressedSizeDWord. False means
	 * bufData and sizeDWord.
	 */
	private boolean	deflated;
	/**
	 * Uncompressed payload. Every setter writes here and every getter parses from here after
	 * inflate; deflate reads it without emptying it.
	 */
	private ByteArrayOutputStream bufData;
	/**
	 * Compressed payload, filled by deflate or by setData while deflated is true, and consumed by
	 * inflate.
	 */
	private ByteArrayOutputStream zipData;
	/**
	 * Uncompressed payload length. While the packet is deflated it still holds the original
	 * length, which inflate uses as the upper limit on its output.
	 */
	private long sizeDWord = 0;
	/**
	 * Compressed length. It is zero whenever a setter or clear() has run, and inflate treats zero
	 * as nothing to decompress.
	 */
	private long compressedSizeDWord;
	/**
	 * The compressor and decompressor belong to this packet and are reused. deflate and inflate
	 * reset them after each successful use so the next call starts a fresh stream.
	 */
	private java.util.zip.Deflater compresser;
	private java.util.zip.Inflater decompresser;

	// init LOG
	private static Logger logger = Logger.getLogger(ForthPacket.class
			.getName());
		
	/**
	 * Starts with an undefined type, empty buffers, the host byte order and no compression.
	 */
	public ForthPacket() {
		super();
		bufData = new ByteArrayOutputStream();
		zipData = new ByteArrayOutputStream();
		compressedSizeDWord = 0;
		deflated = false;
		compresser = new java.util.zip.Deflater();
		compresser.setLevel(java.util.zip.Deflater.DEFAULT_COMPRESSION);
		decompresser = new java.util.zip.Inflater();
	}

	/**
	 * Empties both buffers and zeroes both sizes and the type. Every setter calls it first, so a
	 * setter that fails afterwards leaves an empty, untyped packet rather than the old payload.
	 */
	public void clear() {
		this.getHeader().typeWord = ForthPacket.PKT_UNDEF_TYPE;
		typeWord = ForthPacket.PKT_UNDEF_TYPE;
		compressedSizeDWord = 0;
		sizeDWord = 0;
		deflated = false;
		bufData.reset();
		zipData.reset();
	}

	public boolean isBigEndian() {
		return bigEndian;
	}

	/**
	 * Changing the order does not rewrite bytes a setter has already serialized. It affects only
	 * later setters, later getters and the header.
	 */
	public void setBigEndian(boolean bigEndian) {
		this.bigEndian = bigEndian;
	}

	public boolean isDeflated() {
		return deflated;
	}

	/**
	 * Only flips the flag, with no compression or decompression. The flag decides which buffer
	 * setData fills and getData returns.
	 */
	public void setDeflated(boolean deflated) {
		this.deflated = deflated;
	}


	public int getType() {
		return typeWord;
	}

	public void setType(int type) {
		this.typeWord = type;
	}

	/**
	 * Byte count of the live buffer. For a 1000-byte payload compressed to 300 bytes, it returns
	 * 300 after deflate and 1000 after inflate.
	 */
	public long getSize() {
		return ((deflated) ? compressedSizeDWord : sizeDWord);
	}

	/**
	 * Returns the live buffer itself, not a copy. Writing to it changes the payload without
	 * updating either size field.
	 */
	public ByteArrayOutputStream getDataStream() {
		return ((deflated) ? zipData : bufData);
	}

	public byte[] getData() {
		return getDataStream().toByteArray();
	}
	/**
	 * Builds an independent packet with the same header fields and a separate copy of the live
	 * payload bytes. Only the live buffer is copied, so copying a deflated packet gives compressed
	 * bytes in zipData and an empty bufData.
	 */
	public ForthPacket copy(){
		ForthPacket pktRet = new ForthPacket();
		byte[] data = null;
		
		if( this.deflated == true )
			data = this.zipData.toByteArray();
		else
			data = this.bufData.toByteArray();
		
		byte[] dataClon = new byte[data.length];

		System.arraycopy(data,0,dataClon,0,data.length);	
		
		pktRet.setBigEndian( this.bigEndian);
		// The flag must be set before setData, because setData writes to zipData or bufData
		// according to deflated. Swapping these two calls would put compressed bytes into the
		// uncompressed buffer.
		pktRet.setDeflated( this.deflated);
		pktRet.setData( dataClon);
		// Sizes are copied after setData, because setData touches only the buffers.
		pktRet.setSizeDWord(this.sizeDWord);
		pktRet.setCompressedSizeDWord( this.compressedSizeDWord);
		pktRet.setType( this.typeWord);
		
		
		return pktRet;
	}
	
	/**
	 * Replaces the live payload with the given bytes, going to zipData when deflated is true. It
	 * updates no size, so callers such as copy, or a receiver after setHeader, set the sizes
	 * themselves. A null buffer returns false and leaves the packet unchanged.
	 */
	public boolean setData(byte[] buffer) {
		if (buffer != null) {
			// Both buffers are emptied so stale bytes from the other form cannot reappear after a
			// later flag change.
			bufData.reset();
			zipData.reset();
			try {
				if (deflated)
					zipData.write(buffer);
				else
					bufData.write(buffer);
				return true;
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
		}
		return false;
	}
	
	/**
	 * Loads raw bytes as an uncompressed payload, with sizeDWord equal to their count. clear()
	 * resets the type to PKT_UNDEF_TYPE and nothing here sets it, so the caller must call setType
	 * afterwards. A null stream returns false before anything is cleared.
	 */
	public boolean setGenericData(ByteArrayOutputStream buffer){
		try{
			if( buffer==null )
				return( false);
			clear();
			buffer.writeTo( bufData);
			sizeDWord = buffer.size();
			
			deflated = false;
			compressedSizeDWord=0;
			return( true);
		}
		catch (IOException ioe) {
			ioe.printStackTrace();
			return false;
		}
	}
	/**
	 * Byte-array form of the method above. An IOException here returns false without logging.
	 */
	public boolean setGenericData(byte[] buffer){
		try{
			if( buffer==null )
				return( false);
			clear();
			bufData.write(buffer);
			sizeDWord = buffer.length;
			deflated = false;
			compressedSizeDWord=0;
			return( true);
		}
		catch (IOException ioe) {
			return false;
		}
	}
	
	/**
	 * Appends bytes to the uncompressed payload and adds their count to sizeDWord; 100 existing
	 * bytes plus 20 gives 120. An empty stream returns true with no change, and a null one returns
	 * false.
	 */
	public boolean addGenericData(ByteArrayOutputStream buffer){
		if( buffer==null )
			return( false);
		if( buffer.size()==0 )
			return( true );

		try{
			buffer.writeTo( bufData);
		}
		catch (IOException ioe) {
			logger.log(Level.WARNING, Messages.getString("ForthPacket.LogMsgErrorWritingPacketBuffer"),ioe);
			return false;
		}
		sizeDWord += buffer.size();
		
		// Appending invalidates any compressed form, so the packet falls back to its uncompressed
		// state. deflate must run again before the packet is sent compressed.
		if( deflated ){
			deflated = false;
			compressedSizeDWord=0;
		}
		return( true);
	}

	/**
	 * Same empty and null handling as the stream version.
	 */
	public boolean addGenericData(byte[] buffer){
		if( buffer==null )
			return( false);
		if( buffer.length==0 )
			return( true);

		try{
			bufData.write(buffer);
			sizeDWord += buffer.length;
			
			if( deflated ){
				deflated = false;
				compressedSizeDWord=0;
			}
			return( true);
		}
		catch (IOException ioe) {
			return false;
		}
	}
	
	
	
	/**
	 * Shared setter pattern. A null message returns false without clearing. Otherwise the packet
	 * is cleared, the message serializes itself into bufData in this packet's byte order, and the
	 * returned byte count becomes sizeDWord. The type is then recorded and the payload marked
	 * uncompressed.
	 */
	public boolean  setSessionRestore(ForthRestoreSession restore){
		if (restore == null) 
			return false;

		clear();
		try {
			sizeDWord = restore.toByteArrayStream(bufData, bigEndian);
		} catch( IOException ioe){
			logger.log(Level.WARNING, Messages.getString("ForthPacket.LogMsgErrorWritingPacketBuffer"),ioe);
			return false;
		}
		// The type is assigned only after serialization succeeds, so an IOException leaves the
		// packet typed as undefined.
		typeWord = PKT_RELAY_RESTORE;
		compressedSizeDWord=0;
		deflated = false;
		return true;
	}
	
	/**
	 * Shared getter pattern. The type check runs first, so a packet of the wrong type throws
	 * without being decompressed. inflate then restores the plain payload and its real size, and
	 * only then is the minimum length compared. This getter accepts any payload of at least 1
	 * byte.
	 */
	public ForthRestoreSession  getRestoreSession() throws ForthIllegalPacketException {
		if( ( typeWord != PKT_RELAY_RESTORE )	||
				!inflate() ||
				(sizeDWord < 1 )     ){
			throw  new ForthIllegalPacketException ();
		}
		return new ForthRestoreSession( bufData.toByteArray(), bigEndian);
	}
	
	public boolean  setStartSession(ForthStartSession session){
		if (session == null) 
			return false;

		clear();
		try {
			sizeDWord = session.toByteArrayStream(bufData, bigEndian);
		} 
		catch( IOException ioe){
			logger.log(Level.WARNING, Messages.getString("ForthPacket.LogMsgErrorWritingPacketBuffer"),ioe);
			return false;
		}
		typeWord = PKT_SESSION_START;
		compressedSizeDWord=0;
		deflated = false;
		return true;
	}
	
	/**
	 * Requires at least 394 uncompressed bytes before the buffer reaches ForthStartSession.
	 */
	public ForthStartSession  getStartSession() throws ForthIllegalPacketException {
		if( ( typeWord != PKT_SESSION_START )	||
				!inflate() ||
				(sizeDWord < 394 )     ){
			throw  new ForthIllegalPacketException ();
		}
		return new ForthStartSession( bufData.toByteArray(), bigEndian);
	}

	/**
	 * Reports a serialization failure with printStackTrace rather than the logger. The result is
	 * still false and a cleared packet.
	 */
	public boolean setAcceptSession(ForthAcceptSession accept){
		if (accept == null) 
			return false;
		this.clear();
		try {
			sizeDWord = accept.toByteArrayStream(bufData, this.bigEndian);
		} catch (IOException ioe) {
			ioe.printStackTrace();
			return false;
		}
		typeWord = PKT_SESSION_ACCEPTED;
		this.compressedSizeDWord = 0;
		this.deflated = false;
		return true;
	}

	/**
	 * Requires 139 bytes. A ForthBadParametersException from the parsing constructor is wrapped,
	 * so callers handle only ForthIllegalPacketException.
	 */
	public ForthAcceptSession getAcceptSession() throws ForthIllegalPacketException {
		if (	(typeWord != PKT_SESSION_ACCEPTED) 
				|| (!inflate())
				|| (sizeDWord < 139))
		{
			throw new ForthIllegalPacketException ();
		}

		try {
			return new ForthAcceptSession(bufData.toByteArray(), bigEndian);
		} catch (ForthBadParametersException fbpe) {
			throw new ForthIllegalPacketException (fbpe);
		}
	}

	
	
	/**
	 * Requires 129 uncompressed bytes. This constructor throws no ForthBadParametersException, so
	 * nothing is wrapped.
	 */
	public ForthRelaySessionActivate getRelaySessionActivate() throws ForthIllegalPacketException {
		if (	(typeWord != PKT_RELAY_SESSION_ACTIVATE) 
				|| (!inflate())
				|| (sizeDWord < 129))
		{
			throw new ForthIllegalPacketException ();
		}

		return new ForthRelaySessionActivate(bufData.toByteArray(), bigEndian);
	}

	public boolean setRelaySessionActivate(ForthRelaySessionActivate activate){
		if (activate == null) 
			return false;
		
		this.clear();
		try {
			sizeDWord = activate.toByteArrayStream(bufData, this.bigEndian);
		} catch (IOException ioe) {
			ioe.printStackTrace();
			return false;
		}
		typeWord = PKT_RELAY_SESSION_ACTIVATE;
		this.compressedSizeDWord = 0;
		this.deflated = false;
		return true;
	}

	/**
	 * Requires 33 uncompressed bytes.
	 */
	public ForthRelaySessionActivateResp getRelaySessionActivateResp() throws ForthIllegalPacketException {
		if (	(typeWord != PKT_RELAY_SESSION_ACTIVATE_RESP) 
				|| (!inflate())
				|| (sizeDWord < 33))
		{
			throw new ForthIllegalPacketException ();
		}
		return new ForthRelaySessionActivateResp(bufData.toByteArray(), bigEndian);
	}

	public boolean setRelaySessionActivateResp(ForthRelaySessionActivateResp activate){
		if (activate == null) 
			return false;
		
		this.clear();
		try {
			sizeDWord = activate.toByteArrayStream(bufData, this.bigEndian);
		} catch (IOException ioe) {
			ioe.printStackTrace();
			return false;
		}
		typeWord = PKT_RELAY_SESSION_ACTIVATE_RESP;
		this.compressedSizeDWord = 0;
		this.deflated = false;
		return true;
	}
	
	/**
	 * Requires 98 uncompressed bytes.
	 */
	public ForthRelayConnect getRelayConnect() throws ForthIllegalPacketException {
		if (	(typeWord != PKT_RELAY_CONNECT	) 
				|| (!inflate())
				|| (sizeDWord < 98))
		{
			throw new ForthIllegalPacketException ();
		}
		return new ForthRelayConnect(bufData.toByteArray(), bigEndian);
	}

	public boolean setRelayConnect(ForthRelayConnect connect){
		if (connect == null) 
			return false;
		
		this.clear();
		try {
			sizeDWord = connect.toByteArrayStream(bufData, this.bigEndian);
		} catch (IOException ioe) {
			ioe.printStackTrace();
			return false;
		}
		typeWord = PKT_RELAY_CONNECT;
		this.compressedSizeDWord = 0;
		this.deflated = false;
		return true;
	}

	/**
	 * Requires 67 uncompressed bytes.
	 */
	public ForthRelayResponse getRelayResponse() throws ForthIllegalPacketException {
		if (	(typeWord != PKT_RELAY_RESPONSE) 
				|| (!inflate())
				|| (sizeDWord < 67))
		{
			throw new ForthIllegalPacketException ();
		}
		return new ForthRelayResponse(bufData.toByteArray(), bigEndian);
	}

	public boolean setRelayResponse(ForthRelayResponse response){
		if (response == null) 
			return false;
		
		this.clear();
		try {
			sizeDWord = response.toByteArrayStream(bufData, this.bigEndian);
		} catch (IOException ioe) {
			ioe.printStackTrace();
			return false;
		}
		typeWord = PKT_RELAY_RESPONSE;
		this.compressedSizeDWord = 0;
		this.deflated = false;
		return true;
	}


	/**
	 * This getter puts the expected type and minimum size, and the received type and size, into
	 * the exception text. The size shown is sizeDWord at the moment of failure; inflate has
	 * already updated it if the type matched and decompression succeeded.
	 */
	public ForthRelayCodeRequest getRelayCodeRequest() throws ForthIllegalPacketException {
		if (	(typeWord != PKT_RELAY_CODE_REQUEST) 
				|| (!inflate())
				|| (sizeDWord < 1))
		{
			throw new ForthIllegalPacketException(
					"Expecting pkt of type [" + String.valueOf(PKT_RELAY_CODE_REQUEST) + "]"
					+ " and size [1"
					+ "] and received a packet of type [" + String.valueOf(typeWord) + "] and size [" 
					+ String.valueOf(sizeDWord) + "]");
		}

		return new ForthRelayCodeRequest(bufData.toByteArray(), bigEndian);
	}

	public boolean setRelayCodeRequest(ForthRelayCodeRequest request){
		if (request == null) 
			return false;
		
		this.clear();
		try {
			sizeDWord = request.toByteArrayStream(bufData, this.bigEndian);
		} catch (IOException ioe) {
			ioe.printStackTrace();
			return false;
		}
		typeWord = PKT_RELAY_CODE_REQUEST;
		this.compressedSizeDWord = 0;
		this.deflated = false;
		return true;
	}

	/**
	 * Requires 20 uncompressed bytes.
	 */
	public ForthRelayCodeResponse getRelayCodeResponse() throws ForthIllegalPacketException {
		if (	(typeWord != PKT_RELAY_CODE_RESPONSE) 
				|| (!inflate())
				|| (sizeDWord < 20))
		{
			throw new ForthIllegalPacketException ();
		}
		return new ForthRelayCodeResponse(bufData.toByteArray(), bigEndian);
	}

	public boolean setRelayCodeResponse(ForthRelayCodeResponse response){
		if (response == null) 
			return false;
		
		this.clear();
		try {
			sizeDWord = response.toByteArrayStream(bufData, this.bigEndian);
		} catch (IOException ioe) {
			ioe.printStackTrace();
			return false;
		}
		typeWord = PKT_RELAY_CODE_RESPONSE;
		this.compressedSizeDWord = 0;
		this.deflated = false;
		return true;
	}

	/**
	 * Requires 258 uncompressed bytes, the same length setRelayNotify records.
	 */
	public ForthRelayNotifyReady getRelayNotify() throws ForthIllegalPacketException {
		if (	(typeWord != PKT_RELAY_NOTIFY) 
				|| (!inflate())
				|| (sizeDWord < 258))
		{
			throw new ForthIllegalPacketException ();
		}
		return new ForthRelayNotifyReady(bufData.toByteArray(), bigEndian);
	}

	public boolean setRelayNotify(ForthRelayNotifyReady ready){
		if (ready == null) 
			return false;
		
		this.clear();
		try {
			sizeDWord = ready.toByteArrayStream(bufData, this.bigEndian);
		} catch (IOException ioe) {
			ioe.printStackTrace();
			return false;
		}
		typeWord = PKT_RELAY_NOTIFY;
		// The size is forced to 258 whatever count the serializer returned, so getSize and the
		// header report 258 for every notify packet built here.
		this.sizeDWord = 258;
		this.compressedSizeDWord = 0;
		this.deflated = false;
		return true;
	}

	public ForthRelayInfoRequest getRelayInfoRequest() throws ForthIllegalPacketException {
		if (	(typeWord != PKT_RELAY_INFO_REQUEST) 
				|| (!inflate())
				|| (sizeDWord < 1))
		{
			throw new ForthIllegalPacketException ();
		}
		return new ForthRelayInfoRequest(bufData.toByteArray(), bigEndian);
	}

	public boolean setRelayInfoRequest(ForthRelayInfoRequest request){
		if (request == null) 
			return false;
		
		this.clear();
		try {
			sizeDWord = request.toByteArrayStream(bufData, this.bigEndian);
		} catch (IOException ioe) {
			ioe.printStackTrace();
			return false;
		}
		typeWord = PKT_RELAY_INFO_REQUEST;
		this.compressedSizeDWord = 0;
		this.deflated = false;
		return true;
	}

	public ForthRelayInfoResponse getRelayInfoResponse() throws ForthIllegalPacketException {
		if (	(typeWord != PKT_RELAY_INFO_RESPONSE) 
				|| (!inflate())
				|| (sizeDWord < 1))
		{
			throw new ForthIllegalPacketException ();
		}
		return new ForthRelayInfoResponse(bufData.toByteArray(), bigEndian);
	}

	public boolean setRelayInfoResponse(ForthRelayInfoResponse response){
		if (response == null) 
			return false;
		
		this.clear();
		try {
			sizeDWord = response.toByteArrayStream(bufData, this.bigEndian);
		} catch (IOException ioe) {
			ioe.printStackTrace();
			return false;
		}
		typeWord = PKT_RELAY_INFO_RESPONSE;
		this.compressedSizeDWord = 0;
		this.deflated = false;
		return true;
	}
	
	/**
	 * Requires 72 uncompressed bytes.
	 */
	public ForthRelaySatInfo getRelaySatInfo() throws ForthIllegalPacketException {
		if (	(typeWord != PKT_RELAY_SAT_INFO) 
				|| (!inflate())
				|| (sizeDWord < 72))
		{
			throw new ForthIllegalPacketException ();
		}
		return new ForthRelaySatInfo(bufData.toByteArray(), bigEndian);
	}

	public boolean setRelaySatInfo(ForthRelaySatInfo info){
		if (info == null) 
			return false;
		
		this.clear();
		try {
			sizeDWord = info.toByteArrayStream(bufData, this.bigEndian);
		} catch (IOException ioe) {
			ioe.printStackTrace();
			return false;
		}
		typeWord = PKT_RELAY_SAT_INFO;
		this.compressedSizeDWord = 0;
		this.deflated = false;
		return true;
	}

	/**
	 * Requires 32 uncompressed bytes.
	 */
	public ForthRelayClaimSession getRelayClaimSession() throws ForthIllegalPacketException {
		if (	(typeWord != PKT_RELAY_CLAIM_SESSION ) 
				|| (!inflate())
				|| (sizeDWord < 32))
		{
			throw new ForthIllegalPacketException ();
		}
		return new ForthRelayClaimSession(bufData.toByteArray(), bigEndian);
	}

	public boolean setRelayClaimSession(ForthRelayClaimSession session){
		if (session == null) 
			return false;
		
		this.clear();
		try {
			sizeDWord = session.toByteArrayStream(bufData, this.bigEndian);
		} catch (IOException ioe) {
			ioe.printStackTrace();
			return false;
		}
		typeWord = PKT_RELAY_CLAIM_SESSION;
		this.compressedSizeDWord = 0;
		this.deflated = false;
		return true;
	}

	/**
	 * Requires 194 uncompressed bytes.
	 */
	public ForthRelaySessionTransfer getRelaySessionTransfer() throws ForthIllegalPacketException {
		if (	(typeWord != PKT_RELAY_SESSION_TRANSFER ) 
				|| (!inflate())
				|| (sizeDWord < 194))
		{
			throw new ForthIllegalPacketException ();
		}
		return new ForthRelaySessionTransfer(bufData.toByteArray(), bigEndian);
	}

	public boolean setRelaySessionTransfer(ForthRelaySessionTransfer transfer){
		if (transfer == null) 
			return false;
		
		this.clear();
		try {
			sizeDWord = transfer.toByteArrayStream(bufData, this.bigEndian);
		} catch (IOException ioe) {
			ioe.printStackTrace();
			return false;
		}
		typeWord = PKT_RELAY_SESSION_TRANSFER;
		this.compressedSizeDWord = 0;
		this.deflated = false;
		return true;
	}

	/**
	 * Requires 112 uncompressed bytes.
	 */
	public ForthRelaySessionReturn getRelaySessionReturn() throws ForthIllegalPacketException {
		if (	(typeWord != PKT_RELAY_SESSION_RETURN) 
				|| (!inflate())
				|| (sizeDWord < 112))
		{
			throw new ForthIllegalPacketException ();
		}
		return new ForthRelaySessionReturn(bufData.toByteArray(), bigEndian);
	}

	public boolean setRelaySessionReturn(ForthRelaySessionReturn sessionReturn){
		if (sessionReturn == null) 
			return false;
		
		this.clear();
		try {
			sizeDWord = sessionReturn.toByteArrayStream(bufData, this.bigEndian);
		} catch (IOException ioe) {
			ioe.printStackTrace();
			return false;
		}
		typeWord = PKT_RELAY_SESSION_RETURN;
		this.compressedSizeDWord = 0;
		this.deflated = false;
		return true;
	}
	
	
	/**
	 * The payload is the single mode byte written by setChangeSession, so any non-empty payload
	 * passes. The constructor takes no byte order flag.
	 */
	public ForthSessionChangeData getChangeSession() throws ForthIllegalPacketException {
		if (	(typeWord != PKT_SESSION_MODE	) 
				|| (!inflate())
				|| (sizeDWord < 1))
		{
			throw new ForthIllegalPacketException ();
		}
		try {
			return new ForthSessionChangeData(bufData.toByteArray());
		} catch (ForthBadParametersException fbpe) {
			throw new ForthIllegalPacketException (fbpe);
		}
	}

	/**
	 * Requires 75 uncompressed bytes.
	 */
	public ForthRelayDirectConnection getRelayDirectConnection() throws ForthIllegalPacketException {
		if (	(typeWord != PKT_RELAY_DIRECT_CONNECT) 
				|| (!inflate())
				|| (sizeDWord < 75))
		{
			throw new ForthIllegalPacketException ();
		}
		return new ForthRelayDirectConnection(bufData.toByteArray(), bigEndian);
	}

	public boolean setRelayDirectConnection(ForthRelayDirectConnection connection){
		if (connection == null) 
			return false;
		
		this.clear();
		try {
			sizeDWord = connection.toByteArrayStream(bufData, this.bigEndian);
		} catch (IOException ioe) {
			ioe.printStackTrace();
			return false;
		}
		typeWord = PKT_RELAY_DIRECT_CONNECT;
		this.compressedSizeDWord = 0;
		this.deflated = false;
		return true;
	}


	/**
	 * Writes one byte as the whole payload. ByteArrayOutputStream.write(int) keeps only the low 8
	 * bits and cannot fail here, so the method always returns true.
	 */
	public boolean setChangeSession(byte auth_mode) {
		clear();
		bufData.write(auth_mode);
		typeWord = PKT_SESSION_MODE;
		sizeDWord = 1;
		compressedSizeDWord = 0;
		deflated = false;
		return true;
	}

	// ---------------------- MESSAGES ----------------------------------

	public boolean setChatMessage(String msg) {
		// The payload is a two-byte length word in the packet's byte order, followed by the
		// message bytes. A null message returns false and keeps the old payload.
		if (msg != null) {
			// Encodes with the platform default charset, so the length word counts bytes, not
			// characters.
			byte[] msgBytes = msg.getBytes();
			int word_len = msgBytes.length;
			clear();
			byte msg_dim[];
			if (bigEndian)
				msg_dim = IBMDefs.word_To_Big_Endian((int) word_len);
			else
				msg_dim = IBMDefs.word_To_Little_Endian((int) word_len);

			bufData.write(msg_dim, 0, 2);

			bufData.write(msgBytes, 0, msgBytes.length);

			typeWord = PKT_CHAT_MSG;
			// The size includes the length word: "hello" in a single-byte charset gives 5 text
			// bytes and sizeDWord 7.
			sizeDWord = msgBytes.length + 2;
			compressedSizeDWord = 0;
			deflated = false;
			return true;
		}
		return false;
	}

	/**
	 * Needs at least the two-byte length word, and decodes the text with the platform default
	 * charset.
	 */
	public String getChatMessage() throws ForthIllegalPacketException {
		if ((typeWord != PKT_CHAT_MSG) || (!inflate()) || (sizeDWord < 2)) {
			throw new ForthIllegalPacketException ();
		}
		byte buffer[] = bufData.toByteArray();
		byte word_len[] = new byte[2];
		word_len[0] = buffer[0];
		word_len[1] = buffer[1];
		int msg_len;
		if (bigEndian) {
			msg_len = IBMDefs.word_From_Big_Endian(word_len);
		} else {
			msg_len = IBMDefs.word_From_Little_Endian(word_len);
		}
		// Clamps the declared length to the bytes actually present. A word of 10 in a 7-byte
		// payload leaves 5 readable bytes, so a short packet gives a shorter string instead of an
		// index error.
		if ((buffer.length - 2) < msg_len) msg_len = (buffer.length - 2);
		return new String(buffer, 2, msg_len);
	}


	/**
	 * Any IOException is logged through the class logger before returning false.
	 */
	public boolean setFileStart(ForthFileStart startFile) {
		if (startFile == null) 
			return false;

		clear();
		try {
			sizeDWord = startFile.toByteArrayStream(bufData, bigEndian);
		} catch( IOException ioe){
			logger.log(Level.WARNING, Messages.getString("ForthPacket.LogMsgErrorWritingPacketBuffer"),ioe);
			return false;
		}
		typeWord = PKT_FILE_START;
		compressedSizeDWord=0;
		deflated = false;
		return true;
	}
	
	/**
	 * Requires 8 uncompressed bytes and wraps a parsing failure.
	 */
	public ForthFileStart  getFileStart() throws ForthIllegalPacketException {
		if( ( typeWord != PKT_FILE_START	|| !inflate() ||(sizeDWord < 8 )     )){
			throw  new ForthIllegalPacketException ();
		}
		try {
			return new ForthFileStart( bufData.toByteArray(), bigEndian);
		} catch (ForthBadParametersException fbpe) {
			throw new ForthIllegalPacketException (fbpe);
		}
	}

	public boolean  setFileEnd( ForthFileEnd end){
		if (end == null) return false;
		clear();
		try {
			sizeDWord = end.toByteArrayStream(bufData, bigEndian);
		} catch( IOException ioe){
			logger.log(Level.WARNING, Messages.getString("ForthPacket.LogMsgErrorWritingPacketBuffer"),ioe);

			return false;
		}
		typeWord = PKT_FILE_END;
		compressedSizeDWord=0;
		deflated = false;
		return true;
	}
	
	/**
	 * Requires 4 uncompressed bytes.
	 */
	public ForthFileEnd  getFileEnd() throws ForthIllegalPacketException {
		if (	typeWord != PKT_FILE_END	||	!inflate() || sizeDWord < 4) 
		{
			throw  new ForthIllegalPacketException ();
		}
		try {
			return  new ForthFileEnd ( bufData.toByteArray(), bigEndian);
		} catch (ForthBadParametersException fbpe) {
			throw new ForthIllegalPacketException (fbpe);
		}
	}
	
	/**
	 * A failure prints the stack trace instead of logging, and the packet stays cleared.
	 */
	public boolean setFileChunk(ForthFileChunk fileChunk) {
		if (fileChunk == null) 
			return false;

		clear();
		try {
			sizeDWord = fileChunk.toByteArrayStream(bufData,bigEndian);
		} 
		catch( IOException ioe){
			ioe.printStackTrace();
			return false;
		}
		typeWord = PKT_FILE_CHUNK;
		compressedSizeDWord=0;
		deflated = false;
		return true;
	}
	
	/**
	 * Requires 12 uncompressed bytes.
	 */
	public ForthFileChunk  getFileChunk() throws ForthIllegalPacketException {
		if( ( typeWord != PKT_FILE_CHUNK	|| !inflate() ||(sizeDWord < 12 )     )){
			throw  new ForthIllegalPacketException ();
		}
		try {
			return new ForthFileChunk( bufData.toByteArray(), bigEndian);
		} catch (ForthBadParametersException fbpe) {
			throw new ForthIllegalPacketException (fbpe);
		}
	}

	/****** Screen and cursor packets ********/

	public boolean setResolution(ForthResolution res) {
		if (res == null) 
			return false;

		clear();
		try {
			sizeDWord = res.toByteArrayStream(bufData, bigEndian);
		} 
		catch( IOException ioe){
			logger.log(Level.WARNING, Messages.getString("ForthPacket.LogMsgErrorWritingPacketBuffer"),ioe);
			return false;
		}
		typeWord = PKT_CHANGE_RES;
		compressedSizeDWord=0;
		deflated = false;
		return true;
	}
	
	/**
	 * Requires 6 uncompressed bytes.
	 */
	public ForthResolution  getResolution() throws ForthIllegalPacketException {
		if( ( typeWord != PKT_CHANGE_RES	|| !inflate() ||(sizeDWord < 6 )     )){
			throw  new ForthIllegalPacketException ();
		}
		try {
			return new ForthResolution( bufData.toByteArray(), bigEndian);
		} catch (ForthBadParametersException fbpe) {
			throw new ForthIllegalPacketException (fbpe);
		}
	}
	
	
	public boolean setScreenUpdate(ForthScreenUpdate scrnUpd) {

		if (scrnUpd == null) 
			return false;

		clear();
		try {
			sizeDWord = scrnUpd.toByteArrayStream(bufData, bigEndian);
		} 
		catch( IOException ioe){
			logger.log(Level.WARNING, Messages.getString("ForthPacket.LogMsgErrorWritingPacketBuffer"),ioe);
			return false;
		}
		typeWord = PKT_SCREEN;
		compressedSizeDWord=0;
		deflated = false;
		return true;
	}
	
	public ForthScreenUpdate  getScreenUpdate() throws ForthIllegalPacketException {
		// The packet is always inflated, even when its type does not match
		boolean inflated = inflate();

		// The size check uses the length inflate produced, so a screen update needs at least 12
		// uncompressed bytes.
		if( ( typeWord != PKT_SCREEN	|| !inflated ||(sizeDWord < 12 )     )){
			throw  new ForthIllegalPacketException ();
		}
		try {
			return new ForthScreenUpdate( bufData.toByteArray(), bigEndian);
		} catch (ForthBadParametersException fbpe) {
			throw new ForthIllegalPacketException (fbpe);
		}
	}
	
	/**
	 * Builds a system information packet.
	 * @param sysInfoText the system information text
	 * @param unicode true to encode the text as UTF-16BE followed by a null character
	 * @return false if the text is null or could not be written.
	 */
	public boolean setSysInfo(String sysInfoText, boolean unicode) {
		if (sysInfoText == null)
			return false;

		// In unicode mode the length word counts UTF-16 characters including the terminator;
		// otherwise it counts default-charset bytes. "abc" gives a word of 4 with unicode and 3
		// without.
		int word_len = unicode ? sysInfoText.length() : sysInfoText.getBytes().length;

		if (unicode) {
			word_len++;
		}

		clear();
		byte msg_dim[];

		// The word is written before the text is encoded, so the encoding fallback below cannot
		// change a length already written.
		if (bigEndian)
			msg_dim = IBMDefs.word_To_Big_Endian((int) word_len);
		else
			msg_dim = IBMDefs.word_To_Little_Endian((int) word_len);

		//Aggregates word_len field
		bufData.write(msg_dim, 0, 2);

		byte[] textArray = null;
		if (unicode) {
			try {
				textArray = sysInfoText.getBytes(UNICODE_CHARSET);
			} catch (UnsupportedEncodingException ex) {
				// Every Java platform must support UTF-16BE, so this fallback to the default
				// charset is not expected to run.
				logger.log(Level.WARNING, Messages.getString("ForthPacket.LogMsgErrorPacketDataEncodingSysInfo") + ex);
				textArray = sysInfoText.getBytes();
			}
			typeWord = PKT_SYSINFO_UNICODE;

			// Two bytes per character, two for the length word and two for the terminator. "abc"
			// gives 6 + 2 + 2 = 10, matching the bytes written.
			sizeDWord = sysInfoText.length() * 2 + 2 + 2;

		} else {
			textArray = sysInfoText.getBytes();
			typeWord = PKT_SYSINFO;
			// The size is the encoded byte count plus the two-byte word.
			sizeDWord = textArray.length + 2;
		}

		try {
			bufData.write(textArray);//Aggregates system info data
			if (unicode) {//Writes the null character.
				// These two zero bytes form the UTF-16 null character counted in word_len.
				bufData.write(0);
				bufData.write(0);
			}
		} catch (IOException ioe) {
			logger.log(Level.WARNING, Messages.getString("ForthPacket.LogMsgErrorWritingPacketBuffer"), ioe);
			return false;
		}


		compressedSizeDWord = 0;
		deflated = false;
		return true;
	}

	/**
	 * The unicode argument, not typeWord, decides the decoding, and either sysinfo code passes the
	 * check. A caller reading a PKT_SYSINFO_UNICODE packet must pass true.
	 */
	public String getSysInfo (boolean unicode) throws ForthIllegalPacketException {
		if ((typeWord != PKT_SYSINFO && typeWord!= PKT_SYSINFO_UNICODE ) || (!inflate()) || (sizeDWord < 2)) {
			throw new ForthIllegalPacketException ();
		}

		byte buffer[] = bufData.toByteArray();
		byte word_len[] = new byte[2];
		word_len[0] = buffer[0];
		word_len[1] = buffer[1];
		int msg_len;
		if (bigEndian) {
			msg_len = IBMDefs.word_From_Big_Endian(word_len);
		} else {
			msg_len = IBMDefs.word_From_Little_Endian(word_len);
		}

		if (unicode){
			int charLen = 2;
			// The word counts characters, so it is clamped to the bytes after the prefix divided
			// by two. An odd leftover byte is ignored.
			if ((buffer.length - 2) / charLen < msg_len) {
				msg_len = (buffer.length - 2) / charLen;
			}
			String result = "";
			try {
				// trim() removes the trailing null as well as surrounding spaces. For the "abc"
				// packet (word 4, buffer 10), (10 - 2) / 2 = 4 characters decode to "abc" plus a
				// null, and trim returns "abc".
				result =  (new String(buffer, 2,msg_len * charLen, UNICODE_CHARSET)).trim();
			} catch (UnsupportedEncodingException ex) {
				// The fallback decodes the same byte span with the default charset.
				msg_len = msg_len * charLen;
				result = new String(buffer, 2, msg_len);
			}
			return result;
		}
		else{
			// Non-unicode text is clamped to the bytes present, as in getChatMessage.
			if ((buffer.length - 2) < msg_len) {
				msg_len = (buffer.length - 2);
			}
			String result = new String(buffer, 2, msg_len);
			return result;
		}
	}

	
	/**
	 * Builds the payload from the local system clipboard, in the same layout as setSysInfo. It
	 * returns false when the clipboard is empty, holds no text, or cannot be read; all these exits
	 * happen before clear(), so the previous payload is kept.
	 */
	public boolean setClipBoard(boolean unicode) {
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		Clipboard clipboard = toolkit.getSystemClipboard();
		// The packet itself is passed as the requestor object.
		Transferable clipData = clipboard.getContents(this);

		if (clipData == null)
			return false;

		String data = null;
		if (clipData.isDataFlavorSupported(DataFlavor.stringFlavor)) {
			try {
				data = (String) clipData.getTransferData(DataFlavor.stringFlavor);
			} catch (UnsupportedFlavorException ex) {
				logger.log(Level.WARNING, Messages.getString("ForthPacket.LogMsgErrorClipboardContents"), ex);
				return false;
			} catch (IOException ex) {
				logger.log(Level.WARNING, Messages.getString("ForthPacket.LogMsgErrorClipboardContents"), ex);
				return false;

			}
		} else {
			return false;
		}

		// Same length-word rule as setSysInfo: characters plus one terminator in unicode mode,
		// default-charset bytes otherwise.
		int word_len = unicode ? data.length() : data.getBytes().length;
		if (unicode) {
			word_len++;
		}

		clear();
		byte msg_dim[];

		try {
			if (bigEndian)
				msg_dim = IBMDefs.word_To_Big_Endian((int) word_len);
			else
				msg_dim = IBMDefs.word_To_Little_Endian((int) word_len);

			bufData.write(msg_dim);

			byte[] textArray = null;
			if (unicode) {
				try {
					textArray = data.getBytes(UNICODE_CHARSET);
				} catch (UnsupportedEncodingException ex) {
					logger.log(Level.WARNING, Messages.getString("ForthPacket.LogMsgErrorPacketDataEncodingClipbopard")
							+ ex);
					textArray = data.getBytes();
				}
			} else {
				textArray = data.getBytes();
			}

			bufData.write(textArray);//Aggregates clipboard data
			if (unicode) {//Writes the null character.
				bufData.write(0);
				bufData.write(0);
			}
		} catch (IOException ex) {
			logger.log(Level.WARNING, Messages.getString("ForthPacket.LogMsgErrorClipboardContents"), ex);
			return false;
		}

		if (unicode) {
			typeWord = PKT_CLIPBOARD_UNICODE;
			// Same formula as the unicode sysinfo size: 5 characters give 5 * 2 + 2 + 2 = 14.
			sizeDWord = data.length() * 2 + 2 + 2;

		} else {
			typeWord = PKT_CLIPBOARD;
			// Re-encodes the text to count its bytes, which gives the same count that was written
			// above.
			sizeDWord = data.getBytes().length + 2;
		}

		compressedSizeDWord = 0;
		deflated = false;
		return true;
	}

	/**
	 * Decodes the clipboard payload and places the text on the local system clipboard instead of
	 * returning it, then reports the pull to the event recorder. As in getSysInfo, the unicode
	 * argument chooses the decoding.
	 */
	public void getClipBoard(boolean unicode) throws ForthIllegalPacketException {
		if ((typeWord != PKT_CLIPBOARD && typeWord!= PKT_CLIPBOARD_UNICODE ) || (!inflate()) || (sizeDWord < 2)) {
			throw new ForthIllegalPacketException ();
		}

		byte buffer[] = bufData.toByteArray();
		byte word_len[] = new byte[2];
		word_len[0] = buffer[0];
		word_len[1] = buffer[1];
		int msg_len;
		String result = "";

		if (bigEndian) {
			msg_len = IBMDefs.word_From_Big_Endian(word_len);
		} else {
			msg_len = IBMDefs.word_From_Little_Endian(word_len);
		}

		// A unit is one byte for default-charset text and two for UTF-16BE. The clamp divides the
		// available bytes by the unit size, so 9 bytes after the prefix allow at most 4 unicode
		// characters.
		int charLen = 1;
		if (unicode) {
			charLen = 2;
		}
		if ((buffer.length - 2)/charLen < msg_len) {
			msg_len = (buffer.length - 2)/charLen;
		}
		if (unicode) {
			try {
				result = (new String(buffer, 2, msg_len * charLen, UNICODE_CHARSET)).trim();
			} catch (UnsupportedEncodingException ex) {
				result = new String(buffer, 2, msg_len * charLen);
				logger.log(Level.WARNING, Messages.getString("ForthPacket.LogMsgErrorPacketDataDecodingClipboard"));
			}
		} else {
			result = new String(buffer, 2, msg_len);
		}

		Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
		// StringSelection implements both roles, so the same object is passed as the content and
		// as the clipboard owner.
		StringSelection ss = new StringSelection( result );
		clipboard.setContents(ss, ss);
		EventRecorder.getInstance().clipboardPull();
	}

	/*****	Mouse events	********/

	public boolean setMouseEvent(ForthMouseEvent me) {

		// A failure prints the stack trace, and the packet stays cleared.
		if (me == null) 
			return false;
		clear();
		try {
			sizeDWord = me.toByteArrayStream(bufData, bigEndian);
		} catch (IOException ioe) {
			ioe.printStackTrace();
			return false;
		}
		typeWord = PKT_MOUSE;
		compressedSizeDWord = 0;
		deflated = false;
		return true;
	}

	/**
	 * Requires 8 uncompressed bytes and wraps a parsing failure.
	 */
	public ForthMouseEvent getMouseEvent () throws ForthIllegalPacketException {
		if (	( typeWord != PKT_MOUSE	) 
				|| !inflate()
				|| (sizeDWord < 8	)    ) 
		{
			throw  new ForthIllegalPacketException ();
		}
		try {
			return  new ForthMouseEvent( bufData.toByteArray(), bigEndian);
		} catch (ForthBadParametersException fbpe) {
			throw new ForthIllegalPacketException (fbpe);
		}
	}

	/**
	 * The mouse helpers differ only in the first value passed to ForthMouseEvent: 3 here, 8 for
	 * double press, 5 for move (with button 0) and 4 for release.
	 */
	public boolean setMousePress(int x, int y, int btn) {
		ForthMouseEvent me = new ForthMouseEvent(3, x, y, btn);
		return setMouseEvent(me);
	}
	
	public boolean setMouseDoublePress(int x, int y, int btn) {
		ForthMouseEvent me = new ForthMouseEvent(8, x, y, btn);
		return setMouseEvent(me);
	}

	public boolean setMouseMove(int x, int y) {
		ForthMouseEvent me = new ForthMouseEvent(5, x, y, 0);
		return setMouseEvent(me);
	}

	public boolean setMouseRelease(int x, int y, int btn) {
		ForthMouseEvent me = new ForthMouseEvent(4, x, y, btn);
		return setMouseEvent(me);
	}

	// -----------  Keyboard events  ----------------

	public boolean setKeyEvent(ForthKeyEvent ke) {
		// Any IOException is logged through the class logger, and the method returns false.
		if (ke == null) 
			return false;
		clear();
		try {
			sizeDWord = ke.toByteArrayStream(bufData, bigEndian);
		} 
		catch( IOException ioe){
			logger.log(Level.WARNING, Messages.getString("ForthPacket.LogMsgErrorWritingPacketBuffer"),ioe);
			return false;
		}
		typeWord = PKT_KEYBOARD;
		compressedSizeDWord=0;
		deflated = false;
		return true;
	}
	
	/**
	 * Requires 8 uncompressed bytes and wraps a parsing failure.
	 */
	public ForthKeyEvent getKeyEvent () throws ForthIllegalPacketException {
		if (	( typeWord != PKT_KEYBOARD			) 
				|| !inflate()
				|| (sizeDWord < 8 )) 
		{
			throw  new ForthIllegalPacketException ();
		}
		try {
			return  new ForthKeyEvent( bufData.toByteArray(), bigEndian);
		} catch (ForthBadParametersException fbpe) {
			throw new ForthIllegalPacketException (fbpe);
		}
	}

	/**
	 * The key helpers pass 1 for press and 2 for release, with a last argument of 0.
	 */
	public boolean setKeyPress(int scancode, int modifier) {
		ForthKeyEvent ke = new ForthKeyEvent(1, scancode, modifier, 0);
		return setKeyEvent(ke);
	}

	public boolean setKeyRelease(int scancode, int modifier) {
		ForthKeyEvent ke = new ForthKeyEvent(2, scancode, modifier, 0);
		return setKeyEvent(ke);
	}

	// ---------------  Hotkeys events --------------

	public boolean setKeyCtrlAltDel() {
		// The hotkey helpers pass 255, 253 and 254 as the first value, with scancode and modifier
		// zero.
		ForthKeyEvent ke = new ForthKeyEvent(255, 0, 0, 0);
		return setKeyEvent(ke);
	}

	public boolean setKeyAltF4() {
		ForthKeyEvent ke = new ForthKeyEvent(253, 0, 0, 0);
		return setKeyEvent(ke);
	}

	public boolean setKeyAltTab() {
		ForthKeyEvent ke = new ForthKeyEvent(254, 0, 0, 0);
		return setKeyEvent(ke);
	}

	/****** RUNTOOL packet group ***********/

	public boolean setRunTool(byte mode) {
		// Same single-byte layout as setChangeSession, but typed PKT_RUNTOOL.
		clear();
		bufData.write(mode);
		typeWord = PKT_RUNTOOL;
		sizeDWord = 1;
		compressedSizeDWord = 0;
		deflated = false;
		return true;
	}

	/**
	 * Requires 12 uncompressed bytes.
	 */
	public ForthGuidanceData getGuidanceAction () throws ForthIllegalPacketException {
		if (	typeWord != PKT_GUIDANCE_ACTION	|| !inflate() ||sizeDWord < 12 ) 
		{
			throw  new ForthIllegalPacketException ();
		}
		return  new ForthGuidanceData( bufData.toByteArray(), bigEndian);
	}
	
	public boolean setGuidanceAction (ForthGuidanceData runTool) {
		if (runTool == null) 
			return false;
		clear();
		try {
			sizeDWord = runTool.toByteArrayStream( bufData, bigEndian);
		} catch (IOException ioe) {
			ioe.printStackTrace();
			return false;
		}
		typeWord = PKT_GUIDANCE_ACTION;
		compressedSizeDWord = 0;
		deflated = false;
		return true;
	}
	
	/**
	 * Requires only 1 uncompressed byte.
	 */
	public ForthOpenURL getOpenURL () throws ForthIllegalPacketException {
		if (	typeWord != PKT_OPEN_URL	|| !inflate() ||sizeDWord < 1 ) 
		{
			throw  new ForthIllegalPacketException ();
		}
		return  new ForthOpenURL( bufData.toByteArray(), bigEndian);
	}
	
	public boolean setOpenURL (ForthOpenURL runTool) {
		if (runTool == null) 
			return false;
		clear();
		try {
			sizeDWord = runTool.toByteArrayStream( bufData, bigEndian);
		} catch (IOException ioe) {
			ioe.printStackTrace();
			return false;
		}
		typeWord = PKT_OPEN_URL;
		compressedSizeDWord = 0;
		deflated = false;
		return true;
	}
	
	public boolean setPingResponse(ForthPingResponse ping) {
		if (ping == null) 
			return false;
		clear();
		try {
			sizeDWord = ping.toByteArrayStream(bufData, bigEndian);
		} catch (IOException ioe) {
			ioe.printStackTrace();
			return false;
		}
		typeWord = PKT_PING_RESPONSE;
		compressedSizeDWord = 0;
		deflated = false;
		return true;
	}
	
	/**
	 * Requires 4 uncompressed bytes and wraps a parsing failure.
	 */
	public ForthPingResponse getPingResponse() throws ForthIllegalPacketException {
		if (typeWord != PKT_PING_RESPONSE 	|| !inflate() 		||  sizeDWord < 4	) {
			throw  new ForthIllegalPacketException ();
		}

		try {
			return  new ForthPingResponse(bufData.toByteArray(), bigEndian);
		} catch (ForthBadParametersException fbpe) {
			throw new ForthIllegalPacketException (fbpe);
		}
	}
	
	/**
	 * Requires 4 uncompressed bytes.
	 */
	public ForthKeyboardString getKeyboardString() throws ForthIllegalPacketException {
		if (	typeWord != PKT_INJECT_KEYBOARD	|| !inflate()  ||sizeDWord < 4	) {
			throw  new ForthIllegalPacketException ();
		}
		return  new ForthKeyboardString(bufData.toByteArray(), bigEndian);
	}
	
	public boolean setKeyboardString(ForthKeyboardString injectKeyStrPkt) {
		if (injectKeyStrPkt == null) 
			return false;
		clear();
		try {
			sizeDWord = injectKeyStrPkt.toByteArrayStream(bufData, bigEndian);
		} catch (IOException ioe) {
			ioe.printStackTrace();
			return false;
		}
		typeWord = PKT_INJECT_KEYBOARD;
		compressedSizeDWord = 0;
		deflated = false;
		return true;
	}
	
	/**
	 * Requires 4 uncompressed bytes.
	 */
	public ForthInstantMessage getInstantMessage() throws ForthIllegalPacketException {
		if (	typeWord != PKT_INSTANT_MESSAGE	|| !inflate()  ||sizeDWord < 4	) {
			throw  new ForthIllegalPacketException ();
		}
		return  new ForthInstantMessage(bufData.toByteArray(), bigEndian);
	}
	
	public boolean setInstantMessage(ForthInstantMessage instantMessagePkt) {
		if (instantMessagePkt == null) 
			return false;
		clear();
		try {
			sizeDWord = instantMessagePkt.toByteArrayStream(bufData, bigEndian);
		} catch (IOException ioe) {
			ioe.printStackTrace();
			return false;
		}
		typeWord = PKT_INSTANT_MESSAGE;
		compressedSizeDWord = 0;
		deflated = false;
		return true;
	}
	public boolean setPingRequest(ForthPingRequest pingRequestPkt) {
		if (pingRequestPkt == null) 
			return false;
		clear();
		try {
			sizeDWord = pingRequestPkt.toByteArrayStream(bufData, bigEndian);
		} catch (IOException ioe) {
			ioe.printStackTrace();
			return false;
		}
		typeWord = PKT_PING_REQUEST;
		compressedSizeDWord = 0;
		deflated = false;
		return true;
	}
	
	/**
	 * Requires 4 uncompressed bytes and wraps a parsing failure.
	 */
	public ForthPingRequest getPingRequest() throws ForthIllegalPacketException {
		if (typeWord != PKT_PING_REQUEST 	|| !inflate() 		||  sizeDWord < 4	) {
			throw  new ForthIllegalPacketException ();
		}

		try {
			return  new ForthPingRequest(bufData.toByteArray(), bigEndian);
		} catch (ForthBadParametersException fbpe) {
			throw new ForthIllegalPacketException (fbpe);
		}
	}
	
	/**
	 * Requires 577 uncompressed bytes.
	 */
	public ForthPermRequest getPermRequest() throws ForthIllegalPacketException {
		if (	typeWord != PKT_PERM_REQUEST	|| !inflate()  ||sizeDWord < 577	) {
			throw  new ForthIllegalPacketException ();
		}
		return  new ForthPermRequest ( bufData.toByteArray(), bigEndian);
	}
	
	public boolean setPermRequest (ForthPermRequest permReq) {
		if (permReq == null) 
			return false;
		clear();
		try {
			sizeDWord = permReq.toByteArrayStream( bufData, bigEndian);
		} catch (IOException ioe) {
			ioe.printStackTrace();
			return false;
		}
		typeWord = PKT_PERM_REQUEST;
		compressedSizeDWord = 0;
		deflated = false;
		return true;
	}
	
	/**
	 * Requires 2 uncompressed bytes.
	 */
	public ForthPermResponse getPermResponse() throws ForthIllegalPacketException {
		if (	typeWord != PKT_PERM_RESPONSE	|| !inflate()  ||sizeDWord <2	) {
			throw  new ForthIllegalPacketException ();
		}
		return  new ForthPermResponse( bufData.toByteArray(), bigEndian);
	}
	
	public boolean setPermResponse (ForthPermResponse permResp) {
		if (permResp == null) 
			return false;
		clear();
		try {
			sizeDWord = permResp.toByteArrayStream( bufData, bigEndian);
		} catch (IOException ioe) {
			ioe.printStackTrace();
			return false;
		}
		typeWord = PKT_PERM_RESPONSE;
		compressedSizeDWord = 0;
		deflated = false;
		return true;
	}
	
	/**
	 * Compresses bufData into zipData and switches the packet to its compressed state; bufData
	 * keeps the plain bytes. An empty payload (sizeDWord 0) returns true without compressing, so
	 * deflated stays false and the header reports no compression.
	 */
	public boolean deflate() {
		if (zipData == null) {
			return false;
		}
		if (sizeDWord == 0) {
			return true;
		}

		// The output buffer is the input size, plus a tenth of it, plus that division's remainder,
		// plus 12. For 1000 bytes that is 1000 + 100 + 0 + 12 = 1112; for 25 bytes, 25 + 2 + 5 +
		// 12 = 44.
		int compressOverhead = (bufData.size() / 10) + (bufData.size() % 10);
		byte buffer[] = new byte[bufData.size() + compressOverhead + 12];
		compresser.setInput(bufData.toByteArray());
		// finish() marks the input as complete, so the deflate call below can emit the end of the
		// stream.
		compresser.finish();
		// The returned byte count becomes compressedSizeDWord and limits the copy into zipData.
		compressedSizeDWord = compresser.deflate(buffer);
		zipData.reset();
		zipData.write(buffer, 0, (int) compressedSizeDWord);
		// The reset leaves the compressor ready for the next deflate on this packet.
		compresser.reset();
		deflated = true;
		return deflated;
	}

	/**
	 * Decompresses zipData back into bufData when the packet is deflated with a non-zero
	 * compressed size; otherwise the payload is already plain and it returns true. It returns
	 * false, leaving the packet deflated, when the declared size is out of range or the stream is
	 * not valid compressed data.
	 */
	public boolean inflate() {
		if (zipData == null) {
			return false;
		}
		if (deflated && (compressedSizeDWord != 0)) {
			// sizeDWord is the declared uncompressed length. It must fit in an int, because it
			// caps the output and the final copy uses an int length.
			if (sizeDWord < 0 || sizeDWord > Integer.MAX_VALUE) {
				return false;
			}
			ByteArrayOutputStream inflated = new ByteArrayOutputStream();
			byte chunk[] = new byte[BUFFER_SIZE];
			long total = 0;
			decompresser.setInput(zipData.toByteArray());
			try {
				// Output stops at the declared size even if the stream holds more, and also stops
				// when the stream ends early.
				while (total < sizeDWord && !decompresser.finished()) {
					// Each read asks for at most one chunk and never past the declared size. With
					// sizeDWord 40000, the reads are 16384, 16384, then 7232.
					int len = (int) Math.min(chunk.length, sizeDWord - total);
					int n = decompresser.inflate(chunk, 0, len);
					// A zero count means the decompressor needs more input or a preset dictionary.
					// All input was supplied at once, so the loop stops rather than spinning.
					if (n == 0) {
						break;
					}
					inflated.write(chunk, 0, n);
					total += n;
				}
				// The reset lets this decompressor handle a later payload.
				decompresser.reset();
			} catch (java.util.zip.DataFormatException dfe) {
				return false;
			}
			// The real output length replaces the declared one. A stream that ends early therefore
			// shrinks sizeDWord, and the getters' minimum-length checks see the true count.
			sizeDWord = total;
			bufData.reset();
			// bufData is rebuilt from the decompressed bytes. zipData is not emptied, but once
			// deflated is false it is no longer the live buffer.
			bufData.write(inflated.toByteArray(), 0, (int) sizeDWord);
			deflated = false;
			compressedSizeDWord = 0;
		}
		return true;
	}

	// Returns a new header with the values of the current packet
	public ForthNetHeader getHeader() {
		ForthNetHeader hdr = new ForthNetHeader();
		hdr.typeWord = typeWord;
		hdr.bigEndian = bigEndian;
		hdr.deflated = deflated;
		// The uncompressed size is sent in both cases. When the packet is not deflated, the header
		// carries a compressed size of 0 regardless of the field's value.
		if (deflated) {
			hdr.sizeDWord = sizeDWord;
			hdr.compressedSizeDWord = compressedSizeDWord;
		} else {
			hdr.sizeDWord = sizeDWord;
			hdr.compressedSizeDWord = 0;
		}
		return hdr;
	}

	// assign header values to packet
	public void setHeader(ForthNetHeader header) {
		// Adopts a received header and empties both buffers, so setData must follow to supply the
		// payload. With deflated true the bytes go to zipData, and a getter's inflate later uses
		// both sizes to expand them.
		clear();
		typeWord = header.typeWord;
		bigEndian = header.bigEndian;
		deflated = header.deflated;
		sizeDWord = header.sizeDWord;
		compressedSizeDWord = header.compressedSizeDWord;
	}

	/**
	 * @param sizeDWord
	 *            The sizeDWord to set.
	 */
	protected void setSizeDWord(long sizeDWord) {
		this.sizeDWord = sizeDWord;
	}

	/**
	 * @param compressedSizeDWord
	 *            The compressedSizeDWord to set.
	 */
	protected void setCompressedSizeDWord(long compressedSizeDWord) {
		this.compressedSizeDWord = compressedSizeDWord;
	}
}
