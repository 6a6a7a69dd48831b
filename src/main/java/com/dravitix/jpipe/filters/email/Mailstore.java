package com.dravitix.jpipe.filters.email;

/**
 * One mail store of a Reader: protocol type, server, account and the folder to read.
 */
public class Mailstore {

	public interface Type {
		/**
		 * Indexed by the store type (1 IMAP, 2 POP3): the JavaMail protocol names, slot 0 is unused.
		 */
		public static final String[] stringRep = {
			"n/a",
			"imap",
			"pop3",
		};
	}

	private int type;
	private boolean readOnly;
	private String hostname;
	private String username;
	private String password;
	private String folderName;

	public Mailstore(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	public boolean getReadOnly() {
		return readOnly;
	}

	public void setHostname(String hostname) {
		this.hostname = hostname;
	}

	public String getHostname() {
		return hostname;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getUsername() {
		return username;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getPassword() {
		return password;
	}

	public void setFolderName(String folderName) {
		this.folderName = folderName;
	}

	public String getFolderName() {
		return folderName;
	}
}
