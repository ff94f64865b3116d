/*
 * Shows a modal dialog with six checkboxes that decide which document settings a paste carries
 * over. The boxes start from the shared PasteSpecialPreferences instance, and all six are written
 * back only when OK is pressed; Cancel leaves the preferences untouched. Changes to the five
 * document-setting boxes reach refresh through an EventForwarder, which disables the substitute
 * box while all five are checked.
 */
package unnamed;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**
 * Dialog for changing parts of the paste.
 */
public class PasteSpecialDialog extends ModalDialog implements Refreshable {
  private final PasteSpecialPreferences settings;
  private final Button categoryButton;
  private final Button schedulesButton;
  private final Button imageSettingsButton;
  private final Button destinationsButton;
  private final Button lastConversionButton;
  private final Button substituteButton;

  public PasteSpecialDialog(Shell owner) {
    super(owner, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
    settings = PasteSpecialPreferences.getInstance();

    // One column, holding the checkbox area and then the button row, which is aligned to the right
    // end.
    GridBuilder builder = new GridBuilder(shell, 1, 0, 7, 7);
    Composite contentComp = new Composite(shell, SWT.NONE);
    builder.add(contentComp);

    // The & marks the mnemonic letter of each label. Every box must have a distinct letter.
    categoryButton = WidgetUtils.createCheckButton(contentComp, "&Category");
    schedulesButton = WidgetUtils.createCheckButton(contentComp, "&Schedules");
    imageSettingsButton =
        WidgetUtils.createCheckButton(contentComp, "&Image settings");
    destinationsButton =
        WidgetUtils.createCheckButton(contentComp, "&Destinations");
    lastConversionButton =
        WidgetUtils.createCheckButton(contentComp,
                                     "&Last conversion date and size");

    substituteButton =
        WidgetUtils.createCheckButton(contentComp,
                                     "S&ubstitute settings from default document");

    Composite buttonPanel = new Composite(shell, SWT.NONE);
    builder.add(buttonPanel, GridSpec.aligned(SWT.END, SWT.CENTER));

    GridBuilder b = new GridBuilder(buttonPanel, 2, 4);

    Button okButton = b.addButton("OK");

    Button cancelButton = b.addButton("Cancel");

    // The buttons were created with contentComp as their parent earlier; the form builder now
    // places them under the two headings.
    GridFormBuilder fb = new GridFormBuilder(contentComp, 0);
    fb.addFlushHeading("Document Settings");
    fb.addControl(categoryButton);
    fb.addControl(schedulesButton);
    fb.addControl(imageSettingsButton);
    fb.addControl(destinationsButton);
    fb.addControl(lastConversionButton);

    fb.addFlushHeading("Substitute settings");
    fb.addControl(substituteButton);

    // The substitute box is not watched because its own state does not affect what refresh
    // computes.
    EventForwarder watcher = new EventForwarder(this);
    categoryButton.addSelectionListener(watcher);
    schedulesButton.addSelectionListener(watcher);
    imageSettingsButton.addSelectionListener(watcher);
    destinationsButton.addSelectionListener(watcher);
    lastConversionButton.addSelectionListener(watcher);

    okButton.addSelectionListener(new SelectionAdapter() {
      /**
       * Called when the OK button has been selected.
       *
       * @param event the SWT event.
       */
      public void widgetSelected(SelectionEvent event) {
        // Stores all six boxes, including the substitute box even when it is disabled, and then
        // closes the dialog.
        saveSettings();
      }
    });
    cancelButton.addSelectionListener(new CancelAction(this));

    shell.setText("Paste Special");
    shell.pack();
    // Pressing Enter triggers OK.
    shell.setDefaultButton(okButton);

    // Initialize.
    categoryButton.setSelection(settings.getPasteCategory());
    schedulesButton.setSelection(settings.getPasteSchedules());
    imageSettingsButton.setSelection(settings.getPasteImageSettings());
    destinationsButton.setSelection(settings.getPasteDestinations());
    lastConversionButton.setSelection(
        settings.getPasteLastConversionSettings());
    substituteButton.setSelection(settings.getUseDefaultSettings());
    refresh();
  }

  /**
   * Refreshes the state of my widgets to match the application state.
   */
  public void refresh() {
    // With all five boxes checked the substitute box is disabled, and unchecking any one of them
    // enables it again.
    boolean allEnabled = categoryButton.getSelection() &&
        schedulesButton.getSelection() &&
        imageSettingsButton.getSelection() &&
        destinationsButton.getSelection() &&
        lastConversionButton.getSelection();
    substituteButton.setEnabled(!allEnabled);
  }

  /**
   * Saves settings from the dialog to my settings and closes the dialog with an OK result.
   */
  private void saveSettings() {
    settings.setPasteCategory(categoryButton.getSelection());
    settings.setPasteSchedules(schedulesButton.getSelection());
    settings.setPasteImageSettings(imageSettingsButton.getSelection());
    settings.setPasteDestinations(destinationsButton.getSelection());
    settings.setPasteLastConversionSettings(
        lastConversionButton.getSelection());
    settings.setUseDefaultSettings(substituteButton.getSelection());
    // Closes with an OK result only after every value has been written.
    close(DialogResult.OK);
  }
}
