/*
 * Holds one table's name and schema, its create schema, and its primary, unique and foreign column
 * strings as plain mutable fields; every field starts null and the setters store values without
 * checking them.
 */
package com.ibm.uk.greenock.db;

public class TableBean {

	private String table = null;
	private String schema = null;
	private String createSchema = null;
	private String primaryCols = null;
	private String uniqueCols = null;
	private String foreignCols = null;
	
	public TableBean() {
		super();
	}
	
	/**
	 * Sets only table and schema; the create schema and the three column strings stay null until
	 * their setters are called.
	 */
	public TableBean(String tbl, String sch) {
		super();
		table = tbl;
		schema = sch;
	}

	public String getCreateSchema() {
		return createSchema;
	}

	public void setCreateSchema(String createSchema) {
		this.createSchema = createSchema;
	}

	public String getForeignCols() {
		return foreignCols;
	}

	public void setForeignCols(String foreignCols) {
		this.foreignCols = foreignCols;
	}
	
	public String getPrimaryCols() {
		return primaryCols;
	}

	public void setPrimaryCols(String primaryCols) {
		this.primaryCols = primaryCols;
	}

	public String getSchema() {
		return schema;
	}

	public void setSchema(String schema) {
		this.schema = schema;
	}

	public String getTable() {
		return table;
	}

	public void setTable(String table) {
		this.table = table;
	}

	public String getUniqueCols() {
		return uniqueCols;
	}

	public void setUniqueCols(String uniqueCols) {
		this.uniqueCols = uniqueCols;
	}

}
