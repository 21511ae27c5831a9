package com.ibm.uk.greenock.ayudame.protocol.forthv1;

import com.ibm.uk.greenock.ayudame.exceptions.ForthBadParametersException;

/**
 * Class representing the contents of CMD_PING and CMD_PONG requests from Fenrir
 */
public class ForthPingRequest extends ForthPingPacket
{
	public ForthPingRequest()
	{
		super();
	}
	
	/**
	 * Constructs a new PingPacket with the given parameters
	 * @param seqNum the sequence number of the packet
	 * @param timeValue the time at which packet was sent
	 */
	public ForthPingRequest(int seqNum, int timeValue)
	{
		super(seqNum, timeValue);
	}
	
	public ForthPingRequest(byte[] rawBytes, boolean isbigEndian) throws ForthBadParametersException
	{
		super(rawBytes, isbigEndian);
	}
}
