package com.dravitix.jpipeapp.extensions;

import com.dravitix.jpipe.filters.FilterFactory;
import com.dravitix.jpipe.filters.FilterFactoryList;
import com.dravitix.jpipe.filters.FilterInitException;
import com.dravitix.jpipe.filters.FilterProxy;
import com.dravitix.jpipe.xml.ProxyLoader;
import com.dravitix.jpipeapp.pipeline.TreeEditor;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorActionDelegate;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;
import org.xml.sax.SAXException;

/**
 * Base class for all extensions.
 * 
 * <P>
 * To specify an extension do this in the plugin descriptor's extension point
 * definition: <DIR>org.eclipse.ui.actionSets <DIR>action
 * class="com.dravitix.jpipeapp.extensions.SomeExtension"</DIR> <TAB>id=
 * "com.dravitix.jpipeapp.extensions.SomeExtension" <TAB>menubarPath=
 * "com.dravitix.jpipeapp.extensions"</DIR> </DIR>
 * </P>
 */

public class ExtensionAction
        extends Action
        implements IEditorActionDelegate {

    /**
     * Loader for the filter proxies defined in the plugin's descriptor.
     */
    private static ProxyLoader loader = null;

    /**
     * The active editor window.
     */
    protected TreeEditor editor;

    /**
     * Describe the parameters of the action.
     * 
     * @param action The action associated with the extension.
     * @return A human-readable description derived from the action.
     */
    protected String describe(IAction action) {
        // This gives a string like "[actionDefinitionId = 'a'],[description = 'b'],[id =
        // 'c'],[text = 'd']". A null value appears as the text null.
        StringBuffer sbuf = new StringBuffer();
        sbuf.append("[actionDefinitionId = '")
            .append(action.getActionDefinitionId())
            .append("'],").append("[description = '")
            .append(action.getDescription())
            .append("'],").append("[id = '").append(action.getId())
            .append("'],").append("[text = '")
            .append(action.getText())
            .append("']");
        return sbuf.toString();
    }

    /**
     * Loads all the filter proxies defined in the plugin's descriptor.
     * 
     * @return The loader.
     */
    protected ProxyLoader getLoader() {
        // The loader is static, so it is built on the first call and then shared by every instance
        // of every subclass. It is assigned only on success. After any failure it stays null, and
        // the next call tries again.
        if (loader == null) {
            try {
                loader = new ProxyLoader("/plugins/index.xml");
            } catch (ParserConfigurationException ex) {
                // Every load failure is rethrown unchecked with the same message key, and the
                // cause is kept.
                throw new RuntimeException(
                        Messages.format(
                                "ExtensionAction.errorLoading",
                                new Object[] { ex.getMessage() }),
                        ex);
            } catch (TransformerException ex) {
                throw new RuntimeException(
                        Messages.format(
                                "ExtensionAction.errorLoading",
                                new Object[] { ex.getMessage() }),
                        ex);
            } catch (SAXException ex) {
                throw new RuntimeException(
                        Messages.format(
                                "ExtensionAction.errorLoading",
                                new Object[] { ex.getMessage() }),
                        ex);
            } catch (IOException ex) {
                throw new RuntimeException(
                        Messages.format(
                                "ExtensionAction.errorLoading",
                                new Object[] { ex.getMessage() }),
                        ex);
            } catch (FilterInitException ex) {
                throw new RuntimeException(
                        Messages.format(
                                "ExtensionAction.errorLoading",
                                new Object[] { ex.getMessage() }),
                        ex);
            }
        }
        return loader;
    }

    /**
     * Creates a proxy for a specific filter.
     * 
     * @param id The filter type.
     * @return The filter proxy.
     * @throws FilterInitException If cannot create proxy.
     */
    protected FilterProxy create(String id)
            throws FilterInitException {

        // An unknown factory id yields null rather than an exception. Callers that cast the result
        // get null back.
        FilterFactory factory =
            FilterFactoryList.getFactoryList().findFactory(id);
        if (factory == null)
            return null;

        return factory.create();
    }

    /**
     * Getter for the shell.
     * 
     * @return The shell.
     */
    protected Shell getShell() {
        return PlatformUI
            .getWorkbench()
            .getActiveWorkbenchWindow()
            .getShell();
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.IEditorActionDelegate#setActiveEditor(org.eclipse.jface.action.IAction,
     *      org.eclipse.ui.IEditorPart)
     */
    public void setActiveEditor(
            IAction action,
            IEditorPart targetEditor) {
        // Only TreeEditor parts are supported; any other editor type fails this cast. A null
        // target is stored as null.
        editor = (TreeEditor) targetEditor;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
     */
    public void run(IAction action) {
        try {
            // A null proxy, for example from a cancelled dialog in a subclass, adds nothing to the
            // editor.
            FilterProxy proxy = getProxy(action);
            if (proxy == null)
                return;

            editor.add(proxy);
        } catch (FilterInitException ex) {
            // The checked exception is rethrown unchecked because run cannot declare it.
            throw new RuntimeException(
                    Messages.format(
                            "ExtensionAction.errorAdding",
                            new Object[] { ex.getMessage() }),
                    ex);
        }
    }

    /**
     * Getter for the proxy that represents the specific filter. Sub-classes can
     * make use of the filter ID to accomplish a specific task. Override this
     * method it you want to create your own instance of the filter using the
     * information form the action.
     * 
     * @param action The action associated with the proxy.
     * @return The filter proxy.
     * @throws FilterInitException If cannot create the filter proxy.
     */
    public FilterProxy getProxy(IAction action)
            throws FilterInitException {

        String id = action.getId();

        // The proxy is looked up by the action id, then its id is replaced with the action's
        // visible text.
        FilterProxy proxy = getLoader().getProxy(id);
        proxy.setId(action.getText());

        return proxy;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction,
     *      org.eclipse.jface.viewers.ISelection)
     */
    public void selectionChanged(
            IAction action,
            ISelection selection) {
    }
}
