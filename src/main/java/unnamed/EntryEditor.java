/*
 * Binds the widgets of a document properties dialog to an AgentSettings entry. setEntry stores the
 * entry and calls load, which copies the entry's settings into the widgets, and save copies the
 * widgets back into the entry. Every widget setter must run before setEntry, since load
 * dereferences them all. Some setters attach a shared EventForwarder, so edits, selections and
 * traversals call refresh. refresh validates name, source and destinations in the status panel and
 * enables dependent controls. The dialog mode decides whether validation runs and whether editing
 * the name retitles the shell.
 */
package unnamed;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;

public class EntryEditor implements Refreshable {
  private Button autoStylesheetsCheckbox;
  private Button backupCheckbox;
  /**
   * The one forwarder attached to the name, URL, link depth, image-enable and script radio
   * widgets. Each of their events ends in refresh().
   */
  private EventForwarder listener = new EventForwarder(this);
  private ImageDepthPanel imagePanel;
  private StatusPanel status;
  private final DocumentPropertiesDialog dialog;
  private Text titleText;
  private DestinationListPanel destination;
  private Combo languageCombo;
  private Combo encodingCombo;
  private Text textField;
  private Button indexFeedsCheckbox;
  private Button editButton;
  private Button alternateImagesCheckbox;
  private Combo codeCombo;
  private Button enabledCheckbox;
  private Text urlText;
  /**
   * True from the end of load() until the next refresh in new-document mode. That refresh then
   * shows the message page instead of flagging the still-empty form as errors.
   */
  private boolean loaded;
  private Combo restrictCombo;
  private Spinner prioritySpinner;
  private Combo cachingCombo;
  private Button conditionalCheckbox;
  private Button textRadio;
  private Button okButton;
  private StylesheetListPanel stylesheetEditor;
  private FilterListEditor filterEditor;
  private Button urlInfoCheckbox;
  private Button fileRadio;
  private Spinner linkDepthSpinner;
  private Combo categoryCombo;
  private Button removeLinksCheckbox;
  private Button fileButton;

  public EntryEditor(DocumentPropertiesDialog ctx) {
    if (ctx == null)
      throw new NullPointerException();

    dialog = ctx;
  }

  public void refresh() {
    // In default-properties and quick-document modes the form is not validated and OK is always
    // enabled.
    if (dialog.getMode() != DocumentPropertiesDialog.DEFAULT_PROPERTIES && dialog.getMode() != DocumentPropertiesDialog.QUICK_DOCUMENT) {
      String name = WidgetUtils.getTextOrNull(titleText);
      String spec = WidgetUtils.getTextOrNull(urlText);

      // Checks run in priority order, so only the first problem is shown. A missing name or source
      // is an error that also disables OK. No destination or a long name is only a warning. For
      // example, a 40-character name warns with "length: 40".
      if (loaded && dialog.getMode() == DocumentPropertiesDialog.NEW_DOCUMENT) {
        status.showMessagePage();
        loaded = false;
      } else if (name == null) {
        status.showError("Name not specified");
      } else if (spec == null) {
        status.showError("Source URL / file not specified");
      } else if (destination.getDestinations().length == 0) {
        status.showWarning("No destination specified");
      } else if (name.length() > 31) {
        status.showWarning(new StringBuffer("Name is longer than 31 characters and will be truncated (length: ").append(name.length()).append(" characters)").toString());  //$NON-NLS-1$//$NON-NLS-2$
      } else {
        status.showMessagePage();
      }

      okButton.setEnabled(name != null && spec != null);
      // The restriction choice only applies when links are followed, so it is disabled at link
      // depth 0.
      restrictCombo.setEnabled(linkDepthSpinner.getSelection() > 0);
    } else {
      okButton.setEnabled(true);
    }

    // Runs in every mode. Image options follow the enable checkbox, the script text box follows
    // the text radio, and the file button follows the file radio.
    imagePanel.setEnabled(enabledCheckbox.getSelection());
    alternateImagesCheckbox.setEnabled(enabledCheckbox.getSelection());
    textField.setEnabled(textRadio.getSelection());
    fileButton.setEnabled(fileRadio.getSelection());
  }

