package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The New Item Wizard's three paths, driven through its widgets on a real display.
 */
public class SetupWizardTest {
	private static File dir;
	private static ConversionRun run;
	private static String base;
	private static Display display;
	private static MainWindow window;

	@BeforeClass
	public static void setUp() throws Exception {
		dir = DesktopSteps.isolate("wizard");
		run = new ConversionRun("wizard");
		run.serve("/page.html", "text/html", "<html><head><title>Daily Page</title>"
				+ "<link rel=\"alternate\" type=\"application/rss+xml\" href=\"/feed.xml\"></head>"
				+ "<body><p>Hello</p></body></html>");
		run.serve("/feed.xml", "application/rss+xml", "<?xml version=\"1.0\"?><rss version=\"2.0\"><channel>"
				+ "<title>Daily Feed</title><link>http://example.org/</link></channel></rss>");
		base = run.base;
		display = Display.getDefault();
		window = new MainWindow();
	}

	@AfterClass
	public static void tearDown() {
		run.stop();
		window.getShell().dispose();
	}

	/**
	 * The first shown control of the class within the parent (a wizard shows one page at a time),
	 * with the button's or label's text when one is given.
	 */
	static Control shown(Composite parent, Class type, String text) {
		Control[] children = parent.getChildren();
		for (int i = 0; i < children.length; i++) {
			if (!children[i].getVisible())
				continue;
			if (type.isInstance(children[i]) && (text == null || text.equals(children[i] instanceof Label
					? ((Label) children[i]).getText() : ((Button) children[i]).getText())))
				return children[i];
			if (children[i] instanceof Composite) {
				Control found = shown((Composite) children[i], type, text);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	private static void click(SetupWizard wizard, String text) {
		DialogScript.click(wizard.getShell(), text);
		while (display.readAndDispatch());
	}

	@Test
	public void newDocumentFromTheFeedThatAPageLinksToJoinsTheCurrentList() throws Throwable {
		File sdl = DesktopSteps.writeList(new File(dir, "list.sdl"), new AgentSettings[0]);
		window.openFile(sdl);
		DialogScript steps = new DialogScript(window.getShell(), 5) {
			protected boolean act(int n) throws Exception {
				Shell wizard = opened("New Item Wizard");
				if (wizard == null)
					return false;
				if (n == 0) {
					((Button) shown(wizard, Button.class, "I want to create a new Document")).setSelection(true);
				} else if (n == 1) {
					if (shown(wizard, Button.class, "Download and extract settings") == null)
						return false;
					((Text) shown(wizard, Text.class, null)).setText(base + "/page.html");
				} else if (n == 2) {
					Button feed = (Button) shown(wizard, Button.class, "Use the RSS feed as the document source");
					if (feed == null)
						return false;
					((Button) shown(wizard, Button.class, "Use the source URL / filename I entered earlier")).setSelection(false);
					feed.setSelection(true);
				} else if (n == 3) {
					if (shown(wizard, Label.class, "Document Settings") == null)
						return false;
					((Text) shown(wizard, Text.class, null)).setText("Daily");
					((Combo) shown(wizard, Combo.class, null)).setText("News");
				} else {
					if (shown(wizard, Label.class, "Finish") == null)
						return false;
					click(wizard, "&Finish");
					return true;
				}
				click(wizard, "&Next >");
				return true;
			}
		};
		steps.start();
		DesktopSteps.choose(window, "New Item Wizard...");
		steps.finish();

		AgentSettings[] documents = new DocumentSet(sdl).getDocuments();
		assertEquals(1, documents.length);
		assertEquals("Daily", documents[0].getName());
		assertEquals("News", documents[0].getCategory());
		assertEquals(base + "/feed.xml", documents[0].getSourceSpec().getUrl());
	}

	@Test
	public void aPageFetchedBeforeIsFetchedAgainInFull() {
		run.serveTagged("/tagged.html", "text/html", "<html><head><title>Tagged</title></head></html>", "\"t1\"");
		for (int i = 0; i < 2; i++) {
			UrlResolver resolver = new UrlResolver(base + "/tagged.html");
			resolver.run();
			assertEquals(DocumentState.SUCCESS, resolver.getRoot().getResult());
		}
	}

	@Test
	public void importsTheFeedsOfAnOpmlFileIntoACategory() throws IOException {
		File opml = new File(dir, "feeds.opml");
		FileWriter out = new FileWriter(opml);
		out.write("<opml version=\"1.0\"><body>"
				+ "<outline title=\"One\" xmlUrl=\"http://example.org/one.xml\"/>"
				+ "<outline title=\"Two\" xmlUrl=\"http://example.org/two.xml\"/></body></opml>");
		out.close();
		SetupWizard wizard = new SetupWizard(window, new DocumentSet());
		wizard.getImportRadio().setSelection(true);
		click(wizard, "&Next >");
		wizard.getOpmlField().setText(opml.getPath());
		click(wizard, "&Next >");
		wizard.getFeedCategoryCombo().setText("Feeds");
		click(wizard, "&Finish");

		assertEquals(SetupWizard.PageKind.IMPORTED_DOCUMENTS, wizard.getResultKind());
		AgentSettings[] documents = wizard.getItems();
		assertEquals(2, documents.length);
		assertEquals("One", documents[0].getName());
		assertEquals("http://example.org/two.xml", documents[1].getSourceSpec().getUrl());
		assertEquals("Feeds", documents[0].getCategory());
		assertEquals("Feeds", documents[1].getCategory());
	}

	@Test
	public void newListHoldsTheChosenDestinationAndImageSize() {
		SetupWizard wizard = new SetupWizard(window, new DocumentSet());
		wizard.getListRadio().setSelection(true);
		click(wizard, "&Next >");
		wizard.getImagePanel().setWidth(320);
		wizard.getImagePanel().setHeight(240);
		wizard.getImagePanel().setDepth(4);
		click(wizard, "&Next >");
		((Button) shown(wizard.getShell(), Button.class, "HotSync")).setSelection(false);
		Button directory = (Button) shown(wizard.getShell(), Button.class, "Directory");
		directory.setSelection(true);
		directory.notifyListeners(SWT.Selection, new Event());
		((Text) shown(wizard.getShell(), Text.class, null)).setText(dir.getPath());
		click(wizard, "&Next >");
		click(wizard, "&Finish");

		assertEquals(SetupWizard.PageKind.NEW_LIST, wizard.getResultKind());
		AgentSettings defaults = wizard.getDocumentSet().getRoot();
		assertEquals(new DocumentFolder(dir.getPath()), defaults.getDestinations()[0]);
		assertEquals(320, defaults.getImageOptions().getWidth());
		assertEquals(240, defaults.getImageOptions().getHeight());
		assertEquals(4, defaults.getImageOptions().getBitsPerPixel());
	}

	@Test
	public void backingOutOfAnEmptySourceAndCancellingMakesNothing() {
		SetupWizard wizard = new SetupWizard(window, new DocumentSet());
		((Button) shown(wizard.getShell(), Button.class, "I want to create a new Document")).setSelection(true);
		click(wizard, "&Next >");
		((Text) shown(wizard.getShell(), Text.class, null)).setText("");
		click(wizard, "< &Back");
		assertNotNull(shown(wizard.getShell(), Button.class, "I want to create a new Document"));
		click(wizard, "Cancel");
		assertNull(wizard.getResultKind());
	}

	@Test
	public void progressReportedAfterTheWizardClosedIsDropped() {
		SetupWizard wizard = new SetupWizard(window, new DocumentSet());
		ProgressBarListener listener = new ProgressBarListener(wizard.getProgressBar());
		click(wizard, "Cancel");
		listener.handle(new ProgressEvent(null, 1, 2));
		assertTrue(wizard.getShell().isDisposed());
	}

	@Test
	public void backingOutOfTheLastPageAndCancellingMakesNothing() {
		SetupWizard wizard = new SetupWizard(window, new DocumentSet());
		wizard.getListRadio().setSelection(true);
		click(wizard, "&Next >");
		click(wizard, "&Next >");
		click(wizard, "&Next >");
		click(wizard, "< &Back");
		click(wizard, "Cancel");
		assertNull(wizard.getResultKind());
	}
}
