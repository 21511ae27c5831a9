package com.ibm.webd.client.common;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

/**
 * DSet is a HashSet with some convenience functions.
 *
 */
public class DSet extends HashSet {

	private static final String copyright = "(c) Copyright Example Vendor 2004";

	/**
	 * @param initialCapacity the starting number of entries to reserve for
	 */
	public DSet(int initialCapacity) {
		super(initialCapacity);
	}

	/**
	 * @param initialCapacity the starting number of entries to reserve for
	 * @param loadFactor the fill ratio of the DSet before a larger table is required
	 * @throws IllegalArgumentException if the initial capacity is less than zero or the load factor is non-positive.
	 */
	public DSet(int initialCapacity, float loadFactor) {
		super(initialCapacity, loadFactor);
	}

	/**
	 * @param c the Collection whose contents are to be placed into Dset
	 * @throws NullPointerException if c is null.
	 */
	public DSet(Collection c) {
		super(c);
	}

	/**
	 * Creates an empty DSet.
	 *
	 */
	public DSet() {
		super();
	}


	/**
	 * Tests if the DSet contains at least one of the elements returned from the
	 * collection. Order of iteration over the elements in the collection is
	 * dependant on the type of collection which was passed in.
	 * @param i - Collection Object to test for existence of elements in the DSet
	 * @throws NullPointerException - if Collection i is null
	 */
	public boolean containsAtLeastOne(Collection i) {
		// An empty collection yields false; the loop stops at the first match.
		Iterator iter = i.iterator();
		while (iter.hasNext()) {
			if (this.contains(iter.next()))
				return true;
		}

		return false;
	}

}
