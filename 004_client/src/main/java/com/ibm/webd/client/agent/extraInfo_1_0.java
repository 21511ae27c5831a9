package com.ibm.webd.client.agent;

/**
 * <p>This class adapts to the ClientGatewayAgent that speaks R1.0 of the protocol:
 * the command to be executed (the package name in R1.0).</p>
 */
public class extraInfo_1_0 extends extraInfo {

   /**
    * The cmd to be executed by the ServerGatewayAgent.
    */
   public String cmd = null;

   public extraInfo_1_0() {
   }

   public extraInfo_1_0(String cmd_) {
       cmd = cmd_;
   }

   public String getCmd() {
       return cmd;
   }

   public void setCmd(String s) {
       cmd = s;
   }
}
