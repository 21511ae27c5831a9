package com.ibm.uk.greenock.group;

import java.sql.Timestamp;

/**
 * A group of users: its key (-1 until known), name, description and creation time, and for the
 * forms that tick groups, whether it is selected now and whether it was when the form was shown.
 */
public class GroupBean {

	private int groupKey = -1;
	private String name = null;
	private String description = null;
	private Timestamp created = null;
	private boolean selected = false;
	private boolean wasSelected = false;

	public GroupBean() {
	}

	public GroupBean(String name, String description) {
		this.name = name;
		this.description = description;
	}

	public int getGroupKey() {
		return groupKey;
	}

	public void setGroupKey(int groupKey) {
		this.groupKey = groupKey;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public Timestamp getCreated() {
		return created;
	}

	public void setCreated(Timestamp created) {
		this.created = created;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public boolean isWasSelected() {
		return wasSelected;
	}

	public void setWasSelected(boolean wasSelected) {
		this.wasSelected = wasSelected;
	}
}
