/*
 * Wizard page that edits the name and the pattern/action commands of an awk filter config.
 * Commands are kept as a list of Command objects, mirrored one-to-one by the rows of a two-column
 * table. The add, modify, delete and move handlers each change the list and the table together,
 * then call uiUpdate. createControl fills both from the input config. getConfig builds a new
 * AwkConfig from the list in row order. A JavaScript Context shared through the workbench display
 * turns each script back into text for the table and is passed to the ActionWizard that edits a
 * command.
 */
package com.dravitix.jpipeapp.awk;

import com.dravitix.jpipe.filters.FilterConfig;
import com.dravitix.jpipe.filters.awk.AwkConfig;

import java.util.Iterator;
import java.util.LinkedList;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Script;

public class MainPage extends WizardPage {
	private static int
		NAME_INDEX = 1;
	
	private Context ctx;
	/**
	 * Invariant: element i is the command shown in table row i. Every insert or removal must touch
	 * both, or selection indexes will point at the wrong command.
	 */
	private LinkedList commands = new LinkedList();
	private Text nameText;
	private Button addButton;
	private Button modifyButton;
	private Button deleteButton;
	private Button upButton;
	private Button downButton;
	private Table table;
	private AwkConfig input;	
	
	/**
	 * Inner class, so it can reach the page's Context when it renders its scripts as text.
	 */
	private class Command {
		public int type;
		private Script pattern;
		private Script action;
		
		public Command(int type, Script pattern, Script action) {
			this.type = type;
			this.pattern = pattern;
			this.action = action;
		}
		
		/**
		 * Leaves pattern null; used for BEGIN, EOF, END and DEFAULT commands, which carry only an
		 * action.
		 */
		public Command(int type, Script action) {
			this.type = type;
			this.action = action;
		}
		
		/**
		 * A null pattern makes the command type PatternType.All (shown as ALL), otherwise
		 * PatternType.Expression.
		 */
		public Command(Script pattern, Script action) {
			if (pattern == null)
				type = PatternType.All;
			 else
			 	type = PatternType.Expression;
			this.pattern = pattern;
			this.action = action;			
		}
		
		public Script getPattern() {
			return pattern;
		}
		
		public Script getAction() {
			return action;
		}
		
		public String getPatternString() {
			switch (type) {
				case PatternType.Begin:
					return "BEGIN";
				case PatternType.End:
					return "END";
				case PatternType.EOF:
					return "EOF";
				case PatternType.Default:
					return "DEFAULT";
				case PatternType.All:
					return "ALL";
			}
			
			if (pattern == null)
				return "";
			String s = ctx.decompileScript(pattern, 0).trim();
			
			int len;
			if ((len = s.length()) == 0)
				return "";
			
			int i = s.indexOf('\n');
			String add = " ...";
			if (i < 0) {
				if (len > 50)
					return s.substring(0, 50) + add;
				 else
				 	return s;
			}
			
			if (i > 50)
				i = 50;
			return s.substring(0, i) + add;
		}
		
		/**
		 * Same shortening rule as the pattern column: a multi-line or longer than 50 character
		 * action ends in " ...".
		 */
		public String getActionString() {
			if (action == null)
				return "";
			String s = ctx.decompileScript(action, 0).trim();
			
			int len = s.length();
			if (len == 0)
				return "";
			
			int i = s.indexOf('\n');
			String add = " ...";
			if (i < 0) {
				if (len > 50)
					return s.substring(0, 50) + add;
				 else
				 	return s;
			}
			
			if (i > 50)
				i = 50;
			return s.substring(0, i) + add;
		}
	}
		
	private static class MoveHandler extends SelectionAdapter {
		private int type;
		private final MainPage page;
		
		public MoveHandler(MainPage page, int type) {
			this.page = page;
			this.type = type;
		}
		
