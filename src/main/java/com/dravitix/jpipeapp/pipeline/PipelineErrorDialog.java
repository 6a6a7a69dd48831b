/*
 * Error dialog for a failure inside one filter of a running pipeline. fillMessage builds a shared
 * argument array from the filter id, the pipeline name and the exception and its cause, then
 * formats the four message labels from it. getDetail reuses the same array, so fillMessage must
 * run first.
 */
package com.dravitix.jpipeapp.pipeline;

import com.dravitix.jpipe.core.Filter;
import com.dravitix.jpipe.pipeline.Pipeline;
import com.dravitix.jpipeapp.common.ErrorDialog;

import java.io.PrintWriter;
import java.io.StringWriter;

public class PipelineErrorDialog extends ErrorDialog {
	
	private Pipeline pipeline;
	
	private Thread thread;
	
	private Filter filter;
	
	public PipelineErrorDialog(Pipeline pipeline, Thread thread, Filter filter, Throwable exception) {
		super(exception);
		this.pipeline = pipeline;
		this.thread = thread;
		this.filter = filter;
	}
	
	protected void fillMessage() {
		// String.valueOf turns a null message into the text "null" instead of failing.
		StringBuffer message = new StringBuffer(String.valueOf(exception.getMessage()));
		String filterId = filter.getConfig().getFilterId();
		if(filterId == null)
			filterId = "(unknown)"; //$NON-NLS-1$
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		exception.printStackTrace(pw);
		String traceStr = sw.toString();
		String causeStr = ""; //$NON-NLS-1$
		Throwable cause = exception.getCause();
		if(cause != null) {
			// Example: message "Read failed" with cause "file missing" becomes "Read failed : file
			// missing".
			message.append(" : ").append(cause.getMessage()); //$NON-NLS-1$
			StringWriter sw1 = new StringWriter();
			PrintWriter pw1 = new PrintWriter(sw1);
			cause.printStackTrace(pw1);
			causeStr = sw1.toString();
		}
		// Positions matter to the message templates: 0 filter id, 1 pipeline name, 2 message, 3
		// exception class, 4 stack trace, 5 cause trace, which is empty without a cause.
		args = new Object[] {
			filterId,
			pipeline.getName(),
			message.toString(),
			exception.getClass().getName(),
			traceStr,
			causeStr
		};
		message_1.setText(Messages.format("PipelineErrorDialog.message_1", args)); //$NON-NLS-1$
		message_2.setText(Messages.format("PipelineErrorDialog.message_2", args)); //$NON-NLS-1$
		message_3.setText(Messages.format("PipelineErrorDialog.message_3", args)); //$NON-NLS-1$
		message_4.setText(Messages.format("PipelineErrorDialog.message_4", args));		 //$NON-NLS-1$
	}
	
	protected String getDetail() {
		// Uses the array filled by fillMessage.
		return Messages.format("PipelineErrorDialog.details", args); //$NON-NLS-1$
	}
	
}
