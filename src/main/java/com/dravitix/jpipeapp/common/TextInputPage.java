package com.dravitix.jpipeapp.common;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * A wizard page to get one line of input from the user: the wizard-page counterpart of
 * extensions.InputDialog.
 */
public class TextInputPage extends WizardPage
{
	/**
	 * Validates the input provided by the user.
	 */
	public interface Validator
	{
		/**
		 * Validates the value entered in the page. If the value is invalid the validator may set
		 * an error message on the page and returns <I>false</I>.
		 */
		public boolean validate( TextInputPage page, String text );
	}

	/**
	 * Revalidates on every change, so the page completion follows the current input.
	 */
	private class ModifyHandler implements ModifyListener
	{
		public void modifyText( ModifyEvent event )
		{
			validate();
		}
	}

	private String		title;
	private String		subtitle;
	private String		label;
	private String		defaultValue;
	private Validator	validator;
	private Text		text;

	public TextInputPage( String title, String subtitle, String label, String defaultValue, Validator validator )
	{
		super( "textInputPage" );
		this.title = title;
		this.subtitle = subtitle;
		this.label = label;
		this.defaultValue = defaultValue;
		this.validator = validator;
	}

	/**
	 * Without a validator any input is accepted.
	 */
	private void validate()
	{
		setPageComplete( validator == null || validator.validate( this, text.getText() ) );
	}

	public void createControl( Composite parent )
	{
		setTitle( title );
		setDescription( subtitle );

		Composite group = new Composite( parent, SWT.NONE );
		group.setLayout( new GridLayout( 1, false ) );

		Label l = new Label( group, SWT.NONE );
		l.setText( label );

		text = new Text( group, SWT.SINGLE | SWT.BORDER );
		text.setLayoutData( new GridData( SWT.FILL, SWT.CENTER, true, false ) );
		if( defaultValue != null )
			text.setText( defaultValue );
		text.addModifyListener( new ModifyHandler() );

		validate();
		setControl( group );
	}

	public String getValue()
	{
		return text.getText();
	}
}
