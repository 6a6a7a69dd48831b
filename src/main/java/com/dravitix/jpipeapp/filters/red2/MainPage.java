package com.dravitix.jpipeapp.filters.red2;

import com.dravitix.jpipe.filters.FilterConfig;
import com.dravitix.jpipe.filters.red2.Red2Config;

import java.util.Iterator;
import java.util.LinkedList;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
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

	private static int NAME_INDEX = 1;

	/**
	 * Config whose name and scripts fill the page in createControl; the no-arg constructor makes a
	 * new one with the default name.
	 */
	private Red2Config input;
	private Text nameText;
	private Button addButton;
	private Button modifyButton;
	private Button deleteButton;
	private Button upButton;
	private Button downButton;
	private Table table;
	/**
	 * Commands in table row order; the handlers keep index i here matched to table row i.
	 */
	private LinkedList commands = new LinkedList();
	private Context ctx;

	/**
	 * One table row: its PatternType kind, the pattern script used by Expression rows, and the
	 * action script.
	 */
	private class Command {
		private Script pattern;
		private Script action;
		public int type;

		public Command(int type, Script pattern, Script action) {
			this.type = type;
			this.pattern = pattern;
			this.action = action;
		}

		public Command(int type, Script action) {
			this.type = type;
			this.action = action;
		}

		/**
		 * Used when loading pattern/action pairs: a null pattern makes the row ALL, otherwise it
		 * is an Expression.
		 */
		public Command(Script pattern, Script action) {
			if (pattern==null)
				this.type = PatternType.All;
			else
				this.type = PatternType.Expression;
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
				case PatternType.All:
					return "ALL";
				case PatternType.Begin:
					return "BEGIN";
				case PatternType.End:
					return "END";
				case PatternType.EOF:
					return "EOF";
				case PatternType.Default:
					return "DEFAULT";
				default:
					if (pattern == null)
						return "";
					String s = ctx.decompileScript(pattern, 0).trim();
					int len, i;
					if ((len = s.length()) == 0)
						return "";
					final String add = " ...";
					if ((i = s.indexOf('\n')) < 0) {
						// A single line of 60 characters becomes its first 50 plus " ...", so the
						// marker appears only when text was dropped.
						if (len > 50)
							return s.substring(0, 50) + add;
						return s;
					}
					if (i > 50)
						i = 50;
					return s.substring(0, i) + add;
			}
		}

		/**
		 * Same shortening as the expression branch of getPatternString, applied to the action
		 * script.
		 */
		public String getActionString() {
			if (action == null)
				return "";
			String s = ctx.decompileScript(action, 0).trim();
			int len, i;
			if ((len = s.length()) == 0)
				return "";
			final String add = " ...";
			if ((i = s.indexOf('\n')) < 0) {
				if (len > 50)
					return s.substring(0, 50) + add;
				return s;
			}
			if (i > 50)
				i = 50;
			return s.substring(0, i) + add;
		}
	}

	/**
	 * Moves the selected command one row up or down, as type is SWT.UP or SWT.DOWN, in both the
	 * list and the table.
	 */
	private static class MoveHandler extends SelectionAdapter {
		private int type;
		private final MainPage page;

		public MoveHandler(MainPage page, int type) {
			this.page = page;
			this.type = type;
		}

		@Override
		public void widgetSelected(final SelectionEvent event) {
			int sel = page.table.getSelectionIndex();
			int size = page.commands.size();

			// Nothing is selected: only an error message is shown.
			if (sel < 0) {
				page.setErrorMessage(Messages.getString("MainPage.move.error1")); //$NON-NLS-1$
				return;
			}
			// Moving the first row up or the last row down changes nothing and only reselects the
			// row.
			if ((sel == 0 && type == SWT.UP) || (sel == size - 1 && type == SWT.DOWN)) {
				page.selectItem(sel);
				return;
			}

			// Removes the command, then reinserts it at the neighbouring index: with sel 2 and UP
			// it lands at index 1, and row 1 is selected.
			Command cmd = (Command) page.commands.remove(sel);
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

	/**
	 * Opens an empty ActionWizard and appends its result as a new last row when the dialog ends
	 * with OK; uiUpdate runs either way.
	 */
	private static class AddItemHandler extends SelectionAdapter {
		private final MainPage page;

		private AddItemHandler(MainPage page) {
			this.page = page;
		}

		@Override
		public void widgetSelected(final SelectionEvent event) {
			final ActionWizard wizard = new ActionWizard(page.ctx);
			final WizardDialog dlg = new WizardDialog(page.getShell(), wizard);
			dlg.create();
			if (dlg.open() == Window.OK) {
				page.addCommand(page.new Command(wizard.getPatternType(), wizard.getPattern(), wizard.getAction()));
			}
			page.uiUpdate();
		}
	}

	/**
	 * Deletes the selected command after the user confirms, then selects the row that took its
	 * place.
	 */
	private static class DeleteItemHandler extends SelectionAdapter {
		private final MainPage page;

		private DeleteItemHandler(MainPage page) {
			this.page = page;
		}

		@Override
		public void widgetSelected(final SelectionEvent event) {
			int sel = page.table.getSelectionIndex();
			if (sel < 0) {
				page.setErrorMessage(Messages.getString("MainPage.deleteHandler.noItemError")); //$NON-NLS-1$
				return;
			}
			page.setErrorMessage(null);

			if (!MessageDialog.openConfirm(page.getShell(), 
					Messages.getString("MainPage.deleteHandler.dialogTitle"), Messages.getString("MainPage.deleteHandler.dialogMessage"))) { //$NON-NLS-1$ //$NON-NLS-2$
				// On cancel the same row is reselected and the list is left unchanged.
				page.selectItem(sel);
				return;
			}

			Command cmd = (Command) page.commands.remove(sel);
			page.table.remove(sel);
			page.uiUpdate();

			int size = page.commands.size();
			// The list is now empty, so there is nothing to select.
			if (size == 0)
				return;

			// Deleting the last row moves the selection up: removing row 2 of 3 leaves size 2, so
			// row 1 is selected.
			if (sel == size)
				--sel;
			page.selectItem(sel);
		}
	}

	/**
	 * Edits the selected command; one instance is both the table's mouse listener, for double
	 * clicks, and the Modify button's selection listener.
	 */
	private static class ModifyItemHandler extends MouseAdapter implements SelectionListener {
		private final MainPage page;

		private ModifyItemHandler(MainPage page) {
			this.page = page;
		}

		private void modify() {
			int sel = page.table.getSelectionIndex();
			if (sel < 0) {
				page.setErrorMessage(Messages.getString("MainPage.modifyHandler.noItemError")); //$NON-NLS-1$
				return;
			}
			page.setErrorMessage(null);
			Command cmd = (Command) page.commands.get(sel);

			// The wizard is prefilled with the command's kind and scripts.
			ActionWizard wizard = new ActionWizard(page.ctx, cmd.type, cmd.getPattern(), cmd.getAction());
			WizardDialog dlg = new WizardDialog(page.getShell(), wizard);
			dlg.create();
			if (dlg.open() == Window.OK) {
				// On OK the old command is replaced at the same index, so row order is kept; on
				// cancel nothing changes.
				page.commands.remove(sel);
				page.table.remove(sel);
				page.addCommand(sel, page.new Command(wizard.getPatternType(), wizard.getPattern(), wizard.getAction()));
			}
			page.uiUpdate();
		}

		@Override
		public void mouseDoubleClick(final MouseEvent event) {
			modify();
		}

		@Override
		public void widgetSelected(final SelectionEvent event) {
			modify();
		}

		@Override
		public void widgetDefaultSelected(final SelectionEvent event) {
			modify();
		}
	}

	private void selectItem(int index) {
		table.setSelection(index);
		table.setFocus();
	}

	/**
	 * Appends to the list and adds a table row whose column 0 is the pattern text and column 1 the
	 * action text.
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

	/**
	 * Inserts at index in both the list and the table; index is then reused as the column counter.
	 */
	private void addCommand(int index, Command cmd) {
		if (commands == null)
			commands = new LinkedList();
		commands.add(index, cmd);

		TableItem item = new TableItem(table, SWT.NONE, index);
		index = 0;
		item.setText(index++, cmd.getPatternString());
		item.setText(index++, cmd.getActionString());
	}

	/**
	 * The editing and moving buttons are enabled, and the page counts as complete, only while at
	 * least one command exists.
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
		input = new Red2Config(Messages.getString("MainPage.defaultName")); //$NON-NLS-1$
		// The Context is taken from the display's data under "jscontext" and must be a Rhino
		// Context.
		ctx = (Context)PlatformUI.getWorkbench().getDisplay().getData("jscontext"); //$NON-NLS-1$
	}

	public MainPage(final FilterConfig config) {
		super("mainPage"); //$NON-NLS-1$
		// The config is cast, so callers must pass a Red2Config.
		input = (Red2Config) config;
		ctx = (Context)PlatformUI.getWorkbench().getDisplay().getData("jscontext"); //$NON-NLS-1$
	}

	/**
	 * Builds a two-column grid: the name label and field on the first row, the arrow buttons
	 * beside the table, and the add, modify and delete buttons under it.
	 */
	public void createControl(final Composite parent) {
		setTitle(Messages.getString("MainPage.title")); //$NON-NLS-1$
		setDescription(Messages.getString("MainPage.description")); //$NON-NLS-1$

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

		nameText = new Text(g, SWT.BORDER | SWT.SINGLE);
		nameText.setText(input.getFilterId());
		GridData gd = new GridData();
		gd.horizontalAlignment = SWT.FILL;
		gd.verticalAlignment = SWT.FILL;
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

		upButton = new Button(c, SWT.ARROW | SWT.UP);
		upButton.addSelectionListener(new MoveHandler(this, SWT.UP));

		downButton = new Button(c, SWT.ARROW | SWT.DOWN);
		downButton.addSelectionListener(new MoveHandler(this, SWT.DOWN));

		ModifyItemHandler modifyHandler = new ModifyItemHandler(this);

		table = new Table(g, SWT.BORDER | SWT.SINGLE);
		table.addMouseListener(modifyHandler);
		GridData gd2 = new GridData();
		gd2.horizontalAlignment = SWT.FILL;
		gd2.verticalAlignment = SWT.FILL;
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

		// Add the commands to the table
		if (input!=null) {
			// Rows load in a fixed order: BEGIN, EOF, END, DEFAULT, then each pattern/action pair
			// in config order.
			Script script = input.getBeginStatement();
			if (script!=null)
				addCommand(new Command(PatternType.Begin, script));

			script = input.getEOFStatement();
			if (script!=null)
				addCommand(new Command(PatternType.EOF, script));
	
			script = input.getEndStatement();
			if (script!=null)
				addCommand(new Command(PatternType.End, script));
	
			script = input.getDefaultStatement();
			if (script!=null)
				addCommand(new Command(PatternType.Default, script));
	
			int size = input.size();
			for (int i=0; i<size; i++) {
				Script p = input.getPattern(i);
				Script a = input.getAction(i);
				addCommand(new Command(p, a));
			}
		}

		// The empty label fills the first column so the button row lines up under the table.
		new Label(g, SWT.NONE);
		Composite c1 = new Composite(g, SWT.NONE);
		GridData gd3 = new GridData();
		gd3.horizontalAlignment = SWT.FILL;
		gd3.grabExcessHorizontalSpace = true;
		c1.setLayoutData(gd3);
		RowLayout rl1 = new RowLayout(SWT.HORIZONTAL);
		rl1.pack=false;
		rl1.justify=true;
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

		// Sets button states and completion for the loaded list before the page is shown.
		uiUpdate();
		setControl(g);
	}

	/**
	 * Builds a new Red2Config named from the name field, visiting commands in table order: fixed
	 * kinds go to their setters, and Expression and All rows go to addAction. Returns null if any
	 * step throws.
	 */
	public Red2Config getConfig() {
		try {
			Red2Config config = new Red2Config(nameText.getText());
			Iterator it = commands.iterator();

			while (it.hasNext()) {
				MainPage.Command cmd = (MainPage.Command)it.next();
				switch (cmd.type) {
					case PatternType.Begin:
						config.setBeginStatement(cmd.action);
						continue;
					case PatternType.End:
						config.setEndStatement(cmd.action);
						continue;
					case PatternType.Default:
						config.setDefaultStatement(cmd.action);
						continue;
					case PatternType.EOF:
						config.setEOFStatement(cmd.action);
						continue;
					case PatternType.Expression:
						config.addAction(cmd.pattern, cmd.action);
						continue;
					case PatternType.All:
						config.addAction(cmd.action);
						continue;
				}
			}
			return config;
		}
		catch (Exception ex) {
			return null;
		}
	}
}
