package unnamed;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ProgressBar;

/**
 * ProgressListener that updates a progress bar as the page is being rendered.
 */
public class ProgressBarListener implements ProgressListener {
  /**
   * The progress bar.
   */
  private final ProgressBar progressBar;

  /**
   * Constructor.
   *
   * @param progressBar the progress bar
   */
  public ProgressBarListener(ProgressBar progressBar) {
    this.progressBar = progressBar;
  }

  public void handle(final ProgressEvent item) {
    Runnable r = new Runnable() {
      /**
       * {@inheritDoc}
       */
      public void run() {
        // The window may close while work continues, and a disposed progress bar must not be
        // touched.
        if (progressBar.isDisposed()) {
          // Window is closed.
          return;
        }
        progressBar.setMinimum(0);
        // The range is recomputed on every call from the event's max, and the position is set
        // from its current value.
        progressBar.setMaximum(item.getMax());
        progressBar.setSelection(item.getCurrent());
      }
    };
    // SWT widgets may be touched only on the UI thread. syncExec blocks the caller until the
    // update has run.
    Display.getDefault().syncExec(r);
  }
}
