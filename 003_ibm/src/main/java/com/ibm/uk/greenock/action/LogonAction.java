package com.ibm.uk.greenock.action;

import com.ibm.uk.greenock.actionform.LogonForm;
import com.ibm.uk.greenock.asset.DB;
import com.ibm.uk.greenock.asset.Email;
import com.ibm.uk.greenock.asset.Log;
import com.ibm.uk.greenock.asset.Props;
import com.ibm.uk.greenock.asset.Tools;
import com.ibm.uk.greenock.asset.User;
import com.ibm.uk.greenock.asset.UserBean;
import com.ibm.uk.greenock.authentication.AuthenticationLDAP;
import com.ibm.uk.greenock.authentication.GenericPrincipal;
import com.ibm.uk.greenock.build.BuildCheck;

import java.io.IOException;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;
import org.apache.struts.util.MessageResources;

/**
 * This is the action which handles logging onto the system . It will either
 * check the password against the database , or if LDAP authentication has
 * been switched on in the properties then it will check the password
 * against the LDAP server.
 * If login is successful , the userbean is stored in the session and the user
 * is forwarded on to the home screen
 *
 */

public final class LogonAction extends Action {


    /**
     *
     * Logs the user on to the system.
     *
     * @param mapping  struts mapping used in struts-config
     * @param form  Validation form for login.jsp screen
     * @param request  session request from user
     * @param response expected servlet response - not needed in this execute
     *
     * @return forward to page that user credentials fulfill (regis/home)
     */

