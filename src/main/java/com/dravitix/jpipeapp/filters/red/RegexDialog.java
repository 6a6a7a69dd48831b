package com.dravitix.jpipeapp.filters.red;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Dialog for entering a regular expression and its options.
 */
public class RegexDialog extends TitleAreaDialog {
	/**
	 * Checks syntax when the pattern field loses focus. It compiles without the option flags and
	 * never sets output, so it only reports errors. A pattern that is valid only with COMMENTS set
	 * may be reported here yet still pass on OK.
	 */
	private static class FocusHandler extends FocusAdapter {
		private final RegexDialog dialog;
		
		private FocusHandler(RegexDialog dialog) {
			this.dialog=dialog;
		}

		public void focusLost(FocusEvent event) {
			String pat=dialog.patternText.getText();

			//nothing to check for an empty pattern
			if(pat==null || pat.length()==0)
				return;

			//compile the pattern...
			try {
				Pattern.compile(pat);
				// Reached only on a successful compile. An empty field returns earlier and leaves
				// any previous error text in place.
				dialog.errorArea.setText(""); //no errors
			}
			//catch any errors
			catch(PatternSyntaxException ex) {
				dialog.errorArea.setText(ex.getMessage());
			}
		}
	}
	/**
	 * Compile the pattern.
	 */
	protected void okPressed() {
		String pat=patternText.getText();

		//empty patterns are not allowed
		if(pat==null || pat.length()==0) {
			errorArea.setText("Pattern cannot be empty");
			return;
		}

		//gather the options
		int flags=0;
		if(ignoreCaseCheck.getSelection()) {
			flags=flags|Pattern.CASE_INSENSITIVE;
		}
		if(dotAllCheck.getSelection()) {
			flags=flags|Pattern.DOTALL;
		}
		if(multilineCheck.getSelection()) {
			flags=flags|Pattern.MULTILINE;
		}
		if(commentCheck.getSelection()) {
			flags=flags|Pattern.COMMENTS;
		}

		//compile the pattern...
		try {
			output=Pattern.compile(pat,flags);
			errorArea.setText(""); //no errors
			patternText.setFocus();
		}
		//catch any errors
		catch(PatternSyntaxException ex) {
			errorArea.setText(ex.getMessage());
			// Returning without calling super.okPressed keeps the dialog open so the user can
			// correct the pattern.
			return;
		}

		//no problems, all fine
		super.okPressed();
	}

	/**
	 * Cancel output if cancel button pressed
	 */
	protected void cancelPressed() {
		// Ensures getPattern returns null after cancel.
		output=null;
		super.cancelPressed();
	}

	/**
	 * Create contents of dialog window
	 */
	protected Control createDialogArea(Composite parent) {
		// Title and subtitle are read only here, so setTitle(String,String) must be called before
		// open.
		if(title==null)
			setTitle("Regular Expression");
		else
			setTitle(title);
		if(subtitle!=null)
			setMessage(subtitle);

		parent=(Composite)super.createDialogArea(parent);

		Group group=new Group(parent,SWT.SHADOW_ETCHED_IN);
		GridData gd=new GridData(GridData.HORIZONTAL_ALIGN_FILL|
				GridData.VERTICAL_ALIGN_FILL|GridData.GRAB_HORIZONTAL|
				GridData.GRAB_VERTICAL);
		group.setLayoutData(gd);
		GridLayout gl=new GridLayout(2,false);
		group.setLayout(gl);

		//first row, enter the text of the pattern
		Label label=new Label(group,SWT.NONE);
		label.setText("Enter pattern: ");
		gd=new GridData();
		gd.verticalAlignment=GridData.CENTER;
		label.setLayoutData(gd);
		patternText=new Text(group,SWT.BORDER|SWT.SINGLE);
		patternText.addFocusListener(new FocusHandler(this));
		if(input!=null)
			patternText.setText(input.pattern());
		gd=new GridData();
		gd.horizontalAlignment=GridData.FILL;
		gd.grabExcessHorizontalSpace=true;
		patternText.setLayoutData(gd);

		//second row, options
		Label l=new Label(group,SWT.RIGHT);
		l.setText("Options: ");
		gd=new GridData();
		gd.horizontalAlignment=GridData.FILL;
		gd.verticalAlignment=GridData.BEGINNING;
		l.setLayoutData(gd);
		Composite c=new Composite(group,SWT.NONE);
		gd=new GridData(GridData.HORIZONTAL_ALIGN_FILL|
				GridData.VERTICAL_ALIGN_FILL|GridData.GRAB_HORIZONTAL|
				GridData.GRAB_VERTICAL);
		c.setLayoutData(gd);
		RowLayout rl=new RowLayout(SWT.VERTICAL);
		rl.spacing=5;
		rl.pack=false;
		c.setLayout(rl);

		int options=0;
		if(input!=null)
			options=input.flags();
		ignoreCaseCheck=new Button(c,SWT.CHECK);
		ignoreCaseCheck.setText("Ignore case");
		ignoreCaseCheck.setSelection((options&Pattern.CASE_INSENSITIVE)!=0);
		dotAllCheck=new Button(c,SWT.CHECK);
		dotAllCheck.setText("'.' Matches Newline");
		dotAllCheck.setSelection((options&Pattern.DOTALL)!=0);
		multilineCheck=new Button(c,SWT.CHECK);
		multilineCheck.setText("Multiline Mode");
		multilineCheck.setSelection((options&Pattern.MULTILINE)!=0);
		commentCheck=new Button(c,SWT.CHECK);
		commentCheck.setText("Contains Comments");
		commentCheck.setSelection((options&Pattern.COMMENTS)!=0);

		//this third row will contain a multiline label that provides
		//state to the user as to what the last error was
		l=new Label(group,SWT.RIGHT);
		l.setLayoutData(new GridData());

		errorArea=new Label(group,SWT.NONE);
		// Three newlines make the label about four lines tall. This reserves room for multi-line
		// PatternSyntaxException messages, because the layout is not redone when the text changes.
		errorArea.setText("\n\n\n");
		// The "textFont" display data is optional. Without it the label keeps its default font.
		Font textFont=(Font)parent.getDisplay().getData("textFont");
		if(textFont!=null) {
			errorArea.setFont(textFont);
		}
		gd=new GridData();
		gd.horizontalAlignment=GridData.FILL;
		errorArea.setLayoutData(gd);

		return group;
	}

	/**
	 * Retrieve the pattern
	 * 
	 * @return The pattern, if OK was pressed, otherwise null
	 */
	public final Pattern getPattern() {
		return output;
	}

	/**
	 * Unlike the inherited setTitle(String), this overload only stores the values for
	 * createDialogArea.
	 */
	public void setTitle(String title,String subtitle) {
		this.title=title;
		this.subtitle=subtitle;
	}

	/**
	 * Create the regex dialog.
	 * 
	 * @param parentShell the parent shell.
	 */
	public RegexDialog(Shell parentShell) {
		super(parentShell);
		output=null;
		input=null;
	}

	/**
	 * Create the regex dialog.
	 * 
	 * @param parentShell the parent shell.
	 * @param initialValue the pattern shown initially.
	 */
	public RegexDialog(Shell parentShell,Pattern initialValue) {
		super(parentShell);
		input=initialValue;
		output=null;
	}

	private Pattern input;
	private Pattern output;
	private Text patternText;
	private Label errorArea;
	private Button ignoreCaseCheck;
	private Button dotAllCheck;
	private Button multilineCheck;
	private Button invertSearchCheck;
	private Button commentCheck;
	private String title;
	private String subtitle;
}
