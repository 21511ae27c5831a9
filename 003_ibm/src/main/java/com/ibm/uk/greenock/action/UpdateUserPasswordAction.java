package com.ibm.uk.greenock.action;

import com.ibm.uk.greenock.asset.Log;
import com.ibm.uk.greenock.asset.Props;
import com.ibm.uk.greenock.asset.RegistrationForm;
import com.ibm.uk.greenock.asset.User;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessages;

/**
 * Struts action that lets a user holding the update password authority set another user's
 * password, which is then marked expired.
 */
public class UpdateUserPasswordAction extends Action {
	
	public ActionForward execute(ActionMapping mapping,
                			     ActionForm form,
                			     HttpServletRequest request,
                			     HttpServletResponse response) {
        				   	             
        String auth               = null;
        int loggedOnUserKey       = 0;
        Locale locale             = request.getLocale();
                
	    // The session is created here if none exists, so the auth lookups below never see a null
	    // session.
	    HttpSession session = request.getSession();
	    RegistrationForm registrationForm = (RegistrationForm)form;	   
 
	    Object formAsset = null;
		ActionMessages errors = new ActionMessages();
	    		
		auth = User.getAuth(session);
		loggedOnUserKey = User.getUserKey(session); // Get userkey for the logged on user
		
		// Authority of null means an error has occurred and we've no choice but to logoff
		// Authority of N means password expired..check auth as a safeguard
		
		If_A_01: if (auth != null && !auth.equals("N"))
		{
			// With no form, or when the checks below fail, the request falls through to the user
			// page without changing anything.
			If_B_01: if ((null == registrationForm) == false)
			{
							
				/* Only users with update password auth can update
				 * passwords of other users
				 */

				If_C_01: if(User.checkAuth(auth, Props.getInstance().getProperty("update.password.auth")) &&
				  	   	    loggedOnUserKey != registrationForm.getUserkey())
				{
								
					/* Check the userkey to be updated does in fact exist */	
					
					If_D_01: if (User.isExistingUser(registrationForm.getUserkey()) == false)
					{
									
						Log.console("ERROR","Userkey " + registrationForm.getUserkey() + " to be updated does not exist...do nothing!");																
										
					} // If_D_01
					
					else
					{
													
						// The new password is stored as expired, so the other user has to change
						// it at their next logon.
						User.setPassword(registrationForm.getUserkey(),
			 				             registrationForm.getPassword(), 
			 				             true); // set password expired
												
						// The transaction is logged against the user who made the change, not the
						// user whose password was updated.
						User.logUserTransaction(loggedOnUserKey,
												46,
												Props.getInstance().getResource("message.txn.user.updated.other.user.password",
																				locale,
																				new Object[]{registrationForm.getUserid()+"("+registrationForm.getUserkey()+")"}));
					} // else of If_D_01
									 
				} // If_C_01

			} // If_B_01
		
		} // if
		
		else
		{
		             
			// We're not authorised so return to the logon page
			
			return mapping.findForward("logon");
	        	     		  
		} // else

		// Get ready to go back to the user page
		
  		formAsset = mapping.findForward("userpage");
  		
  		// Now what about our errors?
    			  		
  		if (!errors.isEmpty())
  		{
  			// We've errors to report
  			
  			saveErrors(request,errors);
  				  			
  			// Go back to same page
  				  			
  			formAsset = new ActionForward(mapping.getInput());
  				  		
  		} // If	
  		            
		// Return to whence we came            
		return (ActionForward)formAsset;            	  
   	  
	} // execute

} // UpdateUserPasswordAction
