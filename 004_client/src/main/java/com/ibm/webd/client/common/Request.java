package com.ibm.webd.client.common;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * The requests to the delivery server. Each one is an HTTP POST of a query string
 * (name=value&amp;...) to &lt;server&gt;&lt;docroot&gt;/sdc/request/&lt;name&gt;; the reply is
 * read as a list of lines. A failed request gives one line "&lt;error&gt;reason&lt;/error&gt;".
 */
public class Request {

	private static Request instance;

	public static synchronized Request getInstance() {
		if (instance == null) {
			instance = new Request();
		}
		return instance;
	}

	/**
	 * Escapes the characters that would end or change a value of a query string
	 * (%, &amp;, +, =, # and line ends); a null value gives "".
	 */
	public static String escapeSpecialChars(String s) {
		if (s == null) return "";
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if ("%&+=#\r\n".indexOf(c) >= 0) {
				sb.append('%').append(Character.forDigit(c >> 4, 16)).append(Character.forDigit(c & 15, 16));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/** The lines of a reply as one text, each line followed by a line end. */
	public String toString(ArrayList lines) {
		StringBuffer sb = new StringBuffer();
		if (lines != null) {
			for (int i = 0; i < lines.size(); i++) {
				sb.append(lines.get(i)).append('\n');
			}
		}
		return sb.toString();
	}

	/**
	 * Sends one request and returns the lines of the reply.
	 */
	protected ArrayList send(String name, String query) {
		ArrayList lines = new ArrayList();
		Config conf = Config.getInstance();
		if ("file".equalsIgnoreCase(conf.getProtocol())) {
			lines.add("<error>no_server</error>");
			return lines;
		}
		HttpURLConnection c = null;
		try {
			URL url = new URL(conf.getURL() + conf.getDocRoot() + "/sdc/request/" + name);
			c = (HttpURLConnection) url.openConnection();
			c.setDoOutput(true);
			c.setRequestMethod("POST");
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = c.getOutputStream();
			out.write(query.getBytes("UTF-8"));
			out.close();
			if (c.getResponseCode() != HttpURLConnection.HTTP_OK) {
				lines.add("<error>" + c.getResponseCode() + " " + c.getResponseMessage() + "</error>");
				return lines;
			}
			BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream(), "UTF-8"));
			for (String line; (line = in.readLine()) != null; ) {
				lines.add(line);
			}
			in.close();
		} catch (IOException e) {
			lines.clear();
			lines.add("<error>" + e + "</error>");
		} finally {
			if (c != null) c.disconnect();
		}
		return lines;
	}

	private static String q(String s) {
		return escapeSpecialChars(s);
	}

	public ArrayList sendLogin(String userid, String encryptedPassword) {
		return send("login", "userid=" + q(userid) + "&password=" + q(encryptedPassword));
	}

	public ArrayList sendNewUser(String userid, String encryptedPassword, String email) {
		return send("newUser", "userid=" + q(userid) + "&password=" + q(encryptedPassword) + "&email=" + q(email));
	}

	public ArrayList sendChangePassword(String userid, String encryptedPassword, String encryptedNewPassword) {
		return send("changePassword", "userid=" + q(userid) + "&password=" + q(encryptedPassword)
			+ "&newPassword=" + q(encryptedNewPassword));
	}

	/** The registration form (formState=0) or the filled-in form (its fields as a query string). */
	public ArrayList sendRegisterUser(String query) {
		return send("registerUser", query);
	}

	/** The packages the account may install, as PkgXML reads them. */
	public ArrayList sendPkgQuery(String account) {
		return send("pkgQuery", "userid=" + q(account));
	}

	public ArrayList sendPkgQueryGeneral(String query) {
		return send("pkgQuery", query);
	}

	public ArrayList sendBundleQuery(String query) {
		return send("bundleQuery", query);
	}

	public ArrayList sendBundlePkgQuery(String query) {
		return send("bundlePkgQuery", query);
	}

	/** The schedules for this machine, one per line. */
	public ArrayList sendScheduleQuery(String query) {
		return send("scheduleQuery", query);
	}

	public ArrayList sendAgentRegister(String query) {
		return send("agentRegister", query);
	}

	/** The export groups, one "key description" per line. */
	public ArrayList sendExportQuery() {
		return send("exportQuery", "");
	}

	/** The files of a package: its folder (under the download URL), then one path per line. */
	public ArrayList sendDirectoryFTP(String pkgAlias) {
		return send("directory", "alias=" + q(pkgAlias));
	}

	/** A log message (the query string of lmessage.toParaStr). */
	public ArrayList sendLogAdd(String paraStr) {
		return send("logAdd", paraStr);
	}

	/** One package by its key, as PkgXML reads it. */
	public ArrayList getPackage(String key) {
		return send("package", "pkgKey=" + q(key));
	}

	/** True when the server accepts the purchase key for the package. */
	public boolean sendCheckPurchaseKey(String pkgAlias, String partNumber, String empid, String key) {
		ArrayList reply = send("checkPurchaseKey", "alias=" + q(pkgAlias) + "&partNumber=" + q(partNumber)
			+ "&empid=" + q(empid) + "&key=" + q(key));
		return toString(reply).trim().startsWith("<ok");
	}
}
