package com.ibm.uk.greenock.asset;

import com.ibm.uk.greenock.task.Describable;

import java.io.InputStream;
import java.sql.Timestamp;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;

/**
 * Form used for e-mail functionality
 * 
 */

public final class EmailForm extends ActionForm implements Describable {
	// ----------------------------------------------------- Instance Variables
	private int userKey = -1;

	private String userid = null;

	private String to = null;

	private String emailFrom = null;

	private String emailSubject = null;

	private String emailContents = null;
	
	private String fileName = null;

	private String fileMimetype = null;

	/**
	 * The four attachment slots are independent name, mimetype and stream triples; nothing here
	 * checks that a slot is filled consistently.
	 */
	private InputStream fileInputStream = null;

	private String fileName2 = null;

	private String fileMimetype2 = null;

	private InputStream fileInputStream2 = null;

	private String fileName3 = null;

	private String fileMimetype3 = null;

	private InputStream fileInputStream3 = null;

	private String fileName4 = null;

	private String fileMimetype4 = null;

	private InputStream fileInputStream4 = null;

	private boolean emailToAdmin = false;

	// Should we attach a report to the email
	private boolean attachReport = false;

	private Timestamp lastupdate = null;
	
	private String description = null;

	// --------------------------------------------------------- Public Methods
	/**
	 * Validate the properties that have been set from this HTTP request, and
	 * return an <code>ActionErrors</code> object that encapsulates any
	 * validation errors that have been found. If no errors are found, return
	 * <code>null</code> or an <code>ActionErrors</code> object with no
	 * recorded error messages.
	 * 
	 * @param mapping
	 *            The mapping used to select this instance
	 * @param request
	 *            The servlet request we are processing
	 */
	public ActionErrors validate(ActionMapping mapping, HttpServletRequest request) {
		ActionErrors errors = new ActionErrors();
		// A null field passes; only a field submitted as an empty string is rejected, so fields
		// absent from the request are never flagged.
		if ((null != to) && (to.equals(""))) {
			// All three checks file their message under the same "email" property, so a page
			// showing that property lists every failure together.
			errors.add("email", new ActionMessage("error.emailto.required"));
		}
		if ((null != emailFrom) && (emailFrom.equals(""))) {
			errors.add("email", new ActionMessage("error.emailfrom.required"));
		}
		if ((null != emailContents) && (emailContents.equals(""))) {
			errors.add("email", new ActionMessage("error.emailcontents.required"));
		}
		System.out.println("E-Mail Validation complete");
		// Always returns a non-null ActionErrors; no errors is signalled by an empty object, not
		// by null.
		return errors;

	}

