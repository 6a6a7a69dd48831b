/*
 * Builds the final page of the Awk wizard, where the user sets a regular expression separator,
 * chooses how matched separators are handled, can set a field limit, and can choose to drop empty
 * fields. The constructor reads any splitter in the config and keeps its pattern. createControl
 * then builds the widgets and preloads them from that splitter. Three small handler classes react
 * to the regex button, the handling radios and the limit check and text; they store results in the
 * regex and limit fields and ask the container to refresh its buttons. isPageComplete decides
 * completion from that state, and getSplitter reads the widgets, so createControl must run first.
 */
package com.dravitix.jpipeapp.awk;

import com.dravitix.jpipe.core.Util;
import com.dravitix.jpipe.filters.awk.AwkConfig;
import com.dravitix.jpipe.filters.awk.RegexSplitter;
import com.dravitix.jpipe.filters.awk.Splitter;
import com.dravitix.jpipeapp.common.RegexWizard;

import java.util.regex.Pattern;

import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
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
 * Wizard page for the regex field separator of the Awk wizard.
 */

public class RegexSeparatorPage extends WizardPage
{
    private static final String   ID_PAGE             = "rxSepPage";
    /**
     * SWT radios in one parent are mutually exclusive, so at most one handling choice is active;
     * with none selected the page stays incomplete.
     */
    private Button                discardRadio, precRadio, follRadio;
    private Button                setRxButton, limitCheck, stripEmptyCheck;
    private Text                  rxText;
    private Text                  limitText;
    /**
     * Splitter taken from the config, or null when the config is null; it is read only to preload
     * widgets, never changed or returned.
     */
    private Splitter              splitter;
    private int                   maxFields;
    /**
     * The last limit text that parsed as an int, or null when the text is empty or not a number;
     * isPageComplete treats null as invalid only while the limit box is checked.
     */
    private String                limit;
    /**
     * The pattern from the config or from the nested regex wizard; while it is null,
     * isPageComplete returns false before reading any widget.
     */
    private Pattern               regex;

    /**
     * One instance listens to both the check box (selection) and the text (modify), so both paths
     * refresh the wizard buttons.
     */
    private static class LimitCheckHandler extends SelectionAdapter implements ModifyListener
    {
        private final RegexSeparatorPage page;

        private LimitCheckHandler(RegexSeparatorPage page)
        {
            super();
            this.page = page;
        }

        @Override
        public void widgetSelected(SelectionEvent event)
        {
            // Unchecking only disables the field: its text and the limit field are kept, so
            // checking the box again brings back the old value.
            page.limitText.setEnabled(page.limitCheck.getSelection());
            // Finish follows isPageComplete, which reads the limit while the box is checked.
            page.getWizard().getContainer().updateButtons();
        }

        /**
         * Runs on every edit, and also when createGeneralOption fills the text from the config.
         */
        public void modifyText(ModifyEvent event)
        {
            page.limit = page.limitText.getText();

            if (page.limit.length() == 0)
            {
                // Null marks the limit invalid for isPageComplete, even though the empty string is
                // still shown in the field.
                page.limit = null;
                page.setErrorMessage(Messages.getString("RegexSeparatorPage.limitText.emptyError"));
            }
            else
            {
                try
                {
                    // Parsed only to validate; the value is still stored as the string. For
                    // example "12" passes, while "12a" or "99999999999" (beyond the int range)
                    // throws and clears limit. A valid entry does not clear an earlier error here;
                    // isPageComplete does that once every check passes.
                    Integer.parseInt(page.limit);
                }
                catch (final NumberFormatException ex)
                {
                    page.limit = null;
                    page.setErrorMessage(Messages.getString("RegexSeparatorPage.limitText.formatError"));
                }
            }
            // Also set from the config while the page is built, before the dialog has a page.
            if (page.isCurrentPage())
            {
                page.getWizard().getContainer().updateButtons();
            }
        }
    }

    /**
     * Opens a nested regex wizard seeded with the current pattern and copies its result back only
     * when the user confirms.
     */
    private static class SetRegexHandler extends SelectionAdapter
    {
        private final RegexSeparatorPage page;

        private SetRegexHandler(RegexSeparatorPage page)
        {
            super();
            this.page = page;
        }

