/*
 * First page of the new-list path, for the default bit depth and maximum image size of new
 * documents. The controls come from an ImageDepthPanel stored on the wizard and are filled from
 * the image settings in UserSettings. CreateDocumentListPage later reads the values back from that
 * panel. Back leads to the start page, and next leads to the destination page.
 */
package unnamed;

public class ImageSettingsPage extends PanelBase {
	private final SetupWizard wizard;

	public ImageSettingsPage(SetupWizard wizard) {
		super(wizard);
		this.wizard = wizard;
		wizard.setImagePanel(new ImageDepthPanel(this));
		GridBuilder builder = new GridBuilder(this, 2, 7, 7, 0);
		builder.addLabel("Specify the default image settings for new documents:",
				GridSpec.spannedDefault(2));
		builder.addLabel("Bit Depth", GridSpec.indentedDefault(14));
		builder.add(wizard.getImagePanel().getDepthCombo());
		builder.addLabel("Maximum Size", GridSpec.indentedDefault(14));
		builder.add(wizard.getImagePanel().getPanel());
		String msg;
		msg = "Recommended maximum image sizes:";
		builder.addLabel(msg, GridSpec.spannedDefault(2));
		msg = "- Standard resolution displays: 150 x 150 pixels\n" + "- High resolution displays: 300 x 300 pixels";
		builder.addLabel(msg, GridSpec.spanned(14, 2));
		ImageSize options = UserSettings.getInstance().getImageSettings();
		wizard.getImagePanel().setDepth(options.getBitsPerPixel());
		wizard.getImagePanel().setWidth(options.getWidth());
		wizard.getImagePanel().setHeight(options.getHeight());
	}

	public void refresh() {
		wizard.setPageComplete(true);
		// Refresh also makes the destination chooser save, the same call DestinationPage.refresh
		// makes.
		wizard.getDestinationChooser().save();
	}

	@Override
	public void onShow() {
		wizard.getSourceField().forceFocus();
	}

	@Override
	public String getTitle() {
		return "Specify the image settings for new documents";
	}

	@Override
	public String getKey() {
		return "Default Image Settings";
	}

	@Override
	public PanelBase getNextPanel() {
		return wizard.getDestinationPage();
	}

	@Override
	public PanelBase getParentPanel() {
		return wizard.getStartPage();
	}

}
