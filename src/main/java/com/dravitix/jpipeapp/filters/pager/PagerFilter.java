package com.dravitix.jpipeapp.filters.pager;

import com.dravitix.jpipe.core.ChannelClosedException;
import com.dravitix.jpipe.core.ExecutionContext;
import com.dravitix.jpipe.core.Filter;
import com.dravitix.jpipe.core.Item;
import com.dravitix.jpipe.core.ItemType;
import com.dravitix.jpipe.core.Pipe;
import com.dravitix.jpipe.filters.FilterConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;

/**
 * Sink filter that copies every data item into a temporary file and has the SWT thread page it.
 * Each run posts this object to the SWT thread twice: first to open the window, then to stop it
 * following the file.
 */
public class PagerFilter implements Filter, Runnable {
	private PagerWindow pagerWindow;
	private File outFile;
	private volatile boolean needForward;
	private Text outputWindow;
	private File workingDir;	//temporary working directory
	
	public PagerFilter(Text outputWindow, File workingDir) {
		this.outputWindow = outputWindow;
		this.workingDir = workingDir;
	}
	
	public FilterConfig getConfig() {
		return null;
	}
	
	public void run(ExecutionContext ctx, Pipe source, Pipe sink) {
		//reset output file so that each run gets its own temporary file
		outFile = null  ;
		PrintStream outStream;
		
		//create temporary file
		try {
			outFile = File.createTempFile("pager", "tmp", workingDir);
			// The file is removed when the JVM exits, not when the run ends, because the window
			// may still be reading it.
			outFile.deleteOnExit();
			outStream = null;
		} catch(IOException ex) {
			throw new RuntimeException(ex);
		}
		
		//open output stream
		try {
			// Opened in append mode on the fresh, empty temporary file.
			outStream = new PrintStream(new FileOutputStream(outFile, true));
		} catch(IOException ex) {
			throw new RuntimeException(ex);
		}
		
		//create output window; the display is kept, since the view may be closed during the run
		needForward = true;
		Display display = outputWindow.getDisplay();
		display.asyncExec(this);
		
		int recordNo = 0;
		try {
			for (;;) {
				Item item = source.remove();
				// only data items are paged, as the other terminators do
				if (item.itemType() != ItemType.Data) continue;
				outStream.print(item);
				recordNo++;
			}
		} catch(InterruptedException ex) {
		} catch(ChannelClosedException ex) {
			//work done, ignore this exception
		}
		outStream.close();
		// The second post finds pagerWindow set, so it turns forwarding off. asyncExec keeps
		// posting order, so this always follows the window creation.
		needForward = false;
		display.asyncExec(this);
	}
	
	/** runnable interface implementation: always called from SWT thread */
	public void run() {
		if (pagerWindow == null) {
			pagerWindow = new PagerWindow(outputWindow, outFile, needForward);
		} else {
			pagerWindow.setForwardMode(false);
			pagerWindow = null;
		}
	}
}
