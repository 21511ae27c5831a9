package com.ibm.uk.greenock.db;

import com.ibm.uk.greenock.asset.DB;
import com.ibm.uk.greenock.asset.DBInfo;
import com.ibm.uk.greenock.asset.Log;
import com.ibm.uk.greenock.asset.ResultTable;
import com.sun.mail.iap.ByteArray;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.StringTokenizer;

/**
 * Wraps a prepared statement and records each bound parameter value by index, so the SQL can be
 * rendered with its values for logging and the statement can be prepared again and rebound after a
 * failed update.
 */
public class PromptedQuery implements java.sql.PreparedStatement {

	private PreparedStatement pstmt;
	private Connection connection = null;
	private String sql;
	/**
	 * Indexed like JDBC parameters, from 1; slot 0 is padding and is never read back. Holds null
	 * for parameters bound with setNull and for indexes that were skipped.
	 */
	private ArrayList parameters;

	/**
	 * Schema names are resolved before preparing. If preparing fails and DB.tweakDB reports that
	 * it changed something, preparing is tried once more; a second failure propagates to the
	 * caller. If tweakDB returns false, the first exception is thrown to the caller.
	 */
	public PromptedQuery(Connection conn, String sqlin)
			throws java.sql.SQLException {
		// The resolved text, not sqlin, is what is kept in this.sql, so getQueryString and
		// recompileQuery both work on the resolved form.
		String sql = DBInfo.getInstance().resolveSchemas(sqlin);
		try {
			pstmt = conn.prepareStatement(sql);
		} catch (SQLException ex) {
			Log.console("Error whilst creating the PreparedStatement ["
					+ ex.getMessage() + "]");
			Log.console("Checking the SQL");
			if (DB.tweakDB(sql, ex.getMessage(), false))
				pstmt = conn.prepareStatement(sql);
			else
				throw ex;
		}
		this.sql = sql;
		this.connection = conn;
		this.parameters = new ArrayList();
	}

	/**
	 * Unlike the two-argument constructor, these overloads do not retry through DB.tweakDB; any
	 * prepare failure is thrown straight away.
	 */
	public PromptedQuery(Connection conn, String sqlin, int resultSetType,
			int resultSetConcurrency) throws SQLException {
		// recompileQuery prepares again with only the SQL, so a statement rebuilt after a failed
		// update loses the result set type and concurrency given here.
		String sql = DBInfo.getInstance().resolveSchemas(sqlin);
		this.pstmt = conn.prepareStatement(sql, resultSetType,
				resultSetConcurrency);
		this.connection = conn;
		this.sql = sql;
		this.parameters = new ArrayList();
	}

	public PromptedQuery(Connection conn, String sqlin, int resultSetType,
			int resultSetConcurrency, int resultSetHoldability)
			throws SQLException {
		// The holdability given here is likewise not reapplied when recompileQuery prepares again.
		String sql = DBInfo.getInstance().resolveSchemas(sqlin);
		this.pstmt = conn.prepareStatement(sql, resultSetType,
				resultSetConcurrency, resultSetHoldability);
		this.connection = conn;
		this.sql = sql;
		this.parameters = new ArrayList();
	}
	
	/**
	 * Adds a set of parameters to this <code>PreparedStatement</code> object's
	 * batch of commands.
	 * 
	 * @exception SQLException
	 *                if a database access error occurs
	 */
	public void addBatch() throws SQLException {
		pstmt.addBatch();
	}

	/**
	 * Adds SQL commands to the current batch of commmands for this
	 * <code>Statement</code> object. This method is optional.
	 * 
	 * 
	 * @param sql
	 *            typically this is a static SQL <code>INSERT</code> or
	 *            <code>UPDATE</code> statement
	 * @exception SQLException
	 *                if a database access error occurs, or the driver does not
	 *                support batch updates
	 * @see DatabaseMetaData#supportsBatchUpdates
	 */
	public void addBatch(String sql) throws SQLException {
		pstmt.addBatch(sql);
	}

	/**
	 * Cancels this <code>Statement</code> object if both the DBMS and driver
	 * support aborting an SQL statement. This method can be used by one thread
	 * to cancel a statement that is being executed by another thread.
	 * 
	 * 
	 * @exception SQLException
	 *                if a database access error occurs
	 */
	public void cancel() throws SQLException {
		pstmt.cancel();
	}

	/**
	 * The <code>clearBatch</code> method empties this <code>Statement</code>
	 * object's current list of SQL commands.
	 * 
	 * @exception SQLException
	 *                if a database access error occurs, or the driver does not
	 *                support batch updates
	 * @see DatabaseMetaData#supportsBatchUpdates
	 */
	public void clearBatch() throws SQLException {
		pstmt.clearBatch();
	}

	/**
	 * In general, parameter values remain in force for repeated use of a
	 * Statement. Setting a parameter value automatically clears its previous
	 * value. However, in some cases, it is useful to immediately release the
	 * resources used by the current parameter values; this can be done by
	 * calling clearParameters.
	 * 
	 * @exception SQLException
	 *                if a database access error occurs
	 */
	public void clearParameters() throws SQLException {
		pstmt.clearParameters();
	}

	/**
	 * Clears all the warnings reported on this <code>Statement</code> object.
	 * After a call to this method, the method <code>getWarnings</code> will
	 * return <code>null</code> until a new warning is reported for this
	 * <code>Statement</code> object.
	 * 
	 * @exception SQLException
	 *                if a database access error occurs
	 */
	public void clearWarnings() throws SQLException {
		pstmt.clearWarnings();
	}

	/**
	 * Releases this <code>Statement</code> object's database and JDBC resources
	 * immediately instead of waiting for this to happen when it is
	 * automatically closed; it is generally good practice to release resources
	 * as soon as you are finished with them to avoid tying up database
	 * resources.
	 * <P>
	 * Note: A <code>Statement</code> object is automatically closed when it is
	 * garbage collected. When a <code>Statement</code> object is closed its
	 * current <code>ResultSet</code> object, if one exists, is also closed.
	 * 
	 * @exception SQLException
	 *                if a database access error occurs
	 */
	public void close() throws SQLException {
		pstmt.close();
	}

	/**
	 * Executes any kind of SQL statement. Some prepared statements return
	 * multiple results; the <code>execute</code> method handles these complex
	 * statements as well as the simpler form of statements handled by the
	 * methods <code>executeQuery</code> and <code>executeUpdate</code>.
	 * 
	 * @return <code>true</code> if the next result is a ResultSet; false if it
	 *         is an update count or there are no more results
	 * @exception SQLException
	 *                if a database access error occurs
	 * @see #executeQuery
	 * @see #executeUpdate
	 * @see #getResultSet
	 * @see #getUpdateCount
	 * @see #getMoreResults
	 */
	public boolean execute() throws SQLException {
		return pstmt.execute();
	}

