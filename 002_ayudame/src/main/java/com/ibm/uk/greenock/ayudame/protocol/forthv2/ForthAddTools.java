package com.ibm.uk.greenock.ayudame.protocol.forthv2;

import com.ibm.uk.greenock.ayudame.lib.ByteArrayUtils;

/**
 * This message contains a data structure that holds details about the tools that can be used.
 *
 */
public class ForthAddTools extends ForthMessage {

	/** Size of the header in bytes */
	private static final int MSG_SIZE = 2;

	/** The list of tools being sent */
	private RemoteTool[] tools;

	/**
	 * Gets the copyright text for this program. Used for extraction with applet deployment.
	 *
	 * @return a string containing the copyright text
	 */
	static String copyright() {
		return "\n\nCopyright IBM Corp. 2007,2009.\n\n";
	}

	/**
	 * Creates the list of tools to send to the client.
	 */
	public ForthAddTools() {
		this.messageType = 286;

		tools = new RemoteTool[0];
	}

	/**
	 * Returns the size that this class will be when sent over the wire
	 *
	 * @return The size in bytes
	 */
	public int getSendableSize() {
		return MSG_SIZE;
	}

	/**
	 * Flattens the contents of the structure to a byte array for transmission.
	 *
	 * @return byte array ready for transmission.
	 */
	public byte[] pack() {
		int arbufSize = 0;
		// Each tool is serialized once and kept, so the total size is known before the output
		// buffer is allocated.
		byte[][] serialedtools = new byte[tools.length][];
		byte[] ret;

		// Get them as bytes and get the overall size
		for (int i = 0; i < tools.length; i++) {
			serialedtools[i] = tools[i].toBytes();
			arbufSize += serialedtools[i].length;
		}

		ret = new byte[arbufSize + MSG_SIZE];
		int offset = 0;

		// Amount of tools
		ByteArrayUtils.wordToBEBytes(tools.length, ret, offset);
		offset += 2;

		// collect them all
		for (int i = 0; i < tools.length; i++) {
			System.arraycopy(serialedtools[i], 0, ret, offset, serialedtools[i].length);
			offset += serialedtools[i].length;
		}

		return ret;
	}

	/**
	 * Extracts the data from the raw byte array by unpacking it and copying it into the data structure.
	 *
	 * @param rawData the raw data to copy to the tools list.
	 */
	public void unpack(byte[] rawData) {
		if (rawData == null || rawData.length < MSG_SIZE) {
			throw new IllegalArgumentException("ForthAddTools");
		}

		int offset = 0;

		// Amount of tools
		int cnt = ByteArrayUtils.wordFromBEBytes(rawData, offset);
		tools = new RemoteTool[cnt];
		offset += 2;

		// collect them all
		for (int i = 0; i < cnt; i++) {
			// Each tool starts with a 2-byte id and a 2-byte name length, so at least 4 bytes must
			// remain before the length is read.
			if (rawData.length - offset < 4) {
				throw new IllegalArgumentException("ForthAddTools");
			}
			// For example, a name length of 6 makes a 10-byte chunk: 2 id bytes, 2 length bytes
			// and 6 name bytes.
			int toolnameLen = 2 + 2 + ByteArrayUtils.wordFromBEBytes(rawData, offset + 2); // +2 because toolid + len
			// A chunk that runs past the end of the data is rejected rather than copied in part.
			if (toolnameLen < 4 || toolnameLen > rawData.length - offset) {
				throw new IllegalArgumentException("ForthAddTools");
			}
			byte[] chunk = new byte[toolnameLen];
			System.arraycopy(rawData, offset, chunk, 0, toolnameLen);
			tools[i] = new RemoteTool(chunk);
			offset += toolnameLen;
		}

	}

	/**
	 * Implementation of equals to compare objects.
	 */
	public boolean equals(Object obj) {
		if (!(obj instanceof ForthAddTools))
			return false;

		RemoteTool[] ts = ((ForthAddTools) obj).getTools();

		if (tools.length != ts.length)
			return false;

		for (int i = 0; i < tools.length; i++) {
			if (!tools[i].equals(ts[i]))
				return false;
		}

		return true;
	}

	/**
	 * Gets the tools that are to be sent.
	 *
	 * @return the tools.
	 */
	public RemoteTool[] getTools() {
		return tools;
	}

	/**
	 * @param tools
	 *            The tools to set.
	 */
	public void setTools(RemoteTool[] tools) {
		this.tools = tools;
	}
}
