/*
 * Builds a modal dialog that shows an exception's message in a one-line field and its full stack
 * trace in a scrolling text area, with a button that copies both to the clipboard. The message is
 * read before an SWTException is unwrapped, so it comes from the wrapper, while the trace comes
 * from the wrapped cause when there is one.
 */
package unnamed;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Displays an application error with its stack trace.
 */
public class ErrorDialog extends ModalDialog {
  /**
   * The stack trace.
   */
  private final String stackTrace;
  /**
   * The message.
   */
  private String message;

  public ErrorDialog(Shell parent, Throwable aException) {
    super(parent, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
    // A null message becomes the empty string so the text field and the clipboard text never hold
    // null.
    message = aException.getMessage();
    if (message == null) {
      message = "";
    }
    // SWT wraps errors thrown inside its callbacks, so the inner throwable is used to make the
    // trace point at the real failure.
    if (aException instanceof SWTException) {
      SWTException swtException = (SWTException) aException;
      if (swtException.throwable != null) {
        aException = swtException.throwable;
      }
    }

    StringWriter s = new StringWriter();
    // The trace is printed into a string buffer instead of a console so it can be shown and
    // copied.
    PrintWriter p = new PrintWriter(s, true);
    aException.printStackTrace(p);
    stackTrace = s.toString();

    GridBuilder builder = new GridBuilder(shell, 2, 7, 3, 7);
    shell.setText("Application Error");
    // An empty label fills the first of the two grid columns and holds the error icon.
    Label imageLabel = builder.addLabel("");
    imageLabel.setImage(Display.getDefault().getSystemImage(SWT.ICON_ERROR));

    builder.addLabel("The application encountered an error:");

    builder.addLabel("Message:");
    Text messageText = WidgetUtils.createTextField(shell);
    messageText.setEditable(false);
    messageText.setText(message);
    builder.add(messageText, GridSpec.hinted(200, 0));

    builder.addLabel("Info:", GridSpec.aligned(SWT.LEFT, SWT.BEGINNING));

    Text txt = new Text(shell, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
    txt.setEditable(false);
    builder.add(txt, GridSpec.fillBoth(200, 100));

    // Fills the area with the same text as the stackTrace field.
    txt.setText(s.toString());

    builder.addLabel("");
    builder.addButton(new ActionButton(" Copy to Clipboard ") {
      /**
       * Copies the message and the stack trace to the clipboard.
       *
       * @param event the SWT event.
       */
      public void onSelected(SelectionEvent event) {
        Clipboard cb = new Clipboard(Display.getDefault());
        // The clipboard text is the message, a newline, then the trace. The clipboard is disposed
        // straight after because each click creates a new one.
        cb.setContents(new Object[]{message + "\n" + stackTrace},
                       new Transfer[] {TextTransfer.getInstance()});
        cb.dispose();
      }
    }, GridSpec.DEFAULT);
    // Sizes the shell to its contents once every widget has been added.
    shell.pack();
  }
}
