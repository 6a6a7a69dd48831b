package com.dravitix.jpipeapp.extensions;

import com.dravitix.jpipe.filters.FilterInitException;
import com.dravitix.jpipe.filters.FilterProxy;
import com.dravitix.jpipe.filters.awk.AwkConfig;
import com.dravitix.jpipe.filters.awk.AwkProxy;

import org.eclipse.jface.action.IAction;
import org.eclipse.ui.PlatformUI;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Script;

/**
 * Script to capitalize the first letter of each line.
 * 
 * <P>
 * Class <I>CapitalizeRecord </I>.
 * </P>
 */

public class CapitalizeRecord extends ExtensionAction {

    /**
     * Path to the filter's icon.
     */
    private static final String ICON_PATH = "/icons/action016.gif";

    /**
     * ECMAScript code to execute in the BEGIN section.
     */
    private static final String BEGIN_JS =
        "var re = /^(\\s*)(\\w)/;" + "ORS = \"\";";

    /**
     * ECMAScript code to execute for each record.
     */
    private static final String ACTION_JS =
        "var arr = input[0].match(re);"
            + "if (arr != null && arr.length > 0) {"
            + "    var len = arr[0].length;"
            + "    var rem = input[0].slice(len);"
            + "    var res = arr[1].concat(arr[2].toUpperCase());"
            + "    print(res + rem);"
            + "} else {"
            + "    print(input[0]);"
            + "}";

    /**
     * Construct a CapitalizeRecord.
     */
    public CapitalizeRecord() {
    }

    /**
     * Getter for the proxy that represents this filter.
     * 
     * @param action The action associated with the proxy.
     * @return The awk proxy.
     * @throws FilterInitException If cannot create awk filter proxy.
     */
    public FilterProxy getProxy(IAction action)
            throws FilterInitException {

        // create returns null when no factory is registered under this id.
        AwkProxy proxy = (AwkProxy) super.create("com.dravitix.jpipe.awk.AwkFactory");
        proxy.setIcon(ICON_PATH);

        AwkConfig conf =
            new AwkConfig(Messages.getString("CapitalizeRecord.defaultName"));

        // Initialize awk with a context and a default output record separator.

        Context context =
            (Context) PlatformUI
                .getWorkbench()
                .getDisplay()
                .getData("jscontext");

        // BEGIN runs once. It defines the regex re that the action relies on, and it sets ORS to
        // empty so print adds no separator of its own.
        Script script =
            context.compileString(BEGIN_JS, "<BEGIN>", 1, null);
        conf.setBeginStatement(script);

        // The first word character after any leading whitespace is upper-cased. For example, "
        // foo bar" prints as "  Foo bar". A line with no match prints unchanged.
        script =
            context.compileString(ACTION_JS, "<action>", 1, null);
        conf.addAction(script);

        proxy.setConfig(conf);
        return proxy;
    }
}
