/*
 * Builds the wizard page for CSV output options: a filter name, a separator combo and a quote-all
 * checkbox, all seeded from an optional CSVOutputConfig2. checkName and checkSep each mark the
 * page incomplete when their check fails. uiUpdate chains them, and only when both pass does it
 * clear the error and complete the page. The silent flag suppresses error messages while still
 * updating completeness. The getters read the widgets, so createControl must have run.
 */
package com.dravitix.jpipeapp.filters.csvoutput;

import com.dravitix.jpipe.filters.csvoutput.CSVOutputConfig2;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class CSVOutputPage extends WizardPage {
    /**
     * Predefined separators.
     *
     */
    private static class Separator {
        private String text;

        private char separator;

        public Separator(String text, char separator) {
            this.text = text;
            this.separator = separator;
        }

        public char getSeparator() {
            return separator;
        }

        public String getText() {
            return text;
        }
    }

    private class NameCheckHandler implements ModifyListener {
        @Override
        public void modifyText(ModifyEvent e) {
            // The name is checked with messages first; uiUpdate then repeats that check silently
            // and checks the separator silently. A bad separator therefore blocks completion but
            // is not newly reported while the name is edited.
            if (!checkName(false)) {
                return;
            }
            uiUpdate(true);
        }
    }

    private class SeparatorHandler implements ModifyListener {
        @Override
        public void modifyText(ModifyEvent e) {
            // This mirrors the name handler: separator errors show here, but a bad name found by
            // uiUpdate is not newly reported.
            if (!checkSep(false)) {
                return;
            }
            uiUpdate(true);
        }
    }

    private CSVOutputConfig2 config;

    private Text nameText;

    private Combo separatorText;

    private Button quoteAllCheck;

    /**
     * Combo items are added in this order, so a selection index maps straight back into this
     * array.
     */
    private static final Separator[] sepArray = { new Separator(", <Comma>", ','),
            new Separator("<Tab>", '\t'), new Separator("<Space>", ' '),
            new Separator("; <Semi-colon>", ';'), new Separator(": <Colon>", ':'),
            new Separator("* <Star>", '*'), new Separator("| <Pipe>", '|'),
            new Separator("<Newline>", '\n'), new Separator("<Linefeed>", '\r'), };

    /**
     * Only emptiness is checked, so any non-empty text passes, even spaces. On success it leaves
     * the error message and completion state for uiUpdate to set.
     */
    private boolean checkName(boolean silent) {
        // Check for a non-null name
        String name = nameText.getText();
        if (name.length() == 0) {
            if (!silent) {
                setErrorMessage(Messages.getString("CSVOutputPage.noNameError"));
            }
            setPageComplete(false);
            return false;
        }

        return true;
    }

    /**
     * A picked list entry passes without its text being checked. With typed text, for example, ";"
     * passes, while "" and "ab" both fail.
     */
    private boolean checkSep(boolean silent) {
        int index = separatorText.getSelectionIndex();
        if (index < 0) {
            String text = separatorText.getText();
            if (text.length() == 0) {
                if (!silent) {
                    setErrorMessage(Messages.getString("CSVOutputPage.emptySepError"));
                }
                setPageComplete(false);
                return false;
            }

            if (text.length() > 1) {
                if (!silent) {
                    setErrorMessage(Messages.getString("CSVOutputPage.singleCharError"));
                }
                setPageComplete(false);
                return false;
            }
        }

        return true;
    }

    /**
     * On any failure it returns early, so a stale error message can remain while the page is
     * incomplete.
     */
    private void uiUpdate(boolean silent) {
        if (!checkName(silent)) {
            return;
        }

        if (!checkSep(silent)) {
            return;
        }

        setErrorMessage(null);
        setPageComplete(true);
    }

    public CSVOutputPage(CSVOutputConfig2 config) {
        super("csvPage");
        this.config = config;
    }

    @Override
    public void createControl(Composite parent) {
        setTitle(Messages.getString("CSVOutputPage.title"));
        setDescription(Messages.getString("CSVOutputPage.description"));

        Composite g = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout(2, false);
        layout.marginHeight = 10;
        layout.marginWidth = 10;
        layout.horizontalSpacing = 10;
        layout.verticalSpacing = 10;
        g.setLayout(layout);
        // This must come before convertWidthInCharsToPixels, which relies on the font metrics it
        // records.
        initializeDialogUnits(g);

        Label nameLabel = new Label(g, SWT.NONE);
        nameLabel.setText(Messages.getString("CSVOutputPage.nameLabel"));
        nameLabel.setLayoutData(new GridData(GridData.END, GridData.CENTER, false, false));
        nameText = new Text(g, SWT.BORDER);
        // When editing, the page shows the saved id; a new filter gets a default name from the
        // bundle.
        if (config != null) {
            nameText.setText(config.getFilterId());
        } else {
            nameText.setText(Messages.getString("CSVOutputPage.defaultName"));
        }
        GridData gd = new GridData(GridData.FILL, GridData.CENTER, true, false);
        gd.widthHint = convertWidthInCharsToPixels(30);
        nameText.setLayoutData(gd);
        nameText.addModifyListener(new NameCheckHandler());

        Label separatorLabel = new Label(g, SWT.NONE);
        separatorLabel.setText(Messages.getString("CSVOutputPage.sepLabel"));
        separatorText = new Combo(g, SWT.DROP_DOWN | SWT.BORDER);

        for (int i = 0; i < sepArray.length; i++) {
            separatorText.add(sepArray[i].getText());
        }
        if (config != null) {
            // There may be config parameters
            char sep = config.getSeparator();
            int i;
            for (i = 0; i < sepArray.length; i++) {
                if (sep == sepArray[i].getSeparator()) {
                    separatorText.select(i);
                    break;
                }
            }
            if (i == sepArray.length) {
                separatorText.setText(Character.toString(sep));
            }
        }

        // The listener is attached after seeding, so the initial select or setText runs no
        // validation; the silent uiUpdate below covers the starting state.
        separatorText.addModifyListener(new SeparatorHandler());
        separatorText.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, false, false));

        // Empty label
        new Label(g, SWT.NONE);

        // The blank label above fills the left grid column, so the checkbox lines up under the
        // inputs.
        quoteAllCheck = new Button(g, SWT.CHECK);
        quoteAllCheck.setText(Messages.getString("CSVOutputPage.quoteAllLabel"));
        if (config != null) {
            quoteAllCheck.setSelection(config.getQuoteAllFields());
        }
        quoteAllCheck.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, false, false));

        // With no config, the default name is non-empty (a missing bundle key still yields
        // "!key!"), but the empty combo fails. The page therefore opens incomplete without showing
        // an error.
        uiUpdate(true);

        // Show the dialog
        setControl(g);
    }

    public String getFilterId() {
        return nameText.getText();
    }

    /**
     * Typed text yields its first character. Empty text makes charAt(0) throw, which validation
     * prevents before the page can complete.
     */
    public char getSeparator() {
        int index = separatorText.getSelectionIndex();
        if (index < 0) {
            return separatorText.getText().charAt(0);
        } else {
            return sepArray[index].getSeparator();
        }
    }

    public boolean  getQuoteAllFields() {
        return quoteAllCheck.getSelection();
    }
}
