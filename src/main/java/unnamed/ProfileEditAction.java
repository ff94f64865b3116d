package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

public final class ProfileEditAction extends SelectionAdapter
{
  public final DocumentSettingsPage owner;

  public ProfileEditAction(DocumentSettingsPage owner)
  {
    this.owner = owner;
  }

  public void widgetSelected(SelectionEvent event) {
    // Calls saveSettings before the edit dialog opens. loadSettings runs only when the dialog
    // closes with OK, so a cancelled edit leaves the page untouched.
    this.owner.saveSettings();

    DocumentPropertiesDialog dialog = new DocumentPropertiesDialog(this.owner.getShell(), ((SetupWizard) this.owner.host).getSettings(), DocumentPropertiesDialog.NEW_DOCUMENT);
    dialog.open();

    if (dialog.getResult() == DialogResult.OK)
      this.owner.loadSettings();
  }
}
