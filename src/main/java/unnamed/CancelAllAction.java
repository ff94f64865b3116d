/*
 * Toolbar action, bound to Ctrl+Break, that cancels every update in the owning DocumentList by
 * calling cancel on the ProgressLabel kept as each top-level tree item's data.
 */
package unnamed;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableTreeItem;
import org.eclipse.swt.events.SelectionEvent;

import unnamed.DocumentList.ProgressLabel;

public class CancelAllAction extends ActionButton {
    private final DocumentList owner;
    
    public CancelAllAction(DocumentList owner) {
        super("Cancel All", "Ctrl+Break", SWT.CONTROL | SWT.BREAK, "Cancels all pending and active updates.",
                "Cancel All", ImageCache.loadImage("terminate_all_co.gif"), ImageCache.loadDisabledImage("terminate_all_co.gif"));
        this.owner = owner;
    }

    public void onSelected(SelectionEvent event) {
        TableTreeItem[] items = DocumentList.getTree(owner).getItems();
        // Walks the top-level items from last to first; each item's data must be a ProgressLabel,
        // or the cast throws and the remaining items are left uncancelled.
        for (int i = items.length - 1; i >= 0; --i) {
            ProgressLabel label = (ProgressLabel)items[i].getData();
            label.cancel();
        }
    }
}
