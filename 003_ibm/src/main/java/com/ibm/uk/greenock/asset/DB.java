package com.ibm.uk.greenock.asset;

import com.ibm.uk.greenock.db.JDCConnectionPool;
import com.ibm.uk.greenock.db.PromptedQuery;

import java.io.Reader;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Connections and SQL helpers. The database is named in common.properties (see Props) by the
 * keys database.driver (JDBC driver class), database.url (JDBC URL), database.userid and
 * database.password; getConnection(dataSource) reads the same keys from the file
 * "dataSource.properties" (Props.getPropertyFromFile). getConnection() lends a connection of
 * the AssetDataSource from a JDCConnectionPool; the caller gives it back with CloseConn.
 * Every SQL text passed to the helpers has its $#SCHEMA. tokens resolved (DBInfo.resolveSchemas)
 * and is edited for the database in use (editSQLString) before it runs; the look-ups and runQuery
 * take the values of its ? parameters after the SQL, in order. The look-ups give null
 * (getInt -1, getSet an empty set) when no row matches or the SQL fails.
 */
public class DB {

	private static DB db = null;

	private final String[] settings;

	private final JDCConnectionPool pool;

	private DB() {
		settings = settings(null);
		pool = (null == settings) ? null
				: new JDCConnectionPool(new AssetDataSource(settings[0], settings[1], settings[2], settings[3]));
	}

	public static synchronized DB getInstance() {
		if (db == null) {
			db = new DB();
		}
		return db;
	}

	/** Driver, URL, user and password, or null when the driver or URL is not set. */
	private static String[] settings(String label) {
		String[] keys = { "database.driver", "database.url", "database.userid", "database.password" };
		String[] v = new String[keys.length];
		for (int i = 0; i < keys.length; i++) {
			v[i] = (null == label) ? Props.getInstance().getProperty(keys[i])
					: Props.getInstance().getPropertyFromFile(label, keys[i], null);
		}
		if (null == v[0] || null == v[1]) {
			Log.console("ERROR", "No database.driver or database.url set" + (null == label ? "" : " in [" + label + "]"));
			return null;
		}
		return v;
	}

	/** The settings were found and name a driver that could be loaded. */
	public boolean isOk() {
		try {
			return settings != null && null != Class.forName(settings[0]);
		} catch (ClassNotFoundException e) {
			Log.console("ERROR", "Database driver[" + settings[0] + "] not found");
			return false;
		}
	}

	/** A connection can be opened. */
	public boolean testConnection() {
		Connection c = getConnection();
		CloseConn(c);
		return c != null;
	}

	/** A connection from the pool; CloseConn gives it back. */
	public static Connection getConnection() {
		JDCConnectionPool pool = getInstance().pool;
		try {
			return (null == pool) ? null : pool.getConnection();
		} catch (SQLException e) {
			Log.console("ERROR", "Database connection error[" + e.getMessage() + "]");
			return null;
		}
	}

	/** A new connection to the database of the file dataSource.properties. */
	public static Connection getConnection(String dataSource) {
		String[] s = settings(dataSource);
		try {
			if (null == s) {
				return null;
			}
			Class.forName(s[0]);
			return DriverManager.getConnection(s[1], s[2], s[3]);
		} catch (Exception e) {
			Log.console("ERROR", "Database connection error[" + e.getMessage() + "]");
			return null;
		}
	}

	public static void CloseConn(Connection c) {
		try {
			JDCConnectionPool pool = getInstance().pool;
			if (c != null && (null == pool || !pool.returnConnection(c))) c.close();
		} catch (SQLException e) {
			Log.console("ERROR", "Error closing connection[" + e.getMessage() + "]");
		}
	}

	public static void CloseRS(ResultSet rs) {
		try {
			if (rs != null) rs.close();
		} catch (SQLException e) {
			Log.console("ERROR", "Error closing result set[" + e.getMessage() + "]");
		}
	}

	public static void CloseStmt(Statement s) {
		try {
			if (s != null) s.close();
		} catch (SQLException e) {
			Log.console("ERROR", "Error closing statement[" + e.getMessage() + "]");
		}
	}

	/** Single quotes doubled, for a value put between quotes in SQL. */
	public static String exitCharacters(String s) {
		return (null == s) ? null : Tools.replaceSubStr(s, "'", "''", true);
	}

