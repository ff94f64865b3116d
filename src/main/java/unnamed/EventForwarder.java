/*
 * Funnels SWT selection, default-selection, modify, traverse and shell-activation events into one
 * refresh call on a Refreshable target. This lets a form recompute its state after any change.
 * Shell close, deactivate, iconify and deiconify events are ignored.
 */
package unnamed;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.events.ShellListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;

public class EventForwarder implements SelectionListener, ModifyListener, TraverseListener, ShellListener {
  private final Refreshable target;

  public EventForwarder(Refreshable refresher) {
    // Rejects null up front, because every handler calls the target without checking.
    if (refresher == null)
      throw new NullPointerException("Constrainable cannot be null.");

    this.target = refresher;
  }

  public void keyTraversed(TraverseEvent evt) {
    target.refresh();
  }

  public void modifyText(ModifyEvent evt) {
    target.refresh();
  }

  public void widgetDefaultSelected(SelectionEvent evt) {
    target.refresh();
  }

  public void widgetSelected(SelectionEvent evt) {
    target.refresh();
  }

  public void shellActivated(ShellEvent evt) {
    target.refresh();
  }

  public void shellClosed(ShellEvent evt) {}
  public void shellDeactivated(ShellEvent evt) {}
  public void shellDeiconified(ShellEvent evt) {}
  public void shellIconified(ShellEvent evt) {}
}
