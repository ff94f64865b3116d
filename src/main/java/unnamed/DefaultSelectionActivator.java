/*
 * Forwards default-selection events, such as a double click or Enter on a widget, to an
 * ActionButton's onSelected, but only while that button reports itself enabled.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Activates a listener on default selection events.
 */
public class DefaultSelectionActivator extends SelectionAdapter {
    private final ActionButton listener;

    public DefaultSelectionActivator(ActionButton listener) {
        this.listener = listener;
    }

    public void widgetDefaultSelected(SelectionEvent e) {
        if (listener.isEnabled()) {
            listener.onSelected(e);
        }
    }
}
