package com.dravitix.jpipeapp.extensions;

import com.dravitix.jpipeapp.ImageLoader;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/**
 * A dialog to get input from the user.
 */

public class InputDialog extends TitleAreaDialog {

    /**
     * Handles updates on the text widget.
     */
    private class ModifyHandler implements ModifyListener {
        /**
         * Called when the text content changes.
         * 
         * @see ModifyListener#modifyText(ModifyEvent)
         * @param event The event.
         */
        public void modifyText(ModifyEvent event) {
            // This revalidates on every change to the text, so the OK button follows the current
            // input.
            InputDialog.this.validate(text.getText());
        }
    }

    /**
     * Validates the input provided by the user.
     */
    public interface Validator {
        /**
         * Validates the value entered in the dialog. If the value is invalid
         * the dialog should show an informative error message and return
         * <I>false</I>.
         * 
         * @param dialog The dialog.
         * @param input The value entered by the user.
         * @return Whether the input was valid.
         */
        public boolean validate(
                TitleAreaDialog dialog,
                String input);
    }

    /**
     * Title for the dialog.
     */
    private String title;

    /**
     * Subtitle for the dialog.
     */
    private String subtitle;

    /**
     * Icon file for the dialog.
     */
    private String iconPath;

    /**
     * Label text for the input.
     */
    private String label;

    /**
     * Default value for the text widget.
     */
    private String defaultValue;

    /**
     * The value entered by the user.
     */
    private String value;

    /**
     * Text widget.
     */
    private Text text;

    /**
     * Validator for the user input.
     */
    private Validator validator;

    /**
     * Preferred text box width in characters.
     */
    private int widthInChars = 12;

    /**
     * Preferred text box height in characters.
     */
    private int heightInChars = 1;

    /**
     * Validates the current value in the text widget and makes the ok button
     * active if the value is valid.
     * 
     * @param value The value to validate.
     */
    private void validate(String value) {
        // Without a validator, any input is accepted, including empty input.
        getButton(IDialogConstants.OK_ID).setEnabled(
                validator == null
                        ? true
                        : validator.validate(this, value));
    }

    /**
     * Setter for the number of visible characters in the text widget. Since all
     * fonts have different character widths this value is a minimum setting.
     * 
     * @param widthInChars Preferred width of the text widget in characters.
     */
    public void setWidthInChars(int widthInChars) {
        // This only takes effect when set before the dialog area is created.
        this.widthInChars = widthInChars;
    }

    /**
     * Setter for the number of visible rows of text in the text widget.
     * 
     * @param heightInChars Preferred height of the text widget in characters.
     */
    public void setHeightInChars(int heightInChars) {
        // This only takes effect when set before the dialog area is created. A value above 1 also
        // switches the widget to multi-line.
        this.heightInChars = heightInChars;
    }

    /**
     * Constructs an input dialog with the title, subtitle, and icon for the
     * title area, the text of the label, the default value for the text widget,
     * and the validator to check the input.
     * 
     * @param title Title for the dialog.
     * @param subtitle Subtitle for the dialog.
     * @param iconPath Path to the dialog icon.
     * @param label Text for the label above the text widget.
     * @param defaultValue The default value for the text widget.
     * @param validator The validator for the input.
     */
    public InputDialog(
            String title,
            String subtitle,
            String iconPath,
            String label,
            String defaultValue,
            Validator validator) {
        // The dialog is parented to the shell of the active workbench window.
        super(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
        this.title = title;
        this.subtitle = subtitle;
        this.iconPath = iconPath;
        this.label = label;
        this.defaultValue = defaultValue;
        this.validator = validator;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.dialogs.TitleAreaDialog#createDialogArea(org.eclipse.swt.widgets.Composite)
     */
    protected Control createDialogArea(Composite parent) {
        setTitle(title);
        setMessage(subtitle);
        setTitleImage(ImageLoader.getImage(iconPath));

        // The label and text sit in a bordered composite nested in the superclass area, and that
        // composite is what this method returns.
        parent = (Composite) super.createDialogArea(parent);
        parent = new Composite(parent, SWT.BORDER);
        parent.setLayoutData(new GridData(GridData.FILL_BOTH));
        parent.setLayout(new GridLayout(1, false));

        Label l = new Label(parent, SWT.NONE);
        l.setText(label);

        // A height above 1 gets a scrolling multi-line widget. A height of 1 or less gets a
        // single-line widget.
        if (heightInChars > 1)
            text = new Text(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
        else
            text = new Text(parent, SWT.SINGLE | SWT.BORDER);

        if (defaultValue != null)
            text.setText(defaultValue);

        // The listener is attached after the default text is set. The OK button does not exist yet
        // while the dialog area is being built, so an earlier validate call would fail on
        // getButton. As a result, the default value is not validated and OK starts enabled.
        text.addModifyListener(new ModifyHandler());

        GridData gd =
            new GridData(SWT.FILL, SWT.CENTER, true, false);

        // The width comes from the dialog font, so the default of 12 characters gives a pixel
        // width that changes with the font.
        gd.widthHint = convertWidthInCharsToPixels(widthInChars);

        // A height hint is set only for the multi-line widget. A single-line widget keeps its
        // natural height.
        if (heightInChars > 1)
            gd.heightHint = convertHeightInCharsToPixels(heightInChars);

        text.setLayoutData(gd);
        return parent;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.dialogs.Dialog#okPressed()
     */
    protected void okPressed() {
        // The value is copied out while the widget still exists. getValue returns null unless OK
        // was pressed. This validate call only updates the button, and the dialog still closes.
        validate(value = text.getText());
        super.okPressed();
    }

    /**
     * Getter for the value.
     * 
     * @return The text of the input.
     */
    public String getValue() {
        return value;
    }
}
