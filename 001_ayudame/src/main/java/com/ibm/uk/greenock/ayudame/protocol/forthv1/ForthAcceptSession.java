package com.ibm.uk.greenock.ayudame.protocol.forthv1;

import com.ibm.uk.greenock.ayudame.exceptions.ForthBadParametersException;
import com.ibm.uk.greenock.ayudame.lib.IBMDefs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * 
 * This is the OOP class of an ACCEPT SESSION FORTH message instance.
 *
 */
public class ForthAcceptSession {
	/**
	 * Packed layout: version, subversion, revision (1 byte each), userid (64), group (64), tool
	 * count (1), OS, arch and caps words (2 each), the tool entries (64 each), then mode (1).
	 * Without tools this is 3 + 128 + 1 + 6 + 1 = 139 bytes.
	 */
	private byte version;
	private byte subversion;
	private byte revision;
	private byte group[];
	private byte userid[];
	private int osIdWord;
	private int archWord;
	private int caps;
	private byte toolCount;
	/**
	 * Fixed capacity of FORTH_MAX_TOOLS entries; toolCount indexes into this array.
	 */
	private ForthTool toolList[] = new ForthTool[FORTH_MAX_TOOLS];
	private byte mode;
	
	/** Packed SESSION ACCEPT layer1 size without list of tool data */
	public final static int ACCEPT_SESSION_SIZE = 139;
	
	/** Dummy constructor */
	public ForthAcceptSession() {
		// Names start as zero-filled 64-byte fields, so serialising writes full fields.
		group = new byte[FORTH_MAX_NAMELEN];
		userid = new byte[FORTH_MAX_NAMELEN];
		osIdWord = 0x0;
		archWord = 0x0;
		caps = 0x0;
		version = 0;
		subversion = 0;
		revision = 0;
		mode = 0;
	}
	
	/**
	 * Constructor that instantiates given byte array (packed structure)
	 *@param payload is a packed byte array
	 *@param bBigEndian wether numbers are in Big or Little Endian
	 *@throws ForthBadParametersException if bad parameters have been supplied 
	 */	
	public ForthAcceptSession(byte[] payload, boolean bBigEndian) 
		throws ForthBadParametersException 
	{
		// 139 bytes cover every fixed field, including the trailing mode byte.
		if( payload.length < ACCEPT_SESSION_SIZE ) {
			throw new ForthBadParametersException();
		}
		
		int pos = 0;
		/* 1 byte for version */
		version = payload[pos++];
		
		/* 1 byte for subversion */
		subversion = payload[pos++];
		
		/* 1 byte for revision */
		revision = payload[pos++];
				
		/* 64 bytes for userid */
		userid = new byte[FORTH_MAX_NAMELEN];
		for(int i = 0; i < FORTH_MAX_NAMELEN; i++) {
			userid[i] = payload[i + pos];
		}
		pos += FORTH_MAX_NAMELEN;
		
		/* 64 bytes for group */
		group = new byte[FORTH_MAX_NAMELEN];
		for(int i = 0; i < FORTH_MAX_NAMELEN; i++) {
			group[i] = payload[i + pos];
		}
		pos += FORTH_MAX_NAMELEN;
		
		/* 1 byte count of registered tools */
		toolCount = payload[pos++];
		
		/* 6 bytes data */
		byte[] tempWord1 = new byte[2];
		byte[] tempWord2 = new byte[2];
		byte[] tempWord3 = new byte[2];
		// The three words sit back to back: OS at pos, arch at pos + 2, caps at pos + 4.
		for(int i = 0; i < 2; i++) {
			tempWord1[i] = payload[pos + i];
			tempWord2[i] = payload[pos + i + 2];
			tempWord3[i] = payload[pos + i + 4];
		}
		pos += 6;
		
		/* make Endian choice */
		if(bBigEndian) {
			osIdWord = IBMDefs.word_From_Big_Endian(tempWord1);
			archWord = IBMDefs.word_From_Big_Endian(tempWord2);
			caps = IBMDefs.word_From_Big_Endian(tempWord3);
		} else {
			osIdWord = IBMDefs.word_From_Little_Endian(tempWord1);
			archWord = IBMDefs.word_From_Little_Endian(tempWord2);
			caps = IBMDefs.word_From_Little_Endian(tempWord3);
		}
		
		/* list of tool, varying size */
		int dataLeft = payload.length - ACCEPT_SESSION_SIZE;
		
		/* parse info about the tools (if any exists) */
		int i = 0;
		byte[] tempName;
		for(i = 0; i < toolCount; i++) {
			// Each entry needs 64 bytes, 1 for the id and 63 for the name. A 267-byte payload
			// leaves 128 bytes, enough for two tools.
			if(dataLeft > FORTH_MAX_NAMELEN - 1) {
				tempName = new byte[FORTH_MAX_NAMELEN - 1];
				toolList[i] = new ForthTool();
				// byte image of tool id
				toolList[i].setId(payload[pos++]);
				
				for(int j = 0; j < tempName.length; j++) {
					tempName[j] = payload[pos++];
				}
				
				// String image of tool description
				toolList[i].setDescription((new String(tempName)).trim());
				dataLeft -= FORTH_MAX_NAMELEN;
			} else {
				// Insufficient data
				break;
			}
		}
		
		/* set the mode */
		mode = payload[pos];
		
		/* set original toolCount i.e. the ones read */
		toolCount = (byte)i;
	}
	
