package com.dravitix.jpipe.xml;

import com.dravitix.jpipe.filters.FilterInitException;
import com.dravitix.jpipe.filters.FilterProxy;
import com.dravitix.jpipe.filters.plugin.PluginConfig;
import com.dravitix.jpipe.filters.plugin.PluginProxy;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * The ready-made filters of a classpath resource, one <tt>filter</tt> element each, in the form
 * of a composite filter's config: <tt>&lt;plugins&gt;&lt;filter id="action id" class-id="..."&gt;
 * &lt;config&gt;...&lt;/config&gt;&lt;/filter&gt;&lt;/plugins&gt;</tt>.
 */
public class ProxyLoader
{
    private Element root;

    public ProxyLoader(String resource) throws ParserConfigurationException, TransformerException, SAXException, IOException, FilterInitException
    {
        InputStream in = ProxyLoader.class.getResourceAsStream(resource);
        if (in == null) {
            throw new IOException("Resource not found: " + resource);
        }
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setCoalescing(true);
        try {
            root = factory.newDocumentBuilder().parse(in).getDocumentElement();
        } finally {
            in.close();
        }
        // a first load reports a faulty entry now rather than at the first use
        load();
    }

    private PluginConfig load() throws FilterInitException
    {
        PluginProxy plugin = new PluginProxy();
        plugin.load(new XLookup(root));
        return (PluginConfig) plugin.getConfig();
    }

    /**
     * Returns a freshly loaded proxy of the filter whose id is the action id.
     */
    public FilterProxy getProxy(String id) throws FilterInitException
    {
        for (Iterator it = load().iterator(); it.hasNext(); ) {
            FilterProxy proxy = (FilterProxy) it.next();
            if (id.equals(proxy.getId())) {
                return proxy;
            }
        }
        throw new FilterInitException("No filter for action id: " + id);
    }
}
