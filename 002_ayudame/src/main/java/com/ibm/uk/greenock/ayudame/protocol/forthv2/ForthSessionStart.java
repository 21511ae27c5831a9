/*
 * Encodes and decodes a session-start message as a byte array. The layout is three single version
 * bytes, then seven length-prefixed fields (six strings plus the raw pwd bytes), then three
 * two-byte words for osId, caps and sessionMode. pack walks the fields in that fixed order with a
 * running offset, and unpack reads them back in the same order, so the two methods must change
 * together whenever a field is added or moved. Strings are encoded with ForthConstants.ENCODING,
 * falling back to the platform default charset if that encoding is unsupported.
 */
package com.ibm.uk.greenock.ayudame.protocol.forthv2;

import com.ibm.uk.greenock.ayudame.lib.ByteArrayUtils;

import java.io.UnsupportedEncodingException;

public final class ForthSessionStart extends ForthMessage {

	/**
	 * Size of the fixed part of the message: 3 version bytes, 7 two-byte length words and 3
	 * trailing two-byte words, so 3 + 14 + 6 = 23. Each packed message is this plus the byte
	 * lengths of the variable fields.
	 */
	private static final int MIN_SIZE = 23;

	private byte version;

	private byte subversion;

	private byte revision;

	private String sessionToken;

	private String uid;

	/**
	 * Raw password bytes, carried without any encoding. setPwd stores, and getPwd returns, the
	 * same array reference, so a caller that changes that array changes what the next pack writes.
	 */
	private byte[] pwd;

	private String group;

	private String loggedUser;

	private String macAddress;

	private String ipAddress;

	private int osId;

	private int caps;

	private int sessionMode;

	static String copyright() {
		return "\n\nCopyright Acme Systems 2007,2009.\n\n";
	}

	/**
	 * Starts every string empty and pwd as a zero-length array so that pack can run before any
	 * setter is called. A null set later through a setter makes pack throw NullPointerException
	 * when it calls getBytes.
	 */
	public ForthSessionStart() {
		super();
		this.sessionToken = "";
		this.uid = "";
		this.pwd = new byte[0];
		this.group = "";
		this.loggedUser = "";
		this.macAddress = "";
		this.ipAddress = "";
		this.messageType = 257;
	}

	/**
	 * Reports only the fixed 23-byte part, not the length of what pack returns once the strings or
	 * pwd are non-empty.
	 */
	public int getSendableSize() {
		return MIN_SIZE;
	}

