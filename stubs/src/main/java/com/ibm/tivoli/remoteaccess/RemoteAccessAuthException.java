/*
 * Stand-in for the remote-access library: thrown when the user name or password is refused.
 */
package com.ibm.tivoli.remoteaccess;

public class RemoteAccessAuthException extends Exception {

	public RemoteAccessAuthException(String message) {
		super(message);
	}
}
