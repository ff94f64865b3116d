/*
 * Disposes the owner's font when the widget this listens to is disposed, tying the native font's
 * life to that widget.
 */
package unnamed;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;

public final class FontDisposeListener implements DisposeListener {
    private final DocumentList owner;
    
    public FontDisposeListener(DocumentList e) {
        owner = e;
    }

    public void widgetDisposed(DisposeEvent event) {
        DocumentList.getFont(owner).dispose();
    }
}
