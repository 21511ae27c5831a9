package com.ibm.webd.client.agent;

import com.ibm.webd.client.common.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.text.DateFormat;
import java.util.Calendar;

/**
 * Writes timestamped messages and exceptions to the configured log
 * file, falling back to standard error if it cannot be opened.
 */

public class errfile {
  public static final String copyright =
    "(c) Copyright IBM Corporation 2004";

  /**
   * Resolved lazily from Config on the first write and then kept for every later call.
   */
  public static File errfilename = null;

  /**
   * Writes a message to the error log.
   *
   * @param message
   *        Message to be written.
   */

  public static synchronized void write (
    String message
  ) {
    if (errfilename == null) {
      errfilename = Config.getInstance().getLogfile();
    }
    PrintStream out = null;
    try {
      // The log is reopened in append mode on each call, so earlier entries are kept and no handle
      // stays open between writes.
      out = new PrintStream(new FileOutputStream(errfilename,true));
    } catch (Throwable exception) {
      // Any failure to open the log, including a null file, sends the entry to standard error
      // instead.
      out = System.err;
    }
    out.print(
      DateFormat.getDateTimeInstance().format(
        Calendar.getInstance().getTime()
      ) + "    "
    );
    out.println(message);
    // Standard error is shared by the process, so only a stream opened here is closed.
    if (out != System.err) {
      out.close();
    }
  }

  /**
   * Writes an exception to the error log.
   *
   * @param exception
   *        Exception to be written.
   */

  public static synchronized void write (
   Throwable exception
  ) {
    if (errfilename == null) {
      errfilename = Config.getInstance().getLogfile();
    }
    PrintStream out = null;
    try {
      out = new PrintStream(new FileOutputStream(errfilename,true));
    } catch (Throwable e) {
      out = System.err;
    }
    out.println(
      DateFormat.getDateTimeInstance().format(
        Calendar.getInstance().getTime()
      )
    );
    // The stack trace follows the timestamp line, and a blank line then separates entries.
    exception.printStackTrace(out);
    out.println();
    if (out != System.err) {
      out.close();
    }
  }
}
