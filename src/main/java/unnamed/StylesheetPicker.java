package unnamed;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;

/**
 * Stylesheet picker dialog box
 *
 */
public class StylesheetPicker extends ModalDialog implements Refreshable {
    /**
     * Creates a new stylesheet picker, showing stylesheets that are available for a
     * particular document
     */
    public StylesheetPicker(Shell parent, StylesheetResolver model, File document) {
        super(parent, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);

        // create the OK and Cancel buttons
        final Composite buttonPanel = new Composite(shell, SWT.NONE);
        final GridBuilder buttonRow = new GridBuilder(buttonPanel, 2, 4);
        okButton = buttonRow.addButton("OK");
        final Button cancelButton = buttonRow.addButton("Cancel");

        // create the layout
        final GridBuilder layout = new GridBuilder(shell, 1, 0, 4, 7);
        layout.add(table, GridSpec.fillBoth(250, 150));
        layout.add(buttonPanel, GridSpec.FILL_HORIZONTAL);

        // set up the actions
        table.addSelectionListener(new EventForwarder(this));
        // Default selection (double-click or Enter on a row) confirms the same way as OK.
        table.addSelectionListener(new SelectionAdapter() {
            public void widgetDefaultSelected(SelectionEvent event) {
                confirmSelection();
            }
        });
        okButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {
                confirmSelection();
            }
        });
        cancelButton.addSelectionListener(new CancelAction(this));

        // create the column viewer
        viewer = new ObjectTable(table, new ColumnProvider());
        viewer.setColumns(new SortSpec[] { ColumnProvider.getStylesheetColumn(),
                ColumnProvider.getNameColumn(), ColumnProvider.getLocationColumn() });

        // filter only the rules that aren't hidden
        final RuleDefinition[] rules = model.getStylesheets(document);
        // The first pass counts the visible rules so the array has the exact size. The second pass
        // copies them in their original order. An input with only hidden rules gives an empty
        // list.
        int entryCount = 0;
        for (int i = 0; i < rules.length; ++i) {
            if (!rules[i].isHidden()) {
                ++entryCount;
            }
        }
        final RuleDefinition[] choices = new RuleDefinition[entryCount];
        entryCount = 0;

        for (int i = 0; i < rules.length && entryCount < choices.length; ++i) {
            final RuleDefinition rule = rules[i];
            if (!rule.isHidden()) {
                choices[entryCount++] = rule;
            }
        }

        viewer.setObjects(choices, ColumnProvider.getStylesheetColumn());

        // finish setting up window
        shell.setDefaultButton(okButton);
        shell.setText("Select Stylesheet");
        shell.pack();
        WidgetUtils.packColumns(table);
        // Nothing is selected yet, so this leaves OK disabled.
        refresh();

        initialFocus = table;
    }

    public void refresh() {
        // enable the OK button only when a row is selected
        okButton.setEnabled(table.getSelectionCount() > 0);
    }

    /**
     * Returns the selected stylesheet
     */
    public String getSelectedName() {
        // This stays null until a row is confirmed, so a cancelled dialog returns null.
        return selectedName;
    }

    /**
     * Default selection can fire with no row selected, so the check below is needed even though OK
     * is disabled then.
     */
    private void confirmSelection() {
        // a row needs to be selected
        if (table.getSelectionCount() == 0) {
            return;
        }

        // get the selection
        final RuleDefinition style = (RuleDefinition) viewer.getSelectedObject();
        selectedName = style.getKey();
        close(DialogResult.OK);
    }

    /**
     * Selects a rule definition by its key name
     *
     * @param key the rule's key
     */
    public void selectByName(String key) {
        // loop through the list of all rules
        final Object[] rules = viewer.getObjects();
        for (int i = 0; i < rules.length; ++i) {
            final RuleDefinition rule = (RuleDefinition) rules[i];
            if (rule.getKey().equalsIgnoreCase(key)) {
                viewer.setSelectedObjects(new Object[] { rule });
                break;
            }
        }
        refresh();
    }

    private final Button okButton;
    /**
     * Field initializers run after the super constructor returns, so the shell already exists here
     * and the table is built before the constructor body uses it.
     */
    private final Table table = new Table(shell, SWT.BORDER | SWT.SINGLE | SWT.FULL_SELECTION);
    private final ObjectTable viewer;
    private String selectedName;
}
