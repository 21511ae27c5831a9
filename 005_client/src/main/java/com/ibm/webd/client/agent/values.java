/*
 * Default port 6457, connection backlog 1 and protocol level 3.7, shared by implementers.
 */
package com.ibm.webd.client.agent;

public interface values {
   public final static String copyright = "(c) Copyright Sample Vendor 2004";
   public final static int DEFAULT_PORT    = 6457;
   public final static int DEFAULT_BACKLOG = 1;
   public final static String PROTOCOL_LEVEL = "3.7";
}
