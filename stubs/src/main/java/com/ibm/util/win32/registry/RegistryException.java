/*
 * Stand-in for the Windows registry access library (com.ibm.util.win32.registry), which is
 * not available: a key or value that cannot be read.
 */
package com.ibm.util.win32.registry;

public class RegistryException extends Exception {
	public RegistryException(String msg) {
		super(msg);
	}
}
