/*
 * Wizard page that lets the user build an Address by picking one of seven radio options and
 * filling in what that option needs: all records, a record number, a regex, a series (step and
 * start), a range between two sub-addresses, a window of a count from a start sub-address, or the
 * last record. createControl must run after setTitle: it builds the SWT widgets in a FormLayout,
 * preloads them from the initial address, and runs uiUpdate so that verify sets the first
 * completion state. After that, each option's selection and modify listeners re-check only that
 * option's input, and set page completion and the error message. The regex and the sub-addresses
 * come from nested RegexWizard and AddressWizard dialogs; the CHILD pages that AddressWizard
 * builds leave out the all-records, series, range and window options. getAddress rebuilds the
 * result from the widget state when the user finishes.
 */
package com.dravitix.jpipeapp.filters.red;

import com.dravitix.jpipe.core.Util;
import com.dravitix.jpipe.filters.red.Address;
import com.dravitix.jpipeapp.common.RegexWizard;

import java.util.regex.Pattern;

import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/** address page the user uses to provide an address.
 */
public class AddressPage extends WizardPage {

    /** GUI for full addressing type action. */
    public static final int PARENT = 1;
    /** GUI for child addressing type that cannot accept certain addressing methods. */
    public static final int CHILD = 2;

    /** title of page */
    private String title;
    /** subtitle of page */
    private String subtitle;
    /** page type, either PARENT or CHILD */
    private int type;

    /** topmost composite */
    private Composite outerGroup;
    /** input address. Can be null if user did not specify one yet. */
    private Address input;
    /** output address, or null if none. */
    private Address output;
    /** starting address of address range */
    private Address rangeStarter;
    /** ending address of address range */
    private Address rangeEnder;
    /** starting address of address window */
    private Address windowStarter;
    /** regex used for searching values */
    private Pattern regex;

    /**
     * All records option; only created for PARENT pages, so it stays null on a CHILD page.
     */
    private Button radio1;
    /**
     * Record-number option; its value is typed into t1.
     */
    private Button radio2;
    /**
     * Regex option; its pattern is chosen through the Set button and shown read-only in t2.
     */
    private Button radio3;
    /**
     * Series option ("Every N th record, starting with M"); step in t3, start in t4. PARENT only.
     */
    private Button radio4;
    /**
     * Range option between two sub-addresses held in rangeStarter and rangeEnder. PARENT only.
     */
    private Button radio5;
    /**
     * Window option: windowStarter plus the record count typed in t5. PARENT only.
     */
    private Button radio6;
    /**
     * Last record option; needs no input, so selecting it completes the page at once.
     */
    private Button radio7;

    /**
     * Record number text for radio2, validated by ModifyHandler as a positive integer.
     */
    private Text t1;
    /**
     * Read-only display of the current regex; only SetRegexHandler changes it.
     */
    private Text t2;
    /**
     * Series step text; shares one Option4ModifyHandler with t4.
     */
    private Text t3;
    /**
     * Series starting record text.
     */
    private Text t4;
    /**
     * Window record count text; unlike the others it accepts zero and negative values.
     */
    private Text t5;

    /** constructs page. */
    public AddressPage() {
        // Every page shares the page name "addressPage"; a page built this way starts as PARENT
        // with no initial address, so no option is preselected.
        super("addressPage");
        this.type = PARENT;
        this.output = null;
        this.input = null;
    }

    /** constructs page.
     * @param init the initial address value to display */
    public AddressPage(Address init) {
        // Same as the default constructor, but createControl preselects the option that matches
        // init and fills its fields.
        super("addressPage");
        this.type = PARENT;
        this.input = init;
        this.output = null;
    }

    /** constructs page.
     * @param type the type of page to construct. The type must be either {@link #PARENT} or {@link #CHILD}
     * @param init the initial address value to display */
    public AddressPage(int type, Address init) {
        // A CHILD page never creates radio1 or radio4 to radio6, so init should only be numeric,
        // regex or last for that type.
        super("addressPage");
        this.type = type;
        this.input = init;
        this.output = null;
    }


