/*
 * Attaches to a category combo whose last item opens a category dialog instead of staying
 * selected. Choosing that item restores the earlier selection, shows the dialog, applies the
 * chosen name after OK, and then rebuilds the items. populateItems fills the combo and keeps
 * previousIndex in step with its text.
 */
package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Combo;

public class CategoryComboListener extends SelectionAdapter {
    private final Combo combo;
    private int previousIndex;
    
    public CategoryComboListener(Combo combo) {
        this.combo = combo;
        combo.addSelectionListener(this);
    }
    
    public void widgetSelected(SelectionEvent e) {
        // The last item is the "Edit Categories..." entry that populateItems appends.
        if (combo.getSelectionIndex() == combo.getItemCount() - 1) {
            // Show the Category dialog.
            combo.select(previousIndex);

            final CategoryDialog dialog = new CategoryDialog(combo.getShell());
            dialog.centerOnParent();
            if (dialog.open() == DialogResult.OK) {
                String name = dialog.getSelectedName();
                if (name != null) combo.setText(name);
            }
            // Rebuilt after any outcome, since the dialog may have changed the category list.
            populateItems();
        } else {
            previousIndex = combo.getSelectionIndex();
        }
    }
    
    public void populateItems() {
        String previousText = combo.getText();
        
        final String[] categories = UserSettings.getInstance().getCategories();
        combo.setItems(categories);
        combo.add("Unfiled");
        combo.add("Edit Categories...");
        combo.setText(previousText);
        
        final String[] items = combo.getItems();
        // The match is case-insensitive; if nothing matches, previousIndex keeps its old value.
        for (int i = 0; i < items.length; i++) {
            if (items[i].equalsIgnoreCase(previousText)) {
                previousIndex = i;
                break;
            }
        }
    }
}
