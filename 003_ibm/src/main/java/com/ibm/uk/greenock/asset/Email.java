package com.ibm.uk.greenock.asset;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

/**
 * Static helpers that load localized email templates (content, title, from address), fill in their
 * $# placeholders and build or send EmailForm objects.
 */
public class Email
{

	/**
	 * Renders the template in the user's own locale, using the user's first asset for any asset
	 * placeholders.
	 */
	public static String getEmailContent(int emailKey, int userKey)
	{
		return getEmailContent(emailKey, userKey, User.getLocale(userKey));
	}

	/**
	 * Gets the email content in English.
	 *
	 * @param emailKey The primary key for the email in question
	 * @return <code>String</code> containing the email text
	 */
	public static String getEmailContent(int emailKey)
	{
		return getEmailContent(emailKey, new Locale("en"));
	}

	/**
	 * User placeholders are replaced before asset ones. $#ASSETLIST is filled there first, so it
	 * is gone by the time the "$#ASSET" check below runs and is not mistaken for an asset
	 * placeholder.
	 */
	public static String getEmailContent(int emailKey, int userKey, Locale userLocale)
	{
		String content = getEmailContent(emailKey, userLocale);
		content = replaceEmailVars(content, userKey, userLocale);
		// This check is case-sensitive, while replaceHwKeyEmailVars tests upper-cased text. Asset
		// placeholders only get resolved when the template already has upper-case "$#ASSET".
		if (content != null && content.indexOf("$#ASSET") != -1)
		{
			content = replaceHwKeyEmailVars(content, Asset.getUsersFirstAsset(userKey), userLocale);
		}
		return content;
	}

	/**
	 * Gets the email content from the database using a <code>Locale</code>
	 * Will return the default language (English) if the desired language is not found
	 *
	 * @param emailKey The primary key for the email in question
	 * @param locale The locale to get the email in
	 * @return <code>String</code> containing the email text
	 */
	public static String getEmailContent(int emailKey, Locale locale)
	{
		String emailContent = null;
		// A null locale is treated as English, so the fallback checks below always have a locale
		// to compare.
		if (locale == null)
		{
			locale = new Locale("en");
		}
		ResultSet rs = null;
		Statement stmt = null;
		Connection conn = null;
		String sql;
		sql = Query.getSQLFromProperty("selected.email.query");
		sql = Tools.replaceSubStr(sql, "$#EMAILKEY", emailKey, true);
		// locale.toString() gives forms like "en" or "en_GB", so templates must be stored under
		// the same underscore form to match exactly.
		sql = Tools.replaceSubStr(sql, "$#LOCALE", locale.toString(), true);

		// Schema resolution runs only when the configured query uses the $#SCHEMA placeholder.
		if (sql.indexOf("$#SCHEMA") != -1)
		{
			sql = DBInfo.getInstance().resolveSchemas(sql);
		}
		try
		{
			conn = DB.getConnection();
			stmt = conn.createStatement();
			rs = stmt.executeQuery(sql);
			// If several rows match, the last row read wins. No rows leaves the content null,
			// which triggers the locale fallbacks below.
			while (rs.next())
			{
				emailContent = rs.getString("CONTENT");
			}
		}
		catch (SQLException sqlE)
		{
			sqlE.printStackTrace();
			System.err.println(sqlE.getMessage());
		}
		catch (Exception e)
		{
			System.err.println(e.getMessage());
		}
		finally
		{
			DB.CloseRS(rs);
			DB.CloseStmt(stmt);
			DB.CloseConn(conn);
		}
		//if the content is null, then there is no exact match for the locale.
		//second attempt is just the language of the locale.
		if (emailContent == null)
		{
			// Second try uses the language alone, e.g. "fr_CA" falls back to "fr". The equals
			// check stops recursion once the locale is language-only, because new Locale("fr")
			// equals itself.
			if (!locale.equals(new Locale(locale.getLanguage()))) emailContent = getEmailContent(emailKey, new Locale(locale.getLanguage()));
		}
		//if it is still null and the locale is not english, give the default english version.
		//eg, the language (fr) minimum might not exist, so get the default english (en).
		if (emailContent == null)
		{
			// Final fallback is English. The check keeps the "en" lookup from recursing into
			// itself, so at most three queries run: e.g. fr_CA, then fr, then en.
			if (!locale.equals(new Locale("en"))) emailContent = getEmailContent(emailKey, new Locale("en"));
		}
		//if it is still null something is very wrong.
		return emailContent;
	}

	public static String getEmailContent(int emailKey, int userKey, int assetKey)
	{
		return getEmailContent(emailKey, userKey, assetKey, User.getLocale(userKey));
	}

	/**
	 * Same as the user-only variant, but asset placeholders come from the given asset instead of
	 * the user's first one.
	 */
	public static String getEmailContent(int emailKey, int userKey, int assetKey, Locale userLocale)
	{
		String content = getEmailContent(emailKey, userLocale);
		content = replaceEmailVars(content, userKey, userLocale);
		if (content != null && content.indexOf("$#ASSET") != -1)
		{
			content = replaceHwKeyEmailVars(content, assetKey, userLocale);
		}
		return content;
	}

