/*
 * Collects a mailer filter's SMTP host, display name and optional user and password, with each
 * field prefilled from the given config. Any edit rechecks whether the page is complete (name and
 * host both set) and whether Verify is enabled (host set). Verify copies the field values on the
 * UI thread and hands them to a worker thread. The worker opens and closes an SMTP connection and
 * posts each status change back with asyncExec. The wizard reads the final values through the
 * getters.
 */
package com.dravitix.jpipeapp.filters.email;

import com.dravitix.jpipe.filters.email.MailerConfig;

import java.util.Properties;

import javax.mail.AuthenticationFailedException;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class MailerPage extends WizardPage {
  /**
   * Source of initial field values only: createControl reads it, and the page never writes to it.
   */
  private MailerConfig config;
  private Text nameText;
  private Text serverText;
  private Text userText;
  private Text pwdText;
  Button verifyButton;

  /**
   * One instance is shared by all four text fields, so any edit recomputes both completeness and
   * the Verify state.
   */
  private class ModifyHandler implements ModifyListener {
    public void modifyText(ModifyEvent event) {
      uiUpdate(true);
      updateVerifier();
    }
  }

  /**
   * Checks the settings off the UI thread so that a slow or unreachable server does not freeze the
   * dialog. It works on the strings copied when Verify was pressed.
   */
  static class VerifierThread extends Thread {
    String hostname;
    String username;
    String passwd;
    final MailerPage page;

    public VerifierThread(MailerPage page, String hostname, String username,
        String passwd) {
      this.page = page;
      this.hostname = hostname;
      this.username = username;
      this.passwd = passwd;
    }

    public void run() {
      // Widgets may only be touched on the UI thread, so every page update below is queued on this
      // display with asyncExec and runs later, in the order posted.
      Display display = page.nameText.getDisplay();
      display.asyncExec(new Runnable() {
        public void run() {
          page.setMessage(Messages.format("MailerPage.initMsg", new Object[] {
              hostname, username, passwd }));
          // While a check runs, the page stays incomplete and Verify is disabled, so neither
          // Finish nor a second check can start before the result, unless a field is edited.
          page.setPageComplete(false);
          page.verifyButton.setEnabled(false);
        }
      });

      Properties props = new Properties();

      // getDefaultInstance returns the shared default session, created from these empty properties
      // on first use. Host and credentials go to connect instead.
      Session session = Session.getDefaultInstance(props);
      Transport transport = null;
      try {
        transport = session.getTransport("smtp");
        display.asyncExec(new Runnable() {
          public void run() {
            page.setMessage(Messages.format("MailerPage.connectMsg",
                new Object[] { hostname, username, passwd }));
          }
        });

        try {
          // A rejected login is caught here, apart from other failures, so its message can name
          // the host and user.
          transport.connect(hostname, username, passwd);
        } catch (final AuthenticationFailedException ex) {
          display.asyncExec(new Runnable() {
            public void run() {
              page.setErrorMessage(Messages.format(
                  "MailerPage.authFailedError", new Object[] {
                      ex.getMessage(), hostname, username }));
              page.verifyButton.setEnabled(true);
              page.setPageComplete(false);
            }
          });
          // Verify is enabled again, but the page stays incomplete until a field is edited.
          return;
        }
        // The connection only proves that the settings work, so it is closed at once.
        transport.close();
      } catch (final MessagingException ex) {
        // Reached when getting the transport, connecting for reasons other than login, or closing
        // fails; the page is left incomplete, as in the login case.
        display.asyncExec(new Runnable() {
          public void run() {
            page.setErrorMessage(Messages.format("MailerPage.errorConnecting",
                new Object[] { ex.getMessage() }));
            page.verifyButton.setEnabled(true);
            page.setPageComplete(false);
          }
        });
        return;
      }
      // On success uiUpdate recomputes completeness from the current fields instead of forcing it
      // true.
      display.asyncExec(new Runnable() {
        public void run() {
          page.setMessage(null);
          page.setErrorMessage(null);
          page.verifyButton.setEnabled(true);
          page.uiUpdate(true);
        }
      });
    }

  }

  private static class VerifyHandler extends SelectionAdapter {
    private final MailerPage page;

    private VerifyHandler(MailerPage page) {
      this.page = page;
    }

    public void widgetSelected(SelectionEvent event) {
      String hostname = page.serverText.getText();

      // An empty host starts no check; updateVerifier normally keeps the button disabled in that
      // case anyway.
      if (hostname.length() == 0) {
        return;
      }

      String username = page.userText.getText();
      String passwd = page.pwdText.getText();

      // Clears any earlier check's error so that only the new result shows. Each press starts a
      // fresh thread.
      page.setErrorMessage(null);

      (new VerifierThread(page, hostname, username, passwd)).start();
    }
  }

  /**
   * Enables Verify only while a host is entered and returns that state. Each field's edit runs it,
   * after uiUpdate.
   */
  private boolean updateVerifier() {
    if (serverText.getText().length() == 0) {
      verifyButton.setEnabled(false);
      return false;
    }
    verifyButton.setEnabled(true);
    return true;
  }

  public MailerPage(MailerConfig config) {
    super("mailerPage");
    this.config = config;
  }

  /**
   * Marks the page complete only when both name and host are non-empty, and returns that result;
   * user and password may stay empty. Example: name "mailer" with host "" fails the second test
   * and returns false.
   */
  final boolean uiUpdate(boolean silent) {
    String value = this.nameText.getText();
    if (value.length() == 0) {
      setPageComplete(false);
      return false;
    }
    value = this.serverText.getText();
    if (value.length() == 0) {
      setPageComplete(false);
      return false;
    }
    setPageComplete(true);
    return true;
  }

  public void createControl(Composite parent) {
    setTitle(Messages.getString("MailerPage.title"));
    setDescription(Messages.getString("MailerPage.description"));

    Composite area = new Composite(parent, SWT.BORDER);
    GridLayout layout = new GridLayout(2, false);
    layout.marginWidth = 10;
    layout.marginHeight = 10;
    area.setLayout(layout);

    // Must come before the convertWidthInCharsToPixels calls, which size the fields from the font
    // metrics gathered here.
    initializeDialogUnits(area);

    Label label = new Label(area, SWT.NONE);
    label.setText(Messages.getString("MailerPage.nameLabel"));
    label.setLayoutData(new GridData(GridData.END,
        GridData.CENTER, false, false));

    this.nameText = new Text(area, SWT.BORDER);
    GridData gd = new GridData(GridData.BEGINNING,
        GridData.CENTER, false, false);
    gd.widthHint = convertWidthInCharsToPixels(30);
    this.nameText.setLayoutData(gd);
    // Each field's text is set before its modify listener is attached, so setText fires no handler
    // while later widgets such as serverText are still null.
    if (config.getFilterId() != null) {
      this.nameText.setText(config.getFilterId());
    } else {
      this.nameText.setText(Messages.getString("MailerPage.defaultName"));
    }

    label = new Label(area, SWT.NONE);
    label.setText(Messages.getString("MailerPage.serverLabel"));
    label.setLayoutData(new GridData(GridData.END,
        GridData.CENTER, false, false));

    ModifyHandler h = new ModifyHandler();
    this.nameText.addModifyListener(h);

    this.serverText = new Text(area, SWT.BORDER);
    gd = new GridData(GridData.BEGINNING, GridData.CENTER, false,
        false);
    gd.widthHint = convertWidthInCharsToPixels(30);
    this.serverText.setLayoutData(gd);

    if (config.getHostname() != null) {
      this.serverText.setText(config.getHostname());
    }

    this.serverText.addModifyListener(h);

    label = new Label(area, SWT.NONE);
    label.setText(Messages.getString("MailerPage.userLabel"));
    label.setLayoutData(new GridData(GridData.END,
        GridData.CENTER, false, false));

    this.userText = new Text(area, SWT.BORDER);
    gd = new GridData(GridData.BEGINNING, GridData.CENTER, false,
        false);
    gd.widthHint = convertWidthInCharsToPixels(20);
    this.userText.setLayoutData(gd);

    if (config.getUsername() != null) {
      this.userText.setText(config.getUsername());
    }

    this.userText.addModifyListener(h);

    label = new Label(area, SWT.NONE);
    label.setText(Messages.getString("MailerPage.pwdLabel"));
    label.setLayoutData(new GridData(GridData.END,
        GridData.CENTER, false, false));

    this.pwdText = new Text(area, SWT.BORDER | SWT.PASSWORD);
    gd = new GridData(GridData.BEGINNING, GridData.CENTER, false,
        false);
    gd.widthHint = convertWidthInCharsToPixels(20);
    this.pwdText.setLayoutData(gd);

    if (config.getPassword() != null) {
      this.pwdText.setText(config.getPassword());
    }

    this.pwdText.addModifyListener(h);

    this.verifyButton = new Button(area, SWT.PUSH);
    this.verifyButton.setText(Messages.getString("MailerPage.verifyLabel"));
    this.verifyButton.setLayoutData(new GridData(GridData.CENTER,
        GridData.END, false, false, 2, 1));

    this.verifyButton.addSelectionListener(new VerifyHandler(this));
    // The initial setText calls ran without listeners, so completeness and the Verify state are
    // computed once here, after every widget exists.
    uiUpdate(true);
    updateVerifier();

    setControl(area);
  }

  public String getFilterId() {
    return nameText.getText();
  }

  public String getHostname() {
    return serverText.getText();
  }

  /**
   * An empty user or password comes back as null, so the config records absent credentials as
   * null. Name and host are returned as typed.
   */
  public String getUsername() {
    if (userText.getText().length() > 0) {
      return userText.getText();
    }
    return null;
  }

  public String getPassword() {
    if (pwdText.getText().length() > 0) {
      return pwdText.getText();
    }
    return null;
  }
}
