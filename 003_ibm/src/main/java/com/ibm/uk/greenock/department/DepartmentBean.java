package com.ibm.uk.greenock.department;

/**
 * A department (a row of ORGANISATION): its DEPT_ID, which is also the name it is looked up by,
 * and its ORGKEY (-1 until known).
 */
public class DepartmentBean {

	private String deptID = null;
	private int orgKey = -1;

	public DepartmentBean(String deptID) {
		this.deptID = deptID;
	}

	public String getDeptID() {
		return deptID;
	}

	public String getName() {
		return deptID;
	}

	public int getOrgKey() {
		return orgKey;
	}

	public void setOrgKey(int orgKey) {
		this.orgKey = orgKey;
	}
}
