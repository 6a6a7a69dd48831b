/*
 * Lists the available filter factories in a table, grouped as sources, processors and sinks, with
 * each group shown or hidden by a check-box entry in the view menu. The three enabled flags are
 * restored from a memento in init, before any controls exist. They then become the initial check
 * states when the menu is built, and they are read back from the actions when state is saved.
 * Every toggle rebuilds the table input from the factory list. Other parts, such as the
 * documentation view, attach to the table's selection through the add and remove listener methods,
 * and the table's context menu is registered so that plug-ins can contribute entries.
 */
package com.dravitix.jpipeapp.filters;

import com.dravitix.jpipe.filters.FilterFactory;
import com.dravitix.jpipe.filters.FilterFactoryList;

import java.util.ArrayList;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IPersistableElement;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.ViewPart;

public class FiltersViewPart extends ViewPart implements IPersistableElement {
    public static final String ID_FILTERS_VIEW = "com.dravitix.jpipeapp.filters.FiltersView";

    /*
     * The state
     */
    private boolean sourcesEnabled = false;
    /**
     * These flags hold group visibility until the menu actions exist; after that, the actions'
     * check states take precedence and the getters copy them back. By default only processors are
     * shown.
     */
    private boolean processorsEnabled = true;
    private boolean sinksEnabled = false;

    /*
     * The table viewer that displays the
     * different things
     */
    protected TableViewer viewer;

    /*
     * The actions
     */
    private ToggleFilterAction sourcesAction;
    private ToggleFilterAction processorsAction;
    private ToggleFilterAction sinksAction;

    /*--------------------------------------------------------------
     *                    Private classes
     *--------------------------------------------------------------*/
    private static class ToggleFilterAction extends Action {
        /**
         * A check-box menu entry whose only behaviour is to make its owning view rebuild the
         * table; setInput reads the check state itself afterwards.
         */
        private final FiltersViewPart owner;

        public ToggleFilterAction(FiltersViewPart owner, String text, boolean isChecked) {
            super(text, IAction.AS_CHECK_BOX);
            this.owner = owner;
            super.setChecked(isChecked);
        }

        public ToggleFilterAction(FiltersViewPart owner, String text) {
            super(text, IAction.AS_CHECK_BOX);
            this.owner = owner;
            super.setChecked(false);
        }

        @Override
        public void run() {
            // For a check-box action the check state has already been toggled when run is called,
            // so setInput sees the new value.
            owner.setInput();
        }
    }

