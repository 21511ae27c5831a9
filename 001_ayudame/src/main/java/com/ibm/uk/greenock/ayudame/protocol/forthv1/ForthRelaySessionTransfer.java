package com.ibm.uk.greenock.ayudame.protocol.forthv1;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Session status, user permissions and names of a relay session, in a fixed-size binary form.
 * 
 * @see ForthRelaySessionReturn
 */
public class ForthRelaySessionTransfer {
	
	// sizes
	public static final int SIZE_ID = 32;
	public static final int SIZE_NAME = 64;
	/**
	 * SIZE is 2 + 64 + 128 = 194: two flag bytes, then session and user ids of 32 bytes each, then
	 * screen and target names of 64 bytes each.
	 */
	public static final int SIZE = 2 + 2 * SIZE_ID + 2 * SIZE_NAME;
	
	// Fields
	// POSSIBLE STATUS FLAGS - mutually exclusive of course.
	private static final byte SESSION_INVALID = 0;
	private static final byte SESSION_EXPIRED = 1;
	private static final byte SESSION_VALID = 2;
	// User permissions dependent on content of userPerms field.
	private static final byte CAN_CHAT = 1;
	private static final byte CAN_VIEW_ONLY = 2;
	private static final byte CAN_GUIDANCE = 4;
	private static final byte CAN_CONTROL = 8;

	private byte 	statusFlags;
	private byte 	userPerms;
	private String 	sessionId;
	private String 	userId;
	private String 	screenName;
	private String 	targetName;
	
	/**
	 * We'll create an Invalid session.
	 */
	public ForthRelaySessionTransfer() {
		// statusFlags starts as 0, which is SESSION_INVALID, so a new object reports isInvalid().
		this.sessionId = "";
		this.userId = "";
		this.screenName = "";
		this.targetName = "";
	}
	
	/**
	 * @param bytes is the data.
	 * @param ifBigEndian is not used.
	 * 
	 * @throws IllegalArgumentException if the supplied data is shorter than expected.
	 */
	public ForthRelaySessionTransfer(byte[] bytes, boolean ifBigEndian) {
		// Careful:- only reads SIZE bytes - longer data is accepted to allow for later extension.
		if (bytes.length < ForthRelaySessionTransfer.SIZE) {
			// Short data throws before any field is read, so no partly filled object is made.
			throw (new IllegalArgumentException());
		}
		// these are just single bytes with self-explanatory values.
		this.statusFlags = bytes[0];
		this.userPerms = bytes[1];
		// Strings next - easier. Length gets trimmed at the end.
		final int sessionStart = 2;
		final int userIdStart = sessionStart + ForthRelaySessionTransfer.SIZE_ID;
		final int screenNameStart = userIdStart + ForthRelaySessionTransfer.SIZE_ID;
		final int targetNameStart = screenNameStart + ForthRelaySessionTransfer.SIZE_NAME;
		// Strings are decoded in the platform default charset and trimmed, so zero padding and
		// surrounding spaces are dropped.
		this.sessionId = (new String(bytes, sessionStart, ForthRelaySessionTransfer.SIZE_ID)).trim();		
		this.userId = (new String(bytes, userIdStart, ForthRelaySessionTransfer.SIZE_ID)).trim();
		this.screenName = (new String(bytes, screenNameStart, ForthRelaySessionTransfer.SIZE_NAME)).trim();
		this.targetName = (new String(bytes, targetNameStart, ForthRelaySessionTransfer.SIZE_NAME)).trim();
	}		

	/**
	 * @param bytes will be updated with a marshalled form of this object.
	 * @param bigEndian is true is big-endian marshalling is required.
	 * 
	 * @return the number of bytes written.
	 * @throws IOException should not happen.
	 */
	public long toByteArrayStream(ByteArrayOutputStream bytes, boolean bigEndian) throws IOException {
		bytes.write(this.toBytes(bigEndian));
		return (ForthRelaySessionTransfer.SIZE);
	}
	
