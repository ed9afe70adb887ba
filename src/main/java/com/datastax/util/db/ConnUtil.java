/*
 * Opens a JDBC connection after loading the named driver class, turning a missing driver or a
 * failed connection into one unchecked exception.
 */
package com.datastax.util.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

public class ConnUtil {

	public static Connection createConnection(String driver, String url, String user, String password) {
		try {
			Class.forName(driver);
			return DriverManager.getConnection(url, user, password);
		} catch (ClassNotFoundException | SQLException e) {
			throw new IllegalStateException("cannot connect to " + url, e);
		}
	}
}
