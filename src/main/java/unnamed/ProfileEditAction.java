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
    // Calls refreshFromPage before the edit dialog opens. loadFromPage runs only when the dialog
    // closes with OK, so a cancelled edit leaves the page untouched.
    DocumentSettingsPage.refreshFromPage(this.owner);

    ProfileDialog dialog = new ProfileDialog(this.owner.getShell(), SetupWizard.getProfile(DocumentSettingsPage.getOwner(this.owner)), ProfileDialog.EDIT_MODE);
    dialog.open();

    if (dialog.getReturnCode() == DialogResult.OK)
      DocumentSettingsPage.loadFromPage(this.owner);
  }
}
