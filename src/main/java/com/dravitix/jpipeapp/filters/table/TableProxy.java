/*
 * Ends a pipeline by showing its data records in a table window. getFilter creates one TableFilter
 * titled with the pipeline name and reuses it. The filter's run loop takes items from the source
 * pipe on the pipeline's thread and passes each record's fields to the UI thread with syncExec.
 * There, addRow opens the window if needed and adds the row. The proxy has no settings, so load
 * and save do nothing.
 */
package com.dravitix.jpipeapp.filters.table;

import com.dravitix.jpipe.core.ChannelClosedException;
import com.dravitix.jpipe.core.ExecutionContext;
import com.dravitix.jpipe.core.Filter;
import com.dravitix.jpipe.core.Item;
import com.dravitix.jpipe.core.ItemType;
import com.dravitix.jpipe.core.Pipe;
import com.dravitix.jpipe.filters.FilterConfig;
import com.dravitix.jpipe.filters.FilterProxy;
import com.dravitix.jpipe.xml.XLookup;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.w3c.dom.Element;

/**
 * The "table" default terminator: each data record becomes a row of a table in a window named
 * after the pipeline, its fields (or the whole record) in the columns.
 */
public class TableProxy extends FilterProxy {

    public TableProxy() {
        super();
    }

    public Filter getFilter() {
        // Created on the first call and reused, so every call returns the same filter and window
        // state.
        if (super.filter == null)
            super.filter = new TableFilter(pipeline.getName());
        return super.filter;
    }

    public void load(XLookup xmlLookup) {
    }

    public void save(Element parent) {
    }

    /**
     * Only a sink: it takes records and writes nothing to a next pipe.
     */
    public boolean isSource() {
        return false;
    }

    public boolean isSink() {
        return true;
    }

    private static class TableFilter implements Filter {
        private final String title;
        private Table table;

        TableFilter(String title) {
            this.title = title;
        }

        public FilterConfig getConfig() {
            return null;
        }

        /** Opens the window on the first record; runs on the UI thread. */
        private void addRow(Object[] fields) {
            // Also opens a new window if the user closed the earlier one, because the table is
            // then disposed.
            if (table == null || table.isDisposed()) {
                // getCurrent works here because addRow runs inside syncExec on the UI thread.
                Shell shell = new Shell(Display.getCurrent());
                shell.setText(title);
                shell.setLayout(new FillLayout());
                table = new Table(shell, SWT.BORDER | SWT.FULL_SELECTION);
                table.setHeaderVisible(true);
                table.setLinesVisible(true);
                shell.setSize(600, 400);
                shell.open();
            }
            // Columns are added only as needed and titled by index. For example, a 3-field record
            // on an empty table adds columns 0 to 2; a later 5-field record adds 3 and 4, and
            // earlier rows leave those cells blank.
            while (table.getColumnCount() < fields.length)
                new TableColumn(table, SWT.LEFT).setText(Integer.toString(table.getColumnCount()));
            TableItem row = new TableItem(table, SWT.NONE);
            for (int i = 0; i < fields.length; i++)
                row.setText(i, String.valueOf(fields[i]).trim());
            // Every column is resized after each row, so widths follow the widest text so far.
            for (int i = 0; i < table.getColumnCount(); i++)
                table.getColumn(i).pack();
        }

        public void run(ExecutionContext ctx, Pipe source, Pipe sink) {
            Display display = Display.getDefault();
            try {
                while (true) {
                    Item item = source.remove();
                    // Non-data items are skipped and never passed on, since the sink pipe is not
                    // used.
                    if (item.itemType() != ItemType.Data)
                        continue;
                    // A record without fields is shown as one cell holding its toString text.
                    final Object[] fields = (item.getFields() != null) ? item.getFields() : new Object[] { item.toString() };
                    // syncExec blocks the pipeline thread until the row exists, so rows appear in
                    // arrival order; fields must be final for the Runnable to use it.
                    display.syncExec(new Runnable() {
                        public void run() {
                            addRow(fields);
                        }
                    });
                }
            } catch (InterruptedException ex) {
            } catch (ChannelClosedException ex) {
            }
        }
    }
}
