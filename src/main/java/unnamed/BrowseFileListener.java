/*
 * Button that opens an open-file dialog, seeded from a text field, and writes the chosen path back
 * into that field. After a file is chosen it calls refresh on the owning page so the page can
 * re-check its input. Cancelling the dialog leaves both the field and the page untouched.
 */
package unnamed;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Text;

public class BrowseFileListener extends ActionButton {
	private final Text			text;
	private final PanelBase		page;
	private final String		filterName;
	private final String		fileExtensions;
	private final SetupWizard owner;

	public BrowseFileListener(SetupWizard owner, Text text, PanelBase page, String filterName, String fileExtensions) {
		super(" ... ");
		this.owner = owner;
		this.text = text;
		this.page = page;
		this.filterName = filterName;
		this.fileExtensions = fileExtensions;
	}

	@Override
	public void onSelected(SelectionEvent event) {
		FileDialog dialog = new FileDialog(owner.getShell(), SWT.OPEN);
		// Text starting with "http" is treated as a web address and is not offered to the dialog
		// as a starting file name.
		if (!text.getText().startsWith("http"))
			dialog.setFileName(text.getText());
		dialog.setText("Select Source file");
		dialog.setFilterNames(new String[] { filterName });
		dialog.setFilterExtensions(new String[] { fileExtensions });
		String file = dialog.open();
		if (file != null) {
			text.setText(file);
			page.refresh();
		}
	}
}
