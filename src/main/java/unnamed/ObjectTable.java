/*
 * Binds arbitrary objects to the rows of an SWT Table. Each row's TableItem stores its object
 * under the "object" data key, and a map finds the item again from the object. Each visible
 * SortSpec becomes a TableColumn that carries its spec under "column". Cell text and images come
 * from the ImageLabelProvider, keyed by the spec's rank. Sorting reorders the objects rather than
 * the items: the sorted objects are written back into the existing items, each row is repainted,
 * and the selection is restored by object. setColumns and column resizing set a modified flag,
 * which callers read through isModified.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class ObjectTable {
    private final ColumnListener listener = new ColumnListener();
    private SortSpec[] columns;
    /**
     * Set by setColumns and by column resizes, and cleared only through setModified or
     * setModifiedOf; it tells callers the column layout should be saved.
     */
    private boolean modified;
    private final Font normalFont;
    private final Font boldFont;
    /**
     * Maps each row object to its TableItem by the object's equals and hashCode. createItem,
     * removeItem, setObjects and sortBy keep it in step with the items.
     */
    private final Map itemsByObject = new HashMap();
    /**
     * Holds the last sort so setObjects can reapply it when given no sort column, and so a second
     * click on the same header reverses the order.
     */
    private boolean ascending;
    private SortSpec sortColumn;
    private final Table table;
    private final ImageLabelProvider tableModel;
    
    /**
     * The bold font is built from the first FontData of the table's font, keeping its name and
     * height. Display.getCurrent is non-null only on the UI thread, so construct this there.
     */
    public ObjectTable(Table table, ImageLabelProvider tableModel) {
        if (table == null || tableModel == null)
            throw new IllegalArgumentException("table or tableModel cannot be null.");
        this.table = table;
        this.tableModel = tableModel;
        
        table.setHeaderVisible(true);
        normalFont = table.getFont();
        FontData normalData = normalFont.getFontData()[0];
        FontData boldData = new FontData(normalData.getName(), normalData.getHeight(), SWT.BOLD);
        boldFont = new Font(Display.getCurrent(), boldData);
        // Only the bold font is disposed, because this class created it; the normal font is the
        // table's own.
        table.addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent event) {
                ObjectTable.getBoldFontOf(ObjectTable.this).dispose();
            }
        });
    }
    
    /**
     * The new row is appended at the end, even when a sort is active, and is painted at once.
     */
    public void addObject(Object o) {
        updateRow(createItem(o));
    }
    
    /**
     * Does not paint the row. If an object is added twice, it gets two rows, but the map keeps
     * only the later item.
     */
    private TableItem createItem(Object o) {
        TableItem item = new TableItem(table, SWT.NONE);
        item.setData("object", o);
        itemsByObject.put(o, item);
        return item;
    }
    
    private TableItem findItem(Object o) {
        return (TableItem)itemsByObject.get(o);
    }
    
    /**
     * Returns one state per spec in the current order, hidden columns included, so they can be
     * saved. setColumns must have run first, because columns starts out null.
     */
    public ColumnState[] getColumnStates() {
        ColumnState[] states = new ColumnState[columns.length];
        for (int i = 0; i < columns.length; i++) {
            states[i] = columns[i].toColumnState();
        }
        return states;
    }
    
    public SortSpec[] getColumns() {
        return columns.clone();
    }
    
    /**
     * Objects come back in display order, which reflects the last sort.
     */
    public Object[] getObjects() {
        TableItem[] items = table.getItems();
        Object[] objects = new Object[items.length];
        for (int i = 0; i < objects.length; i++) {
            objects[i] = items[i].getData("object");
        }
        return objects;
    }
    
    /**
     * Uses SWT's selection index, so with several rows selected only that one row's object is
     * returned; returns null when nothing is selected.
     */
    public Object getSelectedObject() {
        if (table.getSelectionIndex() == -1)
            return null;
        return table.getItem(table.getSelectionIndex()).getData("object");
    }
    
    public Object[] getSelectedObjects() {
        TableItem[] selection = table.getSelection();
        Object[] selected = new Object[selection.length];
        for (int i = 0; i < selected.length; i++) {
            selected[i] = selection[i].getData("object");
        }
        return selected;
    }
    
    public int getSelectionCount() {
        return table.getSelectionCount();
    }
    
    /**
     * Inverts the selection row by row: selected rows become unselected and the rest become
     * selected.
     */
    public void toggleSelection() {
        int itemCount = table.getItemCount();
        for (int i = 0; i < itemCount; i++) {
            if (table.isSelected(i))
                table.deselect(i);
            else
                table.select(i);
        }
    }
    
    public boolean isModified() {
        return modified;
    }
    
    /**
     * The provider is asked by the spec's rank, not by the column's position, so the same cell
     * comes out whatever columns are hidden or reordered. A null text becomes "" because SWT
     * rejects null strings; a null image is passed on.
     */
    private void updateCell(TableItem item, int columnIndex) {
        Object data = item.getData("object");
        int rank = ((SortSpec)table.getColumn(columnIndex).getData("column")).getRank();
        String text = tableModel.getText(data, rank);
        if (text == null)
            text = "";
        item.setText(columnIndex, text);
        item.setImage(columnIndex, tableModel.getImage(data, rank));
    }
    
    /**
     * The row turns bold when the provider reports its object as enabled; otherwise it keeps the
     * table's normal font.
     */
    private void updateRow(TableItem item) {
        item.setFont(tableModel.isEnabled(item.getData("object")) ? boldFont: normalFont);
        int columnCount = table.getColumnCount();
        for (int i = 0; i < columnCount; i++) {
            updateCell(item, i);
        }
    }
    
    private void updateAllRows() {
        int itemCount = table.getItemCount();
        for (int i = 0; i < itemCount; i++) {
            updateRow(table.getItem(i));
        }
    }
    
    /**
     * Objects that have no row are ignored.
     */
    public void removeObject(Object o) {
        TableItem item = findItem(o);
        if (item == null)
            return;
        removeItem(item);
    }
    
    /**
     * The map entry is removed by the object stored in the item, before the item is disposed.
     */
    private void removeItem(TableItem item) {
        itemsByObject.remove(item.getData("object"));
        item.dispose();
    }
    
    /**
     * Rebuilds every TableColumn from the given specs. The loop count is fixed at the start, and
     * each pass disposes the current last column, so with 3 columns it removes the columns at
     * index 2, 1 and then 0. Listeners are detached first so disposal does not fire them.
     */
    public void setColumns(SortSpec[] columns) {
        if (columns == null)
            throw new NullPointerException();
        this.columns = columns.clone();
        for (int i = 0, count = table.getColumnCount(); i < count; i++) {
            TableColumn column = table.getColumn(table.getColumnCount() - 1);
            column.removeControlListener(listener);
            column.removeSelectionListener(listener);
            column.dispose();
        }
        DialogUnitConverter converter = new DialogUnitConverter(table.getShell());
        // Hidden specs stay in the columns array, so getColumnStates still saves them, but they
        // get no TableColumn. A cell's index therefore differs from the spec's position once any
        // spec is hidden.
        for (int i = 0; i < columns.length; i++) {
            SortSpec column = columns[i];
            if (!column.isVisible())
                continue;
            TableColumn tableColumn = new TableColumn(table, SWT.NONE);
            tableColumn.setData("column", column);
            tableColumn.setText(column.getLabel());
            // A width of 0 means no saved width. The default width is then read as dialog units and
            // converted to pixels, and the result is written back to the spec.
            int width = column.getWidth();
            if (width == 0)
                width = converter.convertHorizontalDlus(column.getDefaultWidth());
            column.setWidth(width);
            tableColumn.setWidth(width);
            tableColumn.addSelectionListener(listener);
            tableColumn.addDisposeListener(listener);
            tableColumn.addControlListener(listener);
        }
        // Every row is repainted because the set of cells has changed.
        updateAllRows();
        // This marks the table modified; DocumentTab clears the flag again after construction.
        modified = true;
    }
    
    public void setModified(boolean modified) {
        this.modified = modified;
    }
    
    /**
     * Replaces all rows. With no sort column given, the rows are painted in the given order and
     * then re-sorted by the previous sort, if there was one. With a sort column, the rows are
     * sorted ascending by it, and sortBy paints them.
     */
    public void setObjects(Object[] objects, SortSpec sortColumn) {
        table.removeAll();
        itemsByObject.clear();
        for (int i = 0; i < objects.length; i++) {
            createItem(objects[i]);
        }
        if (sortColumn == null) {
            updateAllRows();
            if (this.sortColumn != null)
                sortBy(this.sortColumn, ascending);
        }
        else
            sortBy(sortColumn, true);
    }
    
    /**
     * Matching is by identity (!=), not equals. Objects with no row are skipped; an object shown in
     * two rows selects the first.
     */
    public void setSelectedObjects(Object[] objects) {
        // Sized for the case where every object has a row; the unused tail is trimmed below.
        int[] indices = new int[objects.length];
        int indicesIndex = 0;
        for (int i = 0; i < objects.length; i++) {
            Object o = objects[i];
            for (int j = 0, count = table.getItemCount(); j < count; j++) {
                TableItem item = table.getItem(j);
                if (item.getData("object") != o)
                    continue;
                indices[indicesIndex++] = j;
                break;
            }
        }
        // drop the unused slots of objects that are not in the table
        if (indicesIndex < indices.length) {
            int[] tempIndices = new int[indicesIndex];
            System.arraycopy(indices, 0, tempIndices, 0, indicesIndex);
            indices = tempIndices;
        }
        table.setSelection(indices);
    }
    
    /**
     * Sorts a copy of the row objects. Collections.sort is stable, so objects that compare equal
     * keep their current order. Descending order negates each comparison result, which turns 3
     * into -3.
     */
    public void sortBy(SortSpec sortColumn, boolean ascending) {
        this.sortColumn = sortColumn;
        this.ascending = ascending;
        List objects = new ArrayList();
        for (int i = 0, count = table.getItemCount(); i < count; i++) {
            objects.add(table.getItem(i).getData("object"));
        }
        Collections.sort(objects, new Comparator() {
            private Comparator comparator;
            private boolean ascendingOrder;
            
            {
                comparator = sortColumn.getComparator();
                ascendingOrder = ascending;
            }
            
            public int compare(Object a, Object b) {
                int result = comparator.compare(a, b);
                if (!ascendingOrder)
                    result *= -1;
                return result;
            }
        });
        // The selection must be read before the objects are reassigned. SWT selects rows by index,
        // so without this step the same rows would stay selected while holding different objects.
        Object[] selected = getSelectedObjects();
        // reuse the existing items, assigning the sorted objects in order
        for (int i = 0, count = table.getItemCount(); i < count; i++) {
            TableItem item = table.getItem(i);
            Object o = objects.get(i);
            item.setData("object", o);
            // Every object gets a new item here, so each old mapping is overwritten.
            itemsByObject.put(o, item);
            updateRow(item);
        }
        setSelectedObjects(selected);
    }
    
    /**
     * Repaints only that object's row; objects that have no row are ignored.
     */
    public void refreshObject(Object o) {
        TableItem item = findItem(o);
        if (item == null)
            return;
        updateRow(item);
    }
    
    public void refreshAll() {
        for (int i = 0, count = table.getItemCount(); i < count; i++) {
            updateRow(table.getItem(i));
        }
    }
    
    /**
     * One shared instance serves every column. It records width changes, sorts when a header is
     * clicked, and detaches itself when a column is disposed.
     */
    private class ColumnListener extends SelectionAdapter implements DisposeListener, ControlListener {
        public final ObjectTable owner;
        
        public ColumnListener() {
            super();
            owner = ObjectTable.this;
        }
        /**
         * Column moves are not tracked.
         */
        public void controlMoved(ControlEvent event) {}
        
        /**
         * Copies the new width into the spec, so getColumnStates saves it, and marks the table
         * modified. Events that arrive for an already disposed column are ignored.
         */
        public void controlResized(ControlEvent event) {
            if (event.widget.isDisposed())
                return;
            TableColumn column = (TableColumn)event.widget;
            ((SortSpec)column.getData("column")).setWidth(column.getWidth());
            ObjectTable.setModifiedOf(owner, true);
        }
        
        /**
         * Detaches all three listeners that setColumns attached.
         */
        public void widgetDisposed(DisposeEvent event) {
            TableColumn column = (TableColumn)event.widget;
            column.removeDisposeListener(this);
            column.removeSelectionListener(this);
            column.removeControlListener(this);
        }
        
        /**
         * Clicking the current sort column flips its direction. Clicking any other column sorts
         * ascending. For example, clicking a column twice sorts it ascending and then descending.
         */
        public void widgetSelected(SelectionEvent event) {
            TableColumn column = (TableColumn)event.widget;
            SortSpec sortColumn = (SortSpec)column.getData("column");
            boolean ascending = true;
            if (sortColumn == ObjectTable.getSortColumnOf(owner))
                ascending = !ObjectTable.isAscendingOf(owner);
            owner.sortBy(sortColumn, ascending);
        }
    }
    
    /**
     * These static accessors give the inner listener and the dispose listener access to private
     * state.
     */
    public static void setModifiedOf(ObjectTable m, boolean modified) {
        m.modified = modified;
    }
    
    public static SortSpec getSortColumnOf(ObjectTable m) {
        return m.sortColumn;
    }
    
    public static boolean isAscendingOf(ObjectTable m) {
        return m.ascending;
    }
    
    public static Font getBoldFontOf(ObjectTable m) {
        return m.boldFont;
    }
}
