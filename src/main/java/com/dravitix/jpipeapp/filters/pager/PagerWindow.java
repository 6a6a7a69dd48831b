package com.dravitix.jpipeapp.filters.pager;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import org.eclipse.swt.widgets.Text;

/**
 * Shows a file in a Text widget. While seekForward is on, it rechecks the file every TIMEOUT ms (3
 * seconds) and appends what was added; then, or when the widget is disposed, it closes the file.
 */
public class PagerWindow implements Runnable {
	private Text text;
	private File inputFile;
	private FileReader reader;
	private boolean seekForward;
	private long bytesLoaded;
	private static final int TIMEOUT = 3000;
	private int forwardCount = 0;
	
	/** read and show more data. This method should be called from SWT thread */
	public void doForward() {
		if (reader == null) {
			return;
		}
		if (inputFile.length() > bytesLoaded) {
			try {
				char[] charBuffer = new char[512];
				StringBuffer sb = new StringBuffer();
				int len;
				// The reader keeps its position, so each pass continues where the previous one
				// stopped.
				while ((len = reader.read(charBuffer, 0, charBuffer.length)) > 0) {
					bytesLoaded += len;
					sb.append(charBuffer, 0, len);
					// The widget is disposed when the view closes. Leaving here also ends the
					// timer chain and closes the file.
					if (text.isDisposed()) {
						break;
					}
					//flush accumulated text to the widget in chunks
					if ((len = sb.length()) > 10000) {
						text.append(sb.toString());
						sb.delete(0, len);
					}
				}
				if (!text.isDisposed()) {
					text.append(sb.toString());
				}
			} catch(IOException ex) {
				//file removed - task cancelled
			}
		}
		//reschedule runnable to run again if need seek forward, else the file is read to its end
		if (seekForward && !text.isDisposed()) {
			text.getDisplay().timerExec(TIMEOUT, this);
		} else {
			closeFile();
		}
	}
	
	public void run() {
		if (reader == null) {
			return;
		}
		doForward();
	}
	
	private final void closeFile() {
		if (reader == null) {
			return;
		}
		// The reader is cleared even when close fails, so a later call never closes it twice.
		try {
			reader.close();
		} catch(IOException ex) {
			//ignore silently - we do our best
			return;
		} finally {
			reader = null;
		}
	}
	
	/**
	 * Replaces the widget text with the whole file, then starts polling if forwarding is on.
	 */
	private void showFile(File file) {
		try {
			closeFile();
			bytesLoaded = 0;
			reader = new FileReader(file);
			
			char[] charBuffer = new char[512];
			StringBuffer sb = new StringBuffer();
			int len;
			while ((len = reader.read(charBuffer, 0, charBuffer.length)) > 0) {
				sb.append(charBuffer, 0, len);
			}
			text.setText(sb.toString());
			// Counts chars read, the same unit doForward adds to it.
			bytesLoaded = sb.length();
			if (seekForward) {
				text.getDisplay().timerExec(TIMEOUT, this);
			} else {
				closeFile();
			}
		} catch(IOException ex) {
			//if file removed, this is fatal error - throw exception
			throw new RuntimeException(ex);
		}
	}
	
	public PagerWindow(Text text, File inputFile, boolean seekForward) {
		this.text = text;
		this.seekForward = seekForward;
		this.inputFile = inputFile;
		showFile(inputFile);
	}
	
	/** turn forward mode on/off. This way we propagate to swt thread that producing task finished and
	 * file might be deleted. This method should be called from swt thread */
	public void setForwardMode(boolean mode) {
		seekForward = mode;
	}
}