	public byte[] pack() {
		// Each string is encoded to bytes first, because the length words and the array size must
		// count encoded bytes rather than characters.
		byte[] sessionTokenBytes;
		try {
			sessionTokenBytes = sessionToken.getBytes(ForthConstants.ENCODING);
		} catch (UnsupportedEncodingException e) {
			sessionTokenBytes = sessionToken.getBytes();
		}
		byte[] uidBytes;
		try {
			uidBytes = uid.getBytes(ForthConstants.ENCODING);
		} catch (UnsupportedEncodingException e) {
			uidBytes = uid.getBytes();
		}
		byte[] groupBytes;
		try {
			groupBytes = group.getBytes(ForthConstants.ENCODING);
		} catch (UnsupportedEncodingException e) {
			groupBytes = group.getBytes();
		}
		byte[] loggedUserBytes;
		try {
			loggedUserBytes = loggedUser.getBytes(ForthConstants.ENCODING);
		} catch (UnsupportedEncodingException e) {
			loggedUserBytes = loggedUser.getBytes();
		}
		byte[] macAddressBytes;
		try {
			macAddressBytes = macAddress.getBytes(ForthConstants.ENCODING);
		} catch (UnsupportedEncodingException e) {
			macAddressBytes = macAddress.getBytes();
		}
		byte[] ipAddressBytes;
		try {
			ipAddressBytes = ipAddress.getBytes(ForthConstants.ENCODING);
		} catch (UnsupportedEncodingException e) {
			ipAddressBytes = ipAddress.getBytes();
		}
		// Example: all strings empty and a 4-byte pwd give 23 + 4 = 27 bytes. The pwd length word
		// sits at offsets 7-8, the pwd at 9-12, and sessionMode in the last two bytes, 25-26.
		byte[] messageBytes = new byte[MIN_SIZE + sessionTokenBytes.length
				+ uidBytes.length + pwd.length + groupBytes.length
				+ loggedUserBytes.length + macAddressBytes.length
				+ ipAddressBytes.length];
		int offset = 0;
		messageBytes[offset++] = version;
		messageBytes[offset++] = subversion;
		messageBytes[offset++] = revision;
		// Every variable field is written as a two-byte length word followed by its bytes, and
		// offset moves past both. After the last step, offset equals the array length.
		ByteArrayUtils.wordToBEBytes(sessionTokenBytes.length, messageBytes,
				offset);
		offset += 2;
		System.arraycopy(sessionTokenBytes, 0, messageBytes, offset,
				sessionTokenBytes.length);
		offset += sessionTokenBytes.length;
		ByteArrayUtils.wordToBEBytes(uidBytes.length, messageBytes, offset);
		offset += 2;
		System.arraycopy(uidBytes, 0, messageBytes, offset, uidBytes.length);
		offset += uidBytes.length;
		ByteArrayUtils.wordToBEBytes(pwd.length, messageBytes, offset);
		offset += 2;
		System.arraycopy(pwd, 0, messageBytes, offset, pwd.length);
		offset += pwd.length;
		ByteArrayUtils.wordToBEBytes(groupBytes.length, messageBytes, offset);
		offset += 2;
		System.arraycopy(groupBytes, 0, messageBytes, offset,
				groupBytes.length);
		offset += groupBytes.length;
		ByteArrayUtils.wordToBEBytes(loggedUserBytes.length, messageBytes,
				offset);
		offset += 2;
		System.arraycopy(loggedUserBytes, 0, messageBytes, offset,
				loggedUserBytes.length);
		offset += loggedUserBytes.length;
		ByteArrayUtils.wordToBEBytes(macAddressBytes.length, messageBytes,
				offset);
		offset += 2;
		System.arraycopy(macAddressBytes, 0, messageBytes, offset,
				macAddressBytes.length);
		offset += macAddressBytes.length;
		ByteArrayUtils.wordToBEBytes(ipAddressBytes.length, messageBytes,
				offset);
		offset += 2;
		System.arraycopy(ipAddressBytes, 0, messageBytes, offset,
				ipAddressBytes.length);
		offset += ipAddressBytes.length;
		// The three trailing words follow all the variable fields, so their offsets shift with
		// every preceding length.
		ByteArrayUtils.wordToBEBytes(osId, messageBytes, offset);
		offset += 2;
		ByteArrayUtils.wordToBEBytes(caps, messageBytes, offset);
		offset += 2;
		ByteArrayUtils.wordToBEBytes(sessionMode, messageBytes, offset);
		offset += 2;
		return messageBytes;
	}

	/**
	 * Reads fields in the exact order pack writes them, overwriting each field as it goes. An
	 * exception part-way through leaves the earlier fields already replaced.
	 */
	public void unpack(byte[] reply) {
		// Null input, or anything shorter than a message whose variable fields are all empty, is
		// rejected up front.
		if ((reply == null) || (reply.length < MIN_SIZE)) {
			throw new IllegalArgumentException("ForthSessionStart");
		}
		int copyOffset = 0;
		version = reply[copyOffset++];
		subversion = reply[copyOffset++];
		revision = reply[copyOffset++];
		int len = ByteArrayUtils.wordFromBEBytes(reply, copyOffset);
		copyOffset += 2;
		// Each length is checked against the remaining input before the bytes are taken. A length
		// claiming more bytes than the array holds raises IllegalArgumentException instead of
		// reading past the end.
		if ((copyOffset + len) > reply.length) {
			throw new IllegalArgumentException("ForthSessionStart");
		}
		try {
			sessionToken = new String(reply, copyOffset, len,
					ForthConstants.ENCODING);
		} catch (UnsupportedEncodingException e) {
			sessionToken = new String(reply, copyOffset, len);
		}
		copyOffset += len;
		len = ByteArrayUtils.wordFromBEBytes(reply, copyOffset);
		copyOffset += 2;
		if ((copyOffset + len) > reply.length) {
			throw new IllegalArgumentException("ForthSessionStart");
		}
		try {
			uid = new String(reply, copyOffset, len, ForthConstants.ENCODING);
		} catch (UnsupportedEncodingException e) {
			uid = new String(reply, copyOffset, len);
		}
		copyOffset += len;
		len = ByteArrayUtils.wordFromBEBytes(reply, copyOffset);
		copyOffset += 2;
		if ((copyOffset + len) > reply.length) {
			throw new IllegalArgumentException("ForthSessionStart");
		}
		// pwd gets a fresh array copied out of reply, so later changes to reply do not reach it.
		pwd = new byte[len];
		System.arraycopy(reply, copyOffset, pwd, 0, len);
		copyOffset += len;
		len = ByteArrayUtils.wordFromBEBytes(reply, copyOffset);
		copyOffset += 2;
		if ((copyOffset + len) > reply.length) {
			throw new IllegalArgumentException("ForthSessionStart");
		}
		try {
			group = new String(reply, copyOffset, len, ForthConstants.ENCODING);
		} catch (UnsupportedEncodingException e) {
			group = new String(reply, copyOffset, len);
		}
		copyOffset += len;
		len = ByteArrayUtils.wordFromBEBytes(reply, copyOffset);
		copyOffset += 2;
		if ((copyOffset + len) > reply.length) {
			throw new IllegalArgumentException("ForthSessionStart");
		}
		try {
			loggedUser = new String(reply, copyOffset, len,
					ForthConstants.ENCODING);
		} catch (UnsupportedEncodingException e) {
			loggedUser = new String(reply, copyOffset, len);
		}
		copyOffset += len;
		len = ByteArrayUtils.wordFromBEBytes(reply, copyOffset);
		copyOffset += 2;
		if ((copyOffset + len) > reply.length) {
			throw new IllegalArgumentException("ForthSessionStart");
		}
		try {
			macAddress = new String(reply, copyOffset, len,
					ForthConstants.ENCODING);
		} catch (UnsupportedEncodingException e) {
			macAddress = new String(reply, copyOffset, len);
		}
		copyOffset += len;
		len = ByteArrayUtils.wordFromBEBytes(reply, copyOffset);
		copyOffset += 2;
		if ((copyOffset + len) > reply.length) {
			throw new IllegalArgumentException("ForthSessionStart");
		}
		try {
			ipAddress = new String(reply, copyOffset, len,
					ForthConstants.ENCODING);
		} catch (UnsupportedEncodingException e) {
			ipAddress = new String(reply, copyOffset, len);
		}
		copyOffset += len;
		// Six bytes must remain for the three trailing words; any bytes beyond them are ignored.
		if ((copyOffset + 6) > reply.length) {
			throw new IllegalArgumentException("ForthSessionStart");
		}
		this.osId = ByteArrayUtils.wordFromBEBytes(reply, copyOffset);
		copyOffset += 2;
		this.caps = ByteArrayUtils.wordFromBEBytes(reply, copyOffset);
		copyOffset += 2;
		this.sessionMode = ByteArrayUtils.wordFromBEBytes(reply, copyOffset);
		copyOffset += 2;
	}

