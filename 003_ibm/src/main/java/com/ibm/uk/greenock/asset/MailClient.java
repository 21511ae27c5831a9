/*
 * Sends HTML mail over SMTP and reads mail from a POP3 mailbox, keeping one message's state in a
 * single client object. Sender, subject, recipient lists and store settings live in fields, while
 * bodies and attachments live in a string-keyed table indexed from 0 with separate count entries.
 * Sending fills these fields, checks them with isComplete, then builds a MIME multipart and hands
 * it to Transport; doSendFile also attaches each stored file, either from a stored stream or from
 * a path on disk. Receiving clears the table, opens the configured folder, and copies one
 * message's sender, subject, text parts and attachments into the same fields. The mail session is
 * created lazily on first use and reused, so SMTP host, authentication and verbose settings must
 * be in place before the first send or store call.
 */
package com.ibm.uk.greenock.asset;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.mail.Authenticator;
import javax.mail.BodyPart;
import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.NoSuchProviderException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.Transport;
import javax.mail.URLName;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;

/**
 * This class will receive and send mails via the basic mail protocol
 *
 */
public class MailClient extends Authenticator
{
	public static final int SHOW_MESSAGES = 1;
	public static final int CLEAR_MESSAGES = 2;
	public static final int SHOW_AND_CLEAR = 3;
	/**
	 * Credentials handed to the mail session through getPasswordAuthentication when the session is
	 * built with this object as its Authenticator.
	 */
	private PasswordAuthentication authentication;
	private String mailServer;
	private Session mailSession;
	private String from;
	private String replyTo;
	private String userid;
	private String password;
	private String subject;
	private String inBox;
	private ArrayList to = new ArrayList();
	// for cc, bcc
	private ArrayList cc = new ArrayList();
	private ArrayList bcc = new ArrayList();
	
	private boolean verbose;
	/**
	 * POP3 store location, including user and password, used by every receiving method; it stays
	 * null unless a constructor or setUrln sets it.
	 */
	private URLName urln = null;
	/**
	 * Per-message state keyed by strings such as "body.0", "fileName.1" and "fileCount";
	 * newMessage replaces the whole table.
	 */
	private Hashtable ht = new Hashtable();
	/**
	 * Properties the mail session is built from; the send methods put "mail.smtp.host" here and
	 * send(EmailForm) may add "mail.smtp.auth".
	 */
	private Properties emailProps = new Properties();
	/**
		*Constructor
	 * @param from	from email address
		*/
		public MailClient(String from)
	{
		this.from = from;
	}
	public MailClient()
	{
		
	}
	public static MailClient getnewInstance()
	{
		return new MailClient();
	}
	/**
	 * Constructor for receiving emails
		*@param mailServer the pop server address
	 * @param userid	 the user_id for the account
	 * @param password a valid password
	 */
		public MailClient(String mailServer, String userid, String password)
	{
		// The sender becomes userid@mailServer, and the store URL uses pop3 on port 110 with
		// folder "INBOX", so the server given here serves as both the mail domain and the POP3
		// host.
		setMailServer(mailServer);
		setFrom(userid + "@" + mailServer);
		setAuthentication(userid, password);
		setUserid(userid);
		setPassword(password);
		setUrln(new URLName("pop3",getMailServer(), 110, "INBOX", getUserid(),getPassword()));
	}
	/*
	 * Configure a MailClient from the pop3 settings with the given index in Props
	 */
	public static void MailClientFromProperties(int index)
	{
		// Reads the pop3.server, pop3.userid, pop3.password and pop3.inbox keys with the index
		// appended; for example index 2 reads "pop3.server.2". The inbox falls back to "Inbox"
		// when its key is absent.
		MailClient mc = getnewInstance();
		mc.setMailServer(Props.getInstance().getProperty("pop3.server."+index));
		mc.setUserid(Props.getInstance().getProperty("pop3.userid."+index));
		mc.setPassword(Props.getInstance().getProperty("pop3.password."+index));
		mc.setInBox(Props.getInstance().getProperty("pop3.inbox."+index,"Inbox"));
		mc.setFrom(mc.getUserid() + "@" + mc.getMailServer());
		mc.setAuthentication(mc.getUserid(), mc.getPassword());
		mc.setUrln(new URLName("pop3",mc.getMailServer(), 110, mc.getInBox(), mc.getUserid(),mc.getPassword()));
	}
		/**
	 * Support for smtp authentication
	 */
	public PasswordAuthentication getPasswordAuthentication()
	{
		// Called by the mail library when a session created with this object needs credentials; it
		// returns whatever was last set, which may be null.
		return authentication;
	}
	public void setAuthentication(String userid, String password)
	{
		authentication = new PasswordAuthentication(userid, password);
	}

	

	/**
	 * Returns the from email address
	 *
	 * @return the from email address
	 */
	public String getFrom()
	{
		return from;
	}

	public String getFromAddress()
	{
		String address = null;
		try
		{
		 	// Parses the stored From value and keeps only the address part, so a value like "Mary
		 	// Ann Lee <m@host>" yields "m@host"; on a parse error it logs the problem and returns
		 	// null.
		 	address = (new InternetAddress(getFrom())).getAddress();
		}
		catch (AddressException e)
		{
			Log.console("ERROR", "Error resolving email address "+e.getMessage());
		}
		return address;
	}

