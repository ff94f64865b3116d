/*
 * Opens the owner's popup menu directly below the toolbar drop-down item that fired the event.
 */
package unnamed;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ToolItem;

public class DropdownListener implements Listener {
    private final DocumentList owner;
    
    public DropdownListener(DocumentList e) {
        owner = e;
    }

    public void handleEvent(Event event) {
        final ToolItem item = (ToolItem)event.widget;
        Rectangle bounds = item.getBounds();
        // The item's bottom-left corner in toolbar coordinates, e.g. bounds x 10, y 0, height 22
        // give (10, 22); toDisplay then turns it into the screen position setLocation expects.
        Point point = new Point(bounds.x, bounds.y + bounds.height);
        point = item.getParent().toDisplay(point);
        DocumentList.getPopup(owner).setLocation(point.x, point.y);
        DocumentList.getPopup(owner).setVisible(true);
    }
}
