/*
 * A modal dialog that lets the user choose a cookie source with two radio buttons: a typed or
 * browsed file path, or a Firefox profile from a combo. The constructor reads profiles.ini under
 * the user's home directory, fills the combo and preselects controls from the path it is given.
 * Each radio, text and combo change goes through an EventForwarder, and refresh re-derives which
 * controls are enabled. The OK action stores the result and closes the dialog.
 */
package unnamed;

import com.tallelin.util.mozilla.FirefoxProfile;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Lets the user pick a cookies.txt file or a Firefox profile. getCookiesPath returns the chosen cookies
 * path.
 */
public class FirefoxCookieSourceDialog extends ModalDialog
  implements Refreshable
{
  private final Button fileRadio;
  private final Text filePathText;
  private final Button profileRadio;
  private final Combo profileCombo;
  /**
   * The file chooser starts from the current text. A null result means the chooser was cancelled,
   * and in that case the field and the enabled states are left alone.
   */
  private final ActionButton browseButtonAction = new ActionButton(" ... ")
  {
    public void onSelected(SelectionEvent event) {
      FileDialog dialog = new FileDialog(FirefoxCookieSourceDialog.this.shell, SWT.OPEN);
      dialog.setFileName(FirefoxCookieSourceDialog.this.filePathText.getText());
      dialog.setText("Select cookies.txt file");
      dialog.setFilterNames(new String[] { "Text files (*.txt)" });
      dialog.setFilterExtensions(new String[] { "*.txt" });

      String fileName = dialog.open();
      if (fileName != null) {
        FirefoxCookieSourceDialog.this.filePathText.setText(fileName);
        FirefoxCookieSourceDialog.this.refresh();
      }
    }
  };

  private final ActionButton okButtonAction = new ActionButton("OK")
  {
    public void onSelected(SelectionEvent event) {
      // cookiesSource is set only here, so getCookiesPath stays null unless OK was pressed.
      if (FirefoxCookieSourceDialog.this.fileRadio.getSelection())
        FirefoxCookieSourceDialog.this.cookiesSource = FirefoxCookieSourceDialog.this.filePathText.getText();
      else if (FirefoxCookieSourceDialog.this.profileRadio.getSelection()) {
        // The combo index is used directly as an index into profiles, so this depends on the combo
        // having been filled from the filtered array in the same order. In profile mode, refresh
        // enables OK only when the index is not -1.
        FirefoxCookieSourceDialog.this.cookiesSource = FirefoxCookieSourceDialog.this.profiles[FirefoxCookieSourceDialog.this.profileCombo.getSelectionIndex()].getCookiesPath();
      }
      FirefoxCookieSourceDialog.this.close(DialogResult.OK);
    }
  };
  private String cookiesSource;
  /**
   * Starts as an empty array, so when profiles.ini is missing or can't be read, the loops below
   * see zero profiles and refresh disables the profile radio.
   */
  private FirefoxProfile[] profiles = new FirefoxProfile[0];

  public FirefoxCookieSourceDialog(Shell parent, String cookiesPath) {
    super(parent, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);

    // A missing profiles.ini is skipped without a message. A read error shows a warning, and the
    // dialog carries on with no profiles.
    File profilesFile = new File(System.getProperty("user.home") + "/Application Data/Mozilla/Firefox/profiles.ini");
    if (profilesFile.exists()) {
      try {
        this.profiles = FirefoxProfile.readProfiles(profilesFile);
      } catch (IOException iox) {
        WidgetUtils.showWarning("Firefox Profiles", "Error reading Firefox profiles.ini file:\n" + iox.getMessage());
      }

    }

    Composite panel = new Composite(this.shell, SWT.NONE);

    this.fileRadio = WidgetUtils.createRadioButton(panel, "Cookies.txt file");
    Composite filePanel = new Composite(panel, SWT.NONE);
    this.filePathText = WidgetUtils.createTextField(filePanel);
    GridBuilder fileRowHelper = new GridBuilder(filePanel, 2, 4);
    fileRowHelper.add(this.filePathText, GridSpec.fillBoth(150, 0));
    fileRowHelper.addButton(this.browseButtonAction, GridSpec.DEFAULT);

    this.profileRadio = WidgetUtils.createRadioButton(panel, "Firefox profile");
    this.profileCombo = new Combo(panel, SWT.DROP_DOWN | SWT.READ_ONLY);
    // Profiles whose cookies file does not exist are left out, so combo and array indexes agree.
    List shown = new ArrayList();
    for (int i = 0; i < this.profiles.length; i++) {
      if (new File(this.profiles[i].getCookiesPath()).exists())
        shown.add(this.profiles[i]);
    }
    this.profiles = (FirefoxProfile[]) shown.toArray(new FirefoxProfile[shown.size()]);
    for (int i = 0; i < this.profiles.length; i++) {
      FirefoxProfile profile = this.profiles[i];
      this.profileCombo.add(profile.getName());
      // Selects the default profile, or the only profile when there is just one. If several
      // profiles are marked default, the later select call replaces the earlier one.
      if ((profile.isDefault()) || (this.profiles.length == 1)) {
        this.profileCombo.select(i);
      }
    }
    GridBuilder basePanelHelper = new GridBuilder(panel, 2, 7, 4, 0);
    basePanelHelper.add(this.fileRadio);
    basePanelHelper.add(filePanel);
    basePanelHelper.add(this.profileRadio);
    basePanelHelper.add(this.profileCombo, GridSpec.hinted(70, 0));

    Composite buttonPanel = new Composite(this.shell, SWT.NONE);
    GridBuilder okRowHelper = new GridBuilder(buttonPanel, 2, 4);
    okRowHelper.addButton(this.okButtonAction);
    okRowHelper.addButton(new CancelAction(this));

    GridBuilder panelBuilder = new GridBuilder(this.shell, 1, 1, 7, 7);
    panelBuilder.add(panel);
    panelBuilder.add(buttonPanel, GridSpec.aligned(SWT.END, SWT.CENTER));

    EventForwarder evtForwarder = new EventForwarder(this);
    this.fileRadio.addSelectionListener(evtForwarder);
    this.filePathText.addModifyListener(evtForwarder);
    this.profileRadio.addSelectionListener(evtForwarder);
    this.profileCombo.addSelectionListener(evtForwarder);

    this.shell.setText("Select cookies source");
    this.shell.pack();

    // File mode is the starting choice and stays selected unless cookiesPath matches a profile
    // below.
    this.fileRadio.setSelection(true);

    if (cookiesPath != null) {
      boolean found = false;
      for (int i = 0; i < this.profiles.length; i++) {
        // The comparison ignores case. If cookiesPath equals the cookies path of profile 2, combo
        // index 2 and the profile radio are selected. If no profile matches, the path is put into
        // the text field instead.
        if (this.profiles[i].getCookiesPath().equalsIgnoreCase(cookiesPath)) {
          this.profileCombo.select(i);
          this.profileRadio.setSelection(true);
          this.fileRadio.setSelection(false);
          found = true;
          break;
        }
      }
      if (!found) this.filePathText.setText(cookiesPath);
    }

    // Brings enabled states in line with the selections made above, because those setSelection
    // calls happen after the listeners are attached.
    refresh();
  }

  public void refresh()
  {
    // The profile radio can be selected only when at least one profile survived the filter.
    this.profileRadio.setEnabled(this.profiles.length > 0);

    this.filePathText.setEnabled(this.fileRadio.getSelection());
    this.browseButtonAction.setEnabled(this.fileRadio.getSelection());

    this.profileCombo.setEnabled(this.profileRadio.getSelection());

    if (this.fileRadio.getSelection()) {
      // In file mode, OK needs a non-null result from getTextOrNull. Profile mode needs a chosen
      // profile, and with neither mode selected OK is left as it was.
      this.okButtonAction.setEnabled(WidgetUtils.getTextOrNull(this.filePathText) != null);
    }
    else if (this.profileRadio.getSelection()) {
      this.okButtonAction.setEnabled(this.profileCombo.getSelectionIndex() != -1);
    }
  }

  public String getCookiesPath() {
    return this.cookiesSource;
  }
}
