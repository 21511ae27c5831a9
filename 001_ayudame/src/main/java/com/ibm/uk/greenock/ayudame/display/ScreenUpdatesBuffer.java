/*
 * Queues screen updates first in, first out between threads, with every method locked on this
 * instance; a reader blocks in getNextUpdate until addScreenUpdate or releaseReaders wakes it.
 */
package com.ibm.uk.greenock.ayudame.display;

import com.ibm.uk.greenock.ayudame.protocol.forthv1.ForthScreenUpdate;

import java.util.LinkedList;
import java.util.NoSuchElementException;

/**
 * A simple thread safe buffer allowing for blocked reads.
 */

public class ScreenUpdatesBuffer {
	private LinkedList buffer = new LinkedList();
	
	public synchronized ForthScreenUpdate getNextUpdate() {
		ForthScreenUpdate nextUpdate = null;
		try {
			nextUpdate = (ForthScreenUpdate)buffer.removeFirst();
		} catch (NoSuchElementException nse) {
			try {
				// Waits only once, so if woken with the list still empty, as by releaseReaders,
				// the reader gets null.
				wait();
			} catch (InterruptedException ie) {
				return null;
			}
			try {
				nextUpdate = (ForthScreenUpdate)buffer.removeFirst();
			} catch (NoSuchElementException nse2) {
				nextUpdate = null;
			}
		}
		return nextUpdate;
	}
	
	public synchronized void addScreenUpdate(ForthScreenUpdate update) {
		buffer.addLast(update);
		notifyAll();
	}
	
	public synchronized void releaseReaders() {
		notifyAll();
	}
}
