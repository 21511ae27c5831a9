package com.ibm.webd.client.agent;

/** <P>This class handles converting the string that the clientProtocol sends to the ClientGateway agent into
 * a usable java object that can be used to execute cmds. It is meant to be subclassed as the
 * clientProtocol changes. There should be no other clue besides the protocol changing as to which
 * subclass to use.</p>
 */
public class extraInfo {

    public static final String copyright = "(c) Copyright IBM Corporation 2004";

    /**
     * Subclasses set this in their constructors, and extraInfo_3_0 and later assign their own
     * version string.
     */
    public String protocol; //this is the protocol that the server expects

    public String clntProtocol; //the protocol this client speaks and understands

    public String getClntProtocol() {
        return (this.clntProtocol);

    }

    public String getProtocol() {
        return (this.protocol);

    }

    public void setClntProtocol(String clntProtocol) {
        this.clntProtocol = clntProtocol;

    }

    public void setProtocol(String p) {
        this.protocol = p;
    }

}
