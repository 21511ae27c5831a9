/*
 * Stand-in for the delivery client's native helper library (com.ibm.util.Env), which is not
 * available. It does the work with the JDK and the Linux /proc and /sys files; off Linux the
 * machine queries answer "unknown" (null, -1 or false).
 */
package com.ibm.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

public class Env {

	/** The value of an environment variable, or null. */
	public static String readEnv(String name) {
		return System.getenv(name);
	}

	/** The maker of this machine as its firmware reports it, or null. */
	public static String readMake() {
		try {
			String s = new String(Files.readAllBytes(Path.of("/sys/class/dmi/id/sys_vendor"))).trim();
			return s.isEmpty() ? null : s;
		} catch (IOException | RuntimeException e) {
			return null;
		}
	}

	/** Free space in MB of the disk that holds dir (or its nearest existing parent), -1 if unknown. */
	public static long getFreeSpaceMB(String dir) {
		File f = existing(dir);
		return (f == null) ? -1 : f.getUsableSpace() / (1024 * 1024);
	}

	/** True when both paths are on the same file system. */
	public static boolean areSamePartition(String a, String b) {
		try {
			File fa = existing(a), fb = existing(b);
			return fa != null && fb != null
				&& Files.getFileStore(fa.toPath()).equals(Files.getFileStore(fb.toPath()));
		} catch (IOException e) {
			return false;
		}
	}

	private static File existing(String path) {
		if (path == null) return null;
		File f = new File(path).getAbsoluteFile();
		while (f != null && !f.exists()) f = f.getParentFile();
		return f;
	}

	/** The ids of the processes started by this program (its descendants). */
	public static long[] readPIDList() {
		List<Long> l = ProcessHandle.current().descendants().map(ProcessHandle::pid).collect(Collectors.toList());
		long[] r = new long[l.size()];
		for (int i = 0; i < r.length; i++) r[i] = l.get(i);
		return r;
	}

	/**
	 * Runs a command line for the logged-in user (here: through the shell, as this user),
	 * waits for it and returns its exit code, -1 if it cannot run.
	 */
	public static long runUi(String cmdline) {
		try {
			Process p = new ProcessBuilder("/bin/sh", "-c", cmdline)
				.redirectOutput(ProcessBuilder.Redirect.INHERIT)
				.redirectError(ProcessBuilder.Redirect.INHERIT).start();
			p.getOutputStream().close(); // no one types into it
			return p.waitFor();
		} catch (IOException e) {
			return -1;
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return -1;
		}
	}

	/** Asks the system to restart now. */
	public static void startReboot() {
		try {
			new ProcessBuilder("shutdown", "-r", "now").inheritIO().start();
		} catch (IOException e) {
			System.err.println("reboot: " + e);
		}
	}

	/**
	 * True when a user is logged in: a graphical display is open (DISPLAY) or the "who" list
	 * is not empty; console alone counts only the local terminals' sessions.
	 */
	public static boolean userLoggedIn(boolean consoleOnly) {
		if (System.getenv("DISPLAY") != null) return true;
		try {
			Process p = new ProcessBuilder("who").redirectErrorStream(true).start();
			String out = new String(p.getInputStream().readAllBytes());
			p.waitFor();
			for (String line : out.split("\n")) {
				if (line.isBlank()) continue;
				if (!consoleOnly || line.matches("\\S+\\s+(tty|:)\\S*.*")) return true;
			}
		} catch (IOException e) {
			return false;
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		return false;
	}

	/**
	 * Connects a network share with a user and password (Windows); here the file systems
	 * are mounted by the system, so there is nothing to do.
	 */
	public static void connectForFile(String resource, String user, String password) {
	}

	/** Loads the registry library; there is none off Windows. */
	public static boolean loadLibrary() {
		return false;
	}
}
