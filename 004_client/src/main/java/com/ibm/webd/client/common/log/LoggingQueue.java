/*
 * Sends log strings to the server, in queue order, on one background thread started by the
 * constructor. enqueue adds an entry and wakes the thread. run sends the head entry through
 * Request and removes it unless it is marked for retry and the reply contains "<error>"; in that
 * case the same entry is resent after a growing delay.
 */
package com.ibm.webd.client.common.log;

import com.ibm.webd.client.common.Request;

import java.util.ArrayList;
import java.util.Vector;

public class LoggingQueue implements Runnable {

	Vector queue = new Vector();
	
	public LoggingQueue() {
		new Thread(this, "loggingQueue").start();
	}
	
	public void enqueue(String str, boolean retry) {
		logQueueEntry qe = new logQueueEntry(str, retry);
		queue.add(qe);
		
		synchronized(queue) {
			queue.notify();
		}
	}

	public void run() {
		long retryDelay = 0;
		while (true) {
			synchronized(queue) {
				while (queue.size() == 0) {
					try {
						queue.wait();
					}
					catch (InterruptedException ie) {}
				}
			}
			
			if (retryDelay > 0)
				try {
					Thread.sleep(retryDelay);
				}
				catch (InterruptedException ie) {}
				
			logQueueEntry qe = (logQueueEntry)queue.get(0);
			
			ArrayList al = Request.getInstance().sendLogAdd(qe.getMessage());
			
			if (qe.isRetry() && al.toString().indexOf("<error>") >= 0) {
				if (retryDelay == 0)
					retryDelay = 30*1000;
				else {
					retryDelay *= 2;
					// The delay doubles from 30 s: 60000, 120000 and so on up to 15360000 ms,
					// which is over 10,000,000, so it resets to 3,600,000. After that it
					// alternates between 1 h and 2 h.
					if (retryDelay < 0 || retryDelay > 10*1000*1000)
						retryDelay = 60*60*1000;	// 1hr
				}
			}
			else {
				queue.remove(0);
				retryDelay = 0;
			}
		} 
	}
}
