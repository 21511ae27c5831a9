/*
 * Caches JDBC metadata for every table and view visible through one connection: names, schemas,
 * column types, sizes, defaults, nullability, auto-increment flags and primary keys, all kept in
 * one Hashtable under string keys built from table and column numbers. updateDBInfo throws the old
 * table away and refills it through readTables, which calls readTableColumns and readPrimaryKeys
 * for each table it keeps; addTableInfo and updateTableData add or refresh a single table through
 * readTable and reReadTable. Lookups work by table and column number or by name, with name
 * matching that ignores case. resolveSchemas and getSchema use the cached schemas to replace
 * "$#SCHEMA." tokens in SQL. getExistingTablesFromCreateScript parses a create script against the
 * cache, and externaliseTableColumns writes a properties file of column titles. getInstance keeps
 * one shared instance and rebuilds it while ok is false, whereas the public constructor builds a
 * separate instance for a named datasource.
 */
package com.ibm.uk.greenock.asset;

import com.ibm.uk.greenock.db.TableBean;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.Vector;

public class DBInfo {

	/**
	 * Key layout: "tableCount"; "tableName.<t>", "tableSchema.<t>", "tableType.<t>",
	 * "tableCat.<t>" and "colCount.<t>" per table; "colName.<t>.<c>", "colType.<t>.<c>" and
	 * similar keys per column; and "primaryKey.<TABLE>.<COLUMN>". Table numbers run from 0 to
	 * tableCount-1 and column numbers from 0 to colCount-1, and the lookup loops go by these
	 * counts, not by which keys exist.
	 */
	private Hashtable ht = null; // We use a HashTable to hold the information

	/**
	 * Created on the first getInstance call, under the class lock that static synchronized takes.
	 */
	private static DBInfo dbinfo = null; // The singleton instance

	/**
	 * Set to the current time whenever a full or single-table read starts, even if that read then
	 * fails.
	 */
	private java.sql.Timestamp updateTime = null;

	/**
	 * Stays "Unknown" until a connection's metadata has been read; isDB2, isCloudscape and the
	 * other product tests search this value.
	 */
	private String dbName = "Unknown";

	private String dbVersion = "Unknown";

	/**
	 * Read once, when the instance is built; readTableColumns searches it for "TABLE.COLUMN" text,
	 * and a null value marks no column as internationalised.
	 */
	private String intcols = Props.getInstance().getProperty(
			"table.column.internationalisation");

	// Allows an external object to check if the info is okay to use
	private boolean ok = false;

	/**
	 * True from the start of updateDBInfo, including any wait for the class lock, until it ends;
	 * getInstance checks it so that it does not start a second rebuild.
	 */
	private boolean updating = false;

	/**
	 * Datasource of the last updateDBInfo call, null for the default connection; readTableColumns
	 * opens its auto-increment queries on the same source.
	 */
	private String dataSource = null;

	// The singleton is created through getInstance()
	private DBInfo() {
		super();
		ht = new Hashtable();
		// A failed read does not stop construction; the object is built with ok false, and
		// getInstance retries later.
		updateDBInfo(true);
		Log.console("INFO", "Creating a new Database info singleton object");
	}

	/**
	 * This instance is not stored in the shared field, so getInstance never returns it; it is
	 * filled from the named datasource, and its dataSource field stays set for later column reads.
	 */
	public DBInfo(String p_dataSource) {
		super();
		ht = new Hashtable();
		updateDBInfo(p_dataSource, true);
		Log
				.console(
						"INFO",
						"Creating a new Database info singleton object for datasource["
								+ p_dataSource + "]");
	}

	// This is how external mechanisms instantiate the singleton object
	public static synchronized DBInfo getInstance() {
		// The first call builds and fills the instance. Later calls start a full re-read only when
		// the last read left ok false and no read is running. A caller can therefore still receive
		// an instance with ok false and should check isOk.
		if (dbinfo == null) {
			dbinfo = new DBInfo();
		} else {
			if (!(dbinfo.isOk()) && !dbinfo.updating)
				dbinfo.updateDBInfo(true);
		}
		return dbinfo;

	}

	/**
	 * Each entry is "schema.name" for one table number; the TreeSet sorts the entries and merges
	 * duplicates, and a null schema appears as the text "null".
	 */
	public SortedSet getTables() {
		SortedSet ss = Collections.synchronizedSortedSet(new TreeSet());

		// Do we have any tables ?
		int tableCount = getTableCount();
		for (int i = 0; i < tableCount; i++) {
			ss.add(getTableSchema(i) + "." + getTableName(i));

		}
		return ss;

	}

	/**
	 * Goes through updateDBInfo(null, debug), so it also resets dataSource to null and reads from
	 * the default connection.
	 */
	public void reCreate(boolean debug) {
		updateDBInfo(debug);
	}

	/**
	 * Errors are logged or printed and not rethrown, so hasTable afterwards is the only sign of
	 * success. A table already known by schema and name is left as it is; otherwise readTable
	 * appends it at number getTableCount().
	 */
	public void addTableInfo(String tableSchema, String tableName, boolean debug) {
		if (hasTable(tableSchema,tableName)) {
			Log.console("DEBUG", "DBInfo class already knows about table ["
					+ tableName + "]");
			return;
		}

		this.updateTime = new java.sql.Timestamp(System.currentTimeMillis());

		Statement stmt = null;
		Connection conn = null;

		try {

			conn = DB.getConnection();
			if (conn != null) {
				stmt = conn.createStatement();
				DatabaseMetaData dbmd = conn.getMetaData();

				// Now get the table information
				this.readTable(dbmd, tableSchema, tableName, debug);

			} else {
				Log.console("ERROR",
						"Couldn't establish a connection to the datasource");
			}

		} catch (SQLException e) {
			Log
					.console("ERROR",
							"There was a DB connection error whilst getting the metadata Error["
									+ e.getMessage() + "]");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// This runs on every path; when getConnection returned null, stmt is still null here.
			DB.CloseStmt(stmt);
			DB.CloseConn(conn);
		}

	}

	/**
	 * A table already known is re-read in place at its existing number, so other table numbers
	 * don't shift; an unknown table goes to addTableInfo and gets the next free number.
	 */
	public void updateTableData(String tableSchema, String tableName, boolean debug) {
		if (hasTable(tableSchema,tableName)) {
			Log.console("DEBUG", "DBInfo class re-reading data for table ["
					+ tableSchema + "." + tableName + "]");
		} else {
			addTableInfo(tableSchema, tableName, debug);
			return;
		}

		// getTableNo with a schema returns the highest matching number, which reReadTable then
		// overwrites.
		int tableNo = getTableNo(tableSchema,tableName);

		int prevColCount = 0;
		// The count is zeroed before the re-read, and readTableColumns stores the new count when
		// its loop ends. If the re-read throws, the count stays 0 and the table looks empty.
		// Entries for column numbers at or past the new count stay in ht, but loops bounded by
		// getColumnCount never reach them.
		if (ht.containsKey("colCount." + tableNo)) {
			prevColCount = ((Integer) ht.get("colCount." + tableNo))
					.intValue();
			// Set the column count to 0 so that it gets rebuilt in reReadTable()
			setColumnCount(tableNo, 0);
		}

		this.updateTime = new java.sql.Timestamp(System.currentTimeMillis());

		Statement stmt = null;
		Connection conn = null;

		try {

			conn = DB.getConnection();
			if (conn != null) {
				stmt = conn.createStatement();
				DatabaseMetaData dbmd = conn.getMetaData();

				// Now get the table information
				this.reReadTable(dbmd, tableSchema, tableName, tableNo, debug);

			} else {
				Log.console("ERROR",
						"Couldn't establish a connection to the datasource");
			}

		} catch (SQLException e) {
			Log
					.console("ERROR",
							"There was a DB connection error whilst getting the metadata Error["
									+ e.getMessage() + "]");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DB.CloseStmt(stmt);
			DB.CloseConn(conn);
		}

	}

	public void updateDBInfo(boolean debug) {
		updateDBInfo(null, debug);
	}

