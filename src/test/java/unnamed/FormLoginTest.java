/*
 * Runs a site with a login form on the ConversionRun's server, next to the program's own
 * WebServer, and checks the Form Login Wizard, the login list and edit dialogs, binding a login in
 * the properties dialog, and conversions that post a login. The site's /dologin sets a session
 * cookie only for the expected form body, and /members.html shows its members content only when
 * that cookie comes back. setUp registers a FormLoginWizardHandler on the local server and puts
 * the same handler into Desktop's loginHandler field, so posts to the local /formLogin reach the
 * object Desktop holds. Dialog tests save through a DocumentSet tied to a file, then read a new
 * set from that file to check what was written.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TypedListener;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.tallelin.sunrise.apps.Desktop;

/**
 * A site with a login form and a members-only page: the Form Login Wizard captures the login
 * through the program's own web server, and a conversion posts it before crawling.
 */
public class FormLoginTest {
	private static File dir;
	private static ConversionRun run;
	private static String base;
	private static int localPort;
	private static WebServer local;

	@BeforeClass
	public static void setUp() throws Exception {
		// Keeps the returned directory for the .sdl files that the dialog tests save.
		dir = DesktopSteps.isolate("formlogin");
		run = new ConversionRun("formlogin");
		base = run.base;
		run.serve("/login.html", "text/html", "<html><head><title>Login</title></head><body>"
				+ "<form action=\"/dologin\" method=\"post\"><input name=\"user\"><input type=\"password\" "
				+ "name=\"pass\"></form></body></html>");
		run.serve("/more.html", "text/html", "<html><body><p>More news</p></body></html>");
		run.serve("/logout.html", "text/html", "<html><body><p>Logged out</p></body></html>");
		// The login sets the session cookie that the members-only page asks for.
		run.site.createContext("/dologin", new SitePage() {
			String page(HttpExchange exchange, String body, boolean member) {
				// The body must match exactly, fields in this order. Any other body still gets the
				// welcome page, but no cookie.
				if ("user=joe&pass=secret".equals(body))
					exchange.getResponseHeaders().add("Set-Cookie", "session=ok; Path=/");
				return "<html><body><p>Welcome</p></body></html>";
			}
		});
		run.site.createContext("/members.html", new SitePage() {
			String page(HttpExchange exchange, String body, boolean member) {
				// member is true when SitePage.handle finds session=ok in the Cookie header. The
				// page links to more.html and logout.html, so the logout pattern has a link to
				// skip.
				return member ? "<html><head><title>Members</title></head><body><p>Members only news</p>"
						+ "<a href=\"/more.html\">More</a> <a href=\"/logout.html\">Log out</a></body></html>"
						: "<html><body><p>Please log in</p></body></html>";
			}
		});

		// The program's own web server, as Desktop registers it, on a port of the test's choosing.
		localPort = DesktopSteps.freePort();
		local = new WebServer(localPort);
		FormLoginWizardHandler handler = new FormLoginWizardHandler();
		local.registerHandler("/formLogin", handler);
		local.start(true);
		// Writes the handler into the private loginHandler field of Desktop's shared instance, so
		// both refer to the one handler the local server calls.
		Field field = Desktop.class.getDeclaredField("loginHandler");
		field.setAccessible(true);
		field.set(Desktop.getInstance(), handler);
	}

	@AfterClass
	public static void tearDown() {
		run.stop();
		local.stop();
	}

	/**
	 * A page of the site that records its request in the run's list.
	 */
	private abstract static class SitePage implements HttpHandler {
		/**
		 * Builds the page from the first body line (null when the body is empty) and the member
		 * flag. It may add response headers, because the headers are sent only after it returns.
		 */
		abstract String page(HttpExchange exchange, String body, boolean member);

