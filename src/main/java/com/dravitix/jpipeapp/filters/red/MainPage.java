/*
 * Wizard page that edits a record-editor configuration: a name, an ordered list of commands and a
 * default-output flag. The commands are held twice, in the commands list and as rows of the table,
 * and every handler changes both at the same index, so a table selection index is also a list
 * index. The add buttons open a CommandWizard for a new command, while Modify, Delete and the
 * arrow buttons act on the selected row through nested handler classes that reach into the page's
 * fields. uiUpdate marks the page complete only when the name is non-empty and at least one
 * command exists, and getConfig builds a fresh RedConfig from the current state.
 */
package com.dravitix.jpipeapp.filters.red;

import com.dravitix.jpipe.filters.red.Command;
import com.dravitix.jpipe.filters.red.RedConfig;

import java.util.Iterator;
import java.util.LinkedList;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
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

public class MainPage extends WizardPage {
    
    /**
     * Type codes shared with CommandWizard, which switches on the same values to pick its pages
     * and its factory method.
     */
    public static final int APPEND = 1;
    public static final int INSERT = 2;
    public static final int DELETE = 3;
    public static final int SUBSTITUTE = 4;
    public static final int OUTPUT = 5;
    
    
    /**
     * Script context taken from the display's data in the constructor; it is handed to every
     * CommandWizard and used to render the fourth table column.
     */
    private Context ctx;
    
    /**
     * The configuration being edited, or null for a new one; it is only read in createControl to
     * seed the name, rows and checkbox.
     */
    private RedConfig config;
    private Text nameText;
    private Button defaultCheckbox;
    /**
     * Its rows stay index-aligned with the commands list; each row shows type, address and two
     * data columns.
     */
    private Table table;
    
    //working lists
    private LinkedList commands;
    


    /**
     * Bound to one add button with a fixed type; it opens an empty wizard of that type and appends
     * the result at the end of the list.
     */
    private static class AddCommandHandler extends SelectionAdapter {
        
        private int type;
        private final MainPage page;
        
        public AddCommandHandler(MainPage page, int type) {
            super();
            this.page = page;
            this.type = type;
        }
        
        /**
         * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
         */
        public void widgetSelected(SelectionEvent e) {
            // Cancelling the dialog leaves the page untouched; only OK adds, and by then
            // performFinish has built the command that getCommand returns.
            CommandWizard wizard;
            WizardDialog dialog;
            
            switch (type) {
            case APPEND:
                wizard = CommandWizard.createAppendWizard(page.ctx, null);
                wizard.setTitle(Messages.getString("MainPage.appendDialog.title"));    //$NON-NLS-1$
                dialog = new WizardDialog(page.getShell(), wizard);
                dialog.create();
                if (dialog.open() == WizardDialog.OK) {
                    page.addCommand(wizard.getCommand());
                }
                break;
                
            case INSERT:
                wizard = CommandWizard.createInsertWizard(page.ctx, null);
                wizard.setTitle(Messages.getString("MainPage.insertDialog.title"));    //$NON-NLS-1$
                dialog = new WizardDialog(page.getShell(), wizard);
                dialog.create();
                if (dialog.open() == WizardDialog.OK) {
                    page.addCommand(wizard.getCommand());
                }
                break;
                
            case DELETE:
                wizard = CommandWizard.createDeleteWizard(page.ctx, null);
                wizard.setTitle(Messages.getString("MainPage.deleteDialog.title"));    //$NON-NLS-1$
                dialog = new WizardDialog(page.getShell(), wizard);
                dialog.create();
                if (dialog.open() == WizardDialog.OK) {
                    page.addCommand(wizard.getCommand());
                }
                break;
                
            case SUBSTITUTE:
                wizard = CommandWizard.createSubstWizard(page.ctx, null);
                wizard.setTitle(Messages.getString("MainPage.substDialog.title"));    //$NON-NLS-1$
                dialog = new WizardDialog(page.getShell(), wizard);
                dialog.create();
                if (dialog.open() == WizardDialog.OK) {
                    page.addCommand(wizard.getCommand());
                }
                break;
                
            case OUTPUT:
                wizard = CommandWizard.createOutputWizard(page.ctx, null);
                wizard.setTitle(Messages.getString("MainPage.outputDialog.title"));    //$NON-NLS-1$
                dialog = new WizardDialog(page.getShell(), wizard);
                dialog.create();
                if (dialog.open() == WizardDialog.OK) {
                    page.addCommand(wizard.getCommand());
                }
                break;
            }
        }
    }

    
    /**
     * One instance serves both the table's double-click and the Modify button, so every route
     * leads to the same edit of the selected row.
     */
    private static class ModifyItemHandler extends MouseAdapter implements SelectionListener {
        