	/**
	 * Rebuilds the whole cache. On success ok becomes true; on any failure ok is false and ht
	 * holds only what was read before the error.
	 */
	public void updateDBInfo(String p_dataSource, boolean debug) {
		// Set before the lock is taken, so a getInstance call that runs while this rebuild waits
		// or works sees a rebuild in progress.
		updating = true;

		// We are a singleton.
		synchronized (DBInfo.class) {
			
			// This could have been requested before so make sure we start with
			// fresh content
			this.ht = new Hashtable();
			// Stored before connecting so that the extra connections opened in readTableColumns go
			// to the same datasource.
			this.dataSource = p_dataSource;

			// The lookup methods are not synchronized, so other threads read the new, partly
			// filled Hashtable until this block finishes.
			this.updateTime = new java.sql.Timestamp(System.currentTimeMillis());

			Log
					.console("INFO",
							"Populating DBInfo object with database information");

			Statement stmt = null;
			Connection conn = null;

			try {
				if (null != p_dataSource) {
					conn = DB.getConnection(p_dataSource);
				} else {
					conn = DB.getConnection();
				}
				// ok ends true exactly when readTables stored "tableCount", and it skips that step
				// when listing tables or reading columns or keys throws. Because ht was replaced
				// above, no stale count from an earlier read can make ok true.
				if (conn != null) {
					stmt = conn.createStatement();
					DatabaseMetaData dbmd = conn.getMetaData();
					if (debug)
						Log.console("INFO", "Got Database MetaData for DB "
								+ dbmd.getDatabaseProductName() + " version = "
								+ dbmd.getDatabaseProductVersion());
					// The product name and version come from this connection's metadata and are
					// kept for the product-name tests.
					setDbName(dbmd.getDatabaseProductName());
					setDbVersion(dbmd.getDatabaseProductVersion());
					if (debug) {
						// The default isolation level is only logged, never stored.
						switch (dbmd.getDefaultTransactionIsolation()) {
						case Connection.TRANSACTION_NONE:
							Log
									.console(
											"INFO",
											"Default transaction isolation is set to ["
													+ dbmd
															.getDefaultTransactionIsolation()
													+ "] = [TRANSACTION_NONE]");
							break;
						case Connection.TRANSACTION_READ_UNCOMMITTED:
							Log
									.console(
											"INFO",
											"Default transaction isolation is set to ["
													+ dbmd
															.getDefaultTransactionIsolation()
													+ "] = [TRANSACTION_READ_UNCOMMITTED]");

							break;
						case Connection.TRANSACTION_READ_COMMITTED:
							Log
									.console(
											"INFO",
											"Default transaction isolation is set to ["
													+ dbmd
															.getDefaultTransactionIsolation()
													+ "] = [TRANSACTION_READ_COMMITTED]");

							break;
						case Connection.TRANSACTION_REPEATABLE_READ:
							Log
									.console(
											"INFO",
											"Default transaction isolation is set to ["
													+ dbmd
															.getDefaultTransactionIsolation()
													+ "] = [TRANSACTION_REPEATABLE_READ]");

							break;
						case Connection.TRANSACTION_SERIALIZABLE:
							Log
									.console(
											"INFO",
											"Default transaction isolation is set to ["
													+ dbmd
															.getDefaultTransactionIsolation()
													+ "] = [TRANSACTION_SERIALIZABLE]");

							break;
						default:
							Log
									.console(
											"INFO",
											"Default transaction isolation is set to ["
													+ dbmd
															.getDefaultTransactionIsolation()
													+ "] = [NOT RECOGNISED]");
							break;

						}

					}

					// Now get the table information
					this.readTables(dbmd, debug);
					// Flag the information as ready to use
					setOk(ht.containsKey("tableCount"));
					Log.console("Completed updating DBInfo object");
				} else {
					Log.console("ERROR",
							"Couldn't establish a connection to the datasource");
					setOk(false);
				}

			} catch (SQLException e) {
				Log
						.console("ERROR",
								"There was a DB connection error whilst getting the metadata Error["
										+ e.getMessage() + "]");
				// ht may hold a partial set of entries, but with ok false the next getInstance
				// call starts a full rebuild.
				setOk(false);
			} catch (Exception e) {
				e.printStackTrace();
				setOk(false);
			} finally {
				DB.CloseStmt(stmt);
				DB.CloseConn(conn);
			}

		} // End of synchronized block

		// Cleared only after the lock is released, so a getInstance call that gets the lock in
		// between still sees true and does not retry.
		updating = false;

	}

	// Log the data types supported by the database
	private void displayTypes(DatabaseMetaData dbmd) throws SQLException {
		// Column 1 of getTypeInfo is TYPE_NAME in JDBC, so one type name is logged per row.
		ResultSet rs = dbmd.getTypeInfo();
		Log.console("Supported data types");

		while (rs.next()) {
			Log.console(rs.getString(1));
		}
		return;
	}

	/**
	 * Tables are numbered from 0 in the order the driver returns them, and the number goes up only
	 * for rows that are kept, so skipped views leave no gaps.
	 */
	private void readTables(DatabaseMetaData dbmd, boolean debug) {
		int tableNo = 0;

		String[] types = { "TABLE", "VIEW" };
		ResultSet rs = null;
		try {
			// A null catalog leaves the catalog unrestricted, and "%" for both schema and name
			// matches every table and view.
			rs = dbmd.getTables(null, "%", "%", types);
			while (rs.next()) {
				String thisSchema = rs.getString("TABLE_SCHEM");
				String thisTableType = rs.getString("TABLE_TYPE");
				String thisTable = rs.getString("TABLE_NAME");
				// Only views are filtered: a view is skipped when its schema name occurs in the
				// comma-separated literal. This is a substring search, so a schema name that is
				// part of one entry also matches. Tables in those schemas are kept.
				if ((thisTableType).equalsIgnoreCase("VIEW")
						&& "SYSSTAT,SYSIBM,SYSCAT".indexOf(thisSchema) != -1) {
					if (debug)
						Log.console("DEBUG", "Ignoring Table[" + thisSchema
								+ "." + thisTable + "] Type[" + thisTableType
								+ "]");

				} else {
					setTableCat(tableNo, rs.getString("TABLE_CAT"));
					setTableSchema(tableNo, thisSchema);
					setTableName(tableNo, thisTable);
					setTableType(tableNo, thisTableType);
					// readTableColumns and readPrimaryKeys read the name and schema back from ht
					// for this number, so the setters above must run first.
					this.readTableColumns(dbmd, tableNo, debug);

					// Get the primary keys
					readPrimaryKeys(dbmd, tableNo);

					tableNo++;

				}// End of if not DB2 internal

			}// next Table

			// Reached only when the loop completes. If an exception is thrown part-way, no count
			// is stored, getTableCount stays 0, and the entries already written cannot be reached
			// through counted loops.
			setTableCount(tableNo);
		} catch (SQLException e) {
			Log
					.console(
							"ERROR",
							"There was a DB connection error whilst getting the metadata for the tables. Error["
									+ e.getMessage() + "]");
			setOk(false);
		} finally {
			DB.CloseRS(rs);
		}
		if (debug)
			Log.console("INFO", "There are " + tableNo
					+ " tables found and added");
		return;

	}

	/**
	 * Appends every row whose schema and name match the arguments ignoring case, starting at
	 * number getTableCount(). A driver row with a null TABLE_SCHEM makes equalsIgnoreCase throw
	 * NullPointerException, which addTableInfo catches and prints.
	 */
	private void readTable(DatabaseMetaData dbmd, String p_schema,
			String p_table, boolean debug) throws SQLException {

		String[] types = { "TABLE", "VIEW" };
		ResultSet rs = dbmd.getTables(null, "%", "%", types);
		// With 12 tables known, a matching table is written at number 12, and the count becomes
		// 13.
		int tableNo = getTableCount();
		while (rs.next()) {

			String thisSchema = rs.getString("TABLE_SCHEM");
			String thisTableType = rs.getString("TABLE_TYPE");
			String thisTable = rs.getString("TABLE_NAME");
			if (thisTable.equalsIgnoreCase(p_table) && thisSchema.equalsIgnoreCase(p_schema)) {

				if (debug)
					Log.console("INFO",
							"DBInfo: Adding DB information for table["
									+ p_table + "]");

				setTableCat(tableNo, rs.getString("TABLE_CAT"));
				setTableSchema(tableNo, thisSchema);
				setTableName(tableNo, thisTable);
				setTableType(tableNo, thisTableType);
				this.readTableColumns(dbmd, tableNo, debug);
				// Get the primary keys
				readPrimaryKeys(dbmd, tableNo);
				tableNo++;

			}// End of if matching table

		}// next Table

		DB.CloseRS(rs);

		// Stored even when no row matched, in which case the count is unchanged. After an
		// exception this line is skipped, so entries written at the new number are overwritten by
		// the next append.
		setTableCount(tableNo);

		return;

	}

