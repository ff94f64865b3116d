/*
 * First page of the single-document path, where the user enters a web URL or a local HTML/XML
 * file. A check box decides whether settings are downloaded. Hiding the page makes sure the wizard
 * holds an AgentSettings, stores the entered source in it and resets the source choice page. Next
 * goes to the download page when the box is checked, otherwise straight to document settings.
 */
package unnamed;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class DocumentSourcePage extends PanelBase {
	private final SetupWizard wizard;

	public DocumentSourcePage(SetupWizard wizard) {
		super(wizard);
		this.wizard = wizard;
		Composite panel = new Composite(this, SWT.NONE);
		wizard.setSourceField(WidgetUtils.createTextField(panel));
		GridBuilder builder = new GridBuilder(panel, 2, 4, 0, 0);
		builder.add(wizard.getSourceField(), GridSpec.horizontalFill(140, 0));
		builder.addButton(new BrowseFileListener(wizard, wizard.getSourceField(), this, "HTML / XML files",
				"*.htm;*.html;*.xhtml;*.xml"), GridSpec.DEFAULT);
		wizard.setDownloadCheck(WidgetUtils.createCheckButton(this, "Download and extract settings"));
		wizard.getDownloadCheck().setSelection(true);
		builder = new GridBuilder(this, 1, 0, 4, 0);
		builder.addLabel("Specify the URL or filename of the document:");
		builder.addSpacers(1);
		builder.add(panel, GridSpec.indentedFill(14, 0, 0));
		builder.add(wizard.getDownloadCheck(), GridSpec.indentedDefault(14));
		builder.addLabel("Note: web URLs must start with \"http://\" or \"https://\"", GridSpec
				.indentedDefault(14));
		builder.addSpacers(1);
		builder.addLabel("Sunrise can convert web pages and RSS or Atom newsfeeds.");
		EventForwarder forwarder = new EventForwarder(this);
		wizard.getSourceField().addModifyListener(forwarder);
		wizard.getDownloadCheck().addSelectionListener(forwarder);
		WidgetUtils.installTextListeners(this);
	}

	public void refresh() {
		wizard.setPageComplete(true);
		String sourceFile = WidgetUtils.getTextOrNull(wizard.getSourceField());
		// An empty source is reported only while active is false. Next is enabled as soon as the
		// field holds any text.
		if (active || sourceFile != null)
			wizard.clearErrorMessage();
		else
			wizard.setErrorMessage("Source URL / file not specified");
		host.setNextEnabled(sourceFile != null);
	}

	@Override
	public void onShow() {
		// An empty field is pre-filled with the clipboard path from the wizard's source defaults.
		// Text the user has already typed is kept.
		if (WidgetUtils.getTextOrNull(wizard.getSourceField()) == null)
			WidgetUtils.setTextOrEmpty(wizard.getSourceField(), wizard.getSourceDefaults().getClipboardPath());
	}

	@Override
	public void onHide() {
		// On the first pass the settings start from the root's copy(), or from blank settings when
		// the document set has no root. Later passes keep the settings already edited.
		if (wizard.getSettings() == null) {
			AgentSettings settings = wizard.getDocumentSet().getRoot();
			if (settings != null)
				wizard.setSettings(settings.copy());
			else
				wizard.setSettings(new AgentSettings("", new SourceSpec("")));
		}
		wizard.setItems(new AgentSettings[] { wizard.getSettings() });

		wizard.setSourceText(wizard.getSourceField().getText().trim());
		// Text matching URL_PATTERN is escaped before being stored as the source URL.
		// stripFragment runs only afterwards, so the stored URL keeps the unstripped text, while
		// the field and DownloadPage use the stripped text.
		if (UrlUtil.URL_PATTERN.matcher(wizard.getSourceText()).matches())
			wizard.setSourceText(UrlUtil.escapeUrl(wizard.getSourceText()));
		wizard.getSettings().getSourceSpec().setUrl(wizard.getSourceText());
		wizard.setSourceText(UrlUtil.stripFragment(wizard.getSourceText()));
		wizard.getSourceField().setText(wizard.getSourceText());
		wizard.getUseSourceRadio().setSelection(true);
		wizard.getRssRadio().setSelection(false);
		wizard.getSourceChoicePage().setEnabled(false);
	}

	@Override
	public void focusFirst() {
		wizard.getSourceField().setFocus();
	}

	@Override
	public String getTitle() {
		return "Specify the document source";
	}

	@Override
	public String getKey() {
		return "Document Source";
	}

	@Override
	public PanelBase getNextPanel() {
		if (wizard.getDownloadCheck().getSelection())
			return wizard.getDownloadPage();
		return wizard.getDocumentSettingsPage();
	}

	@Override
	public PanelBase getParentPanel() {
		return wizard.getStartPage();
	}

}
