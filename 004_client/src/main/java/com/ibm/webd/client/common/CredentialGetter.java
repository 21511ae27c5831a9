package com.ibm.webd.client.common;

/**
 * Interface for classes that obtain user credentials.
 */
public interface CredentialGetter
{
/**
 * Returns true when credentials were obtained for the realm.
 */
public boolean getCredentials(String realm, String userID, String password);

public String getUser();

public String getPassword();

public boolean canRetry();

public void saveIfNeeded();
}//end of interface CredentialGetter ##########################################
