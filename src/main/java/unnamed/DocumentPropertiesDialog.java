/*
 * Builds a modal, resizable SWT dialog for one document's AgentSettings: a header panel, six tabs
 * of widgets, and OK and Cancel buttons. The constructor first creates every tab and registers
 * each widget with one shared EntryEditor. Only after all widgets exist does it fill them from the
 * document, setting the referrer and source text directly and the rest through editor.setEntry. On
 * OK the editor saves its widgets. The source content and form login, which ride on widgets as
 * data rather than text, are then written to the document's SourceSpec, and the dialog closes with
 * DialogResult.OK.
 */
package unnamed;

import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;

/**
 * Edits every setting of one document. The widgets are bound to the document by an EntryEditor;
 * OK saves them into the document, which is changed in place.
 */
public class DocumentPropertiesDialog extends ModalDialog {
	/**
	 * The modes; the first string is the header title, the second its message. In the default
	 * properties mode nothing is validated; the quick document mode also locks the name and source.
	 */
	public static final StringPair NEW_DOCUMENT = new StringPair("New Document", "Enter the settings of the new document.");
	public static final StringPair DEFAULT_PROPERTIES = new StringPair("Default Properties", "Settings that new documents of this list start with.");
	public static final StringPair PROPERTIES = new StringPair("Document Properties", "Change the settings of the document.");
	public static final StringPair QUICK_DOCUMENT = new StringPair("Quick Document", "Settings of the documents made from the browser.");

	/**
	 * Edited in place: okAction writes into this same object, so the caller sees the changes
	 * without a return value.
	 */
	private final AgentSettings document;
	private final StringPair mode;
	/**
	 * Created in a field initializer, so it exists before the constructor body runs the tab
	 * builders that register widgets with it.
	 */
	private final EntryEditor editor = new EntryEditor(this);
	private final TabFolder tabs;
	private Text usernameText;
	private Text passwordText;
	private Text realmText;
	private Text referrerText;
	/**
	 * Its data, not its label, holds the document's source text; okAction casts that data back to
	 * String.
	 */
	private Button sourceEditButton;
	/**
	 * Its data holds the chosen script path and its label shows the same path.
	 */
	private Button scriptFileButton;
	/**
	 * Its data holds the FormLogin object itself, while its text shows only the login's name.
	 */
	private Text formLoginText;

	private final ActionButton okAction = new ActionButton("OK") {
		public void onSelected(SelectionEvent e) {
			// The editor saves first; the two SourceSpec values below come from widget data
			// instead. A null data value is stored as null.
			editor.save();
			document.getSourceSpec().setSourceContent((String) sourceEditButton.getData());
			document.getSourceSpec().setFormLogin((FormLogin) formLoginText.getData());
			close(DialogResult.OK);
		}
	};

	public DocumentPropertiesDialog(Shell parent, AgentSettings document, StringPair mode) {
		super(parent, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL | SWT.RESIZE);
		this.document = document;
		this.mode = mode;

		// The resource is looked up next to this class; the Image constructor reads the stream, so
		// it can be closed right after.
		InputStream in = DocumentPropertiesDialog.class.getResourceAsStream("config_wiz.gif");
		StatusPanel header = new StatusPanel(shell, mode.getFirst(), mode.getSecond(), new Image(Display.getCurrent(), in));
		StreamUtils.closeQuietly(in);
		// The editor reports its status through this header; it is given the OK button further
		// down.
		editor.setStatus(header);

		// The tab builders also assign fields that the code from the SourceSpec lines onward reads
		// (referrerText, sourceEditButton, scriptFileButton), so they must all run before it.
		// Their call order is the order of the tabs.
		Composite body = new Composite(shell, SWT.NONE);
		tabs = new TabFolder(body, SWT.TOP);
		createGeneralTab();
		createDestinationsTab();
		createImagesTab();
		createLinksTab();
		createAdvancedTab();
		createAccessTab();

		Composite buttonPanel = new Composite(body, SWT.NONE);
		GridBuilder buttonRow = new GridBuilder(buttonPanel, 2, 4);
		Button okButton = buttonRow.addButton(okAction);
		buttonRow.addButton(new CancelAction(this));
		editor.setOkButton(okButton);

		// The shell is laid out as one column: header, separator, then the body that holds the
		// tabs and the right-aligned button row.
		GridBuilder rows = new GridBuilder(shell, 1);
		rows.add(header, GridSpec.horizontalFill(0, 0));
		rows.add(new Label(shell, SWT.HORIZONTAL | SWT.SEPARATOR), GridSpec.horizontalFill(0, 0));
		GridBuilder bodyRows = new GridBuilder(body, 1, 4, 4, 4);
		bodyRows.add(tabs, GridSpec.fillBoth(0, 0));
		bodyRows.add(buttonPanel, GridSpec.aligned(SWT.END, SWT.CENTER));
		rows.add(body, GridSpec.fillBoth(0, 0));

		// Widgets are filled only now that every tab exists. The source text is stored on the
		// button before setEntry is called.
		SourceSpec source = document.getSourceSpec();
		WidgetUtils.setTextOrEmpty(referrerText, source.getReferrer());
		sourceEditButton.setData(source.getSourceContent());
		editor.setEntry(document);
		// By this point setEntry is the only code that can have stored a path here. Without one,
		// the label stays " ... ".
		if (scriptFileButton.getData() != null)
			scriptFileButton.setText((String) scriptFileButton.getData());

		WidgetUtils.installTextListeners(shell);
		shell.setDefaultButton(okButton);
		// pack sizes the shell to the preferred size of its laid-out contents.
		shell.pack();
	}

