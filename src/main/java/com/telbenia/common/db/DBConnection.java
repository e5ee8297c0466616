/*
 * Wraps one JDBC connection taken from the named pool of the DBPoolManager singleton, passes
 * statement creation through to it, and returns it to that same pool on close.
 */
package com.telbenia.common.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * One connection borrowed from a DBPoolManager pool; close() hands it back to the pool.
 */
public class DBConnection {

	private String poolName;

	private Connection conn;

	public DBConnection() throws DBPoolException {
		this("default");
	}

	public DBConnection(String poolName) throws DBPoolException {
		this.poolName = poolName;
		conn = DBPoolManager.getInstance().getConnection(poolName);
		// A null answer from the pool manager is reported as a missing pool.
		if (conn == null) {
			throw new DBPoolException("no connection pool named " + poolName);
		}
	}

	public Statement createStatement() throws SQLException {
		return conn.createStatement();
	}

	public PreparedStatement prepareStatement(String sql) throws SQLException {
		return conn.prepareStatement(sql);
	}

	public void close() throws DBPoolException {
		if (conn != null) {
			DBPoolManager.getInstance().freeConnection(poolName, conn);
			// Clearing the field turns a repeated close into a no-op, so the connection goes back
			// to the pool only once.
			conn = null;
		}
	}
}
