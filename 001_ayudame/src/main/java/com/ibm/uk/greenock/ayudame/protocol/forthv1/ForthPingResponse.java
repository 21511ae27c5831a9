package com.ibm.uk.greenock.ayudame.protocol.forthv1;

import com.ibm.uk.greenock.ayudame.exceptions.ForthBadParametersException;

/**
 * Class representing the contents of CMD_PING and CMD_PONG responses from Fenrir
 */
public class ForthPingResponse extends ForthPingPacket
{
	public ForthPingResponse()
	{
		super();
	}
	
	/**
	 * Constructs a new PingPacket with the given parameters
	 * @param seqNum the sequence number of the packet
	 * @param timeValue the time at which packet was sent
	 */
	public ForthPingResponse(int seqNum, int timeValue)
	{
		super(seqNum, timeValue);
	}
	
	public ForthPingResponse(byte[] rawBytes, boolean isbigEndian) throws ForthBadParametersException
	{
		super(rawBytes, isbigEndian);
	}
}
