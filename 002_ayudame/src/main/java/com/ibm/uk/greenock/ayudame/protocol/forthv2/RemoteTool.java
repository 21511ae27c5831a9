/*
 * Converts a remote tool entry between a tool id plus command line and its packet form: a
 * big-endian word for the id, a big-endian word giving the command line's byte count, then the
 * command line bytes in ForthConstants.ENCODING. The byte-array constructor parses that layout and
 * toBytes writes the same layout back, so the two must change together.
 */
package com.ibm.uk.greenock.ayudame.protocol.forthv2;

import com.ibm.uk.greenock.ayudame.lib.ByteArrayUtils;

import java.io.UnsupportedEncodingException;

public class RemoteTool {

	private int toolId;

	private String cmdLine;

	public RemoteTool(byte[] packetData) {
		// On null or too-short input the constructor returns early and every field keeps its
		// default, so cmdLine stays null.
		if (packetData == null || packetData.length < 2) {
			return;
		}

		int offset = 0;

		this.toolId = ByteArrayUtils.wordFromBEBytes(packetData, offset);
		offset += ForthConstants.SIZEOF_WORD;

		int cmdLineBytesCnt = ByteArrayUtils.wordFromBEBytes(packetData, offset);
		offset += ForthConstants.SIZEOF_WORD;

		try {
			// The string length comes from the count word in the packet, not from how many bytes
			// remain in the array.
			this.cmdLine = new String(packetData, offset, cmdLineBytesCnt, ForthConstants.ENCODING);
		} catch (UnsupportedEncodingException uee) {
			this.cmdLine = new String(packetData, offset, cmdLineBytesCnt);
		}

	}

	public RemoteTool() {
	}

	public byte[] toBytes() {
		byte[] cmdLineBytes;
		try {
			cmdLineBytes = this.cmdLine.getBytes(ForthConstants.ENCODING);
		} catch (UnsupportedEncodingException uee) {
			cmdLineBytes = this.cmdLine.getBytes();
		}

		// The count written later is the encoded byte length, not the character count, so the size
		// here must use cmdLineBytes.length.
		byte rtn[] = new byte[ForthConstants.SIZEOF_WORD + ForthConstants.SIZEOF_WORD + cmdLineBytes.length];

		int offset = 0;
		ByteArrayUtils.wordToBEBytes(this.toolId, rtn, offset);
		offset += ForthConstants.SIZEOF_WORD;

		ByteArrayUtils.wordToBEBytes(cmdLineBytes.length, rtn, offset);
		offset += ForthConstants.SIZEOF_WORD;

		System.arraycopy(cmdLineBytes, 0, rtn, offset, cmdLineBytes.length);

		return rtn;
	}

	public boolean equals(RemoteTool other) {
		boolean rtn = true;
		rtn &= this.toolId == other.toolId;
		rtn &= this.cmdLine.equals(other.getCmdLine());
		return rtn;
	}

	public String getCmdLine() {
		return this.cmdLine;
	}

	public void setCmdLine(String cmdLine) {
		this.cmdLine = cmdLine;
	}

	public int getToolId() {
		return this.toolId;
	}

	public void setToolId(int toolId) {
		this.toolId = toolId;
	}
}
