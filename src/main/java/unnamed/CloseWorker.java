/*
 * Runnable that UpdateDialog runs on its own thread to shut the dialog down. It shows a closing
 * message on the UI thread and waits for the document list's updates. It then disposes the
 * application context off the UI thread and finally disposes the shell on the UI thread.
 */
package unnamed;

import org.eclipse.swt.widgets.Display;

public final class CloseWorker implements Runnable {
    public final UpdateDialog dialog;

    public CloseWorker(UpdateDialog dialog) {
        this.dialog = dialog;
    }

    public void run() {
        Display.getDefault().syncExec(new Runnable() {
            public final CloseWorker owner = CloseWorker.this;
            
            public void run() {
                UpdateDialog.statusLabelOf(owner.dialog).setText("Closing Sunrise...");
            } // run()
        });
        
        // An interruption ends the wait silently and shutdown continues.
        try {
            UpdateDialog.documentListOf(dialog).waitForUpdates();
            
        } catch (InterruptedException exc) {
        }
        
        UpdateDialog.contextOf(dialog).dispose();
        
        Display.getDefault().syncExec(new Runnable() {
            public final CloseWorker owner = CloseWorker.this;
            
            public void run() {
                UpdateDialog.shellOf(owner.dialog).dispose();
            } // run()
        });
    } // run()

} // CloseWorker
