/*
 * Wizard page that edits the list of fixed-position columns used to split lines, shown as a table
 * of number, begin, end and length. The columns list and the table rows are kept parallel: each
 * handler that adds, removes, moves or replaces a column changes both at the same index. Handlers
 * then call renumberRows to rewrite the 1-based numbers and updateButtons to refresh the wizard
 * and row buttons. The constructor keeps the config's splitter only when it is positional,
 * createControl fills the table from it, and getSplitter builds a new splitter from the list. The
 * page has no next page and is complete once it holds a column.
 */
package com.dravitix.jpipeapp.awk;

import com.dravitix.jpipe.filters.awk.AwkConfig;
import com.dravitix.jpipe.filters.awk.PositionalSplitter;
import com.dravitix.jpipe.filters.awk.Splitter;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class PositionalPage extends WizardPage {
    private static final String ID_PAGE = "posPage"; //$NON-NLS-1$
    private Table table;
    private Button addButton;
    private Button delButton;
    private Button modButton;
    private Button upButton;
    private Button dnButton;
    /**
     * Column objects in table row order; entry i always describes row i.
     */
    private ArrayList columns = new ArrayList();
    /**
     * Positional splitter from the config, or null; read only by populateTable.
     */
    private PositionalSplitter splitter;

    private static class MoveHandler extends SelectionAdapter {
        /**
         * SWT.UP or SWT.DOWN from createLeft.
         */
        private int type;
        private final PositionalPage page;

        public MoveHandler(PositionalPage page, int type) {
            this.page = page;
            this.type = type;
        }

        public void widgetSelected(SelectionEvent event) {
            // The table is single-select, so this index is the one row to move, or -1 when none is
            // selected.
            int sel = page.table.getSelectionIndex();
            int size = page.columns.size();
            if (sel < 0) {
                page.setErrorMessage(Messages.getString("PositionalPage.move.error1")); //$NON-NLS-1$
                return;
            }
            // At the top or bottom edge nothing moves; the row is just selected again.
            if ((sel == 0 && type == SWT.UP) || (sel == size - 1 && type == SWT.DOWN)) {
                page.selectItem(sel);
                return;
            }
            // Removes the row from both the list and the table, then reinserts it one place away.
            // For rows 1,2,3, moving index 1 up leaves "1","3", inserting at 0 gives "1","1","3",
            // and renumberRows yields 1,2,3. Moving down from size-2 inserts at the shortened
            // list's size, which appends.
            PositionalSplitter.Column column = (PositionalSplitter.Column) page.columns.remove(sel);
            page.table.remove(sel);
            switch (type) {
            case SWT.UP:
                page.addColumnAt(--sel, column);
                break;
            case SWT.DOWN:
                page.addColumnAt(++sel, column);
                break;
            }
            page.selectItem(sel);
            page.renumberRows();
        }
    }

    private static class AddHandler extends SelectionAdapter {
        private final PositionalPage page;

        private AddHandler(PositionalPage page) {
            this.page = page;
        }

        public void widgetSelected(SelectionEvent event) {
            // Inserts before the selected row, or appends when none is selected; with 3 rows and
            // no selection the new column goes to index 3.
            int itemno = page.table.getSelectionIndex();
            if (itemno < 0) {
                itemno = page.table.getItemCount();
            }

            ColumnDialog dlg = new ColumnDialog(page.getShell(), itemno);
            if (dlg.open() == Window.OK) {
                page.addColumnAt(itemno, dlg.getColumn());
                page.renumberRows();
                // Adding the first column makes isPageComplete true, so the wizard buttons must be
                // refreshed.
                page.updateButtons();
            }
        }
    }

    private static class TableSelectionHandler extends SelectionAdapter {
        private final PositionalPage page;

        private TableSelectionHandler(PositionalPage page) {
            this.page = page;
        }

        /**
         * A single click only changes which row buttons are enabled; default selection, such as a
         * double-click or Enter, opens the modify dialog.
         */
        public void widgetSelected(SelectionEvent event) {
            page.updateButtons();
        }

        public void widgetDefaultSelected(SelectionEvent event) {
            page.modify();
        }
    }

    private static class ModifyHandler extends SelectionAdapter {
        private final PositionalPage page;

        private ModifyHandler(PositionalPage page) {
            this.page = page;
        }

        public void widgetSelected(SelectionEvent event) {
            page.modify();
        }
    }

    private static class DeleteHandler extends SelectionAdapter {
        private final PositionalPage page;

        private DeleteHandler(PositionalPage page) {
            this.page = page;
        }

        public void widgetSelected(SelectionEvent event) {
            int sel = page.table.getSelectionIndex();
            if (sel < 0) {
                page.setErrorMessage(Messages.getString("PositionalPage.delete.noItemError")); //$NON-NLS-1$
                return;
            }
            page.setErrorMessage(null);
            // The dialog shows the 1-based row number, matching the table's number column.
            Object[] args = { new Integer(sel + 1) };
            if (!MessageDialog.openConfirm(page.getShell(), Messages.format("PositionalPage.delete.dialogTitle", args), Messages.format("PositionalPage.delete.dialogMessage", args))) { //$NON-NLS-1$ //$NON-NLS-2$ 
                // On cancel the row is selected again and nothing is removed.
                page.selectItem(sel);
                return;
            }

            page.columns.remove(sel);
            page.table.remove(sel);
            page.renumberRows();

            int size = page.columns.size();
            // With no rows left there is nothing to select; updateButtons disables the row buttons
            // and the wizard sees the page as incomplete.
            if (size == 0) {
                page.updateButtons();
                return;
            }
            // Keeps the same index, which now holds the next row, or steps back when the last row
            // was deleted: with 3 rows, deleting index 2 leaves size 2, so selection moves to
            // index 1.
            if (sel == size) {
                sel--;
            }
            page.selectItem(sel);
            page.updateButtons();
        }
    }

    private void updateButtons() {
        // Refreshes the wizard container first so Finish and Back follow isPageComplete; the row
        // buttons then work only when rows exist and one is selected.
        getWizard().getContainer().updateButtons();
        boolean enabled = !columns.isEmpty() && table.getSelectionIndex() != -1;
        modButton.setEnabled(enabled);
        delButton.setEnabled(enabled);
        upButton.setEnabled(enabled);
        dnButton.setEnabled(enabled);
    }

    /**
     * Rewrites only the number column, from 1 upward, after inserts, moves or deletes shift rows.
     */
    private void renumberRows() {
        int len = table.getItemCount();
        for (int i = 0; i < len; i++) {
            TableItem item = table.getItem(i);
            item.setText(0, Integer.toString(i + 1));
        }

    }

    /**
     * Does nothing without a selection. The dialog starts from the current column, and OK replaces
     * the entry at the same index; the row count is unchanged, so no renumbering is needed.
     */
    private void modify() {
        int itemno = table.getSelectionIndex();
        if (itemno == -1) {
            return;
        }
        PositionalSplitter.Column col = (PositionalSplitter.Column) columns.get(itemno);
        ColumnDialog dlg = new ColumnDialog(getShell(), itemno, col);
        if (dlg.open() == Window.OK) {
            replaceColumn(itemno, dlg.getColumn());
        }
        updateButtons();
    }

    private void selectItem(int index) {
        table.setSelection(index);
        table.setFocus();
    }

    /**
     * itemno must lie between 0 and the row count. The TableItem index constructor inserts at that
     * position, and columns.add shifts later entries the same way, keeping the two parallel. The
     * number written here can match a neighbour's until renumberRows runs.
     */
    private void addColumnAt(int itemno, PositionalSplitter.Column column) {
        TableItem item = new TableItem(table, SWT.NONE, itemno);
        item.setText(0, Integer.toString(itemno + 1));
        item.setText(1, Integer.toString(column.getBeginPosition()));
        item.setText(2, Integer.toString(column.getEndPosition()));
        item.setText(3, Integer.toString(column.getLength()));
        columns.add(itemno, column);
    }

    /**
     * Overwrites the existing row and list entry in place, keeping their order.
     */
    private void replaceColumn(int itemno, PositionalSplitter.Column column) {
        TableItem item = table.getItem(itemno);
        item.setText(0, Integer.toString(itemno + 1));
        item.setText(1, Integer.toString(column.getBeginPosition()));
        item.setText(2, Integer.toString(column.getEndPosition()));
        item.setText(3, Integer.toString(column.getLength()));
        columns.set(itemno, column);
    }

    /**
     * Together with canFlipToNextPage returning false, this makes the page the last one in its
     * path.
     */
    public IWizardPage getNextPage() {
        return null;
    }

    public IWizardPage getPreviousPage() {
        // Back leads to the AwkWizard's field separator page, whatever page came before.
        return ((AwkWizard) getWizard()).getFieldSeparatorPage();
    }

    /**
     * The page is complete as soon as at least one column exists.
     */
    public boolean isPageComplete() {
        return !columns.isEmpty();
    }

    public boolean canFlipToNextPage() {
        return false;
    }

    /**
     * Builds a column with a label above the up and down arrow buttons; each MoveHandler receives
     * its direction as SWT.UP or SWT.DOWN.
     */
    private void createLeft(Composite parent) {
        Composite left = new Composite(parent, SWT.NONE);
        left.setLayout(new GridLayout(1, false));
        left.setLayoutData(new GridData(GridData.BEGINNING, GridData.FILL, false, true));

        Label label = new Label(left, SWT.NONE);
        label.setText(Messages.getString("PositionalPage.tableLabel")); //$NON-NLS-1$
        label.setLayoutData(new GridData(GridData.CENTER, GridData.BEGINNING, false, false));

        upButton = new Button(left, SWT.ARROW | SWT.UP);
        upButton.setLayoutData(new GridData(GridData.END, GridData.CENTER, false, false));
        upButton.addSelectionListener(new MoveHandler(this, SWT.UP));

        dnButton = new Button(left, SWT.ARROW | SWT.DOWN);
        dnButton.setLayoutData(new GridData(GridData.END, GridData.END, false, false));
        dnButton.addSelectionListener(new MoveHandler(this, SWT.DOWN));

    }

    private void createTable(Composite parent) {
        // SWT.SINGLE ensures getSelectionIndex names the only row the handlers act on.
        table = new Table(parent, SWT.BORDER | SWT.SINGLE);
        table.setHeaderVisible(true);
        table.setLinesVisible(true);

        TableColumn fldnoCol = new TableColumn(table, SWT.CENTER);
        fldnoCol.setText(Messages.getString("PositionalPage.table.fldnoLabel")); //$NON-NLS-1$
        fldnoCol.pack();
        TableColumn beginCol = new TableColumn(table, SWT.CENTER);
        beginCol.setText(Messages.getString("PositionalPage.table.beginLabel")); //$NON-NLS-1$
        beginCol.pack();
        TableColumn endCol = new TableColumn(table, SWT.CENTER);
        endCol.setText(Messages.getString("PositionalPage.table.endLabel")); //$NON-NLS-1$
        endCol.pack();
        TableColumn lenCol = new TableColumn(table, SWT.CENTER);
        lenCol.setText(Messages.getString("PositionalPage.table.lenLabel")); //$NON-NLS-1$
        lenCol.pack();
        GridData tableData = new GridData(GridData.FILL, GridData.FILL, true, true);
        // Makes the table ten rows tall.
        tableData.heightHint = table.getItemHeight() * 10;
        table.setLayoutData(tableData);
        table.addSelectionListener(new TableSelectionHandler(this));
    }

    /**
     * Lays out the add, modify and delete buttons in three equal-width columns of a new composite.
     */
    private void createButtons(Composite parent) {
        parent = new Composite(parent, SWT.NONE);
        GridLayout buttonLayout = new GridLayout(3, true);
        buttonLayout.marginWidth = 20;
        buttonLayout.horizontalSpacing = 30;
        buttonLayout.marginHeight = 10;
        parent.setLayout(buttonLayout);
        parent.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));

        addButton = new Button(parent, SWT.PUSH);
        addButton.setText(Messages.getString("PositionalPage.addButton")); //$NON-NLS-1$
        addButton.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
        addButton.addSelectionListener(new AddHandler(this));

        modButton = new Button(parent, SWT.PUSH);
        modButton.setText(Messages.getString("PositionalPage.modButton")); //$NON-NLS-1$
        modButton.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
        modButton.addSelectionListener(new ModifyHandler(this));

        delButton = new Button(parent, SWT.PUSH);
        delButton.setText(Messages.getString("PositionalPage.delButton")); //$NON-NLS-1$
        delButton.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
        delButton.addSelectionListener(new DeleteHandler(this));
    }

    /**
     * Places the arrow column to the left of the table in a two-column row.
     */
    private void createTop(Composite parent) {
        Composite top = new Composite(parent, SWT.NONE);
        top.setLayout(new GridLayout(2, false));
        top.setLayoutData(new GridData(GridData.FILL, GridData.BEGINNING, true, false));
        createLeft(top);
        createTable(top);
    }

    /**
     * Appends the splitter's columns in iterator order at indices 0, 1, 2 and so on; a null
     * splitter leaves the table empty.
     */
    private void populateTable() {
        if (splitter == null) {
            return;
        }
        int index = 0;
        PositionalSplitter.Column column;
        for (Iterator it = splitter.iterator(); it.hasNext();) {
            column = (PositionalSplitter.Column) it.next();
            addColumnAt(index, column);
            index++;
        }
    }

    public void createControl(Composite parent) {
        setTitle(Messages.getString("PositionalPage.title")); //$NON-NLS-1$
        setDescription(Messages.getString("PositionalPage.description")); //$NON-NLS-1$
        Composite g = new Composite(parent, SWT.NONE);
        g.setLayout(new GridLayout(1, false));

        createTop(g);
        createButtons(g);
        // Runs after createTop because addColumnAt needs the table to exist.
        populateTable();
        setControl(g);
    }

    public PositionalPage(AwkConfig config) {
        super(ID_PAGE);
        // A null config is tolerated and simply leaves the splitter null.
        Splitter s = (config != null) ? config.getSplitter() : null;
        // Only a Positional type splitter is taken; any other leaves the table empty.
        if (s != null && s.getType() == Splitter.Type.Positional) {
            splitter = (PositionalSplitter) s;
        } else {
            splitter = null;
        }
    }

    /**
     * Builds a new PositionalSplitter on every call, holding the columns in their current table
     * order.
     */
    public Splitter getSplitter() {
        PositionalSplitter result = new PositionalSplitter();
        result.addColumns(columns);
        return result;
    }
}
