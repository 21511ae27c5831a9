/*
 * Stand-in for the remote-access library's common protocol: the "remote machine" is a folder on
 * this machine (system property remoteaccess.root, default <java.io.tmpdir>/remoteaccess), and a
 * remote path such as /tmp/x or C:\WINDOWS\Temp is that folder's tmp/x or C/WINDOWS/Temp. A session
 * opens only for the user and password given as remoteaccess.user and remoteaccess.password.
 * Commands are not run: each is appended to commands.log in that folder and answers exit code 0.
 */
package com.ibm.tivoli.remoteaccess;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.lang.management.ManagementFactory;
import java.net.ConnectException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public abstract class BaseProtocol {

	private String hostname;
	private String username;
	private byte[] password = new byte[0];
	private int timeout;
	private File root;
	private boolean connected;
	private String currentDirectory = "/";

	public void setHostname(String hostname) {
		this.hostname = hostname;
	}

	public String getHostname() {
		return hostname;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getUsername() {
		return username;
	}

	public void setPassword(byte[] password) {
		this.password = password;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public int getTimeout() {
		return timeout;
	}

	public void beginSession() throws ConnectException, RemoteAccessAuthException {
		if (hostname == null || hostname.trim().length() == 0) {
			throw new ConnectException("No host name given");
		}
		String user = System.getProperty("remoteaccess.user");
		String pass = System.getProperty("remoteaccess.password");
		if (user == null || pass == null || !user.equals(username)
				|| !pass.equals(new String(password, StandardCharsets.ISO_8859_1))) {
			throw new RemoteAccessAuthException("Access denied for user [" + username + "] on [" + hostname + "]");
		}
		root = new File(System.getProperty("remoteaccess.root",
				new File(System.getProperty("java.io.tmpdir"), "remoteaccess").getPath()));
		if (!root.isDirectory() && !root.mkdirs()) {
			throw new ConnectException("Cannot reach [" + root + "]");
		}
		connected = true;
	}

	public void endSession() {
		connected = false;
	}

	/** The folder that stands for the remote path; relative paths start at the current directory. */
	protected File local(String path) throws ConnectException {
		if (!connected) throw new ConnectException("No session with [" + hostname + "]");
		String p = path.replace('\\', '/');
		if (p.matches("[A-Za-z]:.*")) {
			p = "/" + p.charAt(0) + p.substring(2);
		} else if (!p.startsWith("/")) {
			p = currentDirectory + "/" + p;
		}
		return new File(root, p);
	}

	public boolean exists(String path) throws ConnectException {
		return local(path).exists();
	}

	public void mkDir(String path) throws IOException {
		File dir = local(path);
		if (!dir.mkdir()) throw new IOException("Cannot make folder [" + path + "]");
	}

	public void rm(String path, boolean recursive, boolean force) throws IOException {
		File f = local(path);
		if (!f.exists()) {
			if (force) return;
			throw new FileNotFoundException(path);
		}
		delete(f, recursive, path);
	}

	private void delete(File f, boolean recursive, String path) throws IOException {
		File[] children = f.listFiles();
		if (children != null && children.length > 0) {
			if (!recursive) throw new IOException("Folder not empty [" + path + "]");
			for (int i = 0; i < children.length; i++) delete(children[i], true, path);
		}
		if (!f.delete()) throw new IOException("Cannot remove [" + path + "]");
	}

	public void rename(String from, String to) throws IOException {
		File source = local(from);
		if (!source.exists()) throw new FileNotFoundException(from);
		Files.move(source.toPath(), local(to).toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	/** Copies the local file into the remote folder under its own name. */
	public void putFile(File file, String remoteFolder) throws IOException {
		File dir = local(remoteFolder);
		if (!dir.isDirectory()) throw new FileNotFoundException(remoteFolder);
		Files.copy(file.toPath(), new File(dir, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	/** The entry for a file, or the entries of a folder. */
	public FileInfo[] listFiles(String path) throws IOException {
		File f = local(path);
		File[] files = f.isDirectory() ? f.listFiles() : (f.exists() ? new File[] { f } : new File[0]);
		FileInfo[] ret = new FileInfo[files.length];
		for (int i = 0; i < files.length; i++) ret[i] = new FileInfo(files[i].length());
		return ret;
	}

	/** In KB. */
	public long getFreeSpace(String path) throws ConnectException, FileNotFoundException {
		File f = local(path);
		if (!f.exists()) throw new FileNotFoundException(path);
		return f.getUsableSpace() / 1024;
	}

	public void setCurrentDirectory(String path) throws ConnectException, FileNotFoundException {
		if (!local(path).isDirectory()) throw new FileNotFoundException(path);
		String p = path.replace('\\', '/');
		currentDirectory = p.startsWith("/") || p.matches("[A-Za-z]:.*") ? p : currentDirectory + "/" + p;
	}

	public OSInfo getOS() throws ConnectException {
		local("/");
		return new OSInfo();
	}

	public Processor[] getProcessor() throws ConnectException {
		local("/");
		return Processor.list();
	}

	/** Memory sizes are in MB. */
	public int getPhysicalMemory() throws ConnectException {
		local("/");
		return (int) (os().getTotalMemorySize() >> 20);
	}

	public int getFreePhysicalMemory() throws ConnectException {
		local("/");
		return (int) (os().getFreeMemorySize() >> 20);
	}

	public int getVirtualMemory() throws ConnectException {
		local("/");
		return (int) ((os().getTotalMemorySize() + os().getTotalSwapSpaceSize()) >> 20);
	}

	public int getFreeVirtualMemory() throws ConnectException {
		local("/");
		return (int) ((os().getFreeMemorySize() + os().getFreeSwapSpaceSize()) >> 20);
	}

	private static com.sun.management.OperatingSystemMXBean os() {
		return (com.sun.management.OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
	}

	/** Appends the command to commands.log and answers exit code 0. */
	protected CommandResult record(String command) throws ConnectException {
		local("/");
		try (Writer w = new FileWriter(new File(root, "commands.log"), true)) {
			w.write(username + "@" + hostname + ": " + command + "\n");
		} catch (IOException e) {
			throw new ConnectException("Cannot record command: " + e.getMessage());
		}
		return new CommandResult(0);
	}
}