		/**
		 * size is read before the removal, so the edge tests use the original row count. Moving
		 * the first row up or the last row down only reselects it.
		 */
		public void widgetSelected(SelectionEvent event) {
			int sel = page.table.getSelectionIndex();
			int size = page.commands.size();
			
			if (sel < 0) {
				page.setErrorMessage(Messages.getString("MainPage.move.error1")); //$NON-NLS-1$
				return;
			}
			
			if ((sel == 0 && type == SWT.UP) || (sel == size-1 && type == SWT.DOWN)) {
				page.selectItem(sel);
				return;
			}
			
			// The command is taken out and put back one slot away. Example: three rows, sel 1,
			// DOWN. After the removal the size is 2, and the command is put back at index 2, which
			// is the end. This works because the new index never passes the shortened size.
			Command cmd = (Command)page.commands.remove(sel);
			page.table.remove(sel);
			
			switch (type) {
				case SWT.UP:
					page.addCommand(--sel, cmd);
					break;
				case SWT.DOWN:
					page.addCommand(++sel, cmd);
					break;
			}
			page.selectItem(sel);
			page.uiUpdate();
		}
	}
	
	private static class AddItemHandler extends SelectionAdapter {
		private final MainPage page;
		
		private AddItemHandler(MainPage page) {
			this.page = page;
		}
		
		/**
		 * Opens an empty ActionWizard and appends a command only when the dialog ends with OK.
		 * uiUpdate runs either way.
		 */
		public void widgetSelected(SelectionEvent event) {
			ActionWizard wizard = new ActionWizard(page.ctx);
			WizardDialog dlg = new WizardDialog(page.getShell(), wizard);
			dlg.create();
							
			if (dlg.open() == WizardDialog.OK)
				page.addCommand(page.new Command(wizard.getPatternType(), wizard.getPattern(), wizard.getAction()));
			page.uiUpdate();				
		}
	}
	
	private static class DeleteItemHandler extends SelectionAdapter {
		private final MainPage page;
		
		private DeleteItemHandler(MainPage page) {
			this.page = page;
		}
		
		public void widgetSelected(SelectionEvent event) {
			int sel = page.table.getSelectionIndex();
			if (sel < 0) {
				page.setErrorMessage(Messages.getString("MainPage.deleteHandler.noItemError")); //$NON-NLS-1$
				return;
			}
			page.setErrorMessage(null);
			
			// When the user cancels, the row is selected and focused again, because the dialog
			// took focus from the table.
			if (!MessageDialog.openConfirm(page.getShell(), Messages.getString("MainPage.deleteHandler.dialogTitle"), Messages.getString("MainPage.deleteHandler.dialogMessage"))) { //$NON-NLS-1$ //$NON-NLS-2$
				page.selectItem(sel);
				return;
			}
			Command cmd = (Command)page.commands.remove(sel);
			page.table.remove(sel);
			page.uiUpdate();
			int size = page.commands.size();
			if (size == 0)
				return;
			// Keeps the selection at the same position, or on the new last row if the last one was
			// removed. Example: three rows, delete index 2, size becomes 2, so sel drops to 1. An
			// empty table leaves nothing selected.
			if (sel == size)
				sel--;
			page.selectItem(sel);
		}
	}
	private static class ModifyItemHandler extends MouseAdapter implements SelectionListener {
		private final MainPage page;
		
		private ModifyItemHandler(MainPage page) {
			this.page = page;
		}
		
		/**
		 * Shared by a double-click on the table and by the modify button. It opens the
		 * ActionWizard filled with the selected command's type, pattern and action.
		 */
		private void modify() {
			int sel = page.table.getSelectionIndex();
			if (sel < 0) {
				page.setErrorMessage(Messages.getString("MainPage.modifyHandler.noItemError")); //$NON-NLS-1$
				return;
			}
			page.setErrorMessage(null);
			
			Command cmd = (Command)page.commands.get(sel);
			ActionWizard wizard = new ActionWizard(page.ctx, cmd.type, cmd.getPattern(), cmd.getAction());
			WizardDialog dlg = new WizardDialog(page.getShell(), wizard);
			dlg.create();
							
			// The old command is replaced by a new one at the same index, so row order, and with
			// it the order in getConfig, is kept.
			if (dlg.open() == WizardDialog.OK) {
				page.commands.remove(sel);
				page.table.remove(sel);
				page.addCommand(sel, page.new Command(wizard.getPatternType(), wizard.getPattern(), wizard.getAction()));
			}
			page.uiUpdate();				
		}
		
		public void mouseDoubleClick(MouseEvent event) {
			modify();
		}
		
		public void widgetSelected(SelectionEvent event) {
			modify();
		}
		
