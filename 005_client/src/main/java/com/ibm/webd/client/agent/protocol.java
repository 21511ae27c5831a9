package com.ibm.webd.client.agent;

import java.io.BufferedReader;
import java.io.PrintWriter;

/**
 * Base protocol class.  Each subclass registers the versions
 * it supports with rxc when constructed; the natively
 * supported drivers are constructed in rxclnt.
 */

public abstract class protocol {
  public static final String copyright =
    "(c) Copyright IBM Corporation 2004";

  /**
   * Registration happens during construction, so a subclass's versionList must not rely on that
   * subclass's own fields, which are not yet set.
   */
  public protocol () {
    String[] versions = versionList();
    for (int i=0;i<versions.length;i++) {
      // A later driver registering the same version replaces the earlier one in rxc.
      rxc.regstr(this,versions[i]);
    }
  }

  /**
   * Returns the set of dotted-decimal version numbers supported by
   * this protocol.
   *
   * @return
   *   An array of dotted-decimal version number strings.
   */

  public abstract String[] versionList();

  /**
   * Runs the specified command over the given streams.
   *
   * @param in
   *   Input to be read from the server.
   * @param out
   *   Output to be sent to the server.
   * @param extra
   *   Extra information to be used in command execution.
   * @return
   *   The exit status of the command.
   * @throws Throwable
   *   Something bad(tm) happened.
   */

  public abstract int runCmd(
   BufferedReader in,
   PrintWriter out,
   extraInfo extra
  ) throws Throwable ;
}
