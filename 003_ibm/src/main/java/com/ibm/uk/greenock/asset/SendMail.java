/*
 * Sends one EmailForm message through MailClient as a Runnable, only when the "email.enabled"
 * property is true. For a user key that User recognises, the outcome is logged as a user
 * transaction, code 47 on success or 48 on failure, with a resource message built from the subject
 * and recipient. For any other key the mail is sent only if a To address is set, and the outcome
 * goes to the console log.
 */
package com.ibm.uk.greenock.asset;

import com.ibm.uk.greenock.task.Describable;

public class SendMail implements Runnable, Describable {
	private int userKey = -1;

	private EmailForm emailForm = null;
	
	private String description; 

	/**
	 * The user key is read once here, so later changes to the form's key do not change the branch
	 * run takes. A null form throws NullPointerException at this point.
	 */
	public SendMail(EmailForm form) {
		userKey = form.getUserKey();
		this.emailForm = form;

	}

	public void run() {
		if (Props.getInstance().isTrue("email.enabled")) {
			if (null != emailForm) {

				if (User.isExistingUser(userKey)) {
					Log.console("DEBUG", "Sending email");
					MailClient mailClient = new MailClient();
					// We have the user and the form
					if (mailClient.send(emailForm)) {
						User.logUserTransaction(userKey,
								47, Props
										.getInstance().getResource(
												"message.txn.user.sent.email",
												new Object[] {
														emailForm
																.getEmailSubject(),
														emailForm.getEmailTo() }));
					} else {
						User
								.logUserTransaction(
										userKey,
										48,
										Props
												.getInstance()
												.getResource(
														"message.txn.user.sent.email.failed",
														new Object[] {
																emailForm
																		.getEmailSubject(),
																emailForm
																		.getEmailTo() }

												));
					}

				} else { // Let's go and send the email anyway

					// An unknown key still sends, as long as the To address is neither null nor
					// blank.
					if (!Tools.isBlankOrNull(emailForm.getEmailTo())) {
						MailClient mailClient = new MailClient();						
						if (mailClient.send(emailForm)) {
							Log.console("DEBUG", "Sent email subject: "
									+ emailForm.getEmailSubject() + " to "
									+ emailForm.getEmailTo());
						} else {
							Log.console("ERROR",
									"Failed Sending email subject: "
											+ emailForm.getEmailSubject()
											+ " to " + emailForm.getEmailTo());
						}

					} else
						Log.console("ERROR", "UserKey passed is not valid! "
								+ userKey + " and there was no target email address");
				}

			} else
				Log.console("ERROR", "Email form passed is null!");
		} else {
			Log.console("INFO", "Email is disabled!");
		}
	}
	/**
	 * The description is only stored and returned; run never reads it.
	 */
	public void setDescription(String desc) { 
		this.description = desc; 
	}
	public String getDescription() { 
		return this.description; 
	}
}