    /** sets the title of THIS page and its subtitle
     * @param title the title of this page
     * @param subtitle the subtitle of this page */
    public void setTitle(String title, String subtitle) {
        // Only stored here; createControl applies them through the inherited setTitle and
        // setDescription, so this call must come before the controls are created, as
        // AddressWizard.addPages does.
        this.title = title;
        this.subtitle = subtitle;
    }

    /** gets the final address specified by the user, or null if user did not create one. Call this
     * AFTER wizard page is closed.
     * @return the final address specified by the user, or null if no address was provided */
    public Address getAddress() {
        // Reads the widgets directly instead of the output value left by verify. The options that
        // exist on both page types are checked first; the PARENT-only ones are tested only when
        // type is not CHILD, because their buttons are never created on CHILD pages.
        if (radio2.getSelection()) {
            // The text was already accepted by verify or the listeners before the page could
            // complete, so it parses here.
            int recordNo = Integer.parseInt(t1.getText());
            return Address.createNumericAddress(recordNo);
        }
        if (radio3.getSelection()) {
            return Address.createRegexAddress(regex);
        }
        if (radio7.getSelection()) {
            return Address.createLastAddress();
        }

        if (type != CHILD) {
            if (radio1.getSelection()) {
                return Address.createIdentityAddress();
            }
            if (radio4.getSelection()) {
                // t3 is the step and t4 the start, and the factory takes start first: "Every 3th
                // record, starting with 1" gives createSeriesAddress(1, 3).
                int step = Integer.parseInt(t3.getText());
                int start = Integer.parseInt(t4.getText());
                return Address.createSeriesAddress(start, step);
            }
            if (radio5.getSelection()) {
                return Address.createAddressRange(rangeStarter, rangeEnder);
            }
            if (radio6.getSelection()) {
                int step = Integer.parseInt(t5.getText());
                // The window is built with the createAddressRange overload that takes a start
                // address and an int count, not a second address.
                return Address.createAddressRange(windowStarter, step);
            }
        }
        // Reached when no radio button is selected.
        return null;
    }

