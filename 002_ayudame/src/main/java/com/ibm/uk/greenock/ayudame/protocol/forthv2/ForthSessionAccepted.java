package com.ibm.uk.greenock.ayudame.protocol.forthv2;

import com.ibm.uk.greenock.ayudame.lib.ByteArrayUtils;

import java.io.UnsupportedEncodingException;

public class ForthSessionAccepted extends ForthMessage {

	static String copyright() {
		return "\n\nCopyright Acme Ltd. 2007,2009.\n\n";
	}
	
	//  msg size 
	//--------------------------------------------------------------------------
	private static final int MIN_SIZE = 25; 

	
	//  data fields 
	//--------------------------------------------------------------------------
	private byte version;
	private byte subversion;
	private byte revision;
	private int osId;
	private String targetUserName = "";  // string
	private String controllerUserName = "";  // string
	private int caps;
	private int sessionMode;
	private long policies1;
	private long policies2;
	private long policies3;
	

	
	//  constructor
	//--------------------------------------------------------------------------
	public ForthSessionAccepted() {
		messageType = 259;
	}
	
	
	//  overrides ForthMessage 
	//--------------------------------------------------------------------------
	@Override
	public int getSendableSize() {
		return MIN_SIZE;
	}
	
	
	//  overrides ForthMessage 
	//--------------------------------------------------------------------------
	@Override
	public byte[] pack() {
		byte[] target;
		try {
			target = targetUserName.getBytes(ForthConstants.ENCODING);
		} catch (UnsupportedEncodingException e) {
			target = targetUserName.getBytes();
		}
		byte[] controller;
		try {
			controller = controllerUserName.getBytes(ForthConstants.ENCODING);
		} catch (UnsupportedEncodingException e) {
			controller = controllerUserName.getBytes();
		}
		
		byte[] res = new byte[MIN_SIZE + target.length + controller.length];
		
		int pos = 0;
		res[pos++] = version;
		res[pos++] = subversion;
		res[pos++] = revision;
		
		ByteArrayUtils.wordToBEBytes(osId, res, pos);
		pos += 2;
		
		ByteArrayUtils.wordToBEBytes(target.length, res, pos); 
		pos += 2;
		System.arraycopy(target, 0, res, pos, target.length);
		pos += target.length;

		ByteArrayUtils.wordToBEBytes(controller.length, res, pos); 
		pos += 2;
		System.arraycopy(controller, 0, res, pos, controller.length);
		pos += controller.length;
		
		ByteArrayUtils.wordToBEBytes(caps, res, pos); 
		pos += 2;
		ByteArrayUtils.wordToBEBytes(sessionMode, res, pos);
		pos += 2;
		
		ByteArrayUtils.dwordToBEBytes(policies1, res, pos);
		pos += 4;
		ByteArrayUtils.dwordToBEBytes(policies2, res, pos);
		pos += 4;
		ByteArrayUtils.dwordToBEBytes(policies3, res, pos);
		pos += 4;

		return res;
	}

	
	//overrides ForthMessage
	//--------------------------------------------------------------------------
	@Override
	public void unpack(byte[] content) {
		if ((null == content) || (content.length < MIN_SIZE)) {
			throw new IllegalArgumentException("ForthSessionAccept"
					+ ": package length: " + ((content != null) ? content.length: -1)
				);
		}

		int pos = 0;
		version = content[pos++];
		subversion = content[pos++];
		revision = content[pos++];
		
		osId = ByteArrayUtils.wordFromBEBytes(content, pos);
		pos += 2;
		
		int slen = ByteArrayUtils.wordFromBEBytes(content, pos);
		pos += 2;
		if ((pos + slen) > content.length) {
			throw new IllegalArgumentException("ForthSessionAccept");
		}
		
		try {
			targetUserName = new String(content, pos, slen, ForthConstants.ENCODING);
		} catch (UnsupportedEncodingException e1) {
			targetUserName = new String(content, pos, slen);
		}
		pos += slen;
		
		slen = ByteArrayUtils.wordFromBEBytes(content, pos);
		pos += 2;
		if ((pos + slen) > content.length) {
			throw new IllegalArgumentException("ForthSessionAccept");
		}
		
		try {
			controllerUserName = new String(content, pos, slen, ForthConstants.ENCODING);
		} catch (UnsupportedEncodingException e) {
			controllerUserName = new String(content, pos, slen);
		}
		pos += slen;

		//	check rest of fields
		if ((pos + 16) > content.length) {
			throw new IllegalArgumentException("ForthSessionAccept");
		}
		
		caps = ByteArrayUtils.wordFromBEBytes(content, pos);
		pos += 2;
		sessionMode = ByteArrayUtils.wordFromBEBytes(content, pos); 
		pos += 2;
		
		policies1 = ByteArrayUtils.dwordFromBEBytes(content, pos);
		pos += 4;
		policies2 = ByteArrayUtils.dwordFromBEBytes(content, pos);
		pos += 4;
		policies3 = ByteArrayUtils.dwordFromBEBytes(content, pos);
		pos += 4;
		
	}
	
	
	//  overrides Object
	//--------------------------------------------------------------------------
	@Override
	public boolean equals(Object obj) {
		//	check class
		if (!(obj instanceof ForthSessionAccepted)) {
			return false;
		}

		//	by fields comparison
		ForthSessionAccepted msg2 = (ForthSessionAccepted) obj;

		if (this.version != msg2.getVersion()) {
			return false;
		}
		if (this.subversion != msg2.getSubversion()) {
			return false;
		}
		if (this.revision != msg2.getRevision()) {
			return false;
		}
		if (this.osId != msg2.getOsId()) {
			return false;
		}
		if (!this.targetUserName.equals(msg2.getTargetUserName())) {
			return false;
		}
		if (!this.controllerUserName.equals(msg2.getControllerUserName())) {
			return false;
		}
		if (this.caps != msg2.getCaps()) {
			return false;
		}
		if (this.sessionMode != msg2.getSessionMode()) {
			return false;
		}
		if (this.policies1 != msg2.getPolicies1()) {
			return false;
		}
		if (this.policies2 != msg2.getPolicies2()) {
			return false;
		}
		if (this.policies3 != msg2.getPolicies3()) {
			return false;
		}
		
		return true;
	}



