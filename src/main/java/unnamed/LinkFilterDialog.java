/*
 * Edits one link-filter rule in a modal dialog. populateFields copies the given rule into the
 * widgets and calls refresh, which runs again on pattern and match-type changes and enables OK
 * only for a usable pattern. OK replaces rule with a new IncludeRule or FilterRule built from the
 * widgets and closes the dialog. getFilter therefore returns the new rule after OK and the rule
 * passed in otherwise.
 */
package unnamed;

import java.util.regex.Pattern;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;

/**
 * Dialog used to create and edit link filters.
 */
public class LinkFilterDialog extends ModalDialog implements Refreshable {

  /**
   * Starts as the rule being edited; OK assigns a new object here instead of changing the
   * original.
   */
  private MatchRule rule;
  private final StatusPanel statusPanel;
  private final Text patternText;
  private final Button wildcardButton;
  private final Button regexButton;
  private final Combo linkTypeCombo;
  private final Button excludeButton;
  private final Button includeButton;
  private final Spinner depthSpinner;
  /**
   * Initialized before the constructor body, while the widget fields it reads are still unset; it
   * reads them only when clicked, after construction.
   */
  private final ActionButton okButton = new ActionButton("OK") {
      
    public void onSelected(SelectionEvent e)
    {
      PatternType type;
      if (wildcardButton.getSelection())
        type = PatternType.WILDCARD;
      else
        type = PatternType.REGEXP;
      String pattern = patternText.getText();
      RuleTarget target = null;
      // Maps the combo index to a target: 0 ("Filter all links") and any other index, including -1
      // for no selection, leave target null, 1 gives ANCHOR and 2 gives IMAGE.
      switch (linkTypeCombo.getSelectionIndex())
      {
      default:
        break;

      case 1:
        target = RuleTarget.ANCHOR;
        break;

      case 2:
        target = RuleTarget.IMAGE;
        break;
      }
      // Exclude is the fallback: if neither radio is selected, a FilterRule is built.
      if (includeButton.getSelection())
        rule = new IncludeRule(type, pattern, target, depthSpinner.getSelection());
      else
        rule = new FilterRule(type, pattern, target, depthSpinner.getSelection());
      LinkFilterDialog.this.close(DialogResult.OK);
    }
    
  };
  
  public LinkFilterDialog(Shell parent, MatchRule rule)
  {
    // Defaults isUrlSet to false, so a rule that has a pattern opens as an edit.
    this(parent, rule, false);
  }
  
