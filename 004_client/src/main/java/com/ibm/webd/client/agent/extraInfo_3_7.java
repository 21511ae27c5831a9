package com.ibm.webd.client.agent;

/**
 * <p>This class adapts to the ClientGatewayAgent that speaks R3.7 of the protocol 
 * 
 * for details see extraInfo_1_1
 */  
public class extraInfo_3_7 extends extraInfo_3_0 {
    
    /**
     * This class extends extraInfo_3_0 and declares timeout and action again itself. It is not a
     * subtype of extraInfo_3_5 or extraInfo_3_6.
     */
    public static final String copyright = "(c) Copyright IBM Corporation 2004";
    
    public String timeout = "0";
    
    public String action = "exec";
    
    /**
     * waitChildren defaults to false, and only this version carries it.
     */
    public boolean waitChildren = false;
    //-------------------------------------------------------------------------
    public extraInfo_3_7() {
        protocol="3.7";
    };
    
    /** initializes the extraInfo params field to null
     *
     * @param String the cmd to be executed by the ServerGatewayAgent 
     * @param String the actual name of the package    
     * 
     */
    
    
    public extraInfo_3_7(String cmd_,String realname_){
        super(cmd_,realname_);       
        protocol="3.7";
    }
    
    /**Initializes all fields
     * @param String the cmd to be executed by the ServerGatewayAgent 
     * @param String the actual name of the package    
     * @param String the parameters to use when executing "scripts"
     */
    public extraInfo_3_7(String cmd_,String realname_, String params_){
        // super sets protocol to "3.0", and this constructor then replaces it with "3.7".
        super(cmd_,realname_,params_);       
        protocol="3.7";
    }
    /**Initializes all fields
     * @param String the cmd to be executed by the ServerGatewayAgent 
     * @param String the actual name of the package    
     * @param String the parameters to use when executing "scripts"
     * @param int the timeout (secs)
     */
    public extraInfo_3_7(String cmd_,String realname_, String params_, int timeout_){
        // The int timeout is stored as its string form, so 120 becomes "120".
        this(cmd_,realname_,params_);       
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
    
    
    public void setAction(String action_){
        this.action=action_;
    }
    
    public String getAction(){
        return(this.action);
    }
    
    public boolean getWaitChildren(){
        return(this.waitChildren);
    }
    
    public void setWaitChildren(boolean state){
        this.waitChildren=state;
    }
    
    
    
}
