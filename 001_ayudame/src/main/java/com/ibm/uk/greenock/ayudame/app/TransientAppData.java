package com.ibm.uk.greenock.ayudame.app;

/**
 * Data which is appropriate to exist only for the lifetime of the JVM e.g. general information about the application which is used for handling a local AYUDAME
 * Session.
 */
public final class TransientAppData {

    /**
     * Not final, so the shared instance can be replaced by reassignment.
     */
    public static TransientAppData INSTANCE = new TransientAppData();
    
    /**
     * The UserId used to connect to the Relay
     */
    private String relayUserId;
    /**
     * The password employed to authenticate session connection reques
     */
    private byte[] relayPassword;
    /**
     * The Connection Code for the session
     */
    private String connCode;
    /**
     * IP address or host name of the server publishing the user's desktop
     */
    private String targetHostname;
    /**
     * The remote port on which to connect to the Relay
     */
    private int targetPort;
    
    /**
     * private constructor
     */
    private TransientAppData() {
    }

    /**
     * @return Password used to authenticate the proxy connection session request to the Relay.
     */
    public byte[] getRelayPassword() {
        // Returns the stored array itself, so changes made by a caller are visible to every later
        // reader.
        return relayPassword;
    }

    /**
     * @param relayPwd Password used to authenticate the proxy connection session request to the Relay. 
     */
    public void setRelayPassword(byte[] relayPwd) {
        // Stores the array given, not a copy, so the caller can still change or clear it.
        this.relayPassword = relayPwd;
    }

    /**
     * @return User ID used to identify the connection to the Relay.
     */
    public String getRelayUserId() {
        return relayUserId;
    }

    /**
     * @param id Sets the user ID used to identify the connection to the Relay.
     */
    public void setRelayUserId(String id) {
        this.relayUserId = id;
    }

    /**
     * @return Connection code for the session.
     */
    public String getConnCode() {
        return connCode;
    }

    /**
     * @return IP address or host name of the server publishing the user's desktop.
     */
    public String getTargetHostname() {
        return targetHostname;
    }

    /**
     * @return The remote port on which to connect to the Relay.
     */
    public int getTargetPort() {
        return targetPort;
    }

    /**
     * @param code Sets the connection code for the session.
     */
    public void setConnCode(String code) {
        this.connCode = code;
    }

    /**
     * @param targetHostname Sets IP address or host name of the server publishing the user's desktop.
     */
    public void setTargetHostname(String targetHostname) {
        this.targetHostname = targetHostname;
    }

    /**
     * @param targetPort Set the remote port on which to connect to the Relay.
     */
    public void setTargetPort(int targetPort) {
        this.targetPort = targetPort;
    }

}
