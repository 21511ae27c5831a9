package com.ibm.webd.client.agent;

import java.io.BufferedReader;
import java.io.PrintWriter;

/**
 * Protocol driver class for version "1.1" of this
 * protocol.  See rxc for more information.
 */

public class protocol_1_1 extends protocol {
  public static final String copyright =
    "(c) Copyright IBM Corporation 2004";

  public protocol_1_1 () {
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
   *        The exit status of the command.
   * @throws Throwable
   *        Something very bad(tm) has happened.
   */

  public int runCmd (
    BufferedReader in,
    PrintWriter out,
    extraInfo extra
  ) throws Throwable {
    // The cast requires extra to be an extraInfo_1_1.
    extraInfo_1_1 info = (extraInfo_1_1) extra;
    // Version 1.1 sends the real name first and then the command, one CRLF-terminated line each.
    out.print(info.getRealname()+"\r\n");
    out.print(info.getCmd()+"\r\n");
    out.flush();
    String line = null;
    do {
      // End of stream gives null here and a NullPointerException.
      line = in.readLine();
      if (line.indexOf("done") == 0) {
        return Integer.valueOf(
          line.substring("done ".length())
        );
      }
      // The server's exception line is rethrown with its text as the message.
      if (line.indexOf("exception") == 0) {
        throw new Throwable(line);
      }
    } while (true);
  }

  /**
   * Returns the version number strings used by this class.
   *
   * @return An array of strings containing "1.1".
   */

  public String[] versionList() {
    String[] retval = { new String("1.1") };
    return retval;
  }
}
