/*
 * Shows a pipeline's filter proxies in a checkbox tree, with a vertical Run/Stop toolbar on the
 * left and up/down arrow buttons on the right. init takes the pipeline from a PipeEditorInput and
 * registers the editor as its state listener, and createPartControl builds the widgets that the
 * handlers use. Checking a row sets the proxy's enabled flag, a double-click edits the proxy,
 * Delete removes it after confirmation, and the arrows reorder it. The add methods insert new
 * proxies, and each change rebuilds the viewer through setInput. Dirty state comes from the
 * pipeline itself, and state callbacks switch Run and Stop or show errors on the UI thread.
 */
package com.dravitix.jpipeapp.pipeline;

import com.dravitix.jpipe.core.Filter;
import com.dravitix.jpipe.filters.FilterConfig;
import com.dravitix.jpipe.filters.FilterFactory;
import com.dravitix.jpipe.filters.FilterInitException;
import com.dravitix.jpipe.filters.FilterProxy;
import com.dravitix.jpipe.filters.FilterSaveException;
import com.dravitix.jpipe.pipeline.Pipeline;
import com.dravitix.jpipe.pipeline.StateListener;
import com.dravitix.jpipeapp.filters.FilterActions;
import com.dravitix.jpipeapp.filters.IFilterWizard;

import java.io.IOException;
import java.util.Iterator;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.part.EditorPart;

/**
 * Edits a pipeline.
 * 
 */
public class TreeEditor extends EditorPart implements StateListener {
	// 
	// Fields
	//
	public static final String ID_EDITOR = "com.dravitix.jpipeapp.editors.pipelineEditor";

	/**
	 * Static, so shared by every editor instance: it is created and added only to the page of the
	 * first editor whose init runs.
	 */
	private static EditorPartListener partListener;

	/**
	 * Stored in init and returned by the getSite override.
	 */
	private IEditorSite site;
	private PipeEditorInput input;
	private Pipeline pipeline;

	private Tree tree;
	private CheckboxTreeViewer viewer;
	private Button upButton, downButton;
	/**
	 * The same object is the global Delete handler, set in init, and the tree's key listener, set
	 * in createTree.
	 */
	private DeleteAction delAction = new DeleteAction(this);
	private OpenAction openAction = new OpenAction(this);

	/**
	 * Null until createLeftToolbar runs, which is why the state callbacks check for null before
	 * enabling them.
	 */
	private IAction runAction;
	private IAction stopAction;
	private IAction wizAction;

	/**
	 * The last run state the pipeline reported; createLeftToolbar reads it, so an editor built
	 * while the pipeline runs starts with Stop enabled.
	 */
	private boolean running = false;

	//
	// Inner classes
	//
	private static class MoveHandler extends SelectionAdapter {

		/**
		 * SWT.UP or SWT.DOWN; any other value makes a click do nothing.
		 */
		private int type;
		private final TreeEditor editor;

		public MoveHandler(TreeEditor editor, int type) {
			this.editor = editor;
			this.type = type;
		}

		public void widgetSelected(SelectionEvent event) {
			IStructuredSelection selection = (IStructuredSelection) editor.viewer.getSelection();
			int totProxies = editor.pipeline.getProxyCount();
			// With one proxy or fewer, or with nothing selected, there is nothing to move.
			if (totProxies <= 1 || selection.isEmpty())
				return;
			FilterProxy proxy = (FilterProxy) selection.getFirstElement();
			switch (type) {
			case SWT.UP:
				// The viewer is rebuilt only when the pipeline reports that a move happened. The
				// proxy is then selected again and revealed, which also re-evaluates the arrow
				// buttons through SelectionChangedHandler.
				if (editor.pipeline.moveUp(proxy)) {
					editor.setInput(editor.pipeline);
					editor.viewer.setSelection(new StructuredSelection(proxy), true);
				}
				break;

			case SWT.DOWN:
				if (editor.pipeline.moveDown(proxy)) {
					editor.setInput(editor.pipeline);
					editor.viewer.setSelection(new StructuredSelection(proxy), true);
				}
				break;

			default:

				break;
			}
		}

	}