    public ActionForward execute(ActionMapping mapping, ActionForm form,
                                 HttpServletRequest request, HttpServletResponse response)
    throws IOException, ServletException {

        // Extract resources & create body for messages there

        MessageResources messages = getResources(request);
        // The request locale selects the language of every message this action stores in the
        // session.
        Locale l = request.getLocale();
        HttpSession session = request.getSession();
        ActionMessages errors = new ActionMessages();
        MessageResources resources = getResources(request);

        // Form containing user credentials
        // UseName , password etc

        LogonForm logonForm = (LogonForm) form;

        // Forward must be filled here , inorder to return to requesting page

        ActionForward forward = null;
        // Only the LDAP branch fills this in. The standard database logon never creates a
        // principal.
        GenericPrincipal principal = null;
        
        // Stays false unless a valid trial or a tested database connection sets it. While false,
        // no authentication runs, forward stays null, and the user is returned to the input page.
        boolean dbok = false;
        
        // Start a fresh session so that an identifier issued before logon is not carried over
        session.invalidate();
        // The old session object cannot be used after invalidate, so a new one is obtained before
        // any attribute is set.
        session = request.getSession(true);
        // Clear out some session attributes in case someone is rejoining the site after a period of absence
        session.removeAttribute("authority");
        session.removeAttribute("userid");
        session.removeAttribute("userKey");
                
        String userid = logonForm.getUserid();

        // A blank user id goes back to the logon page without any error message. This happens
        // before the database or trial checks.
        if (Tools.isBlankOrNull(userid)){
            return mapping.findForward("logonPage");
        }
        // The script check runs on the raw value before trimming. Its message is a plain string
        // under the session attribute "errors", not an ActionMessage.
        if (Tools.hasScript(userid)){
            session.setAttribute("errors" , Props.getInstance().getResource("error.data.contains.scripts" , l ,true,true ));
            return mapping.findForward("logonPage");            
        }
        // From here on the trimmed id is used for database lookups and session attributes. The
        // LDAP call below reads the user id from the form again.
        userid = userid.trim();


        // If this system is a trial copy check its validity
        // other wise just check the DB connection

        if (BuildCheck.isTrial()){
            // An expired trial adds an error and leaves dbok false, so no authentication is
            // attempted.
            if (!BuildCheck.getInstance().isValid()){
                Log.console("Logon refused...trial period is expired");
                errors.add("userid",
                           new ActionMessage("error.trial.period.over"));
            }
            else{
                // A valid trial sets dbok without testing the database connection.
                Log.console("Trial version has "+ BuildCheck.getInstance().getDaysRemaining()+" days remaining");
                dbok=true;
            }
        }
        else{
            // Check database connection
            if (null == System.getProperty("dbready")){
                // When the system property "dbready" is absent, database initialisation is treated
                // as unfinished and logon is refused.
                session.setAttribute("errors" , resources.getMessage(l,"message.dbinint.not.complete"));
            }
            else{
                // Both checks must pass. If isOk() is false, testConnection() is not called.
                dbok = DB.getInstance().isOk() && DB.getInstance().testConnection();
                if (!dbok){
                    Log.console("Database connection error");
                    session.setAttribute("errors" , resources.getMessage(l,"message.db.connection.error"));
                }
            }
        }

        // db connection good or trial version in force
        // get users authority setting

        if (dbok){
            // login via LDAP

            if (Props.getInstance().isTrue("authentication.LDAP")) {
                // With LDAP switched on, the password is checked only by the LDAP server. None of
                // the database password, expiry or standard checks below apply.
                AuthenticationLDAP AL = AuthenticationLDAP.getInstance();
                Log.console("Authenticating with LDAP server");

                // Perform a authentication based on user/ password provided

                principal = (GenericPrincipal)
                            AL.authenticate(logonForm.getUserid(), logonForm.getPassword());

                // If the authentication failed

                if (principal == null) { //authentication failed
                    Log.console("Invalid username/wrong password.  Login failed.");
                    // LDAP failures go into the session attribute "errors" as strings. The errors
                    // collection stays empty, so this path ends on the input page.
                    session.setAttribute("errors" , resources.getMessage(l,"error.user.or.passwd.invalid"));

                }
                else{
                    // Authentication was successful look up username in the database

                    Log.console("Looking up user[" + principal.getName() + "]");
                    UserBean user = ( (GenericPrincipal) principal).getUser();
                    // check that the user key is positive otherwise there was a problem in getting to the database
                    if (user.getUserKey() < 0){
                        // A negative user key on the principal's user is treated as a database
                        // failure, not as a bad password.
                        session.setAttribute("errors" , resources.getMessage(l,"error.could.not.connect.to.db"));
                    }
                    else{
                        Log.console("User authenticated correctly");
                        // These are the same four session attributes the standard logon sets, so
                        // later actions need not know which path was used.
                        session.setAttribute("userBean" , user);
                        session.setAttribute("userKey", new Integer(user.getUserKey()));
                        session.setAttribute("userid" , userid);
                        session.setAttribute("authority" , user.getAuthority());
                        // Sets the locale in the database to the users current locale
                        User.setLocaleIfIncorrect(user.getUserKey(),request.getLocale().toString());

                        // Forward home
                        forward = mapping.findForward("home");
                    }
                }
            }
            else {
                // Standard login
                if (null == logonForm.getNewuser() && null == logonForm.getForgotpw()) {
                    // The three branches below are selected by which of newuser and forgotpw are
                    // null. If both are set, none of them runs and the input page is returned with
                    // no error.
                    if (!User.isExistingUser(userid)) {

                        Log.console("DEBUG", "UserID entered , " + userid +
                                    " is not in Database");

                        errors.
                                add("userid",
                                    new ActionMessage("error.userid.not.found",
                                        userid));
                    }
                    else { // USERID found
                        // This runs for every existing user id, before the password is checked and
                        // whatever its result.
                        User.logUser(userid);

                        // Perform a authentication based on user/ password provided
                        // check the password

                        if (User.checkPW(userid, logonForm.getPassword())) {

                            // The session attributes are set before the authority and expiry
                            // checks. They remain even when the user is sent to expiredPassword or
                            // back to the form.
                            String authority = User.getAuth(userid);
                            int key = User.getUserKey(userid);

                            session.setAttribute("userKey" , new Integer(key));
                            session.setAttribute("userid" , userid);
                            session.setAttribute("authority" , authority);
                            UserBean user = new UserBean(key);
                            user.setUserid(userid);
                            user.setAuthority(authority);
                            session.setAttribute("userBean" , user);

                            Log.console("INFO", "LogonAction: User [" + userid + "] Authority [" +
                                        authority + "] Session [" +
                                        session.getId() + "]");

                            // Only an authority that passes the "U" check gets the expiry and
                            // password standard checks. Any other authority gets an authority
                            // error.
                            if (User.checkAuth(authority, "U")) {
                                // Validate that the password is not expired

                                if (User.isPasswordExpired(key)) {
                                    Log.console("DEBUG",
                                                "Password is expired for userKey " +
                                                key);
                                    // The error is keyed "userKey" and carries the key as its
                                    // message argument.
                                    errors.
                                            add("userKey",
                                                new ActionMessage(
                                                        "error.password.expired",
                                                        String.valueOf(key)));
                                    forward = mapping.findForward(
                                            "expiredPassword");
                                    Log.console("DEBUG",
                                                "Forwarding user to reset password!");
                                }
                                else { // user password is not expired

                                    // But needs to check that password still complies with current password standards

                                    int invalid = User.checkPasswordStandard(
                                            logonForm.getPassword());
                                    // checkPasswordStandard returns 0 for a compliant password and
                                    // codes 1 to 7 for the failures handled in the switch below.
                                    if (invalid == 0) { // Password matches standard. Forward home.

                                        User.setLocaleIfIncorrect(
                                                user.getUserKey(),
                                                request.getLocale().
                                                toString());
                                        forward = mapping.findForward("home");
                                    }
                                    else { // password is invalid reset password and force to reset screen
                                        Log.console("INFO", "Existing password fails current standards");
                                        // The password is marked expired in the database, so a
                                        // later logon also goes to expiredPassword even if this
                                        // reset is abandoned.
                                        User.setPasswordExpired(key, true);
                                        forward = mapping.findForward("expiredPassword");
                                        Log.console("DEBUG","Forwarding user to reset password!");
                                        // This code table is the same one used in
                                        // RegistrationAction. Codes 1, 2, 5 and 7 pass the
                                        // configured limit as the message argument.
                                        switch (invalid) {
                                        case 1:
                                            errors.add("password",
                                                    new ActionMessage(
                                                            "error.password.too.short",
                                                            Props.getInstance().
                                                            getProperty(
                                                                    "password.min.length")
                                                    ));
                                            break;
                                        case 2:
                                            errors.add("password",
                                                    new ActionMessage(
                                                            "error.password.too.long",
                                                            Props.getInstance().
                                                            getProperty(
                                                                    "password.max.length")
                                                    ));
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
                                                            Props.getInstance().
                                                            getProperty(
                                                                    "password.max.matching.sequential.chars")
                                                    ));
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
                                                            Props.getInstance().
                                                            getProperty(
                                                                    "password.max.previous.chars")));
                                            break;
                                        // An unknown code is only logged. The user still reaches
                                        // expiredPassword but with no password message.
                                        default:
                                            Log.console("ERROR",
                                                    "Received an error for the password but can't decifer it");
                                            break;
                                        }
                                    }
                                }
                            }
                            else {
                                Log.console("DEBUG", "Incorrect authority found");
                                errors.add("authority",
                                           new ActionMessage(
                                        "error.authority.not.found", userid));
                            }
                        }
                        else {
                            Log.console("INFO",
                                        "Wrong password");
                            errors.add("password",
                                       new ActionMessage(
                                    "error.password.invalid", userid));
                        }
                    }
                }

                // New user

                if (null != logonForm.getNewuser() && null == logonForm.getForgotpw()) {

                    // go to new user screen
                    if (null != userid && !User.isExistingUser(userid)) {
                        // A new user gets a placeholder bean with key -1 and authority "N".
                        // RegistrationAction treats key -1 as not yet in the database.
                        forward = mapping.findForward("registerPage");
                        session.setAttribute("userid" , userid);
                        UserBean user = new UserBean(userid);
                        user.setUserKey(-1);
                        user.setAuthority("N");
                        session.setAttribute("userBean" , user);
                     }
                     else { // USERID already exists
                         // An id that is already taken stays on the logon page with an error.
                         // Nothing is put in the session.
                         Log.console("ERROR",
                                     "UserID entered for new user, " + userid +
                                     " is already used");
                         errors.add("userid",
                                    new ActionMessage(
                                         "error.new.userid.exists"));
                     }
                 }

                // User has forgotten their password
                // send an e mail with a new password

                if (null == logonForm.getNewuser() && null != logonForm.getForgotpw()) {
                    if (User.isExistingUser(userid)) {
                        // The email template is sent to the stored key of the user. The user id
                        // itself is not passed.
                        Email.sendEmailFromProperty("new.password.template" , User.getUserKey(userid));
                        session.setAttribute("messages", resources.getMessage(l,"message.password.sent"));
                        logonForm.setForgotpw("NO");
                        // A successful reminder returns to the input page with a message under the
                        // session attribute "messages", not an error.
                        forward = new ActionForward(mapping.getInput());
                    }
                    else { // USERID does not exist
                        Log.console("ERROR",
                                     "UserID entered , " + userid + " is not in Database");
                        errors.add("userid",
                               new ActionMessage("error.userid.not.found", userid));
                     }
                 }
            }
        }

        // User id has been tested, validated and forwarded on

        if (!errors.isEmpty()) {
            // Errors are saved in the session rather than the request, so they are still present
            // after the user is sent back to the logon page.
            saveErrors(session, errors);
        }

        // Go back to the logon page for a user to retry logon

        if (null==forward){
            // Any path that set no forward, including every error path, returns to the input page.
            forward = new ActionForward(mapping.getInput());
        }
        return forward;
    }

}
