/*
 * Builds the wizard page for CSV reading options: a separator combo plus three strip checkboxes,
 * each seeded from an optional CSVConfig. The combo offers the named entries of sepArray but also
 * accepts typed text. SeparatorHandler reacts to every edit, and uiUpdate decides whether the page
 * is complete. The getters read the widgets directly, so they only work after createControl has
 * built them.
 */
package com.dravitix.jpipeapp.filters.csv;

import com.dravitix.jpipe.filters.csv.CSVConfig;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class CSVOptionsPage extends WizardPage {

    /**
     * Predefined separators.
     *
     */
    private static class Separator {
        /**
         * The text is the label shown in the combo; separator is the character that label stands
         * for.
         */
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

    private class SeparatorHandler implements ModifyListener {
        @Override
        public void modifyText(ModifyEvent e) {
            // A negative index means the combo holds typed text rather than a picked list entry.
            int index = separatorText.getSelectionIndex();
            if (index < 0) {
                // New selection
                String text = separatorText.getText();
                // Only the empty case gets a message here. The multi-character case is reported by
                // uiUpdate, which runs next in both cases.
                if (text.length() == 0) {
                    setErrorMessage(Messages
                            .getString("CSVOptionsPage.emptySepError"));
                }
            }
            uiUpdate();
        }
    }

    private CSVConfig config;

    private Combo separatorText;

    private Button stripNewlineCheck;

    private Button stripLeadingCheck;

    private Button stripTrailingCheck;

    /**
     * Combo items are added in this order, so a selection index maps straight back into this
     * array.
     */
    private static final Separator[] sepArray = { new Separator(", <Comma>", ','),
            new Separator("<Tab>", '\t'), new Separator("<Space>", ' '),
            new Separator("; <Semi-colon>", ';'), new Separator(": <Colon>", ':'),
            new Separator("* <Star>", '*'), new Separator("| <Pipe>", '|'),
            new Separator("<Newline>", '\n'), new Separator("<Carriage return>", '\r'), };

    private static final String ID_PAGE = "csvPage"; //$NON-NLS-1$

    /**
     * A picked list entry is always valid, and typed text must be exactly one character. Example:
     * typing "ab" gives length 2, so the single-character error shows and the page stays
     * incomplete; trimming it to "a" clears the error and completes the page.
     */
    private void uiUpdate() {
        int index = separatorText.getSelectionIndex();
        if (index < 0) {
            String separator = separatorText.getText();
            // An empty combo returns early without clearing the error, so the message set by
            // SeparatorHandler stays visible.
            if (separator.length() == 0) {
                setPageComplete(false);
                return;
            }

            if (separator.length() > 1) {
                setErrorMessage(Messages.getString("CSVOptionsPage.singleCharError"));
                setPageComplete(false);
                return;
            }
        }

        setErrorMessage(null);
        setPageComplete(true);
    }

    public CSVOptionsPage(CSVConfig config) {
        super(ID_PAGE);
        this.config = config;
    }

    @Override
    public void createControl(Composite parent) {
        setTitle(Messages.getString("CSVOptionsPage.title"));
        setDescription(Messages.getString("CSVOptionsPage.description"));

        Composite g = new Composite(parent, SWT.NONE);
        RowLayout layout = new RowLayout(SWT.VERTICAL);
        layout.marginRight = 10;
        layout.marginLeft = 10;
        layout.spacing = 10;
        g.setLayout(layout);

        Composite separatorGroup = new Composite(g, SWT.NONE);
        separatorGroup.setLayout(new RowLayout(SWT.HORIZONTAL));
        Label separatorLabel = new Label(separatorGroup, SWT.NONE);
        separatorLabel.setText(Messages.getString("CSVOptionsPage.sepLabel"));
        separatorText = new Combo(separatorGroup, SWT.DROP_DOWN | SWT.BORDER);
        for (int i = 0; i < sepArray.length; i++) {
            separatorText.add(sepArray[i].getText());
        }
        separatorText.addModifyListener(new SeparatorHandler());
        // A saved separator is matched against the list, and the matching entry is selected; a
        // character with no entry, such as '#', is shown as the typed text "#".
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
            // i equals the array length only when the loop finished without a match.
            if (i == sepArray.length) {
                separatorText.setText(Character.toString(sep));
            }
        }

        stripNewlineCheck = new Button(g, SWT.CHECK);
        stripNewlineCheck.setText(Messages
                .getString("CSVOptionsPage.stripNewline.label"));
        if (config != null) {
            stripNewlineCheck.setSelection(config.getStripMultipleNewlines());
        }

        stripLeadingCheck = new Button(g, SWT.CHECK);
        // This box and the trailing box are disabled, so they only show the config's values; their
        // getters still report those values.
        stripLeadingCheck.setEnabled(false);
        stripLeadingCheck.setText(Messages
                .getString("CSVOptionsPage.stripLeading.label"));
        if (config != null) {
            stripLeadingCheck.setSelection(config.getStripLeading());
        }

        stripTrailingCheck = new Button(g, SWT.CHECK);
        stripTrailingCheck.setEnabled(false);
        stripTrailingCheck.setText(Messages
                .getString("CSVOptionsPage.stripTrailing.label"));
        if (config != null) {
            stripTrailingCheck.setSelection(config.getStripTrailing());
        }

        // Validates the initial state. With no config the combo is empty, so the page starts
        // incomplete.
        uiUpdate();

        // Show the dialog
        setControl(g);
    }

    public boolean getStripMultipleNewlines() {
        return stripNewlineCheck.getSelection();
    }

    public boolean getStripLeading() {
        return stripLeadingCheck.getSelection();
    }

    public boolean getStripTrailing() {
        return stripTrailingCheck.getSelection();
    }

    /**
     * With typed text, only the first character is returned. Empty text makes charAt(0) throw, so
     * this should only be called once the page is complete.
     */
    public char getSeparator() {
        int index = separatorText.getSelectionIndex();
        if (index < 0) {
            return separatorText.getText().charAt(0);
        } else {
            return sepArray[index].getSeparator();
        }
    }
}
