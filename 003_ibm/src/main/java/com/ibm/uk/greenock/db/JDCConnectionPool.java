package com.ibm.uk.greenock.db;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collections;
import java.util.Set;
import java.util.Vector;
import java.util.WeakHashMap;

import javax.sql.DataSource;

/**
 * A pool of the connections of a data source: getConnection lends an idle one that still works
 * (or opens a new one), returnConnection takes back one that it lent, and a ConnectionReaper
 * closes every 5 minutes the idle connections that have not been used for a minute or no longer
 * work. A lent connection that is closed instead of returned is simply dropped.
 */
public class JDCConnectionPool {

	private final DataSource dataSource;

	private final long timeout = 60000;

	/** The idle connections, and beside each the time it was returned. */
	private final Vector idle = new Vector(), since = new Vector();

	private final Set lent = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap()));

	public JDCConnectionPool(DataSource dataSource) {
		this.dataSource = dataSource;
		ConnectionReaper reaper = new ConnectionReaper(this);
		reaper.setDaemon(true);
		reaper.start();
	}

	public synchronized Connection getConnection() throws SQLException {
		Connection c = null;
		while (c == null && !idle.isEmpty()) {
			c = (Connection) idle.remove(0);
			since.remove(0);
			if (!valid(c)) {
				close(c);
				c = null;
			}
		}
		if (c == null) {
			c = dataSource.getConnection();
		}
		lent.add(c);
		return c;
	}

	/** @return false when the connection is not one this pool lent */
	public synchronized boolean returnConnection(Connection c) {
		if (!lent.remove(c)) {
			return false;
		}
		idle.add(c);
		since.add(Long.valueOf(System.currentTimeMillis()));
		return true;
	}

	synchronized void reapConnections() {
		long stale = System.currentTimeMillis() - timeout;
		for (int i = idle.size() - 1; i >= 0; i--) {
			Connection c = (Connection) idle.get(i);
			if (((Long) since.get(i)).longValue() < stale || !valid(c)) {
				idle.remove(i);
				since.remove(i);
				close(c);
			}
		}
	}

	private static boolean valid(Connection c) {
		try {
			return c.isValid(1);
		} catch (SQLException e) {
			return false;
		}
	}

	private static void close(Connection c) {
		try {
			c.close();
		} catch (SQLException e) {
			// already unusable
		}
	}
}
