/*
 * Turns the XML settings of the mail stage into a MailerConfig and back, and hands out one cached
 * Mailer built from it. load compiles the begin, end and action script texts with Rhino and reads
 * the transport host and optional credentials, failing when the action or host is missing; save
 * regenerates source text from the compiled scripts and writes the transport attributes. Both open
 * a Rhino context for their work and exit it in finally. The proxy reports itself as a sink only.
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

public class MailerProxy extends FilterProxy {

	protected MailerProxy() {
		// allow creation only via factory methods.
	}

	/**
	 * Passes a new config on to an already created Mailer so it sends with the current settings.
	 */
	public void setConfig(FilterConfig config) {
		super.setConfig(config);
		if (filter != null) {
			((Mailer)filter).setConfig((MailerConfig) config);
		}
	}

	public Filter getFilter() throws FilterInitException {
		if (filter != null) return filter;
		return (filter = new Mailer((MailerConfig) config));
	}

	public void load(XLookup lookup) throws FilterInitException {
		
		// enter lexical context to parse script
		Context ctx = Context.enter();
		try {
			ctx.initStandardObjects();
			
			MailerConfig mConfig = new MailerConfig(getId());
			Node node;
			String text;
			
			// .. parse begin statement into a Script object
			if ((node = lookup.selectSingleNode("begin-stmt/text()")) != null
					&& (text = node.getNodeValue()) != null && text.length() > 0) {
				
				// The name labels the script in error messages and line numbering starts at 0;
				// begin and end scripts are optional.
				mConfig.setBeginStatement(ctx.compileString(text, "<BEGIN>", 0, null));
			}

			// .. parse end statement into a Script object
			if ((node = lookup.selectSingleNode("end-stmt/text()")) != null
					&& (text = node.getNodeValue()) != null && text.length() > 0) {

				mConfig.setEndStatement(ctx.compileString(text, "<END>", 0, null));
			}

			// .. parse action statement into a Script object
			if ((node = lookup.selectSingleNode("action/text()")) != null && (text = node.getNodeValue()) != null
					&& text.length() > 0) {

				// The action is required because run executes it for every item.
				mConfig.setAction(ctx.compileString(text, "<ACTION>", 0, null));
			} else {
				throw new FilterInitException(Messages.getString("MailerProxy.needActionError"));
			}

			// .. set hostname
			if ((node = lookup.selectSingleNode("transport/@hostname")) != null && (text = node.getNodeValue()) != null
					&& text.length() > 0) {
				
				mConfig.setHostname(text);
			} else {
				throw new FilterInitException(Messages.getString("MailerProxy.needHostname"));
			}

			// .. set username
			if ((node = lookup.selectSingleNode("transport/@username")) != null
					&& (text = node.getNodeValue()) != null && text.length() > 0) {
				
				mConfig.setUsername(text);
			}

			// .. set password
			if ((node = lookup.selectSingleNode("transport/@password")) != null
					&& (text = node.getNodeValue()) != null && text.length() > 0) {
				
				mConfig.setPassword(text);
			}
			
			// Config is replaced only after both required values are found, so a failed load keeps
			// the old one; a script syntax error from compileString propagates out unchanged.
			this.config = mConfig;
			this.dirty = false;
			this.config.setDirty(false);
		} catch (TransformerException ex) {
			throw new FilterInitException(ex);
		} finally {
			Context.exit();
		}
	}

	public boolean isSource() {
		return false;
	}

	public boolean isSink() {
		return true;
	}

	public void save(Element parent) throws FilterSaveException {
		Document doc = parent.getOwnerDocument();
		MailerConfig mConfig = (MailerConfig) config;
		Script script;

		// enter lexical context and decompile scripts
		Context ctx = Context.enter();
		try {
			ctx.initStandardObjects();
			
			// .. decompile begin statement
			if ((script = mConfig.getBeginStatement()) != null) {
				Element stmt = doc.createElement("begin-stmt");
				// Source text is regenerated from the compiled script with an indent of 2, so
				// saved text may differ in layout from what was loaded.
				stmt.appendChild(doc.createTextNode(ctx.decompileScript(script, 2)));
				parent.appendChild(stmt);
			}

			// .. decompile end statement
			if ((script = mConfig.getEndStatement()) != null) {
				Element stmt = doc.createElement("end-stmt");
				stmt.appendChild(doc.createTextNode(ctx.decompileScript(script, 2)));
				parent.appendChild(stmt);
			}

			// .. decompile action statement
			if ((script = mConfig.getAction()) != null) {
				Element stmt = doc.createElement("action");
				stmt.appendChild(doc.createTextNode(ctx.decompileScript(script, 2)));
				parent.appendChild(stmt);
			}

			// .. save hostname
			Element transport = doc.createElement("transport");
			// load requires the hostname, so it is always written; username and password are
			// written only when set, matching their optional load.
			transport.setAttribute("hostname", mConfig.getHostname());

			// .. save username
			if (mConfig.getUsername() != null) {
				transport.setAttribute("username", mConfig.getUsername());
			}
			
			// .. save password
			if (mConfig.getPassword() != null) {
				transport.setAttribute("password", mConfig.getPassword());
			}
			
			parent.appendChild(transport);
		} finally {
			// exit lexical context
			Context.exit();
		}
	}
}
