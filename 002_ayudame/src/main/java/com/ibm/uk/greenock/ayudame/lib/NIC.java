package com.ibm.uk.greenock.ayudame.lib;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;

/**
 * 
 * Class to store details of a local NIC (Network Interface Card)
 * It also contains convenience methods to get a list of NICs and all of the IP
 * addresses on the local system.
 * 
 *
 */
public class NIC {
	/**
	 * Null only when built by the no-argument constructor, in which case every getter that reads
	 * it fails.
	 */
	private NetworkInterface iface;
	private String mac;

	static String copyright() {
		return "\n\nCopyright Example Vendor 2007,2009.\n\n";
	}

	NIC() {
	}

	/**
	 * Constructor
	 * 
	 * @param iface
	 * @param mac
	 */
	NIC(NetworkInterface iface, String mac) {
		this.iface = iface;
		this.mac = mac;
	}

	/**
	 * Get a list of NICs available on the local system
	 * 
	 * @return Enumeration
	 */
	static Enumeration getNICList() {
		// Returns null, not an empty enumeration, when the interfaces cannot be listed. Callers
		// such as getMACByIP check for this.
		Enumeration interfaces = null;
		String OSOutput = null;
		final ArrayList nics = new ArrayList();
		try {
			interfaces = NetworkInterface.getNetworkInterfaces();
		} catch (SocketException e) {
			return null;
		}
		// Run the correct OS commands to get the output
		OSOutput = getOSOutput();

		while (interfaces.hasMoreElements()) {
			final NetworkInterface iface = (NetworkInterface) interfaces
					.nextElement();
			nics.add(new NIC(iface, getMACAddress(iface, OSOutput)));
		}
		// Walks a fixed snapshot of the NICs built above. Calling nextElement past the end throws
		// from ArrayList.get instead of NoSuchElementException.
		return new Enumeration() {

			int position = 0;

			public Object nextElement() {
				return nics.get(position++);
			}

			public boolean hasMoreElements() {
				if (position < nics.size()) return true;
				return false;
			}

		};
	}

