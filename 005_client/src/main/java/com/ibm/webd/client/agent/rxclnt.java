package com.ibm.webd.client.agent;

/**
 * Entry point for the extensible command protocol.  See rxc
 * for more information.
 */

public class rxclnt {
  public static final String copyright =
    "(c) Copyright IBM Corporation 2004";

  /**
   * Guards registration so that constructing rxclnt again does nothing.
   */
  static boolean done = false;

  /**
   * Natively-supported protocol version drivers are configured
   * here.
   */

  public rxclnt () {
    if (done == true) {
      return;
    }
    done = true;
    // rxc's map is a static initializer, so creating an rxc instance just makes sure the class is
    // loaded before the drivers register with it.
    new rxc();
    // Each construction registers that driver's versions through the protocol base constructor.
    new protocol_1_0();
    new protocol_1_1();
    new protocol_3_0();
    new protocol_3_5();
    new protocol_3_6();
    new protocol_3_7();
  }

  /**
   * Runs the specified command using version 1.0 extra
   * information.
   *
   * @param server
   *        Server to be contacted.
   * @param port
   *        Port on <code>server</code> to be contacted.
   * @param command
   *        Command to be executed.
   * @return
   *        Exit status of the command.
   * @throws Throwable
   *        Something very bad(tm) has happened.
   */

  public static int runCmd (
    String server,
    int port,
    String command
  ) throws Throwable {
    // The version 1.0 form works only if the server announces "1.0"; any other driver would reject
    // the extraInfo_1_0 cast.
    return rxc.runCmd(
      server,port,new extraInfo_1_0(command)
    );
  }

  /**
   * See rxc for more information.
   *
   * @param server
   *        Server to be contacted.
   * @param port
   *        Port on <code>server</code> to be contacted.
   * @param extra
   *        Place to hold extra info and get execution
   *        statistics, if supported.
   * @return
   *        Exit status of the command.
   * @throws Throwable
   *        Something very bad(tm) has happened.
  */

  public static int runCmd (
    String server,
    int port,
    extraInfo extra
  ) throws Throwable {
    return rxc.runCmd(server,port,extra);
  }
}