	/**
	 * Executes any kind of SQL statement. Some prepared statements return
	 * multiple results; the <code>execute</code> method handles these complex
	 * statements as well as the simpler form of statements handled by the
	 * methods <code>executeQuery</code> and <code>executeUpdate</code>.
	 * 
	 * 
	 * @return <code>true</code> if the next result is a ResultSet; <code>false</code>
	 *         if it is an update count or there are no more results
	 * @exception SQLException
	 *                if a database access error occurs
	 * @exception SQLException
	 *                if the method is called on a PreparedStatement or
	 *                CallableStatement
	 * @see #executeQuery
	 * @see #executeUpdate
	 * @see #getResultSet
	 * @see #getUpdateCount
	 * @see #getMoreResults
	 */
	public boolean execute(String sql) throws SQLException {
		return pstmt.execute(sql);
	}

	/**
	 * Submits a batch of commands to the database for execution.
	 * <P>
	 * If one of the commands in a batch update fails to execute properly, this
	 * method throws a <code>BatchUpdateException</code>, and a JDBC driver may
	 * or may not continue to process the remaining commands. However, the
	 * driver's behavior must be consistent with a particular driver (either
	 * always continue to process commands or never continue to process
	 * commands). If the driver continues processing after a failure, an array
	 * of update counts will be returned; otherwise, no individual update counts
	 * are returned. The elements of an array of update counts correspond to
	 * commands that were executed successfully, in the order the command were
	 * added to the batch. The <code>BatchUpdateException</code> can be
	 * examined in order to determine whether an atomic set of commands
	 * executed.
	 * 
	 * @return an array of update counts containing one element for each command
	 *         in the batch. The array is ordered according to the order in
	 *         which commands were inserted into the batch, corresponding to the
	 *         order in which they were added to the batch.
	 * @exception SQLException
	 *                if a database access error occurs, or the driver does not
	 *                support batch updates
	 * @see DatabaseMetaData#supportsBatchUpdates
	 */
	public int[] executeBatch() throws SQLException {
		return pstmt.executeBatch();
	}

	/**
	 * Executes an SQL statement that returns a single <code>ResultSet</code>
	 * object.
	 * 
	 * 
	 * @return a <code>ResultSet</code> object that contains the data produced
	 *         by the query; never <code>null</code>
	 * @exception SQLException
	 *                if a database access error occurs
	 */
	public ResultSet executeQuery() throws SQLException {
		return pstmt.executeQuery();
	}

	/**
	 * Executes an SQL statement that returns a single <code>ResultSet</code>
	 * object.
	 * 
	 * 
	 * @param sql
	 *            typically this is a static SELECT SQL statement
	 * @return a <code>ResultSet</code> object that contains the data produced
	 *         by the query; never <code>null</code>
	 * @exception SQLException
	 *                if a database access error occurs
	 * @exception SQLException
	 *                if the method is called on a PreparedStatement or
	 *                CallableStatement
	 */
	public ResultSet executeQuery(String sql) throws SQLException {
		return pstmt.executeQuery(sql);
	}

	/**
	 * Executes the prepared SQL <code>INSERT</code>, <code>UPDATE</code> or
	 * <code>DELETE</code> statement, retrying once after the database has
	 * been tweaked if it fails.
	 * 
	 * @return the number of rows affected, or -1 on error
	 */
	public int executeUpdate() {
		return executeUpdate(true);
	}

	/**
	 * Runs the prepared update; on failure, and if <code>tidyDB</code> is set,
	 * asks the database to be tweaked and reruns a recompiled statement once.
	 */
	public int executeUpdate(boolean tidyDB) {
		int ret = -1;
		try {
			// If this fails, ret stays -1 unless the retry below sets it.
			ret = pstmt.executeUpdate();
		} catch (SQLException ex) {
			// The logged SQL has the saved parameter values inlined by getQueryString.
			Log.console("ERROR", "Running SQL[" + this.getQueryString() + "] caused error [" + ex.getMessage() + "]");
			// The order matters: tidyDB is tested first, so a retry never calls tweakDB again. A
			// false result from tweakDB leaves the -1 in place.
			if (tidyDB && DB.tweakDB(this.getQueryString(), ex.getMessage(), false)) {
				// The old statement is replaced and not closed here; all later calls on this
				// object use the newly prepared one.
				if (recompileQuery()) {
					Log.console("Running recompiled prepared query");
					ret = executeUpdate(false);
				}
			}
		}

		return ret;
	}

	/**
	 * Prepares the statement again and rebinds the saved parameter values.
	 */
	private boolean recompileQuery() {
		try {
			pstmt = connection.prepareStatement(sql);
			// The loop starts at 1 because parameter indexes start at 1 and slot 0 is unused. A
			// saved null goes to setObject(i, null), not setNull, so the original SQL type is not
			// reused.
			for (int i = 1; i < parameters.size(); i++) {
				Object param = parameters.get(i);
				// Each rebind goes through this class's own setters, which write the same value
				// back into parameters. The list keeps its size, so the loop bound stays fixed.
				if (param instanceof String)
					setString(i, (String) param);
				else if (param instanceof java.sql.Array)
					setArray(i, (java.sql.Array) param);
				else if (param instanceof java.sql.Blob)
					setBlob(i, (java.sql.Blob) param);
				else if (param instanceof java.sql.Clob)
					setClob(i, (java.sql.Clob) param);
				else if (param instanceof Integer)
					setInt(i, ((Integer) param).intValue());
				else if (param instanceof Byte)
					setByte(i, ((Byte) param).byteValue());
				else if (param instanceof ByteArray)
					setBytes(i, ((ByteArray) param).getBytes());
				else if (param instanceof Boolean)
					setBoolean(i, ((Boolean) param).booleanValue());
				else if (param instanceof java.sql.Date)
					setDate(i, (java.sql.Date) param);
				else if (param instanceof Boolean)
					setDouble(i, ((Double) param).doubleValue());
				else if (param instanceof Long)
					setLong(i, ((Long) param).longValue());
				else if (param instanceof Short)
					setShort(i, ((Short) param).shortValue());
				else if (param instanceof java.sql.Time)
					setTime(i, (java.sql.Time) param);
				else if (param instanceof java.sql.Timestamp)
					setTimestamp(i, (java.sql.Timestamp) param);
				else
					setObject(i, param);
			}
			return true;
		} catch (SQLException e) {
			Log.console("ERROR", "SQLException whilst re-preparing the statement[" + e.getMessage() + "]");
		} catch (Exception e) {
			Log.console("ERROR", "Exception whilst re-preparing the statement[" + e.getMessage() + "]");
		}
		return false;
	}

	/**
	 * Executes an SQL <code>INSERT</code>, <code>UPDATE</code> or <code>DELETE</code>
	 * statement. In addition, SQL statements that return nothing, such as SQL
	 * DDL statements, can be executed.
	 * 
	 * 
	 * @param sql
	 *            typically this is a SQL <code>INSERT</code> or <code>UPDATE</code>
	 *            statement
	 * @return either the row count for INSERT, UPDATE or DELETE statements, or
	 *         0 for SQL statements that return nothing
	 * @exception SQLException
	 *                if a database access error occurs
	 * @exception SQLException
	 *                if the method is called on a PreparedStatement or
	 *                CallableStatement
	 */
	public int executeUpdate(String sql) throws SQLException {
		return pstmt.executeUpdate(sql);
	}

