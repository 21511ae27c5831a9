package com.ibm.uk.greenock.asset;

/**
 * Simple class representing a node in the reader/writer linked list.
 * Remembers our thread, whether we're a reader or writer and the numbers of
 * locks we have aquired (so we can unlock easily).
 * 
 * 
 */
class RWNode {
	/**
	 * state holds READER or WRITER.
	 */
	static final int READER = 0;

	static final int WRITER = 1;

	Thread t;

	int state;

	/**
	 * Counts how many times this thread holds the lock, so it can be released the same number of
	 * times. It starts at zero.
	 */
	int nAquires;

	RWNode(Thread t, int state) {
		this.t = t;
		this.state = state;
		this.nAquires = 0;
	} // RWNode constructor

} // RWNode class
