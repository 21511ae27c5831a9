package com.ibm.uk.greenock.asset;

/**
 * Simple Java bean for representing hardware/machine details.
 * 
 * 
 */
public class Machine {

    private String manufacturer = null;

    private String model = null;

    private String serial = null;

    private String uuid = null;

    private String computername = null;

    private String enclosure = null;

    private String operatingSystem = null;

    private String timestamp = null;

    private String assetTag = null;

    private String assetType = null;

    private String currentUser = null, domainName = null;

    private String ipAddress = null;

    private String MACAddress = null;

    /**
     * A new Machine counts as a PC asset unless told otherwise.
     */
    private boolean PCAsset = true;

    private String action = null;

    /**
     * hwKey, revision and userKey start at -1 until set.
     */
    private int hwKey = -1;

    private int revision = -1;

    private int userKey = -1;

    public Machine() {
    }

    /**
     * Goes through the setters so any rule a setter applies also applies here.
     */
    public Machine(String manufacturer, String model, String serial) {
	this.setManufacturer(manufacturer);
	this.setModel(model);
	this.setSerial(serial);
    }

    /**
     * @return UUID Returns the uuid.
     */
    public String getUuid() {
	return uuid;
    }

    /**
     * @return Manufacturer Returns the manufacturer.
     */
    public String getManufacturer() {
	return manufacturer;
    }

    /**
     * @return Returns the model.
     */
    public String getModel() {
	return model;
    }

    /**
     * @return Returns the serial.
     */
    public String getSerial() {
	return serial;
    }

    /**
     * @param manufacturer
     *            The manufacturer to set.
     */
    public void setManufacturer(String manufacturer) {
	this.manufacturer = manufacturer;
    }

    /**
     * @param model
     *            The model to set.
     */
    public void setModel(String model) {
	this.model = model;
    }

    /**
     * @param serial
     *            The serial to set.
     */
    public void setSerial(String serial) {
	this.serial = serial;
    }

    /**
     * @param uuid
     *            The uuid to set.
     */
    public void setUuid(String uuid) {
	this.uuid = uuid;
    }

    /**
     * @return Returns the computername.
     */
    public String getComputername() {
	return computername;
    }

    /**
     * @param computername
     *            The computername to set.
     */
    public void setComputername(String computername) {
	this.computername = computername;
    }

    /**
     * @return Returns the enclosure.
     */
    public String getEnclosure() {
	return enclosure;
    }

    /**
     * @param enclosure
     *            The enclosure to set.
     */
    public void setEnclosure(String enclosure) {
	// A null enclosure is stored as "Not Defined", so after this setter runs getEnclosure returns
	// non-null. It still returns null if the setter was never called.
	if (null != enclosure) {
	    this.enclosure = enclosure;
	} else {
	    this.enclosure = "Not Defined";
	}
    }

    /**
     * @return Returns the hwKey.
     */
    public int getHwKey() {
	return hwKey;
    }

    /**
     * @return Returns the revision.
     */
    public int getRevision() {
	return revision;
    }

    /**
     * @param hwKey
     *            The hwKey to set.
     */
    public void setHwKey(int hwKey) {
	this.hwKey = hwKey;
    }

    /**
     * @param revision
     *            The revision to set.
     */
    public void setRevision(int revision) {
	this.revision = revision;
    }

    /**
     * @return Returns the userKey.
     */
    public int getUserKey() {
	return userKey;
    }

    /**
     * @param userKey
     *            The userKey to set.
     */
    public void setUserKey(int userKey) {
	this.userKey = userKey;
    }

    /**
     * @return Returns the operatingSystem.
     */
    public String getOperatingSystem() {
	return operatingSystem;
    }

    /**
     * @return Returns the timestamp.
     */
    public String getTimestamp() {
	return timestamp;
    }

    /**
     * @param operatingSystem
     *            The operatingSystem to set.
     */
    public void setOperatingSystem(String operatingSystem) {
	this.operatingSystem = operatingSystem;
    }

    /**
     * @param timestamp
     *            The timestamp to set.
     */
    public void setTimestamp(String timestamp) {
	this.timestamp = timestamp;
    }

    /**
     * @return Returns the assetTag.
     */
    public String getAssetTag() {
	return assetTag;
    }

    /**
     * @param assetTag
     *            The assetTag to set.
     */
    public void setAssetTag(String assetTag) {
	this.assetTag = assetTag;
    }

    /**
     * @return Returns the pCAsset.
     */
    public boolean isPCAsset() {
	return PCAsset;
    }

    /**
     * @param asset
     *            The pCAsset to set.
     */
    public void setPCAsset(boolean asset) {
	PCAsset = asset;
    }

    /**
     * @return Returns the assetType.
     */
    public String getAssetType() {
	return assetType;
    }

    /**
     * @param assetType
     *            The assetType to set.
     */
    public void setAssetType(String assetType) {
	this.assetType = assetType;
    }

    /**
     * @return Returns the currentUser.
     */
    public String getCurrentUser() {
	return currentUser;
    }

    /**
     * @param currentUser
     *            The currentUser to set.
     */
    public void setCurrentUser(String currentUser) {
	this.currentUser = currentUser;
    }

    /**
     * @return Returns the domainName.
     */
    public String getDomainName() {
	return domainName;
    }

    /**
     * @param domainName
     *            The domainName to set.
     */
    public void setDomainName(String domainName) {
	this.domainName = domainName;
    }

    /**
     * @return Returns the action.
     */
    public String getAction() {
	return action;
    }

    /**
     * @param action
     *            The action to set.
     */
    public void setAction(String action) {
	this.action = action;
    }

    /**
     * @return the iPAddress
     */
    public String getIpAddress() {
	return ipAddress;
    }

    /**
     * @param address
     *            the iPAddress to set
     */
    public void setIpAddress(String address) {
	// Stored as given; no format check is made on the address.
	ipAddress = address;
    }

    /**
     * @return the mACAddress
     */
    public String getMACAddress() {
	return MACAddress;
    }

    /**
     * @param address
     *            the mACAddress to set
     */
    public void setMACAddress(String address) {
	MACAddress = address;
    }

}
