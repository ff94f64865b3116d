package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Drives the main window as its user does, for the desktop tests: menus, dialogs answered by key,
 * requests made while the event loop runs, and a site on 127.0.0.1.
 */
public class DesktopSteps {
	public interface Condition {
		boolean holds();
	}

	/**
	 * A temporary home, temp folder and preferences root for the whole test class.
	 */
	public static File isolate(String name) throws IOException {
		File dir = File.createTempFile(name, "");
		dir.delete();
		dir.mkdirs();
		System.setProperty("user.home", dir.getPath());
		System.setProperty("java.io.tmpdir", dir.getPath());
		System.setProperty("java.util.prefs.userRoot", new File(dir, "prefs").getPath());
		return dir;
	}

	/**
	 * Exits through the menu once no update runs (Exit refuses, with a message, while updates run),
	 * else closes the window.
	 */
	public static void exit(final MainWindow window) throws InterruptedException {
		if (window == null || window.getShell().isDisposed()) {
			return;
		}
		UserSettings.getInstance().setAutoUpdate(false);
		boolean idle = spin(new Condition() {
			public boolean holds() {
				return !window.getListView().isUpdating();
			}
		}, 60000);
		if (idle) {
			choose(window, "Exit");
		}
		if (!window.getShell().isDisposed()) {
			window.getShell().dispose();
		}
	}

	public static AgentSettings document(String name, String url, File folder) {
		AgentSettings doc = new AgentSettings(name, new SourceSpec(url));
		doc.setDestinations(new ExportTarget[] { new DocumentFolder(folder.getPath()) });
		return doc;
	}

	public static File writeList(File file, AgentSettings[] docs) throws IOException {
		DocumentSet list = new DocumentSet();
		for (int i = 0; i < docs.length; i++) {
			list.addDocument(docs[i]);
		}
		list.setFile(file);
		list.save();
		return file;
	}

