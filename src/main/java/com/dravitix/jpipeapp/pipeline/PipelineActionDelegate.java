/*
 * Contributed action delegate that opens, runs or edits the pipeline currently selected.
 * selectionChanged stores the first selected element as the pipeline, and run dispatches on the
 * action id. Run therefore depends on a selection having arrived first. Running and editing load
 * the pipeline lazily and wrap load failures in a RuntimeException that carries the name and the
 * cause.
 */
package com.dravitix.jpipeapp.pipeline;

import com.dravitix.jpipe.pipeline.Pipeline;
import com.dravitix.jpipeapp.filters.pager.PagerProxy;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionDelegate;

/**
 * An action delegate responsible for launching the pipeline.
 * You can do three things to a pipeline:
 * <ul>
 *   <li><code>Edit</code>: Open the pipeline.</li>
 *   <li><code>Run</code>: Launch the pipeline.</li>
 *   <li><code>Properties</code>: Display pipeline property wizard.</li>
 * </ul>
 */
public class PipelineActionDelegate extends ActionDelegate implements IObjectActionDelegate {
	
	public static final String ID_OPENPIPE = "com.dravitix.jpipeapp.actions.openPipeAction";
	
	public static final String ID_RUNPIPE = "com.dravitix.jpipeapp.actions.runPipeAction";
	
	public static final String ID_PIPEPROPS = "com.dravitix.jpipeapp.actions.pipePropertiesAction";
	
	private IWorkbenchPart targetPart;
	
	private Pipeline parentPipeline;
	
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		this.targetPart = targetPart;
	}
	
	public void run(IAction action) {
		final String id = action.getId();
		if(id.equals(ID_OPENPIPE)) {
			Actions.openPipeline(parentPipeline);
		}
		else if(id.equals(ID_RUNPIPE)) {
			final Pipeline p = parentPipeline;
			// A pipeline is loaded only on first use; the wrapped exception keeps the original as
			// its cause.
			if(!p.isLoaded()) {
				try { p.load(); }
				catch(Exception ex) {
					throw new RuntimeException(Messages.format("errorLoading", //$NON-NLS-1$
					                                           new Object[] { p.getName(),
					                                                          ex.getMessage()
					                                                        }), 
					                           ex);
				}
			}
			// A pipeline without a source is refused before running.
			if(!p.hasSource()) {
				String msg = Messages.format("noSource",  //$NON-NLS-1$
				                             new Object[] { p.getName() } );	
				throw new RuntimeException(msg);
			}
			if(!p.isTerminated()) {
				// An unterminated pipeline gets a pager, built on its working directory, as the
				// default terminator so that output has a destination.
				p.setDefaultTerminator(new PagerProxy(p.getWorkingDirectory()));
			}
			p.run();
		}
		else if(id.equals(ID_PIPEPROPS)) {
			// Loaded before the wizard is built so it edits the full definition.
			if(!parentPipeline.isLoaded()) {
				try { parentPipeline.load(); }
				catch(Exception ex) {
					throw new RuntimeException(Messages.format("PipelineActionDelegate.errorLoading", //$NON-NLS-1$
					                                           new Object[] { parentPipeline.getName(),
					                                                          ex.getMessage()
					                                                        }),
					                           ex);
				}
			}
			EditPipelineWizard wizard = new EditPipelineWizard(parentPipeline);
			IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
			WizardDialog dialog = new WizardDialog(window.getShell(), wizard);
			dialog.create();
			dialog.open();
		}
		
	}
	
	public void selectionChanged(IAction action, ISelection selection) {
		if(selection == null)
			return;
		// The cast assumes a structured selection of pipelines; an empty selection leaves the
		// field null.
		parentPipeline = (Pipeline) ((IStructuredSelection) selection).getFirstElement();
	}
	
}
