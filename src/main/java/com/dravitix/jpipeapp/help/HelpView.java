package com.dravitix.jpipeapp.help;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.events.ExpansionAdapter;
import org.eclipse.ui.forms.events.ExpansionEvent;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.ui.forms.widgets.FormText;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.TableWrapData;
import org.eclipse.ui.forms.widgets.TableWrapLayout;
import org.eclipse.ui.part.ViewPart;

/**
 * The help view, showing the tutorial sections as expandable items.
 * 
 */
public class HelpView extends ViewPart {

	private static final String LAUNCH_BROWSER_KEY = "com.dravitix.jpipeapp.help.launchBrowser";
	public static final String ID_VIEW = "com.dravitix.jpipeapp.help.HelpView";

	private FormToolkit toolkit;
	private ScrolledForm form;
	private BrowserLauncher launcher = new BrowserLauncher(this);
	private ExpansionHandler expander = new ExpansionHandler(this);

	/**
	 * Returns the contents stored in a text resource file.
	 * 
	 * @param resname
	 * @return
	 * @throws IOException
	 */
	private String loadContents(String resname) throws IOException {
		// The reader uses the platform default charset and reads in 256-char chunks until end of
		// stream. A missing resource is reported as an IOException.
		InputStream stream = HelpView.class.getResourceAsStream(resname);
		if (stream == null)
			throw new FileNotFoundException(resname);
		InputStreamReader in = new InputStreamReader(stream);
		char buffer[] = new char[256];
		StringBuffer sbuf = new StringBuffer();
		int len;
		while ((len = in.read(buffer, 0, buffer.length)) != -1)
			sbuf.append(buffer, 0, len);
		return sbuf.toString();
	}

	/**
	 * So this method will, given the key, retrieve the correspondent localized
	 * string in the properties file.
	 * 
	 * @param key
	 *            The resource key.
	 * @return A Localized string.
	 */
	private String loadResource(final String key) {
		String value = Messages.getString(key);

		if ((value != null) && (value.length() != 0) && (value.charAt(0) != '!'))
			return value;

		// If we're here, then the value was wrong.
		return Messages.getString(key);
	}

	/**
	 * Adds a collapsable section, formatted with apropiate text resources.
	 * 
	 * @param title
	 *            The title of the section.
	 * @param body
	 *            The body to show when expanded.
	 */
	private void addSection(String title, String body) {
		ExpandableComposite ec = toolkit.createExpandableComposite(form.getBody(),
				ExpandableComposite.TREE_NODE | ExpandableComposite.CLIENT_INDENT);

		ec.setText(title);
		ec.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB));

		FormText client = toolkit.createFormText(ec, true);

		client.addHyperlinkListener(launcher);

		client.setText(body, true, true);
		ec.setClient(client);

		ec.addExpansionListener(expander);
	}

	/**
	 * Creates the section of the help view.
	 * 
	 * @see org.eclipse.ui.part.WorkbenchPart#createPartControl(Composite)
	 */
	public void createPartControl(Composite parent) {
		toolkit = new FormToolkit(parent.getDisplay());
		form = toolkit.createScrolledForm(parent);

		form.setText("Ferrite Tutorials");

		TableWrapLayout layout = new TableWrapLayout();

		form.getBody().setLayout(layout);

		String body = "";

		// Section keys are numbered from 1 upward with no fixed count. The loop stops at the first
		// title that is missing, empty or starts with '!'. For example, with title_1 and title_2
		// set but no title_3, two sections are shown.
		for (int num = 1;; ++num) {
			String title = Messages.getString("HelpView.title_" + num);

			if ((title == null) || (title.length() == 0) || (title.charAt(0) == '!'))
				break;

			String location = Messages.getString("HelpView.location_" + num);

			// A section whose resource cannot be read is left out, and the loop goes on with the
			// next number.
			try {
				body = loadContents(location);

				addSection(title, body);
			} catch (IOException ex) {

			}
		}
	}

	/** Sets the focus */
	public void setFocus() {
		form.setFocus();
	}

	/** Disposes the toolkit */
	public void dispose() {
		toolkit.dispose();
		super.dispose();
	}

	/**
	 * Expansion handler for the whole view
	 * 
	 */
	private static class ExpansionHandler extends ExpansionAdapter {
		private final HelpView view;

		private ExpansionHandler(HelpView view) {
			this.view = view;
		}

		/**
		 * Changes the state of the each element in the form.
		 * 
		 * @see org.eclipse.ui.forms.events.IExpansionListener#expansionStateChanged
		 *      (org.eclipse.ui.forms.events.ExpansionEvent)
		 */
		public void expansionStateChanged(ExpansionEvent event) {
			// The scrolled form must recompute its layout and scroll bars after a section opens or
			// closes. Otherwise expanded text is clipped.
			view.form.reflow(true);
		}
	}

	/**
	 * Browser launcher for the whole view.
	 * 
	 */
	private static class BrowserLauncher extends HyperlinkAdapter {
		private final HelpView view;

		private BrowserLauncher(HelpView view) {
			this.view = view;
		}

		/**
		 * Launches a link given by an user click.
		 * 
		 * @see org.eclipse.ui.forms.events.IHyperlinkListener#linkActivated
		 *      (org.eclipse.ui.forms.events.HyperlinkEvent)
		 */
		public void linkActivated(HyperlinkEvent event) {
			final String url = event.getHref().toString();
			String title = view.loadResource("title");
			String message = view.loadResource("message");
			String toggleMessage = view.loadResource("toggleMessage");
			final IPreferenceStore store = PlatformUI.getPreferenceStore();

			// This key is kept apart from LaunchBrowser's "launchBrowser" key, so the choice made
			// here does not affect the menu actions, and the other way round.
			boolean dontAsk = store.getBoolean(LAUNCH_BROWSER_KEY);
			if (!dontAsk) {
				final MessageDialogWithToggle dlg = MessageDialogWithToggle.openYesNoQuestion(PlatformUI
						.getWorkbench().getActiveWorkbenchWindow().getShell(), title, message,
						toggleMessage, dontAsk, PlatformUI.getPreferenceStore(), LAUNCH_BROWSER_KEY);
				// The toggle is stored whatever the answer. Once it is set, later link clicks
				// launch without the dialog.
				dontAsk = dlg.getToggleState();
				store.setValue(LAUNCH_BROWSER_KEY, dontAsk);

				if (dlg.getReturnCode() != IDialogConstants.YES_ID)
					return;
			}
			Program.launch(url);
		}
	}
}
