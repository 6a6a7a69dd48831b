/*
 * Holds a reader's begin, end and per-message scripts and its mail stores, setting dirty on every
 * change. One store lives in a single field; adding a second moves both into a list, and the
 * index-based getters hide which form is in use.
 */
package com.dravitix.jpipe.filters.email;

import com.dravitix.jpipe.filters.FilterConfig;

import java.util.ArrayList;

import org.mozilla.javascript.Script;

public class ReaderConfig extends FilterConfig {
	private Mailstore store;
	private ArrayList	stores;
	private Script beginStmt;
	private Script endStmt;
	private Script action;

	public ReaderConfig() {
		
	}
	
	public ReaderConfig(String name) {
		super(name);
	}
	
	/**
	 * First store fills the single field; the second moves both into a new list and clears the
	 * field, so only one form is ever in use and insertion order is kept.
	 */
	public void addStore(Mailstore store) {
		dirty = true;
		if(stores == null) {
			if(this.store == null) {
				this.store = store;
			}
			else {
				stores = new ArrayList();
				stores.add(this.store);
				stores.add(store);
				this.store = null;
			}
		}
		else {
			stores.add(store);
		}
	}

	public Mailstore getStore() {
		if(stores == null) {
			return store;
		}
		else {
			return (Mailstore)stores.get(0);
		}
	}

	/**
	 * An index past the end, or any index but 0 with a single store, returns null instead of
	 * throwing.
	 */
	public Mailstore getStore(int index) {
		if(stores != null) {
			if(stores.size() > index) {
				return (Mailstore)stores.get(index);
			}
			else {
				return null;
			}
		}
		else if(index == 0) {
			return store;
		}
		else {
			return null;
		}
	}

	/**
	 * Returns 0 when no store has been added.
	 */
	public int getNumStores() {
		if(stores != null) {
			return stores.size();
		}
		else if(store != null) {
			return 1;
		}
		else {
			return 0;
		}
	}

	public void setBeginStatement(Script beginStmt) {
		this.beginStmt = beginStmt;
		dirty = true;
	}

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
}