	/**
	 * Replaces the asset variables in the text; with no asset (-1) they are
	 * replaced by the "no data" message.
	 */
	public static String replaceHwKeyEmailVars(String emailContent, int assetKey, Locale locale)
	{
		if (emailContent != null)
		{
			if (assetKey != -1)
			{
				if (emailContent.toUpperCase().indexOf("$#ASSETINFO") != -1)
				{
					emailContent = Tools.replaceSubStr(emailContent, "$#ASSETINFO", Asset.getAssetInfo(assetKey, locale), true);
				}
				if (emailContent.toUpperCase().indexOf("$#ASSETDATA") != -1)
				{
					emailContent = Tools.replaceSubStr(emailContent, "$#ASSETDATA", Asset.getAssetData(assetKey), true);
				}
				if (emailContent.toUpperCase().indexOf("$#ASSETOWNERNAME") != -1)
				{
					int assetOwnerKey = Asset.getAssetOwner(assetKey);
					emailContent = Tools.replaceSubStr(emailContent, "$#ASSETOWNERNAME", User.getUserName(assetOwnerKey), true);
				}
				if (emailContent.toUpperCase().indexOf("$#ASSETOWNERDETAILS") != -1)
				{
					int assetOwnerKey = Asset.getAssetOwner(assetKey);
					emailContent = Tools.replaceSubStr(emailContent, "$#ASSETOWNERDETAILS", User.getUserDetails(assetOwnerKey), true);
				}
			}
			else
			{
				// With no asset (-1), every asset placeholder becomes the localized
				// "message.no.data" text instead of being left in the email.
				if (emailContent.toUpperCase().indexOf("$#ASSETINFO") != -1)
				{
					emailContent = Tools.replaceSubStr(emailContent, "$#ASSETINFO", Props.getInstance().getResource("message.no.data", locale, false), true);
				}
				if (emailContent.toUpperCase().indexOf("$#ASSETDATA") != -1)
				{
					emailContent = Tools.replaceSubStr(emailContent, "$#ASSETDATA", Props.getInstance().getResource("message.no.data", locale, false), true);
				}
				if (emailContent.toUpperCase().indexOf("$#ASSETOWNERNAME") != -1)
				{
					emailContent = Tools.replaceSubStr(emailContent, "$#ASSETOWNERNAME", Props.getInstance().getResource("message.no.data", locale, false), true);
				}
				if (emailContent.toUpperCase().indexOf("$#ASSETOWNERDETAILS") != -1)
				{
					int assetOwnerKey = Asset.getAssetOwner(assetKey);
					User.getUserDetails(assetOwnerKey);
					emailContent = Tools.replaceSubStr(emailContent, "$#ASSETOWNERDETAILS", Props.getInstance().getResource("message.no.data", locale, false), true);
				}
			}
		}
		return emailContent;
	}

	/**
	 * Replaces $#FILENAME in the text with the given file name.
	 */
	public static String replaceEmailVars(String emailContent, String fileName)
	{
		// Content is returned unchanged when either argument is null, so a missing file name
		// leaves $#FILENAME in place.
		if (emailContent != null && fileName != null)
		{
			if (emailContent.toUpperCase().indexOf("$#FILENAME") != -1)
			{
				emailContent = Tools.replaceSubStr(emailContent, "$#FILENAME", fileName, true);
			}
		}
		return emailContent;
	}

