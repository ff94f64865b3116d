/*
 * Action that expands every top-level row of the owner's update tree to show its child rows.
 */
package unnamed;

import org.eclipse.swt.custom.TableTreeItem;
import org.eclipse.swt.events.SelectionEvent;

public class ExpandAllAction extends ActionButton {
    private final DocumentList owner;
    
    public ExpandAllAction(DocumentList owner) {
        super("Expand All", null, 0, "Expand all update items.",
                "Expand All", ImageCache.loadImage("expandall.gif"), ImageCache.loadDisabledImage("expandall.gif"));
        this.owner = owner;
    }
    
    public void onSelected(SelectionEvent event) {
        TableTreeItem[] items = DocumentList.getTree(owner).getItems();
        // Only top-level items are expanded; nested items keep their own state.
        for (int i = 0; i < items.length; ++i) {
            items[i].setExpanded(true);
        }
    }
}
