/*
 * Keeps one instance that tracks a timed validity window and stores it as a record of six fields,
 * each ended by '|': a build marker, install time, last access, expiry time, a checksum and the
 * checksum's offset. The record is encrypted with an RC4-style keystream keyed by the file name
 * and written to the same file name in two directories. getInstance creates the instance, and
 * initialize marks it valid. On each period CheckTask reads the record back through readData and
 * decryptData, then checkValid judges the times, updates the days remaining and rewrites both
 * copies. haveError is the flag that the read, parse and write steps set and checkValid clears.
 */
package com.ibm.uk.greenock.build;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.MessageDigest;

/**
 * This class must be called from the main or a main-called function
 */
public class BuildCheck {
	/**
	 * 3,600,000 ms is one hour; times 24 it is one day (86,400,000 ms), and times 24*60 it is the
	 * 60-day window of 5,184,000,000 ms that checkValid expects.
	 */
	private static long TimeToCheck = 3600000; // time to delay thread (1 Hour)

	/**
	 * Names the record file in both directories and is also the key that rc4_encrypt uses.
	 */
	private static String filename = ".ibm_tpmxi";

	private String encryptedPath;
	private String encryptedPath2;
	private byte[] encryptedData;

	private String build_time;
	private long DaysExpired;
	private long LastAccessed;
	private long DayInstalled;
	private long curTime;
	private long lastCheckTime;

	private boolean haveError;
	private boolean valid;
	private String daysRemaining;
	private static BuildCheck instance;

	/**
	 * Constant false, so getDaysRemaining always returns an empty string.
	 */
	private static final boolean trial = false;

	private BuildCheck() {
		encryptedPath = null;
		encryptedPath2 = null;
		encryptedData = null;

		build_time = null;
		lastCheckTime = System.currentTimeMillis();

		haveError = false;
		valid = false;
		daysRemaining = null;
	}

	public static BuildCheck getInstance() {
		if (instance == null) {
			instance = new BuildCheck();
			// initialize only sets valid to true; no record is read when the instance is created.
			instance.initialize();
		}
		return (instance);
	}

	public boolean isValid() {
		return (valid);
	}

	public String getDaysRemaining() {
		if (isTrial()) {
			return (daysRemaining);
		} else {
			return ("");
		}
	}

	private void initialize() {
		valid = true;
	}

	private boolean readData() {
		File encryptDirBase = new File(encryptedPath, filename);

		// The second directory is tried only when the first copy is absent; if neither exists the
		// result is false and haveError stays unset.
		if (!encryptDirBase.exists()) {
			encryptDirBase = new File(encryptedPath2, filename);
		}

		if (!encryptDirBase.exists()) {
			return (false);
		}

		try {
			FileInputStream in = new FileInputStream(encryptDirBase);
			encryptedData = new byte[in.available()];
			while (in.available() != 0) {
				in.read(encryptedData, 0, in.available());
			}
			in.close();

			decryptData();
		} catch (Throwable err) {
			haveError = true;
			return (false);
		}

		return (true);
	}

	private void decryptData() {
		String data = new String(rc4_encrypt(encryptedData));

		try {
			int fstart = 0;
			// Exactly six '|'-ended fields are read; a missing separator makes indexOf return -1
			// and substring throw, which is caught as a bad format. Any bytes after the sixth
			// separator are ignored, such as the trailing zero byte that rc4_encrypt appends.
			int fend = data.indexOf('|');
			String fields[] = new String[6];
			for (int e = 0; e < fields.length; e++) {
				fields[e] = data.substring(fstart, fend);
				fstart = fend + 1;
				fend = data.indexOf('|', fstart);
			}

			build_time = fields[0];
			DayInstalled = Long.valueOf(fields[1]).longValue();
			LastAccessed = Long.valueOf(fields[2]).longValue();
			DaysExpired = Long.valueOf(fields[3]).longValue();
			long checksum = Long.valueOf(fields[4]).longValue();
			long dataend = Long.valueOf(fields[5]).longValue();

			// fields[5] is the length of the checksummed prefix, so the sum is recomputed over
			// only the first four fields and their separators.
			if (checksum != calculate(data.substring(0, (int) dataend))) {
				// Invalid checksum
				haveError = true;
			}
		} catch (Throwable err) {
			// Invalid format
			haveError = true;
		}
	}

	private void writeData() {
		createData();
		writeDataToFile(encryptedPath, filename);
		writeDataToFile(encryptedPath2, filename);
	}

	private void writeDataToFile(String path, String name) {
		try {
			File encryptDirBase = new File(path, name);
			if (!encryptDirBase.exists()) {
				new File(path).mkdirs();
				encryptDirBase.createNewFile();
			}

			FileOutputStream out = new FileOutputStream(encryptDirBase);
			out.write(encryptedData);
			out.flush();
			out.close();
		} catch (Throwable err) {
			// Record the write failure
			haveError = true;
		}
	}

	private void createData() {
		StringBuffer nstr = new StringBuffer();

		nstr.append(build_time);
		nstr.append("|");

		nstr.append(Long.toString(DayInstalled));
		nstr.append("|");

		nstr.append(Long.toString(LastAccessed));
		nstr.append("|");

		nstr.append(Long.toString(DaysExpired));
		nstr.append("|");

		// The length of the first four fields with their separators, e.g. 8 for "X|1|2|3|";
		// decryptData uses it to checksum the same prefix.
		long offset = nstr.length();
		nstr.append(Long.toString(calculate(nstr.toString())));
		nstr.append("|");

		nstr.append(Long.toString(offset));
		nstr.append("|");

		encryptedData = rc4_encrypt(nstr.toString().getBytes());
	}

