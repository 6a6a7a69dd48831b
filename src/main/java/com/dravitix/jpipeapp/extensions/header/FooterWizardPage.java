/*
 * Wizard page that collects a block of text and the address it is tied to: a line number, a
 * pattern chosen through RegexDialog, or the last line. Focus-loss listeners on the text fields
 * and the Set button's handler both call uiUpdate, which enables or disables finish from the
 * current widget state. Once finish is pressed, HFWizard reads getAddress and getText, which map
 * the selected radio to the matching Address factory.
 */
package com.dravitix.jpipeapp.extensions.header;

import com.dravitix.jpipe.core.Util;
import com.dravitix.jpipe.filters.red.Address;
import com.dravitix.jpipeapp.filters.red.RegexDialog;

import java.util.regex.Pattern;

import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Text;

public class FooterWizardPage extends WizardPage {
    private Group textGroup;

    private Text text;

    /**
     * Pattern accepted in the regex dialog; it stays null until a dialog closes with OK, and keeps
     * its last accepted value even if another radio is picked later.
     */
    private Pattern regex;

    /**
     * The three radios share outerGroup as parent, so the user can select only one; which one is
     * selected decides both completion and the address kind.
     */
    private Button radio2;

    private Button radio3;

    private Button radio4;

    private Text numberText;

    /**
     * Read-only display of the accepted pattern, written only by SetRegexHandler.
     */
    private Text regexText;

    private static class SetRegexHandler extends SelectionAdapter {
        private final FooterWizardPage page;

        private SetRegexHandler(FooterWizardPage page) {
            this.page = page;
        }

        public void widgetSelected(SelectionEvent event) {
            // The regex radio is selected, and its siblings cleared, before the dialog opens, so
            // the completion check below judges the regex choice even when the dialog is cancelled.
            page.radio2.setSelection(false);
            // Setting a radio's selection from code does not clear its siblings, so all three are
            // set by hand.
            page.radio3.setSelection(true);
            page.radio4.setSelection(false);

            // The current pattern, null on first use, is handed to the dialog as its starting
            // value.
            RegexDialog dlg = new RegexDialog(page.getShell(), page.regex);
            dlg.setTitle(Messages.getString("FooterWizardPage.rxDialog.title"),
                    Messages.getString("FooterWizardPage.rxDialog.description"));
            // On cancel the earlier pattern and its display stay as they were; with no earlier
            // pattern the check below leaves the page incomplete.
            if (dlg.open() == Window.OK) {
                page.regex = dlg.getPattern();
                page.regexText.setText(Util.regex_toString(page.regex));
            }

            page.uiUpdate();
        }
    }

    /**
     * Attached to the main text, the number field and the regex display, so completion is
     * re-checked whenever any of them loses focus.
     */
    private static class FocusHandler extends FocusAdapter {
        private final FooterWizardPage page;

        private FocusHandler(FooterWizardPage page) {
            this.page = page;
        }

        public void focusLost(FocusEvent event) {
            page.uiUpdate();
        }
    }

    /**
     * Finish requires non-empty text and a selected mode with its input present: a whole number,
     * a chosen pattern, or nothing for last. With no radio selected the page stays incomplete.
     */
    private void uiUpdate() {
        if (text.getCharCount() == 0) {
            setPageComplete(false);
            return;
        }

        // Example: non-empty text with the numbered radio: "5" or "-2" completes the page, while
        // "5a" or an empty field throws and leaves it incomplete.
        if (radio2.getSelection()) {
            // The text must parse as an int, as getAddress reads it.
            try {
                Integer.parseInt(numberText.getText());
                setPageComplete(true);
            } catch (NumberFormatException ex) {
                setPageComplete(false);
            }
        } else if (radio3.getSelection()) {
            // Picking the regex radio without ever accepting a pattern leaves regex null and the
            // page incomplete.
            setPageComplete(regex != null);
        } else if (radio4.getSelection()) {
            setPageComplete(true);
        } else {
            // Reached when no radio is selected, as when the page is first shown.
            setPageComplete(false);
        }
    }

    public FooterWizardPage() {
        // HFWizard.performFinish looks this page up by this name as ID_FOOTER; if the two differ,
        // the footer results are never copied.
        super("footerPage");
    }

