/*
 * Copies a byte stream to a target on its own thread, either straight into an OutputStream or, for
 * a JspWriter, into an in-memory buffer that is decoded as UTF-8 and written in one go when input
 * ends. Call start to run it; IOExceptions are only printed to stderr.
 */
package com.ibm.uk.greenock.asset;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.servlet.jsp.JspWriter;

public class IOStreamCopy extends Thread {
	private InputStream in;
	private OutputStream out;
	private JspWriter jspout;
	private boolean isJSP = false;
	

	// Copies to a plain OutputStream
	public IOStreamCopy(InputStream i, OutputStream o) {
		super();
		in = i;
		out = o;
		isJSP = false;
	}

	// jspOut is a JspWriter
	public IOStreamCopy(InputStream i, JspWriter o) {
		super();
		in = i;
		jspout = o;
		isJSP = true;
	}

	public void run() {
		try {
			int ch;
			if (isJSP) {
				// The JspWriter gets nothing until the input reaches end of stream.
				out = new ByteArrayOutputStream();
			}

			
			while ((ch = in.read()) != -1)
				out.write(ch);

			// If writing to JspOut - write to ByteArray then output
			if (isJSP) {
				jspout.write(((ByteArrayOutputStream) out).toString("UTF-8"));
				out.close();
			}

		} catch (IOException e) {
			System.err.println("Exception: " + e.getMessage());
		}
	}
}
