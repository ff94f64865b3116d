/*
 * Opens each plain dialog on a real display over one shared parent shell and drives its widgets
 * from a DialogScript while the dialog's open() runs its own loop. Each script gets a step count
 * and an act method that receives the step number; it is started before open() and finished after
 * open() returns, and act returns false when the shell it needs is not open yet. After the dialog
 * closes, each test checks the returned DialogResult, the dialog's getters or the settings
 * singletons it stored into. Widgets are reached by label with find and by field name with field.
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

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The plain dialogs on a real display: each is opened, driven through its widgets while it runs
 * its own event loop, and gives its result.
 */
public class PlainDialogsTest {
	/**
	 * One display and one parent shell serve every test; the parent is disposed only after the
	 * whole class.
	 */
	private static Display display;
	private static Shell parent;

	@BeforeClass
	public static void setUp() throws Exception {
		DesktopSteps.isolate("dialogs");
		display = Display.getDefault();
		parent = new Shell(display);
	}

	@AfterClass
	public static void tearDown() {
		parent.dispose();
	}

	@Test
	public void categoryAddedInTheDialogIsStoredAndReturned() throws Throwable {
		// Three steps: press New..., fill the nested New Category dialog, then press OK on the
		// category dialog.
		final CategoryDialog dialog = new CategoryDialog(parent);
		DialogScript script = new DialogScript(parent, 3) {
			protected boolean act(int n) {
				if (n == 0) {
					// New... opens a nested dialog with its own loop, so the press is queued
					// rather than run inside this step, which would not return until that dialog
					// closed.
					clickLater(dialog.shell, "New...");
					return true;
				}
				if (n == 1) {
					Shell nested = opened("New Category");
					if (nested == null)
						return false;
					((Text) find(nested, Text.class, null)).setText("Travel");
					click(nested, "OK");
					return true;
				}
				click(dialog.shell, "OK");
				return true;
			}
		};
		dialog.create();
		script.start();
		DialogResult result = dialog.open();
		script.finish();
		assertSame(DialogResult.OK, result);
		assertEquals("Travel", dialog.getSelectedName());
		// The new category is also stored in the user settings, not only selected.
		assertTrue(Arrays.asList(UserSettings.getInstance().getCategories()).contains("Travel"));
	}

	private static SortSpec[] columns() {
		// Name and Category start visible and Size hidden, as the later isVisible checks on the
		// third column show.
		return new SortSpec[] { new SortSpec(0, "Name", null, 0, true),
				new SortSpec(1, "Category", null, 1, true), new SortSpec(2, "Size", null, 2, false) };
	}

	/**
	 * Moves the last column up, then shows it and presses the button.
	 */
	private static DialogScript reorder(final ColumnOrderDialog dialog, final String button) {
		return new DialogScript(parent, 2) {
			protected boolean act(int n) {
				Table table = (Table) find(dialog.shell, Table.class, null);
				if (n == 0) {
					// Setting the selection in code sends no event, so the Selection listener is
					// notified by hand before Up is pressed.
					table.setSelection(2);
					table.notifyListeners(SWT.Selection, new Event());
					click(dialog.shell, "Up");
					return true;
				}
				// Step 1 waits until Up has moved Size into the second row, then shows it by
				// checking that row.
				if (!"Size".equals(table.getItem(1).getText()))
					return false;
				table.getItem(1).setChecked(true);
				click(dialog.shell, button);
				return true;
			}
		};
	}

	@Test
	public void columnOrderReturnsTheReorderedColumnsAndCancelKeepsThem() throws Throwable {
		final SortSpec[] original = columns();
		ColumnOrderDialog dialog = new ColumnOrderDialog(parent, original);
		DialogScript script = reorder(dialog, "OK");
		script.start();
		assertSame(DialogResult.OK, dialog.open());
		script.finish();
		SortSpec[] result = dialog.getColumns();
		assertEquals("Name", result[0].getLabel());
		assertEquals("Size", result[1].getLabel());
		assertTrue(result[1].isVisible());
		assertEquals("Category", result[2].getLabel());
		assertFalse("the caller's columns are copies", original[2].isVisible());

		// The same specs go into a second dialog, where Cancel must leave them in their first
		// order and visibility.
		ColumnOrderDialog cancelled = new ColumnOrderDialog(parent, original);
		script = reorder(cancelled, "Cancel");
		script.start();
		assertSame(DialogResult.CANCEL, cancelled.open());
		script.finish();
		assertEquals("Size", original[2].getLabel());
		assertFalse(original[2].isVisible());
	}

