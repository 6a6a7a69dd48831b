package com.dravitix.jpipeapp.help;

import com.dravitix.jpipe.admin.Registration;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PlatformUI;

/**
 * Allows to launch any URL to the user's preferred internet browser.<br>
 * This action is used in menu items.
 * 
 */
public class LaunchBrowser extends Action implements IWorkbenchWindowActionDelegate {

	private static final String PREFKEY = "launchBrowser";

	private String id;

	private IWorkbenchWindow window;

	/**
	 * Returns the reference to the shell in which this action will operate.
	 * 
	 * @return A reference to the current shell.
	 */
	protected Shell getShell() {
		return window.getShell();
	}

	/**
	 * Inits the action with specified workbench window.
	 * 
	 * @param window
	 *            The current workbench window.
	 * 
	 * @see org.eclipse.ui.IWorkbenchWindowActionDelegate#init(org.eclipse.ui.IWorkbenchWindow)
	 */
	public void init(IWorkbenchWindow window) {
		this.window = window;
	}

	/**
	 * Looks up the localized string for this action's id and the given key,
	 * falling back to the plain key.
	 * 
	 * @param key
	 *            The key of the properties file.
	 * @return A localized string.
	 */
	private String loadResource(final String key) {
		// Looks up "<id>.<key>" first and falls back to the bare key. For example, id "x.site" and
		// key "title" try "x.site.title", then "title".
		String value = Messages.getString(id + "." + key);

		if ((value != null) && (value.length() != 0) && (value.charAt(0) != '!'))
			return value;

		// If we're here, then the value was wrong.
		return Messages.getString(key);
	}

	/**
	 * Launches the user's internet browser and moves to the site registered for
	 * this menu item.
	 * 
	 * @param action
	 *            The current action for the current menu
	 * 
	 * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
	 */
	public void run(IAction action) {
		// The id must be set before loadResource is called, since every lookup is prefixed with
		// it.
		id = action.getId();

		String title = this.loadResource("title");
		String message = this.loadResource("message");
		String toggleMessage = this.loadResource("toggleMessage");
		IPreferenceStore store = PlatformUI.getPreferenceStore();

		boolean dontAsk = store.getBoolean(PREFKEY);
		if (!dontAsk) {
			MessageDialogWithToggle dlg = MessageDialogWithToggle.openYesNoQuestion(getShell(),
					title, message, toggleMessage, dontAsk, PlatformUI.getPreferenceStore(), PREFKEY);

			dontAsk = dlg.getToggleState();
			store.setValue(PREFKEY, dontAsk);

			if (dlg.getReturnCode() != IDialogConstants.YES_ID) {
				return;
			}
		}

		String type;

		// Evaluation is checked before registration, so an evaluation copy is reported as
		// "evaluation" even if it is also registered.
		if (Registration.isEvaluationVersion())
			type = "evaluation";
		else if (Registration.isRegistered())
			type = "registered";
		else
			type = "none";

		// The arguments are passed in this order: major version, minor version, registration type.
		final Object args[] = new Object[] {
				Platform.getProduct().getProperty("majorVersion"),
				Platform.getProduct().getProperty("minorVersion"), type };

		String url = Messages.format(id + ".url", args);

		// With no usable URL nothing is launched, even after the user answered Yes.
		if ((url == null) || (url.length() == 0) || (url.charAt(0) == '!'))
			return;

		Program.launch(url);
	}

	/**
	 * Not used, really.
	 * 
	 * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction,
	 *      org.eclipse.jface.viewers.ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		// Nothing may be needed here.
	}

	/**
	 * Not used, really.
	 * 
	 * @see org.eclipse.ui.IWorkbenchWindowActionDelegate#dispose()
	 */
	public void dispose() {
		// Nothing may be needed here.
	}

}
