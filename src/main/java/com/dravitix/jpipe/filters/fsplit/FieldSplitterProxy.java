/*
 * Reads and writes a field splitter's settings as XML and hands out the filter built from them.
 * load builds a fresh config from the separator element's type, maxfields and handling attributes
 * and its regex child, then swaps it in and clears the dirty flags. The two save methods write the
 * same attributes back, one as text and one as DOM elements. getFilter builds the filter once,
 * from the config set at that first call, and reuses it afterwards.
 */
package com.dravitix.jpipe.filters.fsplit;

import com.dravitix.jpipe.core.Filter;
import com.dravitix.jpipe.core.Util;
import com.dravitix.jpipe.filters.FilterInitException;
import com.dravitix.jpipe.filters.FilterProxy;
import com.dravitix.jpipe.filters.FilterSaveException;
import com.dravitix.jpipe.xml.XLookup;

import java.io.PrintStream;

import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class FieldSplitterProxy extends FilterProxy {

	protected FieldSplitterProxy() {
		config = new FieldSplitterConfig();
	}

	public Filter getFilter() throws FilterInitException {
		if (filter != null) {
			return filter;
		}
        return filter = new FieldSplitter((FieldSplitterConfig)config);
	}

	public void load(XLookup lookup) throws FilterInitException {
		try {
			FieldSplitterConfig fsConfig = new FieldSplitterConfig();

			// the type of separator (xml element: separator) determines
			// how the lines are split into individual components;
			// only "regex" is currently supported
			int type = 0;
			// Only an empty or absent type attribute, or "regex", gets past this check; any other
			// value aborts the load.
			Node node = lookup.selectSingleNode("separator/@type");
			String atom;
			if (node != null
			&&	(atom = node.getNodeValue()) != null) {
				if (atom.length() > 0) {
					if (!atom.equals("regex")) {
						throw new FilterInitException(
							"Unsupported value of separator type: " + atom);
					}
					type = SplitterType.Regex;
				}
			}
			// A non-numeric value makes Integer.parseInt throw NumberFormatException, which is not
			// caught here and leaves the current config unchanged.
			node = lookup.selectSingleNode("separator/@maxfields");
			if (node != null
			&&	(atom = node.getNodeValue()) != null) {
				if (atom.length() > 0) {
					fsConfig.setMaxFields(Integer.parseInt(atom));
				}
			}

			// depending on the type of the separator element, we'll have
			// different ways of specifying the splitter.
			switch (type) {
			//-----------------------------------------------------------------
			case SplitterType.Regex:
				// When the type attribute is absent, type stays 0 and this case is skipped. The
				// config then keeps its default whitespace separator, and the handling attribute
				// and regex child are never read.
				Regex regex;
				node = lookup.selectSingleNode("separator/@handling");
				int handling = Regex.Discard;
				atom = null;
				if (node != null
				&&	(atom = node.getNodeValue()) != null) {
					if (atom.length() > 0) {
						// Handling names are matched exactly against the table in Regex, so only
						// "discard", "preceding" and "following" are accepted.
						if (atom.equals(Regex.handlingStrings[Regex.Discard])) {
							handling = Regex.Discard;
						} else 
						if (atom.equals(Regex.handlingStrings[Regex.Preceding])) {
							handling = Regex.Preceding;
						} else
						if (atom.equals(Regex.handlingStrings[Regex.Following])) {
							handling = Regex.Following;
						} else
						throw new FilterInitException(
							"Unsupported value of handling: " + atom);
					}
				}
				node = lookup.selectSingleNode("separator/regex");
				// The regex child becomes the lookup context while Util reads it, and pop restores
				// the separator level afterwards.
				lookup.push(node);
				regex = new Regex(Util.regex_fromXML(lookup));
				lookup.pop();
				regex.setSeparatorHandling(handling);
				fsConfig.setSplitter(regex);
				break;
			}
			// The config is swapped in only after every attribute has parsed, so a failed load
			// keeps the previous settings.
			config = fsConfig;
			dirty = false;
			config.setDirty(false);
		} catch (TransformerException ex) {
			throw new FilterInitException(ex);
		}
	}

	public void save(PrintStream out) throws FilterSaveException {
        FieldSplitterConfig fsConfig = (FieldSplitterConfig) config;
        switch (fsConfig.getType()) {
        case SplitterType.Regex:
            out.print(
                "<separator type=\"" + SplitterType.typeStrings[fsConfig.getType()] + "\"\n" +
                "           handling=\"" + fsConfig.getRegex().getSeparatorHandlingString() + "\"\n" +
                "           maxfields=\"" + fsConfig.getMaxFields() + "\">\n");
            Util.regex_toXML(fsConfig.getRegex().getSeparator(), 0, out);
            out.print("</separator>\n");
            break;
        default:
            throw new FilterSaveException(
                "Unsupported value of field splitter type: " + fsConfig.getType());
        }
        dirty = false;
	}

	public boolean isSource() {
		return false;
	}

	public boolean isSink() {
		return false;
	}

	public void save(Element parent) {
	    FieldSplitterConfig fsConfig = (FieldSplitterConfig) config;
        Document doc = parent.getOwnerDocument();
	    switch (fsConfig.getType()) {
	    case SplitterType.Regex:
            Element elem = doc.createElement("separator");
            elem.setAttribute("type", SplitterType.typeStrings[fsConfig.getType()]);
            elem.setAttribute("handling", fsConfig.getRegex().getSeparatorHandlingString());
            elem.setAttribute("maxfields", Integer.toString(fsConfig.getMaxFields()));
            elem.appendChild(Util.regex_toXML(fsConfig.getRegex().getSeparator(), elem));
            parent.appendChild(elem);
	        break;
	    }
	    dirty = false;
	}
}
