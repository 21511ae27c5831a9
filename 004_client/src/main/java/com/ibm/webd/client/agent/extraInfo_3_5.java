package com.ibm.webd.client.agent;

/**
 * <p>This class adapts to the ClientGatewayAgent that speaks R3.5 of the protocol 
 * 
 * for details see extraInfo_1_1
 */                                                                                      
public class extraInfo_3_5 extends extraInfo_3_0 {
 
    public static final String copyright = "(c) Copyright IBM Corporation 2004";

   /**
    * The timeout is held as a string in seconds, and "0" is the default when none is given.
    */
   public String timeout = "0";
   
   //-------------------------------------------------------------------------
public extraInfo_3_5() {
       protocol="3.5";
   };

   /** initializes the extraInfo params field to null
    *
    * @param String the cmd to be executed by the ServerGatewayAgent 
    * @param String the actual name of the package    
    * 
    */


   public extraInfo_3_5(String cmd_,String realname_){
       super(cmd_,realname_);       
       protocol="3.5";
   }

   /**Initializes all fields
    * @param String the cmd to be executed by the ServerGatewayAgent 
    * @param String the actual name of the package    
    * @param String the parameters to use when executing "scripts"
    */
    public extraInfo_3_5(String cmd_,String realname_, String params_){
        // super sets protocol to "3.0", so it is overwritten with "3.5" straight afterwards.
        super(cmd_,realname_,params_);       
        protocol="3.5";    
    }
      /**Initializes all fields
    * @param String the cmd to be executed by the ServerGatewayAgent 
    * @param String the actual name of the package    
    * @param String the parameters to use when executing "scripts"
	* @param int the timeout (secs)
    */
    public extraInfo_3_5(String cmd_,String realname_, String params_, int timeout_){
        this(cmd_,realname_,params_);       
		// The int timeout is turned into a string, so 30 is stored as "30".
		this.setTimeout(timeout_);    
    }


   /** gets the timeout to use for commands executed in this protocol
     */        
   public String getTimeout() {
    return(timeout);
   }

   /** sets the timeout for commands executed in this protocol (secs)   */
   public void setTimeout(int timeout_) {
      this.timeout = Integer.toString(timeout_);
   }
    /** sets the timeout for commands executed in this protocol (secs)   */
   public void setTimeout(String timeout_) {
      this.timeout = timeout_;
   }


   
}
