/*
 * Builds a modal dialog for choosing one destination: a header, a radio button with a read-only
 * combo, a second radio button with a directory field and a browse button, then OK and Cancel. The
 * constructor lays out the widgets and hands them all to a SyncTargetPanel, which keeps the
 * current choice. The OK action copies the panel's target into destination and closes the dialog.
 * Callers read getDestination after the dialog closes. Cancel leaves destination null.
 */
package unnamed;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Edits one destination of a document: a HotSync user (RAM or card slot) or a directory. The
 * choice itself is kept by a SyncTargetPanel; OK takes its target.
 */
public class DestinationEditDialog extends ModalDialog {
	/**
	 * Shared by the OK action and the constructor. It receives its widgets and starting targets
	 * only after all of them exist.
	 */
	private final SyncTargetPanel targetPanel = new SyncTargetPanel();
	/**
	 * Written only by the OK action, so it stays null when the dialog is cancelled or closed any
	 * other way.
	 */
	private ExportTarget destination;

	private final ActionButton okAction = new ActionButton("OK") {
		public void onSelected(SelectionEvent e) {
			// Whatever the panel holds at the moment OK is pressed becomes the result.
			destination = targetPanel.getTarget();
			close(DialogResult.OK);
		}
	};

	public DestinationEditDialog(Shell parent, ExportTarget initial, boolean isNew) {
		super(parent, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);

		// The title depends on isNew, and the same text is used for the window title further down.
		// The header also becomes the panel's listener.
		StatusPanel header = new StatusPanel(shell, isNew ? "Add Destination" : "Edit Destination",
				"Select a HotSync user or a directory for the document.", null);
		Composite body = new Composite(shell, SWT.NONE);
		Button slotRadio = WidgetUtils.createRadioButton(body, "HotSync user");
		Combo targetCombo = new Combo(body, SWT.DROP_DOWN | SWT.READ_ONLY);
		Button directoryRadio = WidgetUtils.createRadioButton(body, "Directory");
		Composite directoryPanel = new Composite(body, SWT.NONE);
		Text directoryText = WidgetUtils.createTextField(directoryPanel);
		// Two columns: the text field fills the width with a 150 width hint, and the browse button
		// sits beside it.
		GridBuilder directoryRow = new GridBuilder(directoryPanel, 2, 4);
		directoryRow.add(directoryText, GridSpec.horizontalFill(150, 0));
		Button browseButton = directoryRow.addButton(" ... ", GridSpec.DEFAULT);

		// Two columns, so each radio button sits to the left of the control it selects.
		GridBuilder bodyRows = new GridBuilder(body, 2, 4, 4, 7);
		bodyRows.add(slotRadio);
		bodyRows.add(targetCombo, GridSpec.horizontalFill(100, 0));
		bodyRows.add(directoryRadio);
		bodyRows.add(directoryPanel, GridSpec.horizontalFill(0, 0));

		Composite buttonPanel = new Composite(shell, SWT.NONE);
		GridBuilder buttonRow = new GridBuilder(buttonPanel, 2, 4);
		Button okButton = buttonRow.addButton(okAction);
		buttonRow.addButton(new CancelAction(this));

		GridBuilder rows = new GridBuilder(shell, 1);
		rows.add(header, GridSpec.horizontalFill(0, 0));
		rows.add(new Label(shell, SWT.HORIZONTAL | SWT.SEPARATOR), GridSpec.horizontalFill(0, 0));
		rows.add(body, GridSpec.horizontalFill(0, 0));
		// Only the button row is right-aligned. The other rows fill the dialog's width.
		rows.add(buttonPanel, GridSpec.aligned(SWT.END, SWT.CENTER));

		// All the widgets are given to the panel before any target, so the panel has its widgets
		// in place when the targets are set.
		targetPanel.setListener(header);
		targetPanel.setSlotRadio(slotRadio);
		targetPanel.setTargetCombo(targetCombo);
		targetPanel.setDirectoryRadio(directoryRadio);
		targetPanel.setDirectoryText(directoryText);
		targetPanel.setBrowseButton(browseButton);
		targetPanel.setConfirmButton(okButton);
		// An initial value of either type also fills that side's starting target. The other side
		// gets null. With a DocumentFolder, the slot target is null and the directory target is
		// the folder.
		targetPanel.setSlotTarget(initial instanceof HotSyncDestination ? (HotSyncDestination) initial : null);
		targetPanel.setDirectoryTarget(initial instanceof DocumentFolder ? (DocumentFolder) initial : null);
		// The initial target is applied last, after both per-side targets. It may itself be null,
		// for example when adding a new destination.
		targetPanel.setTarget(initial);

		// Installed after every text field exists, since it is applied to the whole shell.
		WidgetUtils.installTextListeners(shell);
		shell.setText(isNew ? "Add Destination" : "Edit Destination");
		// Pressing Enter in the dialog triggers OK.
		shell.setDefaultButton(okButton);
		// Sizes the shell to its laid-out contents, so no fixed size is needed.
		shell.pack();
	}

	/**
	 * The chosen destination; null until OK is pressed.
	 */
	public ExportTarget getDestination() {
		return destination;
	}
}
