/*
 * Final confirmation page of the single-document path: it only shows a message, and when hidden it
 * records NEW_DOCUMENTS as the wizard's kind. Back returns to the document settings page.
 */
package unnamed;

public class CreateDocumentPage extends PanelBase {
	private final SetupWizard wizard;

	public CreateDocumentPage(SetupWizard wizard) {
		super(wizard);
		this.wizard = wizard;
		GridBuilder builder = new GridBuilder(this, 1, 0, 7, 0);
		builder.addLabel("You have entered all required settings.");
		builder.addLabel("To create the Document, click Finish.");
	}

	@Override
	public void onHide() {
		wizard.setKind(SetupWizard.PageKind.NEW_DOCUMENTS);
	}

	public void refresh() {
	}

	@Override
	public String getTitle() {
		return "Create the new Document";
	}

	@Override
	public String getKey() {
		return "Finish";
	}

	@Override
	public boolean isFinishAllowed() {
		return true;
	}

	@Override
	public PanelBase getNextPanel() {
		return null;
	}

	@Override
	public PanelBase getParentPanel() {
		return wizard.getDocumentSettingsPage();
	}

}