	/**
	 * Rewrites the table fields, columns and keys at an existing number and leaves tableCount
	 * alone. If more than one row matches, the last one wins.
	 */
	private void reReadTable(DatabaseMetaData dbmd, String p_schema,
			String p_table, int tableNo, boolean debug) throws SQLException {

		String[] types = { "TABLE", "VIEW" };
		ResultSet rs = dbmd.getTables(null, "%", "%", types);
		while (rs.next()) {

			String thisSchema = rs.getString("TABLE_SCHEM");
			String thisTableType = rs.getString("TABLE_TYPE");
			String thisTable = rs.getString("TABLE_NAME");
			if (thisTable.equalsIgnoreCase(p_table) && thisSchema.equalsIgnoreCase(p_schema)) {

				if (debug)
					Log.console("INFO",
							"DBInfo: Adding DB information for table["
									+ p_schema + "." + p_table + "]");

				setTableCat(tableNo, rs.getString("TABLE_CAT"));
				setTableSchema(tableNo, thisSchema);
				setTableName(tableNo, thisTable);
				setTableType(tableNo, thisTableType);
				this.readTableColumns(dbmd, tableNo, debug);
				// Get the primary keys
				readPrimaryKeys(dbmd, tableNo);

			}// End of if correct table

		}// next Table

		DB.CloseRS(rs);

		return;

	}

	private void readTableColumns(DatabaseMetaData dbmd, int tableNo,
			boolean debug) throws SQLException {

		String strCat = null;

		ResultSet rsc = null;
		// The schema and name come from ht, so a table whose name or schema was never stored here
		// is queried with null, and JDBC does not narrow the search on a null schema.
		String p_tableName = this.getTableName(tableNo);
		String p_tableSchema = this.getTableSchema(tableNo);
		rsc = dbmd.getColumns(null, p_tableSchema, p_tableName, "%");
		int colNo = 0;
			while (rsc.next()) {

				String colName = rsc.getString("COLUMN_NAME");
				setColumnName(tableNo, colNo, colName);
				setColumnTypeName(tableNo, colNo, rsc.getString("TYPE_NAME"));
				// DATA_TYPE holds a java.sql.Types code, which the isString, isIntOrSimilar and
				// similar tests compare against.
				setColumnType(tableNo, colNo, rsc.getShort("DATA_TYPE"));
				setColumnSize(tableNo, colNo, rsc.getInt("COLUMN_SIZE"));
				// getInt returns 0 for SQL NULL in JDBC, so columns without DECIMAL_DIGITS store
				// 0.
				setColumnDigits(tableNo, colNo, rsc.getInt("DECIMAL_DIGITS"));
				// NULLABLE holds the DatabaseMetaData codes columnNoNulls (0), columnNullable (1)
				// or columnNullableUnknown (2).
				setColumnNullable(tableNo, colNo, rsc.getInt("NULLABLE"));

				setColumnDefault(tableNo, colNo, rsc.getString("COLUMN_DEF"));
				// Mark the column internationalised if it is listed in the
				// internationalisation property
				if (null != intcols
						&& intcols.toUpperCase().indexOf(p_tableName.toUpperCase() + "." + colName.toUpperCase()) != -1) {
					// With the property "ORDERS.NOTE", column NOTE of ORDERS matches, and so does
					// a column NOT of ORDERS, because "ORDERS.NOT" occurs inside the text. Columns
					// that don't match get no entry, which reads as false.
					setColumnInternationalised(tableNo, colNo, true);
				}
				// Set a boolean true for auto increment
				if (isIntOrSimilar(tableNo, colNo)) {
					// The flag comes from ResultSetMetaData.isAutoIncrement on a one-column query
					// against the table, run on a separate connection; no rows are fetched. Only
					// integer-family columns get an entry, and all others read as not
					// auto-increment. A failing query ends the whole read with SQLException.
					Connection a_conn = (null != dataSource) ? DB.getConnection(dataSource) : DB.getConnection();
					Statement a_stmt = a_conn.createStatement();
					ResultSet a_rs = a_stmt.executeQuery("SELECT " + colName
							+ " FROM " + p_tableSchema + "." + p_tableName);
					setColumnAutoIncrement(tableNo, colNo, a_rs
							.getMetaData().isAutoIncrement(1));
					DB.CloseRS(a_rs);
					DB.CloseStmt(a_stmt);
					DB.CloseConn(a_conn);
				}

				// Get the next column number
				colNo++;
			}
		DB.CloseRS(rsc);
		// Set after the last column, so the count equals the number of rows the driver returned.
		// If a column read throws, this line is skipped.
		setColumnCount(tableNo, colNo);

		if (debug) {
			logTableData(tableNo);
		}

	}

	/**
	 * Keys are stored as "primaryKey.<table>.<column>" with the table name but no schema. Tables
	 * with the same name in different schemas therefore share primary-key entries. Names are
	 * stored upper-cased, and isPrimaryKey upper-cases its arguments, so matching ignores case.
	 */
	private void readPrimaryKeys(DatabaseMetaData dbmd, int tableNo)
			throws SQLException {

		ResultSet rskeys = dbmd.getPrimaryKeys(null, this
				.getTableSchema(tableNo), this.getTableName(tableNo));
		int keyNo = 0;
			while (rskeys.next()) {

				setPrimaryKey(this.getTableName(tableNo), rskeys
						.getString("COLUMN_NAME"));
				keyNo++;
			}// next key
		DB.CloseRS(rskeys);
	}

	/**
	 * Both names are upper-cased to match setPrimaryKey, and a null argument throws
	 * NullPointerException.
	 */
	public boolean isPrimaryKey(String p_tableName, String p_columnName) {
		String uName = p_tableName.toUpperCase();
		String cName = p_columnName.toUpperCase();
		if (ht.containsKey("primaryKey." + uName + "." + cName))
			return true;
		return false;
	}

	private void setPrimaryKey(String p_tableName, String p_columnName) {
		// Only the key's presence matters; the Boolean value is never read.
		ht.put("primaryKey."+p_tableName.toUpperCase() + "." + p_columnName.toUpperCase(), new Boolean(true));
	}

	// Debug output
	public void logTableData(int tableNo) {
		Log.console("DEBUG", "Table[" + tableNo + "]"
					+ " Name[" + this.getTableSchema(tableNo) + "." + this.getTableName(tableNo) + "]"
					+ " Type[" + this.getTableType(tableNo) + "]"
					+ " Columns[" + this.getColumnCount(tableNo) + "]"
					+ " added");

		// getColumnCount is re-read on each pass, so the loop logs exactly the stored columns 0 to
		// count-1.
		for (int i = 0; i < this.getColumnCount(tableNo); i++) {
			Log.console("DEBUG", "ColName[" + this.getColumnName(tableNo, i)
						+ "] Type[" + this.getColumnType(tableNo, i)
						+ "] TypeName[" + this.getColumnTypeName(tableNo, i)
						+ "] Size[" + this.getColumnSize(tableNo, i)
						+ "] Nullable[" + this.getColumnNullable(tableNo, i)
						+ "] Default[" + this.getColumnDefault(tableNo, i)
						+ "] AutoIncrement["
						+ this.isColumnAutoIncrement(tableNo, i) + "]");

		}
	}

	/**
	 * A null value is not stored, so the getter returns null both for an unknown number and for a
	 * null value from the driver.
	 */
	private void setTableSchema(int tableNo, String p_tableSchema) {
		if (null != p_tableSchema) {
			ht.put("tableSchema." + tableNo, p_tableSchema);
		}
	}

	private void setTableName(int tableNo, String p_tableName) {
		if (null != p_tableName) {
			ht.put("tableName." + tableNo, p_tableName);
		}
	}

	private void setTableType(int tableNo, String p_tableType) {
		if (null != p_tableType) {
			ht.put("tableType." + tableNo, p_tableType);
		}
	}

