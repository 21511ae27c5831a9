/*
 * Holds a one-byte session mode for a session-change message. The object is built empty or parsed
 * from received bytes, written back out by getBytes, and turned into a localized display name
 * through Messages.
 */
package com.ibm.uk.greenock.ayudame.protocol.forthv1;

import com.ibm.uk.greenock.ayudame.app.Messages;
import com.ibm.uk.greenock.ayudame.exceptions.ForthBadParametersException;

public class ForthSessionChangeData {
	
	/**
	 * Mode byte values as they appear on the wire; the field default of 0 equals
	 * SESSION_CHAT_ONLY.
	 */
	public static final byte SESSION_CHAT_ONLY = 0x0000;
	public static final byte SESSION_VIEW_ONLY = 0x0001;
	public static final byte SESSION_GUIDANCE = 0x0002;
	public static final byte SESSION_TAKEOVER = 0x0003;
	public static final byte SESSION_UNKNOWN = (byte) 0xFF;
	public static final int SIZE = 1;
	
	private byte sessionMode = 0;

	public ForthSessionChangeData () {
		
	}
	/**
	 * Only the first byte is read and any further bytes are ignored; null or empty input throws
	 * rather than leaving a mode.
	 */
	public ForthSessionChangeData (byte[] data) throws ForthBadParametersException {
		if (data == null || data.length < SIZE) {
			throw new ForthBadParametersException();
		}
		else {
			this.sessionMode = data[0];
		}
	}
	
	public byte[] getBytes () {
		byte[] arr = new byte[SIZE];
		arr[0] = this.sessionMode;
		
		return arr;
	}
	/**
	 * @return the sessionMode
	 */
	public byte getSessionMode() {
		return sessionMode;
	}
	/**
	 * @param mode the sessionMode to set
	 */
	public void setSessionMode(byte mode) {
		this.sessionMode = mode;
	}
	
	/**
	 * The unknown-mode text is loaded first, so SESSION_UNKNOWN and any byte outside the four
	 * named modes keep it.
	 */
	public static String getSessionModeName (byte mode) {
		String mess = Messages.getString("ForthSessionChangeData.SessionModeUnknown"); //$NON-NLS-1$
		switch (mode) 
		{
		case SESSION_VIEW_ONLY:
			mess = Messages.getString("ForthSessionChangeData.SessionModeSharedView");
			break;
		case SESSION_GUIDANCE:
			mess = Messages.getString("ForthSessionChangeData.SessionModeGuidance"); 
			break;
		case SESSION_TAKEOVER:
			mess = Messages.getString("ForthSessionChangeData.SessionModeSharedControl"); 
			break;
		case SESSION_CHAT_ONLY:
			mess = Messages.getString("ForthSessionChangeData.SessionModeChat"); 
			break;
		default:
			break;
		}
		return mess;
	}

}