	public String getFromSurname()
	{
		StringTokenizer st = null;
		String token = null;
		String surname = "";
		int i;
		int count;
		try
		{
			// Takes the personal-name part of the From value and keeps its last space-separated
			// token: "Mary Ann Lee" gives "Lee" and "Lee" alone gives "Lee". With no personal
			// name, or on a parse error, the result is "".
			token = (new InternetAddress(getFrom())).getPersonal();
			if (null != token)
			{
				st = new StringTokenizer(token,  " ");
				count = st.countTokens();
				for (i=0; i<count; i++)
				{
					surname = st.nextToken();
				}
			}
		}
		catch (AddressException e)
		{
			Log.console("ERROR", "Error resolving surname "+e.getMessage());
		}
		return surname;
	}

	public String getFromForename()
	{
		StringTokenizer st = null;
		String token = null;
		String forename = "";
		
		try
		{
			// The first token is returned only when the personal name has at least two tokens, so
			// "Mary Ann Lee" gives "Mary" and a single word such as "Lee" gives "".
			token = (new InternetAddress(getFrom())).getPersonal();
			if (null != token)
			{
				st = new StringTokenizer(token,  " ");
				if (st.countTokens()>1)
				{
					forename = st.nextToken();
				}
			}
		}
		catch (AddressException e)
		{
			Log.console("ERROR", "Error resolving forname "+e.getMessage());
		}
		return forename;
	}
	
	public String getFromInitial()
	{
		StringTokenizer st = null;
		String token = null;
		String initial = "";
		
		try
		{
			// Returns the second token only when the personal name has at least three tokens, so
			// "Mary Ann Lee" gives "Ann" while "Mary Lee" gives "".
			token = (new InternetAddress(getFrom())).getPersonal();
			if (null != token)
			{
				st = new StringTokenizer(token,  " ");
				if (st.countTokens()>2)
				{				
					initial = st.nextToken();
					initial = st.nextToken();
				}
			}
		}
		catch (AddressException e)
		{
			Log.console("ERROR", "Error resolving forname "+e.getMessage());
		}
		return initial;
	}
	/**
	 * Sets the From email address
	 * @param from this from email address
	 */
	public void setFrom(String from)
	{
		this.from = from;
	}

	/**
	 * Returns the mail subject
	 *
	 * @return the mail subject
	 */
	public String getSubject()
	{
			return subject;
	}

	/**
	 * Sets the mail subject
	 * @param subject the subject line for the mail
	 */
	public void setSubject(String subject)
	{
		this.subject = subject;
	}

	/**
	 * Returns the list of recipients defined
	 *
	 * @return a List with recipients email addresses
	 */
	public ArrayList getRecipients()
	{
		return to;
	}
	public void setRecipients(ArrayList recipients)
	{
		// Stores the caller's list itself, so later changes the caller makes to that list change
		// the recipients of this client.
		to = recipients;
	}
	public void setRecipients(String[] recipients)
	{
		// Starts a fresh list, so a null array leaves no recipients rather than keeping the old
		// ones.
		to = new ArrayList();
		if(recipients != null)
			for (int i = 0; i < recipients.length; i++)
			{
				to.add(recipients[i]);
			}
	}

	public void setRecipients(String recipients)
	{
		to = new ArrayList();
		// Splits on commas and trims each piece, so "a@x, b@y" gives two entries; StringTokenizer
		// skips empty pieces between adjacent commas, but a piece of only spaces becomes an empty
		// string.
		StringTokenizer st = new StringTokenizer(recipients, ",");
  	while (st.hasMoreTokens())
  	{
  		addRecipient(st.nextToken().trim());
   	}
	}
	public void addRecipient(String recipient)
	{
		to.add(recipient);
	}

//CC

	public ArrayList getCc()
	{
		return cc;
	}
	public void setCc(ArrayList cc)
	{
		// Stores the caller's list itself rather than a copy, as the recipient setter does.
		this.cc = cc;
	}

	public void setCc(String[] ccAddresses)
	{
		cc = new ArrayList();
		if(ccAddresses != null)
			for (int i = 0; i < ccAddresses.length; i++)
			{
				cc.add(ccAddresses[i]);
			}
	}

	public void setCc(String ccAddresses)
	{
		cc = new ArrayList();
		// Same comma splitting and trimming as setRecipients(String), replacing any earlier cc
		// list.
		StringTokenizer st = new StringTokenizer(ccAddresses, ",");
  	while (st.hasMoreTokens())
  	{
  		cc.add(st.nextToken().trim());
   	}
	}

	//BCC

	public ArrayList getBcc()
	{
		return bcc;
	}
	public void setBcc(ArrayList bcc)
	{
		this.bcc = bcc;
	}

	public void setBcc(String[] bccAddresses)
	{
		bcc = new ArrayList();
		if(bccAddresses != null)
			for (int i = 0; i < bccAddresses.length; i++)
			{
				bcc.add(bccAddresses[i]);
			}
	}

