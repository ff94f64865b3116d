package unnamed;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;

/**
 * Static helpers for building and adjusting SWT widgets.
 */
public class WidgetUtils {
	/**
	 * Installs select all listeners for all text fields in composite.
	 */
	public static void installTextListeners(Composite composite) {
		// Recurses into nested composites; every Text gets the same shared focus and key listener
		// instances.
		Control[] controls = composite.getChildren();
		for (int i = 0; i < controls.length; ++i) {
			Control c = controls[i];
			if (c instanceof Text) {
				c.addFocusListener(SelectAllFocusListenerHolder.get());
				c.addKeyListener(SelectAllKeyListenerHolder.get());
			} else if (c instanceof Composite) {
				installTextListeners((Composite) c);
			}
		}
	}

	public static void centerShell(Shell shell) {
		// Only the client area's width and height are used. Example: an area of 1920x1080 and a
		// shell of 800x600 place the shell at 560,240.
		Rectangle bds = shell.getDisplay().getClientArea();
		int x = bds.width;
		int y = bds.height;
		int u = shell.getBounds().width;
		int v = shell.getBounds().height;
		shell.setBounds((x - u) / 2, (y - v) / 2, u, v);
	}

	private static Button createButton(Composite parent, int style,
			String caption) {
		Button button = new Button(parent, style);
		button.setText(caption);
		return button;
	}

	public static Button createPushButton(Composite parent, String caption) {
		return createButton(parent, SWT.PUSH, caption);
	}

	public static Button createCheckButton(Composite parent, String caption) {
		return createButton(parent, SWT.CHECK, caption);
	}

	/**
	 * Margins and spacing are zero, so the layout adds no gaps of its own.
	 */
	public static GridLayout createGridLayout(int columns) {
		return createGridLayout(columns, false);
	}

	public static GridLayout createGridLayout(int columns,
			boolean columnsEqualWidth) {
		GridLayout layout = new GridLayout(columns, columnsEqualWidth);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.horizontalSpacing = 0;
		layout.verticalSpacing = 0;
		return layout;
	}

	public static Label createLabel(Composite parent, int alignment) {
		return createLabel(parent, null, alignment);
	}

	public static Label createLabel(Composite parent, String text) {
		return createLabel(parent, text, SWT.LEFT);
	}

	/**
	 * A null text leaves the label without text.
	 */
	public static Label createLabel(Composite parent, String text, int style) {
		Label label = new Label(parent, style);
		if (text != null)
			label.setText(text);
		return label;
	}

	public static Button createRadioButton(Composite parent, String caption) {
		return createButton(parent, SWT.RADIO, caption);
	}

	public static Label createSeparator(Composite parent) {
		return new Label(parent, SWT.HORIZONTAL | SWT.SEPARATOR
				| SWT.SHADOW_OUT);
	}

	public static Text createTextField(Composite parent) {
		return createTextField(parent, 0);
	}

	/**
	 * A maxLen of zero or below sets no text limit.
	 */
	public static Text createTextField(Composite parent, int maxLen) {
		return createTextField(parent, maxLen, SWT.LEFT);
	}

	public static Text createTextField(Composite parent, int maxLen, int flags) {
		Text textField = new Text(parent, SWT.BORDER | SWT.SINGLE
				| flags);
		if (maxLen > 0) {
			textField.setTextLimit(maxLen);
		}
		return textField;
	}

	/*
	 * Column widths are given as double, as ratios for weighted columns.
	 */
	public static void setColumnWidths(Table table, double[] columnSpecs,
			int width) {
		// The weights are summed before the column count is checked.
		double total = 0;
		for (int i = 0; i < columnSpecs.length; ++i) {
			total += columnSpecs[i];
		}
		if (table.getColumnCount() != columnSpecs.length) {
			throw new IllegalArgumentException(
					"Table column count does not match weights array length.");
		}
		for (int i = 0; i < table.getColumnCount(); ++i) {
			// Example: width 300 with weights 1 and 2 gives 100 and 200; width 100 with weights 1,
			// 1, 1 gives 33 each, because floor leaves the remainder unused.
			int u = (int) Math.floor((width / total) * columnSpecs[i]);
			table.getColumn(i).setWidth(u);
		}
	}

	/**
	 * Returns the trimmed text contained in {@code combo}.
	 * 
	 * @param combo a combo
	 * @return trimmed text, or null if text field is empty or contains only white space. 
	 */
	public static String getTextOrNull(Combo combo) {
		// Whitespace-only text counts as empty and returns null.
		String text = combo.getText().trim();
		if (text.length() == 0) {
			text = null;
		}
		return text;
	}