	/**
	 * Each tab's page is a Composite child of the TabFolder, bound to its item by setControl;
	 * callers lay out their widgets on the returned page.
	 */
	private Composite addTab(String text) {
		TabItem tab = new TabItem(tabs, SWT.NONE);
		tab.setText(text);
		Composite page = new Composite(tabs, SWT.NONE);
		tab.setControl(page);
		return page;
	}

	/**
	 * READ_ONLY allows only the listed items to be chosen. The category combo is built without it,
	 * so a new category can be typed.
	 */
	private static Combo createCombo(Composite parent) {
		return new Combo(parent, SWT.DROP_DOWN | SWT.READ_ONLY);
	}

	private void createGeneralTab() {
		Composite page = addTab("&General");
		// Three columns: a label, a field, and a third cell that holds the source buttons; fields
		// that span two columns fill the rest of the row.
		GridBuilder rows = new GridBuilder(page, 3, 4, 4, 7);

		Text titleText = WidgetUtils.createTextField(page);
		rows.addLabel("Name:");
		rows.add(titleText, GridSpec.sized(2, 150, true));
		editor.setTitleText(titleText);

		Combo categoryCombo = new Combo(page, SWT.DROP_DOWN);
		new CategoryComboListener(categoryCombo).populateItems();
		rows.addLabel("Category:");
		rows.add(categoryCombo, GridSpec.sized(2, 100, true));
		editor.setCategoryCombo(categoryCombo);

		final Text urlText = WidgetUtils.createTextField(page);
		rows.addLabel("Source URL / file:");
		rows.add(urlText, GridSpec.horizontalFill(150, 0));
		Composite sourceButtons = new Composite(page, SWT.NONE);
		rows.add(sourceButtons);
		GridBuilder sourceRow = new GridBuilder(sourceButtons, 2, 4);
		Button browseButton = sourceRow.addButton(" ... ", GridSpec.DEFAULT);
		sourceEditButton = sourceRow.addButton("Text...", GridSpec.DEFAULT);
		browseButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				FileDialog dialog = new FileDialog(shell, SWT.OPEN);
				dialog.setText("Select Source File");
				// open returns null when the user cancels, which leaves the URL field as it was.
				String file = dialog.open();
				if (file != null)
					urlText.setText(file);
			}
		});
		sourceEditButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The edit dialog is given the button whose data holds the source text that
				// okAction later reads.
				new TextEditDialog(shell, sourceEditButton, "Source Text").open();
			}
		});
		editor.setUrlText(urlText);
		editor.setBrowseButton(browseButton);
		editor.setEditButton(sourceEditButton);

		Spinner linkDepthSpinner = new Spinner(page, SWT.BORDER);
		// With the Spinner's default minimum of 0, link depth ranges from 0 to 99; priority below
		// ranges from 0 to 9.
		linkDepthSpinner.setMaximum(99);
		rows.addLabel("Link depth:");
		rows.add(linkDepthSpinner);
		Combo restrictCombo = createCombo(page);
		restrictCombo.setItems(new String[] { "Any site", "Same domain", "Same host", "Same directory" });
		// The data array matches the items by index. Item 0, "Any site", maps to null, and item 2,
		// "Same host", maps to HOST. Both arrays must keep the same order.
		restrictCombo.setData(new RestrictType[] { null, RestrictType.DOMAIN, RestrictType.HOST, RestrictType.DIRECTORY });
		rows.add(restrictCombo);
		editor.setLinkDepthSpinner(linkDepthSpinner);
		editor.setRestrictCombo(restrictCombo);

		Spinner prioritySpinner = new Spinner(page, SWT.BORDER);
		prioritySpinner.setMaximum(9);
		rows.addLabel("Priority:");
		rows.add(prioritySpinner, GridSpec.spannedDefault(2));
		editor.setPrioritySpinner(prioritySpinner);

		Button conditionalCheckbox = WidgetUtils.createCheckButton(page, "Convert only when the source has changed");
		rows.add(conditionalCheckbox, GridSpec.spannedDefault(3));
		editor.setConditionalCheckbox(conditionalCheckbox);

		ScheduleListPanel schedules = new ScheduleListPanel(page);
		// Top-aligned because the schedule panel is taller than one text row.
		rows.addLabel("Schedules:", GridSpec.aligned(SWT.LEFT, SWT.TOP));
		rows.add(schedules, GridSpec.sized(2, 0, true));
		editor.setScheduleEditor(schedules);
	}

	private void createDestinationsTab() {
		Composite page = addTab("&Destinations");
		GridBuilder rows = new GridBuilder(page, 1, 4, 4, 7);
		DestinationListPanel destinations = new DestinationListPanel(page);
		rows.add(destinations, GridSpec.fillBoth(0, 0));
		Button backupCheckbox = WidgetUtils.createCheckButton(page, "Set the backup bit of the document");
		rows.add(backupCheckbox);
		editor.setDestination(destinations);
		editor.setBackupCheckbox(backupCheckbox);
	}

	private void createImagesTab() {
		Composite page = addTab("&Images");
		GridBuilder rows = new GridBuilder(page, 2, 4, 4, 7);
		Button enabledCheckbox = WidgetUtils.createCheckButton(page, "Include images");
		rows.add(enabledCheckbox, GridSpec.spannedDefault(2));
		ImageDepthPanel imagePanel = new ImageDepthPanel(page);
		rows.addLabel("Colors:");
		rows.add(imagePanel.getDepthCombo());
		rows.addLabel("Maximum size:");
		rows.add(imagePanel.getPanel());
		Button alternateImagesCheckbox = WidgetUtils.createCheckButton(page, "Include alternate images");
		rows.add(alternateImagesCheckbox, GridSpec.spannedDefault(2));
		editor.setEnabledCheckbox(enabledCheckbox);
		editor.setImagePanel(imagePanel);
		editor.setAlternateImagesCheckbox(alternateImagesCheckbox);
	}

	private void createLinksTab() {
		Composite page = addTab("&Links");
		GridBuilder rows = new GridBuilder(page, 1, 4, 4, 7);
		FilterListEditor filters = new FilterListEditor(page);
		rows.add(filters, GridSpec.fillBoth(0, 0));
		Button removeLinksCheckbox = WidgetUtils.createCheckButton(page, "Remove links that are not converted");
		rows.add(removeLinksCheckbox);
		StylesheetListPanel stylesheets = new StylesheetListPanel(page);
		rows.addLabel("XSL stylesheets:");
		rows.add(stylesheets, GridSpec.fillBoth(0, 0));
		Button autoStylesheetsCheckbox = WidgetUtils.createCheckButton(page, "Find stylesheets automatically");
		rows.add(autoStylesheetsCheckbox);
		editor.setFilterEditor(filters);
		editor.setRemoveLinksCheckbox(removeLinksCheckbox);
		editor.setStylesheetEditor(stylesheets);
		editor.setAutoStylesheetsCheckbox(autoStylesheetsCheckbox);
	}

	private void createAdvancedTab() {
		Composite page = addTab("Ad&vanced");
		GridBuilder rows = new GridBuilder(page, 2, 4, 4, 7);

		// availableCharsets is a sorted map keyed by canonical names, so this array fixes the item
		// order of both encoding combos.
		String[] charsets = Charset.availableCharsets().keySet().toArray(new String[0]);
		Combo encodingCombo = createCombo(page);
		encodingCombo.setItems(charsets);
		// The same array rides as data, so item index i maps to charsets[i].
		encodingCombo.setData(charsets);
		rows.addLabel("Document encoding:");
		rows.add(encodingCombo);
		editor.setEncodingCombo(encodingCombo);

		// Every name and alias of a charset maps to its item; unknown codes to -1.
		Map codeMap = new HashMap() {
			// Only get is overridden. A missing key yields -1 instead of null, while containsKey
			// and other lookups behave normally. Keys are stored upper-cased, so a lookup must
			// upper-case its key too, or it misses and gets -1.
			public Object get(Object key) {
				Object index = super.get(key);
				return index == null ? new Integer(-1) : index;
			}
		};
		for (int i = 0; i < charsets.length; i++) {
			// The value is the index into charsets. If two charsets share an alias, the later put
			// replaces the earlier one.
			codeMap.put(charsets[i].toUpperCase(), new Integer(i));
			// The names come from availableCharsets, so forName is given names the runtime
			// supports.
			for (Iterator it = Charset.forName(charsets[i]).aliases().iterator(); it.hasNext();)
				codeMap.put(((String) it.next()).toUpperCase(), new Integer(i));
		}
		Combo codeCombo = createCombo(page);
		// "Automatic" takes item 0, so charset i sits at item i+1, while codeMap and the "codes"
		// data keep the unshifted index i.
		codeCombo.add("Automatic");
		for (int i = 0; i < charsets.length; i++)
			codeCombo.add(charsets[i]);
		// Keyed data lets both the name array and the alias map ride on the same combo.
		codeCombo.setData("codes", charsets);
		codeCombo.setData("codeMap", codeMap);
		rows.addLabel("Source encoding:");
		rows.add(codeCombo);
		editor.setCodeCombo(codeCombo);

		Combo languageCombo = createCombo(page);
		// A blank item 0 comes before the codes, so Language.values()[i] sits at item i+1.
		languageCombo.add("");
		Language[] languages = Language.values();
		for (int i = 0; i < languages.length; i++)
			languageCombo.add(languages[i].getCode());
		rows.addLabel("Language:");
		rows.add(languageCombo);
		editor.setLanguageCombo(languageCombo);

		Combo cachingCombo = createCombo(page);
		// No data is attached, so these three settings are known only by their item index 0 to 2.
		cachingCombo.setItems(new String[] { "Use the cache", "Revalidate cached pages", "Do not use the cache" });
		rows.addLabel("Download cache:");
		rows.add(cachingCombo);
		editor.setCachingCombo(cachingCombo);

		PathChooser userAgent = new PathChooser(page);
		rows.addLabel("User agent:");
		rows.add(userAgent, GridSpec.horizontalFill(150, 0));
		editor.setUserAgentChooser(userAgent);

		Button urlInfoCheckbox = WidgetUtils.createCheckButton(page, "Include URL information");
		rows.add(urlInfoCheckbox, GridSpec.spannedDefault(2));
		Button indexFeedsCheckbox = WidgetUtils.createCheckButton(page, "Index the items of feeds");
		rows.add(indexFeedsCheckbox, GridSpec.spannedDefault(2));
		editor.setUrlInfoCheckbox(urlInfoCheckbox);
		editor.setIndexFeedsCheckbox(indexFeedsCheckbox);

		Button fileRadio = WidgetUtils.createRadioButton(page, "Script file:");
		final Button fileButton = WidgetUtils.createPushButton(page, " ... ");
		scriptFileButton = fileButton;
		rows.add(fileRadio);
		rows.add(fileButton, GridSpec.horizontalFill(0, 0));
		fileButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				FileDialog dialog = new FileDialog(shell, SWT.OPEN);
				dialog.setText("Select Script File");
				String file = dialog.open();
				// The data holds the path and the label shows it. A cancelled dialog leaves both
				// unchanged.
				if (file != null) {
					fileButton.setData(file);
					fileButton.setText(file);
				}
			}
		});
		Button textRadio = WidgetUtils.createRadioButton(page, "Script:");
		Text textField = new Text(page, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL);
		rows.add(textRadio, GridSpec.aligned(SWT.LEFT, SWT.TOP));
		rows.add(textField, GridSpec.fillBoth(150, 40));
		editor.setFileRadio(fileRadio);
		editor.setFileButton(fileButton);
		editor.setTextRadio(textRadio);
		editor.setTextField(textField);
	}

	private void createAccessTab() {
		Composite page = addTab("&Access");
		GridBuilder rows = new GridBuilder(page, 2, 4, 4, 7);
		usernameText = WidgetUtils.createTextField(page);
		passwordText = WidgetUtils.createTextField(page);
		// The echo character masks the typed password on screen.
		passwordText.setEchoChar('*');
		realmText = WidgetUtils.createTextField(page);
		// Filled directly from the SourceSpec in the constructor rather than through the editor.
		referrerText = WidgetUtils.createTextField(page);
		rows.addLabel("Username:");
		rows.add(usernameText, GridSpec.horizontalFill(100, 0));
		rows.addLabel("Password:");
		rows.add(passwordText, GridSpec.horizontalFill(100, 0));
		rows.addLabel("Realm:");
		rows.add(realmText, GridSpec.horizontalFill(100, 0));
		rows.addLabel("Referrer:");
		rows.add(referrerText, GridSpec.horizontalFill(150, 0));
		Composite loginRow = new Composite(page, SWT.NONE);
		GridBuilder loginColumns = new GridBuilder(loginRow, 3, 4);
		formLoginText = WidgetUtils.createTextField(loginRow);
		// Not editable, so its value changes only through setFormLogin, called by the choose and
		// Clear buttons.
		formLoginText.setEditable(false);
		loginColumns.add(formLoginText, GridSpec.horizontalFill(150, 0));
		Button chooseButton = loginColumns.addButton(" ... ", GridSpec.DEFAULT);
		Button clearButton = loginColumns.addButton("Clear", GridSpec.DEFAULT);
		rows.addLabel("Form login:");
		rows.add(loginRow, GridSpec.horizontalFill(150, 0));
		// The logins are those of the document's list.
		chooseButton.setEnabled(document.getDocumentSet() != null);
		chooseButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				FormLoginListDialog dialog = new FormLoginListDialog(shell, document.getDocumentSet());
				// A login is taken only when the dialog ends with OK and a login is selected;
				// otherwise the current one stays.
				dialog.create();
				if (dialog.open() == DialogResult.OK && dialog.getSelectedLogin() != null)
					setFormLogin(dialog.getSelectedLogin());
			}
		});
		clearButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Clearing sets the data to null, so OK then stores no form login in the
				// SourceSpec.
				setFormLogin(null);
			}
		});
	}

	public StringPair getMode() {
		return mode;
	}

	/**
	 * The control whose text is the dialog's title.
	 */
	public Shell getTitleControl() {
		return shell;
	}

	/**
	 * The basic authentication entered, with its realm; null without a username.
	 */
	public Credentials getCredentials() {
		// A null here means no username, and then no credentials are built even if a password was
		// typed.
		String username = WidgetUtils.getTextOrNull(usernameText);
		if (username == null)
			return null;
		// The password is read raw, so an empty field gives an empty string rather than null; the
		// realm may be null.
		return new BasicCredentials(username, passwordText.getText(), WidgetUtils.getTextOrNull(realmText));
	}

	public void setCredentials(Credentials credentials) {
		// Null credentials empty all three fields. Only BasicCredentials carry a realm; any other
		// type leaves the realm field empty.
		WidgetUtils.setTextOrEmpty(usernameText, credentials == null ? null : credentials.getUsername());
		WidgetUtils.setTextOrEmpty(passwordText, credentials == null ? null : credentials.getPassword());
		WidgetUtils.setTextOrEmpty(realmText, credentials instanceof BasicCredentials
				? ((BasicCredentials) credentials).getRealm() : null);
	}

	public String getReferrer() {
		return WidgetUtils.getTextOrNull(referrerText);
	}

	/**
	 * Shows the form login the document uses; it is chosen in the Form Logins dialog, and OK
	 * stores it.
	 */
	public void setFormLogin(FormLogin formLogin) {
		// The data is what OK stores; the text is only the displayed name.
		formLoginText.setData(formLogin);
		WidgetUtils.setTextOrEmpty(formLoginText, formLogin == null ? null : formLogin.getName());
	}
}