	/**
	 * A site on 127.0.0.1 answering every path with a small page.
	 */
	public static HttpServer site() throws IOException {
		HttpServer site = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		site.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				byte[] body = "<html><head><title>Local</title></head><body><p>Local page text.</p></body></html>"
						.getBytes("UTF-8");
				exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
				exchange.sendResponseHeaders(200, body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		site.start();
		return site;
	}

	public static String siteUrl(HttpServer site) {
		return "http://127.0.0.1:" + site.getAddress().getPort() + "/";
	}

	public static int freePort() throws IOException {
		ServerSocket socket = new ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		return port;
	}

	public static Control find(Composite parent, Class type) {
		Control[] children = parent.getChildren();
		for (int i = 0; i < children.length; i++) {
			if (type.isInstance(children[i])) {
				return children[i];
			}
			if (children[i] instanceof Composite) {
				Control found = find((Composite) children[i], type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	public static CTabFolder tabs(MainWindow window) {
		return (CTabFolder) find(window.getShell(), CTabFolder.class);
	}

	public static Table currentTable(MainWindow window) {
		return (Table) tabs(window).getSelection().getControl();
	}

	/**
	 * The command item with this label (mnemonic and shortcut left out), searched through submenus.
	 */
	public static MenuItem menuItem(Menu menu, String label) {
		MenuItem[] items = menu.getItems();
		for (int i = 0; i < items.length; i++) {
			String text = items[i].getText();
			if (text.indexOf('\t') >= 0) {
				text = text.substring(0, text.indexOf('\t'));
			}
			if (items[i].getMenu() == null && text.replaceAll("&", "").equals(label)) {
				return items[i];
			}
			if (items[i].getMenu() != null) {
				MenuItem found = menuItem(items[i].getMenu(), label);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	public static void choose(MainWindow window, String label) {
		MenuItem item = menuItem(window.getShell().getMenuBar(), label);
		item.notifyListeners(SWT.Selection, new Event());
		// the action runs through asyncExec
		Display display = Display.getCurrent();
		while (display.readAndDispatch()) {
			// until the queue is empty
		}
		answering = false;
	}

	/**
	 * Presses a dialog's button as choose() picks a menu item, so that answerLater answers the
	 * message box it opens.
	 */
	public static void press(Composite parent, String text) {
		DialogScript.click(parent, text);
		// the action runs through asyncExec
		while (Display.getCurrent().readAndDispatch()) {
			// until the queue is empty
		}
		answering = false;
	}

	/**
	 * True from answerLater or typeNameLater until the next chosen action has run.
	 */
	private static boolean answering;

	/**
	 * Counts the calls of whileAnswering, so that the keys of an earlier action are not run again.
	 */
	private static int answers;

	/**
	 * Runs the keys while the action waits for its dialog, again a while later if the dialog was
	 * not up yet.
	 */
	private static void whileAnswering(final Runnable keys, final int delay) {
		answering = true;
		final int answer = ++answers;
		final Display display = Display.getCurrent();
		display.timerExec(delay, new Runnable() {
			public void run() {
				if (answering && answer == answers) {
					keys.run();
					display.timerExec(3000, this);
				}
			}
		});
	}

	/**
	 * The texts of a row's columns, separated by '|'.
	 */
	public static String rowText(Table table, int row) {
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < table.getColumnCount(); i++) {
			text.append(table.getItem(row).getText(i)).append('|');
		}
		return text.toString();
	}

	/**
	 * Selects table rows as the user's click does.
	 */
	public static void selectRows(Table table, int[] rows) {
		table.setSelection(rows);
		table.notifyListeners(SWT.Selection, new Event());
	}

	private static void key(Display display, int type, int keyCode, char character) {
		Event event = new Event();
		event.type = type;
		event.keyCode = keyCode;
		event.character = character;
		display.post(event);
	}

	/**
	 * Answers the next message box with the button whose mnemonic is given (such as 'y' for Yes).
	 */
	public static void answerLater(final char mnemonic) {
		final Display display = Display.getCurrent();
		whileAnswering(new Runnable() {
			public void run() {
				key(display, SWT.KeyDown, SWT.ALT, '\0');
				key(display, SWT.KeyDown, 0, mnemonic);
				key(display, SWT.KeyUp, 0, mnemonic);
				key(display, SWT.KeyUp, SWT.ALT, '\0');
			}
		}, 1000);
	}

	/**
	 * Types a file name into the next file dialog and accepts it.
	 */
	public static void typeNameLater(final String name) {
		final Display display = Display.getCurrent();
		whileAnswering(new Runnable() {
			public void run() {
				for (int i = 0; i < name.length(); i++) {
					key(display, SWT.KeyDown, 0, name.charAt(i));
					key(display, SWT.KeyUp, 0, name.charAt(i));
				}
				key(display, SWT.KeyDown, SWT.CR, '\r');
				key(display, SWT.KeyUp, SWT.CR, '\r');
			}
		}, 1500);
	}

	/**
	 * Types a file name into the next file dialog, answers the message box that follows with the
	 * button whose mnemonic is given, then cancels the file dialog shown again.
	 */
	public static void typeNameAnswerAndCancelLater(final String name, final char mnemonic) {
		final Display display = Display.getCurrent();
		final int[] step = new int[1];
		whileAnswering(new Runnable() {
			public void run() {
				if (step[0] == 0) {
					// the whole name, without the extension that the dialog puts in
					key(display, SWT.KeyDown, SWT.CTRL, '\0');
					key(display, SWT.KeyDown, 0, 'a');
					key(display, SWT.KeyUp, 0, 'a');
					key(display, SWT.KeyUp, SWT.CTRL, '\0');
					for (int i = 0; i < name.length(); i++) {
						key(display, SWT.KeyDown, 0, name.charAt(i));
						key(display, SWT.KeyUp, 0, name.charAt(i));
					}
					key(display, SWT.KeyDown, SWT.CR, '\r');
					key(display, SWT.KeyUp, SWT.CR, '\r');
				} else if (step[0] == 1) {
					key(display, SWT.KeyDown, SWT.ALT, '\0');
					key(display, SWT.KeyDown, 0, mnemonic);
					key(display, SWT.KeyUp, 0, mnemonic);
					key(display, SWT.KeyUp, SWT.ALT, '\0');
				} else {
					key(display, SWT.KeyDown, SWT.ESC, SWT.ESC);
					key(display, SWT.KeyUp, SWT.ESC, SWT.ESC);
				}
				step[0]++;
			}
		}, 1500);
	}

	/**
	 * Runs the event loop until the condition holds or the time is up.
	 */
	public static boolean spin(Condition condition, long millis) throws InterruptedException {
		Display display = Display.getCurrent();
		long end = System.currentTimeMillis() + millis;
		while (!condition.holds()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			if (!display.readAndDispatch()) {
				Thread.sleep(10);
			}
		}
		return true;
	}

	/**
	 * Makes a request from another thread while the event loop runs, since the handlers work on
	 * the UI thread. Returns the status code, a line break and the body.
	 */
	public static String request(final String url, final String form) throws Exception {
		final String[] result = new String[1];
		final Exception[] failure = new Exception[1];
		Thread thread = new Thread(new Runnable() {
			public void run() {
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
					if (form != null) {
						connection.setDoOutput(true);
						connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
						OutputStream out = connection.getOutputStream();
						out.write(form.getBytes("UTF-8"));
						out.close();
					}
					int code = connection.getResponseCode();
					InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
					ByteArrayOutputStream body = new ByteArrayOutputStream();
					int b;
					while (in != null && (b = in.read()) != -1) {
						body.write(b);
					}
					result[0] = code + "\n" + body.toString("UTF-8");
				} catch (Exception e) {
					failure[0] = e;
				}
			}
		});
		thread.start();
		while (thread.isAlive()) {
			if (!Display.getCurrent().readAndDispatch()) {
				thread.join(10);
			}
		}
		if (failure[0] != null) {
			throw failure[0];
		}
		return result[0];
	}
}
