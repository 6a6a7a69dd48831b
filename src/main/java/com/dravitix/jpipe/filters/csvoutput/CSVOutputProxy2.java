/*
 * Holds the settings of a CSV stage that has only a separator and a quote-all option, and hands
 * out one cached CSVOutput2 built from them. load reads both from XML, requiring the separator,
 * and save writes them back; the proxy reports itself as neither a source nor a sink.
 */
package com.dravitix.jpipe.filters.csvoutput;

import com.dravitix.jpipe.core.Filter;
import com.dravitix.jpipe.filters.FilterConfig;
import com.dravitix.jpipe.filters.FilterInitException;
import com.dravitix.jpipe.filters.FilterProxy;
import com.dravitix.jpipe.xml.XLookup;

import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class CSVOutputProxy2 extends FilterProxy {
	
	protected CSVOutputProxy2() {
		// allow creation only via factory methods
	}
	
	/**
	 * Also pushes the new config into an already created filter so it does not keep stale
	 * settings.
	 */
	public void setConfig(FilterConfig config) {
		super.setConfig(config);
		if (filter != null) {
			((CSVOutput2)filter).setConfig((CSVOutputConfig2)config);
		}
	}
	
	public Filter getFilter() throws FilterInitException {
		if (filter != null) return filter;
		return (filter = new CSVOutput2((CSVOutputConfig2)config));		
	}
	
	public boolean isSource() {
		return false;
	}
	
	public boolean isSink() {
		return false;
	}

	public void load(XLookup lookup) throws FilterInitException {
		try {
			CSVOutputConfig2 config;
			String value;
			Node node;
			
			config = new CSVOutputConfig2();
			config.setFilterId(getId());

			// set separator-char
			if ((node = lookup.selectSingleNode("separator/@separator-char")) != null
					&& (value = node.getNodeValue()) != null && value.length() > 0) {
				// Only the first character counts: "|x" gives '|'.
				config.setSeparator(value.charAt(0));
			} else {
				throw new FilterInitException(Messages.getString("separatorNotSpecified"));
			}
			
			// set quote-all option
			if ((node = lookup.selectSingleNode("quote-all/@enabled")) != null && 
					(value = node.getNodeValue()) != null && value.length() > 0) {
				// True only for "true" ignoring case; any other text turns quoting off.
				config.quoteAllFields(new Boolean(value).booleanValue());
			}
			
			// Assigned only after the separator check passes, so a failed load keeps the prior
			// config.
			this.config = config;
			this.dirty = false;
			this.config.setDirty(false);
		} catch (TransformerException ex) {
			throw new FilterInitException(ex);
		}
	}
	
	public void save(Element parent) {
		CSVOutputConfig2 config = (CSVOutputConfig2)this.config;
		Document doc = parent.getOwnerDocument();
		
		Element sep = doc.createElement("separator");
		sep.setAttribute("separator-char", Character.toString(config.getSeparator()));
		parent.appendChild(sep);
		
		Element elem = doc.createElement("quote-all");
		elem.setAttribute("enabled", Boolean.toString(config.getQuoteAllFields()));
		parent.appendChild(elem);
		
		this.dirty = false;
		this.config.setDirty(false);
	}
}
