package com.ibm.webd.client.common;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * This List has all of the discovered OpSys objects, but has been
 * enhanced to have methods to retrieve subsets based on either name
 * or matching system properties.
 */
public class OpSysList extends ArrayList {
	/**
	 * Return the list of all OpSys objects whose properties match in the
	 * Map sysprops.
	 */
	public List getMatchingList(Map sysprops) {
		List ret = new ArrayList();
		for (Iterator it = iterator(); it.hasNext(); ) {
			OpSys o = (OpSys) it.next();
			if (o.matches(sysprops))
				ret.add(o);
		}
		return ret;
	}

	/**
	 * Return the List of all OpSys objects whose name matches the
	 * glob-expanded regex `glob', leaving out names that match `exGlob'.
	 */
	public List getSublistByName(String glob, String exGlob) {
		List ret = new ArrayList();
		// An exGlob matching nothing is needed to exclude nothing; a name that matches both
		// patterns is left out.
		Pattern myPat = OpSysProp.globToRegex(glob);
		Pattern myExPat = OpSysProp.globToRegex(exGlob);
		for (Iterator it = iterator(); it.hasNext(); ) {
			OpSys o = (OpSys) it.next();
			if (! myPat.matcher(o.getName()).matches()) continue;
			if (myExPat.matcher(o.getName()).matches()) continue;
			ret.add(o);
		}
		return ret;
	}

	/**
	 * Return the set of names of OpSys objects that match system properties.
	 */
	public Set getMatchingNameSet(Map sysprops) {
		// Names are collected in a set, so OpSys entries sharing a name appear once.
		Set ret = new HashSet();
		for (Iterator it = iterator(); it.hasNext(); ) {
			OpSys o = (OpSys) it.next();
			if (o.matches(sysprops))
				ret.add(o.getName());
		}
		return ret;
	}
}
