package com.dravitix.jpipe.projects;

import com.dravitix.jpipe.filters.FilterSaveException;
import com.dravitix.jpipe.xml.XLookup;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Instances of project list represent collections of projects.
 */
public class ProjectList {
	private static Logger logger = Logger.getLogger("com.dravitix.jpipe.projects");
	private ArrayList projects;
	/**
	 * Keys are project names and must stay in step with projects; a name appears at most once.
	 */
	private HashMap projectFiles;	// Hash by project name, value is config file location
	private boolean dirty = true;

	/**
	 * The directory is created on every call if it is missing; the mkdirs result is ignored.
	 */
	public static File getDefaultWorkingDirectory() {
		String dirName = System.getProperty("user.home")+"/zpipe";
		File dir = new File(dirName);
		dir.mkdirs();
		return dir;
	}

	/**
	 * For example, a home of "/home/u" gives "/home/u/zpipe/zpipe.xml".
	 */
	private static String getDefaultConfigfile() {
		File dir = ProjectList.getDefaultWorkingDirectory();
		return(dir.getAbsolutePath() + "/zpipe.xml");
	}

	/**
	 * Constructor. Loads the projects listed in the default configuration file, if present.
	 */
	public ProjectList() {
		this.projects = new ArrayList();
		this.projectFiles = new HashMap();

		String confFile = ProjectList.getDefaultConfigfile();

		DocumentBuilder builder = null;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setCoalescing(true);
			factory.setIgnoringElementContentWhitespace(true);
			// Do not resolve external entities or DTDs
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			builder = factory.newDocumentBuilder();
		}
		catch (ParserConfigurationException ex) {
			throw new RuntimeException("Parser creation error: " + ex.getMessage(), ex);
		}

		InputStream in = null;
		XLookup lookup = null;
		try {
			in = new FileInputStream(confFile);
		}
		// There is no configuration yet
		catch (FileNotFoundException ex) {
			// With no configuration the list stays empty and dirty, so the first save writes a
			// configuration.
			return;
		}

		try {
			Document doc = builder.parse(in);
			Element root = doc.getDocumentElement();
			lookup = new XLookup(root);
		}
		catch (Exception ex) {
			throw new RuntimeException("Unable to parse configuration: " + ex.getMessage(), ex);
		}
		finally {
			try {
				in.close();
			}
			catch (IOException exc) {
			}
		}

