/*
 * Wizard page that asks for a project name and a working directory. The directory field starts as
 * the default directory. While it stays auto-selected, each valid name edit rewrites it to the
 * default directory plus the name. Choosing a path with the Browse button ends that link and
 * creates the directory at once. Page completeness is set both by name edits and by the browse
 * result. getWorkingDirectory returns the directory, creating it if needed, or null when creation
 * fails.
 */
package com.dravitix.jpipeapp.projects;

import java.io.File;
import java.io.IOException;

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
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class NewProjectMainPage extends WizardPage
{
	private static final String	ID_PAGE	= "newProjectPage";

	private Text			nameText;
	private Text			workingDirText;
	/**
	 * True while the directory field follows the name; the Browse handler clears it.
	 */
	private boolean			autoSelectedDir;
	/**
	 * Parent directory for the auto-selected path; the Browse handler replaces it with the chosen
	 * path.
	 */
	private String			workingDir;
	/**
	 * Returned as is by getWorkingDirectory once set; the Browse handler assigns it.
	 */
	private File			createdWorkingDir;
	private Label			errorArea;


	/**
	 * Static nested handler that reaches the page's private fields through the page reference it
	 * holds.
	 */
	private static class DirSelectionHandler extends SelectionAdapter
	{
		private final NewProjectMainPage	page;

		private DirSelectionHandler( NewProjectMainPage page )
		{
			this.page = page;
		}

		public void widgetSelected( SelectionEvent event )
		{
			// The SWT.SAVE style lets the user enter a path that does not exist yet; open returns
			// null on cancel, which leaves everything unchanged.
			FileDialog fd = new FileDialog( page.getShell(), SWT.SAVE );
			fd.setFileName( page.workingDirText.getText() );
			String path = fd.open();

			if( path != null )
			{
				page.workingDir = path;
				page.autoSelectedDir = false;

				page.workingDirText.setText( page.workingDir );

				// try creating the directory
				page.createdWorkingDir = new File( page.workingDir );
				if( page.createdWorkingDir.exists() )
				{
					page.showError("");
					page.setPageComplete( true );
				}
				else
				{
					// mkdirs also creates any missing parent directories; if it fails, the page is
					// marked incomplete.
					if( page.createdWorkingDir.mkdirs() )
					{
						page.showError("");
						page.setPageComplete( true );
					}
					else
					{
						page.showError( Messages.getString("NewProjectMainPage.dirCreationError") );
						page.setPageComplete( false );
					}
				}
			}
		}
	}

	private class ModifyHandler implements ModifyListener
	{
		public void modifyText( ModifyEvent event )
		{
			String name = nameText.getText();
			// Checks run in order: empty name, then a name containing the platform separator, then
			// a trimmed non-empty name. A name of only spaces matches none of them and leaves the
			// page state as it was.
			if( name.length() == 0 )
			{
				setPageComplete( false );
				setErrorMessage( Messages.getString("NewProjectMainPage.emptyNameError") );
			}
			else
			{
				if( name.indexOf( File.separatorChar ) >= 0 )
				{
					setPageComplete( false );
					setErrorMessage(
						new StringBuffer()
						.append("Project name cannot contain any '")
						.append(File.separatorChar)
						.append("' character(s)")
						.toString()
					);
				}
				else
				{
					if( (name = name.trim()).length() > 0 )
					{
						setPageComplete( true );
						if( autoSelectedDir )
							setWorkingDir( workingDir, name );
						setErrorMessage( null );
					}
				}
			}
		}
	}

	private void showError( String error )
	{
		// The null check lets initWorkingDir call this from createControl, which runs before the
		// error label exists.
		if( errorArea != null )
		{
			errorArea.setText( error );
		}
	}

	private void initWorkingDir()
	{
		try
		{
			File dir = new File( workingDir );
			// Marks the field as auto-selected, so name edits keep rebuilding it from workingDir.
			autoSelectedDir = true;
			workingDirText.setText( dir.getCanonicalPath() );
			if( !dir.canWrite() )
			{
				showError( Messages.getString("NewProjectMainPage.dirWriteError") );
			}
			else
			{
				showError( "" );
			}
		}
		catch( IOException ex )
		{
			showError( ex.getMessage() );
		}
	}

	private void setWorkingDir( String parent, String leaf )
	{
		try
		{
			// Parent and name are joined with '/' and the canonical path is shown. Only existence
			// and write access are reported; the page's completeness is not changed here.
			File dir = new File(
				new StringBuffer()
					.append( parent ).append("/")
					.append( leaf )
					.toString()
			);
			workingDirText.setText( dir.getCanonicalPath() );
			if( !dir.exists() )
			{
				showError( Messages.getString("NewProjectMainPage.dirNotExistsError") );
			}
			else if( !dir.canWrite() )
			{
				showError( Messages.getString("NewProjectMainPage.dirWriteError") );
			}
			else
			{
				showError( "" );
			}
		}
		catch( IOException ex )
		{
			showError( ex.getMessage() );
		}
	}


	public NewProjectMainPage( File defaultDir )
	{
		super( ID_PAGE );
		
		this.workingDir = defaultDir.getAbsolutePath();
	}

	public void createControl( Composite parent )
	{
		setTitle( Messages.getString("NewProjectMainPage.title") );
		setDescription( Messages.getString("NewProjectMainPage.description") );

		Composite group = new Composite( parent, SWT.NONE );
		// Create the layout
		GridLayout layout = new GridLayout();
		// Three columns: name label, then a name field spanning two; directory label, directory
		// field and Browse button; an empty cell, then an error label spanning two.
		layout.numColumns = 3;
		layout.verticalSpacing = 10;
		layout.marginWidth = 10;
		layout.marginHeight = 5;
		group.setLayout( layout );

		// project name label
		Label nameLabel = new Label(group, SWT.RIGHT);
		nameLabel.setText( Messages.getString("NewProjectMainPage.nameLabel") );
		nameLabel.setLayoutData( new GridData( GridData.END, GridData.CENTER, false, false ) );

		// the name field
		nameText = new Text( group, SWT.BORDER | SWT.SINGLE );

		// layout the name field
		GridData nameData = new GridData();
		nameData.horizontalAlignment = GridData.FILL;
		nameData.verticalAlignment = GridData.FILL;
		nameData.grabExcessHorizontalSpace	= true;
		nameData.grabExcessVerticalSpace	= false;
		nameData.horizontalSpan = 2;
		nameText.setLayoutData( nameData );

		// now we can add the modify listener
		nameText.addModifyListener( new ModifyHandler() );

		// create the label for the working directory
		Label dirLabel = new Label( group, SWT.NONE );
		dirLabel.setText( Messages.getString("NewProjectMainPage.dirLabel") );
		GridData labelData = new GridData();
		dirLabel.setLayoutData( labelData );

		// create the working directory text
		workingDirText = new Text( group, SWT.BORDER | SWT.SINGLE );
		GridData dirData = new GridData( GridData.FILL, GridData.CENTER, true, false );
		workingDirText.setLayoutData( dirData );

		// initialize the working directory text
		initWorkingDir();

		// create the browse button
		Button browseButton = new Button( group, SWT.PUSH );
		browseButton.setText( Messages.getString("NewProjectMainPage.browseLabel" ) );
		browseButton.addSelectionListener( new DirSelectionHandler( this ) );
		GridData browseButtonData = new GridData( GridData.BEGINNING, GridData.CENTER, false, false );
		browseButton.setLayoutData( browseButtonData );

		// empty label
		new Label( group, SWT.NONE );

		// create the error area
		errorArea = new Label( group, SWT.NONE );
		GridData errorData = new GridData( SWT.FILL, SWT.FILL, true, true, 2, 1 );
		errorArea.setLayoutData( errorData );

		nameText.setFocus();
		// Starts incomplete, so the page cannot be finished until a name is typed.
		setPageComplete( false );

		setControl( group );
	}

	public String getName()
	{
		// Trimmed, so surrounding spaces never reach the project name.
		return nameText.getText().trim();
	}

	public File getWorkingDirectory()
	{
		// When Browse was not used, build the directory from the field text and create it on
		// demand. On failure, return null and mark the page incomplete; NewProjectWizard treats
		// the null as a refusal to finish.
		if( createdWorkingDir == null )
		{
			createdWorkingDir = new File( workingDirText.getText() );
			if( !createdWorkingDir.exists() )
			{
				// try creating the directory
				if( !createdWorkingDir.mkdirs() )
				{
					showError( Messages.getString("NewProjectMainPage.dirCreationError") );
					createdWorkingDir = null;
					setPageComplete( false );
				}
			}
		}
		return createdWorkingDir;
	}
}