		public void handle(HttpExchange exchange) throws IOException {
			// Only the first line of the body is read, which holds the whole of each single-line
			// form post the site receives.
			String body = new BufferedReader(new InputStreamReader(exchange.getRequestBody())).readLine();
			String cookie = exchange.getRequestHeaders().getFirst("Cookie");
			// The request line and an empty header map are added under the lock on run.requests,
			// so the two lists always have the same length and stay index-aligned.
			synchronized (run.requests) {
				run.requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath());
				run.headers.add(new HashMap());
			}
			// Content length is the UTF-8 byte count of the page, sent before the body is written.
			byte[] bytes = page(exchange, body, cookie != null && cookie.indexOf("session=ok") >= 0).getBytes("UTF-8");
			exchange.getResponseHeaders().set("Content-Type", "text/html");
			exchange.sendResponseHeaders(200, bytes.length);
			OutputStream out = exchange.getResponseBody();
			out.write(bytes);
			out.close();
		}
	}

	private static String encode(String s) throws Exception {
		return URLEncoder.encode(s, "UTF-8");
	}

	@Test
	public void wizardCapturesTheLoginPostedToTheLocalServer() throws Throwable {
		File sdl = new File(dir, "logins.sdl");
		DocumentSet store = new DocumentSet();
		store.setFile(sdl);
		Shell parent = new Shell();
		final FormLoginListDialog dialog = new FormLoginListDialog(parent, store);
		// Step 0 enters the login page URL and goes on, step 1 reads the rewritten page and posts
		// the login to the local server as a browser would, step 2 sets the logout pattern, and
		// step 3 names the login and finishes. Steps return false while the page they expect is
		// not shown.
		DialogScript steps = new DialogScript(parent, 4) {
			Shell wizard;

			protected boolean act(int n) throws Exception {
				if (n == 0) {
					wizard = opened("Form Login Wizard");
					if (wizard == null)
						return false;
					((Text) SetupWizardTest.shown(wizard, Text.class, null)).setText(base + "/login.html");
					click(wizard, "&Next >");
				} else if (n == 1) {
					Button open = (Button) SetupWizardTest.shown(wizard, Button.class, " Open Login Page in Web Browser ");
					if (open == null)
						return false;
					// Reaches the wizard through the first Selection listener of the Open button,
					// a LaunchListener, and reads the page its fetcher wrote, with no browser
					// launched.
					LaunchListener launch = (LaunchListener) ((TypedListener) open.getListeners(SWT.Selection)[0]).getEventListener();
					String page = read(FormLoginWizard.getFetcher(launch.target.wizard));
					// The rewritten form must post to the local /formLogin, and it must carry the
					// site's own form action as a field value.
					assertTrue(page, page.indexOf("action=\"http://127.0.0.1:2575/formLogin\"") >= 0);
					assertTrue(page, page.indexOf("value=\"" + base + "/dologin\"") >= 0);
					// The rewritten form's fields, posted as the browser would to the local server.
					String answer = DesktopSteps.request("http://127.0.0.1:" + localPort + "/formLogin",
							"_sunrise-referrer=" + encode(base + "/login.html") + "&_sunrise-action="
									+ encode(base + "/dologin") + "&_sunrise-password=pass&user=joe&pass=secret");
					// The post names the referrer, the site's action, and which field is the
					// password, followed by the site's own fields.
					assertTrue(answer, answer.startsWith("200"));
				} else if (n == 2) {
					if (SetupWizardTest.shown(wizard, Label.class, "Logout Link") == null)
						return false;
					((Text) SetupWizardTest.shown(wizard, Text.class, null)).setText("*logout*");
					click(wizard, "&Next >");
				} else {
					if (SetupWizardTest.shown(wizard, Label.class, "Finish") == null)
						return false;
					((Text) SetupWizardTest.shown(wizard, Text.class, null)).setText("Site");
					click(wizard, "&Finish");
				}
				return true;
			}
		};
		steps.start();
		// New... opens the wizard while the script works through it.
		click(dialog, "New...");
		steps.finish();
		parent.dispose();

		FormLogin login = new DocumentSet(sdl).findSource("Site");
		assertEquals(base + "/dologin", login.getUrl());
		assertEquals(base + "/login.html", login.getReferrer());
		assertEquals("*logout*", login.getLogoutLink());
		FormLogin.FormParam[] params = login.getParams();
		assertEquals(2, params.length);
		// Parameters may come back in either order, so the index of "pass" is found first and the
		// other parameter is at 1 - pass. Only the parameter named in _sunrise-password comes back
		// hidden.
		int pass = params[0].getName().equals("pass") ? 0 : 1;
		assertEquals("user=joe", params[1 - pass].getName() + "=" + params[1 - pass].getValue());
		assertEquals("pass=secret", params[pass].getName() + "=" + params[pass].getValue());
		assertTrue(params[pass].isHidden());
		assertFalse(params[1 - pass].isHidden());
	}

	/** The rewritten page a login page fetch has written. */
	private static String read(FormLoginPage fetch) throws Exception {
		// Reads the file the fetch wrote at its temp path as UTF-8.
		return new String(Files.readAllBytes(new File(fetch.getTempFilePath()).toPath()), "UTF-8");
	}

	@Test
	public void eachLoginPageFetchWritesItsOwnPageWithTheHiddenInputsClosed() throws Exception {
		// Two fetches in turn, so the first page must still hold the login form after the second
		// fetch has run.
		FormLoginPage login = new FormLoginPage(base + "/login.html");
		login.run();
		FormLoginPage other = new FormLoginPage(base + "/more.html");
		other.run();
		assertEquals(DocumentState.LOADED, login.getRoot().getResult());
		// The hidden input carries the site's action as its value, is typed hidden, and is closed
		// by an explicit end tag.
		assertTrue(read(login), read(login).indexOf("value=\"" + base + "/dologin\" type=\"hidden\"></input>") >= 0);
		assertTrue(read(other), read(other).indexOf("More news") >= 0);
	}

	@Test
	public void listDialogEditsALoginInPlaceAndSavesIt() throws Throwable {
		File sdl = new File(dir, "edit.sdl");
		DocumentSet store = new DocumentSet();
		store.setFile(sdl);
		store.addSource(new FormLogin("Site", "http://example.org/login", null, null));
		Shell parent = new Shell();
		FormLoginListDialog dialog = new FormLoginListDialog(parent, store);
		org.eclipse.swt.widgets.List list = (org.eclipse.swt.widgets.List) SetupWizardTest.shown(dialog.getShell(),
				org.eclipse.swt.widgets.List.class, null);
		// Selecting in code sends no event, so Selection is fired by hand for the dialog to act on
		// the chosen login.
		list.select(0);
		list.notifyListeners(SWT.Selection, new Event());
		DialogScript steps = new DialogScript(parent, 3) {
			Shell editor;
			Shell parameter;

			protected boolean act(int n) throws Exception {
				if (n == 0) {
					editor = opened("Edit Form Login");
					if (editor == null)
						return false;
					// The text fields in order: name, form URL, referrer, logout link.
					Control[] fields = SetupWizardTest.shown(editor, Text.class, null).getParent().getChildren();
					// texts++ == 1 compares the count before it is incremented, so only the second
					// Text, the form URL, is changed.
					int texts = 0;
					for (int i = 0; i < fields.length; i++)
						if (fields[i] instanceof Text && texts++ == 1)
							((Text) fields[i]).setText("http://example.org/signin");
					click(editor, "Add...");
				} else if (n == 1) {
					parameter = opened("Add Parameter");
					if (parameter == null)
						return false;
					((Text) SetupWizardTest.shown(parameter, Text.class, null)).setText("remember");
					click(parameter, "OK");
				} else {
					// Waits until the Add Parameter dialog has closed before the editor's OK is
					// pressed.
					if (!parameter.isDisposed())
						return false;
					click(editor, "OK");
				}
				return true;
			}
		};
		steps.start();
		click(dialog, "Edit...");
		steps.finish();
		parent.dispose();

		FormLogin login = new DocumentSet(sdl).findSource("Site");
		assertEquals("http://example.org/signin", login.getUrl());
		assertEquals(1, login.getParams().length);
		assertEquals("remember", login.getParams()[0].getName());
	}

	@Test
	public void listDialogDeletesTheLastLoginAndLeavesNothingToEdit() throws Throwable {
		File sdl = new File(dir, "delete.sdl");
		DocumentSet store = new DocumentSet();
		store.setFile(sdl);
		store.addSource(new FormLogin("Old", "http://example.org/old", null, null));
		Shell parent = new Shell();
		FormLoginListDialog dialog = new FormLoginListDialog(parent, store);
		org.eclipse.swt.widgets.List list = (org.eclipse.swt.widgets.List) SetupWizardTest.shown(dialog.getShell(),
				org.eclipse.swt.widgets.List.class, null);
		list.select(0);
		list.notifyListeners(SWT.Selection, new Event());
		// The 'y' answer is queued before Delete... is pressed, so it answers the confirmation
		// that opens.
		DesktopSteps.answerLater('y');
		DesktopSteps.press(dialog.getShell(), "Delete...");
		assertEquals(0, list.getItemCount());
		// With no login left, neither Edit... nor Delete... is enabled.
		assertFalse(((Button) DialogScript.find(dialog.getShell(), Button.class, "Edit...")).isEnabled());
		assertFalse(((Button) DialogScript.find(dialog.getShell(), Button.class, "Delete...")).isEnabled());
		parent.dispose();
		// Reading the file again finds no login named Old.
		assertNull(new DocumentSet(sdl).findSource("Old"));
	}

	/**
	 * Presses the button with this text on the list dialog's shell.
	 */
	private static void click(FormLoginListDialog dialog, String text) {
		DialogScript.click(dialog.getShell(), text);
	}

	@Test
	public void conversionPostsTheLoginBeforeEachDocumentAndSkipsTheLogoutLink() throws Exception {
		DocumentSet set = new DocumentSet();
		FormLogin login = siteLogin(set);
		// The first document's login is posted before the members page is crawled.
		run.document(set, "Members", base + "/members.html", 1).getSourceSpec().setFormLogin(login);
		// A second document with the same login logs in again: its expiration is 0 (every update).
		run.document(set, "More", base + "/more.html", 0).getSourceSpec().setFormLogin(login);
		// Earlier tests on the same server left entries in these lists, so they are cleared under
		// the same lock that SitePage uses.
		synchronized (run.requests) {
			run.requests.clear();
			run.headers.clear();
		}
		assertEquals(0, ((Integer) run.convert(set, "members.sdl")[0]).intValue());

		List requests = run.requestLines();
		assertEquals(requests.toString(), "POST /dologin", requests.get(0));
		assertEquals(requests.toString(), "POST /dologin", requests.get(requests.lastIndexOf("GET /more.html") - 1));
		assertTrue(requests.toString(), requests.contains("GET /more.html"));
		// The "*logout*" pattern keeps the crawl from requesting the logout.html page that the
		// members page links to.
		assertFalse(requests.toString(), requests.contains("GET /logout.html"));
		PdbFile pdb = new PdbFile(Files.readAllBytes(run.output("Members").toPath()));
		StringBuffer text = new StringBuffer();
		// Text is joined from every record with a uid above 1 and a type of at most 1, so the
		// members text is found in whichever of those records holds it.
		for (int i = 0; i < pdb.count; i++)
			if (pdb.uids[i] > 1 && pdb.recordType(i) <= 1)
				text.append(ConversionRun.text(pdb.data(i)));
		assertTrue(text.toString(), text.indexOf("Members only news") >= 0);
	}

	@Test
	public void propertiesDialogBindsTheDocumentToALoginOfItsListAndClearsIt() throws Throwable {
		DocumentSet set = new DocumentSet();
		FormLogin login = siteLogin(set);
		AgentSettings doc = run.document(set, "Bound", base + "/members.html", 0);
		File sdl = run.save(set, "bound.sdl");
		Shell parent = new Shell();
		final DocumentPropertiesDialog dialog = new DocumentPropertiesDialog(parent, doc, DocumentPropertiesDialog.PROPERTIES);
		// The text showing the bound login's name; its parent holds the " ... " and Clear buttons.
		final Text shown = (Text) DialogScript.field(dialog, "formLoginText");
		DialogScript steps = new DialogScript(parent, 3) {
			protected boolean act(int n) throws Exception {
				if (n == 0) {
					// clickLater, because " ... " opens the Form Logins dialog.
					clickLater(shown.getParent(), " ... ");
				} else if (n == 1) {
					Shell logins = opened("Form Logins");
					if (logins == null)
						return false;
					((org.eclipse.swt.widgets.List) SetupWizardTest.shown(logins, org.eclipse.swt.widgets.List.class, null)).select(0);
					click(logins, "OK");
				} else {
					// Waits until the chosen login's name is shown before pressing OK.
					if (!"Site".equals(shown.getText()))
						return false;
					click(dialog.shell, "OK");
				}
				return true;
			}
		};
		steps.start();
		dialog.open();
		steps.finish();
		set.save();
		assertSame(login, doc.getSourceSpec().getFormLogin());
		// The binding is saved as a formLogin attribute that names the login.
		assertTrue(new String(Files.readAllBytes(sdl.toPath()), "UTF-8").indexOf("formLogin=\"Site\"") >= 0);
		synchronized (run.requests) {
			run.requests.clear();
			run.headers.clear();
		}
		// Running the command line on the saved file posts the login first, so the binding
		// survives the file.
		assertEquals(0, ((Integer) run.sunrisecl(new String[] { sdl.getPath() })[0]).intValue());
		assertEquals(run.requestLines().toString(), "POST /dologin", run.requestLines().get(0));

		final DocumentPropertiesDialog again = new DocumentPropertiesDialog(parent, doc, DocumentPropertiesDialog.PROPERTIES);
		steps = new DialogScript(parent, 1) {
			protected boolean act(int n) throws Exception {
				// Clear unbinds the login, and after OK and a save no formLogin attribute is left.
				click(((Text) DialogScript.field(again, "formLoginText")).getParent(), "Clear");
				click(again.shell, "OK");
				return true;
			}
		};
		steps.start();
		again.open();
		steps.finish();
		parent.dispose();
		set.save();
		assertTrue(new String(Files.readAllBytes(sdl.toPath()), "UTF-8").indexOf("formLogin=") < 0);
	}

	/** The site's login, added to the set. */
	private static FormLogin siteLogin(DocumentSet set) {
		FormLogin login = new FormLogin("Site", base + "/dologin", base + "/login.html", "*logout*");
		// The password parameter is flagged hidden, and the "*logout*" pattern matches the site's
		// logout.html link.
		login.setParams(new FormLogin.FormParam[] { new FormLogin.FormParam("user", "joe", false),
				new FormLogin.FormParam("pass", "secret", true) });
		set.addSource(login);
		return login;
	}
}
