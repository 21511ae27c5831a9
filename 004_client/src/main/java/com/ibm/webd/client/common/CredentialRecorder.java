/*
 * Declares methods that store a user ID and password for a realm and read each one back by realm.
 */
package com.ibm.webd.client.common;

public interface CredentialRecorder{

	public void setCredentials(String realm, String userID, String password);

	public String getUserID(String realm);

	public String getPassword(String realm);

}
