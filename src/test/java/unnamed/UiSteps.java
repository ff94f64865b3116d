package unnamed;

import static org.junit.Assert.assertTrue;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Drives dialogs through their widgets on the UI thread, also while a modal dialog runs its own
 * event loop: each step is tried until it returns true.
 */
public abstract class UiSteps implements Runnable {
	private final Display display = Display.getDefault();
	private int step;
	private long deadline;
	public Throwable failure;

	/**
	 * Runs step number n; returns false while what it waits for has not happened.
	 */
	protected abstract boolean step(int n) throws Exception;

	protected abstract int count();

	public void start() {
		deadline = System.currentTimeMillis() + 30000;
		display.timerExec(50, this);
	}

	public boolean isDone() {
		return step == count();
	}

	public void run() {
		try {
			if (step(step))
				step++;
			if (!isDone() && System.currentTimeMillis() > deadline)
				throw new AssertionError("step " + step + " timed out");
		} catch (Throwable e) {
			failure = e;
			step = count();
			Shell[] shells = display.getShells();
			for (int i = 0; i < shells.length; i++)
				if (shells[i].getParent() != null)
					shells[i].dispose();
		}
		if (!isDone())
			display.timerExec(50, this);
	}

	/**
	 * Runs the event loop until the steps are done.
	 */
	public void finish() throws Throwable {
		while (!isDone())
			if (!display.readAndDispatch())
				display.sleep();
		if (failure != null)
			throw failure;
	}

	public static Shell shell(String text) {
		Shell[] shells = Display.getDefault().getShells();
		for (int i = 0; i < shells.length; i++)
			if (!shells[i].isDisposed() && text.equals(shells[i].getText()))
				return shells[i];
		return null;
	}

	/**
	 * The first shown control of the class within the parent, with the text when one is given.
	 */
	public static Control find(Composite parent, Class type, String text) {
		Control[] children = parent.getChildren();
		for (int i = 0; i < children.length; i++) {
			if (!children[i].getVisible())
				continue;
			if (type.isInstance(children[i]) && (text == null || text.equals(textOf(children[i]))))
				return children[i];
			if (children[i] instanceof Composite) {
				Control found = find((Composite) children[i], type, text);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	private static String textOf(Control control) {
		if (control instanceof Button)
			return ((Button) control).getText();
		return ((Label) control).getText();
	}

	/**
	 * Presses a button, which must be enabled. Its action comes later, as an asyncExec.
	 */
	public static void click(Composite parent, String text) {
		Button button = (Button) find(parent, Button.class, text);
		assertTrue(text + " enabled", button.isEnabled());
		button.notifyListeners(SWT.Selection, new Event());
	}
}
