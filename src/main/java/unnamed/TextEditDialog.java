/*
 * Modal dialog that edits a string stored in another control's data slot. The constructor loads
 * target.getData() into a multi-line text field. OK writes the trimmed text back with setData and
 * closes with the OK result. Cancel goes through CancelAction and leaves the data untouched, since
 * only commitText calls setData. The Courier font it creates lives as long as the shell.
 */
package unnamed;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Lets users edit a plain text resource
 *
 */
public class TextEditDialog extends ModalDialog {
    public TextEditDialog(Shell parent, Control target, String title) {
        super(parent, SWT.DIALOG_TRIM | SWT.MAX | SWT.RESIZE | SWT.APPLICATION_MODAL);

        // create the text edit control
        textField = new Text(shell, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.FULL_SELECTION);
        this.target = target;

        // load the contents
        final String text = (String) target.getData();
        // A target with no data leaves the field empty. Any data that is present must be a String,
        // or the cast above throws ClassCastException.
        if (text != null) {
            textField.setText(text);
        }

        // set the dialog font to Courier
        final FontData fontData = new FontData("Courier New", 10, SWT.NORMAL);
        // An SWT Font holds an operating system resource that must be disposed explicitly. The
        // dispose listener added below releases it when the shell is disposed.
        final Font font = new Font(Display.getCurrent(), fontData);
        textField.setFont(font);

        // create the buttons in a row
        final Composite buttonBox = new Composite(shell, SWT.NONE);
        final GridBuilder box = new GridBuilder(buttonBox, 2, 4);

        final Button okButton = box.addButton("OK");
        final Button cancelButton = box.addButton("Cancel");

        // place the elements into the layout
        final GridBuilder row = new GridBuilder(shell, 1, 0, 4, 7);
        row.add(textField, GridSpec.fillBoth(300, 175));
        row.add(buttonBox, GridSpec.aligned(SWT.END, SWT.CENTER));

        // make the actions happen
        okButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {
                commitText();
            }
        });
        // Cancel never reaches commitText, so the target keeps its original data.
        cancelButton.addSelectionListener(new CancelAction(TextEditDialog.this));

        // set the initial focus
        initialFocus = textField;

        // shell additional window styling
        shell.pack();
        shell.setText(title);
        shell.setImages(new Image[] { ImageCache.loadImage("icon16.gif"),
            ImageCache.loadImage("icon32.gif") });
        // This ties the font's lifetime to the dialog, so the text field never keeps a disposed
        // font while it is shown.
        shell.addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent event) {
                font.dispose();
            }
        });

        // add select-all handling
        textField.addKeyListener(WidgetUtils.getSelectAllKeyListener());
    }

    private void commitText() {
        // Trimming makes whitespace-only input count as empty. For example, "  \n" becomes "",
        // which turns into null, so the target's data is cleared instead of being set to a blank
        // string.
        String text = textField.getText().trim();
        if (text.length() == 0) {
            text = null;
        }

        // The target is updated before the dialog closes, so its data already holds the new value
        // once close runs.
        target.setData(text);
        close(DialogResult.OK);
    }

    private final Text textField;
    private final Control target;
}
