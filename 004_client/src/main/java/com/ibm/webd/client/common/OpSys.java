/*
 * Holds an operating system entry, a name and title with a list of conditions, and tests a map of
 * system properties against it. Each condition is a single OpSysProp or a list of them that must
 * all match, and matches returns true as soon as one condition holds.
 */
package com.ibm.webd.client.common;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class OpSys {
	String name;
	String title;
	List sum;

	public OpSys(String n, String t) {
		name = n; title = t;
		sum = new ArrayList();
	}

	public void add(OpSysProp prop) { sum.add(prop); }
	public void add(List props) { sum.add(props); }

	public boolean matches(Map sysprops) {
		// An entry with no conditions never matches.
		if (sum.size() == 0) return false;
		for (Iterator i1 = sum.iterator(); i1.hasNext(); ) {
			Object next = i1.next();
			if (next instanceof OpSysProp) {
				if (((OpSysProp) next).matches(sysprops))
					return true;
			} else {
				List sublist = (List) next;
				boolean sub_matched = true;
				for (Iterator i2 = sublist.iterator();
				     i2.hasNext() && sub_matched; ) {
					OpSysProp s2 = (OpSysProp) i2.next();
					sub_matched &= s2.matches(sysprops);
					if (! sub_matched) break;
				}
				if (sub_matched)
					return sub_matched;
			}
		}
		return false;
	}
	public String getName() { return name; }
	public String getTitle() { return title; }
}
