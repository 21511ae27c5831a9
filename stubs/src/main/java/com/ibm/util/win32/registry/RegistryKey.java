/*
 * Stand-in for the Windows registry access library (com.ibm.util.win32.registry), which is
 * not available: a registry key. Off Windows the registry is empty: no key has subkeys or values.
 */
package com.ibm.util.win32.registry;

import java.util.Collections;
import java.util.Iterator;

public class RegistryKey {
	private final RootKey root;
	private final String path;

	public RegistryKey(RootKey root, String path) {
		this.root = root;
		this.path = path;
	}

	public boolean hasSubkeys() {
		return false;
	}

	public Iterator subkeys() {
		return Collections.emptyIterator();
	}

	public boolean hasValue(String name) throws RegistryException {
		return false;
	}

	public RegistryValue getValue(String name) throws RegistryException {
		throw new RegistryException(root + "\\" + path + " has no value " + name);
	}
}
