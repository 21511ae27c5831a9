package com.ibm.webd.client.agent;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.util.HashMap;

/**
 * Client side of the versioned command protocol.  Protocol
 * drivers register the versions they support through
 * "regstr"; "runCmd" picks the driver matching the version
 * announced by the server.
 */

public class rxc implements values {
  public static final String copyright =
    "(c) Copyright IBM Corporation 2004";

  /**
   * Maps version strings to driver instances, filled by protocol constructors; this map is not
   * synchronized.
   */
  static HashMap protocols = new HashMap();

  /**
   * Registers a version number and its corresponding
   * driver class.
   *
   * @param proto
   *        Driver class corresponding to the version number.
   * @param version
   *        Dotted-decimal version number corresponding to
   *        the <code>proto</code> driver.
   */

  public static void regstr (
   protocol proto,
   String version
  ) {
    protocols.put((Object) version,proto);
  }

  /**
   * Attempts to run the specified command, retrying with
   * doubling delays while the agent reports that it is busy.
   *
   * @param server
   *   Server to be contacted to run the command.
   * @param port
   *   Port on the server to run the command.<br>
   *   0 defaults to 6457.
   * @param extra
   *   Extra information used in command execution.
   * @return
   *   Exit status of the command, or 1 if the agent stayed busy.
   * @throws Throwable
   *   Something bad(tm) happened.
   */

  public static int runCmd (
    String server,
    int port,
    extraInfo extra
  ) throws Throwable {
    // A port of 0 selects the default port, 6457.
    if ( port == 0 )
      port = 6457;
    int sleepTime = 1000;
    // Delays go 1, 2, 4, 8, 16 and 32 seconds; doubling to 64000 ends the loop, so the check at
    // the rethrow is never true and exhaustion returns 1.
    while (sleepTime < 60000) {
      try {
        Socket mysock = new Socket(
          InetAddress.getByName(server),port);
        BufferedReader in = new BufferedReader(
          new InputStreamReader(mysock.getInputStream())
        );
        PrintWriter out = new PrintWriter(new OutputStreamWriter(
          mysock.getOutputStream()
        ));
        // The server's first line names the protocol version and chooses the driver.
        String version = in.readLine();
        version = version.trim();
        extra.setClntProtocol(version);
        protocol proto = (protocol) protocols.get(version);
        // A version with no registered driver leaves proto null and throws NullPointerException;
        // rxclnt must be constructed first so drivers are registered.
        return proto.runCmd(in,out,extra);
      } catch (AgentBusyException e) {
        if (sleepTime >= 60000) {
          throw e;
        }
        Thread.sleep(sleepTime);
        sleepTime *= 2;
      }
    }
    return 1;
  }
}
