/*
 * Shows a stream's text in a resizable, read-only dialog. The constructor decodes the whole stream
 * into the text field. createDialogArea puts that string into a scrolling Text, using the
 * display's "textFont" data when present. The button bar holds one Close button.
 */
package com.dravitix.jpipeapp.common;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Read-only view of a file's text. The constructor reads the stream to its end in the given
 * charset (the platform default when null) and closes it.
 */
public class ViewFileDialog extends Dialog
{
    private String text;

    public ViewFileDialog(Shell parent, InputStream in, String charsetName) throws IOException
    {
        super(parent);
        // RESIZE and MAX let the user enlarge the view for long or wide files.
        setShellStyle(getShellStyle() | SWT.RESIZE | SWT.MAX);

        Reader reader = new InputStreamReader(in,
            (charsetName == null) ? Charset.defaultCharset() : Charset.forName(charsetName));
        try
        {
            StringBuffer sbuf = new StringBuffer();
            char[] buf = new char[4096];
            int len;
            // Reads 4096 chars at a time until read returns -1; only len chars are appended,
            // because the last chunk is usually partial.
            while ((len = reader.read(buf)) != -1)
            {
                sbuf.append(buf, 0, len);
            }
            // The whole content is kept in memory until createDialogArea copies it into the
            // widget.
            text = sbuf.toString();
        }
        finally
        {
            reader.close();
        }
    }

    @Override
    protected void configureShell(Shell shell)
    {
        super.configureShell(shell);
        shell.setText(Messages.getString("ViewFileDialog.title"));
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent)
    {
        // The only button has CANCEL_ID with the Close label, so closing always gives CANCEL as
        // the return code.
        createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CLOSE_LABEL, true);
    }

    @Override
    protected Control createDialogArea(Composite parent)
    {
        Composite area = (Composite) super.createDialogArea(parent);

        Text textArea = new Text(area, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.READ_ONLY | SWT.BORDER);
        // see if the shell has set the data key "textFont" for our text font
        Font font = (Font) area.getDisplay().getData("textFont");
        // Without that display data, the Text keeps its default font.
        if (font != null)
        {
            textArea.setFont(font);
        }
        // FILL_BOTH lets the text grow with the shell; the hints only set the first size, 80
        // columns by 25 rows.
        GridData gd = new GridData(GridData.FILL_BOTH);
        gd.widthHint = convertWidthInCharsToPixels(80);
        gd.heightHint = convertHeightInCharsToPixels(25);
        textArea.setLayoutData(gd);
        textArea.setText(text);
        return area;
    }
}
