package com.ibm.uk.greenock.action;

import com.ibm.uk.greenock.asset.Log;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 *
 * This class represents the session logoff action.  
 * It is defined for the struts-config.xml file for the servlet.
 * 
 */
public final class LogoffAction extends Action {

  /**
   * Process the specified HTTP request, and create the corresponding HTTP
   * response (or forward to another web component that will create it). Return
   * an <code>ActionForward</code> instance describing where and how control
   * should be forwarded.
   * 
   * @param mapping
   *          The ActionMapping used to select this instance
   * @param actionForm
   *          The ActionForm that contains the logoff details
   * @param request
   *          The HTTP request we are processing
   * @param response
   *          The HTTP response we are creating
   *          
   * @exception IOException
   *              if an input/output error occurs
   * @exception ServletException
   *              if a servlet exception occurs
   */
  public ActionForward execute(ActionMapping mapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {

    // Get a reference to the HttpSession.
    HttpSession session = request.getSession();
    String userID = (String) session.getAttribute("userid");
    if (userID != null) {
      Log.console("DEBUG",
              "LogoffAction: User [" + userID.toString() + "] Session ["
                      + session.getId() + "]");
    }
    else {
      Log.console("DEBUG",
              "LogoffAction: Session [" + session.getId() + "]");
    }

    // Invalidate the session.
    session.removeAttribute("authority");
    session.removeAttribute("userid");
    session.removeAttribute("userKey"); 
    // Attributes are removed first so listeners see the logon details cleared; invalidating then
    // ends the session and any later use of it throws.
    session.invalidate();

    return mapping.findForward("success");

  }

}