		public void widgetDefaultSelected(SelectionEvent event) {
			modify();
		}			
	}
		
	/**
	 * Focus is set as well, so the selection shows as active after a dialog closes.
	 */
	private void selectItem(int index) {
		table.setSelection(index);
		table.setFocus();
	}
	
	/**
	 * The null check recreates the list if it is missing. The new row goes at the table's end,
	 * matching the list's add.
	 */
	private void addCommand(Command cmd) {
		if (commands == null)
			commands = new LinkedList();
		commands.add(cmd);
		
		TableItem item = new TableItem(table, SWT.NONE);
		int index = 0;
		item.setText(index++, cmd.getPatternString());
		item.setText(index++, cmd.getActionString());
	}
	
	private void addCommand(int index, Command cmd) {
		if (commands == null)
			commands = new LinkedList();
		commands.add(index, cmd);
		
		// The row is inserted at the same index as the list element. After that, index is reused
		// as the column counter: 0 for the pattern text, 1 for the action text.
		TableItem item = new TableItem(table, SWT.NONE, index);
		index = 0;
		item.setText(index++, cmd.getPatternString());
		item.setText(index++, cmd.getActionString());
	}
	
	/**
	 * All edit and move buttons, and page completion, depend only on whether at least one command
	 * exists. The page cannot finish with an empty command list.
	 */
	private void uiUpdate() {
		boolean empty = commands.isEmpty();
		modifyButton.setEnabled(!empty);
		deleteButton.setEnabled(!empty);
		upButton.setEnabled(!empty);
		downButton.setEnabled(!empty);
		setPageComplete(!empty);
	}
		
	public MainPage() {
		super("mainPage"); //$NON-NLS-1$
		input = new AwkConfig(Messages.getString("MainPage.defaultName")); //$NON-NLS-1$
		// The Context is read from display data under "jscontext", so it must be stored there
		// before this page is built.
		ctx = (Context)PlatformUI.getWorkbench().getDisplay().getData("jscontext");
	}
	
	public MainPage(FilterConfig config) {
		super("mainPage"); //$NON-NLS-1$
		// The given config must be an AwkConfig, or this cast throws.
		input = (AwkConfig)config;
		ctx = (Context)PlatformUI.getWorkbench().getDisplay().getData("jscontext");
	}
	
