/*
 * Keeps an ordered list of filter proxies with a name, working directory and optional default
 * terminator, reads it from and writes it to an XML file, and starts it as a chain of filters.
 * Loading goes through XLookup and a PluginProxy that parses the filter elements, while saving
 * builds a DOM and writes it with a Transformer. The add, remove and move methods set a dirty flag
 * that save() and load() clear, and isDirty() also asks each proxy. run() turns the enabled
 * proxies into filters, appends the terminator when needed, wraps them in a RunnablePipe and
 * forwards its events to the state listeners.
 */
package com.dravitix.jpipe.pipeline;

import com.dravitix.jpipe.core.Filter;
import com.dravitix.jpipe.core.Listener;
import com.dravitix.jpipe.core.RunnablePipe;
import com.dravitix.jpipe.filters.FilterInitException;
import com.dravitix.jpipe.filters.FilterProxy;
import com.dravitix.jpipe.filters.FilterSaveException;
import com.dravitix.jpipe.filters.plugin.PluginConfig;
import com.dravitix.jpipe.filters.plugin.PluginProxy;
import com.dravitix.jpipe.projects.Project;
import com.dravitix.jpipe.xml.XLookup;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * A named list of filter proxies, saved as XML in its own file:
 * <pre>
 * &lt;pipeline name="n" working-dir="/dir" terminator="class"&gt;
 *   &lt;doc&gt;...&lt;/doc&gt;
 *   &lt;filter id="f1" class-id="factory id or class name" enabled="true"&gt;
 *     &lt;doc&gt;...&lt;/doc&gt; &lt;config&gt;...&lt;/config&gt;
 *   &lt;/filter&gt;
 * &lt;/pipeline&gt;
 * </pre>
 * run() joins the enabled filters with pipes on a thread of its own.
 */
public class Pipeline
{
    private String name;
    private File workingDir;
    private File outputFile;
    private Project parent;
    /**
     * Classpath-style icon path, kept unless the file's icon attribute replaces it.
     */
    private String icon = "/icons/pipeline016.gif";
    private String documentation;
    /**
     * Raw list of FilterProxy in pipeline order; load() and unload() replace the whole list rather
     * than clearing it.
     */
    private ArrayList proxies = new ArrayList();
    /**
     * Either this instance or terminatorClass names the default terminator; the class name is
     * turned into an instance only on demand.
     */
    private FilterProxy terminator;
    private String terminatorClass;
    private ArrayList stateListeners = new ArrayList();
    private RunnablePipe runnable;
    /**
     * False for a pipeline built from a file and name until load() runs; unload() sets it back.
     */
    private boolean loaded;
    private boolean dirty;

    /**
     * A pipeline kept in the file, loaded on the first call to load().
     */
    public Pipeline(File file, String name)
    {
        // Nothing is read here, so the proxy list is empty and workingDir is null until load().
        this.outputFile = file;
        this.name = name;
    }

    /**
     * A pipeline loaded from the file at once.
     */
    public Pipeline(File file) throws ParserConfigurationException, SAXException, IOException, TransformerException, FilterInitException
    {
        // Parse and XPath errors from load() propagate, so a bad file leaves no object.
        this.outputFile = file;
        load();
    }

    /**
     * A pipeline held in a project file; the lookup's context is its element.
     */
    public Pipeline(XLookup lookup) throws TransformerException, FilterInitException
    {
        load(lookup);
        // Set after load because name and working dir come from the element, e.g. name "build" and
        // working-dir "/dir" give "/dir/build.pml".
        this.outputFile = new File(workingDir, name + ".pml");
    }

    /**
     * A new, empty pipeline.
     */
    public Pipeline(String name, File workingDir)
    {
        this.name = name;
        this.workingDir = workingDir;
        // Loaded and dirty because there is no file yet; outputFile is null, so save() throws
        // until setOutputFile() is called.
        this.loaded = true;
        this.dirty = true;
    }

    public void load() throws ParserConfigurationException, SAXException, IOException, TransformerException, FilterInitException
    {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Coalescing merges CDATA into the neighbouring text, so "doc/text()" below sees the
        // documentation as one node.
        factory.setCoalescing(true);
        factory.setIgnoringElementContentWhitespace(true);
        Document doc = factory.newDocumentBuilder().parse(outputFile);
        load(new XLookup(doc.getDocumentElement()));
    }

