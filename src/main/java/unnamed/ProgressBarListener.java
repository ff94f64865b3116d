package unnamed;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ProgressBar;

/**
 * DocumentListener that updates a progress bar as the page is being rendered.
 */
public class ProgressBarListener implements DocumentListener {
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

  public void handle(final PositionedItem item) {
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
        // The range is recomputed on every call from the item's height, and the position is set
        // from its width.
        progressBar.setMaximum(item.getHeight());
        progressBar.setSelection(item.getWidth());
      }
    };
    // SWT widgets may be touched only on the UI thread. syncExec blocks the caller until the
    // update has run.
    Display.getDefault().syncExec(r);
  }
}
