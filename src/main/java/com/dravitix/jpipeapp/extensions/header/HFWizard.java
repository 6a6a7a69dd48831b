/*
 * Wizard shell for a single header or footer page. The caller picks the mode with initializeHeader
 * or initializeFooter, which set the window title and the large page image. performFinish copies
 * the address and text out of whichever page was added, so the caller can read them after the
 * dialog closes.
 */
package com.dravitix.jpipeapp.extensions.header;

import com.dravitix.jpipe.filters.red.Address;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;

public class HFWizard extends Wizard {
    private static final String HICON_PATH = "/icons/header048.gif";
    private static final String FICON_PATH = "/icons/footer048.gif";
    /**
     * Shared by all instances and created by the first constructor call only.
     */
    private static ImageDescriptor defaultHeaderImage;
    private static ImageDescriptor defaultFooterImage;

    public static final String ID_HEADER = "headerPage";
    public static final String ID_FOOTER = "footerPage";

    private String headerText;
    private Address address;

    public HFWizard() {
        if (defaultHeaderImage == null) {
            defaultHeaderImage =
                ImageDescriptor.createFromURL(getClass().getResource(HICON_PATH));
        }

        if (defaultFooterImage == null) {
            defaultFooterImage =
                ImageDescriptor.createFromURL(getClass().getResource(FICON_PATH));
        }
    }

    /**
     * Call exactly one of the two initialize methods to choose the page image and window title for
     * the mode being edited.
     */
    public void initializeHeader() {
        if (defaultHeaderImage != null) {
            setDefaultPageImageDescriptor(defaultHeaderImage);
        }

        setWindowTitle(Messages.getString("HFWizard.headerTitle"));
    }

    public void initializeFooter() {
        if (defaultFooterImage != null) {
            setDefaultPageImageDescriptor(defaultFooterImage);
        }

        setWindowTitle(Messages.getString("HFWizard.footerTitle"));
    }

    public boolean performFinish() {
        IWizardPage page;

        // HeaderFooter adds exactly one page, so the header page is looked up first by name and
        // the footer page is the fallback; the values are copied while the page widgets still
        // exist.
        if ((page = getPage(ID_HEADER)) != null) {
            HeaderWizardPage hPage = (HeaderWizardPage) page;
            address = hPage.getAddress();
            headerText = hPage.getText();
        } else if ((page = getPage(ID_FOOTER)) != null) {
            FooterWizardPage fPage = (FooterWizardPage) page;
            address = fPage.getAddress();
            headerText = fPage.getText();
        }

        /* Always success. */
        return true;
    }

    public Address getAddress() {
        return address;
    }

    public String getText() {
        return headerText;
    }
}
