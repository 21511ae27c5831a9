package com.ibm.uk.greenock.action;

import com.ibm.uk.greenock.asset.Log;
import com.ibm.uk.greenock.asset.User;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.Globals;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;

/**
 *
 * This class represents the common super class for the actions of a web application.
 * Useful as any common processing could be added here. 
 * 
 */
public class BaseAction extends Action {
  
  public BaseAction() {
    super();
  }
  
  /**
   * A null return means the session holds a logged-on user whose password check passed or was
   * already done; subclasses go on only when this returns null.
   */
  public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)  {

    // Load the resources for the locale.
    getResources(request);
    Locale locale = request.getLocale();
    ActionMessages errors = new ActionMessages();
    ActionMessages msgs = new ActionMessages();
    // Create a local forward (a local ActionForward not the suite one - overloaded concept!)
    ActionForward forward = null;
     
    // Store a reference to the HttpSession.  There is no need to replicate this for every thread.
    HttpSession session = request.getSession();
    
    // Struts reads this session key to pick message resources, so it is kept in step with the
    // browser locale on every request.
    Locale sessionLocale = (Locale) session.getAttribute(Globals.LOCALE_KEY);
    if (null != sessionLocale) {
      if (!locale.equals(sessionLocale)) {
        // The requests locale does not match the locale stored in the session. So
        // change the session to match the request.
        Log.console("Changing struts session locale from [" + sessionLocale + "] to [" + locale + "]");
        request.getSession().setAttribute(Globals.LOCALE_KEY, locale);  
      }
    }    
    
    // Retrieve the authority details from the HttpSession.
    int userKey = User.getUserKey(session);     
    String authority = User.getAuth(session);
    
    // If a valid authority exists in the HttpSession then the user has logged on,
    // else the user is sent to the logon page.
    if ((null != authority) && (!authority.equalsIgnoreCase("N"))) {
      // This means the user has logged on successfully.
            
      // Check the password expiry once per session.
      String alreadyPasswordChecked = (String) session.getAttribute("password.checked");
      // The flag is set only when the password is not expired, so an expired password is checked
      // again on every request until it changes.
      if (null == alreadyPasswordChecked) {
           
        // ...for password expiry checking.
        boolean checkResult;
        checkResult = User.isPasswordExpired(userKey);
        if (checkResult) {
          // Password is expired.  New password must be chosen on the next screen.
          Log.console("DEBUG", "Password is expired for userKey "+userKey);
          errors.add("userKey", new ActionMessage("error.password.expired", String.valueOf(userKey)));
          saveErrors(session, errors);
          forward = mapping.findForward("expiredPassword");               
          Log.console("DEBUG", "Forwarding user to reset password!");                              
        }
        else {
          // We only need to check this once.
          session.setAttribute("password.checked", "ok");
        }
      }

    }
     else {
      // The user has not been logged yet for some reason?
      return mapping.findForward("logon");
    }
    
    // Null when the user is logged on and the password is fine or already checked.
    return forward;
     
  }
}
