/*
 * Reports a Throwable in a modal dialog with a title area, four centered wrapped message fields
 * and Details and Close buttons. createDialogArea builds the fields and then calls fillMessage,
 * which turns the exception and its direct cause into one argument array shared by all four
 * message formats. getDetail reuses that array, so Details only works once the dialog area exists.
 * Pressing Details opens a DetailDialog that shows the error icon and the formatted detail text;
 * every button then also gets the base dialog handling.
 */
package com.dravitix.jpipeapp.common;

import com.dravitix.jpipeapp.ImageLoader;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/**
 * Dialog box used to display error detail
 */

public class ErrorDialog extends TitleAreaDialog
{
    private static final String ICON_PATH = "/icons/error048.gif";

    /**
     * Must not be null, because fillMessage reads it without a check.
     */
    protected Throwable exception;
    protected Image     icon;
    protected Text      message_1;
    protected Text      message_2;
    protected Text      message_3;
    protected Text      message_4;
    /**
     * Filled by fillMessage and read by getDetail; it is null until the dialog area has been
     * created.
     */
    protected Object    args[];

    public ErrorDialog(Throwable exception)
    {
        super(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
        this.exception = exception;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent)
    {
        // Details is not the default button; Close, which carries the OK id, is.
        createButton(parent, IDialogConstants.DETAILS_ID, Messages.getString("ErrorDialog.detailsButton.label"),
                false);
        createButton(parent, IDialogConstants.OK_ID, Messages.getString("ErrorDialog.closeButton.label"), true);
    }

    @Override
    protected Control createDialogArea(Composite parent)
    {
        setTitle(Messages.getString("ErrorDialog.title"));
        setMessage(Messages.getString("ErrorDialog.subtitle"));
        icon = ImageLoader.getImage(ICON_PATH);
        setTitleImage(icon);

        parent = (Composite) super.createDialogArea(parent);
        parent = new Composite(parent, SWT.BORDER);
        parent.setLayoutData(new GridData(GridData.FILL_BOTH));
        parent.setLayout(new GridLayout(1, false));

        initializeDialogUnits(parent);
        Color bg = parent.getBackground();
        // A width in characters; all four fields get the same hint, so they wrap at the same
        // width.
        int maxWidth = 80;

        // message_1

        message_1 = new Text(parent, SWT.WRAP | SWT.READ_ONLY | SWT.NO_FOCUS | SWT.CENTER);
        message_1.setBackground(bg);
        GridData gd = new GridData(GridData.CENTER, GridData.CENTER, true, false);
        gd.widthHint = convertWidthInCharsToPixels(maxWidth);
        message_1.setLayoutData(gd);

        // message_2

        message_2 = new Text(parent, SWT.WRAP | SWT.READ_ONLY | SWT.NO_FOCUS | SWT.CENTER);
        message_2.setBackground(bg);
        GridData gd2 = new GridData(GridData.CENTER, GridData.CENTER, true, false);
        gd2.widthHint = convertWidthInCharsToPixels(maxWidth);
        message_2.setLayoutData(gd2);

        // message_3

        message_3 = new Text(parent, SWT.WRAP | SWT.READ_ONLY | SWT.NO_FOCUS | SWT.CENTER);
        message_3.setBackground(bg);
        GridData gd3 = new GridData(GridData.CENTER, GridData.CENTER, true, false);
        gd3.widthHint = convertWidthInCharsToPixels(maxWidth);
        message_3.setLayoutData(gd3);

        // message_4

        message_4 = new Text(parent, SWT.WRAP | SWT.READ_ONLY | SWT.NO_FOCUS | SWT.CENTER);
        message_4.setBackground(bg);
        GridData gd4 = new GridData(GridData.CENTER, GridData.CENTER, true, false);
        gd4.widthHint = convertWidthInCharsToPixels(maxWidth);
        message_4.setLayoutData(gd4);

        // Runs after the four fields exist, because it sets their text.
        fillMessage();
        return parent;
    }

    protected void fillMessage()
    {
        StringBuffer sbuf = new StringBuffer();

        // Falls back to toString when the exception has no message; for example, a bare
        // NullPointerException then shows its class name.
        if (exception.getMessage() != null)
        {
            sbuf.append(exception.getMessage());
        }
        else
        {
            sbuf.append(exception.toString());
        }

        String traceStr = "";
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        exception.printStackTrace(pw);
        traceStr = sw.toString();
        String causeStr = "";
        Throwable cause = exception.getCause();

        // Only the direct cause is used: its message is appended right after the main message, and
        // its trace is kept separately.
        if (cause != null)
        {
            sbuf.append(cause.getMessage());
            StringWriter causeWriter = new StringWriter();
            PrintWriter causePrinter = new PrintWriter(causeWriter);
            cause.printStackTrace(causePrinter);
            causeStr = causeWriter.toString();
        }

        // Positions 0 and 1 are empty strings, 2 is the combined message, 3 the exception class
        // name, 4 its full trace, and 5 the cause trace or an empty string.
        args = new Object[]
        { "", "", sbuf.toString(), exception.getClass().getName(), traceStr, causeStr };
        message_1.setText(Messages.format("ErrorDialog.message_1", args));
        message_2.setText(Messages.format("ErrorDialog.message_2", args));
        message_3.setText(Messages.format("ErrorDialog.message_3", args));
        message_4.setText(Messages.format("ErrorDialog.message_4", args));
    }

    protected String getDetail()
    {
        return Messages.format("ErrorDialog.details", args);
    }

    @Override
    protected void buttonPressed(int buttonId)
    {
        switch (buttonId)
        {
        case IDialogConstants.DETAILS_ID:
            DetailDialog dlg = new DetailDialog(Messages.getString("ErrorDialog.detail.title"), Messages
                    .getString("ErrorDialog.detail.subtitle"), icon, getDetail());
            // The detail dialog is modal, so open blocks until the user closes it.
            dlg.open();
            break;
        default:
            break;
        }

        // Called for every button. The base dialog acts only on the OK and cancel ids, so after
        // Details this dialog stays open, while Close closes it with OK.
        super.buttonPressed(buttonId);
    }
}
