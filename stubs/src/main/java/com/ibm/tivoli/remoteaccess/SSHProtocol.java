/*
 * Stand-in for the remote-access library's SSH protocol: see BaseProtocol for how the remote
 * machine is kept. chown, chgrp and chmod are remote commands: they are recorded like run's.
 */
package com.ibm.tivoli.remoteaccess;

import java.io.IOException;
import java.net.ConnectException;

public class SSHProtocol extends BaseProtocol {

	private int internalRunTimeout;

	public void setInternalRunTimeout(int timeout) {
		internalRunTimeout = timeout;
	}

	public int getInternalRunTimeout() {
		return internalRunTimeout;
	}

	public String getServerVersion() throws ConnectException {
		local("/");
		return "SSH-2.0-remoteaccess-stand-in";
	}

	public HostKey getHostKey() throws ConnectException {
		local("/");
		return new HostKey(getHostname());
	}

	public boolean isPrivilegedLogin(String user) throws ConnectException {
		local("/");
		return "root".equals(user);
	}

	public String getTempDir() throws ConnectException {
		local("/");
		return "/tmp";
	}

	public void chown(String path, String owner) throws IOException {
		record("chown " + owner + " " + path);
	}

	public void chgrp(String path, String group) throws IOException {
		record("chgrp " + group + " " + path);
	}

	public void chmod(String path, String mode) throws IOException {
		record("chmod " + mode + " " + path);
	}

	public CommandResult run(String command) throws ConnectException {
		return record(command);
	}

	public CommandResult run(String command, int timeout) throws ConnectException {
		return record(command);
	}
}
