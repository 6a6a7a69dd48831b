/*
 * Reacts to pipeline editor parts: activating one brings its console into view, and closing one
 * unloads its pipeline if it is dirty. Every other part, and the remaining part events, are
 * ignored.
 */
package com.dravitix.jpipeapp.pipeline;

import com.dravitix.jpipe.filters.FilterProxy;
import com.dravitix.jpipe.pipeline.Pipeline;
import com.dravitix.jpipeapp.common.ConsoleLogger;
import com.dravitix.jpipeapp.filters.console.ConsoleProxy;

import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.MessageConsole;

public class EditorPartListener implements IPartListener {

	public void partActivated(IWorkbenchPart part) {
		if (!(part instanceof TreeEditor))
			return;

		Pipeline pipeline = ((TreeEditor) part).getPipeline();
		FilterProxy term = pipeline.getDefaultTerminator();

		if (term == null)
			return;

		// Only console terminators have a console to show; other terminator types leave the
		// console view unchanged.
		if (!(term instanceof ConsoleProxy))
			return;

		ConsoleProxy cterm = (ConsoleProxy) term;
		MessageConsole console = cterm.getConsole();

		// A console terminator without its own console falls back to the system console.
		if (console == null)
			console = ConsoleLogger.getSystemConsole();

		ConsolePlugin.getDefault().getConsoleManager().showConsoleView(console);
	}

	public void partBroughtToTop(IWorkbenchPart part) {
		
	}

	public void partClosed(IWorkbenchPart part) {
		if (!(part instanceof TreeEditor))
			return;

		Pipeline pipeline = ((TreeEditor) part).getPipeline();
		if (pipeline.isDirty())
			pipeline.unload();
	}

	public void partDeactivated(IWorkbenchPart part) {
		

	}

	public void partOpened(IWorkbenchPart part) {
		

	}

}
