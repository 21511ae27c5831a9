package com.ibm.webd.client.agent;

/**
 * <p>This class adapts to the ClientGatewayAgent that speaks R1.1 of the protocol 
 * 
 * for details see extraInfo_1_0
 */                                                                                      
public class extraInfo_1_1 extends extraInfo_1_0 {
 
    public static final String copyright = "(c) Copyright IBM Corporation 2004";

   /**
    * The real name of the file (packName). Example "mozilla" "ltrace" "aspell"
    * This should be used by the servers system type to cause the
    * package to be installed/uninstalled/etc   
    */
  
   public String realname = null;

   //-------------------------------------------------------------------------

   public extraInfo_1_1() {};

   /** initializes the extraInfo some of the fields
    *
    * @param String the cmd to be executed by the ServerGatewayAgent 
    * @param String the actual name of the package
    *
    */


   public extraInfo_1_1(String cmd_,String realname_){
       super(cmd_);
       realname = realname_;
   }


   /** returns the real name of the packName, or if not set returns packName (for compatibility 
     * with R1.0
     * 
     * <p>The real name is the actual name of the package. Example "mozilla" "ltrace" "aspell" 
     * This should be used by the servers system type to cause the 
     * package to be installed/uninstalled/etc 
     * 
     * <p> NOTE: this function returns the cmd_ from the previous level if the real name has not been set.
     * This enables the R1.1 of the protocol to work with R1_0 of the protocol
     */
   public String getRealname(){
    
    // A null realname falls back to cmd, so a sender using 1.0 that never sets it still yields a
    // usable name.
    if (this.realname == null){
        return(this.cmd);
    }
    else{ 
        return(this.realname);
    }
    
   }

   /** sets the "real name" of the packName. For example "mozilla" "ltrace" "aspell" 
    * this should be used by the servers system type to cause the 
    * package to be installed/uninstalled/etc      
    */
   public void setRealname(String s){
       realname = s;
   }
  
  

   //-------------------------------------------------------------------------
}
