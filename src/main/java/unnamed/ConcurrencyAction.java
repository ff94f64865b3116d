/*
 * Menu action for one concurrency limit: selecting it saves the limit as the preferred maximum
 * number of updates, sets the owner's pool to exactly that size, and leaves itself as the only
 * selected limit action.
 */
package unnamed;

import org.eclipse.swt.events.SelectionEvent;

public class ConcurrencyAction extends ActionButton {
    private final DocumentList owner;
    private int limit;
    
    public ConcurrencyAction(DocumentList owner, int limit) {
        // The label is the bare number; the tooltip reads "Perform 1 update at a time." for limits
        // up to 1 and, e.g., "Perform 3 updates at a time." for 3.
        super(String.valueOf(limit), null, 0, limit > 1? "Perform " + limit + " updates at a time." : "Perform 1 update at a time.");
        this.owner = owner;
        this.limit = limit;
    }

    public void onSelected(SelectionEvent event) {
        GeneralPreferences.getInstance().setMaxUpdates(limit);
        // Minimum and maximum get the same value, so the pool's size is fixed at the limit.
        DocumentList.getPool(owner).setMinimumPoolSize(limit);
        DocumentList.getPool(owner).setMaximumPoolSize(limit);
        for (int i = 0; i < DocumentList.getLimitActions(owner).length; ++i) {
            DocumentList.getLimitActions(owner)[i].setSelected(DocumentList.getLimitActions(owner)[i] == this);
        }
    }
}
