/*
 * Reads a filters file from a URL and turns each filter element into a configured FilterFactory
 * instance added to the inherited filterFactories list, in document order.
 */
package com.dravitix.jpipe.xml;

import com.dravitix.jpipe.filters.FilterFactory;
import com.dravitix.jpipe.filters.FilterFactoryConfiguration;
import com.dravitix.jpipe.filters.FilterFactoryList;
import com.dravitix.jpipe.filters.FilterType;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * The factory list of a filters file:
 * <pre>
 * &lt;filters&gt;
 *   &lt;filter id="..." class="factory class" type="source|sink|processor"
 *           wizard="wizard class" icon="/icons/..."&gt;
 *     &lt;label&gt;...&lt;/label&gt; &lt;doc&gt;HTML&lt;/doc&gt;
 *   &lt;/filter&gt;
 * &lt;/filters&gt;
 * </pre>
 */
public class XMLFactoryLoader extends FilterFactoryList
{
    public XMLFactoryLoader(URL url) throws ParserConfigurationException, SAXException, IOException, ClassNotFoundException, InstantiationException, IllegalAccessException
    {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setCoalescing(true);
        InputStream in = url.openStream();
        NodeList nlist;
        try {
            // Matches filter elements at any depth; the stream is closed once parsing ends, before
            // any factory is created.
            nlist = factory.newDocumentBuilder().parse(in).getDocumentElement().getElementsByTagName("filter");
        } finally {
            in.close();
        }
        for (int i = 0; i < nlist.getLength(); i++) {
            Element elem = (Element) nlist.item(i);
            FilterFactoryConfiguration config = new FilterFactoryConfiguration();
            config.id = elem.getAttribute("id");
            // The type text is converted by FilterType, so its accepted spellings are decided
            // there.
            config.type = FilterType.stringToType(elem.getAttribute("type"));
            // A missing wizard becomes null, while a missing icon becomes an empty string, since
            // getAttribute returns "" for absent attributes.
            config.wizard = elem.hasAttribute("wizard") ? elem.getAttribute("wizard") : null;
            config.icon = elem.getAttribute("icon");
            config.label = text(elem, "label");
            config.documentation = text(elem, "doc");
            // The class needs a public no-argument constructor; a failure aborts the loop, and the
            // factories added before it stay in the list.
            FilterFactory ff = (FilterFactory) Class.forName(elem.getAttribute("class")).newInstance();
            ff.setConfiguration(config);
            filterFactories.add(ff);
        }
    }

    private static String text(Element elem, String tag)
    {
        NodeList nlist = elem.getElementsByTagName(tag);
        // Takes the text of the first matching descendant, including nested text, or null when the
        // tag is absent.
        return (nlist.getLength() == 0) ? null : nlist.item(0).getTextContent();
    }
}