	private class SelectionChangedHandler implements ISelectionChangedListener {
		public void selectionChanged(SelectionChangedEvent event) {
			int totProxies = pipeline.getProxyCount();
			if (totProxies <= 1 || event.getSelection().isEmpty()) {
				upButton.setEnabled(false);
				downButton.setEnabled(false);
				return;
			}
			IStructuredSelection selection = (IStructuredSelection) event.getSelection();
			FilterProxy proxy = (FilterProxy) selection.getFirstElement();
			// bit 0: can move up, bit 1: can move down
			int flags = pipeline.canMove(proxy);
			// For example, flags 3 enables both arrows, 1 enables only up, and 0 disables both.
			upButton.setEnabled((flags & 1) != 0);
			downButton.setEnabled((flags & 2) != 0);
		}
	}

	private class CheckHandler implements ICheckStateListener {

		public void checkStateChanged(CheckStateChangedEvent event) {
			FilterProxy proxy = (FilterProxy) event.getElement();
			// The check mark writes straight into the proxy's enabled flag, and the dirty event
			// lets Save follow pipeline.isDirty.
			proxy.setEnabled(event.getChecked());
			firePropertyChange(PROP_DIRTY);
		}

	}

	private static class OpenAction extends SelectionAdapter {

		private final TreeEditor editor;

		private OpenAction(TreeEditor editor) {
			this.editor = editor;
		}

		/**
		 * Runs on a double-click or Enter on a tree item; the row's label is refreshed and dirty
		 * is fired only when editProxy returns true.
		 */
		public void widgetDefaultSelected(SelectionEvent e) {
			IStructuredSelection sel = (IStructuredSelection) editor.viewer.getSelection();
			if (sel.isEmpty())
				return;
			Object elem = sel.getFirstElement();
			if (elem instanceof FilterProxy) {
				FilterProxy proxy = (FilterProxy) elem;
				if (FilterActions.editProxy(proxy)) {
					editor.viewer.update(proxy, null);
					editor.firePropertyChange(PROP_DIRTY);
				}
			}
		}

	}

	private static class DeleteAction extends Action implements KeyListener {

		private final TreeEditor editor;

		private DeleteAction(TreeEditor editor) {
			this.editor = editor;
		}

		/**
		 * Only the first selected proxy is removed; the confirmation text is formatted with its id
		 * and the pipeline name.
		 */
		public void run() {
			IStructuredSelection selection = (IStructuredSelection) editor.viewer.getSelection();
			if (selection.isEmpty())
				return;
			FilterProxy proxy = (FilterProxy) selection.getFirstElement();
			Object[] args = { proxy.getId(), editor.pipeline.getName() };
			if (MessageDialog.openQuestion(null, Messages.format("TreeEditor.deleteBox.title", args), Messages
					.format("TreeEditor.deleteBox.message", args))) {
				editor.pipeline.removeProxy(proxy);
				editor.setInput(editor.pipeline);
			}

		}

		public void keyPressed(KeyEvent event) {
			// Deletes only on a plain Delete key with no modifiers while the action is enabled;
			// uiUpdate runs after every key press so the arrows are disabled once nothing is
			// selected.
			if (event.character == SWT.DEL && event.stateMask == 0 && isEnabled())
				run();
			editor.uiUpdate();
		}

		public void keyReleased(KeyEvent e) {
		}
	}

	//
	// Public methods
	//

	// Start of StateListener methods 

	/**
	 * Stops the execution of this pipeline.
	 */
	public void stopExecution() {
		pipeline.interrupt();
	}

	/**
	 * Run and Stop are always set to opposite states, taken from running.
	 */
	public void reportStarting(Pipeline pipeline) {
		running = true;
		if (runAction != null)
			runAction.setEnabled(!running);
		if (stopAction != null)
			stopAction.setEnabled(running);
	}

	public void reportEnding(Pipeline pipeline) {
		running = false;
		if (runAction != null)
			runAction.setEnabled(!running);
		if (stopAction != null)
			stopAction.setEnabled(running);
	}

	public void reportException(final Pipeline pipeline, final Thread t, final Filter f, final Throwable ex) {
		// The pipeline may report from its own thread t, so the dialog is opened on the display
		// thread through asyncExec.
		Display dpy = PlatformUI.getWorkbench().getDisplay();
		dpy.asyncExec(new Runnable() {
			public void run() {
				(new PipelineErrorDialog(pipeline, t, f, ex)).open();
			}
		});
	}
	// End of StateListener methods 

