package com.dravitix.jpipe.projects;

import com.dravitix.jpipe.filters.FilterInitException;
import com.dravitix.jpipe.filters.FilterSaveException;
import com.dravitix.jpipe.pipeline.Pipeline;
import com.dravitix.jpipe.xml.XLookup;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Instances of Project hold a set of pipelines and fragments.
 */
public class Project {
	public static final String Extension = ".prj";
	private ProjectList parent;
	private ArrayList pipelines;
	private ArrayList fragments;
	private String name;
	private String icon = "/icons/project016.gif";
	private File workingDir;
	private File outputFile;
	private String documentation;
	private boolean dirty;

	/**
	 * New projects start dirty because nothing is on disk yet. The save file is the name plus
	 * ".xml" inside the working directory; for example, name "demo" in "/work" gives
	 * "/work/demo.xml".
	 */
	public Project(String name, File workingDir) {
		parent = null;
		this.pipelines = new ArrayList();
		this.fragments = new ArrayList();
		this.name = name;
		this.workingDir = workingDir;
		this.dirty = true;
		this.outputFile = new File(workingDir, name + ".xml");
	}

	/**
	 * Loads the project from XML.
	 *
	 * @param in The input stream from which to load the config file
	 *
	 * @throws FilterInitException Missing or invalid filter initialization
	 * @throws ParserConfigurationException Bad parser initialization
	 * @throws SAXException Parse error
	 * @throws IOException Error reading config file
	 * @throws TransformerException Bad XSLT
	 */
	private void load(InputStream in) throws ParserConfigurationException, SAXException, IOException, TransformerException, FilterInitException {
		// Cleared first because freshly loaded state matches what is on disk.
		this.dirty = false;

		// Load XML
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Coalescing merges CDATA and adjacent text into one node, so "doc/text()" below returns
		// the whole documentation rather than its first piece.
		factory.setCoalescing(true);
		factory.setIgnoringElementContentWhitespace(true);
		// Do not resolve external entities or DTDs
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

		DocumentBuilder builder = factory.newDocumentBuilder();
		Document doc = builder.parse(in);
		Element root = doc.getDocumentElement();

		// Look up all the attributes and values we'll need
		XLookup lookup = new XLookup(root);

		// Read name
		Node node = lookup.selectSingleNode("@name");
		// The assignment inside the test stores the value in this.name even when it is empty and
		// the exception follows.
		if ((node == null) || ((this.name = node.getNodeValue()) == null) || (this.name.length() == 0))
			throw new IllegalArgumentException("Value required for attribute 'name'");

		// Read working directory
		node = lookup.selectSingleNode("@working-dir");
		String dir;
		if ((node == null) || ((dir = node.getNodeValue()) == null) || (dir.length() == 0))
			throw new IllegalArgumentException("Value required for attribute 'working-dir'");
		// Canonicalizing resolves relative paths and "..", so later comparisons and the saved
		// working-dir are absolute. This step can throw IOException.
		this.workingDir = new File(dir).getCanonicalFile();

		// Read icon
		node = lookup.selectSingleNode("@icon");
		String ipath;
		// Icon is optional; a missing or empty attribute keeps the default icon.
		if ((node != null) && ((ipath = node.getNodeValue()) != null) && (ipath.length() > 0))
			this.icon = ipath;

		// Read documentation
		node = lookup.selectSingleNode("doc/text()");
		// Documentation stays null when there is no doc element or it has no text.
		if (node != null)
			this.documentation = node.getNodeValue();

		// Load pipeline-ref
		this.pipelines = new ArrayList();
		NodeList nlist = lookup.selectNodeList("pipeline-ref");
		int size = nlist.getLength();
		for (int i = 0; i < size; i++) {
			Node item = nlist.item(i);
			// Selects between push and pop are made against this entry. The pop is needed so the
			// next selectNodeList runs against the root again.
			lookup.push(item);

			String name = null;
			node = lookup.selectSingleNode("@name");
			if ((node == null) || ((name = node.getNodeValue()) == null) || (name.length() == 0))
				throw new IllegalArgumentException("Value required for attribute 'name'");
			String location = null;
			node = lookup.selectSingleNode("@location");
			if ((node != null) && ((location = node.getNodeValue()) != null) && (location.length() > 0)) {
				Pipeline p = new Pipeline(new File(location), name);
				this.pipelines.add(p);
				p.setParent(this);
			}

			lookup.pop();
		}

		// Load pipelines
		nlist = lookup.selectNodeList("pipeline");
		size = nlist.getLength();
		for (int i = 0; i < size; i++) {
			Node item = nlist.item(i);
			lookup.push(item);

			Pipeline p = new Pipeline(lookup);
			this.pipelines.add(p);
			p.setParent(this);

			lookup.pop();
		}

		// Load fragments
		this.fragments = new ArrayList();
		nlist = lookup.selectNodeList("fragment");
		size = nlist.getLength();
		for (int i = 0; i < size; i++) {
			Node item = nlist.item(i);
			lookup.push(item);

			lookup.pop();
		}
	}

