package com.ibm.uk.greenock.ayudame.collab;

import com.ibm.uk.greenock.ayudame.protocol.forthv1.ForthPacket;

import java.util.LinkedList;

/** This class will be used for messages coming down from the patient to be
 *  fired down the pipes.
 * */
public class PacketBuffer {

	private LinkedList buffer = new LinkedList();
	//set once readers have been released, so they stop waiting for packets
	private boolean released = false;

	public synchronized ForthPacket getNextPacket() {
		// Queued packets are still handed out after release; null only comes once the buffer is
		// empty.
		while (buffer.isEmpty()) {
			if (released)
				return null;
			try {
				wait();
			} catch (InterruptedException e) {
				// An interrupt is treated like a release and returns null.
				return null;
			}
		}
		return (ForthPacket)buffer.removeFirst();
	}
	
	public synchronized void addPacket (ForthPacket packet) {
		buffer.addLast(packet);
		notifyAll();
	}
	
	public synchronized void releaseReaders() {
		released = true;
		notifyAll();
	}
}