	/**
	 * Replaces the user and system variables in the text.
	 */
	public static String replaceEmailVars(String emailContent, int userKey, Locale locale)
	{
		// One timestamp is taken per call, so every $#TIME in the text shows the same moment.
		Timestamp updDate = new Timestamp(System.currentTimeMillis());
		// A userKey of -1 means no user. All user and system placeholders are then left
		// unreplaced.
		if (emailContent != null && userKey != -1)
		{
			// replace literal \n sequences with a line break
			emailContent = Tools.replaceSubStr(emailContent, "\\n", "\n", true);
			emailContent = Tools.replaceSubStr(emailContent, "$#USERID", User.getUserIDfromKey(userKey), true);
			emailContent = Tools.replaceSubStr(emailContent, "$#USERNAME", User.getUserName(userKey), true);
			emailContent = Tools.replaceSubStr(emailContent, "$#USERKEY", String.valueOf(userKey), true);
			// $#URL is replaced before $#AUDITURL. That is fine because "$#AUDITURL" does not
			// contain the text "$#URL".
			emailContent = Tools.replaceSubStr(emailContent, "$#URL", Props.getInstance().getProperty("url"), true);
			emailContent = Tools.replaceSubStr(emailContent, "$#AUDITURL", Props.getInstance().getProperty("url") + Props.getInstance().getProperty("audit.relative.url"), true);
			emailContent = Tools.replaceSubStr(emailContent, "$#EMAILFROM", Props.getInstance().getProperty("email.from"), true);
			emailContent = Tools.replaceSubStr(emailContent, "$#EMAILADMIN", Props.getInstance().getProperty("email.admin"), true);
			emailContent = Tools.replaceSubStr(emailContent, "$#MAILTO", User.getEmail(userKey), true);
			emailContent = Tools.replaceSubStr(emailContent, "$#TIME", updDate.toString(), true);
			// These two placeholders are replaced only when the property exists. Otherwise they
			// stay in the text as they are.
			if (Props.getInstance().hasProperty("linux.transition.url"))
			{
				emailContent = Tools.replaceSubStr(emailContent, "$#LINUXURL", Props.getInstance().getProperty("linux.transition.url"), true);
			}
			if (Props.getInstance().hasProperty("ip.address"))
			{
				emailContent = Tools.replaceSubStr(emailContent, "$#IPADDRESS", Props.getInstance().getProperty("ip.address"), true);
			}
			// The new-password lookup runs only when the template asks for $#PASSWORD.
			if (emailContent.toUpperCase().indexOf("$#PASSWORD") != -1)
			{
				emailContent = Tools.replaceSubStr(emailContent, "$#PASSWORD", User.getNewPassword(userKey), true);
			}
			if (emailContent.toUpperCase().indexOf("$#USERDATA") != -1)
			{
				String userDetails = User.getUserData(userKey);
				emailContent = Tools.replaceSubStr(emailContent, "$#USERDATA", userDetails, true);
			}
			// Each asset's info is followed by a blank line, e.g. two assets give
			// "info1\n\ninfo2\n\n". A user with no assets gets an empty string.
			if (emailContent.toUpperCase().indexOf("$#ASSETLIST") != -1)
			{
				Set assets = Asset.getAssets(userKey);
				StringBuffer assetList = new StringBuffer();
				for (Iterator it = assets.iterator(); it.hasNext();)
				{
					int assetKey = ((Integer) it.next()).intValue();
					assetList.append(Asset.getAssetInfo(assetKey, locale));
					assetList.append("\n");
					assetList.append("\n");
				}
				String assetListString = assetList.toString();
				emailContent = Tools.replaceSubStr(emailContent, "$#ASSETLIST", assetListString, true);
			}
		}
		return emailContent;
	}

	/**
	 * Replaces the report variables in the text.
	 */
	public static String replaceEmailVars(String emailContent, ResultTable contents, Locale locale)
	{
		// Report placeholders are filled only when a result table is given. The row count is
		// inserted through replaceSubStr's non-String overload.
		if (emailContent != null && contents != null)
		{
			emailContent = Tools.replaceSubStr(emailContent, "$#REPORTNAME", contents.getQueryName(locale), true);
			emailContent = Tools.replaceSubStr(emailContent, "$#REPORTROWS", contents.getRowCount(), true);
		}
		return emailContent;
	}

	public static String getEmailTitle(int emailKey, int userKey)
	{
		return getEmailTitle(emailKey, userKey, User.getLocale(userKey));
	}

	/**
	 * Follows the same steps and case-sensitive "$#ASSET" check as the matching getEmailContent
	 * overload.
	 */
	public static String getEmailTitle(int emailKey, int userKey, Locale userLocale)
	{
		String title = getEmailTitle(emailKey, userLocale);
		title = replaceEmailVars(title, userKey, userLocale);
		if (title != null && title.indexOf("$#ASSET") != -1)
		{
			title = replaceHwKeyEmailVars(title, Asset.getUsersFirstAsset(userKey), userLocale);
		}
		return title;
	}

	/**
	 * Gets the email title in English.
	 *
	 * @param emailKey The primary key for the email in question
	 * @return The email title as a <code>String</code>
	 */
	public static String getEmailTitle(int emailKey)
	{
		return getEmailTitle(emailKey, new Locale("en"));
	}

	/**
	 * Only asset placeholders are replaced here. User and system placeholders such as $#USERNAME
	 * stay in titles built by this overload.
	 */
	public static String getEmailTitle(int emailKey, int userKey, int assetKey)
	{
		Locale userLocale = User.getLocale(userKey);
		String title = getEmailTitle(emailKey, userLocale);
		title = replaceHwKeyEmailVars(title, assetKey, userLocale);
		return title;
	}

	/**
	 * Gets the email title from the database using a <code>Locale</code>
	 *
	 * @param emailKey The primary key for the email in question
	 * @param locale The locale to get the email in
	 * @return The email title as a <code>String</code>
	 */
	public static String getEmailTitle(int emailKey, Locale locale)
	{
		String emailTitle = null;
		ResultSet rs = null;
		Statement stmt = null;
		Connection conn = null;
		String sql;
		if (locale == null)
		{
			locale = new Locale("en");
		}
		sql = Query.getSQLFromProperty("selected.email.query");
		sql = Tools.replaceSubStr(sql, "$#EMAILKEY", emailKey, true);
		sql = Tools.replaceSubStr(sql, "$#LOCALE", locale.toString(), true);
		//resolve the schemas
		if (sql.indexOf("$#SCHEMA") != -1)
		{
			sql = DBInfo.getInstance().resolveSchemas(sql);
		}
		try
		{
			conn = DB.getConnection();
			stmt = conn.createStatement();
			rs = stmt.executeQuery(sql);
			while (rs.next())
			{
				emailTitle = rs.getString("TITLE");
			}
		}
		catch (SQLException sqlE)
		{
			sqlE.printStackTrace();
			System.err.println(sqlE.getMessage());
		}
		catch (Exception e)
		{
			System.err.println(e.getMessage());
		}
		finally
		{
			DB.CloseRS(rs);
			DB.CloseStmt(stmt);
			DB.CloseConn(conn);
		}
		//if the email title is null, then there is no exact match for the locale.
		//second attempt is just the language of the locale.
		if (emailTitle == null)
		{
			// The equals check ends the recursion once the locale has no country part.
			if (!locale.equals(new Locale(locale.getLanguage()))) emailTitle = getEmailTitle(emailKey, new Locale(locale.getLanguage()));
		}
		//if it is still null and the locale is not english, give the default english version.
		//eg, the language (fr) minimum might not exist, so get the default english (en).
		if (emailTitle == null)
		{
			if (!locale.equals(new Locale("en"))) emailTitle = getEmailTitle(emailKey, new Locale("en"));
		}
		//if it is still null something is very wrong.
		return emailTitle;
	}

