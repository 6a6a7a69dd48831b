/*
 * Shows the current license state and lets the user enter a name and a key. createDialogArea
 * collects registration values into one argument array and picks the title and subtitle formats
 * for the registered, evaluation or unlicensed state. It prefills the name and key only for a
 * registered install. okPressed requires both fields to be non-empty and passes them to
 * Registration.installKey. The dialog closes only when that call returns true; otherwise it stays
 * open with an error message.
 */
package com.dravitix.jpipeapp.common;

import com.dravitix.jpipe.admin.Registration;
import com.dravitix.jpipeapp.ImageLoader;

import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/**
 * Dialog box used to enter license key
 */

public class EnterKeyDialog extends TitleAreaDialog
{
    private static final String ICON_PATH = "/icons/key048.gif";

    private Text                  nameText;
    private Text                  keyText;

    public EnterKeyDialog()
    {
        super(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
    }

    @Override
    protected Control createDialogArea(Composite parent)
    {
        String name = null, key = null, title = null, subtitle = null;
        // Every format receives this same array, so message texts refer to values by position,
        // from getLicensedUsername at 0 to getUsesLeft at 7.
        Object args[] =
        {
                Registration.getLicensedUsername(), Registration.getKey(), Integer.valueOf(Registration.getUsageCount()), Integer.valueOf(Registration.getDaysInstalled()),
                Integer.valueOf(Registration.getDaysLeft()), Registration.getDateLastRun(), Registration.getDateKeyCreated(), Integer.valueOf(Registration.getUsesLeft())
        };

        if (Registration.isRegistered())
        {
            // Only a registered install prefills the fields, using positions 0 and 1 of the array.
            name = (String) args[0];
            key = (String) args[1];
            title = Messages.format("EnterKeyDialog.titleRegistered", args);
            subtitle = Messages.format("EnterKeyDialog.subtitleRegistered", args);
        }
        else if (Registration.isEvaluationVersion())
        {
            key = null;
            name = null;
            title = Messages.format("EnterKeyDialog.titleEvaluation", args);
            subtitle = Messages.format("EnterKeyDialog.subtitleEvaluation", args);
        }
        else
        {
            key = null;
            name = null;
            title = Messages.format("EnterKeyDialog.titleUnlicensed", args);
            subtitle = Messages.format("EnterKeyDialog.subtitleUnlicensed", args);
        }

        setTitle(title);
        setMessage(subtitle);
        // The shell caption is set as well, so the window title matches the title area.
        getShell().setText(title);
        setTitleImage(ImageLoader.getImage(ICON_PATH));

        parent = (Composite) super.createDialogArea(parent);
        parent = new Composite(parent, SWT.NULL);
        parent.setLayoutData(new GridData(GridData.FILL_BOTH));
        parent.setLayout(new GridLayout(2, false));

        {
            Label fpLabel = new Label(parent, SWT.NULL);
            fpLabel.setText(Messages.getString("EnterKeyDialog.fingerprintLabel"));
            // Dialog units come from the first label's font, and the character width hints below
            // depend on them.
            initializeDialogUnits(fpLabel);

            Text fpText = new Text(parent, SWT.BORDER | SWT.SINGLE | SWT.READ_ONLY | SWT.NO_FOCUS);
            String fp = Registration.getFingerprint();

            if (fp == null)
            {
                // A null fingerprint is shown as N/A rather than leaving the field blank.
                fp = "N/A";
            }

            fpText.setText(fp);
            GridData gd = new GridData(GridData.FILL, GridData.CENTER, true, false);
            gd.widthHint = convertWidthInCharsToPixels(12);
            fpText.setLayoutData(gd);
        }

        {
            Label nameLabel = new Label(parent, SWT.NULL);
            nameLabel.setText(Messages.getString("EnterKeyDialog.nameLabel"));
            nameText = new Text(parent, SWT.BORDER | SWT.SINGLE);
            GridData gd = new GridData(GridData.FILL, GridData.CENTER, true, false);
            gd.widthHint = convertWidthInCharsToPixels(30);
            nameText.setLayoutData(gd);

            if (name != null)
            {
                nameText.setText(name);
            }

        }

        {
            Label keyLabel = new Label(parent, SWT.NULL);
            keyLabel.setText(Messages.getString("EnterKeyDialog.keyLabel"));
            keyText = new Text(parent, SWT.BORDER | SWT.SINGLE);
            GridData gd = new GridData(GridData.FILL, GridData.CENTER, true, false);
            gd.widthHint = convertWidthInCharsToPixels(40);
            keyText.setLayoutData(gd);

            if (key != null)
            {
                keyText.setText(key);
            }
        }

        return parent;
    }

    @Override
    protected void okPressed()
    {
        String name = nameText.getText();

        // Name is checked before key; the first empty field sets its own error and keeps the
        // dialog open without calling installKey.
        if (name == null || name.length() == 0)
        {
            setErrorMessage(Messages.getString("EnterKeyDialog.noName"));
            return;
        }

        String key = keyText.getText();

        if (key == null || key.length() == 0)
        {
            setErrorMessage(Messages.getString("EnterKeyDialog.noKey"));
            return;
        }

        setErrorMessage(null);

        // A false result keeps the dialog open with the entered text for correction; only success
        // reaches super.okPressed, which closes the dialog with OK.
        if (!Registration.installKey(name, key))
        {
            setErrorMessage(Messages.getString("EnterKeyDialog.invalidKey"));
            return;
        }

        super.okPressed();
    }
}
