package com.ibm.webd.client.agent;

public class testclnt {
   public static final String copyright = "(c) Copyright Sample Vendor 2004";

   public testclnt (){
      rxclnt tmp = new rxclnt();
      try {
         int rc = tmp.runCmd("localhost", 0, "c:\\task.bat");
         System.out.println("returned " + rc);
      } catch (Throwable t) {
         System.err.println("exception " + t);
      }
   }

   public static void main (String[] args){
      testclnt newTest = new testclnt();

   }
}
