/*
 * Edits a list of link filter rules in a two-column table (Type, URL Pattern) beside Add, Edit and
 * Remove buttons. Each row stores its rule object as item data, and refreshItem() renders that
 * data into the two columns, so the table rows are themselves the model. setRules() fills the
 * rows, getIncludeFilters() and getExcludeFilters() read them back split by rule type, and
 * refresh() keeps Edit and Remove enabled only while at least one row is selected.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class FilterListEditor extends Composite implements Refreshable {
	/**
	 * Opens the filter dialog on a blank wildcard FilterRule; on OK it appends a row holding the
	 * dialog's rule and selects it, then calls refresh() because selecting rows from code does not
	 * send a selection event to update the buttons.
	 */
	private final ActionButton addButton = new ActionButton("Add", SWT.INSERT) {
		public void onSelected(SelectionEvent e) {
			LinkFilterDialog dlg = new LinkFilterDialog(getShell(), new FilterRule(PatternType.WILDCARD, ""));
			dlg.show();
			DialogResult result = dlg.open();
			if (result == DialogResult.OK) {
				MatchRule rule = dlg.getFilter();
				TableItem item = new TableItem(table, SWT.NONE);
				item.setData(rule);
				refreshItem(item);
				table.setSelection(new TableItem[]{item});
				refresh();
			}
		}
	};
	private final ActionButton editButton = new ActionButton("Edit") {
		{
			// Starts disabled; refresh() enables it once a row is selected.
			setEnabled(false);
		}
		
		public void onSelected(SelectionEvent e) {
			// Works on the single row that getSelectionIndex() reports, even when several rows are
			// selected; that row's current rule seeds the dialog and is replaced by the dialog's
			// result only on OK.
			int index = table.getSelectionIndex();
			TableItem item = table.getItem(index);
			MatchRule rule = (MatchRule) item.getData();
			LinkFilterDialog dlg = new LinkFilterDialog(getShell(), rule);
			dlg.show();
			DialogResult result = dlg.open();
			if (result == DialogResult.OK) {
				item.setData(dlg.getFilter());
				refreshItem(item);
			}
		}
	};
	private final ActionButton removeButton = new ActionButton("Remove", SWT.DEL) {
		{
			setEnabled(false);
		}
		
		public void onSelected(SelectionEvent e) {
			// Anything but a Yes answer returns with the table unchanged.
			MessageBox box = new MessageBox(getShell(), SWT.YES | SWT.NO | SWT.ICON_QUESTION);
			box.setText("Remove Link Filter(s)");
			box.setMessage("Remove selected link filter(s)?");
			int result = box.open();
			if (result != SWT.YES) {
				return;
			}
			TableItem[] items = table.getSelection();
			for (int i = 0; i < items.length; i++) {
				TableItem item = items[i];
				item.dispose();
			}
			// Disposing the rows leaves nothing selected, so refresh() disables Edit and Remove
			// again.
			refresh();
		}		
	};
	private final Table table;
	
	public FilterListEditor(Composite parent) {
		super(parent, SWT.NONE);
		// MULTI selection lets Remove act on several rows at once.
		this.table = new Table(this, SWT.MULTI | SWT.FULL_SELECTION | SWT.BORDER);
		this.table.setHeaderVisible(true);
		TableColumn typeColumn = new TableColumn(table, SWT.LEFT);
		typeColumn.setText("Type");
		TableColumn patternColumn = new TableColumn(table, SWT.LEFT);
		patternColumn.setText("URL Pattern");
		Composite buttonsComposite = new Composite(this, SWT.NONE);
		{
			GridBuilder builder = new GridBuilder(buttonsComposite, 1, 0, 4, 0);
			builder.add(addButton.createButton(buttonsComposite), GridSpec.DEFAULT_HINT);
			builder.add(editButton.createButton(buttonsComposite), GridSpec.DEFAULT_HINT);
			builder.add(removeButton.createButton(buttonsComposite), GridSpec.DEFAULT_HINT);
		}
		// Two columns: the table on the left, the button column on the right, 4 dialog units
		// apart.
		GridLayout gridLayout = WidgetUtils.createGridLayout(2);
		{
			DialogUnitConverter c = new DialogUnitConverter(this);
			gridLayout.horizontalSpacing = c.convertHorizontalDlus(4);
		}
		setLayout(gridLayout);
		{
			// The table takes all spare room, while the button column only stretches vertically.
			GridData data = new GridData(GridData.FILL_BOTH);
			this.table.setLayoutData(data);
		}
		{
			GridData data = new GridData(GridData.FILL_VERTICAL);
			buttonsComposite.setLayoutData(data);
		}
		// Keeps the type and pattern columns at a 1:3 width ratio.
		Listener listener = new Listener() {

			public void handleEvent(Event event) {
				WidgetUtils.setColumnWidths(table, new double[]{1, 3}, table.getClientArea().width);
			}};
		// Widths are recomputed from the table's client width when the shell is shown and again on
		// every table resize.
		this.table.getShell().addListener(SWT.Show, listener);
		this.table.addListener(SWT.Resize, listener);
		this.table.addSelectionListener(new EventForwarder(this));
		this.table.addSelectionListener(new SelectionAdapter() {
			// Double-click or Enter on a row runs the Edit handler directly.
			public void widgetDefaultSelected(SelectionEvent e) {
				editButton.onSelected(e);
			}
		});
		// The Add and Remove buttons are also registered as key listeners on the table.
		this.table.addKeyListener(addButton);
		this.table.addKeyListener(removeButton);
	}

	public void refresh() {
		editButton.setEnabled(table.getSelectionCount() > 0);
		removeButton.setEnabled(table.getSelectionCount() > 0);
	}
	
	/**
	 * Scans rows in table order and keeps only IncludeRule data; an empty table gives an empty
	 * array, never null.
	 */
	public IncludeRule[] getIncludeFilters() {
		List list = new ArrayList();
		for (int i = 0, n = table.getItemCount(); i < n; i++) {
			TableItem item = table.getItem(i);
			LinkFilter matchable = (LinkFilter) item.getData();
			if (matchable instanceof IncludeRule) {
				list.add(matchable);
			}
		}
		IncludeRule[] array = new IncludeRule[list.size()];
		list.toArray(array);
		return array;
	}
	
	public FilterRule[] getExcludeFilters() {
		List list = new ArrayList();
		for (int i = 0, n = table.getItemCount(); i < n; i++) {
			TableItem item = table.getItem(i);
			LinkFilter matchable = (LinkFilter) item.getData();
			if (matchable instanceof FilterRule) {
				list.add(matchable);
			}
		}
		FilterRule[] array = new FilterRule[list.size()];
		list.toArray(array);
		return array;
	}

	/**
	 * Any rule that is not an IncludeRule is labelled Exclude.
	 */
	private void refreshItem(TableItem item) {
		MatchRule rule = (MatchRule) item.getData();
		if (rule instanceof IncludeRule) {
			item.setText(0, "Include");
		} else {
			item.setText(0, "Exclude");
		}
		item.setText(1, rule.getPattern());
	}

	public void setRules(MatchRule[] rules) {
		// Replaces every row; each row stores rule.clone() rather than the caller's object, and
		// refresh() runs because clearing the rows also clears the selection.
		this.table.removeAll();
		for (int i = 0; i < rules.length; i++) {
			MatchRule rule = rules[i];
			TableItem item = new TableItem(this.table, SWT.NONE);
			item.setData(rule.clone());
			refreshItem(item);
		}
		refresh();
	}
}
