/*
 * Shows a block of read-only text in a resizable modal dialog with a title area and one close
 * button. The three constructors set the title, subtitle, an optional icon and the text, falling
 * back to message-bundle defaults for title and subtitle. createDialogArea applies these values
 * when the dialog opens and sizes the text area in characters from maxWidth and maxHeight, which
 * setMaxSize can change before opening.
 */
package com.dravitix.jpipeapp.common;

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
 * Dialog used to display detail text
 */

public class DetailDialog extends TitleAreaDialog
{
    /**
     * Size hints in characters, not pixels, converted with the dialog font in createDialogArea;
     * they stay 80 by 20 unless setMaxSize is called before open.
     */
    private int       maxWidth  = 80;
    private int       maxHeight = 20;
    private String    title;
    private String    subtitle;
    private String    detail;
    private Image     icon      = null;

    private Text      detailText;

    public DetailDialog(String title, String subtitle, Image icon, String detail)
    {
        // The dialog's parent is the active workbench window's shell, so a window must be active
        // when the dialog is constructed.
        super(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
        setShellStyle(SWT.TITLE | SWT.CLOSE | SWT.BORDER | SWT.APPLICATION_MODAL | SWT.RESIZE | SWT.MAX);
        this.title = title;
        this.subtitle = subtitle;
        this.icon = icon;
        this.detail = detail;
    }

    public DetailDialog(String title, String subtitle, String detail)
    {
        super(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
        setShellStyle(SWT.TITLE | SWT.CLOSE | SWT.BORDER | SWT.APPLICATION_MODAL | SWT.RESIZE | SWT.MAX);
        this.title = title;
        this.subtitle = subtitle;
        this.icon = null;
        this.detail = detail;
    }

    public DetailDialog(String detail)
    {
        super(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
        setShellStyle(SWT.TITLE | SWT.CLOSE | SWT.BORDER | SWT.APPLICATION_MODAL | SWT.RESIZE | SWT.MAX);
        this.title = Messages.getString("DetailDialog.defaultTitle");
        this.subtitle = Messages.getString("DetailDialog.defaultSubTitle");
        this.icon = null;
        this.detail = detail;
    }
    
    public void setMaxSize(int maxWidth, int maxHeight)
    {
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent)
    {
        // The only button has the cancel id and is the default, so the dialog always closes as
        // cancelled.
        createButton(parent, IDialogConstants.CANCEL_ID, Messages.getString("DetailDialog.cancelButton.label"), true);
    }

    @Override
    protected Control createDialogArea(Composite parent)
    {
        setTitle(title);
        setMessage(subtitle);

        if (icon != null)
        {
            setTitleImage(icon);
        }

        parent = (Composite) super.createDialogArea(parent);
        parent = new Composite(parent, SWT.BORDER);
        parent.setLayoutData(new GridData(GridData.FILL_BOTH));
        parent.setLayout(new GridLayout(1, false));

        // Must come before the convert calls below, which need the font metrics this records.
        initializeDialogUnits(parent);
        Color bg = parent.getBackground();

        detailText = new Text(parent, SWT.H_SCROLL | SWT.V_SCROLL | SWT.READ_ONLY | SWT.NO_FOCUS);
        // The background is copied from the container so the read-only text blends into the page.
        detailText.setBackground(bg);
        GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
        gd.widthHint = convertWidthInCharsToPixels(maxWidth);
        gd.heightHint = convertHeightInCharsToPixels(maxHeight);
        detailText.setLayoutData(gd);
        detailText.setText(detail);
        return parent;
    }
}
