package com.ibm.uk.greenock.authentication;

import java.security.Principal;
import java.security.cert.X509Certificate;

/**
 * This is the base authentication interface that each authentication implementation should use as a basis.<br>
 */
public interface Authentication {

	/**
	 * Obtain additional information about this Realm's implementation.
	 * @return The object
	 */
	public String getInfo();

	/**
	 * Return the Principal associated with the specified username and credentials, if there is one;
	 * otherwise return <code>null</code>.
	 * @param username - Username of the <code>Principal</code> to look up
	 * @param credentials - Password or other credentials to use in authenticating this username
	 * @return The object
	 */
	public Principal authenticate(String username, String credentials);

	/**
	 * Return the Principal associated with the specified username and credentials, if there is one;
	 * otherwise return <code>null</code>.
	 * @param userId - Username of the <code>Principal</code> or Base64 user:pw label
	 * @param credentials - bytes containing the password or other credentials to use in authenticating this username
	 * @return - The authenticated Principal
	 */
	public Principal authenticate(String userId, byte[] credentials);
	
	/**
	 * Return the Principal associated with the specified chain of X509 client certificates. If there is none, return
	 * <code>null</code>.
	 * @param certs - Array of client certificates, with the first one in the array being the certificate of the client itself
	 * @return The object
	 */
	public Principal authenticate(X509Certificate[] certs);

	/**
	 * Return true if the specified Principal has the specified security role, within the context of this Realm; otherwise
	 * return false.
	 * @param principal - Principal for whom the role is to be checked
	 * @param role - Security role to be checked
	 * @return The object
	 */
	public boolean hasRole(Principal principal, String role);
	
}
