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
 * Script to convert the fields to upper case.
 * 
 * <P>
 * Class <I>ConvertRecordUC </I>.
 * </P>
 */

public class ConvertRecordUC extends ExtensionAction {

    /**
     * Path to the filter's icon.
     */
    private static final String ICON_PATH = "/icons/action016.gif";

    /**
     * ECMAScript code to execute in the BEGIN section.
     */
    private static final String BEGIN_JS =
        "ORS = \"\";\n" + "OFS = \" \"";

    /**
     * ECMAScript code to execute for each record.
     */
    private static final String ACTION_JS =
        "if ( NF > 1 ) { for(var i = 1 ; i < NF ; i++ ) input[i] = input[i].toUpperCase(); printFields();}"
            + "else print(input[0].toUpperCase());";

    /**
     * Construct a ConvertRecordUC.
     */
    public ConvertRecordUC() {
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
            new AwkConfig(Messages.getString("ConvertRecordUC.defaultName"));

        // Initialize awk with a context and a default output record separator.

        Context context =
            (Context) PlatformUI
                .getWorkbench()
                .getDisplay()
                .getData("jscontext");

        // BEGIN sets ORS to empty and OFS to a single space, so printFields joins the fields with
        // one space.
        Script script =
            context.compileString(BEGIN_JS, "<BEGIN>", 1, null);
        conf.setBeginStatement(script);

        // With NF > 1, the loop upper-cases input[1] up to input[NF-1]; for NF = 3 that is
        // input[1] and input[2]. Otherwise the whole input[0] is upper-cased and printed.
        script =
            context.compileString(ACTION_JS, "<action>", 1, null);
        conf.addAction(script);

        proxy.setConfig(conf);
        return proxy;
    }
}