	/**
	 * The from address is looked up in the user's locale. Placeholders are never replaced in it.
	 */
	public static String getEmailFrom(int emailKey, int userKey)
	{
		Locale userLocale = User.getLocale(userKey);
		String title = getEmailFrom(emailKey, userLocale);
		return title;
	}

	/**
	 * gets all the locales on the server which we can use for languages.
	 * this will return the whole world, not just the ones with email content.
	 *
	 * @return the <code> Locale[] </code> array.
	 */
	public static Locale[] getAllLocales()
	{
		return DateFormat.getAvailableLocales();
	}

	/**
	 * Returns an empty set for -1. Locales come back lower-cased, e.g. "en_gb", so callers must
	 * compare in lower case.
	 */
	public static Set getEmailLocalesInLowerCase(int emailKey)
	{
		Set locales = new HashSet();
		if (emailKey != -1)
		{
			locales = DB.getSet(1, "SELECT LOWER(LOCALE) FROM $#SCHEMA.EMAIL_TEMPLATE WHERE EMAILKEY=" + emailKey);
		}
		return locales;
	}

	/**
	 * return the email's <code> from </code> address in English.
	 *
	 * @param emailKey the key for the email
	 * @return String with email's from address, or the configured default.
	 */
	public static String getEmailFrom(int emailKey)
	{
		return getEmailFrom(emailKey, new Locale("en"));
	}

	/**
	 * Gets the email from address from the database using a <code>Locale</code>
	 *
	 * @param emailKey The primary key for the email in question
	 * @param locale The locale to get the email in
	 * @return The email from address as a <code>String</code>
	 */
	public static String getEmailFrom(int emailKey, Locale locale)
	{
		String emailFrom = null;
		ResultSet rs = null;
		Statement stmt = null;
		Connection conn = null;
		String sql;

		if (locale == null)
		{
			locale = new Locale("en");
		}

		sql = Query.getSQLFromProperty("selected.email.query");
		sql = Tools.replaceSubStr(sql, "$#EMAILKEY", emailKey, true);
		sql = Tools.replaceSubStr(sql, "$#LOCALE", locale.toString(), true);

		//resolve the schemas
		if (sql.indexOf("$#SCHEMA") != -1)
		{
			sql = DBInfo.getInstance().resolveSchemas(sql);
		}

		try
		{
			conn = DB.getConnection();
			stmt = conn.createStatement();
			rs = stmt.executeQuery(sql);
			while (rs.next())
			{
				emailFrom = rs.getString("EMAIL_FROM");
			}
		}
		catch (SQLException sqlE)
		{
			sqlE.printStackTrace();
			System.err.println(sqlE.getMessage());
		}
		catch (Exception e)
		{
			System.err.println(e.getMessage());
		}
		finally
		{
			DB.CloseRS(rs);
			DB.CloseStmt(stmt);
			DB.CloseConn(conn);
		}
		//if the email from is null, then there is no exact match for the locale.
		//second attempt is just the language of the locale.
		if (emailFrom == null)
		{
			if (!locale.equals(new Locale(locale.getLanguage()))) emailFrom = getEmailFrom(emailKey, new Locale(locale.getLanguage()));
		}
		//if it is still null and the locale is not english, give the default english version.
		//eg, the language (fr) minimum might not exist, so get the default english (en).
		if (emailFrom == null)
		{
			if (!locale.equals(new Locale("en"))) emailFrom = getEmailFrom(emailKey, new Locale("en"));
		}

		//check for default, set it to the default email from address.
		if (!Tools.isBlankOrNull(emailFrom))
		{
			if (emailFrom.equalsIgnoreCase("DEFAULT"))
			{
				emailFrom = Props.getInstance().getProperty("email.from");
			}
		}
		else
		{
			//make it so that the default from email address is used
			emailFrom = Props.getInstance().getProperty("email.from");
		}

		return emailFrom;
	}