	/**
	 * Returns the <code>Connection</code> object that produced this <code>Statement</code>
	 * object.
	 * 
	 * @return the connection that produced this statement
	 * @exception SQLException
	 *                if a database access error occurs
	 */
	public Connection getConnection() throws SQLException {
		return pstmt.getConnection();
	}

	/**
	 * Retrieves the direction for fetching rows from database tables that is
	 * the default for result sets generated from this <code>PreparedStatement</code>
	 * object. If this <code>PreparedStatement</code> object has not set a fetch
	 * direction by calling the method <code>setFetchDirection</code>, the return
	 * value is implementation-specific.
	 * 
	 * 
	 * @return the default fetch direction for result sets generated from this
	 *         <code>PreparedStatement</code> object
	 * @exception SQLException
	 *                if a database access error occurs
	 */
	public int getFetchDirection() throws SQLException {
		return pstmt.getFetchDirection();
	}

	/**
	 * Retrieves the number of result set rows that is the default fetch size
	 * for result sets generated from this <code>PreparedStatement</code>
	 * object. If this <code>Statement</code> object has not set a fetch size by
	 * calling the method <code>setFetchSize</code>, the return value is
	 * implementation-specific.
	 * 
	 * 
	 * @return the default fetch size for result sets generated from this <code>PreparedStatement</code>
	 *         object
	 * @exception SQLException
	 *                if a database access error occurs
	 */
	public int getFetchSize() throws SQLException {
		return pstmt.getFetchSize();
	}

	/**
	 * Returns the maximum number of bytes allowed for any column value. This
	 * limit is the maximum number of bytes that can be returned for any column
	 * value. The limit applies only to <code>BINARY</code>, <code>VARBINARY</code>,
	 * <code>LONGVARBINARY</code>, <code>CHAR</code>, <code>VARCHAR</code>,
	 * and <code>LONGVARCHAR</code> columns. If the limit is exceeded, the
	 * excess data is silently discarded.
	 * 
	 * 
	 * @return the current max column size limit; zero means unlimited
	 * @exception SQLException
	 *                if a database access error occurs
	 * @see #setMaxFieldSize
	 */
	public int getMaxFieldSize() throws SQLException {
		return pstmt.getMaxFieldSize();
	}

	/**
	 * Retrieves the maximum number of rows that a <code>PreparedStatement</code>
	 * object can contain. If this limit is exceeded, the excess rows are
	 * silently dropped.
	 * 
	 * 
	 * @return the current maximum row limit; zero means unlimited
	 * @exception SQLException
	 *                if a database access error occurs
	 * @see #setMaxRows
	 */
	public int getMaxRows() throws SQLException {
		return pstmt.getMaxRows();
	}

	/**
	 * Retrieves the <code>ResultSetMetaData</code> object that contains information
	 * about the columns of the <code>ResultSet</code> object that will be
	 * returned when this <code>PreparedStatement</code> object is executed.
	 * 
	 * 
	 * @return the description of a ResultSet object's columns or <code>null</code>
	 *         if ResultSetMetaData is not supported by the driver.
	 * @exception SQLException
	 *                if a database access error occurs
	 */
	public ResultSetMetaData getMetaData() throws SQLException {
		return pstmt.getMetaData();
	}

	/**
	 * Moves to a <code>Statement</code> object's next result. It returns <code>true</code>
	 * if this result is a <code>ResultSet</code> object; <code>false</code> if
	 * it is an update count or there are no more results.
	 * <P>
	 * There are no more results when
	 * <code>((getMoreResults() == false) &amp;&amp; (getUpdateCount() == -1))</code>
	 * 
	 * @return <code>true</code> if the next result is a ResultSet; <code>false</code>
	 *         if it is an update count or there are no more results
	 * @exception SQLException
	 *                if a database access error occurs
	 * @see #execute
	 */
	public boolean getMoreResults() throws SQLException {
		return pstmt.getMoreResults();
	}

	/**
	 * Retrieves the number of seconds the driver will wait for a
	 * <code>Statement</code> object to execute. If the limit is exceeded, a
	 * <code>SQLException</code> is thrown.
	 * 
	 * 
	 * @return the current query timeout limit in seconds; zero means unlimited
	 * @exception SQLException
	 *                if a database access error occurs
	 * @see #setQueryTimeout
	 */
	public int getQueryTimeout() throws SQLException {
		return pstmt.getQueryTimeout();
	}

	/**
	 * Returns the current result as a <code>ResultSet</code> object. This
	 * method should be called only once per result.
	 * 
	 * 
	 * @return the current result as a <code>ResultSet</code> object or <code>null</code>
	 *         if the result is an update count or there are no more results
	 * @exception SQLException
	 *                if a database access error occurs
	 * @see #execute
	 */
	public ResultSet getResultSet() throws SQLException {
		return pstmt.getResultSet();
	}

	/**
	 * Retrieves the result set concurrency for <code>ResultSet</code> objects
	 * generated by this <code>PreparedStatement</code> object.
	 * 
	 * 
	 * @return either <code>ResultSet.CONCUR_READ_ONLY</code> or <code>ResultSet.CONCUR_UPDATABLE</code>
	 * @exception SQLException
	 *                if a database access error occurs
	 */
	public int getResultSetConcurrency() throws SQLException {
		return pstmt.getResultSetConcurrency();
	}

	/**
	 * Retrieves the result set type for <code>ResultSet</code> objects
	 * generated by this <code>PreparedStatement</code> object.
	 * 
	 * 
	 * @return one of the following <code>ResultSet</code> constants:  <code>ResultSet.TYPE_FORWARD_ONLY</code>,  <code>ResultSet.TYPE_SCROLL_INSENSITIVE</code>,  or  <code>ResultSet.TYPE_SCROLL_SENSITIVE</code>
	 * @exception SQLException
	 *                if a database access error occurs
	 */
	public int getResultSetType() throws SQLException {
		return pstmt.getResultSetType();
	}

	/**
	 * Returns the current result as an update count; if the result is a
	 * <code>ResultSet</code> object or there are no more results, -1 is
	 * returned. This method should be called only once per result.
	 * 
	 * 
	 * @return the current result as an update count; -1 if the current result
	 *         is a <code>ResultSet</code> object or there are no more results
	 * @exception SQLException
	 *                if a database access error occurs
	 * @see #execute
	 */
	public int getUpdateCount() throws SQLException {
		return pstmt.getUpdateCount();
	}

	/**
	 * Returns the first warning reported by calls on this <code>Statement</code>
	 * object. Subsequent <code>Statement</code> object warnings will be
	 * chained to this <code>SQLWarning</code> object.
	 * 
	 * <p>
	 * The warning chain is automatically cleared each time a statement is (re)executed.
	 * <p>
	 * <b>Note:</b> If you are processing a <code>ResultSet</code> object, any warnings associated with reads on that <code>ResultSet</code>
	 * object will be chained on it rather than on the <code>Statement</code>
	 * object that produced it.
	 * 
	 * 
	 * @return the first <code>SQLWarning</code> object or <code>null</code> if
	 *         there are no warnings
	 * @exception SQLException
	 *                if a database access error occurs
	 */
	public SQLWarning getWarnings() throws SQLException {
		return pstmt.getWarnings();
	}

