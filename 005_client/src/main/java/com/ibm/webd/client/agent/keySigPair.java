package com.ibm.webd.client.agent;

/**
 * Two-component structure which stores a key and a signature.
 */

public class keySigPair {
  public static final String copyright =
    "(c) Copyright IBM Corporation 2004";

  /**
   * Both components start as null until their setters are called.
   */
  public String key = null;
  public String sig = null;

  /**
   * Returns the key component of this structure.
   *
   * @return
   *   The key component.
   */

  public String getKey() {
    return this.key;
  }

  /**
   * Returns the signature component of this structure.
   *
   * @return
   *   The signature component.
   */

  public String getSig() {
    return this.sig;
  }

  /**
   * Sets this structure's key component.
   *
   * @param key
   *   Key to be placed in this structure.
   */

  public void setKey (
    String key
  ) {
    this.key = key;
  }

  /**
   * Sets this structure's signature component.
   *
   * @param sig
   *   Signature to be placed in this structure.
   */

  public void setSig (
    String sig
  ) {
    this.sig = sig;
  }
}
