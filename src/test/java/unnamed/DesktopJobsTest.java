/*
 * Runs the main window's background jobs end to end against a local HTTP site: the auto-update
 * timer, a Quick Document posted over HTTP, an SDL file dropped on the tab folder, and documents
 * dragged into the update list. The class-level temp folder and site are shared by all tests. Each
 * test builds its own window, and some also build a server. tearDown then stops the server, turns
 * auto-update off, exits the window and releases the AppContext lock, so that no test starts with
 * work or a lock left over from another.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.TimerTask;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.dnd.TransferData;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;
import com.tallelin.sunrise.apps.Desktop;
import com.tallelin.sunrise.apps.QuickDocumentHandler;

/**
 * The main window's own jobs: the auto-update timer, Quick Documents sent by the browser, SDL
 * files dropped onto the window and documents dragged into the update list.
 */
public class DesktopJobsTest {
	private static File dir;
	private static HttpServer site;
	private MainWindow window;
	private WebServer server;

	@BeforeClass
	public static void setUpClass() throws Exception {
		// isolate points user.home, java.io.tmpdir and the preferences root at a fresh temp
		// folder, so settings and lists written here stay inside it.
		dir = DesktopSteps.isolate("desktopjobs");
		site = DesktopSteps.site();
	}

	@AfterClass
	public static void tearDownClass() {
		site.stop(0);
	}

	@After
	public void tearDown() throws Exception {
		// Only the Quick Document test creates a server, so it is null in the other tests.
		if (server != null) {
			server.stop();
		}
		// Auto-update goes off before exiting so the timer does not start a new update while the
		// window closes.
		UserSettings.getInstance().setAutoUpdate(false);
		DesktopSteps.exit(window);
		// The auto-update test takes this lock and releases it itself; releasing it here as well
		// ends the hold even when that test failed before reaching its own release.
		AppContext.releaseLock();
	}

	/**
	 * Reads the status bar's third child as a Label, so it depends on the bar's child order.
	 */
	private static String autoUpdateText(MainWindow window) {
		StatusBar bar = (StatusBar) DesktopSteps.find(window.getShell(), StatusBar.class);
		return ((Label) bar.getChildren()[2]).getText();
	}

	@Test
	public void autoUpdateConvertsADueDocumentAndShowsTheNextTime() throws Exception {
		final File out = new File(dir, "auto");
		out.mkdirs();
		AgentSettings doc = DesktopSteps.document("Hourly", DesktopSteps.siteUrl(site), out);
		doc.setSchedules(new EnabledValue[] { new EnabledValue(new HourlySchedule(0), true) });
		// converted two hours ago, so the hourly schedule has come round
		final long before = System.currentTimeMillis() - 2 * 60 * 60 * 1000L;
		doc.setCompletedTime(before);
		File sdl = DesktopSteps.writeList(new File(dir, "auto.sdl"), new AgentSettings[] { doc });
		UserSettings.getInstance().setAutoUpdate(false);
		// The window opens with auto-update off, so the label starts as "AutoUpdate off" and
		// nothing converts before the lock is held.
		window = new MainWindow();
		window.openFile(sdl);
		window.open();
		assertEquals("AutoUpdate off", autoUpdateText(window));

		// while another update holds the lock, the timer retries a minute after now
		AppContext.acquireLock();
		DesktopSteps.choose(window, "AutoUpdate");
		// the toggle shows its state as a check mark
		MenuItem toggle = DesktopSteps.menuItem(window.getShell().getMenuBar(), "AutoUpdate");
		assertTrue((toggle.getStyle() & SWT.CHECK) != 0);
		assertTrue(toggle.getSelection());
		// The private autoUpdater field is read by reflection to reach the ExpiryTimer and its
		// current task.
		Field field = MainWindow.class.getDeclaredField("autoUpdater");
		field.setAccessible(true);
		final ExpiryTimer timer = (ExpiryTimer) field.get(window);
		final TimerTask first = timer.task;
		// Waits up to 10 s for the timer to replace the recorded task, which shows that the due
		// document's run found the lock held and rescheduled.
		assertTrue(DesktopSteps.spin(new DesktopSteps.Condition() {
			public boolean holds() {
				return timer.task != first;
			}
		}, 10000));
		// the next retry, as it comes two minutes after the update time
		timer.nextTime -= 120000;
		retry(timer);
		// For example, a retry at time t schedules t + 60000, and the few milliseconds spent since
		// leave just under 60000; up to 5 s of delay is tolerated.
		long scheduled = timer.task.scheduledExecutionTime() - System.currentTimeMillis();
		assertTrue(String.valueOf(scheduled), scheduled > 55000 && scheduled <= 60000);
		AppContext.releaseLock();
		// With the lock released, running the task again lets the update start.
		retry(timer);
		final AgentSettings listed = SdlFileCache.getInstance().open(sdl).getDocuments()[0];
		// Waits up to 40 s until the listed document's conversion time passes the earlier value
		// and the list view has stopped updating.
		assertTrue(DesktopSteps.spin(new DesktopSteps.Condition() {
			public boolean holds() {
				return listed.getLastConverted() > before && !window.getListView().isUpdating();
			}
		}, 40000));
		assertEquals(1, out.list().length);
		assertTrue(DesktopSteps.spin(new DesktopSteps.Condition() {
			public boolean holds() {
				return autoUpdateText(window).startsWith("AutoUpdate on, Next Update: ")
						&& !autoUpdateText(window).endsWith("<never>");
			}
		}, 5000));
	}

