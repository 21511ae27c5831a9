/*
 * Handles the registration request in two phases. A blank userid or a form state of 0 only shows
 * an empty form. Any other submission is matched to one case by comparing the session's authority,
 * user key and authentication key with the form's user key: a pending user with an authentication
 * key, self-registration, an administrator adding a user, a user changing their own details, or an
 * administrator changing another user. Each case may set err to a password-standard code. err and
 * the collected messages then choose the forward, and if none is chosen the form is reset and the
 * register page is shown again.
 */
package com.ibm.uk.greenock.action;

import com.ibm.uk.greenock.asset.Log;
import com.ibm.uk.greenock.asset.Props;
import com.ibm.uk.greenock.asset.RegistrationForm;
import com.ibm.uk.greenock.asset.Tools;
import com.ibm.uk.greenock.asset.User;
import com.ibm.uk.greenock.group.Group;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;

/**
 *  Registration action
 *
 *
*/

public class RegistrationAction extends Action {

    /**
     * see superclass for full description
     * @param mapping  struts mapping used in struts-config
     * @param form  registration form
     * @param request  from the browser
     * @param response not used
     * @return context dpependant forwarding
     *
     */

    public ActionForward execute(ActionMapping mapping, ActionForm form,
                                 HttpServletRequest request,
                                 HttpServletResponse response) {
                                 
        Log.console("DEBUG","Entering Registration Action ");                            

        Locale l = request.getLocale();
        HttpSession session = request.getSession();

        // If Struts passes no form bean, a new RegistrationForm is made so that the casts and
        // getters below always have an object.
        if ( null == form ){
            Log.console("DEBUG","Form was null - creating new");
            form = new RegistrationForm();
        }
        RegistrationForm rf = (RegistrationForm) form;

        // Forward to be returned

        ActionForward forward = null;

        // Collect the messages

        ActionMessages errors = new ActionMessages();


        // This branch is the first display of the form, not a submission: no database call is made
        // here, and the form is marked expired with user key -1 before it is stored.
        if (Tools.isBlankOrNull(rf.getUserid()) || ((RegistrationForm) form).getFormState() == 0){
            Log.console("DEBUG", "Forwarding to register page - populate");
            request.setAttribute("title", "register.title.add");

            request.setAttribute("action", "register.do");
           ((RegistrationForm) form).setUserkey( -1);           
           // This will mark the form as expired
           ((RegistrationForm) form).setExpired(true);                           
           // The form is stored under the mapping's attribute name in request or session scope,
           // matching mapping.getScope(), so the page renders this instance rather than a new one.
           if ("request".equals(mapping.getScope())
               ) {
               request.setAttribute(mapping.getAttribute(), form);
           }
           else {
               session.setAttribute(mapping.getAttribute(), form);
           }            
            forward = mapping.findForward("registerPage");
        }
        else{
            // err holds the result code of the password-standard check: 0 means it passed, 1 to 7
            // select a message in the switch further down, and it stays 0 in any case that skips
            // the check.
            int err = 0 ;
            String auth = (String) session.getAttribute("authority");
  
            // id is used only as the argument of the not-authorised messages.
            String id = User.getUserID(session);
            int userKey = User.getUserKey(session);
            // this is the authentication key assigned to a new user before they are allocated a key
            String authKey = User.getAuthenticationKey(session);
   
            // When the session holds no authentication key, the one posted in the form is used; rf
            // cannot be null here because form was replaced above when it was null.
            if ( authKey == null && rf != null ){
                 authKey = rf.getAuthKey();                
            }                         
            
            // The authentication-key case is tested first, so it wins even when the session also
            // holds an authority.
            if ( authKey != null ) {
               // This is a add user event validate the authentication key and user
               userKey = User.getUserKeyFromAuthenticationKey(authKey);
               
               // A key of 0 or less means the authentication key matched no user; nothing is
               // updated, and the check after the cases turns this into a not-authorised error.
               if ( userKey > 0 ){
                   auth = User.getAuth(userKey);
                   // The profile is updated only when the key found from the authentication key
                   // equals the key posted in the form. For example, if the key resolves to 17 but
                   // the form carries 12, nothing is written and a not-authorised error follows.
                   if ( userKey == rf.getUserkey()){
                       // key matches just check the new password is valid
                       if ( Props.getInstance().isTrue("password.check") && !Tools.isBlankOrNull(((RegistrationForm) form).getPassword())){
                           // The password is checked only when the password.check property is true
                           // and a password was typed; a blank password leaves err at 0 and the
                           // update goes ahead.
                           err = User.checkNewPasswordStandard(userKey, ( ( RegistrationForm) form).getPassword());
                       }
                       // update info
                       if (err == 0) {
                           Log.console("INFO","Updating user profile for " + ((RegistrationForm) form).getUserid());
       
                           User.updateUserInfo(rf);
                           
                           // Only update groups on updates when the user is an admin 
                           // (can only update groups if they have the authority to add users)
                           if ( User.checkAuth(auth , Props.getInstance().getProperty("add.user.auth")) ){
                               // Groups change only when the authority read for this key meets
                               // add.user.auth.
                               Group.updateUserGroups(((RegistrationForm) form).getUserkey(),((RegistrationForm) form).getGroups());
                           }
       
                           // Log the transaction
                           User.logUserTransaction(userKey, 42,
                                                   Props.getInstance().getResource(
                                       "message.txn.user.updated"));
                       }      
                       // The session copy of the authentication key is dropped even when the
                       // password failed, so a retry has to supply the key through the form.
                       session.removeAttribute("userauthenticationkey");
                   }                                           
               }
               else{
                   Log.console("DEBUG","Authentication key passed is useless, do nothing.");
               }
            }          
            else if ( Tools.isBlankOrNull(auth)) {
                // New user to be registered

                if (!User.isExistingUser(((RegistrationForm) form).getUserid())) {

                    // An empty authority in the session means no one is logged on, so this is
                    // self-registration. The new user gets authority U, the browser locale and key
                    // -1 before addUser, and is then logged on by storing userKey, userid and
                    // authority in the session.
                    Log.console("DEBUG", "Adding user to the database");
                    // Set locale to users machine's default
                    ((RegistrationForm) form).setLocale(request.getLocale().toString());
                    // Default authority user
                    ((RegistrationForm) form).setAuth("U");
                    ((RegistrationForm) form).setUserkey( -1);
                    
                    // The password is checked only after the user has been added. A password that
                    // fails the standard still leaves the account created and leads to the
                    // changeDetails forward.
                    userKey = User.addUser( (RegistrationForm) form);
                    auth = User.getAuth( ( (RegistrationForm) form).getUserid());

                    // Log the transaction
                    User.logUserTransaction(userKey, 43,
                                            Props.getInstance().getResource(
                            "message.txn.user.added", l));

                    // set session attributes
                    session.setAttribute("userKey", new Integer(userKey));

                    session.setAttribute("userid",
                                         ( (RegistrationForm) form).getUserid());
                    session.setAttribute("authority", auth);

                    Log.console("INFO",
                                ( (RegistrationForm) form).getUserid() +
                                " logged on with privilege " + auth + ".");

                    // Now validate the password
                    err = User.checkNewPasswordStandard(userKey, ((RegistrationForm)form).getPassword());                
                }
                else { // USERID pre-exists go to error screen
                // For a duplicate userid the form's userid is cleared so the form comes back empty
                // for that field, and the error sends the request back to the register page.
                System.err.println("UserID entered for new user, " +
                               ((RegistrationForm) form).getUserid() +
                               " is already used");
                    errors.add("userid",
                               new ActionMessage(
                            "error.new.userid.exists"));
                    ((RegistrationForm) form).setUserid("");
                }
            }
            else if ( ((RegistrationForm) form).getUserkey() == -1 ){
                 // Administrator is creating a brand new user
                 // Check administrators authority
                if (User.checkAuth(auth,
                                   Props.getInstance().getProperty(
                                           "add.user.auth"))) {

                    // A form key of -1 with a logged-on session means an administrator is adding a
                    // user, which needs add.user.auth. The key returned by addUser is written back
                    // into the form so the group update and password check target the new user,
                    // while the transaction is logged under the administrator's own userKey.
                    if (!User.isExistingUser(((RegistrationForm) form).getUserid())) {
                        // New user to be registered
                        Log.console("DEBUG",
                                    "Admin adding a new user to the database.");
                        ((RegistrationForm) form).setLocale(request.getLocale().toString());
                        ((RegistrationForm) form).setUserkey(User.addUser((RegistrationForm) form));
                        Group.updateUserGroups(((RegistrationForm) form).getUserkey(),((RegistrationForm) form).getGroups());                        

                        // Log the transaction
                        User.logUserTransaction(userKey,
                                                44,
                                                Props.getInstance().getResource(
                                "message.txn.user.added.other.user",l,
                                new Object[] {( (RegistrationForm) form).getUserid()}));

                        // Now validate the password
                        err = User.checkNewPasswordStandard(((RegistrationForm)form).getUserkey(),((RegistrationForm)form).getPassword());                                                        
                        
                    }
                    else { // USERID pre-exists go to error screen
                    System.err.println("UserID entered for new user, " +
                                   ((RegistrationForm) form).getUserid() +
                                   " is already used");
                        errors.add("userid",
                                   new ActionMessage(
                                "error.new.userid.exists"));
                        ((RegistrationForm) form).setUserid("");
                    }
                }
                else{ // Failed due to lack of authority
                    // The not-authorised message names the logged-on user taken from the session,
                    // not the userid in the form.
                    Log.console("DEBUG","Incorrect authority found for action 'Add User'");
                    errors.add("authority",
                                           new ActionMessage(
                                        "error.not.authorised", id));
                }            
            }           
            else if (userKey == ( (RegistrationForm) form).getUserkey()) {
                // User updating their own details

                if ( Props.getInstance().isTrue("password.check") && !Tools.isBlankOrNull(((RegistrationForm) form).getPassword())){
                    // This is the case of a user editing their own record, chosen because the form
                    // key equals the session key. As with the authentication-key case, the check
                    // runs only when password.check is on and a new password was entered.
                    err = User.checkNewPasswordStandard(userKey, ( ( RegistrationForm) form).getPassword());
                }
                if (err == 0){
                    Log.console("DEBUG", "Updating user profile for " +
                                ((RegistrationForm) form).getUserid());

                    // The whole form is written, but groups change only if this user also meets
                    // add.user.auth. Authority is not written in this case.
                    User.updateUserInfo( (RegistrationForm) form);
                    
                    // Only update groups on updates when the user is an admin 
                    // (can only update groups if they have the authority to add users)                    
                    if ( User.checkAuth(auth , Props.getInstance().getProperty("add.user.auth"))){
                        Group.updateUserGroups(((RegistrationForm) form).getUserkey(),((RegistrationForm) form).getGroups());
                    }

                    // Log the transaction
                    User.logUserTransaction(userKey,
                                            42,
                                            Props.getInstance().getResource(
                            "message.txn.user.updated", l));
                }
            }
            else if (User.isExistingUser(((RegistrationForm) form).getUserkey())) {

                // Administrator updating another user's details

                Log.console("DEBUG", "Admin updating other user details");
                // An administrator editing another existing user needs update.details.auth. Unlike
                // self-editing, any non-blank password is checked whatever password.check says.
                if (User.checkAuth(auth,
                        Props.getInstance().getProperty("update.details.auth"))) {
                    if ( !Tools.isBlankOrNull(((RegistrationForm) form).getPassword())){
                        // Check the password is valid
                        err = User.checkNewPasswordStandard( ((RegistrationForm) form).getUserkey() , ((RegistrationForm) form).getPassword());
                    }

                    if ( err == 0 ){
                        // Update the database with the forms content
                        Log.console("DEBUG", "Updating user profile for " +
                                    ((RegistrationForm) form).getUserid());
                        User.updateUserInfo( (RegistrationForm) form);
                        Group.updateUserGroups(((RegistrationForm) form).getUserkey(),((RegistrationForm) form).getGroups());                    
                        // This is the only case that writes the form's authority to the user
                        // record.
                        User.setUserAuthority( ( (RegistrationForm) form).getUserkey(),
                                              ( (RegistrationForm) form).getAuth());

                        // Log the action
                        User.logUserTransaction(userKey,
                                                45,
                                                Props.getInstance().getResource(
                                "message.txn.user.updated.other.user",l,
                                new Object[] {( (RegistrationForm) form).getUserid()+"("+( (RegistrationForm) form).getUserkey()+")"}));

                    }
                    else{
                        Log.console("DEBUG","Returning to the form to change password!");                
                    }
                }
                else {
                    // Failed due to lack of authority
                    Log.console("DEBUG", "Incorrect authority found for action 'Update User'");
                    errors.add("authority",
                               new ActionMessage("error.not.authorised", id));
                }
            }
            else { // Database update attempted for non existant user
                // Nothing is updated here, and err and errors are left as they were, so the result
                // phase below still picks a forward from the session's authority.
                Log.console("ERROR","Error: Userkey passed does not match any user in the database...do nothing." );
            }
                                       
            // The result phase runs only when no messages were collected. A duplicate userid or a
            // missing authority skips it and ends on the register page.
            if (errors.isEmpty()) {
                // With err 0 and an authentication key in play, success needs the resolved key to
                // be positive and equal to the form key. Otherwise a not-authorised error is added
                // and forward stays null. On success the stored key is removed and the close
                // forward is used.
                if ( err == 0 ){
                    // No errors have been found
                    if ( authKey != null && (userKey <= 0 || userKey != rf.getUserkey())){
                       // The authentication key could not be validated for this user
                       errors.add("authority", new ActionMessage("error.not.authorised", id));
                    }
                    else if ( authKey != null){
                       // In this case we have validated the authentication key
                       User.removeAuthenticationKey(userKey);
                       session.removeAttribute("userauthenticationkey");
                       forward = mapping.findForward("close");                       
                    }
                    else if (User.checkAuth(auth, "U")) {
                        // Do we need to load a new pc
                        if ( ! Tools.isBlankOrNull(((RegistrationForm)form).getRegpc())){
                            // A non-blank regpc sends the user to upload, ahead of any stored
                            // session action.
                            forward = mapping.findForward("upload");
                        }
                        // user has attempted an action without being logged on
                        else if ( null != session.getAttribute("action")){
                            // The session's action attribute holds a forward name. It is removed
                            // as soon as it is used, so only this one registration follows it.
                            forward = mapping.findForward((String)session.getAttribute("action"));
                            session.removeAttribute("action");
                        }
                        else
                          forward = mapping.findForward("userpage");
                    }
                    else { // Failed due to lack of authority
                        Log.console("DEBUG",
                                    "Incorrect authority found");
                        errors.add("authority",
                                   new ActionMessage(
                                "error.authority.not.found", id));
                    }
                }
                else {
                    // we must return to the register page in order to change the password
                    // All action information must be maintained to be passed on to new screen
                    Log.console("DEBUG","Returning to the form to change password!");                
                    
                    // Add and upload screen have the same attribute - we need to maintain this.
                    if ( ! Tools.isBlankOrNull(((RegistrationForm)form).getRegpc())){
                        // When the password fails, an upload request is kept as the session
                        // action, so a later successful pass through the branch above forwards to
                        // upload.
                        session.setAttribute("action", "upload");
                    }

                    // Codes map as follows: 1 too short (with the minimum length), 2 too long
                    // (with the maximum), 3 needs a non-numeric character, 4 needs a numeric one,
                    // 5 too many sequential matching characters, 6 same as a previous password, 7
                    // shares too many characters with a previous one. Any other code is only
                    // logged.
                    switch (err) {
                    case 1:
                        errors.add("password",
                                   new ActionMessage(
                                "error.password.too.short",
                                Props.getInstance().getProperty(
                                "password.min.length")));
                        break;
                    case 2:
                        errors.add("password",
                                   new ActionMessage(
                                "error.password.too.long",
                                Props.getInstance().getProperty(
                                "password.max.length")));
                        break;
                    case 3:
                        errors.add("password",
                                   new ActionMessage(
                                "error.password.requires.non.numeric"));
                        break;
                    case 4:
                        errors.add("password",
                                   new ActionMessage(
                                "error.password.requires.numeric"));
                        break;
                    case 5:
                        errors.add("password",
                                   new ActionMessage(
                                "error.password.exceeds.max.sequential.chars",
                                Props.getInstance().getProperty(
                                "password.max.matching.sequential.chars")));
                        break;
                    case 6:
                        errors.add("password",
                                   new ActionMessage(
                                "error.password.matches.previous"));
                        break;
                    case 7:
                        errors.add("password",
                                   new ActionMessage(
                                "error.password.matches.previous.password.chars",
                                Props.getInstance().getProperty(
                                "password.max.previous.chars")));
                        break;
                    default:
                        Log.console("DEBUG", "Received an error for the password but can't decifer it");
                        break;
                    }                   
                    // remember which user's details are being changed
                    if ( ((RegistrationForm) form).getUserkey() != -1 ){
                        // userKeyToProcess records whose details changeDetails should edit: the
                        // form key when it is set, otherwise the key looked up by userid, as after
                        // self-registration, where the form key stays -1.
                        session.setAttribute("userKeyToProcess", new Integer(((RegistrationForm) form).getUserkey()));
                    }
                    else
                        session.setAttribute("userKeyToProcess", new Integer(User.getUserKey(((RegistrationForm) form).getUserid())));
                    forward = mapping.findForward("changeDetails");
                }
            }
        }

        // Messages are saved in request scope, so they last only for the page this request
        // forwards to.
        if (!errors.isEmpty()) {
            saveErrors(request, errors);
        }

        // Every case that chose no forward ends here. The form is reset to key -1 and not expired,
        // and stored back in its scope, so the register page shows again with the values that were
        // entered.
        if ( forward == null){
            Log.console("Forwarding back to the form");
            request.setAttribute("title", "register.title.add");
            request.setAttribute("action", "register.do");
            ((RegistrationForm) form).setUserkey(-1);           
            ((RegistrationForm) form).setExpired(false);
            if ("request".equals(mapping.getScope())) {
                request.setAttribute(mapping.getAttribute(), form);
            }
            else {
                session.setAttribute(mapping.getAttribute(), form);
            }
            forward = mapping.findForward("registerPage");
        }
        return forward;
    }
}
