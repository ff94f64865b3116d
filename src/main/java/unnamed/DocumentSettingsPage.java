/*
 * Page for the document's name, category and link depth on the single-document path. The widgets
 * are created here but stored on the wizard. Showing the page copies the wizard's current
 * AgentSettings into them, and hiding it copies the values back. Back leads to the source choice
 * page when that page is enabled, otherwise to the document source page. Next leads to the
 * creation page.
 */
package unnamed;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Spinner;

public class DocumentSettingsPage extends PanelBase {
	private final SetupWizard wizard;

	public DocumentSettingsPage(SetupWizard wizard) {
		super(wizard);
		this.wizard = wizard;
		wizard.setNameField(WidgetUtils.createTextField(this));
		wizard.setCategoryCombo(new Combo(this, SWT.DROP_DOWN));
		// Category names are capped at 15 characters, and the drop-down shows up to 20 entries
		// before scrolling.
		wizard.getCategoryCombo().setTextLimit(15);
		wizard.getCategoryCombo().setVisibleItemCount(20);
		wizard.setLinkDepthSpinner(new Spinner(this, SWT.BORDER));
		wizard.getLinkDepthSpinner().setMinimum(0);
		wizard.getLinkDepthSpinner().setMaximum(99);
		GridBuilder builder = new GridBuilder(this, 2, 7, 4, 0);
		builder.addLabel("Specify the document settings:", GridSpec.spannedDefault(2));
		builder.addSpacers(1);
		builder.addLabel("Name", GridSpec.indentedDefault(14));
		builder.add(wizard.getNameField(), GridSpec.horizontalFill(150, 0));
		builder.addLabel("Category", GridSpec.indentedDefault(14));
		builder.add(wizard.getCategoryCombo(), GridSpec.hinted(75, 0));
		builder.addLabel("Link Depth", GridSpec.indentedDefault(14));
		builder.add(wizard.getLinkDepthSpinner(), GridSpec.DEFAULT);
		builder.addLabel("");
		final Button buttonSettings = builder.addButton(" More settings... ", GridSpec.DEFAULT);
		wizard.getNameField().addModifyListener(new EventForwarder(this));
		wizard.setCategoryListener(new CategoryComboListener(wizard.getCategoryCombo()));
		buttonSettings.addSelectionListener(new ProfileEditAction(this));
		WidgetUtils.installTextListeners(this);
	}

	@Override
	public void onShow() {
		loadSettings();
	}

	@Override
	public void onHide() {
		saveSettings();
	}

	public void refresh() {
		wizard.setPageComplete(true);
		String name = WidgetUtils.getTextOrNull(wizard.getNameField());
		// An empty name counts as an error only while active is false. A name over 31 characters
		// only raises a warning, so a 40-character name reports length 40 and Next stays enabled.
		if (active || name != null) {
			if (name == null || name.length() <= 31)
				wizard.clearErrorMessage();
			else
				wizard.setWarningMessage("Name is longer than 31 characters and will be truncated (length: "
						+ name.length() + " characters)");
		} else
			wizard.setErrorMessage("Name not specified");
		wizard.setNextEnabled(name != null);
	}

	@Override
	public void focusFirst() {
		wizard.getNameField().setFocus();
	}

	@Override
	public String getTitle() {
		return "Specify document settings";
	}

	@Override
	public String getKey() {
		return "Document Settings";
	}

	@Override
	public PanelBase getNextPanel() {
		return wizard.getCreateDocumentPage();
	}

	void loadSettings() {
		WidgetUtils.setTextOrEmpty(wizard.getNameField(), wizard.getSettings().getName());
		String category = wizard.getSettings().getCategory();
		// A missing category is shown as "Unfiled". saveSettings maps that label back to null in
		// any letter case, so the two methods round-trip.
		if (category == null)
			wizard.getCategoryCombo().setText("Unfiled");
		else
			wizard.getCategoryCombo().setText(category);
		wizard.getCategoryListener().populateItems();
		// The spinner mirrors the source spec's maximum link depth, and saveSettings writes the
		// spinner's selection back to the same spec.
		wizard.getLinkDepthSpinner().setSelection(wizard.getSettings().getSourceSpec().getMaxLinkDepth());
	}

	void saveSettings() {
		wizard.getSettings().setName(wizard.getNameField().getText());
		String category = WidgetUtils.getTextOrNull(wizard.getCategoryCombo());
		if ("Unfiled".equalsIgnoreCase(category))
			category = null;
		wizard.getSettings().setCategory(category);
		wizard.getSettings().getSourceSpec().setMaxLinkDepth(wizard.getLinkDepthSpinner().getSelection());
	}

	@Override
	public PanelBase getParentPanel() {
		if (wizard.getSourceChoicePage().isEnabled())
			return wizard.getSourceChoicePage();
		return wizard.getDocumentSourcePage();
	}

}
