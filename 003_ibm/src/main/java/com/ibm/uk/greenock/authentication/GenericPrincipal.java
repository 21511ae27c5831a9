package com.ibm.uk.greenock.authentication;

import com.ibm.uk.greenock.asset.UserBean;

import java.security.Principal;
import java.util.Arrays;
import java.util.List;

/**
 * <p>Generic implementation of <b>java.security.Principal</b> that is available for use by java.security.Realm implementations.</p>
 *
 */
public class GenericPrincipal implements Principal {

	/**
	 * Construct a new Principal for the specified user.
	 * @param user - The user represented by this Principal
	 */
	public GenericPrincipal(UserBean user) {
		this(user,null);
	}

	/**
	 * Construct a new Principal for the specified user and roles.
	 * @param user - The user represented by this Principal
	 * @param groupBeans - The roles assigned to this user
	 */
	public GenericPrincipal(UserBean user, List groupBeans) {
		this.user = user;
		setRoles(groupBeans);
	}

	/**
	 * Construct a new Principal for the specified username and password.
	 * @param username - The username of the user represented by this Principal
	 * @param password - Credentials used to authenticate this user
	 */
	public GenericPrincipal(String username, String password) {
		this(username,password,null);
	}
	
	/**
	 * Construct a new Principal for the specified username, password and roles.
	 * @param username - The username of the user represented by this Principal
	 * @param password - Credentials used to authenticate this user
	 * @param groupBeans - The roles assigned to this user
	 */
	public GenericPrincipal(String username, String password, List groupBeans) {
		user = new UserBean();
		user.setUserid(username);
		user.setPassword(password);
		setRoles(groupBeans);
	}
	
	/** The 'User' represented by this Principal */
	protected UserBean user = null;
	
	/** The 'Roles' assigned to this user*/
	protected String roles[] = new String[0];

	/**
	 * @return UserBean
	 */
	public UserBean getUser() {
		return(this.user);
	}

	/**
	 * @return String
	 */
	public String getName() {
		// Throws if the principal was built with a null user.
		return(this.user.getUserid());
	}

	/**
	 * @return String
	 */
	public String getPassword() {
		return(this.user.getPassword());
	}
	
	/**
	 * Set the roles assigned to this user, kept sorted for lookup.
	 * @param listBeans - The roles assigned to this user
	 */
	public void setRoles(List listBeans){
		// A null list keeps the current roles, initially an empty array. The list must hold
		// Strings despite the parameter name, or toArray throws ArrayStoreException.
		if (listBeans != null){
			roles = new String[listBeans.size()];
			roles = (String[]) listBeans.toArray(roles);
			if (roles.length > 0) {
				// Sorting is required: hasRole uses binary search, which is undefined on an
				// unsorted array.
				Arrays.sort(roles);
			}
		}
	}

	/** 
	 * @return the array containing the roles for this Principal
	 */
	public String[] getRoles() {
		// Returns the internal array; reordering it breaks the sort that hasRole relies on.
		return (roles);
	}

	/**
	 * Return <code>true</code> if the specified role is among the roles assigned to this Principal;
	 * otherwise return <code>false</code>.
	 * @param role - Role name to be validated.
	 */
	public boolean hasRole(String role) {
		if ( role == null) return( false );
		return( Arrays.binarySearch( roles, role ) >= 0 );
	}
	
	/**
	 * Return a String representation of this object, which exposes only information that should be public.
	 */
	public String toString() {
		// Only the user id is included, so the password stays out of logs.
		StringBuffer sb = new StringBuffer("GenericPrincipal[");
		sb.append(this.user.getUserid());
		sb.append("]");
		return(sb.toString());
	}
}
