/*
 * Turns configured gateway strings into Host objects, orders them by how closely their addresses
 * match this machine's addresses, and separates gateways used before from the rest.
 * parseGatewayHosts builds the array from "host:port" or "[ipv6]:port" text. sortByPreference
 * drops link-local and 0.x names, resolves the remaining names and sorts them by XOR distance to
 * the local addresses. getPreviousGateways picks the remembered hosts by name, and
 * removeDuplicates returns the others. The methods keep no state between calls apart from the
 * logger.
 */
package com.ibm.uk.greenock.ayudame.lib;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.logging.Level;
import java.util.logging.Logger;

public class GatewayUtils {
    public static final Logger tracelog = Logger
            .getLogger(GatewayUtils.class.getName());
    private static final boolean DEBUG = false;

    static String copyright() {
        return "\n\nCopyright IBM Corp. 2007,2009.\n\n";
    }

    /**
     * Gets the local addresses from NIC in long form and delegates to the overload that compares
     * against them.
     */
    public static Host[] sortByPreference(Host[] client) {

        long localhostBinIPs[] = NIC.getAllIPAddressesInBinary();

        return sortByPreference(client, localhostBinIPs);
    }

    /**
     * Orders the gateways by how close they are to the local addresses.
     * 
     * The gateway addresses based on hostnames are converted into IP
     * Addresses and compared against the local addresses.
     * 
     * @param gateways The gateway addresses
     * @param localhostBinIPs The local IP addresses in binary form
     * @return The gateway addresses ordered by their closeness to localhost.
     */
    public static Host[] sortByPreference(Host[] gateways, long[] localhostBinIPs) {
        getLocalhost();
        LinkedList allowedGateways = new LinkedList<Host>();
        String hostname = null;
        for (int i = 0; i < gateways.length; i++) {
            // getHostName is the configured text, not a resolved address, so the prefix test only
            // catches gateways written as literal IPv4 strings.
            hostname = gateways[i].getHostName();
            // Filter out link local and 0.x addresses
            if (hostname.startsWith("169.254")
                || hostname.startsWith("0.")) continue;
            allowedGateways.add(gateways[i]);
        }
        // The filtered hosts are ordered by orderByNetpart; the casts hold because both lists
        // contain only Host objects.
        return (Host[]) orderByNetpart(
                (Host[]) allowedGateways.toArray(new Host[] {}),
                localhostBinIPs).toArray(new Host[] {});
    }

    /**
     * Returns the hosts in ascending order of the distance-then-address key built below, each host
     * exactly once.
     */
    private static LinkedList orderByNetpart(Host[] client,
            long[] localhostBinIPs) {
        long netparts[] = new long[client.length];

        for (int i = 0; i < client.length; i++) {
            InetAddress iaddr;
            try {
                // Each name is resolved, and its address bytes are turned into a long by
                // ByteArrayUtils.dwordFromBEBytes for comparison.
                iaddr = InetAddress.getByName(client[i]
                        .getHostName());
                byte[] address = iaddr.getAddress();
                long binaryform = ByteArrayUtils
                        .dwordFromBEBytes(address);
                netparts[i] = binaryform;
            } catch (UnknownHostException e) {
                // unresolvable hosts keep the address 0
            }
        }

        // For each gateway take the smallest XOR distance to any of the
        // local addresses. The more leading bits differ, the higher the
        // number and the further away the gateway is.
        long finalNetpart[] = new long[netparts.length];
        for (int i = 0; i < netparts.length; i++) {
            long smallest = Long.MAX_VALUE;
            for (int j = 0; j < localhostBinIPs.length; j++) {
                long netpart = netparts[i];
                long locaNet = localhostBinIPs[j];
                // XOR sets a bit wherever the two values differ. For example 0x105 ^ 0x101 = 0x4,
                // while values differing in the top byte of 32 give at least 2^24.
                long res = netpart ^ locaNet;
                if (res < smallest)
                    smallest = res;
            }

            //prefix the IP with the distance. This will force the
            //closest hosts to the top.
            long netstring = (smallest & 0xFFFFFFFFFFFFFFFFl) << 31 & 0xFFFFFFFF00000000l | netparts[i] & 0xFFFFFFFFFFFFFFFFl;
            finalNetpart[i] = netstring;
        }

        //Now sort the stuff
        Arrays.sort(finalNetpart);

        //Rebuild the gateway (Host object) list in sorted order.
        LinkedList stream = new LinkedList();
        boolean used[] = new boolean[netparts.length];
        for (int i = 0; i < finalNetpart.length; i++) {
            // The low 32 bits of each sorted key are an address, which is matched back to a host
            // with that address.
            byte bArray[] = ByteArrayUtils.dwordToBEBytes(finalNetpart[i]
                    & 0x00000000FFFFFFFFl);
            for (int j = 0; j < netparts.length; j++) {
                byte bArrayCompare[] = ByteArrayUtils
                        .dwordToBEBytes(netparts[j] & 0xFFFFFFFFl);

                // used[] stops two hosts that resolve to the same address from both mapping to the
                // first one; tied keys yield them in input order.
                if (!used[j] && Arrays.equals(bArray, bArrayCompare)) {
                    used[j] = true;
                    stream.addLast(client[j]);
                    // Pushing j past the end stops the inner search once a host is taken; both
                    // arrays have the same length.
                    j = finalNetpart.length;
                }
            }
        }
        return stream;
    }

    /**
     * Left-pads orig with padchar up to length; input already that long gets no padding. When
     * length is 64, the character at index 31 is replaced by a space, keeping 64 chars.
     */
    private static String pad(String orig, int length, char padchar) {
        StringBuffer sb = new StringBuffer(length);
        int pads = length - orig.length();
        for (; pads > 0; pads--) {
            sb.append(padchar);
        }
        sb.append(orig);
        String temp = sb.toString();
        if (length == 64)
            return temp.substring(0, length / 2 - 1) + " "
                    + temp.substring(length / 2);
        else
            return temp;
    }