    /*
     * (non-Javadoc)
     *
     * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
     */
    public void createControl(Composite parent) {
        // Applies the strings stored by setTitle(String, String); the title stays unset when they
        // are null.
        if (title != null)
            setTitle(title);
        if (subtitle != null)
            setDescription(subtitle);

        // Each row below is attached to the control above it with a 10-pixel gap, and text fields
        // end at percentage positions of the page width.
        outerGroup = new Composite(parent, SWT.NULL);
        FormLayout fl = new FormLayout();
        fl.marginWidth = 10;
        fl.marginHeight = 10;
        outerGroup.setLayout(fl);

        if (type != CHILD) {
            radio1 = new Button(outerGroup, SWT.RADIO);
            radio1.setText("All records");
            radio1.addSelectionListener(new Option1Handler(this));
        }
        radio2 = new Button(outerGroup, SWT.RADIO);
        radio2.setText("Record Numbered ");
        radio2.addSelectionListener(new Option2Handler(this));
        FormData fd = new FormData();
        fd.left = new FormAttachment(0, 0);
        // The record-number row and its text are placed below the All records button.
        fd.top = new FormAttachment(radio1, 10);
        radio2.setLayoutData(fd);

        t1 = new Text(outerGroup, SWT.BORDER | SWT.SINGLE);
        // Revalidates t1 on every keystroke, but only while radio2 is selected.
        t1.addModifyListener(new ModifyHandler(t1, "Record Number"));
        FormData fd1 = new FormData();
        fd1.top = new FormAttachment(radio1, 10);
        fd1.left = new FormAttachment(radio2);
        fd1.right = new FormAttachment(50, 0);
        t1.setLayoutData(fd1);

        radio3 = new Button(outerGroup, SWT.RADIO);
        radio3.setText("Record(s) Matching Regex ");
        radio3.addSelectionListener(new Option3Handler(this));
        FormData fd2 = new FormData();
        fd2.top = new FormAttachment(t1, 10);
        radio3.setLayoutData(fd2);

        // Read-only so that the regex is always chosen through RegexWizard and stays a compiled
        // Pattern held in the regex field.
        t2 = new Text(outerGroup, SWT.BORDER | SWT.READ_ONLY | SWT.SINGLE);
        FormData fd3 = new FormData();
        fd3.top = new FormAttachment(t1, 10);
        fd3.left = new FormAttachment(radio3);
        fd3.right = new FormAttachment(60, 0);
        t2.setLayoutData(fd3);

        Button b4 = new Button(outerGroup, SWT.PUSH);
        b4.setText("Set");
        // Opens RegexWizard with the current pattern and stores the result in regex and t2.
        b4.addSelectionListener(new SetRegexHandler(this));
        FormData fd4 = new FormData();
        fd4.left = new FormAttachment(t2, 10);
        fd4.top = new FormAttachment(t1, 10);
        b4.setLayoutData(fd4);

        // Tracks the lowest control of the rows built so far, so the Last record row can attach
        // below it on either page type.
        Button last = b4;
        if (type != CHILD) {
            radio4 = new Button(outerGroup, SWT.RADIO);
            radio4.setText("Every ");
            radio4.addSelectionListener(new Option4Handler(this));
            FormData fd5 = new FormData();
            fd5.left = new FormAttachment(0, 0);
            fd5.top = new FormAttachment(t2, 10);
            radio4.setLayoutData(fd5);

            t3 = new Text(outerGroup, SWT.BORDER | SWT.SINGLE);
            // One listener instance serves both series fields, so editing either one revalidates
            // step and start together.
            Option4ModifyHandler h = new Option4ModifyHandler();
            t3.addModifyListener(h);
            FormData fd6 = new FormData();
            fd6.left = new FormAttachment(radio4);
            fd6.top = new FormAttachment(t2, 10);
            fd6.right = new FormAttachment(20, 0);
            t3.setLayoutData(fd6);

            Label l1 = new Label(outerGroup, SWT.NONE);
            l1.setText("th record, starting with ");
            FormData fd7 = new FormData();
            fd7.left = new FormAttachment(t3);
            fd7.top = new FormAttachment(t2, 10);
            l1.setLayoutData(fd7);

            t4 = new Text(outerGroup, SWT.BORDER | SWT.SINGLE);
            t4.addModifyListener(h);
            FormData fd8 = new FormData();
            fd8.left = new FormAttachment(l1);
            fd8.top = new FormAttachment(t2, 10);
            fd8.right = new FormAttachment(60, 0);
            t4.setLayoutData(fd8);

            radio5 = new Button(outerGroup, SWT.RADIO);
            radio5.setText("All record(s) between ");
            radio5.addSelectionListener(new Option5Handler(this));
            FormData fd9 = new FormData();
            fd9.left = new FormAttachment(0, 0);
            fd9.top = new FormAttachment(t3, 10);
            radio5.setLayoutData(fd9);

            Button b7 = new Button(outerGroup, SWT.PUSH);
            b7.setText("Start Address");
            // The id picks the field that the sub-wizard fills: 'S' is rangeStarter, 'E' is
            // rangeEnder and 'W' is windowStarter. This page is passed as both owner and parent.
            b7.addSelectionListener(new SubAddressHandler(this, this, 'S'));
            FormData fd10 = new FormData();
            fd10.left = new FormAttachment(radio5);
            fd10.top = new FormAttachment(t3, 10);
            b7.setLayoutData(fd10);

            Label l2 = new Label(outerGroup, SWT.NONE);
            l2.setText(" and ");
            FormData fd11 = new FormData();
            fd11.left = new FormAttachment(b7);
            fd11.top = new FormAttachment(t3, 10);
            l2.setLayoutData(fd11);

            Button b8 = new Button(outerGroup, SWT.PUSH);
            b8.setText("End Address");
            b8.addSelectionListener(new SubAddressHandler(this, this, 'E'));
            FormData fd12 = new FormData();
            fd12.left = new FormAttachment(l2);
            fd12.top = new FormAttachment(t3, 10);
            b8.setLayoutData(fd12);

            radio6 = new Button(outerGroup, SWT.RADIO);
            radio6.setText("All record(s) starting from ");
            // This instance handles selection only; a second Option6Handler is attached to t5
            // below as its modify listener.
            radio6.addSelectionListener(new Option6Handler(this));
            FormData fd13 = new FormData();
            fd13.left = new FormAttachment(0, 0);
            fd13.top = new FormAttachment(b7, 10);
            radio6.setLayoutData(fd13);

            Button b9 = new Button(outerGroup, SWT.PUSH);
            b9.setText("Start Address");
            b9.addSelectionListener(new SubAddressHandler(this, this, 'W'));
            FormData fd14 = new FormData();
            fd14.left = new FormAttachment(radio6);
            fd14.top = new FormAttachment(b7, 10);
            b9.setLayoutData(fd14);

            Label l3 = new Label(outerGroup, SWT.NONE);
            l3.setText(" and including ");
            FormData fd15 = new FormData();
            fd15.left = new FormAttachment(b9);
            fd15.top = new FormAttachment(b7, 10);
            l3.setLayoutData(fd15);

            t5 = new Text(outerGroup, SWT.BORDER);
            // Option6Handler also implements ModifyListener, so editing the count reruns the
            // window checks.
            t5.addModifyListener(new Option6Handler(this));

            Label l4 = new Label(outerGroup, SWT.NONE);
            l4.setText(" records.");

            FormData fd16 = new FormData();
            fd16.left = new FormAttachment(l3);
            fd16.top = new FormAttachment(b7, 10);
            // The count field stretches between the " and including " label and the " records."
            // label, which is pinned at 90% of the width.
            fd16.right = new FormAttachment(l4);
            t5.setLayoutData(fd16);

            FormData fd17 = new FormData();
            fd17.top = new FormAttachment(b7, 10);
            fd17.right = new FormAttachment(90);
            l4.setLayoutData(fd17);

            last = b9; // so that the next control is aligned below the last row of buttons
        }
        radio7 = new Button(outerGroup, SWT.RADIO);
        radio7.setText("Last record");
        radio7.addSelectionListener(new Option7Handler(this));
        FormData fd5 = new FormData();
        fd5.left = new FormAttachment(0, 0);
        fd5.top = new FormAttachment(last, 10);
        radio7.setLayoutData(fd5);


        // now set up the initial values
        if (input != null) {
            // Preselects the option that matches the initial address and copies its values into
            // the fields. The range type has no text fields, so its two ends are kept only in
            // rangeStarter and rangeEnder until a sub-wizard replaces them.
            switch(input.getType()) {
                case Address.AddressType.NUMERIC:
                    radio2.setSelection(true);
                    t1.setText(Integer.toString(input.getRecordNumber()));
                    break;
                case Address.AddressType.REGEX:
                    radio3.setSelection(true);
                    regex = input.getPattern();
                    // Util.regex_toString formats the pattern for the read-only display field.
                    t2.setText(Util.regex_toString(regex));
                    break;
                case Address.AddressType.SERIES:
                    radio4.setSelection(true);
                    t3.setText(Integer.toString(input.getStepping()));
                    t4.setText(Integer.toString(input.getStartingRecord()));
                    break;
                case Address.AddressType.RANGE:
                    rangeStarter = input.getStartingAddress();
                    rangeEnder = input.getEndingAddress();
                    radio5.setSelection(true);
                    break;
                case Address.AddressType.WINDOW:
                    windowStarter = input.getStartingAddress();
                    t5.setText(Integer.toString(input.getStepping()));
                    radio6.setSelection(true);
                    break;
                case Address.AddressType.IDENTITY:
                    radio1.setSelection(true);
                    break;
                case Address.AddressType.LAST:
                    radio7.setSelection(true);
                    break;
                default:
                    // Any type without a case stops page creation; stringRep supplies the type's
                    // name for the message.
                    throw new RuntimeException("Error: NYI: " + Address.AddressType.stringRep[input.getType()]);
            }
        }
        // Runs verify once, so a preloaded address marks the page complete and a page with nothing
        // selected starts incomplete without an error message.
        uiUpdate();
        setControl(outerGroup);
    }

