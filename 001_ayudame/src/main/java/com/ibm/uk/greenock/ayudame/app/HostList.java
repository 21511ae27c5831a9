package com.ibm.uk.greenock.ayudame.app;

import java.util.LinkedList;
import java.util.ListIterator;
import java.util.StringTokenizer;

/**
 * <p>A LinkedList of host names, in order, which forms a list to indicate hosts to be tried.</p>
 */
@SuppressWarnings("serial")
public class HostList extends LinkedList<Object> {
	/**
	 * Default constructor, returns empty HostList
	 */
	public HostList() {
		super();
	}

	/**
	 * Creates a copy of the supplied HostList
	 * @param hostList HostList to copy
	 */
	public HostList(final HostList hostList) {
		// Each element is cast to String, so a HostList holding anything else makes this copy
		// throw ClassCastException.
		ListIterator it = hostList.listIterator();
		while (it.hasNext()) {
			addHost((String)it.next());
		}
	}

	/**
	 * Adds a host to the list.
	 * @param host name of host to add
	 */
	public void addHost(final String host) {
		add(host);
	}

	/**
	 * Removes the first host from the list.
	 * @return First host on list
	 */
	public String removeFirstHost() {
		return (String)removeFirst();
	}

	/**
	 * Convenience method to populate this HostList from a string
	 * containing names of hosts seperated by commas, colons, new lines, semicolons or spaces.
	 * @param hosts  String containing names of hosts seperated by commas, colons,
	 *               new lines, semicolons or spaces.
	 */
	public void setHostsFromString(final String hosts) {
		if (hosts == null) {
			return;
		}
		// Existing hosts are cleared only once hosts is known to be non-null, so a null argument
		// leaves the list unchanged.
		while (!isEmpty()) {
			removeFirst();
		}
		// Runs of delimiters yield no empty tokens, so "a,,b" gives the two hosts a and b.
		StringTokenizer st = new StringTokenizer(hosts, "\n,;: ");
		while (st.hasMoreTokens()) {
			addHost(st.nextToken());
		}
	}

	/**
	 * Convenience method used to generate a string containing newline seperated host names as
	 * used in configuration files.
	 * @return String containing hosts seperated by new lines
	 */
	public String toString() {
		// Hosts are joined with newlines and no trailing newline, which setHostsFromString reads
		// back as the same list.
		String outHosts = "";
		ListIterator it = listIterator();
		while (it.hasNext()) {
			outHosts += (String)it.next();
			if (it.hasNext()) {
				outHosts += "\n";
			}
		}
		return outHosts;
	}
}
