/*
 * Lets the user keep an ordered list of export destinations in a one-column table, where each
 * row's data is the ExportTarget it shows. The add, edit and remove actions open dialogs, change
 * rows and then call updateButtons. updateButtons enables edit and remove from the current
 * selection and calls the Refreshable listener's refresh. Add and edit both pass the dialog's
 * result through findDuplicate before touching the table. setDestinations loads the rows and
 * getDestinations reads them back in row order.
 */
package unnamed;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class DestinationListPanel extends Composite {

	/**
	 * Refreshed by every updateButtons call. It must be set before setDestinations, a selection
	 * change, or an add or remove, because updateButtons calls it without a null check.
	 */
	private Refreshable listener;

	/**
	 * Opens the edit dialog prefilled with the user's default destination. A new row is appended
	 * at the end and becomes the only selection.
	 */
	private final ActionButton addButton = new ActionButton("Add",
			SWT.INSERT) {

		public void onSelected(SelectionEvent event) {
			UserSettings settings = UserSettings.getInstance();
			DestinationEditDialog dialog = new DestinationEditDialog(
					DestinationListPanel.this.getShell(),
					settings.getDefaultDestination(), true);
			dialog.open();

			if (dialog.getResult() == DialogResult.OK) {
				ExportTarget destination = dialog.getDestination();
				// Passing false exempts no row, so a destination equal to the selected row is
				// refused too.
				if (findDuplicate(destination, false) != null) {
					return;
				}

				TableItem item = new TableItem(
						table, SWT.NONE);
				item.setData(destination);
				updateRow(item);
				table.setSelection(
						new TableItem[] { item });
				updateButtons();
			}
		}
	};

	private final ActionButton editButton = new ActionButton("Edit") {

		public void onSelected(SelectionEvent event) {
			if (table.getSelectionIndex() == -1) {
				return;
			}

			// Only the first selected row is edited, even when several are selected.
			TableItem item = table.getSelection()[0];

			ExportTarget originalTarget = (ExportTarget) item.getData();
			DestinationEditDialog dialog = new DestinationEditDialog(
					DestinationListPanel.this.getShell(), originalTarget, false);
			dialog.open();

			if (dialog.getResult() == DialogResult.OK) {
				ExportTarget destination = dialog.getDestination();
				// Passing true skips the edited row itself by identity, so saving it unchanged is
				// not a duplicate. For example, with rows A and B, editing B into a copy of A
				// selects A, shows the message and leaves B as it was.
				if (findDuplicate(destination, true) != null) {
					return;
				}

				// The row keeps its position; only its data, text and icon change.
				item.setData(destination);
				updateRow(item);
			}
		}
	};

	private final ActionButton removeButton = new ActionButton("Remove",
			SWT.DEL) {

		public void onSelected(SelectionEvent event) {
			MessageBox dlg = new MessageBox(DestinationListPanel.this.getShell(), SWT.ICON_QUESTION
					| SWT.YES | SWT.NO);
			dlg.setText("Remove Destination(s)");
			dlg.setMessage("Remove selected destination(s)?");

			if (dlg.open() == SWT.YES) {
				TableItem[] items = table
						.getSelection();
				// Disposes every selected row, not just the first.
				for (int index = 0; index < items.length; index++) {
					items[index].dispose();
				}
				updateButtons();
			}
		}
	};

	private final Table table;

	public void setListener(Refreshable listener) {
		this.listener = listener;
	}

	public DestinationListPanel(Composite parent) {
		super(parent, SWT.NONE);
		// MULTI lets several rows be selected at once, which the remove action acts on.
		table = new Table(this, SWT.BORDER | SWT.MULTI | SWT.FULL_SELECTION);
		table.setHeaderVisible(true);
		TableColumn column = new TableColumn(table, SWT.LEFT);
		column.setText("Destination");

		Composite buttons = new Composite(this, SWT.NONE);
		GridBuilder buttonRow = new GridBuilder(buttons, 1, 0, 4, 0);
		buttonRow.add(addButton.createButton(buttons), GridSpec.DEFAULT_HINT);
		buttonRow.add(editButton.createButton(buttons),
				GridSpec.DEFAULT_HINT);
		buttonRow.add(removeButton.createButton(buttons),
				GridSpec.DEFAULT_HINT);

		// Uses two columns: the table, which takes all spare space, and the button column, which
		// fills the height.
		GridLayout layout = WidgetUtils.createGridLayout(2);
		layout.horizontalSpacing = new DialogUnitConverter(this)
				.convertHorizontalDlus(4);
		setLayout(layout);

		GridData gridData = new GridData(GridData.FILL_BOTH);
		table.setLayoutData(gridData);

		gridData = new GridData(GridData.FILL_VERTICAL);
		buttons.setLayoutData(gridData);

		// Keeps the single column as wide as the table's client area. It runs when the shell is
		// shown and on each table resize.
		Listener resizeListener = new Listener() {

			public void handleEvent(Event event) {
				WidgetUtils.setColumnWidths(table,
						new double[] { 1.0 }, table.getClientArea().width);
			}
		};
		table.getShell().addListener(SWT.Show, resizeListener);
		table.addListener(SWT.Resize, resizeListener);

		table.addSelectionListener(new SelectionAdapter() {

			// A double-click or Enter on a row runs the edit action.
			public void widgetDefaultSelected(SelectionEvent event) {
				editButton.onSelected(event);
			}

			public void widgetSelected(SelectionEvent event) {
				updateButtons();
			}
		});
		// The add and remove actions are also registered as key listeners on the table; each was
		// built with a key code (INSERT, DEL).
		table.addKeyListener(addButton);
		table.addKeyListener(removeButton);
	}

	/**
	 * Returns the first row's target that equals destination, or null if none does. On a match it
	 * also selects that row, refreshes the buttons and shows an information box, so callers only
	 * need to stop on a non-null result. With excludeSelected, the first selected row's own object
	 * is skipped by identity.
	 */
	private ExportTarget findDuplicate(ExportTarget destination,
			boolean excludeSelected) {
		ExportTarget selectedDestination = null;
		if (table.getSelectionIndex() != -1) {
			selectedDestination = (ExportTarget) table.getSelection()[0]
					.getData();
		}

		ExportTarget[] targets = getDestinations();
		ExportTarget duplicate = null;
		for (int index = 0; index < targets.length; index++) {
			if (targets[index].equals(destination)
					&& (!excludeSelected || (targets[index] != selectedDestination))) {
				duplicate = targets[index];
				break;
			}
		}

		if (duplicate != null) {
			// setSelection takes an index, so the match is found again by identity to get its row.
			for (int index = 0; index < targets.length; index++) {
				if (targets[index] == duplicate) {
					table.setSelection(index);
					updateButtons();
					break;
				}
			}

			MessageBox dlg = new MessageBox(getShell(), SWT.ICON_INFORMATION
					| SWT.OK);
			dlg.setText("Duplicate Destination");
			dlg.setMessage("This destination has already been specified.");
			dlg.open();
		}

		return duplicate;
	}

	private void updateButtons() {
		editButton.setEnabled(table.getSelectionCount() > 0);
		removeButton.setEnabled(table.getSelectionCount() > 0);
		listener.refresh();
	}

	/**
	 * Builds a fresh array in row order; an empty table gives a zero-length array.
	 */
	public ExportTarget[] getDestinations() {
		ExportTarget[] targets = new ExportTarget[table.getItemCount()];
		for (int index = 0; index < targets.length; index++) {
			TableItem item = table.getItem(index);
			targets[index] = (ExportTarget) item.getData();
		}
		return targets;
	}

	private void updateRow(TableItem item) {
		ExportTarget target = (ExportTarget) item.getData();

		item.setText(0, target.toString());

		Image image = null;
		// The icon depends on the target's subtype. Any other type gets a null image, which clears
		// any earlier icon.
		if (target instanceof HotSyncDestination) {
			image = ImageCache.loadImage("hotsync.gif");
		} else if (target instanceof DocumentFolder) {
			image = ImageCache.loadImage("fldr_obj.gif");
		}
		item.setImage(0, image);
	}

	/**
	 * Discards all rows and adds one per array element in order. It ends with updateButtons, so
	 * the listener is refreshed only after the table is filled.
	 */
	public void setDestinations(ExportTarget[] targets) {
		table.removeAll();

		for (int index = 0; index < targets.length; index++) {
			TableItem item = new TableItem(table, SWT.NONE);
			item.setData(targets[index]);
			updateRow(item);
		}

		updateButtons();
	}
}
