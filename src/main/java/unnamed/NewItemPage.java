/*
 * Start page of the wizard, offering three radio choices: create a document list, create a single
 * document, or import feeds from OPML. The radios are stored on the wizard and are read in
 * getNextPanel to pick the branch. refresh marks the page incomplete but keeps Next enabled.
 */
package unnamed;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class NewItemPage extends PanelBase {
	private final SetupWizard wizard;

	public NewItemPage(SetupWizard wizard) {
		super(wizard);
		this.wizard = wizard;
		Composite panel = new Composite(this, SWT.NONE);
		wizard.setListRadio(WidgetUtils.createRadioButton(panel, "I want to create a new Document List"));
		wizard.setDocumentRadio(WidgetUtils.createRadioButton(panel, "I want to create a new Document"));
		wizard.setImportRadio(WidgetUtils.createRadioButton(panel,
				"I want to import feeds from an OPML file"));
		GridBuilder builder = new GridBuilder(panel, 1, 1, 4, 0);
		builder.add(wizard.getListRadio());
		builder.add(wizard.getDocumentRadio());
		builder.add(wizard.getImportRadio());
		builder = new GridBuilder(this, 1, 7, 7, 0);
		builder.addLabel("This wizard creates new items. What do you want to do?");
		builder.add(panel, GridSpec.indentedDefault(14));
	}

	@Override
	public void refresh() {
		host.setPageComplete(false);
		host.setNextEnabled(true);
	}

	@Override
	public String getTitle() {
		return "";
	}

	@Override
	public String getKey() {
		return "New Item Wizard";
	}

	@Override
	public PanelBase getNextPanel() {
		if (wizard.getListRadio().getSelection())
			return wizard.getImageSettingsPage();
		if (wizard.getDocumentRadio().getSelection())
			return wizard.getDocumentSourcePage();
		// When neither of the first two radios is selected, including when no radio is selected at
		// all, the import branch is taken.
		return wizard.getOpmlFilePage();
	}

	@Override
	public PanelBase getParentPanel() {
		return null;
	}
}