	/**
	 * Reset all bean properties to their default state. This method is called
	 * before the properties are populated from request.
	 * 
	 * @param mapping
	 *            The mapping used to select this instance
	 * @param request
	 *            The servlet request we are processing
	 */
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		// Only the text fields and the admin flag are cleared. The attachment names, types and
		// streams, userKey, attachReport, lastupdate and description keep their values across
		// requests that reuse this form.
		to = null;
		emailFrom = null;
		emailSubject = null;
		emailContents = null;
		userid = null;
		emailToAdmin = false;
	}

	/**
	 * @return Returns the emailContents.
	 */
	public String getEmailContents() {
		return emailContents;
	}

	/**
	 * @return Returns the emailFrom.
	 */
	public String getEmailFrom() {
		return emailFrom;
	}

	/**
	 * @return Returns the emailSubject.
	 */
	public String getEmailSubject() {
		return emailSubject;
	}

	/**
	 * @return Returns the emailTo.
	 */
	public String getEmailTo() {
		return to;
	}

	/**
	 * @return Returns the lastupdate.
	 */
	public Timestamp getLastupdate() {
		return lastupdate;
	}

	/**
	 * @param emailContents
	 *            The emailContents to set.
	 */
	public void setEmailContents(String emailContents) {
		this.emailContents = emailContents;
	}

	/**
	 * @param emailFrom
	 *            The emailFrom to set.
	 */
	public void setEmailFrom(String emailFrom) {
		this.emailFrom = emailFrom;
	}

	/**
	 * @param emailSubject
	 *            The emailSubject to set.
	 */
	public void setEmailSubject(String emailSubject) {
		this.emailSubject = emailSubject;
	}

	/**
	 * @param emailTo
	 *            The emailTo to set.
	 */
	public void setEmailTo(String emailTo) {
		this.to = emailTo;
	}

	/**
	 * @param lastupdate
	 *            The lastupdate to set.
	 */
	public void setLastupdate(Timestamp lastupdate) {
		this.lastupdate = lastupdate;
	}

	/**
	 * @return Returns the userid.
	 */
	public String getUserid() {
		return userid;
	}

	/**
	 * @param userid
	 *            The userid to set.
	 */
	public void setUserid(String userid) {
		this.userid = userid;
	}

	/**
	 * @return Returns the userKey.
	 */
	public int getUserKey() {
		return userKey;
	}

	/**
	 * @param userKey
	 *            The userKey to set.
	 */
	public void setUserKey(int userKey) {
		this.userKey = userKey;
	}

	/**
	 * @return the emailToAdmin
	 */
	public boolean isEmailToAdmin() {
		return emailToAdmin;
	}

	/**
	 * @param emailToAdmin
	 *            the emailToAdmin to set
	 */
	public void setEmailToAdmin(boolean emailToAdmin) {
		this.emailToAdmin = emailToAdmin;
	}

	/**
	 * @return the fileName
	 */
	public String getFileName() {
		return fileName;
	}

	/**
	 * @param fileName the fileName to set
	 */
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	/**
	 * @return the fileMimetype
	 */
	public String getFileMimetype() {
		return fileMimetype;
	}

	/**
	 * @param fileMimetype the fileMimetype to set
	 */
	public void setFileMimetype(String fileMimetype) {
		this.fileMimetype = fileMimetype;
	}

	/**
	 * @return the attachReport
	 */
	public boolean isAttachReport() {
		return attachReport;
	}

	/**
	 * @return the fileMimetype2
	 */
	public String getFileMimetype2() {
		return fileMimetype2;
	}

	/**
	 * @return the fileMimetype3
	 */
	public String getFileMimetype3() {
		return fileMimetype3;
	}

	/**
	 * @return the fileMimetype4
	 */
	public String getFileMimetype4() {
		return fileMimetype4;
	}

	/**
	 * @return the fileName2
	 */
	public String getFileName2() {
		return fileName2;
	}

	/**
	 * @return the fileName3
	 */
	public String getFileName3() {
		return fileName3;
	}

	/**
	 * @return the fileName4
	 */
	public String getFileName4() {
		return fileName4;
	}

	/**
	 * @param attachReport the attachReport to set
	 */
	public void setAttachReport(boolean attachReport) {
		this.attachReport = attachReport;
	}

	/**
	 * @param fileMimetype2 the fileMimetype2 to set
	 */
	public void setFileMimetype2(String fileMimetype2) {
		this.fileMimetype2 = fileMimetype2;
	}

	/**
	 * @param fileMimetype3 the fileMimetype3 to set
	 */
	public void setFileMimetype3(String fileMimetype3) {
		this.fileMimetype3 = fileMimetype3;
	}

	/**
	 * @param fileMimetype4 the fileMimetype4 to set
	 */
	public void setFileMimetype4(String fileMimetype4) {
		this.fileMimetype4 = fileMimetype4;
	}

	/**
	 * @param fileName2 the fileName2 to set
	 */
	public void setFileName2(String fileName2) {
		this.fileName2 = fileName2;
	}

	/**
	 * @param fileName3 the fileName3 to set
	 */
	public void setFileName3(String fileName3) {
		this.fileName3 = fileName3;
	}

	/**
	 * @param fileName4 the fileName4 to set
	 */
	public void setFileName4(String fileName4) {
		this.fileName4 = fileName4;
	}

	/**
	 * @return the fileInputStream
	 */
	public InputStream getFileInputStream() {
		return fileInputStream;
	}

	/**
	 * @return the fileInputStream2
	 */
	public InputStream getFileInputStream2() {
		return fileInputStream2;
	}

	/**
	 * @return the fileInputStream3
	 */
	public InputStream getFileInputStream3() {
		return fileInputStream3;
	}

	/**
	 * @return the fileInputStream4
	 */
	public InputStream getFileInputStream4() {
		return fileInputStream4;
	}

	/**
	 * @param fileInputStream the fileInputStream to set
	 */
	public void setFileInputStream(InputStream fileInputStream) {
		this.fileInputStream = fileInputStream;
	}

	/**
	 * @param fileInputStream2 the fileInputStream2 to set
	 */
	public void setFileInputStream2(InputStream fileInputStream2) {
		this.fileInputStream2 = fileInputStream2;
	}

	/**
	 * @param fileInputStream3 the fileInputStream3 to set
	 */
	public void setFileInputStream3(InputStream fileInputStream3) {
		this.fileInputStream3 = fileInputStream3;
	}

	/**
	 * @param fileInputStream4 the fileInputStream4 to set
	 */
	public void setFileInputStream4(InputStream fileInputStream4) {
		this.fileInputStream4 = fileInputStream4;
	}

	/**
	 * Description text required by Describable; it is not used by validate or reset.
	 */
	public void setDescription(String desc) {
		this.description = desc;
	}
	public String getDescription() {
		return this.description;
	}

}
