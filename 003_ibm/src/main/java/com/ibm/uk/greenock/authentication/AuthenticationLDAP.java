package com.ibm.uk.greenock.authentication;

import com.ibm.uk.greenock.asset.Log;
import com.ibm.uk.greenock.asset.UserBean;

import java.security.Principal;
import java.text.MessageFormat;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.directory.InitialDirContext;
import javax.naming.ldap.Rdn;

/**
 * Log-on against an LDAP server (JNDI): the user's password is checked by binding as the user.
 * Settings (common.properties): ldap.url, e.g. ldap://127.0.0.1:389, and ldap.user.pattern, the
 * user's DN with {0} for the userid, e.g. uid={0},ou=people,dc=example,dc=com. The principal
 * carries the user as the database knows it (user key -1 when the database has no such user).
 * Users are kept in the directory, so the user maintenance operations change nothing here.
 */
public class AuthenticationLDAP extends AuthenticationBase {

	private static AuthenticationLDAP instance = null;

	private AuthenticationLDAP() {
		initialize();
	}

	public static synchronized AuthenticationLDAP getInstance() {
		if (instance == null) {
			instance = new AuthenticationLDAP();
		}
		return instance;
	}

	protected void initialize() {
		Log.console("INFO", "LDAP authentication against [" + props.getProperty("ldap.url") + "]");
	}

	protected String getName() {
		return "LDAP";
	}

	/** The directory does not give passwords out. */
	protected String getPassword(String userid) {
		return null;
	}

	protected Principal getPrincipal(String userid) {
		UserBean user = getUser(userid);
		return new GenericPrincipal(null == user ? new UserBean(userid) : user);
	}

	public Principal authenticate(String username, String credentials) {
		if (null == username || null == credentials || credentials.length() == 0) {
			return null; // an empty password would be an anonymous bind
		}
		Hashtable env = new Hashtable();
		env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
		env.put(Context.PROVIDER_URL, props.getProperty("ldap.url", "ldap://127.0.0.1:389"));
		env.put(Context.SECURITY_AUTHENTICATION, "simple");
		env.put(Context.SECURITY_PRINCIPAL, MessageFormat.format(
				props.getProperty("ldap.user.pattern", "uid={0}").replace("'", "''"),
				new Object[] { Rdn.escapeValue(username) }));
		env.put(Context.SECURITY_CREDENTIALS, credentials);
		try {
			new InitialDirContext(env).close();
			return getPrincipal(username);
		} catch (NamingException e) {
			Log.console("INFO", "LDAP authentication of [" + username + "] failed [" + e.getMessage() + "]");
			return null;
		}
	}

	public UserBean addUser(UserBean user, String[] groups) {
		return null;
	}

	public boolean editUser(UserBean thisUser, String[] groups, String newPassword) {
		return false;
	}

	public UserBean updatePassword(UserBean user, String newPassword) {
		return null;
	}
}
