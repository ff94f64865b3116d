/*
 * Modal dialog that asks for one new category name. Modify events on the text field are forwarded
 * to refresh, which enables OK only while WidgetUtils.getTextOrNull returns text. OK stores that
 * text and closes with DialogResult.OK, while Cancel leaves the name null. Callers read
 * getCategoryName after the dialog closes.
 */
package unnamed;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class NewCategoryDialog extends ModalDialog implements Refreshable {
    private final Text nameField;
    private String categoryName;
    
    public NewCategoryDialog(Shell parent) {
        super(parent, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
        
        this.nameField = WidgetUtils.createTextField(shell, 15);
        initialFocus = nameField;
        
        final Composite buttonBar = new Composite(shell, SWT.NONE);
        final GridBuilder buttonRowBuilder = new GridBuilder(buttonBar, 2, 4);
        // okAction and cancelAction are field initialisers, so they already exist when the
        // constructor body adds their buttons here.
        final Button okButton = buttonRowBuilder.addButton(okAction);
        buttonRowBuilder.addButton(cancelAction);
        
        final GridBuilder rowBuilder = new GridBuilder(shell, 1, 0, 4, 7);
        rowBuilder.addLabel("Enter a new category name:", GridSpec.spannedDefault(2));
        rowBuilder.add(nameField, GridSpec.sized(2, 60, true));
        rowBuilder.add(buttonBar, GridSpec.aligned(SWT.END, SWT.CENTER));
        nameField.addModifyListener(new EventForwarder(this));
        
        WidgetUtils.installTextListeners(shell);
        shell.setText("New Category");
        // Pressing Enter in the dialog activates the OK button.
        shell.setDefaultButton(okButton);
        shell.pack();
        // Called once so that OK starts disabled while the field is empty.
        refresh();
    }
    
    /**
     * Stays null unless OK was pressed.
     */
    public String getCategoryName() {
        return categoryName;
    }
    
    public void refresh() {
        okAction.setEnabled(WidgetUtils.getTextOrNull(nameField) != null);
    }
    
    private final ActionButton okAction = new ActionButton("OK") {
        public void onSelected(SelectionEvent e) {
            categoryName = WidgetUtils.getTextOrNull(nameField);
            close(DialogResult.OK);
        }
    };
    
    private final ActionButton cancelAction = new CancelAction(this);
}