  public LinkFilterDialog(Shell parent, MatchRule rule, boolean isUrlSet)
  {
    super(parent, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
    this.rule = rule;
    // Example: a pattern "*.gif" with isUrlSet false gives "Edit Link Filter", while an empty
    // pattern or isUrlSet true gives "Add Link Filter"; the message below uses the same test.
    String text = rule.getPattern().length() != 0 && !isUrlSet ? "Edit Link Filter" : "Add Link Filter";
    Image image = new Image(Display.getCurrent(), getClass().getResourceAsStream("applypatch_wizban.gif"));
    String messageText = rule.getPattern().length() != 0 && !isUrlSet ? "Change filter settings" : "Create a new link filter";
    statusPanel = new StatusPanel(shell, text, messageText, image);
    
    // dialog area
    Composite dialogArea = new Composite(shell, SWT.NONE);
    
    // input fields
    Composite inputArea = new Composite(dialogArea, SWT.NONE);
    patternText = WidgetUtils.createTextField(inputArea);
    initialFocus = patternText;
    
    Composite matchTypeSection = new Composite(inputArea, SWT.NONE);
    GridBuilder grid = new GridBuilder(matchTypeSection, 1, 2, 1, 0);
    wildcardButton = WidgetUtils.createRadioButton(matchTypeSection, "Wildcard");
    regexButton = WidgetUtils.createRadioButton(matchTypeSection, "Regular Expression");
    grid.add(wildcardButton);
    grid.add(regexButton);
    
    Composite filterTypeSection = new Composite(inputArea, SWT.NONE);
    grid = new GridBuilder(filterTypeSection, 1, 2, 1, 0);
    excludeButton = WidgetUtils.createRadioButton(filterTypeSection, "Exclude links matching this pattern");
    includeButton = WidgetUtils.createRadioButton(filterTypeSection, "Include only links matching this pattern");
    grid.add(excludeButton);
    grid.add(includeButton);
    
    linkTypeCombo = new Combo(inputArea, SWT.READ_ONLY | SWT.DROP_DOWN);
    linkTypeCombo.setItems(new String[] {
        "Filter all links",
        "Filter only anchors (<a> tags)",
        "Filter only images (<img> tag)"
    });
    
    // allow for <= 2 digits
    depthSpinner = new Spinner(inputArea, SWT.BORDER);
    depthSpinner.setMinimum(0);
    depthSpinner.setMaximum(99);
    
    // button area
    Composite buttonArea = new Composite(dialogArea, SWT.NONE);
    
    GridBuilder buttonGrid = new GridBuilder(buttonArea, 2, 4);
    Button button = buttonGrid.addButton(okButton);
    // Pressing Enter in the dialog triggers OK because it is the shell's default button.
    shell.setDefaultButton(button);
    buttonGrid.addButton(new CancelAction(this));
    
    GridFormBuilder controlGrid = new GridFormBuilder(inputArea, SWT.NONE);
    controlGrid.setIndent(0);
    controlGrid.addLabeledControlWithLayout("URL Pattern",
        patternText, GridSpec.hinted(180, 0));
    controlGrid.addLabeledControlWithLayout("Match Type",
        matchTypeSection, GridSpec.aligned(SWT.BEGINNING, SWT.TOP));
    controlGrid.addLabeledControlWithLayout("Filter Type",
        filterTypeSection, GridSpec.aligned(SWT.BEGINNING, SWT.TOP));
    controlGrid.addLabeledControl("Link Type", linkTypeCombo);
    controlGrid.addLabeledControl("Link Depth", depthSpinner);
    
    GridBuilder areaGrid = new GridBuilder(dialogArea, 1, 1, 7, 7);
    areaGrid.add(inputArea);
    areaGrid.add(buttonArea, GridSpec.aligned(SWT.END, SWT.CENTER));
    
    GridBuilder dialogGrid = new GridBuilder(shell, 1);
    dialogGrid.add(statusPanel, GridSpec.FILL_VERTICAL);
    dialogGrid.add(new Label(shell, SWT.SEPARATOR | SWT.HORIZONTAL | SWT.SHADOW_OUT), GridSpec.FILL_VERTICAL);
    dialogGrid.add(dialogArea, GridSpec.FILL_VERTICAL);
    
    // Only pattern and match-type changes trigger refresh; filter type, link type and depth do not
    // affect validity.
    EventForwarder watcher = new EventForwarder(this);
    patternText.addModifyListener(watcher);
    wildcardButton.addSelectionListener(watcher);
    regexButton.addSelectionListener(watcher);
    
    WidgetUtils.installTextListeners(shell);

    // Runs after the listeners are attached, and its own closing refresh sets OK's initial state.
    populateFields();
    
    shell.setText(text);
    shell.pack();
  }
  
  public void refresh() {
    String pattern = WidgetUtils.getTextOrNull(patternText);
    boolean valid = false;
    
    // Null counts as no pattern and disables OK without showing an error.
    if (pattern == null) {
      valid = false;
      statusPanel.showMessagePage();
    } else if (wildcardButton.getSelection()) {
      valid = true;
      statusPanel.showMessagePage();
    } else {
      try {
        // Compiled only to test its syntax, and the result is discarded. PatternSyntaxException is
        // an IllegalArgumentException, so its message, for instance for "a(", appears in the
        // status panel and OK stays disabled.
        Pattern.compile(pattern);
        statusPanel.showMessagePage();
        valid = true;
      } catch (IllegalArgumentException e) {
        statusPanel.showError(e.getMessage());
      }
    }
    
    okButton.setEnabled(valid);
  }
  
  public MatchRule getFilter() {
    return rule;
  }
  
  /**
   * Reverses the OK handler's mapping: REGEXP selects Regular Expression and any other type
   * selects Wildcard; IncludeRule selects include and FilterRule exclude; a null target selects
   * index 0, ANCHOR 1 and IMAGE 2.
   */
  private void populateFields() {
    
    if (rule.getType() == PatternType.REGEXP) {
      wildcardButton.setSelection(false);
      regexButton.setSelection(true);
    } else {
      wildcardButton.setSelection(true);
      regexButton.setSelection(false);
    }
    if (rule instanceof IncludeRule) {
      includeButton.setSelection(true);
    } else if (rule instanceof FilterRule) {
      excludeButton.setSelection(true);
    } else {
      // A rule of any other class leaves both filter-type radios unselected.
      assert false;
    }
    
    // Any other target leaves the combo's selection unchanged.
    if (rule.getTarget() == null) {
      linkTypeCombo.select(0);
    } else if (rule.getTarget() == RuleTarget.ANCHOR) {
      linkTypeCombo.select(1);
    } else if (rule.getTarget() == RuleTarget.IMAGE) {
      linkTypeCombo.select(2);
    }

    depthSpinner.setSelection(rule.getDepth());
    
    patternText.setText(rule.getPattern());
    refresh();
  }
}
