package com.ibm.webd.client.agent;

/**
 * <p>This class adapts to the ClientGatewayAgent that speaks R3.0 of the protocol 
 * 
 * for details see extraInfo_1_1
 */                                                                                      
public class extraInfo_3_0 extends extraInfo_1_1 {
 
    public static final String copyright = "(c) Copyright IBM Corporation 2004";

   /**
    * The parameters to use when executing "scripts"
    */
  
   public String params = null;
   
   //-------------------------------------------------------------------------

   public extraInfo_3_0() {
       // The no-argument constructor has to set the version itself, because the superclass
       // constructors leave protocol untouched.
       protocol="3.0";
   };

   /** initializes the extraInfo params field to null
    *
    * @param String the cmd to be executed by the ServerGatewayAgent 
    * @param String the actual name of the package    
    * 
    */


   public extraInfo_3_0(String cmd_,String realname_){
       super(cmd_,realname_);       
       protocol="3.0";
   }

   /**Initializes all fields
    * @param String the cmd to be executed by the ServerGatewayAgent 
    * @param String the actual name of the package    
    * @param String the parameters to use when executing "scripts"
    */
    public extraInfo_3_0(String cmd_,String realname_, String params_){
        // This chains through this(...) and not super(...), so protocol is set to "3.0" before
        // params is assigned.
        this(cmd_,realname_);       
        params = params_;
    
    }


   /** returns the parameters to be passed to "scripts"  
     */        
   public String getParams() {
    return(params);
   }

   /** set the params  */
   public void setParams(String arg) {
      this.params = arg;
   }

  

  
  

   //-------------------------------------------------------------------------
}
