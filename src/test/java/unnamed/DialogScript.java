package unnamed;

import static org.junit.Assert.assertTrue;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;

/**
 * Drives modal dialogs for the dialog tests: runs the actions in turn on the UI thread while the
 * dialogs run their own event loops. An action returns false while what it needs is not shown yet.
 * A failure closes every shell but the tests' parent, so the dialog under test returns.
 */
public abstract class DialogScript implements Runnable {
	private final Display display = Display.getDefault();
	private final Shell parent;
	private final int count;
	private final long begin = System.currentTimeMillis();
	private int step;
	private Throwable failure;
	private Shell seen;
	private long seenAt;

	public DialogScript(Shell parent, int count) {
		this.parent = parent;
		this.count = count;
	}

	protected abstract boolean act(int n) throws Exception;

	public void start() {
		display.timerExec(50, this);
	}

	public void run() {
		try {
			// Waits first until the dialog has been shown and taken the focus.
			if (step == 0 ? System.currentTimeMillis() - begin > 500 : act(step - 1))
				step++;
			if (step <= count && System.currentTimeMillis() - begin > 30000)
				throw new AssertionError("step " + step + " timed out");
		} catch (Throwable e) {
			failure = e;
			step = count + 1;
			Shell[] shells = display.getShells();
			for (int i = 0; i < shells.length; i++)
				if (shells[i] != parent)
					shells[i].dispose();
		}
		if (step <= count)
			display.timerExec(50, this);
	}

	public void finish() throws Throwable {
		while (step <= count)
			if (!display.readAndDispatch())
				display.sleep();
		if (failure != null)
			throw failure;
	}

	/**
	 * The shell with the title once it has been shown for a while, else null.
	 */
	public Shell opened(String text) {
		Shell[] shells = display.getShells();
		Shell found = null;
		for (int i = 0; i < shells.length; i++)
			if (!shells[i].isDisposed() && shells[i].isVisible() && text.equals(shells[i].getText()))
				found = shells[i];
		if (found != seen) {
			seen = found;
			seenAt = System.currentTimeMillis();
		}
		return found != null && System.currentTimeMillis() - seenAt > 300 ? found : null;
	}

	/**
	 * Presses a button that opens a nested dialog, after this step has returned.
	 */
	public void clickLater(final Composite where, final String text) {
		display.asyncExec(new Runnable() {
			public void run() {
				click(where, text);
			}
		});
	}

	/**
	 * The first control of the class within the parent, with the text when one is given.
	 */
	public static Control find(Composite parent, Class type, String text) {
		Control[] children = parent.getChildren();
		for (int i = 0; i < children.length; i++) {
			if (type.isInstance(children[i]) && (text == null || text.equals(((Button) children[i]).getText())))
				return children[i];
			if (children[i] instanceof Composite) {
				Control found = find((Composite) children[i], type, text);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/**
	 * Presses a button, which must be enabled.
	 */
	public static void click(Composite parent, String text) {
		Button button = (Button) find(parent, Button.class, text);
		assertTrue(text + " enabled", button.isEnabled());
		button.notifyListeners(SWT.Selection, new Event());
	}

	public static void select(Button button, boolean selected) {
		button.setSelection(selected);
		button.notifyListeners(SWT.Selection, new Event());
	}

	public static Object field(Object owner, String name) throws Exception {
		java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}
}