  public void save() {
    // Requires an entry already set through setEntry. The name is stored trimmed.
    entry.setName(titleText.getText().trim());

    String folder = WidgetUtils.getTextOrNull(categoryCombo);
    // The Unfiled label, in any letter case, maps back to a null category, mirroring load's
    // display of null as Unfiled.
    if ("unfiled".equalsIgnoreCase(folder))
      folder = null;

    entry.setCategory(folder);

    String code = null;

    // Item 0 means no input encoding. Item i maps to codes[i-1], undoing the shift load() applies,
    // so item 3 stores codes[2].
    if (codeCombo.getSelectionIndex() > 0)
      code = ((String[]) codeCombo.getData("codes"))[codeCombo.getSelectionIndex() - 1];

    entry.setInputEncoding(code);

    String url = urlText.getText().trim();
    // Only text matching the URL pattern is escaped; anything else is stored exactly as trimmed.
    if (UrlUtil.URL_PATTERN.matcher(url).matches())
      url = UrlUtil.escapeUrl(url);

    entry.getSourceSpec().setUrl(url);
    entry.getSourceSpec().setMaxLinkDepth(linkDepthSpinner.getSelection());
    // The combo's data array is indexed by the selection, in the same order load() uses to select
    // null, DOMAIN, HOST, DIRECTORY.
    entry.getSourceSpec().setRestrictType(((RestrictType[]) restrictCombo.getData())[restrictCombo.getSelectionIndex()]);
    entry.getSourceSpec().setConditionalUpdate(conditionalCheckbox.getSelection());

    Credentials credentials = dialog.getCredentials();
    // Credentials are stored as an array of zero or one element. load() only restores a
    // single-element array.
    Credentials[] array = new Credentials[0];

    if (credentials != null)
      array = new Credentials[] { credentials };

    entry.getSourceSpec().setReferrer(dialog.getReferrer());
    entry.setCredentials(array);

    entry.setSchedules(scheduleEditor.getSchedules());
    entry.setDestinations(destination.getDestinations());

    ImageSize size = entry.getImageOptions();

    size.setWidth(imagePanel.getWidth());
    size.setHeight(imagePanel.getHeight());
    size.setBitsPerPixel(imagePanel.getDepth());
    size.setAlternate(alternateImagesCheckbox.getSelection());
    size.setEnabled(enabledCheckbox.getSelection());

    entry.setIncludeRules(filterEditor.getIncludeFilters());
    entry.setExcludeRules(filterEditor.getExcludeFilters());
    entry.setRemoveUnresolvedLinks(removeLinksCheckbox.getSelection());

    // The combo's data array holds the encoding names in the same order as its items.
    String[] encodings = (String[]) encodingCombo.getData();

    entry.setEncoding(encodings[encodingCombo.getSelectionIndex()]);

    // Item 0 stores no language. Any other item stores its displayed text, which load() matches
    // back by equals.
    if (languageCombo.getSelectionIndex() == 0)
      entry.setLanguage(null);
    else
      entry.setLanguage(languageCombo.getItem(languageCombo.getSelectionIndex()));

    entry.setUrlInfo(urlInfoCheckbox.getSelection());
    entry.setBackup(backupCheckbox.getSelection());
    entry.setIndexFeeds(indexFeedsCheckbox.getSelection());
    entry.setUserAgent(userAgentChooser.getText());
    entry.setPriority(prioritySpinner.getSelection());

    CacheMode mode;

    // Order must match load(): 0 DEFAULT, 1 REVALIDATE, 2 DISABLE. Any other index throws when assertions
    // are on and stores null otherwise.
    switch (cachingCombo.getSelectionIndex()) {
      case 0 :
        mode = CacheMode.DEFAULT;
        break;
      case 1 :
        mode = CacheMode.REVALIDATE;
        break;
      case 2 :
        mode = CacheMode.DISABLE;
        break;
      default :
        assert false;
        mode = null;
        break;
    }

    entry.setCaching(mode);

    NameValuePair script = null;

    // A script file is stored as the name; inline text as the value with a null name. load() tells
    // them apart by the name. Empty input or no radio stores null.
    if (fileRadio.getSelection()) {
      String scriptFile = (String) fileButton.getData();

      if (scriptFile != null)
        script = new NameValuePair(scriptFile);
    } else if (textRadio.getSelection()) {
      String scriptText = WidgetUtils.getTextOrNull(textField);

      if (scriptText != null) {
        script = new NameValuePair(null);
        script.setValue(scriptText);
      }
    }

    entry.setScript(script);
    entry.setXsltRules(stylesheetEditor.getStylesheets());
    entry.setAutoStylesheets(autoStylesheetsCheckbox.getSelection());
  }

