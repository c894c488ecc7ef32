/*
 * Gives the SQL Query Verifier a DataSource backed by H2's JdbcDataSource on the named in-memory
 * database "are". Both getConnection methods delegate to it; the remaining DataSource methods
 * return fixed values or do nothing.
 */
package com.ibm.are.test;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.logging.Logger;

import javax.sql.DataSource;

import org.h2.jdbcx.JdbcDataSource;

/**
 * A template's data source class for the SQL Query Verifier: the in-memory H2 database "are".
 */
public class H2DataSource implements DataSource
{
	private JdbcDataSource ds = new JdbcDataSource();

	public H2DataSource()
	{
		// Connections to the same named in-memory URL within one JVM share one database.
		ds.setURL("jdbc:h2:mem:are");
	}

	public Connection getConnection() throws SQLException
	{
		return ds.getConnection();
	}

	public Connection getConnection(String user, String password) throws SQLException
	{
		return ds.getConnection(user, password);
	}

	public PrintWriter getLogWriter() { return null; }
	public void setLogWriter(PrintWriter out) { }
	public void setLoginTimeout(int seconds) { }
	public int getLoginTimeout() { return 0; }
	public Logger getParentLogger() { return null; }
	public Object unwrap(Class iface) { return null; }
	public boolean isWrapperFor(Class iface) { return false; }
}
