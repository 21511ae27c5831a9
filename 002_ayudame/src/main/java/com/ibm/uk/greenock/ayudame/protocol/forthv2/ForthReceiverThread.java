/*
 * Background thread that reads packets from a ForthConnection and hands each to the
 * ForthSessionManager. It runs until stopThread is called or a receive fails, and on failure it
 * ends the session itself.
 */
package com.ibm.uk.greenock.ayudame.protocol.forthv2;

import java.util.logging.Level;
import java.util.logging.Logger;

class ForthReceiverThread extends Thread 
{
    private static final Logger tracelog = Logger.getLogger(ForthReceiverThread.class.getName());

	static String copyright()
	{
		return "\n\nCopyright Example Corp. 2007,2009.\n\n";
	}
	
	private boolean doStop = false;
	private ForthConnection forthConnection = null;
	private ForthSessionManager sessionManager = null;
	
	public ForthReceiverThread(ForthSessionManager sessionManager, ForthConnection connection)
	{
		this.sessionManager = sessionManager;
		this.forthConnection = connection;
		this.setName("Forthv2 Packet Receiver Thread");
	}
	
	public void stopThread()
	{
		doStop = true;
	}
			
	public void run()
	{
		// Repeat until we are told to stop
		if (forthConnection == null || forthConnection.isConnected() == false)
		{
			// Nothing is read when the connection is missing or not connected; the thread ends at
			// once.
			return;
		}
		
		ForthPacket packet = null;
		// The flag is checked only between recv calls, so stopThread takes effect once the current
		// recv returns.
		while (!doStop)
		{
			packet = forthConnection.recv();
			if (packet != null)
			{
				sessionManager.dispatchPacket(packet);
			}
			else
			{
				// A null packet on a link that is still connected means the packet was invalid;
				// otherwise the socket failed. Either way the loop ends and the session is
				// stopped.
				if (forthConnection.isConnected())
				{
					// There was a problem with the packet
					tracelog.log(Level.WARNING, "Received invalid packet. Aborting session");
				}
				else
				{
					// There was a problem with the socket
					tracelog.log(Level.WARNING, "There was an error receiving data. Aborting session");
				}
				
				doStop = true;
				sessionManager.stopSession();
			} // endif dispatch packet
			
			packet = null;
		} // endwhile
		
		tracelog.log(Level.WARNING, "Stopped listening for session packets");
	} // end run
}
