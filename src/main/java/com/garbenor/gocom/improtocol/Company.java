/*
 * A plain holder of one server choice, with all four values kept as strings. The port stays text,
 * while GoComIMConfig.set takes the port as an int, so a caller parses it in between.
 */
package com.garbenor.gocom.improtocol;

/**
 * A login server the user can pick: name, address, port and domain.
 */
public class Company {

	private String name;
	private String server;
	private String port;
	private String domain;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getServer() {
		return server;
	}

	public void setServer(String server) {
		this.server = server;
	}

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}
}
