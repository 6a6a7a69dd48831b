/*
 * Single wizard page where the user types the margin text. createControl lays out two radio
 * buttons and a multi-line text field with a FormLayout. Both radios are disabled and the first is
 * preselected, so only the plain-text mode is offered. getText reads the field directly, so it
 * returns a value only after createControl has run and while the widget still exists.
 */
package com.dravitix.jpipeapp.extensions.margin;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

public class MarginPage extends WizardPage {

    /*
     * Values are "Left" or "Right"
     */
    private String type;

    @SuppressWarnings("unused")
    private Button radio1;

    @SuppressWarnings("unused")
    private Button radio2;

    private Text replacementText;

    public MarginPage(String type) {
        super("thePage"); //$NON-NLS-1$
        this.type = type;
    }

    public void createControl(Composite parent) {

        // type is inserted as is, e.g. "Left" gives "Add Left Margin".
        setTitle("Add " + type + " Margin");
        setDescription(Messages.getString("MarginPage.description")); //$NON-NLS-1$

        Composite g = new Composite(parent, SWT.NONE);
        FormLayout layout = new FormLayout();
        layout.marginWidth = 10;
        layout.marginHeight = 10;
        layout.spacing = 10;
        g.setLayout(layout);

        radio1 = new Button(g, SWT.RADIO);
        radio1.setText(Messages.getString("MarginPage.replacement.plain.label")); //$NON-NLS-1$
        radio1.setEnabled(false);
        radio1.setSelection(true);

        radio2 = new Button(g, SWT.RADIO);
        radio2.setText(Messages.getString("MarginPage.replacement.expr.label")); //$NON-NLS-1$
        radio2.setEnabled(false);

        replacementText = new Text(g, SWT.MULTI | SWT.BORDER);

        // Stacks the controls: radio1 at the top-left, radio2 under radio1, and the text field
        // under radio2, stretched to the right and bottom edges so it fills the remaining space.
        FormData fd = new FormData();
        fd.left = new FormAttachment(0, 0);
        fd.top = new FormAttachment(0, 0);
        radio1.setLayoutData(fd);

        fd = new FormData();
        fd.left = new FormAttachment(0, 0);
        fd.top = new FormAttachment(radio1, 0);
        radio2.setLayoutData(fd);

        fd = new FormData();
        fd.left = new FormAttachment(0, 0);
        fd.top = new FormAttachment(radio2, 0);
        fd.right = new FormAttachment(100, 0);
        fd.bottom = new FormAttachment(100, 0);
        replacementText.setLayoutData(fd);

        setControl(g);
    }

    public String getText() {
        return replacementText.getText();
    }
}
