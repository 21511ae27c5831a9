package com.ibm.uk.greenock.ayudame.protocol.forthv2;

import com.ibm.uk.greenock.ayudame.lib.ByteArrayUtils;

import java.io.UnsupportedEncodingException;

/**
 * This class represents the session acceptance message, sent when a
 * collaboration request has been accepted.
 *
 */
public class ForthSessionAccepted extends ForthMessage {

	// size constants
	private static final int MIN_SIZE =
			1 + // version
			1 + // subversion
			1 + // revision
			2 + // osId
			2 + // targetUserNameLength
			2 + // controllerUserNameLength
			2 + // caps
			2 + // sessionMode
			4 + // policies1
			4 + // policies2
			4; // policies3

	//version of the programme
	private byte version;
	
	//subversion of the programme
	private byte subversion;
	
	//revision of the programme
	private byte revision;

	// OS type
	private int osId;

	// target user
	private String targetUserName = ""; //$NON-NLS-1$

	// control user
	private String controllerUserName = ""; //$NON-NLS-1$

	// capabilities
	private int caps;

	// session mode
	private int sessionMode;

	// policies and permissions for the current session
	private long policies1;

	private long policies2;

	private long policies3;

	/**
	 * Message type 259.
	 */
	public ForthSessionAccepted() {
		super();
		this.messageType = 259;
	}

	public int getSendableSize() {
		return MIN_SIZE;
	}

	/**
	 * Layout: version, subversion and revision at one byte each, a two-byte osId, then each user
	 * name as a two-byte length followed by its bytes. Caps and session mode take two bytes each,
	 * then come three four-byte policy fields. MIN_SIZE, 25, covers everything except the name
	 * bytes, so names of 5 and 8 bytes give a 38-byte buffer.
	 */
	public byte[] pack() {

		// allocate the required buffer
		byte[] buf;

		byte[] targetUserNameBuf;
		byte[] controllerUserNameBuf;

		// Names are encoded with ForthConstants.ENCODING. If the runtime lacks that charset, the
		// platform default is used instead, and the receiver may decode it differently.
		try {
			targetUserNameBuf = targetUserName.getBytes(ForthConstants.ENCODING);
		}
		catch (UnsupportedEncodingException e) {
			targetUserNameBuf = targetUserName.getBytes();
		}

		try {
			controllerUserNameBuf = controllerUserName.getBytes(ForthConstants.ENCODING);
		}
		catch (UnsupportedEncodingException e) {
			controllerUserNameBuf = controllerUserName.getBytes();
		}

		// Encoded byte lengths, not character counts, size the buffer and fill the length fields.
		buf = new byte[MIN_SIZE + targetUserNameBuf.length + controllerUserNameBuf.length];

		int pos = 0;

		// write the version fields
		buf[pos++] = version;
		buf[pos++] = subversion;
		buf[pos++] = revision;

		ByteArrayUtils.wordToBEBytes(osId, buf, pos);
		pos += 2;

		// The length field is two bytes wide, so each encoded name has to fit in it to survive a
		// round trip.
		ByteArrayUtils.wordToBEBytes(targetUserNameBuf.length, buf, pos);
		pos += 2;

		System.arraycopy(targetUserNameBuf, 0, buf, pos, targetUserNameBuf.length);
		pos += targetUserNameBuf.length;

		ByteArrayUtils.wordToBEBytes(controllerUserNameBuf.length, buf, pos);
		pos += 2;

		System.arraycopy(controllerUserNameBuf, 0, buf, pos, controllerUserNameBuf.length);
		pos += controllerUserNameBuf.length;

		// write capabilities
		ByteArrayUtils.wordToBEBytes(this.caps, buf, pos);
		pos += 2;

		// write session mode
		ByteArrayUtils.wordToBEBytes(this.sessionMode, buf, pos);
		pos += 2;

		// write policies first field
		ByteArrayUtils.dwordToBEBytes(this.policies1, buf, pos);
		pos += 4;

		// write policies second field
		ByteArrayUtils.dwordToBEBytes(this.policies2, buf, pos);
		pos += 4;

		// write policies third field
		ByteArrayUtils.dwordToBEBytes(this.policies3, buf, pos);
		pos += 4;

		return buf;
	}

