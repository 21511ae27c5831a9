package com.ibm.uk.greenock.ayudame.protocol.forthv1;

import com.ibm.uk.greenock.ayudame.lib.Misc;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Hashtable;

/**
 * 
 * This class provides the methods for authentication between a client
 * and a FORTH server by using data/password hashing.
 *
 */
public class ForthAuthentication {
	/**
	 * List of UID-password pairs to use for authentication 
	 */
	private Hashtable lisOfUsers;
	
	/**
	 * Default constructor, starts with no users 
	 */
	public ForthAuthentication() {
		// Keyed by userid; adding an existing id replaces its entry.
		lisOfUsers = new Hashtable();
	}
	
	/**
	 * This static method is used by clients to hash passwords based 
	 * on MD5. It returns an HEX string.
	 * 
	 *@param rawData that needs hashing 
	 *@param returnSize has the desired return size
	 */
	public static String forthBuildPassword(String rawData, int returnSize) {
		// use the default provider
		MessageDigest MDFive;

		try {
			MDFive = MessageDigest.getInstance("MD5");
			// getBytes uses the platform default charset, so both sides must share one to get the
			// same hash.
			MDFive.update(rawData.getBytes());
			
			byte[] theResult = new byte[returnSize];
			// digest replaces the array, so the result is always the 16-byte MD5 whatever
			// returnSize is.
			theResult = MDFive.digest();
			
			return Misc.byteArray_To_HexString(theResult);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		// Null only when no MD5 provider is available.
		return null;
	}
	
	/**
	 * This static method is used by clients to hash information
	 * based on MD5. It returns an HEX string.
	 * 
	 * @param userid is a string with user's ID 
	 * @param password is a string with user's password (plain text) 
	 * @param group is the user group being requested to join
	 * @param returnSize is the maximum size expected
	 * @return string
	 */
	public static String forthHashPassword(String userid, String password, String group, int returnSize) {
		// use the default provider
		MessageDigest MDFive;

		try {
			MDFive = MessageDigest.getInstance("MD5");
			
			/* The hash goes like this:   */
			/*    MD5( user_id + password + group ) */
			
			// [userid]
			byte[] userID = userid.getBytes();
			// [password]
			byte[] passwd = password.getBytes();
			// [group]
			byte[] groupID = group.getBytes();
					
			// Order is userid, password, group; changing it changes the hash.
			MDFive.update(userID);
			MDFive.update(passwd);
			MDFive.update(groupID);
			
			byte[] theResult = new byte[returnSize];
			theResult = MDFive.digest();
			
			return Misc.byteArray_To_HexString(theResult);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * This static method is used by clients to hash information
	 * based on MD5. It returns an HEX string.
	 * 
	 * @param userid is a string with user's ID 
	 * @param password is a string with user's password (plain text) 
	 * @param group is the user group being requested to join
	 * @param clientDToolPort is the TCP port of client dtool
	 * @param clientProcessName is the name of client's process
	 * @param returnSize is the maximum size expected
	 * @return string
	 */
	public static String forthSessionID(String userid, String password, String group,
			int clientDToolPort, int clientProcessName, int returnSize) 
	{
		// use the default provider
		MessageDigest MDFive;

		try {
			MDFive = MessageDigest.getInstance("MD5");
			
			/* The session ID MD5 hash goes like this:   */
			/*  MD5( user_id + password + group + port bytes + process name bytes) */
			
			// [userid]
			byte[] userID = userid.getBytes();
			// [password]
			byte[] passwd = password.getBytes();
			// [group]
			byte[] groupID = group.getBytes();
			// [port]
			byte[] port = new byte[2];
			port[0] = (byte)(0xFF & (clientDToolPort >> 2));
			port[1] = (byte)(0xFF & clientDToolPort);
			
			// [process name HASH]
			byte[] nameHash = new byte[2];
			nameHash[0] = (byte)(0xFF & (clientProcessName >> 2));
			nameHash[1] = (byte)(0xFF & clientProcessName);
					
			MDFive.update(userID);
			MDFive.update(passwd);
			MDFive.update(groupID);
			MDFive.update(port);
			MDFive.update(nameHash);
			
			byte[] theResult = new byte[returnSize];
			theResult = MDFive.digest();
			
			return Misc.byteArray_To_HexString(theResult);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Adds a new pair to the authentication information list
	 * 
	 * @param userid is the user ID
	 * @param plainPass in plain text which meets criteria for acceptence
	 */
	public void addUser(String userid, String plainPass) {
		ForthUser fu = new ForthUser();
		fu.userid = userid;
		// The stored value is the hex MD5 of the plain password alone, so clients must send
		// forthBuildPassword output for authenticate to match.
		fu.passwd = forthBuildPassword(plainPass, 64);
		lisOfUsers.put(userid, fu);
	}
	
	/**
	 * Removes all user entries
	 */
	public void clear() {
		lisOfUsers.clear();
	}
	
	/**
	 * Authentication method, checks the request against the registered users
	 * 
	 * @param userid is the user ID performing the request
	 * @param password in MD5 format as we store that
	 * @param group is the group the user wants to join
	 * @return true if the user is registered and the password matches
	 */
	public boolean authenticate(String userid, String password, String group) {
		// Hashtable.get throws on a null key, so null ids are rejected first.
		if (userid == null) {
			return false;
		}
		ForthUser fu = (ForthUser) lisOfUsers.get(userid);
		// A case-sensitive comparison of hex strings.
		return fu != null && fu.passwd != null && fu.passwd.equals(password);
	}
	
	private class ForthUser {
		String userid;
		String passwd;
	}
}