    // Page Update
    private boolean verify() {
        if (radio2.getSelection()) {
            // getInteger shows its own error and returns null for empty, non-numeric or
            // non-positive text, so only the null check is needed here.
            Integer recordNo = getInteger(t1, "Record number");
            if (recordNo == null) {
                return false;
            }
            output = Address.createNumericAddress(recordNo.intValue());
        }
        else if (radio3.getSelection()) {
            // regex stays null until it is preloaded from the initial address or set through the
            // Set button.
            if (regex == null) {
                showError("Address regex not set");
                return false;
            }
            output = Address.createRegexAddress(regex);
        }
        else if (radio7.getSelection()) {
            output = Address.createLastAddress();
        }
        else if (type != CHILD) {
            if (radio1.getSelection()) {
                output = Address.createIdentityAddress();
            }
            else if (radio4.getSelection()) {
                // Both series values must be positive; the step is checked first, so its error is
                // the one shown when both fields are bad.
                Integer step = getInteger(t3, "Record increment");
                if (step == null) {
                    return false;
                }

                Integer start = getInteger(t4, "Start record number");
                if (start == null || start.intValue() < 0) {
                    return false;
                }

                output = Address.createSeriesAddress(start, step);
            }
            else if (radio5.getSelection()) {
                // The range ends are checked separately so the message names the missing end.
                if (rangeStarter == null) {
                    showError("Start Address is not set.");
                    return false;
                }
                if (rangeEnder == null) {
                    showError("End Address is not set.");
                    return false;
                }
                output = Address.createAddressRange(rangeStarter, rangeEnder);
            }
            else if (radio6.getSelection()) {
                if (windowStarter == null) {
                    showError("Start Address is not set.");
                    return false;
                }
                // The three-argument getInteger accepts zero and negative counts for the window.
                Integer count = getInteger(t5, "Number of Records", true);
                if (count == null) {
                    return false;
                }
                output = Address.createAddressRange(windowStarter, count.intValue());
            }
            else {
                // A PARENT page with no option selected returns false without showing an error.
                return false;
            }
        }
        else {
            // So does a CHILD page with no option selected.
            return false;
        }

        return true;
    }