	private void setTableCat(int tableNo, String p_tableCat) {
		if (null != p_tableCat) {
			ht.put("tableCat." + tableNo, p_tableCat);
		}
	}

	/**
	 * Returns null for any number without an entry, including -1 from a failed name lookup.
	 */
	public String getTableSchema(int tableNo) {
		if (ht.containsKey("tableSchema." + tableNo))
			return (String) ht.get("tableSchema." + tableNo);
		return null;
	}

	public String getTableName(int tableNo) {
		if (ht.containsKey("tableName." + tableNo))
			return (String) ht.get("tableName." + tableNo);
		return null;
	}

	public String getTableType(int tableNo) {
		if (ht.containsKey("tableType." + tableNo))
			return (String) ht.get("tableType." + tableNo);
		return null;
	}

	/**
	 * Matches on name alone, so a table of that name in any schema counts.
	 */
	public boolean hasTable(String p_tableName) {
		if (getTableNo(p_tableName) != -1)
			return true;
		return false;
	}

	// Check for the table by searching Schema and Name
	public boolean hasTable(String p_tableSchema, String p_tableName) {
		if (getTableNo(p_tableSchema, p_tableName) != -1)
			return true;
		return false;
	}

	public String getTableCat(int tableNo) {
		if (ht.containsKey("tableCat." + tableNo))
			return (String) ht.get("tableCat." + tableNo);
		return null;
	}

	/**
	 * Kept as an Integer; getTableCount bounds every loop over tables.
	 */
	private void setTableCount(int count) {
		ht.put("tableCount", new Integer(count));
	}

	public int getTableCount() {
		if (ht.containsKey("tableCount"))
			return ((Integer) ht.get("tableCount")).intValue();
		return 0;
	}
	
	private void setColumnCount(int tableNo, int columnCount) {
		ht.put("colCount." + tableNo, new Integer(columnCount));
	}

	/**
	 * Returns 0 for a number with no entry, such as -1, so the name-based methods run empty loops
	 * for an unknown table.
	 */
	public int getColumnCount(int tableNo) {
		if (ht.containsKey("colCount." + tableNo))
			return ((Integer) ht.get("colCount." + tableNo)).intValue();
		return 0;
	}
	
	// Get a list of columns
	public List getColumnList(String p_targetTable) {
		// Uses the first table with that name in any schema; an unknown name gives an empty list.
		int tableNo = getTableNo(p_targetTable);
		int numColumns = getColumnCount(p_targetTable);
		List l = new ArrayList();
		for (int x = 0; x < numColumns; x++) {
			l.add(getColumnName(tableNo, x));
		}
		return l;
	}

	/**
	 * Scans in number order and stops at the first name that matches ignoring case. Example: with
	 * ORDERS at 3 in schema A and at 7 in schema B, the result is 3. A null name or no match gives
	 * -1.
	 */
	public int getTableNo(String tableName) {
		int result = -1;
		if (null != tableName) {
			int tableCount = getTableCount();
			for (int i = 0; i < tableCount; i++) {
				String curTableName = getTableName(i);
				if (tableName.equalsIgnoreCase(curTableName)) {
					result = i;
					break;
				}
			}
		}
		return result;

	}

	/**
	 * No break, so when two numbers match ignoring case the higher one is returned. A null table
	 * name throws NullPointerException.
	 */
	public int getTableNo(String p_tableSchema, String tableName) {
		int result = -1;
		int tableCount = getTableCount();
		for (int i = 0; i < tableCount; i++) {
			String curTableName = getTableName(i);
			if (tableName.equalsIgnoreCase(curTableName) && p_tableSchema.equalsIgnoreCase(getTableSchema(i))) {
				result = i;
			}
		}
		return result;
	}
	
	/**
	 * True when any cached table has this schema ignoring case; null gives false.
	 */
	public boolean hasSchema(String p_schema) {
		boolean result = false;
		if (null != p_schema) {
			int tableCount = getTableCount();
			for (int i = 0; i < tableCount; i++) {
				if (p_schema.equalsIgnoreCase(getTableSchema(i))) {
					result = true;
					break;
				}
			}
		}
		return result;
	}

	/**
	 * Resolves the name to the first matching table number; an unknown name gives 0.
	 */
	public int getColumnCount(String tableName) {
		return getColumnCount(getTableNo(tableName));

	}

	// Allow a schema.table prefix or quoted columns
	public boolean hasColumn(String p_tableName, String columnName) {
		boolean result = false;
		String tableName = null;
		String schemaName = null;
		if (Tools.isBlankOrNull(p_tableName) || Tools.isBlankOrNull(columnName))
			return result;
		columnName = Tools.replaceSubStr(columnName, "\"", "", true)	;
		if (p_tableName.indexOf(".") != -1) {
			// A schema has been passed
			schemaName = p_tableName.substring(0,p_tableName.indexOf("."));
			tableName = p_tableName.substring(p_tableName.indexOf(".") + 1);
		} else {
			tableName = p_tableName;
		}
		int tableNo = -1;
		// "$#SCHEMA" stands for no fixed schema, so the lookup falls back to the name alone.
		if (null != schemaName && !schemaName.equalsIgnoreCase("$#SCHEMA")) {
			tableNo = getTableNo(schemaName,tableName);			
		} else {
			tableNo = getTableNo(tableName);
		}
		int colCount = getColumnCount(tableNo);
		for (int i = 0; i < colCount; i++) {
			if (columnName.equalsIgnoreCase(getColumnName(tableNo, i))) {
				// Once the table is found by schema and name, this second schema test passes too.
				// On the name-only path the placeholder is accepted without a check.
				if (null != schemaName) {
					if (schemaName.equalsIgnoreCase("$#SCHEMA"))
						return true;
					if (schemaName.equalsIgnoreCase(getTableSchema(tableNo)))
						return true;
				} else {
					return true;
				}
			}
		}
		return result;
	}

	// Allow a schema.table prefix
	public boolean hasColumnEndingWith(String p_tableName, String endsWith) {
		boolean result = false;
		String tableName = null;
		String schemaName = null;
		if (Tools.isBlankOrNull(p_tableName) || Tools.isBlankOrNull(endsWith))
			return result;
		if (p_tableName.indexOf(".") != -1) {
			// A schema has been passed
			schemaName = p_tableName.substring(0,p_tableName.indexOf("."));
			tableName = p_tableName.substring(p_tableName.indexOf(".") + 1);
		} else {
			tableName = p_tableName;
		}
		int tableNo = getTableNo(tableName);
		int colCount = getColumnCount(tableName);
		for (int i = 0; i < colCount; i++) {
			String colName = getColumnName(tableNo, i);
			// Suffix matching ignores case: with endsWith "_id", both CUSTOMER_ID and Customer_Id
			// match.
			if (colName.toUpperCase().endsWith(endsWith.toUpperCase())) {
				if (null != schemaName) {
					if (schemaName.equalsIgnoreCase("$#SCHEMA"))
						return true;
					if (schemaName.equalsIgnoreCase(getTableSchema(tableNo)))
						return true;
				} else {
					return true;
				}
			}
		}
		return result;
	}
	
	/**
	 * The guard rejects numbers above the count. A number equal to the count, or a negative one,
	 * gets past it but has no column count, so the result is false.
	 */
	public boolean hasColumn(int tableNo, String columnName) {
		boolean result = false;
		if (tableNo > getTableCount() || Tools.isBlankOrNull(columnName))
			return result;
		int colCount = getColumnCount(tableNo);
		for (int i = 0; i < colCount; i++) {
			if (columnName.equalsIgnoreCase(getColumnName(tableNo, i)))
				return true;
		}
		return result;
	}

	/**
	 * Uses the first table of that name; an unknown table or column gives -1.
	 */
	public int getColumnNo(String tableName, String columnName) {
		int result = -1;
		int tableNo = getTableNo(tableName);
		int colCount = getColumnCount(tableNo);
		for (int i = 0; i < colCount; i++) {
			if (columnName.equalsIgnoreCase(getColumnName(tableNo, i))) {
				result = i;
				break;
			}
		}
		return result;
	}

	public int getColumnNo(int tableNo, String columnName) {
		int result = -1;
		int colCount = getColumnCount(tableNo);
		for (int i = 0; i < colCount; i++) {
			if (columnName.equalsIgnoreCase(getColumnName(tableNo, i))) {
				result = i;
				break;
			}
		}
		return result;
	}

