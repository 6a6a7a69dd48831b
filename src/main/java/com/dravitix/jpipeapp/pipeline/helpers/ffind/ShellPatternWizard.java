/*
 * Builds a file-finder filter whose behaviour comes from message-bundle entries keyed by the id
 * given to the constructor, such as id.title, id.patJS or id.maxDepth. The dialog shows the
 * NewPipelineWizard pages, then a directory page, then a text page for comma- or
 * semicolon-separated patterns. On finish the pipeline is completed and the patterns are quoted
 * into one argument. That argument is substituted into the begin, end and pattern JavaScript
 * templates, which are compiled with a shared script Context and stored in a FindFileConfig. The
 * config then goes into a new filter proxy, the proxy is added to the active TreeEditor, and the
 * pipeline is saved.
 */
package com.dravitix.jpipeapp.pipeline.helpers.ffind;

import com.dravitix.jpipe.filters.FilterFactory;
import com.dravitix.jpipe.filters.FilterFactoryList;
import com.dravitix.jpipe.filters.FilterInitException;
import com.dravitix.jpipe.filters.FilterProxy;
import com.dravitix.jpipe.filters.FilterSaveException;
import com.dravitix.jpipe.filters.ffind.FindFileConfig;
import com.dravitix.jpipe.pipeline.Pipeline;
import com.dravitix.jpipe.projects.Project;
import com.dravitix.jpipeapp.common.TextInputPage;
import com.dravitix.jpipeapp.filters.ffind.DirPage;
import com.dravitix.jpipeapp.pipeline.NewPipelineWizard;
import com.dravitix.jpipeapp.pipeline.TreeEditor;

import java.io.IOException;
import java.util.StringTokenizer;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.EvaluatorException;

public class ShellPatternWizard extends Wizard
{
	private static ImageDescriptor	defaultImage	= null;

	private Project			parentProject;
	private NewPipelineWizard	newWizard;

	private DirPage			dirPage;
	private TextInputPage		textPage;
	private FindFileConfig		config;
	private String			id;

	/**
	 * Script context read from the display's "jscontext" data slot; performFinish compiles the
	 * JavaScript templates with it.
	 */
	private Context			context;

	private class ExtValidator implements TextInputPage.Validator
	{
		/**
		 * Accepts any non-empty text, so a single space passes.
		 */
		public boolean validate( TextInputPage page, String text )
		{
			return ( text.length() > 0 );
		}
	}

	public ShellPatternWizard(String id)
	{
		super();

		// Stored first because every bundle key this wizard reads is built as the id plus a
		// suffix.
		this.id = id;

		if( defaultImage == null )
		{
			defaultImage = ImageDescriptor.createFromURL(
				this.getClass().getResource(
					Messages.getString(new StringBuffer()
						.append(id)
						.append(".iconPath")
						.toString())
				)
			);
		}
		
		setDefaultPageImageDescriptor( defaultImage );

		setWindowTitle(
			Messages.getString(new StringBuffer()
				.append(id)
				.append(".title")
				.toString()
			)
		);

		// If nothing is stored under "jscontext", this is null and the compile calls in
		// performFinish will throw.
		this.context = (Context)PlatformUI.getWorkbench().getDisplay().getData("jscontext");
	}

	public void addPages()
	{
		newWizard = new NewPipelineWizard();
		newWizard.addPages();

		IWizardPage[] pages = newWizard.getPages();
		for( int i = 0; i < pages.length; i++ )
			addPage( pages[i] );

		// Created here so the directory page can edit it; performFinish fills in the remaining
		// settings.
		config = new FindFileConfig(
			Messages.getString(new StringBuffer()
				.append(id)
				.append(".defaultName")
				.toString())
		);

		dirPage = new DirPage( config );
		textPage = new TextInputPage(
			Messages.getString(new StringBuffer()
				.append(id)
				.append(".title")
				.toString())
			,
			Messages.getString(new StringBuffer()
				.append(id)
				.append(".subtitle")
				.toString())
			,
			Messages.getString(new StringBuffer()
				.append(id)
				.append(".label")
				.toString())
			,
			Messages.getString(new StringBuffer()
				.append(id)
				.append(".defaultValue")
				.toString()),
			new ExtValidator()
		);

		addPage( dirPage );
		addPage( textPage );
	}

