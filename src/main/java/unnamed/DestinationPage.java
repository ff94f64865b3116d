/*
 * Page where the user picks the default destination for new documents: either a HotSync entry from
 * a read-only combo, or a directory typed in or browsed to. The page only builds the widgets and
 * hands each one to the wizard's shared destination chooser. The chooser also receives the
 * wizard's change listener and the initial HotSync, directory and default values from
 * UserSettings. Each refresh marks the page complete and asks the chooser to save.
 */
package unnamed;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

public class DestinationPage extends PanelBase {
	private final SetupWizard wizard;

	public DestinationPage(SetupWizard wizard) {
		super(wizard);
		this.wizard = wizard;
		Button radioHotSync = WidgetUtils.createRadioButton(this, "HotSync");
		Combo hotSyncCombo = new Combo(this, SWT.DROP_DOWN | SWT.READ_ONLY);
		Button radioDirectory = WidgetUtils.createRadioButton(this, "Directory");
		Composite panel = new Composite(this, SWT.NONE);
		// The directory field and its browse button share an inner two-column grid, so together
		// they fill the single right-hand cell beside the Directory radio.
		GridBuilder innerBuilder = new GridBuilder(panel, 2, 4);
		Text directoryText = WidgetUtils.createTextField(panel);
		innerBuilder.add(directoryText, GridSpec.horizontalFill(130, 0));
		Button buttonBrowse = innerBuilder.addButton(" ... ", GridSpec.DEFAULT);
		// The outer grid has two columns: the radios on the left, indented by 14, each beside its
		// matching control on the right.
		GridBuilder builder = new GridBuilder(this, 2, 7, 7, 0);
		builder.addLabel("Select the default destination for new documents:", GridSpec.spannedDefault(2));
		builder.add(radioHotSync, GridSpec.indentedDefault(14));
		builder.add(hotSyncCombo);
		builder.add(radioDirectory, GridSpec.indentedDefault(14));
		builder.add(panel);
		builder.addSpacers(14);
		wizard.getDestinationChooser().setHotSyncRadio(radioHotSync);
		wizard.getDestinationChooser().setHotSyncCombo(hotSyncCombo);
		wizard.getDestinationChooser().setDirectoryRadio(radioDirectory);
		wizard.getDestinationChooser().setDirectoryText(directoryText);
		wizard.getDestinationChooser().setBrowseButton(buttonBrowse);
		wizard.getDestinationChooser().setChangeListener(wizard.getDestinationListener());
		UserSettings us = UserSettings.getInstance();
		wizard.getDestinationChooser().setHotSyncDestination(us.getHotSyncDestination());
		wizard.getDestinationChooser().setDirectoryDestination(us.getDirectoryDestination());
		wizard.getDestinationChooser().setDefaultDestination(us.getDefaultDestination());
	}

	public void refresh() {
		wizard.setPageComplete(true);
		wizard.getDestinationChooser().save();
	}

	@Override
	public String getTitle() {
		return "Specify the destination for new documents";
	}

	@Override
	public String getKey() {
		return "Default Destination";
	}

	@Override
	public PanelBase getNextPanel() {
		return wizard.getDocumentListPage();
	}

	@Override
	public PanelBase getParentPanel() {
		return wizard.getImageSettingsPage();
	}

}
