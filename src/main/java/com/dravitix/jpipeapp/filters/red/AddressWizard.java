package com.dravitix.jpipeapp.filters.red;

import com.dravitix.jpipe.filters.red.Address;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.Wizard;

/** wizard dialog containing just one page. This wizard is used to set a <code>Address</code> object
 * according to a user's choice by the use of a set of GUI widgets that respond to the user's actions.
 *
 * Another wizard can delegate an <code>AddressWizard</code> to take over the address setting activity.
 */
public class AddressWizard extends Wizard {

    /**
     * Loaded as a class resource, relative to the classpath root.
     */
    private static final String ICON_PATH = "/icons/address048.gif";

    /**
     * Static and created lazily, so every AddressWizard shares one descriptor.
     */
    private static ImageDescriptor defaultImage;

    private AddressPage page1;

    private Address address;

    private String title;
    private String subtitle;

    /** constructs wizard dialog with initial address value.
     * @param address the initial address value to use */
    public AddressWizard(Address address) {
        this.address = address;
        if (defaultImage == null) {
            defaultImage = ImageDescriptor.createFromURL(getClass().getResource(ICON_PATH));
        }
        setDefaultPageImageDescriptor(defaultImage);
        setWindowTitle(Messages.getString("AddressWizard.title"));
    }

    /**
     * Always a CHILD page, so addresses built here cannot be ranges or windows. The title must be
     * set before this runs, because it is copied to the page here.
     */
    public void addPages() {
        page1 = new AddressPage(AddressPage.CHILD, address);
        page1.setTitle(title, subtitle);
        addPage(page1);
    }

    /** sets the title of the wizard and its subtitle
     * @param title the title
     * @param subtitle the subtitle */
    public void setTitle(String title, String subtitle) {
        this.title = title;
        this.subtitle = subtitle;
    }

    public boolean performFinish() {
        // Replaces the initial address. If the dialog is cancelled, this is never called and the
        // constructor's value is kept.
        address = page1.getAddress();
        return true;
    }

    /** gets the address object. Call this method AFTER the dialog is finished.
     * If the dialog was cancelled, the initial address value is returned.
     * @return the address object that is generated after the dialog was completed */
    public Address getAddress() {
        return address;
    }
}