	public void setBcc(String bccAddresses)
	{
		bcc = new ArrayList();
		// Same comma splitting and trimming as setRecipients(String), replacing any earlier bcc
		// list.
		StringTokenizer st = new StringTokenizer(bccAddresses, ",");
  	while (st.hasMoreTokens())
  	{
  		bcc.add(st.nextToken().trim());
   	}
	}

	public void addBcc(String bccAddress)
	{
		bcc.add(bccAddress);
	}

	/**
	 * Returns the mail body
	 *
	 * @return the body stored at the given index
	 */
	public String getBody(int index)
	{
		// Returns null when no body is stored at that index; only body 0 is ever sent.
		return (String) ht.get("body."+index);
	}

	//addBody and bodycount

	public int getBodycount()
	{
		int rc = 0;
		// Returns 0 until a count has been stored, for example on a fresh or newly cleared
		// message.
		if (ht.containsKey("bodyCount")) rc =((Integer) ht.get("bodyCount")).intValue();
		return rc;
	}

	public void setBodyCount(int bodyCount)
	{
		ht.put("bodyCount", new Integer(bodyCount));
	}

	/**
	 * Sets the mail body; a null body is ignored
	 * @param body the body text
	 */
	public void setBody(int index, String body)
	{
		// Because a null body is skipped, any body already stored at that index is kept in that
		// case.
		if (null != body)
		{
			ht.put("body."+index, body);
		}
	}

	/*
	 * check completeness of message
	 */
	public boolean isComplete()
	{
		// Checks every required field and logs each missing one before returning, so a single call
		// reports all problems; cc and bcc may be empty, and only body 0 is checked.
		boolean complete = true;
		if (mailServer == null || mailServer.length() == 0)
		{
			Log.console("ERROR", "MailSender.isComplete: no mailServer");
			complete = false;
		}

		if (from == null || from.length() == 0)
		{
			Log.console("ERROR", "MailSender.isComplete: no FROM");
			complete = false;
		}
		if (subject == null || subject.length() == 0)
		{
			Log.console("ERROR", "MailSender.isComplete:  no SUBJECT");
			complete = false;
		}

		if (to.size() == 0)
		{
			Log.console("ERROR", "MailSender.isComplete: no recipients");
			complete = false;
		}
		if (getBody(0) == null || getBody(0).length() == 0)
		{
			Log.console("ERROR", "MailSender.isComplete: no body");
			complete = false;
		}

		return complete;
	}

	/**
	 * Sends body 0 as the only HTML part of a multipart message; it returns false after logging if
	 * fields are incomplete or any mail step fails, and returns true once Transport.send
	 * completes.
	 */
	public synchronized boolean doSend()
	{
		if (!isComplete())
		{
			Log.console("ERROR", "Did not send the message due to errors in the fields");
			return false;
		}

		try {
		// The host must be in the properties before getMailSession is first called, because the
		// session is built once and then reused.
		emailProps.put("mail.smtp.host", getMailServer());
		MimeMessage message = new MimeMessage(getMailSession());

		InternetAddress[] toAddress = new InternetAddress[to.size()];
		int i=0;
		 //get the recipients from the to attribute
		for (i = 0; i < toAddress.length; i++)
		{
			// AddressException is a MessagingException, so one bad address in any list ends the
			// send through the outer catch and returns false.
			toAddress[i] = new InternetAddress((String) to.get(i));
		}

		message.setRecipients(Message.RecipientType.TO, toAddress);
		//get the from attribute
		message.setFrom(new InternetAddress(from));

		InternetAddress[] ccAddress = new InternetAddress[cc.size()];
		 //get the recipients from the cc attribute
		for (i = 0; i < ccAddress.length; i++)
		{
			ccAddress[i] = new InternetAddress((String) cc.get(i));
		}
		message.setRecipients(Message.RecipientType.CC, ccAddress);

		InternetAddress[] bccAddress = new InternetAddress[bcc.size()];
		 //get the recipients from the bcc attribute
		for (i = 0; i < bccAddress.length; i++)
		{
			bccAddress[i] = new InternetAddress((String) bcc.get(i));
		}
		message.setRecipients(Message.RecipientType.BCC, bccAddress);

		message.setHeader("Content-Type","text/html;charset=utf-8;");

		try
		{
			// Q-encodes the subject as UTF-8 so that non-ASCII characters survive in the header.
			message.setSubject(MimeUtility.encodeText(subject, "UTF-8","Q"));
		}
		catch (UnsupportedEncodingException e)
		{
			// subject is left unset
		}
		MimeBodyPart body = new MimeBodyPart();
		body.setHeader("Content-Type","text/html;charset=utf-8;");
   		body.setContent(getBody(0),"text/html;charset=utf-8");

  	 		Multipart mp = new MimeMultipart();
		mp.addBodyPart(body);
		message.setContent(mp);
		Transport.send(message);
		return true;
		}
		catch (MessagingException ex) {
		    Log.console("ERROR", "MailClient.DoSend threw exception: "+ex.getMessage());
				return false;
		}
	}

