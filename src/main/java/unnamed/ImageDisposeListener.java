/*
 * Disposes the owner's limit image when the widget this listens to is disposed, tying the native
 * image's life to that widget.
 */
package unnamed;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;

public final class ImageDisposeListener implements DisposeListener {
    private final DocumentList owner;
    
    public ImageDisposeListener(DocumentList e) {
        owner = e;
    }

    public void widgetDisposed(DisposeEvent event) {
        DocumentList.getLimitImage(owner).dispose();
    }
}
