/*
 * Wraps a Rhino JavaScript context and its top-level scope for running pipeline scripts. The
 * constructor enters a context on the calling thread, installs a Reporter for script errors,
 * creates the standard objects, publishes system properties and a DOM implementation as globals,
 * then runs the bundled common script from the classpath. Callers then define the host classes,
 * bind an output pipe as out and may bind an execution context as gcontext before running more
 * resources through execResource. The static exit leaves the context again.
 */
package com.dravitix.jpipe.js;

import com.dravitix.jpipe.core.ExecutionContext;
import com.dravitix.jpipe.core.Pipe;
import com.dravitix.jpipe.js.core.StringUtils;
import com.dravitix.jpipe.js.date.JDate;
import com.dravitix.jpipe.js.email.Mail;
import com.dravitix.jpipe.js.io.IO;
import com.dravitix.jpipe.js.io.Printer;
import com.dravitix.jpipe.js.security.Digest;
import com.dravitix.jpipe.js.xml.XML;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Script;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.w3c.dom.DOMImplementation;

public class Engine {
    private static Logger logger = Logger.getLogger("com.dravitix.jpipe.js");

    private static final String JS_COMMON = "com/dravitix/jpipe/js/common.js";

    public final Context context;

    public final Scriptable scope;

    private Printer printer;

    private void initGlobals() {
        scope.put("PWD", scope, System.getProperty("user.dir"));
        scope.put("USERNAME", scope, System.getProperty("user.name"));
        scope.put("HOME", scope, System.getProperty("user.home"));

        scope.put("LINE_SEPARATOR", scope, System.getProperty("line.separator"));
        scope.put("PATH_SEPARATOR", scope, System.getProperty("path.separator"));
        scope.put("FILE_SEPARATOR", scope, System.getProperty("file.separator"));

        scope.put("OS_NAME", scope, System.getProperty("os.name"));
        scope.put("OS_ARCH", scope, System.getProperty("os.arch"));
        scope.put("OS_VERSION", scope, System.getProperty("os.version"));

        // A builder is made only to obtain the DOMImplementation that scripts receive.
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setCoalescing(true);
        factory.setIgnoringElementContentWhitespace(true);

        DOMImplementation impl = null;

        try {
            impl = factory.newDocumentBuilder().getDOMImplementation();
        } catch (ParserConfigurationException ex) {
            throw new RuntimeException(Messages.format("Engine.parserConfigurationError",
                    new Object[] { ex.getMessage() }), ex);
        }

        // Wraps the Java object so scripts can call its methods through the global
        // DOMImplementation.
        Scriptable jsObject = Context.toObject(impl, scope);
        scope.put("DOMImplementation", scope, jsObject);
    }

    /**
     * Constructs a novel JavaScript engine wrapper.
     */
    public Engine() {
        // Context.enter binds the context to the current thread, so scripts run through this
        // engine belong on that thread until exit.
        context = Context.enter();
        context.setErrorReporter(new Reporter());

        scope = context.initStandardObjects();

        initGlobals();

        // A missing common.js is not an error, since execResource returns null for it; only a
        // failure while reading it is logged and then ignored.
        try {
            execResource(JS_COMMON);
        } catch (IOException ex) {
            logger.log(Level.WARNING, "Unable to load JavaScript script: "
                    + JS_COMMON, ex);
        }
    }

    /**
     * Must run before defineOutput, which constructs a "Printer" in scope.
     */
    public void defineClasses() throws IllegalAccessException,
            InstantiationException, InvocationTargetException {
        // Each call registers the class as a constructor in scope, which is how defineOutput finds
        // Printer by name.
        ScriptableObject.defineClass(scope,
                Digest.class);
        ScriptableObject.defineClass(scope,
                Printer.class);
        ScriptableObject.defineClass(scope,
                IO.class);
        ScriptableObject.defineClass(scope,
                StringUtils.class);
        ScriptableObject.defineClass(scope,
                XML.class);
        ScriptableObject.defineClass(scope,
                Mail.class);
        ScriptableObject.defineClass(scope,
                JDate.class);
    }

    public void defineOutput(Pipe sink) {
        Object[] ctorArgs = { sink };

        // Calls the script-side Printer constructor with the sink as its only argument; the same
        // object backs getPrinter and the global out.
        printer = (Printer) context.newObject(scope, "Printer", ctorArgs);

        scope.put("out", scope, printer);
    }

    public void defineGlobalContext(ExecutionContext ectx) {
        scope.put("gcontext", scope, ectx);
    }

    public Printer getPrinter() {
        return printer;
    }

    /**
     * Leaves the context entered by the constructor, and should run on the thread that created the
     * engine.
     */
    public static void exit() {
        Context.exit();
    }

    public Object execResource(String resourcePath) throws IOException {
        ClassLoader loader = this.getClass().getClassLoader();
        // Resolved through this class's loader, so the path is relative to the classpath root with
        // no leading slash.
        InputStream in = loader.getResourceAsStream(resourcePath);
        if (in == null) {
            return null;
        }

        // Reads with the platform default charset.
        InputStreamReader reader = new InputStreamReader(in);
        Script script;
        try {
            // The resource path serves as the source name in error reports, and line numbering
            // starts from 0.
            script = context.compileReader(reader, resourcePath, 0, null);
        } finally {
            // Closes the stream even when compilation fails; the compiled script no longer needs
            // it.
            reader.close();
        }
        // Runs in the shared scope, so its top-level definitions become globals for later scripts;
        // the script's result is returned.
        return script.exec(context, scope);
    }
}