	/**
	 * Constructor.
	 *
	 * @param in The input stream from which to load the config file
	 *
	 * @throws FilterInitException Missing or invalid filter initialization
	 * @throws ParserConfigurationException Bad parser initialization
	 * @throws SAXException Parse error
	 * @throws IOException Error reading config file
	 * @throws TransformerException Bad XSLT
	 */
	public Project(InputStream in) throws ParserConfigurationException, SAXException, IOException, TransformerException, FilterInitException {
		load(in);
	}

	/**
	 * Constructor.
	 *
	 * @param file The config file from which to load the project
	 *
	 * @throws FilterInitException Missing or invalid filter initialization
	 * @throws ParserConfigurationException Bad parser initialization
	 * @throws SAXException Parse error
	 * @throws IOException Error reading config file
	 * @throws TransformerException Bad XSLT
	 */
	public Project(File file) throws ParserConfigurationException, SAXException, IOException, TransformerException, FilterInitException {
		// Set before loading so save() rewrites the file this project came from. The InputStream
		// constructor leaves it null, and save() then fails until setOutputFile is called.
		this.outputFile = file;

		InputStream in = null;
		try {
			in = new FileInputStream(file);
			load(in);

		}
		finally {
			// The stream is null when opening the file itself failed.
			if (in != null)
				in.close();
		}
	}

	/**
	 * Escapes a value for use in an XML attribute.
	 */
	private static String escape(String value) {
		// A null value becomes the text "null". Escaping &, < and " is enough for double-quoted
		// attribute values.
		String s = String.valueOf(value);
		return s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
	}

	/**
	 * Saves project to currently open file.
	 * 
	 * @throws java.io.IOException File IO Error
	 */
	public void save() throws IOException, FilterSaveException {
		// This is the case for projects built from an InputStream.
		if (this.outputFile == null)
			throw new IOException("No output filename specified.");

		PrintStream out = null;
		try {
			out = new PrintStream(new FileOutputStream(this.outputFile));
			// Name, working-dir, icon and documentation are written here. Pipeline contents are
			// written by each pipeline's own save, which saveAll triggers.
			out.print("<?xml version=\"1.0\"?>\n"+
				  "<project name=\"" + escape(this.name) + "\"\n" +
				  "         working-dir=\"" + escape(this.workingDir.getCanonicalPath()) + "\"\n" +
				  "         icon=\"" + escape(this.icon) + "\">\n");
			if (this.documentation != null)
				out.print(" <doc>" + escape(this.documentation).replace(">", "&gt;") + "</doc>\n");

			Iterator it = this.pipelines.iterator();
			while (it.hasNext()) {
				Pipeline p = (Pipeline)it.next();
				// Every pipeline, inline ones included, is written as a pipeline-ref to its own
				// output file, so a reload reads them all as references.
				out.print(" <pipeline-ref name=\"" + escape(p.getName()) + "\"\n" +
					  "               location=\"" + escape(p.getOutputFile().getCanonicalPath()) + "\"/>\n");
			}

			out.print("</project>\n");
			// PrintStream keeps write errors to itself; checkError flushes and reports them.
			if (out.checkError())
				throw new IOException("Unable to write " + this.outputFile);

			// Reached only after everything is written, so an exception, such as a failing
			// getCanonicalPath or a full disk, leaves the project dirty.
			this.dirty = false;
			out.close();
		}
		finally {
			if (out != null)
				out.close();
		}
	}

	/**
	 * Saves project and all child pipelines
	 * 
	 * @throws java.io.IOException File IO Error
	 */
	public void saveAll() throws IOException, FilterSaveException {
		// The project file is written before the pipelines; each pipeline's save happens after it.
		save();

		Iterator it = this.pipelines.iterator();
		while (it.hasNext()) {
			Pipeline p = (Pipeline)it.next();
			p.save();
		}
		this.dirty = false;
	}

	/**
	 * Is this project dirty?
	 * Returns true if the project has uncommitted changes that have not been written to disk.
	 * 
	 * @return <b>true</b> if the project is dirty, <b>false</b> otherwise.
	 */
	public boolean isDirty() {
		// A dirty pipeline marks the project itself dirty, and that flag stays set until the next
		// save or saveAll, even if the pipeline is saved on its own.
		if (this.dirty)
			return this.dirty;

		Iterator it = this.pipelines.iterator();
		while (it.hasNext()) {
			Pipeline p = (Pipeline)it.next();
			if (p.isDirty()) {
				this.dirty = true;
				return true;
			}
		}
		return false;
	}

	/**
	 * Gets the local working directory where the project would like to run the pipeline.
	 *
	 * @return The local working directory
	 */
	public File getWorkingDirectory() {
		return this.workingDir;
	}

