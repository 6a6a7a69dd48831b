/*
 * Shows the registration state in a SellDialog, using its inherited bgColor, colors, fonts, args
 * and display. body adds a title label and a header label, then info adds a bordered black panel
 * with a longer message. In each part the text is picked by Registration.isRegistered and
 * isEvaluationVersion into one of three states: registered, evaluation or expired. setBackground
 * picks the background colour for the body labels.
 */
package com.dravitix.jpipeapp.common;

import com.dravitix.jpipe.admin.Registration;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * A dialog that shows the registration status.
 */
public class RegisterDialog extends SellDialog
{
    private static final String SPLASH_PATH = "/icons/splash.png";
    private static final String ICON_PATH = "/icons/ferrite-icon.png";

    private void info(Composite parent)
    {
        Color color = bgColor;

        // The outer bordered composite has no margins, is centered, and grabs horizontal space but
        // not vertical.
        final Composite composite = new Composite(parent, SWT.BORDER);
        composite.setBackground(color);
        GridLayout layout = new GridLayout(1, false);
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        composite.setLayout(layout);
        composite.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER, true, false));

        parent = new Composite(composite, SWT.NONE);
        parent.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        parent.setLayout(new GridLayout(1, false));
        // color is reassigned to black so the label below gets the same background as this inner
        // panel.
        parent.setBackground(color = display.getSystemColor(SWT.COLOR_BLACK));

        Label l1 = new Label(parent, SWT.CENTER|SWT.WRAP);
        l1.setBackground(color);
        l1.setForeground(colors[8]);
        l1.setFont(fonts[2]);
        GridData gd = new GridData(SWT.FILL, GridData.CENTER, false, false);
        // The wrapping label is hinted to about 80 characters wide.
        gd.widthHint = convertWidthInCharsToPixels(80);
        l1.setLayoutData(gd);

        // This is the same three-way choice as in body (registered, else evaluation, else
        // expired), with each message formatted from the inherited args.
        if (Registration.isRegistered())
        {
        	l1.setText(Messages.format("RegisterDialog.infoRegistered", args));
        }
        else
        {
        	if (Registration.isEvaluationVersion())
        		l1.setText(Messages.format("RegisterDialog.infoEvaluation", args));
        	else
        		l1.setText(Messages.format("RegisterDialog.infoExpired", args));
        }
    }

    protected void body(Composite parent)
    {
        Label l1 = new Label(parent, SWT.WRAP);
        l1.setBackground(bgColor);
        l1.setFont(fonts[6]);

        Label l2 = new Label(parent, SWT.WRAP);
        l2.setBackground(bgColor);
        l2.setFont(fonts[2]);

        if (Registration.isRegistered())
        {
            l1.setForeground(colors[3]);
            l1.setText(Messages.format("RegisterDialog.titleRegistered", args));
            // Each label spans two columns of the parent's grid and is centered.
            l1.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER, false, false, 2, 1));

            l2.setText(Messages.format("RegisterDialog.headerRegistered", args));
            l2.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER, false, false, 2, 1));
        }
        else
        {
            if (Registration.isEvaluationVersion())
            {
                l1.setForeground(colors[6]);
                l1.setText(Messages.format("RegisterDialog.titleEval", args));
                l1.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER, false, false, 2, 1));

                l2.setText(Messages.format("RegisterDialog.headerEval", args));
                l2.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER, false, false, 2, 1));
            }
            else
            {
                // Neither registered nor in evaluation: the expired title is drawn in colors[7].
                l1.setForeground(colors[7]);
                l1.setText(Messages.format("RegisterDialog.titleExpired", args));
                l1.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER, false, false, 2, 1));

                l2.setText(Messages.format("RegisterDialog.headerExpired", args));
                l2.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER, false, false, 2, 1));
            }
        }

        // The info panel is added after both labels, so it appears below them.
        info(parent);
    }

    protected void setBackground()
    {
        // The labels in body take this background.
        bgColor = colors[5];
    }

}