	/**
	 * Works like doSend but parses all address lists up front and adds one attachment part per
	 * stored file after the HTML body.
	 */
	public synchronized boolean doSendFile()
	{
		if (!isComplete())
		{
			Log.console("ERROR", "Did not send the message due to errors in the fields");
			return false;
		}

		try {
		emailProps.put("mail.smtp.host", getMailServer());
		MimeMessage message = new MimeMessage(getMailSession());

		message.setFrom(new InternetAddress(from));
		// getAddresses returns null when any address in a list fails to parse, and the check below
		// turns that into a logged false result.
		InternetAddress[] toAddress = getAddresses(to);
		InternetAddress[] ccAddress = getAddresses(cc);
		InternetAddress[] bccAddress = getAddresses(bcc);
		if (toAddress == null || ccAddress == null || bccAddress == null)
		{
			Log.console("ERROR", "Did not send the message due to an invalid address");
			return false;
		}
		message.setRecipients(Message.RecipientType.TO, toAddress);
		message.setRecipients(Message.RecipientType.CC, ccAddress);
		message.setRecipients(Message.RecipientType.BCC, bccAddress);
		message.setHeader("Content-Type","text/html;charset=utf-8;");
		try
		{
			message.setSubject(MimeUtility.encodeText(subject, "UTF-8","Q"));
		}
		catch (UnsupportedEncodingException e)
		{
			// subject is left unset
		}

		MimeBodyPart body = new MimeBodyPart();
		body.setHeader("Content-Type","text/html;charset=utf-8;");
   		body.setContent(getBody(0),"text/html;charset=utf-8");

  	 		Multipart mp = new MimeMultipart();
		mp.addBodyPart(body);

  	 // Files are read from index 0 up to getFileCount minus one; a file that cannot be attached is
  	 // logged inside addFileBodyPart and skipped, and the message is still sent without it.
  	 int FileCountInt = getFileCount();
			for (int i = 0; i < FileCountInt; i++)
			{
				//attach from the stored stream if there is one, else from the file on disk
				if (getFileInputStream(i) != null)
				{
					Log.console("DEBUG", "Adding file body part from stream " +getFileName(i));
					addFileBodyPart(getFileName(i), getFileMimeType(i), getFileInputStream(i), mp);
				}
				else
				{
					Log.console("DEBUG", "Adding file body part from file " +getFileName(i) );
					addFileBodyPart(getFileName(i), mp);
				}
			}
		message.setContent(mp);
		Transport.send(message);
		return true;
		}
		catch (MessagingException ex) {
		    Log.console("ERROR", "MailClient.DoSendFile threw exception: "+ex.getMessage());
				return false;
		}
	}
	/**
	 * Attach a file on disk to the message; blank or missing files are skipped
	 * @param fileName path of the file to attach
	 * @param mp the multipart to add the attachment to
	 */

	private void addFileBodyPart(String fileName, Multipart mp)
	{
		// Only a non-blank path that exists on disk is attached; anything else is passed over
		// silently.
		if (!Tools.isBlankOrNull(fileName) && (new File(fileName).exists()))
		{
			Log.console("DEBUG", "File passed = " +fileName);
			MimeBodyPart mbp = new MimeBodyPart();
			try
			{
				// The attachment's file name comes from the data source's name, which is the last
				// component of the path rather than the full path.
				FileDataSource fds = new FileDataSource(MimeUtility.encodeText(fileName, "UTF-8","Q"));
				mbp.setDataHandler(new DataHandler(fds));
				mbp.setFileName(fds.getName());
				mp.addBodyPart(mbp);
			}
			catch (MessagingException me)
			{
				Log.console("ERROR", "Error whilst adding file to email bodypart -" + me.getMessage());
			}
			catch (UnsupportedEncodingException e)
			{
				Log.console("ERROR", "Error whilst adding file to email bodypart -" + e.getMessage());
			}
		}
	}

	private void addFileBodyPart(String fileName, String mimetype, InputStream fileInputStream, Multipart mp)
	{
		// Wraps the stored stream together with its MIME type as a data source, then shares the
		// naming and error handling of the DataSource overload.
		DataSource theFile = new ByteArrayDataSource(fileInputStream, mimetype);
		addFileBodyPart(fileName, theFile, mp);
	}

	private void addFileBodyPart(String fileName, DataSource theFile, Multipart mp)
	{
		if (!Tools.isBlankOrNull(fileName) )
		{
			try
			{
				MimeBodyPart mbp = new MimeBodyPart();
				mbp.setDataHandler(new DataHandler(theFile));
				// The file name is Q-encoded as UTF-8 for the header, while the description keeps
				// the name as given.
				mbp.setFileName(MimeUtility.encodeText(fileName, "UTF-8","Q"));
				mbp.setDescription("Attached file: " + fileName);
				mp.addBodyPart(mbp);
			}
			catch (MessagingException e)
			{
				Log.console("ERROR", "Error whilst adding file to email bodypart -"+e.getMessage());
			} catch (UnsupportedEncodingException e)
			{
				Log.console("ERROR", "Error whilst adding file to email bodypart -"+e.getMessage());
			}
		}
	}

	/**
	 * The getMP helpers each read one property of part i and return null, or -1 for the length,
	 * when the part is null or reading it fails, logging the failure.
	 */
	private String getMPFileName(int i, Multipart mp)
	{
		BodyPart mbp = null;
		String fileName = null;
		try
		{
			mbp = mp.getBodyPart(i);
			if (null != mbp) fileName = mbp.getFileName();
		}
		catch (MessagingException me)
		{
			Log.console("ERROR", "Error whilst getting file name from bodypart -"+me.getMessage());
		}
		return fileName;
	}

