/*
 * Collects the record-separator settings. The constructor copies option, handling and regex from a
 * CatConfig. createControl preselects the matching radios in two groups, and each radio reruns
 * uiUpdate through one shared UpdateHandler. The set button opens a RegexWizard that can replace
 * regex. The option and handling getters read the radios, so they depend on createControl having
 * run, while getSeparator returns the field.
 */
package com.dravitix.jpipeapp.filters.file;

import com.dravitix.jpipe.core.Util;
import com.dravitix.jpipe.filters.cat.CatConfig;
import com.dravitix.jpipe.filters.cat.SeparatorOpts;
import com.dravitix.jpipeapp.common.RegexWizard;

import java.util.regex.Pattern;

import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Text;

/**
 * Wizard page for how the file selector splits the text into records: at line ends, at matches of
 * a regular expression, or in pieces of a fixed size; and whether a separator stays at the end of
 * the record before it, at the start of the record after it, or is dropped. It is seeded from a
 * CatConfig.
 */
public class RecordSeparatorPage extends WizardPage {
    private static final String ID_PAGE = "rsPage";

    /**
     * option and handling only preselect the radios; the answers come from the buttons. regex is
     * the live value and may be null.
     */
    private int option;
    private int handling;
    private Pattern regex;

    private Button lineRadio, regexRadio, sizeRadio;
    private Button discardRadio, precRadio, follRadio;
    private Button setRxButton;
    private Text rxText;

    private static class UpdateHandler extends SelectionAdapter {
        private final RecordSeparatorPage page;

        private UpdateHandler(RecordSeparatorPage page) {
            this.page = page;
        }

        /**
         * Any radio change rechecks button enablement and page completion.
         */
        public void widgetSelected(SelectionEvent event) {
            page.uiUpdate();
        }
    }

    /**
     * Only OK replaces the regex; Cancel keeps the previous one.
     */
    private static class SetRegexHandler extends SelectionAdapter {
        private final RecordSeparatorPage page;

        private SetRegexHandler(RecordSeparatorPage page) {
            this.page = page;
        }

        public void widgetSelected(SelectionEvent event) {
            // The wizard starts from the current regex, which may be null.
            RegexWizard wizard = new RegexWizard(page.regex);
            wizard.setTitle(Messages.getString("RecordSeparatorPage.title"),
                    Messages.getString("RecordSeparatorPage.rxDescription"));
            WizardDialog dialog = new WizardDialog(page.getShell(), wizard);
            dialog.create();
            // An OK that leaves no pattern also keeps the previous regex.
            if (dialog.open() == Window.OK && wizard.getPattern() != null) {
                page.regex = wizard.getPattern();
                page.rxText.setText(Util.regex_toString(page.regex));
            }
            // Runs after OK or Cancel, so the error message matches the current regex.
            page.uiUpdate();
        }
    }

    /**
     * The regex separator needs a regex; the size separator keeps no separator, so the handling
     * is off for it.
     */
    private void uiUpdate() {
        // The regex can be set only while the regex option is chosen.
        setRxButton.setEnabled(regexRadio.getSelection());
        // Turning the handling radios off leaves their selection as it was, so
        // getSeparatorHandling still reports one for size splitting.
        boolean split = !sizeRadio.getSelection();
        discardRadio.setEnabled(split);
        precRadio.setEnabled(split);
        follRadio.setEnabled(split);

        // For example, choosing the regex option with no regex set blocks the page with an error;
        // choosing the line option clears the error, even while regex is still null.
        if (regexRadio.getSelection() && regex == null) {
            setErrorMessage(Messages.getString("RecordSeparatorPage.noRegexError"));
            setPageComplete(false);
        } else {
            setErrorMessage(null);
            setPageComplete(true);
        }
    }

    public RecordSeparatorPage(CatConfig config) {
        super(ID_PAGE);

        // If option matches none of the three constants, no separator radio starts selected, and
        // getSeparatorOption then falls back to LineSeparator.
        option = config.getSeparatorOption();
        handling = config.getSeparatorHandling();
        regex = config.getSeparator();
    }

