/*
 * Modal dialog that lists the SDL file paths read for one HotSync user through Conduit and lets
 * the user add and remove entries. The full list is written back when OK is pressed. Each table
 * row shows "name [parent folder]", while the full path is kept as the row's data, and that data
 * is what gets written. refresh enables the Remove button only while exactly one row is selected.
 */
package unnamed;

import com.tallelin.palm.hotsync.User;
import com.tallelin.sunrise.apps.Conduit;

import java.io.File;
import java.io.IOException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * Dialog that displays the list of SDL files configured for a HotSync user.
 */
public class SdlDialog extends ModalDialog implements Refreshable {

	private final ActionButton removeButton = new ActionButton("Remove")
	{

		public void onSelected(SelectionEvent e) 
		{
			MessageBox confirm = new MessageBox(SdlDialog.this.shell, 
					SWT.ICON_QUESTION | SWT.YES | SWT.NO);
			confirm.setText("Remove SDL");
			confirm.setMessage("Are you sure you want to remove this SDL?");
			if (confirm.open() == SWT.YES) {
				// Removes the single selected row, then refresh sets the Remove button again for
				// the selection that remains.
				table.remove(table.getSelectionIndex());
				refresh();
			}
		}
		
	};

	private final User user;
	private final Table table;
	
	public SdlDialog(Shell parent, User user) {
		super(parent, SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM);
		this.user = user;
		
		table = new Table(shell, SWT.BORDER | SWT.SINGLE | SWT.FULL_SELECTION);
		TableColumn column = new TableColumn(table, SWT.LEFT);
		column.setText("SDL file");
		table.setHeaderVisible(true);

		GridBuilder rb = new GridBuilder(shell, 2, 4, 3, 7);
		rb.add(table, new GridSpec(SWT.FILL, 120, true, 1, 0, SWT.FILL, 80, true, 4));
		final Button okButton = rb.addButton(new ActionButton("OK") 
		{
			public void onSelected(SelectionEvent e) {
				// Collects the full paths stored as row data, in table order, rather than the
				// displayed text.
				String[] files = new String[table.getItemCount()];
				int count = table.getItemCount();
				for (int i = 0; i < count; i++) {
					files[i] = (String) table.getItem(i).getData();
				}

				try {
					// When the write fails the error is shown, but the dialog still closes with
					// the OK result.
					Conduit.writeConfig(user, files);
				} catch (IOException e1) {
					WidgetUtils.showException(e1);
				}
				
				close(DialogResult.OK);
			}
		});
		
		rb.addButton(new CancelAction(this));

		rb.addButton(new ActionButton("Add") 
		{
			public void onSelected(SelectionEvent e) {
				FileDialog dialog = new FileDialog(SdlDialog.this.shell, SWT.OPEN);
				
				dialog.setText("Add SDL file");
				dialog.setFilterNames(new String[] { "Sunrise Document List (*.sdl)" });
				dialog.setFilterExtensions(new String[] { "*.sdl" });
				UserSettings settings = UserSettings.getInstance();
				dialog.setFilterPath(settings.getLastOpenedDirectory());
				
				String sdlFile = dialog.open();
				if (sdlFile == null)
					return;
				
				// Prevent SDL duplications
				int count = table.getItemCount();
				// Paths are compared ignoring case. Choosing a file that is already listed only
				// selects its row and adds nothing.
				for (int i = 0; i < count; i++) {
					if (sdlFile.equalsIgnoreCase((String) table.getItem(i).getData())) {
						table.setSelection(i);
						return;
					}
				}
				
				TableItem item = new TableItem(table, SWT.NONE);
				File sdlFileTag = new File(sdlFile);
				String itemText = new StringBuffer(sdlFileTag.getName())
					.append(" [")
					.append(sdlFileTag.getParent())
					.append("]")
					.toString();
				item.setText(0, itemText);
				item.setData(sdlFile);
				table.setSelection(new TableItem[] { item });
				// Stores the chosen file's folder so that the next Add dialog opens there.
				settings.setLastOpenedDirectory(sdlFileTag.getParent());
			}
		});
		
		rb.addButton(removeButton);
		
		shell.setText(new StringBuffer("HotSync (")
			.append(user.getName())
			.append(")").toString());

		shell.pack();
		// Force table to fill window width before widths are set.
		column.setWidth(table.getClientArea().width);
		
		table.addSelectionListener(new EventForwarder(this));
		
		shell.setDefaultButton(okButton);
		
		loadFiles();
	}

	public void refresh() {
		removeButton.setEnabled(table.getSelectionCount() == 1);
	}
	
	private void loadFiles() {
		try {
			// If reading fails, the exception is shown and removeAll never runs, so the table
			// keeps its rows. The finally block still sets the Remove button state.
			String[] files = Conduit.readConfig(user);
			table.removeAll();
			for (int i = 0; i < files.length; i++) {
				String file = files[i];
				TableItem item = new TableItem(table, SWT.NONE);
				File configFile = new File(file);
				String itemText = new StringBuffer(configFile.getName())
					.append(" [")
					.append(configFile.getParent())
					.append("]")
					.toString();
				item.setText(0, itemText);
				item.setData(file);
			}
		} catch (IOException e) {
			WidgetUtils.showException(e);
		} finally {
			refresh();
		}
	}

}
