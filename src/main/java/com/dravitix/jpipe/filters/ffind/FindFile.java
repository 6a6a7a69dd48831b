/*
 * Walks each configured start directory recursively and adds to the sink a URL item for every file
 * or directory whose compiled pattern script evaluates truthy. run sets up a script engine with
 * globals and a helper script, executes the BEGIN script, walks each start directory through
 * process, and then calls end for the END script and a final flush. process recurses over children
 * and reads the current depth, depth limit and ordering from fields that run resets for each start
 * directory. Before each pattern evaluation, defineLocals exposes depth, maxDepth and file to the
 * pattern.
 */
package com.dravitix.jpipe.filters.ffind;

import com.dravitix.jpipe.core.ChannelClosedException;
import com.dravitix.jpipe.core.ExecutionContext;
import com.dravitix.jpipe.core.Filter;
import com.dravitix.jpipe.core.Item;
import com.dravitix.jpipe.core.Pipe;
import com.dravitix.jpipe.filters.FilterConfig;
import com.dravitix.jpipe.js.Engine;
import com.dravitix.jpipe.js.io.Filex;
import com.dravitix.jpipe.js.io.Printer;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Script;
import org.mozilla.javascript.Scriptable;

/**
 * Searches a Set of directories and adds all files to its Sink that match a pattern.<P>
 */
public class FindFile implements Filter {
	
	private static Logger logger = Logger.getLogger("com.dravitix.jpipe.filters.ffind");
	
	private static final String JS_FUNCS = "com/dravitix/jpipe/filters/ffind/ffind.js";
	
	/**
	 * Depth of the file being processed, 0 for a start directory; process raises it before each
	 * child call and lowers it after.
	 */
	private int currentDepth;
	/**
	 * Copied from the config for each start directory; a value of 0 or less disables the limit.
	 */
	private int maxDepth;
	/**
	 * When true the pattern is tested after a directory's children, otherwise before them.
	 */
	private boolean depthFirst;
	
	private FindFileConfig config;
	
	public FindFile(final FindFileConfig config) {
		this.config = config;
	}
	
	public FilterConfig getConfig() {
		return this.config;
	}
	
	public void setConfig(final FindFileConfig config) {
		this.config = config;
	}
	
	/**
	 * Installs the classes, the sink as output and the execution context, then runs the helper
	 * script; if that resource cannot be read, the warning is logged and the run continues without
	 * its functions.
	 */
	private void defineGlobals(final Engine engine, final ExecutionContext ectx, final Pipe source, final Pipe sink) throws IllegalAccessException, InstantiationException, InvocationTargetException {
		engine.defineClasses();
		engine.defineOutput(sink);
		engine.defineGlobalContext(ectx);
		
		try {
			engine.execResource(JS_FUNCS);
		} catch (IOException ex) {
			logger.log(Level.WARNING, "Unable to load JavaScript resource: " + JS_FUNCS, ex);
		}
	}
	
	/**
	 * Overwrites the three scope variables on each call, so the pattern always sees the file
	 * currently being tested and the depth at that moment.
	 */
	private void defineLocals(final Context ctx, final Scriptable scope, final Filex file) {
		scope.put("depth", scope, new Integer(currentDepth));
		scope.put("maxDepth", scope, new Integer(maxDepth));
		scope.put("file", scope, Context.toObject(file, scope));
	}
	
	/**
	 * @param context a Rhino context
	 * @param scope the current scope
	 * @param sink output sink
	 * @param pattern the pattern to look for - executed for every file
	 * @param file the file or directory to examine
	 * @throws InterruptedException
	 * @throws ChannelClosedException
	 * @throws MalformedURLException 
	 */
	private void process(final Context context, final Scriptable scope,
			             final Pipe sink, final Script pattern,
			             final Filex file) throws InterruptedException, ChannelClosedException,
			             						  MalformedURLException {
		
		// A path that does not exist, such as a misspelled start directory, is skipped without
		// output.
		if (!file.exists()) {
			return;
		}
		
		// With maxDepth 2, the start directory (0), its children (1) and grandchildren (2) are
		// tested; the call for a depth-3 entry returns here.
		if ((maxDepth > 0) && (currentDepth > maxDepth)) {
			return;
		}
		
		Object patObj;
		
		if (!depthFirst) {
			defineLocals(context, scope, file);
			
			patObj = pattern.exec(context, scope);
			// Only a defined, truthy result selects the file; the item carries the file's URL
			// string.
			if ((patObj != Context.getUndefinedValue()) && Context.toBoolean(patObj)) {
				sink.add(new Item(file.toURI().toURL().toString()));
			}
		}
		
		final String[] children = file.list();
		// A null child list ends the recursion at this file.
		if (children != null) {
			for (int i = 0; i < children.length; i++) {
				// Raising before and lowering after each call keeps every sibling at the same
				// depth.
				currentDepth++;
				process(context, scope, sink, pattern, new Filex(file, children[i]));
				currentDepth--;
			}
		}
		
		// In this mode everything beneath a directory is emitted first, so /a/b comes out before
		// /a.
		if (depthFirst) {
			defineLocals(context, scope, file);
			
			patObj = pattern.exec(context, scope);
			if ((patObj != Context.getUndefinedValue()) && Context.toBoolean(patObj)) {
				sink.add(new Item(file.toURI().toURL().toString()));
			}
		}
	}
	
	/**
	 * Runs the END statement and the final flush, at the normal finish and when the sink closes
	 * early.
	 */
	private void end(final Context context, final Scriptable scope, final Printer printer) {
		Script script = config.getEndStatement(); // execute <end> statement
		if (script != null) {
			script.exec(context, scope);
		}
	
		if (! printer.isFlushed()) {
			printer.flush();
		}
	}
	
	public void run(final ExecutionContext ctx, final Pipe source, final Pipe sink) {
		final Engine engine = new Engine();
		
		Printer printer = null;
		final Context context = engine.context;
		final Scriptable scope = engine.scope;
		
		try {
			defineGlobals(engine, ctx, source, sink); // install filter globals
			printer = engine.getPrinter();
			
			Script script = config.getBeginStatement(); // execute <begin> statement
			if (script != null) {
				script.exec(context, scope);
			}
			printer.flush(); // BEGIN output goes before the files
			
			final Script pattern = config.getPattern();
			// With no start directories only the BEGIN and END scripts run.
			final Iterator iter = config.iterator(); // loop over start directories
			while (iter.hasNext()) {
				final String path = (String) iter.next();
				final Filex startDir = new Filex(path);
				// Reset for each root so depth counts from that start directory.
				currentDepth = 0;
				maxDepth = config.getMaxDepth();
				depthFirst = config.getDepthFirst();
				process(context, scope, sink, pattern, startDir);
			}
			end(context, scope, printer);
		} catch (InterruptedException ex) {
			return;
		} catch (IllegalAccessException ex) {
			return;
		} catch (InstantiationException ex) {
			return;
		} catch (MalformedURLException ex) {
			return;
		} catch (InvocationTargetException ex) {
			// ignore...
		} catch (ChannelClosedException ex) {
			// The sink was closed downstream; END still runs and pending printer output is flushed
			// before leaving.
			end(context, scope, printer);
			return;
		} finally {
			// Runs on every path out of run, including the early returns.
			Engine.exit();
		}
	}
}