	/**
	 * Sets the designated parameter to a <code>ARRAY</code> value.
	 * The driver converts this
	 * to an SQL <code>ARRAY</code> value when it sends it to the database.
	 * @param i the first parameter is 1, the second is 2, ...
	 * @param x the parameter value
	 * @throws SQLException if a database access error occurs
	 */
	public void setArray(int i, java.sql.Array x) throws SQLException {
		pstmt.setArray(i, x);
		// Called after the driver accepts the value, so a value the driver rejects is never saved.
		saveQueryParamValue(i, x);
	}

	/**
	 * Sets the designated parameter to the given input stream, which will
	 * have the specified number of bytes.
	 * When a very large ASCII value is input to a <code>LONGVARCHAR</code>
	 * parameter, it may be more practical to send it via a
	 * <code>java.io.InputStream</code>. Data will be read from the stream
	 * as needed until end-of-file is reached.  The JDBC driver will
	 * do any necessary conversion from ASCII to the database char format.
	 * <P><B>Note:</B> This stream object can either be a standard
	 * Java stream object or your own subclass that implements the
	 * standard interface.
	 * 
	 * @param parameterIndex the first parameter is 1, the second is 2, ...
	 * @param x              the Java input stream that contains the ASCII parameter value
	 * @param length         the number of bytes in the stream
	 * @exception SQLException if a database access error occurs
	 */
	public void setAsciiStream(int parameterIndex, java.io.InputStream x, int length) throws SQLException {
		pstmt.setAsciiStream(parameterIndex, x, length);
		// The stream object is saved, not its content. By the time a retry rebinds it, it may
		// already have been read. getQueryString prints it through toString, inside quotes.
		saveQueryParamValue(parameterIndex, x);
	}

	/**
	 * Sets the designated parameter to the given <code>java.math.BigDecimal</code>
	 * value.
	 * The driver converts this to an SQL <code>NUMERIC</code> value when
	 * it sends it to the database.
	 * 
	 * @param parameterIndex the first parameter is 1, the second is 2, ...
	 * @param x              the parameter value
	 * @exception SQLException if a database access error occurs
	 */
	public void setBigDecimal(int parameterIndex, BigDecimal x) throws SQLException {
		pstmt.setBigDecimal(parameterIndex, x);
		saveQueryParamValue(parameterIndex, x);
	}

	/**
	 * Sets the designated parameter to the given input stream, which will
	 * have the specified number of bytes.
	 * When a very large binary value is input to a <code>LONGVARBINARY</code>
	 * parameter, it may be more practical to send it via a
	 * <code>java.io.InputStream</code> object. The data will be read from the
	 * stream as needed until end-of-file is reached.
	 * <P><B>Note:</B> This stream object can either be a standard
	 * Java stream object or your own subclass that implements the
	 * standard interface.
	 * 
	 * @param parameterIndex the first parameter is 1, the second is 2, ...
	 * @param x              the java input stream which contains the binary parameter value
	 * @param length         the number of bytes in the stream
	 * @exception SQLException if a database access error occurs
	 */
	public void setBinaryStream(int parameterIndex, java.io.InputStream x, int length) throws SQLException {
		pstmt.setBinaryStream(parameterIndex, x, length);
		saveQueryParamValue(parameterIndex, x);
	}

	/**
	 * Sets the designated parameter to the given <code>Blob</code> object.
	 * The driver converts this to an SQL <code>BLOB</code> value when it
	 * sends it to the database.
	 * 
	 * @param i an int representing the parameter index value
	 * @param x a <code>Blob</code> object that maps an SQL <code>BLOB</code>
	 *          value
	 * @throws SQLException if a database access error occurs
	 */
	public void setBlob(int i, java.sql.Blob x) throws SQLException {
		pstmt.setBlob(i, x);
		saveQueryParamValue(i, x);
	}

	/**
	 * Sets the designated parameter to the given Java <code>boolean</code> value.
	 * The driver converts this
	 * to an SQL <code>BIT</code> or <code>BOOLEAN</code> value when it sends it to the database.
	 * 
	 * @param parameterIndex the first parameter is 1, the second is 2, ...
	 * @param x              the parameter value
	 * @exception SQLException if a database access error occurs
	 */
	public void setBoolean(int parameterIndex, boolean x) throws SQLException {
		pstmt.setBoolean(parameterIndex, x);
		// Saved in boxed form so that recompileQuery can rebind it with setBoolean.
		saveQueryParamValue(parameterIndex, new Boolean(x));
	}

	/**
	 * Sets the designated parameter to the given Java <code>byte</code> value.
	 * The driver converts this
	 * to an SQL <code>TINYINT</code> value when it sends it to the database.
	 * 
	 * @param parameterIndex the first parameter is 1, the second is 2, ...
	 * @param x              the parameter value
	 * @exception SQLException if a database access error occurs
	 */
	public void setByte(int parameterIndex, byte x) throws SQLException {
		pstmt.setByte(parameterIndex, x);
		// The byte is saved as an Integer, so a retry rebinds it with setInt instead of setByte.
		saveQueryParamValue(parameterIndex, new Integer(x));
	}

	/**
	 * Sets the designated parameter to the given Java array of bytes.
	 * The driver converts
	 * this to an SQL <code>VARBINARY</code> or <code>LONGVARBINARY</code>
	 * (depending on the argument's
	 * size relative to the driver's limits on <code>VARBINARY</code> values)
	 * when it sends it to the database.
	 * 
	 * @param parameterIndex the first parameter is 1, the second is 2, ...
	 * @param x              the parameter value
	 * @exception SQLException if a database access error occurs
	 */
	public void setBytes(int parameterIndex, byte[] x) throws SQLException {
		pstmt.setBytes(parameterIndex, x);
		saveQueryParamValue(parameterIndex, x);
	}

	/**
	 * Sets the designated parameter to the given <code>Reader</code>
	 * object, which is the given number of characters long.
	 * When a very large UNICODE value is input to a <code>LONGVARCHAR</code>
	 * parameter, it may be more practical to send it via a
	 * <code>java.io.Reader</code> object. The data will be read from the stream
	 * as needed until end-of-file is reached.  The JDBC driver will
	 * do any necessary conversion from UNICODE to the database char format.
	 * <P><B>Note:</B> This stream object can either be a standard
	 * Java stream object or your own subclass that implements the
	 * standard interface.
	 * 
	 * @param parameterIndex the first parameter is 1, the second is 2, ...
	 * @param reader         the <code>java.io.Reader</code> object that contains the
	 *                       UNICODE data used as the designated parameter
	 * @param length         the number of characters in the stream
	 */
	public void setCharacterStream(int parameterIndex, java.io.Reader reader, int length) throws SQLException {
		pstmt.setCharacterStream(parameterIndex, reader, length);
		saveQueryParamValue(parameterIndex, reader);
	}

