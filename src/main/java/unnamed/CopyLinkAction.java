/*
 * Copies the original URL of the selected crawl node to the system clipboard as plain text.
 */
package unnamed;

import org.eclipse.swt.custom.TableTreeItem;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Display;

public class CopyLinkAction extends ActionButton {
    private final DocumentList owner;
    
    public CopyLinkAction(DocumentList owner) {
        super("Copy Link", null, 0, "Copies the selected link to the clipboard.",
                "Copy Link", ImageCache.loadImage("link_obj.gif"), ImageCache.loadDisabledImage("link_obj.gif"));
        this.owner = owner;
    }
    
    public void onSelected(SelectionEvent event) {
        // A selection must exist, and the selected item's data must be a CrawlNode; the original
        // URL is copied, not the resolved one from getUrl.
        TableTreeItem item = DocumentList.getTree(owner).getSelection()[0];
        CrawlNode node = (CrawlNode)item.getData();
        
        // A Clipboard holds native resources, so it is disposed in finally even when
        // getOriginalUrl or setContents throws.
        Clipboard clipboard = new Clipboard(Display.getCurrent());
        try {
            String url = node.getOriginalUrl();
            clipboard.setContents(new Object[] { url }, new Transfer[] { TextTransfer.getInstance() });
        }
        finally {
            clipboard.dispose();
        }
    }
}