    private Button createRadio(Composite parent, String key, boolean selected, UpdateHandler h) {
        Button radio = new Button(parent, SWT.RADIO);
        radio.setText(Messages.getString(key));
        radio.setSelection(selected);
        radio.addSelectionListener(h);
        return radio;
    }

    private Group createGroup(Composite parent, String key) {
        Group g = new Group(parent, SWT.SHADOW_ETCHED_IN);
        // The group fills the width, and its vertical RowLayout with fill gives every child the
        // same width.
        g.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false));
        g.setText(Messages.getString(key));
        RowLayout rl = new RowLayout(SWT.VERTICAL);
        rl.fill = true;
        g.setLayout(rl);
        return g;
    }

    public void createControl(Composite parent) {
        setTitle(Messages.getString("RecordSeparatorPage.title"));
        setDescription(Messages.getString("RecordSeparatorPage.description"));

        Composite comp = new Composite(parent, SWT.NONE);
        comp.setLayout(new GridLayout(1, false));
        UpdateHandler h = new UpdateHandler(this);

        Group g = createGroup(comp, "RecordSeparatorPage.separatorGroup.label");
        lineRadio = createRadio(g, "RecordSeparatorPage.lineRadio.label",
                option == SeparatorOpts.LineSeparator, h);
        regexRadio = createRadio(g, "RecordSeparatorPage.regexRadio.label",
                option == SeparatorOpts.RegexSeparator, h);

        // Placed between the regex and size radios, so the button and pattern sit under the regex
        // choice; being a plain Composite, it does not split the radios in g.
        Composite rxComp = new Composite(g, SWT.NONE);
        rxComp.setLayout(new RowLayout(SWT.HORIZONTAL));
        setRxButton = new Button(rxComp, SWT.PUSH);
        setRxButton.setText(Messages.getString("RecordSeparatorPage.rxButton.label"));
        setRxButton.addSelectionListener(new SetRegexHandler(this));
        // Read-only: the regex is set only through the regex wizard.
        rxText = new Text(rxComp, SWT.BORDER | SWT.SINGLE | SWT.READ_ONLY);
        RowData rd = new RowData();
        // Fixed width of 200 pixels, so a long pattern is cut off in the field.
        rd.width = 200;
        rxText.setLayoutData(rd);
        // With no regex the field stays empty.
        if (regex != null)
            rxText.setText(Util.regex_toString(regex));

        sizeRadio = createRadio(g, "RecordSeparatorPage.sizeRadio.label",
                option == SeparatorOpts.SizeSeparator, h);

        g = createGroup(comp, "RecordSeparatorPage.handlingGroup.label");
        discardRadio = createRadio(g, "RecordSeparatorPage.discardRadio.label",
                handling == SeparatorOpts.Discard, h);
        precRadio = createRadio(g, "RecordSeparatorPage.precRadio.label",
                handling == SeparatorOpts.Preceding, h);
        follRadio = createRadio(g, "RecordSeparatorPage.follRadio.label",
                handling == SeparatorOpts.Following, h);

        // Runs before setControl, so the first display already shows the right enablement and
        // error state.
        uiUpdate();
        setControl(comp);
    }

    /**
     * These getters read widgets, so they are usable only after createControl.
     */
    public int getSeparatorOption() {
        // Checked in the order regex, size, line, so line is also the answer when no radio is
        // selected.
        if (regexRadio.getSelection())
            return SeparatorOpts.RegexSeparator;
        if (sizeRadio.getSelection())
            return SeparatorOpts.SizeSeparator;
        return SeparatorOpts.LineSeparator;
    }

    public int getSeparatorHandling() {
        // Preceding is the fallback, returned when neither discard nor following is selected.
        if (discardRadio.getSelection())
            return SeparatorOpts.Discard;
        if (follRadio.getSelection())
            return SeparatorOpts.Following;
        return SeparatorOpts.Preceding;
    }

    public Pattern getSeparator() {
        // Returns the regex whatever option is chosen, so callers get null or an unused pattern
        // unless the regex option is chosen.
        return regex;
    }
}
