package unnamed;

import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class ModalDialog extends ShellWindow {
  public DialogResult result;

  public Control initialFocus;

  public ModalDialog(Shell parent, int style) {
    super(parent, style);
  }

  /**
  Instructs the modal dialog (out-of-band) to close with a given result.

  @param res the new dialog result value
  */
  public void close(DialogResult res) {
    // The result is stored before disposing, so open() returns it.
    this.result = res;
    shell.dispose();
  }

  /**
  Places the dialog over its parent (or the screen when it has none) before it is opened.
  */
  public void create() {
    if (shell.getParent() == null)
      centerOnScreen();
    else
      centerOnParent();
  }

  public DialogResult getResult() {
    return result;
  }

  /**
  Shows the dialog and does not return until the dialog is closed either
  by the user or from a call to close().
  */
  public DialogResult open() {
    shell.setVisible(true);

    if (initialFocus == null)
      shell.setFocus();
    else
      initialFocus.setFocus();

    Display display = shell.getDisplay();

    // Runs the event loop until the shell is disposed or hidden. If the user closes it without
    // close(), result keeps its previous value.
    while (!shell.isDisposed() && shell.isVisible()) {
      if (!display.readAndDispatch())
        display.sleep();
    }

    return result;
  }
}