	/**
	 * An unknown table or column gives numbers -1, for which no entry exists, so the result is
	 * null.
	 */
	public String getColumnTypeName(String tableName, String columnName) {
		return getColumnTypeName(getTableNo(tableName), getColumnNo(tableName,
				columnName));
	}

	/**
	 * An unknown table or column returns -1, the value getColumnType(int, int) gives for a missing
	 * entry.
	 */
	public int getColumnType(String tableName, String columnName) {
		return getColumnType(getTableNo(tableName), getColumnNo(tableName,
				columnName));
	}

	/**
	 * CHAR, VARCHAR, CLOB and LONGVARCHAR count as strings. Types.LONGVARCHAR is -1, the same
	 * value getColumnType returns for a missing table or column, so an unknown column also gives
	 * true here.
	 */
	public boolean isString(String tableName, String columnName) {
		boolean result = false;
		int colType = getColumnType(tableName, columnName);
		if (colType == Types.CHAR || colType == Types.VARCHAR
				|| colType == Types.CLOB || colType == Types.LONGVARCHAR) {
			result = true;
		}
		return result;
	}

	public boolean isString(int tableNo, int colNo) {
		boolean result = false;
		int colType = getColumnType(tableNo, colNo);
		if (colType == Types.CHAR || colType == Types.VARCHAR
				|| colType == Types.CLOB || colType == Types.LONGVARCHAR) {
			result = true;
		}
		return result;
	}

	/**
	 * As with isString, the -1 returned for an unknown column equals Types.LONGVARCHAR, so the
	 * result is true.
	 */
	public boolean isVarChar(String tableName, String columnName) {
		boolean result = false;
		int colType = getColumnType(tableName, columnName);
		if (colType == Types.VARCHAR || colType == Types.LONGVARCHAR) {
			result = true;
		}
		return result;
	}

	/**
	 * A number pair without a stored type gives -1 and so also matches LONGVARCHAR.
	 */
	public boolean isVarChar(int tableNo, int colNo) {
		boolean result = false;
		int colType = getColumnType(tableNo, colNo);
		if (colType == Types.VARCHAR || colType == Types.LONGVARCHAR) {
			result = true;
		}
		return result;
	}

	public boolean isChar(int tableNo, int colNo) {
		boolean result = false;
		int colType = getColumnType(tableNo, colNo);
		if (colType == Types.CHAR) {
			result = true;
		}
		return result;
	}
	
	public boolean isClob(String tableName, String columnName) {
		boolean result = false;
		int colType = getColumnType(tableName, columnName);
		if (colType == Types.CLOB) {
			result = true;
		}
		return result;
	}
	
	public boolean isBlob(String tableName, String columnName) {
		boolean result = false;
		int colType = getColumnType(tableName, columnName);
		if (colType == Types.BLOB) {
			result = true;
		}
		return result;
	}


	/**
	 * The same integer family that readTableColumns uses to decide which columns get an
	 * auto-increment query.
	 */
	public boolean isIntOrSimilar(String tableName, String columnName) {
		boolean result = false;
		int colType = getColumnType(tableName, columnName);
		if (colType == Types.INTEGER || colType == Types.SMALLINT
				|| colType == Types.TINYINT || colType == Types.BIGINT) {
			result = true;
		}
		return result;
	}

	public boolean isIntOrSimilar(int tableNo, int colNo) {
		boolean result = false;
		int colType = getColumnType(tableNo, colNo);
		if (colType == Types.INTEGER || colType == Types.SMALLINT
				|| colType == Types.TINYINT || colType == Types.BIGINT) {
			result = true;
		}
		return result;
	}
	
	/**
	 * Static form for a raw java.sql.Types code, for callers that have no cached table.
	 */
	public static boolean isIntOrSimilar(int colType) {
		boolean result = false;
		if (colType == Types.INTEGER || colType == Types.SMALLINT
				|| colType == Types.TINYINT || colType == Types.BIGINT) {
			result = true;
		}
		return result;
	}
	

	/**
	 * Each of the single-type tests below compares one Types constant; an unknown column gives -1,
	 * which matches none of them, so the result is false.
	 */
	public boolean isInt(String tableName, String columnName) {
		boolean result = false;
		int colType = getColumnType(tableName, columnName);
		if (colType == Types.INTEGER) {
			result = true;
		}
		return result;
	}

	public boolean isSmallInt(String tableName, String columnName) {
		boolean result = false;
		int colType = getColumnType(tableName, columnName);
		if (colType == Types.SMALLINT) {
			result = true;
		}
		return result;
	}

	public boolean isBigInt(String tableName, String columnName) {
		boolean result = false;
		int colType = getColumnType(tableName, columnName);
		if (colType == Types.BIGINT) {
			result = true;
		}
		return result;
	}
	
	public boolean isTinyInt(String tableName, String columnName) {
		boolean result = false;
		int colType = getColumnType(tableName, columnName);
		if (colType == Types.TINYINT) {
			result = true;
		}
		return result;
	}
	
	/**
	 * Only DECIMAL matches; a NUMERIC column gives false.
	 */
	public boolean isDec(String tableName, String columnName) {
		boolean result = false;
		int colType = getColumnType(tableName, columnName);
		if (colType == Types.DECIMAL) {
			result = true;
		}
		return result;
	}

	public boolean isTimestamp(String tableName, String columnName) {
		boolean result = false;
		int colType = getColumnType(tableName, columnName);
		if (colType == Types.TIMESTAMP) {
			result = true;
		}
		return result;
	}

	public boolean isTime(String tableName, String columnName) {
		boolean result = false;
		int colType = getColumnType(tableName, columnName);
		if (colType == Types.TIME) {
			result = true;
		}
		return result;
	}

	public boolean isDate(String tableName, String columnName) {
		boolean result = false;
		int colType = getColumnType(tableName, columnName);
		if (colType == Types.DATE) {
			result = true;
		}
		return result;
	}

	/**
	 * A null name is skipped, which leaves a gap that getColumnName reports as null.
	 */
	private void setColumnName(int tableNo, int colNo, String columnName) {
		if (null != columnName) {
			ht.put("colName." + tableNo + "." + colNo, columnName);
		}

	}

	public String getColumnName(int tableNo, int colNo) {
		if (ht.containsKey("colName." + tableNo + "." + colNo))
			return (String) ht.get("colName." + tableNo + "." + colNo);
		return null;

	}

	/**
	 * The only call, in readTableColumns, passes true; a column without an entry reads as false.
	 */
	private void setColumnInternationalised(int tableNo, int colNo, boolean intCol) {
		ht.put("internationalisedCol." + tableNo + "." + colNo, new Boolean(intCol));
	}

	public boolean isColumnInternationalised(int tableNo, int colNo) {
		if (ht.containsKey("internationalisedCol." + tableNo + "." + colNo))
			return ((Boolean)ht.get("internationalisedCol." + tableNo + "." + colNo)).booleanValue();
		return false;

	}
	
	/**
	 * An unknown table gives -1, then no column number, and the result is false.
	 */
	public boolean isColumnInternationalised(String tableName, String columnName) {
		int tableNo = getTableNo(tableName);
		return isColumnInternationalised(tableNo,getColumnNo(tableNo,columnName));
	}

	private void setColumnRemarks(int tableNo, int colNo, String colRemark) {
		if (null != colRemark) {
			ht.put("colRemark." + tableNo + "." + colNo, colRemark);
		}
	}

	/**
	 * Returns null when no remark was stored for this table and column.
	 */
	public String getColumnRemark(int tableNo, int colNo) {
		if (ht.containsKey("colRemark." + tableNo + "." + colNo))
			return (String) ht.get("colRemark." + tableNo + "." + colNo);
		return null;

	}

	/**
	 * Holds the COLUMN_DEF text as the driver gives it; a null default is not stored, and the
	 * getter returns null.
	 */
	private void setColumnDefault(int tableNo, int colNo, String colDefault) {
		if (null != colDefault) {
			ht.put("colDefault." + tableNo + "." + colNo, colDefault);
		}
	}

	public String getColumnDefault(int tableNo, int colNo) {
		if (ht.containsKey("colDefault." + tableNo + "." + colNo))
			return (String) ht.get("colDefault." + tableNo + "." + colNo);
		return null;

	}

