package com.dravitix.jpipeapp.filters.file;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;

/**
 * The "Add URL" wizard of the file selection page. The location page takes the URL and tells its
 * type; Verify there reads the URL. The HTTP or FTP page follows it for a URL of that scheme.
 */
public class URLWizard extends Wizard {
	private static final String ICON_PATH = "/icons/folder048.gif";
	private static ImageDescriptor defaultImage;

	private LocationPage locationPage;
	private HTTPPage httpPage;
	private FTPPage ftpPage;

	private String url;

	public URLWizard() {
		if (defaultImage == null)
			defaultImage = ImageDescriptor.createFromURL(getClass().getResource(ICON_PATH));

		setDefaultPageImageDescriptor(defaultImage);
		setWindowTitle(Messages.getString("URLWizard.title"));
	}

	public void addPages() {
		addPage(locationPage = new LocationPage());
		addPage(httpPage = new HTTPPage());
		addPage(ftpPage = new FTPPage());
	}

	public IWizardPage getNextPage(IWizardPage page) {
		if (page != locationPage)
			return null;

		String location = locationPage.getLocation();
		if (location.startsWith("http:"))
			return httpPage;
		if (location.startsWith("ftp:"))
			return ftpPage;
		return null;
	}

	public IWizardPage getURLTypePage() {
		return locationPage;
	}

	/**
	 * The URL is kept here, since the page's widgets are gone once the dialog has closed.
	 */
	public boolean performFinish() {
		url = locationPage.getLocation();
		return true;
	}

	public String getURL() {
		return url;
	}
}
