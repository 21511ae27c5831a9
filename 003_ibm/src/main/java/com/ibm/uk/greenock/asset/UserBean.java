package com.ibm.uk.greenock.asset;

import java.sql.Timestamp;
import java.util.ArrayList;

/**
 * Simple data bean to represent users relationship with roles
 * 
 * 
 */
public class UserBean {

    private String userid = null;

    /**
     * authority and expired default to "N".
     */
    private String authority = "N";

    private String password = null;

    private String email = null;

    /**
     * The roles list is stored and returned as the same reference, with no copy.
     */
    private ArrayList roles = null;

    private String dn = null;

    private int userKey = -1;

    private String department = null;

    private String expired = "N";

    private String password2 = null;

    private String question = null;

    private String answer = null;

    private Timestamp created = null;

    private Timestamp lastupdate = null;

    private String title = null;

    private String forename = null;

    private String surname = null;

    private String nickname = null;

    private String initials = null;

    private String company = null;

    private String location = null;

    private String employeeid = null;

    private String team = null;

    private String org = null;

    private String mailpoint = null;

    private String address_1 = null;

    private String address_2 = null;

    private String town = null;
    
    private String postcode = null;
    
    private String country = null;

    private String telno = null;

    private String mobno = null;

    private String oldpassword = null;

    private String regpc = null;

    private String floor = null;

    private String room = null;

    private String state = null;

    private String description = null;

    private String locale = null;

    /**
     * Starts at -1 until a real organisation key is set.
     */
    private int orgKey = -1;

    public UserBean() {
    }

    public UserBean(String userid) {
	this.userid = userid;
    }

    public UserBean(int userKey) {
	this.userKey = userKey;
    }

