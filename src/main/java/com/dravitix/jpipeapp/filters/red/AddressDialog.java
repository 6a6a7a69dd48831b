/*
 * Shows a modal dialog where the user builds one record Address. PARENT mode offers five options
 * and CHILD mode, used for the ends of a range, offers two. createDialogArea builds the radio
 * options and preselects the one matching the initial Address. okPressed checks the chosen
 * option's inputs and builds the result through Address factory methods, while cancelPressed
 * clears it. The regex and range options have push buttons whose handlers open a RegexDialog or a
 * nested CHILD AddressDialog and write the result back into this dialog's regex, starter or ender
 * fields. Callers set the title with setTitle before open, since createDialogArea reads it, and
 * read getAddress after open returns.
 */
package com.dravitix.jpipeapp.filters.red;

import com.dravitix.jpipe.core.Util;
import com.dravitix.jpipe.filters.red.Address;

import java.util.regex.Pattern;

import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Dialog for choosing one record address. In CHILD mode only the "Record Numbered" and
 * regex options are built, so radio1, radio4, radio5, t3 and t4 stay null.
 */
public class AddressDialog extends TitleAreaDialog {
    /**
     * Any type other than CHILD behaves like PARENT, because the code only ever tests for CHILD.
     */
    public static final int PARENT = 1;
    public static final int CHILD = 2;
    private String title;
    private String subtitle;
    private int type;
    private Group outerGroup;
    /**
     * Initial address used to preselect an option; null means nothing is preselected.
     */
    private Address input;
    /**
     * Result read by getAddress; it stays null until okPressed passes its checks.
     */
    private Address output;
    /**
     * Range ends, set by the Start/End Address sub-dialogs or taken from an initial range address;
     * okPressed requires both for the range option.
     */
    private Address starter;
    private Address ender;
    /**
     * Current regex, null until set by the editor or taken from the initial address; okPressed
     * refuses the regex option while it is null.
     */
    private Pattern regex;
    private Button radio1;
    private Button radio2;
    private Button radio3;
    private Button radio4;
    private Button radio5;
    /**
     * t1 holds the record number, t2 shows the regex, t3 the series increment and t4 the series
     * start record.
     */
    private Text t1;
    private Text t2;
    private Text t3;
    private Text t4;

    /**
     * Opens the regex editor. radio3 is selected first, and the other options cleared, so the
     * regex option is chosen even if the editor is cancelled. On cancel the previous regex and its
     * text are kept.
     */
    private static class SetRegexHandler extends SelectionAdapter {
        private final AddressDialog owner;

        private SetRegexHandler(AddressDialog owner) {
            this.owner = owner;
        }

        public void widgetSelected(SelectionEvent event) {
            // Selecting a radio from code leaves the others as they were.
            this.owner.radio2.setSelection(false);
            if (this.owner.type != CHILD) {
                this.owner.radio1.setSelection(false);
                this.owner.radio4.setSelection(false);
                this.owner.radio5.setSelection(false);
            }
            this.owner.radio3.setSelection(true);
            // The current regex, which may still be null, is handed to the editor as its starting
            // value.
            RegexDialog dlg = new RegexDialog(this.owner.getShell(), this.owner.regex);
            dlg.setTitle(this.owner.title, "Specify Regex for Matching Record(s)");
            if (dlg.open() == Window.OK) {
                this.owner.regex = dlg.getPattern();
                // t2 is read-only, so this line and the preselect in createDialogArea are the only
                // places its text changes.
                this.owner.t2.setText(Util.regex_toString(this.owner.regex));
            }
        }
    }

    private static class FocusHandler extends FocusAdapter {
        private Button radio;
        private final AddressDialog owner;

        public FocusHandler(AddressDialog owner, Button radio) {
            this.owner = owner;
            this.radio = radio;
        }

        public void focusGained(FocusEvent event) {
        }
    }

    /**
     * Handles the Start Address and End Address buttons: id 'S' or 'E' picks which end is edited,
     * and any other id only selects the range option. Both buttons build it with this dialog as
     * owner and parent, so the radio changes and the stored ends land on the same dialog.
     */
    private static class SubAddressHandler extends SelectionAdapter {
        private AddressDialog parent;
        private char id;
        private final AddressDialog owner;

        public SubAddressHandler(AddressDialog owner, AddressDialog parent, char id) {
            this.owner = owner;
            this.parent = parent;
            this.id = id;
        }

