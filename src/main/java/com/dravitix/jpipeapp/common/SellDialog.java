/*
 * Gives subclasses a ready dialog frame. The constructor takes the short class name as the key
 * prefix and snapshots the registration values into args. createDialogArea then creates the colour
 * and font tables, lets setBackground choose bgColor, and calls body before it adds the message
 * label. colors, fonts and bgColor exist only from createDialogArea onward, so subclasses should
 * use them in body or later; close releases them after the shell is gone.
 */
package com.dravitix.jpipeapp.common;

import com.dravitix.jpipe.admin.Registration;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Base of the registration and quit dialogs: a two-column area in bgColor holding the subclass's
 * body and then the dialog's own message. Texts come from "<class name>.title" and
 * "<class name>.message", formatted with args: {0} licensed user name, {1} days left, {2}
 * machine fingerprint. The colours and fonts are disposed when the dialog closes.
 */
public abstract class SellDialog extends Dialog
{
    /**
     * Nine RGB triples; createDialogArea turns each into colors[i] at the same index.
     */
    private static final int[][] RGB = {
        {0, 0, 0}, {96, 96, 96}, {0, 0, 160}, {0, 128, 0}, {0, 64, 128},
        {255, 255, 255}, {224, 128, 0}, {192, 0, 0}, {255, 255, 128}
    };

    protected Display display;
    protected Color bgColor;
    protected Color[] colors;
    protected Font[] fonts;
    protected Object[] args;
    private String name;

    /**
     * Display.getCurrent gives the display of the calling thread, so the dialog must be built on
     * the UI thread for display to be usable.
     */
    public SellDialog()
    {
        super((Shell) null);
        display = Display.getCurrent();
        // Keeps the text after the last dot, so a subclass such as com.x.QuitDialog gives the key
        // prefix "QuitDialog".
        name = getClass().getName().substring(getClass().getName().lastIndexOf('.') + 1);
        // The values are read once here, so texts shown later use the state from when the dialog
        // was built.
        args = new Object[] { Registration.getLicensedUsername(), Integer.valueOf(Registration.getDaysLeft()),
            Registration.getFingerprint() };
    }

    protected abstract void body(Composite parent);

    /**
     * Sets bgColor; the default is the dialog's usual background.
     */
    protected void setBackground()
    {
    }

    protected void configureShell(Shell shell)
    {
        super.configureShell(shell);
        shell.setText(Messages.format(name + ".title", args));
    }

    protected Control createDialogArea(Composite parent)
    {
        colors = new Color[RGB.length];
        for (int i = 0; i < RGB.length; i++)
            colors[i] = new Color(display, RGB[i][0], RGB[i][1], RGB[i][2]);
        // The new fonts reuse the face of the parent's first FontData, so they match the system
        // dialog font and differ only in size and weight.
        String face = parent.getFont().getFontData()[0].getName();
        fonts = new Font[7];
        for (int i = 0; i < fonts.length; i++)
            fonts[i] = new Font(display, face, 8 + 2 * i, (i > 3) ? SWT.BOLD : SWT.NORMAL);

        // The default is set first, so a subclass that leaves setBackground empty still gets a
        // valid bgColor.
        bgColor = parent.getBackground();
        setBackground();
        Composite area = (Composite) super.createDialogArea(parent);
        area.setLayout(new GridLayout(2, false));
        area.setBackground(bgColor);
        // body fills the two columns first, so the message label always comes last.
        body(area);

        Label message = new Label(area, SWT.WRAP);
        message.setBackground(bgColor);
        message.setFont(fonts[2]);
        message.setText(Messages.format(name + ".message", args));
        // The label spans both columns, and the 80-character width hint makes long messages wrap.
        GridData gd = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
        gd.widthHint = convertWidthInCharsToPixels(80);
        message.setLayoutData(gd);
        return area;
    }

    protected void createButtonsForButtonBar(Composite parent)
    {
        // OK is the only button and the default one, so Enter closes the dialog.
        createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
    }

    public boolean close()
    {
        // Resources are disposed after super.close so no widget still uses them; the null checks
        // cover a dialog whose area was never created.
        boolean closed = super.close();
        for (int i = 0; colors != null && i < colors.length; i++)
            colors[i].dispose();
        for (int i = 0; fonts != null && i < fonts.length; i++)
            fonts[i].dispose();
        return closed;
    }
}