        private final MainPage page;

        /**
         * @param page
         */
        private ModifyItemHandler(MainPage page) {
            super();
            this.page = page;
        }

        /**
         * The wizard is chosen by matching the command's typeString case-insensitively, and it
         * opens seeded with that command. On OK the old entry is removed from both list and table,
         * and the new one is inserted at the same index, so the order is kept: editing row 2 of 4
         * leaves the edited command at row 2.
         */
        private void modify() {
            int sel = page.table.getSelectionIndex();
            // With no row selected there is nothing to edit, so only an error message is shown.
            if (sel < 0) {
                page.setErrorMessage(Messages.getString("MainPage.modify.error1"));    //$NON-NLS-1$
                return;
            }
            Command cmd = (Command) page.commands.get(sel);
            String type = cmd.typeString();
            
            CommandWizard wizard;
            WizardDialog dialog;
            Command cmdout = null;
            
            if (type.equalsIgnoreCase("append")) {    //$NON-NLS-1$
                wizard = CommandWizard.createAppendWizard(page.ctx, cmd);
                wizard.setTitle(Messages.getString("MainPage.modAppend.title"));    //$NON-NLS-1$
                dialog = new WizardDialog(page.getShell(), wizard);
                dialog.create();
                if (dialog.open() == WizardDialog.OK) {
                    cmdout = wizard.getCommand();
                }
            }
            else if (type.equalsIgnoreCase("insert")) {    //$NON-NLS-1$
                wizard = CommandWizard.createInsertWizard(page.ctx, cmd);
                wizard.setTitle(Messages.getString("MainPage.modInsert.title"));    //$NON-NLS-1$
                dialog = new WizardDialog(page.getShell(), wizard);
                dialog.create();
                if (dialog.open() == WizardDialog.OK) {
                    cmdout = wizard.getCommand();
                }
            }
            else if (type.equalsIgnoreCase("delete")) {    //$NON-NLS-1$
                wizard = CommandWizard.createDeleteWizard(page.ctx, cmd);
                wizard.setTitle(Messages.getString("MainPage.modDelete.title"));    //$NON-NLS-1$
                dialog = new WizardDialog(page.getShell(), wizard);
                dialog.create();
                if (dialog.open() == WizardDialog.OK) {
                    cmdout = wizard.getCommand();
                }
            }
            else if (type.equalsIgnoreCase("substitute")) {    //$NON-NLS-1$
                wizard = CommandWizard.createSubstWizard(page.ctx, cmd);
                wizard.setTitle(Messages.getString("MainPage.modSubst.title"));    //$NON-NLS-1$
                dialog = new WizardDialog(page.getShell(), wizard);
                dialog.create();
                if (dialog.open() == WizardDialog.OK) {
                    cmdout = wizard.getCommand();
                }
            }
            else if (type.equalsIgnoreCase("output")) {    //$NON-NLS-1$
                wizard = CommandWizard.createOutputWizard(page.ctx, cmd);
                wizard.setTitle(Messages.getString("MainPage.modOutput.title"));    //$NON-NLS-1$
                dialog = new WizardDialog(page.getShell(), wizard);
                dialog.create();
                if (dialog.open() == WizardDialog.OK) {
                    cmdout = wizard.getCommand();
                }
            }
            else {
                // A type string outside the five known ones aborts with an exception instead of
                // opening a dialog.
                throw new RuntimeException("Unknown type of command: " + type);    //$NON-NLS-1$
            }
            
            // Null means the dialog was cancelled, so the original command stays in place; the
            // selection is restored either way.
            if (cmdout != null) {
                page.commands.remove(sel);
                page.table.remove(sel);
                page.addCommand(sel, cmdout);
            }
            page.selectItem(sel);
            page.uiUpdate();
        }
        
        
        /**
         * @see org.eclipse.swt.events.MouseAdapter#mouseDoubleClick(org.eclipse.swt.events.MouseEvent)
         */
        public void mouseDoubleClick(MouseEvent e) {
            // Double-click opens the same editor as the Modify button.
            modify();
        }

        
        /**
         * @see org.eclipse.swt.events.SelectionListener#widgetSelected(org.eclipse.swt.events.SelectionEvent)
         */
        public void widgetSelected(SelectionEvent e) {
            modify();
        }

