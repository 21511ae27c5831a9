package com.ibm.uk.greenock.ayudame.ping;

import com.ibm.uk.greenock.ayudame.exceptions.ForthConClosedException;
import com.ibm.uk.greenock.ayudame.exceptions.ForthConIOException;
import com.ibm.uk.greenock.ayudame.gui.RemoteViewPanel;
import com.ibm.uk.greenock.ayudame.protocol.forthv1.ForthConnection;
import com.ibm.uk.greenock.ayudame.protocol.forthv1.ForthPacket;
import com.ibm.uk.greenock.ayudame.protocol.forthv1.ForthPingRequest;
import com.ibm.uk.greenock.ayudame.protocol.forthv1.ForthPingResponse;

import java.util.Date;
import java.util.Hashtable;

/**
 * Sends numbered ping requests on its own thread and matches each response to its send time by
 * sequence number.
 */
public class PingManager extends Thread implements PingListenerInterface {

	/**
	 * Number of milliseconds between ping requests.
	 */
	private static final int PING_FREQUENCY = 10000;

	/**
	 * Current sequence number for the ping packet sent.
	 */
	private int seqNum = 0;

	/**
	 * ForthConnection used by the object to communicate with the ConsoleRelay.
	 */
	private ForthConnection fc = null;

	/**
	 * Holds the timestamps of the last sent ping packets - the key is the
	 * packets sequence number.
	 */
	private Hashtable pingTimestamps = new Hashtable();

	/**
	 * This hashtable holds the results of the ping times calculated from the
	 * ConsoleRelay (key is again the sequence number).
	 */
	private Hashtable pingConsoleRelayResults = new Hashtable();

	/**
	 * Whether the thread has been asked to stop.
	 */
	private volatile boolean threadStopped = false;

	/**
	 * The local frame (to update local time).
	 */
	RemoteViewPanel r;

	/**
	 * Creates a new ping manager, and starts it sending ping requests.
	 *
	 * @param rd
	 * @param f
	 */
	public PingManager(RemoteViewPanel rd, ForthConnection f) {
		r = rd;
		fc = f;
		setName("Send Ping Thread");
		// The thread starts inside the constructor, so fc and r must already be assigned above.
		start();
	}

	/**
	 * Stops ping requests being sent.
	 */
	public void stopThread() {
		threadStopped = true;
	}

	/**
	 * Called when a new ping response is received.
	 *
	 * @param response
	 */
	public void newPingResponse(ForthPingResponse response) {
		long time = new Date().getTime();
		Integer seqNum = new Integer(response.getSeqNum());
		// Unboxing throws a NullPointerException if the sequence number has no stored timestamp,
		// for instance for a duplicate response.
		long timestamp = ((Long) pingTimestamps.remove(seqNum)).longValue();

		int remoteTime;
		if (response.getTimeValue() == Integer.MAX_VALUE)
			remoteTime = 0; // Use as unset marker
		else
			remoteTime = response.getTimeValue();

		// Half the measured round trip, less the relay's own latency from the last cycle, with 0
		// standing in when that was unset. For example, a 200 ms round trip and a remoteTime of 30
		// give 70.
		int delay = (int) ((time - timestamp) / 2 - remoteTime);

		pingConsoleRelayResults.put(seqNum, new Integer(delay));

		r.setPingStatus((int) (time - timestamp));
	}

	private static void delay(int ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends a ping request every now and then.
	 */
	public void run() {
		// The thread exits at once and never pings if it is started without a live connection.
		if (fc == null || !fc.isConnected())
			return;

		ForthPacket p = new ForthPacket();
		ForthPingRequest pr = new ForthPingRequest();

		while (!threadStopped) {
			// The sleep comes first, so the first ping goes out only after PING_FREQUENCY ms.
			delay(PING_FREQUENCY);

			if (threadStopped)
				break;

			pr.setSeqNum(seqNum);
			// Sends back the delay computed from the previous ping's response. If that response
			// has not arrived yet, Integer.MAX_VALUE goes out as the "no value" marker.
			Integer consoleRelayLatency = (Integer) pingConsoleRelayResults
					.remove(new Integer(seqNum - 1));

			if (consoleRelayLatency != null)
				pr.setTimeValue(consoleRelayLatency.intValue());
			else
				pr.setTimeValue(Integer.MAX_VALUE); // Use to indicate 'No Value'

			long startTimestamp = new Date().getTime();
			// The timestamp is stored before sending so that a fast response always finds it.
			pingTimestamps.put(new Integer(seqNum), new Long(startTimestamp));

			p.setPingRequest(pr);
			try {
				fc.send(p);
			} catch (ForthConIOException e) {
				// Connection already closed locally - nothing more to do.
				if (!fc.isConnected())
					break;

				// Socket closed by remote end loss of connection -- tidy up
				threadStopped = true;
				fc.disconnect();
			} catch (ForthConClosedException e) {
				// Connection to ConsoleRelay closed by remote end, or some
				// serious protocol error which warrants tearing down the
				// connection.
				threadStopped = true;
				fc.disconnect();
			}

			seqNum++;
		}
	}
}