	private int getMPFileLength(int i, Multipart mp)
	{
		BodyPart mbp;
		int fileLength = -1;
		try
		{
			mbp = mp.getBodyPart(i);
			if (null != mbp) fileLength = mbp.getSize();
		}
		catch (MessagingException me)
		{
			Log.console("ERROR", "Error whilst getting file name from bodypart -"+me.getMessage());
		}
		return fileLength;
	}

	private InputStream getMPFileInputStream(int i, Multipart mp)
	{
		BodyPart mbp;
		InputStream fileInputStream = null;
		try
		{
			mbp = mp.getBodyPart(i);
			if (null != mbp) fileInputStream = mbp.getInputStream();
		}
		catch (MessagingException me)
		{
			Log.console("ERROR", "Error whilst getting file stream from bodypart -"+me.getMessage());
		}
		catch (IOException e)
		{
			Log.console("ERROR", "Error whilst getting filestream from bodypart -"+e.getMessage());
		}
		return fileInputStream;
	}

	private String getMPContentType(int i, Multipart mp)
	{
		BodyPart mbp;
		String contentType = null;
		try
		{
			mbp = mp.getBodyPart(i);
			if (null != mbp) contentType = mbp.getContentType();
		}
		catch (MessagingException me)
		{
			Log.console("ERROR", "Error whilst getting content type from bodypart -"+me.getMessage());
		}
		return contentType;
	}

	private String getMPContentBodyPart(int i, Multipart mp)
	{
		BodyPart mbp;
		String contentType = null;
		try
		{
			mbp = mp.getBodyPart(i);
			if (null != mbp)
			{
				// Any content object is turned into text with toString, so a text part yields its
				// string.
				if (null != mbp.getContent()) contentType = mbp.getContent().toString();
			}
		}
		catch (MessagingException me)
		{
			Log.console("ERROR", "Error whilst getting content from bodypart -"+me.getMessage());
		}
		catch (IOException ioe)
		{
			Log.console("ERROR", "Error whilst getting content from bodypart -"+ioe.getMessage());
		}
		return contentType;
	}

	/**
	 * All-or-nothing: returns an array of the same length as the list, or null on the first
	 * address that fails to parse. The parameter shadows the field of the same name, so any list
	 * can be passed.
	 */
	private InternetAddress[] getAddresses(ArrayList to)
	{
		  InternetAddress[] address = new InternetAddress[to.size()];
		  //get the recipients from the given list
		  for (int i = 0; i < address.length; i++)
		  {
		    try
		    {
		    	address[i] = new InternetAddress((String) to.get(i));
		    }
		    catch (AddressException e)
		    {
		    	Log.console("ERROR", "Exception whilst adding mail addresses - " +e.getMessage());
		    	return null;
		    }
		  }
		  return address;
	}

	/**
	 * The last argument is stored as body 0 and sent as the HTML content; any recipients, cc, bcc
	 * and files already set on this client stay in effect.
	 */
	public boolean send(String smtpHost, String to, String from, String subject, String fileName)
	{
		setMailServer(smtpHost);
		setRecipients(to);
		setFrom(from);
		setSubject(subject);
		setBody(0, fileName);
		return doSend();
	}

	public boolean send(String smtpHost, ArrayList to, String from, String subject, String fileName)
	{
		setMailServer(smtpHost);
		setRecipients(to);
		setFrom(from);
		setSubject(subject);
		setBody(0, fileName);
		return doSend();
	}

	public boolean send(String smtpHost, String[] to, String from, String subject, String fileName)
	{
		setMailServer(smtpHost);
		setRecipients(to);
		setFrom(from);
		setSubject(subject);
		setBody(0, fileName);
		return doSend();
	}

