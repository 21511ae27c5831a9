/*
 * Stand-in for the remote-access library: the outcome of a command run on the remote machine.
 */
package com.ibm.tivoli.remoteaccess;

public class CommandResult {

	private final int returnCode;

	CommandResult(int returnCode) {
		this.returnCode = returnCode;
	}

	public int getReturnCode() {
		return returnCode;
	}
}