    // updates the error message and completion state from verify()
    private void uiUpdate() {
        // On failure the error message is left as verify set it, and only completion is cleared.
        final boolean result = verify();
        if (result) {
            setErrorMessage(null);
            setPageComplete(true);
        }
        else {
            setPageComplete(false);
        }
    }

    private void showError(final String s) {
        // Marks the page incomplete with each error, so the Finish button cannot accept invalid
        // input.
        setErrorMessage(s);
        setPageComplete(false);
    }

    private void showError(final String s, final Text t) {
        showError(s);
        // Focusing the field and selecting all of its text lets the user retype the bad value at
        // once.
        if (t != null) {
            t.forceFocus();
            t.selectAll();
        }
    }

    /**
     * Parses a field as a strictly positive integer. Examples: "" gives "Record number must be
     * specified.", "abc" gives "abc: not an integer" and "0" gives "0: Invalid Record number. Must
     * be greater than 0"; each returns null after showError.
     */
    private Integer getInteger(final Text t, String msg) {
        final String s = t.getText();
        if (s.length() == 0) {
            showError(msg + " must be specified.", t);
            return null;
        }

        // Stays -1 only if parsing throws, and that path returns before num is used.
        int num = -1;
        try {
            num = Integer.parseInt(s);
        }
        catch (NumberFormatException err) {
            showError(s + ": not an integer" , t);
            return null;
        }

        if (num <= 0) {
            showError(num + ": Invalid " + msg + ". Must be greater than 0", t);
            return null;
        }
        return new Integer(num);
    }