	private void setColumnType(int tableNo, int colNo, int colType) {
		ht.put("colType." + tableNo + "." + colNo, new Integer(colType));
	}

	/**
	 * -1 stands for a missing entry; see isString about its overlap with Types.LONGVARCHAR.
	 */
	public int getColumnType(int tableNo, int colNo) {
		if (ht.containsKey("colType." + tableNo + "." + colNo))
			return ((Integer) ht.get("colType." + tableNo + "." + colNo))
					.intValue();
		return -1;

	}

	private void setColumnTypeName(int tableNo, int colNo, String colTypeName) {
		if (null != colTypeName) {
			ht.put("colTypeName." + tableNo + "." + colNo, colTypeName);
		}
	}

	public String getColumnTypeName(int tableNo, int colNo) {
		if (ht.containsKey("colTypeName." + tableNo + "." + colNo))
			return (String) ht.get("colTypeName." + tableNo + "." + colNo);
		return null;

	}

	private void setColumnSize(int tableNo, int colNo, int colSize) {
		ht.put("colSize." + tableNo + "." + colNo, new Integer(colSize));
	}

	/**
	 * 0 when no entry exists; otherwise the driver's COLUMN_SIZE.
	 */
	public int getColumnSize(int tableNo, int colNo) {
		if (ht.containsKey("colSize." + tableNo + "." + colNo))
			return ((Integer) ht.get("colSize." + tableNo + "." + colNo))
					.intValue();
		return 0;

	}

	/**
	 * Stored as Integer 1 or 0, and isColumnAutoIncrement treats only 1 as true.
	 */
	private void setColumnAutoIncrement(int tableNo, int colNo,
			boolean autoInc) {
		int autoIncC = 0;
		if (autoInc)
			autoIncC = 1;
		ht
				.put("colAutoIncrement." + tableNo + "." + colNo, new Integer(
						autoIncC));

	}

	public boolean isColumnAutoIncrement(int tableNo, int colNo) {
		boolean autoInc = false;
		if (ht.containsKey("colAutoIncrement." + tableNo + "." + colNo))
			if (1 == (((Integer) ht.get("colAutoIncrement." + tableNo + "."
					+ colNo)).intValue())) {
				autoInc = true;
			}
		return autoInc;

	}

	/**
	 * Both numbers come from name lookups; an unknown name makes the key "colAutoIncrement.-1.-1",
	 * which is absent, so the result is false.
	 */
	public boolean isColumnAutoIncrement(String tableName, String columnName) {
		boolean autoInc = false;
		int tableNo = getTableNo(tableName);
		int colNo = getColumnNo(tableName, columnName);
		if (ht.containsKey("colAutoIncrement." + tableNo + "." + colNo))
			if (1 == (((Integer) ht.get("colAutoIncrement." + tableNo + "."
					+ colNo)).intValue())) {
				autoInc = true;
			}
		return autoInc;

	}

	private void setColumnWriteable(int tableNo, int colNo, boolean autoInc) {
		int autoIncC = 0;
		if (autoInc)
			autoIncC = 1;
		Log.console("Setting column writeable " + autoInc);
		ht.put("colWriteable." + tableNo + "." + colNo, new Integer(autoIncC));

	}

	/**
	 * Reads the 1 or 0 flag stored by setColumnWriteable; with no entry the result is false.
	 */
	public boolean isColumnWriteable(int tableNo, int colNo) {
		boolean autoInc = false;
		if (ht.containsKey("colWriteable." + tableNo + "." + colNo))
			if (1 == (((Integer) ht.get("colWriteable." + tableNo + "." + colNo))
					.intValue())) {
				autoInc = true;
			}
		return autoInc;

	}

	private void setColumnDigits(int tableNo, int colNo, int colDigits) {
		ht.put("colDigits." + tableNo + "." + colNo, new Integer(colDigits));
	}

	/**
	 * Returns the DECIMAL_DIGITS value, which is 0 both when missing and when the driver gave SQL
	 * NULL.
	 */
	public int getColumnDigits(int tableNo, int colNo) {
		if (ht.containsKey("colDigits." + tableNo + "." + colNo))
			return ((Integer) ht.get("colDigits." + tableNo + "." + colNo))
					.intValue();
		return 0;

	}

	private void setColumnScale(int tableNo, int colNo, int colScale) {
		ht.put("colScale." + tableNo + "." + colNo, new Integer(colScale));
	}

	/**
	 * 0 when no scale entry exists for this column.
	 */
	public int getColumnScale(int tableNo, int colNo) {
		if (ht.containsKey("colScale." + tableNo + "." + colNo))
			return ((Integer) ht.get("colScale." + tableNo + "." + colNo))
					.intValue();
		return 0;

	}

	private void setColumnNullable(int tableNo, int colNo, int colNullable) {
		ht.put("colNullable." + tableNo + "." + colNo,
				new Integer(colNullable));
	}

	/**
	 * Returns 0, the columnNoNulls code, when no entry exists.
	 */
	public int getColumnNullable(int tableNo, int colNo) {
		if (ht.containsKey("colNullable." + tableNo + "." + colNo))
			return ((Integer) ht.get("colNullable." + tableNo + "." + colNo))
					.intValue();
		return 0;

	}

	/**
	 * ResultSetMetaData.columnNullable and DatabaseMetaData.columnNullable are both 1, so this is
	 * true only for the "nulls allowed" code. Unknown (2) and missing entries give false.
	 */
	public boolean getColumnNullableAsBoolean(int tableNo, int colNo) {
		// Are NULLs allowed ?
		return (ResultSetMetaData.columnNullable == this.getColumnNullable(
				tableNo, colNo));

	}

	public java.sql.Timestamp getUpdateTime() {
		return updateTime;
	}

	/**
	 * Public, so callers can overwrite the time set by the read methods.
	 */
	public void setUpdateTime(java.sql.Timestamp updateTime) {
		this.updateTime = updateTime;
	}

	public String getDbName() {
		return dbName;
	}

	public String getDbVersion() {
		return dbVersion;
	}

	private void setDbName(String dbName) {
		this.dbName = dbName;
	}

	private void setDbVersion(String dbVersion) {
		this.dbVersion = dbVersion;
	}

	/**
	 * Schema names come from the default properties. "schema" has no default, and when it is
	 * missing, the second rule in the resolver never matches. "common.schema" defaults to
	 * lower-case "common".
	 */
	public String resolveSchemas(String p_sql) {
		String mySchemaName = Props.getInstance().getProperty("schema");
		String myCommonSchemaName = Props.getInstance().getProperty(
				"common.schema", "common");
		return resolveSchemas(p_sql, myCommonSchemaName, mySchemaName);
	}

	/**
	 * Reads the two schema names from the labelled properties file, with defaults "ASSET" and
	 * "COMMON".
	 */
	public String resolveSchemas(String p_defaultFileLabel, String p_sql) {
		String mySchemaName = Props.getInstance().getPropertyFromFile(p_defaultFileLabel,
				"schema", "ASSET");
		String myCommonSchemaName = Props.getInstance().getPropertyFromFile(p_defaultFileLabel,
				"common.schema", "COMMON");
		return resolveSchemas(p_sql, myCommonSchemaName, mySchemaName);
	}