	/**
	 * Sets the designated parameter to the given <code>Clob</code> object.
	 * The driver converts this to an SQL <code>CLOB</code> value when it
	 * sends it to the database.
	 * 
	 * @param i an int representing the parameter index value
	 * @param x a <code>Clob</code> object that maps an SQL <code>CLOB</code>
	 *          value
	 * @throws SQLException if a database access error occurs
	 */
	public void setClob(int i, java.sql.Clob x) throws SQLException {
		pstmt.setClob(i, x);
		saveQueryParamValue(i, x);
	}

	/**
	 * Sets the SQL cursor name to the given <code>String</code>, which will be
	 * used by subsequent <code>Statement</code> object <code>execute</code>
	 * methods.  If the driver does not support positioned updates,
	 * this method is a noop.
	 * <P><B>Note:</B> By definition, the execution of positioned updates
	 * and deletes must be done by a different <code>Statement</code> than the
	 * one which generated the <code>ResultSet</code> object being used for
	 * positioning. Also, cursor names must be unique within a connection.
	 * 
	 * @param name the new cursor name.
	 * @exception SQLException if a database access error occurs
	 */
	public void setCursorName(String name) throws SQLException {
		pstmt.setCursorName(name);
	}

	/**
	 * Sets the designated parameter to the given <code>java.sql.Date</code>
	 * value.
	 * The driver converts this
	 * to an SQL <code>DATE</code> value when it sends it to the database.
	 * 
	 * @param parameterIndex the first parameter is 1, the second is 2, ...
	 * @param x              the parameter value
	 * @exception SQLException if a database access error occurs
	 */
	public void setDate(int parameterIndex, java.sql.Date x) throws SQLException {
		pstmt.setDate(parameterIndex, x);
		saveQueryParamValue(parameterIndex, x);
	}

	/**
	 * Sets the designated parameter to the given <code>java.sql.Date</code>
	 * value, using the given <code>Calendar</code> object.  The driver uses
	 * the <code>Calendar</code> object to construct an SQL <code>DATE</code>
	 * value, which the driver then sends to the database.  With a
	 * a <code>Calendar</code> object, the driver can calculate the date
	 * taking into account a custom timezone and locale.  If no
	 * <code>Calendar</code> object is specified, the driver uses the default
	 * timezone, which is that of the virtual machine running the application.
	 * 
	 * @param parameterIndex the first parameter is 1, the second is 2, ...
	 * @param x              the parameter value
	 * @param cal            the <code>Calendar</code> object the driver will use to construct the date
	 * @exception SQLException if a database access error occurs
	 */
	public void setDate(int parameterIndex, java.sql.Date x, java.util.Calendar cal) throws SQLException {
		pstmt.setDate(parameterIndex, x, cal);
		saveQueryParamValue(parameterIndex, x);
	}

	/**
	 * Sets the designated parameter to the given Java <code>double</code> value.
	 * The driver converts this
	 * to an SQL <code>DOUBLE</code> value when it sends it to the database.
	 * 
	 * @param parameterIndex the first parameter is 1, the second is 2, ...
	 * @param x              the parameter value
	 * @exception SQLException if a database access error occurs
	 */
	public void setDouble(int parameterIndex, double x) throws SQLException {
		pstmt.setDouble(parameterIndex, x);
		// A saved Double is rebound with setObject on a retry.
		saveQueryParamValue(parameterIndex, new Double(x));
	}

	/**
	 * If escape scanning is on (the default) the driver will do
	 * escape substitution before sending the SQL to the database.
	 * 
	 * @param enable true to enable; false to disable
	 * @exception SQLException if a database access error occurs
	 */
	public void setEscapeProcessing(boolean enable) throws SQLException {
		pstmt.setEscapeProcessing(enable);
	}

	/**
	 * Gives the driver a hint as to the direction in which
	 * the result set rows will be processed. The
	 * driver may ignore this hint.
	 * <p>
	 * Note that this method sets the default fetch direction for
	 * result sets generated by this <code>Statement</code> object.
	 * Each result set has its own methods for getting and setting
	 * its own fetch direction.
	 * 
	 * @param direction the initial direction for processing rows
	 * @exception SQLException if a database access error occurs
	 *                         or the result set type is TYPE_FORWARD_ONLY and the fetch
	 *                         direction is not FETCH_FORWARD
	 * @see #getFetchDirection
	 */
	public void setFetchDirection(int direction) throws SQLException {
		pstmt.setFetchDirection(direction);
	}

	/**
	 * Gives the JDBC driver a hint as to the number of rows that should
	 * be fetched from the database when more rows are needed.  The number
	 * of rows specified only affects result sets created using this
	 * <code>Statement</code> object. If the value specified is zero,
	 * then the hint is ignored.
	 * 
	 * @param rows the number of rows to fetch
	 * @exception SQLException if a database access error occurs, or the
	 *                         condition <code>0 &lt;= rows &lt;= getMaxRows()</code>
	 *                         is not satisfied.
	 * @see #getFetchSize
	 */
	public void setFetchSize(int rows) throws SQLException {
		pstmt.setFetchSize(rows);
	}

	/**
	 * Sets the designated parameter to the given Java <code>float</code> value.
	 * The driver converts this
	 * to an SQL <code>FLOAT</code> value when it sends it to the database.
	 * 
	 * @param parameterIndex the first parameter is 1, the second is 2, ...
	 * @param x              the parameter value
	 * @exception SQLException if a database access error occurs
	 */
	public void setFloat(int parameterIndex, float x) throws SQLException {
		pstmt.setFloat(parameterIndex, x);
		saveQueryParamValue(parameterIndex, new Float(x));
	}

	/**
	 * Sets the designated parameter to the given Java <code>int</code> value.
	 * The driver converts this
	 * to an SQL <code>INTEGER</code> value when it sends it to the database.
	 * 
	 * @param parameterIndex the first parameter is 1, the second is 2, ...
	 * @param x              the parameter value
	 * @exception SQLException if a database access error occurs
	 */
	public void setInt(int parameterIndex, int x) throws SQLException {
		pstmt.setInt(parameterIndex, x);
		saveQueryParamValue(parameterIndex, new Integer(x));
	}

	/**
	 * Sets the designated parameter to the given Java <code>long</code> value.
	 * The driver converts this
	 * to an SQL <code>BIGINT</code> value when it sends it to the database.
	 * 
	 * @param parameterIndex the first parameter is 1, the second is 2, ...
	 * @param x              the parameter value
	 * @exception SQLException if a database access error occurs
	 */
	public void setLong(int parameterIndex, long x) throws SQLException {
		pstmt.setLong(parameterIndex, x);
		saveQueryParamValue(parameterIndex, new Long(x));
	}

	/**
	 * Sets the limit for the maximum number of bytes in a column to
	 * the given number of bytes.  This is the maximum number of bytes
	 * that can be returned for any column value.  This limit applies
	 * only to <code>BINARY</code>, <code>VARBINARY</code>,
	 * <code>LONGVARBINARY</code>, <code>CHAR</code>, <code>VARCHAR</code>,
	 * and <code>LONGVARCHAR</code> fields.  If the limit is exceeded, the
	 * excess data is silently discarded.
	 * 
	 * @param max the new max column size limit in bytes; zero means unlimited
	 * @exception SQLException if a database access error occurs
	 * @see #getMaxFieldSize
	 */
	public void setMaxFieldSize(int max) throws SQLException {
		pstmt.setMaxFieldSize(max);
	}