        /**
         * @see org.eclipse.swt.events.SelectionListener#widgetDefaultSelected(org.eclipse.swt.events.SelectionEvent)
         */
        public void widgetDefaultSelected(SelectionEvent e) {
            // Default selection of the Modify button also edits, matching a plain press.
            modify();
        }

        
    }
    
    
    /**
     * Removes the selected command from both the list and the table after a yes/no confirmation.
     */
    private static class DeleteItemHandler extends SelectionAdapter {
        
        private final MainPage page;

        /**
         * @param page
         */
        private DeleteItemHandler(MainPage page) {
            super();
            this.page = page;
        }

        /**
         * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
         */
        public void widgetSelected(SelectionEvent e) {
            // Without a selection only an error message is shown and nothing is removed.
            int sel = page.table.getSelectionIndex();
            if (sel < 0) {
                page.setErrorMessage(Messages.getString("MainPage.delete.error1"));    //$NON-NLS-1$
                return;
            }
            Command cmd = (Command) page.commands.get(sel);

            // Removal happens only if the user answers yes.
            if (MessageDialog.openQuestion(page.getShell(), Messages.getString("MainPage.deleteQ.title"), Messages.getString("MainPage.deleteQ.body"))) {
                page.commands.remove(sel);
                page.table.remove(sel);
                int size = page.commands.size();
                // Once the last command is gone there is no row to select; uiUpdate then marks the
                // page incomplete because the list is empty.
                if (size == 0) {
                    page.uiUpdate();
                    return;
                }
                // When the removed row was the last one, the selection moves to the new last row:
                // deleting index 3 of 4 leaves size 3 and selects index 2. Otherwise the row that
                // slid into the removed slot is selected.
                if (sel == size) {
                    sel--;
                }
                page.selectItem(sel);
                page.repackColumns();
                page.uiUpdate();
            }
        }
    }
    
    
    /**
     * Moves the selected command one place up or down; type is SWT.UP or SWT.DOWN, the same values
     * used to style the arrow buttons.
     */
    private static class MoveHandler extends SelectionAdapter {
        
        private int type;
        private final MainPage page;

        /**
         * @param page
         * @param type
         */
        public MoveHandler(MainPage page, int type) {
            super();
            this.page = page;
            this.type = type;
        }

