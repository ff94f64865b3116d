/*
 * Drives the real desktop window: each test writes an .sdl list with DesktopSteps, opens it in
 * MainWindow, picks menu commands by their labels and checks the tabs, the table and the list file
 * on disk. Class setup prepares a shared folder and starts a local HTTP site whose URL the listed
 * documents use; the site stops once after all tests. Answers for dialogs that a command opens are
 * queued before the command is chosen, so they are ready while the dialog is open. tearDown stops
 * the web server when a test started one and closes the window.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.prefs.Preferences;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.ToolBar;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;
import com.tallelin.sunrise.apps.Desktop;
import com.tallelin.sunrise.apps.OpenSdlHandler;
import com.tallelin.sunrise.apps.QuickDocumentHandler;

/**
 * The desktop window as Desktop builds it: a list opened in a tab, edited through the menus, the
 * local web server's handlers, and an update written to a folder.
 */
public class MainWindowTest {
	/**
	 * Shared by every test; each test uses its own list and output names inside it (out1 to out4)
	 * so their files do not mix.
	 */
	private static File dir;
	private static HttpServer site;
	private MainWindow window;
	/**
	 * Set only by the web server test; JUnit makes a new instance per test, so it is null
	 * otherwise.
	 */
	private WebServer server;

	@BeforeClass
	public static void setUpClass() throws Exception {
		dir = DesktopSteps.isolate("mainwindow");
		site = DesktopSteps.site();
	}

	@AfterClass
	public static void tearDownClass() {
		site.stop(0);
	}

	private MainWindow openWindow(File sdl) {
		// Stored in the field so tearDown closes this window even when an assertion fails.
		window = new MainWindow();
		window.openFile(sdl);
		window.open();
		return window;
	}

	@After
	public void tearDown() throws Exception {
		if (server != null) {
			server.stop();
		}
		DesktopSteps.exit(window);
	}

	@Test
	public void tabsTakeTheHeightAboveAFullWidthSeparator() throws Exception {
		openWindow(DesktopSteps.writeList(new File(dir, "layout.sdl"), new AgentSettings[0]));
		// A fixed size and a recursive layout make every child compute its bounds before they are
		// measured.
		window.getShell().setSize(800, 600);
		window.getShell().layout(true, true);
		Control tabs = DesktopSteps.tabs(window);
		// The separator is taken as the second child of the tabs' parent.
		Control separator = tabs.getParent().getChildren()[1];
		assertEquals(tabs.getParent().getClientArea().width, separator.getSize().x);
		// The tabs must fill all but less than 10 pixels of the parent's client height.
		assertTrue(tabs.getSize().y + " of " + tabs.getParent().getClientArea().height,
				tabs.getParent().getClientArea().height - tabs.getSize().y < 10);
	}

	@Test
	public void listIsShownSavedAsCopiedPastedAndDeleted() throws Exception {
		File out = new File(dir, "out1");
		File sdl = DesktopSteps.writeList(new File(dir, "news.sdl"), new AgentSettings[] {
				DesktopSteps.document("Morning News", DesktopSteps.siteUrl(site), out) });
		openWindow(sdl);
		assertEquals(1, DesktopSteps.tabs(window).getItemCount());
		assertEquals("news.sdl", DesktopSteps.tabs(window).getSelection().getText());
		Table table = DesktopSteps.currentTable(window);
		assertEquals(1, table.getItemCount());
		assertTrue(DesktopSteps.rowText(table, 0).indexOf("Morning News") >= 0);

		File copy = new File(dir, "copy.sdl");
		// the dialog opens in the folder used last
		UserSettings.getInstance().setLastOpenedDirectory(dir.getPath());
		// the extension is added to the name
		DesktopSteps.typeNameLater("copy");
		DesktopSteps.choose(window, "Save As...");
		assertTrue(copy.exists());
		// Reading the new file back shows that Save As wrote the list, not only renamed the tab.
		assertEquals("Morning News", new DocumentSet(copy).getDocuments()[0].getName());
		assertEquals("copy.sdl", DesktopSteps.tabs(window).getSelection().getText());
		// a name without the extension asks before it overwrites the file: not overwritten, not saved
		DesktopSteps.typeNameAnswerAndCancelLater("news", 'n');
		DesktopSteps.choose(window, "Save As...");
		assertEquals("copy.sdl", DesktopSteps.tabs(window).getSelection().getText());

		// Rows are selected before Copy; Paste then adds a second row, and the file on disk
		// already holds two documents.
		DesktopSteps.selectRows(table, new int[] { 0 });
		DesktopSteps.choose(window, "Copy");
		DesktopSteps.choose(window, "Paste");
		assertEquals(2, table.getItemCount());
		assertEquals(2, new DocumentSet(copy).getDocuments().length);

		DesktopSteps.selectRows(table, new int[] { 1 });
		// Delete asks for confirmation, so the 'y' answer is queued first.
		DesktopSteps.answerLater('y');
		DesktopSteps.choose(window, "Delete");
		assertEquals(1, table.getItemCount());
		assertEquals(1, new DocumentSet(copy).getDocuments().length);
	}

