/*
 * Toggles a top-level row's expanded state when the user default-selects it, as by double-click or
 * Enter; child rows are ignored.
 */
package unnamed;

import org.eclipse.swt.custom.TableTreeItem;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

public class ToggleExpandListener extends SelectionAdapter {
    private final DocumentList owner;
    
    public ToggleExpandListener(DocumentList owner) {
        this.owner = owner;
    }
    
    public void widgetDefaultSelected(SelectionEvent event) {
        // A default-selection event can arrive with nothing selected, so that case returns before
        // the array is indexed.
        if (DocumentList.getTree(owner).getSelectionCount() == 0) {
            return;
        }
        TableTreeItem item = DocumentList.getTree(owner).getSelection()[0];
        if (item.getParentItem() == null) {
            item.setExpanded(!item.getExpanded());
        }
    }
}
