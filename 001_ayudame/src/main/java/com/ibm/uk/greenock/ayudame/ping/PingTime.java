package com.ibm.uk.greenock.ayudame.ping;

/**
 * Orders ping results by their value alone; the event timestamp plays no part in comparison.
 */
public class PingTime implements Comparable {

	/**
	 * timestamp(local) of when the event happened
	 */
	private long eventTimestamp;

	/**
	 * Result of the ping operation
	 */
	private int val;

	/**
	 * Constructor for PingTime object
	 *
	 * @param eventTimestamp
	 * @param val
	 */
	public PingTime(long eventTimestamp, int val) {
		this.eventTimestamp = eventTimestamp;
		this.val = val;
	}

	public long getEventTimestamp() {
		return eventTimestamp;
	}

	public void setEventTimestamp(long value) {
		eventTimestamp = value;
	}

	public int getValue() {
		return val;
	}

	public void setValue(int value) {
		val = value;
	}

	private static boolean precedes(PingTime a, PingTime b) {
		return a.getValue() < b.getValue();
	}

	/**
	 * Compares this object to b
	 *
	 * @param b
	 *            is another PingTime object
	 * @return integer
	 */
	public int compareTo(Object b) {
		// A ClassCastException is thrown if b is not a PingTime.
		if (precedes(this, (PingTime) b)) {
			return -1;
		} else {
			if (precedes((PingTime) b, this)) {
				return 1;
			} else {
				return 0;
			}
		}
	}

}
