/*
 * Page shown when extraction found both a feed and the page itself, letting the user choose which
 * becomes the document source. On hide it copies the chosen candidate's name and URL into the
 * wizard's settings. Next leads to document settings, and back leads to the source entry page.
 */
package unnamed;

public class SourceChoicePage extends PanelBase {
	private final SetupWizard wizard;

	public SourceChoicePage(SetupWizard wizard) {
		super(wizard);
		this.wizard = wizard;
		wizard.setUseSourceRadio(WidgetUtils.createRadioButton(this,
				"Use the source URL / filename I entered earlier"));
		wizard.setRssRadio(WidgetUtils.createRadioButton(this, "Use the RSS feed as the document source"));
		GridBuilder builder = new GridBuilder(this, 1, 7, 7, 0);
		builder.addLabel("Sunrise has discovered a newsfeed link in the page.");
		builder.addLabel("Please select which source you want to use:");
		builder.add(wizard.getUseSourceRadio(), GridSpec.indentedDefault(14));
		builder.add(wizard.getRssRadio(), GridSpec.indentedDefault(14));
	}

	public void refresh() {
		wizard.setPageComplete(true);
		wizard.setNextEnabled(true);
	}

	@Override
	public void onHide() {
		SourceCandidate candidate;
		// The feed candidate is taken only when this page is enabled and the RSS radio is
		// selected. Otherwise the fallback candidate is used.
		if (wizard.getSourceChoicePage().isEnabled() && wizard.getRssRadio().getSelection())
			candidate = wizard.getExtractor().getSourceCandidate();
		else
			candidate = wizard.getExtractor().getFallbackCandidate();
		wizard.getSettings().setName(candidate.getName());
		wizard.getSettings().getSourceSpec().setUrl(candidate.getUrl());
	}

	@Override
	public String getTitle() {
		return "Select the document source";
	}

	@Override
	public String getKey() {
		return "Document Source";
	}

	@Override
	public PanelBase getNextPanel() {
		return wizard.getDocumentSettingsPage();
	}

	@Override
	public PanelBase getParentPanel() {
		return wizard.getDocumentSourcePage();
	}

}
