package com.ibm.webd.client.agent;

/**
 * The agent answered "execution in progress": it is already executing a command.
 */
public class AgentBusyException extends Exception {
   public AgentBusyException() {
      super("execution in progress");
   }
}