    /**
     * Same as the two-argument version when negativeAllowed is false; when it is true, "0" and
     * "-5" are both returned as values.
     */
    private Integer getInteger(final Text t, String msg, boolean negativeAllowed) {
        final String s = t.getText();
        if (s.length() == 0) {
            showError(msg + " must be specified.", t);
            return null;
        }

        int num = -1;
        try {
            num = Integer.parseInt(s);
        }
        catch (NumberFormatException err) {
            showError(s + ": not an integer" , t);
            return null;
        }

        if (!negativeAllowed && num <= 0) {
            showError(num + ": Invalid " + msg + ". Must be greater than 0", t);
            return null;
        }
        return new Integer(num);
    }

    /**
     * Selecting All records needs no input, so the page is complete and any earlier error is
     * cleared.
     */
    private static class Option1Handler extends SelectionAdapter {
        private final AddressPage owner;

        private Option1Handler(AddressPage owner) {
            super();
            this.owner = owner;
        }

        public void widgetSelected(SelectionEvent e) {
            owner.setPageComplete(true);
            owner.setErrorMessage(null);
        }
    }

    private static class Option2Handler extends SelectionAdapter {
        private final AddressPage owner;

        private Option2Handler(AddressPage owner) {
            super();
            this.owner = owner;
        }

        /**
         * An empty record number leaves the page incomplete with no error, since nothing has been
         * typed yet; otherwise getInteger validates it and shows any error.
         */
        public void widgetSelected(SelectionEvent e) {
            if (owner.t1.getText().length() > 0) {
                owner.setPageComplete(owner.getInteger(owner.t1, "Record Number") != null);
            }
            else {
                owner.setErrorMessage(null);
                owner.setPageComplete(false);
            }
        }
    }

    private static class Option3Handler extends SelectionAdapter {
        private final AddressPage owner;

        private Option3Handler(AddressPage owner) {
            super();
            this.owner = owner;
        }

        /**
         * The regex option is complete only once a pattern is held, whether preloaded or set
         * through RegexWizard.
         */
        public void widgetSelected(SelectionEvent e) {
            owner.setErrorMessage(null);
            owner.setPageComplete(owner.regex != null);
        }
    }

    private static class Option4Handler extends SelectionAdapter {
        private final AddressPage owner;

        private Option4Handler(AddressPage owner) {
            super();
            this.owner = owner;
        }

        /**
         * Both series fields must be filled and positive to complete the page. For example, step
         * "5" with an empty start stays incomplete without an error, while "5" and "2" complete
         * it.
         */
        public void widgetSelected(SelectionEvent e) {
            owner.setErrorMessage(null);
            String s1 = owner.t3.getText();
            String s2 = owner.t4.getText();
            // Both fields empty means the user has not started, so no error is shown.
            if (s1.length() == 0 && s2.length() == 0) {
                owner.setPageComplete(false);
                return;
            }

            if (s1.length() > 0) {
                if (owner.getInteger(owner.t3, "Increment") == null) {
                    owner.setPageComplete(false);
                    return;
                }

                if (s2.length() > 0) {
                    if (owner.getInteger(owner.t4, "Record Number") == null) {
                        owner.setPageComplete(false);
                        return;
                    }
                    owner.setPageComplete(true);
                }
                else {
                    owner.setPageComplete(false);
                }
            }
            else {
                owner.setPageComplete(false);
            }
        }
    }

