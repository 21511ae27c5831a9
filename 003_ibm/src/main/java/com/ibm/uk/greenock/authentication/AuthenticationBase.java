package com.ibm.uk.greenock.authentication;

import com.ibm.uk.greenock.asset.DB;
import com.ibm.uk.greenock.asset.Log;
import com.ibm.uk.greenock.asset.Props;
import com.ibm.uk.greenock.asset.User;
import com.ibm.uk.greenock.asset.UserBean;
import com.ibm.uk.greenock.group.Group;
import com.ibm.uk.greenock.group.GroupBean;
import org.apache.catalina.util.HexUtils;
import org.apache.catalina.util.MD5Encoder;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Principal;
import java.security.cert.X509Certificate;
import java.util.List;

/**
 * Common base for authentication implementations. Subclasses supply the password and principal lookups
 * and the user maintenance operations.
 */
public abstract class AuthenticationBase implements Authentication {
	protected int debug=0;  /** Debugging detail level */
	protected DB db = DB.getInstance();
	protected Props props = Props.getInstance();
	protected String digest = null;
	protected static final String info = "SDC Authentication";
	/**
	 * Shared by digest(), which serialises access to it.
	 */
	protected MessageDigest md = null;
	protected static final MD5Encoder md5Encoder = new MD5Encoder();
	protected static MessageDigest md5Helper;
	protected boolean validate = true;
	

	public int getDebug() {
		return(debug);
	}
	public void setDebug(int debug) {
		this.debug = debug;
	}

	public String getDigest() {
		return digest;
	}

	/**
	 * A null or unavailable algorithm leaves md unchanged, so any earlier digest stays in use.
	 */
	public void setDigest(String digest) {
		this.digest=digest;
		if (this.digest!=null){
			try {
				md = MessageDigest.getInstance(digest);
			} catch (NoSuchAlgorithmException e) {
				Log.console(e.getMessage());
			}
		}
	}

	/**
	 * Return descriptive information about this <b>Realm</b> implementation.
	 */
	public String getInfo() {
		return(info);
	}

	/**
	 * Whether the validity of client certificates is checked
	 */
	public boolean getValidate() {
		return(this.validate);
	}
	public void setValidate(boolean validate) {
		this.validate=validate;
	}

	/**
	 * Return the Principal associated with the specified username and credentials, if there is one;
	 * otherwise return <code>null</code>.
	 * @param username - Username of the <code>Principal</code> to look up
	 * @param credentials - Password or other credentials to use in authenticating this username.
	 */
	public Principal authenticate(String username, String credentials) {
		// The stored password is compared exactly as stored, and digest() is not applied here, so
		// the store and the caller must use the same form. A user with no stored password never
		// authenticates.
		String password = getPassword(username);
		if ( null != password && password.equals(credentials)) {
			Principal princ = getPrincipal(username);
			return(princ);
		} 
		return(null);
	}

	public Principal authenticate(String userId, byte[] credentials) {
		// Decodes the bytes with the platform default charset.
		return (authenticate(userId, new String(credentials)));
	}
	
	public Principal authenticate(X509Certificate[] certs) {
		if ((certs == null) || (certs.length < 1)) {
			return (null);
		}

		if (debug >= 1) {
			Log.console("Authenticating client certificate chain");
		}

		// One certificate outside its validity period rejects the whole chain. With validate
		// false, no dates are checked.
		if (validate) {
			// Check the validity of each certificate in the chain
			for (int i = 0; i < certs.length; i++) {
				if (debug >= 2) {
					Log.console(" Checking validity for '" + certs[i].getSubjectDN().getName() + "'");
				}

				try {
					certs[i].checkValidity();
				} catch (Exception e) {
					if (debug >= 2) {
						Log.console("  Validity exception", e);
					}
					return (null);
				}
			}
		}

		// Only the first certificate names the user, looked up by its full subject DN string.
		String username = certs[0].getSubjectDN().getName();

		return (getPrincipal(username));
	}