	public boolean send(EmailForm aForm)
	{
		// Uses "localhost" when smtp.server is not configured.
		setMailServer(Props.getInstance().getProperty("smtp.server", "localhost"));
		// Credentials must be set here, before the session is first created, because
		// getMailSession passes this object as Authenticator only when authentication is non-null
		// at that moment.
		if (Props.getInstance().isTrue("smtp.authentication"))
		{
			Log.console("DEBUG", "Setting user authentication for SMTP server");
			emailProps.put("mail.smtp.auth", "true");
			setAuthentication(Props.getInstance().getProperty("smtp.userid"),
						Props.getInstance().getProperty("smtp.password"));
		}

		setRecipients(aForm.getEmailTo());
		setFrom(aForm.getEmailFrom());
		setSubject(aForm.getEmailSubject());
		setBody(0, aForm.getEmailContents());
		// Collects up to four attachments in order, and each later one is read only if the one
		// before it has a name. For example, names 1 and 2 present but name 3 null gives a file
		// count of 2 and ignores name 4. A stream and MIME type are stored only when the form
		// supplies a stream; otherwise doSendFile treats the name as a path on disk.
		if (null != aForm.getFileName())
		{
			setFileName(0, aForm.getFileName());
			setFileCount(1);
			if (null != aForm.getFileInputStream())
			{
				setFileMimeType(0,aForm.getFileMimetype());
				setFileInputStream(0, aForm.getFileInputStream());
			}
			if (null != aForm.getFileName2())
			{
				setFileName(1, aForm.getFileName2());
				setFileCount(2);
				if (null != aForm.getFileInputStream2())
				{
					setFileMimeType(1,aForm.getFileMimetype2());
					setFileInputStream(1, aForm.getFileInputStream2());
				}
				if (null != aForm.getFileName3())
				{
					setFileName(2, aForm.getFileName3());
					setFileCount(3);
					if (null != aForm.getFileInputStream3())
					{
						setFileMimeType(2,aForm.getFileMimetype3());
						setFileInputStream(2, aForm.getFileInputStream3());
					}
					if (null != aForm.getFileName4())
					{
						setFileName(3, aForm.getFileName4());
						setFileCount(4);
						if (null != aForm.getFileInputStream4())
						{
							setFileMimeType(3,aForm.getFileMimetype4());
							setFileInputStream(3, aForm.getFileInputStream4());
						}
					}
				}
			}
			Log.console("DEBUG","Email contains "+getFileCount()+" file(s)");
		}
		// A blank first file name means a plain send; otherwise attachments go through doSendFile.
		if (Tools.isBlankOrNull(getFileName(0))) return doSend();
		else return doSendFile();
	}

	public boolean getVerbose()
	{
		return verbose;
	}

	/**
	 * Sets the verbose attribute of the email message
	 * @param verbose attribute
	 */
	public void setVerbose(boolean verbose)
	{
		this.verbose = verbose;
	}

	public String getMailServer()
	{
		return mailServer;
	}

	public void setMailServer(String mailServer)
	{
		this.mailServer = mailServer;
	}


	public Session getMailSession()
	{
		if (mailSession == null)
		{
			// With credentials set the session is this client's own, so that they are used;
			// otherwise the shared default session is used, as its settings may carry the port
			if (null != authentication)
				mailSession = Session.getInstance(emailProps, this);
			else
				mailSession = Session.getDefaultInstance(emailProps, null);
			// Debug output is switched on only when the session is created, so verbose has to be
			// set before that first call.
			if (verbose) mailSession.setDebug(true);
		}
		return mailSession;
	}

	// Receiving mail routines
	public void newMessage()
	{
		// Drops all bodies, files and their counts by replacing the table; sender, subject and
		// recipient fields are untouched.
		ht = new Hashtable();
	}

	/**
	 * Reads the zero-based message num from the configured folder into this client, replacing
	 * earlier bodies and files, and optionally flags it for deletion. Errors are logged, not
	 * thrown, and the folder and store are closed in every case.
	 */
	public void getMessage(int  num, boolean delete)
	{
		Store store = null;
		Folder folder = null;
		try
		{
			MimeMessage m;

			newMessage();
			store = getMailSession().getStore(urln);
			store.connect();
			folder = store.getDefaultFolder();
			folder = folder.getFolder(getInBox());
			folder.open(Folder.READ_WRITE);
			Message[] messages = folder.getMessages();
			if (num >= messages.length)
			{
				Log.console("ERROR", "Message requested is out of index");
			}
			else
			{
				// The first From address becomes both reply-to and from, so the message's sender
				// can be read back through getFrom.
				m = (MimeMessage) messages[num];
				Log.console("DEBUG", "From "+ m.getFrom()[0].toString());
				Log.console("DEBUG", "Subject: " + m.getSubject());
				setReplyTo(m.getFrom()[0].toString());
				setFrom(m.getFrom()[0].toString());
				setSubject(m.getSubject());

				Log.console("DEBUG", "getMessage: The message type is " + m.getContentType());

				if (m.isMimeType("text/*"))
				{
					addBody(m.getContent().toString());
					// A single-part text message that carries a file name is also recorded as an
					// attachment, sharing the message's stream and size.
					if (null != m.getFileName()) addFile(m.getFileName(), m.getInputStream(), m.getSize());

				}
				else if (m.isMimeType("multipart/*"))
				{
					getMultipartContent((Multipart) m.getContent());
				}
				else
				{
					Log.console("DEBUG", "Message type is unknown");
				}
				if (delete)
				{
					// The flag alone does not remove the message; it is expunged when the folder
					// is closed with true in the finally block.
					m.setFlag(Flags.Flag.DELETED,true);
				}
			}

		}
		catch (NoSuchProviderException nspe)
		{
			Log.console("ERROR", "Error opening mailstore - " + nspe.getMessage());
		}
		catch (MessagingException me)
		{
			Log.console("ERROR", "Error getting mail from mailfile - " + me.getMessage());
		}
		catch (IOException e)
		{
			Log.console("ERROR", "Error getting mail from mailfile - " + e.getMessage());
		}
		finally
		{
			try
			{
				// close(true) expunges deleted messages, and the isOpen check avoids closing a
				// folder that never opened.
				if (folder != null && folder.isOpen()) folder.close(true);
				if (store != null) store.close();
			}
			catch (MessagingException me)
			{
				Log.console("ERROR", "Error closing mailstore - " + me.getMessage());
			}
		}

	}