        /**
         * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
         */
        public void widgetSelected(SelectionEvent e) {
            // With no selection only an error message is shown.
            int sel = page.table.getSelectionIndex();
            if (sel < 0) {
                page.setErrorMessage(Messages.getString("MainPage.move.error1"));    //$NON-NLS-1$
                return;
            }
            int size = page.commands.size();
            // A move past either end is ignored apart from reselecting the row, so the index never
            // leaves 0..size-1.
            if ((sel == 0 && type == SWT.UP) || (sel == size - 1 && type == SWT.DOWN)) {
                page.selectItem(sel);
                return;
            }
            // The command is taken out of both the list and the table, then reinserted one place
            // away; the pre-decrement or pre-increment updates sel so the selection follows it.
            // Moving index 2 up removes it and reinserts it at 1.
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
     * Resizes every column to fit its current texts; called after each change, since new or
     * removed rows change the widths needed.
     */
    private void repackColumns() {
        TableColumn[] cols = table.getColumns();
        for (int i = 0; i < cols.length; i++) {
            cols[i].pack();
        }
    }
    
    
    /**
     * The page is complete only with a non-empty name and at least one command; the list is still
     * null until the first command is added, which counts as empty.
     */
    private void uiUpdate() {
        String str = nameText.getText();
        if (str.length() == 0) {
            setPageComplete(false);
            return;
        }
        if (commands == null || commands.size() == 0) {
            setPageComplete(false);
            return;
        }
        setPageComplete(true);
    }
    
    
    /**
     * Shortens a display value to its first line and at most 50 characters, marking any cut with "
     * ...". For example, "ab" stays "ab"; a 60-character line becomes its first 50 characters plus
     * " ..."; "ab\ncd" becomes "ab ..."; a first newline at index 70 is capped to 50 characters.
     * Any newline adds the marker, even when the first line is short.
     */
    private String reformat(String s) {
        int len;
        if ((len = s.length()) == 0) {
            return ""; //$NON-NLS-1$
        }
        int i = s.indexOf('\n');
        String add = " ..."; //$NON-NLS-1$
        if (i < 0) {
            if (len > 50) {
                return s.substring(0, 50) + add;
            }
            return s;
        }
        if (i > 50) {
            i = 50;
        }
        return s.substring(0, i) + add;
    }

    
    /**
     * Besides selecting the row, this gives the table focus so the selection shows as active.
     */
    private void selectItem(int index) {
        table.setSelection(index);
        table.setFocus();
    }
    
    
    /**
     * Appends to the end of both the list, created on first use, and the table, which keeps their
     * indices aligned. The fourth column is rendered with the page's script context and then
     * shortened by reformat.
     */
    private void addCommand(Command cmd) {
        if (commands == null) {
            commands = new LinkedList();
        }
        commands.add(cmd);

        TableItem item = new TableItem(table, SWT.NONE);
        int i = 0;
        item.setText(i++, cmd.typeString());
        item.setText(i++, cmd.addressString());
        item.setText(i++, cmd.dataString1());
        item.setText(i++, reformat(cmd.dataString2(ctx)));
        
        repackColumns();
        uiUpdate();
    }

    
    /**
     * Same as the one-argument form but inserts at index in both collections; callers remove the
     * old entry first, and index must lie between 0 and the current size.
     */
    private void addCommand(int index, Command cmd) {
        if (commands == null) {
            commands = new LinkedList();
        }
        commands.add(index, cmd);

        TableItem item = new TableItem(table, SWT.NONE, index);
        int i = 0;
        item.setText(i++, cmd.typeString());
        item.setText(i++, cmd.addressString());
        item.setText(i++, cmd.dataString1());
        item.setText(i++, reformat(cmd.dataString2(ctx)));
        
        repackColumns();
        uiUpdate();
    }
    
    
    /**
     * The script context is whatever object the workbench display holds under this key; the page
     * only passes it on and never creates one.
     */
    public MainPage(RedConfig config) {
        super("Record Editor Rules Wizard"); //$NON-NLS-1$
        
        this.config = config;
        ctx = (Context) PlatformUI.getWorkbench().getDisplay().getData("jscontext");    //$NON-NLS-1$
    }


    /**
     * The table is built before the config's commands are loaded, because addCommand adds rows to
     * it. The label, the name field and the checkbox get their layout data after it, since their
     * attachments refer to the table.
     */
    public void createControl(Composite parent) {
        setTitle(Messages.getString("MainPage.title"));    //$NON-NLS-1$
        setDescription(Messages.getString("MainPage.description"));    //$NON-NLS-1$

        Composite panel = new Composite(parent, SWT.NONE);
        FormLayout layout = new FormLayout();
        layout.spacing = 10;
        layout.marginWidth = 10;
        layout.marginHeight = 5;
        panel.setLayout(layout);
        
        Label label = new Label(panel, SWT.RIGHT);
        label.setText(Messages.getString("MainPage.name.label"));    //$NON-NLS-1$
        
        nameText = new Text(panel, SWT.SINGLE | SWT.BORDER);
        // A new configuration starts with a default name from the messages, so the name check in
        // uiUpdate passes at once.
        if (config == null) {
            nameText.setText(Messages.getString("MainPage.name.defaultValue"));    //$NON-NLS-1$
        }
        else {
            nameText.setText(config.getFilterId());
        }
        // The page needs a name as well as commands, so an edit of the name checks it again.
        nameText.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                uiUpdate();
            }
        });
        nameText.setFocus();
        
        Composite buttonsBox = new Composite(panel, SWT.NONE);
        FormData bbfd = new FormData();
        bbfd.left = new FormAttachment(0, 0);
        bbfd.top = new FormAttachment(label, 0);
        buttonsBox.setLayoutData(bbfd);
        RowLayout rlayout = new RowLayout(SWT.VERTICAL);
        rlayout.spacing = 20;
        rlayout.marginTop = 20;
        buttonsBox.setLayout(rlayout);
        
