package com.ibm.uk.greenock.asset;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.activation.DataSource;

/**
 * A mail attachment's data, read whole from a stream when made. A stream that fails gives the
 * bytes read up to then, and the failure is logged.
 */
public class ByteArrayDataSource implements DataSource {

	private final byte[] data;

	private final String type;

	public ByteArrayDataSource(InputStream in, String type) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			byte[] buf = new byte[8192];
			for (int n; null != in && (n = in.read(buf)) != -1;) {
				out.write(buf, 0, n);
			}
		} catch (IOException e) {
			Log.console("ERROR", "Error reading the attachment[" + e.getMessage() + "]");
		}
		this.data = out.toByteArray();
		this.type = type;
	}

	public InputStream getInputStream() {
		return new ByteArrayInputStream(data);
	}

	public OutputStream getOutputStream() throws IOException {
		throw new IOException("read only");
	}

	public String getContentType() {
		return type;
	}

	public String getName() {
		return "attachment";
	}
}
