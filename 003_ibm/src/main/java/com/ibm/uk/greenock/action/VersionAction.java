/*
 * Answers a request by writing the application name, version number and version date, read from
 * the shared Props settings, as one plain-text line written straight to the response.
 */
package com.ibm.uk.greenock.action;

import com.ibm.uk.greenock.asset.Props;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class VersionAction extends Action {
	
	public ActionForward execute(ActionMapping mapping,
								 ActionForm form,
								 HttpServletRequest request, 
								 HttpServletResponse response)
	throws IOException, ServletException {

		// Each lookup passes its own fallback text as the second argument, so the bracketed layout
		// is the same whichever keys are set.
		response.getWriter().write("Name[" +
								   Props.getInstance().getProperty("index.title", "AssetDepot") +
								   "] Version[" +
								   Props.getInstance().getProperty("version.number", "Not found") +
								   "] Version Date[" +
								   Props.getInstance().getProperty("version.date", "Not found") +
								   "]");
		
		// Returning null tells Struts the response is already written, so no forward is followed.
		return null;
		
	} // execute

} // VersionAction