	/**
	 * Return <code>true</code> if the specified Principal has the specified security role, within the context of this Realm;
	 * otherwise return <code>false</code>.
	 * @param principal - Principal for whom the role is to be checked
	 * @param role - Security role to be checked
	 */
	public boolean hasRole(Principal principal, String role) {
		boolean hasRole = false;

		// Roles are only known for GenericPrincipal; any other Principal type has no roles.
		if ((principal == null) || (role == null) || !(principal instanceof GenericPrincipal)) {
			hasRole = false;
		} else {
			hasRole = ((GenericPrincipal) principal).hasRole(role);
			if (debug >= 2) {
				String name = principal.getName();
				if (hasRole) {
					Log.console(name + " hasRoleSuccess for " + role);
				} else {
					Log.console(name + " hasRoleFailure for " + role);
				}
			}
		}

		return (hasRole);
	}
	
	public abstract UserBean addUser(UserBean user, String[] groups);

	public abstract boolean editUser(UserBean thisUser, String[] groups, String newPassword);

	/**
	 * Update a user's password.
	 * @param user - the user
	 * @param newPassword - the new password
	 * @return updated user bean or null
	 */
	public abstract UserBean updatePassword(UserBean user, String newPassword);
	
 
	/**
	 * Digest the credentials with the configured MessageDigest
	 * @param credentials - the value to digest
	 * @return the hexadecimal digest, or the credentials unchanged if no digest is set or it fails
	 */
	protected String digest(String credentials) {
		// Without a MessageDigest the credentials are returned unchanged
		if (!hasMessageDigest()) return (credentials);

		// Digest the user credentials and return as hexadecimal
		synchronized (this) {
			try {
				// reset discards input left over from an earlier call that failed midway.
				md.reset();
				// Encodes with the platform default charset. An MD5 digest of 16 bytes becomes 32
				// hex characters.
				md.update(credentials.getBytes());
				return (HexUtils.convert(md.digest()));
			} catch (Exception e) {
				Log.console("authentication.digest encryption error.\n" + e.getMessage());
				return (credentials);
			}
		}
	}

	/**
	 * Used to determine if this class has a MessageDigest set
	 * @return boolean
	 */
	protected boolean hasMessageDigest() {
		return (md != null);
	}
	
	protected abstract void initialize();
	protected abstract String getName();
	protected abstract String getPassword(String userid);
	protected abstract Principal getPrincipal(String userid);
	
	/**
	 * Return the names of the given groups, quoted and separated by commas.
	 * @param groups - The list of GroupBeans.
	 * @return - The group name set, or null if no list is given.
	 */
	protected String getGroupNameSet( List groups) {
		if (groups==null){
			return(null);
		}
		// Example: groups named admin and ops give 'admin','ops'. An empty list gives an empty
		// string.
		StringBuffer groupname = new StringBuffer();
		for (int i = 0; i < groups.size(); i++) {
			if (i > 0) {
				groupname.append(new String(",")); 
			}
			groupname.append("'"+((GroupBean) groups.get(i)).getName()+"'");
		}
		return groupname.toString();

	}

	/**
	 * groups must not be null; unlike the List form, there is no null check.
	 */
	protected String getGroupNameSet( String[] groups){
		StringBuffer groupname = new StringBuffer();
		for (int i = 0; i < groups.length; i++) {
			if (i > 0) {
				groupname.append(new String(",")); 
			}
			groupname.append("'"+groups[i]+"'");
		}
		return groupname.toString();
	}
	/**
	 * Any lookup failure yields an empty UserBean rather than null, and is not logged.
	 */
	protected UserBean getUser(int key){
		
			try {
				return (User.getUserBeanByKey(key));
			} catch (Exception e) {
				return (new UserBean());
			}
	}
	
	/**
	 * @param userKey
	 * @param groups
	 */
	protected void saveUserGroups(int userKey, String[] groups) {
		// Memberships are only added, never removed, so a null array leaves existing groups
		// untouched.
		if (groups != null){											// Don't do anything if no new groups were saved
			for (int i = 0; i < groups.length; i++) {
				Group.addToGroup(userKey, Group.getGroupKey(groups[i]));
			}
		}
	}
	
	protected UserBean getUser(String userid){
		try {
			return (User.getUserBeanByID(userid));
		} catch (Exception e) {
			Log.console(e.getMessage());
			return (new UserBean());
		}
	}
}
