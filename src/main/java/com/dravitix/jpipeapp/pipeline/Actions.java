/*
 * Static helpers that open, close, start and stop a pipeline from the workbench. Opening loads the
 * pipeline first if needed, then shows it in the pipeline editor; load and editor failures are
 * wrapped in RuntimeExceptions with formatted messages. Closing looks up the editor for a new
 * PipeEditorInput built on the same pipeline. Starting requires a source and sets a console
 * terminator when none is set.
 */
package com.dravitix.jpipeapp.pipeline;

import com.dravitix.jpipe.pipeline.Pipeline;
import com.dravitix.jpipeapp.filters.console.ConsoleProxy;

import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * Allows for external resource to execute commands over the pipeline.
 * 
 */
public class Actions {

	public static IEditorPart openPipeline(Pipeline pipeline) {
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();

		if (!pipeline.isLoaded()) {
			try {
				pipeline.load();
			} catch (Exception ex) {
				throw new RuntimeException(Messages.format("errorLoading", new Object[] {
						pipeline.getName(), ex.getMessage() }), ex);
			}
		}

		try {
			return page.openEditor(new PipeEditorInput(pipeline),
					"com.dravitix.jpipeapp.editors.pipelineEditor");
		} catch (PartInitException ex) {
			throw new RuntimeException(Messages.format("Actions.errorCreatingEditor",
					new Object[] { pipeline.getName(), ex.getMessage() }), ex);
		}
	}

	public static void closePipeline(Pipeline pipeline, boolean saveOption) {
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		IEditorPart editor = page.findEditor(new PipeEditorInput(pipeline));
		// If no editor is open for the pipeline, there is nothing to close.
		if (editor == null) {
			return;
		}

		page.closeEditor(editor, saveOption);
	}

	public static boolean startPipeline(Pipeline pipeline) {
		if (!pipeline.hasSource())
			throw new RuntimeException(Messages.format("noSource", new Object[] { pipeline.getName() }));

		// When the pipeline reports that it is not terminated, a ConsoleProxy is set as its
		// default terminator before it runs.
		if (!pipeline.isTerminated())
			pipeline.setDefaultTerminator(new ConsoleProxy());

		pipeline.run();
		return true;
	}

	public static void stopPipeline(Pipeline pipeline) {
		pipeline.interrupt();
	}

}