	/**
	 * returns an EmailForm with
	 * @param emailKey: key of email in db
	 * @param userKey: key of user in dp
	 * based on parameters passed create the format for
	 * emails.
	 */
	public static EmailForm getEmailForm(int emailKey, int userKey)
	{
		EmailForm emailForm = new EmailForm();
		emailForm.setUserKey(userKey);
		emailForm.setEmailFrom(Email.getEmailFrom(emailKey, userKey));
		emailForm.setEmailSubject(Email.getEmailTitle(emailKey, userKey));
		emailForm.setEmailContents(Email.getEmailContent(emailKey, userKey));
		emailForm.setEmailTo(User.getEmail(userKey));

		return emailForm;
	}

	/**
	 * returns an EmailForm with
	 * @param emailKey: key of email in db
	 * @param userKey: key of user in dp
	 * @param assetKey: key of asset in dp
	 * based on parameters passed create the format for
	 * emails.
	 */
	public static EmailForm getEmailForm(int emailKey, int userKey, int assetKey)
	{
		EmailForm emailForm = new EmailForm();
		emailForm.setUserKey(userKey);
		emailForm.setEmailTo(User.getEmail(userKey));
		emailForm.setEmailFrom(Email.getEmailFrom(emailKey, userKey));
		emailForm.setEmailSubject(Email.getEmailTitle(emailKey, userKey, assetKey));
		emailForm.setEmailContents(Email.getEmailContent(emailKey, userKey, assetKey));

		return emailForm;
	}

	/**
	 * returns an EmailForm with
	 * @param emailKey: key of email in db
	 * @param userKey: key of user in dp
	 * @param fileName
	 * based on parameters passed create the format for
	 * emails.
	 */
	public static EmailForm getEmailForm(int emailKey, int userKey, String fileName)
	{
		EmailForm emailForm = new EmailForm();
		emailForm.setUserKey(userKey);
		emailForm.setFileName(fileName);
		emailForm.setEmailTo(User.getEmail(userKey));
		emailForm.setEmailFrom(Email.getEmailFrom(emailKey, userKey));
		emailForm.setEmailSubject(Email.replaceEmailVars(Email.getEmailTitle(emailKey, userKey), fileName));
		emailForm.setEmailContents(Email.replaceEmailVars(Email.getEmailContent(emailKey, userKey), fileName));

		return emailForm;
	}

	/**
	 * returns an EmailForm with
	 * @param emailKey: key of email in db
	 * @param userKey: key of user in dp
	 * @param assetKey: key of asset in dp
	 * @param fileName
	 * based on parameters passed create the format for
	 * emails.
	 */
	public static EmailForm getEmailForm(int emailKey, int userKey, int assetKey, String fileName)
	{
		EmailForm emailForm = new EmailForm();
		emailForm.setUserKey(userKey);
		emailForm.setFileName(fileName);
		emailForm.setEmailTo(User.getEmail(userKey));
		emailForm.setEmailFrom(Email.getEmailFrom(emailKey, userKey));
		// $#FILENAME is replaced last, after the user and asset placeholders have been filled in.
		emailForm.setEmailSubject(Email.replaceEmailVars(Email.getEmailTitle(emailKey, userKey, assetKey), fileName));
		emailForm.setEmailContents(Email.replaceEmailVars(Email.getEmailContent(emailKey, userKey, assetKey), fileName));

		return emailForm;
	}

	/**
	 * returns an EmailForm with
	 * @param emailKey: key of email in db
	 * @param userKey: key of user in dp
	 * @param fileName: filename of attachment
	 * @param mimetype: mimetype of attachment
	 * @param fileStream: input stream of attachment
	 * based on parameters passed create the format for
	 * emails.
	 *
	 * @return EmailForm object containing form
	 */
	public static EmailForm getEmailForm(int emailKey, int userKey, String fileName, String mimetype, InputStream fileStream)
	{
		EmailForm emailForm = new EmailForm();
		emailForm.setUserKey(userKey);
		emailForm.setFileName(fileName);
		emailForm.setFileMimetype(mimetype);
		emailForm.setFileInputStream(fileStream);
		emailForm.setEmailTo(User.getEmail(userKey));
		emailForm.setEmailFrom(Email.getEmailFrom(emailKey, userKey));
		emailForm.setEmailSubject(Email.replaceEmailVars(Email.getEmailTitle(emailKey, userKey), fileName));
		emailForm.setEmailContents(Email.replaceEmailVars(Email.getEmailContent(emailKey, userKey), fileName));

		return emailForm;
	}