	public void createControl(Composite parent) {
		setTitle(Messages.getString("MainPage.title")); //$NON-NLS-1$
		setDescription(Messages.getString("MainPage.description")); //$NON-NLS-1$
		
		// Two-column grid: name label and text, then the arrow buttons beside the table, then an
		// empty cell beside the button bar.
		Composite g = new Composite(parent, SWT.NONE);
		g.setLayoutData(new GridData(GridData.FILL_BOTH));
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		layout.verticalSpacing = 10;
		layout.marginWidth = 10;
		layout.marginHeight = 5;
		g.setLayout(layout);
		
		Label l = new Label(g, SWT.RIGHT);
		l.setText(Messages.getString("MainPage.name.label")); //$NON-NLS-1$
		l.setLayoutData(new GridData());
		nameText = new Text(g, SWT.BORDER|SWT.SINGLE);
		nameText.setText(input.getFilterId());
		GridData gd = new GridData();
		gd.horizontalAlignment = gd.FILL;
		gd.verticalAlignment = gd.FILL;
		gd.grabExcessHorizontalSpace = true;
		gd.grabExcessVerticalSpace = false;
		nameText.setLayoutData(gd);
		
		Composite c = new Composite(g, SWT.NONE);
		GridData gd1 = new GridData();
		gd1.grabExcessHorizontalSpace = false;
		gd1.horizontalAlignment = GridData.END;
		c.setLayoutData(gd1);
		RowLayout rl = new RowLayout(SWT.VERTICAL);
		rl.spacing = 20;
		rl.marginTop = 20;
		c.setLayout(rl);
		
		upButton = new Button(c, SWT.ARROW|SWT.UP);
		upButton.addSelectionListener(new MoveHandler(this, SWT.UP));
		downButton = new Button(c, SWT.ARROW|SWT.DOWN);
		downButton.addSelectionListener(new MoveHandler(this, SWT.DOWN));
				
		ModifyItemHandler modifyHandler = new ModifyItemHandler(this);
		table = new Table(g, SWT.SINGLE|SWT.BORDER);
		table.addMouseListener(modifyHandler);
		GridData gd2 = new GridData();
		gd2.horizontalAlignment = gd2.FILL;
		gd2.verticalAlignment = gd2.FILL;
		gd2.grabExcessHorizontalSpace = true;
		gd2.grabExcessVerticalSpace = true;
		table.setLayoutData(gd2);
		table.setHeaderVisible(true);
					
		TableColumn col = new TableColumn(table, SWT.LEFT);
		col.setText(Messages.getString("MainPage.table.patternLabel")); //$NON-NLS-1$
		col.pack();
		
		TableColumn col1 = new TableColumn(table, SWT.LEFT);
		col1.setText(Messages.getString("MainPage.table.actionLabel")); //$NON-NLS-1$
		col1.pack();
		
		//PopulateTable
		if (input != null) {
			Script script;
			
			//1) - BEGIN statement
			script = input.getBeginStatement();
			if (script != null)
				addCommand(new Command(PatternType.Begin, script));
			
			//2) EOF statement
			script = input.getEOFStatement();
			if (script != null)
				addCommand(new Command(PatternType.EOF, script));
			
			//3) - END statement
			script = input.getEndStatement();
			if (script != null)
				addCommand(new Command(PatternType.End, script));
			
			//4) Default statement
			script = input.getDefaultStatement();
			if (script != null)
				addCommand(new Command(PatternType.Default, script));
			
			//5) - Regular statements
			int size = input.size();
			for (int i=0; i < size; i++) {
				Script p = input.getPattern(i);
				Script a = input.getAction(i);
				// A null pattern makes this an All command, shown as ALL.
				addCommand(new Command(p, a));
			}
		}

		// empty cell below the arrow buttons
		new Label(g, SWT.NONE);
		Composite c1 = new Composite(g, SWT.NONE);
		GridData gd3 = new GridData();
		gd3.horizontalAlignment = GridData.FILL;
		gd3.grabExcessHorizontalSpace = true;
		c1.setLayoutData(gd3);
		
		RowLayout rl1 = new RowLayout(SWT.HORIZONTAL);
		rl1.pack = false;
		rl1.justify = true;
		c1.setLayout(rl1);
		addButton = new Button(c1, SWT.PUSH);
		addButton.setText(Messages.getString("MainPage.addButton.label")); //$NON-NLS-1$
		addButton.addSelectionListener(new AddItemHandler(this));
		
		modifyButton = new Button(c1, SWT.PUSH);
		modifyButton.setText(Messages.getString("MainPage.modButton.label")); //$NON-NLS-1$
		modifyButton.addSelectionListener(modifyHandler);
		
		deleteButton = new Button(c1, SWT.PUSH);
		deleteButton.setText(Messages.getString("MainPage.delButton.label")); //$NON-NLS-1$
		deleteButton.addSelectionListener(new DeleteItemHandler(this));
		
		// Called once after loading, so the buttons and page completion match the commands read
		// from the input.
		uiUpdate();
		setControl(g);
	}

	/**
	 * Builds a new config from the current table order, so Expression and All commands are added in
	 * row order.
	 * Any exception returns null, and callers must handle that.
	 */
	public AwkConfig getConfig() {
		try {			
			AwkConfig config = new AwkConfig(nameText.getText());
	
			Iterator it = commands.iterator();
			while (it.hasNext()) {
				Command cmd = (Command)it.next();
				// Special types go to their own setters. Expression commands add a pattern with
				// their action, and All commands add only the action.
				switch (cmd.type) {
						case PatternType.Begin:
							config.setBeginStatement(cmd.action);
							break;
						case PatternType.End:
							config.setEndStatement(cmd.action);
							break;
						case PatternType.EOF:
							config.setEOFStatement(cmd.action);
							break;
						case PatternType.Default:
							config.setDefaultStatement(cmd.action);
							break;
						case PatternType.Expression:
							config.addAction(cmd.pattern, cmd.action);
							break;
						case PatternType.All:
							config.addAction(cmd.action);
							break;
				}
			}
			return config;
		} catch (Exception ex) {
			return null;
		}
	}
	
}