        @Override
        public void widgetSelected(SelectionEvent event)
        {
            // The current pattern, which is null until one is set, goes to the nested wizard as
            // its starting value.
            RegexWizard wizard = new RegexWizard(page.regex);
            wizard.setTitle(Messages.getString("RegexSeparatorPage.title"), Messages.getString("RegexSeparatorPage.rxPage.description"));
            WizardDialog dialog = new WizardDialog(page.getShell(), wizard);
            dialog.create();

            // On cancel, regex and the read-only text are both left unchanged, so they stay in
            // step.
            if (dialog.open() == Window.OK)
            {
                page.regex = wizard.getPattern();
                page.rxText.setText(Util.regex_toString(page.regex));
            }

            // The buttons refresh after both OK and cancel, because the pattern gates
            // isPageComplete.
            page.getWizard().getContainer().updateButtons();
        }
    }

    /**
     * Shared by all three radios. It only refreshes the buttons, because isPageComplete reads the
     * radio states directly.
     */
    private static class SepHandlingHandler extends SelectionAdapter
    {
        private final RegexSeparatorPage page;

        private SepHandlingHandler(RegexSeparatorPage page)
        {
            super();
            this.page = page;
        }

        @Override
        public void widgetSelected(SelectionEvent event)
        {
            page.getWizard().getContainer().updateButtons();
        }
    }

    @Override
    public IWizardPage getNextPage()
    {
        // Returning null makes this the last page; canFlipToNextPage agrees by returning false.
        return null;
    }

    @Override
    public IWizardPage getPreviousPage()
    {
        // Back always leads to the field separator page, whatever page was shown before; the cast
        // requires the owning wizard to be an AwkWizard.
        return ((AwkWizard) getWizard()).getFieldSeparatorPage();
    }

    @Override
    public boolean isPageComplete()
    {
        // Checks in order: a pattern is set, a handling radio is selected, and, if the limit box
        // is checked, the limit text parsed as an int. Past the regex check it reads widgets, so
        // it relies on createControl having run.
        boolean value = false;

        if (regex == null)
        {
            value = false;
            return value;
        }

        if (discardRadio.getSelection() || precRadio.getSelection() || follRadio.getSelection())
        {
            // One is selected
        }
        else
        {
            value = false;
            return value;
        }

        if (limitCheck.getSelection())
        {
            if (limit == null)
            {
                value = false;
                return value;
            }
        }

        // The error message is cleared only when every check passes, so a limit error set by the
        // text handler stays visible while the page is incomplete.
        setErrorMessage(null);
        value = true;
        return value;
    }

    @Override
    public boolean canFlipToNextPage()
    {
        return false;
    }

    /**
     * A null config, or a splitter of another type, leaves regex null, so the page opens
     * incomplete until a pattern is chosen.
     */
    public RegexSeparatorPage(AwkConfig config)
    {
        super(ID_PAGE);
        splitter = config == null ? null : config.getSplitter();
        maxFields = splitter != null ? splitter.getMaxFields() : -1;
        regex = null;

        if (splitter != null && splitter.getType() == Splitter.Type.Regex)
        {
            // The cast relies on Regex type splitters being RegexSplitter instances.
            regex = ((RegexSplitter) splitter).getSeparator();
        }
        else
        {
            regex = null;
        }
    }

