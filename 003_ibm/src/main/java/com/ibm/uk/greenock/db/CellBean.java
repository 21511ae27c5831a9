package com.ibm.uk.greenock.db;

/**
 * One cell of a RowBean: its value as text, empty when not set.
 */
public class CellBean {

	private String value = "";

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