		try {
			NodeList nlist = lookup.selectNodeList("project-ref/@location");
			int size = nlist.getLength();
			for (int i = 0; i < size; i++) {
				Node item = nlist.item(i);
				String projFile = item.getNodeValue();
				if ((projFile != null) && (projFile.length() != 0)) {
					File file = new File(projFile);
					// Unreadable project files are skipped silently and so drop out of the next
					// saved configuration.
					if (file.canRead()) {
						// Any project that fails to load aborts the whole list with a
						// RuntimeException.
						Project project = new Project(file);
						addProject(project);
					}
				}
			}
			// addProject marked the list dirty, but the loaded list matches the file on disk.
			this.dirty = false;
		}
		catch (Exception ex) {
			throw new RuntimeException("Project load error: " + ex.getMessage(), ex);
		}
		finally {
			try {
				in.close();
			}
			catch (IOException exc) {
			}
		}
	}

	public int size() {
		return this.projects.size();
	}

	/**
	 * Adds a project to the project list.
	 * @param project The project to add
	 * @return <b>true</b> if the project was added, <b>false</b> otherwise
	 */
	public boolean addProject(Project project) {
		String name = project.getName();
		// Project names are unique; a duplicate is rejected without changing the list.
		if (this.projectFiles.containsKey(name))
			return false;

		StringBuffer sbuf = new StringBuffer();
		try {
			// The recorded location is the file the project saves to; a project without one is
			// recorded as workingDir/name.xml. For example, "/w" and "demo" give "/w/demo.xml".
			if (project.getOutputFile() != null)
				sbuf.append(project.getOutputFile().getCanonicalPath());
			else
				sbuf.append(project.getWorkingDirectory().getCanonicalPath()).append('/').append(name).append(".xml");
		}
		catch (IOException ex) {
			logger.log(Level.SEVERE, "Unable to create filename for saving project", ex);
			return false;
		}
		String fileName = sbuf.toString();

		this.projects.add(project);
		project.setParent(this);
		this.projectFiles.put(name, fileName);
		this.dirty = true;
		return true;
	}

	/**
	 * Escapes a value for use in an XML attribute.
	 */
	private static String escape(String value) {
		String s = String.valueOf(value);
		return s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
	}

	public void save() throws IOException {
		PrintStream out = null;
		try {
			String confFile = ProjectList.getDefaultConfigfile();
			(new File(confFile)).getParentFile().mkdirs();
			out = new PrintStream(new FileOutputStream(confFile));

			out.print("<?xml version=\"1.0\"?>\n" +
						"<project-list>\n");

			Iterator it = this.projects.iterator();
			while (it.hasNext()) {
				Project p = (Project)it.next();
				String location = (String)this.projectFiles.get(p.getName());
				out.print("<project-ref location=\"" + escape(location) + "\"/>\n");
			}
			out.print("</project-list>\n");
			out.close();
			// PrintStream keeps write errors to itself; checkError reports them.
			if (out.checkError())
				throw new IOException("Unable to write " + confFile);
			// Cleared only after the whole file is written, so an exception leaves the list dirty.
			this.dirty = false;
		}
		finally {
			if (out != null)
				out.close();
		}

	}

	public void saveAll() throws FileNotFoundException, IOException, FilterSaveException {
		save();

		Iterator it = this.projects.iterator();
		while (it.hasNext()) {
			Project p = (Project)it.next();
			// Only dirty projects are saved, and Project.save writes the project file and its
			// pipeline references, not pipeline contents.
			if (p.isDirty())
				p.save();
		}
		this.dirty = false;
	}

	/**
	 * Is this project list dirty?
	 * Returns true if the list or any project has uncommitted changes that have not been written to disk.
	 * @return <b>true</b> if the project list is dirty, <b>false</b> otherwise.
	 */
	public boolean isDirty() {
		// A dirty project marks the list dirty until the next save or saveAll.
		if (this.dirty) return this.dirty;

		Iterator it = this.projects.iterator();
		while (it.hasNext()) {
			Project p = (Project)it.next();
			if (p.isDirty()) {
				this.dirty = true;
				return true;
			}
		}
		return false;
	}

	/**
	 * Get the project at the specified index.
	 * @param index Index of project to retrieve
	 * @return The project
	 */
	public Project getProject(int index) {
		return (Project)this.projects.get(index);
	}

	/**
	 * Get the project having the specified name, or <b>null</b> if not found.
	 *
	 * @param name The name of the project to return
	 * @return The project
	 */
	public Project getProject(String name) {
		// The map lookup rejects unknown names without scanning the list.
		if (!this.projectFiles.containsKey(name))
			return null;

		Iterator it = this.projects.iterator();
		while (it.hasNext()) {
			Project p = (Project)it.next();
			if (name.equals(p.getName()))
				return p;
		}
		return null;
	}

	/**
	 * Does project list contain project having the specified name?
	 *
	 * @param name The name of the project to check
	 * @return <b>true</b> if a project having the specified name exists, <b>false</b> otherwise
	 */
	public boolean hasProject(String name) {
		return this.projectFiles.containsKey(name);
	}

	/**
	 * Gets projects as array
	 *
	 * @return The projects
	 */
	public Project[] getProjects() {
		// A zero-length array tells toArray the element type, and it allocates a Project array of
		// the right size.
		Project[] plist = new Project[0];
		return (Project[])this.projects.toArray(plist);
	}

	/**
	 * Gets an iterator for projects
	 * @return Iterator for projects
	 */
	public Iterator iterator() {
		return this.projects.iterator();
	}

	/**
	 * Remove the specified project from the project list.
	 * @param project The project to remove
	 */
	public void removeProject(Project project) {
		// The name is freed for a later addProject.
		this.projects.remove(project);
		this.projectFiles.remove(project.getName());
		this.dirty = true;
	}
}