    /**
     * The roles list passed in is kept by reference, so later changes to it show through this
     * bean.
     */
    public UserBean(String userid, String distinguishedName, String password,
	    String email, ArrayList roles) {
	this.userid = userid;
	this.dn = distinguishedName;
	this.password = password;
	this.roles = roles;
	this.email = email;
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
     * @return Returns the email.
     */
    public String getEmail() {
	return email;
    }

    /**
     * @param email
     *            The email to set.
     */
    public void setEmail(String email) {
	this.email = email;
    }

    /**
     * @return Returns the userid.
     */
    public String getUserid() {
	return userid;
    }

    /**
     * @param userid
     *            The userid to set.
     */
    public void setUserid(String userid) {
	this.userid = userid;
    }

    /**
     * @return Returns the authority.
     */
    public String getAuthority() {
	return authority;
    }

    /**
     * @param authority
     *            The authority to set.
     */
    public void setAuthority(String authority) {
	this.authority = authority;
    }

    /**
     * @return Returns the department.
     */
    public String getDepartment() {
	return department;
    }

    /**
     * @param department
     *            The department to set.
     */
    public void setDepartment(String department) {
	this.department = department;
    }

    /**
     * @return Returns the expired.
     */
    public String getExpired() {
	return expired;
    }

    /**
     * @param expired
     *            The expired to set.
     */
    public void setExpired(String expired) {
	this.expired = expired;
	// A numeric value is normalised: 1, 89 and 121 become "Y" and any other number becomes "N". A
	// non-numeric value, such as "Y", is kept exactly as passed.
	try {
	    int value = Integer.valueOf(expired).intValue();
	    if ((value == 1) || (value == 89) || (value == 121)) {
		this.expired = "Y";
	    } else {
		this.expired = "N";
	    }
	} catch (NumberFormatException nfe) {
	}
    }

    /**
     * @return Returns the expiredValue.
     */
    public boolean getExpiredValue() {
	// Case-insensitive, so "y" and "Y" both count as expired. A null value here would throw.
	return expired.equalsIgnoreCase("y");
    }

    /**
     * @param expiredvalue
     *            The expiredValue to set.
     */
    public void setExpiredValue(boolean expiredvalue) {
	// Always stores upper-case "Y" or "N".
	expired = (expiredvalue ? "Y" : "N");
    }

    /**
     * @return Returns the password.
     */
    public String getPassword() {
	return password;
    }

    /**
     * @param password
     *            The password to set.
     */
    public void setPassword(String password) {
	this.password = password;
    }

    /**
     * @return Returns the password2.
     */
    public String getPassword2() {
	return password2;
    }

    /**
     * @param password2
     *            The password2 to set.
     */
    public void setPassword2(String password2) {
	this.password2 = password2;
    }

    /**
     * @return Returns the question.
     */
    public String getQuestion() {
	return question;
    }

    /**
     * @param question
     *            The question to set.
     */
    public void setQuestion(String question) {
	this.question = question;
    }

    /**
     * @return Returns the answer.
     */
    public String getAnswer() {
	return answer;
    }

    /**
     * @param answer
     *            The answer to set.
     */
    public void setAnswer(String answer) {
	this.answer = answer;
    }

    /**
     * @return Returns the created.
     */
    public Timestamp getCreated() {
	return created;
    }

    /**
     * @param created
     *            The created to set.
     */
    public void setCreated(Timestamp created) {
	this.created = created;
    }

    /**
     * @return Returns the lastupdate.
     */
    public Timestamp getLastupdate() {
	return lastupdate;
    }

    /**
     * @param lastupdate
     *            The lastupdate to set.
     */
    public void setLastupdate(Timestamp lastupdate) {
	this.lastupdate = lastupdate;
    }

    /**
     * @return Returns the dn.
     */
    public String getDn() {
	return dn;
    }

    /**
     * @return Returns the roles.
     */
    public ArrayList getRoles() {
	return roles;
    }

    /**
     * @param dn
     *            The dn to set.
     */
    public void setDn(String dn) {
	this.dn = dn;
    }

    /**
     * @param roles
     *            The roles to set.
     */
    public void setRoles(ArrayList roles) {
	this.roles = roles;
    }

    /**
     * @return Returns the address_1.
     */
    public String getAddress_1() {
	return address_1;
    }

    /**
     * @return Returns the address_2.
     */
    public String getAddress_2() {
	return address_2;
    }

    /**
     * @return Returns the company.
     */
    public String getCompany() {
	return company;
    }

    /**
     * @return Returns the country.
     */
    public String getCountry() {
	return country;
    }

    /**
     * @return Returns the description.
     */
    public String getDescription() {
	return description;
    }

    /**
     * @return Returns the employeeid.
     */
    public String getEmployeeid() {
	return employeeid;
    }

    /**
     * @return Returns the floor.
     */
    public String getFloor() {
	return floor;
    }

    /**
     * @return Returns the forename.
     */
    public String getForename() {
	return forename;
    }

    /**
     * @return Returns the initials.
     */
    public String getInitials() {
	return initials;
    }

    /**
     * @return Returns the locale.
     */
    public String getLocale() {
	return locale;
    }

    /**
     * @return Returns the location.
     */
    public String getLocation() {
	return location;
    }

    /**
     * @return Returns the mailpoint.
     */
    public String getMailpoint() {
	return mailpoint;
    }

    /**
     * @return Returns the mobno.
     */
    public String getMobno() {
	return mobno;
    }

    /**
     * @return Returns the nickname.
     */
    public String getNickname() {
	return nickname;
    }

    /**
     * @return Returns the oldpassword.
     */
    public String getOldpassword() {
	return oldpassword;
    }

    /**
     * @return Returns the org.
     */
    public String getOrg() {
	return org;
    }

    /**
     * @return Returns the town.
     */
    public String getTown() {
	return town;
    }

    /**
     * @return Returns the postcode.
     */
    public String getPostcode() {
	return postcode;
    }

    /**
     * @return Returns the regpc.
     */
    public String getRegpc() {
	return regpc;
    }

    /**
     * @return Returns the room.
     */
    public String getRoom() {
	return room;
    }

    /**
     * @return Returns the state.
     */
    public String getState() {
	return state;
    }

    /**
     * @return Returns the surname.
     */
    public String getSurname() {
	return surname;
    }

    /**
     * @return Returns the team.
     */
    public String getTeam() {
	return team;
    }

    /**
     * @return Returns the telno.
     */
    public String getTelno() {
	return telno;
    }

    /**
     * @return Returns the title.
     */
    public String getTitle() {
	return title;
    }

    /**
     * @param address_1
     *            The address_1 to set.
     */
    public void setAddress_1(String address_1) {
	this.address_1 = address_1;
    }

    /**
     * @param address_2
     *            The address_2 to set.
     */
    public void setAddress_2(String address_2) {
	this.address_2 = address_2;
    }

    /**
     * @param company
     *            The company to set.
     */
    public void setCompany(String company) {
	this.company = company;
    }

    /**
     * @param country
     *            The country to set.
     */
    public void setCountry(String country) {
	this.country = country;
    }

    /**
     * @param description
     *            The description to set.
     */
    public void setDescription(String description) {
	this.description = description;
    }

    /**
     * @param employeeid
     *            The employeeid to set.
     */
    public void setEmployeeid(String employeeid) {
	this.employeeid = employeeid;
    }

    /**
     * @param floor
     *            The floor to set.
     */
    public void setFloor(String floor) {
	this.floor = floor;
    }

    /**
     * @param forename
     *            The forename to set.
     */
    public void setForename(String forename) {
	this.forename = forename;
    }

    /**
     * @param initials
     *            The initials to set.
     */
    public void setInitials(String initials) {
	this.initials = initials;
    }

    /**
     * @param locale
     *            The locale to set.
     */
    public void setLocale(String locale) {
	this.locale = locale;
    }

    /**
     * @param location
     *            The location to set.
     */
    public void setLocation(String location) {
	this.location = location;
    }

    /**
     * @param mailpoint
     *            The mailpoint to set.
     */
    public void setMailpoint(String mailpoint) {
	this.mailpoint = mailpoint;
    }

    /**
     * @param mobno
     *            The mobno to set.
     */
    public void setMobno(String mobno) {
	this.mobno = mobno;
    }

    /**
     * @param nickname
     *            The nickname to set.
     */
    public void setNickname(String nickname) {
	this.nickname = nickname;
    }

    /**
     * @param oldpassword
     *            The oldpassword to set.
     */
    public void setOldpassword(String oldpassword) {
	this.oldpassword = oldpassword;
    }

    /**
     * @param org
     *            The org to set.
     */
    public void setOrg(String org) {
	this.org = org;
    }

    /**
     * @param town
     *            The town to set.
     */
    public void setTown(String town) {
	this.town = town;
    }

    /**
     * @param postcode
     *            The postcode to set.
     */
    public void setPostcode(String postcode) {
	this.postcode = postcode;
    }

    /**
     * @param regpc
     *            The regpc to set.
     */
    public void setRegpc(String regpc) {
	this.regpc = regpc;
    }

    /**
     * @param room
     *            The room to set.
     */
    public void setRoom(String room) {
	this.room = room;
    }

    /**
     * @param state
     *            The state to set.
     */
    public void setState(String state) {
	this.state = state;
    }

    /**
     * @param surname
     *            The surname to set.
     */
    public void setSurname(String surname) {
	this.surname = surname;
    }

    /**
     * @param team
     *            The team to set.
     */
    public void setTeam(String team) {
	this.team = team;
    }

    /**
     * @param telno
     *            The telno to set.
     */
    public void setTelno(String telno) {
	this.telno = telno;
    }

    /**
     * @param title
     *            The title to set.
     */
    public void setTitle(String title) {
	this.title = title;
    }

    /**
     * @return Returns the orgKey.
     */
    public int getOrgKey() {
	return orgKey;
    }

    /**
     * @param orgKey
     *            The orgKey to set.
     */
    public void setOrgKey(int orgKey) {
	this.orgKey = orgKey;
    }
}