    /**
     * Builds the pattern row and the three handling radios, then preloads them from the config
     * splitter when the constructor found a pattern.
     */
    private void createRxOptions(Composite parent)
    {
        // Create regex options

        Group rxOptions = new Group(parent, SWT.SHADOW_ETCHED_IN);
        rxOptions.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false));
        rxOptions.setText(Messages.getString("RegexSeparatorPage.group2.label"));
        RowLayout rl = new RowLayout(SWT.VERTICAL);
        rl.fill = true;
        rxOptions.setLayout(rl);

        {
            Composite setRxComp = new Composite(rxOptions, SWT.NONE);
            setRxComp.setLayout(new RowLayout(SWT.HORIZONTAL));

            setRxButton = new Button(setRxComp, SWT.PUSH);
            setRxButton.setText(Messages.getString("RegexSeparatorPage.rxButton.label"));
            setRxButton.addSelectionListener(new SetRegexHandler(RegexSeparatorPage.this));

            // Read-only, so the pattern can change only through the nested wizard, which keeps
            // regex and the shown text matching.
            rxText = new Text(setRxComp, SWT.BORDER | SWT.SINGLE | SWT.READ_ONLY);
            RowData rd = new RowData();
            rd.width = 150;
            rxText.setLayoutData(rd);
        }

        // One handler instance serves all three radios.
        SepHandlingHandler h = new SepHandlingHandler(this);
        discardRadio = new Button(rxOptions, SWT.RADIO);
        discardRadio.setText(Messages.getString("RegexSeparatorPage.discardRadio.label"));
        discardRadio.addSelectionListener(h);

        precRadio = new Button(rxOptions, SWT.RADIO);
        precRadio.setText(Messages.getString("RegexSeparatorPage.precRadio.label"));
        precRadio.addSelectionListener(h);

        follRadio = new Button(rxOptions, SWT.RADIO);
        follRadio.setText(Messages.getString("RegexSeparatorPage.follRadio.label"));
        follRadio.addSelectionListener(h);

        // A non-null regex here means the constructor found a Regex type splitter, which makes the
        // cast hold. A handling value other than Discard, Preceding or Following selects no radio
        // and leaves the page incomplete.
        if (regex != null)
        {
            rxText.setText(Util.regex_toString(regex));
            RegexSplitter rxs = (RegexSplitter) splitter;
            int handling = rxs.getSeparatorHandling();

            switch (handling)
            {
            case RegexSplitter.Handling.Discard:
                discardRadio.setSelection(true);
                break;
            case RegexSplitter.Handling.Preceding:
                precRadio.setSelection(true);
                break;
            case RegexSplitter.Handling.Following:
                follRadio.setSelection(true);
                break;
            }
        }
    }

    /**
     * Builds the limit row and the strip-empty check box, then preloads both from a Regex type
     * config splitter; with any other splitter, or none, both boxes start unchecked.
     */
    private void createGeneralOption(Composite parent)
    {
        Group g = new Group(parent, SWT.SHADOW_ETCHED_IN);
        g.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false));
        g.setText(Messages.getString("RegexSeparatorPage.group3.label"));
        RowLayout layout = new RowLayout(SWT.VERTICAL);
        layout.fill = true;
        g.setLayout(layout);

        {
            Composite limitComp = new Composite(g, SWT.NONE);
            RowLayout limitRowLayout = new RowLayout(SWT.HORIZONTAL);
            limitRowLayout.marginLeft = 0;
            limitComp.setLayout(limitRowLayout);
            // One handler is registered as both the selection listener of the box and the modify
            // listener of the text.
            LimitCheckHandler h = new LimitCheckHandler(this);
            limitCheck = new Button(limitComp, SWT.CHECK);
            limitCheck.setText(Messages.getString("RegexSeparatorPage.limitCheck.label"));
            limitCheck.addSelectionListener(h);
            limitText = new Text(limitComp, SWT.BORDER | SWT.SINGLE);
            RowData rd = new RowData();
            rd.width = 150;
            limitText.setLayoutData(rd);
            limitText.addModifyListener(h);
        }

        stripEmptyCheck = new Button(g, SWT.CHECK);
        stripEmptyCheck.setText(Messages.getString("RegexSeparatorPage.stripEmptyCheck.label"));

        if (splitter != null && splitter.getType() == Splitter.Type.Regex)
        {
            RegexSplitter rxs = (RegexSplitter) splitter;
            stripEmptyCheck.setSelection(rxs.getIgnoreEmpty());

            // A negative maxFields means no limit. For example, 5 checks the box and sets the text
            // to "5", and that setText fires modifyText, which stores limit as "5".
            if (rxs.getMaxFields() >= 0)
            {
                limitCheck.setSelection(true);
                limitText.setText(Integer.toString(rxs.getMaxFields()));
            }
            else
            {
                limitCheck.setSelection(false);
            }
        }
    }

    @Override
    public void createControl(Composite parent)
    {
        setTitle(Messages.getString("RegexSeparatorPage.title"));
        setDescription(Messages.getString("RegexSeparatorPage.description"));
        Composite g = new Composite(parent, SWT.NONE);
        g.setLayout(new GridLayout(1, false));
        createRxOptions(g);
        createGeneralOption(g);
        // setControl hands the composite to the wizard; the widgets exist only after this call,
        // and getSplitter and most of isPageComplete need them.
        setControl(g);
    }

    public Splitter getSplitter()
    {
        // Builds a new RegexSplitter from the current widget state instead of editing the config
        // splitter.
        RegexSplitter result = new RegexSplitter(regex);
        // Stays 0 if no radio is selected; isPageComplete reports the page incomplete in that
        // case.
        int h = 0;

        if (discardRadio.getSelection())
        {
            h = RegexSplitter.Handling.Discard;
        }
        else if (precRadio.getSelection())
        {
            h = RegexSplitter.Handling.Preceding;
        }
        else if (follRadio.getSelection())
        {
            h = RegexSplitter.Handling.Following;
        }

        result.setSeparatorHandling(h);

        result.setIgnoreEmpty(stripEmptyCheck.getSelection());

        if (limitCheck.getSelection())
        {
            // Parses the text again rather than using the limit field. Text that is not an int
            // throws NumberFormatException here, which isPageComplete reports as incomplete, so
            // callers should check completion first.
            result.setMaxFields(Integer.parseInt(limitText.getText()));
        }

        return result;
    }
}
