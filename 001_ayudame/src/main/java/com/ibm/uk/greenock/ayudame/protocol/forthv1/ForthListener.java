package com.ibm.uk.greenock.ayudame.protocol.forthv1;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;

/**
 * FORTH Listener Class
 */
public class ForthListener
{
	/**
	 * Stays null until start is called, so calling stop first throws a NullPointerException.
	 */
	private ServerSocket connection = null;
	
	/** 
	 * Starts a FORTH Listener
	 * @param portNum the port to start listening on
	 * @param interfaceAddr the interface to bind to
	 * @throws IOException if a stream IO error occurs
	 */
	public void start (int portNum, InetAddress interfaceAddr) throws IOException
	{
		// A backlog of 0 lets ServerSocket choose its default queue length. A null interfaceAddr
		// binds to all local addresses.
		connection = new ServerSocket(portNum, 0 /* Default Backlog */, interfaceAddr);			
	}
	
	/** 
	 * Stops the FORTH Listener
	 * @throws IOException if an error occurs communicating with the socket
	 */
	public void stop() throws IOException
	{
		connection.close();
	}
}
