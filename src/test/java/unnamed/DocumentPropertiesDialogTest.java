/*
 * Drives the document properties dialog and the destination dialog through their own SWT widgets
 * on a real display, then checks what they wrote back. Each test builds a DialogScript whose act
 * method runs numbered steps while the dialog's open call blocks. The test calls start before open
 * and finish after it. Private widgets are reached by reflection through the dialog's editor
 * field. The display and one parent shell are shared by every test of the class.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static unnamed.DialogScript.click;
import static unnamed.DialogScript.field;
import static unnamed.DialogScript.find;
import static unnamed.DialogScript.select;


import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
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
		DesktopSteps.isolate("properties");
		display = Display.getDefault();
		parent = new Shell(display);
	}

	@AfterClass
	public static void tearDown() {
		parent.dispose();
	}

	/**
	 * Settings with exactly one entry in each list the dialog shows as a table (schedule, exclude
	 * rule, stylesheet, destination), so each panel starts at one row and an added entry makes it
	 * two.
	 */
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
	 * Reads the dialog's private editor field and then the named field of that editor, so the name
	 * must match the editor's field exactly.
	 */
	private static Object widget(DocumentPropertiesDialog dialog, String name) throws Exception {
		return field(field(dialog, "editor"), name);
	}

	/**
	 * Row count of the Table that find returns for the named panel, cast from the panel widget to
	 * a Composite.
	 */
	private static int rows(DocumentPropertiesDialog dialog, String panel) throws Exception {
		return ((Table) find((Composite) widget(dialog, panel), Table.class, null)).getItemCount();
	}

	@Test
	public void showsTheDocumentAndSavesTheChangesOnOk() throws Throwable {
		AgentSettings doc = document();
		final DocumentPropertiesDialog dialog = new DocumentPropertiesDialog(parent, doc, DocumentPropertiesDialog.PROPERTIES);
		// Seven steps: check the loaded values and rename, add a schedule, wait for its row, add a
		// filter, wait for its row, add a destination, then wait for the second destination and
		// press OK. A step returns false while the dialog or row count it waits for is absent.
		// clickLater is used for each Add button, whose click opens another dialog.
		DialogScript script = new DialogScript(parent, 7) {
			protected boolean act(int n) throws Exception {
				if (n == 0) {
					Text name = (Text) widget(dialog, "titleText");
					assertEquals("News", name.getText());
					assertEquals("http://127.0.0.1/news/", ((Text) widget(dialog, "urlText")).getText());
					assertEquals(1, rows(dialog, "scheduleEditor"));
					assertEquals(1, rows(dialog, "filterEditor"));
					assertEquals(1, rows(dialog, "stylesheetEditor"));
					assertEquals(1, rows(dialog, "destination"));
					ImageDepthPanel images = (ImageDepthPanel) widget(dialog, "imagePanel");
					assertEquals(120, images.getWidth());
					assertEquals(4, images.getDepth());
					name.setText("Morning News");
					clickLater((Composite) widget(dialog, "scheduleEditor"), "Add");
					return true;
				}
				if (n == 1) {
					Shell schedule = opened("Add Schedule");
					if (schedule == null)
						return false;
					// Always is cleared before Daily is set, so the added schedule is daily; the
					// check after OK expects a DailySchedule as the second entry.
					select((Button) find(schedule, Button.class, "&Always"), false);
					select((Button) find(schedule, Button.class, "&Daily"), true);
					click(schedule, "OK");
					return true;
				}
				if (n == 2) {
					if (rows(dialog, "scheduleEditor") != 2)
						return false;
					clickLater((Composite) widget(dialog, "filterEditor"), "Add");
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
				if (n == 4) {
					if (rows(dialog, "filterEditor") != 2)
						return false;
					clickLater((Composite) widget(dialog, "destination"), "Add");
					return true;
				}
				if (n == 5) {
					Shell destination = opened("Add Destination");
					if (destination == null)
						return false;
					select((Button) find(destination, Button.class, "Directory"), true);
					((Text) find(destination, Text.class, null)).setText("/data/other");
					click(destination, "OK");
					return true;
				}
				// Reached for every step from 6 on; OK is pressed only once the second destination
				// row exists.
				if (rows(dialog, "destination") != 2)
					return false;
				click(dialog.shell, "OK");
				return true;
			}
		};
		script.start();
		// open blocks until the script presses OK, so the script has to be started before it.
		assertSame(DialogResult.OK, dialog.open());
		script.finish();

		// Edited lists keep the first entry and append the new one, while untouched panels (source
		// URL, stylesheet, image options) come back equal to what document() set.
		assertEquals("Morning News", doc.getName());
		assertEquals(2, doc.getSchedules().length);
		assertTrue(doc.getSchedules()[1].getValue() instanceof DailySchedule);
		assertEquals(2, doc.getExcludeRules().length);
		assertEquals("*.pdf", doc.getExcludeRules()[1].getPattern());
		assertEquals("http://127.0.0.1/news/", doc.getSourceSpec().getUrl());
		assertEquals(1, doc.getXsltRules().length);
		assertEquals("plain.xsl", doc.getXsltRules()[0].getPath());
		assertEquals("/data/palm", ((DocumentFolder) doc.getDestinations()[0]).getPath());
		assertEquals("/data/other", ((DocumentFolder) doc.getDestinations()[1]).getPath());
		assertEquals(new ImageSize(120, 90, 4, true, true), doc.getImageOptions());
	}

	/**
	 * Edits a HotSync destination whose user is gone, with one HotSync user at hand: OK waits until
	 * a user is chosen. Setting a directory target afterwards gives the directory.
	 */
	@Test
	public void destinationOfAnUnknownUserWaitsForAChosenUser() throws Throwable {
		// Replaces UserSlot's static cache by reflection with one entry made through the private
		// constructor and marks it loaded, so the dialog lists exactly one user; the finally block
		// restores the previous cache and flag.
		java.lang.reflect.Constructor make = UserSlot.class.getDeclaredConstructor(new Class[] { String.class,
				com.tallelin.palm.hotsync.Slot.class });
		make.setAccessible(true);
		java.lang.reflect.Field cache = UserSlot.class.getDeclaredField("cache");
		java.lang.reflect.Field loaded = UserSlot.class.getDeclaredField("cacheLoaded");
		cache.setAccessible(true);
		loaded.setAccessible(true);
		Object before = cache.get(null);
		boolean wasLoaded = loaded.getBoolean(null);
		cache.set(null, new UserSlot[] { (UserSlot) make.newInstance(new Object[] { "Jane", null }) });
		loaded.setBoolean(null, true);
		try {
			final DestinationEditDialog dialog = new DestinationEditDialog(parent,
					new HotSyncDestination("Gone", HotSyncType.RAM), false);
			DialogScript script = new DialogScript(parent, 1) {
				protected boolean act(int n) {
					// The destination's user "Gone" is not in the cache, so OK starts disabled.
					assertFalse(((Button) find(dialog.shell, Button.class, "OK")).isEnabled());
					org.eclipse.swt.widgets.Combo users = (org.eclipse.swt.widgets.Combo) find(dialog.shell,
							org.eclipse.swt.widgets.Combo.class, null);
					// Selecting a Combo item in code sends no Selection event in SWT, so the event
					// is fired by hand for the dialog to take the user.
					users.select(0);
					users.notifyListeners(org.eclipse.swt.SWT.Selection, new org.eclipse.swt.widgets.Event());
					click(dialog.shell, "OK");
					return true;
				}
			};
			script.start();
			assertSame(DialogResult.OK, dialog.open());
			script.finish();
			assertEquals(new HotSyncDestination("Jane", HotSyncType.RAM), dialog.getDestination());

			// This second dialog is never opened: its target panel is driven directly and its
			// shell is disposed by hand.
			DestinationEditDialog other = new DestinationEditDialog(parent, dialog.getDestination(), false);
			SyncTargetPanel panel = (SyncTargetPanel) field(other, "targetPanel");
			panel.setDirectoryTarget(new DocumentFolder("/data/palm"));
			panel.setTarget(new DocumentFolder("/data/palm"));
			assertEquals(new DocumentFolder("/data/palm"), panel.getTarget());
			other.shell.dispose();
		} finally {
			cache.set(null, before);
			loaded.setBoolean(null, wasLoaded);
		}
	}

	@Test
	public void cancelChangesNothingAndAnEmptySourceIsRefused() throws Throwable {
		AgentSettings doc = document();
		// The depth is read before the dialog opens so that, after the spinner is moved to depth +
		// 2 and Cancel is pressed, the unchanged value can be checked.
		final int depth = doc.getSourceSpec().getMaxLinkDepth();
		final DocumentPropertiesDialog dialog = new DocumentPropertiesDialog(parent, doc, DocumentPropertiesDialog.PROPERTIES);
		DialogScript script = new DialogScript(parent, 1) {
			protected boolean act(int n) throws Exception {
				((Text) widget(dialog, "titleText")).setText("Other");
				((Text) widget(dialog, "urlText")).setText("");
				StatusPanel status = (StatusPanel) widget(dialog, "status");
				// Clearing the URL puts this message in the status panel's detail label and
				// disables OK, which leaves Cancel as the way out.
				assertEquals("Source URL / file not specified", ((Label) field(status, "detailLabel")).getText());
				assertFalse(((Button) widget(dialog, "okButton")).isEnabled());
				((Spinner) widget(dialog, "linkDepthSpinner")).setSelection(depth + 2);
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
