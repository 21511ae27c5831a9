package com.ibm.uk.greenock.asset;

import com.ibm.uk.greenock.group.Group;
import com.ibm.uk.greenock.group.GroupBean;

import java.util.List;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

/**
 * The registration and change-details form: a user's fields (those of USERS and the CUSTOM1-9 of
 * USER_INFO), the groups as GroupBeans (group[i].selected on the page), the user key (-1 for a new
 * user) and formState, which the page sends as 1 when the form is filled in (0: show it empty).
 * The email and the custom fields are never null.
 */
public final class RegistrationForm extends ActionForm {
	private String userid = null;
	private String password = null;
	private String email = null;
	private String title = null;
	private String forename = null;
	private String surname = null;
	private String nickname = null;
	private String auth = null;
	private String address_1 = null;
	private String address_2 = null;
	private String town = null;
	private String postcode = null;
	private String country = null;
	private String tel_no = null;
	private String mob_no = null;
	private String company = null;
	private String location = null;
	private String org = null;
	private String team = null;
	private String department = null;
	private String employeeid = null;
	private String mailpoint = null;
	private String floor = null;
	private String room = null;
	private String state = null;
	private String initials = null;
	private String locale = null;
	private String regpc = null;
	private String authKey = null;
	private String custom1 = null;
	private String custom2 = null;
	private String custom3 = null;
	private String custom4 = null;
	private String custom5 = null;
	private String custom6 = null;
	private String custom7 = null;
	private String custom8 = null;
	private String custom9 = null;
	private int userkey = -1;
	private int orgKey = -1;
	private int formState = 0;
	private boolean expired = false;
	private Vector groups = new Vector();
	// Largest number of groups that getGroup may pad up to, taken from the current request's
	// parameter count in reset.
	private int maxGroups = Integer.MAX_VALUE;

	public RegistrationForm() {
	}

	/** The form filled with the details and groups of the user with this key. */
	public RegistrationForm(int userKey) {
		ResultTable rt = DB.runQuery("SELECT * FROM $#SCHEMA.USERS WHERE USERKEY=?", userKey);
		if (rt.getRowCount() > 0) {
			userkey = userKey;
			userid = rt.getString(1, "USERID");
			email = rt.getString(1, "EMAIL");
			title = rt.getString(1, "TITLE");
			forename = rt.getString(1, "FORENAME");
			surname = rt.getString(1, "SURNAME");
			nickname = rt.getString(1, "NICKNAME");
			auth = rt.getString(1, "AUTHORITY");
			address_1 = rt.getString(1, "ADDRESS_1");
			address_2 = rt.getString(1, "ADDRESS_2");
			town = rt.getString(1, "TOWN");
			postcode = rt.getString(1, "POSTCODE");
			country = rt.getString(1, "COUNTRY");
			tel_no = rt.getString(1, "TEL_NO");
			mob_no = rt.getString(1, "MOB_NO");
			company = rt.getString(1, "COMPANY");
			location = rt.getString(1, "LOCATION");
			org = rt.getString(1, "ORG");
			team = rt.getString(1, "TEAM");
			department = rt.getString(1, "DEPARTMENT");
			employeeid = rt.getString(1, "EMPLOYEEID");
			mailpoint = rt.getString(1, "MAILPOINT");
			floor = rt.getString(1, "FLOOR");
			room = rt.getString(1, "ROOM");
			state = rt.getString(1, "STATE");
			initials = rt.getString(1, "INITIALS");
			locale = rt.getString(1, "LOCALE");
			orgKey = rt.getInt(1, "ORGKEY");
			expired = Tools.isTrue(rt.getString(1, "EXPIRED"));
		}
		rt = DB.runQuery("SELECT * FROM $#SCHEMA.USER_INFO WHERE USERKEY=?", userKey);
		if (rt.getRowCount() > 0) {
			custom1 = rt.getString(1, "CUSTOM1");
			custom2 = rt.getString(1, "CUSTOM2");
			custom3 = rt.getString(1, "CUSTOM3");
			custom4 = rt.getString(1, "CUSTOM4");
			custom5 = rt.getString(1, "CUSTOM5");
			custom6 = rt.getString(1, "CUSTOM6");
			custom7 = rt.getString(1, "CUSTOM7");
			custom8 = rt.getString(1, "CUSTOM8");
			custom9 = rt.getString(1, "CUSTOM9");
		}
		List all = Group.getGroups();
		for (int i = 0; i < all.size(); i++) {
			GroupBean bean = (GroupBean) all.get(i);
			bean.setSelected(Group.isGroupMember(userKey, bean.getGroupKey()));
			bean.setWasSelected(bean.isSelected());
			groups.add(bean);
		}
	}

