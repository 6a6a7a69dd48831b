package com.dravitix.jpipeapp.pipeline.helpers;

import com.dravitix.jpipeapp.pipeline.helpers.ffind.ShellPatternWizard;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.PlatformUI;

/**
 * The Pipeline menu's helper actions: each opens the processor helper wizard its action id names.
 * The id is the wizard's class name, or for the shell-pattern wizard the key prefix of its texts
 * and templates.
 */
public class WizardProcessor extends AbstractProcessor {
	
	public static final String ID_FINDBYNAME = "com.dravitix.jpipeapp.pipeline.helpers.findByName";
	
	public void run(IAction action) {
		String id = action.getId();
		IWizard wizard;
		if (id.equals(ID_FINDBYNAME)) {
			wizard = new ShellPatternWizard(id);
		} else {
			// Loaded by name, as the filters view loads the filter wizards.
			try {
				wizard = (IWizard)Class.forName(id).newInstance();
			} catch (Exception ex) {
				throw new RuntimeException(
					Messages.format(
						"WizardProcessor.errorLoading",
						new Object[] { id, ex.getMessage() }),
					ex);
			}
		}
		WizardDialog dialog = new WizardDialog(
			PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);
		dialog.create();
		dialog.open();
	}
	
}