    /**
     * Builds the local host name followed by each address from NIC.getAllIPAddresses(),
     * comma-separated. An unresolvable local host gives an empty string, and a null address array
     * gives just the name.
     */
    private static String getLocalhost() {
    	InetAddress localHostIP = null;
    	String hostname = "";
    	try {
    		localHostIP = InetAddress.getLocalHost();
    	} catch (UnknownHostException e) {
    		return hostname;	// return empty string
    	}
    	StringBuffer allIPs = new StringBuffer();
    	allIPs.append(localHostIP.getHostName());
    	String localHostIPs[] = NIC.getAllIPAddresses();
    	if (localHostIPs != null) {
	    	for(int i=0; i<localHostIPs.length; i++) {
	    		allIPs.append(',');
	    		allIPs.append(localHostIPs[i]);
	    	}
    	}
    	return allIPs.toString();
    }

    /**
     * For example [::1]:5500 splits on ] into [::1 and :5500, giving host ::1 and port 5500. An
     * entry with no port or a non-numeric port throws, and is logged and skipped. An empty host or
     * negative port is logged and skipped too.
     */
    public static Host[] parseGatewayHosts(String[] gateways) {
        LinkedList tempList = new LinkedList();
        for (int i = 0; i < gateways.length; i++) {
            String ip = null;
            int port = -1;
            try {
                if (isIPv6(gateways[i])) {
                    String[] hostAndPort = gateways[i].trim().split("\\]");
                    ip = hostAndPort[0].replaceAll("\\[", "");
                    // skip the ':' in front of the port
                    port = Integer.parseInt(hostAndPort[1].substring(1));
                } else {
                    // Only the first two fields are used, so a:1:2 parses as host a with port 1.
                    String[] hostAndPort = gateways[i].trim().split(":");
                    ip = hostAndPort[0];
                    port = Integer.parseInt(hostAndPort[1]);
                }
            } catch (Exception e) {
                tracelog.log(Level.WARNING, "Failed to parse gateway address ["
                        + gateways[i] + "]", e);
                continue;
            }

            if (ip == null || ip.equals("") || port < 0) {
                tracelog.log(Level.INFO,
                        "Ignoring malformed ip for gateway [" + gateways[i]
                                + "]");
            } else {
                tempList.add(new Host(ip, port));
            }
        }
        Host[] tempArray = new Host[tempList.size()];
        for (int i = 0; i < tempArray.length; i++) {
            // removeFirst empties the list front to back, so the array keeps the input order.
            tempArray[i] = (Host) tempList.removeFirst();
        }
        return tempArray;
    }

    private static boolean isIPv6(String host) {
        // Matches a bracketed run of hex digits, colons and | followed by a colon and 1 to 5
        // digits. Bracketed text that does not match falls through to the plain colon split.
        return host.matches("\\[[0-9a-fA-F|:]+\\]:\\d{1,5}");
    }

    /**
     * previousAddresses is a comma-separated list of names. Each name takes the first Host whose
     * configured name matches it case-insensitively, and the result follows the list order.
     * Unmatched names are dropped, a repeated name adds the same Host twice, and null or empty
     * input gives an empty array.
     */
    public static Host[] getPreviousGateways(Host[] allGatees,
            String previousAddresses) {
        Host[] previousGateways;

        if (previousAddresses == null || previousAddresses.length() == 0) {
            previousGateways = new Host[0];
        } else {
        	// Convert to String array to allow iteration over it
        	String addressesArray[] = previousAddresses.split(",");
        	LinkedList previouslyConnected = new LinkedList();
        	boolean found = false;
        	for (int j=0; j<addressesArray.length; j++) {
        		found = false;
	        	for (int i=0; i<allGatees.length; i++) {
	        		if (addressesArray[j].equalsIgnoreCase(allGatees[i].getHostName())) {
	        			previouslyConnected.add(allGatees[i]);
	        			found = true;
	        			break;
	        		}
	        	}
	        	
	        }
        	previousGateways = (Host[]) previouslyConnected.toArray(new Host[] {});
        }
        return previousGateways;
    }

    /**
     * Returns the gateways that equal no entry of previousGateways, keeping their order, after
     * comparing every pair.
     */
    public static Host[] removeDuplicates(Host[] gateways,
            Host[] previousGateways) {
        boolean repeated;
        LinkedList uniqueHosts = new LinkedList();
        for (int i = 0; i < gateways.length; i++) {
            repeated = false;
            for (int j = 0; j < previousGateways.length; j++) {
                if (gateways[i].equals(previousGateways[j])) {
                    repeated = true;
                    break;
                }
            }
            if (!repeated)
                uniqueHosts.add(gateways[i]);
        }
        return (Host[]) uniqueHosts.toArray(new Host[] {});
    }

    public static class Host {
        private String hostName;
        private int port;

        public Host(String hostName, int port) {
            this.hostName = hostName;
            this.port = port;
        }

        public String getHostName() {
            return hostName;
        }

        public int getPort() {
            return port;
        }

        /**
         * Host names are compared with ==, so two Hosts match only when they hold the same String
         * instance and the same port. The Hosts from getPreviousGateways come from the input array
         * and therefore match their own entries in removeDuplicates.
         */
        public boolean equals(Object object) {
            if (object == null || !(object instanceof Host)) {
                return false;
            }
            Host host = (Host) object;
            return host.hostName == this.hostName && host.port == this.port;
        }
    }
}