	/**
	 * The attachment is built from the result table, not passed in. The encoding comes from
	 * "file.email.encoding" (default UTF-8), and the format is CSV unless "file.email.type" names
	 * something else, which gives TSV.
	 */
	public static EmailForm getEmailForm(int emailKey, int userKey, String fileName, String mimetype, ResultTable resultTable)
	{
		EmailForm emailForm = new EmailForm();

		emailForm.setUserKey(userKey);
		emailForm.setFileName(fileName);
		emailForm.setFileMimetype(mimetype);
		InputStream is = null;

		//get the encoding we want the stream encoder to use - defaults to UTF-8, but can have a different value set in the property file
		String encoding = Props.getInstance().getProperty("file.email.encoding", "UTF-8");
		//now, if we use CSV...
		if (Props.getInstance().getProperty("file.email.type", "CSV").equalsIgnoreCase("CSV"))
		{
			is = resultTable.getCSVInputStream(encoding);
		}
		else //use TSV
		{
			is = resultTable.getTSVInputStream(encoding);
		}

		emailForm.setFileInputStream(is);
		emailForm.setEmailTo(User.getEmail(userKey));
		emailForm.setEmailFrom(Email.getEmailFrom(emailKey, userKey));

		//Replace occurences of $#FILENAME and the report variables with the arguments.
		String contentDefault = Email.getEmailTitle(emailKey, userKey);
		String content = getEmailContent(emailKey, userKey);
		content = replaceEmailVars(content, fileName);
		content = replaceEmailVars(content, resultTable, User.getLocale(userKey));
		String contentTitle = replaceEmailVars(contentDefault, fileName);
		contentTitle = replaceEmailVars(contentTitle, resultTable, User.getLocale(userKey));
		emailForm.setEmailSubject(contentTitle);
		//email content with vars replaced
		emailForm.setEmailContents(content);
		return emailForm;
	}

	/**
	 * returns an EmailForm with
	 * @param emailKey: key of email in db
	 * @param to: email address to send to
	 * @param fileName: filename of attachment
	 * @param mimetype: mimetype of attachment
	 * @param fileStream: input stream of attachment
	 * based on parameters passed create the format for
	 * emails.
	 */
	public static EmailForm getEmailForm(int emailKey, String to, String fileName, String mimetype, InputStream fileStream)
	{
		EmailForm emailForm = new EmailForm();
		emailForm.setFileName(fileName);
		emailForm.setFileMimetype(mimetype);
		emailForm.setFileInputStream(fileStream);
		emailForm.setEmailTo(to);
		emailForm.setEmailFrom(Email.getEmailFrom(emailKey));
		emailForm.setEmailSubject(Email.replaceEmailVars(Email.getEmailTitle(emailKey), fileName));
		emailForm.setEmailContents(Email.replaceEmailVars(Email.getEmailContent(emailKey), fileName));

		return emailForm;
	}

	/**
	 * returns an EmailForm with
	 * @param emailKey: key of email in db
	 * @param emailTo: email address of user to whom the email is being sent
	 * @param userKey: key of user in dp
	 * @param assetKey: key of asset in dp
	 * based on parameters passed create the format for
	 * emails.
	 */
	public static EmailForm getEmailForm(int emailKey, String emailTo, int userKey, int assetKey)
	{
		EmailForm emailForm = new EmailForm();
		emailForm.setUserKey(userKey);
		emailForm.setEmailTo(emailTo);
		// The from address here is always the English one, whatever the user's locale.
		emailForm.setEmailFrom(Email.getEmailFrom(emailKey));
		emailForm.setEmailSubject(Email.getEmailTitle(emailKey, userKey, assetKey));
		emailForm.setEmailContents(Email.getEmailContent(emailKey, userKey, assetKey));

		return emailForm;
	}

	/**
	 * returns an EmailForm with
	 * @param emailKey: key of email in db
	 * @param to: email address to send to
	 * based on parameters passed create the format for
	 * emails.
	 */
	public static EmailForm getEmailForm(int emailKey, String to)
	{
		EmailForm emailForm = new EmailForm();
		emailForm.setEmailTo(to);
		emailForm.setEmailFrom(Email.getEmailFrom(emailKey));
		emailForm.setEmailSubject(Email.getEmailTitle(emailKey));
		emailForm.setEmailContents(Email.getEmailContent(emailKey));

		return emailForm;
	}

	/**
	 * returns an EmailForm with
	 * @param emailKey: key of email in db
	 * @param userKey: key of user in dp
	 * @param assetKey: key of asset in dp
	 * @param fileName: filename of attachment
	 * @param mimetype: mimetype of attachment
	 * @param fileStream: input stream of attachment
	 * based on parameters passed create the format for
	 * emails.
	 */
	public static EmailForm getEmailForm(int emailKey, int userKey, int assetKey, String fileName, String mimetype, InputStream fileStream)
	{
		EmailForm emailForm = new EmailForm();
		emailForm.setUserKey(userKey);
		emailForm.setFileName(fileName);
		emailForm.setFileMimetype(mimetype);
		emailForm.setFileInputStream(fileStream);
		emailForm.setEmailTo(User.getEmail(userKey));
		emailForm.setEmailFrom(Email.getEmailFrom(emailKey, userKey));
		emailForm.setEmailSubject(Email.replaceEmailVars(Email.getEmailTitle(emailKey, userKey, assetKey), fileName));
		emailForm.setEmailContents(Email.replaceEmailVars(getEmailContent(emailKey, userKey, assetKey), fileName));

		return emailForm;
	}

