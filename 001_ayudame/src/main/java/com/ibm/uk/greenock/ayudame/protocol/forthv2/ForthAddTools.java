/*
 * Carries a list of RemoteTool entries under message type 286, as a 2-byte big-endian count
 * followed by each tool's bytes back to back. pack asks every tool for its own encoding. unpack
 * splits the payload by reading each tool's name length and hands each slice to the RemoteTool
 * constructor.
 */
package com.ibm.uk.greenock.ayudame.protocol.forthv2;

import com.ibm.uk.greenock.ayudame.lib.ByteArrayUtils;

public class ForthAddTools extends ForthMessage {
	
	private static final int MSG_SIZE = 2; // word == number of tools;
	private RemoteTool tools[];
	
	public ForthAddTools ()
	{
		super();
		this.messageType = 286;
		this.tools = new RemoteTool[0];	
	}

	/**
	 * Reports only the fixed 2-byte count prefix, not the size of the packed tool data.
	 */
	public int getSendableSize() {
		return MSG_SIZE;
	}

	public byte[] pack() {
		byte[][] toolBytesArr = new byte[this.tools.length][];
		
		int length = MSG_SIZE;
		for (int m=0; m< this.tools.length; ++m)
		{
			toolBytesArr[m] = this.tools[m].toBytes();
			length += toolBytesArr[m].length;
		}
		
		byte[] result = new byte[length];
		int index = 0;
		ByteArrayUtils.wordToBEBytes(this.tools.length, result, index);
		index += MSG_SIZE;
		for (int m = 0; m < toolBytesArr.length; ++m)
		{
			System.arraycopy(toolBytesArr[m], 0, result, index, toolBytesArr[m].length);
			index += toolBytesArr[m].length;
		}
		return result;
	}

	public void unpack(byte[] data) {
		if (data == null || data.length < MSG_SIZE)
		{
			throw new IllegalArgumentException("ForthAddTools");
		}
		int index = 0;
		int numTools = ByteArrayUtils.wordFromBEBytes(data, index);
		// Each tool takes at least 4 bytes, so a 10-byte payload can hold at most (10 - 2) / 4 = 2
		// tools; a larger count is rejected before the array is allocated.
		if (numTools < 0 || numTools > (data.length - MSG_SIZE) / 4)
		{
			throw new IllegalArgumentException("ForthAddTools");
		}
		this.tools = new RemoteTool[numTools];
		index +=MSG_SIZE;
		for (int l=0; l < numTools; ++l)
		{
			if (data.length - index < 4)
			{
				throw new IllegalArgumentException("ForthAddTools");
			}
			// The name length sits in the second word of a tool entry, and the entry spans those
			// two words plus the name: a name length of 5 gives a 9-byte slice.
			int nameLen = ByteArrayUtils.wordFromBEBytes(data, index +2);
			int toolLen = 2+2+ nameLen;
			if (nameLen < 0 || toolLen > data.length - index)
			{
				throw new IllegalArgumentException("ForthAddTools");
			}
			byte[] toolBytes = new byte[toolLen];
			System.arraycopy(data, index, toolBytes, 0, toolLen);
			this.tools[l] = new RemoteTool (toolBytes);
			index += toolLen;
		}
	}

	/**
	 * Comparison is element by element and depends on order.
	 */
	public boolean equals(Object obj)
	{
		if (!(obj instanceof ForthAddTools))
		{
			return false;
		}
		
		ForthAddTools  objCast = (ForthAddTools) obj;
		RemoteTool[] objTools = objCast.getTools();
		if (this.tools.length != objTools.length)
		{
			return false;
		}
		for (int l=0; l< this.tools.length; ++l)
		{
			if (!this.tools[l].equals(objTools[l]))
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * @return the tools
	 */
	public RemoteTool[] getTools() {
		return tools;
	}

	/**
	 * @param tools the tools to set
	 */
	public void setTools(RemoteTool[] tools) {
		this.tools = tools;
	}
	
	
}