        Composite actionButtons = new Composite(buttonsBox, SWT.NONE);
        RowLayout rlayout2 = new RowLayout(SWT.VERTICAL);
        rlayout2.spacing = 5;
        rlayout2.marginTop = 0;
        rlayout2.fill = true;
        rlayout2.pack = false;
        rlayout2.wrap = false;
        actionButtons.setLayout(rlayout2);
        
        Button bAppend = new Button(actionButtons, SWT.PUSH);
        bAppend.setText(Messages.getString("MainPage.appendButton.title"));    //$NON-NLS-1$
        bAppend.setToolTipText(Messages.getString("MainPage.appendButton.tooltip"));    //$NON-NLS-1$
        // Each add button gets its own handler instance fixed to one command type.
        bAppend.addSelectionListener(new AddCommandHandler(this, APPEND));
        
        Button bInsert = new Button(actionButtons, SWT.PUSH);
        bInsert.setText(Messages.getString("MainPage.insertButton.title"));    //$NON-NLS-1$
        bInsert.setToolTipText(Messages.getString("MainPage.insertButton.tooltip"));    //$NON-NLS-1$
        bInsert.addSelectionListener(new AddCommandHandler(this, INSERT));
        
        Button bDelete = new Button(actionButtons, SWT.PUSH);
        bDelete.setText(Messages.getString("MainPage.deleteButton.title"));    //$NON-NLS-1$
        bDelete.setToolTipText(Messages.getString("MainPage.deleteButton.tooltip"));    //$NON-NLS-1$
        bDelete.addSelectionListener(new AddCommandHandler(this, DELETE));
        
        Button bSubst = new Button(actionButtons, SWT.PUSH);
        bSubst.setText(Messages.getString("MainPage.substButton.title"));    //$NON-NLS-1$
        bSubst.setToolTipText(Messages.getString("MainPage.substButton.tooltip"));    //$NON-NLS-1$
        bSubst.addSelectionListener(new AddCommandHandler(this, SUBSTITUTE));
        
        Button bOutput = new Button(actionButtons, SWT.PUSH);
        bOutput.setText(Messages.getString("MainPage.outputButton.title"));    //$NON-NLS-1$
        bOutput.setToolTipText(Messages.getString("MainPage.outputButton.tooltip"));    //$NON-NLS-1$
        bOutput.addSelectionListener(new AddCommandHandler(this, OUTPUT));

        Composite moveButtonsBox = new Composite(panel, SWT.NONE);
        FormData mbbfd = new FormData();
        mbbfd.right = new FormAttachment(100, 0);
        mbbfd.top = new FormAttachment(nameText, 0);
        // The arrow buttons span from below the name field down to the bottom of the add-button
        // column, the same vertical extent as the table.
        mbbfd.bottom = new FormAttachment(buttonsBox, 0, SWT.BOTTOM);
        moveButtonsBox.setLayoutData(mbbfd);
        RowLayout rlayout3 = new RowLayout(SWT.VERTICAL);
        rlayout3.spacing = 5;
        rlayout3.marginTop = 0;
        rlayout3.justify = true;
        rlayout3.wrap = false;
        moveButtonsBox.setLayout(rlayout3);
        
        Button bMoveUp = new Button(moveButtonsBox, SWT.ARROW | SWT.UP);
        bMoveUp.addSelectionListener(new MoveHandler(this, SWT.UP));
        
        Button bMoveDown = new Button(moveButtonsBox, SWT.ARROW | SWT.DOWN);
        bMoveDown.addSelectionListener(new MoveHandler(this, SWT.DOWN));
        
        // A single handler instance is registered on both the table and the Modify button further
        // down.
        ModifyItemHandler modifyHandler = new ModifyItemHandler(this);
        
        // SWT.SINGLE allows at most one selected row, so getSelectionIndex is the whole selection
        // that the handlers act on.
        table = new Table(panel, SWT.SINGLE | SWT.BORDER);
        table.addMouseListener(modifyHandler);
        