	/**
	 * Returns the trimmed text contained in {@code field}.
	 * 
	 * @param field a text field
	 * @return trimmed text, or null if text field is empty or contains only white space. 
	 */
	public static String getTextOrNull(Text field) {
		String text = field.getText().trim();
		if (text.length() == 0) {
			text = null;
		}
		return text;
	}

	/**
	 * Packs all columns of a table.
	 */
	public static void packColumns(Table list) {
		int colCount = list.getColumnCount();
		for (int i = 0; i < colCount; ++i) {
			list.getColumn(i).pack();
		}
	}

	/**
	 * Text controls keep their own background; composites are colored and searched recursively.
	 */
	private static void setBackgroundRecursive(Composite comp, Color color) {
		comp.setBackground(color);
		Control[] controls = comp.getChildren();
		for (int i = 0; i < controls.length; i++) {
			Control c = controls[i];
			if (c instanceof Composite)
				setBackgroundRecursive((Composite) c, color);
			else if (!(c instanceof Text)) {
				c.setBackground(color);
			}
		}
	}

	/**
	 * Set background color of all children of tab folder.
	 * 
	 * @param folder a tab folder
	 * @param color background color
	 */
	public static void setTabBackground(TabFolder folder, Color color) {
		TabItem[] items = folder.getItems();
		// Only tab controls that are composites are colored; the folder itself keeps its color.
		for (int i = 0; i < items.length; i++)
			if (items[i].getControl() instanceof Composite) {
				setBackgroundRecursive((Composite) items[i].getControl(), color);
			}
	}

	/**
	 * Sets the state on the composite and on every descendant.
	 */
	public static void setEnabledRecursive(Composite comp, boolean enabled) {
		comp.setEnabled(enabled);
		Control[] controls = comp.getChildren();
		for (int i = 0; i < controls.length; i++) {
			Control c = controls[i];
			if (c instanceof Composite)
				setEnabledRecursive((Composite) c, enabled);
			else
				c.setEnabled(enabled);
		}
	}

	/**
	 * Sets text in specified text field.
	 * 
	 * @param field the field to set text in.
	 * @param text the text to set in the field; if null, empty string is set
	 */
	public static void setTextOrEmpty(Combo field, String text) {
		if (text != null)
			field.setText(text);
		else
			field.setText(""); //$NON-NLS-1$
	}

	/**
	 * Sets text in specified text field.
	 * 
	 * @param field the field to set text in.
	 * @param text the text to set in the field; if null, empty string is set
	 */
	public static void setTextOrEmpty(Text field, String text) {
		if (text != null)
			field.setText(text);
		else
			field.setText(""); //$NON-NLS-1$
	}

	/**
	 * Shows a message box with an error icon.
	 * 
	 * @param boxText
	 *            text in title bar of message box
	 * @param text
	 *            message text
	 */
	public static void showError(String boxText, String text) {
		showMessage(boxText, text, SWT.ICON_ERROR);
	}

	/**
	 * Shows an exception message box.
	 * 
	 * @param e
	 *            the exception to show
	 */
	public static void showException(final Throwable e) {
		// The stack trace goes to standard error first; getActiveShell returns null when no shell
		// is active.
		e.printStackTrace();
		Shell parent = Display.getDefault().getActiveShell();
		final ErrorDialog r = new ErrorDialog(parent, e);
		r.create();
		r.open();
	}

	/**
	 * Shows a message box.
	 * 
	 * @param title
	 *            title of message box
	 * @param message
	 *            message text
	 * @param type
	 *            an SWT icon style
	 */
	public static void showMessage(String title, String message, int type) {
		// This must be called on the UI thread. Desktop reports start-up errors before any window
		// exists, so the display is made if there is none yet.
		Display display = Display.getDefault();
		Shell parent = display.getActiveShell();
		// With no active window (none yet, hidden in the tray, or another program in front) the
		// box gets a shell of its own.
		Shell owner = parent == null ? new Shell(display) : null;
		MessageBox messageBox = new MessageBox(parent == null ? owner : parent, SWT.OK | type);
		messageBox.setMessage(message);
		messageBox.setText(title);
		messageBox.open();
		if (owner != null) {
			owner.dispose();
		}
	}

	/**
	 * Shows a message box with a warning icon.
	 * 
	 * @param title text in title bar of message box
	 * @param message message text
	 */
	public static void showWarning(String title, String message) {
		showMessage(title, message, SWT.ICON_WARNING);
	}

	/**
	 * Prevent instances of this class (contains only static methods).
	 */
	private WidgetUtils() {
		/* empty */
	}

	/**
	 * Returns the select all key listener used by {@link WidgetUtils#installTextListeners}.
	 * @return select key listener
	 */
	public static KeyListener getSelectAllKeyListener() {
		// This is the same shared instance that installTextListeners attaches.
		return SelectAllKeyListenerHolder.get();
	}
}