  public void setAutoStylesheetsCheckbox(Button button) {
    this.autoStylesheetsCheckbox = button;
  }

  public void setBackupCheckbox(Button button) {
    this.backupCheckbox = button;
  }

  public void setStatus(StatusPanel panel) {
    this.status = panel;
  }

  public void setCachingCombo(Combo combo) {
    this.cachingCombo = combo;
  }

  public void setCategoryCombo(Combo combo) {
    this.categoryCombo = combo;
  }

  public void setConditionalCheckbox(Button button) {
    this.conditionalCheckbox = button;
  }

  public void setDestination(DestinationListPanel panel) {
    this.destination = panel;
    panel.setListener(this);
  }

  public void setFileButton(Button button) {
    this.fileButton = button;
  }

  public void setFileRadio(Button button) {
    this.fileRadio = button;
    button.addSelectionListener(listener);
  }

  public void setEncodingCombo(Combo combo) {
    this.encodingCombo = combo;
  }

  public void setTextField(Text text) {
    this.textField = text;
  }

  public void setTextRadio(Button button) {
    this.textRadio = button;
    button.addSelectionListener(listener);
  }

  public void setAlternateImagesCheckbox(Button button) {
    this.alternateImagesCheckbox = button;
  }

  public void setEnabledCheckbox(Button button) {
    this.enabledCheckbox = button;
    button.addSelectionListener(listener);
  }

  public void setImagePanel(ImageDepthPanel panel) {
    this.imagePanel = panel;
  }

  public void setRemoveLinksCheckbox(Button button) {
    this.removeLinksCheckbox = button;
  }

  public void setLanguageCombo(Combo combo) {
    this.languageCombo = combo;
  }

  public void setCodeCombo(Combo combo) {
    this.codeCombo = combo;
  }

  public void setFilterEditor(FilterListEditor editor) {
    this.filterEditor = editor;
  }

  public void setLinkDepthSpinner(Spinner spinner) {
    this.linkDepthSpinner = spinner;
    spinner.addSelectionListener(listener);
    // Traversal events also revalidate, so a value typed and then tabbed away from updates the
    // restriction combo.
    spinner.addTraverseListener(listener);
  }

  public void setBrowseButton(Button button) {
    this.browseButton = button;
  }

  public void setTitleText(Text text) {
    this.titleText = text;
    // Every keystroke in the name revalidates the form.
    text.addModifyListener(listener);
  }

  public void setOkButton(Button button) {
    this.okButton = button;
  }

  public void setPrioritySpinner(Spinner spinner) {
    this.prioritySpinner = spinner;
  }

  public void setIndexFeedsCheckbox(Button button) {
    this.indexFeedsCheckbox = button;
  }

  public void setRestrictCombo(Combo combo) {
    this.restrictCombo = combo;
  }

  public void setScheduleEditor(ScheduleListPanel panel) {
    this.scheduleEditor = panel;
  }

