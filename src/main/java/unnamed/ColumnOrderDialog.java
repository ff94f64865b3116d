/*
 * Shows copies of column specs as rows of a checkable, single-selection table, where Up and Down
 * reorder rows and check boxes set visibility. The constructor clones the given specs, and OK
 * rebuilds the columns array from the table's row order, writing each row's check state into its
 * spec. Swaps call refresh, which enables only the legal moves and keeps row 0 checked, so the
 * first column never moves or hides.
 */
package unnamed;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * Allows changing column order and visibility.
 */
public class ColumnOrderDialog extends ModalDialog implements Refreshable {
	private SortSpec[] columns;

	/**
	 * Swaps the selected row with the one below it. refresh enables this button only for a
	 * selection past row 0 and before the last row, so index + 1 stays in range.
	 */
	private final ActionButton downButton = new ActionButton("Down") {
		public void onSelected(SelectionEvent e) {
			TableItem item1 = table.getItem(table.getSelectionIndex());
			TableItem item2 = table.getItem(table.getSelectionIndex() + 1);
			swapItems(item1, item2);
		}
	};

	/**
	 * Swaps the selected row with the one above it. It is enabled only from row 2 on, so nothing
	 * ever moves into row 0. The arguments are reversed so that the selection follows the moved
	 * row to its upper position.
	 */
	private final ActionButton upButton = new ActionButton("Up") {
		public void onSelected(SelectionEvent e) {
			TableItem item1 = table.getItem(table.getSelectionIndex() - 1);
			TableItem item2 = table.getItem(table.getSelectionIndex());
			swapItems(item2, item1);
		}
	};

	private final Table table;

	/**
	 * Define a new ColumnOrderDialog.
	 * 
	 * @param parent
	 *            the parent shell
	 * @param columns
	 *            the columns to show; they are copied
	 */
	public ColumnOrderDialog(Shell parent, SortSpec[] columns) {
		super(parent, SWT.DIALOG_TRIM | SWT.MODELESS
				| SWT.APPLICATION_MODAL);
		
		GridBuilder layout = new GridBuilder(shell, 2, 4, 3, 7);
		table = new Table(shell, SWT.BORDER | SWT.SINGLE | SWT.CHECK);
		table.addSelectionListener(new EventForwarder(this));
		TableColumn labelColumn = new TableColumn(table, SWT.NONE);
		layout.add(table, new GridSpec(GridData.FILL, 100,
				true, 1, 0, GridData.FILL, 120, true, 4));

		// The result takes the table's row order after all swaps, and each spec's visibility comes
		// from its row's check box. Without OK, getColumns returns the constructor's clones
		// unchanged, because swaps only exchange row data and never edit the specs.
		Button okButton = layout.addButton(new ActionButton("OK") {
			public void onSelected(SelectionEvent e) {
				int count = table.getItemCount();
				ColumnOrderDialog.this.columns = new SortSpec[count];
				for (int i = 0; i < count; ++i) {
					TableItem item = table.getItem(i);
					SortSpec col = (SortSpec) item.getData();
					col.setVisible(item.getChecked());
					ColumnOrderDialog.this.columns[i] = col;
				}
				close(DialogResult.OK);
			}
		});

		shell.setDefaultButton(okButton);
		layout.addButton(new CancelAction(this));
		layout.addButton(upButton);
		layout.addButton(downButton);
		shell.setText("Columns");
		shell.pack();

		// Sizes the single column to the table's client area minus the scrollbar width. This runs
		// after pack so that the client area already has its final size.
		labelColumn
				.setWidth(table.getClientArea().width
						- table.getVerticalBar().getSize().x);

		/*
		 * Copy column definitions.
		 */
		this.columns = new SortSpec[columns.length];
		// Cloning leaves the caller's specs untouched, because OK writes visibility into these
		// copies.
		for (int i = 0; i < columns.length; ++i) {
			this.columns[i] = (SortSpec) columns[i].clone();
		}

		table.clearAll();
		for (int i = 0; i < columns.length; i++) {
			TableItem item = new TableItem(table, SWT.NONE);
			item.setData(this.columns[i]);
			SortSpec col = (SortSpec) item.getData();
			item.setText(col.getLabel());
			item.setChecked(col.isVisible());
		}

		// An empty columns array fails here, since there is no row 0. The row is grayed, and
		// refresh keeps it checked.
		table.getItem(0).setGrayed(true);
		refresh();
	}

	public void refresh() {
		// With no selection the index is -1, which disables both buttons. With 4 rows: row 0
		// enables neither button, row 1 enables only Down, and row 3 enables only Up.
		int index = table.getSelectionIndex();
		upButton.setEnabled(index > 1);
		downButton
				.setEnabled(index > 0 && index < table.getItemCount() - 1);
		/* The first column cannot be hidden */
		table.getItem(0).setChecked(true);
	}

	public SortSpec[] getColumns() {
		return columns;
	}

	/**
	 * Moves content rather than widgets: data, check state and text are exchanged, then the second
	 * argument's row is selected and the buttons are refreshed for its new position.
	 */
	private void swapItems(TableItem item1, TableItem item2) {
		Object tmpData = item1.getData();
		item1.setData(item2.getData());
		item2.setData(tmpData);
		boolean tmpChecked = item1.getChecked();
		item1.setChecked(item2.getChecked());
		item2.setChecked(tmpChecked);
		String tmpHeader = item1.getText();
		item1.setText(item2.getText());
		item2.setText(tmpHeader);
		table.setSelection(new TableItem[] { item2 });
		refresh();
	}
}