	@Test
	public void actionsSkipControlsDisposedBeforeTheyChange() {
		Shell shell = new Shell();
		try {
			ActionButton action = new ActionButton("Act") {
				public void onSelected(SelectionEvent event) {
				}
			};
			Menu menu = new Menu(shell, SWT.POP_UP);
			// A menu item, a button and a tool item are created and disposed at once, so each
			// setter below reaches only disposed controls and must not throw.
			action.addMenuItem(menu).dispose();
			action.createButton(shell).dispose();
			action.addToolItemWithMenu(new ToolBar(shell, SWT.FLAT), menu).dispose();
			action.setEnabled(false);
			action.setSelected(true);
			action.setText("Other");
			action.setToolTip("Tip");
			// A menu item created afterwards takes the last text set on the action.
			assertEquals("Other", action.addMenuItem(menu).getText());
		} finally {
			shell.dispose();
		}
	}

	@Test
	public void aDocumentInTwoRowsStaysSelectedWhenSorted() {
		Shell shell = new Shell();
		try {
			Table table = new Table(shell, SWT.MULTI);
			DocumentTableModel model = new DocumentTableModel();
			ObjectTable objects = new ObjectTable(table, model);
			objects.setColumns(model.getColumns());
			AgentSettings doc = DesktopSteps.document("Twice", DesktopSteps.siteUrl(site), dir);
			// The same AgentSettings object fills both rows, with the second one selected before
			// sorting.
			objects.setObjects(new Object[] { doc, doc }, model.getNameColumn());
			table.setSelection(1);
			objects.sortBy(model.getNameColumn(), false);
			// The selection restored after sorting must cover one row, not every row showing that
			// object.
			assertEquals(1, table.getSelectionCount());
		} finally {
			shell.dispose();
		}
	}

	@Test
	public void recentFilesMenuDropsTheEntriesRemovedSinceItsLastRefresh() {
		Shell shell = new Shell();
		try {
			RecentFiles files = new RecentFiles(Preferences.userRoot().node("sunrise/test/recent"), "file", 4);
			files.add(new File(dir, "a.sdl"));
			files.add(new File(dir, "b.sdl"));
			files.add(new File(dir, "c.sdl"));
			MenuItem item = new MenuItem(new Menu(shell, SWT.BAR), SWT.CASCADE);
			item.setMenu(new Menu(item));
			// The menu is built while all three files are listed; the two removals happen
			// afterwards, and refresh must drop both entries.
			RecentFilesMenu menu = new RecentFilesMenu(files, item, null);
			files.remove(new File(dir, "a.sdl"));
			files.remove(new File(dir, "b.sdl"));
			menu.refresh();
			assertEquals(1, item.getMenu().getItemCount());
			assertTrue(item.getMenu().getItem(0).getText().indexOf("c.sdl") >= 0);
		} finally {
			shell.dispose();
		}
	}

	@Test
	public void pasteSpecialKeepsTheLastConversionDateAndSizeOnlyWhenAsked() throws Throwable {
		AgentSettings converted = DesktopSteps.document("Converted", DesktopSteps.siteUrl(site), new File(dir, "out4"));
		// A known date and size on the source, to tell kept values from cleared ones in each copy.
		converted.setTimestamp(1000000000000L);
		converted.setOutputSize(4321);
		File sdl = DesktopSteps.writeList(new File(dir, "special.sdl"), new AgentSettings[] { converted });
		openWindow(sdl);
		Table table = DesktopSteps.currentTable(window);
		DesktopSteps.selectRows(table, new int[] { 0 });
		DesktopSteps.choose(window, "Copy");
		for (int pass = 0; pass < 2; pass++) {
			// Pass 0 pastes without the date and size, pass 1 with them; each paste appends a copy
			// at index pass + 1.
			final boolean keep = pass == 1;
			DialogScript script = new DialogScript(window.getShell(), 1) {
				protected boolean act(int n) {
					Shell dialog = opened("Paste Special");
					// The dialog may not be open yet when act runs, so the step returns false
					// until opened finds it.
					if (dialog == null)
						return false;
					DialogScript.select((Button) DialogScript.find(dialog, Button.class, "&Last conversion date and size"), keep);
					DialogScript.click(dialog, "OK");
					return true;
				}
			};
			script.start();
			DesktopSteps.choose(window, "Paste Special...");
			script.finish();
			AgentSettings copy = new DocumentSet(sdl).getDocuments()[pass + 1];
			// Without the option the copy has size 0 and last update -1; with it, the source's
			// 4321 and timestamp.
			assertEquals(keep ? 4321 : 0, copy.getSize());
			assertEquals(keep ? 1000000000000L : -1L, copy.getLastUpdated());
			// Counts the rows whose text shows the 4321-byte size as "5 KB".
			int sized = 0;
			for (int row = 0; row < table.getItemCount(); row++)
				if (DesktopSteps.rowText(table, row).indexOf("5 KB") >= 0)
					sized++;
			// the original and, when kept, the second copy
			assertEquals(pass + 1, sized);
		}
	}