	public boolean performFinish()
	{
		// If the pipeline cannot be finished, show the page whose string form is "newPipelinePage"
		// and keep the dialog open.
		if( !newWizard.performFinish() )
		{
			IWizardPage[] pages = getPages();
			for( int i = 0; i < pages.length; i++ )
			{
				IWizardPage page = pages[i];
				if( page.toString().equals("newPipelinePage") )
				{
					getContainer().showPage( page );
					break;
				}
			}
			return false;
		}

		// quote each comma/semicolon separated entry
		String value = textPage.getValue();
		StringBuffer sbuf = new StringBuffer();
		// StringTokenizer drops empty tokens and keeps spaces. The input *.java;*.txt becomes
		// "*.java", "*.txt", and a,,b becomes "a", "b". A space after a separator stays inside the
		// quotes, and an empty value gives an empty argument.
		StringTokenizer tok = new StringTokenizer( value, ",;" );
		boolean first = true;
		while( tok.hasMoreTokens() )
		{
			if( !first )
				sbuf.append( ", " );
			first = false;

			sbuf.append( '"' ).append( tok.nextToken() ).append( '"' );
		}

		// The single argument passed to every template format call below.
		Object[] args = { sbuf.toString() };

		// set the filter id
		config.setFilterId( dirPage.getFilterId() );
		// set the directories
		config.addStartDirs( dirPage.getDirectories() );

		// compile some JS
		String beginStmt = Messages
			.format(
				new StringBuffer().append(id).append(".beginJS").toString(),
				args
			);
		String endStmt = Messages
			.format(
				new StringBuffer().append(id).append(".endJS").toString(),
				args
			);
		String pattern = Messages
			.format(
				new StringBuffer().append(id).append(".patJS").toString(),
				args
			);

		String maxDepth = Messages.getString(
			new StringBuffer().append(id).append(".maxDepth").toString()
		);
		String depthFirst = Messages.getString(
			new StringBuffer().append(id).append(".depthFirst").toString()
		);

		// Each optional key is used only when present. An empty result, or one starting with '!'
		// (the missing-key marker from Messages), leaves the config's default in place.
		if( beginStmt.length() > 0 && beginStmt.charAt(0) != '!' )
		{
			try
			{
				config.setBeginStatement( context.compileString( beginStmt, "<BEGIN>", 1, null ) );
			}
			catch( EvaluatorException ex )
			{
				throw new RuntimeException(
					Messages.format(
						"ShellPatternWizard.errorMessage",
						new Object[]{ beginStmt }
					),
					ex
				);
			}	
		}

		if( endStmt.length() > 0 && endStmt.charAt(0) != '!' )
		{
			try
			{
				config.setEndStatement( context.compileString( endStmt, "<END>", 1, null ) );
			}
			catch( EvaluatorException ex )
			{
				throw new RuntimeException(
					Messages.format(
						"ShellPatternWizard.errorMessage",
						new Object[]{ endStmt }
					),
					ex
				);
			}	
		}

		if( pattern.length() > 0 && pattern.charAt(0) != '!' )
		{
			try
			{
				config.setPattern( context.compileString( pattern, "<pattern>", 1, null ) );
			}
			catch( EvaluatorException ex )
			{
				throw new RuntimeException(
					Messages.format(
						"ShellPatternWizard.errorMessage",
						new Object[]{ pattern }
					),
					ex
				);
			}	
		}

		if( maxDepth.length() > 0 && maxDepth.charAt(0) != '!' )
		{
			// Integer.parseInt throws NumberFormatException if the bundle value is not a whole
			// number.
			config.setMaxDepth(Integer.parseInt(maxDepth));
		}

		if( depthFirst.length() > 0 && depthFirst.charAt(0) != '!' )
		{
			// Boolean's string constructor yields true only for "true" in any letter case; any
			// other text gives false.
			config.setDepthFirst(new Boolean(depthFirst));
		}

		// get the filter factory
		FilterFactory factory = 
			FilterFactoryList.getFactoryList().findFactory("com.dravitix.jpipe.fileFinder");

		// create an instance
		FilterProxy proxy = null;
		try
		{
			proxy = factory.create();
		}
		catch( FilterInitException ex )
		{
			throw new RuntimeException(
				Messages.format(
					"ShellPatternWizard.errorCreating",
					new Object[]{ ex.getMessage() }
				),
				ex
			);
		}

		// set its configuration
		proxy.setConfig( config );

		// The proxy's icon comes from the same bundle entry used for the wizard's page image.
		proxy.setIcon(
			Messages.getString(new StringBuffer()
				.append(id)
				.append(".iconPath")
				.toString()
			)
		);

		// get the current editor
		IWorkbenchPage page = PlatformUI.getWorkbench()
			.getActiveWorkbenchWindow().getActivePage();
		// The active editor must be a TreeEditor for this cast to succeed.
		TreeEditor editor = (TreeEditor)page.getActiveEditor();

		// add the filter
		editor.add( proxy );

		// save pipeline
		Pipeline pipeline = newWizard.getPipeline();
		try
		{
			pipeline.save();
		}
		catch( IOException ex )
		{
			// Save errors are shown in a dialog, but finish still returns true and the dialog
			// closes.
			MessageDialog.openError( getShell(), "Error Saving Pipeline", ex.getMessage() );
		}
		catch( FilterSaveException ex )
		{
			MessageDialog.openError( getShell(), "Error Saving Pipeline", ex.getMessage() );
		}

		return true;
	}

}
