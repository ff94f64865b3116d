package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

public final class OwnerSelectionAdapter extends SelectionAdapter
{
  public final SelectionPanel owner;

  public OwnerSelectionAdapter(SelectionPanel owner)
  {
    this.owner = owner;
  }

  /**
   * Forwards any selection event to SelectionPanel.browseForDirectory for the owning panel.
   */
  public void widgetSelected(SelectionEvent event) {
    SelectionPanel.browseForDirectory(this.owner);
  }
}
