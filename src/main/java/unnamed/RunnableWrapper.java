package unnamed;

public final class RunnableWrapper implements Runnable {
    private final RestoreTask owner;
    
    public RunnableWrapper(RestoreTask o) {
        owner = o;
    }

    public void run() {
        // Activates the window of the owning RestoreTask when run.
        MainWindow.activate(RestoreTask.getWindow(owner));
    }
}