    public FiltersViewPart() {
        super();
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.ui.part.ViewPart#init(org.eclipse.ui.IViewSite, org.eclipse.ui.IMemento)
     */
    public void init(IViewSite site, IMemento memento) throws PartInitException {
        super.init(site, memento);

        // Restoring here, before createPartControl builds the menu, lets the restored flags become
        // the initial check states of the actions.
        FiltersViewPartFactory.restoreElement(memento, this);
    }

    /**
     * Set the input of the viewer
     */
    private void setInput() {
        // Builds the list in the fixed order sources, processors, sinks; with the default flags
        // only processors appear. This needs the three actions from initMenu to exist.
        ArrayList factories = new ArrayList();

        /*
         * Add the sources
         */
        if (sourcesAction.isChecked()) {
            FilterFactory[] list = FilterFactoryList.getFactoryList().getSources();
            for (int i=0; i<list.length; i++) {
                factories.add(list[i]);
            }
        }

        /*
         * Add the processors
         */
        if (processorsAction.isChecked()) {
            FilterFactory[] list = FilterFactoryList.getFactoryList().getProcessors();
            for (int i=0; i<list.length; i++) {
                factories.add(list[i]);
            }
        }

        /*
         * Add the sinks
         */
        if (sinksAction.isChecked()) {
            FilterFactory[] list = FilterFactoryList.getFactoryList().getSinks();
            for (int i=0; i<list.length; i++) {
                factories.add(list[i]);
            }
        }

        // The array becomes the viewer's new input and replaces the previous list entirely.
        viewer.setInput(factories.toArray());
    }

    /**
     * Initialize the menu
     */
    private void initMenu() {
        IActionBars bars = getViewSite().getActionBars();
        IMenuManager mgr = bars.getMenuManager();

        // The actions are created from the current flags, so this must run after init has restored
        // them; setInput depends on these three fields being set.
        mgr.add(sourcesAction = new ToggleFilterAction(this, "Show So&urces", sourcesEnabled));
        mgr.add(processorsAction = new ToggleFilterAction(this, "Show &Processors", processorsEnabled));
        mgr.add(sinksAction = new ToggleFilterAction(this, "Show Sin&ks", sinksEnabled));
    }

    /**
     * Fill the context menu.
     * <p>
     * The pop-ups are plug-in aware, so it is possible
     * to add things to the context menu.
     *
     * @param  manager manager on which to add pop-up actions
     */
    private void fillContextMenu(IMenuManager manager) {
        // The "additions" group marker is the place where contributions registered for this menu
        // are inserted.
        manager.add(new Separator("additions"));
    }

    /**
     * Initialize the context menu
     */
    private void initContextMenu() {
        MenuManager menuMgr = new MenuManager(ID_FILTERS_VIEW);
        // Because the menu is emptied each time before it shows, fillContextMenu adds the group
        // marker again every time the menu opens.
        menuMgr.setRemoveAllWhenShown(true);
        menuMgr.addMenuListener(new IMenuListener() {
            public void menuAboutToShow(IMenuManager manager) {
                fillContextMenu(manager);
            }
        });
        Menu menu = menuMgr.createContextMenu(viewer.getTable());
        viewer.getTable().setMenu(menu);
        // Registering with the viewer as selection provider lets object contributions for the
        // selected rows appear in this menu.
        getSite().registerContextMenu(menuMgr, viewer);
    }

    /**
     * Create the filter table viewer and its menus
     */
    public void createPartControl(Composite parent) {
        // initMenu must come before setInput, which reads the check states of the actions that
        // initMenu creates.
        initMenu();

        // SWT.MULTI allows several rows to be selected at once.
        viewer = new TableViewer(parent, SWT.H_SCROLL | SWT.V_SCROLL | SWT.MULTI);
        viewer.setContentProvider(new FilterFactoryContentProvider());
        viewer.setLabelProvider(new FilterFactoryLabelProvider());

        setInput();

        initContextMenu();

        Table table = viewer.getTable();
        table.setLinesVisible(true);
    }

    /**
     * @see org.eclipse.ui.part.ViewPart#setFocus()
     */
    public void setFocus() {
        viewer.getControl().setFocus();
    }

    /**
     * Add a listener for selection-changes
     * @param listener listener to add
     */
    public void addSelectionChangedListener(ISelectionChangedListener listener) {
        // Only valid after createPartControl, because viewer is null before then.
        viewer.addSelectionChangedListener(listener);
    }

    /**
     * Remove a listener for selection-changes
     * @param listener listener to remove
     */
    public void removeSelectionChangedListener(ISelectionChangedListener listener) {
        viewer.removeSelectionChangedListener(listener);
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.IPersistableElement#getFactoryId()
     */
    @Override
    public String getFactoryId() {
        // Names the element factory the workbench uses to rebuild this element from saved state.
        return FiltersViewPartFactory.ID;
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.IPersistable#saveState(org.eclipse.ui.IMemento)
     */
    @Override
    public void saveState(IMemento memento) {
        // Writes the three flags through the factory; the getters first sync them from the menu
        // actions when those exist.
        FiltersViewPartFactory.saveElement(this, memento);
    }

    /*--------------------------------------------------------------
     *                     Set Methods
     *--------------------------------------------------------------*/
    public void setSourcesEnabled(boolean flag) {
        // This changes only the stored flag. Once the menu exists, the getter overwrites it with
        // the action's check state.
        this.sourcesEnabled = flag;
    }

    public void setProcessorsEnabled(boolean flag) {
        this.processorsEnabled = flag;
    }

    public void setSinksEnabled(boolean flag) {
        this.sinksEnabled = flag;
    }

    /*--------------------------------------------------------------
     *                     Get Methods
     *--------------------------------------------------------------*/
    public boolean isSourcesEnabled() {
        // Before the menu exists the stored or restored flag is returned; afterwards the action's
        // check state wins and is copied into the field.
        if (sourcesAction != null) {
            sourcesEnabled = sourcesAction.isChecked();
        }
        return sourcesEnabled;
    }

    public boolean isProcessorsEnabled() {
        if (processorsAction != null) {
            processorsEnabled = processorsAction.isChecked();
        }
        return processorsEnabled;
    }

    public boolean isSinksEnabled() {
        if (sinksAction != null) {
            sinksEnabled = sinksAction.isChecked();
        }
        return sinksEnabled;
    }
}