	/**
	 * Sets the local working directory where the project would like to run the pipeline.
	 *
	 * @param workingDir The local working directory for this project
	 */
	public void setWorkingDirectory(File workingDir) {
		// Setting the same directory again does not mark the project dirty. A null argument throws
		// NullPointerException.
		if (!workingDir.equals(this.workingDir)) {
			this.workingDir = workingDir;
			this.dirty = true;
		}
	}

	/**
	 * Gets the file the project is saved to.
	 *
	 * @return File to write to save as XML
	 */
	public File getOutputFile() {
		return this.outputFile;
	}

	/**
	 * Sets the file the project is saved to.
	 * 
	 * @param outputFile Set the output filename for the project
	 */
	public void setOutputFile(File outputFile) {
		// Changing the save location does not mark the project dirty.
		this.outputFile = outputFile;
	}

	/**
	 * Gets project name
	 * 
	 * @return The name of the project
	 */
	public String getName() {
		return this.name;
	}

	/**
	 * Returns icon used to represent the project in trees and such.
	 * @return The name of the icon used to represent project
	 */
	public String getIcon() {
		return this.icon;
	}

	/**
	 * Sets the icon used to represent the project in trees and such.
	 * @param icon Set icon to be used to represent this project
	 */
	public void setIcon(String icon) {
		this.icon = icon;
	}

	/**
	 * Sets the parent pointer
	 * 
	 * @param parent Set parent
	 */
	public void setParent(ProjectList parent) {
		this.parent = parent;
	}

	/**
	 * Gets the parent in the project hierarchy
	 * 
	 * @return The parent (<code>ProjectList</code>) hosting this project
	 */
	public ProjectList getParent() {
		return this.parent;
	}

	/**
	 * Adds a pipeline
	 * @param pipeline Add the specified pipeline to the project
	 */
	public void addPipeline(Pipeline pipeline) {
		// No duplicate-name check is made; getPipeline and hasPipeline see only the first pipeline
		// with a given name.
		this.dirty = true;
		this.pipelines.add(pipeline);
		pipeline.setParent(this);
	}

	/**
	 * Retrieves the pipeline having the specified name, or <b>null</b> if it cannot be found.
	 * 
	 * @param name The name of the desired pipeline
	 * @return The <code>Pipeline</code> with the specified name, or <b>null</b> if not present
	 */
	public Pipeline getPipeline(String name) {
		Iterator it = this.pipelines.iterator();
		while (it.hasNext()) {
			Pipeline p = (Pipeline)it.next();
			// A null name throws NullPointerException.
			if (name.equals(p.getName()))
				return p;
		}
		return null;
	}

	/**
	 * Checks whether a pipeline having the specified name exists.
	 * 
	 * @param name The name of the desired pipeline
	 * @return <b>true</b> if a pipeline with the specified name is present, <b>false</b> otherwise
	 */
	public boolean hasPipeline(String name) {
		Iterator it = this.pipelines.iterator();
		while (it.hasNext()) {
			Pipeline p = (Pipeline)it.next();
			if (name.equals(p.getName()))
				return true;
		}
		return false;
	}

	/**
	 * Removes the specified pipeline
	 * 
	 * @param pipeline Pipeline to remove from the project
	 */
	public void removePipeline(Pipeline pipeline) {
		this.dirty = true;
		this.pipelines.remove(pipeline);
	}

	/**
	 * Adds an untyped fragment.
	 *
	 * @param fragment Fragment to add
	 */
	public void addFragment(Object fragment) {
		this.dirty = true;
		this.fragments.add(fragment);
	}

	/**
	 * Return a list of pipelines and fragments in this project.
	 * 
	 * @return The project contents
	 */
	public Object[] getContents() {
		// Pipelines come first, then fragments. For example, 2 pipelines and 1 fragment give
		// pipelines at 0 and 1 and the fragment at 2.
		Object[] olist = new Object[this.pipelines.size() + this.fragments.size()];
		// The array is large enough, so toArray fills it from index 0 without allocating a new
		// one.
		this.pipelines.toArray(olist);

		int i = 0;
		int j = this.pipelines.size();
		int size = this.fragments.size();
		while (i < size)
			olist[j++] = this.fragments.get(i++);

		return olist;
	}

	/**
	 * Sets user documentation.
	 * 
	 * @param documentation The new documentation
	 */
	public void setDocumentation(String documentation) {
		this.dirty = true;
		this.documentation = documentation;
	}

	/**
	 * Returns any user documentation attached to the project.
	 * 
	 * @return The documentation for the project
	 */
	public String getDocumentation() {
		return this.documentation;
	}

	/**
	 * Convert project to string
	 * 
	 * @return The name and working directory, in string form
	 */
	public String toString() {
		StringBuffer sbuf = new StringBuffer();
		sbuf.append("Project(").append(this.name).append('[').append(this.workingDir.getAbsolutePath()).append(']').append(")");
		return sbuf.toString();
	}
}
