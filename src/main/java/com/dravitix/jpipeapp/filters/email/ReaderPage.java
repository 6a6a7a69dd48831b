/*
 * Builds a wizard page that edits one mail reader filter: a name, the IMAP or POP3 protocol,
 * server, user, password, read-only flag and folder. Each text change re-runs uiUpdate, which
 * marks the page complete only when every field including the folder is filled. It also re-runs
 * updateRefresh, which enables Refresh when server, user and password are filled. Pressing Refresh
 * starts a background thread that connects with JavaMail, lists the folders and sends each UI
 * change back through Display.asyncExec. getFilterId and getStore read the widgets, so they work
 * only after createControl has built them.
 */
package com.dravitix.jpipeapp.filters.email;

import com.dravitix.jpipe.filters.email.Mailstore;
import com.dravitix.jpipe.filters.email.ReaderConfig;

import java.util.Properties;

import javax.mail.AuthenticationFailedException;
import javax.mail.Folder;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Store;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class ReaderPage extends WizardPage {
	/**
	 * Source of the initial name and store values; it is read in the constructor and createControl
	 * and never written here.
	 */
	private ReaderConfig config;
	/**
	 * Store taken from the config at construction; when it is null, createControl selects IMAP and
	 * leaves server, user, password and folder empty.
	 */
	private Mailstore mstore;

	private Text nameText;
	private Text serverText;
	private Text userText;
	private Text pwdText;
	private Button readonlyCheck;
	/**
	 * Editable drop-down that holds the folder list fetched by Refresh, though a name can also be
	 * typed in; its text is what getStore saves.
	 */
	Combo folderCombo;

	private Button imapRadio;
	private Button pop3Radio;
	/**
	 * Disabled while a refresh runs, and re-enabled by the thread after success, a failed login or
	 * a MessagingException.
	 */
	Button refreshButton;

	/**
	 * Recomputes page completion and the Refresh button when the name, server, user, password or
	 * folder text changes.
	 */
	private class ModifyHandler implements ModifyListener {
		public void modifyText(ModifyEvent e) {
			uiUpdate(true);
			updateRefresh();
		}
	}

	/**
	 * Runs on the UI thread to replace the combo items with the fetched names and select the one
	 * equal to INBOX in any letter case. If several names match, the last one wins, and if none
	 * match nothing is selected; for example Drafts, inbox, Sent selects index 1.
	 */
	private class ComboFiller implements Runnable {
		private String[] folderNames;

		public ComboFiller(String[] folderNames) {
			this.folderNames = folderNames;
		}

		public void run() {
			folderCombo.removeAll();
			int inboxIndex = -1;
			for (int i = 0; i < folderNames.length; i++) {
				String name = folderNames[i];
				folderCombo.add(name);
				if (name.equalsIgnoreCase("INBOX"))
					inboxIndex = i;
			}

			if (inboxIndex >= 0)
				folderCombo.select(inboxIndex);

		}
	}

	/**
	 * Fetches folder names off the UI thread so a slow connect does not freeze the dialog, and
	 * wraps every widget access in display.asyncExec because SWT widgets may only be touched from
	 * the UI thread. Runnables queued this way run in order, so the combo is filled before the
	 * final uiUpdate checks its text.
	 */
	static class RefreshFolderThread extends Thread {
		private String proto;
		String hostname;
		String username;
		String passwd;
		final ReaderPage page;

		public RefreshFolderThread(ReaderPage page, String proto,
				String hostname, String username, String passwd) {
			this.page = page;
			this.proto = proto;
			this.hostname = hostname;
			this.username = username;
			this.passwd = passwd;
		}

		public void run() {
			Display display = page.nameText.getDisplay();

			display.asyncExec(new Runnable() {
				public void run() {
					page.folderCombo.removeAll();
					page.setMessage(Messages.format("ReaderPage.initMsg",
							new Object[] { hostname, username, passwd }),
							IMessageProvider.NONE);
					// The page stays incomplete until the folder list has arrived or a folder is
					// typed.
					page.setPageComplete(false);
					page.refreshButton.setEnabled(false);
				}
			});

			// Empty properties are enough because host, user and password go to connect;
			// getDefaultInstance returns the shared JVM-wide session, creating it on first use.
			Properties props = new Properties();
			Session session = Session.getDefaultInstance(props);
			Store store = null;
			try {
				// proto is the string chosen from the radio buttons; an unknown protocol throws a
				// MessagingException and lands in the outer catch.
				store = session.getStore(proto);
				display.asyncExec(new Runnable() {
					public void run() {
						page.setMessage(Messages.format(
								"ReaderPage.connectMsg", new Object[] {
										hostname, username, passwd }),
								IMessageProvider.NONE);
					}
				});

				try {
					store.connect(hostname, username, passwd);
				} catch (final AuthenticationFailedException ex) {
					display.asyncExec(new Runnable() {
						public void run() {
							page.setErrorMessage(Messages.format(
									"ReaderPage.authFailedError", new Object[] {
											ex.getMessage(), hostname, username }));
							page.refreshButton.setEnabled(true);
							page.setPageComplete(false);
						}
					});
					return;
				}

				display.asyncExec(new Runnable() {
					public void run() {
						page.setMessage(Messages.format("ReaderPage.folderMsg",
								new Object[] { hostname, username, passwd }),
								IMessageProvider.NONE);
					}
				});

				// connected, get folder names
				Folder root = store.getDefaultFolder();
				// Only the direct children of the default folder are listed, so nested folders do
				// not appear.
				Folder[] list = root.list();

				String[] folderNames = new String[list.length];

				for (int i = 0; i < list.length; i++) {
					folderNames[i] = list[i].getName();
				}

				// The names are copied into a plain array before the store is closed below, since
				// the Folder objects belong to the store.
				display.asyncExec(page.new ComboFiller(folderNames));

				store.close();

			} catch (final MessagingException ex) {
				// A store that connected but could not list its folders is closed too.
				try {
					if (store != null && store.isConnected())
						store.close();
				} catch (MessagingException ex1) {
				}
				display.asyncExec(new Runnable() {
					public void run() {
						page.setErrorMessage(Messages.format(
								"ReaderPage.errorConnecting", new Object[] { ex
										.getMessage() }));
						page.refreshButton.setEnabled(true);
						page.setPageComplete(false);
					}
				});

				return;
			}

			// Reached only on success: it clears any progress or error message, re-enables Refresh
			// and recomputes completion now that the combo may hold a selected INBOX.
			display.asyncExec(new Runnable() {
				public void run() {
					page.setMessage(null, IMessageProvider.NONE);
					page.setErrorMessage(null);
					page.refreshButton.setEnabled(true);
					page.uiUpdate(true);
				}
			});

		}
	}

	/**
	 * Applies the same non-empty server, user and password rules as updateRefresh, plus a selected
	 * protocol, and silently ignores the click if any fails. The index 1 for IMAP or 2 for POP3
	 * picks the protocol string from Mailstore.Type.stringRep, the same numbers getStore passes to
	 * Mailstore.
	 */
	private static class RefreshFolderHandler extends SelectionAdapter {
		private final ReaderPage page;

		private RefreshFolderHandler(ReaderPage page) {
			this.page = page;
		}

		public void widgetSelected(SelectionEvent e) {
			String hostname = page.serverText.getText();
			if (hostname.length() == 0)
				return;
			String username = page.userText.getText();
			if (username.length() == 0)
				return;
			String passwd = page.pwdText.getText();
			if (passwd.length() == 0)
				return;

			int type = 0;
			if (page.imapRadio.getSelection())
				type = 1; // IMAP
			else if (page.pop3Radio.getSelection())
				type = 2; // POP3
			else
				return; // both are unselected

			// Any earlier error is cleared before the thread posts its own progress messages.
			page.setErrorMessage(null);
			new RefreshFolderThread(page, Mailstore.Type.stringRep[type], hostname,
					username, passwd).start();
		}
	}

	/**
	 * Enables Refresh only when server, user and password are all non-empty, and returns that same
	 * state; protocol and folder are not checked here.
	 */
	private boolean updateRefresh() {
		if (serverText.getText().length() == 0) {
			refreshButton.setEnabled(false);
			return false;
		}
		if (userText.getText().length() == 0) {
			refreshButton.setEnabled(false);
			return false;
		}
		if (pwdText.getText().length() == 0) {
			refreshButton.setEnabled(false);
			return false;
		}

		refreshButton.setEnabled(true);
		return true;
	}

	/**
	 * Create the page for the given reader configuration.
	 * 
	 * @param config
	 *            Reader configuration shown and edited by this page.
	 */
	public ReaderPage(ReaderConfig config) {
		super("readerPage");
		this.config = config;
		this.mstore = config.getStore();
	}

	/**
	 * Checks name, selected protocol, server, user, password and folder text in that order, and
	 * marks the page incomplete at the first empty one. When all are filled it marks the page
	 * complete and returns true.
	 */
	final boolean uiUpdate(boolean silent) {
		String value;
		value = nameText.getText();
		if (value.length() == 0) {
			setPageComplete(false);
			return false;
		}

		if ((!imapRadio.getSelection()) && (!pop3Radio.getSelection())) {
			setPageComplete(false);
			return false;
		}

		value = serverText.getText();
		if (value.length() == 0) {
			setPageComplete(false);
			return false;
		}

		value = userText.getText();
		if (value.length() == 0) {
			setPageComplete(false);
			return false;
		}

		value = pwdText.getText();
		if (value.length() == 0) {
			setPageComplete(false);
			return false;
		}

		value = folderCombo.getText();
		if (value.length() == 0) {
			setPageComplete(false);
			return false;
		}

		setPageComplete(true);
		return true;
	}

	public void createControl(Composite parent) {
		setTitle(Messages.getString("ReaderPage.title"));
		setDescription(Messages.getString("ReaderPage.description"));

		Composite pane = new Composite(parent, SWT.BORDER);
		// Two columns, each row being a label on the left and its control on the right; the
		// read-only check box and the Refresh button span both.
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 10;
		layout.marginHeight = 10;
		pane.setLayout(layout);

		initializeDialogUnits(pane);

		Label label = new Label(pane, SWT.NONE);
		label.setText(Messages.getString("ReaderPage.nameLabel"));
		label.setLayoutData(new GridData(GridData.END, GridData.CENTER, false, false));

		nameText = new Text(pane, SWT.BORDER);
		GridData gd = new GridData(GridData.BEGINNING, GridData.CENTER, false, false);
		gd.widthHint = convertWidthInCharsToPixels(30);
		nameText.setLayoutData(gd);

		// A null filter id falls back to the localized default name.
		if (config.getFilterId() != null)
			nameText.setText(config.getFilterId());
		else
			nameText.setText(Messages.getString("ReaderPage.defaultName"));

		label = new Label(pane, SWT.NONE);
		label.setText(Messages.getString("ReaderPage.typeLabel"));
		label.setLayoutData(new GridData(GridData.END, GridData.BEGINNING, false, false));

		// Type
		Composite radioPane = new Composite(pane, SWT.NONE);
		radioPane.setLayout(new RowLayout(SWT.VERTICAL));
		radioPane.setLayoutData(new GridData(GridData.FILL, GridData.BEGINNING, false, false));
		imapRadio = new Button(radioPane, SWT.RADIO);
		imapRadio.setText(Messages.getString("ReaderPage.imapLabel"));

		pop3Radio = new Button(radioPane, SWT.RADIO);
		pop3Radio.setText(Messages.getString("ReaderPage.pop3Label"));

		// Type 1 selects IMAP and 2 selects POP3, while any other value or a missing store falls
		// back to IMAP, so one radio is selected when the page opens.
		if (mstore != null) {
			switch (mstore.getType()) {
			case 1: // IMAP
				imapRadio.setSelection(true);
				break;
			case 2: // POP3
				pop3Radio.setSelection(true);
				break;
			default:
				imapRadio.setSelection(true);
				break;
			}
		} else {
			imapRadio.setSelection(true);
		}

		label = new Label(pane, SWT.NONE);
		label.setText(Messages.getString("ReaderPage.serverLabel"));
		label.setLayoutData(new GridData(GridData.END, GridData.CENTER, false, false));
		// The shared listener is attached to each text only after its initial setText. modifyText
		// calls uiUpdate and updateRefresh, which read folderCombo and refreshButton, and those
		// are created further down.
		ModifyHandler h = new ModifyHandler();
		nameText.addModifyListener(h);
		serverText = new Text(pane, SWT.BORDER);
		gd = new GridData(GridData.BEGINNING, GridData.CENTER, false, false);
		gd.widthHint = convertWidthInCharsToPixels(30);
		serverText.setLayoutData(gd);
		if (mstore != null && mstore.getHostname() != null)
			serverText.setText(mstore.getHostname());
		serverText.addModifyListener(h);

		label = new Label(pane, SWT.NONE);
		label.setText(Messages.getString("ReaderPage.userLabel"));
		label.setLayoutData(new GridData(GridData.END, GridData.CENTER, false, false));
		userText = new Text(pane, SWT.BORDER);
		gd = new GridData(GridData.BEGINNING, GridData.CENTER, false, false);
		gd.widthHint = convertWidthInCharsToPixels(20);
		userText.setLayoutData(gd);
		if (mstore != null && mstore.getUsername() != null)
			userText.setText(mstore.getUsername());
		userText.addModifyListener(h);

		label = new Label(pane, SWT.NONE);
		label.setText(Messages.getString("ReaderPage.pwdLabel"));
		label.setLayoutData(new GridData(GridData.END, GridData.CENTER, false, false));
		pwdText = new Text(pane, SWT.BORDER | SWT.PASSWORD);
		gd = new GridData(GridData.BEGINNING, GridData.CENTER, false, false);
		gd.widthHint = convertWidthInCharsToPixels(20);
		pwdText.setLayoutData(gd);
		if (mstore != null && mstore.getPassword() != null)
			pwdText.setText(mstore.getPassword());
		pwdText.addModifyListener(h);

		readonlyCheck = new Button(pane, SWT.CHECK);
		readonlyCheck.setText(Messages.getString("ReaderPage.readOnlyLabel"));
		readonlyCheck.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, false,
				false, 2, 1));
		if (mstore != null)
			readonlyCheck.setSelection(mstore.getReadOnly());

		refreshButton = new Button(pane, SWT.PUSH);
		refreshButton.setText(Messages.getString("ReaderPage.refreshLabel"));
		refreshButton.setLayoutData(new GridData(GridData.CENTER, GridData.END, false,
				false, 2, 1));
		refreshButton.addSelectionListener(new RefreshFolderHandler(this));

		label = new Label(pane, SWT.NONE);
		label.setText(Messages.getString("ReaderPage.folderLabel"));
		label.setLayoutData(new GridData(GridData.END, GridData.CENTER, false, false));

		// DROP_DOWN without READ_ONLY keeps the combo editable, so a folder can be typed without a
		// refresh.
		folderCombo = new Combo(pane, SWT.BORDER | SWT.DROP_DOWN);

		gd = new GridData(GridData.BEGINNING, GridData.CENTER, false, false);
		gd.widthHint = convertWidthInCharsToPixels(30);
		folderCombo.setLayoutData(gd);

		if (mstore != null && mstore.getFolderName() != null) {
			folderCombo.setText(mstore.getFolderName());
		}
		folderCombo.addModifyListener(h);

		// The initial values were set before the listeners were attached, so completion and the
		// Refresh button are computed once here.
		uiUpdate(true);
		updateRefresh();

		setControl(pane);
	}

	public String getFilterId() {
		return nameText.getText();
	}

	/**
	 * Builds a new Mailstore from the current widgets on each call, using type 1 for IMAP and 2
	 * for POP3, and returns null when no protocol radio is selected. Text is stored as typed, so
	 * an empty field is saved as an empty string.
	 */
	public Mailstore getStore() {
		int type = 0;
		if (imapRadio.getSelection())
			type = 1; // IMAP
		else if (pop3Radio.getSelection())
			type = 2; // POP3
		else
			return null; // both are unselected

		Mailstore m = new Mailstore(type);

		m.setReadOnly(readonlyCheck.getSelection());

		m.setHostname(serverText.getText());
		m.setUsername(userText.getText());
		m.setPassword(pwdText.getText());
		m.setFolderName(folderCombo.getText());

		return m;
	}
}
