package unnamed;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * A panel in a wizard.
 */
public abstract class PanelBase extends Composite implements Refreshable {
  /**
   * My owner.
   */
  public final WizardDialog host;
  private boolean finishAllowed;
  public boolean active;

  public PanelBase(WizardDialog wizard) {
    // The panel is a child of the wizard's shell and copies its background so it blends in.
    super(wizard.shell, SWT.NONE);
    this.host = wizard;
    setBackground(wizard.shell.getBackground());
  }

  /**
   * Returns my title.
   *
   * @return my title.
   */
  public abstract String getTitle();

  /**
   * Returns my key.
   *
   * @return my key.
   */
  public abstract String getKey();

  /**
   * Called when I am about to be made visible.
   */
  public void onShow() {
  }

  /**
   * Called when I am about to be hidden.
   */
  public void onHide() {
  }

  /**
   * Focuses on my first focusable control.
   */
  public void focusFirst() {
    // A panel with no tab-list controls takes focus itself.
    if (getTabList().length > 0) {
      getTabList()[0].setFocus();
    } else {
      setFocus();
    }
  }

  /**
   * Returns my parent.
   *
   * @return my parent.
   */
  public abstract PanelBase getParentPanel();

  /**
   * Returns my next panel.
   *
   * @return my next panel.
   */
  public abstract PanelBase getNextPanel();

  public void setFinishAllowed(boolean finishAllowed) {
    // Forwards the flag to the wizard on every call, even when the value is unchanged.
    this.finishAllowed = finishAllowed;
    host.setFinishAllowed(finishAllowed);
  }

  public boolean isFinishAllowed() {
    return finishAllowed;
  }
}
