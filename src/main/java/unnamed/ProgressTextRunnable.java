/*
 * Unless the label is disposed, sets column 1 of its item to "Generating (N%)", with N computed by
 * the label from ref's start and end.
 */
package unnamed;

public final class ProgressTextRunnable implements Runnable {
	public final DocumentList.ProgressLabel label;
	private final ItemRef ref;

	public ProgressTextRunnable(DocumentList.ProgressLabel label, ItemRef ref) {
		this.label = label;
		this.ref = ref;
	}

	public void run() {
		if(DocumentList.ProgressLabel.isDisposed(label))
			return;
		DocumentList.ProgressLabel.getItem(label).setText(1, (new StringBuffer()).append("Generating (").append(DocumentList.ProgressLabel.getPercent(label, ref.getStart(), ref.getEnd())).append("%)").toString());
	}
}
