/*
 * Stands for a composite filter made of nested filter proxies. load reads each filter element into
 * a proxy, found through a registered factory or by loading the class name directly, and stores
 * them in a new PluginConfig. getFilters then flattens them into the Filter objects to run, and
 * save(Element) writes them back out through Pipeline. The plugin itself yields no single filter
 * and refuses a new config.
 */
package com.dravitix.jpipe.filters.plugin;

import com.dravitix.jpipe.core.Filter;
import com.dravitix.jpipe.filters.FilterConfig;
import com.dravitix.jpipe.filters.FilterFactory;
import com.dravitix.jpipe.filters.FilterFactoryList;
import com.dravitix.jpipe.filters.FilterInitException;
import com.dravitix.jpipe.filters.FilterProxy;
import com.dravitix.jpipe.filters.FilterSaveException;
import com.dravitix.jpipe.pipeline.Pipeline;
import com.dravitix.jpipe.xml.XLookup;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Iterator;

import javax.xml.transform.TransformerException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PluginProxy extends FilterProxy {

	public PluginProxy() {
	}

	/**
	 * A containing plugin's getFilters sees this null and expands this proxy through getFilters
	 * instead, so nested plugins flatten to any depth.
	 */
	public Filter getFilter() {
		return null;
	}

	public Filter[] getFilters() throws FilterInitException {
		PluginConfig config = (PluginConfig) this.config;
		ArrayList filters = new ArrayList();
		for (Iterator iter = config.iterator(); iter.hasNext(); ) {
			FilterProxy proxy = (FilterProxy) iter.next();
			Filter filter = proxy.getFilter();
			if (filter != null) {
				filters.add(filter);
			} else {
				// For example, a plugin holding filter A and a plugin with B and C gives [A, B,
				// C].
				Filter[] fs = proxy.getFilters();
				for (int i = 0; i < fs.length; i++) {
					filters.add(fs[i]);
				}
			}
		}
		return (Filter[]) filters.toArray(new Filter[0]);
	}

	public void setConfig(FilterConfig config) {
		throw new IllegalArgumentException(
			"Cannot re-configure proxy of type: " + getFactoryId());
	}

	public boolean isSink() {
		return false;
	}

	public boolean isSource() {
		return false;
	}

	public void load(XLookup lookup) throws FilterInitException {
		try {
			PluginConfig pConfig = new PluginConfig();
			pConfig.setFilterId(getId());

			// Each plugin (or composite filter) contains actual filters.
			// Each such filter is configured separately. We basically
			// iterate through all the <filter> tags and configure them.
			NodeList nlist = lookup.selectNodeList("filter");
			int count = nlist.getLength();
			for (int i = 0; i < count; ++i) {
				Node node = nlist.item(i);
				// Each filter element becomes the lookup context so the relative paths below
				// resolve against it; the pop at the end of the loop restores the previous
				// context.
				lookup.push(node);

				// Each filter must have a name (specified in attribute: id)
				node = lookup.selectSingleNode("@id");
				String id, classid;

				if (node == null
				||	(id = node.getNodeValue()) == null
				||	id.length() == 0) {
					// This exception is not a FilterInitException, so it leaves load unwrapped.
					throw new IllegalArgumentException(
						"Need value for attribute 'id'");
				}
				// we have an <id> for this filter
				node = lookup.selectSingleNode("@class-id");
				if (node == null
				||	(classid = node.getNodeValue()) == null
				||	classid.length() == 0) {
					throw new IllegalArgumentException(
						"Need value for attribute 'class-id'");
				}
				// we have a <class-id> for this filter
				FilterFactory factory = FilterFactoryList
					.getFactoryList().findFactory(classid);
				FilterProxy proxy = null;
				if (factory != null) {
					proxy = factory.create();
				} else { // attempt to instantiate class directly
					// The class must be a FilterProxy with a no-argument constructor that can be
					// reached from here; each failure is wrapped in a FilterInitException naming
					// the class.
					try {
						Class clazz = Class.forName(classid);
						proxy = (FilterProxy) clazz.newInstance();
					} catch (ClassNotFoundException ex) {
						throw new FilterInitException("Factory for '" + classid
							+ "' not found, and unable to load class directly",
							ex);
					} catch (InstantiationException ex) {
						throw new FilterInitException(
							"Unable to instantiate object of class '" + classid
							+ "'", ex);
					} catch (IllegalAccessException ex) {
						throw new FilterInitException(
							"Unable to access constructor for class '" + classid
							+ "'", ex);
					}
				}
				proxy.setId(id);
				node = lookup.selectSingleNode("doc/text()");
				if (node != null
				&&	(id = node.getNodeValue()) != null) {
					proxy.setDocumentation(node.getNodeValue());
				}
				node = lookup.selectSingleNode("@enabled");
				if (node != null) {
					// new Boolean gives true only for "true" in any letter case, so any other
					// value disables the filter.
					proxy.setEnabled(new Boolean(node.getNodeValue()).booleanValue());
				}
				// A nested config element is loaded by the filter's own proxy, with that element
				// as context; without the element, load is never called on that proxy.
				node = lookup.selectSingleNode("config");
				if (node != null) {
					lookup.push(node);
					proxy.load(lookup);
					lookup.pop();
				}
				pConfig.add(proxy);
				lookup.pop();
			}
			// save gathered information into the plugin object
			this.config = pConfig;
			this.dirty = false;
			config.setDirty(false);
		} catch (TransformerException ex) {
			throw new FilterInitException(ex);
		}
	}

	/**
	 * The stream variant writes nothing for a plugin.
	 */
	public void save(PrintStream out) throws FilterSaveException {
	}

	/**
	 * Writes one filter element per nested proxy, in the form load reads.
	 */
	public void save(Element confElement) throws FilterSaveException {
		// Each nested proxy is written by Pipeline.saveFilter, in the order load added them.
		for (Iterator it = ((PluginConfig) config).iterator(); it.hasNext(); ) {
			Pipeline.saveFilter(confElement, (FilterProxy) it.next());
		}
		this.dirty = false;
		config.setDirty(false);
	}
}