	/**
	 * Each "$#SCHEMA.NAME" token is replaced by the common schema if NAME exists there, else by
	 * the main schema if NAME exists there, else by the schema of the first cached table called
	 * NAME. Example: "INSERT INTO $#SCHEMA.PARTS(ID) VALUES" yields "PARTS(ID)" up to the space,
	 * cut at ")" to "PARTS(ID" and at "(" to "PARTS". The loop ends only when no token remains or
	 * a name can't be resolved, so each replacement has to take away the token it found.
	 */
	private String resolveSchemas(String p_sql, String p_commonSchemaName,
			String p_schemaName) {
		if (null != p_sql && p_sql.indexOf("$#SCHEMA.") != -1) {
			int pos = -1;
			boolean finished = false;
			while (!finished) {
				// Look for SCHEMA tokens ??
				pos = p_sql.indexOf("$#SCHEMA.");
				if (pos == -1) {
					finished = true;
					continue;
				}
				// Find the first space starting at the schema token
				int spcPos = p_sql.indexOf(" ", pos);
				String tableName = null;
				// 9 is the length of "$#SCHEMA.", so the name starts right after the dot.
				if (spcPos == -1) {
					// To the end
					tableName = (p_sql.substring(pos + 9)).trim();
				} else {
					// spcPos
					tableName = (p_sql.substring(pos + 9, spcPos)).trim();
				}
				// I think I'll just check for these three and cut the end off
				// if they exist ....
				int rPos = tableName.indexOf(")");
				if (rPos != -1)
					tableName = tableName.substring(0, rPos);

				rPos = tableName.indexOf("(");
				if (rPos != -1)
					tableName = tableName.substring(0, rPos);

				rPos = tableName.indexOf("'");
				if (rPos != -1)
					tableName = tableName.substring(0, rPos);

				// Lookup and replace
				if (isValid(tableName,p_commonSchemaName)) {
					// The common schema is tried first, so a table in both configured schemas
					// resolves to the common one.
					p_sql = Tools.replaceSubStr(p_sql, "$#SCHEMA." + tableName,
											p_commonSchemaName + "." + tableName, false, false);
					continue;
				}
				
				if (isValid(tableName,p_schemaName)) {
					p_sql = Tools.replaceSubStr(p_sql, "$#SCHEMA." + tableName,
											p_schemaName + "." + tableName, false, false);
					continue;
				}
				
				// Falls back to the first cached table with that name in any schema.
				String tableSchema = getTableSchema(getTableNo(tableName));
				if (null != tableSchema) {
					p_sql = Tools.replaceSubStr(p_sql, "$#SCHEMA." + tableName,
							tableSchema + "." + tableName, false, false);
				} else {
					Log.console("ERROR", "The schema name was not found for table[" + tableName + "]");
					// Returns early; tokens already replaced stay replaced, and this token and any
					// later ones stay as they were.
					return p_sql;
				}

				pos = -1;

			}

		}
		return p_sql;
	}

	/**
	 * Same priority as resolveSchemas: common schema, then main schema, then the first cached
	 * table's schema. Returns null when the table is unknown.
	 */
	public String getSchema(String p_tableName) {
		String mySchemaName = Props.getInstance().getProperty("schema", "ASSET");
		String myCommonSchemaName = Props.getInstance().getProperty(
				"common.schema", "COMMON");
		String mySchema = null;
		if (isValid(p_tableName,myCommonSchemaName)) {
			mySchema = myCommonSchemaName;
		} else {
			if (isValid(p_tableName,mySchemaName)) {
				mySchema = mySchemaName;
			} else {
				mySchema = getTableSchema(getTableNo(p_tableName));
			}
		}
		return mySchema;		
	}
	
	/**
	 * Same lookup, with both schema names read from the labelled properties file.
	 */
	public String getSchema(String p_defaultFileLabel, String p_tableName) {
		String mySchemaName = Props.getInstance().getPropertyFromFile(p_defaultFileLabel,
				"schema", "ASSET");
		String myCommonSchemaName = Props.getInstance().getPropertyFromFile(p_defaultFileLabel,
				"common.schema", "COMMON");
		String mySchema = null;
		if (isValid(p_tableName,myCommonSchemaName)) {
			mySchema = myCommonSchemaName;
		} else {
			if (isValid(p_tableName,mySchemaName)) {
				mySchema = mySchemaName;
			} else {
				mySchema = getTableSchema(getTableNo(p_tableName));
			}
		}
		return mySchema;		
	}
	
	
	/**
	 * True only when a cached table has both this name and this schema, ignoring case; a null
	 * argument gives false.
	 */
	public boolean isValid(String tableName, String schemaName) {
		boolean isValid = false;
		if (null != tableName && null != schemaName) {
			int tableCount = getTableCount();
			for (int i = 0; i < tableCount; i++) {
				if (tableName.equalsIgnoreCase(getTableName(i)) && schemaName.equalsIgnoreCase(getTableSchema(i))) {
					return true;
				}
			}
		}
		return isValid;	
	}

	
	
	/**
	 * Tests the upper-cased product name for the substring; before any read, dbName is "Unknown",
	 * and this gives false.
	 */
	public boolean isMicrosoftSQLServer() {
		boolean rc = true;
		if (getDbName().toUpperCase().indexOf("MICROSOFT SQL") != -1) {
			rc = true;
		} else {
			rc = false;
		}
		return rc;
	}

	/**
	 * The isCloudscape test is needed because any name containing its substring also contains this
	 * one.
	 */
	public boolean isDB2() {
		boolean rc = true;
		if (	(getDbName().toUpperCase().indexOf("DB2") != -1) &&
				(!isCloudscape()) ) {
			rc = true;
		} else {
			rc = false;
		}
		return rc;
	}
	
	public boolean isCloudscape() {
		boolean rc = true;
		if (getDbName().toUpperCase().indexOf("DB2J") != -1) {
			rc =  true;
		} else {
			rc =  false;
		}
		return rc;
	}
	
	public boolean isPostGreSQL() {
		boolean rc = true;
		if (getDbName().toUpperCase().indexOf("POSTGRES") != -1) {
			rc =  true;
		} else {
			rc =  false;
		}
		return rc;
	}

	/**
	 * Case-insensitive suffix match over the stored columns; a HashSet returns them in no set
	 * order.
	 */
	public Set getColumnNamesEndingIn(int tableNo, String endsWith) {
		int colCount = getColumnCount(tableNo);
		Set s = new HashSet();
		for (int i = 0; i < colCount; i++) {
			String name = getColumnName(tableNo, i);
			if (name.toUpperCase().endsWith(endsWith.toUpperCase())) {
				s.add(name);
			}
		}
		return s;
	}

	/**
	 * Case-insensitive prefix match; a null prefix throws NullPointerException.
	 */
	public Set getColumnNamesStartingWith(int tableNo, String startsWith) {
		int colCount = getColumnCount(tableNo);
		Set s = new HashSet();
		for (int i = 0; i < colCount; i++) {
			String name = getColumnName(tableNo, i);
			if (name.toUpperCase().startsWith(startsWith.toUpperCase())) {
				s.add(name);
			}
		}
		return s;
	}

	/**
	 * Case-insensitive substring match over every stored column of the table.
	 */
	public Set getColumnNamesContaining(int tableNo, String contains) {
		int colCount = getColumnCount(tableNo);
		Set s = new HashSet();
		for (int i = 0; i < colCount; i++) {
			String name = getColumnName(tableNo, i);
			if (name.toUpperCase().indexOf(contains.toUpperCase()) != -1) {
				s.add(name);
			}
		}
		return s;
	}
	
	/**
	 * Property "auto.increment.keys" chooses the source: 2, the default, uses the cached column
	 * flag, and any other value is read as a boolean for every column. The cached lookup goes
	 * through getInstance(), not this object, so a datasource-specific instance still answers from
	 * the shared one.
	 */
	public boolean isAutoIncrementing(String tableName, String columnName) {
		boolean isAutoInc = false;
		int tableNo = 0;
		int colNo = 0;
		DBInfo dbinf = getInstance();
		switch (Props.getInstance().getIntProperty(
				"auto.increment.keys", 2)) {
			default:
				isAutoInc = Props.getInstance().isTrue(
						"auto.increment.keys");
				break;

			case 2:
				tableNo = dbinf.getTableNo(tableName);
				colNo = dbinf.getColumnNo(tableNo, columnName);
				isAutoInc = dbinf.isColumnAutoIncrement(tableNo,colNo);
				break;
		}
		return isAutoInc;

	}
	
