package com.ibm.uk.greenock.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ibm.uk.greenock.asset.DB;
import com.ibm.uk.greenock.asset.DBInfo;
import com.ibm.uk.greenock.asset.Email;
import com.ibm.uk.greenock.asset.Props;
import com.ibm.uk.greenock.asset.ResultTable;
import com.ibm.uk.greenock.asset.User;
import com.ibm.uk.greenock.cleaner.DBCleaner;
import com.ibm.uk.greenock.db.PromptedQuery;
import com.ibm.uk.greenock.group.Group;
import com.ibm.uk.greenock.listener.SessionListener;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

import java.io.ByteArrayInputStream;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.Statement;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.Session;

import org.eclipse.jetty.annotations.ServletContainerInitializersStarter;
import org.eclipse.jetty.apache.jsp.JettyJasperInitializer;
import org.eclipse.jetty.plus.annotation.ContainerInitializer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.util.thread.QueuedThreadPool;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.subethamail.smtp.server.SMTPServer;

/**
 * The web application's jobs from a browser's side: the application runs in Jetty from
 * 003_ibm/src/main/webapp over the PostgreSQL database that common.properties names, with an
 * SMTP server and an LDAP server of its own on free ports.
 */
public class WebApplicationTest {

	private static Server jetty;
	private static SMTPServer smtp;
	private static InMemoryDirectoryServer ldap;
	private static String base;
	private static final List<String> mails = new CopyOnWriteArrayList<String>();
	private static final String RUN = Long.toString(System.currentTimeMillis() % 100000000L, 36);

