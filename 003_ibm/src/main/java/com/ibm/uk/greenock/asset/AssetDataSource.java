package com.ibm.uk.greenock.asset;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import javax.sql.DataSource;

/**
 * DataSource that opens a new DriverManager connection on each call, with no pooling.
 */
public class AssetDataSource implements DataSource {

	/** url for the specified database */
	private static String      url               = null;

	/** driver class name for the specified database */
	private static String      driverClassName   = null;

	/** username for the specified database */
	private static String      username          = null;

	/** password for the specified database */
	private static String      password          = null;

	/**
	 * Creates an instance of AssetDataSource with the specified driver class
	 * name, url, username and password.
	 * 
	 * @param driverClassName
	 *            The JDBC driver class name.
	 * @param url
	 *            The URL for connecting to the database.
	 * @param username
	 *            The username for the database.
	 * @param password
	 *            The password for the database.
	 */
	public AssetDataSource(String driverClassName, String url, String username,
			String password) {
		// The settings are static, so building a second instance replaces them for every existing
		// instance as well.
		setDriverClassName(driverClassName);
		setUsername(username);
		setPassword(password);
		setUrl(url);
	}

	/**
	 * Default implementation. Returns the defined connection.
	 * 
	 * @return Connection The Connection .
	 */
	public Connection getConnection() throws SQLException {
		// Uses the stored username and password.
		return DriverManager.getConnection(url, username, password);
	}

	/**
	 * Returns a connection to the defined url for the given username and
	 * password.
	 * 
	 * @return Connection The Connection .
	 */
	public Connection getConnection(String username, String password)
			throws SQLException {

		// Only the url comes from the stored settings; the username and password passed in take
		// the place of the stored ones.
		return DriverManager.getConnection(url, username, password);
	}

	/**
	 * There is no log writer, so this returns null and the setter ignores its argument.
	 */
	public PrintWriter getLogWriter() throws SQLException {
		
		return null;
		
	} // getLogWriter

	/**
	 * Always returns 0, and setLoginTimeout does not store anything.
	 */
	public int getLoginTimeout() throws SQLException {
		
		return 0;
		
	} // getLoginTimeout

	public void setLogWriter(PrintWriter out) throws SQLException {
		
	} // setLogWriter

	public void setLoginTimeout(int seconds) throws SQLException {
		
	} // setLoginTimeout

	/**
	 * Returns the url(URL for connecting to the database).
	 * 
	 * @return String The url.
	 */
	public static String getUrl() {
		return url;
	}

	/**
	 * Sets the url (URL for connecting to the database).
	 * 
	 * @param url
	 *            The url to set(URL for connecting to the database).
	 */
	public static void setUrl(String url) {
		
		AssetDataSource.url = url;
		
	} // setUrl

	/**
	 * Returns the driver class name(JDBC driver to be used).
	 * 
	 * @return String Driver the class name.
	 */
	public static String getDriverClassName() {
		
		return driverClassName;
		
	}

	/**
	 * Returns the password (password for database of the URL).
	 * 
	 * @return String The password.
	 */
	public static String getPassword() {
		
		return password;
		
	} // getPassword

	/**
	 * Returns the username (username for database of the URL).
	 * 
	 * @return String The username.
	 */
	public static String getUsername() {
	
		return username;
	
	} // getUsername
	
	/**
	 * Sets the driver class name (JDBC driver to be used).
	 * 
	 * @param driverClassName
	 *            The driver class name.
	 */
	public static void setDriverClassName(String driverClassName) {
		
		// The name is stored before loading is tried, so it stays set even when loading fails.
		AssetDataSource.driverClassName = driverClassName;
		
		try {
			
			// Loading the class lets the driver register itself with DriverManager before the
			// first getConnection.
			Class.forName(AssetDataSource.driverClassName).newInstance();
			
		} // try
		
		catch (ClassNotFoundException e) {
			
			// Failures are only logged, so a bad driver name shows up later as a getConnection
			// error.
			Log.console("ERROR",
					    "Error loading driver class " +
					    AssetDataSource.driverClassName +
					    ", " +
					    e.getMessage());
			
			// Only this case prints the stack trace; the two below just log the message.
			e.printStackTrace();
			
		} // catch
		
		catch (InstantiationException e) {
			
			Log.console("ERROR",
					    "Error loading driver class " +
					    AssetDataSource.driverClassName +
					    ", " +
					    e.getMessage());
			
		} // catch
		
		catch (IllegalAccessException e) {
			
			Log.console("ERROR",
					    "Error loading driver class " +
					    AssetDataSource.driverClassName +
					    ", " +
					    e.getMessage());
			
		} // catch
		
	} // setDriverClassName

	/**
	 * Sets the password (password for database of the URL).
	 * 
	 * @param password
	 *            The password to set.
	 */
	public static void setPassword(String password) {
		AssetDataSource.password = password;
	}

	/**
	 * Sets the username (username for database of the URL).
	 * 
	 * @param username
	 *            The username to set.
	 */
	public static void setUsername(String username) {
		AssetDataSource.username = username;
	}

	public java.util.logging.Logger getParentLogger() throws java.sql.SQLFeatureNotSupportedException {
		throw new java.sql.SQLFeatureNotSupportedException("no parent logger");
	}

	public <T> T unwrap(Class<T> iface) throws SQLException {
		if (iface.isInstance(this)) {
			return iface.cast(this);
		}
		throw new SQLException("not a wrapper of " + iface.getName());
	}

	public boolean isWrapperFor(Class<?> iface) {
		return iface.isInstance(this);
	}

} // AssetDataSource
