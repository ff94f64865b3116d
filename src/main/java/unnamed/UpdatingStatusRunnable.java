/*
 * Unless the label is disposed, shows "Updating" in column 1 of its item, gives that item the
 * owning DocumentList's font and then refreshes that list.
 */
package unnamed;

public final class UpdatingStatusRunnable implements Runnable {
	public final DocumentList.ProgressLabel label;

	public UpdatingStatusRunnable(DocumentList.ProgressLabel label) {
		this.label = label;
	}

	public void run() {
		if(DocumentList.ProgressLabel.isDisposed(label))
			return;
		DocumentList.ProgressLabel.getItem(label).setText(1, "Updating");
		DocumentList.ProgressLabel.getItem(label).setFont(DocumentList.getFont(DocumentList.ProgressLabel.getDocumentList(label)));
		DocumentList.ProgressLabel.getDocumentList(label).refresh();
	}
}