	/**
	 * returns an EmailForm with
	 * @param emailKey: key of email in db
	 * @param emailTo: email address to send to
	 * @param userKey: key of user in dp
	 * @param assetKey: key of asset in dp
	 * @param fileName: filename of attachment
	 * @param mimetype: mimetype of attachment
	 * @param fileStream: input stream of attachment
	 * based on parameters passed create the format for
	 * emails.
	 *
	 * @return EmailForm object containing form
	 */
	public static EmailForm getEmailForm(int emailKey, String emailTo, int userKey, int assetKey, String fileName, String mimetype, InputStream fileStream)
	{
		EmailForm emailForm = new EmailForm();
		Locale userLocale = User.getLocale(userKey);

		emailForm.setUserKey(userKey);
		emailForm.setFileName(fileName);
		emailForm.setFileMimetype(mimetype);
		emailForm.setFileInputStream(fileStream);
		emailForm.setEmailTo(emailTo);
		emailForm.setEmailFrom(Email.getEmailFrom(emailKey, userKey));

		// The English template is used. $#MAILTO is set to the given address before
		// replaceEmailVars runs, so the explicit recipient wins over the user's stored email.
		String emailContent = getEmailContent(emailKey);
		emailContent = Tools.replaceSubStr(emailContent, "$#MAILTO", emailTo, true);

		emailForm.setEmailSubject(Email.replaceEmailVars(Email.getEmailTitle(emailKey, userKey, assetKey), fileName));
		// Order is user vars, then asset vars, then file name. Unlike getEmailContent, asset
		// placeholders here are replaced whatever their case.
		emailForm.setEmailContents(Email.replaceEmailVars(Email.replaceHwKeyEmailVars(Email.replaceEmailVars(emailContent, userKey, userLocale), assetKey, userLocale), fileName));

		return emailForm;
	}

	/**
	 * This is the quickest way to send an email in GUEST. If
	 * the view and controller helpers are used this isn't
	 * necessary.
	 * It creates the email form and sends the email.
	 * Just send it the int key of the email you want to send
	 * and the int key of user in DP!
	 */
	public static void sendEmail(int emailKey, int userKey)
	{
		SendMail mail = new SendMail(getEmailForm(emailKey, userKey));
		mail.run();
	}

	/**
	 * The property must hold an integer email key.
	 */
	public static void sendEmailFromProperty(String property, int userKey)
	{
		int emailKey = Props.getInstance().getIntProperty(property);
		SendMail mail = new SendMail(getEmailForm(emailKey, userKey));
		mail.run();
	}

	/**
	 * This is the quickest way to send an email in GUEST. If
	 * the view and controller helpers are used this isn't
	 * necessary.
	 * It creates the email form and sends the email.
	 * Just send it the int key of the email you want to send
	 * and any email address!
	 */
	public static void sendEmail(int emailKey, String emailTo)
	{
		SendMail mail = new SendMail(getEmailForm(emailKey, emailTo));
		mail.run();
	}

	/**
	 * This is the quickest way to send an email in GUEST. If
	 * the view and controller helpers are used this isn't
	 * necessary.
	 * It creates the email form and sends the email.
	 * Just send it the int key of the email you want to send,
	 * any email address, the int key of user in DP and the
	 * int key of the asset!
	 */
	public static void sendEmail(int emailKey, String emailTo, int userKey, int assetKey)
	{
		SendMail mail = new SendMail(getEmailForm(emailKey, emailTo, userKey, assetKey));
		mail.run();
	}

	/**
	 * This is the quickest way to send an email in GUEST. The
	 * file provided with this method is sent as an attachment.
	 *
	 * @param emailKey the key for an email
	 * @param userKey the db number for the user the email is sent to
	 * @param fileName the name of the file to attach
	 * @param mimetype the mimetype of the filename
	 * @param fileStream the stream of the file to attach
	 */
	public static void sendEmail(int emailKey, int userKey, String fileName, String mimetype, InputStream fileStream)
	{
		SendMail mail = new SendMail(getEmailForm(emailKey, userKey, fileName, mimetype, fileStream));
		mail.run();
	}

	/**
	 * This is the quickest way to send an email in GUEST. The
	 * result table provided with this method is sent as an attachment.
	 *
	 * @param emailKey the key for an email
	 * @param userKey the db number for the user the email is sent to
	 * @param fileName the name of the file to attach
	 * @param mimetype the mimetype of the filename
	 * @param resultTable the table to attach
	 */
	public static void sendEmail(int emailKey, int userKey, String fileName, String mimetype, ResultTable resultTable)
	{
		SendMail mail = new SendMail(getEmailForm(emailKey, userKey, fileName, mimetype, resultTable));
		mail.run();
	}

	/**
	 * This is the quickest way to send an email in GUEST. The
	 * file provided with this method is sent as an attachment.
	 *
	 * @param emailKey the key for an email
	 * @param emailTo the recipients email address
	 * @param fileName the name of the file to attach
	 * @param mimetype the mimetype of the filename
	 * @param fileStream the stream of the file to attach
	 */
	public static void sendEmail(int emailKey, String emailTo, String fileName, String mimetype, InputStream fileStream)
	{
		SendMail mail = new SendMail(getEmailForm(emailKey, emailTo, fileName, mimetype, fileStream));
		mail.run();
	}