	/**
	 * Compares field by field and returns false at the first difference. sessionToken is not among
	 * the compared fields, and pwd goes through ByteArrayUtils.compareArrays rather than a
	 * reference check.
	 */
	public boolean equals(Object o) {
		if (!(o instanceof ForthSessionStart)) {
			return false;
		}
		ForthSessionStart other = (ForthSessionStart) o;
		if (this.version != other.getVersion()) {
			return false;
		}
		if (this.subversion != other.getSubversion()) {
			return false;
		}
		if (this.revision != other.getRevision()) {
			return false;
		}
		if (!this.uid.equals(other.getUid())) {
			return false;
		}
		if (!ByteArrayUtils.compareArrays(this.pwd, other.getPwd())) {
			return false;
		}
		if (!this.group.equals(other.getGroup())) {
			return false;
		}
		if (!this.loggedUser.equals(other.getLoggedUser())) {
			return false;
		}
		if (!this.macAddress.equals(other.getMacAddress())) {
			return false;
		}
		if (!this.ipAddress.equals(other.getIpAddress())) {
			return false;
		}
		if (this.osId != other.getOsId()) {
			return false;
		}
		if (this.caps != other.getCaps()) {
			return false;
		}
		if (this.sessionMode != other.getSessionMode()) {
			return false;
		}
		return true;
	}

	public int getCaps() {
		return caps;
	}

	public void setCaps(int caps) {
		this.caps = caps;
	}

	public String getGroup() {
		return group;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	public String getLoggedUser() {
		return loggedUser;
	}

	public void setLoggedUser(String loggedUser) {
		this.loggedUser = loggedUser;
	}

	public String getMacAddress() {
		return macAddress;
	}

	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}

	public int getOsId() {
		return osId;
	}

	public void setOsId(int osId) {
		this.osId = osId;
	}

	public byte[] getPwd() {
		return pwd;
	}

	public void setPwd(byte[] pwd) {
		this.pwd = pwd;
	}

	public byte getRevision() {
		return revision;
	}

	public void setRevision(byte revision) {
		this.revision = revision;
	}

	public int getSessionMode() {
		return sessionMode;
	}

	public void setSessionMode(int sessionMode) {
		this.sessionMode = sessionMode;
	}

	public String getSessionToken() {
		return sessionToken;
	}

	public void setSessionToken(String sessionToken) {
		this.sessionToken = sessionToken;
	}

	public byte getSubversion() {
		return subversion;
	}

	public void setSubversion(byte subversion) {
		this.subversion = subversion;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public byte getVersion() {
		return version;
	}

	public void setVersion(byte version) {
		this.version = version;
	}

}
