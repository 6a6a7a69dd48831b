/*
 * Builds an awk filter proxy whose settings all come from message entries keyed by the action's id
 * plus a suffix such as .iconPath, .defaultName or .beginJS. Each script entry is compiled with
 * the Rhino Context that must already be stored on the workbench display under "jscontext". The
 * compiled scripts go into an AwkConfig, which is attached to the proxy last. A script entry that
 * is empty or starts with '!' is left out of the config. A compile error is rethrown unchecked,
 * with the failing source in its message.
 */
package com.dravitix.jpipeapp.extensions;

import com.dravitix.jpipe.filters.FilterInitException;
import com.dravitix.jpipe.filters.FilterProxy;
import com.dravitix.jpipe.filters.awk.AwkConfig;
import com.dravitix.jpipe.filters.awk.AwkProxy;

import org.eclipse.jface.action.IAction;
import org.eclipse.ui.PlatformUI;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.EvaluatorException;
import org.mozilla.javascript.Script;

/**
 * Base class for any extension that uses awk.
 */

public class AwkExtension extends ExtensionAction {
    /**
     * Getter for a filter.
     * 
     * @see ExtensionAction#getProxy(IAction)
     * @param action The action associated with the filter.
     * @return The proxy object.
     * @throws FilterInitException If cannot retrieve the proxy.
     */
    public FilterProxy getProxy(IAction action)
            throws FilterInitException {
        // The id is the prefix for every message key read below: an action with id X reads
        // X.iconPath, X.beginJS and so on.
        String id = action.getId();

        AwkProxy proxy = (AwkProxy) super.create("com.dravitix.jpipe.awk.AwkFactory");
        proxy.setIcon(Messages.getString(id + ".iconPath"));

        // The context is fetched, not created, so it must already be on the display before this
        // action runs; every compile call below depends on it.
        Context context = (Context) PlatformUI.getWorkbench().getDisplay()
                .getData("jscontext");

        String beginStmt = Messages.getString(id + ".beginJS");
        String endStmt = Messages.getString(id + ".endJS");
        String defStmt = Messages.getString(id + ".defaultJS");
        String eofStmt = Messages.getString(id + ".eofJS");

        String pattern = Messages.getString(id + ".patJS");
        String actionStmt = Messages.getString(id + ".actionJS");

        AwkConfig conf = new AwkConfig(Messages.getString(id + ".defaultName"));

        // A section is compiled only when its text is non-empty and does not start with '!'. For
        // example, "" or "!x" leaves the BEGIN section unset, while "n = 0" is compiled under the
        // source name <BEGIN>.
        if (beginStmt.length() > 0 && beginStmt.charAt(0) != '!') {
            try {
                Script script = context.compileString(beginStmt, "<BEGIN>", 1,
                        null);
                conf.setBeginStatement(script);
            } catch (EvaluatorException ex) {
                throw new RuntimeException(Messages.format(
                        "AwkExtension.errorMessage", new Object[] { beginStmt }
                        ), ex);
            }
        }

        if (endStmt.length() > 0 && endStmt.charAt(0) != '!') {
            try {
                Script script = context.compileString(endStmt, "<END>", 1,
                        null);
                conf.setEndStatement(script);
            } catch (EvaluatorException ex) {
                throw new RuntimeException(Messages.format(
                        "AwkExtension.errorMessage", new Object[] { endStmt }
                        ), ex);
            }
        }

        if (defStmt.length() > 0 && defStmt.charAt(0) != '!') {
            try {
                Script script = context.compileString(defStmt, "<DEFAULT>", 1,
                        null);

                conf.setDefaultStatement(script);
            } catch (EvaluatorException ex) {
                throw new RuntimeException(Messages.format(
                        "AwkExtension.errorMessage", new Object[] { defStmt }
                        ), ex);
            }
        }

        if (eofStmt.length() > 0 && eofStmt.charAt(0) != '!') {
            try {
                Script script = context.compileString(eofStmt, "<EOF>", 1, null
                        );

                conf.setEOFStatement(script);
            } catch (EvaluatorException ex) {
                throw new RuntimeException(Messages.format(
                        "AwkExtension.errorMessage", new Object[] { eofStmt }
                        ), ex);
            }
        }

        // With a usable pattern, the pattern and the action are compiled separately and registered
        // as one pair. The action text itself is compiled here without the empty or '!' check.
        if (pattern.length() > 0 && pattern.charAt(0) != '!') {
            Script pat = null;
            Script act;
            try {
                pat = context.compileString(pattern, "<pattern>", 1, null);
            } catch (EvaluatorException ex) {
                throw new RuntimeException(Messages.format(
                        "AwkExtension.errorMessage", new Object[] { pattern }
                        ), ex);
            }
            try {
                act = context.compileString(actionStmt, "<action>", 1, null);
            } catch (EvaluatorException ex) {
                throw new RuntimeException(Messages.format(
                        "AwkExtension.errorMessage",
                        new Object[] { actionStmt }
                        ), ex);
            }

            conf.addAction(pat, act);
        } else {
            try {
                Script script = context.compileString(actionStmt, "<action>",
                        1, null);
                conf.addAction(script);
            } catch (EvaluatorException ex) {
                throw new RuntimeException(Messages.format(
                        "AwkExtension.errorMessage",
                        new Object[] { actionStmt }
                        ), ex);
            }
        }

        // The config is attached only after every section has compiled, so a failure above throws
        // before any config reaches the proxy.
        proxy.setConfig(conf);
        return proxy;
    }
}