    public void createControl(Composite parent) {
        setTitle(Messages.getString("FooterWizardPage.title"));
        setDescription(Messages.getString("FooterWizardPage.description"));

        Composite g = new Composite(parent, SWT.NONE);
        FormLayout layout;
        g.setLayout(layout = new FormLayout());
        layout.marginWidth = 10;
        layout.marginHeight = 10;
        layout.spacing = 10;

        FillLayout fl;
        FormData fd;

        textGroup = new Group(g, SWT.SHADOW_ETCHED_IN);
        textGroup.setText(Messages.getString("FooterWizardPage.text.label"));
        fl = new FillLayout();
        fl.marginHeight = 10;
        fl.marginWidth = 10;
        textGroup.setLayout(fl);

        // The text group fills the top half of the page, its bottom attached at 50%, and the
        // address group below takes the rest.
        fd = new FormData();
        fd.left = new FormAttachment(0, 0);
        fd.top = new FormAttachment(0, 0);
        fd.right = new FormAttachment(100, 0);
        fd.bottom = new FormAttachment(50, 0);
        textGroup.setLayoutData(fd);

        text = new Text(textGroup, SWT.BORDER | SWT.MULTI);
        text.addFocusListener(new FocusHandler(this));

        Group outerGroup = new Group(g, SWT.SHADOW_ETCHED_IN);
        outerGroup.setText(Messages.getString("FooterWizardPage.address.label"));
        FormLayout fl1 = new FormLayout();
        fl1.marginWidth = 10;
        fl1.marginHeight = 10;
        fl1.spacing = 5;
        outerGroup.setLayout(fl1);

        FormData fd1 = new FormData();
        fd1.left = new FormAttachment(0, 0);
        fd1.right = new FormAttachment(100, 0);
        // Attaching the top to textGroup places this group just under it, separated by the form's
        // 10-pixel spacing.
        fd1.top = new FormAttachment(textGroup);
        fd1.bottom = new FormAttachment(100, 0);
        outerGroup.setLayoutData(fd1);

        radio2 = new Button(outerGroup, SWT.RADIO);
        radio2.setText(Messages.getString("FooterWizardPage.numbered.label"));
        FormData fd2 = new FormData();
        fd2.left = new FormAttachment(0, 0);
        fd2.top = new FormAttachment(0, 0);
        radio2.setLayoutData(fd2);

        numberText = new Text(outerGroup, SWT.BORDER | SWT.SINGLE);
        numberText.addFocusListener(new FocusHandler(this));
        FormData fd3 = new FormData();
        fd3.top = new FormAttachment(0, 0);
        fd3.left = new FormAttachment(radio2, 0);
        // The number field starts right of its radio and stretches to the middle of the group.
        fd3.right = new FormAttachment(50, 0);
        numberText.setLayoutData(fd3);

        radio3 = new Button(outerGroup, SWT.RADIO);
        radio3.setText(Messages.getString("FooterWizardPage.regex.label"));
        FormData fd4 = new FormData();
        // Later rows attach their top to the field above with a 10-pixel offset, stacking the
        // modes vertically.
        fd4.top = new FormAttachment(numberText, 10);
        radio3.setLayoutData(fd4);

        regexText = new Text(outerGroup, SWT.BORDER | SWT.READ_ONLY | SWT.SINGLE);
        regexText.addFocusListener(new FocusHandler(this));
        FormData fd5 = new FormData();
        fd5.top = new FormAttachment(numberText, 10);
        fd5.left = new FormAttachment(radio3);
        fd5.right = new FormAttachment(60, 0);
        regexText.setLayoutData(fd5);

        Button b4 = new Button(outerGroup, SWT.PUSH);
        b4.setText(Messages.getString("FooterWizardPage.setButton.label"));
        b4.addSelectionListener(new SetRegexHandler(this));
        FormData fd6 = new FormData();
        fd6.left = new FormAttachment(regexText, 10);
        fd6.top = new FormAttachment(numberText, 10);
        b4.setLayoutData(fd6);

        radio4 = new Button(outerGroup, SWT.RADIO);
        radio4.setText(Messages.getString("FooterWizardPage.last.label"));
        FormData fd7 = new FormData();
        // The last-line radio sits on its own row under the regex field, with no input beside it.
        fd7.top = new FormAttachment(regexText, 10);
        fd7.left = new FormAttachment(0, 0);
        radio4.setLayoutData(fd7);


        // Runs once after every widget exists, so the page starts incomplete: the text is empty
        // and no radio is chosen.
        uiUpdate();
        setControl(g);
    }

    /**
     * @return null in case there is an internal error
     *         (shouldn't happen if the wizard doesn't let finish
     *          in that case)
     */
    public Address getAddress() {
        // The radios are checked in the same order as in uiUpdate, each one mapped to its Address
        // factory.
        if (radio2.getSelection()) {
            int num = Integer.parseInt(numberText.getText());
            return Address.createNumericAddress(num);
        } else if (radio3.getSelection()) {
            return Address.createRegexAddress(regex);
        } else if (radio4.getSelection()) {
            return Address.createLastAddress();
        }

        /* Should never happen. */
        return null;
    }

    /**
     * Returns the text as typed, line breaks included; it reads the widget, so it must be called
     * while the page's controls still exist.
     */
    public String getText() {
        return text.getText();
    }
}