    private void load(XLookup lookup) throws TransformerException, FilterInitException
    {
        Node node = lookup.selectSingleNode("@name");
        // The name is assigned inside the test; a missing or empty name rejects the whole element.
        if ((node == null) || ((name = node.getNodeValue()) == null) || (name.length() == 0))
            throw new IllegalArgumentException("Value required for attribute 'name'");
        node = lookup.selectSingleNode("@working-dir");
        // Without the attribute, "." resolves against the process's current directory at load
        // time.
        workingDir = new File((node == null) ? "." : node.getNodeValue()).getAbsoluteFile();
        node = lookup.selectSingleNode("@icon");
        if (node != null)
            icon = node.getNodeValue();
        node = lookup.selectSingleNode("@terminator");
        // Only the class name is kept; getDefaultTerminator() instantiates it when first asked.
        terminatorClass = (node == null) ? null : node.getNodeValue();
        node = lookup.selectSingleNode("doc/text()");
        // Only the first text node under doc is taken, or null when there is no doc element.
        documentation = (node == null) ? null : node.getNodeValue();

        // The filter elements are those of a composite filter, so its loader reads them.
        PluginProxy loader = new PluginProxy();
        loader.load(lookup);
        // A fresh list, so calling load() again replaces the filters instead of adding a second
        // copy.
        proxies = new ArrayList();
        for (Iterator it = ((PluginConfig) loader.getConfig()).iterator(); it.hasNext(); ) {
            FilterProxy proxy = (FilterProxy) it.next();
            proxies.add(proxy);
            // Each proxy gets a back link to this pipeline, as insert() does for proxies added
            // later.
            proxy.setPipeline(this);
        }
        // The object now matches the file, so the own dirty flag is cleared.
        loaded = true;
        dirty = false;
    }

    /**
     * Drops the filters; the next load() reads them from the file again.
     */
    public void unload()
    {
        // Unsaved proxies are dropped with the list, and with dirty false isDirty() then reports
        // no changes.
        proxies = new ArrayList();
        loaded = false;
        dirty = false;
    }

    public boolean isLoaded()
    {
        return loaded;
    }

    /**
     * Writes one filter element under parent, in the form load() and PluginProxy.load() read.
     */
    public static void saveFilter(Element parent, FilterProxy proxy) throws FilterSaveException
    {
        Document doc = parent.getOwnerDocument();
        Element elem = doc.createElement("filter");
        elem.setAttribute("id", proxy.getId());
        // Without a factory id, the proxy's class name is written instead.
        elem.setAttribute("class-id", (proxy.getFactoryId() != null) ? proxy.getFactoryId() : proxy.getClass().getName());
        elem.setAttribute("enabled", Boolean.toString(proxy.isEnabled()));
        if (proxy.getDocumentation() != null) {
            Element docElem = doc.createElement("doc");
            docElem.appendChild(doc.createTextNode(proxy.getDocumentation()));
            elem.appendChild(docElem);
        }
        Element config = doc.createElement("config");
        // The proxy fills the config element with its own settings.
        proxy.save(config);
        elem.appendChild(config);
        parent.appendChild(elem);
    }

