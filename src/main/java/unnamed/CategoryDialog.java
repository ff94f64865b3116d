/*
 * Modal dialog for editing the category names kept in UserSettings and for picking one of them.
 * The constructor lays out a single-selection list beside OK, New and Delete buttons and fills the
 * list from the settings. New and Delete change the list and then write the whole item array back
 * to the settings, so after each change the settings hold exactly the list's items. OK, or a
 * default selection on a selected item, records the chosen name and closes with DialogResult.OK,
 * and getSelectedName returns that name. refresh enables Delete only while an item is selected.
 */
package unnamed;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

public class CategoryDialog extends ModalDialog implements Refreshable {
    private final List categoryList;
    /**
     * Asks Yes/No before removing the selected item; on No nothing changes. After a removal,
     * refresh recomputes the Delete state from whatever selection remains, and the settings
     * receive the shortened list.
     */
    private final ActionButton deleteButton = new ActionButton("Delete...") {
                                                  public void onSelected(SelectionEvent e) {
                                                      int index = categoryList.getSelectionIndex();
                                                      MessageBox box = new MessageBox(shell,
                                                              SWT.ICON_QUESTION | SWT.YES | SWT.NO);
                                                      box.setText("Delete Category");
                                                      box.setMessage(new StringBuffer("Delete category \"")
                                                              .append(categoryList.getItem(index))
                                                              .append("\"?")
                                                              .toString());
                        
                                                      if (box.open() == SWT.YES) {
                                                          categoryList.remove(index);
                                                          refresh();
                                                          settings.setCategories(categoryList.getItems());
                                                      }
                                                  } // onSelected()
                                              }; // deleteButton
    /**
     * Assigned at the end of the constructor; the button handlers read it only when clicked, after
     * construction has finished.
     */
    private UserSettings settings;
    /**
     * Opens NewCategoryDialog and, on OK, adds the entered name unless it already exists ignoring
     * case. For example, with "Work" listed, entering "work" selects and focuses the existing
     * item, shows an information box and adds nothing. A new name is appended at the end,
     * selected, focused and saved along with the full list.
     */
    private final ActionButton newButton = new ActionButton("New...") {
                                               public void onSelected(SelectionEvent e) {
                                                   NewCategoryDialog dialog = new NewCategoryDialog(
                                                           CategoryDialog.this.getShell());
                                                   dialog.open();
                        
                                                   if (dialog.getResult() == DialogResult.OK) {
                                                       String name = dialog.getCategoryName();
                        
                                                       String[] existing = categoryList.getItems();
                                                       
                                                       for (int i = 0; i < existing.length; i++) {
                                                           if (existing[i].equalsIgnoreCase(name)) {
                                                               categoryList.select(i);
                                                               categoryList.setFocus();
                        
                                                               MessageBox box = new MessageBox(
                                                                       shell,
                                                                       SWT.ICON_INFORMATION | SWT.OK);
                                                               box.setText("Category");
                                                               box.setMessage("Category already exists.");
                                                               box.open();
                        
                                                               return;
                                                           }
                                                       }
                        
                                                       categoryList.add(name);
                                                       categoryList.select(categoryList.getItemCount() - 1);
                                                       categoryList.setFocus();
                                                    
                                                       settings.setCategories(categoryList.getItems());
                                                   }
                                               } // onSelected()
                                           }; // newButton
    /**
     * Closes with DialogResult.OK even when nothing is selected; selectedName then keeps its
     * previous value, which is null if no item was ever accepted.
     */
    private final ActionButton okButton = new ActionButton("OK") {
                                              public void onSelected(SelectionEvent evt) {
                                                  int index = categoryList.getSelectionIndex();
                                                  if (index > -1) {
                                                      selectedName = categoryList.getItem(index);
                                                  }
                                                  CategoryDialog.this.close(DialogResult.OK);
                                              }
                                          }; // okButton
    private String selectedName;

    public CategoryDialog(Shell parent) {
        super(parent, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
        
        // Single selection, so getSelectionIndex yields one index, or -1 when nothing is selected.
        categoryList = new List(shell, SWT.V_SCROLL | SWT.SINGLE | SWT.BORDER);

        this.initialFocus = categoryList;
        
        GridBuilder rowBuilder = new GridBuilder(shell, 2, 4, 4, 7);

        rowBuilder.add(categoryList, new GridSpec(
                GridData.BEGINNING, 100, true, 1, 0,
                GridData.BEGINNING, 120, true, 3));

        Button button = okButton.createButton(shell);
        rowBuilder.add(button, GridSpec.DEFAULT_HINT);

        rowBuilder.add(newButton.createButton(shell), GridSpec.DEFAULT_HINT);

        rowBuilder.add(deleteButton.createButton(shell), GridSpec.DEFAULT_HINT);
                
        categoryList.addSelectionListener(new EventForwarder(this));

        // A default selection, such as a double-click or Enter on an item, acts like OK, but only
        // when an item is selected.
        categoryList.addSelectionListener(new SelectionAdapter() {
                    public void widgetDefaultSelected(SelectionEvent e) {
                        if (categoryList.getSelectionIndex() > -1) {
                            okButton.onSelected(e);
                        }
                    } // widgetDefaultSelected()

                }); // addSelectionListener
        
        shell.setText("Edit Categories");
        // Enter in the shell triggers OK through the default button.
        shell.setDefaultButton(button);
        shell.pack();

        settings = UserSettings.getInstance();

        // Loads the stored names in their stored order; setItems leaves nothing selected, so the
        // following refresh starts with Delete disabled.
        categoryList.setItems(settings.getCategories());

        refresh();
    } // CategoryDialog

    public void refresh() {
        deleteButton.setEnabled(categoryList.getSelectionIndex() > -1);
    }

    public String getSelectedName() {
        return selectedName;
    }
}
