package com.ibm.webd.client.agent;

import java.io.BufferedReader;
import java.io.PrintWriter;

/**
 * Protocol driver class for version "3.7" of this
 * protocol.  See rxc for more information.
 */

public class protocol_3_7 extends protocol {
  public static final String copyright =
    "(c) Copyright IBM Corporation 2004";

  public protocol_3_7 () {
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
   *        Something very bad(tm) has happened; an
   *        AgentBusyException if the agent is already
   *        executing a command.
   */

  public int runCmd (
    BufferedReader in,
    PrintWriter out,
    extraInfo extra
  ) throws Throwable {
    // The cast requires extra to be an extraInfo_3_7.
    extraInfo_3_7 info = (extraInfo_3_7) extra;
    out.print(info.getAction()+" "+info.getRealname()+"\r\n");
    out.print(info.getCmd()+"\r\n");
    out.print(info.getParams()+"\r\n");
    out.print(info.getTimeout()+"\r\n");
    // Version 3.7 adds the wait-children flag as a fifth line after the 3.6 fields.
    out.print(info.getWaitChildren()+"\r\n");
    out.flush();
    String line = null;
    do {
      line = in.readLine();
      // A busy reply is checked first; rxc.runCmd catches AgentBusyException and retries the whole
      // connection.
      if (line.trim().equals("execution in progress")) {
        throw new AgentBusyException();
      }
      // The text after "done " must be an integer, or NumberFormatException is thrown.
      if (line.indexOf("done") == 0) {
        return Integer.valueOf(
          line.substring("done ".length())
        );
      }
      if (line.indexOf("exception") == 0) {
        throw new Throwable(line);
      }
    } while (true);
  }

  /**
   * Returns the version number strings used by this class.
   *
   * @return An array of strings containing "3.7".
   */

  public String[] versionList() {
    String[] retval = { new String("3.7") };
    return retval;
  }
}
