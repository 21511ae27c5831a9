package com.ibm.uk.greenock.asset;

import com.ibm.uk.greenock.db.PromptedQuery;
import com.ibm.uk.greenock.group.Group;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Locale;
import java.util.Set;

import javax.servlet.http.HttpSession;

import org.apache.commons.lang.RandomStringUtils;

/**
 * Class to manage users
 * 	- it contains some db procedures for dealing with users
 * 	- not currently a bean
 * @see java.lang.Object
 */
public class User {

	public static final int	PASSWORD_COMPLIANT 								= 0;
	public static final int	PASSWORD_TOO_SHORT 								= 1;
	public static final int 	PASSWORD_TOO_LONG								= 2;
	public static final int	PASSWORD_REQUIRES_NON_NUMERIC_CHAR				= 3;
	public static final int	PASSWORD_REQUIRES_NUMERIC_CHAR					= 4;
	public static final int	PASSWORD_EXCEEDS_SEQUENTIAL_MATCHING_CHAR_LIMIT	= 5;
	public static final int	PASSWORD_MATCHES_PREVIOUS						= 6;
	public static final int 	PASSWORD_MATCHES_PREVIOUS_SEQUENTIAL_CHARS		= 7;
	
	/**
	 * Get the userkey for logged on user
	 * @param session
	 * @return userkey
	 */
	public static int getUserKey(HttpSession session) {
		int userKey = -1;
		if (null != session.getAttribute("userKey")) {
			userKey = ((Integer) session.getAttribute("userKey")).intValue();
		}

		return userKey;
	}

	/**
	 * Get the userkey for supplied user
	 * @param userForm
	 * @return userkey
	 */
	public static int getUserKey(RegistrationForm userForm) {
		int userKey = -1;

		// try to ID based on email/userid/employeeid first
		userKey = getUserKeyfromEmail(userForm.getEmail());
		if (userKey == -1)
			userKey = getUserKey(userForm.getUserid());
		if (userKey == -1)
			userKey = getUserKeyFromEmployeeID(userForm.getEmployeeid());

		// can ID using the key held by the form only as a last resort
		if (userKey == -1 && userForm.getUserkey() != -1)
			if (isExistingUser(userForm.getUserkey()))
				userKey = userForm.getUserkey();

		return userKey;
	}

	/**
	 * Get the userkey for supplied user
	 * @param userBean
	 * @return userkey
	 */
	public static int getUserKey(UserBean userBean) {
		int userKey = -1;

		// try to ID based on email/userid/employeeid first
		userKey = getUserKeyfromEmail(userBean.getEmail());
		if (userKey == -1)
			userKey = getUserKey(userBean.getUserid());
		if (userKey == -1)
			userKey = getUserKeyFromEmployeeID(userBean.getEmployeeid());

		// can ID using the key held by the bean only as a last resort
		if (userKey == -1 && userBean.getUserKey() != -1)
			if (isExistingUser(userBean.getUserKey()))
				userKey = userBean.getUserKey();

		// Allow the bean to get various values
		userBean.setUserKey(userKey);

		return userKey;
	}

	/**
	 * Get the userkey for supplied user based on email or if not then userid, if not then the email as userid
	 * and failing that add the user
	 * 
	 * @param userid
	 * @param email
	 * @return userkey
	 */
	public static int getUserKeyOrAddUser(String userid, String email) {
		int userKey = -1;

		userKey = getUserKeyfromEmail(email);
		if (userKey == -1)
			userKey = getUserKey(userid);
		if (userKey == -1)
			userKey = getUserKey(email);

		if (userKey == -1) {
			userKey = addUser(email);
		}

		return userKey;
	}

	/**
	 * Get the userkey for supplied userid
	 * @param userid
	 * @return userkey
	 */
	public static int getUserKey(String userid) {
		if (Tools.isBlankOrNull(userid))
			return -1;

		return queryForInt("USERKEY", "SELECT DISTINCT USERKEY FROM "
											+ DBInfo.getInstance().getSchema("USERS")
											+ ".USERS WHERE UPPER(USERID) = ?", userid.toUpperCase());

	}