	/**
	 * Adds the bytes as signed values; for "AB" the sum is 65 + 66 = 131.
	 */
	private long calculate(String data) {
		byte nstrb[] = data.getBytes();
		long checksum = 0;
		for (int a = 0; a < nstrb.length; a++) {
			checksum += nstrb[a];
		}
		return (checksum);
	}

	@SuppressWarnings("unused")
	private byte[] createChecksum(byte[] message) throws Exception {
		MessageDigest md5 = MessageDigest.getInstance("MD5");
		md5.update(message, 0, message.length);
		return (md5.digest());
	}

	/**
	 * The same routine is used for writing and for reading a record; the returned array is one
	 * byte longer than the input and ends in zero.
	 */
	private byte[] rc4_encrypt(byte[] data) {
		String key = BuildCheck.filename;

		int[] S = new int[256];
		int[] T = new int[256];
		// S starts as the identity permutation; T repeats the key characters to fill 256 slots for
		// the shuffle below.
		for (int s = 0; s < 256; s++) {
			S[s] = s;
			T[s] = key.charAt(s % key.length());
		}
		int j = 0;
		for (int s = 0; s < 256; s++) {
			j = (j + S[s] + T[s]) % 256;
			int tr = S[s];
			S[s] = S[j];
			S[j] = tr;
		}

		byte[] x = new byte[data.length + 1];
		int i = 0;
		j = 0;
		int r;
		for (r = 0; r < data.length; r++) {
			i = (i + 1) % 256;
			j = (j + S[i]) % 256;
			int temp = S[i];
			S[i] = S[j];
			S[j] = temp;
			int t = (S[i] + S[j]) % 256;
			if (S[t] == data[r]) {
				x[r] = data[r];
			} else {
				x[r] = (byte) (S[t] ^ data[r]);
			}
		}
		x[r] = 0;
		return (x);
	}

	/*
	 * Check status of timer and update fields
	 */
	private void checkValid(boolean rebuild) {
		// Any error... the KING is dead!
		if (haveError) {
			// The reset record has an expiry equal to its install time, so that zero-length window
			// fails the 60-day test on later checks.
			haveError = false;
			valid = false;

			daysRemaining = "Expired";
			build_time = "@@@@";
			DayInstalled = System.currentTimeMillis();
			DaysExpired = DayInstalled;
			writeData();
			return;
		}

		// Current time
		curTime = System.currentTimeMillis();

		// String comparisons
		int buildLevel = build_time.compareTo("@@@@");
		if (buildLevel == 0) {
			// Valid only if now lies between install and expiry, now is not earlier than the last
			// recorded access, and the window is exactly 60 days.
			if ((curTime >= DayInstalled) && (curTime <= DaysExpired) && (curTime >= LastAccessed)
					&& (DayInstalled <= LastAccessed) && ((DaysExpired - DayInstalled) == ((TimeToCheck * 24) * 60))) {
				// Valid init data
				valid = true;
			} else {
				// Invalid init data
				valid = false;
			}
		} else if (buildLevel < 0) {
			// A build_time that sorts before the marker starts a fresh 60-day window only when
			// rebuild is true.
			if (rebuild) {
				// Using trial mode
				build_time = "@@@@";
				DayInstalled = System.currentTimeMillis();
				DaysExpired = DayInstalled + ((TimeToCheck * 24) * 60);
				valid = true;
			} else {
				// Invalid timer file
				valid = false;
			}
		} else {
			// Invalid trial mode
			valid = false;
		}

		// Determine time remaining
		if (valid) {
			// Whole elapsed days come from integer division; 10.5 days after install gives 60 - 10
			// = 50.
			int diff = 60 - (int) ((curTime - DayInstalled) / (TimeToCheck * 24));
			daysRemaining = Integer.toString(diff) + " Days Remaining";
		} else {
			daysRemaining = "Expired";
		}

		// Set after the test, so the next check rejects a clock that reads earlier than this run.
		LastAccessed = curTime;

		// Save data to files
		writeData();
	}

	public static boolean isTrial() {
		return(trial);
	}

	private static class CheckTask extends Thread {
		private final BuildCheck buildCheck;

		private CheckTask(BuildCheck build) {
			this.buildCheck = build;
		}

		public void run() {
			// Each round sleeps one TimeToCheck first, so the first check comes an hour after
			// start; an interrupt only cuts that sleep short.
			while (true) {
				try {
					// Sleep for 1 hour
					Thread.sleep(TimeToCheck);
				} catch (InterruptedException err) {
				}

				// Read the config data
				try {
					// When the read fails, the task writes an expired record with DaysExpired
					// equal to DayInstalled. checkValid then judges that record invalid.
					boolean success = buildCheck.readData();
					if (!success) {
						buildCheck.haveError = false;
						buildCheck.build_time = "@@@@";
						buildCheck.DayInstalled = System.currentTimeMillis();
						buildCheck.DaysExpired = buildCheck.DayInstalled;
						buildCheck.writeData();
					}
				} catch (NullPointerException err) {
					// A null during reading marks the instance invalid and skips checkValid until
					// the next round.
					buildCheck.valid = false;
					continue;
				}

				buildCheck.checkValid(false);
			}
		}
	}
}
