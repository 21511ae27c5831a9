/*
 * Copies the content at a URL into a local file by reading through DBufferedHTTPReader in chunks
 * of 65536 chars. Each chunk is written with ISO8859_1, so every char becomes one byte. Both
 * exception types are rethrown unchanged.
 */
package com.ibm.webd.client.common;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;

public class remoteFile {
	public static final String copyright = "(c) Copyright IBM Corporation 2004";
	private String urlStr;

	public remoteFile(String urlStr) {
		this.urlStr = urlStr;
	}

	public void copyTo(String fname) throws IOException,
			MalformedURLException {
		char[] buf = new char[65536];
		int len;

		try {
			// The file is opened, and so truncated, before the reader is created, so a failed
			// connection still leaves it empty.
			FileOutputStream fo = new FileOutputStream(fname);
			OutputStreamWriter fw = new OutputStreamWriter(fo, "ISO8859_1");

			DBufferedHTTPReader r = new DBufferedHTTPReader(urlStr, 65536);

                    len = r.read(buf, 0, buf.length);
                    int totalread = len;
                    while (len != -1) {
                         fw.write(buf, 0, len);
                         
                         try {
                               // Each chunk adds a 100 ms pause, so 1 MiB, which is 16 chunks,
                               // takes at least about 1.6 s extra.
                               Thread.sleep(100);
                         } catch (Throwable ex) {}
                    len = r.read(buf, 0, buf.length);
                    totalread = totalread + len;
                    }

			r.close();
			fw.close();
		} catch (MalformedURLException ex) {
			throw ex;

		} catch (IOException ex1) {
			throw ex1;
		}
	}
}
