/*
 * Wizard page that asks which field numbers to keep, either through an all-fields checkbox or a
 * typed list of positive integers. Checkbox clicks and text edits both go through uiUpdate, which
 * enables or disables the text box and sets page completeness from parseFields. Text edits report
 * errors on the page, while checkbox toggles and the first check stay silent. Optional minimum and
 * maximum counts come from the message bundle when the control is built, and the id prefixes every
 * message key.
 */
package com.dravitix.jpipeapp.extensions.field;

import java.util.ArrayList;
import java.util.StringTokenizer;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class FieldPage extends WizardPage
{
    private String id;
    private Text fieldText;
    private Button allFieldsCheck;
    /**
     * A value of zero or less, such as the default -1, means no limit, since both checks apply
     * only when the value is positive.
     */
    private int maxNumFields = -1;
    private int minNumFields = -1;

    private static class AllFieldsHandler extends SelectionAdapter
    {
        private final FieldPage page;

        private AllFieldsHandler(FieldPage page)
        {
            this.page = page;
        }

        public void widgetSelected(SelectionEvent event)
        {
            page.uiUpdate(true);
        }
    }

    private class FieldParseHandler implements ModifyListener
    {
        public void modifyText(ModifyEvent event)
        {
            uiUpdate(false);
        }
    }

    private int[] parseFields(boolean silent)
    {
        String fields = fieldText.getText();
        // Tokens are split on spaces, semicolons and commas, so "3, 1;4" gives [3, 1, 4]; order
        // and duplicates are kept.
        StringTokenizer tk = new StringTokenizer(fields, " ;,", false);
        int i = 0;
        ArrayList farr = new ArrayList();
        // Message arguments: {0} minimum, {1} maximum, {2} one-based position of the current
        // token, {3} its text, {4} its parsed value or null.
        Object[] args = new Object[] { new Integer(minNumFields), new Integer(maxNumFields), null, null, null };
        while (tk.hasMoreElements()) {
            i++;
            String f = tk.nextToken();
            args[2] = new Integer(i); args[3] = f; args[4] = null;
            // Fails as soon as the token count passes the maximum, before that token is parsed.
            if (maxNumFields > 0 && i > maxNumFields) {
                if (!silent) {
                    setErrorMessage(Messages.format(id + ".maxFieldsExceeded", args));
                }
                return null;
            }
            try {
                int index = Integer.parseInt(f);
                args[4] = new Integer(index);
                // Zero is rejected as well as negatives. Each accepted token clears any earlier
                // error message.
                if (index > 0) {
                    setErrorMessage(null);
                    farr.add(new Integer(index));
                }
                else {
                    if (!silent) {
                        setErrorMessage(Messages.format(id + ".noNegativeNumber", args));
                    }
                    return null;
                }
            }
            catch (NumberFormatException ex) {
                if (!silent) {
                    setErrorMessage(Messages.format(id + ".invalidField", args));
                }
                return null;
            }
        }
        if (i == 0) {
            if (!silent) {
                setErrorMessage(Messages.format(id + ".requireField", args));
            }
            return null;
        }
        // Too few fields makes the page incomplete with no message, even when not silent.
        if (minNumFields > 0 && i < minNumFields) {
            return null;
        }
        setErrorMessage(null);
        int[] ff = new int[farr.size()];
        for (i = 0; i < ff.length; i++) {
            ff[i] = ((Integer) farr.get(i)).intValue();
        }
        return ff;
    }

    private void uiUpdate(boolean silent)
    {
        // Checking all fields disables the text box and makes the page complete whatever the box
        // holds.
        if (allFieldsCheck.getSelection()) {
            fieldText.setEnabled(false);
            setPageComplete(true);
        }
        else {
            fieldText.setEnabled(true);
            setPageComplete(parseFields(silent) != null);
        }
    }

    public FieldPage(String id)
    {
        super("fieldPage"); //$NON-NLS-1$
        this.id = id;
    }

    public void setMaxNumFields(int maxNumFields)
    {
        this.maxNumFields = maxNumFields;
    }

    public void setMinNumFields(int minNumFields)
    {
        this.minNumFields = minNumFields;
    }

    /**
     * Reads maxFields and minFields only if they are present; a present but non-numeric value
     * makes Integer.parseInt throw NumberFormatException.
     */
    public void createControl(Composite parent)
    {
        setTitle(Messages.getString(id + ".fieldPageTitle")); //$NON-NLS-1$
        setMessage(Messages.getString(id + ".fieldPageSubtitle")); //$NON-NLS-1$
        String value = Messages.getString(id + ".maxFields"); //$NON-NLS-1$
        if (value.length() > 0 && value.charAt(0) != '!') {
            setMaxNumFields(Integer.parseInt(value));
        }
        value = Messages.getString(id + ".minFields"); //$NON-NLS-1$
        if (value.length() > 0 && value.charAt(0) != '!') {
            setMinNumFields(Integer.parseInt(value));
        }

        parent = new Composite(parent, SWT.NONE);
        parent.setLayoutData(new GridData(GridData.FILL_BOTH));
        parent.setLayout(new GridLayout(2, false));

        allFieldsCheck = new Button(parent, SWT.CHECK);
        allFieldsCheck.setText(Messages.getString(id + ".allFieldsLabel")); //$NON-NLS-1$
        allFieldsCheck.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, false, false, 2, 1));
        allFieldsCheck.addSelectionListener(new AllFieldsHandler(this));
        // With a maximum set, the checkbox is disabled and left unchecked, so the user must type
        // fields; otherwise it starts checked.
        if (maxNumFields > 0) {
            allFieldsCheck.setEnabled(false);
        }
        else {
            allFieldsCheck.setSelection(true);
        }

        Label label = new Label(parent, SWT.NONE);
        label.setText(Messages.getString(id + ".fieldLabel")); //$NON-NLS-1$

        fieldText = new Text(parent, SWT.SINGLE | SWT.BORDER);
        fieldText.addModifyListener(new FieldParseHandler());
        GridData gd = new GridData(GridData.FILL, GridData.CENTER, true, false);
        gd.widthHint = convertWidthInCharsToPixels(20);
        fieldText.setLayoutData(gd);

        // Sets the first completeness state silently, so an empty text box under a maximum leaves
        // the page incomplete without showing an error.
        uiUpdate(true);
        
        setControl(parent);
    }

    public boolean allFieldsSelected()
    {
        return allFieldsCheck.getSelection();
    }

    /**
     * Returns an empty array when all fields are selected, otherwise the silent parse result,
     * which is null for invalid input.
     */
    public int[] getFields()
    {
        if (allFieldsCheck.getSelection()) {
            return new int[0];
        }        
        return parseFields(true);
    }

}
