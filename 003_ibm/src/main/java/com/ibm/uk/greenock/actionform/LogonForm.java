/*
 * Holds the logon page's userid, password and the new-user and forgot-password markers, and checks
 * them before the logon runs. reset clears all four fields so no value carries over when Struts
 * reuses the form, and validate then reports a missing userid and, unless either marker is set, a
 * missing password.
 */
package com.ibm.uk.greenock.actionform;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;

public final class LogonForm extends ActionForm {
    
    private String userid    = null;
    private String password  = null;
    private String newuser	 = null;
    private String forgotpw  = null;
        
    public void reset(ActionMapping mapping, 
        			  HttpServletRequest request) {
    
   		this.userid	  = null;
		this.password = null;
		this.newuser  = null;
    	this.forgotpw = null;
    	
    } // reset
           
    public ActionErrors validate(ActionMapping mapping,
                                 HttpServletRequest request) {
      
        ActionErrors errors = new ActionErrors();
        
        // A null or zero-length userid fails, but whitespace-only text passes because the length
        // is taken without trimming.
        if (userid == null || userid.length() < 1) {
        	errors.add("userid", new ActionMessage("error.userid.required"));
        } // If
        
        // If we're going to forgot your password then we won't have a password
        if ((password == null || password.length() < 1) &
            (newuser == null) &
            (forgotpw == null)) {
        	// Reached only when the password is empty and both markers are null, so a
        	// forgot-password submit with forgotpw set skips this error.
        	errors.add("password", new ActionMessage("error.password.empty"));
        } // If
        
        return errors;
   	} // validate

    public String getUserid() {
		return userid;
	}
    	
	public String getPassword() {
		return password;
	}
	
	public String getNewuser() {
		return newuser;
	}
	
	public String getForgotpw() {
		return forgotpw;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}
	
	public void setPassword(String password) {
		this.password = password;
	}
	
	public void setNewuser(String newuser) {
		this.newuser = newuser;
	}
	
	public void setForgotpw(String forgotpw) {
		this.forgotpw = forgotpw;
	}
	
} // LogonForm