	/**
	 * Sets the limit for the maximum number of rows that any
	 * <code>ResultSet</code> object can contain to the given number.
	 * If the limit is exceeded, the excess rows are silently dropped.
	 * 
	 * @param max the new max rows limit; zero means unlimited
	 * @exception SQLException if a database access error occurs
	 * @see #getMaxRows
	 */
	public void setMaxRows(int max) throws SQLException {
		pstmt.setMaxRows(max);
	}

	/**
	 * Sets the designated parameter
	 * to SQL <code>NULL</code>.
	 * <P><B>Note:</B> You must specify the parameter's SQL type.
	 * 
	 * @param paramIndex the first parameter is 1, the second is 2, ...
	 * @param sqlType    SQL type code defined by <code>java.sql.Types</code>
	 * @exception SQLException if a database access error occurs
	 */
	public void setNull(int paramIndex, int sqlType) throws SQLException {
		pstmt.setNull(paramIndex, sqlType);
		// Saves null, which the log shows as "null". A retry binds it with setObject(i, null),
		// without the sqlType.
		saveQueryParamValue(paramIndex, null);
	}

	/**
	 * Sets the designated parameter to SQL <code>NULL</code>.  This version
	 * of the method <code>setNull</code> should
	 * be used for user-defined types and REF type parameters.  Examples
	 * of user-defined types include: STRUCT, DISTINCT, and JAVA_OBJECT.
	 * <P><B>Note:</B> To be portable, applications must give the
	 * SQL type code and the fully-qualified SQL type name when specifying
	 * a NULL user-defined type or REF type.  Otherwise, the driver may
	 * use a generic SQL type code (<code>Types.NULL</code>) that will not be
	 * recognized by some database systems.
	 * 
	 * @param parameterIndex the first parameter is 1, the second is 2, ...
	 * @param sqlType        a value from <code>java.sql.Types</code>
	 * @param typeName       the fully-qualified name of an SQL user-defined type;
	 *                       ignored if the parameter is not a user-defined type or REF
	 * @exception SQLException if a database access error occurs
	 */
	public void setNull(int parameterIndex, int sqlType, String typeName) throws SQLException {
		pstmt.setNull(parameterIndex, sqlType, typeName);
		saveQueryParamValue(parameterIndex, null);
	}

	/**
	 * Sets the value of the designated parameter with the given object.
	 * The second argument must be an object type; for integral values, the
	 * <code>java.lang</code> equivalent objects should be used.
	 * <p>
	 * If the object has a custom mapping (is of a class implementing SQLData), the JDBC driver should call its method <code>SQLData.writeSQL</code> to write it to the SQL data stream.  If, on the other hand, the object is of a class implementing <code>Ref</code>, <code>Blob</code>, <code>Clob</code>, <code>Struct</code>, or <code>Array</code>, the
	 * driver should pass it to the database as a value of the corresponding SQL type.
	 * 
	 * @param parameterIndex the first parameter is 1, the second is 2, ...
	 * @param x              the object containing the input parameter value
	 * @exception SQLException if a database access error occurs
	 */
	public void setObject(int parameterIndex, Object x) throws SQLException {
		pstmt.setObject(parameterIndex, x);
		saveQueryParamValue(parameterIndex, x);
	}

	/**
	 * Sets the value of the designated parameter with the given object.
	 * This method is like the method <code>setObject</code>
	 * above, except that it assumes a scale of zero.
	 * 
	 * @param parameterIndex the first parameter is 1, the second is 2, ...
	 * @param x              the object containing the input parameter value
	 * @param targetSqlType  the SQL type (as defined in java.sql.Types) to be
	 *                       sent to the database
	 * @exception SQLException if a database access error occurs
	 */
	public void setObject(int parameterIndex, Object x, int targetSqlType) throws SQLException {
		pstmt.setObject(parameterIndex, x, targetSqlType);
		saveQueryParamValue(parameterIndex, x);
	}

	/**
	 * <p>Sets the value of the designated parameter with the given object. The second parameter must be of type Object; therefore, the java.lang equivalent objects should be used for built-in types.
	 * 
	 * <p>The given Java object will be converted to the given targetSqlType
	 * before being sent to the database.
	 * 
	 * If the object is of a class implementing the interface <code>SQLData</code>,
	 * the JDBC driver should call the method <code>SQLData.writeSQL</code> to write it to the SQL data stream.
	 * If, on the other hand, the object is of a class implementing <code>Ref</code>, <code>Blob</code>, <code>Clob</code>,  <code>Struct</code>, or <code>Array</code>, the driver should pass it to the database as a value of the corresponding SQL type.
	 * 
	 * 
	 * @param parameterIndex       The first parameter is 1, the second is 2,
	 *                             ...
	 * @param x                    The object containing the input parameter value
	 * @param targetSqlType        The SQL type (as defined in java.sql.Types)
	 *                             to be sent to the database. The scale argument may
	 *                             further qualify this type.
	 * @param scaleOrLength        For java.sql.Types.DECIMAL or java.sql.Types.NUMERIC
	 *                             types, this is the number of digits after the decimal
	 *                             point.  For Java Object types
	 *                             InputStream and Reader, this is the length
	 *                             of the data in the stream or reader.  For all other
	 *                             types, this value will be ignored.
	 * @exception SQLException     If a database access error occurs
	 * @see Types
	 */
	public void setObject(int parameterIndex, Object x, int targetSqlType, int scaleOrLength) throws SQLException {
		pstmt.setObject(parameterIndex, x, targetSqlType, scaleOrLength);
		saveQueryParamValue(parameterIndex, x);
	}

	/**
	 * Sets the number of seconds the driver will
	 * wait for a <code>Statement</code> object to execute to the given number of seconds.
	 * If the limit is exceeded, an <code>SQLException</code> is thrown.
	 * 
	 * @param seconds the new query timeout limit in seconds; zero means unlimited
	 * @exception SQLException if a database access error occurs
	 * @see #getQueryTimeout
	 */
	public void setQueryTimeout(int seconds) throws SQLException {
		pstmt.setQueryTimeout(seconds);
	}

	/**
	 * Sets the designated parameter to the given <code>REF(&lt;structured-type&gt;)</code> value.
	 * The driver converts this to an SQL <code>REF</code> value when it
	 * sends it to the database.
	 * 
	 * @param i   the first parameter is 1, the second is 2, ...
	 * @param x   an SQL <code>REF</code> value
	 * @throws SQLException if a database access error occurs
	 */
	public void setRef(int i, Ref x) throws SQLException {
		pstmt.setRef(i, x);
		saveQueryParamValue(i, x);
	}

	/**
	 * Set the designated parameter to the given Java <code>short</code> value.
	 * The driver converts this
	 * to an SQL <code>SMALLINT</code> value when it sends it to the database.
	 * 
	 * @param parameterIndex the first parameter is 1, the second is 2, ...
	 * @param x              the parameter value
	 * @exception SQLException if a database access error occurs
	 */
	public void setShort(int parameterIndex, short x) throws SQLException {
		pstmt.setShort(parameterIndex, x);
		// The short is saved as an Integer, so a retry rebinds it with setInt.
		saveQueryParamValue(parameterIndex, new Integer(x));
	}

