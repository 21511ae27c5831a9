package com.ibm.webd.client.common;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;

/**
 * Writer over a FileOutputStream; without an encoding argument the platform default charset is
 * used. The file is opened or created at construction, so a bad path fails here rather than on
 * first write.
 */
public class DFileWriter extends OutputStreamWriter {

	private static final String copyright = "(c) Copyright Example Vendor 2004";

	/**
	 *
	 * @param name  Name of file to be opened
	 * @param append boolean determining whether the file should be appended or replaced
	 * @throws FileNotFoundException
	 */
	public DFileWriter(String name, boolean append) throws FileNotFoundException {
		super(new FileOutputStream(name, append));
	}

  /**
   *
   * @param name  Name of file to be opened
   * @param append boolean determining whether the file should be appended or replaced
   * @param encoding Name of the encoding used to write the file
   * @throws FileNotFoundException
   * @throws UnsupportedEncodingException
   */
	public DFileWriter(String name, boolean append, String encoding)
	    throws UnsupportedEncodingException, FileNotFoundException {
		// An unknown encoding name throws UnsupportedEncodingException only after the
		// FileOutputStream has been opened.
		super(new FileOutputStream(name, append), encoding);
	}
}
