package com.ibm.uk.greenock.actionform;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

/**
 * The group form: the action (NEWGROUP, EDITGROUP, ADDUSER...), the group's key, name and
 * description, and the user keys to add as a comma-separated list. The page that sends the form
 * back sends checked=true; any other request to the action starts unchecked.
 */
public final class GroupForm extends ActionForm {

	private String action = null;
	private int groupKey = -1;
	private String groupName = null;
	private String description = null;
	private String keys = null;
	private boolean checked = false;

	public void reset(ActionMapping mapping, HttpServletRequest request) {
		this.checked = false;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public int getGroupKey() {
		return groupKey;
	}

	public void setGroupKey(int groupKey) {
		this.groupKey = groupKey;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getKeys() {
		return keys;
	}

	public void setKeys(String keys) {
		this.keys = keys;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