	/**
	 * Returns a colon-separated 17-character MAC, or "00:00:00:00:00:00" when the OS is not
	 * Windows, Linux or Mac, or the interface has no hardware address in the output.
	 */
	private static String getMACAddress(NetworkInterface iface,
			String OSOutput) {
		int lineBegin = 0;
		int lineEnd = 0;
		int pos = 0;
		String mac = "00:00:00:00:00:00";

		String OS = System.getProperty("os.name");

		if (OS.startsWith("Windows")) {
			// Example route print output
			// IPv4 Route Table
			// ===========================================================================
			//Interface List
			// 0x1 ........................... MS TCP Loopback interface
			// 0x10003 ...00 00 5e 00 53 01 ...... 3Com EtherLink XL 10/100 PCI
			// For Complete Doubletalk Mobile Broadband
			// ===========================================================================
			// . . .
			// 172.26.4.180 0xffffffff 172.26.4.151 172.26.4.180 50
			// 10.10.87.0 0xffffff00 10.10.87.1 10.10.87.75 10
			// 10.10.87.1 0xffffffff 127.0.0.1 127.0.0.1 20
			// 10.10.87.75 0xffffffff 127.0.0.1 127.0.0.1 10
			// 10.255.255.255 0xffffffff 10.255.255.255 10.255.255.255 0
			// 127.0.0.0 0xff000000 127.0.0.1 127.0.0.1 1
			// 127.0.0.1 0xffffffff 127.0.0.1 127.0.0.1 1
			// 127.255.255.255 0xffffffff 127.255.255.255
			// 127.255.255.255 0
			// . . .

			lineBegin = OSOutput.lastIndexOf("\n", OSOutput.indexOf(iface
					.getDisplayName()));
			// Finds the start of the interface's line, then the first "..." after it, which leads
			// into the hex pairs.
			pos = OSOutput.indexOf("...", lineBegin + 1);

			// Skips the three dots. With "0x10003 ...00 00 5e 00 53 01 ......" the next 17
			// characters are "00 00 5e 00 53 01", which become "00:00:5e:00:53:01".
			pos += 3;

			mac = OSOutput.substring(pos, pos + 17).replace(' ', ':');
			// Lines with no address, like the loopback entry, have dots straight after "...", so
			// the zero MAC is kept.
			if (mac.charAt(0) == '.') {
				mac = "00:00:00:00:00:00";
			}
		} else
			if (OS.startsWith("Linux")) {
				// Example ifconfig output
				// eth0 Link encap:Ethernet HWaddr 00:00:5E:00:53:02
				// inet addr:172.26.4.151 Bcast:172.26.7.255 Mask:255.255.252.0
				// inet6 addr: fe80::200:5eff:fe00:5302/64 Scope:Link
				// UP BROADCAST RUNNING MULTICAST MTU:1500 Metric:1
				// RX packets:4019723 errors:0 dropped:0 overruns:0 frame:0
				// TX packets:4467026 errors:0 dropped:0 overruns:0 carrier:0
				// collisions:0 txqueuelen:100
				// RX bytes:412296597 (393.2 MiB) TX bytes:2893458413 (2.6 GiB)
				// Base address:0xecc0 Memory:fe400000-fe420000
				lineBegin = OSOutput.indexOf(iface.getName());
				lineEnd = OSOutput.indexOf("\n", lineBegin);
				// The +7 skips "HWaddr" and the following space. The range check accepts the match
				// only when it is on the interface's own line.
				pos = OSOutput.indexOf("HWaddr", lineBegin) + 7;

				if ((pos > lineBegin) && (pos < lineEnd)) {
					mac = OSOutput.substring(pos, pos + 17);
				}
			} else
				if (OS.startsWith("Mac")) {
					// Example OS X ifconfig output
					// en1: flags=8823<UP,BROADCAST,SMART,SIMPLEX,MULTICAST>
					// mtu 1500
					// ether 00:00:5e:00:53:03
					// media: autoselect status: inactive
					// supported media: autoselect 10baseT/UTP <half-duplex>
					// 10baseT/UTP <full-duplex>
					// 10baseT/UTP <full-duplex,hw-loopback>
					// 10baseT/UTP <full-duplex,flow-control>
					// 100baseTX <half-duplex> 100baseTX <full-duplex>
					// 100baseTX <full-duplex,hw-loopback>
					// 100baseTX <full-duplex,flow-control> 1000baseT <full-duplex>
					// 1000baseT <full-duplex,hw-loopback>
					// 1000baseT <full-duplex,flow-control>
					lineBegin = OSOutput.indexOf(iface.getName());
					// An interface's block ends at the next "flags", which starts the next
					// interface's header. The "ether" value must fall inside that block.
					lineEnd = OSOutput.indexOf("flags", lineBegin + 6);
					// The +6 skips "ether" and the following space.
					pos = OSOutput.indexOf("ether", lineBegin) + 6;

					if ((pos > lineBegin) && (pos < lineEnd)) {
						mac = OSOutput.substring(pos, pos + 17);
					}
				}

		return mac;
	}

	/**
	 * Returns "" for any other OS. An IOException is swallowed, so the result may be partial or
	 * empty.
	 */
	private static String getOSOutput() {
		String OS = System.getProperty("os.name");
		Process pr = null;
		StringBuffer OSOutput = new StringBuffer(512);
		try {
			InputStream is = null;
			if (OS.startsWith("Windows")) {
				pr = Runtime.getRuntime().exec(
						"route print");
				is = pr.getInputStream();
			} else
				if (OS.startsWith("Linux")) {
					pr = Runtime.getRuntime().exec("/sbin/ifconfig");
					is = pr.getInputStream();
				} else
					if (OS.startsWith("Mac")) {
						pr = Runtime.getRuntime().exec("ifconfig");
						is = pr.getInputStream();
					} else {
						return "";
					}

			byte b;
			// Each byte is turned into one char, so only single-byte text is kept as it was.
			while ((b = (byte) is.read()) != -1) {
				OSOutput.append((char) b);
			}
			is.close();
		} catch (IOException e) {
		}
		return OSOutput.toString();
	}

