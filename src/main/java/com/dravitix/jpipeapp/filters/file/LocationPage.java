/*
 * Wizard page that takes a URL string and can test it by reading the resource on a background
 * thread, showing the text it reads in a read-only area. The Verifier thread pushes text chunks
 * into a bounded buffer and schedules this page's run method on the UI thread. run drains the
 * buffer into the area and, once the thread marks the end of input, re-enables the controls. Abort
 * interrupts the thread. The page counts as complete whenever the location field is non-empty.
 */
package com.dravitix.jpipeapp.filters.file;

import EDU.oswego.cs.dl.util.concurrent.BoundedBuffer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class LocationPage extends WizardPage implements Runnable {

	private static final String ID_PAGE = "locationPage";

	private Text locationText;
	private Text errorArea;

	private Button verifyButton;
	private Button abortButton;

	/**
	 * Shared between the Verifier thread, which puts chunks, and run on the UI thread, which takes
	 * them; each new Verifier replaces it.
	 */
	private BoundedBuffer bbuffer;

	private Verifier verifier;
	
	/**
	 * Volatile because the worker sets it and the UI thread reads it in run; true means the worker
	 * has finished and the controls can be restored.
	 */
	private volatile boolean eofSeen;
	
	private String location;

	/**
	 * Any non-empty text enables Verify and marks the page complete, without checking that it is a
	 * valid URL.
	 */
	private class LocationHandler implements ModifyListener {
		public void modifyText(ModifyEvent event) {
			String urlStr = locationText.getText();
			boolean cond = urlStr.length() > 0;
			verifyButton.setEnabled(cond);
			setPageComplete(cond);
		}
	}

	/**
	 * Interrupts the running worker, if there is one; the worker turns the resulting
	 * InterruptedException into an "Interrupted!" note in the text area.
	 */
	private static class AbortHandler extends SelectionAdapter {
		private final LocationPage page;

		private AbortHandler(LocationPage page) {
			this.page = page;
		}

		public void widgetSelected(SelectionEvent event) {
			if (page.verifier != null) {
				page.verifier.interrupt();
			}
		}
	}

	private static class Verifier extends Thread {
		private URL url;
		private final LocationPage page;

        public Verifier(LocationPage page, URL url) {
            this.page = page;
            this.url = url;
        }

        public void run() {
            // Holds up to 256 chunks of at most 1024 characters each; put blocks while all 256 are
            // waiting to be shown.
            page.bbuffer = new BoundedBuffer(256);
            InputStreamReader in = null;
            try {
                char[] buffer = new char[1024];

                in = new InputStreamReader(url.openStream());
                
                page.eofSeen = false;
                
                int len;
                while ((len = in.read(buffer, 0, buffer.length)) != -1) {
                    String s = new String(buffer, 0, len);
                    page.bbuffer.put(s);

                    // flush to the text area on the UI thread once the buffer is full
                    if (page.bbuffer.size() == page.bbuffer.capacity()) {
                        page.errorArea.getDisplay().asyncExec(page);
                    }
                }
            } catch (InterruptedException ex) {
                try {
                    page.bbuffer.put("\nInterrupted!");
                } catch (InterruptedException ex1) {
                }
            } catch (IOException ex) {
                try {
                    // An I/O failure, such as an unknown host, is reported in the text area rather
                    // than as a page error message.
                    page.bbuffer.put(Messages.format("LocationPage.ioException",
                            new Object[] { ex.getMessage() }));
                } catch (InterruptedException ex1) {
                }
            } finally {
                // Always runs, even on error or abort, so the stream is closed, the UI gets a
                // final drain and its controls re-enabled.
                try {
                    if (in != null)
                        in.close();
                } catch (IOException ex) {
                }
                // Set before the final drain is queued, so that run sees it and restores the
                // controls.
                page.eofSeen = true;
                page.errorArea.getDisplay().asyncExec(page);
            }
        }
	}

	/**
	 * Runs on the UI thread through asyncExec. It takes chunks and appends each one to the text
	 * area until the buffer is empty. If the worker has finished, it then re-enables the location
	 * field and Verify, disables Abort and drops the worker.
	 */
	public void run() {
		while (true) {
			// Checking the size first keeps take from blocking the UI thread on an empty buffer.
			if (bbuffer.size() == 0)
				break;

			try {
				String s = (String) bbuffer.take();
				errorArea.append(s);
			} catch (InterruptedException ex) {
				break;
			}
		}
		
		if(eofSeen){
			locationText.setEnabled(true);
			verifyButton.setEnabled(true);
			abortButton.setEnabled(false);

			verifier = null;
		}
	}

	/**
	 * Reports empty or malformed input as a page error and marks the page incomplete. For a valid
	 * URL, it locks the field and Verify, enables Abort and starts a new Verifier.
	 */
	private static class VerifyHandler extends SelectionAdapter {
		private final LocationPage page;

		private VerifyHandler(LocationPage page) {
			this.page = page;
		}

		public void widgetSelected(SelectionEvent event) {
			String url = page.locationText.getText();
			if (url.length() == 0) {
				page.setErrorMessage(Messages.getString("LocationPage.urlRequired"));
				page.setPageComplete(false);
				return;
			}

			URL u = null;
			try {
				u = new URL(url);
			} catch (MalformedURLException ex) {
				page.setErrorMessage(Messages.format("LocationPage.invalidURL",
						new Object[] { url, ex.getMessage() }));
				page.setPageComplete(false);
				return;
			}

			// Clears the output and any error of an earlier verification.
			page.errorArea.setText("");
			page.setErrorMessage(null);

			page.locationText.setEnabled(false);
			page.verifyButton.setEnabled(false);
			page.abortButton.setEnabled(true);

			page.verifier = new Verifier(page, u);
			page.verifier.start();

			// Completeness reflects only a well-formed URL; whether the read succeeds shows later
			// in the text area.
			page.setPageComplete(true);
		}
	}

	public LocationPage() {
		super(ID_PAGE);
	}
	
	/**
	 * The given location fills the field once the control is created.
	 */
	public LocationPage(String location) {
		super(ID_PAGE);
		
		this.location = location;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
	 */
	public void createControl(Composite parent) {
		setTitle(Messages.getString("LocationPage.title"));
		setDescription(Messages.getString("LocationPage.subtitle"));

        Composite comp = new Composite(parent, SWT.NONE);
        comp.setLayout(new GridLayout(1, false));
		comp.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER, false, false));
		
		initializeDialogUnits(comp);

		Label label = new Label(comp, SWT.NONE);
		label.setText(Messages.getString("LocationPage.locationLabel"));

		locationText = new Text(comp, SWT.BORDER);
		
		if (location != null)
			locationText.setText(location);

		GridData gd = new GridData(GridData.FILL, GridData.CENTER, true, false);
		gd.widthHint = convertWidthInCharsToPixels(30);
		locationText.setLayoutData(gd);

		locationText.addModifyListener(new LocationHandler());

		Composite buttComp = new Composite(comp, SWT.BORDER);
		buttComp.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER, false, false));

		RowLayout rl = new RowLayout();
		rl.marginWidth = 20;
		rl.spacing = 20;
		buttComp.setLayout(rl);

		verifyButton = new Button(buttComp, SWT.PUSH);
		verifyButton.setText(Messages.getString("LocationPage.verifyButton"));
		verifyButton.addSelectionListener(new VerifyHandler(this));

		abortButton = new Button(buttComp, SWT.PUSH);
		abortButton.setText(Messages.getString("LocationPage.abortButton"));
		abortButton.addSelectionListener(new AbortHandler(this));
		abortButton.setEnabled(false);

		errorArea = new Text(comp, SWT.V_SCROLL | SWT.H_SCROLL | SWT.MULTI
				| SWT.READ_ONLY | SWT.BORDER);
		// Uses a font stored in the display under the key "textFont" when one is present;
		// otherwise the default font stays.
		Font font = (Font) comp.getDisplay().getData("textFont");
		if (font != null)
			errorArea.setFont(font);

		GridData gd1 = new GridData(GridData.FILL, GridData.FILL, true, true);
		gd1.widthHint = convertWidthInCharsToPixels(30);
		gd1.heightHint = convertHeightInCharsToPixels(10);
		errorArea.setLayoutData(gd1);

		setControl(comp);
	}
	
	public String getLocation(){
		return locationText.getText();
	}

}
