/*
 * Stand-in for the Windows registry access library (com.ibm.util.win32.registry), which is
 * not available: a value of a registry key.
 */
package com.ibm.util.win32.registry;

public class RegistryValue {
	private final Object data;

	public RegistryValue(Object data) {
		this.data = data;
	}

	public Object getData() {
		return data;
	}
}