	/** Unticked boxes are not sent, so each group starts unselected before the page's values are set. */
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		maxGroups = request.getParameterMap().size();
		for (int i = 0; i < groups.size(); i++) {
			((GroupBean) groups.get(i)).setSelected(false);
		}
	}

	public Vector getGroups() {
		return groups;
	}

	public GroupBean getGroup(int i) {
		if (i >= groups.size() && i >= maxGroups)
			throw new IndexOutOfBoundsException("group index " + i);
		while (i >= groups.size())
			groups.add(new GroupBean());
		return (GroupBean) groups.get(i);
	}

	public void setGroup(int i, GroupBean bean) {
		getGroup(i);
		groups.set(i, bean);
	}

	public int getUserkey() {
		return userkey;
	}

	public void setUserkey(int userkey) {
		this.userkey = userkey;
	}

	public int getOrgKey() {
		return orgKey;
	}

	public void setOrgKey(int orgKey) {
		this.orgKey = orgKey;
	}

	public int getFormState() {
		return formState;
	}

	public void setFormState(int formState) {
		this.formState = formState;
	}

	public boolean isExpired() {
		return expired;
	}

	public void setExpired(boolean expired) {
		this.expired = expired;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getEmail() {
		return null == email ? "" : email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getForename() {
		return forename;
	}

	public void setForename(String forename) {
		this.forename = forename;
	}

	public String getSurname() {
		return surname;
	}

	public void setSurname(String surname) {
		this.surname = surname;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getAuth() {
		return auth;
	}

	public void setAuth(String auth) {
		this.auth = auth;
	}

	public String getAddress_1() {
		return address_1;
	}

	public void setAddress_1(String address_1) {
		this.address_1 = address_1;
	}

	public String getAddress_2() {
		return address_2;
	}

	public void setAddress_2(String address_2) {
		this.address_2 = address_2;
	}

	public String getTown() {
		return town;
	}

	public void setTown(String town) {
		this.town = town;
	}

	public String getPostcode() {
		return postcode;
	}

	public void setPostcode(String postcode) {
		this.postcode = postcode;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getTel_no() {
		return tel_no;
	}

	public void setTel_no(String tel_no) {
		this.tel_no = tel_no;
	}

	public String getMob_no() {
		return mob_no;
	}

	public void setMob_no(String mob_no) {
		this.mob_no = mob_no;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getOrg() {
		return org;
	}

	public void setOrg(String org) {
		this.org = org;
	}

	public String getTeam() {
		return team;
	}

	public void setTeam(String team) {
		this.team = team;
	}

	public String getDepartment() {
		return department;
	}

	public void setDepartment(String department) {
		this.department = department;
	}

	public String getEmployeeid() {
		return employeeid;
	}

	public void setEmployeeid(String employeeid) {
		this.employeeid = employeeid;
	}

	public String getMailpoint() {
		return mailpoint;
	}

	public void setMailpoint(String mailpoint) {
		this.mailpoint = mailpoint;
	}

	public String getFloor() {
		return floor;
	}

	public void setFloor(String floor) {
		this.floor = floor;
	}

	public String getRoom() {
		return room;
	}

	public void setRoom(String room) {
		this.room = room;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getInitials() {
		return initials;
	}

	public void setInitials(String initials) {
		this.initials = initials;
	}

	public String getLocale() {
		return locale;
	}

	public void setLocale(String locale) {
		this.locale = locale;
	}

	public String getRegpc() {
		return regpc;
	}

	public void setRegpc(String regpc) {
		this.regpc = regpc;
	}

	public String getAuthKey() {
		return authKey;
	}

	public void setAuthKey(String authKey) {
		this.authKey = authKey;
	}

	public String getCustom1() {
		return null == custom1 ? "" : custom1;
	}

	public void setCustom1(String custom1) {
		this.custom1 = custom1;
	}

	public String getCustom2() {
		return null == custom2 ? "" : custom2;
	}

	public void setCustom2(String custom2) {
		this.custom2 = custom2;
	}

	public String getCustom3() {
		return null == custom3 ? "" : custom3;
	}

	public void setCustom3(String custom3) {
		this.custom3 = custom3;
	}

	public String getCustom4() {
		return null == custom4 ? "" : custom4;
	}

	public void setCustom4(String custom4) {
		this.custom4 = custom4;
	}

	public String getCustom5() {
		return null == custom5 ? "" : custom5;
	}

	public void setCustom5(String custom5) {
		this.custom5 = custom5;
	}

	public String getCustom6() {
		return null == custom6 ? "" : custom6;
	}

	public void setCustom6(String custom6) {
		this.custom6 = custom6;
	}

	public String getCustom7() {
		return null == custom7 ? "" : custom7;
	}

	public void setCustom7(String custom7) {
		this.custom7 = custom7;
	}

	public String getCustom8() {
		return null == custom8 ? "" : custom8;
	}

	public void setCustom8(String custom8) {
		this.custom8 = custom8;
	}

	public String getCustom9() {
		return null == custom9 ? "" : custom9;
	}

	public void setCustom9(String custom9) {
		this.custom9 = custom9;
	}
}
