/*
 * Refreshes column 1 of a document list item with an "Updating (n%)" text, computed from the
 * worker's completed and queued counts.
 */
package unnamed;

/**
 * Updates the progress text shown for a document list entry
 *
 */
public final class ProgressUpdater implements Runnable {
    public ProgressUpdater(DocumentList.ProgressLabel owner, ProjectWorker worker) {
        this.label = owner;
        progressModel = worker;
    }

    public void run() {
        // Skipping a disposed label avoids writing to a widget SWT has already released.
        if (DocumentList.ProgressLabel.isDisposed(label)) {
            return;
        }

        DocumentList.ProgressLabel.getItem(label).setText(1, "Updating (" + DocumentList.ProgressLabel.getPercent(label, progressModel.getCompletedCount(), progressModel.getQueuedCount()) + "%)");
    }

    public final DocumentList.ProgressLabel label;
    private final ProjectWorker progressModel;
}
