/*
 * Builds the New Item Wizard dialog and serves as the shared store that its pages read and write.
 * The constructor registers eleven pages, each constructed with this wizard, and the pages hand
 * their widgets back through the setters. Choices made on one page (the kind, the document set,
 * the settings, the source text, the resolver, the worker thread) reach later pages through the
 * getters and setters here. After adding the pages, the constructor adjusts the first page's
 * radios and shows that page, and getResultKind reports the outcome once the dialog has closed.
 */
package unnamed;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;

/**
 * The New Item Wizard: creates a new document list, a new document, or documents imported from an
 * OPML file. It holds the widgets and the state that its pages share.
 */
public class SetupWizard extends WizardDialog {

	/**
	 * Kinds compare by title, so a new instance with the same title equals a constant. hashCode is
	 * kept consistent with equals.
	 */
	public static class PageKind {
		public static final PageKind	NEW_DOCUMENTS		= new PageKind("Create a new document");
		public static final PageKind	NEW_LIST			= new PageKind("Create a new Document List");
		public static final PageKind	IMPORTED_DOCUMENTS	= new PageKind("Import feeds from an OPML file");

		/**
		 * Must not be null, since equals and hashCode both call methods on it.
		 */
		private final String			title;

		public PageKind(String title) {
			this.title = title;
		}

		@Override
		public boolean equals(Object other) {
			if (other == this)
				return true;
			if (!(other instanceof PageKind))
				return false;
			PageKind o = (PageKind) other;
			// For example, new PageKind("Create a new document").equals(NEW_DOCUMENTS) is true,
			// while the same words in another letter case give false, because String.equals is
			// case-sensitive.
			return title.equals(o.title);
		}

		@Override
		public int hashCode() {
			return title.hashCode();
		}

	}

	private final MainWindow owner;
	private DocumentSet documentSet;
	/**
	 * Null until setKind is called; getResultKind hands it out only after Finish.
	 */
	private PageKind kind;
	private AgentSettings[] items;
	private AgentSettings settings;
	private String sourceText;
	private UrlResolver extractor;
	/**
	 * Held here so every page that uses the accessors sees the same thread reference.
	 */
	private Thread workerThread;
	/**
	 * One chooser for the whole dialog, so every caller of getDestinationChooser works with the
	 * same widget state.
	 */
	private final SelectionPanel destinationChooser = new SelectionPanel();

	/**
	 * The widget fields stay null until the page that builds each widget passes it in through its
	 * setter.
	 */
	private Button listRadio;
	private Button documentRadio;
	private Button importRadio;
	private Text sourceField;
	private Button downloadCheck;
	private Button useSourceRadio;
	private Button rssRadio;
	private Text nameField;
	private Combo categoryCombo;
	private Spinner linkDepthSpinner;
	private Combo feedCategoryCombo;
	private Text opmlField;
	private ProgressBar progressBar;
	private ImageDepthPanel imagePanel;
	private CategoryComboListener categoryListener;
	private CategoryComboListener feedCategoryListener;

	private final NewItemPage newItemPage;
	private final DocumentSourcePage documentSourcePage;
	private final DownloadPage downloadPage;
	private final SourceChoicePage sourceChoicePage;
	private final DocumentSettingsPage documentSettingsPage;
	private final CreateDocumentPage createDocumentPage;
	private final CreateDocumentListPage documentListPage;
	private final OpmlFilePage opmlFilePage;
	private final ImportFeedsPage importFeedsPage;
	private final ImageSettingsPage imageSettingsPage;
	private final DestinationPage destinationPage;

	public SetupWizard(MainWindow owner, DocumentSet list) {
		// owner must not be null; its shell becomes the parent of the dialog.
		super(owner.getShell());
		this.owner = owner;
		this.documentSet = list;
		shell.setText("New Item Wizard");
		// Pages are added in this order, and each field keeps its page, so the getters below
		// return the same instance for the whole life of the dialog.
		addPanel(newItemPage = new NewItemPage(this));
		addPanel(documentSourcePage = new DocumentSourcePage(this));
		addPanel(downloadPage = new DownloadPage(this));
		addPanel(sourceChoicePage = new SourceChoicePage(this));
		addPanel(documentSettingsPage = new DocumentSettingsPage(this));
		addPanel(createDocumentPage = new CreateDocumentPage(this));
		addPanel(documentListPage = new CreateDocumentListPage(this));
		addPanel(opmlFilePage = new OpmlFilePage(this));
		addPanel(importFeedsPage = new ImportFeedsPage(this));
		addPanel(imageSettingsPage = new ImageSettingsPage(this));
		addPanel(destinationPage = new DestinationPage(this));
		// The listener is given this wizard and runs when the dialog's shell is disposed.
		shell.addDisposeListener(new ThreadStopListener(this));
		// Documents join the current list, so with no list open only a new list can be made.
		documentRadio.setEnabled(list != null);
		// Like documentRadio just above, importRadio must already have been supplied through its
		// setter by a page built during the addPanel calls, or this line fails.
		importRadio.setEnabled(list != null);
		// With no list the new-list radio is preselected; with a list it is cleared.
		listRadio.setSelection(list == null);
		// The dialog always opens on the start page, the same instance getStartPage returns.
		showPage(newItemPage);
	}

	/**
	 * Returns what the wizard made, or null unless it was closed with Finish.
	 */
	public PageKind getResultKind() {
		// The result is checked on each call, so before the dialog closes, or after Cancel, this
		// gives null even when a kind was set.
		return getResult() == DialogResult.OK ? kind : null;
	}

