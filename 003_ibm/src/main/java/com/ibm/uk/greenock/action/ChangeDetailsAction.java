package com.ibm.uk.greenock.action;

import com.ibm.uk.greenock.asset.Log;
import com.ibm.uk.greenock.asset.Props;
import com.ibm.uk.greenock.asset.RegistrationForm;
import com.ibm.uk.greenock.asset.ResultTable;
import com.ibm.uk.greenock.asset.Tools;
import com.ibm.uk.greenock.asset.User;

import java.io.IOException;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessages;
import org.apache.struts.util.MessageResources;

/**
 *
 * This class represents the Action for the 'Change Details' use case.  
 * It is defined for the struts-config.xml file for the servlet. 
 * It forwards to the single or multiple change page depending on the
 * number of user keys selected.
 *
 */
public class ChangeDetailsAction extends Action {

  
  public ChangeDetailsAction() {
    super();
  }
  
  public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {

    // Load the resources for the locale.
    MessageResources resources = getResources(request);
    Locale locale = request.getLocale();
    ActionMessages errors = new ActionMessages();
    // Create a local forward (a local ActionForward not the suite one - overloaded concept!)
    ActionForward forward = null;
     
    // Store a reference to the HttpSession.  There is no need to replicate this for every thread.
    HttpSession session = request.getSession();
    // Retrieve the authority details from the HttpSession or Request.
    String userID = null;
    String authority = User.getAuth(session);
    userID = User.getUserID(session);    
    Integer[] array = null;
    // Used for checking which keys are suppiled.
    int userKey = User.getUserKey(session);     

    RegistrationForm myForm = null;
    
    // If a form has not been supplied, create a new one.        
    if (null == form) {
      form = new RegistrationForm();
    }
    myForm = (RegistrationForm) form;    
      
    // A key parameter bypasses the session logon check entirely; the user is found from the
    // authentication key alone.
    if (null != request.getParameter("key")) {
      // Then an authentication key has been passed with the request.
      String authenticationKey = request.getParameter("key");
      int userKey2 = User.getUserKeyFromAuthenticationKey(authenticationKey);
      // -1 marks an unknown key; the message is written straight to the response and a null
      // forward tells Struts the response is complete.
      if (-1 == userKey2) {
        Log.console("DEBUG", "Invalid authenticationKey passed");
        // If the auth key is invalid, send a message to the user, "Invalid authentication key passed" do not return a forward.
        try {
          Tools.sendMessage("Invalid key", "The authentication key passed was not recognised.", response.getWriter());
        } catch (IOException io) {   }
        return (null);
      }
      else {
        Log.console("DEBUG", "Valid userKey found "+userKey2);
        array = new Integer[1];
        array[0] = new Integer(userKey2);
        // Set an attribute to store the auth key for later reference when changing password.
        session.setAttribute("userauthenticationkey", authenticationKey);
        try {
          // Populate the form with data for the given user key.
          myForm = new RegistrationForm(userKey2);
          request.setAttribute("title", "prompt.update.details");
          request.setAttribute("action", "changeDetails.do");
          if ("request".equals(mapping.getScope())) {
            request.setAttribute(mapping.getAttribute(), myForm);
          }
          else {
            session.setAttribute(mapping.getAttribute(), myForm);
          }
          forward = mapping.findForward("single");
        } catch (Exception e) {
          Log.console("ERROR", "Exception :"+e.getMessage());
          e.printStackTrace();
        }
      }
    }
    else if ((null == authority) || (authority.equalsIgnoreCase("N"))) {
      // The user has not been logged yet for some reason?
      return mapping.findForward("logon");
    }
    else {
      
      //     **** Can the user perform this action? ****
      boolean ok;
      try {
        // Authority is compared with the update.details.auth property, defaulting to "A" when
        // unset.
        ok = User.checkAuth(authority, Props.getInstance().getProperty("update.details.auth", "A")); 
        if (ok) {
          
          //     **** Administrator.  Does a user key exist? ****
          Log.console("DEBUG", "Admin changing details...check for params passed");
          // Parameters are tried in order row, userKey, userKeyInSession; the first present wins
          // and the session user key is used only when none is given.
          if (null != request.getParameter("row")) {            	
            // Then the user is an administrator (A) who has chosen to modify a query result set.
            String row = request.getParameter("row").trim();
            ResultTable r = (ResultTable) session.getAttribute("mainresulttable");
            if (null != r) {
              // Define the array of keys.
              array = r.getSelectedArray(row, "USERKEY");
            }
            else {
              // Exception.  Previous query not stored?
              session.setAttribute("errors", resources.getMessage(locale, "error.prev.result.not.available"));
            }
            r = null;
          }
          else if (null != request.getParameter("userKey")) {
            // Then the user is an administrator (A) who has chosen to modify a single user from the filter page.
            try {
              array = new Integer[1];
              // On a bad number the array stays at length one holding null, so the later intValue
              // call throws and the outer catch logs it.
              array[0] = new Integer(request.getParameter("userKey"));
            } catch (NumberFormatException e) {
              Log.console("ERROR", "Error getting userKey from the request params "+e.getMessage());
            }
            // Get the userid from the userKey.
            User.getUserIDfromKey(array[0]);
          }            
          else if (null != request.getParameter("userKeyInSession")) {
            // Then the user is an administrator (A) who has chosen to modify a single user stored in the session.
            array = new Integer[1];
            // The attribute is read once and removed, so a repeated request finds null here.
            array[0] = (Integer) session.getAttribute("userKeyToProcess");
            // Then, remove this session attribute.
            session.removeAttribute("userKeyToProcess");
            // Get the userid from the userKey.
            User.getUserIDfromKey(array[0]);
          }
          else {
            // Then the user is changing own details : use the user key from the session.
            Log.console("DEBUG", "User changing own details");
            array = new Integer[1];
            array[0] = new Integer(userKey);
          }
          
        }
        else {
          // Then the user is not an administrator (A) : use the user key from the session.
          Log.console("DEBUG", "User changing own details");
          array = new Integer[1];
          array[0] = new Integer(userKey);
        }

        
        //     **** Do we have a user key to perform the modify upon?  **** 
        if (null != array) { 
          // One key goes to the single edit page with a filled form; several keys are stored in
          // the session for the multiple page.
          if (array.length == 1) {
            int key = array[0].intValue();
            Log.console("DEBUG", "The user key we are changing is "+key);
            // Populate the form with data for the given user key.
            myForm = new RegistrationForm(key);
            // Put the title and action attributes into the request object, 
            // to be used by the JSP page.
            request.setAttribute("title", "prompt.update.details");
            request.setAttribute("action", "changeDetails.do");        
            Log.console("DEBUG", "The name is "+myForm.getForename());
                                
            // Finally set the 'form' within the request for subsequent JSP use.
            if ("request".equals(mapping.getScope())) {
              // The form is stored under the mapping's attribute name in the scope the mapping
              // declares, so the JSP finds it.
              request.setAttribute(mapping.getAttribute(), myForm);
            }
            else {
              session.setAttribute(mapping.getAttribute(), myForm);
            }
            forward = mapping.findForward("single");
          }
          else {
            // An array of keys exists.  Return a forward to the multiple change page.
            session.setAttribute("array", array);
            session.setAttribute("focus", "USER");
            forward = mapping.findForward("multiple");            	
          }
        }
        else {
          // User not found?
          Log.console("No users found to edit.");
        }
        
      } 
      catch (Exception e) {
        // Any failure in the block above leaves forward null, which falls through to the userpage
        // forward below.
        Log.console("ERROR", "Exception :"+e.getMessage());
        e.printStackTrace();
      }
    }

    // Was an exception found and the errors collection be saved?
    if (!errors.isEmpty()) {
      // Save the errors collection in the request.
      super.saveErrors(request, errors);
      Log.console("DEBUG", "Errors have been found");
    }

    // The forward can be null should an old request be sent to the server.
    // To avoid NullPointerException condition, set the forward to default,
    // 'userpage.jsp' to avoid the user getting undesirable behaviour.
    if (null == forward) {
      // Also reached when no rows were selected or the previous result table was missing.
      forward = mapping.findForward("userpage");
    }    
    
    return forward;
    
  }
  
}