	@Test
	public void pasteSpecialStoresItsChoicesOnOkOnly() throws Throwable {
		final PasteSpecialPreferences prefs = PasteSpecialPreferences.getInstance();
		// The stored choice before the test; each pass flips the Category box away from it.
		final boolean before = prefs.getPasteCategory();
		for (int pass = 0; pass < 2; pass++) {
			final String button = pass == 0 ? "Cancel" : "OK";
			final PasteSpecialDialog dialog = new PasteSpecialDialog(parent);
			DialogScript script = new DialogScript(parent, 1) {
				protected boolean act(int n) {
					select((Button) find(dialog.shell, Button.class, "&Category"), !before);
					click(dialog.shell, button);
					return true;
				}
			};
			script.start();
			dialog.open();
			script.finish();
			// After Cancel the stored choice equals the earlier value, after OK its opposite; the
			// button name is the failure message.
			assertEquals(button, pass == 0 ? before : !before, prefs.getPasteCategory());
		}
	}

	@Test
	public void preferencesSaveTheProxyHostAndTheChosenUserAgent() throws Throwable {
		final PreferencesDialog dialog = new PreferencesDialog(parent);
		// Third entry of UserAgent.getAll(), which the chooser list below selects by the same
		// index 2.
		final UserAgent opera = UserAgent.getAll()[2];
		DialogScript script = new DialogScript(parent, 3) {
			protected boolean act(int n) throws Exception {
				if (n == 0) {
					select((Button) field(dialog, "useProxyCheck"), true);
					((Text) field(dialog, "proxyHostText")).setText("proxy.test");
					// The second child of the path chooser is used as its browse button.
					final Button browse = (Button) ((PathChooser) field(dialog, "userAgentField")).getChildren()[1];
					// Browse opens the chooser with its own loop, so the press runs through
					// asyncExec and this step returns first.
					display.asyncExec(new Runnable() {
						public void run() {
							browse.notifyListeners(SWT.Selection, new Event());
						}
					});
					return true;
				}
				if (n == 1) {
					Shell chooser = opened("User Agent");
					if (chooser == null)
						return false;
					List list = (List) find(chooser, List.class, null);
					list.select(2);
					list.notifyListeners(SWT.Selection, new Event());
					click(chooser, "OK");
					return true;
				}
				click(dialog.shell, "OK");
				return true;
			}
		};
		script.start();
		assertSame(DialogResult.OK, dialog.open());
		script.finish();
		assertTrue(ProxySettings.getInstance().isUseProxy());
		assertEquals("proxy.test", ProxySettings.getInstance().getHost());
		// OK stored the proxy flag and host in ProxySettings and the chosen agent's value in
		// HttpSettings.
		assertEquals(opera.getValue(), HttpSettings.getInstance().getUserAgent());
	}

	@Test
	public void preferencesKeepTheProxyErrorShownWhileTheLogPathIsValid() throws Throwable {
		final PreferencesDialog dialog = new PreferencesDialog(parent);
		DialogScript script = new DialogScript(parent, 1) {
			protected boolean act(int n) throws Exception {
				((Text) field(dialog, "proxyHostText")).setText("");
				select((Button) field(dialog, "useProxyCheck"), true);
				StatusPanel header = (StatusPanel) field(dialog, "header");
				assertEquals("Proxy host not specified", ((Label) field(header, "detailLabel")).getText());
				assertSame(field(header, "errorPage"), ((org.eclipse.swt.custom.StackLayout) field(header, "pageLayout")).topControl);
				assertFalse(((Button) find(dialog.shell, Button.class, "OK")).isEnabled());
				click(dialog.shell, "Cancel");
				return true;
			}
		};
		script.start();
		assertSame(DialogResult.CANCEL, dialog.open());
		script.finish();
	}

	@Test
	public void cookieSourceWaitsForAProfileAndReturnsTheChosenOnesFile() throws Throwable {
		// A profiles folder under the user's home with a profiles.ini that names two profiles,
		// each holding an empty cookies.txt.
		File profiles = new File(System.getProperty("user.home"), "Application Data/Mozilla/Firefox");
		profiles.mkdirs();
		FileWriter ini = new FileWriter(new File(profiles, "profiles.ini"));
		String[] names = { "work", "home" };
		for (int i = 0; i < names.length; i++) {
			new File(profiles, names[i]).mkdirs();
			new File(profiles, names[i] + "/cookies.txt").createNewFile();
			// Each entry's Path is relative to the profiles folder.
			ini.write("[Profile" + i + "]\nName=" + names[i] + "\nPath=" + names[i] + "\n");
		}
		ini.close();
		final FirefoxCookieSourceDialog dialog = new FirefoxCookieSourceDialog(parent, null);
		DialogScript script = new DialogScript(parent, 1) {
			protected boolean act(int n) {
				// With the profile option chosen and no profile picked yet, OK must be disabled.
				select((Button) find(dialog.shell, Button.class, "Cookies.txt file"), false);
				select((Button) find(dialog.shell, Button.class, "Firefox profile"), true);
				assertFalse(((Button) find(dialog.shell, Button.class, "OK")).isEnabled());
				Combo combo = (Combo) find(dialog.shell, Combo.class, null);
				// Index 1 is the 'home' profile, whose cookies file the dialog must return as a
				// canonical path.
				combo.select(1);
				combo.notifyListeners(SWT.Selection, new Event());
				click(dialog.shell, "OK");
				return true;
			}
		};
		script.start();
		assertSame(DialogResult.OK, dialog.open());
		script.finish();
		assertEquals(new File(profiles, "home/cookies.txt").getCanonicalPath(), dialog.getCookiesPath());
	}

