/*
 * Action that collapses every top-level row of the owner's update tree, so their child rows are
 * hidden.
 */
package unnamed;

import org.eclipse.swt.custom.TableTreeItem;
import org.eclipse.swt.events.SelectionEvent;

public class CollapseAllAction extends ActionButton {
    private final DocumentList owner;
    
    public CollapseAllAction(DocumentList e) {
        super("Collapse All", null, 0, "Collapse all update items.",
                "Collapse All", ImageCache.loadImage("collapseall.gif"), ImageCache.loadDisabledImage("collapseall.gif"));
        owner = e;
    }

    public void onSelected(SelectionEvent event) {
        TableTreeItem[] items = DocumentList.getTree(owner).getItems();
        // Only top-level items are touched; any nested item keeps its own expanded state for when
        // its parent is opened again.
        for (int i = 0; i < items.length; ++i) {
            items[i].setExpanded(false);
        }
    }
}
