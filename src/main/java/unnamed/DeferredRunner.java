package unnamed;

public final class DeferredRunner
  implements Runnable
{
  public final MainWindowTask callback;

  public DeferredRunner(MainWindowTask callback)
  {
    this.callback = callback;
  }

  public void run() {
    // A runnable that passes the callback's target to MainWindow.runDeferred when run.
    MainWindow.runDeferred(MainWindowTask.getTarget(this.callback));
  }
}
