package com.ibm.webd.client.agent;

import com.ibm.webd.client.common.Config;
import com.ibm.webd.client.common.CredentialGetter;

/**
 * Credentials for a share from the agent's configuration ("realm.userid" and
 * "realm.password"), since the agent cannot ask anyone.
 */
public class CredentialLookup implements CredentialGetter {
    private String user;
    private String password;

    public boolean getCredentials(String realm, String userID, String password) {
        user = Config.getInstance().getUserID(realm);
        this.password = Config.getInstance().getPassword(realm);
        if (user == null) user = userID;
        if (this.password == null) this.password = password;
        return user != null && this.password != null;
    }

    public String getUser() { return user; }

    public String getPassword() { return password; }

    public boolean canRetry() { return false; }

    public void saveIfNeeded() { }
}
