/*
 * Lets the user enter an XSL stylesheet path, by typing it or choosing it from a picker, plus an
 * optional URL pattern, and hands them back as an XslStylesheet once OK is pressed. The
 * constructor builds the widgets, wires their listeners and runs a first refresh. After that,
 * edits to the stylesheet field are forwarded to this dialog, and refresh checks the path against
 * XslStylesheet.XSL_FILE_PATTERN, enabling OK only on a match. Calling setStylesheet before
 * opening fills the fields so that OK edits that object in place; otherwise OK creates a new one.
 */
package unnamed;

import java.io.File;
import java.io.InputStream;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * A dialog that prompts the user for details of an XSL stylesheet and an
 * optional URL pattern.
 */
public class StylesheetDialog extends ModalDialog implements Refreshable {
	public static final StringPair ADD_TRANSFORMATION = new StringPair(
			"Add Transformation", "Add a new transformation");
	public static final StringPair EDIT_TRANSFORMATION = new StringPair(
			"Edit Transformation", "Edit transformation settings");

	private final File stylesheetFile;
	private Button okButton;
	private XslStylesheet stylesheet;
	private final Text stylesheetText;
	private final Text urlPatternText;
	/**
	 * True only until the first refresh, so a dialog that opens with an empty path shows its
	 * message page rather than an error.
	 */
	private boolean initializing;
	private StatusPanel header;

	public StylesheetDialog(Shell parent, StringPair message,
			final File stylesheetFile) {
		super(parent, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);

		this.stylesheetFile = stylesheetFile;

		// create widgets
		Composite container = new Composite(shell, SWT.NONE);

		Composite body = new Composite(container, SWT.NONE);

		Composite stylesheetRow = new Composite(body, SWT.NONE);
		GridBuilder builder = new GridBuilder(stylesheetRow, 2, 4);
		stylesheetText = WidgetUtils.createTextField(stylesheetRow);
		builder.add(stylesheetText, GridSpec.horizontalFill(130, 0));
		Button chooseStylesheetButton = builder.addButton(" ... ",
				GridSpec.DEFAULT);

		Composite patternRow = new Composite(body, SWT.NONE);
		builder = new GridBuilder(patternRow, 2, 4);
		urlPatternText = WidgetUtils.createTextField(patternRow);
		builder.add(urlPatternText, GridSpec.FILL_VERTICAL);
		builder.addLabel("(optional)");

		Composite buttonRow = new Composite(container, SWT.NONE);
		builder = new GridBuilder(buttonRow, 2, 4);
		okButton = builder.addButton("OK");
		Button cancelButton = builder.addButton("Cancel");

		// layout
		builder = new GridBuilder(body, 2, 7, 3, 0);
		builder.addLabel("Stylesheet");
		builder.add(stylesheetRow);
		builder.addLabel("URL Pattern");
		builder.add(patternRow, GridSpec.FILL_VERTICAL);

		builder = new GridBuilder(container, 1, 0, 7, 7);
		builder.add(body);
		builder.add(buttonRow, GridSpec.FILL_HORIZONTAL);

		builder = new GridBuilder(shell, 1, 0, 0, 0);

		// header
		InputStream headerImageIn = getClass().getResourceAsStream(
				"refactor_wiz.gif");
		Image headerImage = new Image(Display.getCurrent(), headerImageIn);

		header = new StatusPanel(shell, message.getFirst(), message.getSecond(),
				headerImage);

		builder.add(header, GridSpec.FILL_VERTICAL);

		// separator
		builder.add(WidgetUtils.createSeparator(shell), GridSpec.FILL_VERTICAL);
		builder.add(container);

		// set some properties
		shell.setText(message.getFirst());
		shell.pack();

		// attach listeners
		stylesheetText.addModifyListener(new EventForwarder(this));

		chooseStylesheetButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				chooseStylesheet();
			}
		});

		okButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				String name = WidgetUtils.getTextOrNull(urlPatternText);
				String path = stylesheetText.getText();

				// A null stylesheet means setStylesheet was never called, so a new one is built;
				// otherwise the existing object is updated in place and the caller's reference
				// sees the change.
				if (stylesheet == null) {
					stylesheet = new XslStylesheet(name, path);
				} else {
					stylesheet.setUriPattern(name);
					stylesheet.setPath(path);
				}

				close(DialogResult.OK);
			}
		});

		shell.setDefaultButton(okButton);

		cancelButton.addSelectionListener(new CancelAction(this));

		WidgetUtils.installTextListeners(shell);

		initialFocus = stylesheetText;

		initializing = true;
		refresh();
	}

	private void chooseStylesheet() {
		StylesheetPicker picker = new StylesheetPicker(getShell(), AppContext.getInstance().getStylesheets(), stylesheetFile);
		// Preselects the entry whose name matches the current field text; the field changes only
		// if the picker closes with OK.
		picker.selectByName(stylesheetText.getText());
		picker.open();
		if (picker.getResult() == DialogResult.OK) {
			stylesheetText.setText(picker.getSelectedName());
		}

		refresh();
	}

	public void refresh() {
		boolean pathOk = XslStylesheet.XSL_FILE_PATTERN.matcher(
				stylesheetText.getText().trim()).matches();

		// After the first call, a path that fails the pattern, such as an empty field, shows an
		// error; OK stays disabled in both cases until the path matches.
		if (initializing || pathOk) {
			header.showMessagePage();
		}

		else {
			header.showError("Stylesheet not specified");
		}

		okButton.setEnabled(pathOk);

		initializing = false;
	}

	public XslStylesheet getStylesheet() {
		return stylesheet;
	}

	public void setStylesheet(XslStylesheet s) {
		this.stylesheet = s;
		// Loads the given stylesheet's path and pattern into the fields; the argument must not be
		// null, since its path is read at once.
		this.stylesheetText.setText(s.getPath());
		WidgetUtils.setTextOrEmpty(urlPatternText, s.getUriPattern());
		refresh();
	}
}