	/**
	 * SQL written for DB2 made fit for the database in use: the special registers
	 * "CURRENT TIMESTAMP", "CURRENT DATE" and "CURRENT TIME" are given in the standard form
	 * (CURRENT_TIMESTAMP...), which DB2, Cloudscape and PostgreSQL all take.
	 */
	public static String editSQLString(String sql) {
		if (null == sql) {
			return null;
		}
		String[] registers = { "TIMESTAMP", "DATE", "TIME" };
		for (int i = 0; i < registers.length; i++) {
			sql = sql.replaceAll("(?i)\\bCURRENT\\s+" + registers[i] + "\\b", "CURRENT_" + registers[i]);
		}
		// a DB2 duration such as "- 365 DAY": a date less a whole number of days
		return sql.replaceAll("(?i)([+-]\\s*\\d+)\\s+DAYS?\\b", "$1");
	}

	private static String prepare(String sql) {
		return editSQLString(DBInfo.getInstance().resolveSchemas(sql));
	}

	public static boolean executeUpdate(String sql) {
		return executeUpdate(sql, true, true);
	}

	/**
	 * @param logErrors a failure is logged as an error (else as DEBUG)
	 * @param tidyDB on failure, let tweakDB mend the database and run the SQL once more
	 * @return true when the SQL ran
	 */
	public static boolean executeUpdate(String sql, boolean logErrors, boolean tidyDB) {
		String s = prepare(sql);
		Connection c = getConnection();
		Statement st = null;
		try {
			if (c == null) {
				return false;
			}
			st = c.createStatement();
			st.executeUpdate(s);
			return true;
		} catch (SQLException e) {
			Log.console(logErrors ? "ERROR" : "DEBUG", "Running SQL[" + s + "] caused error [" + e.getMessage() + "]");
			CloseStmt(st);
			st = null;
			CloseConn(c);
			c = null;
			return tidyDB && tweakDB(s, e.getMessage(), logErrors) && executeUpdate(sql, logErrors, false);
		} finally {
			CloseStmt(st);
			CloseConn(c);
		}
	}

	/**
	 * Mends the database after SQL failed with the given error, where it can: a schema that
	 * does not exist (PostgreSQL creates none by itself, unlike DB2) is created.
	 * @return true when something was changed, so the SQL is worth running again
	 */
	public static boolean tweakDB(String sql, String error, boolean logErrors) {
		java.util.regex.Matcher m = java.util.regex.Pattern
				.compile("schema \"([^\"]+)\" does not exist", java.util.regex.Pattern.CASE_INSENSITIVE)
				.matcher(null == error ? "" : error);
		if (m.find()) {
			Log.console("INFO", "Adding schema[" + m.group(1) + "]");
			if (executeUpdate("CREATE SCHEMA " + m.group(1), logErrors, false)) {
				DBInfo.getInstance().reCreate(false);
				return true;
			}
		}
		return false;
	}

	public static boolean addColumn(String schema, String table, String columnDefinition) {
		return executeUpdate("ALTER TABLE " + schema + "." + table + " ADD COLUMN " + columnDefinition);
	}

	public static boolean addIntColumn(String schema, String table, String column, int defaultValue) {
		return addColumn(schema, table, column + " INTEGER DEFAULT " + defaultValue);
	}

	public static boolean alterColumnName(String schema, String table, String oldName, String newName) {
		return executeUpdate("ALTER TABLE " + schema + "." + table + " RENAME COLUMN " + oldName + " TO " + newName);
	}

	/** @param clause what follows "ALTER COLUMN name", e.g. "DEFAULT NULL" */
	public static boolean alterIntColumn(String schema, String table, String column, String clause) {
		return executeUpdate("ALTER TABLE " + schema + "." + table + " ALTER COLUMN " + column + " " + clause);
	}

	public static boolean alterVarCharColumnLength(String schema, String table, String column, int newLength, int oldLength) {
		Log.console("INFO", "Table[" + table + "] Column[" + column + "] length[" + oldLength + "] becomes [" + newLength + "]");
		return executeUpdate("ALTER TABLE " + schema + "." + table + " ALTER COLUMN " + column + " SET DATA TYPE VARCHAR(" + newLength + ")");
	}

	/** Reads a value from the current row. */
	private interface Reading {
		Object read(ResultSet rs) throws SQLException;
	}