	/** Runs the timer's pending task now, in its place. */
	private static void retry(ExpiryTimer timer) {
		// The task is read once, so the same task is cancelled and run even if running it installs
		// a new one; the cancel keeps the Timer from also running it at its scheduled time.
		TimerTask task = timer.task;
		task.cancel();
		task.run();
	}

	@Test
	public void quickDocumentPostedByTheBrowserIsConverted() throws Exception {
		final File out = new File(dir, "quick");
		out.mkdirs();
		// The application's Quick Document is given the test folder as its only destination, so
		// its output can be counted.
		AgentSettings quick = AppContext.getInstance().getQuickDocument();
		quick.setDestinations(new ExportTarget[] { new DocumentFolder(out.getPath()) });
		window = new MainWindow();
		window.open();
		Desktop desktop = Desktop.getInstance();
		// The handler reaches the window through Desktop's private controller field, which is set
		// to this window by reflection.
		Field controller = Desktop.class.getDeclaredField("controller");
		controller.setAccessible(true);
		controller.set(desktop, window);
		int port = DesktopSteps.freePort();
		server = new WebServer(port);
		server.registerHandler("/quickDocument", new QuickDocumentHandler(desktop));
		server.start(true);

		// The request runs on another thread while this thread pumps events, because the handler
		// works on the UI thread; the form carries the URL-encoded name and site URL.
		String answer = DesktopSteps.request("http://127.0.0.1:" + port + "/quickDocument",
				"name=" + URLEncoder.encode("Clipped Page", "UTF-8") + "&url="
						+ URLEncoder.encode(DesktopSteps.siteUrl(site), "UTF-8"));
		// request returns the status code, a line break and the body, so this expects status 200
		// and a body starting with OK.
		assertTrue(answer, answer.startsWith("200\nOK"));
		assertTrue(DesktopSteps.spin(new DesktopSteps.Condition() {
			public boolean holds() {
				return out.list().length == 1 && !window.getListView().isUpdating();
			}
		}, 30000));
		// The output file is named after the posted name.
		assertTrue(out.list()[0].startsWith("Clipped"));
	}

