package unnamed;

public class RefreshTask implements Runnable {
    private final AgentSettings node;
    public final DocumentTab owner;
    
    public RefreshTask(DocumentTab owner, AgentSettings node) {
        this.owner = owner;
        this.node = node;
    }
    
    /**
     * The tab's table may be disposed before this queued task runs.
     */
    public void run() {
        if (!DocumentTab.getTableOf(owner).isDisposed())
            DocumentTab.getObjectTableOf(owner).refreshObject(node);
    }
}
