/*
 * Keeps a mailer's begin, end and action scripts plus its host name, user name and password as
 * plain fields, each starting null; setting any of them raises the dirty flag inherited from
 * FilterConfig, which nothing here clears.
 */
package com.dravitix.jpipe.filters.email;

import com.dravitix.jpipe.filters.FilterConfig;

import org.mozilla.javascript.Script;

/**
 * Holds the scripts and the SMTP settings of a Mailer; every setter marks the config dirty.
 */
public class MailerConfig extends FilterConfig {
	private Script beginStmt;
	private Script endStmt;
	private Script action;
	private String hostname;
	private String username;
	private String password;

	/**
	 * Leaves all six fields null.
	 */
	public MailerConfig() {
		
	}
	
	/**
	 * The name goes on to the FilterConfig constructor.
	 */
	public MailerConfig(String name) {
		super(name);
	}

	public void setBeginStatement(Script beginStmt) {
		this.beginStmt = beginStmt;
		dirty = true;
	}

	/**
	 * Final, like getEndStatement, so a subclass cannot change what the begin script lookup
	 * returns.
	 */
	public final Script getBeginStatement() {
		return beginStmt;
	}

	public void setEndStatement(Script endStmt) {
		this.endStmt = endStmt;
		dirty = true;
	}

	public final Script getEndStatement() {
		return endStmt;
	}

	public void setAction(Script action) {
		this.action = action;
		dirty = true;
	}

	public Script getAction() {
		return action;
	}

	public void setHostname(String hostname) {
		this.hostname = hostname;
		dirty = true;
	}

	public String getHostname() {
		return hostname;
	}

	public void setUsername(String username) {
		this.username = username;
		dirty = true;
	}

	public String getUsername() {
		return username;
	}

	public void setPassword(String password) {
		this.password = password;
		dirty = true;
	}

	public String getPassword() {
		return password;
	}
}