	//  data fields accessors
	//--------------------------------------------------------------------------
	public int getCaps() {
		return caps;
	}
	
	
	//--------------------------------------------------------------------------
	public void setCaps(int caps) {
		this.caps = caps;
	}
	
	
	//--------------------------------------------------------------------------
	public String getControllerUserName() {
		return controllerUserName;
	}


	//--------------------------------------------------------------------------
	public void setControllerUserName(String controllerUserName) {
		this.controllerUserName = controllerUserName;
	}


	//--------------------------------------------------------------------------
	public int getOsId() {
		return osId;
	}
	
	
	//--------------------------------------------------------------------------
	public void setOsId(int osId) {
		this.osId = osId;
	}
	
	
	//--------------------------------------------------------------------------
	public long getPolicies1() {
		return policies1;
	}
	
	
	//--------------------------------------------------------------------------
	public void setPolicies1(long policies1) {
		this.policies1 = policies1;
	}


	//--------------------------------------------------------------------------
	public long getPolicies2() {
		return policies2;
	}


	//--------------------------------------------------------------------------
	public void setPolicies2(long policies2) {
		this.policies2 = policies2;
	}


	//--------------------------------------------------------------------------
	public long getPolicies3() {
		return policies3;
	}


	//--------------------------------------------------------------------------
	public void setPolicies3(long policies3) {
		this.policies3 = policies3;
	}


	//--------------------------------------------------------------------------
	public byte getRevision() {
		return revision;
	}


	//--------------------------------------------------------------------------
	public void setRevision(byte revision) {
		this.revision = revision;
	}


	//--------------------------------------------------------------------------
	public byte getSubversion() {
		return subversion;
	}


	//--------------------------------------------------------------------------
	public void setSubversion(byte subversion) {
		this.subversion = subversion;
	}


	//--------------------------------------------------------------------------
	public String getTargetUserName() {
		return targetUserName;
	}


	//--------------------------------------------------------------------------
	public void setTargetUserName(String targetUserName) {
		this.targetUserName = targetUserName;
	}


	//--------------------------------------------------------------------------
	public byte getVersion() {
		return version;
	}


	//--------------------------------------------------------------------------
	public void setVersion(byte version) {
		this.version = version;
	}


	//--------------------------------------------------------------------------
	public int getSessionMode() {
		return sessionMode;
	}


	//--------------------------------------------------------------------------
	public void setSessionMode(int sessionMode) {
		this.sessionMode = sessionMode;
	}

	
}