	@BeforeClass
	public static void start() throws Exception {
		smtp = SMTPServer.port(0).bindAddress(InetAddress.getLoopbackAddress())
				.messageHandler((context, from, to, data) -> mails.add(to + "\n" + new String(data, StandardCharsets.UTF_8))).build();
		smtp.start();
		// MailClient names only the host; the JVM's default mail session carries the port
		Properties mail = new Properties();
		mail.put("mail.smtp.host", "127.0.0.1");
		mail.put("mail.smtp.port", String.valueOf(smtp.getPortAllocated()));
		Session.getDefaultInstance(mail, null);

		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=example,dc=com");
		config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getLoopbackAddress(), 0, null));
		ldap = new InMemoryDirectoryServer(config);
		ldap.add("dn: dc=example,dc=com", "objectClass: domain", "dc: example");
		ldap.add("dn: ou=people,dc=example,dc=com", "objectClass: organizationalUnit", "ou: people");
		ldap.startListening();
		setting("ldap.url", "ldap://127.0.0.1:" + ldap.getListenPort());
		setting("dbcleaner.launch.on.startup", "false");

		System.clearProperty("dbready");
		QueuedThreadPool threads = new QueuedThreadPool();
		threads.setDaemon(true);
		jetty = new Server(threads);
		ServerConnector connector = new ServerConnector(jetty);
		connector.setHost("127.0.0.1");
		jetty.addConnector(connector);
		WebAppContext webapp = new WebAppContext("003_ibm/src/main/webapp", "/");
		webapp.setAttribute("org.eclipse.jetty.containerInitializers",
				Collections.singletonList(new ContainerInitializer(new JettyJasperInitializer(), null)));
		webapp.addBean(new ServletContainerInitializersStarter(webapp), true);
		jetty.setHandler(webapp);
		jetty.start();
		base = "http://127.0.0.1:" + connector.getLocalPort() + "/";
		for (int i = 0; i < 600 && null == System.getProperty("dbready"); i++) {
			Thread.sleep(100);
		}
		assertEquals("READY", System.getProperty("dbready"));
	}

	@AfterClass
	public static void stop() throws Exception {
		DBCleaner.stopDBCleaner();
		DBCleaner.getInstance().interrupt();
		if (null != jetty) jetty.stop();
		if (null != smtp) smtp.stop();
		if (null != ldap) ldap.shutDown(true);
	}

	/** Changes a setting of common.properties for this run. */
	private static void setting(String key, String value) throws Exception {
		java.lang.reflect.Field f = Props.class.getDeclaredField("properties");
		f.setAccessible(true);
		((Properties) f.get(Props.getInstance())).setProperty(key, value);
	}

	/** A browser with its own session. */
	private static class Browser {
		private final CookieManager cookies = new CookieManager();
		private final HttpClient client = HttpClient.newBuilder().cookieHandler(cookies).followRedirects(HttpClient.Redirect.NORMAL).build();

		/** The session cookie's value, or null. */
		String session() {
			for (HttpCookie c : cookies.getCookieStore().getCookies()) {
				if ("JSESSIONID".equalsIgnoreCase(c.getName())) return c.getValue();
			}
			return null;
		}

		String get(String path) throws Exception {
			return client.send(HttpRequest.newBuilder(URI.create(base + path)).build(), HttpResponse.BodyHandlers.ofString()).body();
		}

		String post(String path, String... namesAndValues) throws Exception {
			StringBuilder body = new StringBuilder();
			for (int i = 0; i < namesAndValues.length; i += 2) {
				body.append(i == 0 ? "" : "&").append(namesAndValues[i]).append('=')
						.append(URLEncoder.encode(namesAndValues[i + 1], "UTF-8"));
			}
			return client.send(HttpRequest.newBuilder(URI.create(base + path))
					.header("Content-Type", "application/x-www-form-urlencoded")
					.POST(HttpRequest.BodyPublishers.ofString(body.toString())).build(), HttpResponse.BodyHandlers.ofString()).body();
		}

		String logOn(String userid, String password) throws Exception {
			return post("logon.do", "userid", userid, "password", password);
		}
	}

	/** Registers a user through the log-on page's "new user" route; gives the browser, logged on. */
	private static Browser register(String userid, String password) throws Exception {
		Browser b = new Browser();
		assertTrue(b.post("logon.do", "userid", userid, "newuser", "New user").contains("value=\"" + userid + "\""));
		b.post("register.do", "formState", "1", "userkey", "-1", "userid", userid, "email", userid + "@mailhost.example",
				"forename", "F" + userid, "surname", "S" + userid, "password", password);
		return b;
	}

	/** A logged-on administrator. */
	private static Browser admin() throws Exception {
		String id = "adm" + RUN;
		if (!User.isExistingUser(id)) {
			register(id, "Adm1nPw");
			User.setUserAuthority(User.getUserKey(id), "A");
		}
		Browser b = new Browser();
		assertTrue(b.logOn(id, "Adm1nPw").contains("menuItems[\"USERS\"]"));
		return b;
	}

	/** The number of the row of a list (userpage.jsp) whose first text column shows this text. */
	private static String row(String page, String text) {
		Matcher m = Pattern.compile("<tr><td>(\\d+)</td>\\s*(?:<td>\\d+</td>)*<td>" + text + "</td>").matcher(page);
		assertTrue(m.find());
		return m.group(1);
	}

	@Test
	public void startUpBuildsTheSchemaAndTheAdministrator() {
		DBInfo info = DBInfo.getInstance();
		assertEquals("COMMON", info.getSchema("USERS").toUpperCase());
		assertEquals("ASSET", info.getSchema("SERVER_LOG").toUpperCase());
		assertEquals("A", User.getAuth(User.getUserKey("ADMIN")));
		assertTrue(DB.getInt(1, "SELECT COUNT(*) FROM $#SCHEMA.SERVER_LOG WHERE EVENT_ID=1 AND DESCRIPTION LIKE '%VERSION[1.0]%'") > 0);
		assertNotNull(DB.getString(1, "SELECT SQL_DATA FROM $#SCHEMA.QUERY WHERE QUERYKEY=1"));
	}

	@Test
	public void logOnShowsTheMenuAndLogOffEndsTheSession() throws Exception {
		String id = "on" + RUN;
		register(id, "L0gonPw");
		Browser b = new Browser();
		int sessions = SessionListener.getActiveSessions();
		String home = b.logOn(id, "L0gonPw");
		assertTrue(home.contains("menuItems[\"LOGOFF\"]"));
		assertFalse(home.contains("menuItems[\"USERS\"]"));
		assertEquals(sessions + 1, SessionListener.getActiveSessions());
		assertTrue(b.get("logoff.do").contains("<h1>Log on</h1>"));
		assertFalse(b.get("home.jsp").contains("menuItems[\""));
		// the session ended, and the log-on page began another
		assertEquals(sessions + 1, SessionListener.getActiveSessions());
	}

	@Test
	public void logOnBeginsAFreshSession() throws Exception {
		String id = "fr" + RUN;
		register(id, "Fr3shSn");
		Browser b = new Browser();
		b.get("logon.jsp");
		String before = b.session();
		assertNotNull(before);
		assertTrue(b.logOn(id, "Fr3shSn").contains("menuItems[\"LOGOFF\"]"));
		assertFalse(before.equals(b.session()));
	}

	@Test
	public void logOnRefusalsGiveTheirOwnMessages() throws Exception {
		String id = "no" + RUN;
		register(id, "Refu5ed");
		Browser b = new Browser();
		assertTrue(b.logOn("", "x").contains("Please enter a user id."));
		assertTrue(b.logOn(id, "wrong1").contains("The password given for " + id + " is wrong."));
		assertTrue(b.logOn("x" + id, "wrong1").contains("User id x" + id + " is not known."));
		User.setPasswordExpired(User.getUserKey(id), true);
		String page = b.logOn(id, "Refu5ed");
		assertTrue(page.contains("Your password has expired"));
		assertTrue(page.contains("name=\"userkey\" value=\"" + User.getUserKey(id) + "\""));
	}

	@Test
	public void anExpiredPasswordIsChangedOnTheDetailsPage() throws Exception {
		String id = "ex" + RUN;
		Browser b = register(id, "Expir3d");
		int key = User.getUserKey(id);
		User.setPasswordExpired(key, true);
		assertTrue(b.get("group.do?action=NEWGROUP").contains("Your password has expired"));
		b.logOn(id, "Expir3d");
		b.post("register.do", "formState", "1", "userkey", "" + key, "userid", id, "email", id + "@mailhost.example", "password", "N3wOne");
		assertFalse(User.isPasswordExpired(key));
		assertTrue(new Browser().logOn(id, "N3wOne").contains("menuItems[\"LOGOFF\"]"));
	}

	@Test
	public void anExpiredAdministratorFollowingAGroupLinkChangesHisOwnPassword() throws Exception {
		String id = "eg" + RUN;
		register(id, "Gr0upLnk");
		int key = User.getUserKey(id);
		User.setUserAuthority(key, "A");
		Browser a = new Browser();
		a.logOn(id, "Gr0upLnk");
		a.get("userpage.jsp?list=groups");
		User.setPasswordExpired(key, true);
		String page = a.get("group.do?action=EDITGROUP&row=1");
		assertTrue(page.contains("Your password has expired"));
		assertTrue(page.contains("name=\"userkey\" value=\"" + key + "\""));
		a.post("register.do", "formState", "1", "userkey", "" + key, "userid", id, "email", id + "@mailhost.example", "password", "N3wLinkPw");
		assertFalse(User.isPasswordExpired(key));
	}

	@Test
	public void aForgottenPasswordIsSentByEmail() throws Exception {
		String id = "fp" + RUN;
		register(id, "F0rgot");
		Browser b = new Browser();
		assertTrue(b.post("logon.do", "userid", id, "forgotpw", "Forgotten password").contains("A new password has been sent"));
		String sent = null;
		for (String m : mails) if (m.startsWith(id + "@mailhost.example")) sent = m;
		assertNotNull(sent);
		Matcher m = Pattern.compile("new password is (\\w+)").matcher(sent);
		assertTrue(m.find());
		assertTrue(b.logOn(id, m.group(1)).contains("Your password has expired"));
	}

	@Test
	public void aUserWithABlankLocaleIsSentAForgottenPassword() throws Exception {
		String id = "bl" + RUN;
		register(id, "Bl4nkLc");
		update("UPDATE $#SCHEMA.USERS SET LOCALE='' WHERE USERKEY=?", User.getUserKey(id));
		assertTrue(new Browser().post("logon.do", "userid", id, "forgotpw", "Forgotten password").contains("A new password has been sent"));
	}

	@Test
	public void aNewUserRegisters() throws Exception {
		String id = "re" + RUN;
		assertTrue(register(id, "R3gister").get("home.jsp").contains("menuItems[\"DETAILS\"]"));
		int key = User.getUserKey(id);
		assertEquals("U", User.getAuth(key));
		// no authority of its own for a function: the user's authority
		assertEquals("U", User.getAuth(key, "QUERY"));
		assertEquals(id + "@mailhost.example", User.getEmail(key));
		assertFalse("the password is kept as a digest", "R3gister".equals(User.getPassword(key)));
	}

	@Test
	public void aUserRegisteringWithAnotherUsersEmailAddressIsHimself() throws Exception {
		String one = "sh1" + RUN, two = "sh2" + RUN;
		register(one, "Shar3d1");
		Browser b = new Browser();
		b.post("logon.do", "userid", two, "newuser", "New user");
		b.post("register.do", "formState", "1", "userkey", "-1", "userid", two, "email", one + "@mailhost.example", "password", "Shar3d2");
		assertTrue(b.get("changeDetails.do").contains("name=\"userid\" value=\"" + two + "\""));
	}

	@Test
	public void aRegistrationThatTheDatabaseRefusesStoresNothingElse() throws Exception {
		update("DELETE FROM $#SCHEMA.USER_INFO WHERE USERKEY=-1");
		Browser b = new Browser();
		b.post("logon.do", "userid", "pc" + RUN, "newuser", "New user");
		b.post("register.do", "formState", "1", "userkey", "-1", "userid", "pc" + RUN, "email", "pc" + RUN + "@mailhost.example",
				"postcode", "A POSTCODE TOO LONG FOR ITS COLUMN", "password", "P0stcode");
		assertFalse(User.isExistingUser("pc" + RUN));
		assertEquals(0, DB.getInt(1, "SELECT COUNT(*) FROM $#SCHEMA.USER_INFO WHERE USERKEY=-1"));
	}

	@Test
	public void anAdministratorChangesOneUsersDetails() throws Exception {
		String id = "cd" + RUN;
		register(id, "Chang3d");
		int key = User.getUserKey(id);
		Browser a = admin();
		assertTrue(a.get("changeDetails.do?userKey=" + key).contains("value=\"S" + id + "\""));
		a.post("register.do", "formState", "1", "userkey", "" + key, "userid", id, "email", id + "@mailhost.example",
				"surname", "Brown", "town", "Paisley", "auth", "U");
		assertEquals("Brown", DB.getString("SURNAME", "SELECT SURNAME FROM $#SCHEMA.USERS WHERE USERKEY=?", key));
		assertEquals("Paisley", DB.getString("TOWN", "SELECT TOWN FROM $#SCHEMA.USERS WHERE USERKEY=?", key));
	}

	@Test
	public void aUserWhoseIdHasAnApostropheChangesHisDetailsToOnesWithApostrophes() throws Exception {
		String id = "o'brien" + RUN;
		Browser b = new Browser();
		b.post("logon.do", "userid", id, "newuser", "New user");
		b.post("register.do", "formState", "1", "userkey", "-1", "userid", id, "email", id + "@mailhost.example", "password", "0Brien1");
		int key = User.getUserKey(id);
		b.post("register.do", "formState", "1", "userkey", "" + key, "userid", id, "email", id + "@mailhost.example",
				"surname", "O'Brien", "custom1", "St Mary's");
		assertEquals("O'Brien", DB.getString("SURNAME", "SELECT SURNAME FROM $#SCHEMA.USERS WHERE USERKEY=?", key));
		assertEquals("St Mary's", DB.getString("CUSTOM1", "SELECT CUSTOM1 FROM $#SCHEMA.USER_INFO WHERE USERKEY=?", key));
		assertEquals(1, DB.getInt(1, "SELECT COUNT(*) FROM $#SCHEMA.TX_LOG WHERE USERKEY=? AND TX_DATA=?", key, "Updated SURNAME of user " + id));
	}

	@Test
	public void withoutEncryptionAUserSetsAPasswordWithAnApostrophe() throws Exception {
		setting("password.encrypt", "false");
		try {
			String id = "pq" + RUN;
			Browser b = register(id, "Plain1x");
			int key = User.getUserKey(id);
			b.post("register.do", "formState", "1", "userkey", "" + key, "userid", id, "email", id + "@mailhost.example", "password", "O'Brien1");
			assertTrue(new Browser().logOn(id, "O'Brien1").contains("menuItems[\"LOGOFF\"]"));
		} finally {
			setting("password.encrypt", "true");
		}
	}

	@Test
	public void theStoredDigestIsNotAcceptedAsThePassword() throws Exception {
		String id = "dg" + RUN;
		register(id, "D1gest");
		assertTrue(new Browser().logOn(id, User.getPassword(User.getUserKey(id))).contains("The password given for " + id + " is wrong."));
	}

	@Test
	public void aUserAddedByEmailAddressDoesNotGetItsLocalPartAsPassword() {
		String id = "em" + RUN;
		int key = User.getUserKeyOrAddUser(id, id + "@mailhost.example");
		assertTrue(key != -1);
		assertFalse(User.checkPW(id + "@mailhost.example", id));
	}

	@Test
	public void aUsersNameIsFoundFromHisEmailAddress() throws Exception {
		String id = "nm" + RUN;
		register(id, "N4meMail");
		assertEquals("F" + id + " S" + id, User.getUserNameFromEmail(id + "@mailhost.example"));
	}

	@Test
	public void anAdministratorChangesSeveralUsersAtOnce() throws Exception {
		String one = "m1" + RUN, two = "m2" + RUN;
		register(one, "Multi1x");
		register(two, "Multi2x");
		Browser a = admin();
		String list = a.get("userpage.jsp");
		// rows as typed: "1, 3"
		assertTrue(a.get("changeDetails.do?row=" + row(list, one) + ",%20" + row(list, two)).contains("Change the details of 2 users"));
		a.post("updateMultipleDetails.do", "town", "Glasgow", "country", "Scotland", "team", "");
		for (String id : new String[] { one, two }) {
			int key = User.getUserKey(id);
			assertEquals("Glasgow", DB.getString("TOWN", "SELECT TOWN FROM $#SCHEMA.USERS WHERE USERKEY=?", key));
			assertEquals("Scotland", DB.getString("COUNTRY", "SELECT COUNTRY FROM $#SCHEMA.USERS WHERE USERKEY=?", key));
		}
	}

	@Test
	public void anAdministratorSetsAnotherUsersPassword() throws Exception {
		String id = "pw" + RUN;
		register(id, "Befor3");
		int key = User.getUserKey(id);
		admin().post("updateUserPassword.do", "userkey", "" + key, "userid", id, "password", "Aft3rwards");
		assertTrue(User.checkPW(id, "Aft3rwards"));
		assertTrue(new Browser().logOn(id, "Aft3rwards").contains("Your password has expired"));
		// a plain user may not
		Browser user = register("pu" + RUN, "Plain1x");
		user.post("updateUserPassword.do", "userkey", "" + key, "userid", id, "password", "Hack3d");
		assertFalse(User.checkPW(id, "Hack3d"));
	}

	@Test
	public void groupsAreMadeFilledEmptiedAndDeleted() throws Exception {
		String one = "g1" + RUN, two = "g2" + RUN, name = "grp" + RUN;
		register(one, "Group1x");
		register(two, "Group2x");
		Browser a = admin();
		assertTrue(a.get("group.do?action=NEWGROUP").contains("<h1>New group</h1>"));
		a.post("group.do", "checked", "true", "action", "NEWGROUP", "groupKey", "-1", "groupName", name, "description", "first");
		int group = Group.getGroupKey(name);
		assertTrue(group != -1);
		assertTrue(a.post("group.do", "checked", "true", "action", "NEWGROUP", "groupKey", "-1", "groupName", name.toUpperCase(),
				"description", "").contains("A group with that name already exists."));

		a.post("group.do", "checked", "true", "action", "EDITGROUP", "groupKey", "" + group, "groupName", name + "x", "description", "second");
		assertEquals(name + "x", Group.getGroupName(group));
		assertEquals("second", Group.getGroupDescription(group));
		a.post("group.do", "checked", "true", "action", "EDITGROUP", "groupKey", "" + group, "groupName", name + "x", "description", "Bob's \"third\"");
		assertEquals("Bob's \"third\"", Group.getGroupDescription(group));

		String list = a.get("userpage.jsp");
		// rows as typed, with a slip: "1, 3,x"
		String verify = a.get("group.do?action=ADDUSER&row=" + row(list, one) + ",%20" + row(list, two) + ",x");
		assertTrue(verify.contains("<option value=\"" + group + "\">" + name + "x</option>"));
		Matcher keys = Pattern.compile("name=\"keys\" value=\"([^\"]*)\"").matcher(verify);
		assertTrue(keys.find());
		a.post("group.do", "checked", "true", "action", "ADDUSER", "groupKey", "" + group, "keys", keys.group(1));
		assertEquals(2, Group.getGroupMembers(group).size());

		String members = a.get("userpage.jsp?list=members&groupKey=" + group);
		a.get("group.do?action=REMOVEUSER&row=" + row(members, one));
		assertEquals("[" + User.getUserKey(two) + "]", Group.getGroupMembers(group).toString());

		a.get("group.do?action=REMOVEALLUSERS&groupKey=" + group);
		assertTrue(Group.getGroupMembers(group).isEmpty());

		a.get("group.do?action=DELETEGROUP&row=" + row(a.get("userpage.jsp?list=groups"), name + "x"));
		assertFalse(Group.isExistingGroup(group));
	}

	@Test
	public void theVersionPageNamesTheVersion() throws Exception {
		assertEquals("Name[AssetDepot] Version[1.0] Version Date[2026-12-12]", new Browser().get("version.do"));
	}

	@Test
	public void theCleanerRemovesRowsOlderThanTheirAges() throws Exception {
		int key = -7;
		update("INSERT INTO $#SCHEMA.TX_LOG (USERKEY,TX_ID,DATE_TIME) VALUES (?,1,?),(?,2,?)", key, stamp(61), key, stamp(59));
		update("INSERT INTO $#SCHEMA.USER_ACCESS (USERKEY,DATE_TIME) VALUES (?,?),(?,?)", key, stamp(721), key, stamp(719));
		DBCleaner.startDBCleaner();
		for (int i = 0; i < 200 && DB.getInt(1, "SELECT COUNT(*) FROM $#SCHEMA.USER_ACCESS WHERE USERKEY=?", key) > 1; i++) {
			Thread.sleep(100);
		}
		assertEquals(2, DB.getInt(1, "SELECT MIN(TX_ID) FROM $#SCHEMA.TX_LOG WHERE USERKEY=?", key));
		assertEquals(1, DB.getInt(1, "SELECT COUNT(*) FROM $#SCHEMA.USER_ACCESS WHERE USERKEY=?", key));
		update("DELETE FROM $#SCHEMA.TX_LOG WHERE USERKEY=?", key);
		update("DELETE FROM $#SCHEMA.USER_ACCESS WHERE USERKEY=?", key);
	}

	private static java.sql.Timestamp stamp(int daysAgo) {
		return new java.sql.Timestamp(System.currentTimeMillis() - daysAgo * 86400000L);
	}

	/** Runs an INSERT, UPDATE or DELETE whose ? parameters take the values given, in order. */
	private static void update(String sql, Object... values) throws Exception {
		Connection c = DB.getConnection();
		try (PromptedQuery q = new PromptedQuery(c, sql)) {
			for (int i = 0; i < values.length; i++) q.setObject(i + 1, values[i]);
			q.executeUpdate();
		} finally {
			DB.CloseConn(c);
		}
	}

	@Test
	public void ldapLogOnChecksTheDirectorysPassword() throws Exception {
		String id = "ld" + RUN;
		register(id, "Datab4se");
		ldap.add("dn: uid=" + id + ",ou=people,dc=example,dc=com", "objectClass: inetOrgPerson", "uid: " + id,
				"cn: " + id, "sn: " + id, "userPassword: Direct0ry");
		setting("authentication.LDAP", "true");
		try {
			Browser b = new Browser();
			assertTrue(b.logOn(id, "Datab4se").contains("The user id or the password is wrong."));
			assertTrue(b.logOn(id, "Direct0ry").contains("menuItems[\"LOGOFF\"]"));
		} finally {
			setting("authentication.LDAP", "false");
		}
	}

	@Test
	public void aPasswordTooOldExpiresAndAnEarlierOneCannotComeBack() throws Exception {
		String id = "ag" + RUN;
		register(id, "Ag3ingPw");
		int key = User.getUserKey(id);
		assertFalse(User.isPasswordExpired(key));
		update("UPDATE $#SCHEMA.USERS SET PASSWORD_CHANGED=? WHERE USERKEY=?", stamp(91), key);
		assertTrue(User.isPasswordExpired(key));
		User.setPassword(key, "Ag3ingPw", false);
		User.backupOldPassword(key);
		assertEquals(User.PASSWORD_MATCHES_PREVIOUS, User.checkNewPasswordStandard(key, "Ag3ingPw"));
		assertEquals(User.PASSWORD_MATCHES_PREVIOUS_SEQUENTIAL_CHARS, User.checkNewPasswordStandard(key, "x3ingQ9"));
		assertEquals(User.PASSWORD_COMPLIANT, User.checkNewPasswordStandard(key, "Fresh1pw"));
	}

	@Test
	public void theUsersListStopsAtQueryMaxResults() throws Exception {
		Browser a = admin();
		setting("query.max.results", "2");
		try {
			assertEquals(2, a.get("userpage.jsp").split("<tr><td>").length - 1);
		} finally {
			setting("query.max.results", "-1");
		}
	}

	@Test
	public void aResultThatCannotBeReadIsAnError() throws Exception {
		Connection c = DB.getConnection();
		try (Statement s = c.createStatement()) {
			// the driver cannot read a money value of 1000 or more as a number
			ResultTable rt = new ResultTable(s.executeQuery("SELECT 1000::money AS PRICE"));
			assertEquals(1, rt.getReturnCode());
			assertNotNull(rt.getError());
		} finally {
			DB.CloseConn(c);
		}
	}

	@Test
	public void aMailAboutAFileNamesTheFileInItsSubjectAndText() throws Exception {
		String id = "fn" + RUN;
		register(id, "F1leName");
		update("DELETE FROM $#SCHEMA.EMAIL_TEMPLATE WHERE EMAILKEY=?", 919);
		update("INSERT INTO $#SCHEMA.EMAIL_TEMPLATE (EMAILKEY,LOCALE,NAME,EMAIL_FROM,TITLE,CONTENT) VALUES (?,'en','file.named','DEFAULT',"
				+ "'About $#FILENAME','Hello $#USERNAME, $#FILENAME is ready.')", 919);
		Email.sendEmail(919, User.getUserKey(id), "notes.txt");
		String sent = null;
		for (String m : mails) if (m.startsWith(id + "@mailhost.example")) sent = m;
		assertNotNull(sent);
		assertTrue(sent.contains("Subject: About notes.txt"));
		assertTrue(sent.contains("notes.txt is ready."));
	}

	@Test
	public void anAttachmentSentToSeveralUsersReachesEachOfThem() throws Exception {
		String one = "at1" + RUN, two = "at2" + RUN;
		register(one, "Attach1x");
		register(two, "Attach2x");
		update("DELETE FROM $#SCHEMA.EMAIL_TEMPLATE WHERE EMAILKEY=?", 923);
		update("INSERT INTO $#SCHEMA.EMAIL_TEMPLATE (EMAILKEY,LOCALE,NAME,EMAIL_FROM,TITLE,CONTENT) VALUES (?,'en','file.attached','DEFAULT',"
				+ "'Your report','Hello $#USERNAME, the report is attached.')", 923);
		Set<Integer> users = new TreeSet<Integer>();
		users.add(User.getUserKey(one));
		users.add(User.getUserKey(two));
		Email.sendEmail(923, users, "report.txt", "text/plain",
				new ByteArrayInputStream("Totals for the month: 42".getBytes(StandardCharsets.UTF_8)));
		for (String id : new String[] { one, two }) {
			String sent = null;
			for (String m : mails) if (m.startsWith(id + "@mailhost.example")) sent = m;
			assertNotNull(id, sent);
			assertTrue(id, sent.contains("Totals for the month: 42"));
		}
	}
}
