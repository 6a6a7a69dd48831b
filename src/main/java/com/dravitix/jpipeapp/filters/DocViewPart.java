/*
 * Shows the documentation of the filter factory selected in the filters view inside an embedded
 * browser. When its controls are created, the part looks up the filters view on the same workbench
 * page and registers a selection listener on it. Each selection change then replaces the browser
 * content, and dispose removes that listener again. The link is made only once, so a filters view
 * opened after this part was created is not followed.
 */
package com.dravitix.jpipeapp.filters;

import com.dravitix.jpipe.filters.FilterFactory;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.part.ViewPart;

public class DocViewPart extends ViewPart {

    /**
     * Reacts to selections in the filters table. An empty selection blanks the browser; otherwise
     * only the first selected element is shown, even when several rows are selected.
     */
    private class SelectionChangedHandler implements ISelectionChangedListener {
        @Override
        public void selectionChanged(SelectionChangedEvent event) {
            ISelection selection = event.getSelection();
            if (selection.isEmpty()) {
                // Clear documentation
                browser.setText("");

            } else if (selection instanceof IStructuredSelection) {
                IStructuredSelection ssel = (IStructuredSelection)selection;
                FilterFactory factory = (FilterFactory)(ssel.getFirstElement());

                // Browser.setText renders the string as HTML page content rather than loading it
                // as a URL.
                browser.setText(factory.getDocumentation());
            }
        }
    }

    public static final String ID_DOCVIEW = "com.dravitix.jpipeapp.filters.DocViewPart";

    private SelectionChangedHandler handler;

    /**
     * The filters view this part listens to. It stays null when that view was not open at
     * creation, and then dispose has nothing to unregister.
     */
    private FiltersViewPart target;

    private Browser browser;

    public DocViewPart() {
        super();
    }

    public void saveState(IMemento memento) {
        super.saveState(memento);
    }

    public void createPartControl(Composite parent) {
        browser = new Browser(parent, SWT.NONE);

        if (handler == null) {
            handler = new SelectionChangedHandler();
        }

        IWorkbenchPage page = getViewSite().getPage();
        IViewPart view = page.findView(FiltersViewPart.ID_FILTERS_VIEW);
        if (view != null && view instanceof FiltersViewPart) {
            target = (FiltersViewPart)view;
            target.addSelectionChangedListener(handler);
        }
    }

    public void setFocus() {
        browser.setFocus();
    }

    public void dispose() {
        super.dispose();

        if (target != null && handler != null)
            target.removeSelectionChangedListener(handler);
    }

}
