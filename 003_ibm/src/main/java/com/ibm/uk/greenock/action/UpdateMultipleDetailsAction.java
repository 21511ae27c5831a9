/*
 * Writes the same field values to several users at once. After BaseAction returns no forward, a
 * session whose authority meets update.details.auth (default A) has each non-blank address and
 * organisation field in the form written to every user key held in the session attribute "array".
 * The form bean is then removed from its scope so the next visit starts empty, and the user goes
 * to userpage, or to the input forward when nothing was applied.
 */
package com.ibm.uk.greenock.action;

import com.ibm.uk.greenock.asset.Log;
import com.ibm.uk.greenock.asset.Props;
import com.ibm.uk.greenock.asset.RegistrationForm;
import com.ibm.uk.greenock.asset.Tools;
import com.ibm.uk.greenock.asset.User;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessages;

/**
 *
 * Update the details of a number of selected users
 *
 *
 */
public class UpdateMultipleDetailsAction extends BaseAction {

    public ActionForward execute(ActionMapping mapping, ActionForm form,
                                 HttpServletRequest request,
                                 HttpServletResponse response) {

        // Let the base class handle the request first
        ActionForward forward = super.execute(mapping, form, request, response);

        // A non-null forward from BaseAction ends the request before any authority check or
        // update.
        if ( null != forward ){
            return forward;
        }

        HttpSession session = request.getSession();
        RegistrationForm registrationForm = (RegistrationForm) form;
        String auth = User.getAuth(session);
        ActionMessages errors = new ActionMessages();
        String localAuth = Props.getInstance().getProperty("update.details.auth",
                                                       "A");
        if (User.checkAuth(auth, localAuth)) {
            if (null==registrationForm) { // no form passed
                Log.console("DEBUG", "No form passed - errors found");
            }
            else { // Got other users details go ahead and update the database
                // The selected user keys are read from the session and removed at once, so they
                // apply to this one submit; a second submit gets null.
                Integer array[] = (Integer[]) session.getAttribute("array");
                session.removeAttribute("array");
                // Blank fields are skipped, so only the values that were entered are written. For
                // example, with only Town and Team filled, two columns are updated for every
                // selected user.
                if ( !Tools.isBlankOrNull(registrationForm.getAddress_1()))
                    User.updateUserValue(array,"ADDRESS_1",registrationForm.getAddress_1());
                if ( !Tools.isBlankOrNull(registrationForm.getAddress_2()))
                    User.updateUserValue(array,"ADDRESS_2",registrationForm.getAddress_2());
                if ( !Tools.isBlankOrNull(registrationForm.getTown()))
                    User.updateUserValue(array,"TOWN",registrationForm.getTown());
                if ( !Tools.isBlankOrNull(registrationForm.getCountry()))
                    User.updateUserValue(array,"COUNTRY",registrationForm.getCountry());
                if ( !Tools.isBlankOrNull(registrationForm.getPostcode()))
                    User.updateUserValue(array,"POSTCODE",registrationForm.getPostcode());
                if ( !Tools.isBlankOrNull(registrationForm.getDepartment()))
                    User.updateUserValue(array,"DEPARTMENT",registrationForm.getDepartment());
                if ( !Tools.isBlankOrNull(registrationForm.getLocation()))
                    User.updateUserValue(array,"LOCATION",registrationForm.getLocation());
                if ( !Tools.isBlankOrNull(registrationForm.getCompany()))
                    User.updateUserValue(array,"COMPANY",registrationForm.getCompany());
                if ( !Tools.isBlankOrNull(registrationForm.getOrg()))
                    User.updateUserValue(array,"ORG",registrationForm.getOrg());
                if ( !Tools.isBlankOrNull(registrationForm.getTeam()))
                    User.updateUserValue(array,"TEAM",registrationForm.getTeam());
                
                forward = mapping.findForward("userpage");
            }
        }
        else { // incorrect authority
            Log.console("DEBUG", "Insufficient authority for this action");
        }
        if (!errors.isEmpty()) {
            saveErrors(request, errors);
            Log.console("DEBUG", "Errors have been found");
            forward = new ActionForward(mapping.getInput());
        }

        // Remove the form from its scope


            if (mapping.getAttribute() != null) {
                // The form is removed from whichever scope the mapping keeps it in, so stale
                // values do not reappear.
                if ( "request".equals(mapping.getScope()) ) {
                    request.removeAttribute(mapping.getAttribute());
                }
                else {
                    session.removeAttribute(mapping.getAttribute());
                }
            }

        // With too little authority or no form, no forward was set, so the mapping's input forward
        // is returned.
        if ( null == forward ){
            forward = mapping.getInputForward();
        }
        return forward;
    }
}
