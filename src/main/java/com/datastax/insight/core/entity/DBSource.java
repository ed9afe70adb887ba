/*
 * Holds the connection details of one registered database as plain fields; nothing here opens a
 * connection or loads the driver.
 */
package com.datastax.insight.core.entity;

/**
 * A registered database: its JDBC url, account and driver class.
 */
public class DBSource {

	/**
	 * Primitive, so an unset id reads 0.
	 */
	private long id;
	private String url;
	private String user;
	private String password;
	/**
	 * A driver class name kept as text.
	 */
	private String driver;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getDriver() {
		return driver;
	}

	public void setDriver(String driver) {
		this.driver = driver;
	}
}
