/*
 * Pumps an input into an OutputStream on a separate thread, with the mode fixed by the
 * constructor: raw byte blocks of up to BUFF_SIZE bytes, or text lines from a UTF8Reader
 * re-encoded as UTF-8. The output is closed after the copy, the input only in binary mode;
 * IOExceptions go to stderr.
 */
package com.ibm.uk.greenock.asset;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;

import org.apache.xerces.impl.io.UTF8Reader;

public class IOThread extends Thread {
    static final int BUFF_SIZE = 2048;
    /**
     * Each instance has its own buffer, so binary copies in different threads do not wait on each
     * other.
     */
    private final byte[] buffer = new byte[BUFF_SIZE];

    private BufferedReader reader;
    private OutputStream out;
    private InputStream in;
    private boolean isBinary = false;

    public IOThread(UTF8Reader in, OutputStream out) {
	super();
	reader = new BufferedReader((Reader) in);
	this.out = out;
    }

    public IOThread(InputStream in, OutputStream out) {
	super();
	this.in = in;
	this.out = out;
	isBinary = true;
    }

    public void run() {
	try {
	    if (isBinary) {
		while (true) {
		    // A read can return fewer bytes than the buffer holds, so only amountRead bytes are
		    // written; -1 ends the loop.
		    int amountRead = in.read(buffer);
		    if (amountRead == -1) {
			break;
		    }
		    out.write(buffer, 0, amountRead);
		}
	    } else {
		String s;
		while ((s = reader.readLine()) != null) {
		    // readLine strips line terminators, so each line gets a single '\n' after it;
		    // character 26 becomes '?' before encoding.
		    s = s.replace((char) 26, '?');
		    byte[] bytes = s.getBytes("UTF-8");
		    out.write(bytes);
		    out.write('\n');
		    // Stops after writing this closing-tag line, compared ignoring case, even if more
		    // input follows.
		    if (s.equalsIgnoreCase("</GATHERED_DATA>")) break;
		}
	    }
	    if (in != null) in.close();
	    if (out != null) out.close();
	} catch (IOException e) {
	    System.err.println("Exception: " + e.getMessage());
	}
    }
}
