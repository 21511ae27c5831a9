package com.ibm.webd.client.common;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

/**
 * Uses configuration file elements to retrieve credentials.
 * 
 * @see Authenticator
 */

public class ConfigAuthenticator extends Authenticator
{

	protected PasswordAuthentication getPasswordAuthentication()
	{
		// Get the arguments passed in to us.
		String prompt = getRequestingProtocol()+"://"+getRequestingHost()+":"+getRequestingPort();
		// All we have to do now is create a PasswordAuthentication object and
		// return it.

		String userID = Config.getInstance().getUserID(prompt);
		String password = Config.getInstance().getPassword(prompt);

		// Returning null when either part is missing tells the networking layer no credentials are
		// available.
		if (null!=userID && null!=password){
			return new PasswordAuthentication(userID,password.toCharArray());
		}//end if both userID and password present.
		return null;
	}//end of getPasswordAuthentication() ######################################
}//end of class