	/**
	 * Sets the designated parameter to the given Java <code>String</code> value.
	 * The driver converts this
	 * to an SQL <code>VARCHAR</code> or <code>LONGVARCHAR</code> value
	 * (depending on the arguments size relative to the driver's limits on
	 * <code>VARCHAR</code> values) when it sends it to the database.
	 * 
	 * @param parameterIndex the first parameter is 1, the second is 2, ...
	 * @param x              the parameter value
	 * @exception SQLException if a database access error occurs
	 */
	public void setString(int parameterIndex, String x) throws SQLException {
		pstmt.setString(parameterIndex, x);
		saveQueryParamValue(parameterIndex, x);
	}

	/**
	 * Sets the designated parameter to the given <code>java.sql.Time</code>
	 * value.
	 * The driver converts this
	 * to an SQL <code>TIME</code> value when it sends it to the database.
	 * 
	 * @param parameterIndex the first parameter is 1, the second is 2, ...
	 * @param x              the parameter value
	 * @exception SQLException if a database access error occurs
	 */
	public void setTime(int parameterIndex, java.sql.Time x) throws SQLException {
		pstmt.setTime(parameterIndex, x);
		saveQueryParamValue(parameterIndex, x);
	}

	/**
	 * Sets the designated parameter to the given <code>java.sql.Time</code>
	 * value, using the given <code>Calendar</code> object.  The driver uses
	 * the <code>Calendar</code> object to construct an SQL <code>TIME</code>
	 * value, which the driver then sends to the database.  With a
	 * a <code>Calendar</code> object, the driver can calculate the time
	 * taking into account a custom timezone and locale.  If no
	 * <code>Calendar</code> object is specified, the driver uses the default
	 * timezone, which is that of the virtual machine running the application.
	 * 
	 * @param parameterIndex the first parameter is 1, the second is 2, ...
	 * @param x              the parameter value
	 * @param cal            the <code>Calendar</code> object the driver will use to construct the time
	 * @exception SQLException if a database access error occurs
	 */
	public void setTime(int parameterIndex, java.sql.Time x, java.util.Calendar cal) throws SQLException {
		pstmt.setTime(parameterIndex, x, cal);
		saveQueryParamValue(parameterIndex, x);
	}

	/**
	 * Sets the designated parameter to the given <code>java.sql.Timestamp</code>
	 * value.
	 * The driver converts this
	 * to an SQL <code>TIMESTAMP</code> value when it sends it to the database.
	 * 
	 * @param parameterIndex the first parameter is 1, the second is 2, ...
	 * @param x              the parameter value
	 * @exception SQLException if a database access error occurs
	 */
	public void setTimestamp(int parameterIndex, java.sql.Timestamp x) throws SQLException {
		pstmt.setTimestamp(parameterIndex, x);
		saveQueryParamValue(parameterIndex, x);
	}

	/**
	 * Sets the designated parameter to the given <code>java.sql.Timestamp</code>
	 * value, using the given <code>Calendar</code> object.  The driver uses
	 * the <code>Calendar</code> object to construct an SQL <code>TIMESTAMP</code>
	 * value, which the driver then sends to the database.  With a
	 * a <code>Calendar</code> object, the driver can calculate the timestamp
	 * taking into account a custom timezone and locale.  If no
	 * <code>Calendar</code> object is specified, the driver uses the default
	 * timezone, which is that of the virtual machine running the application.
	 * 
	 * @param parameterIndex the first parameter is 1, the second is 2, ...
	 * @param x              the parameter value
	 * @param cal            the <code>Calendar</code> object the driver will use to construct the timestamp
	 * @exception SQLException if a database access error occurs
	 */
	public void setTimestamp(int parameterIndex, java.sql.Timestamp x, java.util.Calendar cal) throws SQLException {
		pstmt.setTimestamp(parameterIndex, x, cal);
		saveQueryParamValue(parameterIndex, x);
	}

	/**
	 * Sets the designated parameter to the given input stream of Unicode
	 * characters.
	 * 
	 * @deprecated Use <code>setCharacterStream</code>
	 */
	public void setUnicodeStream(int parameterIndex, java.io.InputStream x, int length) throws SQLException {
		pstmt.setUnicodeStream(parameterIndex, x, length);
		saveQueryParamValue(parameterIndex, x);
	}

	/**
	 * Returns the SQL with each '?' replaced by the saved parameter value,
	 * for logging.
	 */
	public String getQueryString() {
		StringBuffer ret = new StringBuffer();
		String strValue;

		int nParam = 0;
		// The trailing space means a '?' at the very end still leaves one final token after it, so
		// the last parameter is appended before the loop ends.
		StringTokenizer st = new StringTokenizer(sql + " ", "?");
		while (st.hasMoreTokens()) {

			ret.append(st.nextToken());
			try {
				// nParam is only advanced when a saved value exists. Once the values run out, no
				// more are read.
				if (parameters.size() > 1 + nParam) {
					Object value = parameters.get(1 + nParam++);

					// InputStream is caught here, so the InputStream branch below is never
					// reached.
					if (value instanceof String || value instanceof java.sql.Date || value instanceof java.io.InputStream) {
						strValue = "'" + value + "'";
					} else if (value instanceof java.io.InputStream) {
						strValue = "'this is an inputstream value'";
					} else if (value == null) {
						strValue = "null";
					} else {
						strValue = value.toString();
					}
				} else if (st.hasMoreTokens())
					strValue = null;
				else
					strValue = "";

				ret.append(strValue.toString());
			} catch (Throwable e) {
				ret.append("ERROR WHEN PRODUCING QUERY STRING FOR LOG." + e.toString());
			}
		}

		// The trim removes the space appended before tokenizing.
		return ret.toString().trim();
	}

	/**
	 * Grows the list with nulls so that index i exists, which allows parameters to be set in any
	 * order. Slot 0 stays null. Setting the same index again overwrites the old value.
	 */
	private void saveQueryParamValue(int i, Object value) {
		while (i >= parameters.size())
			parameters.add(null);
		parameters.set(i, value);
	}

	@Override
	public void setURL(int parameterIndex, URL x) throws SQLException {
		// Unlike the other parameter setters, this does not save the value. The log shows whatever
		// was saved earlier at this index, and a retry leaves this index unbound or bound to an
		// older value.
		pstmt.setURL(parameterIndex, x);

	}

	@Override
	public ParameterMetaData getParameterMetaData() throws SQLException {
		return pstmt.getParameterMetaData();
	}

	@Override
	public boolean getMoreResults(int current) throws SQLException {
		return pstmt.getMoreResults(current);
	}

	@Override
	public ResultSet getGeneratedKeys() throws SQLException {
		return pstmt.getGeneratedKeys();
	}

	@Override
	public int executeUpdate(String sql, int autoGeneratedKeys)
			throws SQLException {
		return pstmt.executeUpdate(sql, autoGeneratedKeys);
	}

