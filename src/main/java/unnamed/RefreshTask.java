package unnamed;

/**
 * Refreshes a document's row in a tab's table, or the main window after an update has finished.
 */
public class RefreshTask implements Runnable {
    private final AgentSettings document;
    public final DocumentTab owner;
    private final MainWindow window;
    
    public RefreshTask(DocumentTab owner, AgentSettings document) {
        this.owner = owner;
        this.document = document;
        this.window = null;
    }
    
    public RefreshTask(MainWindow window) {
        this.owner = null;
        this.document = null;
        this.window = window;
    }
    
    /**
     * The tab's table, or the window, may be disposed before this queued task runs.
     */
    public void run() {
        if (window != null) {
            if (!window.getShell().isDisposed())
                window.refresh();
        } else if (!DocumentTab.getTableOf(owner).isDisposed())
            DocumentTab.getObjectTableOf(owner).refreshObject(document);
    }
}
