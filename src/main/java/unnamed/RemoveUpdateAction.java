package unnamed;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableTreeItem;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;

import unnamed.DocumentList.ProgressLabel;

public class RemoveUpdateAction extends ActionButton {
    private final DocumentList owner;
    
    public RemoveUpdateAction(DocumentList owner) {
        super("Remove", null, 0, "Removes the selected update.",
                "Remove", ImageCache.loadImage("rem_co.gif"), ImageCache.loadDisabledImage("rem_co.gif"));
        this.owner = owner;
    }

    /**
     * An update whose document has no state yet counts as active. If not ended, the user must
     * confirm, and it is cancelled before its row goes.
     */
    public void onSelected(SelectionEvent event) {
        TableTreeItem item = DocumentList.getTree(owner).getSelection()[0];
        ProgressLabel label = (ProgressLabel)item.getData();
        if (!ProgressLabel.isEnded(label)) {
            ProjectWorker doc = ProgressLabel.getWorker(label);
            if (doc.getStatus() == null) {
                MessageBox box = new MessageBox(Display.getCurrent().getActiveShell(), 
                        SWT.ICON_WARNING | SWT.YES | SWT.NO);
                box.setMessage("This update is currently active.\n" + "Removing the update will cancel it.\n\n"
                        + "Cancel and remove this update?");
                box.setText("Remove Update");
                // Declining leaves the update running and its row in place.
                if (box.open() != SWT.YES) {
                    return;
                }
                label.cancel();
            }
        }
        // Ended rows skip the check and are removed directly.
        item.dispose();
        owner.refresh();
    }
}
