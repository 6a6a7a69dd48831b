/*
 * Builds a reader's configuration from XML, writes it back to XML, and creates the Reader filter
 * from it on first request. load compiles the begin-stmt, end-stmt and action texts into scripts
 * and reads each store element's attributes, rejecting a missing type, host, user or password.
 * save writes the scripts back as source text and the stores as attributes. The filter is a source
 * only: it produces items and takes none in.
 */
package com.dravitix.jpipe.filters.email;

import com.dravitix.jpipe.core.Filter;
import com.dravitix.jpipe.filters.FilterConfig;
import com.dravitix.jpipe.filters.FilterInitException;
import com.dravitix.jpipe.filters.FilterProxy;
import com.dravitix.jpipe.filters.FilterSaveException;
import com.dravitix.jpipe.xml.XLookup;

import javax.xml.transform.TransformerException;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Script;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ReaderProxy extends FilterProxy {
	
	protected ReaderProxy() {
		super();
	}
	
	/* (non-Javadoc)
	 * @see com.dravitix.jpipe.filters.FilterProxy#setConfig(com.dravitix.jpipe.filters.FilterConfig)
	 */
	public void setConfig(FilterConfig config) {
		// Keeps an already created filter in step with the new configuration; before getFilter has
		// run there is no filter to update.
		super.setConfig(config);
		if(filter != null) {
			((Reader)filter).setConfig((ReaderConfig)config);
		}		
	}

	/**
	 * Created once on first call and reused afterwards; config must be a ReaderConfig here.
	 */
	public Filter getFilter() throws FilterInitException {
		if(filter != null) {
			return filter;
		}
		filter = new Reader((ReaderConfig)config);
		return filter;
	}

	/* (non-Javadoc)
	 * @see com.dravitix.jpipe.filters.FilterProxy#load(com.dravitix.jpipe.xml.XLookup)
	 */
	public void load(XLookup lookup) throws FilterInitException {
		// The script context is entered for compiling and exited in finally, even when a
		// FilterInitException escapes midway.
		Context ctx = Context.enter();
		
		try {
			ctx.initStandardObjects();
			ReaderConfig rConfig = new ReaderConfig(getId());
			String text;
			Node node;
			Script script;
			
			// process the begin statement
			node = lookup.selectSingleNode("begin-stmt/text()");
			if(node != null) {
				// Missing or empty text leaves the script null, so Reader skips it; for the action
				// that means message summaries are written to the sink instead.
				if((text = node.getNodeValue()) != null && text.length() > 0) {
					// The given name labels this script in script error messages; line numbering
					// starts at 0.
					script = ctx.compileString(text, "<BEGIN>", 0, null);
					rConfig.setBeginStatement(script);
				}
			}
			
			// process the end statement
			node = lookup.selectSingleNode("end-stmt/text()");
			if(node != null) {
				if((text = node.getNodeValue()) != null && text.length() > 0) {
					script = ctx.compileString(text, "<END>", 0, null);
					rConfig.setEndStatement(script);
				}
			}

			// process the action
			node = lookup.selectSingleNode("action/text()");
			if(node != null) {
				if((text = node.getNodeValue()) != null && text.length() > 0) {
					script = ctx.compileString(text, "<ACTION>", 0, null);
					rConfig.setAction(script);
				}
			}

			//process the stores
			NodeList nlist = lookup.selectNodeList("store");
			int size = nlist.getLength();
			for(int i = 0; i < size; i++) {
				Node curr = nlist.item(i);
				// Pushing the store element makes the following relative selects read its
				// attributes until the pop below.
				lookup.push(curr);
				
				Mailstore store = null;
				
				String type;
				node = lookup.selectSingleNode("@type");
				if(node == null || (type = node.getNodeValue()) == null || type.length() == 0) {
					throw new FilterInitException(Messages.getString("ReaderProxy.needTypeError"));
				}
				
				// Only entries 1 and 2 of the type table are accepted; the matching index becomes
				// the store's type number, which Reader and save use to look the name up again.
				if(Mailstore.Type.stringRep[1].equals(type)) {
					store = new Mailstore(1);
				}
				else if(Mailstore.Type.stringRep[2].equals(type)) {
					store = new Mailstore(2);
				}
				else {
					throw new FilterInitException(Messages.format("ReaderProxy.invalidTypeError", new Object[] {type}));
				}
				
				String readonly;
				node = lookup.selectSingleNode("@readonly");
				if(node != null && (readonly = node.getNodeValue()) != null && readonly.length() > 0) {
					// Boolean parsing gives true only for "true" in any letter case and false for
					// any other text; an absent attribute means read-write.
					store.setReadOnly((new Boolean(readonly)).booleanValue());
				}
				else {
					store.setReadOnly(false);					
				}
				
				String hostname;
				node = lookup.selectSingleNode("@hostname");
				if(node != null && (hostname = node.getNodeValue()) != null && hostname.length() > 0) {
					store.setHostname(hostname);
				}
				else {
					throw new FilterInitException(Messages.getString("ReaderProxy.needHostError"));
				}
				
				String username;
				node = lookup.selectSingleNode("@username");
				// Username and password must be present but may be empty, unlike hostname, which
				// must be non-empty.
				if(node != null && (username = node.getNodeValue()) != null) {
					store.setUsername(username);
				}
				else {
					throw new FilterInitException(Messages.getString("ReaderProxy.needUserError"));
				}
				
				String password;
				node = lookup.selectSingleNode("@password");
				if(node != null && (password = node.getNodeValue()) != null) {
					store.setPassword(password);
				}
				else {
					throw new FilterInitException(Messages.getString("ReaderProxy.needPwdError"));
				}
				
				String folder;
				node = lookup.selectSingleNode("@folder");
				// Without a folder attribute the folder name stays null, which Reader treats as
				// the default folder.
				if(node != null && (folder = node.getNodeValue()) != null && folder.length() > 0) {
					store.setFolderName(folder);
				}
				
				lookup.pop();
				rConfig.addStore(store);
			}
			
			// The new config replaces the old one only after every element parsed; both dirty
			// flags are cleared since it now matches the XML.
			config = rConfig;
			dirty = false;
			this.config.setDirty(false);
		}
		catch(TransformerException ex) {
			throw new FilterInitException(ex);
		}
		finally {
			Context.exit();
		}
	}
	
	/* (non-Javadoc)
	 * @see com.dravitix.jpipe.filters.FilterProxy#isSource()
	 */
	public boolean isSource() {
		return true;
	}

	/* (non-Javadoc)
	 * @see com.dravitix.jpipe.filters.FilterProxy#isSink()
	 */
	public boolean isSink() {
		return false;
	}

	/**
	 * Uses the same element and attribute names that load reads, so its output can be loaded
	 * again. Scripts are written as source text generated from their compiled form with indent 2,
	 * so the layout may differ from what was loaded.
	 */
	public void save(Element parent) throws FilterSaveException {
		Document doc = parent.getOwnerDocument();

		ReaderConfig rConfig = (ReaderConfig)config;
		Context ctx = Context.enter();
		Script script;
		
		try {
			ctx.initStandardObjects();
			if((script = rConfig.getBeginStatement()) != null) {
				Element stmtElem = doc.createElement("begin-stmt");
				stmtElem.appendChild(doc.createTextNode(ctx.decompileScript(script, 2)));
				parent.appendChild(stmtElem);
			}	
			
			if((script = rConfig.getEndStatement()) != null) {
				Element stmtElem = doc.createElement("end-stmt");
				stmtElem.appendChild(doc.createTextNode(ctx.decompileScript(script, 2)));
				parent.appendChild(stmtElem);
			}	
			
			if((script = rConfig.getAction()) != null) {
				Element stmtElem = doc.createElement("action");
				stmtElem.appendChild(doc.createTextNode(ctx.decompileScript(script, 2)));
				parent.appendChild(stmtElem);
			}	
			
			// process the stores
			int size = rConfig.getNumStores();
			for(int i = 0; i < size; i++) {
				Mailstore store = rConfig.getStore(i);
				Element storeElem = doc.createElement("store");
				storeElem.setAttribute("type", Mailstore.Type.stringRep[store.getType()]);
				// Writes "true" or "false", which load parses back to the same value.
				storeElem.setAttribute("readonly", (new Boolean(store.getReadOnly())).toString());
				storeElem.setAttribute("hostname", store.getHostname());
				storeElem.setAttribute("username", store.getUsername());
				storeElem.setAttribute("password", store.getPassword());
				// The folder attribute is left out when no name is set, matching load's
				// default-folder case.
				if(store.getFolderName() != null) {
					storeElem.setAttribute("folder", store.getFolderName());
				}
				
				parent.appendChild(storeElem);
			}
		}
		finally {
			Context.exit();
		}
	}
}