    /**
     * Inner class, so it reads the page's fields directly rather than through an owner reference.
     */
    private class Option4ModifyHandler implements ModifyListener {
        public void modifyText(ModifyEvent e) {
            // The error is cleared before the selection test, so typing in a series field also
            // removes a message left by another option.
            setErrorMessage(null);
            if (!radio4.getSelection()) {
                return;
            }

            String s1 = t3.getText();
            // Records whether the step is valid, so a valid start alone cannot complete the page;
            // for example, step "0" and start "4" leave it incomplete.
            boolean noError = false;
            if (s1.length() == 0) {
                setPageComplete(false);
            }
            else {
                if (getInteger(t3, "Increment") != null) {
                    noError = true;
                    setErrorMessage(null);
                }
                else {
                    setPageComplete(false);
                }
            }

            s1 = t4.getText();
            if (s1.length() == 0) {
                setPageComplete(false);
            }
            else {
                if (getInteger(t4, "Record Number") != null) {
                    setErrorMessage(null);
                    if (noError) {
                        setPageComplete(true);
                    }
                }
                else {
                    setPageComplete(false);
                }
            }
        }
    }

    /**
     * The range option is complete only when both sub-addresses have been set, either preloaded or
     * chosen through the Start and End buttons.
     */
    private static class Option5Handler extends SelectionAdapter {
        private final AddressPage owner;

        private Option5Handler(AddressPage owner) {
            super();
            this.owner = owner;
        }

        public void widgetSelected(SelectionEvent e) {
            owner.setErrorMessage(null);
            owner.setPageComplete(owner.rangeStarter != null && owner.rangeEnder != null);
        }
    }

    private static class Option6Handler extends SelectionAdapter implements ModifyListener {
        private final AddressPage owner;

        private Option6Handler(AddressPage owner) {
            super();
            this.owner = owner;
        }

        /**
         * Shared by selection and explicit checks: the count must be present and parse, and the
         * window start must be set.
         */
        private void check() {
            owner.setErrorMessage(null);
            String s1 = owner.t5.getText();
            if (s1.length() == 0) {
                owner.setPageComplete(false);
                return;
            }

            if (s1.length() > 0) {
                // A lone "-" is accepted quietly as the start of a negative number: the
                // short-circuit skips getInteger, so no "not an integer" error appears while
                // typing.
                if (s1.equals("-") || owner.getInteger(owner.t5, "Number of Records", true) == null) {
                    owner.setPageComplete(false);
                    return;
                }

                owner.setPageComplete(owner.windowStarter != null);
            }
            else {
                owner.setPageComplete(false);
            }
        }

        public void widgetSelected(SelectionEvent e) {
            check();
        }

        public void modifyText(ModifyEvent e) {
            // Edits count only while the window option is selected. Zero and negative counts are
            // accepted here as well, but the window start must be set too. Invalid text needs no
            // else branch, because getInteger already marks the page incomplete.
            if (owner.radio6.getSelection() && owner.getInteger(owner.t5, "Number of Records", true) != null) {
                owner.setErrorMessage(null);
                owner.setPageComplete(owner.windowStarter != null);
            }
        }
    }

    /**
     * Generic positive-integer listener; msg names the field in getInteger's error messages. It is
     * attached only to t1.
     */
    private class ModifyHandler implements ModifyListener {
        private String msg;
        private Text text;

        public ModifyHandler(Text text, String msg) {
            this.msg = msg;
            this.text = text;
        }

        public void modifyText(ModifyEvent e) {
            // Edits count only while the record number option, whose field this is, is selected.
            // No else branch is needed, because getInteger already reports the error and clears
            // completion when the text is invalid.
            if (radio2.getSelection() && getInteger(text, msg) != null) {
                setErrorMessage(null);
                setPageComplete(true);
            }
        }
    }

    /**
     * Selecting Last record needs no input, so the page is complete and any earlier error is
     * cleared.
     */
    private static class Option7Handler extends SelectionAdapter {
        private final AddressPage owner;

        private Option7Handler(AddressPage owner) {
            super();
            this.owner = owner;
        }

        public void widgetSelected(SelectionEvent e) {
            owner.setPageComplete(true);
            owner.setErrorMessage(null);
        }
    }

    private static class SetRegexHandler extends SelectionAdapter {
        private final AddressPage owner;

        private SetRegexHandler(AddressPage owner) {
            super();
            this.owner = owner;
        }

