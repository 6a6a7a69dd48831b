/*
 * Reads and writes the XML settings of a CSV writing stage and hands out one cached CSVOutput
 * built from them. load turns the charset, output, suffix, separator and quote-all nodes into a
 * new CSVOutputConfig and fails when the output file or separator is missing; save writes the same
 * nodes back. setConfig pushes later configs into the filter that getFilter created lazily.
 */
package com.dravitix.jpipe.filters.csvoutput;

import com.dravitix.jpipe.core.Filter;
import com.dravitix.jpipe.filters.FilterConfig;
import com.dravitix.jpipe.filters.FilterInitException;
import com.dravitix.jpipe.filters.FilterProxy;
import com.dravitix.jpipe.xml.XLookup;

import java.io.File;

import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class CSVOutputProxy extends FilterProxy {
	
	protected CSVOutputProxy() {
		// allow creation only via factory methods
	}
	
	/**
	 * Once a filter exists it gets the same config object, so it does not keep running with the
	 * old settings.
	 */
	public void setConfig(FilterConfig config) {
		super.setConfig(config);
		if (filter != null) {
			((CSVOutput)filter).setConfig((CSVOutputConfig)config);
		}
	}
	
	/**
	 * Creates the filter on the first call only and returns that same instance on every later
	 * call.
	 */
	public Filter getFilter() throws FilterInitException {
		if (filter != null) return filter;
		return (filter = new CSVOutput((CSVOutputConfig)config));		
	}
	
	public boolean isSource() {
		return false;
	}
	
	public boolean isSink() {
		return true;
	}

	/**
	 * Builds a fresh config and assigns it only after every required value is found, so a
	 * FilterInitException leaves the previous config in place.
	 */
	public void load(XLookup lookup) throws FilterInitException {
		try {
			CSVOutputConfig config;
			String value;
			Node node;
			
			config = new CSVOutputConfig();
			config.setFilterId(getId());
			
			// set charset
			if ((node = lookup.selectSingleNode("charset/text()")) != null && 
					(value = node.getNodeValue()) != null && value.length() > 0) {
				config.setCharsetName(value);
			}
			
			// set backup option
			if ((node = lookup.selectSingleNode("output/@backup")) != null && 
					(value = node.getNodeValue()) != null && value.length() > 0) {
				// Only "true" in any letter case parses as true, so "yes" or "1" turn backup off;
				// a missing attribute means backup is on.
				config.enableBackup(new Boolean(value).booleanValue());
			} else {
				config.enableBackup(true);
			}

			// set file
			if ((node = lookup.selectSingleNode("output/text()")) != null && (value = node.getNodeValue()) != null
					&& value.length() > 0) {
				config.setOutputFile(new File(value));
			} else {
				throw new FilterInitException(Messages.getString("fileNotSpecified"));
			}

			// set suffix; setBackupSuffix switches backup on, so the loaded setting is put back
			boolean backup = config.isBackupEnabled();
			if ((node = lookup.selectSingleNode("suffix/text()")) != null && (value = node.getNodeValue()) != null
					&& value.length() > 0) {
				config.setBackupSuffix(value);
			} else {
				config.setBackupSuffix("~");
			}
			config.enableBackup(backup);

			// set separator-char
			if ((node = lookup.selectSingleNode("separator/@separator-char")) != null
					&& (value = node.getNodeValue()) != null && value.length() > 0) {
				// Only the first character is used: ";;" gives ';'.
				config.setSeparator(value.charAt(0));
			} else {
				throw new FilterInitException(Messages.getString("separatorNotSpecified"));
			}
			
			// set quote-all option
			if ((node = lookup.selectSingleNode("quote-all/@enabled")) != null && 
					(value = node.getNodeValue()) != null && value.length() > 0) {
				// Without the attribute, quote-all keeps the default of a new CSVOutputConfig.
				config.quoteAllFields(new Boolean(value).booleanValue());
			}
			
			this.config = config;
			this.dirty = false;
			this.config.setDirty(false);
		} catch (TransformerException ex) {
			throw new FilterInitException(ex);
		}
	}
	
	public void save(Element parent) {
		CSVOutputConfig config = (CSVOutputConfig)this.config;
		Document doc = parent.getOwnerDocument();
		
		// Charset is optional both here and in load.
		if (config.getCharsetName() != null) {
			Element charset = doc.createElement("charset");
			charset.appendChild(doc.createTextNode(config.getCharsetName()));
			parent.appendChild(charset);
		}
		
		Element out = doc.createElement("output");
		out.setAttribute("backup", Boolean.toString(config.isBackupEnabled()));
		// The path is written in absolute form, so a relative out.csv loaded earlier is saved
		// resolved against the working directory.
		out.appendChild(doc.createTextNode(config.getOutputFile().getAbsolutePath()));
		parent.appendChild(out);
		
		Element suf = doc.createElement("suffix");
		suf.appendChild(doc.createTextNode(config.getBackupSuffix()));
		parent.appendChild(suf);
		
		Element sep = doc.createElement("separator");
		sep.setAttribute("separator-char", Character.toString(config.getSeparator()));
		parent.appendChild(sep);
		
		Element elem = doc.createElement("quote-all");
		elem.setAttribute("enabled", Boolean.toString(config.getQuoteAllFields()));
		parent.appendChild(elem);
		
		// Both dirty flags are cleared, as the written XML now matches the config.
		this.dirty = false;
		this.config.setDirty(false);
	}
}
