/*
 * Stand-in for the remote-access library's Windows protocol (SMB): see BaseProtocol for how the
 * remote machine is kept. The remote machine has no registry.
 */
package com.ibm.tivoli.remoteaccess;

import java.io.FileNotFoundException;
import java.net.ConnectException;

public class WindowsProtocol extends BaseProtocol {

	public void setSMBTransportType(SMBTransportType type) {
	}

	public void setSecondarySMBTransportType(SMBTransportType type) {
	}

	public void setNetBIOSPort(int port) {
	}

	public void setSMBPort(int port) {
	}

	public boolean isPrivilegedLogin(String user) throws ConnectException {
		local("/");
		return "Administrator".equalsIgnoreCase(user);
	}

	public String getSystemRoot() throws ConnectException {
		local("/");
		return "C:\\WINDOWS";
	}

	public String getProgramFilesPath() throws ConnectException {
		local("/");
		return "C:\\Program Files";
	}

	public String getCommonFilesPath() throws ConnectException {
		local("/");
		return "C:\\Program Files\\Common Files";
	}

	public String getTempDir() throws ConnectException {
		local("/");
		return "C:\\WINDOWS\\Temp";
	}

	/** No key exists. */
	public String getRegistryKeyString(String key) throws ConnectException {
		local("/");
		return null;
	}

	public String[] listRegistrySubkeys(String key) throws ConnectException {
		local("/");
		return new String[0];
	}

	public CommandResult run(String command, int timeout) throws ConnectException, FileNotFoundException {
		return record(command);
	}
}
