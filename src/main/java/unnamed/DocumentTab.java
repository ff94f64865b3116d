package unnamed;

import EDU.oswego.cs.dl.util.concurrent.SynchronizedInt;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Table;

/**
 * Shows one DocumentSet in a tab. As a listener, it counts items of that set that have started but
 * not ended, and queues row refreshes on the UI thread.
 */
public class DocumentTab implements UpdateListener {
    private final SynchronizedInt pendingCount = new SynchronizedInt(0);
    private final DocumentSet document;
    private final Table table;
    private final ObjectTable objectTable;
    
    public DocumentTab(DocumentSet document, CTabItem tabItem, Table table) {
        this.document = document;
        this.table = table;
        File file = document.getFile();
        if (file == null)
            tabItem.setText("<Untitled>");
        else {
            tabItem.setText(file.getName());
            tabItem.setToolTipText(file.getAbsolutePath());
        }
        DocumentTableModel tableModel = new DocumentTableModel();
        objectTable = new ObjectTable(table, tableModel);
        ColumnState[] columnStates = document.getState().getColumnStates();
        SortSpec[] allColumns = tableModel.getColumns();
        // Sorting allColumns makes the saved 1-based id usable as an array index: id 1 selects
        // allColumns[0].
        Arrays.sort(allColumns);
        if (columnStates.length > 0) {
            // saved columns first, in their saved order, then the remaining ones
            List columns = new ArrayList();
            for (int i = 0; i < columnStates.length; i++) {
                ColumnState state = columnStates[i];
                // A saved state holds the 1-based column id, visibility (enabled) and width.
                SortSpec column = allColumns[state.getId() - 1];
                column.setVisible(state.isEnabled());
                column.setWidth(state.getWidth());
                columns.add(column);
            }
            for (int i = 0; i < allColumns.length; i++) {
                SortSpec column = allColumns[i];
                // contains uses equals, so columns that already have a saved state are not added
                // twice.
                if (columns.contains(column))
                    continue;
                columns.add(column);
            }
            objectTable.setColumns((SortSpec[])columns.toArray(new SortSpec[columns.size()]));
        }
        else
            objectTable.setColumns(tableModel.getColumns());
        objectTable.setObjects(document.getDocuments(), tableModel.getNameColumn());
        // setColumns set the flag to true, so it is cleared here; building the tab does not count
        // as a change.
        objectTable.setModified(false);
    }
    
    public DocumentSet getDocument() {
        return document;
    }
    
    public ObjectTable getObjectTable() {
        return objectTable;
    }
    
    public boolean hasPending() {
        if (pendingCount.get() <= 0)
            return false;
        return true;
    }
    
    public void updateCancelled(UpdateEvent event) {
        updateFinished(event);
    }
    
    /**
     * Entries that are null or belong to another set are ignored. updateCancelled is handled the
     * same way.
     */
    public void updateFinished(UpdateEvent event) {
        AgentSettings entry = event.getDocument();
        if (entry == null)
            return;
        if (entry.getDocumentSet() != document)
            return;
        pendingCount.decrement();
        // Widget updates go through asyncExec, so these callbacks may run on any thread.
        Display.getDefault().asyncExec(new RefreshTask(this, entry));
    }
    
    public void updateQueued(UpdateEvent event) {
        if (event.getDocument().getDocumentSet() != document)
            return;
        pendingCount.increment();
        Display.getDefault().asyncExec(new RefreshTask(this, event.getDocument()));
    }
    
    public void updateStarted(UpdateEvent event) {
        // No set check is made here; refreshObject ignores objects that have no row.
        Display.getDefault().asyncExec(new RefreshTask(this, event.getDocument()));
    }
    
    public static Table getTableOf(DocumentTab n) {
        return n.table;
    }
    
    public static ObjectTable getObjectTableOf(DocumentTab n) {
        return n.objectTable;
    }
}