	/**
	 * Run a query with a single string parameter and return the named column of the first row
	 * 
	 * @param column
	 * @param sql
	 * @param param
	 * @return value or null if not found
	 */
	private static String queryForString(String column, String sql, String param) {
		String value = null;
		Connection c = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			c = DB.getConnection();
			ps = c.prepareStatement(sql);
			ps.setString(1, param);
			rs = ps.executeQuery();
			if (rs.next())
				value = rs.getString(column);
		} catch (SQLException ssx) {
			Log.console("ERROR", ssx.getMessage());
		} catch (Exception ex) {
			Log.console("ERROR", ex.getMessage());
		} finally {
			try {
				if (rs != null)
					rs.close();
				if (ps != null)
					ps.close();
				if (c != null)
					c.close();
			} catch (SQLException ssx) {
				Log.console("ERROR", ssx.getMessage());
			}
		}
		return value;
	}

	/**
	 * Run a query with a single string parameter and return the named integer column of the first row
	 * 
	 * @param column
	 * @param sql
	 * @param param
	 * @return value or -1 if not found
	 */
	private static int queryForInt(String column, String sql, String param) {
		String value = queryForString(column, sql, param);
		if (value == null)
			return -1;
		try {
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException nfe) {
			return -1;
		}
	}

	/**
	 * Run an insert, update or delete whose ? parameters take the values given, in order
	 * 
	 * @param sql
	 * @param params
	 */
	private static void runUpdate(String sql, Object... params) {
		Connection c = null;
		PromptedQuery sqlQuery = null;
		try {
			c = DB.getConnection();
			sqlQuery = new PromptedQuery(c, sql);
			for (int i = 0; i < params.length; i++)
				sqlQuery.setObject(i + 1, params[i]);
			sqlQuery.executeUpdate();
		} catch (Exception ex) {
			Log.console("ERROR", ex.getMessage());
		} finally {
			DB.CloseStmt(sqlQuery);
			DB.CloseConn(c);
		}
	}

	public static synchronized int addUser(RegistrationForm userForm) {

		int userKey = -1;
		Connection c = null;

		// Generate a password if not set
		if (null == userForm.getPassword())
			userForm.setPassword(generatePassword());

		// If no userid then don't create
		if (userForm.getUserid() == null) {
			userKey = -1;
			Log.console("ERROR", "Userid not specified.");
		} else
			// If the user not already in the system
			if (!isExistingUser(userForm.getUserid())) {

				Timestamp startTime = new Timestamp(System.currentTimeMillis());
				Log.console("INFO", "Adding new user with userid = "
										+ userForm.getUserid());

				// prepare the sql
				PromptedQuery sqlQuery = null;
				String addSQL = null;

				// If the database has auto-incrementing userkey then set this up
				boolean hasAutoIncrement = (DBInfo.getInstance().isAutoIncrementing("USERS", "USERKEY"));
				if (hasAutoIncrement) {
					addSQL = "INSERT INTO "
												+ DBInfo.getInstance().getSchema("USERS")
												+ ".USERS " + "(USERID,EMAIL,TITLE,FORENAME,SURNAME,NICKNAME,PASSWORD,"
												+ "AUTHORITY,ADDRESS_1,ADDRESS_2,TOWN,POSTCODE,COUNTRY,TEL_NO,MOB_NO,COMPANY,"
												+ "LOCATION,ORG,TEAM,DEPARTMENT,EMPLOYEEID,MAILPOINT,FLOOR,ROOM,STATE,INITIALS,LOCALE,PASSWORD_CHANGED,LAST_UPDATE,ORGKEY)"
												+ " VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
				} else {
					userKey = getNewUserKey();
					addSQL = "INSERT INTO "
												+ DBInfo.getInstance().getSchema("USERS")
												+ ".USERS " + "(USERID,EMAIL,TITLE,FORENAME,SURNAME,NICKNAME,PASSWORD,"
												+ "AUTHORITY,ADDRESS_1,ADDRESS_2,TOWN,POSTCODE,COUNTRY,TEL_NO,MOB_NO,COMPANY,"
												+ "LOCATION,ORG,TEAM,DEPARTMENT,EMPLOYEEID,MAILPOINT,FLOOR,ROOM,STATE,INITIALS,LOCALE,PASSWORD_CHANGED,LAST_UPDATE,ORGKEY,USERKEY)"
												+ " VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
				}

				// execute the prepared statement
				try {
					c = DB.getConnection();
					sqlQuery = new PromptedQuery(c, addSQL);

					if (userForm.getAuth() == null) {
						userForm.setAuth("U");
					}

					sqlQuery.setString(1, userForm.getUserid()
											.trim());
					sqlQuery.setString(2, userForm.getEmail()
											.toLowerCase()
											.trim());
					sqlQuery.setString(3, userForm.getTitle());
					sqlQuery.setString(4, userForm.getForename());
					sqlQuery.setString(5, userForm.getSurname());
					sqlQuery.setString(6, userForm.getNickname());
					sqlQuery.setString(7, EncyptPasswordIfRequired(userForm.getPassword()));
					sqlQuery.setString(8, userForm.getAuth());
					sqlQuery.setString(9, userForm.getAddress_1());
					sqlQuery.setString(10, userForm.getAddress_2());
					sqlQuery.setString(11, userForm.getTown());
					sqlQuery.setString(12, userForm.getPostcode());
					sqlQuery.setString(13, userForm.getCountry());
					sqlQuery.setString(14, userForm.getTel_no());
					sqlQuery.setString(15, userForm.getMob_no());
					sqlQuery.setString(16, userForm.getCompany());
					sqlQuery.setString(17, userForm.getLocation());
					sqlQuery.setString(18, userForm.getOrg());
					sqlQuery.setString(19, userForm.getTeam());
					sqlQuery.setString(20, userForm.getDepartment());
					sqlQuery.setString(21, userForm.getEmployeeid());
					sqlQuery.setString(22, userForm.getMailpoint());
					sqlQuery.setString(23, userForm.getFloor());
					sqlQuery.setString(24, userForm.getRoom());
					sqlQuery.setString(25, userForm.getState());
					sqlQuery.setString(26, userForm.getInitials());
					sqlQuery.setString(27, userForm.getLocale());
					sqlQuery.setTimestamp(28, startTime);
					sqlQuery.setTimestamp(29, startTime);
					sqlQuery.setInt(30, userForm.getOrgKey());
					if (!hasAutoIncrement)
						sqlQuery.setInt(31, userKey);

					sqlQuery.executeUpdate();
					sqlQuery.close();
					c.close();

					if (hasAutoIncrement)
						userKey = getUserKey(userForm.getUserid().trim());

				} catch (SQLException ssx) {
					ssx.printStackTrace();
					Log.console("ERROR", ssx.getMessage());
				} catch (Exception ex) {
					Log.console("ERROR", ex.getMessage());
				}

				// Go no further when the user was not added
				if (!isExistingUser(userKey))
					return -1;

				// Store the custom attributes of the user
				c = null;

				addSQL = "INSERT INTO "
										+ DBInfo.getInstance().getSchema("USER_INFO")
										+ ".USER_INFO "
										+ "(CUSTOM1,CUSTOM2,CUSTOM3,CUSTOM4,CUSTOM5,CUSTOM6,"
										+ "CUSTOM7,CUSTOM8,CUSTOM9,USERKEY)"
										+ " VALUES (?,?,?,?,?,?,?,?,?,?)";

				try {
					c = DB.getConnection();
					sqlQuery = new PromptedQuery(c, addSQL);

					if (userForm.getAuth() == null) {
						userForm.setAuth("U");
					}

					sqlQuery.setString(1, userForm.getCustom1()
											.trim());
					sqlQuery.setString(2, userForm.getCustom2()
											.trim());
					sqlQuery.setString(3, userForm.getCustom3()
											.trim());
					sqlQuery.setString(4, userForm.getCustom4()
											.trim());
					sqlQuery.setString(5, userForm.getCustom5()
											.trim());
					sqlQuery.setString(6, userForm.getCustom6()
											.trim());
					sqlQuery.setString(7, userForm.getCustom7()
											.trim());
					sqlQuery.setString(8, userForm.getCustom8()
											.trim());
					sqlQuery.setString(9, userForm.getCustom9()
											.trim());
					sqlQuery.setInt(10, userKey);

					sqlQuery.executeUpdate();
					sqlQuery.close();
					c.close();

				} catch (SQLException ssx) {
					ssx.printStackTrace();
					Log.console("ERROR", ssx.getMessage());
				} catch (Exception ex) {
					Log.console("ERROR", ex.getMessage());
				}

				// check if there is a default group for all users and if so add
				// them to this
				if (Group.isExistingGroup("DefaultGroup")) {
					int groupKey = Group.getGroupKey("DefaultGroup");
					if (!Group.isGroupMember(userKey, groupKey))
						Group.addToGroup(userKey, groupKey);
				}

			} else {
				userKey = getUserKey(userForm.getUserid());
				Log.console("ERROR",
										"User was not added as the userid already exists.");
			}
		return userKey;
	}

	public static synchronized int addUser(UserBean userBean) {

		int userKey = -1;
		Connection c = null;

		// Generate a password if not set
		if (null == userBean.getPassword())
			userBean.setPassword(generatePassword());

		// if no userid then set to what else specified
		if (null == userBean.getUserid()) {
			if (null != userBean.getEmail())
				userBean.setUserid(userBean.getEmail());
			else if (null != userBean.getEmployeeid())
				userBean.setUserid(userBean.getEmployeeid());
		}

		// If no userid then don't create
		if (userBean.getUserid() != null) {
			// If the user not already in the system
			if (!isExistingUser(userBean.getUserid())) {
				Timestamp startTime = new Timestamp(System.currentTimeMillis());
				Log.console("INFO", "Adding new user with userid = "
										+ userBean.getUserid());

				// prepare the sql
				PromptedQuery sqlQuery = null;
				String addSQL = null;

				// If the database has auto-incrementing userkey then set this up
				boolean hasAutoIncrement = (DBInfo.getInstance().isAutoIncrementing("USERS", "USERKEY"));
				if (hasAutoIncrement) {
					addSQL = "INSERT INTO "
												+ DBInfo.getInstance().getSchema("USERS")
												+ ".USERS " + "(USERID,EMAIL,TITLE,FORENAME,SURNAME,NICKNAME,PASSWORD,"
												+ "AUTHORITY,ADDRESS_1,ADDRESS_2,TOWN,POSTCODE,COUNTRY,TEL_NO,MOB_NO,COMPANY,"
												+ "LOCATION,ORG,TEAM,DEPARTMENT,EMPLOYEEID,MAILPOINT,FLOOR,ROOM,STATE,INITIALS,LOCALE,PASSWORD_CHANGED,LAST_UPDATE,ORGKEY)"
												+ " VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
				} // No auto-incrementing so work out the next new userkey and include it
				else {
					userKey = getNewUserKey();
					addSQL = "INSERT INTO "
												+ DBInfo.getInstance().getSchema("USERS")
												+ ".USERS " + "(USERID,EMAIL,TITLE,FORENAME,SURNAME,NICKNAME,PASSWORD,"
												+ "AUTHORITY,ADDRESS_1,ADDRESS_2,TOWN,POSTCODE,COUNTRY,TEL_NO,MOB_NO,COMPANY,"
												+ "LOCATION,ORG,TEAM,DEPARTMENT,EMPLOYEEID,MAILPOINT,FLOOR,ROOM,STATE,INITIALS,LOCALE,PASSWORD_CHANGED,LAST_UPDATE,ORGKEY,USERKEY)"
												+ " VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
				}

				try {
					c = DB.getConnection();
					sqlQuery = new PromptedQuery(c, addSQL);

					// only so setup if not specified
					if (userBean.getAuthority() == null) {
						userBean.setAuthority("U");
					}

					sqlQuery.setString(1, userBean.getUserid()
											.trim());
					sqlQuery.setString(2, Tools.SetNullToBlank(userBean.getEmail())
											.toLowerCase()
											.trim());
					sqlQuery.setString(3, userBean.getTitle());
					sqlQuery.setString(4, userBean.getForename());
					sqlQuery.setString(5, userBean.getSurname());
					sqlQuery.setString(6, userBean.getNickname());
					sqlQuery.setString(7, EncyptPasswordIfRequired(userBean.getPassword()));
					sqlQuery.setString(8, userBean.getAuthority());
					sqlQuery.setString(9, userBean.getAddress_1());
					sqlQuery.setString(10, userBean.getAddress_2());
					sqlQuery.setString(11, userBean.getTown());
					sqlQuery.setString(12, userBean.getPostcode());
					sqlQuery.setString(13, userBean.getCountry());
					sqlQuery.setString(14, userBean.getTelno());
					sqlQuery.setString(15, userBean.getMobno());
					sqlQuery.setString(16, userBean.getCompany());
					sqlQuery.setString(17, userBean.getLocation());
					sqlQuery.setString(18, userBean.getOrg());
					sqlQuery.setString(19, userBean.getTeam());
					sqlQuery.setString(20, userBean.getDepartment());
					sqlQuery.setString(21, userBean.getEmployeeid());
					sqlQuery.setString(22, userBean.getMailpoint());
					sqlQuery.setString(23, userBean.getFloor());
					sqlQuery.setString(24, userBean.getRoom());
					sqlQuery.setString(25, userBean.getState());
					sqlQuery.setString(26, userBean.getInitials());
					sqlQuery.setString(27, userBean.getLocale());
					sqlQuery.setTimestamp(28, startTime);
					sqlQuery.setTimestamp(29, startTime);
					sqlQuery.setInt(30, userBean.getOrgKey());
					if (!hasAutoIncrement)
						sqlQuery.setInt(31, userKey);

					sqlQuery.executeUpdate();
					sqlQuery.close();
					c.close();

					// if user table auto-incrementing find userkey
					if (hasAutoIncrement)
						userKey = getUserKey(userBean.getUserid().trim());

					// check if there is a default group for all users and if so add
					// them to this
					if (Group.isExistingGroup("DefaultGroup")) {
						int groupKey = Group.getGroupKey("DefaultGroup");
						if (!Group.isGroupMember(userKey, groupKey))
							Group.addToGroup(userKey, groupKey);
					}

				} catch (SQLException ssx) {
					ssx.printStackTrace();
					Log.console("ERROR", "SQLException:" + ssx.getMessage());
				} catch (Exception ex) {
					ex.printStackTrace();
					Log.console("ERROR", "SQLException:" + ex.getMessage());
				}
			} else {
				userKey = getUserKey(userBean.getUserid());
				Log.console("ERROR",
										"User was not added as the userid already exists.");
			}
		}
		// Allow the bean to get various values
		userBean.setUserKey(userKey);

		return userKey;
	}

	public static synchronized int addUser(String email) {

		return addUser(email, "EN");

	}

	public static synchronized int addUserFromEmployeeID(String employeeid) {

		return addUserWithEmployeeID(employeeid, "EN");

	}

	/**
	 * Method to allow an anonymous session to add a user to the resource library for a specified locale
	 * 
	 * @param email
	 * @param locale
	 * @return userkey
	 */
	public static synchronized int addUser(String email, String locale) {

		int userKey = -1;

		if (!Tools.isBlankOrNull(email)) {

			Timestamp startTime = new Timestamp(System.currentTimeMillis());
			Log.console("INFO",
									"Adding new user with email = " + email);
			Connection c = null;

			/*
			 * Create a random password for the user and set the authority to user.
			 */
			String aPassword = EncyptPasswordIfRequired(generatePassword());

			// prepare the sql
			PromptedQuery sqlQuery = null;
			String addSQL = null;

			boolean hasAutoIncrement = (DBInfo.getInstance().isAutoIncrementing("USERS", "USERKEY"));

			if (hasAutoIncrement) {
				addSQL = "INSERT INTO "
											+ DBInfo.getInstance().getSchema("USERS")
											+ ".USERS "
											+ "(USERID,EMAIL,PASSWORD,AUTHORITY,LOCALE,PASSWORD_CHANGED)"
											+ " VALUES (?,?,?,?,?,?)";
			} else {
				userKey = getNewUserKey();
				addSQL = "INSERT INTO "
											+ DBInfo.getInstance().getSchema("USERS")
											+ ".USERS "
											+ "(USERID,EMAIL,PASSWORD,AUTHORITY,LOCALE,PASSWORD_CHANGED,USERKEY)"
											+ " VALUES (?,?,?,?,?,?,?)";

			}

			try {
				c = DB.getConnection();
				sqlQuery = new PromptedQuery(c, addSQL);
				sqlQuery.setString(1, email.trim());
				sqlQuery.setString(2, email.toLowerCase()
										.trim());
				sqlQuery.setString(3, aPassword);
				sqlQuery.setString(4, "U");
				sqlQuery.setString(5, locale.trim());
				sqlQuery.setTimestamp(6, startTime);
				if (!hasAutoIncrement)
					sqlQuery.setInt(7, userKey);

				Log.console("DEBUG",
										"Adding new user with prepared statement");
				sqlQuery.executeUpdate();
				sqlQuery.close();
				c.close();

				if (hasAutoIncrement)
					userKey = getUserKeyfromEmail(email);

				// check if there is a default group for all users and if so add
				// them to this
				if (Group.isExistingGroup("DefaultGroup")) {
					int groupKey = Group.getGroupKey("DefaultGroup");
					if (!Group.isGroupMember(userKey, groupKey))
						Group.addToGroup(userKey, groupKey);
				}

			} catch (SQLException ssx) {
				ssx.printStackTrace();
				Log.console("ERROR", ssx.getMessage());
			} catch (Exception ex) {
				Log.console("ERROR", ex.getMessage());
			}
		}

		return userKey;
	}

	/**
	 * Add a user who does not define an email address based on employeeid.
	 * 
	 * @param employeeid
	 * @param locale
	 * @return userkey
	 */
	public static synchronized int addUserWithEmployeeID(String employeeid, String locale) {

		int userKey = -1;

		if (!Tools.isBlankOrNull(employeeid)) {

			Timestamp startTime = new Timestamp(System.currentTimeMillis());
			Log.console("INFO",
									"Adding new user with employeeID = " + employeeid);
			Connection c = null;

			/*
			 * Create a random password for the user and set the authority to user.
			 */
			String aPassword = EncyptPasswordIfRequired(generatePassword());
			// prepare the sql
			PromptedQuery sqlQuery = null;
			String addSQL = null;

			boolean hasAutoIncrement = (DBInfo.getInstance().isAutoIncrementing("USERS", "USERKEY"));

			if (hasAutoIncrement) {
				addSQL = "INSERT INTO "
											+ DBInfo.getInstance().getSchema("USERS")
											+ ".USERS "
											+ "(USERID,EMPLOYEEID,PASSWORD,AUTHORITY,LOCALE,PASSWORD_CHANGED)"
											+ " VALUES (?,?,?,?,?,?)";
			} else {
				userKey = getNewUserKey();
				addSQL = "INSERT INTO "
											+ DBInfo.getInstance().getSchema("USERS")
											+ ".USERS "
											+ "(USERID,EMPLOYEEID,PASSWORD,AUTHORITY,LOCALE,PASSWORD_CHANGED,USERKEY)"
											+ " VALUES (?,?,?,?,?,?,?)";

			}

			try {
				c = DB.getConnection();
				sqlQuery = new PromptedQuery(c, addSQL);
				sqlQuery.setString(1, employeeid.trim());
				sqlQuery.setString(2, employeeid.trim());
				sqlQuery.setString(3, aPassword);
				sqlQuery.setString(4, "U");
				sqlQuery.setString(5, locale.trim());
				sqlQuery.setTimestamp(6, startTime);
				if (!hasAutoIncrement)
					sqlQuery.setInt(7, userKey);

				Log.console("DEBUG",
										"Adding new user with prepared statement");
				sqlQuery.executeUpdate();
				sqlQuery.close();
				c.close();

				if (hasAutoIncrement)
					userKey = getUserKeyFromEmployeeID(employeeid);

				// check if there is a default group for all users and if so add
				// them to this
				if (Group.isExistingGroup("DefaultGroup")) {
					int groupKey = Group.getGroupKey("DefaultGroup");
					if (!Group.isGroupMember(userKey, groupKey))
						Group.addToGroup(userKey, groupKey);
				}

			} catch (SQLException ssx) {
				ssx.printStackTrace();
				Log.console("ERROR", ssx.getMessage());
			} catch (Exception ex) {
				Log.console("ERROR", ex.getMessage());
			}
		}

		return userKey;
	}

	/**
	 * Update user's information - if null will not be updated in database
	 * 
	 * @param userKey
	 * @param userForm
	 */

	public static void updateUserValues(int userKey, RegistrationForm userForm) {

		// Only update when there is a user and a form
		if (-1 != userKey && null != userForm) {
			boolean hasUpdated = false;
			ResultTable rs = Query.runQuery("SELECT * FROM $#SCHEMA.USERS WHERE USERKEY="
											+ userKey);
			if (rs.getRowCount() > 0){
				if (updateUserValue(userKey, rs, "ADDRESS_1", userForm.getAddress_1())) hasUpdated = true;
				if (updateUserValue(userKey, rs, "ADDRESS_2", userForm.getAddress_2())) hasUpdated = true;
				if (updateUserValue(userKey, rs, "COMPANY", userForm.getCompany())) hasUpdated = true;
				if (updateUserValue(userKey, rs, "COUNTRY", userForm.getCountry())) hasUpdated = true;
				if (updateUserValue(userKey, rs, "DEPARTMENT", userForm.getDepartment())) hasUpdated = true;
				
				if (updateUserValue(userKey, rs, "EMAIL", userForm.getEmail())) hasUpdated = true;
				if (updateUserValue(userKey, rs, "EMPLOYEEID", userForm.getEmployeeid())) hasUpdated = true;
				if (updateUserValue(userKey, rs, "FLOOR", userForm.getFloor())) hasUpdated = true;
				if (updateUserValue(userKey, rs, "FORENAME", userForm.getForename())) hasUpdated = true;
				if (updateUserValue(userKey, rs, "INITIALS", userForm.getInitials())) hasUpdated = true;

				if (updateUserValue(userKey, rs, "LOCATION", userForm.getLocation())) hasUpdated = true;
				if (updateUserValue(userKey, rs, "MAILPOINT", userForm.getMailpoint())) hasUpdated = true;
				if (updateUserValue(userKey, rs, "MOB_NO", userForm.getMob_no())) hasUpdated = true;
				if (updateUserValue(userKey, rs, "NICKNAME", userForm.getNickname())) hasUpdated = true;
				if (updateUserValue(userKey, rs, "ORG", userForm.getOrg())) hasUpdated = true;

				if (updateUserValue(userKey, rs, "POSTCODE", userForm.getPostcode())) hasUpdated = true;
				if (updateUserValue(userKey, rs, "ROOM", userForm.getRoom())) hasUpdated = true;
				if (updateUserValue(userKey, rs, "SURNAME", userForm.getSurname())) hasUpdated = true;
				if (updateUserValue(userKey, rs, "STATE", userForm.getState())) hasUpdated = true;
				if (updateUserValue(userKey, rs, "TEAM", userForm.getTeam())) hasUpdated = true;

				if (updateUserValue(userKey, rs, "TEL_NO", userForm.getTel_no())) hasUpdated = true;
				if (updateUserValue(userKey, rs, "TITLE", userForm.getTitle())) hasUpdated = true;
				if (updateUserValue(userKey, rs, "TOWN", userForm.getTown())) hasUpdated = true;
				if (updateUserValue(userKey, rs, "LOCALE", userForm.getLocale())) hasUpdated = true;
				if (updateUserValue(userKey, rs, "ORGKEY", userForm.getOrgKey())) hasUpdated = true;
				if (hasUpdated)
					updateUserValue(userKey, rs, "LAST_UPDATE", (new Timestamp(System.currentTimeMillis())).toString());
			}

			rs = Query.runQuery("SELECT * FROM $#SCHEMA.USER_INFO WHERE USERKEY="
										+ userKey);
			if (rs.getRowCount() > 0) {
				if (updateUserInfoValue(userKey, rs, "CUSTOM1", userForm.getCustom1())) hasUpdated = true;
				if (updateUserInfoValue(userKey, rs, "CUSTOM2", userForm.getCustom2())) hasUpdated = true;
				if (updateUserInfoValue(userKey, rs, "CUSTOM3", userForm.getCustom3())) hasUpdated = true;
				if (updateUserInfoValue(userKey, rs, "CUSTOM4", userForm.getCustom4())) hasUpdated = true;
				if (updateUserInfoValue(userKey, rs, "CUSTOM5", userForm.getCustom5())) hasUpdated = true;
				if (updateUserInfoValue(userKey, rs, "CUSTOM6", userForm.getCustom6())) hasUpdated = true;
				if (updateUserInfoValue(userKey, rs, "CUSTOM7", userForm.getCustom7())) hasUpdated = true;
				if (updateUserInfoValue(userKey, rs, "CUSTOM8", userForm.getCustom8())) hasUpdated = true;
				if (updateUserInfoValue(userKey, rs, "CUSTOM9", userForm.getCustom9())) hasUpdated = true;
			} else {
				// Add new one in
				Connection c = null;
				String addSQL = "INSERT INTO "
											+ DBInfo.getInstance().getSchema("USER_INFO")
											+ ".USER_INFO "
											+ "(CUSTOM1,CUSTOM2,CUSTOM3,CUSTOM4,CUSTOM5,CUSTOM6,"
											+ "CUSTOM7,CUSTOM8,CUSTOM9,USERKEY)"
											+ " VALUES (?,?,?,?,?,?,?,?,?,?)";
				PromptedQuery sqlQuery = null;
				try {
					c = DB.getConnection();
					sqlQuery = new PromptedQuery(c, addSQL);

					if (userForm.getAuth() == null) {
						userForm.setAuth("U");
					}

					sqlQuery.setString(1, userForm.getCustom1()
											.trim());
					sqlQuery.setString(2, userForm.getCustom2()
											.trim());
					sqlQuery.setString(3, userForm.getCustom3()
											.trim());
					sqlQuery.setString(4, userForm.getCustom4()
											.trim());
					sqlQuery.setString(5, userForm.getCustom5()
											.trim());
					sqlQuery.setString(6, userForm.getCustom6()
											.trim());
					sqlQuery.setString(7, userForm.getCustom7()
											.trim());
					sqlQuery.setString(8, userForm.getCustom8()
											.trim());
					sqlQuery.setString(9, userForm.getCustom9()
											.trim());
					sqlQuery.setInt(10, userKey);

					sqlQuery.executeUpdate();
					sqlQuery.close();
					c.close();

				} catch (SQLException ssx) {
					ssx.printStackTrace();
					Log.console("ERROR", ssx.getMessage());
				} catch (Exception ex) {
					Log.console("ERROR", ex.getMessage());
				}

			}
		}
	}

	/**
	 * Update user's information - if null will not be updated in database
	 * 
	 * @param userBean
	 */

	public static void updateUserValues(UserBean userBean) {

		// Only update when there is a user
		if (-1 != userBean.getUserKey() && null != userBean) {
			boolean hasUpdated = false;
			ResultTable rs = Query.runQuery("SELECT * FROM $#SCHEMA.USERS WHERE USERKEY="
											+ userBean.getUserKey());
			if (rs.getRowCount() > 0){
				if (updateUserValue(userBean.getUserKey(), rs, "DEPARTMENT", userBean.getDepartment()))
					hasUpdated = true;
				if (updateUserValue(userBean.getUserKey(), rs, "EMAIL", userBean.getEmail()))
					hasUpdated = true;
				if (hasUpdated) {
					Timestamp startTime = new Timestamp(System.currentTimeMillis());
					updateUserValue(userBean.getUserKey(), rs, "LAST_UPDATE", startTime.toString());
				}
			}
		}
	}
	
	public static UserBean getUserBeanByID(String userid) {
		UserBean userBean = null;
		if (User.isExistingUser(userid)) {
			userBean = new UserBean(userid);
			userBean.setUserKey(User.getUserKey(userid));
			if (userBean.getUserKey() != -1) {
					userBean.setAuthority(User.getAuth(userBean.getUserKey()));
					userBean.setEmail(User.getEmail(userBean.getUserKey()));
			}
		}
		
		return userBean;
	}
	
	public static UserBean getUserBeanByKey(int userKey) {
		UserBean userBean = null;
		if (User.isExistingUser(userKey)) {
			userBean = new UserBean(userKey);
			userBean.setUserid(User.getUserIDfromKey(userKey));
		}
		
		return userBean;
	}
	
	/**
	 * Update user's attribute value and log it.
	 * 
	 * @param userKey
	 * @param attribute
	 * @param value
	 * @return
	 */
	public static boolean updateUserValue(int userKey, String attribute, String value) {

		String SQL = null;

		if (value != null) {
			SQL = "SELECT " + attribute + " FROM $#SCHEMA.USERS WHERE USERKEY=" + userKey;

			ResultTable rs = Query.runQuery(SQL);
			return updateUserValue(userKey, rs, attribute, value);
		}

		return false;
	}

	/**
	 * Update user's attribute value and log it.
	 * 
	 * @param userKey
	 * @param attribute
	 * @param value
	 * @return
	 */
	public static boolean updateUserValue(int userKey, String attribute, int value) {

		String SQL = null;

		SQL = "SELECT " + attribute + " FROM $#SCHEMA.USERS WHERE USERKEY=" + userKey;

		ResultTable rs = Query.runQuery(SQL);
		return updateUserValue(userKey, rs, attribute, value);
	}

	/**
	 * Update user's value and log it if neccessary
	 * 
	 * @param userKey
	 * @param rs
	 * @param attribute
	 * @param value
	 * @return
	 */
	public static boolean updateUserValue(int userKey, ResultTable rs, String attribute, String value) {

		String SQL = null;

		if (value != null && rs.getRowCount() > 0)
			if (!rs.getStringNotNull(1, attribute)
									.equals(value)) {
				logUserTransaction(userKey, 28,
										Props.getInstance().getResource("message.txn.updated.user",
																new Object[] { attribute, getUserIDfromKey(userKey) }));
				SQL = "UPDATE " + DBInfo.getInstance().getSchema("USERS") + ".USERS SET " + attribute
										+ "=? WHERE USERKEY=?";
				// a timestamp column such as LAST_UPDATE is given the text of a timestamp
				runUpdate(SQL, DBInfo.getInstance().getColumnType("USERS", attribute) == Types.TIMESTAMP
										? (Object) Timestamp.valueOf(value) : value, userKey);
				return true;
			}

		return false;
	}

	public static boolean updateUserValue(int userKey, ResultTable rs, String attribute, int value) {

		String SQL = null;

		if (rs.getRowCount() > 0)
			if (rs.getInt(1, attribute) != value) {
				logUserTransaction(userKey, 28,
										Props.getInstance().getResource("message.txn.updated.user",
																new Object[] { attribute, getUserIDfromKey(userKey) }));
				SQL = "UPDATE " + DBInfo.getInstance().getSchema("USERS") + ".USERS SET " + attribute
										+ "='" + value + "' WHERE USERKEY=" + userKey;
				DB.executeUpdate(SQL);
				return true;
			}

		return false;
	}

	/**
	 * Update user's information
	 * 
	 * @param userKey
	 * @param rs
	 * @param attribute
	 * @param value
	 */

	public static boolean updateUserInfoValue(int userKey, ResultTable rs, String attribute, String value) {

		String SQL = null;
		if (value != null && rs.getRowCount() > 0)
			if (!rs.getStringNotNull(1, attribute)
									.equals(value)) {
				logUserTransaction(userKey, 29,
										Props.getInstance().getResource("message.txn.updated.userinfo",
																new Object[] { attribute, getUserIDfromKey(userKey) }));
				SQL = "UPDATE " + DBInfo.getInstance().getSchema("USER_INFO") + ".USER_INFO SET "
										+ attribute + "=? WHERE USERKEY=?";
				runUpdate(SQL, value, userKey);
				return true;
			}

		return false;
	}

	/**
	 * Update users' information
	 * Takes an array of userkeys as input to allow selection of multiple users
	 * 
	 * @param userkeys
	 * @param attribute
	 * @param value
	 */

	public static void updateUserValue(Integer[] userkeys, String attribute, String value) {
		for (int i = 0; i < userkeys.length; i++) {
			updateUserValue(userkeys[i].intValue(), attribute, value);
		}
	}

	public static void updateUserInfo(RegistrationForm userForm) {

		logUserTransaction(userForm.getUserkey(), 30,
								Props.getInstance().getResource("message.txn.updated.user.update"));

		updateUserValues(userForm.getUserkey(), userForm);

		if (!Tools.isBlankOrNull(userForm.getPassword())) {
			Log.console("DEBUG", "Updating user password for "
									+ userForm.getUserid());
			setPassword(userForm.getUserkey(), userForm.getPassword(), false);
		}
	}

	public static int AddOrUpdateUser(RegistrationForm userForm) {

		// check if user already known on this system already and add/update them
		int userKey = getUserKey(userForm);

		if (userKey == -1) {
			userKey = addUser(userForm);
		} else {
			updateUserValues(userKey, userForm);
		}

		return userKey;
	}

	/**
	 * Get a new unique userkey for the system
	 */
	public static synchronized int getNewUserKey() {

		int userKey = 0;

		String SQL = "SELECT MAX(USERKEY) AS USERKEY FROM "
								+ DBInfo.getInstance().getSchema("USERS")
								+ ".USERS";

		userKey = DB.getInt(1, SQL);

		return userKey + 1;
	}

	/**
	 * Method to update the access table when the user logs in successfully
	 * 
	 * @param int
	 *            userKey
	 */

	public static void logUser(int userKey) {
		logUser(getUserIDfromKey(userKey));
	}

	/**
	 * Method to update the access table when the user logs in successfully
	 * 
	 * @param String
	 *            userid
	 */
	public static void logUser(String userid) {

		int userKey = getUserKey(userid);

		Timestamp currentTime = new Timestamp(System.currentTimeMillis());
		// check which table to use
		String accessTable = "USER_ACCESS";
		if (!DBInfo.getInstance().hasTable(accessTable))
			accessTable = "ACCESS";

		// check which column to use
		String column = "DATETIME";
		if (!DBInfo.getInstance().hasColumn(accessTable, column))
			column = "DATE_TIME";

		/*
		 * Log which user has logged on successfully and when.
		 */

		String SQL = "INSERT INTO " + DBInfo.getInstance().getSchema(accessTable) + "."
								+ accessTable + " (USERKEY," + column + ") VALUES ("
								+ userKey + ",'" + currentTime + "')";

		DB.executeUpdate(SQL);
		
	}

	/**
	 * Log successful transactions performed by the user on the system.
	 * 
	 * @param userKey
	 * @param transactionId
	 * @param transactionData
	 */
	public static void logUserTransaction(int userKey, int transactionId, String transactionData) {

		Timestamp now = new Timestamp(System.currentTimeMillis());

		Log.console("INFO", "Logging " + transactionData);

		// check column name
		String column = "DATETIME";
		if (!DBInfo.getInstance().hasColumn("TX_LOG", column))
			column = "DATE_TIME";
		String insert = "INSERT INTO $#SCHEMA.TX_LOG (USERKEY,TX_ID,TX_DATA,"
								+ column + ") VALUES (?,?,?,?)";

		runUpdate(insert, userKey, transactionId, transactionData, now);

	}

	/**
	 * Method to find a user key from their email address
	 * 
	 * @param String
	 *            emailAddress
	 * @return int
	 */
	public static int getUserKeyfromEmail(String emailAddress) {
		if (Tools.isBlankOrNull(emailAddress))
			return -1;

		return queryForInt("USERKEY", "SELECT DISTINCT USERKEY FROM "
											+ DBInfo.getInstance().getSchema("USERS")
											+ ".USERS WHERE LOWER(EMAIL) = ?", emailAddress.trim()
																	.toLowerCase());

	}

	/**
	 * Method to find a user key from their employee id
	 * 
	 * @param String
	 *            employeeID
	 * @return int
	 */
	public static int getUserKeyFromEmployeeID(String employeeID) {
		if (Tools.isBlankOrNull(employeeID))
			return -1;

		return queryForInt("USERKEY", "SELECT DISTINCT USERKEY FROM "
											+ DBInfo.getInstance().getSchema("USERS")
											+ ".USERS WHERE LOWER(EMPLOYEEID) = ?", employeeID.trim()
																						.toLowerCase());

	}

	/**
	 * Returns true if the userid is found on the user table
	 * 
	 * @param String
	 *            userid
	 * @return boolean
	 */
	public static boolean isExistingUser(String userid) {

		if (userid != null)
			if (null == queryForString("USERID",
									"SELECT DISTINCT USERID FROM "
															+ DBInfo.getInstance().getSchema("USERS")
															+ ".USERS WHERE UPPER(USERID) = ?", userid.toUpperCase()))
				return false;
			else
				return true;
		else
			return false;

	}

	/**
	 * Returns true if the userkey is found on the user table
	 * 
	 * @param int
	 *            userKey
	 * @return boolean
	 */
	public static boolean isExistingUser(int userKey) {
		return isExistingUser("USERS", userKey);
	}

	public static boolean isExistingUser(String tableName, int userKey) {

		if (DBInfo.getInstance().hasColumn(tableName, "USERKEY")) {
			if (-1 == DB.getInt("USERKEY",
									"SELECT DISTINCT USERKEY FROM "
															+ DBInfo.getInstance().getSchema(tableName)
															+ "." + tableName + " WHERE USERKEY = " + userKey))
				return false;
			else
				return true;
		} else
			return false;

	}

	public static Locale getLocale(int userKey) {
		// Set current locale
		String locale = DB.getString("LOCALE",
								"SELECT DISTINCT LOCALE FROM "
														+ DBInfo.getInstance().getSchema("USERS")
														+ ".USERS WHERE USERKEY = " + userKey);
		if (null == locale || locale.length() < 2)
			return (new Locale("en"));
		else {
			if (locale.indexOf("_") != -1 && locale.length() == 5)
				return new Locale(locale.substring(0, 2), locale.substring(3, 5));
			else
				return new Locale(locale.substring(0, 2));
		}

	}

	/**
	 * Returns the actual value for the user's locale...
	 * Intended for if need to check if set explicitly
	 * 
	 * @param int
	 *            userKey
	 * @return String
	 */
	public static String getLocaleValue(int userKey) {
		// Set current locale
		String locale = DB.getString("LOCALE", "SELECT DISTINCT LOCALE FROM "
											+ DBInfo.getInstance().getSchema("USERS")
											+ ".USERS WHERE USERKEY = " + userKey);

		return locale;
	}

	/**
	 * Method to return the user's authority on the system
	 * 
	 * @param String
	 *            userid
	 * @return String
	 */
	public static String getAuth(String userid) {

		String authority = queryForString("AUTHORITY",
								"SELECT DISTINCT AUTHORITY FROM "
														+ DBInfo.getInstance().getSchema("USERS")
														+ ".USERS WHERE UPPER(USERID) = ?", userid.trim()
																		.toUpperCase());

		if (null == authority)
			return "N";
		else
			return authority;

	}

	public static String getAuth(HttpSession session) {
		String authority = (String) session.getAttribute("authority");
		if (null == authority)
			authority = "N";
		return authority;
	}

	public static String getUserID(HttpSession session) {
		return (String) session.getAttribute("userid");
	}

	public static String getAuthenticationKey(HttpSession session) {
		return (String) session.getAttribute("userauthenticationkey");
	}

	/**
	 * Method to return the user's authority on the system
	 * 
	 * @param int
	 *            userKey
	 * @return String
	 */
	public static String getAuth(int userKey) {

		String authority = DB.getString("AUTHORITY",
								"SELECT DISTINCT AUTHORITY FROM "
														+ DBInfo.getInstance().getSchema("USERS")
														+ ".USERS WHERE USERKEY = " + userKey);

		if (null == authority)
			return "N";
		else
			return authority;
	}

	/**
	 * Method to return a users authority for a given function
	 * 
	 * @param int
	 *            userKey
	 * @return String
	 */
	public static String getAuth(int userKey, String authType) {
		String userAuthority = getAuth(userKey);
		String authority = DB.getString("AUTHORITY",
								"SELECT DISTINCT AUTHORITY FROM "
														+ DBInfo.getInstance().getSchema("USER_AUTHORITY")
														+ ".USER_AUTHORITY WHERE USERKEY = " + userKey
														+ " AND AUTHTYPE= '" + authType + "'");

		if (null == authority)
			return userAuthority;

		else
			return authority;
	}

	/**
	 * Returns a value set for an attribute of a user...
	 * if doesn't exist returns null
	 * 
	 * @param int
	 *            userKey
	 * @param String
	 *            attribute
	 * @return String
	 */
	public static String getUserAttribute(int userKey, String attribute) {

		String v = DB.getString("VALUE",
								"SELECT DISTINCT VALUE FROM "
														+ DBInfo.getInstance().getSchema("USER_PREFERENCE")
														+ ".USER_PREFERENCE WHERE USERKEY = " + userKey
														+ " AND UPPER(ATTRIBUTE) = '" + attribute.toUpperCase()
														+ "'");

		return v;
	}

	/**
	 * Sets an attribute against a user in th database
	 * 
	 * @param int
	 *            userKey
	 * @param String
	 *            attribute
	 * @param String
	 *            value
	 */
	public static void setUserAttribute(int userKey, String attribute, String value) {
		String v = DB.getString("ATTRIBUTE",
								"SELECT DISTINCT ATTRIBUTE FROM "
														+ DBInfo.getInstance().getSchema("USER_PREFERENCE")
														+ ".USER_PREFERENCE WHERE USERKEY = " + userKey
														+ " AND UPPER(ATTRIBUTE) = '" + attribute.toUpperCase()
														+ "'");

		if (attribute.equalsIgnoreCase(v))
			DB.executeUpdate("UPDATE "
									+ DBInfo.getInstance().getSchema("USER_PREFERENCE")
									+ ".USER_PREFERENCE SET VALUE = '" + value + "' WHERE USERKEY = "
									+ userKey + " AND UPPER(ATTRIBUTE) = '" + attribute.toUpperCase()
									+ "'");
		else
			DB.executeUpdate("INSERT INTO "
									+ DBInfo.getInstance().getSchema("USER_PREFERENCE")
									+ ".USER_PREFERENCE VALUES(" + userKey + ",'"
									+ attribute.toUpperCase() + "','" + value + "')");

	}

	/**
	 * Method to set the user's authority on the system
	 * 
	 * @param int
	 *            userKey
	 * @param String
	 *            authority
	 */
	public static void setUserAuthority(int userKey, String authority) {
		if (!Tools.isBlankOrNull(authority) && authority.length() == 1)
			updateUserValue(userKey, "AUTHORITY", authority);

	}

	/**
	 * Method to set the user's authority for a particular function
	 * 
	 * @param int
	 *            userKey
	 * @param String
	 *            authType
	 * @param String
	 *            authority
	 */
	public static void setUserAuthority(int userKey, String authType, String authority) {
		String SQL = "";
		String v = DB.getString("AUTHTYPE",
								"SELECT DISTINCT AUTHTYPE FROM "
														+ DBInfo.getInstance().getSchema("USER_AUTHORITY")
														+ ".USER_AUTHORITY WHERE USERKEY = " + userKey
														+ " AND UPPER(AUTHTYPE) = '" + authType.toUpperCase()
														+ "'");
		if (authType.equalsIgnoreCase(v))
			SQL = "UPDATE " + DBInfo.getInstance().getSchema("USER_AUTHORITY") + ".USER_AUTHORITY SET AUTHORITY = '"
									+ authority + "' WHERE USERKEY = " + userKey
									+ " AND UPPER(AUTHTYPE) = '" + authType.toUpperCase() + "'";
		else
			SQL = "INSERT INTO "
									+ DBInfo.getInstance().getSchema("USER_AUTHORITY") + ".USER_AUTHORITY VALUES("
									+ userKey + ",'" + authType.toUpperCase() + "','" + authority + "')";

		DB.executeUpdate(SQL);
	}

	/**
	 * Method to retrieve the full name of the user on the system from their
	 * email address
	 * 
	 * @param String
	 *            email
	 * @return String
	 */
	public static String getUserNameFromEmail(String email) {

		return queryForString("NAME",
								"SELECT DISTINCT FORENAME || ' ' || SURNAME AS NAME FROM "
														+ DBInfo.getInstance().getSchema("USERS")
														+ ".USERS WHERE UPPER(EMAIL) = ?",
														email.toUpperCase());

	}

	/**
	 * Method to get the user name from the user key
	 * 
	 * @param int
	 *            userKey
	 * @return String
	 */
	public static String getUserName(int userKey) {

		return DB.getString("NAME",
								"SELECT DISTINCT FORENAME || ' ' || SURNAME AS NAME FROM "
														+ DBInfo.getInstance().getSchema("USERS")
														+ ".USERS WHERE USERKEY =" + userKey);

	}

	/**
	 * Get the main user information
	 * 
	 * @param userKey
	 * @return
	 */
	public static String getUserDetails(int userKey) {

		ResultTable rs = Query.runQuery("SELECT DISTINCT USERKEY,USERID,FORENAME,SURNAME,EMAIL FROM "
										+ DBInfo.getInstance().getSchema("USERS") + ".USERS WHERE USERKEY ="
										+ userKey);

		return rs.getColumnValuePairs(1);
	}

	/**
	 * Return the user's data but with a few non-registration attributes removed
	 * 
	 * @param userKey			
	 * @return
	 */
	public static String getUserData(int userKey) {
		String userKeyQuery = Query.getSQLFromProperty("email.selected.user.query");

		userKeyQuery = Tools.replaceSubStr(userKeyQuery, "$#USERKEY", userKey, true);

		ResultTable rs = Query.runQuery(userKeyQuery);
		StringBuffer userData = new StringBuffer();

		for (int i = 1; i < rs.getColumnCount() + 1; i++)
			if (!rs.getColumnName(i)
									.equalsIgnoreCase("PASSWORD")
									&& !rs.getColumnName(i)
															.equalsIgnoreCase("AUTHORITY")
									&& !rs.getColumnName(i)
															.equalsIgnoreCase("EXPIRED")
									&& !rs.getColumnName(i)
															.equalsIgnoreCase("LAST_UPDATE")
									&& !rs.getColumnName(i)
															.equalsIgnoreCase("CREATED")
									&& !rs.getColumnName(i)
															.equalsIgnoreCase("PASSWORD_CHANGED"))
				userData.append(rs.getColumnName(i)
										+ "=" + rs.getString(1, i) + "\n");

		return ("USER DETAILS\n" + userData.toString());
	}

	/**
	 * Method to get a userid from a user's key id
	 * 
	 * @param int
	 *            userKey
	 * @return String
	 */

	public static String getUserIDfromKey(int userKey) {

		return DB.getString("USERID", "SELECT DISTINCT USERID FROM "
											+ DBInfo.getInstance().getSchema("USERS")
											+ ".USERS WHERE USERKEY = " + userKey);

	}

	/**
	 * Method to return a user's full name from their key
	 * 
	 * @param int
	 *            userKey
	 * @return String
	 */
	public static String getUserNamefromKey(int userKey) {

		return DB.getString("$#FORENAME $#SURNAME",
								"SELECT DISTINCT FORENAME,SURNAME FROM "
														+ DBInfo.getInstance().getSchema("USERS")
														+ ".USERS WHERE USERKEY = " + userKey);

	}

	/**
	 * Method to get a user's email address from their key
	 * 
	 * @param int
	 *            userKey
	 * @return String
	 */
	public static String getEmailfromKey(int userKey) {

		return DB.getString("EMAIL", "SELECT DISTINCT EMAIL FROM "
											+ DBInfo.getInstance().getSchema("USERS")
											+ ".USERS WHERE USERKEY = " + userKey);

	}

	/**
	 * Method to get a user's email address
	 * 
	 * @param String
	 *            userid
	 * @return String
	 */

	public static String getEmail(String userid) {

		return queryForString("EMAIL", "SELECT DISTINCT EMAIL FROM "
											+ DBInfo.getInstance().getSchema("USERS")
											+ ".USERS WHERE UPPER(USERID) = ?",
											userid.toUpperCase());

	}

	public static String getEmail(int userKey) {

		return DB.getString("EMAIL", "SELECT DISTINCT EMAIL FROM "
											+ DBInfo.getInstance().getSchema("USERS")
											+ ".USERS WHERE USERKEY = " + userKey);

	}

	/**
	 * Checks if the password supplied matches the password stored against the
	 * userId
	 * 
	 * @param String
	 *            userid
	 * @param String
	 *            password
	 * @return boolean
	 */
	public static boolean checkPW(String userid, String password) {

		boolean valid = false;
		int userKey = getUserKey(userid);
		if (userKey != -1) {

			String legacyPassword = getPassword(userid);

			if (password.trim()
									.equals(legacyPassword.trim())) {
				valid = true;
				// check if should be encrypted and the password isn't
				if (Props.getInstance().isTrue("password.encrypt")) {
					if (password.length() < 40)
						setPassword(userKey, password, false);
					else
						valid = false; // the stored digest itself is not the password
				}
			}
			// otherwise compare against the encrypted password
			else if (EncryptSHA(password.trim()).equals(legacyPassword))
				valid = true;
		}
		return valid;
	}

	/**
	 * Check if the user's password has expired
	 * 
	 * @param userKey
	 * @return
	 */
	public static boolean isPasswordExpired(int userKey) {

		//Check password age first
		checkPasswordAge(userKey);

		// now return if password expired marker is set
		return Tools.isTrue(DB.getString("EXPIRED",
								"SELECT DISTINCT EXPIRED FROM "
														+ DBInfo.getInstance().getSchema("USERS")
														+ ".USERS WHERE USERKEY=" + userKey));
	}

	/**
	 * Mark the user's password as expired if it is older than the timeout period
	 * 
	 * @param userKey
	 */
	public static void checkPasswordAge(int userKey) {

		//Check password age first
		if (!Props.getInstance().isTrue("password.timeout"))
			return;

		Timestamp now = new Timestamp(System.currentTimeMillis());

		int period = Props.getInstance().getIntProperty("password.timeout.period");

		String SQL = "SELECT DISTINCT EXPIRED,PASSWORD_CHANGED FROM "
								+ DBInfo.getInstance().getSchema("USERS")
								+ ".USERS WHERE USERKEY=" + userKey;

		String expired = DB.getString("EXPIRED", SQL);

		Timestamp updated = DB.getTimestamp("PASSWORD_CHANGED", SQL);

		if (Tools.isFalse(expired) && null != updated && period != -1) {
			Log.console("DEBUG", "Password updated [" + updated + "] Age [" + ((now.getTime() - updated.getTime()) / (60 * 60 * 24 * 1000)) + " days] Max age [" + period + " days]");
			//Subtract the time stamp of the password against the current time to determine the age
			// in milliseconds then convert to days
			if ((now.getTime() - updated.getTime()) / (60 * 60 * 24 * 1000) > period) {
				setPasswordExpired(userKey, true);
				Log.console("DEBUG", "Password is expired through timeout");
			}
		} else {
			if (null == updated) {
				setPasswordTimer(userKey);
			}
		}
	}

	/**
	 * Delete any stored old password stored longer the specified maximum length
	 * of time
	 * 
	 * @param userKey
	 * @return
	 */
	public static boolean deleteOldPasswordStrings(int userKey) {

		// This is generic if needed for password re-use or character comparison.
		int period = Props.getInstance().getIntProperty("password.period", 1000);	// default period in days

		if (period != -1) {
			Log.console("DEBUG", "Deleting password segments for user "
				+userKey+" older than "
				+ period + " days");
			return DB.executeUpdate(Tools.replaceSubStr("DELETE FROM $#SCHEMA.PASSWORDS WHERE USERKEY="
											+ userKey + " AND UPDATED < '$#TIMESTAMP'", "$#TIMESTAMP",
									new Timestamp(System.currentTimeMillis() - (((long) period) * 24 * 60 * 60 * 1000)).toString(), true));
		} else
			return false;
	}

	/**
	 * Get list of passwords or parts of passwords already used
	 * Password history will be expired for timer set and then expired passwords
	 * will be deleted.
	 * 
	 * @param userKey
	 * @return
	 */
	public static String getPreviousPasswordsString(int userKey) {
		deleteOldPasswordStrings(userKey);

		String previousPasswords = "";
		String[] previous = Query.runQuery("SELECT DISTINCT PASSWORD FROM $#SCHEMA.PASSWORDS WHERE USERKEY="
											+ userKey)
												.getStringArray("PASSWORD");

		for (int i = 0; i < previous.length; i++) {
			if (i == 0)
				previousPasswords += previous[i];
			else
				previousPasswords += "," + previous[i];
		}

		return previousPasswords;
	}

	/**
	 * Set password as expired marker in database
	 * 
	 * @param userKey
	 * @param expire
	 */

	public static void setPasswordExpired(int userKey, boolean expire) {
		String expired = "N";
		if (expire)
			expired = "Y";
		Log.console("INFO", "Setting password expired for user "
											+ getUserIDfromKey(userKey));
		DB.executeUpdate("UPDATE "
										+ DBInfo.getInstance().getSchema("USERS") + ".USERS SET EXPIRED ='"
										+ expired + "' WHERE USERKEY=" + userKey);
		//record transaction
		logUserTransaction(userKey, 31,
								Props.getInstance().getResource("message.txn.user.password.expired"));
	}

	/**
	 * Set the password timer
	 * 
	 * @param userKey
	 */
	public static void setPasswordTimer(int userKey) {

		Timestamp updated = new Timestamp(System.currentTimeMillis());
		Log.console("DEBUG", "Updating password timestamp for user "
											+ getUserIDfromKey(userKey));
		DB.executeUpdate("UPDATE "
										+ DBInfo.getInstance().getSchema("USERS")
										+ ".USERS SET PASSWORD_CHANGED ='" + updated + "' WHERE USERKEY="
										+ userKey);

		//record transaction
		logUserTransaction(userKey, 32,
								Props.getInstance().getResource("message.txn.user.password.reset"));
	}

	/**
	 * Method to return the whether the user authority matches the required authority
	 * 
	 * @param String
	 *            userauthority
	 * @param String
	 *            requiredauthority
	 * @return boolean
	 */
	public static boolean checkAuth(String userauthority, String requiredauthority) {

		boolean valid = false;

		if (null != userauthority && null != requiredauthority) {

			// Check if anonymous access is allowed
			if (requiredauthority.equalsIgnoreCase("N")) {
				valid = true;
				return valid;
			}

			// Check if user level access is allowed
			if (requiredauthority.equalsIgnoreCase("U") && (userauthority.equalsIgnoreCase("U") || userauthority.equalsIgnoreCase("H") || userauthority.equalsIgnoreCase("S") || userauthority.equalsIgnoreCase("A"))) {
				valid = true;
				return valid;
			}

			// Check if helpdesk level access is allowed
			if (requiredauthority.equalsIgnoreCase("H")
									&& (userauthority.equalsIgnoreCase("H") || userauthority.equalsIgnoreCase("S") || userauthority.equalsIgnoreCase("A"))) {
				valid = true;
				return valid;
			}

			// Check if application owner level access is allowed
			if (requiredauthority.equalsIgnoreCase("S") && (userauthority.equalsIgnoreCase("S") || userauthority.equalsIgnoreCase("A"))) {
				valid = true;
				return valid;
			}

			// Check if admin level access is allowed
			if (requiredauthority.equalsIgnoreCase("A") && userauthority.equalsIgnoreCase("A")) {
				valid = true;
				return valid;
			}
		}

		return valid;

	}

	/**
	 * Check a new password against the standard and the user's previous passwords
	 * and return an int value for the failing found
	 * 
	 * PASSWORD_COMPLIANT 0 No failings
	 * PASSWORD_TOO_SHORT 1
	 * PASSWORD_TOO_LONG 2
	 * PASSWORD_REQUIRES_NON_NUMERIC_CHAR 3
	 * PASSWORD_REQUIRES_NUMERIC_CHAR 4
	 * PASSWORD_EXCEEDS_SEQUENTIAL_MATCHING_CHAR_LIMIT 5
	 * PASSWORD_MATCHES_PREVIOUS 6
	 * PASSWORD_MATCHES_PREVIOUS_SEQUENTIAL_CHARS 7
	 * 
	 * @param userKey
	 * @param password
	 * @return
	 */
	public static int checkNewPasswordStandard(int userKey, String password) {

		int result = PASSWORD_COMPLIANT;

		if (Props.getInstance().isTrue("password.check") && result == PASSWORD_COMPLIANT) {
			result = checkPasswordStandard(password);
			if (result == PASSWORD_COMPLIANT) {
				// Check if the password has been used before
				String previousPasswords = getPreviousPasswordsString(userKey);

				// Check if password re-use is allowed
				if (Props.getInstance().isFalse("password.reuse")) {
					// check if current password is similar to an older password
					if (previousPasswords.indexOf(EncyptPasswordIfRequired(password)) != -1) {
						result = PASSWORD_MATCHES_PREVIOUS;
					} else {
						//Check if chunks of the password match any of the old passwords
						if (Props.getInstance().hasProperty("password.max.previous.chars")) {
							int maxChunkLength = Props.getInstance().getIntProperty("password.max.previous.chars");

							//Extract a chunk of the length defined and check against passwords of chunks of all old passwords
							for (int i = 0; i < password.length() - maxChunkLength; i++) {
								Log.console("DEBUG", "Checking password chunk of length " + maxChunkLength + " starting at " + i);
								// Check for match step thru password in chunks
								if (previousPasswords.indexOf(EncyptPasswordIfRequired(password.substring(i, i + maxChunkLength))) != -1) {
									result = PASSWORD_MATCHES_PREVIOUS_SEQUENTIAL_CHARS;
									break;
								}
							}
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * Check password meets standard set by the component
	 * similar to belt and braces (on top of the containing application's
	 * options)
	 * 
	 * 0 No failings
	 * 1 = Too short
	 * 2 = Too long
	 * 3 = No non-numeric characters
	 * 4 = No numeric characters
	 * 5 = Exceeds sequential matching characters limit
	 * 
	 * @param password
	 */
	public static int checkPasswordStandard(String password) {
		int result = PASSWORD_COMPLIANT;

		//Check if password should be checked at all
		if (Props.getInstance().isTrue("password.check") && result == PASSWORD_COMPLIANT) {

			// check password length
			if (Props.getInstance().hasProperty("password.min.length")) {
				int lengthReq = Props.getInstance().getIntProperty("password.min.length");
				if (password.length() < lengthReq) {
					result = PASSWORD_TOO_SHORT;
					return result;
				}
			}

			// check password max length
			if (Props.getInstance().hasProperty("password.max.length")) {
				int lengthReq = Props.getInstance().getIntProperty("password.max.length");
				if (password.length() > lengthReq) {
					result = PASSWORD_TOO_LONG;
					return result;
				}
			}

			// check if password has at least one non-numeric character
			if (Props.getInstance().isTrue("password.must.have.non.numeric")) {
				String validchars = "abcdefghijklmnopqrstuvwxyz";
				boolean match = false;
				for (int i = 0; i < password.length(); i++) {
					if (validchars.toUpperCase()
											.indexOf(password.toUpperCase()
																						.charAt(i)) != -1) {
						match = true;
						break;
					}
				}
				if (!match) {
					result = PASSWORD_REQUIRES_NON_NUMERIC_CHAR;
					return result;
				}

			}

			// check if password has at least one numeric character
			if (Props.getInstance().isTrue("password.must.have.numeric")) {
				String validchars = "0123456789";
				boolean match = false;
				for (int i = 0; i < password.length(); i++) {
					if (validchars.indexOf(password.charAt(i)) != -1) {
						match = true;
					}
				}
				if (!match) {
					result = PASSWORD_REQUIRES_NUMERIC_CHAR;
					return result;
				}
			}

			//Check password does not exceed the sequential matching character limit
			if (Props.getInstance().hasProperty("password.max.matching.sequential.chars")) {
				int maxChar = Props.getInstance().getIntProperty("password.max.matching.sequential.chars");
				char lastChar = ' ';
				int matchingCharCount = 0;
				for (int i = 0; i < password.length(); i++) {
					if (i > 1 && password.charAt(i) == lastChar) {
						matchingCharCount++;
					} else {
						matchingCharCount = 0;
					}

					if (matchingCharCount > maxChar) {
						result = PASSWORD_EXCEEDS_SEQUENTIAL_MATCHING_CHAR_LIMIT;
						return result;
					} else {
						lastChar = password.charAt(i);
					}
				}
			}
		}

		return result;
	}

	/**
	 * Update locale value in database. Message displayed here should be in existing locale
	 * 
	 * @param userKey
	 * @param locale
	 */
	public static void setLocale(int userKey, String locale) {

		if (null != locale) {
			Log.console("DEBUG", "Updating locale for user "
												+ userKey);
			DB.executeUpdate("UPDATE "
											+ DBInfo.getInstance().getSchema("USERS")
											+ ".USERS SET LOCALE='" + locale + "' WHERE USERKEY="
											+ userKey);
		}

		//record transaction
		logUserTransaction(userKey, 33,
								Props.getInstance().getResource("message.txn.user.locale.updated"));
	}

	/**
	 * Update locale value in database if blank
	 * 
	 * @param userKey
	 * @param locale
	 */
	public static void setLocaleIfBlank(int userKey, String locale) {

		String currentLocale = getLocaleValue(userKey);

		if (currentLocale == null || currentLocale.equalsIgnoreCase("N") || currentLocale.equalsIgnoreCase(""))
			setLocale(userKey, locale);

	}

	/**
	 * Update locale value in database if incorrect
	 * 
	 * @param userKey
	 * @param locale
	 */
	public static void setLocaleIfIncorrect(int userKey, String locale) {

		if (locale != null && !locale.equalsIgnoreCase(getLocaleValue(userKey)))
			setLocale(userKey, locale);

	}

	/**
	 * Update password in database
	 * 
	 * @param userKey
	 * @param password
	 */
	public static void setPassword(int userKey, String password, boolean expired) {
		//require non-blank password
		if (!Tools.isBlankOrNull(password)) {
			Timestamp updated = new Timestamp(System.currentTimeMillis());

			// record reset here
			storePasswordChunks(userKey, password);

			String aPassword = EncyptPasswordIfRequired(password);
			String expire = "N";
			if (expired)
				expire = "Y";
			Log.console("INFO",
									"Updating password for user with userKey " + userKey);
			runUpdate("UPDATE "
											+ DBInfo.getInstance().getSchema("USERS")
											+ ".USERS SET PASSWORD=?,EXPIRED =?,PASSWORD_CHANGED=? WHERE USERKEY=?",
											aPassword, expire, updated, userKey);
			//record transaction
			logUserTransaction(userKey, 34,
									Props.getInstance().getResource("message.txn.user.password.updated"));
		}
	}

	/**
	 * Get the date the user's details were last updated
	 * 
	 * @param userKey
	 * @return
	 */
	public static Timestamp getLastUpdateDate(int userKey) {
		String query = "SELECT LAST_UPDATE FROM $#SCHEMA.USERS WHERE USERKEY ="+ userKey;
		Timestamp timestamp =DB.getTimestamp("LAST_UPDATE", query);
		return timestamp;
	}
	
	/**
	 * Update password in database allowing password to be specified
	 * 
	 * @param userKey
	 * @param password
	 */
	public static void setEncryptedPassword(int userKey, String password, boolean expired) {

		if (null != password) {
			Timestamp updated = new Timestamp(System.currentTimeMillis());

			String expire = "N";
			if (expired)
				expire = "Y";
			Log.console("INFO",
									"Updating password for user with userKey " + userKey);
			DB.executeUpdate("UPDATE $#SCHEMA.USERS SET PASSWORD='" + password + "',EXPIRED ='" + expire + "',PASSWORD_CHANGED='" + updated + "' WHERE USERKEY="
											+ userKey);
		}

		//record transaction
		logUserTransaction(userKey, 34,
								Props.getInstance().getResource("message.txn.user.password.updated"));
	}

	/**
	 * method to generate random string which can be used as a password
	 * 
	 * @return
	 */
	public static String generatePassword() {
		int len = Props.getInstance().getIntProperty("password.min.length");
		int maxlen = Props.getInstance().getIntProperty("password.max.length");

		if (len == -1)
			len = 7;// if no length allowed then go to minimum

		if (maxlen == -1)
			maxlen = 10; // if no max length allowed then constrain size a bit

		len += (maxlen - len) / 2; // use the length half way between minimum and maximum

		return RandomStringUtils.random(len, 0, 0, true, true, null, new SecureRandom());
	}

	/**
	 * Create new password and update in database if required
	 * 
	 * @param userKey
	 * @return
	 */

	public static String getNewPassword(int userKey) {

		String newPW = generatePassword();

		// first backup old password
		backupOldPassword(userKey);

		// remove old passwords from system
		removeOldPasswords();

		setPassword(userKey, newPW, Props.getInstance().isTrue("expire.new.password"));

		return newPW;
	}

	/**
	 * Copy old password to backup table
	 * 
	 * @param userKey
	 */
	public static void backupOldPassword(int userKey) {

		String password = getPassword(userKey);

		runUpdate("INSERT INTO "
										+ DBInfo.getInstance().getSchema("PASSWORDS")
										+ ".PASSWORDS (USERKEY,PASSWORD) VALUES(?,?)", userKey, password);
	}

	/**
	 * Store a particular password in the system
	 * 
	 * @param userKey
	 * @param password
	 */
	public static void storeOldPassword(int userKey, String password, boolean encrypt) {

		if (encrypt)
			password = EncyptPasswordIfRequired(password);

		runUpdate("INSERT INTO "
										+ DBInfo.getInstance().getSchema("PASSWORDS")
										+ ".PASSWORDS (USERKEY,PASSWORD) VALUES(?,?)", userKey, password);
	}

	public static void storePasswordChunks(int userKey, String password) {

		//Store chunks of the password so later passwords can be compared against them
		if (Props.getInstance().hasProperty("password.max.previous.chars")) {
			int maxChunkLength = Props.getInstance().getIntProperty("password.max.previous.chars");
			//Extract each chunk of the length defined and store it
			for (int i = 0; i < password.length() - maxChunkLength; i++) {
				storeOldPassword(userKey, password.substring(i, i + maxChunkLength), true);
			}
		}
	}

	/**
	 * If the system stores old passwords remove them
	 */
	public static void removeOldPasswords() {

		int period = Props.getInstance().getIntProperty("password.period");

		Log.console("DEBUG",
								"Deleting previous stored passwords from the system that are greater than " + period + " days old");
		DB.executeUpdate("DELETE FROM "
										+ DBInfo.getInstance().getSchema("PASSWORDS")
										+ ".PASSWORDS WHERE DATE(UPDATED) < CURRENT DATE - " + period
										+ " DAY ");
	}

	/**
	 * Method to get a user's password
	 * 
	 * @param String
	 *            userid
	 * @return String
	 */
	public static String getPassword(String userid) {
		return queryForString("PASSWORD", "SELECT DISTINCT PASSWORD FROM "
											+ DBInfo.getInstance().getSchema("USERS")
											+ ".USERS WHERE UPPER(USERID) = ?",
											userid.toUpperCase());
	}

	/**
	 * Method to get a user's password
	 * 
	 * @param int
	 *            userKey
	 * @return String
	 */
	public static String getPassword(int userKey) {

		return getPassword(getUserIDfromKey(userKey));

	}

	public static String EncyptPasswordIfRequired(String dataToEncrypt) {
		if (null != dataToEncrypt && Props.getInstance().isTrue("password.encrypt")) {
			dataToEncrypt = EncryptSHA(dataToEncrypt);
		}

		return dataToEncrypt;
	}

	/**
	 * Encrypt the text provided as a SHA string
	 * 
	 * @param clearString
	 * @return hashString
	 */
	public static String EncryptSHA(String clearString) {
		String hashString = null;
		try {
			//Obtain a SHA-1 message digest object
			MessageDigest digest = MessageDigest.getInstance("SHA-1");

			//Create a hash value or "message digest" of a string of character
			hashString = makeStringFromBytes(digest.digest(clearString.getBytes("UTF-8")));
		} catch (NoSuchAlgorithmException nsae) {
			Log.console("ERROR",
									"NoSuchAlgorithmException from encryption algorithm - "
															+ nsae.getMessage());
		} catch (UnsupportedEncodingException uee) {
			Log.console("ERROR",
									"This should never happen but failed to encrypt the password in UTF-8!");
			uee.printStackTrace();
		}

		return hashString;
	}

	/**
	 * create a string from a byte array
	 * 
	 * @param byteArray
	 * @return
	 */
	public static String makeStringFromBytes(byte[] byteArray) {
		StringBuffer hashStringBuffer = new StringBuffer(byteArray.length * 2);
		int unsignedByte;
		for (int i = 0; i < byteArray.length; i++) {
			//Doing AND operation to get the unsigned byte
			unsignedByte = byteArray[i] & 0xFF;
			//If byte value is less than 16 then attach a 0 before appending the hex string
			// to keep each hex string length of two
			if (unsignedByte < 16)
				hashStringBuffer.append("0");
			hashStringBuffer.append(Integer.toHexString(unsignedByte));
		}
		return hashStringBuffer.toString();
	}

	/**
	 * Administrator delete user from the system. A reason must be
	 * supplied.
	 * 
	 * @param delUser
	 *            User to be deleted
	 * @param adminUser
	 *            Administrator approving this
	 * @param approved
	 *            boolean
	 * @param deletionReason
	 *            String
	 */
	public static void deleteUser(int delUser, int adminUser, boolean approved, String deletionReason) {

		Log.console("INFO", "Deleting user "
											+ delUser);
		// Check if the authority is for admin
		if (getAuth(adminUser).equalsIgnoreCase("A")) {
			// Admin approves the deletion
			if (approved) {
				logUserTransaction(adminUser, 35,
										Props.getInstance().getResource("message.txn.user.deletion.approved",
																new Object[] { "" + delUser }));

				// re-assign assets to the admin who is removing them
				// this process occurs when the deletion is selected
				String SQL = "UPDATE "
										+ DBInfo.getInstance().getSchema("ASSET") + ".ASSET SET USERKEY = "
										+ adminUser + " WHERE USERKEY = " + delUser;
				DB.executeUpdate(SQL);

				// Now delete the user
				SQL = "DELETE FROM "
										+ DBInfo.getInstance().getSchema("USERS") + ".USERS WHERE USERKEY="
										+ delUser;
				DB.executeUpdate(SQL);

				Log.console("INFO",
										"Completed deleting user with userKey: " + delUser + " with reason "
																+ deletionReason);
			} else {
				logUserTransaction(adminUser, 36,
										Props.getInstance().getResource("message.txn.user.deletion.not.approved",
																new Object[] { "" + delUser, deletionReason }));
			}
		} else {
			Log.console("ERROR",
									"User not authorised to delete other users");
			logUserTransaction(adminUser, 37,
									Props.getInstance().getResource("message.txn.user.deletion.not.authorised"));
		}
	}

	/**
	 * Delete a user if they don't have any remaining assets on the system
	 * 
	 * @param userKey
	 */
	public static void deleteUserIfNoAssets(int userKey) {

		if (!Asset.hasAssets(userKey)) {
			Log.console("INFO", "Deleting user "
												+ userKey);

			// Now delete the user
			String SQL = "DELETE FROM "
									+ DBInfo.getInstance().getSchema("USERS") + ".USERS WHERE USERKEY="
									+ userKey;
			DB.executeUpdate(SQL);

		} else {
			Log.console("INFO",
									"Will not delete user from database as still owns assets");
		}
	}

	/**
	 * Method checks if the userkey's authority is greater or equal to the required authority
	 * 
	 * @param userKey
	 * @param userAuth
	 *            required authority
	 * @return boolean
	 */
	public static boolean checkUserKeyAuth(int userKey, String userAuth) {
		String auth = getAuth(userKey);
		return checkAuth(auth, userAuth);
	}

	/**
	 * Method checks if the userid's authority is greater or equal to the required authority
	 * 
	 * @param userid
	 * @param userAuth
	 *            required authority
	 * @return boolean
	 */
	public static boolean checkUseridAuth(String userid, String userAuth) {
		String auth = getAuth(userid);
		return checkAuth(auth, userAuth);
	}

	/**
	 * For the numbered query get the set of users matching the query
	 * 
	 * @param queryNo
	 * @return
	 */
	public static Set runUserQuery(int queryNo) {

		String SQL = Query.getSQL(queryNo);

		return runUserQuery(SQL);

	}

	/**
	 * For the sql provided get the set of users matching the query
	 * 
	 * @param queryText
	 * @return
	 */
	public static Set runUserQuery(String queryText) {

		String SQL = DBInfo.getInstance().resolveSchemas(queryText);

		return (DB.getSet("USERKEY", SQL));

	}

	public static String getAuthList(String auth) {
		String authlist = null;

		if (auth.equalsIgnoreCase("U"))
			authlist = "'U'";
		if (auth.equalsIgnoreCase("S"))
			authlist = "'U','S'";
		if (auth.equalsIgnoreCase("A"))
			authlist = "'U','S','A'";

		return authlist;
	}

	public static String getAuthList(int userKey) {
		String authlist = null;

		authlist = getAuthList(getAuth(userKey));

		return authlist;
	}

	/**
	 * Check if user has all the demographics set that are necessary
	 * 
	 * @param userKey
	 * @return
	 */
	public static boolean hasRequiredDemographics(int userKey) {

		boolean valid = true;
		// Check demographics are still valid
		if (hasStaleDemographics(userKey)){
			valid = false;
			Log.console("" + new StringBuffer().append("Userkey[").append(userKey).append("] associated demographics were marked as stale"));
		}
		
		Props prop = Props.getInstance();
		DBInfo dbInfo = DBInfo.getInstance();
		int i = 0;

		String tabName = null;
		int tabNo = -1;
		String colName = null;
		String propName = null;

		// for every user table listed work out which if any fields are mandatory
		while (valid) {
			tabName = prop.getProperty("user.table." + i);
			if (null != tabName) {
				tabNo = dbInfo.getTableNo(tabName);
				// only if has a userkey to link!
				if (tabNo != -1 && dbInfo.hasColumn(tabNo, "USERKEY")) {
					ResultTable rs = Query.runQuery("SELECT * FROM $#SCHEMA."
										+ tabName + " WHERE USERKEY=" + userKey);

					for (int j = 0; j < dbInfo.getColumnCount(tabNo); j++) {
						colName = dbInfo.getColumnName(tabNo, j);
						// now see if it is necessary to have this value
						propName = tabName.toLowerCase() + "." + colName.toLowerCase() + ".required";
						if (prop.isTrue(propName)) {
							if (Tools.isBlankOrNull(rs.getString(1, colName))) {
								return false;
							}
						}
					}
				} else {
					Log.console(
														"Table no not found or not a user table - "
																				+ tabName);
				}
			} else {
				// no table then try next one "just in case"
				if (i > 0)
					break;
			}
			i++;
		}
		return valid;
	}

	public static boolean hasAuthenticationKey(int userKey) {

		int key = DB.getInt("USERKEY", "SELECT USERKEY FROM $#SCHEMA.USER_AUTHENTICATION_KEY WHERE USERKEY="
											+ userKey);
		if (key == userKey)
			return true;
		else
			return false;
	}

	public static int getUserKeyFromAuthenticationKey(String authenticationKey) {
		int userKey = queryForInt("USERKEY", DBInfo.getInstance().resolveSchemas(
											"SELECT USERKEY FROM $#SCHEMA.USER_AUTHENTICATION_KEY WHERE UNIQUE_KEY=?"),
											authenticationKey);

		return userKey;
	}

	public static String getAuthenticationKey(int userKey) {
		String uniqueKey = "";

		//only allow one key...so delete old one if needed
		if (hasAuthenticationKey(userKey))
			removeAuthenticationKey(userKey);

		Timestamp now = new Timestamp(System.currentTimeMillis());

		// include random bytes so the key cannot be guessed from the userkey and time
		byte[] randomBytes = new byte[20];
		new SecureRandom().nextBytes(randomBytes);

		uniqueKey = EncryptSHA("" + userKey + now + makeStringFromBytes(randomBytes));

		DB.executeUpdate("INSERT INTO $#SCHEMA.USER_AUTHENTICATION_KEY(USERKEY,UNIQUE_KEY) VALUES("
											+ userKey + ",'" + uniqueKey + "')");

		return uniqueKey;
	}

	public static void removeAuthenticationKey(int userKey) {
		DB.executeUpdate("DELETE FROM $#SCHEMA.USER_AUTHENTICATION_KEY WHERE USERKEY="
											+ userKey);
	}

	public static int countUserInTable(int userKey, String table) {

		if (table.indexOf(".") == -1)
			table = "$#SCHEMA." + table;
		int count = DB.getInt("TOTAL", "SELECT COUNT(USERKEY) AS TOTAL FROM " + table
											+ " WHERE USERKEY = " + userKey);

		return count;
	}

	public static boolean existUserInTable(int userKey, String table) {

		if (table.indexOf(".") == -1)
			table = "$#SCHEMA." + table;

		int key = DB.getInt("USERKEY", "SELECT USERKEY FROM " + table
											+ " WHERE USERKEY = " + userKey);

		if (key == userKey)
			return true;
		else
			return false;
	}

	/**
	 * sets the last date the user's details were updated in the system
	 * and flags demographics as not stale
	 * 
	 * @param userKey
	 */
	public static boolean setLastUpdated(int userKey) {

		Timestamp updated = new Timestamp(System.currentTimeMillis());

		String sql = "UPDATE $#SCHEMA.USERS SET LAST_UPDATE='" + updated
								+ "' WHERE USERKEY= " + userKey;
		// Update that demographics are no longer stale
		markDemographicsStale(userKey,false);
		return DB.executeUpdate(sql);
	}

	/**
	 * Update if user demographics are stale or not, adding the column if it is missing
	 * @param userKey
	 * @param stale
	 * @return
	 */
	public static boolean markDemographicsStale(int userKey, boolean stale){
		
		int intStale = 0;
		if (stale) intStale = 1;
		boolean success = DBInfo.getInstance().hasColumn("USERS", "DEMOGRAPHICS_STALE");
		
		if (!success){
			Log.console("Column DEMOGRAPHICS_STALE does not exist...adding it");
			success = DB.addIntColumn( DBInfo.getInstance().getSchema("USERS"), "USERS", "DEMOGRAPHICS_STALE",0);
		}
		
		if (success){
			String SQL = "UPDATE $#SCHEMA.USERS SET DEMOGRAPHICS_STALE=" + intStale+ " WHERE USERKEY= " + userKey;
			return DB.executeUpdate(SQL);
		}
		else {
			Log.console("Column DEMOGRAPHICS_STALE does not exist and could not be added");
			return false;
		}
				
	}
	
	/**
	 * Return if the demographics need updating or not.
	 * @param userKey
	 * @return
	 */
	public static boolean hasStaleDemographics(int userKey){
		return (1==DB.getInt("DEMOGRAPHICS_STALE", "SELECT DEMOGRAPHICS_STALE FROM $#SCHEMA.USERS WHERE USERKEY = " + userKey));
	}
	
	/**
	 * Get the number of users in the system
	 * 
	 * @return int
	 */
	public static int getUserCount() {
		int userCount = 0;

		userCount = DB.getInt("TOTAL", "SELECT COUNT(USERKEY) AS TOTAL FROM $#SCHEMA.USERS");

		return userCount;
	}

}