	/**
	 * The MIN_SIZE check only shows the fixed fields could fit. Each name and the trailing 16
	 * bytes are checked again once their positions are known.
	 */
	public void unpack(byte[] buf) {

		// de-serialize the raw buffer
		// check if the buffer is large enough
		if ((buf == null) || (buf.length < MIN_SIZE)) {
			throw new IllegalArgumentException("ForthSessionAccept" + //$NON-NLS-1$
					": package length: " + // $NON-NLS-1$
					((buf != null) ? buf.length : -1) // $NON-NLS-1$
					);
		}

		int pos = 0;

		// read the version fields
		version = buf[pos++];
		subversion = buf[pos++];
		revision = buf[pos++];

		osId = ByteArrayUtils.wordFromBEBytes(buf, pos);
		pos += 2;

		int strLength;

		// read the first string
		strLength = ByteArrayUtils.wordFromBEBytes(buf, pos);
		pos += 2;
		// A name length running past the end of the buffer is rejected before any bytes are
		// decoded.
		if (pos + strLength > buf.length) {
			throw new IllegalArgumentException("ForthSessionAccept"); //$NON-NLS-1$
		}

		try {
			targetUserName = new String(buf, pos, strLength, ForthConstants.ENCODING);
		}
		catch (UnsupportedEncodingException e) {
			targetUserName = new String(buf, pos, strLength);
		}
		pos += strLength;

		// read the second string
		strLength = ByteArrayUtils.wordFromBEBytes(buf, pos);
		pos += 2;
		if (pos + strLength > buf.length) {
			throw new IllegalArgumentException("ForthSessionAccept"); //$NON-NLS-1$
		}

		try {
			controllerUserName = new String(buf, pos, strLength, ForthConstants.ENCODING);
		}
		catch (UnsupportedEncodingException e) {
			controllerUserName = new String(buf, pos, strLength);
		}
		pos += strLength;

		// check for completeness
		if (pos + 16 > buf.length) {
			throw new IllegalArgumentException("ForthSessionAccept"); //$NON-NLS-1$
		}

		// read the values
		caps = ByteArrayUtils.wordFromBEBytes(buf, pos);
		pos += 2;

		sessionMode = ByteArrayUtils.wordFromBEBytes(buf, pos);
		pos += 2;

		policies1 = ByteArrayUtils.dwordFromBEBytes(buf, pos);
		pos += 4;

		policies2 = ByteArrayUtils.dwordFromBEBytes(buf, pos);
		pos += 4;

		policies3 = ByteArrayUtils.dwordFromBEBytes(buf, pos);
		pos += 4;

	}

	/**
	 * Names are compared with String.equals, so both must be non-null on this object.
	 */
	public boolean equals(Object o) {
		if (!(o instanceof ForthSessionAccepted))
			return false;

		boolean result;
		ForthSessionAccepted m = (ForthSessionAccepted) o;

		if (version != m.getVersion())
			return false;

		if (subversion != m.getSubversion())
			return false;

		if (revision != m.getRevision())
			return false;

		if (osId != m.getOsId())
			return false;

		if (!targetUserName.equals(m.getTargetUserName()))
			return false;

		if (!controllerUserName.equals(m.getControllerUserName()))
			return false;

		if (caps != m.getCaps())
			return false;

		if (sessionMode != m.getSessionMode())
			return false;

		if (policies1 != m.getPolicies1())
			return false;

		if (policies2 != m.getPolicies2())
			return false;

		if (policies3 != m.getPolicies3())
			return false;

		result = true;

		return result;
	}

	/**
	 * @return Returns the caps.
	 */
	public int getCaps() {
		return caps;
	}

	/**
	 * @param caps
	 *            The caps to set.
	 */
	public void setCaps(int caps) {
		this.caps = caps;
	}

	/**
	 * @return Returns the controllerUserName.
	 */
	public String getControllerUserName() {
		return controllerUserName;
	}

	/**
	 * @param controllerUserName
	 *            The controllerUserName to set.
	 */
	public void setControllerUserName(String controllerUserName) {
		this.controllerUserName = controllerUserName;
	}

	/**
	 * @return Returns the osId.
	 */
	public int getOsId() {
		return osId;
	}

	/**
	 * @param osId
	 *            The osId to set.
	 */
	public void setOsId(int osId) {
		this.osId = osId;
	}

	/**
	 * @return Returns the policies1.
	 */
	public long getPolicies1() {
		return policies1;
	}

	/**
	 * @param policies
	 *            The policies1 to set.
	 */
	public void setPolicies1(long policies) {
		this.policies1 = policies;
	}

	/**
	 * @return the policies2
	 */
	public long getPolicies2() {
		return policies2;
	}

	/**
	 * @param policies
	 *            the policies2 to set
	 */
	public void setPolicies2(long policies) {
		this.policies2 = policies;
	}

	/**
	 * @return the policies3
	 */
	public long getPolicies3() {
		return policies3;
	}

	/**
	 * @param policies
	 *            the policies3 to set
	 */
	public void setPolicies3(long policies) {
		this.policies3 = policies;
	}

	/**
	 * @return Returns the revision.
	 */
	public byte getRevision() {
		return revision;
	}

	/**
	 * @param revision
	 *            The revision to set.
	 */
	public void setRevision(byte revision) {
		this.revision = revision;
	}

	/**
	 * @return Returns the subversion.
	 */
	public byte getSubversion() {
		return subversion;
	}

	/**
	 * @param subversion
	 *            The subversion to set.
	 */
	public void setSubversion(byte subversion) {
		this.subversion = subversion;
	}

	/**
	 * @return Returns the targetUserName.
	 */
	public String getTargetUserName() {
		return targetUserName;
	}

	/**
	 * @param targetUserName
	 *            The targetUserName to set.
	 */
	public void setTargetUserName(String targetUserName) {
		this.targetUserName = targetUserName;
	}

	/**
	 * @return Returns the version.
	 */
	public byte getVersion() {
		return version;
	}

	/**
	 * @param version
	 *            The version to set.
	 */
	public void setVersion(byte version) {
		this.version = version;
	}

	public int getSessionMode() {
		return sessionMode;
	}

	public void setSessionMode(int sessionMode) {
		this.sessionMode = sessionMode;
	}

}