	/**
	 * This is the quickest way to send an email in GUEST. The
	 * file provided with this method is sent as an attachment.
	 *
	 * @param emailKey the key for an email
	 * @param userKey the db number for the user the email is sent to
	 * @param assetKey the db number for the asset
	 * @param fileName the name of the file to attach
	 * @param mimetype the mimetype of the filename
	 * @param fileStream the stream of the file to attach
	 */
	public static void sendEmail(int emailKey, int userKey, int assetKey, String fileName, String mimetype, InputStream fileStream)
	{
		SendMail mail = new SendMail(getEmailForm(emailKey, userKey, assetKey, fileName, mimetype, fileStream));
		mail.run();
	}

	/**
	 * This is the quickest way to send an email in GUEST. The
	 * file provided with this method is sent as an attachment.
	 *
	 * @param emailKey the key for an email
	 * @param emailTo the recipients email address
	 * @param userKey the db number for the user
	 * @param assetKey the db number for the asset
	 * @param fileName the name of the file to attach
	 * @param mimetype the mimetype of the filename
	 * @param fileStream the stream of the file to attach
	 */
	public static void sendEmail(int emailKey, String emailTo, int userKey, int assetKey, String fileName, String mimetype, InputStream fileStream)
	{
		SendMail mail = new SendMail(getEmailForm(emailKey, emailTo, userKey, assetKey, fileName, mimetype, fileStream));
		mail.run();
	}

	/**
	 * This is the quickest way to send an email in GUEST.
	 *
	 * @param emailKey the key for an email
	 * @param userKey the db number for the user the email is sent to
	 * @param fileName the name of the file used in the email
	 */
	public static void sendEmail(int emailKey, int userKey, String fileName)
	{
		SendMail mail = new SendMail(getEmailForm(emailKey, userKey, fileName));
		mail.run();
	}

	/**
	 * This sends the email named by a property
	 * to a user about an asset.
	 */
	public static void sendEmailFromProperty(String property, int userKey, int assetKey)
	{
		int emailKey = Props.getInstance().getIntProperty(property);
		SendMail mail = new SendMail(getEmailForm(emailKey, userKey, assetKey));
		mail.run();
	}

	/**
	 * This sends an email to a user
	 * about an asset.
	 */
	public static void sendEmail(int emailKey, int userKey, int assetKey)
	{
		SendMail mail = new SendMail(getEmailForm(emailKey, userKey, assetKey));
		mail.run();
	}

	/**
	 * This sends emails to users
	 * identified by a set of dp keys
	 */
	public static void sendEmail(int emailKey, Set userKeys)
	{
		// The set must contain only Integer values. Any other type throws a ClassCastException
		// part way through, after some emails have already gone.
		for (Iterator it = userKeys.iterator(); it.hasNext();)
		{
			int userKey = ((Integer) it.next()).intValue();
			Email.sendEmail(emailKey, userKey);
		}
	}

	/**
	 * This sends emails to users
	 * identified by an array of dp keys
	 */
	public static void sendEmail(int emailKey, Integer[] userKeys)
	{
		for (int i = 0; i < userKeys.length; i++)
		{
			Email.sendEmail(emailKey, userKeys[i].intValue());
		}
	}

	/**
	 * This sends emails to users
	 * identified by an array of dp keys,
	 * each with the asset at the same position.
	 */
	public static void sendEmail(int emailKey, Integer[] userKeys, Integer[] assetKeys)
	{
		// The two arrays are paired by position. If their lengths differ, nothing is sent and only
		// an error is logged.
		if (userKeys.length == assetKeys.length)
		{
			for (int i = 0; i < userKeys.length; i++)
			{
				Email.sendEmail(emailKey, userKeys[i].intValue(), assetKeys[i].intValue());
			}
		}
		else
		{
			Log.console("ERROR", "User and asset arrays are a different size");
		}
	}

	/**
	 * This sends emails to users
	 * identified by a set of dp keys
	 */
	public static void sendEmail(int emailKey, Set userKeys, String fileName, String mimetype, InputStream fileStream)
	{
		// The stream is read once, and each recipient's form gets its own stream of those bytes.
		byte[] fileData = (fileStream != null) ? Tools.getByteArray(fileStream) : null;
		for (Iterator it = userKeys.iterator(); it.hasNext();)
		{
			int userKey = ((Integer) it.next()).intValue();
			Email.sendEmail(emailKey, userKey, fileName, mimetype, (fileData != null) ? new ByteArrayInputStream(fileData) : null);
		}
	}

	/**
	 * This sends emails to users
	 * identified by a set of dp keys
	 */
	public static void sendEmail(int emailKey, Set userKeys, String fileName, String mimetype, ResultTable resultTable)
	{
		// A separate attachment stream is built from the result table for each recipient.
		for (Iterator it = userKeys.iterator(); it.hasNext();)
		{
			int userKey = ((Integer) it.next()).intValue();
			Email.sendEmail(emailKey, userKey, fileName, mimetype, resultTable);
		}
	}

	/**
	 * This sends emails to users
	 * identified by a set of dp keys
	 */
	public static void sendEmail(int emailKey, Set userKeys, String fileName)
	{
		for (Iterator it = userKeys.iterator(); it.hasNext();)
		{
			int userKey = ((Integer) it.next()).intValue();
			Email.sendEmail(emailKey, userKey, fileName);
		}
	}
}