        FormData fdata = new FormData();
        fdata.left = new FormAttachment(buttonsBox, 0);
        fdata.top = new FormAttachment(nameText, 0);
        fdata.right = new FormAttachment(moveButtonsBox, 0);
        fdata.bottom = new FormAttachment(buttonsBox, 0, SWT.BOTTOM);
        table.setLayoutData(fdata);

        table.setHeaderVisible(true);
        
        TableColumn col = new TableColumn(table, SWT.LEFT);
        col.setText(Messages.getString("MainPage.table.title1"));    //$NON-NLS-1$
        col.pack();

        col = new TableColumn(table, SWT.LEFT);
        col.setText(Messages.getString("MainPage.table.title2"));    //$NON-NLS-1$
        col.pack();
        
        col = new TableColumn(table, SWT.LEFT);
        col.setText(Messages.getString("MainPage.table.title3"));    //$NON-NLS-1$
        col.pack();
        
        col = new TableColumn(table, SWT.LEFT);
        col.setText(Messages.getString("MainPage.table.title4"));    //$NON-NLS-1$
        col.pack();

        // The stored commands go through addCommand, so the list and the table fill together in
        // the config's order.
        if (config != null) {
            Iterator it = config.iterator();
            while (it.hasNext()) {
                addCommand((Command) it.next());
            }
            repackColumns();
        }
        
        FormData nfd = new FormData();
        nfd.right = new FormAttachment(table, 0);
        nfd.top = new FormAttachment(0, 0);
        label.setLayoutData(nfd);
        
        FormData nfd2 = new FormData();
        nfd2.left = new FormAttachment(label, 0);
        nfd2.right = new FormAttachment(table, 0, SWT.RIGHT);
        nfd2.top = new FormAttachment(0, 0);
        nameText.setLayoutData(nfd2);

        defaultCheckbox = new Button(panel, SWT.CHECK);
        defaultCheckbox.setText(Messages.getString("MainPage.defaultOutput.label"));    //$NON-NLS-1$
        // A new configuration starts with default output switched on; an existing one keeps its
        // saved setting.
        if (config != null) {
            defaultCheckbox.setSelection(config.isDefaultOutputEnabled());
        }
        else {
            defaultCheckbox.setSelection(true);
        }
        
        FormData fd2 = new FormData();
        fd2.left = new FormAttachment(table, 0, SWT.LEFT);
        fd2.top = new FormAttachment(table, 0);
        defaultCheckbox.setLayoutData(fd2);

        Composite actionsBox = new Composite(panel, SWT.NONE);
        FormData fd = new FormData();
        fd.left = new FormAttachment(0, 0);
        fd.right = new FormAttachment(100, 0);
        fd.top = new FormAttachment(defaultCheckbox, 0);
        fd.bottom = new FormAttachment(100, 0);
        actionsBox.setLayoutData(fd);
        RowLayout rlayout4 = new RowLayout(SWT.HORIZONTAL);
        rlayout4.pack = false;
        rlayout4.justify = true;
        actionsBox.setLayout(rlayout4);
        
        Button bModify = new Button(actionsBox, SWT.PUSH);
        bModify.setText(Messages.getString("MainPage.modifyButton.title"));    //$NON-NLS-1$
        bModify.addSelectionListener(modifyHandler);
        
        Button bDeleteItem = new Button(actionsBox, SWT.PUSH);
        bDeleteItem.setText(Messages.getString("MainPage.deleteButton.title"));    //$NON-NLS-1$
        bDeleteItem.addSelectionListener(new DeleteItemHandler(this));

        // Sets the initial completeness before the page is shown: a new configuration with its
        // default name but no commands starts incomplete.
        uiUpdate();
        setControl(panel);
    }


    /**
     * Returns null only when no command was ever added; after every command has been deleted, the
     * list exists but is empty, so a config with no commands comes back. Commands keep their table
     * order, and the name and default-output flag are read from the controls.
     */
    public RedConfig getConfig() {
        if (commands == null) {
            return null;
        }
        RedConfig config = new RedConfig(nameText.getText());
        Iterator it = commands.iterator();
        while (it.hasNext()) {
            Command cmd = (Command) it.next();
            config.addCommand(cmd);
        }
        config.setDefaultOutput(defaultCheckbox.getSelection());
        return config;
    }

}
