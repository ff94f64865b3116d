/*
 * Removes every update row from the owner's tree after cancelling them all. A row whose worker has
 * no status yet counts as active; if any exists, the user is asked once, and any answer but Yes
 * leaves all rows untouched. Cancel, clear and refresh then run in that order.
 */
package unnamed;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableTreeItem;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;

import unnamed.DocumentList.ProgressLabel;

public class RemoveAllAction extends ActionButton {
    private final DocumentList owner;
    
    public RemoveAllAction(DocumentList owner) {
        super("Remove All", null, 0, "Removes all updates.",
                "Remove All", ImageCache.loadImage("rem_all_co.gif"), ImageCache.loadDisabledImage("rem_all_co.gif"));
        this.owner = owner;
    }

    public void onSelected(SelectionEvent event) {
        TableTreeItem[] items = DocumentList.getTree(owner).getItems();
        // The labelled block lets the first active row end the scan after a Yes, so at most one
        // dialog appears; e.g. rows with statuses set, null, null show a single box at the second
        // row.
        OUTER: {
            for (int i = 0; i < items.length; ++i) {
                ProgressLabel label = (ProgressLabel)items[i].getData();
                ProjectWorker doc = ProgressLabel.getWorker(label);
                if (doc.getStatus() != null) {
                    continue;
                }
    
                MessageBox box = new MessageBox(Display.getCurrent().getActiveShell(),
                        SWT.ICON_WARNING | SWT.YES | SWT.NO);
                box.setMessage("Updates are currently active.\n" + "Removing the updates will cancel them.\n\n"
                        + "Cancel and remove all updates?");
                box.setText("Remove Updates");
                if (box.open() != SWT.YES) {
                    return;
                }
                break OUTER;
            }
        }
        // Reuses the owner's Cancel All action so each row's label gets cancel before removeAll
        // disposes the rows.
        DocumentList.getCancelAllAction(owner).onSelected(event);
        DocumentList.getTree(owner).removeAll();
        owner.refresh();
    }
}