  /**
   * Copies the trimmed name into the shell caption as it is typed, and shows <Untitled> when the
   * name is blank.
   */
  private ModifyListener titleListener = new ModifyListener() {
    public void modifyText(ModifyEvent evt) {
      Text c = (Text) evt.widget;
      String s = c.getText().trim();

      if (s.length() == 0)
        s = "<Untitled>";

      c.getShell().setText(s);
    }
  };
  private ScheduleListPanel scheduleEditor;
  private PathChooser userAgentChooser;
  private AgentSettings entry;
  private Button browseButton;

  public void setEditButton(Button button) {
    this.editButton = button;
  }

  public void setUrlText(Text text) {
    this.urlText = text;
    // Every keystroke in the source revalidates the form.
    text.addModifyListener(listener);
  }

  public void setStylesheetEditor(StylesheetListPanel panel) {
    this.stylesheetEditor = panel;
  }

  public void setUrlInfoCheckbox(Button button) {
    this.urlInfoCheckbox = button;
  }

  public void setUserAgentChooser(PathChooser chooser) {
    this.userAgentChooser = chooser;
  }

  public void setEntry(AgentSettings entry) {
    // Replacing the entry reloads every widget from it immediately.
    this.entry = entry;
    load();
  }

  /**
   * Needs the status panel and all widgets set. It fills them from entry and finishes with
   * refresh().
   */
  public void load() {
    StringPair mode = dialog.getMode();
    status.setTitle(mode.getFirst());
    status.showMessage(mode.getSecond());

    // Removing the listener first prevents a second registration across repeated loads. In editing
    // modes it is re-added before the name text is filled in, so filling the name also retitles
    // the shell.
    titleText.removeModifyListener(titleListener);
    String folder = entry.getCategory();

    WidgetUtils.setTextOrEmpty(categoryCombo, folder == null ? "Unfiled" : folder);

    String code = entry.getInputEncoding();
    int index = 0;

    if (code != null) {
      // codeMap maps upper-cased codes to their index in the codes array. A -1 entry selects item
      // 0 (none); any other index shifts up by one, so index 2 selects item 3.
      index = ((Integer) ((Map) codeCombo.getData("codeMap")).get(code.toUpperCase())).intValue();

      if (index == -1)
        index = 0;
      else
        index++;
    }

    codeCombo.select(index);
    removeLinksCheckbox.setSelection(entry.isRemoveUnresolvedLinks());

    if (mode == DocumentPropertiesDialog.DEFAULT_PROPERTIES || mode == DocumentPropertiesDialog.QUICK_DOCUMENT) {
      dialog.getTitleControl().setText(mode.getFirst());
    } else {
      dialog.getTitleControl().setText(titleText.getText());
      titleText.addModifyListener(titleListener);
    }

    SourceSpec spec = entry.getSourceSpec();

    WidgetUtils.setTextOrEmpty(titleText, entry.getName());
    WidgetUtils.setTextOrEmpty(urlText, spec.getUrl());
    linkDepthSpinner.setSelection(spec.getMaxLinkDepth());

    RestrictType type = spec.getRestrictType();

    // Must match the order of restrictCombo's data array read by save(). Any other type leaves the
    // selection unchanged.
    if (type == null)
      restrictCombo.select(0);
    else if (type == RestrictType.DOMAIN)
      restrictCombo.select(1);
    else if (type == RestrictType.HOST)
      restrictCombo.select(2);
    else if (type == RestrictType.DIRECTORY)
      restrictCombo.select(3);

    conditionalCheckbox.setSelection(spec.isConditionalUpdate());

    Credentials credential = null;
    // Only an entry with exactly one credential fills the dialog. None or several leave it null.
    if (entry.getCredentials().length == 1)
      credential = entry.getCredentials()[0];

    dialog.setCredentials(credential);
    dialog.setFormLogin(entry.getSourceSpec().getFormLogin());

    scheduleEditor.setSchedules(entry.getSchedules());

    ImageSize size = entry.getImageOptions();

    enabledCheckbox.setSelection(size.isEnabled());
    imagePanel.setDepth(size.getBitsPerPixel());
    imagePanel.setWidth(size.getWidth());
    imagePanel.setHeight(size.getHeight());
    alternateImagesCheckbox.setSelection(size.isAlternate());
    destination.setDestinations(entry.getDestinations());
    backupCheckbox.setSelection(entry.getBackup());

    String[] availableEncodings = (String[]) encodingCombo.getData();
    boolean found = false;
    int def = 0;

    // Selects the entry's encoding case-insensitively. If it is absent, the item named
    // Windows-1252 is selected, or item 0 if that name is not listed either.
    for (int i = 0; i < availableEncodings.length; i++) {
      if (availableEncodings[i].equalsIgnoreCase(entry.getEncoding())) {
        encodingCombo.select(i);
        found = true;
        break;
      } else if (availableEncodings[i].equalsIgnoreCase("Windows-1252")) {
        def = i;
      }
    }

    if (!found)
      encodingCombo.select(def);

    // Item 0 stays selected when no item equals the entry's language, including when the language
    // is null.
    languageCombo.select(0);

    String language = entry.getLanguage();
    int count = languageCombo.getItemCount();

    for (int i = 0; i < count; i++) {
      if (languageCombo.getItem(i).equals(language)) {
        languageCombo.select(i);
        break;
      }
    }

    urlInfoCheckbox.setSelection(entry.getUrlInfo());
    indexFeedsCheckbox.setSelection(entry.getIndexFeeds());

    // Include rules and exclude rules are joined into one array, includes first. save() reads them
    // back through the editor's separate include and exclude getters.
    List list = new ArrayList();

    list.addAll(Arrays.asList(entry.getIncludeRules()));
    list.addAll(Arrays.asList(entry.getExcludeRules()));
    filterEditor.setRules((MatchRule[]) list.toArray(new MatchRule[list.size()]));
    userAgentChooser.setText(entry.getUserAgent());

    CacheMode change = entry.getCaching();

    // The order must match save()'s switch: 0 DEFAULT, 1 REVALIDATE, 2 DISABLE.
    if (change == CacheMode.DEFAULT)
      cachingCombo.select(0);
    else if (change == CacheMode.REVALIDATE)
      cachingCombo.select(1);
    else if (change == CacheMode.DISABLE)
      cachingCombo.select(2);
    else
      assert false;

    prioritySpinner.setSelection(entry.getPriority());
    // Clearing the script widgets first keeps a previous entry's script file or text from
    // surviving a reload.
    fileButton.setData(null);
    textField.setText("");

    NameValuePair script = entry.getScript();

    // With no script, the file radio is selected with no file.
    if (script == null) {
      fileRadio.setSelection(true);
      textRadio.setSelection(false);
    } else if (script.getName() == null) {
      WidgetUtils.setTextOrEmpty(textField, script.getValue());
      fileRadio.setSelection(false);
      textRadio.setSelection(true);
    } else {
      fileButton.setData(script.getName());
      fileRadio.setSelection(true);
      textRadio.setSelection(false);
    }

    if (entry.getSourceSpec() != null) {
      File file = entry.getSourceSpec().getFile();

      textRadio.setEnabled(file != null); // disable unless local file

      if (file != null)
        stylesheetEditor.setSourceFile(file.getParentFile());
    } else {
      textRadio.setEnabled(false);
    }

    stylesheetEditor.setStylesheets(entry.getXsltRules());
    autoStylesheetsCheckbox.setSelection(entry.isAutoStylesheets());

    // A quick document locks its name, source, browse and edit buttons, conditional update and
    // schedules.
    if (mode == DocumentPropertiesDialog.QUICK_DOCUMENT) {
      titleText.setEnabled(false);
      browseButton.setEnabled(false);
      urlText.setEnabled(false);
      editButton.setEnabled(false);
      conditionalCheckbox.setEnabled(false);
      WidgetUtils.setEnabledRecursive(scheduleEditor, false);
    }

    // Set just before refresh, so that in new-document mode this first refresh shows the message
    // page and then clears the flag.
    loaded = true;
    refresh();
  }
}
