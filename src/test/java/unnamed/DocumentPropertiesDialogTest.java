package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The document properties dialog on a real display, driven through its widgets and the dialogs
 * its panels open.
 */
public class DocumentPropertiesDialogTest {
	private static Display display;
	private static Shell parent;

	@BeforeClass
	public static void setUp() throws Exception {
		File dir = File.createTempFile("properties", "");
		dir.delete();
		dir.mkdirs();
		System.setProperty("user.home", dir.getPath());
		System.setProperty("java.io.tmpdir", dir.getPath());
		System.setProperty("java.util.prefs.userRoot", new File(dir, "prefs").getPath());
		display = Display.getDefault();
		parent = new Shell(display);
	}

	@AfterClass
	public static void tearDown() {
		parent.dispose();
	}

	private static AgentSettings document() {
		AgentSettings doc = new AgentSettings("News", new SourceSpec("http://127.0.0.1/news/"));
		doc.setSchedules(new EnabledValue[] { new EnabledValue(new WeeklySchedule(2, 6, 0), true) });
		doc.setExcludeRules(new FilterRule[] { new FilterRule(PatternType.WILDCARD, "*.zip") });
		doc.setXsltRules(new XslStylesheet[] { new XslStylesheet("Plain", "plain.xsl") });
		doc.setDestinations(new ExportTarget[] { new DocumentFolder("/data/palm") });
		doc.setImageOptions(new ImageSize(120, 90, 4, true, true));
		return doc;
	}

	/**
	 * Runs the actions in turn on the UI thread while the dialogs run their own loops; an action
	 * returns false while what it needs is not shown yet.
	 */
	private static abstract class Script implements Runnable {
		private final int count;
		private final long begin = System.currentTimeMillis();
		private int step;
		private Throwable failure;
		private Shell seen;
		private long seenAt;

		Script(int count) {
			this.count = count;
		}

		protected abstract boolean act(int n) throws Exception;

		void start() {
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

		void finish() throws Throwable {
			while (step <= count)
				if (!display.readAndDispatch())
					display.sleep();
			if (failure != null)
				throw failure;
		}

		Shell opened(String text) {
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
		void clickLater(final Composite where, final String text) {
			display.asyncExec(new Runnable() {
				public void run() {
					click(where, text);
				}
			});
		}
	}

	static Control find(Composite parent, Class type, String text) {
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

	static void click(Composite parent, String text) {
		Button button = (Button) find(parent, Button.class, text);
		assertTrue(text + " enabled", button.isEnabled());
		button.notifyListeners(SWT.Selection, new Event());
	}

	static void select(Button button, boolean selected) {
		button.setSelection(selected);
		button.notifyListeners(SWT.Selection, new Event());
	}

	private static Object field(Object owner, String name) throws Exception {
		java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	private static Object widget(DocumentPropertiesDialog dialog, String name) throws Exception {
		return field(field(dialog, "editor"), name);
	}

	private static int rows(DocumentPropertiesDialog dialog, String panel) throws Exception {
		return ((Table) find((Composite) widget(dialog, panel), Table.class, null)).getItemCount();
	}

	@Test
	public void showsTheDocumentAndSavesTheChangesOnOk() throws Throwable {
		AgentSettings doc = document();
		final DocumentPropertiesDialog dialog = new DocumentPropertiesDialog(parent, doc, DocumentPropertiesDialog.PROPERTIES);
		Script script = new Script(5) {
			protected boolean act(int n) throws Exception {
				if (n == 0) {
					Text name = (Text) widget(dialog, "titleText");
					assertEquals("News", name.getText());
					assertEquals("http://127.0.0.1/news/", ((Text) widget(dialog, "urlText")).getText());
					assertEquals(1, rows(dialog, "categoriesEditor"));
					assertEquals(1, rows(dialog, "accessEditor"));
					assertEquals(1, rows(dialog, "linkEditor"));
					assertEquals(1, rows(dialog, "destination"));
					ImageDepthPanel images = (ImageDepthPanel) widget(dialog, "scheduleEditor");
					assertEquals(120, images.getWidth());
					assertEquals(4, images.getDepth());
					name.setText("Morning News");
					clickLater((Composite) widget(dialog, "categoriesEditor"), "Add");
					return true;
				}
				if (n == 1) {
					Shell schedule = opened("Add Schedule");
					if (schedule == null)
						return false;
					select((Button) find(schedule, Button.class, "&Always"), false);
					select((Button) find(schedule, Button.class, "&Daily"), true);
					click(schedule, "OK");
					return true;
				}
				if (n == 2) {
					if (rows(dialog, "categoriesEditor") != 2)
						return false;
					clickLater((Composite) widget(dialog, "accessEditor"), "Add");
					return true;
				}
				if (n == 3) {
					Shell filter = opened("Add Link Filter");
					if (filter == null)
						return false;
					((Text) find(filter, Text.class, null)).setText("*.pdf");
					click(filter, "OK");
					return true;
				}
				if (rows(dialog, "accessEditor") != 2)
					return false;
				click(dialog.shell, "OK");
				return true;
			}
		};
		script.start();
		assertSame(DialogResult.OK, dialog.open());
		script.finish();

		assertEquals("Morning News", doc.getName());
		assertEquals(2, doc.getSchedules().length);
		assertTrue(doc.getSchedules()[1].getValue() instanceof DailySchedule);
		assertEquals(2, doc.getExcludeRules().length);
		assertEquals("*.pdf", doc.getExcludeRules()[1].getPattern());
		assertEquals("http://127.0.0.1/news/", doc.getSourceSpec().getUrl());
		assertEquals(1, doc.getXsltRules().length);
		assertEquals("plain.xsl", doc.getXsltRules()[0].getPath());
		assertEquals("/data/palm", ((DocumentFolder) doc.getDestinations()[0]).getPath());
		assertEquals(new ImageSize(120, 90, 4, true, true), doc.getImageOptions());
	}

	@Test
	public void cancelChangesNothingAndAnEmptySourceIsRefused() throws Throwable {
		AgentSettings doc = document();
		final int depth = doc.getSourceSpec().getMaxLinkDepth();
		final DocumentPropertiesDialog dialog = new DocumentPropertiesDialog(parent, doc, DocumentPropertiesDialog.PROPERTIES);
		Script script = new Script(1) {
			protected boolean act(int n) throws Exception {
				((Text) widget(dialog, "titleText")).setText("Other");
				((Text) widget(dialog, "urlText")).setText("");
				StatusPanel status = (StatusPanel) widget(dialog, "status");
				assertEquals("Source URL / file not specified", ((Label) field(status, "detailLabel")).getText());
				assertFalse(((Button) widget(dialog, "okButton")).isEnabled());
				((Spinner) widget(dialog, "sizeSpinner")).setSelection(depth + 2);
				click(dialog.shell, "Cancel");
				return true;
			}
		};
		script.start();
		assertSame(DialogResult.CANCEL, dialog.open());
		script.finish();
		assertEquals("News", doc.getName());
		assertEquals("http://127.0.0.1/news/", doc.getSourceSpec().getUrl());
		assertEquals(depth, doc.getSourceSpec().getMaxLinkDepth());
	}
}
