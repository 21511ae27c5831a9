package com.ibm.uk.greenock.asset;

/**
 * Helper class to tunnel machines.
 * 
 * 
 */
public class Tunnel {

    /**
     * Creates a unique tunnel identifier from UUID, Model and Serial
     * 
     * @param uuid
     *            String
     * @param model
     *            String
     * @param serial
     *            String
     * @return uniqueTunnelID
     */
    public static String getTunnelID(String uuid, String model, String serial) {

	String uniqueTunnelID = null;
	Machine machine = new Machine();
	machine.setSerial(serial);
	machine.setModel(model);
	machine.setUuid(uuid);
	int hwKey = Asset.getHWKey(machine);

	// A key of zero or below means no matching asset, and the method returns null.
	if (0 < hwKey) {
	    uniqueTunnelID = "t".concat("" + hwKey);
	}
	return uniqueTunnelID;
    }

    /**
     * Returns a HardwareKey from a tunnelID
     * 
     * @param t
     *            String
     * @return int the hardware key or -1 if not a valid tunnel
     */
    public static int getHwkey(String t) {

	// Returns -1 for any failure: a null or empty id, a non-numeric tail, or no asset with that
	// key.
	int hwKey = -1;
	try {
	    // Drops the first character whatever it is, then parses the rest, so "t42" and "x42" both
	    // give 42.
	    int tunnelID = new Integer(t.substring(1)).intValue();
	    if (Asset.existAsset(tunnelID)) {
		hwKey = tunnelID;
	    }
	} catch (Exception e) {
	}
	return hwKey;
    }
}