	private static List query(String sql, Reading reading, boolean all, Object[] params) {
		List values = new ArrayList();
		String s = prepare(sql);
		Connection c = getConnection();
		PreparedStatement st = null;
		ResultSet rs = null;
		try {
			if (c != null) {
				st = c.prepareStatement(s);
				for (int i = 0; i < params.length; i++) st.setObject(i + 1, params[i]);
				rs = st.executeQuery();
				while (rs.next() && (all || values.isEmpty())) {
					values.add(reading.read(rs));
				}
			}
		} catch (SQLException e) {
			Log.console("ERROR", "Running SQL[" + s + "] caused error [" + e.getMessage() + "]");
		} finally {
			CloseRS(rs);
			CloseStmt(st);
			CloseConn(c);
		}
		return values;
	}

	private static Object first(String sql, Reading reading, Object... params) {
		List l = query(sql, reading, false, params);
		return l.isEmpty() ? null : l.get(0);
	}

	private static Reading string(final Object column) {
		return new Reading() {
			public Object read(ResultSet rs) throws SQLException {
				return column instanceof Integer ? rs.getString(((Integer) column).intValue()) : rs.getString((String) column);
			}
		};
	}

	public static String getString(int column, String sql, Object... params) {
		return (String) first(sql, string(Integer.valueOf(column)), params);
	}

	/**
	 * @param column a column name, or a pattern in which each $#NAME stands for the value of
	 *            column NAME, e.g. "$#FORENAME $#SURNAME"
	 */
	public static String getString(final String column, String sql, Object... params) {
		if (column.indexOf("$#") == -1) {
			return (String) first(sql, string(column), params);
		}
		return (String) first(sql, new Reading() {
			public Object read(ResultSet rs) throws SQLException {
				String result = column;
				for (int i = rs.getMetaData().getColumnCount(); i > 0; i--) {
					String v = rs.getString(i);
					result = Tools.replaceSubStr(result, "$#" + rs.getMetaData().getColumnLabel(i),
							null == v ? "" : v, true, false);
				}
				return result;
			}
		}, params);
	}

	public static int getInt(int column, String sql, Object... params) {
		return toInt(getString(column, sql, params));
	}

	public static int getInt(String column, String sql, Object... params) {
		return toInt(getString(column, sql, params));
	}

	private static int toInt(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return -1;
		}
	}

	/** The column's values as the driver gives them (Integer for a key, String for text). */
	public static Set getSet(int column, String sql, Object... params) {
		return getSet(Integer.valueOf(column), sql, params);
	}

	public static Set getSet(String column, String sql, Object... params) {
		return getSet((Object) column, sql, params);
	}

	private static Set getSet(final Object column, String sql, Object[] params) {
		return new HashSet(query(sql, new Reading() {
			public Object read(ResultSet rs) throws SQLException {
				return column instanceof Integer ? rs.getObject(((Integer) column).intValue()) : rs.getObject((String) column);
			}
		}, true, params));
	}

	public static Timestamp getTimestamp(final String column, String sql) {
		return (Timestamp) first(sql, new Reading() {
			public Object read(ResultSet rs) throws SQLException {
				return rs.getTimestamp(column);
			}
		});
	}

	public static String getClobString(final String column, String sql) {
		return (String) first(sql, new Reading() {
			public Object read(ResultSet rs) throws SQLException {
				Clob clob = rs.getClob(column);
				if (clob == null) return null;
				StringBuffer sb = new StringBuffer();
				char[] buf = new char[4096];
				try (Reader r = clob.getCharacterStream()) {
					for (int n; (n = r.read(buf)) != -1;) sb.append(buf, 0, n);
				} catch (java.io.IOException e) {
					throw new SQLException(e.getMessage());
				}
				return sb.toString();
			}
		});
	}

	/** As Query.runQuery, for SQL whose ? parameters take the values given, in order. */
	public static ResultTable runQuery(String sql, Object... params) {
		Connection c = getConnection();
		PromptedQuery q = null;
		try {
			q = new PromptedQuery(c, sql);
			for (int i = 0; i < params.length; i++) q.setObject(i + 1, params[i]);
			return q.runQuery();
		} catch (Exception e) {
			Log.console("ERROR", "Running SQL[" + sql + "] caused error [" + e.getMessage() + "]");
			return ResultTable.getResultTable("Error returned from running SQL", e.getMessage() + " - [" + sql + "]");
		} finally {
			CloseStmt(q);
			CloseConn(c);
		}
	}

	/** The column's value, whatever its type, as text. */
	public static String getAsString(final String column, String sql) {
		return (String) first(sql, new Reading() {
			public Object read(ResultSet rs) throws SQLException {
				Object o = rs.getObject(column);
				return null == o ? null : o.toString();
			}
		});
	}
}