	/**
	 * Splits a parenthesised list at top-level commas. Example: "(ID INT, AMT DECIMAL(10,2),
	 * PRIMARY KEY (ID))" gives "ID INT", "AMT DECIMAL(10,2)" and "PRIMARY KEY (ID)". Only one
	 * leading "(" and one trailing ")" are removed. Empty input gives one empty string, and null
	 * throws NullPointerException.
	 */
	public static Vector getColumnDataVector(String p_values) {
		Vector v = new Vector();
		if (p_values.startsWith("(")) {
			p_values = (p_values.substring(1)).trim();
		}
		if (p_values.endsWith(")")) {
			p_values = (p_values.substring(0, p_values.length() - 1)).trim();
		}
		String myValue = null;
		int pos = -1;
		int pos2 = -1;
		int pos3 = -1;
		boolean found = false;

		while (true) {

			pos = p_values.indexOf(",");
			if (pos != -1) {
				// Check we haven't missed commas inside brackets and if so
				// move forward to the next comma
				found = false;
				int openPos = 0;
				int closePos = 0;
				// Walks the bracket groups in order. When a group spans the candidate comma, the
				// search moves to the first comma after that group's ")". In "AMT DECIMAL(10,2),
				// X", the comma inside the group is passed over, and the split lands after ")".
				while (!found) {
					openPos = p_values.indexOf("(", closePos);
					closePos = p_values.indexOf(")", openPos);
					if (openPos != -1 && closePos != -1 && openPos < pos
							&& closePos > pos) {
						pos = p_values.indexOf(",", closePos);
						if (pos == -1)
							found = true;
					} else {
						found = true;
					}
				}
				// See if the column has quotes and if so check we haven't found
				// a comma within quotes
				pos2 = p_values.indexOf("'");
				if (pos2 != -1 && pos2 < pos) {
					found = false;
					while (!found) {
						pos2 = p_values.indexOf("'", pos2 + 1);
						if (pos2 != -1 && pos2 > pos) {
							pos = p_values.indexOf(",", pos2);
							if (pos == -1)
								found = true;
						} else {
							found = true;
						}
					}
				}

			}
			// With no comma left, the rest becomes the last value, and setting p_values to null
			// ends the loop.
			if (pos != -1) {
				myValue = p_values.substring(0, pos).trim();
				p_values = (p_values.substring(pos + 1)).trim();
			} else {
				myValue = p_values.trim();
				p_values = null;
			}
			if (null != myValue) {
				v.add(myValue);
			}
			// Have we finished or are there more values to add ?
			if (null == p_values) {
				break; // Exit loop and return vector
			}
		}		
		return v;		
	}
	
	
	
	/**
	 * Builds a TableBean for each CREATE TABLE in the create script whose table the cache already
	 * knows. The directory is the "contextpath" system property plus a configured path, and a
	 * missing property prints as "null".
	 */
	public Vector getExistingTablesFromCreateScript() {
		Vector v = new Vector();
		TableBean tBean = null;
		String contextPath = System.getProperty("contextpath");
		String fileSeparator = System.getProperty("file.separator");
		File databaseDir = new File(contextPath + Props.getInstance().getProperty("generic.database.directory",fileSeparator + "database" + fileSeparator + "generic"));
		String fileName = Props.getInstance().getProperty("generic.database.create", "create.ddl");
		String line = null;
		int pos = -1;
		boolean found = false;
		boolean changes = false;
		String sql = null;
		String sqlU = null;
		int pCounter = -1;
		String schemaName = null;
		if (null != databaseDir && databaseDir.isDirectory()) {
			File sqlFile = new File(databaseDir.getAbsolutePath() + fileSeparator + fileName);
			Log.console("Opening file[" + sqlFile.getAbsolutePath() + "]");
			if (sqlFile.isFile()) {
				Log.console("Updating database tables using file[" + fileName + "]");				
				Vector vLines = Tools.getFileAsStringVector(sqlFile.getAbsolutePath());
				String tableName = null;
					// Lines are read one at a time, so a statement is picked up only when "CREATE
					// TABLE", the name and the opening "(" are on the same line, and only that
					// line's column list is parsed.
					for (int i = 0; i < vLines.size(); i++) {
					line = (String) vLines.get(i);
					if (null != line) {
						// Get rid of tabs and edit the line from the
						// creation script
						sql = DB.editSQLString(Tools.replaceSubStr(line, "\t", " ", true)).trim();
						sqlU = sql.trim().toUpperCase();
						if (sqlU.endsWith(";"))
							sqlU = sqlU.substring(0, sqlU.length() - 1).trim();
						// Matching uses the upper-cased, tab-free text, which must begin with
						// "CREATE TABLE " and a single space.
						if (sqlU.startsWith("CREATE TABLE ")) {
							// Find the first bracket which will be after the
							// table name
							sqlU = (sqlU.substring("CREATE TABLE ".length())).trim();
							pos = sqlU.indexOf("(");
							// Start a table data bean 
							if (pos != -1) {
								//////////////////////////////////////////////////
								// Table name start ....
								tableName = sqlU.substring(0, pos);
								sqlU = sqlU.substring(pos);
								pos = tableName.indexOf(".");
								// Only schema-qualified names such as "S.ORDERS" are processed;
								// unqualified names are skipped.
								if (pos != -1) {
									schemaName = tableName.substring(0,pos).trim();
									tableName = (tableName.substring(pos + 1)).trim();
									// The table is matched by name in any schema. The bean takes
									// the cached schema, the script's schema is kept through
									// setCreateSchema, and a mismatch is only logged.
									if (hasTable(tableName)) {
										String dbSchemaName = getTableSchema(getTableNo(tableName));
										if (!dbSchemaName.equalsIgnoreCase(schemaName)) {
											Log.console("Table[" + tableName + "] schema[" + schemaName + "] is [" + dbSchemaName + "]");
										}
										tBean = new TableBean(tableName,dbSchemaName);
										tBean.setCreateSchema(schemaName);
										// Now process the column and table
										// constraints data
										Vector v2 = getColumnDataVector(sqlU);
										String colData = null;
											for (int j = 0; j < v2.size(); j++) {
											colData = (String) v2.get(j);
											if (null != colData) {
												// Only constraint entries that begin with PRIMARY,
												// FOREIGN or UNIQUE are passed on; plain column
												// definitions are ignored.
												if (colData.toUpperCase().startsWith("PRIMARY")) {
													tBean.setPrimaryCols(colData);
												}
												if (colData.toUpperCase().startsWith("FOREIGN")) {
													tBean.setForeignCols(colData);
												}
												if (colData.toUpperCase().startsWith("UNIQUE")) {
													tBean.setUniqueCols(colData);
												}
											}
											
										}

										Log.console("Adding table data for table[" + tableName + "]");
										v.add(tBean);
									}
								}
								////////////////////////////// Table Name End ie the first thing to do
								//////////////////////////////////////////////////

							}

						}
					}
				}
			}
		}
		return v;
	}

	/**
	 * Writes one line per distinct column name across all cached tables, sorted, into a new file
	 * at p_file. An existing file is deleted first.
	 */
	public void externaliseTableColumns(String p_language, String p_file) {
		File myFile = new File(p_file);
		if (myFile.exists()) {
			myFile.delete();
		}
		try {
			// If creation fails, the exception is printed, and the FileOutputStream below still
			// tries to open the path.
			myFile.createNewFile();
		} catch (IOException e2) {
			e2.printStackTrace();
		}

		FileOutputStream fos = null;

		try {
			fos = new FileOutputStream(myFile);
			fos.write(("# Table column titles\r\n").getBytes());

			// A TreeSet of lower-cased names merges duplicates across tables ignoring case and
			// sorts them.
			SortedSet ss = Collections.synchronizedSortedSet(new TreeSet());

			// Do we have any tables ?
			String colName = null;
			String lCol = null;
			String newColName = null;
			int tableCount = getTableCount();
			for (int i = 0; i < tableCount; i++) {
				for (int j = 0; j < getColumnCount(i); j++) {
					colName = getColumnName(i, j);
					if (!ss.contains(colName.toLowerCase())) {
						ss.add(colName.toLowerCase());
					}
				}
			}

			String xKey;
			String xValue;
			for (Iterator it = ss.iterator(); it.hasNext();) {
				lCol = (String) it.next();
				// Example: column ORDER_DATE gives key "title.order_date" and value "order date"
				// as passed through Tools.capitaliseFirstLowerRest.
				newColName = Tools.replaceSubStr(lCol, "_", " ", true);
				newColName = Tools.capitaliseFirstLowerRest(newColName);
				xKey = "title." + lCol;
				xValue = newColName;
				// Lines end in CR LF, and getBytes() encodes with the platform default charset.
				fos.write((xKey + "=" + xValue + "\r\n").getBytes());
			}

		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (null != fos) {
					fos.close();
				}
			} catch (IOException e3) {
				e3.printStackTrace();
			}
		}

	}

	/**
	 * False until a full read has stored a table count, and false again after any failed full
	 * read.
	 */
	public boolean isOk() {
		return ok;
	}

	public void setOk(boolean p_ok) {
		this.ok = p_ok;
	}

}