	/**
	 * Attach the file to the message
	 * @param fileName name of the attached file
	 * @param fileInputStream the content of the file
	 * @param size the size of the file
	 */
	public void addFile(String fileName, InputStream fileInputStream, int size)
	{
		Log.console("DEBUG", " File: " + fileName);
		// Uses the current count as the new index, then increments it: with 0 files stored, the
		// file lands at index 0 and the count becomes 1.
		setFileName(getFileCount(), fileName);
		setFileInputStream(getFileCount(), fileInputStream );
		setFileLength(getFileCount(), size);
		 setFileCount(getFileCount()+1);
	}

	/**
	 * Adds mail body
	 @param aBody the body of the mail to append
	 */
	public void addBody(String aBody)
	{
		// Same append pattern as addFile: the body goes to index bodycount and the count then
		// rises by one.
		setBody(getBodycount(), aBody); setBodyCount(getBodycount()+1);

	}

	/**
	 * Walks each part and sorts it by content-type prefix: text/ and message/ parts become bodies,
	 * application/ and image/ parts become files, and nested multiparts are handled recursively,
	 * so their parts are appended in depth-first order. Parts with other types are ignored.
	 */
	private void getMultipartContent(Multipart mp)
	{
		try
		{
			for (int i=0; i<mp.getCount(); i++)
			{
				Log.console("DEBUG", "Multipart " + i);
				String contentType = getMPContentType(i, mp);
				if (null != contentType)
				{
					Log.console("DEBUG", "Content type is " + contentType);
					if (contentType.startsWith("text/"))
					{
						addBody(getMPContentBodyPart(i, mp));
					}
					if (contentType.startsWith("message/"))
					{
						addBody(getMPContentBodyPart(i, mp));
					}
					if (contentType.startsWith("application/"))
					{
						addFile(getMPFileName(i, mp), getMPFileInputStream(i, mp), getMPFileLength(i, mp));
					}
					if (contentType.startsWith("image/"))
					{
						addFile(getMPFileName(i, mp), getMPFileInputStream(i, mp), getMPFileLength(i, mp));
					}
					if (contentType.startsWith("multipart"))
					{
						Log.console("DEBUG", "...Multipart of a Multipart");
						Log.console("DEBUG", "getMessage: The message type is multipart.");
						// Recursing on the nested multipart lets bodies and files at any depth use
						// the same counters.
						Multipart multipart =  (Multipart) mp.getBodyPart(i).getContent();
						getMultipartContent(multipart);
					}
				}
			}

		}
		catch (MessagingException me)
		{
			Log.console("ERROR", "Error getting mail from mailfile - " + me.getMessage());
		}
		catch (IOException e)
		{
			Log.console("ERROR", "Error getting mail from mailfile - " + e.getMessage());
		}
	}

	public void deleteMessage(int  num)
	{
		try
		{
			MimeMessage m;

			Store store = getMailSession().getStore(urln);
			store.connect();
			Folder folder = store.getDefaultFolder();
			// Opens the folder named "inbox" rather than the configured inBox value; close(true)
			// below expunges the flagged message.
			folder = folder.getFolder("inbox");
			folder.open(Folder.READ_WRITE);
			Message[] messages = folder.getMessages();
			if (num >= messages.length)
			{
				Log.console("ERROR", "Message requested is out of index");
			}
			else
			{
				m = (MimeMessage) messages[num];
				m.setFlag(Flags.Flag.DELETED,true);
			}
			folder.close(true);
			store.close();
		}
		catch (NoSuchProviderException nspe)
		{
			Log.console("ERROR", "Error opening mailstore - " + nspe.getMessage());
		}
		catch (MessagingException me)
		{
			Log.console("ERROR", "Error deleting mail from mailfile - " + me.getMessage());
		}
	}

	/**
	 * Counts the messages in a mailfolder
	 */
	public int getMessages()
	{
		// Returns 0 when the store cannot be opened or read, because errors are logged and the
		// initial count is kept.
		int msgCount = 0;
		Log.console("INFO", "INBOX for " + getInBox());
		try
		{
		Store store = getMailSession().getStore(urln);
		store.connect();
		Folder folder = store.getDefaultFolder();
		folder = folder.getFolder(getInBox());
		if (null == folder)
		{
			Log.console("ERROR", "This inbox folder is invalid");
		}
		else
		{
			folder.open(Folder.READ_WRITE);
			msgCount = folder.getMessageCount();
			folder.close(true);
		}
		store.close();
		}
		catch (NoSuchProviderException nspe)
		{
			Log.console("ERROR", "Error opening mailstore - " + nspe.getMessage());
		}
		catch (MessagingException me)
		{
			Log.console("ERROR", "Error getting mail from mailfile - " + me.getMessage());
		}
		return msgCount;
	}
	public int getNewMessages()
	{
		int msgCount = 0;
		Log.console("INFO", "INBOX for " + getInBox());
		try
		{
		Store store = getMailSession().getStore(urln);
		store.connect();
		Folder folder = store.getDefaultFolder();
		folder = folder.getFolder(getInBox());
		if (null == folder)
		{
			Log.console("ERROR", "This inbox folder is invalid");
		}
		else
		{
			folder.open(Folder.READ_WRITE);
			// Counts messages the folder reports as new; like getMessages, it returns 0 after a
			// logged error.
			msgCount = folder.getNewMessageCount();
			folder.close(true);
		}
		store.close();
		}
		catch (NoSuchProviderException nspe)
		{
			Log.console("ERROR", "Error opening mailstore - " + nspe.getMessage());
		}
		catch (MessagingException me)
		{
			Log.console("ERROR", "Error getting mail from mailfile - " + me.getMessage());
		}
		return msgCount;
	}
	public PasswordAuthentication getAuthentication() {
		return authentication;
	}