	/**
	 * A form whose controls were made in another order than their rows, one of them in another
	 * composite, is laid out label, control, label, control.
	 */
	@Test
	public void formRowsFollowTheirAddOrder() {
		Shell shell = new Shell(parent);
		Text late = new Text(shell, SWT.BORDER);
		Text early = new Text(shell, SWT.BORDER);
		Text moved = new Text(new Shell(shell), SWT.BORDER);
		Label label = new Label(shell, SWT.NONE);
		GridFormBuilder form = new GridFormBuilder(shell, 0);
		form.addLabeledControl("Early", early);
		form.addLabeledControl("Late", late);
		form.addControlBefore(label, moved);
		Control[] children = shell.getChildren();
		assertEquals("Early", ((Label) children[0]).getText());
		assertSame(early, children[1]);
		assertEquals("Late", ((Label) children[2]).getText());
		assertSame(late, children[3]);
		assertSame(label, children[4]);
		assertSame(moved, children[5]);
		shell.dispose();
	}

	@Test
	public void sdlDialogWritesTheListThatTheConduitReads() throws Throwable {
		// The first declared constructor of User is made accessible to build a user directly; the
		// arguments are an Integer, a name string, a home path and an empty Slot array.
		java.lang.reflect.Constructor make = com.tallelin.palm.hotsync.User.class.getDeclaredConstructors()[0];
		make.setAccessible(true);
		File home = new File(System.getProperty("user.home"), "palm-user");
		com.tallelin.palm.hotsync.User user = (com.tallelin.palm.hotsync.User) make.newInstance(new Object[] {
				new Integer(1), "Jane", home.getPath(), new com.tallelin.palm.hotsync.Slot[0] });
		// Two list paths are written to the user's conduit configuration before the dialog reads
		// it.
		com.tallelin.sunrise.apps.Conduit.writeConfig(user, new String[] { "/data/news.sdl", "/data/feeds.sdl" });

		final SdlDialog dialog = new SdlDialog(parent, user);
		DialogScript script = new DialogScript(parent, 1) {
			protected boolean act(int n) {
				Table table = (Table) find(dialog.shell, Table.class, null);
				assertEquals(2, table.getItemCount());
				// Each row shows the file name followed by its folder in brackets.
				assertEquals("news.sdl [/data]", table.getItem(0).getText());
				// Removing the first row directly, then OK, must write back only the second path.
				table.remove(0);
				click(dialog.shell, "OK");
				return true;
			}
		};
		script.start();
		assertSame(DialogResult.OK, dialog.open());
		script.finish();
		assertEquals(Arrays.asList(new String[] { "/data/feeds.sdl" }),
				Arrays.asList(com.tallelin.sunrise.apps.Conduit.readConfig(user)));
	}

	@Test
	public void textEditStoresTheTrimmedText() throws Throwable {
		final Text target = new Text(parent, SWT.NONE);
		// The dialog reads its starting text from the target's data and stores the edited text
		// there on OK.
		target.setData("old");
		final TextEditDialog dialog = new TextEditDialog(parent, target, "Login Text");
		DialogScript script = new DialogScript(parent, 1) {
			protected boolean act(int n) {
				Text field = (Text) find(dialog.shell, Text.class, null);
				assertEquals("old", field.getText());
				// Leading spaces, a trailing space and a newline are all trimmed away before
				// storing.
				field.setText("  user=me \n");
				click(dialog.shell, "OK");
				return true;
			}
		};
		script.start();
		dialog.open();
		script.finish();
		assertEquals("user=me", target.getData());
	}

	@Test
	public void errorAndAboutDialogsOpen() throws Throwable {
		// Step 0 checks the error dialog that showException opens and closes its shell; step 1
		// closes the about dialog with its Close button.
		DialogScript script = new DialogScript(parent, 2) {
			protected boolean act(int n) {
				if (n == 0) {
					Shell error = opened("Application Error");
					if (error == null)
						return false;
					assertEquals("disk full", ((Text) find(error, Text.class, null)).getText());
					error.close();
					return true;
				}
				Shell about = opened("About Sunrise Desktop");
				if (about == null)
					return false;
				click(about, "Close");
				return true;
			}
		};
		script.start();
		// The script is already running, so it can close the error dialog that this call shows.
		WidgetUtils.showException(new java.io.IOException("disk full"));
		AboutDialog about = new AboutDialog(parent);
		about.create();
		about.open();
		script.finish();
	}
}
