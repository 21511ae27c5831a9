/*
 * Stand-in for the remote-access library: one processor of the remote machine, read from this
 * machine's /proc/cpuinfo.
 */
package com.ibm.tivoli.remoteaccess;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class Processor {

	private final String desc;
	private final int speed;

	Processor(String desc, int speed) {
		this.desc = desc;
		this.speed = speed;
	}

	public String getProcessorDesc() {
		return desc;
	}

	/** In MHz. */
	public int getProcessorSpeed() {
		return speed;
	}

	static Processor[] list() {
		List<Processor> found = new ArrayList<Processor>();
		String desc = System.getProperty("os.arch");
		try {
			for (String line : Files.readAllLines(Paths.get("/proc/cpuinfo"))) {
				int colon = line.indexOf(':');
				if (colon < 0) continue;
				String key = line.substring(0, colon).trim();
				String value = line.substring(colon + 1).trim();
				if (key.equals("model name")) {
					desc = value;
				} else if (key.equals("cpu MHz")) {
					found.add(new Processor(desc, (int) Double.parseDouble(value)));
				}
			}
		} catch (IOException e) {
			// no /proc: one processor of unknown speed
		}
		if (found.isEmpty()) {
			for (int i = Runtime.getRuntime().availableProcessors(); i > 0; i--) found.add(new Processor(desc, 0));
		}
		return found.toArray(new Processor[found.size()]);
	}
}
