package com.ibm.uk.greenock.action;

import com.ibm.uk.greenock.actionform.GroupForm;
import com.ibm.uk.greenock.asset.Log;
import com.ibm.uk.greenock.asset.Props;
import com.ibm.uk.greenock.asset.ResultTable;
import com.ibm.uk.greenock.asset.Tools;
import com.ibm.uk.greenock.asset.User;
import com.ibm.uk.greenock.group.Group;

import java.util.ArrayList;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;
import org.apache.struts.util.MessageResources;

/*
 * Action implementation that processes the following actions:
 * NEWGROUP;EDITGROUP;ADDUSER;DELETEGROUP;REMOVEUSER;REMOVEALLUSERS
 */
public class GroupAction extends BaseAction  {

  public GroupAction() {
    super();
  }
  
  public ActionForward execute( ActionMapping mapping, 
      ActionForm form, 
      HttpServletRequest request, 
      HttpServletResponse response) {

    // Ensure that the session is valid.
    ActionForward fwd = super.execute(mapping, form, request, response);
    // A non-null forward from the base class means logon or expired password; its target is
    // returned unchanged.
    if (null != fwd) {
      // Then the session is not valid!
      return fwd;
    }
    // Otherwise, we're golden.

    // Load the resources for the locale.
    MessageResources resources = getResources(request);
    Locale locale = request.getLocale();
    ActionMessages errors = new ActionMessages();
    // Create a local forward (a local ActionForward not the suite one - overloaded concept!)
    ActionForward forward = null;
     
    // Store a reference to the HttpSession.  There is no need to replicate this for every thread.
    HttpSession session = request.getSession();

    // Retrieve the authority details from the HttpSession or Request.
    String authority = (String) session.getAttribute("authority");
    String userID = (String) session.getAttribute("userid");
    // If a form has not been supplied, create a new one.
    if (null == form) {
      form = new GroupForm();
    }
    GroupForm myForm = (GroupForm) form;
    Integer[] userKeys = null;
    Integer[] groupKeys = null;
    int userKey = User.getUserKey(session);
    
    int groupKey = -1;
    String action = null;
    
    Log.console("DEBUG", "GroupAction: Starting to process request");
    
    // May this request be processed?
    if (User.checkAuth(authority, Props.getInstance().getProperty("group.auth", "A"))) {

      // If the form has not been checked yet...
      if (!((GroupForm) form).isChecked()) {
        
        // Retrieve the values from the HttpRequest.
        if (request.getParameter("action") != null) {
          action = request.getParameter("action");
          Log.console("DEBUG", "ProcessTransferAction: Received action "+action);
        }
        
        if (null != request.getParameter("row")) {
          // Then the user has chosen rows from a query result set.
          ResultTable r = (ResultTable) session.getAttribute("mainresulttable");
          if (null == r) {
            session.setAttribute("errors", resources.getMessage(locale, "error.retrieving.query"));
            return mapping.findForward("userpage");            
          }
          String row = request.getParameter("row").trim();
          if (null != action) {
            if ((action.equalsIgnoreCase("ADDUSER")) || (action.equalsIgnoreCase("REMOVEUSER"))) {
              // Only ADDUSER and REMOVEUSER take user keys from the selected rows.
              userKeys = r.getSelectedArray(row, "USERKEY");
              Log.console("DEBUG", "GroupAction: Received userkeys");
            }
            if ((action.equalsIgnoreCase("EDITGROUP")) || (action.equalsIgnoreCase("DELETEGROUP")) || (action.equalsIgnoreCase("REMOVEUSER"))  || (action.equalsIgnoreCase("REMOVEALLUSERS"))) {
              if (r.containsColumn("GROUPKEY")) {
                groupKeys = r.getSelectedArray(row, "GROUPKEY");
                // Only the first selected group key is kept in groupKey, though groupKeys holds
                // them all for DELETEGROUP.
                if (null != groupKeys[0]) {
                  groupKey = groupKeys[0].intValue();
                  Log.console("DEBUG", "GroupAction: received groupKey ["+groupKey+"]");
                }
              }
              
            }
          }
          r = null;
        }  
        if ((request.getParameter("userKey") != null)) {
          // Then a single user key has been passed.
          userKeys = new Integer[1];
          // A userKey parameter replaces any keys taken from selected rows; a non-numeric value
          // throws NumberFormatException here.
          userKeys[0] = (Integer) Integer.valueOf(request.getParameter("userKey")); 
          Log.console("DEBUG", "GroupAction: Received userKey "+userKeys[0].toString());
        }

        if ((request.getParameter("groupKey") != null)) {
          // A groupKey parameter overrides the group key taken from the rows.
          groupKey = (new Integer(request.getParameter("groupKey"))).intValue();
          Log.console("DEBUG", "GroupAction: received groupKey "+groupKey);
        }

        
        // The action checks are separate ifs, not else-ifs; an unknown action leaves forward null
        // and ends at userpage.
        if (null != action) {
        // Call the DAO to do whatever is required.
          if (action.equalsIgnoreCase("NEWGROUP")) {
            // Set up the form to ask for the new group name and description.
            myForm.setAction(action);
            // Set the form back into the HttpSession
            if ("request".equals(mapping.getScope())) {
              request.setAttribute(mapping.getAttribute(), myForm);
            }
            else {
              session.setAttribute(mapping.getAttribute(), myForm);
            }
            forward = mapping.findForward("verify");
          }

          if (action.equalsIgnoreCase("EDITGROUP")) {
            // Set up the form to change the group name and/or description.
            // Store the groupkey in the session to be able to retrieve the description.
            session.setAttribute("groupKey", new Integer(groupKey));
            // Set the form data into the GroupForm
            myForm.setGroupKey(groupKey);
            myForm.setGroupName(Group.getGroupName(groupKey));
            myForm.setDescription(Group.getGroupDescription(groupKey));
            myForm.setAction(action);
            // Set the form back into the HttpSession
            if ("request".equals(mapping.getScope())) {
              request.setAttribute(mapping.getAttribute(), myForm);
            }
            else {
              session.setAttribute(mapping.getAttribute(), myForm);
            }
            forward = mapping.findForward("verify");
          }

          if (action.equalsIgnoreCase("ADDUSER")) {
            // Set up the form to add the users to a group.
            // Save the user keys array as a string of comma-separated values.
            myForm.setKeys(Tools.getStringFromIntegerArray(userKeys));
            // Get the info for the list of groups.
            ArrayList groupList = Group.getGroupArray(locale);
            // Set the form back into the HttpSession
            myForm.setAction(action);
            if ("request".equals(mapping.getScope())) {
              request.setAttribute(mapping.getAttribute(), myForm);
              request.setAttribute("groups", groupList);
            }
            else {
              session.setAttribute(mapping.getAttribute(), myForm);
              // Store the groups info in session to 'using' pg to define the group.
              session.setAttribute("groups", groupList);
            }
            forward = mapping.findForward("verify");
          }

          if (action.equalsIgnoreCase("DELETEGROUP")) {
            // Delete the selected Groups.
            if (groupKey != -1) {
              // Deletes every selected group key, not only the first; a groupKey parameter without
              // selected rows leaves groupKeys null.
              Group.deleteGroups(groupKeys);
            }
            forward = mapping.findForward("userpage");
          }

          if (action.equalsIgnoreCase("REMOVEUSER")) {
            // Remove the selected Users from the group.
            if (groupKey != -1) {
              // Then remove the selected users from the group.
              Group.removeFromGroup(userKeys, groupKey);
              // 38 and 39 are transaction codes passed to the user transaction log.
              User.logUserTransaction(userKey, 38, Props.getInstance().getResource("message.txn.user.deleted.group.members", locale, new Object[]{""+groupKey}));
            }
            forward = mapping.findForward("userpage");
          }
          if (action.equalsIgnoreCase("REMOVEALLUSERS")) {
            // Remove all Users from the group.
            if (groupKey != -1) {
              // Then remove all users from the group.
              Group.deleteGroupMembers(groupKey);
              User.logUserTransaction(userKey, 39, Props.getInstance().getResource("message.txn.user.deleted.all.group.members", locale, new Object[]{""+groupKey}));
            }
            forward = mapping.findForward("userpage");
          }
         
        }       
        else {
          // There was no action signed to this action.
          errors.add("group", new ActionMessage("error.no.action.passed"));
          forward = mapping.findForward("userpage");
        }

      }
      else {
          
        // Then we are checking an UPDATE request.
        Log.console("DEBUG", "Checking returned group form");
        boolean clearSession = true;
        // The action is taken from the submitted form; a null action here throws on the
        // comparisons below.
        String action2 = ((GroupForm) form).getAction();
        
        // If the action is for a NEW group...
        if (action2.equalsIgnoreCase("NEWGROUP")) {
          // Then check that the mandatory fields (i.e. group name) has been entered.
          if (!Tools.isBlankOrNull(((GroupForm) form).getGroupName())) {
            Log.console("INFO", "Action to add a group with name "+((GroupForm) form).getGroupName());
            if (!Group.isExistingGroup(((GroupForm) form).getGroupName())) {
              Group.addGroup(((GroupForm) form).getGroupName(), ((GroupForm) form).getDescription());
            }
            else {
              errors.add("group", new ActionMessage("error.group.already.exists"));
              // Keeping the session data lets the verify page show the entered values again with
              // the error.
              clearSession = false;
              forward = mapping.findForward("verify");
            }
          }
          else {
            // Add error - no group name.
            errors.add("group", new ActionMessage("error.no.group.name.passed"));
            clearSession = false;
            forward = mapping.findForward("verify");
          }
        }

        // If the action is to update and existing group...
        if (action2.equalsIgnoreCase("EDITGROUP")) {
          // Then check that a group key has been passed.
          if (((GroupForm) form).getGroupKey() != -1) {
            // Now check that the group name has been entered.
            if (!Tools.isBlankOrNull(((GroupForm) form).getGroupName())) {
              // Allowed to update if new name is same as existing name.
              if (((GroupForm) form).getGroupName().equals(Group.getGroupName(((GroupForm) form).getGroupKey()))) {
                // Here we only allow to change directly the description.
                if (((GroupForm) form).getDescription() != null) {
                  if (!((GroupForm) form).getDescription().equals(Group.getGroupDescription(((GroupForm) form).getGroupKey()))) {
                    Log.console("Updating group description");
                    Group.setDescription(((GroupForm) form).getGroupKey(), ((GroupForm) form).getDescription());
                  }
                }
              }
              else {
                // If the name is changed, check that the new group name is not used by another group.
                if (Group.getGroupKey(((GroupForm) form).getGroupName()) != -1) {
                  errors.add("group", new ActionMessage("error.group.already.exists"));
                  clearSession = false;
                  forward = mapping.findForward("verify");
                } 
                else {
                  Log.console("DEBUG", "Action to edit a group name to ["+((GroupForm) form).getGroupName()+"]");                                
                }
              }
              // The edit runs only when the new name is unused, so an unchanged name skips
              // editGroup and only the description update above applies.
              if (!Group.isExistingGroup(((GroupForm) form).getGroupName())) {
                if (null != ((GroupForm) form).getDescription()) {
                  Group.editGroup(((GroupForm) form).getGroupKey(), ((GroupForm) form).getGroupName(), ((GroupForm) form).getDescription());
                }
                else {
                  Group.editGroup(((GroupForm) form).getGroupKey(), ((GroupForm) form).getGroupName());
                }
              }
            }
            else {
              // Add error - no group name.
              errors.add("group", new ActionMessage("error.no.group.name.passed"));
              clearSession = false;
              forward = mapping.findForward("verify");
            }
          }
          else {
            // Add error - no group key.
            errors.add("group", new ActionMessage("error.no.group.key.passed"));
          }
        }
        
        if (action2.equalsIgnoreCase("ADDUSER")) {
          // Then an administrator has modified the 'add users to group' form.
          if (((GroupForm) form).getGroupKey() != -1) {
            // Keys are the comma-separated string stored on the form during setup.
            if (!Tools.isBlankOrNull(((GroupForm) form).getKeys())) {
              Log.console("DEBUG", "Action to add users["+((GroupForm) form).getKeys()+"] to selected group "+
                Group.getGroupName(((GroupForm) form).getGroupKey()));
              Group.addToGroup(((GroupForm) form).getKeys(), ((GroupForm) form).getGroupKey());
            }            
            else {
              errors.add("group", new ActionMessage("error.no.userlist.passed"));
            }
          }
          else {
            // Then there was no group key passed.
            errors.add("group", new ActionMessage("error.no.group.key.passed"));
            clearSession = false;
            // Get the info for the list of groups.
            ArrayList groupList = Group.getGroupArray(locale);
            // Set the form back into the HttpSession
            if ("request".equals(mapping.getScope())) {
              request.setAttribute(mapping.getAttribute(), myForm);
              request.setAttribute("groups", groupList);
            }
            else {
              session.setAttribute(mapping.getAttribute(), form);
              // Store the groups info in session to 'using' pg to define the group.
              session.setAttribute("groups", groupList);
            }
            forward = mapping.findForward("verify");        
          }
            
        }

        // Only successful submissions clear the session; paths that set clearSession false go back
        // to verify with their data.
        if (clearSession) {
          // The form has been checked.  Clear out data from the session.
          session.removeAttribute("array");
          session.removeAttribute("action");
          session.removeAttribute("groupKey");
          form = null;
         }
        
      }
    }
    else {
      // Then the user is not authorised to use this action.
      Log.console("DEBUG", "Incorrect authority found for action 'Add User'");
      // A user without group authority gets an error and ends on userpage.
      errors.add("authority", new ActionMessage("error.not.authorised", userID));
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
      forward = mapping.findForward("userpage");
    }

    Log.console("DEBUG", "Finished GroupAction");
    return forward;

  }

}
