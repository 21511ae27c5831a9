package com.ibm.webd.client.agent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * Protocol driver class for version "1.0" of this
 * protocol.  See rxc for more information.
 */

public class protocol_1_0 extends protocol {
  public static final String copyright =
    "(c) Copyright IBM Corporation 2004";

  public protocol_1_0 () {
    super();
  }

  /**
   * See rxc for more information.
   *
   * @param in
   *        Input to be read from the server.
   * @param out
   *        Output to be sent to the server.
   * @param extra
   *        Extra information to be used in command execution.
   * @return
   *        The exit status of the command, or 255 if the
   *        server reported an exception.
   * @throws IOException
   *        Standard I/O exception has occured.
   */

  public int runCmd (
    BufferedReader in,
    PrintWriter out,
    extraInfo extra
  ) throws IOException {
    // The cast requires extra to be an extraInfo_1_0; any other type throws ClassCastException.
    extraInfo_1_0 info = (extraInfo_1_0) extra;
    // Version 1.0 sends only the command, ending with CRLF.
    out.print(info.getCmd()+"\r\n");
    out.flush();
    String line = null;
    do {
      // A stream closed before "done" or "exception" arrives yields null here and a
      // NullPointerException.
      line = in.readLine();
      // A line starting with "done" carries the exit status after "done "; "done" with nothing
      // after it throws on substring.
      if (line.indexOf("done") == 0) {
        return Integer.valueOf(
          line.substring("done ".length())
        );
      }
      if (line.indexOf("exception") == 0) {
        // Unlike later versions, a reported exception becomes exit status 255 rather than being
        // thrown.
        break;
      }
    } while (true);
    return 255;
  }

  /**
   * Returns the version number strings used by this class.
   *
   * @return An array of strings containing "1.0".
   */

  public String[] versionList() {
    String[] retval = { new String("1.0") };
    return retval;
  }
}
