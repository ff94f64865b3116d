/*
 * A panel that edits a list of EnabledValue schedules in a two-column table (schedule, status),
 * with Add, Edit and Remove buttons beside it. Each table item holds its EnabledValue as item
 * data, and updateRow redraws the row from that data. updateButtons enables Edit and Remove only
 * while rows are selected. setSchedules loads the table, and getSchedules reads the item data back
 * in table order.
 */
package unnamed;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class ScheduleListPanel extends Composite
{
  private final ActionButton addButton = new ActionButton("Add", SWT.INSERT)
  {
    public void onSelected(SelectionEvent event) {
      // A null schedule asks the dialog for a new one. Selecting the row in code fires no
      // selection event, so the buttons are updated explicitly.
      ScheduleDialog dialog = new ScheduleDialog(ScheduleListPanel.this.getShell(), null);
      dialog.open();

      if (dialog.getResult() == DialogResult.OK) {
        TableItem item = new TableItem(ScheduleListPanel.this.table, SWT.NONE);
        item.setData(dialog.getSchedule());
        ScheduleListPanel.this.updateRow(item);

        ScheduleListPanel.this.table.setSelection(new TableItem[] { item });
        ScheduleListPanel.this.updateButtons();
      }
    }
  };
  private final ActionButton editButton = new ActionButton("Edit")
  {
    public void onSelected(SelectionEvent event) {
      // A double-click also lands here through widgetDefaultSelected, hence the guard. When
      // several rows are selected, only the first is edited.
      if (ScheduleListPanel.this.table.getSelectionIndex() == -1) {
        return;
      }
      TableItem item = ScheduleListPanel.this.table.getSelection()[0];
      EnabledValue schedule = (EnabledValue)item.getData();

      // The dialog gets the item's own EnabledValue object. On OK only the row's text is redrawn;
      // the item data object is never replaced.
      ScheduleDialog dialog = new ScheduleDialog(ScheduleListPanel.this.getShell(), schedule);
      dialog.open();

      if (dialog.getResult() == DialogResult.OK)
        ScheduleListPanel.this.updateRow(ScheduleListPanel.this.table.getSelection()[0]);
    }
  };
  private final ActionButton removeButton = new ActionButton("Remove", SWT.DEL)
  {
    public void onSelected(SelectionEvent event) {
      MessageBox box = new MessageBox(ScheduleListPanel.this.getShell(), SWT.ICON_QUESTION | SWT.YES | SWT.NO);
      box.setText("Remove Schedule(s)");
      box.setMessage("Remove selected schedule(s)?");

      if (box.open() == SWT.YES) {
        TableItem[] items = ScheduleListPanel.this.table.getSelection();
        // Every selected row is disposed, and the buttons are then updated because the selection
        // is now empty.
        for (int i = 0; i < items.length; i++) {
          items[i].dispose();
        }
        ScheduleListPanel.this.updateButtons();
      }
    }
  };

  private final Table table = new Table(this, SWT.BORDER | SWT.MULTI | SWT.FULL_SELECTION);

  public ScheduleListPanel(Composite parent)
  {
    super(parent, SWT.NONE);

    this.table.setHeaderVisible(true);
    TableColumn column = new TableColumn(this.table, SWT.LEFT);
    column.setText("Schedule");
    column = new TableColumn(this.table, SWT.LEFT);
    column.setText("Status");

    Composite buttonPanel = new Composite(this, SWT.NONE);
    GridBuilder buttonHelper = new GridBuilder(buttonPanel, 1, 0, 4, 0);
    buttonHelper.add(this.addButton.createButton(buttonPanel), GridSpec.DEFAULT_HINT);
    buttonHelper.add(this.editButton.createButton(buttonPanel), GridSpec.DEFAULT_HINT);
    buttonHelper.add(this.removeButton.createButton(buttonPanel), GridSpec.DEFAULT_HINT);

    GridLayout layout = WidgetUtils.createGridLayout(2);
    DialogUnitConverter dluConverter = new DialogUnitConverter(this);
    layout.horizontalSpacing = dluConverter.convertHorizontalDlus(4);
    setLayout(layout);

    GridData data = new GridData(GridData.FILL_BOTH);
    this.table.setLayoutData(data);
    buttonPanel.setLayoutData(new GridData(GridData.FILL_VERTICAL));

    final Listener listener = new Listener()
    {
      public void handleEvent(Event event) {
        // Passes weights 3 and 1 with the table's client width to set the widths of the Schedule
        // and Status columns.
        WidgetUtils.setColumnWidths(ScheduleListPanel.this.table, new double[] { 3.0D, 1.0D }, ScheduleListPanel.this.table.getClientArea().width);
      }
    };
    // Widths are recomputed when the shell is shown and each time the table is resized.
    this.table.getShell().addListener(SWT.Show, listener);
    this.table.addListener(SWT.Resize, listener);
    // The shell may outlive the panel, so its listener goes when the panel is disposed.
    addListener(SWT.Dispose, new Listener()
    {
      public void handleEvent(Event event) {
        getShell().removeListener(SWT.Show, listener);
      }
    });

    this.table.addSelectionListener(new SelectionAdapter()
    {
      public void widgetDefaultSelected(SelectionEvent e)
      {
        ScheduleListPanel.this.editButton.onSelected(e);
      }

      public void widgetSelected(SelectionEvent e) {
        ScheduleListPanel.this.updateButtons();
      }
    });
    // Add and Remove, created with SWT.INSERT and SWT.DEL, also listen for keys typed in the
    // table.
    this.table.addKeyListener(this.addButton);
    this.table.addKeyListener(this.removeButton);
  }

  private void updateButtons()
  {
    this.editButton.setEnabled(this.table.getSelectionCount() > 0);
    this.removeButton.setEnabled(this.table.getSelectionCount() > 0);
  }

  public EnabledValue[] getSchedules()
  {
    EnabledValue[] result = new EnabledValue[this.table.getItemCount()];
    for (int i = 0; i < result.length; i++) {
      result[i] = ((EnabledValue)this.table.getItem(i).getData());
    }
    return result;
  }

  private void updateRow(TableItem item) {
    EnabledValue value = (EnabledValue)item.getData();
    item.setImage(0, ImageCache.loadImage("profile_obj.gif"));
    item.setText(0, value.getValue().toString());
    item.setText(1, value.isEnabled() ? "Enabled" : "Disabled");
  }

  public void setSchedules(EnabledValue[] schedules)
  {
    this.table.removeAll();
    for (int i = 0; i < schedules.length; i++) {
      TableItem item = new TableItem(this.table, SWT.NONE);
      // Stores the results of clone() rather than the passed objects, so the dialogs edit those
      // clones, and getSchedules returns them.
      item.setData(schedules[i].clone());
      updateRow(item);
    }

    // The reloaded table has no selection, so Edit and Remove end up disabled.
    updateButtons();
  }
}