	@Test
	public void droppedSdlFileOpensInATab() throws Exception {
		File sdl = DesktopSteps.writeList(new File(dir, "dropped.sdl"), new AgentSettings[] {
				DesktopSteps.document("Dropped", DesktopSteps.siteUrl(site), dir) });
		window = new MainWindow();
		window.open();
		// The tab folder keeps its DropTarget as data under DND.DROP_TARGET_KEY.
		DropTarget target = (DropTarget) DesktopSteps.tabs(window).getData(DND.DROP_TARGET_KEY);
		assertNotNull(target);

		// GTK gives the paths only at the drop, not while the file is dragged over the window
		Event over = dndEvent(FileTransfer.getInstance());
		// DragOver carries no data, yet it must still accept the drag as a move.
		target.notifyListeners(DND.DragOver, over);
		assertEquals(DND.DROP_MOVE, over.detail);
		Event event = dndEvent(FileTransfer.getInstance());
		// At the drop, FileTransfer data is an array of path strings.
		event.data = new String[] { sdl.getPath() };
		target.notifyListeners(DND.Drop, event);

		// The dropped list opens as one tab titled with the file name, and its table has one row
		// for the one document.
		assertEquals(1, DesktopSteps.tabs(window).getItemCount());
		assertEquals("dropped.sdl", DesktopSteps.tabs(window).getSelection().getText());
		assertEquals(1, DesktopSteps.currentTable(window).getItemCount());
	}

	@Test
	public void documentsDraggedFromAListAreConvertedInTheUpdateList() throws Exception {
		final File out = new File(dir, "dragged");
		out.mkdirs();
		File sdl = DesktopSteps.writeList(new File(dir, "drag.sdl"), new AgentSettings[] {
				DesktopSteps.document("Dragged", DesktopSteps.siteUrl(site), out) });
		window = new MainWindow();
		window.openFile(sdl);
		window.open();
		Table table = DesktopSteps.currentTable(window);
		DesktopSteps.selectRows(table, new int[] { 0 });
		DragSource source = (DragSource) table.getData(DND.DRAG_SOURCE_KEY);
		Event start = dndEvent(DocumentArrayTransfer.getInstance());
		// With a row selected, DragStart must leave doit true or the drag would not begin.
		source.notifyListeners(DND.DragStart, start);
		assertTrue(start.doit);

		// the dragged documents as the drop side receives them
		Event set = dndEvent(DocumentArrayTransfer.getInstance());
		source.notifyListeners(DND.DragSetData, set);
		// The data is converted to native form and back through the transfer's first type.
		TransferData data = DocumentArrayTransfer.getInstance().getSupportedTypes()[0];
		DocumentArrayTransfer.getInstance().javaToNative(set.data, data);
		AgentSettings[] dragged = (AgentSettings[]) DocumentArrayTransfer.getInstance().nativeToJava(data);
		assertEquals("Dragged", dragged[0].getName());

		// The drop goes to the update list view's own target, not to the tab folder.
		DropTarget target = window.getListView().getDropTarget();
		Event over = dndEvent(DocumentArrayTransfer.getInstance());
		target.notifyListeners(DND.DragOver, over);
		assertEquals(DND.DROP_MOVE, over.detail);
		Event drop = dndEvent(DocumentArrayTransfer.getInstance());
		drop.data = dragged;
		target.notifyListeners(DND.Drop, drop);
		assertTrue(DesktopSteps.spin(new DesktopSteps.Condition() {
			public boolean holds() {
				return out.list().length == 1 && !window.getListView().isUpdating();
			}
		}, 30000));
	}

	/** A drag-and-drop event as SWT hands it to the listeners, for a move of the transfer's type. */
	private static Event dndEvent(Transfer transfer) throws Exception {
		// DNDEvent is not public, so its no-argument constructor is looked up by name and made
		// accessible. Its dataType is set to the transfer's first supported type and its
		// operations, detail and doit are set for a move, which the listeners read.
		Class type = Class.forName("org.eclipse.swt.dnd.DNDEvent");
		Constructor constructor = type.getDeclaredConstructor(new Class[0]);
		constructor.setAccessible(true);
		Event event = (Event) constructor.newInstance(new Object[0]);
		Field dataType = type.getField("dataType"), operations = type.getField("operations");
		dataType.setAccessible(true);
		operations.setAccessible(true);
		dataType.set(event, transfer.getSupportedTypes()[0]);
		operations.setInt(event, DND.DROP_MOVE);
		event.detail = DND.DROP_MOVE;
		event.doit = true;
		return event;
	}
}
