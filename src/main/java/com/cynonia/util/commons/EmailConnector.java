package com.cynonia.util.commons;

public class EmailConnector {

	private String parServer;
	private String parPort;
	private String parUser;
	private String parPasswd;
	private String alias;

	/**
	 * @return the parServer
	 */
	public String getParServer() {
		return parServer;
	}

	/**
	 * @param parServer
	 *            the parServer to set
	 */
	public void setParServer(String parServer) {
		this.parServer = parServer;
	}

	/**
	 * @return the parPort
	 */
	public String getParPort() {
		return parPort;
	}

	/**
	 * @param parPort
	 *            the parPort to set
	 */
	public void setParPort(String parPort) {
		this.parPort = parPort;
	}

	/**
	 * @return the parUser
	 */
	public String getParUser() {
		return parUser;
	}

	/**
	 * @param parUser
	 *            the parUser to set
	 */
	public void setParUser(String parUser) {
		this.parUser = parUser;
	}

	/**
	 * @return the parPasswd
	 */
	public String getParPasswd() {
		return parPasswd;
	}

	/**
	 * @param parPasswd
	 *            the parPasswd to set
	 */
	public void setParPasswd(String parPasswd) {
		this.parPasswd = parPasswd;
	}

	/**
	 * @return the alias
	 */
	public String getAlias() {
		return alias;
	}

	/**
	 * @param alias
	 *            the alias to set
	 */
	public void setAlias(String alias) {
		this.alias = alias;
	}
}