	@Override
	public int executeUpdate(String sql, int[] columnIndexes)
			throws SQLException {
		return pstmt.executeUpdate(sql, columnIndexes);
	}

	@Override
	public int executeUpdate(String sql, String[] columnNames)
			throws SQLException {
		return pstmt.executeUpdate(sql, columnNames);
	}

	@Override
	public boolean execute(String sql, int autoGeneratedKeys)
			throws SQLException {
		return pstmt.execute(sql, autoGeneratedKeys);
	}

	@Override
	public boolean execute(String sql, int[] columnIndexes) throws SQLException {
		return pstmt.execute(sql, columnIndexes);
	}

	@Override
	public boolean execute(String sql, String[] columnNames)
			throws SQLException {
		return pstmt.execute(sql, columnNames);
	}

	@Override
	public int getResultSetHoldability() throws SQLException {
		return pstmt.getResultSetHoldability();
	}

	/**
	 * Runs only SELECT statements. The result table carries code 0 on success or 1 on any failure,
	 * and this method does not throw SQLException.
	 */
	public ResultTable runQuery() {
		
		ResultTable r = null;
		// These locals shadow the field and are never assigned, so the finally block passes nulls
		// to CloseStmt and CloseConn. Only the result set is closed, and this object's statement
		// and connection stay open.
		PreparedStatement pstmt = null;
		Connection con = null;
		ResultSet rs = null;
		// The check runs on the text with parameters inlined, and getQueryString never returns
		// null.
		String query = this.getQueryString();
		if (query == null) {
			Log.console("ERROR", "SQL is null");
			r = ResultTable.getResultTable("Query to run was null", "null");
			r.setReturnCode(1);
			return r;
		} else if (!query.trim().toUpperCase().startsWith("SELECT ")) {
			Log.console("ERROR", "PromptedQuery SQL being run is not a SELECT type query [" + query + "]");
			r = ResultTable.getResultTable("PromptedQuery SQL being run is not a SELECT type query", "[" + query + "]");
			r.setReturnCode(1);
			return r;
		}
		try {
			rs = this.executeQuery();
			// The ResultTable is built before the finally block closes rs, so it has to read what
			// it needs while rs is still open.
			r = new ResultTable(rs, query);
			r.setReturnCode(0);
		} catch (SQLException e) {
			Log.console("ERROR", "Executing PromptedQuery[" + query + "] caused error[" + e.getMessage() + "]");
			r = ResultTable.getResultTable("Error returned from running SQL", e.getMessage() + " - [" + query + "]");
			r.setReturnCode(1);
		} finally {
			DB.CloseRS(rs);
			DB.CloseStmt(pstmt);
			DB.CloseConn(con);
		}
		return r;
	}

	// The JDBC 4 methods: each hands on to the wrapped statement, and the setters save the value
	// as the others do.

	public void setAsciiStream(int parameterIndex, InputStream x) throws SQLException {
		pstmt.setAsciiStream(parameterIndex, x);
		saveQueryParamValue(parameterIndex, x);
	}

	public void setAsciiStream(int parameterIndex, InputStream x, long length) throws SQLException {
		pstmt.setAsciiStream(parameterIndex, x, length);
		saveQueryParamValue(parameterIndex, x);
	}

	public void setBinaryStream(int parameterIndex, InputStream x) throws SQLException {
		pstmt.setBinaryStream(parameterIndex, x);
		saveQueryParamValue(parameterIndex, x);
	}

	public void setBinaryStream(int parameterIndex, InputStream x, long length) throws SQLException {
		pstmt.setBinaryStream(parameterIndex, x, length);
		saveQueryParamValue(parameterIndex, x);
	}

	public void setBlob(int parameterIndex, InputStream x) throws SQLException {
		pstmt.setBlob(parameterIndex, x);
		saveQueryParamValue(parameterIndex, x);
	}

	public void setBlob(int parameterIndex, InputStream x, long length) throws SQLException {
		pstmt.setBlob(parameterIndex, x, length);
		saveQueryParamValue(parameterIndex, x);
	}

	public void setCharacterStream(int parameterIndex, Reader x) throws SQLException {
		pstmt.setCharacterStream(parameterIndex, x);
		saveQueryParamValue(parameterIndex, x);
	}

	public void setCharacterStream(int parameterIndex, Reader x, long length) throws SQLException {
		pstmt.setCharacterStream(parameterIndex, x, length);
		saveQueryParamValue(parameterIndex, x);
	}

	public void setClob(int parameterIndex, Reader x) throws SQLException {
		pstmt.setClob(parameterIndex, x);
		saveQueryParamValue(parameterIndex, x);
	}

	public void setClob(int parameterIndex, Reader x, long length) throws SQLException {
		pstmt.setClob(parameterIndex, x, length);
		saveQueryParamValue(parameterIndex, x);
	}

	public void setNCharacterStream(int parameterIndex, Reader x) throws SQLException {
		pstmt.setNCharacterStream(parameterIndex, x);
		saveQueryParamValue(parameterIndex, x);
	}

	public void setNCharacterStream(int parameterIndex, Reader x, long length) throws SQLException {
		pstmt.setNCharacterStream(parameterIndex, x, length);
		saveQueryParamValue(parameterIndex, x);
	}

	public void setNClob(int parameterIndex, java.sql.NClob x) throws SQLException {
		pstmt.setNClob(parameterIndex, x);
		saveQueryParamValue(parameterIndex, x);
	}

	public void setNClob(int parameterIndex, Reader x) throws SQLException {
		pstmt.setNClob(parameterIndex, x);
		saveQueryParamValue(parameterIndex, x);
	}

	public void setNClob(int parameterIndex, Reader x, long length) throws SQLException {
		pstmt.setNClob(parameterIndex, x, length);
		saveQueryParamValue(parameterIndex, x);
	}

	public void setNString(int parameterIndex, String x) throws SQLException {
		pstmt.setNString(parameterIndex, x);
		saveQueryParamValue(parameterIndex, x);
	}

	public void setRowId(int parameterIndex, java.sql.RowId x) throws SQLException {
		pstmt.setRowId(parameterIndex, x);
		saveQueryParamValue(parameterIndex, x);
	}

	public void setSQLXML(int parameterIndex, java.sql.SQLXML x) throws SQLException {
		pstmt.setSQLXML(parameterIndex, x);
		saveQueryParamValue(parameterIndex, x);
	}

	public boolean isClosed() throws SQLException {
		return pstmt.isClosed();
	}

	public void setPoolable(boolean poolable) throws SQLException {
		pstmt.setPoolable(poolable);
	}

	public boolean isPoolable() throws SQLException {
		return pstmt.isPoolable();
	}

	public void closeOnCompletion() throws SQLException {
		pstmt.closeOnCompletion();
	}

	public boolean isCloseOnCompletion() throws SQLException {
		return pstmt.isCloseOnCompletion();
	}

	public <T> T unwrap(Class<T> iface) throws SQLException {
		return iface.isInstance(this) ? iface.cast(this) : pstmt.unwrap(iface);
	}

	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return iface.isInstance(this) || pstmt.isWrapperFor(iface);
	}
}
