/*
 * Stand-in for the Windows registry access library (com.ibm.util.win32.registry), which is
 * not available: the roots of the registry.
 */
package com.ibm.util.win32.registry;

public class RootKey {
	public static final RootKey HKLM = new RootKey("HKEY_LOCAL_MACHINE");
	public static final RootKey HKCU = new RootKey("HKEY_CURRENT_USER");

	private final String name;

	private RootKey(String name) {
		this.name = name;
	}

	public String toString() {
		return name;
	}
}
