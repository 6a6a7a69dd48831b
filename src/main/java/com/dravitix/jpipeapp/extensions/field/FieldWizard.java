/*
 * Wizard holding at most one field page, one regex page and one replace page, each optional. On
 * finish it copies their values into its own fields, so callers can read them through the getters
 * after the dialog returns. Values of pages never added keep their defaults of null or false.
 */
package com.dravitix.jpipeapp.extensions.field;

import com.dravitix.jpipeapp.common.RegexPage;
import com.dravitix.jpipeapp.common.ReplacePage;

import java.util.regex.Pattern;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.Wizard;
import org.mozilla.javascript.Script;

public class FieldWizard extends Wizard
{
    /**
     * Static, so the image from the first wizard's iconPath is reused by every later wizard,
     * whatever path those pass.
     */
    private static ImageDescriptor defaultImage;

    private FieldPage page1;
    private RegexPage page2;
    private ReplacePage page3;

    private int[] fields;
    private boolean allFields;
    private Pattern pattern;
    private boolean globalMatch;
    private boolean textReplacement;
    private String text;
    private Script expr;


    public FieldWizard(String windowTitle, String iconPath)
    {
        if (defaultImage == null) {
            // Class.getResource resolves the path relative to this class's package unless it
            // starts with a slash.
            defaultImage = ImageDescriptor.createFromURL(this.getClass().getResource(iconPath));
        }
        setDefaultPageImageDescriptor(defaultImage);
        setWindowTitle(windowTitle);
    }

    public void addPage(FieldPage page)
    {
        page1 = page;
        super.addPage(page);
    }

    public void addPage(RegexPage page)
    {
        page2 = page;
        super.addPage(page);
    }

    public void addPage(ReplacePage page)
    {
        page3 = page;
        super.addPage(page);
    }

    /**
     * Always lets the dialog finish. The replacement script is captured only in expression mode;
     * in text mode expr stays unset.
     */
    public boolean performFinish()
    {
        if (page1 != null) {
            fields = page1.getFields();
            allFields = page1.allFieldsSelected();
        }
        if (page2 != null) {
            pattern = page2.getPattern();
            globalMatch = page2.isGlobalMatch();
        }
        if (page3 != null) {
            textReplacement = page3.isTextReplacement();
            text = page3.getReplacementText();
            if (!textReplacement) {
                expr = page3.getReplacementExpr();
            }
        }
        return true;
    }

    public final int[] getFields()
    {
        return fields;
    }

    public final boolean allFieldsSelected()
    {
        return allFields;
    }

    public final Pattern getPattern()
    {
        return pattern;
    }

    public final boolean isGlobalMatch()
    {
        return globalMatch;
    }

    public final boolean isTextReplacement()
    {
        return textReplacement;
    }

    public final String getReplacementText()
    {
        return text;
    }

    public final Script getReplacementExpr()
    {
        return expr;
    }
}
