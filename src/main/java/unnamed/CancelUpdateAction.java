/*
 * Action that cancels the one update row selected in the owner's tree through the ProgressLabel
 * stored as that row's data.
 */
package unnamed;

import org.eclipse.swt.custom.TableTreeItem;
import org.eclipse.swt.events.SelectionEvent;

import unnamed.DocumentList.ProgressLabel;

public class CancelUpdateAction extends ActionButton {
    private final DocumentList owner;
    
    public CancelUpdateAction(DocumentList owner) {
        super("Cancel", null, 0, "Cancels the selected update.",
                "Cancel", ImageCache.loadImage("terminate_co.gif"), ImageCache.loadDisabledImage("terminate_co.gif"));
        this.owner = owner;
    }

    public void onSelected(SelectionEvent event) {
        // Takes the first selected item, so a selection must exist before this runs; with none,
        // the array index throws.
        TableTreeItem item = DocumentList.getTree(owner).getSelection()[0];
        ProgressLabel label = (ProgressLabel)item.getData();
        label.cancel();
    }
}
