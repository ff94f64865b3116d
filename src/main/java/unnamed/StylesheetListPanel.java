/*
 * Composite that pairs a multi-select table of XslStylesheet objects with Add, Edit and Remove
 * buttons. Each row holds its stylesheet as item data and shows its path and URL pattern, and
 * refreshItem rebuilds that text after any change. setStylesheets loads rows, the buttons change
 * the row objects, and getStylesheets reads them back in row order. updateButtonStates enables
 * Edit and Remove only while at least one row is selected.
 */
package unnamed;

import java.io.File;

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

/**
 * Table that displays zero or more {@link XslStylesheet} objects.
 */
public class StylesheetListPanel extends Composite {

	private final ActionButton addButton = new ActionButton("Add", 
			SWT.INSERT) {
		
		// The dialog gets sourceFile as last set by setSourceFile, which is null if that was never
		// called. A new row is added and selected only when the dialog ends with OK.
		public void onSelected(SelectionEvent e) {
			StylesheetDialog dialog = new StylesheetDialog(getShell(), 
					StylesheetDialog.ADD_TRANSFORMATION,
					sourceFile);
			dialog.open();
			if (dialog.getResult() == DialogResult.OK) {
				TableItem item = new TableItem(table, SWT.NONE);
				item.setData(dialog.getStylesheet());
				refreshItem(item);
				table.setSelection(new TableItem[] { item });
			}
		}
		
	};
	
	private final ActionButton editButton = new ActionButton("Edit") 
	{
		public void onSelected(SelectionEvent e) {
			// A double-click also routes here, so this guard covers the case where nothing is
			// selected.
			if (table.getSelectionIndex() == -1)
				return;

			StylesheetDialog dialog = new StylesheetDialog(getShell(),
					StylesheetDialog.EDIT_TRANSFORMATION,
					sourceFile);
			// With several rows selected, only the first is edited. refreshItem rereads that row's
			// data object, so only changes made to that same object show up.
			TableItem item = table.getSelection()[0];
			dialog.setStylesheet((XslStylesheet) item.getData());
			dialog.open();
			if (dialog.getResult() == DialogResult.OK) {
				refreshItem(item);
			}
		}
	};
	
	private final ActionButton removeButton = new ActionButton("Remove",
			SWT.DEL) {
		public void onSelected(SelectionEvent e) {
			MessageBox confirm = new MessageBox(getShell(), SWT.ICON_QUESTION
					| SWT.YES | SWT.NO);
			confirm.setText("Remove Stylesheet(s)");
			confirm.setMessage("Remove selected stylesheet(s)?");
			if (confirm.open() == SWT.YES) {
				// Disposing each selected item removes it from the table, so every selected row
				// goes at once.
				TableItem[] items = table.getSelection();
				for (int i = 0; i < items.length; i++) {
					items[i].dispose();
				}
				updateButtonStates();
			}
		}
	};
	
	/** Basic configuration elements consisting of URL pattern and XSL file. */ 
	private final Table table = new Table(this, SWT.BORDER | SWT.MULTI | 
			SWT.FULL_SELECTION);

	/** File from which transformation rules will be extracted. */
	private File sourceFile;

	/**
	 * Constructs a new panel with default presentation settings.
	 */
	public StylesheetListPanel(Composite parent) {
		super(parent, SWT.NONE);

		// Configure lister
		table.setHeaderVisible(true);
		new TableColumn(table, SWT.LEFT).setText("Stylesheet");
		new TableColumn(table, SWT.LEFT).setText("URL Pattern");

		// Configure button panel
		Composite buttonPanel = new Composite(this, SWT.NONE);
		GridBuilder builder = new GridBuilder(buttonPanel, 1, 0, 4, 0);
		// The buttons sit in a one-column grid beside the table, and the table takes all the spare
		// space in the panel's two-column layout.
		builder.add(addButton.createButton(buttonPanel), GridSpec.DEFAULT_HINT);
		builder.add(editButton.createButton(buttonPanel), GridSpec.DEFAULT_HINT);
		builder.add(removeButton.createButton(buttonPanel), GridSpec.DEFAULT_HINT);
		
		// Configure layout
		GridLayout layout = WidgetUtils.createGridLayout(2);
		DialogUnitConverter dlu = new DialogUnitConverter(this);
		layout.horizontalSpacing = dlu.convertHorizontalDlus(4);
		setLayout(layout);
		GridData data = new GridData(GridData.FILL_BOTH);
		table.setLayoutData(data);
		buttonPanel.setLayoutData(new GridData(GridData.FILL_VERTICAL));

		// Resize columns when shell is shown or table is resized
		final Listener resizeListener = new Listener() {
			public void handleEvent(Event e) {
				WidgetUtils.setColumnWidths(table, new double[] { 3, 2 },
						table.getClientArea().width);
			}
		};
		// The same listener runs when the shell is shown and when the table is resized. The
		// columns are therefore sized once the width is known and again whenever it changes, using
		// weights 3 and 2.
		table.getShell().addListener(SWT.Show, resizeListener);
		table.addListener(SWT.Resize, resizeListener);

		table.addSelectionListener(new SelectionAdapter() {
			public void widgetDefaultSelected(SelectionEvent e) {
				// A default selection, such as a double-click, behaves like pressing Edit.
				editButton.onSelected(e);
			}
			
			public void widgetSelected(SelectionEvent e) {
				updateButtonStates();
			}
		});
		// The Add and Remove actions also listen for keys on the table; their constructors were
		// given SWT.INSERT and SWT.DEL.
		table.addKeyListener(addButton);
		table.addKeyListener(removeButton);
		
	}

	public void setSourceFile(File sourceFile) {
		this.sourceFile = sourceFile;
	}

	private void updateButtonStates() {
		editButton.setEnabled(table.getSelectionCount() > 0);
		removeButton.setEnabled(table.getSelectionCount() > 0);
	}
	
	/**
	 * Returns an array of all {@link XslStylesheet} objects in this list. This
	 * array may be modified by the caller without impacting the state of this
	 * component.
	 * 
	 * @return a new array of stylesheets
	 */
	public XslStylesheet[] getStylesheets() {
		// Only the array is new. Its elements are the row objects themselves, so a caller who
		// changes a stylesheet changes the one held in its row.
		XslStylesheet[] sheets = new XslStylesheet[table.getItemCount()];
		for (int i = 0; i < sheets.length; i++) {
			sheets[i] = (XslStylesheet) table.getItem(i).getData();
		}
		return sheets;
	}

	private void refreshItem(TableItem item) {
		XslStylesheet sheet = (XslStylesheet) item.getData();
		item.setText(0, sheet.getPath());
		String name = sheet.getUriPattern();
		// A null URL pattern is shown as "<All>", while the stored pattern stays null.
		if (name == null)
			name = "<All>";
		item.setText(1, name);
	}

	/**
	 * Sets the stylesheets that will be editable in this list.
	 */
	public void setStylesheets(XslStylesheet[] sheets) {
		table.removeAll();
		for (int i = 0; i < sheets.length; i++) {
			TableItem item = new TableItem(table, SWT.NONE);
			// Rows hold the result of each sheet's clone() rather than the object that was passed
			// in.
			item.setData(sheets[i].clone());
			refreshItem(item);
		}

		// removeAll clears the selection and new rows start unselected, so this disables Edit and
		// Remove.
		updateButtonStates();
	}

}