    public void save() throws IOException, FilterSaveException
    {
        // A pipeline created from a name and working dir has no file until setOutputFile().
        if (outputFile == null)
            throw new IOException("No output filename specified.");
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element root = doc.createElement("pipeline");
            root.setAttribute("name", name);
            // Written absolute, so a relative working dir given at creation is fixed to the
            // current directory at save time.
            root.setAttribute("working-dir", workingDir.getAbsolutePath());
            root.setAttribute("icon", icon);
            // Calling the getter creates the terminator from a loaded class name, so the attribute
            // is also written for a terminator that was never used; a class that cannot be created
            // throws RuntimeException here.
            if (getDefaultTerminator() != null)
                root.setAttribute("terminator", terminator.getClass().getName());
            doc.appendChild(root);
            if (documentation != null) {
                Element docElem = doc.createElement("doc");
                docElem.appendChild(doc.createTextNode(documentation));
                root.appendChild(docElem);
            }
            for (Iterator it = proxies.iterator(); it.hasNext(); )
                saveFilter(root, (FilterProxy) it.next());

            Transformer out = TransformerFactory.newInstance().newTransformer();
            out.setOutputProperty(OutputKeys.INDENT, "yes");
            // Writes the DOM to the file with indentation; both parser and transformer failures
            // surface as FilterSaveException.
            out.transform(new DOMSource(doc), new StreamResult(outputFile));
        } catch (ParserConfigurationException ex) {
            throw new FilterSaveException(ex);
        } catch (TransformerException ex) {
            throw new FilterSaveException(ex);
        }
        // Reached only after a successful write; the proxies' own dirty flags are not touched
        // here.
        dirty = false;
    }

    public boolean isDirty()
    {
        // The pipeline's own edits, such as rename or reorder, count first; otherwise any changed
        // proxy makes it dirty.
        if (dirty)
            return true;
        for (Iterator it = proxies.iterator(); it.hasNext(); ) {
            if (((FilterProxy) it.next()).isDirty())
                return true;
        }
        return false;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
        dirty = true;
    }

    public File getWorkingDirectory()
    {
        return workingDir;
    }

    public void setWorkingDirectory(File workingDir)
    {
        this.workingDir = workingDir;
        dirty = true;
    }

    public File getOutputFile()
    {
        return outputFile;
    }

    public void setOutputFile(File outputFile)
    {
        // Changing the target file alone does not mark the pipeline dirty.
        this.outputFile = outputFile;
    }

    public Project getParent()
    {
        return parent;
    }

    public void setParent(Project parent)
    {
        this.parent = parent;
    }

    public String getIcon()
    {
        return icon;
    }

    public String getDocumentation()
    {
        return documentation;
    }

    //
    // The filters
    //

    public List getProxies()
    {
        // The live list is returned; changes made through it skip setPipeline() and the dirty
        // flag.
        return proxies;
    }

    public int getProxyCount()
    {
        return proxies.size();
    }

    public FilterProxy getProxy(int index)
    {
        return (FilterProxy) proxies.get(index);
    }

    public void addProxy(FilterProxy proxy)
    {
        insert(proxies.size(), proxy);
    }

    public void addProxyBefore(FilterProxy where, FilterProxy proxy)
    {
        // The where proxy must be in the list, otherwise indexOf gives -1 and ArrayList.add throws
        // IndexOutOfBoundsException.
        insert(proxies.indexOf(where), proxy);
    }

    public void addProxyAfter(FilterProxy where, FilterProxy proxy)
    {
        // When where is absent, indexOf gives -1, so the proxy is inserted at the front.
        insert(proxies.indexOf(where) + 1, proxy);
    }

    private void insert(int index, FilterProxy proxy)
    {
        proxies.add(index, proxy);
        // Links the proxy back to this pipeline before the edit is recorded.
        proxy.setPipeline(this);
        dirty = true;
    }

    public void removeProxy(FilterProxy proxy)
    {
        // The flag changes only when the proxy was actually in the list.
        if (proxies.remove(proxy))
            dirty = true;
    }

    /**
     * Bit 0: the proxy can move up, bit 1: it can move down.
     */
    public int canMove(FilterProxy proxy)
    {
        int index = proxies.indexOf(proxy);
        if (index < 0)
            return 0;
        // With three proxies, index 0 gives 2, index 1 gives 3 and index 2 gives 1; a single proxy
        // gives 0.
        return ((index > 0) ? 1 : 0) | ((index < proxies.size() - 1) ? 2 : 0);
    }

    public boolean moveUp(FilterProxy proxy)
    {
        // Swapping with the predecessor; a proxy at index 0 gives -1 and a missing one gives -2,
        // and swap rejects both.
        return swap(proxies.indexOf(proxy) - 1);
    }

    public boolean moveDown(FilterProxy proxy)
    {
        int index = proxies.indexOf(proxy);
        // A proxy not in the list returns false without touching the list.
        return (index >= 0) && swap(index);
    }

    /**
     * Swaps the proxies at index and index + 1.
     */
    private boolean swap(int index)
    {
        if ((index < 0) || (index + 1 >= proxies.size()))
            return false;
        // Removing the later element and inserting it before the earlier one swaps them, e.g.
        // [a,b,c] with index 0 becomes [b,a,c].
        proxies.add(index, proxies.remove(index + 1));
        dirty = true;
        return true;
    }

    //
    // Running
    //

    /**
     * The terminator a saved pipeline names is created when it is first asked for.
     */
    public FilterProxy getDefaultTerminator()
    {
        if ((terminator == null) && (terminatorClass != null)) {
            try {
                // Needs a public no-argument constructor; the instance is cached, so the class is
                // created at most once.
                terminator = (FilterProxy) Class.forName(terminatorClass).newInstance();
            } catch (Exception ex) {
                throw new RuntimeException("Unable to create terminator " + terminatorClass, ex);
            }
        }
        return terminator;
    }

    public void setDefaultTerminator(FilterProxy terminator)
    {
        this.terminator = terminator;
        // Clearing the class name makes the given instance win; passing null leaves the pipeline
        // unterminated unless its last enabled filter is a sink.
        this.terminatorClass = null;
        dirty = true;
    }

    private List enabledProxies()
    {
        ArrayList list = new ArrayList();
        for (Iterator it = proxies.iterator(); it.hasNext(); ) {
            FilterProxy proxy = (FilterProxy) it.next();
            // Disabled proxies are skipped but the order of the rest is kept, so source and sink
            // checks look at enabled ends only.
            if (proxy.isEnabled())
                list.add(proxy);
        }
        return list;
    }

    public boolean hasSource()
    {
        List list = enabledProxies();
        return !list.isEmpty() && ((FilterProxy) list.get(0)).isSource();
    }

    public boolean isTerminated()
    {
        List list = enabledProxies();
        // A saved terminator class name counts even before it has been instantiated.
        return (!list.isEmpty() && ((FilterProxy) list.get(list.size() - 1)).isSink())
            || (terminator != null) || (terminatorClass != null);
    }

    public void addStateListener(StateListener listener)
    {
        // Duplicates are detected with equals, so a listener registered twice is reported to once.
        if (!stateListeners.contains(listener))
            stateListeners.add(listener);
    }

    /**
     * Joins the enabled filters, the default terminator's at the end unless the last is a sink,
     * and starts them on a thread of its own; it returns at once.
     */
    public void run()
    {
        ArrayList filters = new ArrayList();
        List list = enabledProxies();
        try {
            for (Iterator it = list.iterator(); it.hasNext(); ) {
                FilterProxy proxy = (FilterProxy) it.next();
                // A null filter means the proxy supplies several filters, which are spliced in at
                // this position in order.
                Filter filter = proxy.getFilter();
                if (filter != null) {
                    filters.add(filter);
                } else {
                    Filter[] fs = proxy.getFilters();
                    for (int i = 0; i < fs.length; i++)
                        filters.add(fs[i]);
                }
            }
            // The terminator is appended when no proxy is enabled or the last enabled one is not a
            // sink.
            if (list.isEmpty() || !((FilterProxy) list.get(list.size() - 1)).isSink()) {
                // The terminator takes its name (a console's, a table window's) from the pipeline.
                getDefaultTerminator().setPipeline(this);
                filters.add(terminator.getFilter());
            }
        } catch (FilterInitException ex) {
            // Filter setup errors become unchecked, so run() declares no exceptions.
            throw new RuntimeException(ex.getMessage(), ex);
        }

        final Pipeline pipeline = this;
        // The first and last filters are the pipe's ends and the rest are added in order; with a
        // single filter both ends are the same and the loop adds none.
        runnable = new RunnablePipe(name, (Filter) filters.get(0), (Filter) filters.get(filters.size() - 1));
        for (int i = 1; i < filters.size() - 1; i++)
            runnable.addFilter((Filter) filters.get(i));
        // The listener is called from the pipe's threads and passes each event on to every state
        // listener, naming this pipeline.
        runnable.registerListener(new Listener() {
            public void reportException(Thread t, Filter f, Throwable ex) {
                for (Iterator it = listeners().iterator(); it.hasNext(); )
                    ((StateListener) it.next()).reportException(pipeline, t, f, ex);
            }

            public void reportCompletion() {
                for (Iterator it = listeners().iterator(); it.hasNext(); )
                    ((StateListener) it.next()).reportEnding(pipeline);
            }
        });
        // Reported on the caller's thread before the pipe thread starts, so listeners see the
        // start before any ending or exception.
        for (Iterator it = listeners().iterator(); it.hasNext(); )
            ((StateListener) it.next()).reportStarting(this);
        // The thread takes the pipeline name; runnable keeps the latest run, so interrupt()
        // reaches only that one.
        new Thread((Runnable) runnable, name).start();
    }

    private List listeners()
    {
        // A copy, so a listener that registers another during a report does not disturb the loop
        // over the list.
        return new ArrayList(stateListeners);
    }

    public void interrupt()
    {
        // Does nothing before the first run().
        if (runnable != null)
            runnable.interrupt();
    }
}