	/**
	 * Transforms this object back to a a byte array
	 *@param bBigEndian endianess
	 *@return byte array 
	 */
	byte[] to_Bytes(boolean bBigEndian) {
		int pos = 0;
		
		// Exact array size
		byte [] arrRet = new byte[ACCEPT_SESSION_SIZE + toolCount * FORTH_MAX_NAMELEN];
		
		/* Add version */
		arrRet[pos++] = version;
		
		/* Add subversion */
		arrRet[pos++] = subversion;
		
		/* Add revision */
		arrRet[pos++] = revision;
		
		/* Add userid */
		for(int i = 0; i < userid.length; i++) {
			if(pos < arrRet.length) {
				arrRet[pos++] = userid[i];
			} else {
				break;
			}
		}
		
		/* Add group */
		for(int i = 0; i < group.length; i++) {
			if(pos < arrRet.length) {
				arrRet[pos++] = group[i];
			} else {
				break;
			}
		}
		
		/* Add toolcount */
		arrRet[pos++] = toolCount;
		
		byte[] tmpOS;
		byte[] tmpARCH;
		byte[] tmpCAP;
		
		/* Endian choice */
		if(bBigEndian) {
			tmpOS = IBMDefs.word_To_Big_Endian(osIdWord);
			tmpARCH = IBMDefs.word_To_Big_Endian(archWord);
			tmpCAP = IBMDefs.word_To_Big_Endian(caps);
		} else {
			tmpOS = IBMDefs.word_To_Little_Endian(osIdWord);
			tmpARCH = IBMDefs.word_To_Little_Endian(archWord);
			tmpCAP = IBMDefs.word_To_Little_Endian(caps);
		}
				
		
		/* Add OS WORD */
		for(int i = 0; i < 2; i++) {
			if(pos < arrRet.length) {
				arrRet[pos++] = tmpOS[i];
			} else {
				break;
			}
		}
		
		/* Add architecture WORD */
		for(int i = 0; i < 2; i++) {
			if(pos < arrRet.length) {
				arrRet[pos++] = tmpARCH[i];
			} else {
				break;
			}
		}
		
		/* Add capabilities WORD */
		for(int i = 0; i < 2; i++) {
			if(pos < arrRet.length) {
				arrRet[pos++] = tmpCAP[i];
			} else {
				break;
			}
		}
		
		/* Add Tools */
		for(int i = 0; i < toolCount; i++) {
			// id first byte
			arrRet[pos++] = toolList[i].getId();
			
			// String ascii part
			byte[] desc = toolList[i].getDescription().getBytes();
			for(int j = 0; j < desc.length; j++) {
				arrRet[pos++] = desc[j];	
			}
			// Pad description
			for(int j = desc.length; j < FORTH_MAX_NAMELEN - 1; j++) {
				arrRet[pos++] = 0x0;
			}
		}
		
		/* Add mode */
		arrRet[pos] = mode;
		
		return arrRet;
	}
	
