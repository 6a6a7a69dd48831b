/*
 * Brings the application up once per JVM. It loads and initializes the native library, claims a
 * sentry file so only one copy runs against the default working directory, loads filter factories
 * from the class path and creates the script engine. Early failures are appended to a shared error
 * list and return quietly. That leaves the engine null, so getEngine keeps throwing and a later
 * initialize call runs again. Help display relies on the base location recorded during initialize.
 */
package com.dravitix.jpipe.admin;

import com.dravitix.jpipe.filters.FilterFactoryList;
import com.dravitix.jpipe.js.Engine;
import com.dravitix.jpipe.projects.ProjectList;
import com.dravitix.jpipe.xml.XMLFactoryLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class Startup {
	/**
	 * Sentry file name created in the default working directory. Its presence makes initialize
	 * stop, and deleteOnExit removes it when the JVM exits normally.
	 */
	public static final String UNIQ = "ferriteSentry.txt";

	/**
	 * Grows across calls and is never cleared; getErrors hands out this same list, not a copy.
	 */
	private static ArrayList errors = new ArrayList();
	private static File baseLocation = null;
	private static RegistrationInfo regInfo = null;
	private static Engine jsEngine = null;
	/**
	 * Holds initNative's result and is set independently of jsEngine, so isInitialized can be true
	 * while getEngine still throws.
	 */
	private static boolean iinited = false;

	private native static boolean initNative(String basePath);
	private native static boolean openHelp(String helpPath);
	private static native boolean openHelp(String helpPath, String topic);


	/**
	 * Tries lib/jpipe.dll, then lib/libjpipe.so under base, then the java.library.path search.
	 * libPath is null only in that last case, which selects the error message. Returns true even
	 * when initNative reports false.
	 */
	private static boolean loadNative(File base) {
		File libPath = null;
		try {
			libPath = new File(base, "lib/jpipe.dll"); // $NON-NLS-1$
			if (libPath.exists()) {
				System.load(libPath.getAbsolutePath());
			} else {
				libPath = new File(base, "lib/libjpipe.so"); // $NON-NLS-1$
				if (libPath.exists()) {
					System.load(libPath.getAbsolutePath());
				} else {
					libPath = null;
					System.loadLibrary("jpipe"); // $NON-NLS-1$
				}
			}
			iinited = initNative(base.getAbsolutePath());
			return true;
		} catch (UnsatisfiedLinkError ex) {
			if (libPath == null) {
				System.err.println("Error loading native library jpipe: " + ex.getMessage()); // $NON-NLS-1$
			} else {
				System.err.println("Error loading native library from " + libPath.getAbsolutePath() + ": " + ex.getMessage()); // $NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}
			return false;
		}
	}

	private static boolean loadRegistration() throws IOException, FileNotFoundException {
		regInfo = new RegistrationInfo(baseLocation);
		return regInfo.getStatus();
	}

	private static void loadFactories() throws ParserConfigurationException, SAXException, IOException, ClassNotFoundException, InstantiationException, IllegalAccessException {
		// filters.xml is found through this class loader's resources, not under baseLocation.
		ClassLoader loader = Startup.class.getClassLoader();
		FilterFactoryList list = new XMLFactoryLoader(loader.getResource("etc/filters.xml")); // $NON-NLS-1$
		FilterFactoryList.setFactoryList(list);
	}

	private static void loadEngine() {
		jsEngine = new Engine();
	}

	public static void initialize(String instLocation) throws ParserConfigurationException, SAXException, IOException, FileNotFoundException, ClassNotFoundException, InstantiationException, IllegalAccessException {
		if (jsEngine != null) return;	// Don't allow init to be called again	
		System.err.println(Messages.getString("productName") + ".\n" + Messages.getString("copyright"));	// $NON-NLS-1$
		if ((instLocation == null) || (instLocation.length() == 0)) {
			errors.add(Messages.getString("unknownInstallLocation")); // $NON-NLS-1$
			return;
		}
		baseLocation = new File(instLocation);
		if (!loadNative(baseLocation)) {
			errors.add(Messages.getString("loadNative")); // $NON-NLS-1$
			return;
		}
		// createNewFile atomically returns false when the file exists, so a second process sharing
		// this directory stops here with dupCopy.
		File uniq = new File(ProjectList.getDefaultWorkingDirectory(), UNIQ);
		if (!uniq.createNewFile()) {
			errors.add(Messages.getString("dupCopy")); // $NON-NLS-1$
			return;
		}
		uniq.deleteOnExit();
		loadFactories();
		loadEngine();
	}

	public static Engine getEngine() {
		if (jsEngine == null) throw new RuntimeException(Messages.getString("notInitialized")); // $NON-NLS-1$
		return jsEngine;
	}

	public static RegistrationInfo getRegInfo() {
		return regInfo;
	}

	public static ArrayList getErrors() {
		return errors;
	}

	public static File getBaseLocation() {
		return baseLocation;
	}

	public static final boolean isInitialized() {
		return iinited;
	}

	/**
	 * Without a base location, File resolves ferrite.chm against the current directory. A missing
	 * file throws instead of returning false, and the two-argument native receives a null topic.
	 */
	public static boolean showHelp() {
		File helpPath = new File(baseLocation, "ferrite.chm"); // $NON-NLS-1$
		if (!helpPath.exists()) {
			throw new RuntimeException(Messages.format("fileNotFound", new Object[]{helpPath.getAbsolutePath()})); // $NON-NLS-1$
		}
		return openHelp(helpPath.getAbsolutePath(), null);
	}

	public static boolean showHelp(String topic) {
		File helpPath = new File(baseLocation, "ferrite.chm"); // $NON-NLS-1$
		if (!helpPath.exists()) {
			throw new RuntimeException(Messages.format("fileNotFound", new Object[]{helpPath.getAbsolutePath()})); // $NON-NLS-1$
		}
		return openHelp(helpPath.getAbsolutePath(), topic);
	}
}