	public void setKind(PageKind kind) {
		// Overwrites any earlier kind; only the last one set is reported.
		this.kind = kind;
	}

	public DocumentSet getDocumentSet() {
		return documentSet;
	}

	public void setDocumentSet(DocumentSet documentSet) {
		// Replaces the set given at construction; the radio states the constructor derived from it
		// are not recomputed.
		this.documentSet = documentSet;
	}

	public AgentSettings[] getItems() {
		return items;
	}

	public void setItems(AgentSettings[] items) {
		this.items = items;
	}

	public AgentSettings getSettings() {
		return settings;
	}

	public void setSettings(AgentSettings settings) {
		this.settings = settings;
	}

	public String getSourceText() {
		return sourceText;
	}

	public void setSourceText(String sourceText) {
		this.sourceText = sourceText;
	}

	public UrlResolver getExtractor() {
		return extractor;
	}

	public void setExtractor(UrlResolver extractor) {
		this.extractor = extractor;
	}

	public Thread getWorkerThread() {
		return workerThread;
	}

	public void setWorkerThread(Thread workerThread) {
		this.workerThread = workerThread;
	}

	/**
	 * The window whose clipboard prefills the document source.
	 */
	public MainWindow getSourceDefaults() {
		return owner;
	}

	public SelectionPanel getDestinationChooser() {
		return destinationChooser;
	}

	/**
	 * Notified when the destination choice changes; refreshes the page shown.
	 */
	public Refreshable getDestinationListener() {
		// Returns the wizard itself, so a chooser whose change listener is set to this value calls
		// the wizard's own refresh.
		return this;
	}

	/**
	 * The page getters return the PanelBase instances built in the constructor, never new ones.
	 */
	public PanelBase getStartPage() {
		return newItemPage;
	}

	public PanelBase getDocumentSourcePage() {
		return documentSourcePage;
	}

	public PanelBase getDownloadPage() {
		return downloadPage;
	}

	public PanelBase getSourceChoicePage() {
		return sourceChoicePage;
	}

	public PanelBase getDocumentSettingsPage() {
		return documentSettingsPage;
	}

	public PanelBase getCreateDocumentPage() {
		return createDocumentPage;
	}

	public PanelBase getDocumentListPage() {
		return documentListPage;
	}

	public PanelBase getOpmlFilePage() {
		return opmlFilePage;
	}

	public PanelBase getImportFeedsPage() {
		return importFeedsPage;
	}

	public PanelBase getImageSettingsPage() {
		return imageSettingsPage;
	}

	public PanelBase getDestinationPage() {
		return destinationPage;
	}

	/**
	 * The widget accessors below only pass references; each setter replaces the stored widget
	 * without touching any listeners already on it.
	 */
	public Button getListRadio() {
		return listRadio;
	}

	public void setListRadio(Button listRadio) {
		this.listRadio = listRadio;
	}

	public Button getDocumentRadio() {
		return documentRadio;
	}

	public void setDocumentRadio(Button documentRadio) {
		this.documentRadio = documentRadio;
	}

	public Button getImportRadio() {
		return importRadio;
	}

	public void setImportRadio(Button importRadio) {
		this.importRadio = importRadio;
	}

	public Text getSourceField() {
		return sourceField;
	}

	public void setSourceField(Text sourceField) {
		this.sourceField = sourceField;
	}

	public Button getDownloadCheck() {
		return downloadCheck;
	}

	public void setDownloadCheck(Button downloadCheck) {
		this.downloadCheck = downloadCheck;
	}

	public Button getUseSourceRadio() {
		return useSourceRadio;
	}

	public void setUseSourceRadio(Button useSourceRadio) {
		this.useSourceRadio = useSourceRadio;
	}

	public Button getRssRadio() {
		return rssRadio;
	}

	public void setRssRadio(Button rssRadio) {
		this.rssRadio = rssRadio;
	}

	public Text getNameField() {
		return nameField;
	}

	public void setNameField(Text nameField) {
		this.nameField = nameField;
	}

	public Combo getCategoryCombo() {
		return categoryCombo;
	}

	public void setCategoryCombo(Combo categoryCombo) {
		this.categoryCombo = categoryCombo;
	}

	public Spinner getLinkDepthSpinner() {
		return linkDepthSpinner;
	}

	public void setLinkDepthSpinner(Spinner linkDepthSpinner) {
		this.linkDepthSpinner = linkDepthSpinner;
	}

	public Combo getFeedCategoryCombo() {
		return feedCategoryCombo;
	}

	public void setFeedCategoryCombo(Combo feedCategoryCombo) {
		this.feedCategoryCombo = feedCategoryCombo;
	}

	public Text getOpmlField() {
		return opmlField;
	}

	public void setOpmlField(Text opmlField) {
		this.opmlField = opmlField;
	}

	public ProgressBar getProgressBar() {
		return progressBar;
	}

	public void setProgressBar(ProgressBar progressBar) {
		this.progressBar = progressBar;
	}

	public ImageDepthPanel getImagePanel() {
		return imagePanel;
	}

	public void setImagePanel(ImageDepthPanel imagePanel) {
		this.imagePanel = imagePanel;
	}

	/**
	 * Two separate listener objects are kept, one for each category combo.
	 */
	public CategoryComboListener getCategoryListener() {
		return categoryListener;
	}

	public void setCategoryListener(CategoryComboListener categoryListener) {
		this.categoryListener = categoryListener;
	}

	public CategoryComboListener getFeedCategoryListener() {
		return feedCategoryListener;
	}

	public void setFeedCategoryListener(CategoryComboListener feedCategoryListener) {
		this.feedCategoryListener = feedCategoryListener;
	}
}
