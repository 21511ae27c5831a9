/*
 * Stand-in for the remote-access library: the SMB transports a Windows session may use. The
 * stand-in reaches its remote machine through a local folder, so the choice has no effect.
 */
package com.ibm.tivoli.remoteaccess;

public enum SMBTransportType {
	WINDOWS_NATIVE_SMB,
	WINDOWS_NETBIOS_SMB
}