	public Properties getProps() {
		return emailProps;
	}

	public ArrayList getTo() {
		return to;
	}

	public void setAuthentication(PasswordAuthentication authentication) {
		this.authentication = authentication;
	}

	/**
	 * Sets the fileName attribute of the email message.
	 */
	public void setFileName(int fileCount, String fileName)
	{
		// A null name removes any stored name at that index instead of storing null, which
		// Hashtable would reject.
		if (null != fileName)
			ht.put("fileName."+fileCount, fileName);
		else 
			ht.remove("fileName."+fileCount);
	}

	/**
	 * Sets the fileMimeType attribute of the email message.
	 */
	public void setFileMimeType(int fileCount, String fileMimeType)
	{
		if (null != fileMimeType)
			ht.put("fileMimeType."+fileCount, fileMimeType);
		else 
			ht.remove("fileMimeType."+fileCount);
	}


	/**
	 * Sets the length of the given file
	 */
	 public void setFileLength(int fileCount, int length)
	 {
		 // Stored as an Integer so that getFileLength can tell it apart from the -1 it returns
		 // when no length is set.
		 ht.put("fileLength."+fileCount, new Integer (length));
	 }

	/**
	 * Sets the input stream of the given file; a null stream removes the stored one
	 * @param fileInputStream the input stream of file
	 */
	public void setFileInputStream(int fileCount, InputStream fileInputStream)
	{
		// A null stream removes the entry, so doSendFile falls back to reading that index's name
		// as a path on disk.
		if (null != fileInputStream)
			ht.put("fileInputStream."+fileCount, fileInputStream );
		else
			ht.remove("fileInputStream."+fileCount);
	}

	public void setMailSession(Session session) {
		mailSession = session;
	}

	public void setProps(Properties props) {
		emailProps = props;
	}

	public void setTo(ArrayList list) {
		to = list;
	}

	/**
	 * get the fileMimeType attrbiute of the email message
	 */

	public String getFileMimeType(int fileCount) {
		String fileMimeType = null;
		if ( ht.containsKey("fileMimeType."+fileCount) )
		fileMimeType = (String) ht.get("fileMimeType."+fileCount);
		return fileMimeType;
	}


	/**
	 * get the fileName of the email message
	 */
	public String getFileName(int fileCount) {
		String fileName = null;
		if ( ht.containsKey("fileName."+fileCount) )
		fileName = (String) ht.get("fileName."+fileCount);
		return fileName;
	}

	/**
	 * get the fileName length of the email message
	 */
	public int getFileLength(int fileCount) {
		// -1 means no length was recorded for that index.
		int fileLength = -1;
		if ( ht.containsKey("fileLength."+fileCount) )
		fileLength = ((Integer) ht.get("fileLength."+fileCount)).intValue();
		return fileLength;
	}

	/**
	 * Gets the input stream of the given file
	 * @return The inputStream value
	 */
	 public InputStream getFileInputStream(int fileCount)
	 {
		 InputStream inputStream = null;
		 if ( ht.containsKey("fileInputStream."+fileCount))
		 inputStream = (InputStream) ht.get("fileInputStream."+fileCount);
		 return inputStream;
	 }

	/**
	 * Gets the inputStream attribute and converts this and returns it as a byte[]
	 * @return The fileData value
	 */
	 public byte[] getFileData(int fileCount)
	 {
		 // Converts the stored stream for that index to bytes through Tools.getByteArray, so the
		 // stream is consumed by this call.
		 return Tools.getByteArray(getFileInputStream(fileCount));
	 }


	public String getInBox() {
		// Defaults the folder name to "INBOX" on first read and keeps it, so later reads return
		// the same value.
		if ( null == inBox) 
			inBox = "INBOX";
		return inBox;
	}

	public void setInBox(String string) {
		inBox = string;
	}

	public String getPassword() {
		return password;
	}

	public URLName getUrln() {
		return urln;
	}

	public String getUserid() {
		return userid;
	}

	public void setPassword(String string) {
		password  = string;
	}

	public void setUrln(URLName name) {
		urln = name;
	}

	public void setUserid(String string) {
		userid = string;
	}


	public int getFileCount()
	{
		int rc = 0;
		// Returns 0 until a count is stored, which is why addFile's first file lands at index 0.
		if (ht.containsKey("fileCount")) rc = ((Integer) ht.get("fileCount")).intValue();
		return rc;
	}

	public void setFileCount(int fileCount)
	{
		ht.put("fileCount", new Integer(fileCount));
	}
	public String getReplyTo() {
		return replyTo;
	}

	public void setReplyTo(String string) {
		replyTo = string;
	}

}