        public void widgetSelected(SelectionEvent event) {
            // The range option is selected, and the others cleared, before the sub-dialog opens,
            // even if that dialog is later cancelled.
            this.owner.radio1.setSelection(false);
            this.owner.radio2.setSelection(false);
            this.owner.radio3.setSelection(false);
            this.owner.radio4.setSelection(false);
            this.owner.radio5.setSelection(true);
            switch (this.id) {
                case 'E':
                    // Sub-addresses open as CHILD, so a range end can only be a record number or a
                    // regex. On cancel the earlier ender stays unchanged.
                    AddressDialog dlg2 = new AddressDialog(this.owner.outerGroup.getShell(), this.parent.ender, CHILD);
                    dlg2.setTitle(this.owner.title, "Specify End Address");
                    if (dlg2.open() == Window.OK) {
                        // The child's output is read directly. It is null if the child closed with
                        // OK and no option selected, which clears the stored ender, so okPressed
                        // then reports the end as not set.
                        this.parent.ender = dlg2.output;
                        return;
                    }
                    return;
                case 'S':
                    // Same as the end case, but edits starter; the current start is passed so the
                    // child preselects it.
                    AddressDialog dlg1 = new AddressDialog(this.owner.outerGroup.getShell(), this.parent.starter, CHILD);
                    dlg1.setTitle(this.owner.title, "Specify Start Address");
                    if (dlg1.open() == Window.OK) {
                        this.parent.starter = dlg1.output;
                        return;
                    }
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Used for checks that are not tied to one text field, such as a missing regex or range end.
     */
    private void showError(String message) {
        MessageBox mbox = new MessageBox(this.outerGroup.getShell(), SWT.ICON_ERROR | SWT.OK);
        mbox.setMessage(message);
        mbox.open();
    }

    /**
     * After the box closes, focus returns to the offending field with its text selected, so the
     * user can type over it.
     */
    private void showError(String message, Text text) {
        MessageBox mbox = new MessageBox(this.outerGroup.getShell(), SWT.ICON_ERROR | SWT.OK);
        mbox.setMessage(message);
        mbox.open();
        if (text != null) {
            text.forceFocus();
            text.selectAll();
        }
    }

    /**
     * Returns the positive integer typed in text, or -1 after showing an error, so callers only
     * test for a negative result. With msg "Record number": empty gives "Record number must be
     * specified.", "abc" gives "abc: not an integer", "0" gives "0: Invalid Record number. Must be
     * greater than 0", and "12" returns 12.
     */
    private int getInteger(Text text, String msg) {
        String s = text.getText();
        if (s.length() == 0) {
            showError(new StringBuffer().append(msg).append(" must be specified.").toString(), text);
            return -1;
        }
        int num = -1;
        try {
            // A number outside the int range also throws here and is reported as not an integer.
            num = Integer.parseInt(s);
        } catch (NumberFormatException ex) {
            showError(new StringBuffer().append(s).append(": not an integer").toString(), text);
            return -1;
        }
        if (num <= 0) {
            showError(new StringBuffer().append(num).append(": Invalid ").append(msg).append(". Must be greater than 0").toString(), text);
            return -1;
        }
        return num;
    }

    /**
     * Any failed check returns before super.okPressed, so the dialog stays open with the error
     * shown. If no option is selected, output keeps its current value, normally null, and the
     * dialog still closes with OK.
     */
    protected void okPressed() {
        int recordNo;
        int step;
        int start;
        // radio2 and radio3 exist in both modes, so they are tested first. radio1, radio4 and
        // radio5 are only read behind the CHILD check, because they are null in CHILD mode.
        if (this.radio2.getSelection()) {
            recordNo = getInteger(this.t1, "Record number");
            if (recordNo < 0) {
                return;
            }
            this.output = Address.createNumericAddress(recordNo);
        } else if (this.radio3.getSelection()) {
            if (this.regex == null) {
                showError("Address regex not set");
                return;
            }
            this.output = Address.createRegexAddress(this.regex);
        } else if (this.type != CHILD) {
            if (this.radio1.getSelection()) {
                this.output = Address.createIdentityAddress();
            } else if (this.radio4.getSelection()) {
                // t3 holds the increment and t4 the start, so "Every 3 th record, starting with 2"
                // calls createSeriesAddress(2, 3). The increment is checked first, so its error
                // shows first.
                step = getInteger(this.t3, "Record increment");
                if (step < 0) {
                    return;
                }
                start = getInteger(this.t4, "Start record number");
                if (start < 0) {
                    return;
                }
                this.output = Address.createSeriesAddress(start, step);
            } else if (this.radio5.getSelection()) {
                if (this.starter == null) {
                    showError("Start Address is not set.");
                    return;
                } else if (this.ender == null) {
                    showError("End Address is not set.");
                    return;
                } else {
                    this.output = Address.createAddressRange(this.starter, this.ender);
                }
            }
        }
        super.okPressed();
    }

    /**
     * Clearing output makes getAddress return null after a cancel.
     */
    protected void cancelPressed() {
        this.output = null;
        super.cancelPressed();
    }

    /**
     * Every option goes into one Group with a FormLayout. Each row sits 10 pixels below the text
     * field of the row above, and text fields end at a percentage of the group width. The option
     * matching input is then preselected.
     */
    protected Control createDialogArea(Composite parent) {
        // TitleAreaDialog's dialog area becomes the parent of the group. The title and message are
        // applied here, so setTitle has to be called before the dialog is opened.
        parent = (Composite) super.createDialogArea(parent);
        if (this.title != null) {
            setTitle(this.title);
        }
        if (this.subtitle != null) {
            setMessage(this.subtitle);
        }
        // The group fills the width without growing vertically.
        this.outerGroup = new Group(parent, SWT.SHADOW_ETCHED_IN);
        GridData gd = new GridData();
        gd.horizontalAlignment = GridData.FILL;
        gd.grabExcessHorizontalSpace = true;
        gd.verticalAlignment = GridData.CENTER;
        gd.grabExcessVerticalSpace = false;
        this.outerGroup.setLayoutData(gd);
        FormLayout fl = new FormLayout();
        fl.marginWidth = 10;
        fl.marginHeight = 10;
        this.outerGroup.setLayout(fl);
        if (this.type != CHILD) {
            this.radio1 = new Button(this.outerGroup, SWT.RADIO);
            this.radio1.setText("All records");
        }
        this.radio2 = new Button(this.outerGroup, SWT.RADIO);
        this.radio2.setText("Record Numbered ");
        FormData fd = new FormData();
        fd.left = new FormAttachment(0, 0);
        fd.top = new FormAttachment(this.radio1, 10);
        this.radio2.setLayoutData(fd);
        this.t1 = new Text(this.outerGroup, SWT.BORDER | SWT.SINGLE);
        this.t1.addFocusListener(new FocusHandler(this, this.radio2));
        FormData fd1 = new FormData();
        fd1.top = new FormAttachment(this.radio1, 10);
        fd1.left = new FormAttachment(this.radio2);
        // The field runs from the radio label to half the group width, so in a 400-pixel-wide
        // group it ends at 200.
        fd1.right = new FormAttachment(50, 0);
        this.t1.setLayoutData(fd1);
        this.radio3 = new Button(this.outerGroup, SWT.RADIO);
        this.radio3.setText("Record(s) Matching Regex ");
        FormData fd2 = new FormData();
        fd2.top = new FormAttachment(this.t1, 10);
        this.radio3.setLayoutData(fd2);
        // Read-only, so the regex can only be changed through the "Set" button.
        this.t2 = new Text(outerGroup, SWT.BORDER | SWT.READ_ONLY | SWT.SINGLE);
        this.t2.addFocusListener(new FocusHandler(this, this.radio3));
        FormData fd3 = new FormData();
        fd3.top = new FormAttachment(this.t1, 10);
        fd3.left = new FormAttachment(this.radio3);
        fd3.right = new FormAttachment(60, 0);
        this.t2.setLayoutData(fd3);
        // Set opens the regex editor through SetRegexHandler and also selects the regex option.
        Button b4 = new Button(this.outerGroup, SWT.PUSH);
        b4.setText("Set");
        b4.addSelectionListener(new SetRegexHandler(this));
        FormData fd4 = new FormData();
        fd4.left = new FormAttachment(this.t2, 10);
        fd4.top = new FormAttachment(this.t1, 10);
        b4.setLayoutData(fd4);
        if (this.type != CHILD) {
            this.radio4 = new Button(this.outerGroup, SWT.RADIO);
            this.radio4.setText("Every ");
            FormData fd5 = new FormData();
            fd5.left = new FormAttachment(0, 0);
            fd5.top = new FormAttachment(this.t2, 10);
            this.radio4.setLayoutData(fd5);
            this.t3 = new Text(this.outerGroup, SWT.BORDER | SWT.SINGLE);
            this.t3.addFocusListener(new FocusHandler(this, this.radio4));
            FormData fd6 = new FormData();
            fd6.left = new FormAttachment(this.radio4);
            fd6.top = new FormAttachment(this.t2, 10);
            // Ending at 20% keeps the increment field short, leaving room for the label and the
            // start field, which ends at 60%.
            fd6.right = new FormAttachment(20, 0);
            this.t3.setLayoutData(fd6);
            Label l1 = new Label(this.outerGroup, SWT.NONE);
            l1.setText("th record, starting with ");
            FormData fd7 = new FormData();
            fd7.left = new FormAttachment(this.t3);
            fd7.top = new FormAttachment(this.t2, 10);
            l1.setLayoutData(fd7);
            this.t4 = new Text(this.outerGroup, SWT.BORDER | SWT.SINGLE);
            this.t4.addFocusListener(new FocusHandler(this, this.radio4));
            FormData fd8 = new FormData();
            fd8.left = new FormAttachment(l1);
            fd8.top = new FormAttachment(this.t2, 10);
            fd8.right = new FormAttachment(60, 0);
            this.t4.setLayoutData(fd8);
            this.radio5 = new Button(this.outerGroup, SWT.RADIO);
            this.radio5.setText("All record(s) between");
            FormData fd9 = new FormData();
            fd9.left = new FormAttachment(0, 0);
            fd9.top = new FormAttachment(this.t3, 10);
            this.radio5.setLayoutData(fd9);
            Button b7 = new Button(this.outerGroup, SWT.PUSH);
            b7.setText("Start Address");
            // 'S' and 'E' tell the shared handler class which range end the button edits.
            b7.addSelectionListener(new SubAddressHandler(this, this, 'S'));
            FormData fd10 = new FormData();
            fd10.left = new FormAttachment(this.radio5);
            fd10.top = new FormAttachment(this.t3, 10);
            b7.setLayoutData(fd10);
            Label l2 = new Label(this.outerGroup, SWT.NONE);
            l2.setText(" and ");
            FormData fd11 = new FormData();
            fd11.left = new FormAttachment(b7);
            fd11.top = new FormAttachment(this.t3, 10);
            l2.setLayoutData(fd11);
            Button b8 = new Button(this.outerGroup, SWT.PUSH);
            b8.setText("End Address");
            b8.addSelectionListener(new SubAddressHandler(this, this, 'E'));
            FormData fd12 = new FormData();
            fd12.left = new FormAttachment(l2);
            fd12.top = new FormAttachment(this.t3, 10);
            b8.setLayoutData(fd12);
        }
        // Preselects the option that matches the initial address. Series, range and identity use
        // controls built only outside CHILD mode. A window or last address throws.
        if (this.input != null) {
            switch (this.input.getType()) {
                case Address.AddressType.NUMERIC:
                    this.radio2.setSelection(true);
                    this.t1.setText(Integer.toString(this.input.getRecordNumber()));
                    break;
                case Address.AddressType.REGEX:
                    this.radio3.setSelection(true);
                    // The pattern is stored in regex so okPressed can rebuild the address even if
                    // the user never opens the editor.
                    this.regex = this.input.getPattern();
                    this.t2.setText(Util.regex_toString(this.regex));
                    break;
                case Address.AddressType.SERIES:
                    this.radio4.setSelection(true);
                    this.t3.setText(Integer.toString(this.input.getStepping()));
                    this.t4.setText(Integer.toString(this.input.getStartingRecord()));
                    break;
                case Address.AddressType.RANGE:
                    // The ends are stored so okPressed can rebuild the range without the
                    // sub-dialogs being reopened; no field displays them.
                    this.starter = this.input.getStartingAddress();
                    this.ender = this.input.getEndingAddress();
                    this.radio5.setSelection(true);
                    break;
                case Address.AddressType.IDENTITY:
                    this.radio1.setSelection(true);
                    break;
                default:
                    throw new RuntimeException("Error: NYI");
            }
        }
        return this.outerGroup;
    }

    /**
     * Only stores the strings. They reach the window in createDialogArea, so a call made after the
     * dialog is created does not change the shown title.
     */
    public void setTitle(String title, String subtitle) {
        this.title = title;
        this.subtitle = subtitle;
    }

    /**
     * Null until OK passes the checks, after a cancel, or when OK was pressed with no option
     * selected.
     */
    public final Address getAddress() {
        return this.output;
    }

    /**
     * Constructors without a type use PARENT, which offers every option.
     */
    public AddressDialog(Shell shell) {
        super(shell);
        this.type = PARENT;
        this.output = null;
        this.input = null;
    }

    public AddressDialog(Shell shell, Address init) {
        super(shell);
        this.type = PARENT;
        this.input = init;
        this.output = null;
    }

    /**
     * type is compared only with CHILD; CHILD drops the all-records, series and range options.
     */
    public AddressDialog(Shell shell, int type) {
        super(shell);
        this.type = type;
        this.output = null;
        this.input = null;
    }

    /**
     * SubAddressHandler uses this form with CHILD and the current range end, so an end that is
     * already set appears preselected.
     */
    public AddressDialog(Shell shell, Address init, int type) {
        super(shell);
        this.type = type;
        this.input = init;
        this.output = null;
    }
}
