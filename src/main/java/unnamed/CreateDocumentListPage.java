/*
 * Final page of the new-list path: it only shows a confirmation message, and when hidden it
 * records NEW_LIST as the wizard's kind and builds a fresh DocumentSet. The set's root
 * AgentSettings gets the chooser's default destination and the depth and size from the image
 * panel. Back leads to the destination page, and there is no next page.
 */
package unnamed;

public class CreateDocumentListPage extends PanelBase {
	private final SetupWizard wizard;

	public CreateDocumentListPage(SetupWizard wizard) {
		super(wizard);
		this.wizard = wizard;
		GridBuilder builder = new GridBuilder(this, 1, 0, 7, 0);
		builder.addLabel("You have entered all required settings.");
		builder.addLabel("To create the Document List, click Finish.");
	}

	@Override
	public void onHide() {
		wizard.setKind(SetupWizard.PageKind.NEW_LIST);
		wizard.setDocumentSet(new DocumentSet());
		AgentSettings item = new AgentSettings("", new SourceSpec(""));
		wizard.getDocumentSet().setRoot(item);
		ExportTarget destination = wizard.getDestinationChooser().getDefaultDestination();
		item.setDestinations(new ExportTarget[] { destination });
		// The root item's own ImageSize object is edited in place, and that same object is then
		// passed to UserSettings as the new image defaults.
		ImageSize options = item.getImageOptions();
		options.setBitsPerPixel(wizard.getImagePanel().getDepth());
		options.setWidth(wizard.getImagePanel().getWidth());
		options.setHeight(wizard.getImagePanel().getHeight());
		UserSettings userSettings = UserSettings.getInstance();
		userSettings.setImageSettings(options);
	}

	public void refresh() {
	}

	@Override
	public String getTitle() {
		return "Create the new Document List";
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
		return wizard.getDestinationPage();
	}

}
