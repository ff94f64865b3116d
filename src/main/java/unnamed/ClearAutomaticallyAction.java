/*
 * Toggle action that flips the owner's auto-clean setting and, when the new value is true, at once
 * disposes qualifying top-level rows and refreshes the list.
 */
package unnamed;

import org.eclipse.swt.custom.TableTreeItem;
import org.eclipse.swt.events.SelectionEvent;

import unnamed.DocumentList.ProgressLabel;

public class ClearAutomaticallyAction extends ActionButton {
    private final DocumentList owner;
    
    public ClearAutomaticallyAction(DocumentList e) {
        super("Clear Automatically", null, 0, "Removes updates automatically.");
        owner = e;
    }
    
    public void onSelected(SelectionEvent event) {
        boolean newValue = !DocumentList.getSettings(owner).isAutoCleanProgress();
        DocumentList.getSettings(owner).setAutoCleanProgress(newValue);
        // Turning the option off only stores the flag; rows already shown stay.
        if (!newValue) {
            return;
        }
        TableTreeItem[] items = DocumentList.getTree(owner).getItems();
        for (int i = 0; i < items.length; ++i) {
            TableTreeItem item = items[i];
            if (item.getParentItem() == null) {
                ProgressLabel label = (ProgressLabel)item.getData();
                ProjectWorker document = ProgressLabel.getWorker(label);
                DocumentState state = document.getStatus();
                // A row goes when its label has ended, or when its worker has a status that is not
                // finished; a row whose worker status is null and whose label has not ended is
                // kept.
                if (ProgressLabel.isEnded(label) || state != null && !state.isFinished()) {
                    item.dispose();
                }
            }
        }
        owner.refresh();
    }
}