	@Test
	public void webServerEchoesOpensListsAndRefusesQuickDocumentWithoutName() throws Exception {
		File first = DesktopSteps.writeList(new File(dir, "first.sdl"), new AgentSettings[] {
				DesktopSteps.document("First", DesktopSteps.siteUrl(site), new File(dir, "out2")) });
		File second = DesktopSteps.writeList(new File(dir, "second.sdl"), new AgentSettings[] {
				DesktopSteps.document("Second", DesktopSteps.siteUrl(site), new File(dir, "out2")) });
		openWindow(first);
		// the handlers as Desktop registers them, on a port the test chooses
		Desktop desktop = Desktop.getInstance();
		// Reflection puts this window into Desktop's private controller field, so the handlers act
		// on it.
		Field controller = Desktop.class.getDeclaredField("controller");
		controller.setAccessible(true);
		controller.set(desktop, window);
		int port = DesktopSteps.freePort();
		server = new WebServer(port);
		server.registerHandler("/echo", new RequestDumpHandler());
		QuickDocumentHandler quickDocHandler = new QuickDocumentHandler(desktop);
		// Both quick-document routes share one handler instance.
		server.registerHandler("/quickDocument", quickDocHandler);
		server.registerHandler("/newDocument", quickDocHandler);
		server.registerHandler("/openSDL", new OpenSdlHandler(desktop));
		server.start(true);
		String base = "http://127.0.0.1:" + port;

		// request gives the status code, a newline, then the body, as the prefixes checked here
		// show.
		String echo = DesktopSteps.request(base + "/echo?color=blue", null);
		assertTrue(echo, echo.startsWith("200\n"));
		assertTrue(echo, echo.indexOf("color") >= 0 && echo.indexOf("blue") >= 0);

		// The list path goes URL-encoded in the file parameter; opening it adds a second tab and
		// selects it.
		String opened = DesktopSteps.request(base + "/openSDL?file=" + URLEncoder.encode(second.getPath(), "UTF-8"), null);
		assertTrue(opened, opened.startsWith("200\nOK"));
		assertEquals(2, DesktopSteps.tabs(window).getItemCount());
		assertEquals("second.sdl", DesktopSteps.tabs(window).getSelection().getText());

		// Only a url is sent, no name, so the handler answers 500 with its message.
		String refused = DesktopSteps.request(base + "/quickDocument?url=" + URLEncoder.encode(DesktopSteps.siteUrl(site), "UTF-8"), null);
		assertTrue(refused, refused.startsWith("500\nName or URL not specified"));
	}

	@Test
	public void updateWritesTheDocumentAndRecordsTheConversion() throws Exception {
		final File out = new File(dir, "out3");
		// The output folder exists before the update, so its content can be listed afterwards.
		out.mkdirs();
		File sdl = DesktopSteps.writeList(new File(dir, "update.sdl"), new AgentSettings[] {
				DesktopSteps.document("Local Site", DesktopSteps.siteUrl(site), out) });
		openWindow(sdl);
		Table table = DesktopSteps.currentTable(window);
		DesktopSteps.selectRows(table, new int[] { 0 });
		// The settings object whose last conversion time the polling conditions below read.
		final AgentSettings doc = SdlFileCache.getInstance().open(sdl).getDocuments()[0];
		assertTrue(doc.getLastConverted() <= 0);
		DesktopSteps.choose(window, "Update");
		// spin rechecks the condition until it holds or 30000 ms pass; the list view must also
		// have stopped updating.
		assertTrue(DesktopSteps.spin(new DesktopSteps.Condition() {
			public boolean holds() {
				return doc.getLastConverted() > 0 && !window.getListView().isUpdating();
			}
		}, 30000));
		String[] files = out.list();
		// Exactly one non-empty .pdb file is written for the one document.
		assertEquals(1, files.length);
		assertTrue(files[0].endsWith(".pdb"));
		assertTrue(new File(out, files[0]).length() > 0);

		// a second run, after the completion message of the first, also gets to the end
		final long first = doc.getLastConverted();
		// Waiting 10 ms lets the second conversion's time be later than the first.
		Thread.sleep(10);
		DesktopSteps.choose(window, "Update");
		assertTrue(DesktopSteps.spin(new DesktopSteps.Condition() {
			public boolean holds() {
				return doc.getLastConverted() > first && !window.getListView().isUpdating();
			}
		}, 30000));
	}
}