	/**
	 * @return the displayName
	 */
	public String getDisplayName() {
		return iface.getDisplayName();
	}

	/**
	 * @return Enumeration of InetAddress
	 */
	public Enumeration getInetAddresses() {
		return iface.getInetAddresses();
	}

	/**
	 * @return the mac
	 */
	public String getMac() {
		return mac;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return iface.getName();
	}

	/**
	 * @return the string representation of this object
	 */
	public String toString() {
		// Drops the last character of the interface's own text and appends " MAC: " and the
		// address.
		String iFaceString = iface.toString();
		return (iFaceString.substring(0, iFaceString.length() - 1)) + " MAC: "
				+ mac;
	}

	/**
	 * Returns the MAC address registered to an IP address
	 * 
	 * @param ip
	 * @return
	 */
	public static String getMACByIP(String ip) {
		// Compares against getHostAddress text exactly, so the ip must be in the same form. The
		// first matching interface wins. Otherwise the zero MAC is returned.
		String mac = "00:00:00:00:00:00";
		final Enumeration interfaces = NIC.getNICList();
		if (interfaces == null) {
			return mac;
		}
		search: while (interfaces.hasMoreElements()) {
			final NIC NIC = (NIC) interfaces.nextElement();
			final Enumeration inetAddresses = NIC.getInetAddresses();
			while (inetAddresses.hasMoreElements()) {
				final InetAddress address = (InetAddress) inetAddresses
						.nextElement();
				if (address.getHostAddress().equals(ip)) {
					mac = NIC.getMac();
					break search;
				}
			}
		}
		return mac;
	}

	/**
	 * Return all of the local IP addresses for this machine except the
	 * loopback one.
	 * 
	 * @return an array of String
	 */
	public static String[] getAllIPAddresses() {
		final ArrayList list = new ArrayList();
		Enumeration interfaces = null;
		try {
			interfaces = NetworkInterface.getNetworkInterfaces();
		} catch (SocketException e) {
			// Returns null on failure, whereas getAllIPAddressesInBinary returns an empty array.
			return null;
		}
		while (interfaces.hasMoreElements()) {
			final NetworkInterface iface = (NetworkInterface) interfaces
					.nextElement();
			final Enumeration inetAddresses = iface.getInetAddresses();
			while (inetAddresses.hasMoreElements()) {
				final InetAddress address = (InetAddress) inetAddresses
						.nextElement();
				if (address.isLoopbackAddress()) {
					// Don't collect loopback address as a valid IP
					continue;
				}
				list.add(address.getHostAddress());
			}
		}
		// With a one-element seed array, an empty list yields a one-element array holding null,
		// not a zero-length array.
		return (String[]) list.toArray(new String[1]);
	}

	/**
	 * Return all of the local IP addresses for this machine as binary except
	 * the loopback one.
	 * 
	 * @return an array of long
	 */
	public static long[] getAllIPAddressesInBinary() {
		final ArrayList list = new ArrayList();
		Enumeration interfaces = null;
		try {
			interfaces = NetworkInterface.getNetworkInterfaces();
		} catch (SocketException e) {
			return new long[0];
		}
		while (interfaces.hasMoreElements()) {
			final NetworkInterface iface = (NetworkInterface) interfaces
					.nextElement();
			final Enumeration inetAddresses = iface.getInetAddresses();
			while (inetAddresses.hasMoreElements()) {
				final InetAddress address = (InetAddress) inetAddresses
						.nextElement();
				if (address.isLoopbackAddress()) {
					// Don't collect loopback address as a valid IP
					continue;
				}
				// Raw address bytes, most significant first: 4 for IPv4, 16 for IPv6.
				list.add(address.getAddress());
			}
		}
		final long[] longs = new long[list.size()];
		for (int i = 0; i < list.size(); i++) {
			longs[i] = ByteArrayUtils.dwordFromBEBytes((byte[]) list.get(i));
		}
		return longs;
	}

}
