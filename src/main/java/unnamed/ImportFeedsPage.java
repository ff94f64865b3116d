package unnamed;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;

public class ImportFeedsPage extends PanelBase {
	private final SetupWizard wizard;

	public ImportFeedsPage(SetupWizard wizard) {
		super(wizard);
		this.wizard = wizard;
		// The wizard owns the combo so other code can reach it. Category text is limited to 15
		// characters.
		wizard.setFeedCategoryCombo(new Combo(this, SWT.DROP_DOWN));
		wizard.getFeedCategoryCombo().setTextLimit(15);
		wizard.getFeedCategoryCombo().setVisibleItemCount(20);
		wizard.setFeedCategoryListener(new CategoryComboListener(wizard.getFeedCategoryCombo()));
		RowBuilder builder = new RowBuilder(this, 2, 7, 7, 0);
		builder.addLabel("You can specify a category for the documents.", GridSpec.spannedDefault(2));
		builder.addLabel("Category", GridSpec.indentedDefault(14));
		builder.add(wizard.getFeedCategoryCombo(), GridSpec.hinted(75, 0));
		builder.addLabel("To add the documents to the current SDL, click Finish.",
				GridSpec.spannedDefault(2));
	}

	@Override
	public void onHide() {
		// Every item gets the same category from the combo. "unfiled" in any letter case means no
		// category and is stored as null.
		for (int i = 0; i < wizard.getItems().length; ++i) {
			String category = WidgetUtils.getTextOrNull(wizard.getFeedCategoryCombo());
			if ("unfiled".equalsIgnoreCase(category)) {
				category = null;
			}
			wizard.getItems()[i].setCategory(category);
		}
		wizard.setKind(PageKind.importOpml);
	}

	public void refresh() {
	}

	@Override
	public String getTitle() {
		return "Import the feeds";
	}

	@Override
	public String getKey() {
		return "Finish";
	}

	@Override
	public boolean isSelected() {
		return true;
	}

	@Override
	public PanelBase getNextPanel() {
		return null;
	}

	@Override
	public PanelBase getParentPanel() {
		return wizard.getImportFeedsPage();
	}

}
