package com.ibm.webd.client.agent;

public class testclnt {
   public static final String copyright = "(c) Copyright Sample Vendor 2004";

   public testclnt (){
      this("c:\\task.bat");
   }

   /**
    * Exceptions are printed, not thrown, so main always returns normally.
    */
   public testclnt (String command){
      rxclnt tmp = new rxclnt();
      try {
         // rxd announces protocol 3.7, whose driver takes the 3.7 information; the command's
         // own name names its signature file
         int rc = tmp.runCmd("localhost", 0, new extraInfo_3_7(command, command));
         System.out.println("returned " + rc);
      } catch (Throwable t) {
         System.err.println("exception " + t);
      }
   }

   /**
    * The default command is used when no argument is given.
    */
   public static void main (String[] args){
      testclnt newTest = (args.length > 0) ? new testclnt(args[0]) : new testclnt();

   }
}