        /**
         * The current regex is passed as the dialog's initial value so the user edits it rather
         * than starting over.
         */
        public void widgetSelected(SelectionEvent e) {
            RegexWizard wizard = new RegexWizard(owner.regex);
            WizardDialog wizard_dialog = new WizardDialog(owner.getShell(), wizard);
            // create() builds the dialog's pages before open() shows the dialog and blocks until
            // it is closed.
            wizard_dialog.create();
            // Only OK replaces the regex. If the dialog is cancelled, the previous pattern and its
            // displayed text are kept. Completion changes only while the regex option is selected.
            if (wizard_dialog.open() == WizardDialog.OK) {
                owner.regex = wizard.getPattern();
                owner.t2.setText(Util.regex_toString(owner.regex));
                if (owner.radio3.getSelection()) {
                    owner.setPageComplete(owner.regex != null);
                }
            }
        }
    }

    /**
     * Opens a nested AddressWizard to choose one sub-address. Its CHILD page limits that
     * sub-address to a record number, a regex or the last record.
     */
    private static class SubAddressHandler extends SelectionAdapter {
        private AddressPage parent;
        /**
         * One of 'S', 'E' or 'W'; any other value makes widgetSelected do nothing.
         */
        private char id;
        private final AddressPage owner;

        public SubAddressHandler(AddressPage owner, AddressPage parent, char id) {
            super();
            this.owner = owner;
            this.parent = parent;
            this.id = id;
        }

        public void widgetSelected(SelectionEvent e) {
            switch(id) {
                case 'E': {
                    // The current end address is the sub-wizard's initial value, and the
                    // sub-wizard reuses this page's title with its own subtitle.
                    AddressWizard wizard = new AddressWizard(parent.rangeEnder);
                    wizard.setTitle(owner.title, "Specify End Address");
                    WizardDialog wizard_dialog = new WizardDialog(owner.getShell(), wizard);
                    wizard_dialog.create();
                    if (wizard_dialog.open() == WizardDialog.OK) {
                        parent.rangeEnder = wizard.getAddress();
                    }
                    // Completeness is recalculated even after Cancel, because both range ends may
                    // already be set from the initial address; only while the range option is
                    // selected.
                    if (owner.radio5.getSelection()) {
                        owner.setPageComplete(parent.rangeStarter != null && parent.rangeEnder != null);
                    }
                }
                break;

                case 'S': {
                    // Same flow as the 'E' case, for the start of the range.
                    AddressWizard wizard = new AddressWizard(parent.rangeStarter);
                    wizard.setTitle(owner.title, "Specify Start Address");
                    WizardDialog wizard_dialog = new WizardDialog(owner.getShell(), wizard);
                    wizard_dialog.create();
                    if (wizard_dialog.open() == WizardDialog.OK) {
                        parent.rangeStarter = wizard.getAddress();
                    }
                    if (owner.radio5.getSelection()) {
                        owner.setPageComplete(parent.rangeStarter != null && parent.rangeEnder != null);
                    }
                }
                break;

                case 'W': {
                    // Same dialog flow for the window's start address, followed by the
                    // window-specific completion check.
                    AddressWizard wizard = new AddressWizard(parent.windowStarter);
                    wizard.setTitle(owner.title, "Specify Start Address");
                    WizardDialog wizard_dialog = new WizardDialog(owner.getShell(), wizard);
                    wizard_dialog.create();
                    if (wizard_dialog.open() == WizardDialog.OK) {
                        parent.windowStarter = wizard.getAddress();
                    }
                    // The window's completion is recalculated only while the window option is
                    // selected.
                    if (!owner.radio6.getSelection()) {
                        break;
                    }
                    if (parent.windowStarter == null) {
                        owner.setPageComplete(false);
                        break;
                    }
                    // The count text must be a number as well, as Option6Handler checks it; an
                    // empty one raises no error yet.
                    String s1 = owner.t5.getText();
                    owner.setPageComplete(s1.length() > 0 && owner.getInteger(owner.t5, "Number of Records", true) != null);
                }
                break;
            }
        }
    }
}