	/**
	 * Transforms this object into a byte array stream
	 * 
	 * @param outStream Byte array output stream to which data will be 
	 * added, it must not be null
	 * @param bBigEndian true if big-endian is used,
	 * false for little-endian
	 * 
	 * @return Number of bytes written
	 */
	public long toByteArrayStream(
			ByteArrayOutputStream outStream,
			boolean bBigEndian) throws IOException {
		/* Add version */
		outStream.write(version);
		
		/* Add subversion */
		outStream.write(subversion);
		
		/* Add revision */
		outStream.write(revision);
		
		/* Add userid */
		outStream.write(userid);
		
		/* Add group */
		outStream.write(group);
		
		/* Add toolcount */
		outStream.write(toolCount);
		
		byte[] tmpOS;
		byte[] tmpARCH;
		byte[] tmpCAP;
		
		/* Endian choice */
		if(bBigEndian) {
			tmpOS = IBMDefs.word_To_Big_Endian(osIdWord);
			tmpARCH = IBMDefs.word_To_Big_Endian(archWord);
			tmpCAP = IBMDefs.word_To_Big_Endian(caps);
		} else {
			tmpOS = IBMDefs.word_To_Little_Endian(osIdWord);
			tmpARCH = IBMDefs.word_To_Little_Endian(archWord);
			tmpCAP = IBMDefs.word_To_Little_Endian(caps);
		}
				
		/* Add OS WORD */
		outStream.write(tmpOS);
		
		/* Add architecture WORD */
		outStream.write(tmpARCH);
		
		/* Add capabilities WORD */
		outStream.write(tmpCAP);
		
		/* Add Tools */
		for(int i = 0; i < toolCount; i++) {
			// id first byte
			outStream.write(toolList[i].getId());
			
			// String ascii part
			byte[] desc = toolList[i].getDescription().getBytes();
			outStream.write(desc);
			
			// Pad description
			for(int j = desc.length; j < FORTH_MAX_NAMELEN - 1; j++) {
				outStream.write(0x0);
			}
		}
		
		/* Add mode */
		outStream.write(mode);
		
		/* 4 single bytes (version, subversion, revision, toolcount) plus the rest */
		return 4 + userid.length 
				+ group.length + tmpOS.length + tmpARCH.length + tmpCAP.length
				+ (toolCount * FORTH_MAX_NAMELEN) + 1;
	}

	/**
	 * @return the archWord
	 */
	public int getArchWord() {
		return archWord;
	}

	/**
	 * @param archWord the archWord to set
	 */
	public void setArchWord(int archWord) {
		this.archWord = archWord;
	}

	/**
	 * @return the group
	 */
	public byte[] getGroup() {
		return group;
	}
	
	/**
	 * @param cop new group to be copied
	 */
	public void setGroup(byte cop[]) {
		// The copy is cut or zero-padded to 64 bytes, because the packed layout expects
		// fixed-width fields.
		this.group = new byte[FORTH_MAX_NAMELEN];
		for(int i = 0; (i < cop.length) && (i < FORTH_MAX_NAMELEN); i++)
			group[i] = cop[i];
	}

	/**
	 * @return the osIdWord
	 */
	public int getOsIdWord() {
		return osIdWord;
	}

	/**
	 * @param osIdWord the osIdWord to set
	 */
	public void setOsIdWord(int osIdWord) {
		this.osIdWord = osIdWord;
	}

	/**
	 * @return the userid
	 */
	public byte[] getUserid() {
		return userid;
	}

	/**
	 * @param cop - Byte array to set user id from
	 */
	public void setUserid(byte cop[]) {
		// Same 64-byte fixed-width rule as setGroup.
		this.userid = new byte[FORTH_MAX_NAMELEN];
		for(int i = 0; (i < cop.length) && (i < FORTH_MAX_NAMELEN); i++)
			userid[i] = cop[i];
	}

	/**
	 * @return the revision
	 */
	public byte getRevision() {
		return revision;
	}

	/**
	 * @param revision the revision to set
	 */
	public void setRevision(byte revision) {
		this.revision = revision;
	}

	/**
	 * @return the subversion
	 */
	public byte getSubversion() {
		return subversion;
	}

	/**
	 * @param subversion the subversion to set
	 */
	public void setSubversion(byte subversion) {
		this.subversion = subversion;
	}

	/**
	 * @return the toolCount
	 */
	public byte getToolCount() {
		return toolCount;
	}

	/**
	 * @param toolCount the toolCount to set
	 */
	public void setToolCount(byte toolCount) {
		this.toolCount = toolCount;
	}

	/**
	 * @return the toolList
	 */
	public ForthTool[] getToolList() {
		return toolList;
	}

	/**
	 * @param toolList the toolList to set
	 */
	public void setToolList(ForthTool[] toolList) {
		this.toolList = toolList;
	}

	/**
	 * @return the version
	 */
	public byte getVersion() {
		return version;
	}

	/**
	 * @param version the version to set
	 */
	public void setVersion(byte version) {
		this.version = version;
	}

	/**
	 * @return the caps
	 */
	public int getCaps() {
		return caps;
	}

	/**
	 * @param caps the caps to set
	 */
	public void setCaps(int caps) {
		this.caps = caps;
	}

	/**
	 * @return the mode
	 */
	public byte getMode() {
		return mode;
	}

	/**
	 * @param mode the mode to set
	 */
	public void setMode(byte mode) {
		this.mode = mode;
	}

	/** Size of the tool list */
	private final static int FORTH_MAX_TOOLS = 25;
	/** Size of the userid and group fields and of a packed tool entry */
	private final static int FORTH_MAX_NAMELEN = 64;
		
}
