package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableTree;
import org.eclipse.swt.custom.TableTreeItem;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * The update list and the update dialog of the conduit, on a site on 127.0.0.1 whose page /slow
 * answers only once the test lets it.
 */
public class UpdateListTest {
	private static File dir;
	private static HttpServer site;
	private static String base;
	private static final CountDownLatch release = new CountDownLatch(1);
	private Shell shell;

	@BeforeClass
	public static void startSite() throws Exception {
		dir = DesktopSteps.isolate("updatelist");
		site = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		site.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
		site.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				if (exchange.getRequestURI().getPath().equals("/slow")) {
					try {
						release.await(60, TimeUnit.SECONDS);
					} catch (InterruptedException e) {
					}
				}
				byte[] body = "<html><head><title>Page</title></head><body><p>Some text.</p></body></html>".getBytes("UTF-8");
				exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
				exchange.sendResponseHeaders(200, body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		site.start();
		base = "http://127.0.0.1:" + site.getAddress().getPort();
	}

	@AfterClass
	public static void stopSite() {
		release.countDown();
		site.stop(0);
	}

	@After
	public void closeShell() {
		if (shell != null) {
			shell.dispose();
		}
		UserSettings.getInstance().setAutoCleanProgress(false);
	}

	private DocumentList openList() {
		shell = new Shell(Display.getDefault());
		shell.setLayout(new FillLayout());
		DocumentList list = new DocumentList(shell, false);
		shell.open();
		return list;
	}

	private static AgentSettings document(String name, String path) {
		File out = new File(dir, "out");
		out.mkdirs();
		AgentSettings document = new AgentSettings(name, new SourceSpec(base + path));
		document.setDestinations(new ExportTarget[] { new DocumentFolder(out.getPath()) });
		return document;
	}

	private static MenuItem menuItem(Menu menu, String label) {
		MenuItem[] items = menu.getItems();
		for (int i = 0; i < items.length; i++) {
			if (items[i].getText().equals(label)) {
				return items[i];
			}
		}
		return null;
	}

	private static void waitForUpdates(final DocumentList list) throws Exception {
		assertTrue(DesktopSteps.spin(new DesktopSteps.Condition() {
			public boolean holds() {
				return !list.isUpdating();
			}
		}, 30000));
		// the row's result is posted to the display
		DesktopSteps.spin(new DesktopSteps.Condition() {
			public boolean holds() {
				return false;
			}
		}, 300);
	}

	private static void choose(DocumentList list, String label) {
		menuItem(list.getContextMenu(), label).notifyListeners(SWT.Selection, new Event());
		// the action runs through asyncExec
		while (Display.getDefault().readAndDispatch()) {
			// until the queue is empty
		}
	}

	@Test
	public void cancelEndsARunningUpdateAsCancelled() throws Exception {
		final DocumentList list = openList();
		list.update(new AgentSettings[] { document("Slow", "/slow") });
		final TableTree tree = list.getTableTree();
		// running: the row of its page is there
		assertTrue(DesktopSteps.spin(new DesktopSteps.Condition() {
			public boolean holds() {
				return tree.getItemCount() == 1 && tree.getItems()[0].getItemCount() == 1;
			}
		}, 30000));
		assertTrue(list.isUpdating());
		tree.setSelection(new TableTreeItem[] { tree.getItems()[0] });
		choose(list, "Cancel");
		waitForUpdates(list);
		assertEquals("Cancelled", tree.getItems()[0].getText(1));
		assertFalse(new File(dir, "out/Slow.pdb").exists());
	}

	@Test
	public void removeAllAndClearAutomaticallyRemoveFinishedRows() throws Exception {
		DocumentList list = openList();
		TableTree tree = list.getTableTree();
		list.update(new AgentSettings[] { document("One", "/one.html"), document("Two", "/two.html") });
		waitForUpdates(list);
		assertEquals(2, tree.getItemCount());
		assertEquals("OK", tree.getItems()[0].getText(1));
		assertEquals("Two", tree.getItems()[1].getText(0));
		choose(list, "Remove All");
		assertEquals(0, tree.getItemCount());

		list.update(new AgentSettings[] { document("Three", "/three.html") });
		waitForUpdates(list);
		assertEquals(1, tree.getItemCount());
		choose(list, "Clear Automatically");
		assertEquals(0, tree.getItemCount());
		assertTrue(UserSettings.getInstance().isAutoCleanProgress());
		// from now on a finished update leaves no row
		list.update(new AgentSettings[] { document("Four", "/four.html") });
		waitForUpdates(list);
		assertEquals(0, tree.getItemCount());
		assertTrue(new File(dir, "out/Four.pdb").exists());
	}

	@Test
	public void copyLinkPutsTheUrlOfARowOnTheClipboard() throws Exception {
		DocumentList list = openList();
		TableTree tree = list.getTableTree();
		list.update(new AgentSettings[] { document("Linked", "/linked.html") });
		waitForUpdates(list);
		TableTreeItem page = tree.getItems()[0].getItems()[0];
		assertEquals(base + "/linked.html", page.getText(0));
		tree.setSelection(new TableTreeItem[] { page });
		choose(list, "Copy Link");
		Clipboard clipboard = new Clipboard(Display.getDefault());
		try {
			assertEquals(base + "/linked.html", clipboard.getContents(TextTransfer.getInstance()));
		} finally {
			clipboard.dispose();
		}
	}

	@Test
	public void updateDialogConvertsTheDocumentsAndClosesItself() throws Exception {
		final UpdateDialog dialog = new UpdateDialog();
		dialog.updateDocuments(new AgentSettings[] { document("First", "/first.html"), document("Second", "/second.html") });
		dialog.show();
		final TableTree tree = UpdateDialog.documentListOf(dialog).getTableTree();
		final String[] results = new String[2];
		assertTrue(DesktopSteps.spin(new DesktopSteps.Condition() {
			public boolean holds() {
				if (dialog.getShell().isDisposed()) {
					return true;
				}
				for (int i = 0; i < tree.getItemCount(); i++) {
					results[i] = tree.getItems()[i].getText(0) + "|" + tree.getItems()[i].getText(1);
				}
				return false;
			}
		}, 60000));
		assertEquals("First|OK", results[0]);
		assertEquals("Second|OK", results[1]);
		assertTrue(new File(dir, "out/First.pdb").exists());
		assertTrue(new File(dir, "out/Second.pdb").exists());
	}
}
