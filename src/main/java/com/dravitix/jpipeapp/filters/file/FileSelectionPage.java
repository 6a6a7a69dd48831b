/*
 * Wizard page that edits a file-list filter's settings: its name, an ordered list of file and URL
 * strings, a merge flag and a character set. A constructor copies the starting values from a
 * CatConfig or CSVConfig. createControl builds the widgets and loads the list and charset table
 * from those values, and the getters then read the live widgets, so they work only after
 * createControl. The Add, Add URL and Remove handlers change the list and call uiUpdate, which
 * keeps page completeness, the status message and the Remove button in step. Double-clicking an
 * entry opens it in a viewer with the selected charset.
 */
package com.dravitix.jpipeapp.filters.file;

import com.dravitix.jpipe.filters.cat.CatConfig;
import com.dravitix.jpipe.filters.csv.CSVConfig;
import com.dravitix.jpipeapp.common.ViewFileDialog;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.Set;
import java.util.SortedMap;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public class FileSelectionPage extends WizardPage {
    private static int NAME_INDEX = 1;
	private static final String ID_PAGE = "fsPage";
	
    private String filterId;
    private String pageTitle;
    private String pageDescr;
	private String curCharset;
    /**
     * These defaults hold for the CSVConfig constructor, which sets neither, so a CSV page has
     * merge off and requires files.
     */
    private boolean mergeOption = false;
    private boolean needFiles = true;
    
    /**
     * Iterator over the config's entries, consumed by createControl to fill the list.
     */
    private Iterator filesIterator;
	
	/**
	 * Created near the end of createControl as a multi-select open dialog; AddFileHandler reads
	 * it, so Add works only once the page is built.
	 */
	private FileDialog fileDialog;
	
	private List filesList;
    private Text nameText;
    private Button addButton;
    private Button addURLButton;
    private Button removeButton;
    private Button mergeCheck;
	private Table encodingsTable;
	
	/**
	 * Runs a URLWizard in a modal dialog and appends its URL only when the dialog closes with OK;
	 * uiUpdate runs either way.
	 */
	private static class AddURLHandler extends SelectionAdapter {
        private final FileSelectionPage page;

        private AddURLHandler(FileSelectionPage page) {
            this.page = page;
        }

        public void widgetSelected(SelectionEvent ev) {
            URLWizard wizard = new URLWizard();
            WizardDialog dlg = new WizardDialog(page.getShell(), wizard);
            if (dlg.open() == Dialog.OK) {
                page.filesList.add(wizard.getURL());
            }

            page.uiUpdate();
        }
    }

    /**
     * Opens the first selected entry, parsed as a URL, in a ViewFileDialog that decodes it with
     * the charset chosen in the table, or null for the default row.
     */
    private static class ViewFileHandler extends MouseAdapter {
        private final FileSelectionPage page;

        private ViewFileHandler(FileSelectionPage page) {
            this.page = page;
        }

        public void mouseDoubleClick(MouseEvent event) {
            String[] selection = page.filesList.getSelection();
            if (selection.length == 0)
                return;
            // Shows a wait cursor on the list while the stream opens; the finally block resets it
            // and disposes the cursor even when opening fails.
            Cursor waiter = new Cursor(event.widget.getDisplay(),
                    SWT.CURSOR_WAIT);
            try {
                ((Control) event.widget).setCursor(waiter);
                ViewFileDialog dialog = new ViewFileDialog(page.getShell(),
                        new URL(selection[0]).openStream(), page
                                .getCharsetName());
                dialog.open();
            } catch (MalformedURLException ex) {
                // A malformed entry or a failed read surfaces as an unchecked exception from the
                // event handler.
                throw new RuntimeException(ex);
            } catch (IOException ex) {
                throw new RuntimeException(ex);
            } finally {
                ((Control) event.widget).setCursor(null);
                waiter.dispose();
            }
        }
    }

    /**
     * Appends each file picked in the dialog as a file URL string built from the dialog's folder
     * and the file name; for example, folder /tmp and name a.txt give file:/tmp/a.txt.
     */
    private static class AddFileHandler extends SelectionAdapter {
        private final FileSelectionPage page;

        private AddFileHandler(FileSelectionPage page) {
            this.page = page;
        }

        public void widgetSelected(SelectionEvent ev) {
            // open returns null when the dialog is cancelled, and the list is then left unchanged.
            if (page.fileDialog.open() != null) { // press OK in the dialog
                String[] fileNames = page.fileDialog.getFileNames();
                String filterPath = page.fileDialog.getFilterPath();

                try {
                    for (int i = 0; i < fileNames.length; ++i) {
                        page.filesList.add(new File(filterPath
                                + File.separatorChar
                                + fileNames[i]).toURI().toURL().toString());
                    }
                } catch (MalformedURLException ex) {
                    throw new RuntimeException(ex);
                } // try-catch

                page.uiUpdate();
            } // if
        } // widgetSelected
    }

    /**
     * Removes all selected entries in one call by their indices, then refreshes the page state.
     */
    private static class RemoveFileHandler extends SelectionAdapter {
        private final FileSelectionPage page;

        private RemoveFileHandler(FileSelectionPage page) {
            this.page = page;
        }

        public void widgetSelected(SelectionEvent ev) {
            page.filesList.remove(page.filesList.getSelectionIndices());
            page.uiUpdate();
        }
    }

    /**
     * Keeps the Remove button enabled only while some list entry is selected.
     */
    private static class EnableRemoveHandler extends SelectionAdapter {
        private final FileSelectionPage page;

        private EnableRemoveHandler(FileSelectionPage page) {
            this.page = page;
        }

        public void widgetSelected(SelectionEvent event) {
            page.updateRemoveButton();
        }
    }

    /**
     * Adds a first row for the default charset, then one row per charset from
     * Charset.availableCharsets in its sorted name order, with the aliases in column 1. Row 0 is
     * selected when no charset is configured; otherwise the row whose name equals curCharset,
     * ignoring case, is selected. getCharsetName relies on row 0 being the default row.
     */
    private void fillEncodingsTable(Table table) {
        SortedMap charsets = Charset.availableCharsets();
        Set keySet = charsets.keySet();

        TableItem item = new TableItem(table, SWT.NONE);
        item.setText(0, Messages.getString("FileSelectionPage.defaultCharsetLabel"));
        item.setText(1, Messages.getString("FileSelectionPage.defaultCharsetAlias"));
        if (curCharset == null)
            table.select(0);

        Iterator it = keySet.iterator();
        while (it.hasNext()) {
            String csName = it.next().toString();

            item = new TableItem(table, SWT.NONE);
            item.setText(0, csName);

            Charset cs = (Charset) charsets.get(csName);
            Set aliases = cs.aliases();
            StringBuffer sbuf = new StringBuffer();
            Iterator jt = aliases.iterator();
            while (jt.hasNext()) {
                String aliasName = (String) jt.next();
                // Each alias is followed by a comma and a space, so two aliases a and b give the
                // text "a, b, ".
                sbuf.append(aliasName + ", ");
            }
            item.setText(1, sbuf.toString());

            // A configured name that matches no charset leaves no row selected, and getCharsetName
            // then returns null, as for the default row.
            if (curCharset != null && curCharset.equalsIgnoreCase(csName)) {
                table.setSelection(new TableItem[] { item });
            }
        }
    }

    private void updateRemoveButton() {
        if (filesList.getSelectionCount() == 0)
            removeButton.setEnabled(false);
        else
            removeButton.setEnabled(true);
    }

    /**
     * Recomputes page completeness, the status message and the Remove button. The page needs a
     * name; an empty list makes it incomplete only when files are required.
     */
    private void uiUpdate() {
        // Starts from whether a name is present; the empty-list check below can only lower this to
        // false.
        setPageComplete(nameText.getText().length() != 0);

        if (filesList.getItemCount() == 0) {
            // Clears any earlier count message once the list becomes empty.
            setMessage(null);
            if (needFiles)
                setPageComplete(false);
        } else {
            setMessage("Selected " + filesList.getItemCount() + " file(s).", WizardPage.NONE);
        }

        // Refreshes Remove here as well, because list edits made in code do not fire the list's
        // selection listener.
        updateRemoveButton();
    }

    /**
     * Copies the cat filter's settings and falls back to a localized default name when none is
     * set; no widgets exist yet.
     */
    public FileSelectionPage(CatConfig config) {
        super(ID_PAGE);

        filterId = config.getFilterId();
        if (filterId == null) {
            filterId = Messages.getString("FileSelectionPage.defaultName");
        }
        curCharset = config.getCharsetName();

        filesIterator = config.iterator();
        mergeOption = config.getMergeOption();
        needFiles = config.getNeedFiles();

        pageTitle = Messages.getString("FileSelectionPage.title");
        pageDescr = Messages.getString("FileSelectionPage.description");
    }

    /**
     * Works like the CatConfig constructor but uses the CSV title, description and default name;
     * the CSV config supplies no merge or need-files value.
     */
    public FileSelectionPage(CSVConfig config) {
        super(ID_PAGE);

        filterId = config.getFilterId();
        if (filterId == null) {
            filterId = Messages.getString("FileSelectionPage.defaultCSVName");
        }
        curCharset = config.getCharsetName();

        filesIterator = config.iterator();

        pageTitle = Messages.getString("FileSelectionPage.csvTitle");
        pageDescr = Messages.getString("FileSelectionPage.csvDescription");
    }

    /**
     * Builds a two-column grid: the name label and field, the Add, Add URL and Remove buttons
     * beside the file list, a merge check box under the list, and the encoding label beside the
     * charset table. The widgets are filled from the constructor's values, and uiUpdate sets the
     * initial completeness.
     */
    public void createControl(Composite parent) {
        setTitle(pageTitle);
        setDescription(pageDescr);

        Composite g = new Composite(parent, SWT.NONE);

        GridLayout layout = new GridLayout();
        layout.numColumns = 2;
        layout.verticalSpacing = 10;
        g.setLayout(layout);
        g.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_FILL
                | GridData.GRAB_VERTICAL | GridData.HORIZONTAL_ALIGN_FILL
                | GridData.GRAB_HORIZONTAL));
        // Must run before convertWidthInCharsToPixels below, which uses the font metrics it
        // records.
        initializeDialogUnits(g);

        /* Name */
        Label label = new Label(g, SWT.RIGHT);
        label.setText(Messages.getString("FileSelectionPage.name.label"));
        label.setLayoutData(new GridData(GridData.END, GridData.CENTER, false,
                false));

        nameText = new Text(g, SWT.BORDER | SWT.SINGLE);
        nameText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        nameText.setText(filterId);
        // Every edit of the name rechecks completeness, so an empty name marks the page
        // incomplete.
        nameText.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                uiUpdate();
            }
        });

        /* "File" label with buttons */
        Composite comp = new Composite(g, SWT.NONE);
        RowLayout rl = new RowLayout(SWT.VERTICAL);
        rl.fill = true;
        comp.setLayout(rl);

        addButton = new Button(comp, SWT.PUSH);
        addButton.setText(Messages.getString("FileSelectionPage.addButton.label"));
        addButton.addSelectionListener(new AddFileHandler(this));
        // With needFiles false, the list-editing controls and the list itself are disabled,
        // leaving the list as loaded.
        addButton.setEnabled(needFiles);

        addURLButton = new Button(comp, SWT.PUSH);
        addURLButton.setText(Messages.getString("FileSelectionPage.addURLButton.label"));
        addURLButton.addSelectionListener(new AddURLHandler(this));
        addURLButton.setEnabled(needFiles);

        removeButton = new Button(comp, SWT.PUSH);
        removeButton.setText(Messages.getString("FileSelectionPage.remButton.label"));
        removeButton.addSelectionListener(new RemoveFileHandler(this));
        // This setting does not last: updateRemoveButton at the end of createControl enables
        // Remove only while an entry is selected.
        removeButton.setEnabled(needFiles);

        /* List of files */
        filesList = new List(g, SWT.V_SCROLL | SWT.H_SCROLL | SWT.MULTI
                | SWT.BORDER);
        filesList.addSelectionListener(new EnableRemoveHandler(this));
        filesList.addMouseListener(new ViewFileHandler(this));

        GridData gd = new GridData(GridData.FILL, GridData.CENTER, true, false);
        // Sized to show about four entries and about 20 characters in width; the scroll bars cover
        // the rest.
        gd.heightHint = filesList.getItemHeight() * 4;
        gd.widthHint = convertWidthInCharsToPixels(20);
        filesList.setLayoutData(gd);

        // Each config entry is shown through its toString, so the page edits strings, and
        // getFileNames hands those strings back.
        while (filesIterator.hasNext()) {
            filesList.add(filesIterator.next().toString());
        }
        filesList.setEnabled(needFiles);

        // empty label
        new Label(g, SWT.NONE);

        // Merge option check box
        mergeCheck = new Button(g, SWT.CHECK);
        mergeCheck.setText(Messages.getString("FileSelectionPage.mergeCheck.label"));

        GridData gd1 = new GridData(GridData.FILL, GridData.BEGINNING, true, false);
        mergeCheck.setLayoutData(gd1);
        mergeCheck.setSelection(mergeOption);

        /* Encoding */
        label = new Label(g, SWT.RIGHT);
        label.setText(Messages.getString("FileSelectionPage.encoding.label"));
        label.setLayoutData(new GridData(GridData.END, GridData.BEGINNING, false,
                false));
        encodingsTable = new Table(g, SWT.H_SCROLL | SWT.V_SCROLL
                | SWT.SINGLE | SWT.BORDER);
        encodingsTable.setHeaderVisible(true);

        TableColumn col = new TableColumn(encodingsTable, SWT.LEFT);
        col.setText(Messages.getString("FileSelectionPage.table.col1label"));
        col.pack();
        TableColumn col1 = new TableColumn(encodingsTable, SWT.LEFT);
        col1.setText(Messages.getString("FileSelectionPage.table.col2label"));
        col1.pack();

        GridData gd2 = new GridData(GridData.HORIZONTAL_ALIGN_FILL
                | GridData.VERTICAL_ALIGN_BEGINNING);
        // Shows about ten charset rows before the table scrolls.
        gd2.heightHint = encodingsTable.getItemHeight() * 10;
        encodingsTable.setLayoutData(gd2);
        fillEncodingsTable(encodingsTable);

        // AddFileHandler uses this dialog, so it must exist before the user can press Add.
        fileDialog = new FileDialog(getShell(), SWT.OPEN | SWT.MULTI);
        // With a name and a non-empty list the page starts complete; with an empty list and
        // needFiles set, it starts incomplete.
        uiUpdate();
        updateRemoveButton();

        setControl(g);
    }

    public String getFilterId() {
        // Reads the live text field, so it is valid only after createControl.
        return nameText.getText();
    }

    public String[] getFileNames() {
        return filesList.getItems();
    }

    /**
     * Index 0 is the default row and -1 means no selection, and both map to null; any other row
     * returns the canonical charset name from column 0.
     */
    public String getCharsetName() {
        int index = encodingsTable.getSelectionIndex();
        if (index <= 0) // default
        {
            return null;
        }
        return (encodingsTable.getItem(index)).getText(0);
    }

    public boolean getMergeOption() {
        return mergeCheck.getSelection();
    }

    /**
     * This page does not change the flag, so it returns the value received from the config.
     */
    public boolean getNeedFiles() {
        return needFiles;
    }
}
