/*
 * Holds the widgets of the destination choice and keeps them consistent. The setters attach
 * listeners built on this panel, and setDefaultDestination picks a radio from a stored choice.
 * refresh enables widgets to match the radios and then passes the change on, while the getters
 * turn the current widget state into a destination. All widget setters must run before
 * setDefaultDestination, refresh or save, since those read every widget.
 */
package unnamed;

import com.tallelin.palm.hotsync.Slot;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Text;

/**
 * The New Item Wizard's chooser of the default destination for new documents: a HotSync user
 * (RAM or card) or a directory. Widgets arrive through setters; save() stores the choice in the
 * user settings.
 */
public class SelectionPanel implements Refreshable {
	/**
	 * Listed once per panel. The combo entries are added in this array's order, so a combo
	 * selection index is also an index into this array.
	 */
	private final UserSlot[] slots = UserSlot.listAll();
	private Button hotSyncRadio;
	private Combo hotSyncCombo;
	private Button directoryRadio;
	private Text directoryText;
	private Button browseButton;
	private Refreshable changeListener;

	public void setHotSyncRadio(Button value) {
		hotSyncRadio = value;
		value.addSelectionListener(new EventForwarder(this));
	}

	public void setHotSyncCombo(Combo value) {
		hotSyncCombo = value;
		// With no users the combo still gets one placeholder entry, so select(0) has an item to
		// select; refresh then disables the HotSync radio.
		if (slots.length == 0)
			value.add("<Not available>");
		for (int i = 0; i < slots.length; i++)
			value.add(slots[i].toString());
		value.select(0);
		value.addSelectionListener(new EventForwarder(this));
	}

	public void setDirectoryRadio(Button value) {
		directoryRadio = value;
		value.addSelectionListener(new EventForwarder(this));
	}

	public void setDirectoryText(Text value) {
		directoryText = value;
		value.addModifyListener(new EventForwarder(this));
	}

	public void setBrowseButton(Button value) {
		browseButton = value;
		value.addSelectionListener(new OwnerSelectionAdapter(this));
	}

	public void setChangeListener(Refreshable listener) {
		changeListener = listener;
	}

	public void setHotSyncDestination(HotSyncDestination destination) {
		if (destination == null)
			return;
		// The loop does not stop at a match, so when several users match, the last one stays
		// selected. With no match the earlier selection is kept.
		for (int i = 0; i < slots.length; i++) {
			if (slots[i].matches(destination))
				hotSyncCombo.select(i);
		}
	}

	public void setDirectoryDestination(DocumentFolder folder) {
		if (folder != null)
			directoryText.setText(folder.getPath());
	}

	/**
	 * Without a stored choice, HotSync is chosen when there is a HotSync user.
	 */
	public void setDefaultDestination(ExportTarget destination) {
		// For example, a stored HotSyncDestination with no users listed gives hotSync true, but
		// the radio stays off and the directory radio is chosen; a null destination with two users
		// gives HotSync.
		boolean hotSync = destination instanceof HotSyncDestination
				|| (destination == null && slots.length > 0);
		hotSyncRadio.setSelection(hotSync && slots.length > 0);
		// The directory radio is always the opposite of the HotSync radio, so exactly one of the
		// two is selected.
		directoryRadio.setSelection(!hotSyncRadio.getSelection());
		refresh();
	}

	public ExportTarget getDefaultDestination() {
		if (hotSyncRadio.getSelection())
			return getHotSyncDestination();
		return getDirectoryDestination();
	}

	private HotSyncDestination getHotSyncDestination() {
		if (slots.length == 0)
			return null;
		// Only reached with at least one user, where combo entries and slots match one to one.
		UserSlot slot = slots[hotSyncCombo.getSelectionIndex()];
		Slot card = slot.getSlot();
		if (card == null)
			return new HotSyncDestination(slot.getUserName(), HotSyncType.RAM);
		return new HotSyncDestination(slot.getUserName(), HotSyncType.CARD, card.getId());
	}

	private DocumentFolder getDirectoryDestination() {
		String dir = WidgetUtils.getTextOrNull(directoryText);
		return dir == null ? DocumentFolder.DEFAULT_FOLDER : new DocumentFolder(dir);
	}

	/**
	 * Stores both destinations and which of them is the default.
	 */
	public void save() {
		UserSettings settings = UserSettings.getInstance();
		HotSyncDestination hotSync = getHotSyncDestination();
		// With no users, the stored HotSync destination is left as it was.
		if (hotSync != null)
			settings.setHotSyncDestination(hotSync);
		settings.setDirectoryDestination(getDirectoryDestination());
		settings.setDefaultDestination(getDefaultDestination());
	}

	public void refresh() {
		hotSyncRadio.setEnabled(slots.length > 0);
		hotSyncCombo.setEnabled(hotSyncRadio.getSelection());
		directoryText.setEnabled(directoryRadio.getSelection());
		browseButton.setEnabled(directoryRadio.getSelection());
		if (changeListener != null)
			changeListener.refresh();
	}

	/**
	 * Lets the user pick the directory.
	 */
	public static void browseForDirectory(SelectionPanel panel) {
		DirectoryDialog dialog = new DirectoryDialog(panel.directoryText.getShell());
		dialog.setFilterPath(panel.directoryText.getText());
		dialog.setText("Select Directory");
		dialog.setMessage("Select destination directory:");
		String dir = dialog.open();
		// A cancelled dialog returns null and leaves the text unchanged.
		if (dir != null)
			panel.directoryText.setText(dir);
	}
}