	private void initContextMenu() {
		MenuManager menuMgr = new MenuManager("#PopupMenu");
		// The menu is emptied and refilled each time it opens; the "additions" separator is the
		// slot that contributions registered through registerContextMenu fill.
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				fillContextMenu(manager);
			}
		});
		Menu menu = menuMgr.createContextMenu(viewer.getTree());
		viewer.getTree().setMenu(menu);
		getSite().registerContextMenu(menuMgr, viewer);
	}

	private void fillContextMenu(IMenuManager manager) {
		manager.add(new Separator("additions"));
	}

	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		this.site = site;
		IActionBars actionBars = site.getActionBars();
		actionBars.setGlobalActionHandler(ActionFactory.DELETE.getId(), delAction);
		// The input must be a PipeEditorInput; any other input type fails this cast.
		this.input = (PipeEditorInput) input;
		pipeline = this.input.getPipeline();
		// Registering as a state listener here means the run state is tracked before any toolbar
		// exists.
		pipeline.addStateListener(this);
		if (partListener == null) {
			partListener = new EditorPartListener();
			site.getPage().addPartListener(partListener);
		}
		setPartName(pipeline.getName());
	}

	public IEditorInput getEditorInput() {
		return input;
	}

	public IWorkbenchPartSite getSite() {
		return site;
	}

	private void createLeftToolbar(Composite parent) {
		Composite comp = new Composite(parent, SWT.NONE);
		comp.setLayoutData(new GridData(GridData.CENTER, SWT.FILL, false, true));
		RowLayout rowLayout = new RowLayout(SWT.VERTICAL);
		rowLayout.fill = false;
		rowLayout.spacing = 0;
		rowLayout.pack = true;
		rowLayout.marginBottom = 0;
		rowLayout.marginRight = 0;
		rowLayout.marginTop = 0;
		rowLayout.marginLeft = 0;
		comp.setLayout(rowLayout);
		ToolBarManager mgr = new ToolBarManager(SWT.FLAT | SWT.SHADOW_OUT | SWT.VERTICAL);
		// The actions are created here, and their first enablement comes from the last reported
		// state.
		mgr.add(runAction = new RunAction(pipeline));
		mgr.add(stopAction = new StopAction(pipeline));
		runAction.setEnabled(!running);
		stopAction.setEnabled(running);
		mgr.createControl(comp);
	}

	private void createTree(Composite parent) {
		// SWT.CHECK gives the tree the check boxes that CheckboxTreeViewer and CheckHandler rely
		// on.
		tree = new Tree(parent, SWT.BORDER | SWT.V_SCROLL | SWT.CHECK);
		tree.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		viewer = new CheckboxTreeViewer(tree);
		viewer.setContentProvider(new PipelineContentProvider());
		viewer.setLabelProvider(new PipelineLabelProvider());
		// setInput also sets the initial check marks from each proxy's enabled flag.
		if (pipeline != null)
			setInput(pipeline);
		initContextMenu();
		viewer.getControl().addKeyListener(delAction);
		tree.addSelectionListener(openAction);
		viewer.addCheckStateListener(new CheckHandler());
		viewer.addSelectionChangedListener(new SelectionChangedHandler());
	}

	private void createRightToolbar(Composite parent) {
		Composite comp = new Composite(parent, SWT.NONE);
		comp.setLayoutData(new GridData(GridData.CENTER, SWT.FILL, false, true));
		comp.setLayout(new RowLayout(SWT.VERTICAL));
		upButton = new Button(comp, SWT.ARROW | SWT.UP);
		upButton.addSelectionListener(new MoveHandler(this, SWT.UP));
		downButton = new Button(comp, SWT.ARROW | SWT.DOWN);
		downButton.addSelectionListener(new MoveHandler(this, SWT.DOWN));
	}

	/**
	 * Only ever disables the arrows; enabling them is left to SelectionChangedHandler.
	 */
	private void uiUpdate() {
		int totCount = tree.getItemCount();
		int selCount = tree.getSelectionCount();
		if (totCount == 0 || selCount == 0) {
			upButton.setEnabled(false);
			downButton.setEnabled(false);
		}

	}

	public void createPartControl(Composite parent) {
		Composite comp = new Composite(parent, SWT.BORDER);
		// Three columns, filled in creation order: left toolbar, tree, then arrow buttons.
		GridLayout gridLayout = new GridLayout(3, false);
		gridLayout.verticalSpacing = 0;
		gridLayout.horizontalSpacing = 0;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		comp.setLayout(gridLayout);
		createLeftToolbar(comp);
		createTree(comp);
		createRightToolbar(comp);
	}

	public void setFocus() {
		// The tree takes focus so that Delete and the arrow handlers act on the tree's selection.
		tree.setFocus();
		// The pipeline may have changed outside the editor, as the properties wizard changes it.
		firePropertyChange(PROP_DIRTY);
	}

	public boolean isDirty() {
		// Dirty state is read from the pipeline, so changes made to it outside this editor also
		// show.
		return pipeline.isDirty();
	}

	public boolean isSaveAsAllowed() {
		return false;
	}

	public void doSave(IProgressMonitor monitor) {
		// Both kinds of save failure become a RuntimeException with the same message key; only on
		// success is dirty fired again, so the editor shows the saved state.
		try {
			pipeline.save();
		} catch (IOException ex) {
			throw new RuntimeException(Messages.format("TreeEditor.errorSavingPipeline", new Object[] {
					pipeline.getName(), ex.getMessage() }), ex);
		} catch (FilterSaveException ex) {
			throw new RuntimeException(Messages.format("TreeEditor.errorSavingPipeline", new Object[] {
					pipeline.getName(), ex.getMessage() }), ex);
		}
		firePropertyChange(PROP_DIRTY);
	}

	public void doSaveAs() {
	}

	/**
	 * Without a wizard class, the proxy is created directly; otherwise the wizard is shown modally
	 * and cancelling it adds nothing. A created proxy is appended with addProxy, whatever is
	 * selected.
	 */
	public void add(FilterFactory factory) throws ClassNotFoundException, InstantiationException,
			IllegalAccessException, FilterInitException {
		String wizclass = factory.getWizardClass();
		FilterProxy proxy = null;
		if (wizclass == null || wizclass.length() == 0)
			proxy = factory.create();
		else {
			// The wizard class must have a no-argument constructor and implement IFilterWizard;
			// reflection and cast errors propagate to the caller.
			Class clazz = Class.forName(wizclass);
			IFilterWizard wizard = (IFilterWizard) clazz.newInstance();
			WizardDialog dialog = new WizardDialog(viewer.getControl().getShell(), wizard);
			dialog.create();
			if (dialog.open() == WizardDialog.OK) {
				FilterConfig config = wizard.getConfig();
				proxy = factory.create();
				proxy.setConfig(config);
			}
		}
		if (proxy != null) {
			pipeline.addProxy(proxy);
			setInput(pipeline);
			uiUpdate();
		}
	}

	/**
	 * Chooses where to insert: with nothing selected and [source, filter, sink], the new proxy
	 * goes before the sink, giving [source, filter, new, sink]; an empty pipeline just gets it. A
	 * selected sink gets the proxy before it, and any other selected proxy gets it after it.
	 */
	public void add(FilterProxy proxy) {
		IStructuredSelection selection = (IStructuredSelection) viewer.getSelection();
		if (selection.isEmpty()) {
			int count = pipeline.getProxyCount();
			if (count == 0)
				pipeline.addProxy(proxy);
			else {
				FilterProxy last = pipeline.getProxy(count - 1);
				if (last.isSink())
					pipeline.addProxyBefore(last, proxy);
				else
					pipeline.addProxy(proxy);
			}
		} else {
			Object first = selection.getFirstElement();
			if (!(first instanceof FilterProxy))
				throw new RuntimeException(Messages.format("TreeEditor.unknownFilterClass", new Object[] { first
						.getClass().getName() }));
			FilterProxy indexProxy = (FilterProxy) first;
			if (indexProxy.isSink())
				pipeline.addProxyBefore(indexProxy, proxy);
			else
				pipeline.addProxyAfter(indexProxy, proxy);
		}
		setInput(pipeline);
		uiUpdate();
	}

	public Pipeline getPipeline() {
		return pipeline;
	}

	//
	// Private methods
	//
	private void setInput(Pipeline pipeline) {
		// Setting the input rebuilds the tree, so the check marks are then set again from each
		// proxy's enabled flag.
		viewer.setInput(pipeline);
		for (Iterator it = pipeline.getProxies().iterator(); it.hasNext();) {
			FilterProxy proxy = (FilterProxy) it.next();
			viewer.setChecked(proxy, proxy.isEnabled());
		}
		// Called after every add, remove and move, so Save follows the pipeline's dirty state.
		firePropertyChange(PROP_DIRTY);
	}

}