	/**
	 * @param ifBigEndian is true if big-endian is to be used. 
	 * @return a marshalled version of this object.
	 */
	public byte[] toBytes(boolean ifBigEndian) {
		// The new array is zeroed, so unused string bytes are sent as zero padding.
		final byte[] bytes = new byte[ForthRelaySessionTransfer.SIZE];
		bytes[0] = this.statusFlags;
		bytes[1] = this.userPerms;
		// update the strings:-
		final byte[] sessionIdBytes = this.sessionId.getBytes();
		for (int count = 0; (count < sessionIdBytes.length) && (count < ForthRelaySessionTransfer.SIZE_ID); ++count) {
			bytes[count + 2] = sessionIdBytes[count];
		}
		final byte[] userIdBytes = this.userId.getBytes();
		for (int count = 0; (count < userIdBytes.length) && (count < ForthRelaySessionTransfer.SIZE_ID); ++count) {
			bytes[count + 2 + ForthRelaySessionTransfer.SIZE_ID] = userIdBytes[count];
		}
		final byte[] screenNameBytes = this.screenName.getBytes();
		for (int count = 0; (count < screenNameBytes.length) && (count < ForthRelaySessionTransfer.SIZE_NAME); ++count) {
			bytes[count + 2 + ForthRelaySessionTransfer.SIZE_ID * 2] = screenNameBytes[count];
		}
		final byte[] targetNameBytes = this.targetName.getBytes();
		for (int count = 0; (count < targetNameBytes.length) && (count < ForthRelaySessionTransfer.SIZE_NAME); ++count) {
			bytes[count + 2 + ForthRelaySessionTransfer.SIZE_ID * 2 + ForthRelaySessionTransfer.SIZE_NAME] = targetNameBytes[count];
		}
		return(bytes);
	}
	
	// All the gets and sets 
	// from here on in.	
	public String getSessionId() {
		return sessionId;
	}
	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}
	public String getScreenName() {
		return this.screenName;
	}
	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}
	public byte getStatusFlags() {
		return this.statusFlags;
	}
	public void setStatusFlags(byte statusFlags) {
		this.statusFlags = statusFlags;
	}
	public String getUserId() {
		return this.userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public void setInvalid() {
		this.statusFlags = ForthRelaySessionTransfer.SESSION_INVALID;
	}
	public void setExpired() {
		this.statusFlags = ForthRelaySessionTransfer.SESSION_EXPIRED;
	}
	public void setValid() {
		this.statusFlags = ForthRelaySessionTransfer.SESSION_VALID;
	}
	public boolean isInvalid() {
		return(this.statusFlags == ForthRelaySessionTransfer.SESSION_INVALID);
	}
	public boolean isExpired() {
		return(this.statusFlags == ForthRelaySessionTransfer.SESSION_EXPIRED);
	}
	public boolean isValid() {
		return(this.statusFlags == ForthRelaySessionTransfer.SESSION_VALID);
	}
	public String getTargetName() {
		return this.targetName;
	}
	public void setTargetName(String targetName) {
		this.targetName = targetName;
	}
	public void setCanChat() {
		// The setters only OR bits in; there is no way here to clear a permission except setting
		// the whole byte through the byte-array constructor.
		this.userPerms |= ForthRelaySessionTransfer.CAN_CHAT;
	}
	public void setCanViewOnly() {
		this.userPerms |= ForthRelaySessionTransfer.CAN_VIEW_ONLY;
	}
	public void setCanGuidance() {
		this.userPerms |= ForthRelaySessionTransfer.CAN_GUIDANCE;
	}
	public void setCanControl() {
		this.userPerms |= ForthRelaySessionTransfer.CAN_CONTROL;
	}
	public boolean isCanChat() {
		return((this.userPerms & ForthRelaySessionTransfer.CAN_CHAT) != 0);
	}
	public boolean isCanViewOnly() {
		return((this.userPerms & ForthRelaySessionTransfer.CAN_VIEW_ONLY) != 0);
	}
	public boolean isCanGuidance() {
		return((this.userPerms & ForthRelaySessionTransfer.CAN_GUIDANCE) != 0);
	}
	public boolean isCanControl() {
		return((this.userPerms & ForthRelaySessionTransfer.CAN_CONTROL) != 0);
	}

}
